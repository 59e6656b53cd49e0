/*
 * Carries one form push: the form and item definitions as string arrays, items to drop, a column
 * name map, a delete flag and, for a rename, the old table name. FormImplement reads these to
 * choose between dropping the table and creating or altering it.
 */
package com.pelnetro.ucap.function.push;

import java.util.List;
import java.util.Map;

/**
 * <p>Description: 表单推送实体类</p>
 */

public class FormPush {

	/**要删除的字段集合*/
	private List<String[][]> deleteItemList;
	/**表单定义信息*/
	private String[][] form;
	/**字段定义信息集合*/
	private List<String[][]> item;
	/**字段旧名称对应新名称集合*/
	private Map<String, String> columnNameMap;
	/**是否删除*/
	private boolean isDelete;
	/**表单表名称修改时需要用到旧的表名称*/
	private String oldTabName;

	/**
	 * Passed unchanged to DBTableStructure.getCreateOrUpdateSQLs.
	 */
	public Map<String, String> getColumnNameMap() {
		return columnNameMap;
	}

	public void setColumnNameMap(Map<String, String> columnNameMap) {
		this.columnNameMap = columnNameMap;
	}

	public String[][] getForm() {
		return form;
	}

	public void setForm(String[][] form) {
		this.form = form;
	}

	public List<String[][]> getItem() {
		return item;
	}

	public void setItem(List<String[][]> item) {
		this.item = item;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	/**
	 * A non-empty value makes FormImplement rename the table.
	 */
	public String getOldTabName() {
		return oldTabName;
	}

	public void setOldTabName(String oldTabName) {
		this.oldTabName = oldTabName;
	}

	public List<String[][]> getDeleteItemList() {
		return deleteItemList;
	}

	public void setDeleteItemList(List<String[][]> deleteItemList) {
		this.deleteItemList = deleteItemList;
	}
}
