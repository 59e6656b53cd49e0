/*
 * Saves a batch of dynamic-form documents sent as a JSON array, turning each entry into an INSERT,
 * an UPDATE or a delete inside one transaction that spans the platform connection and any
 * per-application connections. docSave drives the loop: it resolves the form, runs interaction
 * plugins around the write, checks uniqueness, builds SQL through getInsertSql or getUpdateSql,
 * and applies table or column DDL through doTable when the saved form is the form or item
 * configuration table. After the loop it writes operate logs and version rows and commits.
 * Connections opened along the way are kept in one map so that commit, rollBack and close handle
 * them together, and caches are refreshed only after the commit.
 */
package com.pelnetro.ucap.web.form;

import com.pelnetro.ucap.appInterface.AppimplException;
import com.pelnetro.ucap.appInterface.IFormVerify;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.document.Document;
import com.pelnetro.ucap.document.DocumentWrapper;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.function.push.version.VersionWrapper;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.jdbc.util.JdbcUtils;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.log.OperateLog;
import com.pelnetro.ucap.log.OperateLogManager;
import com.pelnetro.ucap.log.OperateLogWrapper;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.platform.cache.form.Foreign;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.form.ItemManager;
import com.pelnetro.ucap.platform.cache.formshow.FormShow;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.resourcecache.ResourceCacheBean;
import com.pelnetro.ucap.resourcecache.ResourceCacheContext;
import com.pelnetro.ucap.resourcecache.observer.ResourceCacheObserver;
import com.pelnetro.ucap.session.GlobalConfig;
import com.pelnetro.ucap.session.GlobalConfigItem;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.session.SessionException;
import com.pelnetro.ucap.table.DBTableStructure;
import com.pelnetro.ucap.util.CnToSpellUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.webservice.client.AuditClient;
import com.pelnetro.ucap.webservice.wrapper.LogServiceWrapper;
import com.pelnetro.ucap.workflow.util.Utils;
import com.pelnetro.ucapx.form.FormUtilsApi;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 动态表单保存.
 */

public class FormSave {

	private static final Log LOG = LogFactory.getLog(FormSave.class);

	/**
	 * @param session（required）
	 *            Session 信息物件
	 * 
	 * @param jsonStr
	 *            动态表单暂存VO列表 （required）
	 * 
	 * @return 返回保存结果代码 1=表明保存成功，0=表明保存失败
	 */

	public static String docSave(Session session, String jsonStr) {
		// The result stays "0" unless every entry and the commit succeed. A failed uniqueness
		// check returns the verifier's own message instead, and an update that matches no row
		// returns "0" early.
		String result = "0";

		// Each element is expected to carry formUnid, isNew and an item array of {k, v} pairs, and
		// optionally formType, unid, fformUnid, funid and isDel.
		JSONArray jArray = JSONArray.fromObject(jsonStr);
		JdbcTemplate platformJt = JDBCTool.getPlatformDBTool();
		// Application connections are keyed by application unid and created lazily, so several
		// entries of the same application share one open connection and one transaction.
		Map<String, JdbcTemplate> appJtMap = null;
		JdbcTemplate appJt = null;
		String formNames = "";
		// newTableName and newPKID are taken from the first entry whose params hold form_name_en
		// or form_primary. They are then reused for later entries, so an item-configuration entry
		// that follows its form entry in the same batch sees the new table name and primary key.
		String newTableName = "";
		String newPKID = "";
		// Operate logs from every entry are collected here and written once, after the loop and
		// before the commit.
		List<OperateLog> olList = new ArrayList<OperateLog>();
		String operResult = null;
		String verifyStr = null;
		StringBuffer sql = null;
		try {
			// 打开连接
			platformJt.open();
			// Auto-commit is off so that all entries share one transaction, which rollBack undoes
			// on any caught exception.
			platformJt.setAutoCommit(false);
			Iterator iter = jArray.iterator();
			// tableCfgForm and columnNameMap live across the loop and are handed to doTable.
			// getFieldsSQL fills tableCfgForm for an edited column and records old-to-new column
			// names in columnNameMap.
			Form tableCfgForm = new Form();
			Map<String, String> columnNameMap = new HashMap<String, String>();
			// Holds one record per saved document whose caches are reset only after the commit
			// succeeds.
			List<Map<String, String>> cacheMapList = null;

			// 获得资源缓存
			ResourceCacheContext rcc = ResourceCacheContext.newInstance();
			// 获得资源缓存
			ResourceCache cache = ResourceContext.newInstance().getResourceCache(
					"form");

			while (iter.hasNext()) {
				// Created per entry. The SQL builders append a value here each time they emit a
				// "?" placeholder, in the same order, and BeanManager.setBlob binds them to the
				// prepared statement.
				List<String> blobList = new ArrayList<String>();
				JSONObject jObject = (JSONObject) iter.next();
				String formUnid = jObject.getString("formUnid");
				// When formType is absent, the form is looked up with type "01".
				String formType = "01";
				if (jObject.containsKey("formType")) {
					formType = jObject.getString("formType");
				}
				String unid = "";
				String fformUnid = "";
				String funid = "";
				try {
					// optString yields an empty string for missing keys, and any exception here is
					// ignored, so these three fields default to empty.
					unid = jObject.optString("unid");
					fformUnid = jObject.optString("fformUnid");
					funid = jObject.optString("funid");
				} catch (Exception e) {
				}
				// An entry without a unid receives a newly generated one, which is later written
				// into jObject and used as the key for the primary column and for the caches.
				if (StringUtils.isEmpty(unid)) {
					UNIDGenerate uGenerate = new UNIDGenerate();
					unid = uGenerate.getUnid();
				}
				String isNew = jObject.getString("isNew");
				// 从数据库中拼出SQL语句来
				sql = new StringBuffer();
				ResourceContext rc = ResourceContext.newInstance();
				// 根据formUNID获取表单ID和表单表名
				boolean isHaveAppDB = false;
				FormUtilsApi fu = new FormUtilsApi();
				Form form = fu.getForm(formUnid, formType);
				ResourceCacheBean rb = rcc.getCfg().getResourceCacheBean(
						form.getNameEn());
				// For forms whose cache bean is database-observed, an observer is attached to the
				// platform connection. The post-commit loop then skips reloadOsCache for those
				// forms.
				if (rb != null && rb.isDbObserved()) {
					ResourceCacheObserver rco = new ResourceCacheObserver();
					platformJt.addObserver(rco);
				}

				String isDel = "";
				try {
					isDel = jObject.getString("isDel");
				} catch (Exception e) {
					// 没有isDel时忽略
				}
				// Interaction plugins are skipped for deletes. Before the write, a new document
				// uses code "03" and an existing one "05"; after the write, they use "04" and
				// "06".
				if (!"true".equals(isDel)) {// 删除时不执行交互插件
					if (FormResultManager.isNewDoc(isNew)) {
						FormResultManager.executeInteraction(session, form, "03",
								jObject);
					} else {
						FormResultManager.executeInteraction(session, form, "05",
								jObject);
					}
				}

				String belongToAppUnid = "";
				// For ordinary forms, the owning application comes from the form itself. For the
				// form and item configuration tables, it comes from the request parameter
				// belongToAppId, falling back to the session application's punid when that
				// parameter is empty.
				if (!form.getNameEn().equalsIgnoreCase(Form.TABLE_NAME)
						&& !form.getNameEn().equalsIgnoreCase(Item.TABLE_NAME)) {
					belongToAppUnid = form.getBelongToApp();
					isHaveAppDB = JDBCTool.isHaveAppDB(belongToAppUnid);
				} else {
					UcapRequest request = session.getRequest();
					String belongToAppId = request.getParameter("belongToAppId");
					if (StringUtils.isEmpty(belongToAppId)) {
						belongToAppUnid = session.getApp().getPunid();
					} else {
						belongToAppUnid = belongToAppId;
					}
					isHaveAppDB = JDBCTool.isHaveAppDB(belongToAppUnid);
				}

				// Reset on every entry so that an entry without an application database does not
				// reuse the previous entry's connection.
				appJt = null;
				if (isHaveAppDB) {
					if (appJtMap == null) {
						appJtMap = new HashMap<String, JdbcTemplate>();
					}
					appJt = appJtMap.get(belongToAppUnid);
					// The first use of an application opens the connection with auto-commit off
					// and stores it, so commit, rollBack and close reach it later.
					if (appJt == null) {
						appJt = JDBCTool.getRealAppDBTool(belongToAppUnid);
						appJt.open();
						appJt.setAutoCommit(false);
						appJtMap.put(belongToAppUnid, appJt);
					}
				}
				// 判断对象是否是被删除对象，如果是直接执行删除，不进行后续操作
				if ("true".equals(isDel)) {
					// Deletes run through FormDelete with the same connections, inside the same
					// transaction, and skip verification, SQL building, logs and cache records.
					FormDelete.BatchDelete(session, jObject, platformJt, appJt);
					continue;
				}
				JSONArray jsonArray = jObject.getJSONArray("item");
				// 增加唯一性的验证
				String verifyMsg = "";
				// The default verifier can be replaced per form through getUniqueAchieveObject.
				// The class is loaded by name and built with its no-argument constructor; a
				// missing class ends up in the ClassNotFoundException handler.
				verifyStr = "com.pelnetro.ucap.web.form.FormVerify";
				if (StringUtils.isNotEmpty(form.getUniqueAchieveObject())) {
					verifyStr = form.getUniqueAchieveObject();
				}

				IFormVerify formVerify = (IFormVerify) Class.forName(verifyStr)
						.newInstance();
				// Uniqueness is checked against the application database only when one exists and
				// the form is not a configuration table; otherwise it is checked on the platform
				// connection. This mirrors where the write happens further down.
				if (isHaveAppDB) {
					if (!form.getNameEn().equalsIgnoreCase(Form.TABLE_NAME)
							&& !form.getNameEn().equalsIgnoreCase(Item.TABLE_NAME)) {
						verifyMsg = formVerify.verify(form, jsonArray, appJt, unid,
								isNew, session);
					} else {
						verifyMsg = formVerify.verify(form, jsonArray, platformJt,
								unid, isNew, session);
					}
				} else {
					verifyMsg = formVerify.verify(form, jsonArray, platformJt,
							unid, isNew, session);
				}

				// The verifier signals success with the string "true". Anything else rolls back
				// every connection, including the work of earlier entries, and is returned to the
				// caller as the result; the finally block still closes the connections.
				if (!"true".equals(verifyMsg)) {
					rollBack(platformJt, appJtMap);
					return verifyMsg;
				}

				formNames = formNames + form.getNameEn() + ",";

				Map<String, String> fieldNameMap = new HashMap<String, String>();
				List<Item> itemList = form.getItems();
				String spellName = "";
				String punidName = "";
				String appName = "";
				List<String> itemNameList = new ArrayList<String>();
				// fieldNameMap maps item unid to column name and is used later to resolve the
				// primary key and foreign-key columns. Only for tables whose name starts with
				// "ucap" are the special columns collected: names ending in _spell are
				// concatenated without a separator (the builders test them with indexOf), and the
				// last name ending in _punid and the last ending in belong_to_app are kept.
				for (Item item : itemList) {
					fieldNameMap.put(item.getUnid(), item.getNameEn());
					if (form.getNameEn().toLowerCase().startsWith("ucap")) {
						if (item.getNameEn().toLowerCase().endsWith("_spell")) {
							spellName += item.getNameEn();
						}
						if (item.getNameEn().toLowerCase().endsWith("_punid")) {
							punidName = item.getNameEn().toLowerCase();
						}
						if (item.getNameEn().toLowerCase()
								.endsWith("belong_to_app")) {
							appName = item.getNameEn().toLowerCase();
						}
					}
					itemNameList.add(item.getNameEn());
				}
				Iterator itemIter = jsonArray.iterator();
				Map<String, String> params = new HashMap<String, String>();

				// Both builders consume the same item iterator and fill params with the submitted
				// values, which doTable reads next.
				if (FormResultManager.isNewDoc(isNew)) {
					sql = getInsertSql(session, unid, itemIter, form, operResult,
							params, blobList, spellName, punidName, fieldNameMap,
							funid, appName, fformUnid, itemNameList, olList, cache,
							formUnid);
				} else {
					sql = getUpdateSql(session, unid, itemIter, form, operResult,
							params, blobList, spellName, fieldNameMap, funid,
							fformUnid, olList, cache, formUnid);
				}

				if (StringUtils.isEmpty(newTableName)) {
					newTableName = params.get("form_name_en");
				}
				if (StringUtils.isEmpty(newPKID)) {
					newPKID = params.get("form_primary");
				}

				// 1.拼出建表（更改表结构）的sql语句
				doTable(form, platformJt, appJt, rc, unid, funid, isNew, params,
						session, newTableName, newPKID, tableCfgForm, columnNameMap,
						belongToAppUnid);

				// 记录Log表配置文件操作
				recordConfigLog(form, sql.toString(), session, platformJt);
				// 执行保存SQL
				int exeCount = 0;
				// Ordinary forms of an application with its own database are written there;
				// everything else, including the configuration tables, is written on the platform
				// connection.
				if (isHaveAppDB
						&& (!form.getNameEn().equalsIgnoreCase(Form.TABLE_NAME) && !form
						.getNameEn().equalsIgnoreCase(Item.TABLE_NAME))) {
					appJt.prepareStatement(sql.toString());
					BeanManager.setBlob(appJt, blobList);
					exeCount = appJt.executeUpdate();
				} else {
					// For the database types matched by isDbType, the statement runs with
					// auto-commit switched on, and auto-commit is switched off again before the
					// next entry.
					if (isDbType(platformJt)) {
						platformJt.setAutoCommit(true);
					}
					platformJt.prepareStatement(sql.toString());
					BeanManager.setBlob(platformJt, blobList);
					exeCount = platformJt.executeUpdate();
					if (isDbType(platformJt)) {
						platformJt.setAutoCommit(false);
					}
				}

				// 判断文档是否被删除
				if (exeCount == 0) {
					LOG.error("文档保存失败，该文档" + unid + "不存在或已经被删除！");
					return "0";
				}

				// 记录待重置缓存的文档
				Map<String, String> oscMap = new HashMap<String, String>();
				oscMap.put("formName", form.getNameEn());
				oscMap.put("unid", unid);
				oscMap.put("isNew", isNew);
				oscMap.put("funid", funid);
				if (cacheMapList == null) {
					cacheMapList = new ArrayList<Map<String, String>>();
				}
				cacheMapList.add(oscMap);

				// 执行交互插件(2)
				jObject.put("unid", unid);

				if (FormResultManager.isNewDoc(isNew)) {
					FormResultManager.executeInteraction(session, form, "04", jObject);
				} else {
					FormResultManager.executeInteraction(session, form, "06", jObject);
				}

			}// end while

			// 保存操作日志
			if (LogServiceWrapper.isSaveByWebservice()) {
				// The web-service audit receives user type "1" for application administrators and
				// "0" otherwise. Web-service and local logging are checked independently, so both
				// can run.
				String userType = "1";
				if (!session.getUser().isAppAdmin()) {
					userType = "0";
				}
				AuditClient.saveOperateLogByWebservice(userType, olList);
			}
			if (LogServiceWrapper.isSaveLocal()) {
				doOperateLog(platformJt, olList);
			}

			// Version SQL runs on the platform connection before the commit, so it joins the same
			// transaction; its failures are only logged.
			setVersions(platformJt, jArray);
			// 提交事务
			commit(platformJt, appJtMap);
			// 更新缓存--------------------begin
			if (cacheMapList != null && !cacheMapList.isEmpty()) {
				for (int i = 0; i < cacheMapList.size(); i++) {
					Map<String, String> oscMap = cacheMapList.get(i);
					ResourceCacheBean rb = rcc.getCfg().getResourceCacheBean(
							oscMap.get("formName"));
					if (rb == null || !rb.isDbObserved()) {
						reloadOsCache(oscMap.get("formName"), oscMap.get("unid"),
								oscMap.get("isNew"), oscMap.get("funid"), platformJt);
					}
					reloadApplicationCache(session.getRequest(), oscMap.get("formName"), oscMap
							.get("unid"), oscMap.get("isNew"));
				}
			}

			// 更新缓存--------------------end
			result = "1";
		} catch (ResourceException e) {
			// Every handler rolls back all connections and leaves the result "0"; only the log
			// message differs.
			rollBack(platformJt, appJtMap);
			e.printStackTrace();
			LOG.error("获取资源缓存出错，操作用户："
					+ session.getUser().getDisplayName(), e);
		} catch (AppimplException e) {
			rollBack(platformJt, appJtMap);
			e.printStackTrace();
			LOG.error(e);
		} catch (ClassNotFoundException e) {
			rollBack(platformJt, appJtMap);
			e.printStackTrace();
			LOG.error("对象反射出错，操作用户：" + session.getUser().getDisplayName()
					+ "反射的对象：" + verifyStr, e);
		} catch (SQLException e) {
			rollBack(platformJt, appJtMap);
			e.printStackTrace();
			String sqlStr = "";
			// The SQL handler logs the statement last built, which may belong to the entry that
			// failed.
			if (sql == null) {
				sqlStr = "";
			} else {
				sqlStr = sql.toString();
			}

			LOG.error("当前操作用户为：" + session.getUser().getDisplayName() + "，SQL语句:"
					+ sqlStr, e);
		} catch (Exception e) {
			rollBack(platformJt, appJtMap);
			e.printStackTrace();
			LOG.error("当前操作用户:" + session.getUser().getDisplayName(), e);
		} finally {
			// Runs on every path, including the early returns inside the loop.
			close(platformJt, appJtMap);
		}

		return result;
	}

	/**
	 * 判断数据库类型是否为KingbaseES、Microsoft SQL Server或OSCAR
	 * 
	 * @param jt
	 * @return
	 */
	private static boolean isDbType(JdbcTemplate jt) {
		// Compares the driver-reported type name case-insensitively with three fixed names.
		// docSave uses the answer to decide whether to toggle auto-commit around the save
		// statement.
		boolean flag = false;
		if (jt.getDbType().equalsIgnoreCase("KingbaseES")
				|| jt.getDbType().equalsIgnoreCase("Microsoft SQL Server")
				|| jt.getDbType().equalsIgnoreCase("OSCAR")) {
			flag = true;

		}
		return flag;
	}

	/**
	 * 保存日志信息
	 * 
	 * @param platformJt
	 * @param olList
	 */
	public static void doOperateLog(JdbcTemplate platformJt,
			List<OperateLog> olList) {
		// A null or empty list is a no-op. A ManageException from the manager is printed and not
		// rethrown, so a logging failure does not undo the save.
		if (olList == null || olList.isEmpty()) {
			return;
		}
		OperateLogManager olm = new OperateLogManager(platformJt);
		try {
			olm.doSave(olList);
		} catch (ManageException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 批量提交更新到数据库.
	 * 
	 * @param platformJt
	 * @param appJtMap
	 * 
	 */
	public static void commit(JdbcTemplate platformJt,
			Map<String, JdbcTemplate> appJtMap) {
		// Auto-commit is set off again before committing because docSave and doTable toggle it on
		// some database types. Application connections are committed one by one before the
		// platform connection, which is committed last.
		platformJt.setAutoCommit(false);
		if (appJtMap != null && !appJtMap.isEmpty()) {
			for (String appUnid : appJtMap.keySet()) {
				appJtMap.get(appUnid).setAutoCommit(false);
				appJtMap.get(appUnid).commit();
			}
		}
		platformJt.commit();
	}

	/**
	 * 关闭数据库连接.
	 * 
	 * @param platformJt
	 * @param appJtMap
	 * 
	 */
	public static void close(JdbcTemplate platformJt,
			Map<String, JdbcTemplate> appJtMap) {
		// The platform connection is closed first; application connections are closed afterwards
		// whether or not they were committed.
		platformJt.close();
		if (appJtMap == null || appJtMap.isEmpty()) {
			return;
		}
		for (String appUnid : appJtMap.keySet()) {
			appJtMap.get(appUnid).close();
		}
	}

	/**
	 * 回滚数据，事务的回滚.
	 * 
	 * @param platformJt
	 * @param appJtMap
	 * 
	 */
	public static void rollBack(JdbcTemplate platformJt,
			Map<String, JdbcTemplate> appJtMap) {
		// Rolls back the platform connection first, then each application connection opened during
		// the batch.
		platformJt.rollback();
		if (appJtMap == null || appJtMap.isEmpty()) {
			return;
		}
		for (String appUnid : appJtMap.keySet()) {
			appJtMap.get(appUnid).rollback();
		}
	}

	/**
	 * 建表.
	 * 
	 * @param form
	 *            Form 表单信息
	 * @param platformJt
	 *            平台数据源
	 * @param appJt
	 *            业务数据源
	 * @param rc
	 *            ResourceContext 资源信息
	 * @param unid
	 *            String 文档UNID
	 * @param funid
	 *            文档的父文档的UNID
	 * @param isNew
	 *            是否新建
	 * @param params
	 *            处理参数
	 * @param session
	 *            Session 访客信息
	 * @param newTableName
	 *            String 表名
	 * @param newPKID
	 *            String 表主键
	 * @param tableCfgForm
	 *            Form 表单信息
	 * @param columnNameMap
	 *            表字段
	 * @param belongToAppUnid
	 *            所属应用Unid
	 */
	public static void doTable(Form form, JdbcTemplate platformJt,
			JdbcTemplate appJt, ResourceContext rc, String unid, String funid,
			String isNew, Map<String, String> params, Session session,
			String newTableName, String newPKID, Form tableCfgForm,
			Map<String, String> columnNameMap, String belongToAppUnid) {
		// A null form or a form without a table name does nothing. DDL is produced only for the
		// form configuration table (getTableSQL) or the item configuration table (getFieldsSQL);
		// for any other form the list stays empty.
		if (form == null || form.getNameEn() == null) {
			return;
		}
		List<String> sqls = new ArrayList<String>();
		try {
			if (form.getNameEn().equalsIgnoreCase(Form.TABLE_NAME)) {
				sqls.addAll(getTableSQL(platformJt, rc, unid, isNew, params,
						belongToAppUnid));
			} else if (form.getNameEn().equalsIgnoreCase(Item.TABLE_NAME)) {
				List<String> temSqls = getFieldsSQL(platformJt, appJt, rc, unid,
						funid, isNew, params, newTableName, newPKID, tableCfgForm,
						columnNameMap, belongToAppUnid);
				sqls.addAll(temSqls);
			}
			// Runs only when the first statement is non-empty. The statements go to the
			// application connection when one was supplied, otherwise to the platform connection.
			if (sqls != null && sqls.size() > 0 && StringUtils.isNotEmpty(sqls.get(0))) {
				if (appJt == null) {
					// For the three database types named here, auto-commit is switched on for the
					// DDL batch and switched off afterwards. The set of names differs from
					// isDbType by one.
					if (platformJt.getDbType().equalsIgnoreCase(
							"Adaptive Server Enterprise")
							|| platformJt.getDbType().equalsIgnoreCase("KingbaseES")
							|| platformJt.getDbType().equalsIgnoreCase(
									"Microsoft SQL Server")) {
						platformJt.setAutoCommit(true);
					}
					platformJt.batchUpdate(sqls);
					if (platformJt.getDbType().equalsIgnoreCase(
							"Adaptive Server Enterprise")
							|| platformJt.getDbType().equalsIgnoreCase("KingbaseES")
							|| platformJt.getDbType().equalsIgnoreCase(
									"Microsoft SQL Server")) {
						platformJt.setAutoCommit(false);
					}
				} else {
					if (appJt.getDbType().equalsIgnoreCase(
							"Adaptive Server Enterprise")
							|| appJt.getDbType().equalsIgnoreCase("KingbaseES")
							|| appJt.getDbType().equalsIgnoreCase(
									"Microsoft SQL Server")) {
						appJt.setAutoCommit(true);
					}
					appJt.batchUpdate(sqls);
					if (appJt.getDbType().equalsIgnoreCase(
							"Adaptive Server Enterprise")
							|| appJt.getDbType().equalsIgnoreCase("KingbaseES")
							|| appJt.getDbType().equalsIgnoreCase(
									"Microsoft SQL Server")) {
						appJt.setAutoCommit(false);
					}
				}
				// 记录Log表配置文件操作
				recordConfigLog(form, sqls, session, platformJt);
			}

		} catch (Exception e) {
			// Any exception, including a NumberFormatException from parsing a length, is printed
			// and not rethrown, so docSave goes on to the data statement.
			e.printStackTrace();
		}
	}

	/**
	 * 重置缓存.
	 * 
	 * @param formName
	 *            String 表单表名
	 * @param unid
	 *            String 文档Unid
	 * @param isNew
	 *            String 是否新建
	 * @param session
	 *            Session 访客信息
	 */
	public static void reloadApplicationCache(String formName, String unid,
			String isNew, Session session) {
		// Convenience overload that takes the request from the session.
		reloadApplicationCache(session.getRequest(), formName, unid, isNew);
	}

	/**
	 * 移除缓存.
	 * 
	 * @param formName
	 *            String 表单表名
	 * @param unids
	 *            String 文档Unid
	 * @param session
	 *            Session 访客信息
	 */
	public static void removeApplicationCache(String formName, String unids,
			Session session) {

		// An empty name, or no configured global items, is a no-op. Every configured item whose
		// table name matches the trimmed form name, ignoring case, receives the unids string
		// through GlobalUtils.remove.
		if (StringUtils.isEmpty(formName)) {
			return;
		}
		List<GlobalConfigItem> globalConfigItemsList = GlobalConfig.GetInstance()
				.getGlobalConfigItems();
		if (globalConfigItemsList == null || globalConfigItemsList.isEmpty()) {
			return;
		}
		GlobalConfigItem configItem = null;
		for (GlobalConfigItem globalConfigItem : globalConfigItemsList) {
			if (formName.trim().equalsIgnoreCase(globalConfigItem.getTableName())) {
				configItem = globalConfigItem;
				if (configItem != null) {
					GlobalUtils.remove(globalConfigItem, unids);
				}

			}
		}
	}

	/**
	 * 重置缓存.
	 * 
	 * @param request
	 *            UcapRequest
	 * @param formName
	 *            String 表单表名
	 * @param unid
	 *            String 文档Unid
	 * @param isNew
	 *            String 是否新建
	 */
	public static void reloadApplicationCache(UcapRequest request, String formName,
			String unid, String isNew) {

		// Same matching as removeApplicationCache, but each matching item is reset for the single
		// unid. A SessionException is printed so the remaining items are still processed.
		if (StringUtils.isEmpty(formName)) {
			return;
		}
		List<GlobalConfigItem> globalConfigItemsList = GlobalConfig.GetInstance()
				.getGlobalConfigItems();
		if (globalConfigItemsList == null || globalConfigItemsList.isEmpty()) {
			return;
		}
		GlobalConfigItem configItem = null;
		for (GlobalConfigItem globalConfigItem : globalConfigItemsList) {
			if (formName.trim().equalsIgnoreCase(globalConfigItem.getTableName())) {
				configItem = globalConfigItem;
				if (configItem != null) {
					try {
						GlobalUtils.reset(request, globalConfigItem, unid);
					} catch (SessionException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	/**
	 * 重置缓存.
	 * 
	 * @param formName
	 *            String 表单表名
	 * @param session
	 *            Session 访客信息
	 */
	public static void reloadApplicationCache(String formName, Session session) {
		// formName may list several tables separated by commas. For example,
		// "ucap_form,ucap_user," splits into two trimmed names, because String.split drops the
		// trailing empty piece. Every configured item matching any of those names is reloaded
		// through GlobalUtils.set.
		if (StringUtils.isEmpty(formName)) {
			return;
		}
		List<GlobalConfigItem> globalConfigItemsList = GlobalConfig.GetInstance()
				.getGlobalConfigItems();
		if (globalConfigItemsList == null || globalConfigItemsList.isEmpty()) {
			return;
		}
		GlobalConfigItem configItem = null;
		String[] nameArr = formName.split(",");
		for (GlobalConfigItem globalConfigItem : globalConfigItemsList) {
			for (int i = 0; i < nameArr.length; i++) {
				String fName = nameArr[i].trim();
				if (fName.equalsIgnoreCase(globalConfigItem.getTableName().trim())) {
					configItem = globalConfigItem;
					if (configItem != null) {
						GlobalUtils.set(globalConfigItem);
					}
				}
			}
		}
	}

	/**
	 * 重置缓存.
	 * 
	 * @param formName
	 *            String 表单表名
	 * @param unid
	 *            String 文档Unid
	 * @param isNew
	 *            String 是否新建
	 * @param funid
	 *            文档的父文档的UNID
	 * @param jt
	 *            JdbcTemplate 数据库源
	 */
	public static void reloadOsCache(String formName, String unid, String isNew,
			String funid, JdbcTemplate jt) {
		// Edits to child configuration rows evict their parent from a related cache rather than
		// themselves. Foreign, event and item rows evict the owning form from "ucap_form", and
		// proxy rows evict the owning user from "ucap_user". The parent id is funid when supplied;
		// otherwise it is read from the child row.
		String cacheId = "";
		String[][] result = null;
		if (formName.equalsIgnoreCase("UCAP_FORM_FOREIGN")) {
			if (StringUtils.isNotEmpty(funid)) {
				String foregignFormCache = "UCAP_FORM";
				foregignFormCache = foregignFormCache.toLowerCase();
				reloadOsCache(foregignFormCache, funid);
			} else {
				try {
					// The parent unid is read from result[1][0], that is, the second row and first
					// column of the returned array. A lookup that fails with SQLException is
					// printed and leaves the cache untouched.
					result = jt
							.queryForArray("SELECT foreign_form_unid FROM UCAP_FORM_FOREIGN "
									+ " WHERE  foreign_unid" + "='" + Utils.specialCharRep(unid) + "'");
					if (StringUtils.isNotEmpty(result[1][0])) {
						cacheId = result[1][0];
						String foregignFormCache = "UCAP_FORM";
						foregignFormCache = foregignFormCache.toLowerCase();
						reloadOsCache(foregignFormCache, cacheId);
					}

				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

		} else if (formName.equalsIgnoreCase("UCAP_FORM_EVENT")) {
			if (StringUtils.isNotEmpty(funid)) {
				String foregignFormCache = "UCAP_FORM";
				foregignFormCache = foregignFormCache.toLowerCase();
				reloadOsCache(foregignFormCache, funid);
			} else {
				try {
					result = jt
							.queryForArray("SELECT fevent_form_unid FROM UCAP_FORM_EVENT "
									+ " WHERE  fevent_unid" + "='" + Utils.specialCharRep(unid) + "'");

					if (StringUtils.isNotEmpty(result[1][0])) {
						cacheId = result[1][0];
						String foregignFormCache = "UCAP_FORM";
						foregignFormCache = foregignFormCache.toLowerCase();
						reloadOsCache(foregignFormCache, cacheId);
					}

				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

		} else if (formName.equalsIgnoreCase("UCAP_FORM_ITEM")) {
			if (StringUtils.isNotEmpty(funid)) {
				String foregignFormCache = "UCAP_FORM";
				foregignFormCache = foregignFormCache.toLowerCase();
				reloadOsCache(foregignFormCache, funid);
			} else {
				try {
					result = jt
							.queryForArray("SELECT fitem_form_unid FROM UCAP_FORM_ITEM "
									+ " WHERE  fitem_unid" + "='" + Utils.specialCharRep(unid) + "'");
					if (StringUtils.isNotEmpty(result[1][0])) {
						cacheId = result[1][0];
						String foregignFormCache = "UCAP_FORM";
						foregignFormCache = foregignFormCache.toLowerCase();
						reloadOsCache(foregignFormCache, cacheId);
					}

				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

		} else if (formName.equalsIgnoreCase("UCAP_FORM_ITEM_EVENT")) {
			// Here funid is treated as the item's unid. The item is loaded to find its form unid,
			// and that form is evicted.
			String itemId = funid;
			ItemManager itemManager = new ItemManager(jt);
			try {
				Item item = itemManager.doFindByUnid(itemId);
				if (item != null) {
					cacheId = item.getFormUnid();
					String foregignFormCache = "UCAP_FORM";
					foregignFormCache = foregignFormCache.toLowerCase();
					reloadOsCache(foregignFormCache, cacheId);
				}
			} catch (ManageException e) {
				e.printStackTrace();
			}
		} else if (formName.equalsIgnoreCase("ucap_out_proxy")) {
			if (StringUtils.isNotEmpty(funid)) {
				String foregignFormCache = "ucap_user";
				reloadOsCache(foregignFormCache, funid);
			} else {
				try {
					result = jt
							.queryForArray("SELECT proxy_user_unid FROM ucap_out_proxy"
									+ " WHERE  proxy_unid" + "='" + Utils.specialCharRep(unid) + "'");
					if (StringUtils.isNotEmpty(result[1][0])) {
						cacheId = result[1][0];
						String foregignFormCache = "ucap_user";
						reloadOsCache(foregignFormCache, cacheId);
					}

				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

		} else if (!FormResultManager.isNewDoc(isNew)) {
			reloadOsCache(formName, unid);
		}
	}

	/**
	 * 重置缓存.
	 * 
	 * @param formNameEn
	 *            String 表单表名
	 * @param unid
	 *            String 文档Unid
	 */
	public static void reloadOsCache(String formNameEn, String unid) {
		// 获取Cache
		ResourceContext rc = ResourceContext.newInstance();
		// Evicts an entry only when the resource context reports this name as its own main table.
		// For example, "ucap_form" mapped to "ucap_form" is evicted, while a name mapped to a
		// different main table is left alone. ResourceException is printed and not rethrown.
		String mainTable = rc.getMainTable(formNameEn);
		if (StringUtils.isNotEmpty(mainTable)) {
			try {
				ResourceCache resourceCache = rc.getResourceCache(formNameEn
						.toLowerCase());
				if (null != resourceCache
						&& mainTable.equalsIgnoreCase(formNameEn)) {
					resourceCache.removeResourceById(unid);
				}
			} catch (ResourceException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 拼出修改sql语句.
	 * 
	 * @param session
	 *            Session 访客信息
	 * @param unid
	 *            String 文档Unid
	 * @param itemIter
	 *            迭代器
	 * @param form
	 *            Form 表单信息
	 * @param operResult
	 *            String
	 * @param params
	 *            处理参数
	 * @param blobList
	 *            List<String> BLOB资源数据
	 * @param spellName
	 *            String 拼音
	 * @param fieldNameMap
	 *            字段名称Map
	 * @param funid
	 *            文档的父文档的UNID
	 * @param fformUnid
	 *            父表单unid
	 * @param olList
	 *            List<OperateLog> 操作日志列表
	 * @param cache
	 *            资源缓存处理接口
	 * @param formUnid
	 *            表单unid
	 * @return StringBuffer
	 */
	public static StringBuffer getUpdateSql(Session session, String unid,
			Iterator itemIter, Form form, String operResult,
			Map<String, String> params, List<String> blobList, String spellName,
			Map<String, String> fieldNameMap, String funid, String fformUnid,
			List<OperateLog> olList, ResourceCache cache, String formUnid) {

		// Builds a comma-terminated list of column=value pairs, one per submitted item. Every
		// submitted value, empty ones included, is also copied into params, which doTable reads
		// afterwards.
		StringBuffer sql_kv = new StringBuffer();
		Document doc = null;
		String operResultStr = "";
		while (itemIter.hasNext()) {
			JSONObject itemObject = (JSONObject) itemIter.next();

			String itemName = itemObject.getString("k");
			String itemValue = itemObject.getString("v");
			params.put(itemName, itemValue);
			Item item = form.getItemByNameEn(itemName);
			// With operate logging on, the stored document is loaded once and compared value by
			// value. A change of a field named 标题 from "a" to "b" adds "标题：a->b"; type "05" items
			// are recorded as "name：?->?" without their values.
			if (session.getApp() != null && session.getApp().isOperateLog()) {
				if (doc == null) {
					DocumentWrapper dw = new DocumentWrapper();
					doc = dw.getDocument(formUnid, unid, session);
				}
				String tmpItemNameCn = null;
				if (item != null) {
					tmpItemNameCn = item.getNameCn();
				}
				String tempOperResultStr = "";
				if (item != null && "05".equals(item.getType())) {
					tempOperResultStr = tmpItemNameCn + "：?->?";
				} else {
					String oldItemValue = doc.getItemValue(itemName);
					if (!StringUtils.equals(oldItemValue, itemValue)) {
						tempOperResultStr = tmpItemNameCn + "："
								+ oldItemValue + "->" + itemValue;
					}
				}
				if (StringUtils.isEmpty(operResultStr)) {
					operResultStr = tempOperResultStr;
				} else {
					operResultStr = operResultStr + "," + tempOperResultStr;
				}
			}

			// Type "05" values become a "?" placeholder whose value goes to blobList. Double and
			// number items are written unquoted after toNumberSql checks them, and all others are
			// quoted after Utils.specialCharRep.
			if (item != null && "05".equals(item.getType())) {
				sql_kv.append(itemName).append("= ?,");
				if (blobList == null)
					blobList = new ArrayList<String>();
				blobList.add(itemValue);
			} else {
				if (item != null
						&& (Item.TYPE_DOUBLE.equals(item.getType()) || Item.TYPE_NUMBER.equals(item.getType()))) {
					sql_kv.append(itemName).append("=").append(
							toNumberSql(itemValue)).append(",");
				} else {
					sql_kv.append(itemName).append("='").append(
							Utils.specialCharRep(itemValue)).append("',");
				}
			}
			// When the form has a matching spell column (for example "title" with "title_spell"
			// listed in spellName), its full spelling is set as well. Any exception here is
			// swallowed, so the spelling is skipped.
			try {
				String spellItemName = itemName + "_spell";
				spellItemName = spellItemName.toLowerCase();
				if (spellName.indexOf(spellItemName) != -1) {
					sql_kv.append(spellItemName).append("='").append(
							CnToSpellUtil.getFullSpell(itemValue)).append(
							"',");
				}
			} catch (Exception e) {
			}
		}
		// A log entry is added only when something changed. Its document id is "funid,unid" for
		// child documents and just unid otherwise.
		if (session.getApp().isOperateLog()
				&& StringUtils.isNotEmpty(operResultStr)) {
			String operUnid = funid;
			if (StringUtils.isEmpty(operUnid)) {
				operUnid = unid;
			} else {
				operUnid = operUnid + "," + unid;
			}
			OperateLog tmpOl = OperateLogWrapper.genOperateLog(session, formUnid,
					"修改", operResultStr, operUnid, "1");
			if (olList == null) {
				olList = new ArrayList<OperateLog>();
			}
			olList.add(tmpOl);
		}

		// For a child document, the parent form's foreign list is searched for the entry whose
		// relation table is this form. That entry's item unid is mapped to a column, which is set
		// to funid only if the request did not already supply a non-empty value for it.
		if (StringUtils.isNotEmpty(fformUnid) && StringUtils.isNotEmpty(funid)) {// 存在父表单及父文档
			/**
			 * 首先取出父表
			 */
			String foreignKey = "";
			Form fform = null;
			try {
				fform = (Form) cache.getResource(fformUnid);
			} catch (ResourceException e) {
				e.printStackTrace();
			}
			/**
			 * 然后在父表的外键中找出指向当前表单的外键，取其字段名
			 */
			List<Foreign> foreigns = fform.getForeigns();
			if (foreigns != null && !foreigns.isEmpty()) {// 父表存在外键
				for (Foreign foreign : foreigns) {
					if (foreign.getRelationTable().equals(formUnid)) {
						foreignKey = fieldNameMap.get(foreign.getForeignUnid());
						break;
					}
				}
			}
			if (StringUtils.isNotEmpty(foreignKey)) {// 设置表关联属性
				if (StringUtils.isEmpty(params.get(foreignKey))) {
					sql_kv.append(foreignKey).append("='").append(
							Utils.specialCharRep(funid)).append("',");
				}
			}
		}
		// The last character of the pair list (its trailing comma) is dropped before the dialect
		// adjusts backslashes. If no pair was produced, substring(0, -1) throws
		// StringIndexOutOfBoundsException, which docSave's general handler turns into a rollback.
		// The WHERE clause uses the primary item's column name from fieldNameMap.
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE ").append(form.getNameEn()).append(" SET ").append(
				getDialect().getSaveBackslashSQL(
						sql_kv.toString().substring(0, sql_kv.toString().length() - 1))).append(" WHERE ")
				.append(fieldNameMap.get(form.getPrimary())).append(" ='").append(
						Utils.specialCharRep(unid)).append("'");
		return sql;
	}

	/**
	 * 拼出新增sql语句.
	 * 
	 * @param session
	 *            Session 访客信息
	 * @param unid
	 *            String 文档Unid
	 * @param itemIter
	 *            迭代器
	 * @param form
	 *            Form 表单信息
	 * @param operResult
	 *            String
	 * @param params
	 *            处理参数
	 * @param blobList
	 *            List<String> BLOB资源数据
	 * @param spellName
	 *            String 拼音
	 * @param punidName
	 *            String
	 * @param fieldNameMap
	 *            字段名称Map
	 * @param funid
	 *            文档的父文档的UNID
	 * @param appName
	 *            String 应用名称
	 * @param fformUnid
	 *            父表单unid
	 * @param itemNameList
	 *            List<String> 字段名称列表
	 * @param olList
	 *            List<OperateLog> 操作日志列表
	 * @param cache
	 *            资源缓存处理接口
	 * @param formUnid
	 *            表单unid
	 * @return StringBuffer
	 */
	public static StringBuffer getInsertSql(Session session, String unid,
			Iterator itemIter, Form form, String operResult,
			Map<String, String> params, List<String> blobList, String spellName,
			String punidName, Map<String, String> fieldNameMap, String funid,
			String appName, String fformUnid, List<String> itemNameList,
			List<OperateLog> olList, ResourceCache cache, String formUnid) {
		// Items whose value is null or an empty string are skipped entirely, so they appear
		// neither in the column list nor in params.
		StringBuffer sql = new StringBuffer();

		StringBuffer fields = new StringBuffer();
		StringBuffer values = new StringBuffer();
		String belongToApp = null;
		while (itemIter.hasNext()) {
			JSONObject itemObject = (JSONObject) itemIter.next();
			if (itemObject.get("v") != null && !itemObject.get("v").equals("")) {
				String itemName = itemObject.getString("k");
				String itemValue = itemObject.getString("v");
				Item tmpItem = form.getItemByNameEn(itemName);
				// An item name the form does not know ends the build at once and returns the
				// still-empty buffer, so no INSERT text is produced for that entry.
				if (tmpItem == null) {
					System.out.println("系统提示找不到字段：" + itemName);
					LOG.error("系统提示找不到字段：" + itemName);
					return sql;
				}
				// operResult collects a "name=value" summary joined by commas for the operate log.
				// Type "05" items appear as "name=?".
				if (StringUtils.isEmpty(operResult)) {
					if ("05".equals(tmpItem.getType())) {
						operResult = tmpItem.getNameCn() + "=?";
					} else {
						operResult = tmpItem.getNameCn() + "=" + itemValue;
					}
				} else {

					if ("05".equals(tmpItem.getType())) {
						operResult = operResult + "," + tmpItem.getNameCn() + "=?";
					} else {
						operResult = operResult + "," + tmpItem.getNameCn() + "=" + itemValue;
					}
				}

				// fields and values are built in parallel. Every column name and every value is
				// followed by a comma, so the positions stay aligned, including the optional spell
				// column added below.
				fields.append(itemName).append(",");
				params.put(itemName, itemValue);

				if ("05".equals(tmpItem.getType())) {
					values.append("?");
					if (blobList == null)
						blobList = new ArrayList<String>();
					blobList.add(itemValue);
				} else {
					if (tmpItem != null
							&& (Item.TYPE_DOUBLE.equals(tmpItem.getType()) || Item.TYPE_NUMBER
									.equals(tmpItem.getType()))) {
						values.append(toNumberSql(itemValue));
					} else {
						values.append("'").append(
								Utils.specialCharRep(itemValue)).append("'");
					}
				}
				values.append(",");
				try {
					String spellItemName = itemName + "_spell";
					spellItemName = spellItemName.toLowerCase();
					if (spellName.indexOf(spellItemName) != -1) {
						fields.append(spellItemName).append(",");
						values.append("'").append(CnToSpellUtil.getFullSpell(itemValue)).append("',");
					}

					// Remembers a submitted value for a column ending in belong_to_app, so that
					// the session application is not filled in on top of it.
					if (itemName.toLowerCase().endsWith(
							"belong_to_app")) {
						belongToApp = itemValue;
					}
				} catch (Exception e) {
				}
			}
		}
		// After the loop, missing required columns are filled in, in this order: punid with unid,
		// the application column with the session application's punid, the foreign key with funid,
		// and the primary key with unid. Each check re-splits fields so it sees columns added by
		// the previous step, and ArrayUtils.indexOf compares names exactly, including case.
		String[] fieldsArr = fields.toString().split(",");

		if (StringUtils.isNotEmpty(punidName)) {
			if (ArrayUtils.indexOf(fieldsArr, punidName) == -1) {
				fields.append(punidName).append(",");
				values.append("'").append(Utils.specialCharRep(unid)).append("',");
			}
		}
		fieldsArr = fields.toString().split(",");
		if (StringUtils.isNotEmpty(appName)) {// 设置所属应用属性
			if (ArrayUtils.indexOf(fieldsArr, appName) == -1) {
				if (!StringUtils.isNotEmpty(belongToApp)) {
					fields.append(appName).append(",");
					values.append("'").append(session.getApp().getPunid()).append("',");
				}
			}
		}

		if (StringUtils.isNotEmpty(fformUnid) && StringUtils.isNotEmpty(funid)) {// 存在父表单及父文档
			/**
			 * 首先取出父表
			 */
			Form fform = null;
			// If fformUnid is not a form in the form cache, it is treated as a form-show unid, and
			// the form that display points to is used as the parent.
			try {
				fform = (Form) cache.getResource(fformUnid);
				if (fform==null)
				{// 从表单显示配置中取父表单
					ResourceContext rc = ResourceContext.newInstance();
					ResourceCache scache = rc.getResourceCache("formshow");
					FormShow formShow=(FormShow)scache.getResource(fformUnid);
					fform = (Form) cache.getResource(formShow.getFormUnid());
				}
			} catch (ResourceException e) {
				e.printStackTrace();
			}
			String foreignKey = FormResultManager.getForeignKey(fform, form,
					fieldNameMap);
			fieldsArr = fields.toString().split(",");
			if (StringUtils.isNotEmpty(foreignKey)) {// 设置表关联属性
				if (ArrayUtils.indexOf(fieldsArr, foreignKey) == -1) {
					fields.append(foreignKey).append(",");
					values.append("'").append(Utils.specialCharRep(funid)).append("',");
				}
			}
		}
		String primary = fieldNameMap.get(form.getPrimary());
		fieldsArr = fields.toString().split(",");
		if (StringUtils.isNotEmpty(primary)) {// 主键未提交时以文档unid补上
			if (ArrayUtils.indexOf(fieldsArr, primary) == -1) {
				fields.append(primary).append(",");
				values.append("'").append(Utils.specialCharRep(unid)).append("',");
			}
		}
		// Unlike an update, a new document is logged whenever operate logging is on, even if no
		// item produced a summary.
		if (session.getApp().isOperateLog()) {
			String operUnid = funid;
			if (StringUtils.isEmpty(operUnid)) {
				operUnid = unid;
			} else {
				operUnid = operUnid + "," + unid;
			}
			OperateLog tmpOl = OperateLogWrapper.genOperateLog(session, formUnid,
					"新增", operResult, operUnid, "1");
			if (olList == null) {
				olList = new ArrayList<OperateLog>();
			}
			olList.add(tmpOl);
		}
		// Both trailing commas are dropped. Only the values part passes through the dialect's
		// backslash handling, because the column names come from the form configuration.
		sql.append("INSERT INTO ").append(form.getNameEn()).append("(").
		append(
				fields.toString().substring(0, fields.toString().length() - 1))
				.append(") VALUES(").append(
						getDialect().getSaveBackslashSQL(
								values.toString().substring(0, values.toString().length() - 1))).append(")");
		return sql;

	}

	/**
	 * 拼出操作字段的sql语句.
	 * 
	 * @param platformJt
	 *            平台数据源
	 * @param appJt
	 *            业务数据源
	 * @param rc
	 *            ResourceContext 资源信息
	 * @param unid
	 *            String 文档UNID
	 * @param funid
	 *            文档的父文档的UNID
	 * @param isNew
	 *            是否新建
	 * @param params
	 *            处理参数
	 * @param newTableName
	 *            String 表名
	 * @param newPKID
	 *            String 表主键
	 * @param tableCfgForm
	 *            Form 表单信息
	 * @param columnNameMap
	 *            表字段
	 * @param belongToAppUnid
	 *            所属应用Unid
	 * @return String集合
	 * @throws Exception
	 * @throws ResourceException
	 * @throws ManageException
	 */
	private static List<String> getFieldsSQL(JdbcTemplate platformJt,
			JdbcTemplate appJt, ResourceContext rc, String unid, String funid,
			String isNew, Map<String, String> params, String newTableName,
			String newPKID, Form tableCfgForm, Map<String, String> columnNameMap,
			String belongToAppUnid) throws Exception, ResourceException,
			ManageException {
		// The new column's attributes come from params under the fitem_ keys, which are the
		// columns of the item configuration table just saved.
		DBTableStructure dbTable = new DBTableStructure(platformJt);
		List<String> sqls = new ArrayList<String>();
		// 字段属性
		String newColumnNameCn = params.get("fitem_name_cn");
		String newColumnName = params.get("fitem_name_en");
		String newColumnType = params.get("fitem_type");
		String newColumnLen = params.get("fitem_length");
		String newColumnIndex = params.get("fitem_index");
		// 处理字段属性为数值类型时，小数点长度
		String newColumnScale = params.get("fitem_decimal_length");
		// For a new item, funid is the unid of the owning form. Forms backed by an external data
		// source get no DDL.
		if (FormResultManager.isNewDoc(isNew)) {
			ResourceCache cfgFormCache = rc.getResourceCache("form");
			Form cfgForm = (Form) cfgFormCache.getResource(funid);
			// 用于存放数据源UNID
			String newDataSourceUnid = null;
			if (cfgForm != null) {
				newDataSourceUnid = cfgForm.getDataSourceUnid();
			}
			if (StringUtils.isNotEmpty(newDataSourceUnid)) {
				return sqls;
			}
			if (cfgForm == null) {
				cfgForm = new Form();
			}
			if (StringUtils.isNotEmpty(newTableName)) {
				cfgForm.setNameEn(newTableName);
			}
			if (StringUtils.isNotEmpty(newPKID)) {
				cfgForm.setPrimary(newPKID);
			}
			if (StringUtils.isEmpty(cfgForm.getBelongToApp())) {
				cfgForm.setBelongToApp(belongToAppUnid);
			}
			Item item = new Item();
			item.setNameCn(newColumnNameCn);
			item.setNameEn(newColumnName);
			item.setType(newColumnType);
			// Defaults for a new column: length 32, no index and 2 decimal places. A non-numeric
			// length or scale throws NumberFormatException, which doTable catches and prints.
			if (StringUtils.isEmpty(newColumnLen)) {
				newColumnLen = "32";
			}
			item.setLength(Integer.parseInt(newColumnLen));
			if (StringUtils.isEmpty(newColumnIndex)) {
				item.setIndex(false);
			} else {
				item.setIndex(StringUtil.parseBoolean(newColumnIndex));
			}
			int columnScale = 2;
			// 处理字段属性为数值类型时，小数点长度
			if (StringUtils.isNotEmpty(newColumnScale)) {
				columnScale = Integer.parseInt(newColumnScale);
			}
			item.setDecimalLength(columnScale);
			List<Item> items = new ArrayList<Item>();
			items.add(item);
			// The working form carries only the new column, so DBTableStructure generates
			// statements for that column alone.
			cfgForm.setItems(items);
			List<String> createFieldSQL = dbTable.getCreateOrUpdateSQLs(cfgForm,
					columnNameMap);
			if (createFieldSQL != null) {
				// When the table still has the placeholder column ucap_temp, a statement dropping
				// it is appended, checked on the connection that will run the DDL.
				String dropTempSql = dbTable.getDropColumnSql(cfgForm.getNameEn(),
						"ucap_temp");
				if (appJt == null) {
					if (JdbcUtils.isExistTemp(platformJt, cfgForm.getNameEn())) {
						createFieldSQL.add(dropTempSql);
					}
				} else {
					if (JdbcUtils.isExistTemp(appJt, cfgForm.getNameEn())) {
						createFieldSQL.add(dropTempSql);
					}
				}
				sqls.addAll(createFieldSQL);
			}
		} else {
			// For an edited item, the stored item row and its form give the current definition.
			// Only attributes that were actually submitted override it.
			ItemManager itemManager = new ItemManager();
			Item cfgItem = itemManager.doFindByUnid(unid);
			String formID = cfgItem.getFormUnid();
			ResourceCache cfgFormCache = rc.getResourceCache("form");
			Form cfgForm = (Form) cfgFormCache.getResource(formID);
			// 用于存放数据源UNID
			String newDataSourceUnid = cfgForm.getDataSourceUnid();
			if (StringUtils.isNotEmpty(newDataSourceUnid)) {
				return sqls;
			}
			// The shared tableCfgForm takes the form's table name, foreign keys and primary key,
			// so it describes the existing table with just this one column.
			tableCfgForm.setNameEn(cfgForm.getNameEn());
			tableCfgForm.setForeigns(cfgForm.getForeigns());
			tableCfgForm.setPrimary(cfgForm.getPrimary());
			if (StringUtils.isEmpty(tableCfgForm.getBelongToApp())) {
				tableCfgForm.setBelongToApp(belongToAppUnid);
			}
			if (StringUtils.isNotEmpty(newColumnType)) {
				cfgItem.setType(newColumnType);
			}
			if (StringUtils.isNotEmpty(newColumnLen)) {
				cfgItem.setLength(Integer.parseInt(newColumnLen));
			}
			if (StringUtils.isNotEmpty(newColumnIndex)) {
				cfgItem.setIndex(StringUtil.parseBoolean(newColumnIndex));
			}
			String oldName = cfgItem.getNameEn();
			if (StringUtils.isNotEmpty(newColumnName)) {
				cfgItem.setNameEn(newColumnName);
			}
			// Old-to-new column names are recorded, for example "title" to "doc_title", so that
			// getCreateOrUpdateSQLs can emit a rename rather than a new column. When the name is
			// unchanged, the entry maps the name to itself.
			columnNameMap.put(oldName, cfgItem.getNameEn());
			if (StringUtils.isNotEmpty(newColumnNameCn)) {
				cfgItem.setNameCn(newColumnNameCn);
			}
			List<Item> newItems = new ArrayList<Item>();
			newItems.add(cfgItem);
			tableCfgForm.setItems(newItems);
			List<String> updateFieldSQLs = dbTable.getCreateOrUpdateSQLs(
					tableCfgForm, columnNameMap);
			if (updateFieldSQLs != null) {
				sqls.addAll(updateFieldSQLs);
			}
		}
		return sqls;
	}

	/**
	 * 拼出操作表的sql语句.
	 * 
	 * @param platformJt
	 *            平台数据源
	 * @param rc
	 *            ResourceContext 资源信息
	 * @param unid
	 *            String 文档UNID
	 * @param isNew
	 *            是否新建
	 * @param params
	 *            处理参数
	 * @param belongToAppUnid
	 *            所属应用Unid
	 * @return String集合
	 * @throws Exception
	 */
	private static List<String> getTableSQL(JdbcTemplate platformJt,
			ResourceContext rc, String unid, String isNew,
			Map<String, String> params, String belongToAppUnid) throws Exception {
		DBTableStructure dbTable = new DBTableStructure(platformJt);
		List<String> sqls = new ArrayList<String>();
		// 用于存放数据源UNID
		String newDataSourceUnid = params
				.get("form_data_source_unid");
		// Form configurations that name a data source get no DDL, because the table is not managed
		// here.
		if (StringUtils.isNotEmpty(newDataSourceUnid)) {
			return sqls;
		}
		String newTableName = params.get("form_name_en");
		String newPKID = params.get("form_primary");
		// A new form configuration yields create statements for a table with only the submitted
		// name, primary key and owning application.
		if (FormResultManager.isNewDoc(isNew)) {
			Form cfgForm = new Form();
			cfgForm.setNameEn(newTableName);
			cfgForm.setPrimary(newPKID);
			cfgForm.setBelongToApp(belongToAppUnid);
			List<String> createSQL = dbTable.getCreateOrUpdateSQLs(cfgForm, null);
			if (createSQL != null) {
				sqls.addAll(createSQL);
			}
		} else {
			// An existing form configuration is compared with its cached definition. An empty
			// params map produces no statements.
			if (!params.isEmpty()) {
				ResourceCache cfgFormCache = rc.getResourceCache("form");
				// 该表单原有的配置
				Form cfgForm = (Form) cfgFormCache.getResource(unid);
				String oldTableName = cfgForm.getNameEn();
				if (StringUtils.isEmpty(cfgForm.getBelongToApp())) {
					cfgForm.setBelongToApp(belongToAppUnid);
				}
				// A submitted table name yields a rename statement plus any primary-key rename
				// statements. The working form keeps the old name so the later statements are
				// generated against it and then rewritten.
				if (StringUtils.isNotEmpty(newTableName)) {
					String updateTableNameSQL = dbTable.getUpdateTableNameSQL(
							oldTableName, newTableName);
					sqls.add(updateTableNameSQL);
					if (StringUtils.isNotEmpty(cfgForm.getPrimary())) {
						List<String> modifyPkList = dbTable.getUpdatePkName(
								oldTableName, newTableName,
								cfgForm.getPrimaryItem());
						if (modifyPkList != null && modifyPkList.size() > 0) {
							for (int i = 0; i < modifyPkList.size(); i++) {
								sqls.add(modifyPkList.get(i));
							}
						}
					}
					cfgForm.setNameEn(oldTableName);
				}
				// A submitted primary key replaces the old one. A form_primary key present with an
				// empty value clears it.
				if (StringUtils.isNotEmpty(newPKID)) {
					cfgForm.setPrimary(newPKID);
				} else if (params.containsKey("form_primary")) {
					cfgForm.setPrimary("");
				}
				List<String> createSQLs = dbTable.getCreateOrUpdateSQLs(cfgForm,
						null);
				if (createSQLs != null) {
					// After a rename, the generated statements are rewritten from the old table
					// name to the new one, because they run after the rename statement in the same
					// batch.
					if (StringUtils.isNotEmpty(newTableName)) {
						createSQLs = replace(newTableName, oldTableName,
								createSQLs);
					}
					sqls.addAll(createSQLs);
				}
			}
		}
		return sqls;
	}

	/**
	 * 字符串替换.
	 * 
	 * @param replaceValue
	 *            String 新字符串
	 * @param findValue
	 *            String 原字符串
	 * @param strs
	 *            String集合
	 * @return String集合 包含查找的字符串
	 */
	private static List<String> replace(String replaceValue, String findValue,
			List<String> strs) {
		// Statements containing both "drop" and "index" (lowercase) are kept as they are. All
		// others have every occurrence of findValue replaced, so "alter table t_old add c" with
		// t_old to t_new becomes "alter table t_new add c".
		List<String> newStrs = new ArrayList<String>();
		for (String sqlText : strs) {
			if (sqlText.contains("drop") && sqlText.contains("index")) {
				newStrs.add(sqlText);
				continue;
			}
			sqlText = StringUtils.replace(sqlText, findValue, replaceValue);
			newStrs.add(sqlText);
		}
		return newStrs;
	}

	/**
	 * 记录 Log。UCAP_ 开始的。
	 * 
	 * @param form
	 *            Form 表单信息
	 * @param sql
	 *            String SQL语句
	 * @param session
	 *            Session 访客信息
	 * @param jt
	 *            JdbcTemplate 数据库源
	 */
	public static void recordConfigLog(Form form, String sql, Session session,
			JdbcTemplate jt) {
		// Wraps a single statement in a list. An empty statement records nothing.
		if (StringUtils.isEmpty(sql)) {
			return;
		}
		List<String> sqls = new ArrayList<String>();
		sqls.add(sql);
		recordConfigLog(form, sqls, session, jt);
	}

	/**
	 * 功能描述：记录 Log。UCAP_ 开始的。
	 * 
	 * @param form
	 *            Form 表单信息
	 * @param sqls
	 *            String集合 SQL语句集合
	 * @param session
	 *            Session 访客信息
	 * @param jt
	 *            JdbcTemplate 数据库源
	 */
	public static void recordConfigLog(Form form, List<String> sqls,
			Session session, JdbcTemplate jt) {
		if (sqls == null || sqls.isEmpty()) {
			return;
		}
		// Only tables whose name starts with "ucap_", ignoring case, have their statements passed
		// to the configuration log manager together with the session and connection.
		if (form != null
				&& form.getNameEn().toLowerCase().startsWith("ucap_")) {
			ConfigLogManager clm = new ConfigLogManager();
			clm.getConfigSqls(session, sqls, jt);
		}
	}

	/**
	 * 设置版本信息.
	 * 
	 * @param platformJt
	 *            平台数据源
	 * @param jArray
	 *            自定义JSON
	 */
	private static void setVersions(JdbcTemplate platformJt, JSONArray jArray) {
		// The version statements are derived from the submitted array itself, after docSave has
		// written each entry's final unid into it. They are batched on the platform connection
		// inside the open transaction.
		VersionWrapper vm = new VersionWrapper();
		List<String> sqlList = vm.getVersionSqlsByData(jArray);
		if (sqlList != null && !sqlList.isEmpty()) {
			try {
				platformJt.batchUpdate(sqlList);
			} catch (SQLException e) {
				LOG.error(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 功能描述：按平台数据库类型获取方言
	 * 
	 * @return Dialect
	 */
	private static Dialect getDialect() {
		// Opens and closes a separate platform connection on every call just to read the database
		// type. It is called once per built INSERT or UPDATE, and the dialect is always chosen by
		// the platform type, even for statements run on an application connection.
		String dbType = null;
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		jt.open();
		dbType = jt.getDbType();
		jt.close();
		return DialectFactory.getDialect(dbType);
	}

	/**
	 * 校验数值字段的取值，非数值时抛出NumberFormatException
	 * 
	 * @param value
	 * @return String
	 */
	private static String toNumberSql(String value) {
		// A blank value becomes the quoted empty string '', so "  " yields ''. Otherwise the
		// trimmed text is returned unquoted, so " 3.50 " yields 3.50. Constructing a BigDecimal
		// only validates the text: "12a" throws NumberFormatException, which propagates out of the
		// builder into docSave's general handler and rolls back the batch.
		String num = value.trim();
		if (num.length() == 0) {
			return "''";
		}
		new BigDecimal(num);
		return num;
	}
}
