/*
 * Reads table and column metadata from a GBase database through information_schema and DESCRIBE.
 * The schema is never taken from the caller's dataBaseName. Instead getDBName parses it from the
 * driver URL of the Proxool pool whose alias the JdbcTemplate carries. getColumnsInfo fills in
 * missing lengths by running DESCRIBE through getNumericLen and getLenInfo. Each table or schema
 * name placed in SQL text goes through quoteLiteral or quoteIdentifier. The loops here start at
 * row 1 of QueryUtil results, so a result under two rows is treated as having no data.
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

public class GBaseTableInfo implements ITableInfo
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
        // The argument is overwritten, so the list always comes from the schema named in the
        // pool's driver URL.
        dataBaseName = getDBName(jt);
        String sqlQueryTables = "select table_name,table_comment from information_schema.tables where table_schema = '" + quoteLiteral(dataBaseName) + "'";
        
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
            // When a comment contains "InnoDB", the character before it is dropped too: "Orders
            // InnoDB free: 4096 kB" becomes "Orders". A comment without "InnoDB" is kept whole. A
            // comment starting with it, or an empty one, leaves nothing, so the table name is used
            // instead. A null comment throws.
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
     * gbase，字符类型对应AASCU格式类型(01为字符型，03为日期型,04数字型,05大字符型)
     */
    public Map<String, String> getColumnDataTypeMap()
    {
        // A new map is built on each call, so a caller's changes don't reach later calls. A type
        // with no entry here, such as CHAR, gets null from the map.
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
    public String[][] getColumnsInfo(String tableName, String dataBaseName,JdbcTemplate jdbcTemplate)
    {
    	// As in getAllTableNames, the argument is replaced by the schema parsed from the pool's
    	// driver URL.
    	dataBaseName = getDBName(jdbcTemplate);
    	StringBuffer sqlQueryColumnsInfoBuf = new StringBuffer("select table_name,column_name,data_type,character_maximum_length as data_length,");
    	sqlQueryColumnsInfoBuf.append("column_comment as comments from information_schema.columns  where table_schema = '")
    	                      .append(quoteLiteral(dataBaseName))
    	                      .append("' and table_name='")
    	                      .append(quoteLiteral(tableName))
    	                      .append("'");
        String sqlQueryColumnsInfo = sqlQueryColumnsInfoBuf.toString();
        String[][] columnsInfo = QueryUtil.getQueryResult(sqlQueryColumnsInfo,jdbcTemplate);
        // Rows hold table_name, column_name, data_type, data_length and comments at indexes 0 to
        // 4. Null comes back when the table has no columns in that schema.
        if(columnsInfo == null || columnsInfo.length < 2) {
            return null;
        }
        int len = columnsInfo.length;
        // 处理长度类型为数字的
        for(int i=1; i<len; i++){
            // character_maximum_length is empty for types such as int or decimal, so the size
            // comes from DESCRIBE instead: "decimal(10,2)" gives "10". Each such column runs its
            // own DESCRIBE, and the value stays null when the type has no size in parentheses.
            if(StringUtils.isEmpty(columnsInfo[i][3])){
                columnsInfo[i][3] = getNumericLen(tableName, columnsInfo[i][1],jdbcTemplate);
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
    public String[][] getPfTablesCfg(String dataSourceId,JdbcTemplate jdbcTemplate)
    {
        String result[][] = QueryUtil.getAllTableCfg(dataSourceId,jdbcTemplate);
        if(result == null){
            return null;
        }
        return result;
    }


    /**
     * 获取表中主键名称
     * 
     * @param tableName
     * @param dataBaseName
     *            数据库的用户名
     * @return
     */
    public String getPkName(String tableName, String dataBaseName,JdbcTemplate jdbcTemplate)
    {
        String pkName = "";
        // Backtick quoting keeps a table name with spaces or backticks as a single identifier.
        String sql = "describe " + quoteIdentifier(tableName);
        String sqlQueryPK[][] =  null;
        sqlQueryPK = QueryUtil.getQueryResult(sql,jdbcTemplate);
        if(sqlQueryPK == null || sqlQueryPK.length <= 1) {
            return pkName;
        }
        
        // 获取表列信息
        int len = sqlQueryPK.length;
        // DESCRIBE rows put Field at index 0 and Key at index 3. Each PRI row overwrites pkName,
        // so a composite key returns its last listed column. With no key, "" is returned.
        for (int i = 1; i < len; i++)
        {
            if(sqlQueryPK[i][3].equalsIgnoreCase("PRI")){
                pkName = sqlQueryPK[i][0];
            }
        }
        return pkName;
    }
    /**
     * 获得数据库名称
     * @param jdbcTemplate
     * @return
     */
    private String getDBName(JdbcTemplate jdbcTemplate){
    	String dataBaseName = null;
    	 Proxools proxools = Proxools.getInstance(Proxools.DEFAULT_FILE_NAME);
         Proxool proxool = proxools.getProxoolByAlias(jdbcTemplate.getPoolName());
         String driverUrl = proxool.getDriverUrl();
         int startIndex = driverUrl.indexOf("/", driverUrl.indexOf("//") + 2);
         int endIndex = driverUrl.indexOf("?");
         if(endIndex > startIndex){
        	dataBaseName = driverUrl.substring(startIndex + 1, endIndex);
         }else{
        	int length = driverUrl.length();
        	dataBaseName = driverUrl.substring(startIndex + 1, length);
         }
         return dataBaseName;
    }
    /**
     * 获取数字类型的长度
     * @param tableName
     * @param fieldName
     * @param jdbcTemplate
     * @return
     */
    private String getNumericLen(String tableName,String fieldName,JdbcTemplate jdbcTemplate){
    	// Returns the size from the DESCRIBE type of the column matching fieldName, ignoring case.
    	// It returns null when DESCRIBE yields no rows or no column matches.
    	String[][] tableInfo = null;
    	String strLen = null;
   	 	String sql = "describe " + quoteIdentifier(tableName);
   	 	tableInfo = QueryUtil.getQueryResult(sql, jdbcTemplate);
   	 	if(tableInfo == null || tableInfo.length < 2){
   	 	   return null;
   	 	}
   	 	int len = tableInfo.length;
   	 	for(int i=1; i<len; i++){
   	 		if(tableInfo[i][0].equalsIgnoreCase(fieldName)){
   	 		   strLen = getLenInfo(tableInfo[i][1]);
   	 		}
   	 	}
   	 	return strLen;
    }
   /**
    * 获取长度信息
    * @param strInfo
    * @return
    */
   private String getLenInfo(String strInfo){
	   // Takes the text between the first "(" and the first ")" and keeps only the part before a
	   // comma. So "int(11)" gives "11", "decimal(10,2)" gives "10" and "date" gives null. A "("
	   // at index 0 is also treated as no size.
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
	   // Backslashes and single quotes are doubled so they stay part of the quoted value:
	   // "O'Brien" becomes "O''Brien" and "a\b" becomes "a\\b". Null stays null.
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
