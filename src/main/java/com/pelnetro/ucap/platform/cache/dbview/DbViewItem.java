/*
 * Describes one column of a database view as serialisable getter/setter state with no logic: its
 * Chinese and English names, and the form and item it is drawn from.
 */
package com.pelnetro.ucap.platform.cache.dbview;

import java.io.Serializable;

/**
 * <p>数据库视图字段</p><p>ucap_db_view_item 表的一行</p>
 */
public class DbViewItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String unid;	// 主键
	/**
	 * Links the column to its view only by key; the view object itself is not held here, so
	 * resolving it is left to the caller.
	 */
	private String dbViewUnid;	// 所属数据库视图
	private String nameCn;	// 中文名
	private String nameEn;	// 英文名
	private String formId;	// 表单标识
	private String itemId;	// 字段标识

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getDbViewUnid() {
		return dbViewUnid;
	}

	public void setDbViewUnid(String dbViewUnid) {
		this.dbViewUnid = dbViewUnid;
	}

	public String getNameCn() {
		return nameCn;
	}

	public void setNameCn(String nameCn) {
		this.nameCn = nameCn;
	}

	public String getNameEn() {
		return nameEn;
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
}
