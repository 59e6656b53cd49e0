/*
 * Resolves the database views of one module. It reads the view keys from ucap_db_view in the
 * platform database and maps each key through the "dbview" resource cache to a DbView. An empty
 * key or a result with no data rows gives null.
 */
package com.pelnetro.ucap.admin.module;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.dbview.DbView;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbViewWrapper {
	private static final Log log = LogFactory.getLog(DbViewWrapper.class);
	
	public static List<DbView> getComposeFormByModuleUnid(String moduleUnid) {
		List<DbView> dbViewList = null;
		
		if(StringUtils.isEmpty(moduleUnid)) {
			log.error("模块标识符为空！");
			return dbViewList;
		}
		
		// Quotes are doubled so that a key such as a'b is sent as 'a''b'.
		String selectSql = new StringBuilder("select dbview_unid from ")
					.append("ucap_db_view")
					.append(" t where t.dbview_module_unid='")
					.append(StringUtils.replace(moduleUnid, "'", "''"))
					.append("'").toString();
		
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			
			// Data starts at row 1, and row 0 is never read.
			if(rs != null && rs.length > 1) {
				ResourceContext rc = ResourceContext.newInstance();
				ResourceCache cache = rc.getResourceCache("dbview");
				
				dbViewList = new ArrayList<DbView>();
				for(int i=1;i<rs.length;i++){
					DbView dbView = (DbView)cache.getResource(rs[i][0]);
					dbViewList.add(dbView);
				}
				
				return dbViewList;
			}
			
		} catch (SQLException e) {
			log.error(e);
			e.printStackTrace();
		} catch (ResourceException e) {
			log.error(e);
			e.printStackTrace();
		} finally {
			jt.close();
		}
		
		return dbViewList;
	}
}
