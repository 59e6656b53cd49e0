/*
 * Holds one portal layout record as plain string properties for the ucap_layout table, whose
 * column names all begin with the layout_ prefix. It implements only the authorized-resource
 * interface, so it carries owner app, depts and users plus use and unuse scopes. Unlike
 * Navigation, it does not implement the scope interface or Cloneable, and it has no separate
 * parent-id field.
 */
package com.pelnetro.ucap.platform.authorized.scheme;

import com.pelnetro.ucap.authorization.IAuthorizedRes;

public class Portal implements IAuthorizedRes {
	public static String FIELD_PREFIX = "layout_";// 列前缀
	public static String TABLE_NAME = "ucap_layout";// 表名
	/**
	 * Evaluated once at class load, giving "layout_unid"; a later change to FIELD_PREFIX does not
	 * affect it.
	 */
	public static String PK_NAME = FIELD_PREFIX + "unid";// 主键名
	// 文档UNID
	private String unid;
	private String belongToApp;//：所属应用
	/**
	 * The column layout is kept as strings, together with the column widths and column contents
	 * below.
	 */
	private String column;//门户列
	private String columnWidth;//：各列的宽度
	private String columnContents;//：列内容
	private String type;//：类型
	private String belongToDepts;//所属部门
	private String belongToUsers;//所属用户
	private String name;//：门户名称
	private String useScopes;//：使用范围
	private String unuseScopes;//：不使用范围

	public String getUnid() {
		return this.unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getBelongToDepts() {
		return this.belongToDepts;
	}

	public void setBelongToDepts(String belongToDepts) {
		this.belongToDepts = belongToDepts;
	}

	public String getBelongToUsers() {
		return this.belongToUsers;
	}

	public void setBelongToUsers(String belongToUsers) {
		this.belongToUsers = belongToUsers;
	}


	public String getColumn() {
		return this.column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getColumnContents() {
		return this.columnContents;
	}

	public void setColumnContents(String columnContents) {
		this.columnContents = columnContents;
	}

	public String getColumnWidth() {
		return this.columnWidth;
	}

	public void setColumnWidth(String columnWidth) {
		this.columnWidth = columnWidth;
	}

	public String getPunid() {
		return this.unid;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBelongToApp() {
		return this.belongToApp;
	}

	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUseScopes() {
		return this.useScopes;
	}

	public void setUseScopes(String useScopes) {
		this.useScopes = useScopes;
	}

	public String getUnuseScopes() {
		return this.unuseScopes;
	}

	public void setUnuseScopes(String unuseScopes) {
		this.unuseScopes = unuseScopes;
	}
}
