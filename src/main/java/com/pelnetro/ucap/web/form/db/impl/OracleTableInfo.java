package com.pelnetro.ucap.web.form.db.impl;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.web.form.db.ITableInfo;
import com.pelnetro.ucap.web.form.db.util.QueryUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Table metadata for Oracle, read from the ALL_, USER_ and DBA_ dictionary views.
 */
public class OracleTableInfo implements ITableInfo
{

	/**
	 * 取得指定数据库的所有表
	 * 
	 * @param owner
	 *            数据库用户名称
	 * @return Map<String, String> 表集合
	 */
	public Map<String, String> getAllTableNames(String owner,JdbcTemplate jdbcTemplate)
	{
		Map<String, String> tableMap = new HashMap<String, String>();
		// The owner is upper-cased to match dictionary names. A null owner throws.
		String sqlQueryTables = "SELECT table_name FROM all_tables WHERE owner='" + quoteLiteral(owner.toUpperCase()) + "'";
		String[][] allTables = QueryUtil.getQueryResult(sqlQueryTables,jdbcTemplate);
		if(allTables == null || allTables.length < 2) {
			return null;
		}
		
		for(int i=1; i<allTables.length; i++){
			String tableName = allTables[i][0];
			String tableComm = null;
			// This filters on owner and table name. The first row found is used.
			String sqlQueryTabComm = "select comments from all_tab_comments where owner='" + quoteLiteral(owner.toUpperCase()) + "' and table_name='" + quoteLiteral(tableName) + "'";
			String[][] tabComments = QueryUtil.getQueryResult(sqlQueryTabComm,jdbcTemplate);
			// 获取表注释，没有的情况使用表名代替。
			if(tabComments != null && tabComments.length > 1) {
				tableComm = tabComments[1][0];
			} else {
				tableComm = tableName;
			}
			tableMap.put(tableName, tableComm);
		}
		return tableMap;
	}

	/**
	 * 取得表列信息
	 * 
	 * @param tableName
	 * @param owner
	 * @return
	 */
	public String[][] getColumnsInfo(String tableName, String owner,JdbcTemplate jdbcTemplate)
	{
		// Each row holds every all_tab_columns column followed by comments. The inner join with
		// all_col_comments matches on owner, table and column. As in getAllTableNames, the
		// owner is upper-cased here.
		String sqlQueryColumnsInfo = "select t1.*,t2.comments from all_tab_columns t1,all_col_comments t2  where ";
		sqlQueryColumnsInfo += "(t1.table_name='" + quoteLiteral(tableName) + "' AND t1.owner='" + quoteLiteral(owner.toUpperCase()) + "') ";
		sqlQueryColumnsInfo += "and t2.owner=t1.OWNER and t2.table_name=t1.TABLE_NAME and t2.column_name=t1.COLUMN_NAME";
		String[][] columnsInfo = QueryUtil.getQueryResult(sqlQueryColumnsInfo,jdbcTemplate);
		if(columnsInfo == null || columnsInfo.length < 2) {
			return null;
		}
		return columnsInfo;
	}


	/**
	 * 获取表中主键名称
	 * 
	 * @param tableName
	 * @param owner
	 *            Oracle数据库用户名称
	 * @return
	 */
	public String getPkName(String tableName, String owner,JdbcTemplate jdbcTemplate)
	{
		String pkName = "";
		// This is restricted by owner but has no ORDER BY, so for a composite key only one,
		// unordered column is returned.
		String sql = "Select A.Column_Name From All_Cons_Columns A, All_Constraints B Where  A.Owner = B.Owner And A.Constraint_Name = B.Constraint_Name ";
		sql += "And B.Owner = '" + quoteLiteral(owner.toUpperCase()) + "' And B.Table_Name = '" + quoteLiteral(tableName) + "' And Constraint_Type = 'P'";
		String sqlQueryPK[][] =  null;
		sqlQueryPK = QueryUtil.getQueryResult(sql,jdbcTemplate);
		if(sqlQueryPK == null || sqlQueryPK.length <= 1) {
			return pkName;
		}
		
		// 取第一行结果作为主键列名
		pkName = sqlQueryPK[1][0];
		return pkName;
	}

	/**
	 * oracle，字符类型对应AASCU格式类型(01为字符型，03为日期型,04数字型,05大字符型)
	 */
	public Map<String, String> getColumnDataTypeMap()
	{
		Map<String, String> dataTypeMap = new HashMap<String, String>();
		// Keys are the upper-case DATA_TYPE names as all_tab_columns reports them.
		dataTypeMap.put("VARCHAR2", "01");
		dataTypeMap.put("DATE", "03");
		dataTypeMap.put("BLOB", "05");
		dataTypeMap.put("CLOB", "05");
		
		dataTypeMap.put("NUMBER", "04");
		dataTypeMap.put("LONG",   "05");
		return dataTypeMap;
	}

	/**
	 * 根据数据源ID获取PF_TABLES的配置信息
	 */
	public String[][] getPfTablesCfg(String dataSourceId,JdbcTemplate jdbcTemplate)
	{
		return QueryUtil.getAllTableCfg(dataSourceId,jdbcTemplate);
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String quoteLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
