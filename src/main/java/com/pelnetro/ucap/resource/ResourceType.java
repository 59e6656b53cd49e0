/*
 * String names of resource types. Passed to ResourceContext.getResourceCache, each one is
 * compared, ignoring case, with the type of every configured resource, so "subButton" and
 * "subbutton" find the same cache. None of these values contains "ucap_", so none can match
 * through the table-name branch of getResType. Only exact type matches apply. A value with no
 * configured resource of that type makes getResourceCache return null.
 */
package com.pelnetro.ucap.resource;

/**
 * Holds only constants. A name such as "user_name" is just a distinct type key here, and is not
 * split or parsed by ResourceContext.
 */
public class ResourceType {
	/**
	 * 参数资源类型
	 */
	public final  static String RESOURCE_TYPE_PARAM ="param";
	/**
	 * 平台资源类型
	 */
	public final  static String RESOURCE_TYPE_PLATFORM ="platform";
	/**
	 * 按钮资源类型
	 */
	public final  static String RESOURCE_TYPE_BUTTON ="button";
	/**
	 * 组合表单资源类型
	 */
	public final  static String RESOURCE_TYPE_COMPOSEFORM ="composeform";
	/**
	 * view资源类型
	 */
	public final  static String RESOURCE_TYPE_VIEW ="view";
	/**
	 * 数据库视图资源类型
	 */
	public final  static String RESOURCE_TYPE_DBVIEW ="dbview";
	/**
	 * 表单资源类型
	 */		
	public final  static String RESOURCE_TYPE_FORM ="form";
	/**
	 * 表单展示类型
	 */
	public final  static String RESOURCE_TYPE_FORMSHOW ="formshow";
	/**
	 * 交互数据类型
	 */
	public final  static String RESOURCE_TYPE_INTERACTION ="interaction";
	/**
	 * 登录类型
	 */
	public final  static String RESOURCE_TYPE_LOGIN ="login";
	/**
	 * 序列资源类型
	 */	
	public final  static String RESOURCE_TYPE_SEQUENCE ="sequence";
	/**
	 * 样式资源类型
	 */	
	public final  static String RESOURCE_TYPE_STYLE ="style";
	/**
	 * 提示资源类型
	 */	
	public final  static String RESOURCE_TYPE_TIPS ="tips";
	/**
	 * 部门资源类型
	 */	
	public final  static String RESOURCE_TYPE_DEPT ="dept";
	/**
	 * 用户资源类型
	 */	
	public final  static String RESOURCE_TYPE_USER ="user";	
	/**
	 * 用户账号资源类型
	 */	
	public final  static String RESOURCE_TYPE_USERNAME ="user_name";
	/**
	 * 角色资源类型
	 */	
	public final  static String RESOURCE_TYPE_ROLE ="role";
	/**
	 * 岗位配置
	 */	
	public final  static String RESOURCE_TYPE_POST ="post";		

	/**
	 * 用户自定义样式
	 */	
	public final  static String RESOURCE_TYPE_USERSTYLE ="userstyle";
	/**
	 * 应用类型
	 */	
	public final  static String RESOURCE_TYPE_APP ="app";	
	/**
	 * 外部代理类型
	 */		
	public final  static String RESOURCE_TYPE_USEROUTPROXY ="userOutProxy";	
	/**
	 * 用户自定义意见
	 */	
	public final  static String RESOURCE_TYPE_USEROPINION ="userOpinion";
	/**
	 * 方案
	 */	
	public final  static String RESOURCE_TYPE_SCHEME ="scheme";	
	/**
	 * 菜单
	 */	
	public final  static String RESOURCE_TYPE_MENU ="menu";
	/**
	 * 菜单项
	 */		
	public final  static String RESOURCE_TYPE_MENUITEM ="menuitem";	
	/**
	 * 导航
	 */		
	public final  static String RESOURCE_TYPE_NAVIGATION ="navigation";	
	/**
	 * 快捷入口对象
	 */	
	public final  static String RESOURCE_TYPE_SHORTCUT ="shortcut";
	/**
	 * 快捷入口集合
	 */		
	public final  static String RESOURCE_TYPE_SHORTCUTS ="shortcuts";
	/**
	 * portlet展示
	 */	
	public final  static String RESOURCE_TYPE_PORTLETDISPLAY ="portletdisplay";
	/**
	 * portlet
	 */		
	public final  static String RESOURCE_TYPE_PORTLET ="portlet";
	/**
	 * 模块
	 */	
	public final  static String RESOURCE_TYPE_MODULE ="module";
	/**
	 * 模块项
	 */		
	public final  static String RESOURCE_TYPE_MODULEITEM ="moduleitem";
	/**
	 * 子按钮
	 */		
	public final  static String RESOURCE_TYPE_SUBBUTTON ="subButton";
	/**
	 * 表单页签
	 */	
	public final  static String RESOURCE_TYPE_COMPOSEFORMTAB="composeformtab";
	/**
	 * 表单项展示
	 */	
	public final  static String RESOURCE_TYPE_FORMITEMSHOW="formitemshow";	
	/**
	 * 系统级字典类型
	 */		
	public final  static String RESOURCE_TYPE_DICTIONARY="dictionary";
}
