/*
 * Loads business-module rows into the shared GlobalResource store, limited to rows whose
 * manager_type is '01', then indexes them through setDatasMap.
 */
package com.pelnetro.ucap.session;

import com.pelnetro.ucap.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class GlobalBusinessModule extends GlobalResource {
	public GlobalBusinessModule(String tableName, String pkName,
			String displayName) throws SessionException {
		super(tableName, pkName, displayName);
	}

	public GlobalBusinessModule(String tableName, String pkName,
			String displayName, ArrayList<String> tableFields)
			throws SessionException {
		super(tableName, pkName, displayName, tableFields);
	}

	@Override
	protected void set() throws SessionException {
		// When a field list is given, it becomes the column list of the select; otherwise all
		// columns are read.
		String selectFieldsStr = "*";
		if (tableFields != null) {
			selectFieldsStr = StringUtil.toString(tableFields, false);
		}
		String sql = "SELECT " + selectFieldsStr + " FROM " + tableName;
		sql += " where manager_type='01'";// 业务模板
		this.setDatasArray(sql);
		if (tableFields == null) // 没有设置表字段，则表示查询所有字段，此时datasArray里的数据是表字段名称行数据，所以需要在此做初始化
			tableFields = Arrays.asList(datasArray[0]);
		setDatasMap();
	}
}
