/*
 * Performs two module-related lookups. The first checks whether an application key has a
 * business-module entry in ucap_manager on the platform database. The second lists the workflow
 * configurations that belong to a module, read from the database of the named application. Each
 * lookup opens its own connection and closes it in finally.
 */
package com.pelnetro.ucap.admin.module;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 功能描述:模块相关验证
 *
 */
public class ModuleWrapper {
	
	/**
	 * 功能描述:获取模块的Funid（判断某个目录是不是模块）
	 */
	public static String getModuleFunid(String appUnid) {
		String funid = null;
		if(StringUtils.isEmpty(appUnid)) {
			return funid;
		}
		
		// The manager_name literal must match exactly. Because the query uses select *, the value
		// returned is whichever column comes first.
		String selectSql = new StringBuilder("select * from ")
				.append("ucap_manager")
				.append(" t where t.")
				.append("manager_name")
				.append("='")
				.append("业务模块")
				.append("' and t.")
				.append("manager_funid")
				.append("='")
				.append(StringUtils.replace(appUnid, "'", "''")).append("'").toString();
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			
			if(rs != null && rs.length > 1) {
				
				// Only the first data row is used; row 0 is skipped, as in the loops elsewhere.
				funid = rs[1][0];
			}
			
		} catch (SQLException e) {
			throw new IllegalStateException("Failed to query module funid for " + appUnid, e);
		} finally {
			jt.close();
		}
		
		return funid;
	}
	
	/**
	 * 功能描述:根据module的unid获取工作流集合
	 */
	public static List<String> getFlowIds(String appUnid, String moduleUnid) {
		List<String> flowIdList = null;
		
		// moduleUnid is not checked. commons-lang replace returns null for null input, and
		// StringBuilder appends that as the text null, so the query then matches 'null'.
		String selectSql = new StringBuilder("select t.")
				.append("flow_unid")
				.append(" from ").append("ucap_config_flow")
				.append(" t where t.").append("flow_belong_to_module").append("='")
				.append(StringUtils.replace(moduleUnid, "'", "''")).append("'").toString();
		JdbcTemplate jt = JDBCTool.getAppDBTool(appUnid);
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			
			if(rs != null && rs.length > 1) {
				flowIdList = new ArrayList<String>();
				for(int i=1; i<rs.length; i++) {
					flowIdList.add(rs[i][0]);
				}
				return flowIdList;
			}
			
		} catch (SQLException e) {
			// SQL errors are only printed, and the method returns null, the same as when there are
			// no rows.
			e.printStackTrace();
		} finally {
			jt.close();
		}
		
		return flowIdList;
	}
}
