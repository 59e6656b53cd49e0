/*
 * Holds one portal record as a plain bean and turns it into a portal XML element. Static strings
 * give the table name, the key column name and the two state values. toXml writes one child
 * element per field in a fixed order. Each text value goes through appendNode for XML escaping,
 * but the info field is inserted as raw markup.
 */
package com.pelnetro.ucap.unitaryportal;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 描述：统一门户实体类（表UCAP_PORTAL）。字段名与客户端xml的节点名一致（XStream按字段映射）
 */
public class UnitaryPortal {
	/**
	 * PK_NAME is computed from this prefix once, when the class initialises, so assigning a new
	 * prefix later leaves PK_NAME at its first value, "portal_unid".
	 */
	public static String FIELD_PREFIX = "portal_";
	public static String TABLE_NAME = "ucap_portal";
	public static String PK_NAME = FIELD_PREFIX + "unid";
	/**
	 * 启用状态
	 */
	public static String STATE_ENABLED = "1";
	/**
	 * 停用状态
	 */
	public static String STATE_DISABLE = "0";
	/**
	 * 唯一编号
	 */
	private String unid;
	/**
	 * 门户名称
	 */
	private String name;
	/**
	 * 所属应用
	 */
	private String belongToApp;
	/**
	 * 所属角色，多个以逗号分隔
	 */
	private String belongToRoles;
	/**
	 * 所属角色名称，只用于显示，不保存
	 */
	private String belongToRolesCn;
	/**
	 * 关联原数据（个人门户为用户unid）
	 */
	private String relsourceUnid;
	/**
	 * 状态，见STATE_ENABLED、STATE_DISABLE
	 */
	private String state;
	/**
	 * 门户配置信息（portalInfo节点的xml），以blob方式保存
	 */
	private String info;
	/**
	 * 门户中的栏目显示标识
	 */
	private String displayChannelUnids;
	/**
	 * 创建时间
	 */
	private String createDate;
	/**
	 * 创建人
	 */
	private String createUser;
	/**
	 * 更新时间
	 */
	private String updateDate;
	/**
	 * 更新人
	 */
	private String updateUser;

	public String getUnid() {
		return this.unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBelongToApp() {
		return this.belongToApp;
	}

	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}

	public String getBelongToRoles() {
		return this.belongToRoles;
	}

	public void setBelongToRoles(String belongToRoles) {
		this.belongToRoles = belongToRoles;
	}

	public String getBelongToRolesCn() {
		return this.belongToRolesCn;
	}

	public void setBelongToRolesCn(String belongToRolesCn) {
		this.belongToRolesCn = belongToRolesCn;
	}

	public String getRelsourceUnid() {
		return this.relsourceUnid;
	}

	public void setRelsourceUnid(String relsourceUnid) {
		this.relsourceUnid = relsourceUnid;
	}

	public String getState() {
		return this.state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getInfo() {
		return this.info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getDisplayChannelUnids() {
		return this.displayChannelUnids;
	}

	public void setDisplayChannelUnids(String displayChannelUnids) {
		this.displayChannelUnids = displayChannelUnids;
	}

	public String getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateUser() {
		return this.createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getUpdateDate() {
		return this.updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getUpdateUser() {
		return this.updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}
	/**
	 * 将门户对象转换为xml，每个门户为一个portal节点，info本身为xml，原样嵌入
	 * @return xml串
	 */
	public String toXml() {
		// Child elements follow the order below, and a null field still gives an empty element, so
		// a portal with only a name set still yields every tag with just the name element filled.
		StringBuffer xml = new StringBuffer("<portal>");
		appendNode(xml, "unid", this.unid);
		appendNode(xml, "name", this.name);
		appendNode(xml, "belongToApp", this.belongToApp);
		appendNode(xml, "belongToRoles", this.belongToRoles);
		appendNode(xml, "belongToRolesCn", this.belongToRolesCn);
		appendNode(xml, "relsourceUnid", this.relsourceUnid);
		appendNode(xml, "state", this.state);
		// info is appended without escaping so the stored portalInfo markup stays nested as
		// elements. It has to be well-formed XML or empty, or the whole portal element will not
		// parse, and null is written as an empty info element.
		xml.append("<info>").append(this.info == null ? "" : this.info).append("</info>");
		appendNode(xml, "displayChannelUnids", this.displayChannelUnids);
		appendNode(xml, "createDate", this.createDate);
		appendNode(xml, "createUser", this.createUser);
		appendNode(xml, "updateDate", this.updateDate);
		appendNode(xml, "updateUser", this.updateUser);
		xml.append("</portal>");
		return xml.toString();
	}

	/**
	 * Writes an opening tag, the escaped value and a closing tag: for name "a<b" the output is
	 * <name>a&lt;b</name>, and a null value gives <name></name>.
	 */
	private void appendNode(StringBuffer xml, String name, String value) {
		xml.append("<").append(name).append(">");
		if (value != null) {
			xml.append(StringEscapeUtils.escapeXml(value));
		}
		xml.append("</").append(name).append(">");
	}
}
