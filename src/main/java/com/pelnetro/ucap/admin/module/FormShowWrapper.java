/*
 * Resolves the form-show entries of one module. It queries their keys from ucap_form_show in the
 * platform database and maps each key through the "formshow" resource cache. An empty key or a
 * result with no data rows returns null. Failures are logged, printed and rethrown as
 * IllegalStateException.
 */
package com.pelnetro.ucap.admin.module;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.formshow.FormShow;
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
 * 功能描述:模块中的表单展示
 *
 */
public class FormShowWrapper {
	private static final Log log = LogFactory.getLog(FormShowWrapper.class);
	
	public static List<FormShow> getFormShowByModuleUnid(String moduleUnid) {
		List<FormShow> formShowList = null;
		
		if(StringUtils.isEmpty(moduleUnid)) {
			log.error("模块标识符为空！");
			return formShowList;
		}
		
		// Quotes are doubled so the key cannot end the SQL literal early; for example a'b becomes
		// 'a''b'.
		String selectSql = new StringBuilder("select sform_unid from ")
					.append("ucap_form_show")
					.append(" t where t.sform_module_unid='")
					.append(StringUtils.replace(moduleUnid, "'", "''"))
					.append("'").toString();
		
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			
			// The loop begins at row 1, so a single-row result counts as empty.
			if(rs != null && rs.length > 1) {
				ResourceContext rc = ResourceContext.newInstance();
				ResourceCache cache = rc.getResourceCache("formshow");
				
				formShowList = new ArrayList<FormShow>();
				for(int i=1;i<rs.length;i++){
					FormShow formShow = (FormShow)cache.getResource(rs[i][0]);
					formShowList.add(formShow);
				}
				
				return formShowList;
			}
			
		} catch (SQLException e) {
			log.error(e);
			e.printStackTrace();
			throw new IllegalStateException("查询模块表单展示失败: " + moduleUnid, e);
		} catch (ResourceException e) {
			log.error(e);
			e.printStackTrace();
			throw new IllegalStateException("获取表单展示缓存失败: " + moduleUnid, e);
		} finally {
			jt.close();
		}
		
		return formShowList;
	}

}
