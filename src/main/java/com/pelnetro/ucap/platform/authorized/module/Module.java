/*
 * Holds one module's stored attributes, mostly as strings, plus its list of ModuleItem objects,
 * and serves as both an authorization resource and a scope resource through the interfaces it
 * implements. The static constants name the backing table, its key column, the column prefix and a
 * comma-separated list of bean property names. Each field is read and written only through its
 * getter and setter pair. Nothing in the class checks or converts values, so callers decide what
 * each string holds. The clone method gives a shallow copy that shares the item list with the
 * original.
 */
package com.pelnetro.ucap.platform.authorized.module;

import com.pelnetro.ucap.authorization.IAuthorizedRes;
import com.pelnetro.ucap.authorization.IScopeRes;

import java.util.List;

/**   
 * @Title: 模块Module.java 
 * @Package com.pelnetro.ucap.platform.authorized.module 
 */
public class Module implements IAuthorizedRes, IScopeRes, Cloneable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Column names are this prefix plus a property name; for example "module_" + "unid" gives
	 * PK_NAME, "module_unid".
	 */
	public static final String FIELD_PREFIX = "module_";

	public static final String TABLE_NAME = "ucap_module";

	/**
	 * Key column of TABLE_NAME, built as FIELD_PREFIX followed by "unid".
	 */
	public static final String PK_NAME = "module_unid";

	/**
	 * 限制属性串 moduleItems,useScopes,unuseScopes
	 */
	public static final String Filter_BeanNames = "moduleItems,useScopes,unuseScopes";
	
	//模块主键
	private String unid;
	//模块名称
	private String name;
	//显示名称
	private String displayName;
	//显示名称拼音
	private String displayNameSpell;
	//使用范围
	private String useScopes;
	//非使用范围
	private String unuseScopes;
	//交流信息
	private String interaction;
	//图片
	private String picture;
	//样式
	private String style;
	//可编辑范围
	private String edits;
	//不可编辑范围
	private String unedits;
	//是否显示
	private boolean isDisplay;
	//所属业务系统
	private String belongToApp;
	//所属部门
	private String belongToDepts;
	//所属用户
	private String belongToUsers;
	//子模块
	private String childrens;
	//上级模块主键
	private String punid;
	//模块项列表
	private List<ModuleItem> moduleItems;
	//模块类型
	private String type;

	/**
	 * Modification marker, kept as a plain string like version, with no parsing or format check
	 * here.
	 */
	private String modified;
	//版本号
	private String version;
	//记录同步过程中,资源的unid
	private String relsourceUnid;
	
	
	public String getUnid() {
		return unid;
	}
	public void setUnid(String unid) {
		this.unid = unid;
	}
	public String getBelongToApp() {
		return belongToApp;
	}
	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}
	public String getBelongToDepts() {
		return belongToDepts;
	}
	public void setBelongToDepts(String belongToDepts) {
		this.belongToDepts = belongToDepts;
	}
	public String getBelongToUsers() {
		return belongToUsers;
	}
	public void setBelongToUsers(String belongToUsers) {
		this.belongToUsers = belongToUsers;
	}
	public String getChildrens() {
		return childrens;
	}
	public void setChildrens(String childrens) {
		this.childrens = childrens;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getDisplayNameSpell() {
		return displayNameSpell;
	}
	public void setDisplayNameSpell(String displayNameSpell) {
		this.displayNameSpell = displayNameSpell;
	}
	public String getEdits() {
		return edits;
	}
	public void setEdits(String edits) {
		this.edits = edits;
	}
	public String getInteraction() {
		return interaction;
	}
	public void setInteraction(String interaction) {
		this.interaction = interaction;
	}
	/**
	 * Through this accessor pair the boolean shows up as a bean property named "display", not
	 * "isDisplay".
	 */
	public boolean isDisplay() {
		return isDisplay;
	}
	public void setDisplay(boolean isDisplay) {
		this.isDisplay = isDisplay;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getPunid() {
		return punid;
	}
	public void setPunid(String punid) {
		this.punid = punid;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getUnedits() {
		return unedits;
	}
	public void setUnedits(String unedits) {
		this.unedits = unedits;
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
	/**
	 * Returns the stored list itself, so changes the caller makes to it also change this module
	 * and any clone made from it.
	 */
	public List<ModuleItem> getModuleItems() {
		return moduleItems;
	}
	/**
	 * Keeps the caller's list reference; the list is not copied.
	 */
	public void setModuleItems(List<ModuleItem> moduleItems) {
		this.moduleItems = moduleItems;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getModified() {
		return modified;
	}
	public void setModified(String modified) {
		this.modified = modified;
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
	/** 
	 * 浅拷贝当前模块，不支持克隆时返回null
	 * @see java.lang.Object#clone() 
	 */
	@Override
	public Object clone() {
		// Object.clone copies field references, so the clone shares moduleItems with the original
		// while plain field reassignments stay separate.
		Object o = null;
		try {
			// Because the class implements Cloneable, Object.clone does not throw here, and the
			// null fallback is not reached for this class.
			o = super.clone();
		} catch (CloneNotSupportedException e) {

		}
		return o;
	}
}
