/*
 * Plain holder for a table being pushed: its table name, the old and new primary-key column names,
 * the owning form and application unids, and an insert flag. It has no logic of its own.
 */
package com.pelnetro.ucap.function.push;

/**
 * <p>Description: 表单推送扩展字段定义实体类</p>
 */

public class PushFormIndex {

	//推送表名称
	private String tabName;
	//主键字段名称
	private String newPkName;
	//表单id
	private String formUnid;
	//是否增加，true 代表增加
	private boolean isInsert;

	private String appUnid;

	private String oldPkName;

	public String getFormUnid() {
		return formUnid;
	}

	public void setFormUnid(String formUnid) {
		this.formUnid = formUnid;
	}

	public boolean isInsert() {
		return isInsert;
	}

	public void setInsert(boolean isInsert) {
		this.isInsert = isInsert;
	}

	public String getNewPkName() {
		return newPkName;
	}

	public void setNewPkName(String newPkName) {
		this.newPkName = newPkName;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public String getAppUnid() {
		return appUnid;
	}

	public void setAppUnid(String appUnid) {
		this.appUnid = appUnid;
	}

	public String getOldPkName() {
		return oldPkName;
	}

	public void setOldPkName(String oldPkName) {
		this.oldPkName = oldPkName;
	}
}
