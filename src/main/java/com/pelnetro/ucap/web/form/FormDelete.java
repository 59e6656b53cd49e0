/*
 * Deletes form documents by building SQL delete lists and then running them, sending each
 * statement to the platform database, the form's application database, or another application's
 * database. getBatchDeleteSqlList reads the JSON request and resolves the target form. It then
 * fills caller-supplied lists through getDeleteSql, which also adds cascade, flow, column-drop and
 * table-drop statements. batchDelete owns its connections, commits and rollbacks, while
 * BatchDelete runs the lists on templates the caller supplies. The form resolved for the current
 * request is kept in a thread-local for modifyUDITable, so that method must run after
 * getBatchDeleteSqlList on the same thread.
 */
package com.pelnetro.ucap.web.form;

import com.pelnetro.ucap.attachment.FileManager;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.function.push.version.VersionWrapper;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.log.OperateLog;
import com.pelnetro.ucap.log.OperateLogWrapper;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.platform.cache.composeform.ComposeForm;
import com.pelnetro.ucap.platform.cache.form.Foreign;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.FormManager;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.form.ItemManager;
import com.pelnetro.ucap.platform.cache.formshow.FormShow;
import com.pelnetro.ucap.recycle.RecycleManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.resourcecache.ResourceCacheBean;
import com.pelnetro.ucap.resourcecache.ResourceCacheContext;
import com.pelnetro.ucap.resourcecache.observer.ResourceCacheObserver;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.table.Column;
import com.pelnetro.ucap.table.ColumnOperateType;
import com.pelnetro.ucap.table.DBTableStructure;
import com.pelnetro.ucap.table.Table;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.webservice.client.AuditClient;
import com.pelnetro.ucap.webservice.wrapper.LogServiceWrapper;
import com.pelnetro.ucapx.form.FormUtilsApi;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class FormDelete {
	
	/**
	 * Per-thread form resolved by getBatchDeleteSqlList. Both batch entry points clear it first,
	 * so a value left over from an earlier request on a pooled thread is not reused.
	 */
	private static final ThreadLocal<Form> form = new ThreadLocal<Form>();
	
	private static final String FORMNAME="formName";
	private static final String ITEMFORMUNID="itemFormUnid";
	
	
	/**
	 * Runs a batch delete on templates the caller has already opened. It never commits or rolls
	 * back, so the caller owns the transaction.
	 */
	public static void BatchDelete(Session session,JSONObject jObject,JdbcTemplate  platformJt,JdbcTemplate  appJt) throws SQLException{
		String json = jObject.toString();
		Map<String,String> formMap = new HashMap<String, String>();
		// Clears the thread-local before getBatchDeleteSqlList sets it again for this request.
		form.remove();
		List<String> appSqlList = new ArrayList<String>();
		List<String> platformSqlList = new ArrayList<String>();
		Map<String,List<String>> mapSqlList = new HashMap<String,List<String>>();
		List<OperateLog> olList = new ArrayList<OperateLog>();
		// Fills the SQL lists and formMap. Entries this method does not execute, such as the
		// per-application map and the operation logs, are left as built.
		getBatchDeleteSqlList(formMap,json,session,platformJt,platformSqlList,appSqlList,mapSqlList,olList);
		// Nothing to run when the form could not be resolved or produced no statements; this also
		// prevents reading formMap below when it was never filled.
		if(platformSqlList.isEmpty() && appSqlList.isEmpty()){
			return;
		}
			
			if(!platformSqlList.isEmpty()) {
				platformJt.setAutoCommit(false);
				// For an Adaptive Server Enterprise connection the batch runs with auto-commit on,
				// and auto-commit is switched off again right after the batch.
				if(platformJt.getDbType().equalsIgnoreCase("Adaptive Server Enterprise")){
					platformJt.setAutoCommit(true);
				}
				platformJt.batchUpdate(platformSqlList);
				if(platformJt.getDbType().equalsIgnoreCase("Adaptive Server Enterprise")){
					platformJt.setAutoCommit(false);
				}
				   // Hands the statements just executed to ConfigLogManager together with the
				   // session and the platform template.
				   ConfigLogManager cfm = new ConfigLogManager();
				   cfm.getConfigSqls(session, platformSqlList,platformJt);
			}
			if(!appSqlList.isEmpty()) {
				appJt.setAutoCommit(false);
				if(appJt.getDbType().equalsIgnoreCase("Adaptive Server Enterprise")){
					appJt.setAutoCommit(true);
				}
				appJt.batchUpdate(appSqlList);
				if(appJt.getDbType().equalsIgnoreCase("Adaptive Server Enterprise")){
					appJt.setAutoCommit(false);
				}
			}
		// Deleting rows of the item table changes a form definition, so the form cache entry for
		// the item's owning form (recorded in formMap by getDeleteSql) is reloaded.
		if(formMap.get(FORMNAME).equalsIgnoreCase("UCAP_FORM_ITEM")){
			FormSave.reloadOsCache(FormManager.UCAP_FORM.toLowerCase(), formMap.get(ITEMFORMUNID));
		}
	}
	
	/**
	 * Self-contained batch delete that opens and closes its own connections. It returns "1" on
	 * success and "0" if the form is not found, there is nothing to delete, or any step throws.
	 */
	public static String batchDelete(Session session,String json) {
		String result = "0";
		Map<String,String> formMap = new HashMap<String, String>();
		form.remove();
		JSONObject jObject = JSONObject.fromObject(json);
		String formType = jObject.getString("formType");
		String formUnid = jObject.getString("formUnid");
		FormUtilsApi fu = new FormUtilsApi();
		// The form is looked up from the JSON "formUnid" and "formType". A null result returns "0"
		// before any database work.
		Form form = fu.getForm(formUnid,formType);
		if(form == null){
			return result;
		}
		// Runs the form's interaction hook with code "07" before deletion; code "08" is used after
		// success.
		FormResultManager.executeInteraction(session, form, "07", jObject);
		
		JdbcTemplate platformJt = null;
		JdbcTemplate appJt = null;
		JdbcTemplate mapJt = null;
		platformJt = JDBCTool.getPlatformDBTool();
		List<String> appSqlList = new ArrayList<String>();
		List<String> platformSqlList = new ArrayList<String>();
		Map<String,List<String>> mapSqlList = new HashMap<String,List<String>>();
		List<OperateLog> olList = new ArrayList<OperateLog>();
		
		try {
			platformJt.open();
			// Auto-commit is off from the start so that the version, delete and log statements on
			// the platform connection can be committed together.
			platformJt.setAutoCommit(false);
			String appUnid = getBatchDeleteSqlList(formMap,json,session,platformJt,platformSqlList,appSqlList,mapSqlList,olList);
			// Falls back to the form's own application when neither the request parameter nor any
			// cascaded form supplied an application id.
			if(StringUtils.isEmpty(appUnid)){
				appUnid = form.getBelongToApp();
			}
			if(platformSqlList.isEmpty() && appSqlList.isEmpty()){
				return result;
			}
		     
			if(!platformSqlList.isEmpty()){
				if(platformJt.getDbType().equalsIgnoreCase("Adaptive Server Enterprise")){
					platformJt.setAutoCommit(true);
				}
				platformJt.batchUpdate(platformSqlList);
				if(platformJt.getDbType().equalsIgnoreCase("Adaptive Server Enterprise")){
					platformJt.setAutoCommit(false);
				}
				  ConfigLogManager cfm = new ConfigLogManager();
				  cfm.getConfigSqls(session, platformSqlList,platformJt);
					// With no operation logs the platform work commits here. Otherwise the commit
					// waits until the logs are written below, so the deletes and their log rows
					// commit as one unit.
					if( olList.isEmpty() ) {
					   platformJt.commit();
					}
			}
			if(!appSqlList.isEmpty()) {
				// The application connection is opened only when there are application-database
				// statements, using the application id resolved above.
				appJt = JDBCTool.getRealAppDBTool(appUnid);
				appJt.open();
				appJt.setAutoCommit(false);
				if(appJt.getDbType().equalsIgnoreCase("Adaptive Server Enterprise")){
					appJt.setAutoCommit(true);
				}
				appJt.batchUpdate(appSqlList);
				if(appJt.getDbType().equalsIgnoreCase("Adaptive Server Enterprise")){
					appJt.setAutoCommit(false);
				}
				appJt.commit();
			}
			
			// Statements for cascade tables held in other applications' databases are run on a
			// separate connection per application id. Each connection commits and closes on its
			// own before the next one.
			if(!mapSqlList.isEmpty() && mapSqlList.size()>0) {
				Iterator iter = mapSqlList.entrySet().iterator();
				while(iter.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry) iter.next();
					String mapAppUnid = entry.getKey().toString();
					@SuppressWarnings("unchecked")
					List<String> sqlList = (List<String>) entry.getValue();
					if(StringUtils.isNotEmpty(mapAppUnid) && 
							!sqlList.isEmpty() && sqlList.size()>0) {
						// The finally block closes each mapped connection even if its batch fails.
						// Any failure still reaches the outer catch, but mapped batches that
						// already committed are not undone by it.
						mapJt = JDBCTool.getRealAppDBTool(mapAppUnid);
						try {
							mapJt.open();
							mapJt.setAutoCommit(false);
							mapJt.batchUpdate(sqlList);
							mapJt.commit();
						} finally {
							mapJt.close();
						}
					}
				}
			}
			
		
			// Operation logs go to the web service and/or the local platform tables, depending on
			// LogServiceWrapper settings. Either path then ends with the pending platform commit.
			if(!olList.isEmpty()){
				if(LogServiceWrapper.isSaveByWebservice()){
					String userType = "1";
					// The user type sent with the logs is "1" for an application administrator and
					// "0" for anyone else.
					if(!session.getUser().isAppAdmin()){
						userType = "0";
					}
					AuditClient.saveOperateLogByWebservice(userType,olList);
				}
				if(LogServiceWrapper.isSaveLocal()){
					FormSave.doOperateLog(platformJt,olList);
				}
				// Commits both the platform deletes held back earlier and the locally written log
				// rows.
				platformJt.commit();
				
			}
				
			FormResultManager.executeInteraction(session, form, "08", jObject);
			// Same form cache reload as in BatchDelete, for deletes from the item table.
			if(formMap.get(FORMNAME).equalsIgnoreCase("UCAP_FORM_ITEM")){
				FormSave.reloadOsCache(FormManager.UCAP_FORM.toLowerCase(), formMap.get(ITEMFORMUNID));
			}			
			result = "1";
	
		} catch(Exception e){
			// Rollback covers the platform connection and, when it was opened, the application
			// connection. The exception is printed rather than rethrown, so callers only see "0".
			result = "0";
			platformJt.rollback();
			if(!appSqlList.isEmpty() && appJt != null){
				appJt.rollback();
			}
			e.printStackTrace();
		}finally{
			// The platform connection is always closed here. The application connection is closed
			// only when it was created for a non-empty application list.
			platformJt.close();
			if(!appSqlList.isEmpty() && appJt != null){
				appJt.close();
			}
		}
		return result;
	}

	/**
	 * Drops physical tables or columns for the deleted definitions, depending on which form the
	 * current thread's delete resolved. It must follow getBatchDeleteSqlList on the same thread,
	 * and it returns without action when no form is set or "docUnid" is blank.
	 */
	public static void modifyUDITable(String json,JdbcTemplate jt){
		JSONObject jObject = JSONObject.fromObject(json);
		String docUnid = jObject.getString("docUnid");
		Form form = FormDelete.form.get();
		if(form==null)return;
		if(docUnid==null || docUnid.trim().equals(""))return;
		// Auto-commit is turned on for Adaptive Server Enterprise while the drop statements run
		// and is restored to off at the end of the method.
		if(jt.getDbType().equalsIgnoreCase("Adaptive Server Enterprise")){
			jt.setAutoCommit(true);
		}
		// When the deleted documents are form definitions, each comma-separated unid is looked up
		// in the form cache and its table is dropped. Unids with no cached form or no English name
		// are skipped.
		if(form != null && form.getNameEn().equalsIgnoreCase(Form.TABLE_NAME)){
			String[] docUnids = docUnid.split(",");
			if(docUnids != null){
				try {
					ResourceContext rc = ResourceContext.newInstance();
					ResourceCache fcache = rc.getResourceCache("form");
					for(int i=0;i<docUnids.length;i++){
						Form tmpForm = (Form)fcache.getResource(docUnids[i]);
						
						if(tmpForm != null && tmpForm.getNameEn() != null){
							//删除表
							String dropTable = "drop table " + tmpForm.getNameEn();
							jt.execute(dropTable);
						}
					}
				} catch (ResourceException e) {
					e.printStackTrace();
				} catch (SQLException se) {
					se.printStackTrace();
				}
			}
		}else if(form.getNameEn().equalsIgnoreCase(Item.TABLE_NAME)){

			// When the deleted documents are item definitions, each item's column is dropped from
			// the table of the form that owns the item.
			String[] docUnids = docUnid.split(",");
			if(docUnids != null && docUnids.length>0){
				ItemManager im = new ItemManager();
				try {
					DBTableStructure dbTable = new DBTableStructure(jt);
					Form tmpForm = null;
					for(int i=0;i<docUnids.length;i++){
						Item item = im.doFindByUnid(docUnids[i]);
						ResourceContext rc = ResourceContext.newInstance();
						ResourceCache fcache = rc.getResourceCache("form");
						
						// Reuses the last looked-up form while consecutive items share a form
						// unid. For example, items of forms A, A, B cause two cache lookups.
						if(tmpForm==null || !tmpForm.getUnid().equalsIgnoreCase(item.getFormUnid())){
							String formId = item.getFormUnid();
							tmpForm = (Form)fcache.getResource(formId);
						}
					
						String tableName = tmpForm.getNameEn();
						if(tableName != null && item.getNameEn() != null){
							//删除字段
							String dropColumn = dbTable.getDropColumnSql(tableName, item.getNameEn());
							jt.execute(dropColumn);
						}
					}
				} catch (ManageException e) {
					e.printStackTrace();
				} catch (ResourceException e) {
					e.printStackTrace();
				} catch (SQLException se) {
					se.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(jt.getDbType().equalsIgnoreCase("Adaptive Server Enterprise")){
			jt.setAutoCommit(false);
		}
	}
	
	/**
	 * Resolves the target form from the JSON request, stores it in the thread-local and formMap,
	 * and appends version, delete, cascade and flow SQL to the caller's lists. It returns the
	 * application id that the application-database statements belong to, or an empty string when
	 * none was found.
	 */
	public static String getBatchDeleteSqlList(Map<String,String> formMap,String json, Session session,
			 JdbcTemplate  platformJt,List<String> platformSqlList,List<String> appSqlList
			 ,Map<String,List<String>> mapSqlList,List<OperateLog> olList){
		String appUnid = "";
		JSONObject jObject = JSONObject.fromObject(json);
		
		String formType = jObject.getString("formType");
		String formId = jObject.getString("formUnid");
		
		String isFlowItem = "";
		if(jObject.containsKey("isFlowItem")){
			isFlowItem = jObject.getString("isFlowItem");
		}
		
		ResourceContext rc = ResourceContext.newInstance();
		String formUnid = "";
		// formType "01" already names a form. "02" names a form-show whose underlying form unid is
		// read from the cache. Any other value is treated as a compose form, whose main form may
		// itself be a form-show.
		if(formType.equals("01")){
			formUnid = jObject.getString("formUnid");
		}else{
			//直接从cache里取
			if(formType.equals("02")){
				try {
					ResourceCache cache = rc.getResourceCache("formshow");
					FormShow formShow = (FormShow)cache.getResource(jObject.getString("formUnid"));
					formUnid = formShow.getFormUnid();
				} catch (ResourceException e) {
					e.printStackTrace();
				}
			}else{
				ResourceCache cache;
				try {
					cache = rc.getResourceCache("composeform");
					ComposeForm composeForm = (ComposeForm)cache.getResource(jObject.getString("formUnid"));
					if(composeForm != null && composeForm.getMainFormType().equals("02")){
						cache = rc.getResourceCache("formshow");
						FormShow formShow = (FormShow)cache.getResource(composeForm.getMainFormId());
						formUnid = formShow.getFormUnid();
					}else if(composeForm != null){
						formUnid = composeForm.getMainFormId();
					}
				} catch (ResourceException e) {
					e.printStackTrace();
				}
			}
		}
		// An unresolved form unid leaves every list untouched and returns the empty application
		// id.
		if(StringUtils.isNotEmpty(formUnid)){
			try {
				ResourceCache cache = rc.getResourceCache("form");
				Form form = (Form) cache.getResource(formUnid);
				FormDelete.form.set(form);
				ResourceCacheContext rcc = ResourceCacheContext.newInstance();
				ResourceCacheBean rb = rcc.getCfg().getResourceCacheBean(form.getNameEn());
				// When the resource cache configuration marks this table as database-observed, an
				// observer is attached to the platform template.
				if(rb != null && rb.isDbObserved()){
					ResourceCacheObserver rco = new ResourceCacheObserver();
					platformJt.addObserver(rco);
				}
				try {
					// 根据请求中的参数，设置应用ID
					String belongToAppId = session.getRequest().getParameter("belongToAppId");
					if(StringUtils.isNotEmpty(belongToAppId)){
						appUnid = belongToAppId;
					}
				} catch (Exception e) {
					;
				}
				
				// Only the first resolved form name is recorded, so repeat calls with the same
				// formMap keep the earlier value.
				if(StringUtils.isEmpty(formMap.get(FORMNAME))){
					formMap.put(FORMNAME, form.getNameEn());
				}
				String docUnids = jObject.getString("docUnid");
				//删除所有文档历史版本
				VersionWrapper vw = new VersionWrapper();
				// History-version delete statements for all the comma-separated documents are
				// merged into the platform list before the per-document deletes.
				List<String> sqlList = vw.getDelVersionSqls(formUnid, docUnids);
				
				platformSqlList = StringUtil.composeList(platformSqlList,sqlList);
				
				String[] docArr = docUnids.split(",");
				for(String docUnid : docArr){
					// With the application's recycle option on, each document is handed to
					// RecycleManager before its delete SQL is built.
					if(session.getApp().isRecycle()){
						RecycleManager rm = new RecycleManager();
						rm.recycleDoc(docUnid, formId, formType, session);
					}
					// The application id is passed through each call and returned again, so an id
					// set while processing one document applies to the documents after it.
					appUnid = getDeleteDocSql(docUnid, formUnid, formMap, true,platformJt,platformSqlList,appSqlList,mapSqlList,appUnid,isFlowItem);
				}
				
				
				// Application-level cache entries are cleared only for forms whose table name does
				// not start with "ucap_".
				if(form.getNameEn() != null && !form.getNameEn().trim().toLowerCase().startsWith("ucap_")){
					FormSave.removeApplicationCache(form.getNameEn(), docUnids, session);
				}
				
				// 删除操作日志 操作结果描述
				if(session.getApp().isOperateLog()){
					// An empty "strResult" returns at once and writes no operation log.
					String operResult = jObject.getString("strResult");
					if(StringUtils.isEmpty(operResult)){
						return appUnid;
					}
					// Builds the log text from the JSON array of deleted rows. Keys named
					// "~display~seqnum~" or "rownum_", keys containing "_unid", and values longer
					// than 100 characters once a space is added are left out.
					JSONArray array = JSONArray.fromObject(operResult);
					operResult = "";
					for (int i = 0; i < array.size(); i++) {
						JSONObject jjson = array.getJSONObject(i);
						if (jjson!=null) {
							Iterator itr = jjson.keys();
							// Each row starts with a full-width comma separator; the first
							// character of the whole text is dropped after the loop.
							operResult = operResult + "，";

							while (itr.hasNext()) {
								String filedname = itr.next().toString();
								if (filedname.equals("~display~seqnum~") || filedname.equals("rownum_")
										|| filedname.indexOf("_unid") > -1) {
									continue;
								}
								String filedText = jjson.getString(filedname) + " ";

								if (filedText.length() > 100) {
									continue;
								}
								// 标题加以区分
								if (form.getTitleStyle().contains(filedname)) {
									operResult += "," + filedText;
								} else {
									operResult += filedText;
								}
							}
							operResult = operResult.trim();
						}
					}
					operResult = "删除文档：" + operResult.substring(1);
					String operUnid = "";
					
					// The log entry is keyed by the resolved form unid with an empty operation
					// unid and is appended to the caller's list.
					OperateLog tmpOl = OperateLogWrapper.genOperateLog(session,
							formUnid, "删除", operResult, operUnid, "1");
					if(olList==null){
						olList = new ArrayList<OperateLog>();
					}
					olList.add(tmpOl);
				}
				
				
				
			}catch (ResourceException e) {
				e.printStackTrace();
			} catch (ManageException e) {
				e.printStackTrace();
			}
		}
		return appUnid;
	}
	
	
	/**
	 * Overload that always passes "true" for isFlowItem, so flow instance, to-do, opinion and log
	 * rows are deleted along with the document.
	 */
	public static String getDeleteDocSql(String docUnid,String formUnid,Map<String,String> formMap,boolean cascade,
			 JdbcTemplate  platformJt,List<String> platformSqlList,List<String> appSqlList
			 ,Map<String,List<String>> mapSqlList,String appUnid){
		return getDeleteSql(docUnid, formUnid, formMap, cascade, platformJt, platformSqlList, appSqlList, mapSqlList, appUnid, "true");
	}
	
	/**
	 * Overload that forwards the caller's isFlowItem flag; only a case-insensitive "true" adds the
	 * flow delete statements.
	 */
	public static String getDeleteDocSql(String docUnid,String formUnid,Map<String,String> formMap,boolean cascade,
			 JdbcTemplate  platformJt,List<String> platformSqlList,List<String> appSqlList
			 ,Map<String,List<String>> mapSqlList,String appUnid,String isFlowItem){
		return getDeleteSql(docUnid, formUnid, formMap, cascade, platformJt, platformSqlList, appSqlList, mapSqlList, appUnid, isFlowItem);
	}
	
	
	/**
	 * 根据DOCUNID和FORMUNID生成删除当前表此条记录以及所有级联表中外键对应记录的SQL语句
	 * 
	 * @param docUnid
	 * @param formUnid
	 * @param cascade true：删除外键对应记录 false：不删除外键对应记录
	 * @param appUnid 应用id
	 * @return 应用id
	 */
	private static String getDeleteSql(String docUnid,String formUnid,Map<String,String> formMap,boolean cascade,
										 JdbcTemplate  platformJt,List<String> platformSqlList,List<String> appSqlList
										 ,Map<String,List<String>> mapSqlList,String appUnid,String isFlowItem){
		// A blank document or form unid adds nothing and returns the application id unchanged.
		if(StringUtils.isEmpty(docUnid) || StringUtils.isEmpty(formUnid)){
			return appUnid; 
		}
		// SQL字符串中的单引号转义
		String escapedDocUnid = StringUtils.replace(docUnid, "'", "''");
		// The unid has its single quotes doubled before being placed into the SQL literals, so
		// "a'b" becomes 'a''b'.
		ResourceContext rc = ResourceContext.newInstance();
		try {
			ResourceCache cache = rc.getResourceCache("form");
			Form form = (Form) cache.getResource(formUnid);
			// Maps each item unid to its column name, so the form's primary item unid resolves to
			// the key column used in the WHERE clause.
			Map<String, String> fieldNameMap = new HashMap<String, String>();
			List<Item> itemList = form.getItems();
			for (Item item : itemList) {
				fieldNameMap.put(item.getUnid(), item.getNameEn());
			}
			// 根据docunid，formunid生成delete语句
			String itemName = fieldNameMap.get(form.getPrimary());
			String sql = " DELETE FROM " + form.getNameEn() + " WHERE "
					+ itemName + "='" + escapedDocUnid + "' ";
			// 如果该表创建的实体库，则表也创建在实体库，查询条件也适用应用id
			boolean isHaveAppDb=JDBCTool.isHaveAppDB(form.getBelongToApp());
			// The main delete goes to the application list when the form's application has its own
			// database, and to the platform list otherwise.
			if(isHaveAppDb) {
				appSqlList.add(sql);
			}else {
				platformSqlList.add(sql);
			}
			
			//删除流程实例 和操作历史
			if(isFlowItem.equalsIgnoreCase("true")){
				// Flow cleanup statements follow the main delete and go to the same list.
				List<String> flowDocSqlList = new ArrayList<String>();
				flowDocSqlList = getFlowDocDelSql(docUnid);
				if(isHaveAppDb) {
					appSqlList = StringUtil.composeList(appSqlList, flowDocSqlList);
				}else {
					platformSqlList = StringUtil.composeList(platformSqlList, flowDocSqlList);
				}
				
			}

			
			// Deleting an item definition also drops its column from the owning form's table. The
			// item row is read from the platform database first, so this read happens before the
			// batch deletes the row.
			if (form.getNameEn().equalsIgnoreCase(Item.TABLE_NAME)) {
				String selectSql = "SELECT * FROM " + form.getNameEn()
						+ " WHERE " + itemName + "='" + escapedDocUnid + "' ";
				
				Map valueMap = platformJt.queryForMap(selectSql);
				String fitemFormUnid = (String) valueMap.get("fitem_form_unid");
				// Records the owning form unid once, for the later form cache reload.
				if( StringUtils.isEmpty(formMap.get(ITEMFORMUNID)) ){
					formMap.put(ITEMFORMUNID, fitemFormUnid);
				}
				Form fitemForm = (Form) cache.getResource(fitemFormUnid);
				if (fitemForm != null) {
					String newDataSourceUnid = fitemForm.getDataSourceUnid();
					// The column is dropped only when the owning form has no data source unid and
					// the stored column name is not empty.
					if (StringUtils.isEmpty(newDataSourceUnid)) {
						Table table = new Table(fitemForm.getNameEn());
						Column column = new Column();
						String columnName = (String) valueMap.get("fitem_name_en");
						if (StringUtils.isNotEmpty(columnName)) {
							column.setName(columnName);
							// An application id found here is adopted only when none was set yet;
							// the drop-column SQL uses the dialect of the platform template's
							// database type.
							if(JDBCTool.isHaveAppDB(fitemForm.getBelongToApp()))
							{
								if(StringUtils.isEmpty(appUnid))
									appUnid = fitemForm.getBelongToApp();
								appSqlList.add(table.getModifyColumnSQL(
										com.pelnetro.ucap.page.DialectFactory.getDialect(platformJt
												.getDbType()), column,
										ColumnOperateType.Drop));
							}
							else
							{
								platformSqlList.add(table.getModifyColumnSQL(
										com.pelnetro.ucap.page.DialectFactory.getDialect(platformJt
												.getDbType()), column,
										ColumnOperateType.Drop));
							}
						}
					}
				}
			} else if (form.getNameEn().equalsIgnoreCase(Form.TABLE_NAME)) {

				// Deleting a form definition drops that form's table. The cache is queried with
				// the document unid itself as the form unid.
				Form formForm = (Form) cache.getResource(docUnid);

				String newDataSourceUnid = formForm.getDataSourceUnid();
				if (StringUtils.isEmpty(newDataSourceUnid)) {
					Table table = new Table(formForm.getNameEn());
					 

						if(JDBCTool.isHaveAppDB(formForm.getBelongToApp()))
						{
							if(StringUtils.isEmpty(appUnid))
								appUnid = formForm.getBelongToApp();
							appSqlList.add(table
									.getDropTableSQL(DialectFactory
											.getDialect(platformJt.getDbType())));
						}
						else
						{
							platformSqlList.add(table
									.getDropTableSQL(DialectFactory
											.getDialect(platformJt.getDbType())));
						}
					
				}
			}
			// Cascade adds one delete per foreign key, matching the relation table's foreign
			// column against the same document unid.
			if (cascade) {
				List<Foreign> foreigns = form.getForeigns();
				if (foreigns != null && !foreigns.isEmpty()) {
					for (Foreign foreign : foreigns) {
						// 根据外键表寻求关联级联表表名
						Form cascadeForm = 
								(Form) cache.getResource(foreign
										.getRelationTable());
						// The cascade form's items are added to the shared map, so later lookups
						// can find columns from either form.
						itemList = cascadeForm.getItems();
						for (Item item : itemList) {
							fieldNameMap.put(item.getUnid(), item.getNameEn());
						}
						itemName = fieldNameMap.get(foreign.getForeignUnid());
						sql = " DELETE FROM " + cascadeForm.getNameEn()
								+ " WHERE " + itemName + "='" + escapedDocUnid + "' ";
						// 级联表也需要判断，本身是单独的应用库还是平台库
						String cascadeFormAppUnid=cascadeForm.getBelongToApp();
						if(JDBCTool.isHaveAppDB(cascadeFormAppUnid)) {
							// A cascade table in an application database other than the current
							// application id is queued in mapSqlList under that application. For
							// example, with appUnid "A" and a cascade form in "B", the result is
							// mapSqlList{"B":[sql]}. An empty appUnid also differs from "B".
							if(!appUnid.equals(cascadeFormAppUnid)) {
								List<String> cascaSqlList=new ArrayList<String>();
								if(mapSqlList.containsKey(cascadeFormAppUnid)) {
									cascaSqlList = mapSqlList.get(cascadeFormAppUnid);
								}
								cascaSqlList.add(sql);
								mapSqlList.put(cascadeFormAppUnid, cascaSqlList);
							}else {
								appSqlList.add(sql);
							}
						}else {
							platformSqlList.add(sql);
						}
						
						
						//删除级联附件
						String cascadeFormSql = "SELECT "
												+ cascadeForm.getPrimaryItem()
														.getNameEn()
												+ " FROM  "
												+ cascadeForm.getNameEn()
												+ " WHERE " + itemName + "='"
												+ escapedDocUnid + "' ";

						// Attachment folders of the cascaded rows are removed right away on a
						// separate connection, not through the SQL lists, so they are deleted even
						// if the batch later rolls back.
						JdbcTemplate cascadeFormJt = JDBCTool
								.getAppDBTool(cascadeForm.getBelongToApp());
						try {
							cascadeFormJt.open();
							String[][] cascadeUnidAtt = cascadeFormJt
									.queryForArray(cascadeFormSql);
							// Row 0 of the query result is skipped; each later row's first value
							// names a folder. For example, with a WEB-INF path of /srv/app/WEB-INF
							// and value u1, the folder is /srv/app/upload/u1.
							if (cascadeUnidAtt != null
									&& cascadeUnidAtt.length >= 2) {
								EnvironmentUtil environmentUtil = EnvironmentUtil
										.getInstance();
								File webInfFilePath = new File(
										environmentUtil.getWebInfPath());
								for (int i = 1; i < cascadeUnidAtt.length; i++) {
									String itemAttPath = webInfFilePath.getParentFile().getPath()+ File.separator+ "upload" + File.separator + cascadeUnidAtt[i][0];
									FileManager.deleteDir(itemAttPath);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							cascadeFormJt.close();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failures while building the SQL are rethrown unchecked, and batchDelete's catch
			// turns them into a rollback and "0".
			throw new RuntimeException(e);
		}
		return appUnid;
	}

	/**
	 * 删除流程信息  UCAP_FW_FROM_RELATION  UCAP_FW_FLOW_INSTANCE  UCAP_FW_TODO UCAP_FW_OPINION UCAP_FW_LOG
	 * @param docUnid
	 * @return sql语句集合
	 */
	private static List<String> getFlowDocDelSql(String docUnid) {
		// Builds deletes by document unid for the flow relation, instance, to-do, opinion and log
		// tables, in that order. A blank unid returns an empty list.
		List<String> list = new ArrayList<String>();
		if (StringUtils.isNotEmpty(docUnid)) {
			// SQL字符串中的单引号转义
			String escapedDocUnid = StringUtils.replace(docUnid, "'", "''");
			String sql = "DELETE  FROM  UCAP_FW_FROM_RELATION  WHERE  RELATION_DOC_UNID='" + escapedDocUnid+"'";
			list.add(sql);
			
			sql = "DELETE  FROM  UCAP_FW_FLOW_INSTANCE  WHERE  INSTANCE_DOC_UNID='" + escapedDocUnid+"'";
			list.add(sql);
			
			sql = "DELETE  FROM  UCAP_FW_TODO  WHERE  TODO_DOC_ID='" + escapedDocUnid+"'";
			list.add(sql);
			
			sql = "DELETE  FROM  UCAP_FW_OPINION  WHERE  OPINION_DOC_ID='" + escapedDocUnid+"'";
			list.add(sql);
			
			sql = "DELETE  FROM  UCAP_FW_LOG  WHERE  LOG_DOC_ID='" + escapedDocUnid+"'";
			list.add(sql);
		}
		return list;
	}
}
