/*
 * Maps the current row to an ordered Map from lower-cased column name to the string form of its
 * value. The protected helpers let a subclass change the map type, the key form or how a value is
 * read.
 */
package com.pelnetro.ucap.jdbc.interfaces.imp;

import com.pelnetro.ucap.jdbc.interfaces.RowMapper;
import com.pelnetro.ucap.jdbc.util.JdbcUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 处理结果集的工具类，将一行记录映射为一个Map
 * 键为小写的列名，值为字段值的字符串形式（空值为null），键的顺序与列的顺序一致
 */
public class ColumnMapRowMapper implements RowMapper {
	
	public ColumnMapRowMapper() {
	
	}
	
	public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		ResultSetMetaData rsmd = rs.getMetaData();
		int columnCount = rsmd.getColumnCount();
		Map<String, String> mapOfColValues = this.createColumnMap(columnCount);
		for (int i = 1; i <= columnCount; i++) {
			// Two columns whose names differ only by case collapse into one key, and the later
			// column overwrites the earlier one.
			String key = this.getColumnKey(JdbcUtils.lookupColumnName(rsmd, i));
			Object obj = getColumnValue(rs, i);
			// String.valueOf is applied only to non-null values, so SQL NULL stays null rather
			// than becoming the text "null".
			mapOfColValues.put(key, obj == null ? null : String.valueOf(obj));
		}
		return mapOfColValues;
	}
	
	protected Map<String, String> createColumnMap(int columnCount) {
		return new LinkedHashMap<String, String>(columnCount);
	}
	
	protected String getColumnKey(String columnName) {
		return columnName.toLowerCase();
	}
	
	protected Object getColumnValue(ResultSet rs, int index) throws SQLException {
		
		return JdbcUtils.getResultSetValue(rs, index);
	
	}

}
