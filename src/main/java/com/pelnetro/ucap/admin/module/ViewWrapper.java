/*
 * Lists the views of a module or of an application. Both public lookups build a select of view
 * punids, and the shared private helper runs it on the platform database and resolves each punid
 * through ViewManager with the caller's session and request. A separate helper collects a form's
 * items, optionally followed by the flow form's items.
 */
package com.pelnetro.ucap.admin.module;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.platform.authorized.view.ViewManager;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.form.ItemManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 功能描述:模块中的视图
 *
 */
public class ViewWrapper {
	
	public static List<View> getViewByModuleUnid(String moduleUnid, Session session, UcapRequest request) {
		List<View> viewList = null;
		
		if(StringUtils.isEmpty(moduleUnid)) {
			return viewList;
		}
		
		// Quotes are doubled so the key stays one literal; for example a'b becomes 'a''b'.
		String selectSql = new StringBuilder("select view_punid from ")
					.append("ucap_view")
					.append(" t where t.view_module_unid='")
					.append(StringUtils.replace(moduleUnid, "'", "''"))
					.append("'").toString();
		viewList = getViewBySql(selectSql, session, request);
		return viewList;
	}
	
	/**
	 * 根据应用标识获取该应用所有的视图
	 */
	public static List<View> getViewByAppUnid(String belongToApp, Session session, UcapRequest request) {
		List<View> viewList = null;
		
		if(StringUtils.isEmpty(belongToApp)) {
			return viewList;
		}
		
		String selectSql = new StringBuilder("select view_punid from ")
					.append("ucap_view")
					.append(" t where t.view_belong_to_app='")
					.append(StringUtils.replace(belongToApp, "'", "''"))
					.append("'").toString();
		viewList = getViewBySql(selectSql, session, request);
		
		return viewList;
	}
	
	/**
	 * 根据sql查询出相应的视图
	 */
	private static List<View> getViewBySql(String sql, Session session, UcapRequest request) {
		// Returns null when the query has no data rows. SQL and ViewManager exceptions are
		// rethrown unchecked, and finally closes the connection before they propagate.
		List<View> viewList = null;
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(sql);
			
			if(rs != null && rs.length > 1) {
				
				ViewManager vm = new ViewManager();
				
				for(int i=1;i<rs.length;i++){
					// The list is created on the first data row, so it is never null once the loop
					// has run.
					if(null == viewList) {
						viewList = new ArrayList<View>();
					}
					
					// Each row makes its own ViewManager lookup while the database connection is
					// still open.
					View view = vm.doFindByPunidAndSession(rs[i][0], session, request);
					viewList.add(view);
				}
				
				return viewList;
			}
			
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (ManageException e) {
			throw new RuntimeException(e);
		} finally {
			jt.close();
		}
		
		return viewList;
		
	}
	
	
	/**
	 * 获取表单的字段；isFlow为true时追加流程表单的字段
	 */
	public static List<Item> getFormItemList(String formUnid,boolean isFlow) throws ManageException {
		// A list is always returned, possibly empty, and null entries from the form's items are
		// dropped.
		List<Item> resultList = new ArrayList<Item>();
		ItemManager iManager = new ItemManager();
		List<Item> list = iManager.getItemsByFormId(formUnid);
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Item tmpItem = list.get(i);
				if (null != tmpItem) {
					resultList.add(tmpItem);
				}
			}
		}
		// Flow items are appended after the form's own items without the null filter. The early
		// return gives the same result as falling through.
		if(isFlow){
			List<Item> flowItemList = iManager.getItemsByFormId(Form.FLOW_FORM_ID);
			if(null != flowItemList && !flowItemList.isEmpty()){
				for(int i=0;i<flowItemList.size();i++){
					resultList.add(flowItemList.get(i));
				}
				return resultList;
			}
		}
		return resultList;
	}
}
