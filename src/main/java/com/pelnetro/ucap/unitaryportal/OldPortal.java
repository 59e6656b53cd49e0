/*
 * Carries one row of unit-portal layout configuration as plain string properties with unchecked
 * getters and setters. Every field is held as text, including the column count and the
 * modification time, so nothing here parses, validates or defaults a value, and unset properties
 * read back as null. FIELD_PREFIX and TABLE_NAME are class-level values shared by all instances.
 * They match the prefix and table-name constants that Portlet and PortletDisplay hand to
 * BeanManager's SQL builders in ChannelManager.
 */
package com.pelnetro.ucap.unitaryportal;

/**
 * 描述：单位门户配置表实体类
 */
public class OldPortal {
	/**
	 * Not final, so an assignment anywhere replaces the value for every reader of
	 * OldPortal.FIELD_PREFIX; the same holds for TABLE_NAME below.
	 */
	public static String FIELD_PREFIX = "layout_";
	public static String TABLE_NAME = "UCAP_LAYOUT";
	/**
	 * 唯一编号
	 */
	private String unid;
	/**
	 * 所属应用名称
	 */
	private String appName;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * 所属用户
	 */
	private String belongToUsers;
	/**
	 * 列数
	 */
	private String column;
	/**
	 * 列宽
	 */
	private String columnWidth;
	/**
	 * 栏目分布
	 */
	private String columnContents;
	/**
	 * 所属组织
	 */
	private String belongToDepts;
	/**
	 * 父单位门户
	 */
	private String punid;
	/**
	 * 类型
	 */
	private String type;
	/**
	 * 所属应用
	 */
	private String belongToApp;
	/**
	 * 版本
	 */
	private String version;
	/**
	 * 关联原数据
	 */
	private String relsourceUnid;
	/**
	 * 创建者
	 */
	private String creator;
	/**
	 * 最后更新者
	 */
	private String modifier;
	/**
	 * 最后更新时间
	 */
	private String modified;
	/**
     * 使用范围
     */
    private String useScopes;
    /**
     * 不使用范围
     */
    private String unuseScopes;
    /**
     * Unlike its neighbours, this field has no documentation. It is a single string like
     * belongToUsers and belongToDepts, so any structure in its value is up to callers.
     */
    private String belongToRoles;
	

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBelongToUsers() {
		return belongToUsers;
	}

	public void setBelongToUsers(String belongToUsers) {
		this.belongToUsers = belongToUsers;
	}

	/**
	 * The column count comes back as text, or null if it was never set, so callers must parse it
	 * before using it as a number.
	 */
	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	/**
	 * Returned exactly as set; no consistency with getColumn is checked.
	 */
	public String getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(String columnWidth) {
		this.columnWidth = columnWidth;
	}

	public String getColumnContents() {
		return columnContents;
	}

	public void setColumnContents(String columnContents) {
		this.columnContents = columnContents;
	}

	public String getBelongToDepts() {
		return belongToDepts;
	}

	public void setBelongToDepts(String belongToDepts) {
		this.belongToDepts = belongToDepts;
	}

	public String getPunid() {
		return punid;
	}

	public void setPunid(String punid) {
		this.punid = punid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBelongToApp() {
		return belongToApp;
	}

	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getRelsourceUnid() {
		return relsourceUnid;
	}

	public void setRelsourceUnid(String relsourceUnid) {
		this.relsourceUnid = relsourceUnid;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	/**
	 * The update time is a string in whatever form the setter received, since no format is
	 * enforced here.
	 */
	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getUseScopes() {
		return useScopes;
	}

	public void setUseScopes(String useScopes) {
		this.useScopes = useScopes;
	}

	public String getUnuseScopes() {
		return unuseScopes;
	}

	public void setUnuseScopes(String unuseScopes) {
		this.unuseScopes = unuseScopes;
	}

	public String getBelongToRoles() {
		return belongToRoles;
	}

	public void setBelongToRoles(String belongToRoles) {
		this.belongToRoles = belongToRoles;
	}
	
}
