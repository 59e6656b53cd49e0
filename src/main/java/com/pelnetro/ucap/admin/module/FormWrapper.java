/*
 * Holds two static helpers for a module's forms. The first reads the form keys from ucap_form and
 * resolves each one through the "form" resource cache, returning null for an empty key or no data
 * rows and rethrowing errors unchecked without logging. The second filters a list of forms down to
 * those that have no generated HTML file under the application's html directory.
 */
package com.pelnetro.ucap.admin.module;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.util.EnvironmentUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FormWrapper {

	public static List<Form> getFormByModuleUnid(String moduleUnid) {
		List<Form> formList = null;
		
		if(StringUtils.isEmpty(moduleUnid)) {
			return formList;
		}
		
		String selectSql = new StringBuilder("select form_unid from ")
					.append("ucap_form")
					.append(" t where t.form_module_unid='")
					.append(StringUtils.replace(moduleUnid, "'", "''"))
					.append("'").toString();
		
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			
			// Row 0 is skipped, so at least two rows are needed to build the list.
			if(rs != null && rs.length > 1) {
				ResourceContext rc = ResourceContext.newInstance();
				ResourceCache cache = rc.getResourceCache("form");
				
				formList = new ArrayList<Form>();
				for(int i=1;i<rs.length;i++){
					Form form = (Form)cache.getResource(rs[i][0]);
					formList.add(form);
				}
				
				return formList;
			}
			
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (ResourceException e) {
			throw new RuntimeException(e);
		} finally {
			jt.close();
		}
		
		return formList;
	}

	/**
	 * 返回尚未生成html文件的表单；应用的html目录不存在时返回全部表单
	 */
	public static List<Form> getCreateFormList(List<Form> list, String appUnid) {
		List<Form> createFormList = new ArrayList<Form>();
		
		// No separator is added between the app path and "html", so the app path is expected to
		// end with one; for example /srv/app/ with appUnid A1 gives /srv/app/html/A1.
		// String.valueOf turns a null app path into the text "null".
		String appPath = new StringBuilder(String.valueOf(EnvironmentUtil.getInstance().getAppPath())).append("html").toString();
		
		String appHtmlPath = new StringBuilder(appPath).append("/").append(appUnid).toString();
		
		File appFilePath = new File(appHtmlPath);
		if(appFilePath.exists()) {
			
			for(Form form : list) {
				// For example, form F1 is checked at /srv/app/html/A1/F1.html and kept only when
				// that file is absent.
				File formFilePath = new File(new StringBuilder(appHtmlPath)
											.append("/")
											.append(form.getUnid())
											.append(".html").toString());
				if(!formFilePath.exists()) {
					createFormList.add(form);
				}
			}
		} else {
			// The caller's list instance is returned here, not a copy; when the directory exists,
			// a new list is returned instead.
			return list;
		}
		
		return createFormList;
	}
	
}
