/*
 * Applies the dialect's backslash rewriting to one SQL string, or to each string of a list in
 * order, choosing the dialect from the database type that the JdbcTemplate reports. When the
 * dialect does not ask for rewriting, the same string or list is returned.
 */
package com.pelnetro.ucap.page;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 特殊方言处理工具类</p>
 */
public class DialectUtils {

	/**
	 *  
	 * 如果是sqlServer需要转换，最后返回sql
	 * @param jt
	 * @param sql
	 * @return 
	 */
	public String getSaveBackslashSQL(JdbcTemplate jt,String sql){
		Dialect dialect =  DialectFactory.getDialect(jt.getDbType());
		// A type the factory does not recognise gives a null dialect, and this call then throws
		// NullPointerException.
		if(dialect.isGetSaveBackslashSQL()){
			return dialect.getSaveBackslashSQL(sql);
		}
		return sql;
	} 
	
	/**
	 * 如果是sqlServer,每条语句都需要转换，最后返回sqlList
	 * @param jt
	 * @param sqlList
	 * @return
	 */
	public List<String> getSaveBackslashSQL(JdbcTemplate jt,List<String> sqlList){
		Dialect dialect =  DialectFactory.getDialect(jt.getDbType());
		if(dialect.isGetSaveBackslashSQL()){
			List<String> newSqlList = new ArrayList<String>();
			for (int i = 0,size=sqlList.size(); i < size; i++) {
				newSqlList.add(dialect.getSaveBackslashSQL(sqlList.get(i)));
			}
			return newSqlList;
		}
		return sqlList;
	} 
	
	 
}
