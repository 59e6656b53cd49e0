/*
 * Describes one saved query as mutable state: its name and spelling, the target form and that
 * form's type, parent, allowed and denied scopes, interaction settings, owning app, departments
 * and users, and related-object and module references. It also carries two child lists, simple and
 * advanced query items, and each item records a query id that can link it back to this query. The
 * static TABLE_NAME, FIELD_PREFIX and PK_NAME give the table and column naming. PK_NAME is built
 * once when the class initializes, so it reads "QUERY_unid" and keeps that value even if
 * FIELD_PREFIX is reassigned later. Accessors store and return values unchanged.
 */
package com.pelnetro.ucap.platform.authorized.view.query;

import com.pelnetro.ucap.authorization.IAuthorizedRes;

import java.io.Serializable;
import java.util.List;

/**
 * <p>Title: 系统平台-视图查询相关</p>
 * <p>Description: 查询</p>
 */
public class Query implements IAuthorizedRes,Serializable{
	/**
	 * Changing this value breaks deserialization of instances that were serialized before the
	 * change.
	 */
	private static final long serialVersionUID = 6307059970906492235L;

	/**
	 * 表名外加下划线前缀
	 */
	public static String FIELD_PREFIX = "QUERY_";

	/**
	 * 表名称
	 */
	public static String TABLE_NAME = "UCAP_VIEW_QUERY";

	/**
	 * 存储主键的字段名称
	 */
	public static String PK_NAME = FIELD_PREFIX + "unid";
	/**
	 * 主键id
	 */
	private String unid;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 名称全拼
	 */
	private String nameSpell;
	/**
	 * 表单类型（文档、自定义类、模板）
	 */
	private String formType;
	/**
	 * 表单ID
	 */
	private String formUnid;
	/**
	 * 父ID
	 */
	private String punid;
	/**
	 * 授权范围
	 */
	private String useScopes;
	/**
	 * 不可授权范围
	 */
	private String unuseScopes;
	/**
	 * 交互设置
	 */
	private String interaction;
	/**
	 * 所属应用
	 */
	private String belongToApp;
	/**
	 * 所属部门
	 */
	private String belongToDepts;
	/**
	 * 所属用户
	 */
	private String belongToUsers;
	/**
	 * Simple items of this query; null until set, and nothing here orders them by their sort
	 * value.
	 */
	private List<QuerySimpleItem> querySimpleItems;
	/**
	 * Advanced items of this query, each of which also carries its data type, data source and
	 * option value; null until set.
	 */
	private List<QueryAdvancedItem> queryAdvancedItems;
	/**
	 * 关联对象ID
	 */
	private String relsourceUnid;
	/**
	 * 关联对象APP
	 */
	private String relsourceApp;
	/**
	 * 关联模块
	 */
	private String relsourceModule;
	/**
	 * 所属模块的ID
	 */
	private String moduleUnid;

	/**
	 * 所属应用
	 * @return string(应用id,应用名称)
	 */
	public String getBelongToApp() {
		return belongToApp;
	}
	/**
	 * 所属应用
	 * @param belongToApp string(应用id,应用名称)
	 */
	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}
	/**
	 * 所属部门
	 * @return string(部门Id,部门名称)
	 */
	public String getBelongToDepts() {
		return belongToDepts;
	}
	/**
	 * 所属部门
	 * @param belongToDepts string(部门Id,部门名称)
	 */
	public void setBelongToDepts(String belongToDepts) {
		this.belongToDepts = belongToDepts;
	}
	/**
	 * 所属用户
	 * @return string(用户Id,用户名称)
	 */
	public String getBelongToUsers() {
		return belongToUsers;
	}
	/**
	 * 所属用户
	 * @param belongToUsers string(用户Id,用户名称)
	 */
	public void setBelongToUsers(String belongToUsers) {
		this.belongToUsers = belongToUsers;
	}
	public String getFormType() {
		return formType;
	}
	public void setFormType(String formType) {
		this.formType = formType;
	}
	/**
	 * The form id is stored without being checked against the form type.
	 */
	public String getFormUnid() {
		return formUnid;
	}
	public void setFormUnid(String formUnid) {
		this.formUnid = formUnid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNameSpell() {
		return nameSpell;
	}
	public void setNameSpell(String nameSpell) {
		this.nameSpell = nameSpell;
	}
	public String getPunid() {
		return punid;
	}
	public void setPunid(String punid) {
		this.punid = punid;
	}
	public List<QueryAdvancedItem> getQueryAdvancedItems() {
		return queryAdvancedItems;
	}
	/**
	 * Stores the caller's list reference itself, so later changes to that list show through the
	 * getter, and changes made through the getter show in the caller's list.
	 */
	public void setQueryAdvancedItems(List<QueryAdvancedItem> queryAdvancedItems) {
		this.queryAdvancedItems = queryAdvancedItems;
	}
	/**
	 * Hands back the held list, not a copy; adding or removing entries through it changes this
	 * query's items.
	 */
	public List<QuerySimpleItem> getQuerySimpleItems() {
		return querySimpleItems;
	}
	public void setQuerySimpleItems(List<QuerySimpleItem> querySimpleItems) {
		this.querySimpleItems = querySimpleItems;
	}
	public String getUnid() {
		return unid;
	}
	public void setUnid(String unid) {
		this.unid = unid;
	}
	public String getUnuseScopes() {
		return unuseScopes;
	}
	public void setUnuseScopes(String unuseScopes) {
		this.unuseScopes = unuseScopes;
	}
	public String getUseScopes() {
		return useScopes;
	}
	public void setUseScopes(String useScopes) {
		this.useScopes = useScopes;
	}

	public String getInteraction() {
		return interaction;
	}

	public void setInteraction(String interaction) {
		this.interaction = interaction;
	}
	/**
	 * The related-object id, app and module are three independent strings; setting one neither
	 * fills nor checks the others.
	 */
	public String getRelsourceUnid() {
		return relsourceUnid;
	}
	public void setRelsourceUnid(String relsourceUnid) {
		this.relsourceUnid = relsourceUnid;
	}
	public String getRelsourceApp() {
		return relsourceApp;
	}
	public void setRelsourceApp(String relsourceApp) {
		this.relsourceApp = relsourceApp;
	}
	public String getRelsourceModule() {
		return relsourceModule;
	}
	public void setRelsourceModule(String relsourceModule) {
		this.relsourceModule = relsourceModule;
	}
	public String getModuleUnid() {
		return moduleUnid;
	}
	public void setModuleUnid(String moduleUnid) {
		this.moduleUnid = moduleUnid;
	}
}
