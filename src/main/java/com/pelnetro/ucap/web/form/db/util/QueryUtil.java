package com.pelnetro.ucap.web.form.db.util;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;

import java.sql.SQLException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class QueryUtil {
    
    /**
	 * @describe 根据数据源配置文件获取所有表
	 * <p>@param dataSourceId 应用Id
	 * <br>@return String[][]结果集数组<br>
	 * 
	 */
    public static String[][] getAllTableCfg(String dataSourceId,JdbcTemplate jt){
		String sqlQueryTabCfg = "SELECT form_name_en FROM ucap_form";
		// A null or empty id lists the forms of every app.
		if(StringUtils.isNotEmpty(dataSourceId)){
			sqlQueryTabCfg+=" where form_belong_to_app='"+StringEscapeUtils.escapeSql(dataSourceId)+"'"; 
		}
		String[][] cfgTables = getQueryResult(sqlQueryTabCfg,jt);
		if(cfgTables==null||cfgTables.length<2){
			return null;
		}
		return cfgTables;
    }
    
    
    /**
	 * @describe 根据sql语句查询结果<br>
	 * <p>@param sql 查询的sql语句
	 * <br>@param jt 数据源
	 * <br>@return String[][]结果数组<br>
	 * 
	 */
	public static String[][] getQueryResult(String sql,JdbcTemplate jt){
		String[][] queryResult = null;
		try {
			// A SQLException is passed on as an unchecked exception, so a failed query is not
			// taken for an empty result.
			queryResult = jt.queryForArray(sql);
		} catch (SQLException e) {
			throw new IllegalStateException("查询失败，查询语句Sql:" + sql, e);
		}
		return queryResult;
	}
    
}
