/*
 * Reads SQL Server catalog data for forms: user table names with their descriptions, the details
 * of each column, the primary key column name, and the list of configured forms; it also gives a
 * fixed map from type names to display codes. Each query method builds its SQL text and runs it
 * through QueryUtil.getQueryResult, which turns a SQLException into an IllegalStateException.
 * Table names pass through StringEscapeUtils.escapeSql, which doubles a single quote, so O'Brien
 * becomes O''Brien. Row 0 of every result is skipped as a header, so fewer than two rows means no
 * data.
 */
package com.pelnetro.ucap.web.form.db.impl;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.web.form.db.ITableInfo;
import com.pelnetro.ucap.web.form.db.util.QueryUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class SqlServerTableInfo implements ITableInfo {

    
    /**
     * 根据数据源配置获取所有表的表名及其注释<br>
     * <p>
     * 表名为key，表的注释作为value<br>
     * @return Map<String,String>
     * @param jt 根据数据源配置文件获取到的数据源
     * @param dataBaseName 数据库名称
     * 
     */
    public Map<String, String> getAllTableNames(String dataBaseName,JdbcTemplate jt) {
        Map<String,String> tableMap = new HashMap<String, String>();
        //动态获取所有的基表的表名
        String sqlQueryTables = "select name from sysobjects where type='U'";
        // type 'U' limits sysobjects to user tables. Each table then gets its own description
        // query, so N tables cost N+1 queries.
        String[][] allTables = QueryUtil.getQueryResult(sqlQueryTables,jt);
        //判断查询结果是否存在
        if(allTables == null || allTables.length<2){
            return null;
        }
        for(int i=1;i<allTables.length;i++){
            String tableName = allTables[i][0];
            String tableComm;
        	StringBuilder sqlQueryTabComm = new StringBuilder("select b.name,a.name as exname,a.value as exvalue,")
	    						.append("a.minor_id from sys.extended_properties as a inner join sys.tables as b on a.major_id=b.object_id ")
	    						.append("where b.name='").append(StringEscapeUtils.escapeSql(tableName)).append("' and a.minor_id='0'");

        	// minor_id 0 picks the property set on the table itself rather than on one of its
        	// columns. Index 2 of the row is the property value (exvalue).
        	String[][] tabComments = QueryUtil.getQueryResult(sqlQueryTabComm.toString(),jt);
        	if(tabComments!=null && tabComments.length>1){
        		tableComm = tabComments[1][2];
        	}else{
        		// A table without a description maps to its own name, e.g. ORDERS to ORDERS.
        		tableComm = tableName;
        	}
        	tableMap.put(tableName, tableComm);
        }
        return tableMap;
    }

    /**
     * @describe 根据数据源配置文件获取所有表数据类型及名称<br>
     * <p>@return Map<String,String> key:字段类型，value:表现层映射类型<br>
     * 
     */
    public Map<String,String> getColumnDataTypeMap(){
    		// Keys are upper-case and HashMap lookups are case-sensitive, so a lower-case
    		// 'nvarchar' finds no entry. Unlisted types such as CHAR or BIGINT also map to
    		// nothing.
    		Map<String,String> dataTypeMap = new HashMap<String, String>();
    		dataTypeMap.put("VARCHAR","01");
    		dataTypeMap.put("NVARCHAR","01");
    		dataTypeMap.put("DATE","03");
    		dataTypeMap.put("DATETIME","03");
    		dataTypeMap.put("IMAGE","05");
            dataTypeMap.put("TEXT","05");
    		dataTypeMap.put("INT","04");
    		dataTypeMap.put("SMALLINT","04");
    		dataTypeMap.put("FLOAT","04");
    		dataTypeMap.put("NUMERIC","04");
    		dataTypeMap.put("DECIMAL","04");
    		return dataTypeMap;
    }

    /**
     * 根据数据源配置获取指定表中字段信息<br>
     *<p>
     * 表中字段信息的存储结构为先将表中字段的属性转变成一个数组然后将表中所有字段转成二维数组<br>
     * 格式为：属性名 |属性名<br>
     *       字段1|属性1<br>
     *       字段2|属性2<br>
     * 返回结果集的顺序是：是否可空，字段名称，字段类型，字段长度，是否自增，注释<br>
     *         
     * @param tableName       指定表名
     * @param dataBaseName DB库名称
     * @param jt 数据源
     * @return String[][]
     */
    public String[][] getColumnsInfo(String tableName , String dataBaseName , JdbcTemplate jt){
        //查询表字段信息以及注释
        StringBuilder sqlQueryColumnsInfo = new StringBuilder("declare @table_name as varchar(max) set @table_name = '")
                .append(StringEscapeUtils.escapeSql(tableName)).append("'")
                .append(" select  sys.columns.is_nullable,sys.columns.name as column_name, sys.types.name as data_type, sys.columns.max_length as data_length,")
                .append(" (select count(*) from sys.identity_columns where sys.identity_columns.object_id = sys.columns.object_id and sys.columns.column_id = sys.identity_columns.column_id) as is_identity ,")
                .append(" (select value from sys.extended_properties where sys.extended_properties.major_id = sys.columns.object_id and " +
                		"sys.extended_properties.minor_id = sys.columns.column_id) as comments")
                .append(" from sys.columns, sys.tables, sys.types where sys.columns.object_id = sys.tables.object_id and " +
                		"sys.columns.system_type_id=sys.types.user_type_id and sys.tables.name=@table_name order by sys.columns.column_id");
        	// Each data row holds, in this order: is_nullable, column name, type name, max_length,
        	// an identity count (0 or 1), and the description. Rows follow column_id order.
        	String[][] columnsInfo = QueryUtil.getQueryResult(sqlQueryColumnsInfo.toString(),jt);
        	if(columnsInfo == null||columnsInfo.length<2){
        		return null;
        	}
        	// nvarchar 的 max_length 为字节数，换算成字符数
        	for(int i=1;i<columnsInfo.length;i++){
        		// Rows are changed in place, e.g. 100 becomes 50. nvarchar(max) reports -1, which
        		// the length>0 test leaves as it is.
        		if("nvarchar".equalsIgnoreCase(columnsInfo[i][2])){
        			int length = StringUtil.parseInt(columnsInfo[i][3]);
        			if(length>0){
        				columnsInfo[i][3]=Integer.toString(length/2);
        			}
        		}
        	}
        	return columnsInfo;
    }

    /**
     * @describe 根据数据源配置文件获取所有业务表及其配置<br>
     * <p>@param dataSourceId 应用Id
     * <br>@return String[][]结果集数组<br>
     * 
     */
    public String[][] getPfTablesCfg(String dataSourceId,JdbcTemplate jt) {
    	// QueryUtil lists form_name_en from ucap_form. It filters by form_belong_to_app only when
    	// dataSourceId is non-empty, and returns null when no row matches.
    	return QueryUtil.getAllTableCfg(dataSourceId,jt);
    }

    /**
     * @describe 根据表名查询其主键名称<br>
     * <p>@param tableName 表名
     * <br>@param dataBaseName DB库名称
     * <br>@param jt 数据源
     * <br>@return String 主键名称<br>
     * 
     */
    public String getPkName(String tableName, String dataBaseName,JdbcTemplate jt) {
    	// An empty string, not null, comes back when no primary key column is found.
    	String pkName = "";
		// The joins list the indexed columns of the table, kept only where the index name also
		// names a PK object in sysobjects.
		String sql = "select c.name as 字段名,o.name as 表名 from sysindexes i join sysindexkeys k on i.id = k.id and i.indid = k.indid"
				+ " join sysobjects o on i.id = o.id join syscolumns c on i.id=c.id and k.colid = c.colid" +
						" where o.xtype = 'U' and exists(select 1 from sysobjects where xtype = 'PK' and name = i.name) and o.name='"+StringEscapeUtils.escapeSql(tableName)+"'";

		String[][] sqlQueryPK = null;
		sqlQueryPK = QueryUtil.getQueryResult(sql,jt);

		if(sqlQueryPK!=null && sqlQueryPK.length>1){
			// Only the first data row is read, so a multi-column key yields a single column name.
			pkName = sqlQueryPK[1][0];
		}
		return pkName;
    }
    
    
}
