package com.pelnetro.ucap.platform.cache.role;

import com.pelnetro.ucap.resource.IResource;

/**
 * <p>标题：角色对象</p>
 * <p>描述：代表角色对象。</p>
 */
public class Role implements IResource {

	/**
	 * <p>Description:用于序列化</p>
	 */
	private static final long serialVersionUID = 7042497162798313302L;
	
	/*系统管理员角色唯一标识id*/
	public static final String PLATFORM_ADMIN_ID = "015C4D7E257F5EAF7CCDF46AE0FE35BD";
	
	public static final String FIELD_PREFIX = "role_";
	
	public static final String TABLE_NAME = "ucap_role";
	
	public static final String PK_NAME = "role_unid";

	/**
	 * 角色唯一标识
	 */
	private String unid;

	/**
	 * 角色名称
	 */
	private String name;

	/**
	 * 角色拼音(首字母)
	 */
	private String nameSpell;

	/**
	 * 角色所属应用
	 */
	private String belongToApp;

	/**
	 * 角色所属功能模块
	 */
	private String funid;
	
	/**
	 * 同级角色排序
	 */
	private int sort;
	
	/**
	 * 是否可以创建角色
	 */
	private boolean canCreate;
	
	/*是否可以授权*/
	private boolean canAuthorize;
	
	/*角色类型*/
	private String type;
	
	/**
	 * <p>描述：获得角色唯一标识</p>
	 * @return 角色唯一标识
	 */
	public String getUnid() {
		return unid;
	}

	/**
	 * <p>描述：设置角色唯一标识</p>
	 * @param unid 角色唯一标识
	 */
	public void setUnid(String unid) {
		this.unid = unid;
	}

	/**
	 * <p>描述：获得角色所属应用标识</p>
	 * @return 角色所属应用标识
	 */
	public String getBelongToApp() {
		return belongToApp;
	}

	/**
	 * <p>描述：设置角色所属应用标识</p>
	 * @param belongToApp 角色所属应用标识
	 */
	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}

	/**
	 * <p>描述：获得角色名称</p>
	 * @return 角色名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * <p>描述：设置角色名称</p>
	 * @param name 角色名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * <p>描述：获得角色名拼音(指名称首字)</p>
	 * @return 角色名拼音(指名称首字)
	 */
	public String getNameSpell() {
		return nameSpell;
	}

	/**
	 * <p>描述：设置角色名拼音(指名称首字)</p>
	 * @param nameSpell 角色名拼音(指名称首字)
	 */
	public void setNameSpell(String nameSpell) {
		this.nameSpell = nameSpell;
	}

	/**
	 * @return funid - 角色所属功能模块
	 * @see com.pelnetro.ucap.platform.cache.role.Role#funid
	 */
	public String getFunid() {
		return funid;
	}

	/**
	 * @param funid - 角色所属功能模块
	 * @see com.pelnetro.ucap.platform.cache.role.Role#funid
	 */
	public void setFunid(String funid) {
		this.funid = funid;
	}

	/**
	 * @return sort - 同级角色排序
	 * @see com.pelnetro.ucap.platform.cache.role.Role#sort
	 */
	public int getSort() {
		return sort;
	}

	/**
	 * @param sort - 同级角色排序
	 * @see com.pelnetro.ucap.platform.cache.role.Role#sort 
	 */
	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * @return canCreate - 是否可以创建角色
	 * @see com.pelnetro.ucap.platform.cache.role.Role#canCreate
	 */
	public boolean isCanCreate() {
		return canCreate;
	}

	/**
	 * @param canCreate - 是否可以创建角色
	 * @see com.pelnetro.ucap.platform.cache.role.Role#canCreate
	 */
	public void setCanCreate(boolean canCreate) {
		this.canCreate = canCreate;
	}

	/**
	 * @return type - 角色类型
	 * @see com.pelnetro.ucap.platform.cache.role.Role#type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type - 角色类型
	 * @see com.pelnetro.ucap.platform.cache.role.Role#type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return canAuthorize - "是否可授权"值
	 * @see com.pelnetro.ucap.platform.cache.role.Role#canAuthorize
	 */
	public boolean isCanAuthorize() {
		return canAuthorize;
	}

	/**
	 * "是否可授权"设置值
	 * @param canAuthorize - "是否可授权"设置值
	 * @see com.pelnetro.ucap.platform.cache.role.Role#canAuthorize
	 */
	public void setCanAuthorize(boolean canAuthorize) {
		this.canAuthorize = canAuthorize;
	}
	
	
}
