/*
 * Reads table and column metadata from a KingBase database through its SYS_TYPE, SYS_ATTRIBUTE,
 * SYS_DESCRIPTION and SYS_CONSTRAINT catalogs. A table is identified by the TYPRELID of its
 * SYS_TYPE row, which links it to its comment and its columns. Data types come back as numeric
 * type codes. getColumnDataTypeMap keys on those codes, and getColumnsInfo replaces lengths for
 * some of them. Values go into SQL text only after quoteLiteral.
 */
package com.pelnetro.ucap.web.form.db.impl;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.web.form.db.ITableInfo;
import com.pelnetro.ucap.web.form.db.util.QueryUtil;

import java.util.HashMap;
import java.util.Map;

public class KingBaseTableInfo implements ITableInfo {
	
	/**
	 * 取得指定数据库的所有表
	 * 
	 * @param dataBaseName
	 *            数据库用户名称
	 * @return Map<String, String> 表集合
	 */
	public Map<String, String> getAllTableNames(String dataBaseName,JdbcTemplate jt) {
		Map<String, String> tableMap = new HashMap<String, String>();
		// Only SYS_TYPE rows whose TYPNAMESPACE equals this literal are listed.
		String sqlQueryTables = "SELECT TYPNAME,TYPRELID FROM SYS_TYPE WHERE TYPNAMESPACE='2200'";
		String[][] allTables = QueryUtil.getQueryResult(sqlQueryTables,jt);
		if (allTables == null || allTables.length < 2) {
			return null;
		}

		for (int i = 1; i < allTables.length; i++) {
			String tableName = allTables[i][0];
			String tableComm = null;
			// Runs one extra query per table, for the description with OBJSUBID 0 of the table's
			// TYPRELID. The first row found is used.
			String sqlQueryTabComm = "select DESCRIPTION from SYS_DESCRIPTION WHERE OBJOID='"
					+ quoteLiteral(allTables[i][1]) + "' AND OBJSUBID=0";
			String[][] tabComments = QueryUtil.getQueryResult(sqlQueryTabComm,jt);
			// 获取表注释，没有的情况使用表名代替。
			if (tabComments != null && tabComments.length > 1) {
				tableComm = tabComments[1][0];
			} else {
				tableComm = tableName;
			}
			tableMap.put(tableName, tableComm);
		}
		return tableMap;
	}

	/**
	 * KingBase，字符类型对应AASCU格式类型(01为字符型，03为日期型,04数字型,05大字符型)
	 */
	public Map<String, String> getColumnDataTypeMap() {
		// Keys are ATTTYPID as text, which is what getColumnsInfo rows hold at index 1.
		Map<String, String> dataTypeMap = new HashMap<String, String>();
		// 字符类型
		dataTypeMap.put("1043", "01");
		dataTypeMap.put("1042", "01");
		// 日期类型
		dataTypeMap.put("1082", "03");
		// 超长类型
		dataTypeMap.put("90", "05");
		dataTypeMap.put("25", "05");

		// 数字类型
		dataTypeMap.put("701", "04");
		dataTypeMap.put("1700", "04");
		dataTypeMap.put("700", "04");
		dataTypeMap.put("23", "04");
		return dataTypeMap;
	}

	/**
	 * 取得表列信息
	 * 
	 * @param tableName
	 * @param dataBaseName
	 * @return
	 */
	public String[][] getColumnsInfo(String tableName, String dataBaseName,JdbcTemplate jt) {
		// Columns come back as COLUMN_NAME, DATA_TYPE, DATA_LENGTH and COMMENTS at indexes 0 to 3.
		// DATA_LENGTH is ABS(ATTTYPMOD)-4, so an ATTTYPMOD of 54 gives 50. The (+) outer join
		// keeps columns without a description, and ATTNUM>0 keeps only positive attribute numbers.
		String sqlQueryColumnsInfo = "SELECT  T.ATTNAME AS COLUMN_NAME,"
				+ "T.ATTTYPID AS DATA_TYPE,(ABS(T.ATTTYPMOD)-4) AS DATA_LENGTH, "
				+ "T2.DESCRIPTION AS COMMENTS"
				+ " from sys_attribute T,SYS_DESCRIPTION T2 WHERE "
				+ "T2.OBJOID(+) =T.ATTRELID AND T2.OBJSUBID(+)=T.ATTNUM AND "
				+ "T.ATTRELID=(SELECT TYPRELID FROM SYS_TYPE WHERE TYPNAME='" + quoteLiteral(tableName)
				+ "') AND T.ATTNUM>0;";
		String[][] columnsInfo = QueryUtil.getQueryResult(sqlQueryColumnsInfo,jt);
		if (columnsInfo == null || columnsInfo.length < 2) {
			return null;
		}
		// 字段类型为text类型的，长度默认为8000
		for (int i = 1; i < columnsInfo.length; i++) {
			// The three checks use distinct codes, so at most one applies to a row. Other codes
			// keep ABS(ATTTYPMOD)-4.
			if ("25".equals(columnsInfo[i][1]) || "90".equals(columnsInfo[i][1])) {
				columnsInfo[i][2] = "8000";
			}
			if ("1082".equals(columnsInfo[i][1])) {
				columnsInfo[i][2] = "10";
			}
			// 数字类型统一处理成长度100
			if ("700".equals(columnsInfo[i][1]) || "1700".equals(columnsInfo[i][1])
					|| "701".equals(columnsInfo[i][1]) || "23".equals(columnsInfo[i][1])) {
				columnsInfo[i][2] = "100";
			}
		}
		return columnsInfo;
	}

	/**
	 * 根据数据源ID获取PF_TABLES的配置信息
	 * 
	 * @param dataSourceId
	 *            数据源ID
	 * @return String [][]
	 */
	public String[][] getPfTablesCfg(String dataSourceId,JdbcTemplate jt) {
		return QueryUtil.getAllTableCfg(dataSourceId,jt);
	}

	/**
	 * 获取表中主键名称
	 * 
	 * @param tableName
	 * @param dataBaseName
	 *            KingBase暂时未使用
	 * @return
	 */
	public String getPkName(String tableName, String dataBaseName,JdbcTemplate jt) {
		String pkName = "";
		// The constraint is looked up by the name tableName + "_PKEY". When no such row exists,
		// null is returned. When the constraint exists but its column isn't found, "" is returned.
		String sql = "SELECT CONRELID,CONKEY FROM SYS_CONSTRAINT WHERE CONNAME='"
				+ quoteLiteral(tableName) + "_PKEY'";
		String sqlQueryPK[][] = null;
		sqlQueryPK = QueryUtil.getQueryResult(sql,jt);
		if (sqlQueryPK == null || sqlQueryPK.length < 2) {
			return null;
		}
		String attrelid = sqlQueryPK[1][0];
		String strAttnum = sqlQueryPK[1][1];
		// CONKEY is read as text in braces, so "{2}" gives attnum "2", which the next query uses
		// unquoted. Only the first constraint row is used.
		int startIndex = strAttnum.indexOf("{");
		int endIndex = strAttnum.indexOf("}");
		String attnum = strAttnum.substring(startIndex + 1, endIndex);
		String sqlPk = "SELECT ATTNAME FROM SYS_ATTRIBUTE WHERE ATTRELID='"+quoteLiteral(attrelid)+"' AND ATTNUM="+attnum;
		String strSqlPK[][] = null;
		strSqlPK = QueryUtil.getQueryResult(sqlPk,jt);
		if(strSqlPK != null && strSqlPK.length > 1){
			pkName = strSqlPK[1][0];
		}
		return pkName;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * 
	 * @param value
	 * @return
	 */
	private static String quoteLiteral(String value) {
		// Only single quotes are doubled, so "O'Brien" becomes "O''Brien". Null stays null.
		return value == null ? null : value.replace("'", "''");
	}
}
