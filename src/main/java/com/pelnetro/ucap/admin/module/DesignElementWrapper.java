/*
 * Returns the raw query array for the manager entries two levels below a module. The inner select
 * finds the ucap_manager rows whose funid is the module key. The outer select returns the unid and
 * name of every row whose funid is one of those unids.
 */
package com.pelnetro.ucap.admin.module;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;

import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DesignElementWrapper {
	private static final Log LOG = LogFactory.getLog(DesignElementWrapper.class);
	
	public static String[][] getElementByModuleUnid(String moduleUnid) {
		String[][] rs = null;
		
		if(StringUtils.isEmpty(moduleUnid)) {
			LOG.error("模块标识符为空！");
			return rs;
		}
		String strSql = "select manager_unid,manager_name from ucap_manager where  manager_funid in  "
					  + "(select manager_unid from ucap_manager where  manager_funid='"+StringUtils.replace(moduleUnid, "'", "''")+"')";
		
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			rs = jt.queryForArray(strSql);
		} catch (SQLException e) {
			// On a SQL failure, rs is never assigned, so the error and the statement are logged
			// and null is returned.
			LOG.error(e + "出错的SQL语句：" + strSql);
			e.printStackTrace();
		} finally {
			jt.close();
		}
		
		return rs;
	}

}
