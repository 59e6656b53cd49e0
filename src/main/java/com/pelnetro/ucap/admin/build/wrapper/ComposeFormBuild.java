/*
 * Produces, without running them, the SQL inserts for a compose form and its tabs and sub buttons.
 * The main form is loaded to find its detail (foreign) tables, and each table's view is looked up
 * in ucap_view to become a list tab. Flow forms get three more tabs. When the form neither has a
 * flow nor has detail tables, only the button inserts for the main form are returned.
 */
package com.pelnetro.ucap.admin.build.wrapper;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.composeform.ComposeForm;
import com.pelnetro.ucap.platform.cache.composeform.Tab;
import com.pelnetro.ucap.platform.cache.form.Foreign;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.FormManager;
import com.pelnetro.ucap.platform.subbutton.SubButton;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ComposeFormBuild {

	private static final Log LOG = LogFactory.getLog(ComposeFormBuild.class);
	
	
	/**
	 * comFormUnid becomes the compose form's unid and every tab's cformUnid; the list holds the
	 * compose form insert, the main tab, the other tabs in sort order, then two button inserts.
	 */
	public List<String> buildComposeForm(String comFormUnid,String mainFormId,String maiFormName,String mainFormType ,String moduleUnid,String belongToApp,boolean isFlow){
		
		List<String> sqlList = new ArrayList<String>();
		FormManager formManager = new FormManager();
		List<Foreign> foreignList = null;
		Form form = null;
		// If the lookup throws, foreignList stays null and only isFlow decides whether a compose
		// form is built.
		try {
			form = formManager.doFindByUnid(mainFormId);
			foreignList = form.getForeigns();
			
			
		} catch (ManageException e2) {
			e2.printStackTrace();
		}
		//流程表单或有明细表时才建立组合表单
		if( isFlow || (foreignList!=null && !foreignList.isEmpty())){
		ComposeForm composeForm = new ComposeForm();
		
		UNIDGenerate ug = new UNIDGenerate();
		//组合表单
		composeForm.setMainFormId(mainFormId);
		composeForm.setMainFormType(mainFormType);
		composeForm.setModuleUnid(moduleUnid);
		composeForm.setBelongToApp(belongToApp);
		composeForm.setName(maiFormName);
		
		//建立tab
		List<Tab> tabList = new ArrayList<Tab>();
		
		//建立主表单
		Tab tabMainForm = new Tab();
		tabMainForm.setUnid(ug.getUnid());
		tabMainForm.setName(maiFormName);
		tabMainForm.setDefault(true);
		tabMainForm.setTypes("01"); //表单
		tabMainForm.setContents(mainFormId);
		// k hands out sort numbers in order: the main tab gets 1, detail tabs follow, and the flow
		// tabs come last; two detail views plus a flow give 1 through 6.
		int k =1;
		tabMainForm.setSort(k++);
		try {
			//查找明细表，建立tab
			if(foreignList!=null && !foreignList.isEmpty()){
				for(int  i = 0; i < foreignList.size(); i++){
					Foreign foreign =  foreignList.get(i);
					// The detail table's unid is matched against view_source_unid to find its list
					// view.
					String unid = foreign.getRelationTable();
					//查找view
					String[][] result = getViewIdAndName(unid,belongToApp);
					// Row 1 holds the view unid and display name; a table with no matching view
					// gets no tab, and because k only advances when a tab is added the sort
					// numbers stay consecutive.
					if(result!=null && result.length>1){
						Tab tab = new Tab();
						tab.setUnid(ug.getUnid());
						tab.setName(result[1][1]);
						tab.setContents(result[1][0]);
						tab.setTypes("03"); //列表
						tab.setDefault(false);
						tab.setSort(k++);
						tabList.add(tab);
					}
				}
			}
		}
		catch(Exception ex){
			LOG.error(ex);
		}
		if(isFlow){
			//办理意见
			Tab tabOpition = new Tab();
			tabOpition.setUnid(ug.getUnid());
			tabOpition.setName("办理意见");
			tabOpition.setTypes("05");
			tabOpition.setDefault(false);
			tabOpition.setSort(k++);
			tabList.add(tabOpition);
			//流程日志
			Tab tabLog = new Tab();
			tabLog.setUnid(ug.getUnid());
			tabLog.setName("流程日志");
			tabLog.setTypes("03");
			tabLog.setDefault(false);
			tabLog.setSort(k++);
			// Only the flow log tab has contents, the fixed view JDBCTool.FLOWLOGVIEWUNID; the
			// opinion and monitor tabs have a type but no contents.
			tabLog.setContents(JDBCTool.FLOWLOGVIEWUNID);
			tabList.add(tabLog);
			//流程监控
			Tab tabMonitor = new Tab();
			tabMonitor.setUnid(ug.getUnid());
			tabMonitor.setName("流程监控");
			tabMonitor.setTypes("06");
			tabMonitor.setDefault(false);
			tabMonitor.setSort(k++);
			tabList.add(tabMonitor);
			
		}
		
		//插入sql
		BeanManager bm = new BeanManager();
		JSONObject json = JSONObject.fromObject(composeForm);
		// The bean's mainFormId is rewritten under the column name "mainForm", and unid is forced
		// to the caller's comFormUnid so the tabs can refer to it.
		json.remove("mainFormId");
		json.remove("defaultTabIndex");
		json.put("mainForm", mainFormId);
		json.put("unid", comFormUnid);
		
		sqlList.add(bm.getInsertSql(json, "cform_", "ucap_compose_form", ""));
		
		//主表单插入
		JSONObject jsonMainForm = JSONObject.fromObject(tabMainForm);
		jsonMainForm.put("cformUnid", comFormUnid);
		// The main tab is kept out of tabList and inserted on its own as the only tab with
		// isdefault "1"; every tab in the loop gets "0".
		jsonMainForm.remove("default");
		jsonMainForm.put("isdefault", "1");
		sqlList.add(bm.getInsertSql(jsonMainForm, "tab_", "ucap_compose_form_tab", ""));
		
		//明细表插入
		for(int i = 0; i< tabList.size(); i++){
			Tab tabLeaf = new Tab();
			tabLeaf =  tabList.get(i);
			JSONObject jsonTabLeaf = JSONObject.fromObject(tabLeaf);
			jsonTabLeaf.put("cformUnid",comFormUnid);
			jsonTabLeaf.remove("default");
			jsonTabLeaf.put("isdefault", "0");
			sqlList.add(bm.getInsertSql(jsonTabLeaf, "tab_", "ucap_compose_form_tab", ""));
		}
		
		//插入按钮
		List<String> subBtnSql = subButtonSql(comFormUnid);
		sqlList.addAll(subBtnSql);
		}else{
			//只简单生成按钮
			sqlList = subButtonSql( mainFormId);
		}
		return sqlList;
	}
	
	
	/**
	 * 描述:根据明细表unid和所属应用获得视图unid和视图名称
	 *	@param relaTableUnid 明细表unid
	 *	@param belongToApp 所属应用
	 *	@return 查询结果，出错时为null
	 */
	private String[][] getViewIdAndName(String relaTableUnid,String belongToApp){
		// The connection is opened before the query and closed in finally; on a query error the
		// error is logged and null is returned.
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		String[][] result = null;
		jt.open();
		// Both values are quoted literals, so each is escaped first; for example a'b is written as
		// a''b.
		String queryStr = "select view_unid,view_display_name from ucap_view where view_belong_to_app='"+
		escapeSql(belongToApp)+"' " + "and view_source_unid='"+escapeSql(relaTableUnid)+"' ";
		
		try {
			
			result = jt.queryForArray(queryStr);
			
		} catch (Exception e) {
			LOG.error(e);
		}
		finally{
			jt.close();
		}
		return result;
		}
	
	//转义sql字符串中的单引号
	private static String escapeSql(String value){
		// Doubles every single quote; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	
	/**
	 * Returns two inserts, one per fixed button unid, each with a fresh unid, belongUnid set to
	 * formUnid, sort 0 or 1, and shown, with the paired name from btnName.
	 */
	public List<String> subButtonSql(String formUnid){
		List<String> subBtnSql = new ArrayList<String>();
		
		//插入相关按钮,保存：D5155D9536DB7ED8B1D80A5AF76E96F1 关闭：FE51594134DD5A14D92F2B8F07BCC422
		String[] btnUnid = {"D5155D9536DB7ED8B1D80A5AF76E96F1","FE51594134DD5A14D92F2B8F07BCC422"};
		String[] btnName = {"保存", "关闭"};
		for(int i = 0; i < btnUnid.length; i++){
			SubButton sb = new SubButton();
			UNIDGenerate ug = new UNIDGenerate();
			sb.setUnid(ug.getUnid());
			sb.setButtonUnid(btnUnid[i]);
			sb.setBelongUnid(formUnid);
			sb.setSort(i);
			sb.setDisplay(true);
			sb.setButtonName(btnName[i]);
			sb.setName(btnName[i]);
			JSONObject json = JSONObject.fromObject(sb);
			String sql = BeanManager.getInsertSql(json, SubButton.FIELD_PREFIX, SubButton.TABLE_NAME, "buttonName");
			subBtnSql.add(sql);
		}
		return subBtnSql;
	}
	
}
