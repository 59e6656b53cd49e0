/*
 * Reads table and column metadata from a MySQL database through information_schema and DESCRIBE.
 * getAllTableNames and getColumnsInfo take the schema from getDBName, not from the dataBaseName
 * argument. getDBName parses the driver URL of the Proxool pool named by the JdbcTemplate's pool
 * alias. Missing column lengths are filled from DESCRIBE through getNumericLen and getLenInfo, and
 * getPkName reads the Key column of the same DESCRIBE output. Names go into SQL through
 * quoteLiteral or quoteIdentifier.
 */
package com.pelnetro.ucap.web.form.db.impl;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.proxool.bean.Proxool;
import com.pelnetro.ucap.proxool.bean.Proxools;
import com.pelnetro.ucap.web.form.db.ITableInfo;
import com.pelnetro.ucap.web.form.db.util.QueryUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MySqlTableInfo implements ITableInfo
{

    /**
     * 取得指定数据库的所有表
     * 
     * @param dataBaseName
     *            数据库用户名称
     * @return Map<String, String> 表集合
     */
    public Map<String, String> getAllTableNames(String dataBaseName,JdbcTemplate jt)
    {
        Map<String, String> tableMap = new HashMap<String, String>();

        dataBaseName = getDBName(jt);
        String sqlQueryTables = "select table_name,table_comment  from information_schema.tables where table_schema = '" + quoteLiteral(dataBaseName) + "'";
        
        String[][] allTables = QueryUtil.getQueryResult(sqlQueryTables,jt);
        // Returns null, not an empty map, when the schema has no tables.
        if(allTables == null || allTables.length < 2) {
            return null;
        }
        
        for(int i=1; i<allTables.length; i++){
            String tableName = allTables[i][0];
            String tableComm = allTables[i][1];
            // 去掉注释中"InnoDB"及其后的内容
            int position = tableComm.indexOf("InnoDB");
            // When the comment contains "InnoDB", that text and the character before it are cut:
            // "Orders InnoDB free: 4096 kB" gives "Orders". Otherwise the comment is kept whole, and
            // an empty result stores the table name. A null comment throws.
            String tableComment = null;
            if(position > 0){
            	 tableComment = tableComm.substring(0, position - 1);
            }else if(position == 0){
            	 tableComment = tableComm.substring(0, position);
            }else{
            	 tableComment = tableComm;
            }
            if(StringUtils.isNotEmpty(tableComment)){
            	 tableMap.put(tableName, tableComment);
            }else{
            	tableMap.put(tableName, tableName);
            }
        }
        return tableMap;
    }

    /**
     * MySQL，字符类型对应AASCU格式类型(01为字符型，03为日期型,04数字型,05大字符型)
     */
    public Map<String, String> getColumnDataTypeMap()
    {
        // Each call returns a fresh map. Types without an entry, such as CHAR or DATETIME, get
        // null from it.
        Map<String, String> dataTypeMap = new HashMap<String, String>();
        
        dataTypeMap.put("VARCHAR", "01");
        dataTypeMap.put("DATE", "03");
        dataTypeMap.put("BLOB", "05");
        dataTypeMap.put("LONGBLOB", "05");
        dataTypeMap.put("LONGTEXT", "05");
        dataTypeMap.put("NUMERIC", "04");
        dataTypeMap.put("INT", "04");
        dataTypeMap.put("FLOAT", "04");
        dataTypeMap.put("DECIMAL", "04");
        dataTypeMap.put("DOUBLE","04");
        
        return dataTypeMap;
    }

    /**
     * 取得表列信息
     * 
     * @param tableName
     * @param dataBaseName
     * @return
     */
    public String[][] getColumnsInfo(String tableName, String dataBaseName,JdbcTemplate jt)
    {
    	dataBaseName = getDBName(jt);
        // Row indexes follow the select: 0 table_name, 1 column_name, 2 data_type, 3 data_length,
        // 4 comments.
        String sqlQueryColumnsInfo = "select table_name,column_name,data_type,character_maximum_length as data_length,column_comment as comments from information_schema.columns  where table_schema = '" + quoteLiteral(dataBaseName) + "' and table_name='" + quoteLiteral(tableName) + "'";
        
        String[][] columnsInfo = QueryUtil.getQueryResult(sqlQueryColumnsInfo,jt);
        if(columnsInfo == null || columnsInfo.length < 2) {
            return null;
        }
        // 处理长度类型为数字的
        for(int i=1; i<columnsInfo.length; i++){
            // A column with no character_maximum_length, such as int, gets its size from DESCRIBE,
            // so "int(11)" gives "11". Each such column triggers its own DESCRIBE, and the value
            // stays null if the type has no size in parentheses.
            if(StringUtils.isEmpty(columnsInfo[i][3])){
                columnsInfo[i][3] = getNumericLen(tableName, columnsInfo[i][1],jt);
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
    public String[][] getPfTablesCfg(String dataSourceId,JdbcTemplate jt)
    {
        return QueryUtil.getAllTableCfg(dataSourceId,jt);
    }


    /**
     * 获取表中主键名称
     * 
     * @param tableName
     * @param dataBaseName
     *            数据库名称
     * @return
     */
    public String getPkName(String tableName, String dataBaseName,JdbcTemplate jt)
    {
        String pkName = "";
        String sql = "describe " + quoteIdentifier(tableName);
        String sqlQueryPK[][] =  null;
        sqlQueryPK = QueryUtil.getQueryResult(sql,jt);
        // An empty DESCRIBE result gives "", not null.
        if(sqlQueryPK == null || sqlQueryPK.length <= 1) {
            return pkName;
        }
        
        // 获取表列信息
        for (int i = 1; i < sqlQueryPK.length; i++)
        {
            // In a DESCRIBE row, index 3 is Key and index 0 is Field. Each PRI match overwrites
            // pkName, so a composite key yields its last listed column.
            if(sqlQueryPK[i][3].equalsIgnoreCase("PRI")){
                pkName = sqlQueryPK[i][0];
            } 
        }
        return pkName;
    }
    /**
     * 获取数据库名称
     * @param jt
     * @return
     */
    private String getDBName(JdbcTemplate jt){
    	 String dataBaseName = null;
    	 Proxools proxools = Proxools.getInstance(Proxools.DEFAULT_FILE_NAME);
         Proxool pxl = proxools.getProxoolByAlias(jt.getPoolName());
	     String driverUrl = pxl.getDriverUrl();
	     int startIndex = driverUrl.indexOf("/", driverUrl.indexOf("//") + 2) + 1;
	     int endIndex = driverUrl.indexOf("?", startIndex);
	     if(endIndex > startIndex){
	    	 dataBaseName = driverUrl.substring(startIndex, endIndex);
	     }else{
	    	 dataBaseName = driverUrl.substring(startIndex);
	     }
	     return dataBaseName;
    }
    
    /**
     * Returns the DESCRIBE size of the column whose name equals fieldName, ignoring case. It
     * returns null when DESCRIBE gives no rows or no column matches. If several columns match, the
     * last one wins.
     */
    private String getNumericLen(String tableName,String fieldName,JdbcTemplate jt){
    	String[][] tableInfo = null;
    	String strLen = null;
   	 	String sql = "describe " + quoteIdentifier(tableName);
   	 	tableInfo = QueryUtil.getQueryResult(sql, jt);
   	 	if(tableInfo == null || tableInfo.length < 2){
   	 	   return null;
   	 	}
   	 
   	 	for(int i=1; i<tableInfo.length; i++){
   	 		if(tableInfo[i][0].equalsIgnoreCase(fieldName)){
   	 		   strLen = getLenInfo(tableInfo[i][1]);
   	 		}
   	 	}
   	 	return strLen;
    }
   
   /**
    * Returns the text between the first "(" and the first ")", cut at a comma: "varchar(255)"
    * gives "255" and "decimal(10,2)" gives "10". Without a "(" after index 0, null is returned.
    */
   private String getLenInfo(String strInfo){
	   String strLen = null;
	   int indexStart = strInfo.indexOf("(");
	   if(indexStart > 0)
	   {
		   int indexEnd = strInfo.indexOf(")");
		   strLen = strInfo.substring(indexStart + 1,indexEnd);
		   int indexComma = strLen.indexOf(",");
		   if(indexComma > 0){
			   return strLen.substring(0, indexComma);
		   }
		   return strLen;
	   }
	   return strLen;
   }

   /**
    * 转义SQL字符串常量中的特殊字符
    * @param value
    * @return
    */
   private static String quoteLiteral(String value){
	   // Backslashes and single quotes are doubled so they stay part of the value inside the
	   // quotes, so "O'Brien" becomes "O''Brien". Null stays null.
	   return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
   }

   /**
    * 以反引号包裹表名
    * @param name
    * @return
    */
   private static String quoteIdentifier(String name){
	   // Backticks inside the name are doubled before wrapping, so "my`tab" becomes "`my``tab`".
	   return name == null ? null : "`" + name.replace("`", "``") + "`";
   }
}
