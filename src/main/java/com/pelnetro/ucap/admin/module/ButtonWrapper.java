/*
 * Looks up the buttons that belong to one module. A single query reads the button keys for that
 * module from the platform database, and each key is then resolved through the shared "button"
 * resource cache into a Button object. The method returns null, not an empty list, when the module
 * key is empty or no rows come back. Database and cache errors are logged and rethrown as
 * unchecked exceptions.
 */
package com.pelnetro.ucap.admin.module;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.button.Button;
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
 * 功能描述:模块中的按钮
 *
 */
public class ButtonWrapper {
	
	private static final Log log = LogFactory.getLog(ButtonWrapper.class);
	
	public static List<Button> getButtonByModuleUnid(String moduleUnid) {
		
		List<Button> btnList = null;
		
		if(StringUtils.isEmpty(moduleUnid)) {
			log.error("模块标识符为空！");
			return btnList;
		}
		
		// Single quotes in the key are doubled so it stays one SQL string literal; for example a'b
		// becomes 'a''b'.
		String selectSql = new StringBuilder("select button_unid from ")
					.append("ucap_button")
					.append(" t where t.button_module_unid='")
					.append(StringUtils.replace(moduleUnid, "'", "''"))
					.append("'").toString();
		
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			
			// The loop starts at row 1, so row 0 is never read and a result needs at least two
			// rows to yield any button.
			if(rs != null && rs.length > 1) {
				ResourceContext rc = ResourceContext.newInstance();
				ResourceCache cache = rc.getResourceCache("button");
				
				btnList = new ArrayList<Button>();
				for(int i=1;i<rs.length;i++){
					Button btn = (Button)cache.getResource(rs[i][0]);
					btnList.add(btn);
				}
				
				return btnList;
			}
			
		} catch (SQLException e) {
			log.error(e);
			throw new RuntimeException(e);
		} catch (ResourceException e) {
			log.error(e);
			throw new RuntimeException(e);
		} finally {
			jt.close();
		}
		
		return btnList;
	}
}
