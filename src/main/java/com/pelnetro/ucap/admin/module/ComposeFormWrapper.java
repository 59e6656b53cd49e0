/*
 * Resolves the compose forms of one module. It reads their keys from ucap_compose_form in the
 * platform database and turns each key into a ComposeForm through the "composeform" resource
 * cache. An empty module key or a result with no data rows gives null. SQL and cache errors are
 * logged, printed and rethrown unchecked.
 */
package com.pelnetro.ucap.admin.module;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.composeform.ComposeForm;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 功能描述:模块中的组合表单
 *
 */
public class ComposeFormWrapper {
	private static final Log log = LogFactory.getLog(ComposeFormWrapper.class);
	
	public static List<ComposeForm> getComposeFormByModuleUnid(String moduleUnid) {
		List<ComposeForm> composeFormList = null;
		
		if(StringUtils.isEmpty(moduleUnid)) {
			log.error("模块标识符为空！");
			return composeFormList;
		}
		
		// Doubling single quotes keeps the key inside the SQL literal; for example a'b is sent as
		// 'a''b'.
		String selectSql = new StringBuilder("select cform_unid from ")
					.append("ucap_compose_form")
					.append(" t where t.cform_module_unid='")
					.append(StringUtils.replace(moduleUnid, "'", "''"))
					.append("'").toString();
		
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			
			// Row 0 is skipped, so at least two rows are needed before the cache is touched or a
			// list is built.
			if(rs != null && rs.length > 1) {
				ResourceContext rc = ResourceContext.newInstance();
				ResourceCache cache = rc.getResourceCache("composeform");
				
				composeFormList = new ArrayList<ComposeForm>();
				for(int i=1;i<rs.length;i++){
					ComposeForm composeForm = (ComposeForm)cache.getResource(rs[i][0]);
					composeFormList.add(composeForm);
				}
				
				return composeFormList;
			}
			
		} catch (SQLException e) {
			log.error(e);
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (ResourceException e) {
			log.error(e);
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// open is called inside the try, so close still runs when open or the query throws.
			jt.close();
		}
		
		return composeFormList;
	}
}
