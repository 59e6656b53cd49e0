/*
 * Turns a whole scrollable ResultSet into a String[][] whose row 0 holds column names and each
 * later row holds one record as text. mapRow counts rows by jumping to the last row, rewinds,
 * fills the array, then closes the result set; rowNum is unused. Subclasses can override the three
 * protected hooks.
 */
package com.pelnetro.ucap.jdbc.interfaces.imp;

import com.pelnetro.ucap.jdbc.interfaces.RowMapper;
import com.pelnetro.ucap.jdbc.util.JdbcUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * 处理结果集的工具类，用于从SQL结果集返回一个二维数组
 * 数组第一行为列名，其后每行为一条记录
 */
public class ColumnArrayRowMapper implements RowMapper {
	
	public ColumnArrayRowMapper() {
	
	}
	
	public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		boolean bFlg = false;
		// When last() returns false the set is empty, rowCount stays 0 and only the header row is
		// allocated.
		bFlg = rs.last();
		int rowCount = 0;
		int j = 0;
		if (bFlg) {
			rowCount = rs.getRow();
		}
		rs.beforeFirst();
		ResultSetMetaData rsmd = rs.getMetaData();
		int columnCount = rsmd.getColumnCount();
		String arrayOfColValues[][] = this.createColumnArray(rowCount, columnCount);
		for (int i = 0; i < columnCount; i++) {
			arrayOfColValues[0][i] = this.getColumnKey(JdbcUtils.lookupColumnName(rsmd, i + 1));
		}
		
		while (rs.next()) {
			j++;
			for (int i = 0; i < columnCount; i++) {
				arrayOfColValues[j][i] = String.valueOf(getColumnValue(rs, i + 1));
				// String.valueOf turns a SQL NULL into "null", which is then stored as an empty
				// string.
				if (arrayOfColValues[j][i] == null || arrayOfColValues[j][i].equals("null")) {
					arrayOfColValues[j][i] = "";
				}
			}
		}
		
		if (rs != null)
			rs.close();
		rs = null;
		return arrayOfColValues;
	
	}
	
	protected String[][] createColumnArray(int rowCount, int columnCount) {
		return new String[rowCount + 1][columnCount];
	}
	
	protected String getColumnKey(String columnName) {
		return columnName;
	}
	
	protected Object getColumnValue(ResultSet rs, int index) throws SQLException {
		
		return JdbcUtils.getResultSetValue(rs, index);
	
	}

}
