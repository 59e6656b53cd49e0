package com.pelnetro.ucap.appInterface;

import com.pelnetro.ucap.session.Session;

import java.util.List;

/**
 * 用户权限管理规则<br>
 * <font color="red">注意：此接口实现类在启动时<b>加载</b>，且运行中<b>不可改</b>，实现类<b>只能有一个</b>，多余的不加载</font>
 */
public interface IAuthorize {
	/**
	 * 普通资源使用授权类型
	 */
	public static final int ACCESS_TYPE = 0;
	/**
	 * 应用继承授权类型
	 */
	public static final int AUTHORIZE_MANAGE_TYPE = 1;

	/**
	 * 判断用户对资源是否有相应权限
	 * @param resourceUnid 资源ID
	 * @param su 用户会话对象
	 * @param authorizeType 授权类型（IAuthorize.ACCESS_TYPE:普通资源使用授权类型，IAuthorize.AUTHORIZE_MANAGE_TYPE:应用继承授权类型）
	 * @return true：有权限；false：无权限
	 */
	public boolean hasPermission(String resourceUnid, Session su, int authorizeType);

	/**
	 * 判断用户对资源是否有相应权限
	 * @param resourceUnid 资源ID
	 * @param useId 用户唯一标识
	 * @param authorizeType 授权类型（IAuthorize.ACCESS_TYPE:普通资源使用授权类型，IAuthorize.AUTHORIZE_MANAGE_TYPE:应用继承授权类型）
	 * @return true：有权限；false：无权限
	 */
	public boolean hasPermission(String resourceUnid, String useId, int authorizeType);

	/**
	 * 根据用户会话对象过滤资源ID列表
	 * @param resources 资源ID列表
	 * @param su 用户会话对象
	 * @param authorizeType 授权类型（IAuthorize.ACCESS_TYPE:普通资源使用授权类型，IAuthorize.AUTHORIZE_MANAGE_TYPE:应用继承授权类型）
	 * @return 过滤掉用户无权限后剩余的资源key列表
	 */
	public List<String> filterResources(List<String> resources, Session su, int authorizeType);

	/**
	 * 根据解析后的用户会话对象过滤资源ID列表
	 * @param resources 资源ID列表
	 * @param userId 用户唯一标识
	 * @param authorizeType -授权类型（IAuthorize.ACCESS_TYPE:普通资源使用授权类型，IAuthorize.AUTHORIZE_MANAGE_TYPE:应用继承授权类型）
	 * @return 过滤掉用户无权限后剩余的资源key列表
	 */
	public List<String> filterResources(List<String> resources, String userId, int authorizeType);

	/**
	 * 根据用户会话对象过滤资源ID字符串
	 * @param resources 资源ID字符串
	 * @param su 用户会话对象
	 * @param authorizeType -授权类型（IAuthorize.ACCESS_TYPE:普通资源使用授权类型，IAuthorize.AUTHORIZE_MANAGE_TYPE:应用继承授权类型）
	 * @return 过滤掉用户无权限后剩余的资源key列表
	 */
	public List<String> filterResources(String resources, Session su, int authorizeType);
	
	/**
	 * 根据解析后的用户会话对象过滤资源ID字符串
	 * @param resources 资源ID字符串
	 * @param useId 用户唯一标识
	 * @param authorizeType -授权类型（IAuthorize.ACCESS_TYPE:普通资源使用授权类型，IAuthorize.AUTHORIZE_MANAGE_TYPE:应用继承授权类型）
	 * @return 过滤掉用户无权限后剩余的资源key列表
	 */
	public List<String> filterResources(String resources, String useId, int authorizeType);

	/**
	 * 根据用户会话对象获取有权限的资源ID列表
	 * @param su 用户会话对象
	 * @return 资源权限列表
	 */
	public List<String> getAuthorizedResources(Session su);

	/**
	 * 根据解析后的用户会话对象获取有权限的资源ID列表
	 * @param userId 用户唯一标识
	 * @param authorizeType-授权类型（IAuthorize.ACCESS_TYPE:普通资源使用授权类型，IAuthorize.AUTHORIZE_MANAGE_TYPE:应用继承授权类型）
	 * @return 资源权限列表
	 */
	public List<String> getAuthorizedResources(String userId, int authorizeType);

	/**
	 * 
	 * @param su 用户对象
	 * @return ex:" AND D.XXX='a' AND E.YYY IN ('b','c')"
	 */
	public String getSelectSql(Session su);

}
