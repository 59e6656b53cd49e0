/*
 * Describes one deleted record kept in the recycle bin: the table it came from, who removed it and
 * when, and the file name of its data backup. All fields are strings that are set and read through
 * plain accessors with no checks, so the deletion time is unparsed text.
 */
package com.pelnetro.ucap.recycle;

/**
 * 回收站记录，对应表ucap_recycle的一行（字段前缀recycle_）
 */
public class Recycle {
	/**
	 * 回收站记录标识
	 */
	private String unid;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 删除时间
	 */
	private String time;
	/**
	 * 数据所在表
	 */
	private String table;
	/**
	 * 删除人
	 */
	private String user;
	/**
	 * 删除人部门
	 */
	private String dept;
	/**
	 * 所属应用
	 */
	private String belongToApp;
	/**
	 * 来源
	 */
	private String source;
	/**
	 * 数据备份xml文件名
	 */
	private String xmlPath;

	public String getUnid() {
		return this.unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return this.time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTable() {
		return this.table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	/**
	 * user and dept are plain strings; this class does not fix whether they hold ids or names.
	 */
	public String getUser() {
		return this.user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getDept() {
		return this.dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getBelongToApp() {
		return this.belongToApp;
	}

	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}

	public String getSource() {
		return this.source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Returned exactly as stored; no path is resolved here.
	 */
	public String getXmlPath() {
		return this.xmlPath;
	}

	public void setXmlPath(String xmlPath) {
		this.xmlPath = xmlPath;
	}
}
