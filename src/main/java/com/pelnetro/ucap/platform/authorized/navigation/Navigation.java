/*
 * Holds one navigation record as plain string properties for the ucap_navigation table, whose
 * column names all begin with the navigation_ prefix. Besides the authorized-resource interface it
 * also implements the scope interface, so NavigationManager can filter lists of these records by
 * use and unuse scopes and by owning app, depts and users. Records are filled either by
 * JSON-to-bean conversion of a request or from the rows of a query.
 */
package com.pelnetro.ucap.platform.authorized.navigation;

import com.pelnetro.ucap.authorization.IAuthorizedRes;
import com.pelnetro.ucap.authorization.IScopeRes;

public class Navigation implements IAuthorizedRes,IScopeRes,Cloneable{
	private static final long serialVersionUID = 1L;
	public static  String FIELD_PREFIX = "navigation_";//列前缀 
	public static  String TABLE_NAME = "ucap_navigation";//表名 
	/**
	 * Evaluated once when the class loads, giving "navigation_unid"; reassigning FIELD_PREFIX
	 * later does not change this value.
	 */
	public static  String PK_NAME  = FIELD_PREFIX + "unid";//主键名
	//文档UNID
	private String unid;
	private String name;//名称
	private String message;//：快捷说明内容
	private String messagePosition;//：快捷说明放置位置
	private String shortcutCondition;//：快捷比较条件
	private String shortcutPosition;//：快捷放置位置
	private String useScopes;//：使用范围
	private String unuseScopes;//：不使用范围
	private String interaction;//交互方式
	/**
	 * Filled from the navigation_punid column when rows are turned into records.
	 */
	private String punid;//父文档ID
	private String belongToDepts;//所属部门
	private String belongToUsers;//所属用户
	/**
	 * Set from the session's app when a record is first saved, and compared with the requested app
	 * unid when NavigationManager picks among records.
	 */
	private String belongToApp;//所属应用
	/**
	 * The only property that NavigationManager.translateArrayToList never fills, so records built
	 * from query rows leave it null.
	 */
	private String displayMessage;//汉字说明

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
	public String getInteraction() {
		return interaction;
	}
	public void setInteraction(String interaction) {
		this.interaction = interaction;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessagePosition() {
		return messagePosition;
	}
	public void setMessagePosition(String messagePosition) {
		this.messagePosition = messagePosition;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getShortcutCondition() {
		return shortcutCondition;
	}
	public void setShortcutCondition(String shortcutCondition) {
		this.shortcutCondition = shortcutCondition;
	}
	public String getShortcutPosition() {
		return shortcutPosition;
	}
	public void setShortcutPosition(String shortcutPosition) {
		this.shortcutPosition = shortcutPosition;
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
	public String getPunid() {
		return punid;
	}
	public void setPunid(String punid) {
		this.punid = punid;
	}
	public String getDisplayMessage() {
		return displayMessage;
	}
	public void setDisplayMessage(String displayMessage) {
		this.displayMessage = displayMessage;
	}
	
	/**
	 * Because the class implements Cloneable, Object.clone copies the fields and the catch is not
	 * reached in practice. Every field is a String, so the shallow copy shares only immutable
	 * values.
	 */
	@Override
	public Object clone(){
    	try {
    		return super.clone();
    	} catch (CloneNotSupportedException e) {
    		return null;
    	}	
    }
}
