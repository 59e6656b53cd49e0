/*
 * Serves a view's self-configuration screen through one execute entry point, which reads the
 * "action" and "viewId" request parameters, loads the View for the session, and branches to a read
 * or a write. Reads return a JSONObject, or JsonUtil output; writes return null. Writes build SQL
 * strings and append the version statements from ViewManager.setVersion. They then run everything
 * through executeDb in one transaction and evict the view's cache entry by its punid. Setters call
 * resetView first, and newQuery and copyViewItems create the query row or column rows that the
 * resulting view may still lack.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.authorization.AuthorizationImpl;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.platform.authorized.view.CategoryItem;
import com.pelnetro.ucap.platform.authorized.view.SortItem;
import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.platform.authorized.view.ViewItem;
import com.pelnetro.ucap.platform.authorized.view.ViewManager;
import com.pelnetro.ucap.platform.authorized.view.query.Query;
import com.pelnetro.ucap.platform.authorized.view.query.QueryAdvancedItem;
import com.pelnetro.ucap.platform.authorized.view.query.QuerySimpleItem;
import com.pelnetro.ucap.platform.cache.dbview.DbView;
import com.pelnetro.ucap.platform.cache.dbview.DbViewItem;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.form.ItemManager;
import com.pelnetro.ucap.platform.cache.param.Param;
import com.pelnetro.ucap.platform.cache.param.ParamManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.GlobalResource;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.CnToSpellUtil;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no state besides the shared static logger, so each execute call builds its own ViewManager
 * and database templates.
 */
public class ViewSelfConfigAction implements IUcapAction {

	private static final Log LOG = LogFactory
			.getLog(ViewSelfConfigAction.class);

	/**
	 * Matches action case-insensitively, but only the first three branches trim it first. Those
	 * three work without a loaded view; every later branch also needs view to be non-null. A
	 * missing or unloadable viewId therefore makes the later branches fall through to the final
	 * return null, as does an unknown action.
	 */
	@Override
	public Object execute(UcapRequest request) throws ActionException {
		String viewId = request.getParameter("viewId");// 视图ID
		String action = request.getParameter("action");// 执行动作
		Session session = request.getSession();
		ViewManager vm = new ViewManager();
		session.setRequest(request);
		View view = null;
		try {
			// A blank or absent viewId leaves view null. A ManageException from the lookup is only
			// logged, so the request continues with view null rather than failing.
			if (viewId != null && !viewId.trim().equals("")) {
				view = vm.doFindByPunidAndSession(viewId, session, request);
			}
		} catch (ManageException e1) {
			e1.printStackTrace();
			LOG.error(e1);
		}
		// Returns {"items": arr}. When the view is missing or its source type is neither "01" nor
		// "02", arr stays null and so does the items value.
		if (action != null && action.trim().equalsIgnoreCase("getFormItemEnCn")) {// 根据视图表单或视图Dbview的唯一id获取表单字段中英文
			String formId = null;
			JSONArray arr = null;
			if (view != null && view.getSourceType() != null
					&& view.getSourceType().equals("01")) { // 自定义表单类型
				formId = view.getSourceUnid();
				ItemManager iManager = new ItemManager();
				List<Item> list = null;
				try {
					list = iManager.getItemsByFormId(formId);
					List<Item> resultList = new ArrayList<Item>();

					// Null entries are dropped while copying, so resultList holds only the form's
					// non-null items in their original order.
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							Item tmpItem = list.get(i);
							if (tmpItem != null) {
								resultList.add(tmpItem);
							}
						}
					}
					String from = request.getParameter("from");// 区分关联视图查询设置是从哪进入的
					// Items of the shared flow form are appended after the form's own items. This
					// happens only for flow views, and not when the caller passes
					// from=viewSelfCondition; a missing from parameter is treated like any other
					// entry point.
					if (view != null && view.isFlowItem()
							&& (from == null || !from.equals("viewSelfCondition"))) {
						try {
							List<Item> flowItemList = iManager
									.getItemsByFormId(Form.FLOW_FORM_ID);
							if (flowItemList != null && !flowItemList.isEmpty()) {
								for (int i = 0; i < flowItemList.size(); i++) {
									resultList.add(flowItemList.get(i));
								}
							}
						} catch (ManageException e) {
							throw new ActionException(e);
						}
					}
					arr = JSONArray.fromObject(resultList);
				} catch (ManageException e) {
					LOG.error(e);
					throw new ActionException(e);
				}
			} else if (view != null && view.getSourceType() != null
					&& view.getSourceType().equals("02")) { // 视图类型
				String dbViewId = view.getSourceUnid();
				ResourceContext rc = ResourceContext.newInstance();
				try {
					ResourceCache cache = rc
							.getResourceCache("dbview");
					// For source type "02", the source unid keys the "dbview" resource cache, and
					// the DbView's item list is serialized as it is.
					DbView dbView = (DbView) cache.getResource(dbViewId);
					List<DbViewItem> list = dbView.getDbViewItems();
					arr = JSONArray.fromObject(list);
				} catch (ResourceException e) {
					LOG.error(e);
					throw new ActionException(e);
				}
			}
			JSONObject json = new JSONObject();
			json.put("items", arr);
			return json;
		}
		else if(action != null && action.trim().equalsIgnoreCase("getFlowItems")) {//获取流程字段，为关联视图提供流程字段
			String formId = request.getParameter("flowFormId");// 流程表单ID
			// A blank or absent flowFormId falls back to Form.FLOW_FORM_ID, so a form id is always
			// passed to getItemsByFormId.
			if(formId == null || formId.trim().equals("")) {
				formId = Form.FLOW_FORM_ID;
			}
			JSONArray arr = null;
			ItemManager iManager = new ItemManager();
			List<Item> list = null;
			try {
				list = iManager.getItemsByFormId(formId);
				arr = JSONArray.fromObject(list);
			} catch (ManageException e) {
				throw new ActionException(e);
			}
			JSONObject json = new JSONObject();
			json.put("items", arr);
			return json;
		}
		else if (action != null && action.trim().equalsIgnoreCase("getSysParams")) {
			ParamManager pm = new ParamManager();
			String belongToAppId = request.getParameter("belongToAppId");//APPID
			JSONArray arr = null;
			try {
				// Parameters are looked up by session and the belongToAppId request value, which
				// is null when the parameter is not sent.
				List<Param> list = pm.doFindPara(session, belongToAppId);
				arr = JSONArray.fromObject(list);
			} catch (ManageException e) {
				throw new ActionException(e);
			}
			JSONObject json = new JSONObject();
			json.put("items", arr);
			return json;
		}
		else if (view != null && action != null
				&& action.equalsIgnoreCase("getViewCondition")) {// 获取视图过滤条件
			Map<String, String> map = new HashMap<String, String>();
			map.put("condition", view.getCondition());
			map.put("conditionCn", view.getConditionCn());
			return JsonUtil.objectToJSON(map);
		} else if (view != null && action != null
				&& action.equalsIgnoreCase("saveViewCondition")) {// 保存视图过滤条件
			// The request body is read as JSON, and both keys are fetched with getString before
			// any SQL is built.
			JSONObject json = JsonUtil.readJsonFromRequest(request);
			String condition = json.getString("condition");
			String conditionCn = json.getString("conditionCn");
			// 直接保存
			List<String> sqlList = new ArrayList<String>();
			// Single quotes are doubled so each value stays inside its SQL string literal; for
			// example, a condition name='x' is written as name=''x''. A null condition or a blank
			// conditionCn sets that column to the empty string.
			String sql = "update ucap_view set VIEW_CONDITION='";
			if (condition != null) {
				sql += condition.replaceAll("'", "''");
			}
			sql += "',VIEW_CONDITION_CN='";
			if (conditionCn != null && !conditionCn.trim().equals("")) {
				sql += conditionCn.replaceAll("'", "''");
			}
			sql += "' where VIEW_PUNID='" + viewId.replaceAll("'", "''") + "'";
			sqlList.add(sql);
			if (!sqlList.isEmpty()) {
				//根据视图信息的修改，当前修改最新的一张关联的控制表的数据的修改版本号
				List<String> versionSqlList = vm.setVersion(view.getUnid(),
						null, "0");
				// The version statements are appended after the data changes, so both run in the
				// same executeDb transaction.
				sqlList = StringUtil.composeList(sqlList, versionSqlList);
				executeDb(sqlList, session);
			}
			// Eviction runs only after executeDb returns; if executeDb throws, the cached view is
			// left in place.
			removeViewCache(viewId);
		} else if (view != null && action != null
				&& action.equalsIgnoreCase("saveViewInfo")) {// 保存视图信息
			// ViewManager.setView performs the save, and the cache is then cleared under the
			// view's punid.
			vm.setView(request, session, view);
			removeViewCache(view.getPunid());
		} else if (view != null && action != null
				&& action.equalsIgnoreCase("getViewColumns")) {// 获取视图显示列信息
			List<ViewItem> viewItemList = view.getViewItems();
			JSONObject json = new JSONObject();
			List<ViewItem> newViewItemList = new ArrayList<ViewItem>();
			// 缓存中读取所有交互动作数据
			GlobalResource itnGlobalItem = (GlobalResource) GlobalUtils
					.getResource(request, "globalInteraction");
			List<String> itnTableFields = itnGlobalItem.getTableFields();
			if (viewItemList != null) {
				for (int i = 0; i < viewItemList.size(); i++) {
					ViewItem vi = viewItemList.get(i);
					// intIndex is the position of the interaction_name column within each cached
					// interaction row. It is recomputed for every column but always has the same
					// value.
					int intIndex = itnTableFields.indexOf("interaction_name");
					if (vi.getConverseInteraction() != null
							&& !vi.getConverseInteraction().trim().equals("")) {
						List<String> itnDatas = itnGlobalItem.getData(vi
								.getConverseInteraction());

						if (itnDatas != null && !itnDatas.isEmpty()) {
							// A column that names a converse interaction gets that interaction's
							// display name from its cached row. A column whose interaction has no
							// cached row keeps its Cn value unchanged.
							vi.setConverseInteraction_Cn_(itnDatas
									.get(intIndex));
						}
					}
					newViewItemList.add(vi);
				}
			}
			JSONArray arr = JSONArray.fromObject(newViewItemList);
			json.put("viewItems", arr);
			return json;
		} else if (view != null && action != null
				&& action.equalsIgnoreCase("setViewColumn")) {// 设置视图显示列信息

			JSONArray arr = JsonUtil
					.readJsonArrayFromRequest(request, "items");
			List<ViewItem> viewColumnList = view.getViewItems();
			// From here on, tmpView is the owner that gets written to. viewColumnList still comes
			// from the loaded view, so its columns can carry a view unid other than tmpView's.
			View tmpView = vm.resetView(request, session, view);// 如果是默认视图，则需要新建一个视图放置修改信息
			List<String> sqlList = new ArrayList<String>();
			// 保存每一个字段的itemUnid,用于删除不在队列中的字段信息
			String existItemUnid = "";
			// 根据itemId及viewUnid查询是否有视图格式的字段信息
			if (arr != null && arr.size() > 0) {
				for (int i = 0; i < arr.size(); i++) {
					JSONObject json = (JSONObject) arr.get(i);
					String itemUnid = json.getString("itemUnid");
					// existItemUnid collects the submitted ids with a leading comma each; for
					// example, items a then b give ",a,b". The delete pass below searches this
					// string.
					existItemUnid += "," + itemUnid;
					ViewItem vi = null;
					boolean add = false;
					if (viewColumnList != null && !viewColumnList.isEmpty()) {
						for (int j = 0; j < viewColumnList.size(); j++) {
							ViewItem tmpVi = viewColumnList.get(j);
							if (tmpVi.getItemUnid() != null
									&& tmpVi.getItemUnid().equals(itemUnid)) {
								vi = tmpVi;
								break;
							}
						}
					}
					if (vi == null) {
						vi = new ViewItem();
						add = true;
					}
					// The submitted entry and the matched stored column (or an empty one) are
					// combined by JsonUtil.getCombineJson and rebuilt as a new ViewItem bean.
					JSONObject newJson = JsonUtil.getCombineJson(json, vi);
					vi = (ViewItem) JSONObject.toBean(newJson, ViewItem.class);
					// A column whose viewUnid is not tmpView's unid is re-pointed at tmpView and
					// flagged add, the same as a brand-new column.
					if (vi.getViewUnid() == null
							|| (!vi.getViewUnid().equals(tmpView.getUnid()))) {
						vi.setViewUnid(tmpView.getUnid());
						add = true;
					}
					// Sort order follows the array position, overriding any sort value sent: the
					// first element gets 1, the second 2, and so on.
					vi.setSort(i + 1);
					String sql = vm.getActionItemSql(vi, session, add);
					sqlList.add(sql);
				}
			}
			if (viewColumnList != null && !viewColumnList.isEmpty()) {
				for (int j = 0; j < viewColumnList.size(); j++) {
					ViewItem tmpVi = viewColumnList.get(j);
					// A stored column is deleted when its itemUnid does not occur in
					// existItemUnid. The delete targets tmpView's unid.
					if (existItemUnid == null
							|| existItemUnid.indexOf(tmpVi.getItemUnid()) < 0) {
						String delSql = "delete from " + ViewItem.TABLE_NAME
								+ " where ITEM_ITEM_UNID='"
								+ escapeSqlValue(tmpVi.getItemUnid())
								+ "' and ITEM_VIEW_UNID='" + escapeSqlValue(tmpView.getUnid())
								+ "'";
						sqlList.add(delSql);
					}
				}
			}
			// 在删除、更新或新建完毕后，对视图主表的修改进行版本控制(判断当前视图是否为自定义视图)
			if (!sqlList.isEmpty()) {
				//根据视图信息的修改，当前修改最新的一张关联的控制表的数据的修改版本号
				List<String> versionSqlList = vm.setVersion(tmpView.getUnid(),
						null, "0");
				sqlList = StringUtil.composeList(sqlList, versionSqlList);
				executeDb(sqlList, session);
			}
			// 删除视图缓存
			removeViewCache(tmpView.getPunid());
		} else if (view != null && action != null
				&& action.equalsIgnoreCase("sortViewColumn")) {// 移动视图显示列位置
			// StringUtil.parseInt turns the two request parameters into list positions within
			// tmpView's columns.
			int oldIndex = StringUtil.parseInt(request
					.getParameter("oldIndex"));
			int newIndex = StringUtil.parseInt(request
					.getParameter("newIndex"));
			View tmpView = vm.resetView(request, session, view);// 如果是默认视图，则需要新建一个视图放置修改信息
			// 根据视图，获取视图列信息
			List<ViewItem> viewItemList = tmpView.getViewItems();
			if (viewItemList == null || viewItemList.isEmpty()) {// 无视图列信息
				return null;
			}
			// When the first column's viewUnid differs from tmpView's unid, the columns are still
			// another view's. They are copied under tmpView's unid before the two updates, which
			// target rows with that unid.
			if (!viewItemList.get(0).getViewUnid().equals(tmpView.getUnid())) {// 意味着需要将公共视图的字段信息拷贝到自己新建的自定义视图中
				copyViewItems(tmpView.getPunid(), tmpView.getUnid());
			}
			// 根据newIndex和oldIndex获取两个具体的列信息
			ViewItem tmpOldVi = viewItemList.get(oldIndex);
			ViewItem tmpNewVi = viewItemList.get(newIndex);
			List<String> sqlList = new ArrayList<String>();
			String updateSql1 = "update UCAP_VIEW_ITEM set ITEM_SORT="
					+ tmpNewVi.getSort() + " where ITEM_ITEM_UNID='"
					+ escapeSqlValue(tmpOldVi.getItemUnid()) + "' and ITEM_VIEW_UNID='"
					+ escapeSqlValue(tmpView.getUnid()) + "'";
			String updateSql2 = "update UCAP_VIEW_ITEM set ITEM_SORT="
					+ tmpOldVi.getSort() + " where ITEM_ITEM_UNID='"
					+ escapeSqlValue(tmpNewVi.getItemUnid()) + "' and ITEM_VIEW_UNID='"
					+ escapeSqlValue(tmpView.getUnid()) + "'";
			sqlList.add(updateSql1);
			sqlList.add(updateSql2);
			if (sqlList != null && !sqlList.isEmpty()) {
				//根据视图信息的修改，当前修改最新的一张关联的控制表的数据的修改版本号
				List<String> versionSqlList = vm.setVersion(tmpView.getUnid(),
						null, "0");
				sqlList = StringUtil.composeList(sqlList, versionSqlList);
				executeDb(sqlList, session);
			}
			// 删除视图缓存
			removeViewCache(view.getPunid());
		} else if (view != null && action != null
				&& action.equalsIgnoreCase("getCategoryItems")) {// 获取分类字段
			// Serializes the view's stored category list under the key categoryItems.
			List<CategoryItem> categoryItemList = view.getCategoryItems();
			JSONObject json = new JSONObject();
			JSONArray arr = JSONArray.fromObject(categoryItemList);
			json.put("categoryItems", arr);
			return json;
		} else if (view != null && action != null
				&& action.equalsIgnoreCase("setCategoryItem")) {// 增加修改删除分类字段

			JSONArray arr = JsonUtil
					.readJsonArrayFromRequest(request, "items");
			List<CategoryItem> categoryItemList = view.getCategoryItems();
			// Runs the same merge, reorder, delete and version steps as setViewColumn, matched by
			// itemUnid on the category table.
			View tmpView = vm.resetView(request, session, view);// 如果是默认视图，则需要新建一个视图放置修改信息
			List<String> sqlList = new ArrayList<String>();
			String existItemUnid = "";
			if (arr != null && arr.size() > 0) {
				for (int i = 0; i < arr.size(); i++) {
					JSONObject json = (JSONObject) arr.get(i);
					String itemUnid = json.getString("itemUnid");
					existItemUnid += "," + itemUnid;
					CategoryItem ci = null;
					boolean add = false;
					if (categoryItemList != null && !categoryItemList.isEmpty()) {
						for (int j = 0; j < categoryItemList.size(); j++) {
							CategoryItem tmpCi = categoryItemList.get(j);
							if (tmpCi.getItemUnid() != null
									&& tmpCi.getItemUnid().equals(itemUnid)) {
								ci = tmpCi;
								break;
							}
						}
					}
					if (ci == null) {
						ci = new CategoryItem();
						add = true;
					}
					JSONObject newJson = JsonUtil.getCombineJson(json, ci);
					ci = (CategoryItem) JSONObject.toBean(newJson,
							CategoryItem.class);
					if (ci.getViewUnid() == null
							|| (!ci.getViewUnid().equals(tmpView.getUnid()))) {
						ci.setViewUnid(tmpView.getUnid());
						add = true;
					}
					ci.setSort(i + 1);
					String sql = vm.getActionCategoryItemSql(ci, session, add);
					sqlList.add(sql);
				}
			}
			if (categoryItemList != null && !categoryItemList.isEmpty()) {
				for (int j = 0; j < categoryItemList.size(); j++) {
					CategoryItem tmpCi = categoryItemList.get(j);
					if (existItemUnid == null
							|| existItemUnid.indexOf(tmpCi.getItemUnid()) < 0) {
						String delSql = "delete from "
								+ CategoryItem.TABLE_NAME
								+ " where VIEW_CATEGORIES_ITEM_UNID='"
								+ escapeSqlValue(tmpCi.getItemUnid())
								+ "' and VIEW_CATEGORIES_VIEW_UNID='"
								+ escapeSqlValue(tmpView.getUnid()) + "'";
						sqlList.add(delSql);
					}
				}
			}
			// 在删除、更新或新建完毕后，对视图主表的修改进行版本控制(判断当前视图是否为自定义视图)
			if (!sqlList.isEmpty()) {
				//根据视图信息的修改，当前修改最新的一张关联的控制表的数据的修改版本号
				List<String> versionSqlList = vm.setVersion(tmpView.getUnid(),
						null, "0");
				sqlList = StringUtil.composeList(sqlList, versionSqlList);
				executeDb(sqlList, session);
			}
			// 删除视图缓存
			removeViewCache(tmpView.getPunid());
		} else if (view != null && action != null
				&& action.equalsIgnoreCase("getSortItems")) {// 获取排序字段
			List<SortItem> sortItemList = view.getSortItems();
			JSONObject json = new JSONObject();
			JSONArray arr = JSONArray.fromObject(sortItemList);
			json.put("sortItems", arr);
			return json;
		} else if (view != null && action != null
				&& action.equalsIgnoreCase("setSortItem")) {// 增加修改删除排序字段

			JSONArray arr = JsonUtil
					.readJsonArrayFromRequest(request, "items");
			List<SortItem> sortItemList = view.getSortItems();
			View tmpView = vm.resetView(request, session, view);// 如果是默认视图，则需要新建一个视图放置修改信息
			List<String> sqlList = new ArrayList<String>();
			String existItemUnid = "";
			if (arr != null && arr.size() > 0) {
				for (int i = 0; i < arr.size(); i++) {
					JSONObject json = (JSONObject) arr.get(i);
					// Sort items are matched by their sortItem field, which is read from the
					// "sortItem" key of each submitted entry rather than from itemUnid.
					String itemUnid = json.getString("sortItem");
					existItemUnid += "," + itemUnid;
					SortItem si = null;
					boolean add = false;
					if (sortItemList != null && !sortItemList.isEmpty()) {
						for (int j = 0; j < sortItemList.size(); j++) {
							SortItem tmpSi = sortItemList.get(j);
							if (tmpSi.getSortItem() != null
									&& tmpSi.getSortItem().equals(itemUnid)) {
								si = tmpSi;
								break;
							}
						}
					}
					if (si == null) {
						si = new SortItem();
						add = true;
					}
					JSONObject newJson = JsonUtil.getCombineJson(json, si);
					si = (SortItem) JSONObject.toBean(newJson, SortItem.class);
					if (si.getViewUnid() == null
							|| (!si.getViewUnid().equals(tmpView.getUnid()))) {
						si.setViewUnid(tmpView.getUnid());
						add = true;
					}
					si.setSort(i + 1);
					String sql = vm.getActionSortItemSql(si, session, add);
					sqlList.add(sql);
				}
			}
			if (sortItemList != null && !sortItemList.isEmpty()) {
				for (int j = 0; j < sortItemList.size(); j++) {
					SortItem tmpSi = sortItemList.get(j);
					// Ids here are matched as whole comma-delimited tokens. ",a,b" becomes
					// ",a,b,", so a stored sort item b is kept because ",b," occurs, while a
					// stored item ab would not match and is deleted.
					if (existItemUnid == null
							|| (existItemUnid + ",").indexOf("," + tmpSi.getSortItem() + ",") < 0) {
						String delSql = "delete from " + SortItem.TABLE_NAME
								+ " where VIEW_SORT_SORT_ITEM='"
								+ escapeSqlValue(tmpSi.getSortItem())
								+ "' and VIEW_SORT_VIEW_UNID='"
								+ escapeSqlValue(tmpView.getUnid()) + "'";
						sqlList.add(delSql);
					}
				}
			}
			// 在删除、更新或新建完毕后，对视图主表的修改进行版本控制(判断当前视图是否为自定义视图)
			if (!sqlList.isEmpty()) {
				//根据视图信息的修改，当前修改最新的一张关联的控制表的数据的修改版本号
				List<String> versionSqlList = vm.setVersion(tmpView.getUnid(),
						null, "0");
				sqlList = StringUtil.composeList(sqlList, versionSqlList);
				executeDb(sqlList, session);
			}
			// 删除视图缓存
			removeViewCache(tmpView.getPunid());
		} else if (view != null && action != null
				&& action.equalsIgnoreCase("getSimpleQueryItems")) {// 获取简单查询字段
			// A view without a query yields an empty items array.
			Query query = view.getQuery();
			List<QuerySimpleItem> qsiList = null;
			if (query != null) {
				qsiList = query.getQuerySimpleItems();
			} else {
				qsiList = new ArrayList<QuerySimpleItem>();
			}
			JSONObject json = new JSONObject();
			JSONArray arr = JSONArray.fromObject(qsiList);
			json.put("items", arr);
			return json;
		} else if (view != null && action != null
				&& action.equalsIgnoreCase("setSimpleQueryItem")) {// 增加修改删除简单查询字段

			JSONArray arr = JsonUtil
					.readJsonArrayFromRequest(request, "items");
			List<QuerySimpleItem> querySimpleItemList = null;
			View tmpView = vm.resetView(request, session, view);// 如果是默认视图，则需要新建一个视图放置修改信息
			Query query = tmpView.getQuery();
			// The existing query is reused only when resetView returned the same view. Otherwise a
			// new query row is created for tmpView, querySimpleItemList stays null, and every
			// submitted item is flagged add with no deletes.
			if (query != null && tmpView.getUnid().equals(view.getUnid())) {
				querySimpleItemList = query.getQuerySimpleItems();
			} else { // 新建一个查询设置
				query = newQuery(tmpView, session);
			}
			List<String> sqlList = new ArrayList<String>();
			String existItemUnid = "";
			if (arr != null && arr.size() > 0) {
				for (int i = 0; i < arr.size(); i++) {
					JSONObject json = (JSONObject) arr.get(i);
					String itemUnid = json.getString("itemUnid");
					existItemUnid += "," + itemUnid;
					QuerySimpleItem qsi = null;
					boolean add = false;
					if (querySimpleItemList != null
							&& !querySimpleItemList.isEmpty()) {
						for (int j = 0; j < querySimpleItemList.size(); j++) {
							QuerySimpleItem tmpQsi = querySimpleItemList.get(j);
							if (tmpQsi.getItemUnid() != null
									&& tmpQsi.getItemUnid().equals(itemUnid)) {
								qsi = tmpQsi;
								break;
							}
						}
					}
					if (qsi == null) {
						qsi = new QuerySimpleItem();
						add = true;
					}
					JSONObject newJson = JsonUtil.getCombineJson(json, qsi);
					qsi = (QuerySimpleItem) JSONObject.toBean(newJson,
							QuerySimpleItem.class);
					// These items are tied to the query's unid rather than the view's. An item
					// carrying another query unid is re-pointed and flagged add.
					if (qsi.getQueryUnid() == null
							|| (!qsi.getQueryUnid().equals(query.getUnid()))) {
						qsi.setQueryUnid(query.getUnid());
						add = true;
					}
					qsi.setSort(i + 1);
					String sql = vm.getQuerySimpleItemSql(qsi, add);
					sqlList.add(sql);
				}
			}
			if (querySimpleItemList != null && !querySimpleItemList.isEmpty()) {
				for (int j = 0; j < querySimpleItemList.size(); j++) {
					QuerySimpleItem tmpQsi = querySimpleItemList.get(j);
					if (existItemUnid == null
							|| existItemUnid.indexOf(tmpQsi.getItemUnid()) < 0) {
						String delSql = "delete from "
								+ QuerySimpleItem.TABLE_NAME
								+ " where QSITEM_ITEM_UNID='"
								+ escapeSqlValue(tmpQsi.getItemUnid())
								+ "' and QSITEM_QUERY_UNID='"
								+ escapeSqlValue(query.getUnid()) + "'";
						sqlList.add(delSql);
					}
				}
			}
			// 在删除、更新或新建完毕后，对视图主表的修改进行版本控制(判断当前视图是否为自定义视图)
			if (!sqlList.isEmpty()) {
				//根据视图信息的修改，当前修改最新的一张关联的控制表的数据的修改版本号
				List<String> versionSqlList = vm.setVersion(query.getUnid(),
						null, "1");
				// Query-item changes bump the version on the query unid with type "1", whereas
				// view-level changes use the view unid with "0".
				sqlList = StringUtil.composeList(sqlList, versionSqlList);
				executeDb(sqlList, session);
			}
			// 删除视图缓存
			removeViewCache(tmpView.getPunid());
		} else if (view != null && action != null
				&& action.equalsIgnoreCase("getAdvancedQueryItems")) {// 获取高级查询字段
			Query query = view.getQuery();
			List<QueryAdvancedItem> qsiList = null;
			if (query != null) {
				qsiList = query.getQueryAdvancedItems();
			} else {
				qsiList = new ArrayList<QueryAdvancedItem>();
			}
			JSONObject json = new JSONObject();
			JSONArray arr = JSONArray.fromObject(qsiList);
			json.put("items", arr);
			return json;
		} else if (view != null && action != null
				&& action.equalsIgnoreCase("setAdvancedQueryItem")) {// 增加修改删除高级查询字段
			JSONArray arr = JsonUtil
					.readJsonArrayFromRequest(request, "items");
			List<QueryAdvancedItem> queryAdvancedItemList = null;
			View tmpView = vm.resetView(request, session, view);// 如果是默认视图，则需要新建一个视图放置修改信息
			Query query = tmpView.getQuery();
			// Applies the same reuse-or-create rule for the query as setSimpleQueryItem, here for
			// advanced items.
			if (query != null && tmpView.getUnid().equals(view.getUnid())) {
				queryAdvancedItemList = query.getQueryAdvancedItems();
			} else { // 新建一个查询设置
				query = newQuery(tmpView, session);
			}
			List<String> sqlList = new ArrayList<String>();
			String existItemUnid = "";
			if (arr != null && arr.size() > 0) {
				for (int i = 0; i < arr.size(); i++) {
					JSONObject json = (JSONObject) arr.get(i);
					String itemUnid = json.getString("itemUnid");
					existItemUnid += "," + itemUnid;
					QueryAdvancedItem qai = null;
					boolean add = false;
					if (queryAdvancedItemList != null
							&& !queryAdvancedItemList.isEmpty()) {
						for (int j = 0; j < queryAdvancedItemList.size(); j++) {
							QueryAdvancedItem tmpQai = queryAdvancedItemList
									.get(j);
							if (tmpQai.getItemUnid() != null
									&& tmpQai.getItemUnid().equals(itemUnid)) {
								qai = tmpQai;
								break;
							}
						}
					}
					if (qai == null) {
						qai = new QueryAdvancedItem();
						add = true;
					}
					JSONObject newJson = JsonUtil.getCombineJson(json, qai);
					qai = (QueryAdvancedItem) JSONObject.toBean(newJson,
							QueryAdvancedItem.class);
					if (qai.getQueryUnid() == null
							|| (!qai.getQueryUnid().equals(query.getUnid()))) {
						qai.setQueryUnid(query.getUnid());
						add = true;
					}
					qai.setSort(i + 1);
					String sql = vm.getQueryAdvancedItemSql(qai, add);
					sqlList.add(sql);
				}
			}
			if (queryAdvancedItemList != null
					&& !queryAdvancedItemList.isEmpty()) {
				for (int j = 0; j < queryAdvancedItemList.size(); j++) {
					QueryAdvancedItem tmpQai = queryAdvancedItemList.get(j);
					if (existItemUnid == null
							|| existItemUnid.indexOf(tmpQai.getItemUnid()) < 0) {
						String delSql = "delete from "
								+ QueryAdvancedItem.TABLE_NAME
								+ " where QSATEM_ITEM_UNID='"
								+ escapeSqlValue(tmpQai.getItemUnid())
								+ "' and QSATEM_QUERY_UNID='"
								+ escapeSqlValue(query.getUnid()) + "'";
						sqlList.add(delSql);
					}
				}
			}
			// 在删除、更新或新建完毕后，对视图主表的修改进行版本控制(判断当前视图是否为自定义视图)
			if (!sqlList.isEmpty()) {
				//根据视图信息的修改，当前修改最新的一张关联的控制表的数据的修改版本号
				List<String> versionSqlList = vm.setVersion(query.getUnid(),
						null, "1");
				sqlList = StringUtil.composeList(sqlList, versionSqlList);
				executeDb(sqlList, session);
			}
			// 删除视图缓存
			removeViewCache(tmpView.getPunid());
		} else if (view != null && action != null
				&& action.equalsIgnoreCase("restoreDefault")) {// 恢复视图默认设置
			// restoreType lists codes separated by commas. Per the branch comments, 01 restores
			// basic info, 02 display columns, 03 sorting, 05 advanced query and 06 categories.
			// Either 04 or 05 removes simple query items.
			String restoreType = request.getParameter("restoreType");// 恢复类型，多个用逗号相隔
			Query query = view.getQuery();
			// noPersonalQuery comes from AuthorizationImpl.isCreateDoc on the query. When it is
			// true, this restore touches no query tables.
			boolean noPersonalQuery = false;
			if (query != null) {
				noPersonalQuery = AuthorizationImpl.isCreateDoc(query, session,
						true);
			}
			List<String> sqlList = new ArrayList<String>();
			// Every delete statement is built up front, but only those selected by restoreType are
			// added. The three query deletes stay empty strings when the view has no query.
			String delSortSql = "delete from UCAP_VIEW_SORT_ITEM where VIEW_SORT_VIEW_UNID='"
					+ escapeSqlValue(view.getUnid()) + "'";

			String delViewItemSql = "delete from UCAP_VIEW_ITEM where ITEM_VIEW_UNID='"
					+ escapeSqlValue(view.getUnid()) + "'";

			String delCategoryItemSql = "delete from UCAP_VIEW_CATEGORIES_ITEM where VIEW_CATEGORIES_VIEW_UNID='"
					+ escapeSqlValue(view.getUnid()) + "'";
			String delSimpleSql = "";
			String delAdvancedSql = "";
			String delQuerySql = "";
			if (query != null) {
				delSimpleSql = "delete from UCAP_VIEW_QUERYSIMPLE_ITEM where QSITEM_QUERY_UNID='"
						+ escapeSqlValue(query.getUnid()) + "'";
				delAdvancedSql = "delete from UCAP_VIEW_QUERYADVANCED_ITEM where QSATEM_QUERY_UNID='"
						+ escapeSqlValue(query.getUnid()) + "'";
				delQuerySql = "delete from UCAP_VIEW_QUERY where QUERY_UNID='"
						+ escapeSqlValue(query.getUnid()) + "'";
			}
			// Codes are found with indexOf, so their order in the list does not matter. The
			// exception is deleting the whole view row, which needs the exact substring
			// 01,02,03,04,05,06 and a view whose unid differs from its punid.
			if (restoreType.indexOf("01") >= 0) {// 更新视图基本信息
				if (restoreType.indexOf("01,02,03,04,05,06") >= 0
						&& !view.getUnid().equals(view.getPunid())) {
					// 删除视图
					String delViewSql = "delete from UCAP_VIEW where VIEW_UNID='"
							+ escapeSqlValue(view.getUnid()) + "'";
					sqlList.add(delViewSql);
				} else {
					// 将缓存中父视图的数据更新到自定义视图中
					View sourceView = null;
					ResourceContext rc = ResourceContext.newInstance();
					try {
						ResourceCache cache = rc
								.getResourceCache("view");
						@SuppressWarnings("unchecked")
						List<View> list = (List<View>) cache.getResource(view
								.getPunid());
						// Among the views cached under the punid, the one whose unid equals its
						// punid is the source; if several match, the last one wins. A cache
						// failure is only printed.
						for (int i = 0; i < list.size(); i++) {
							View tmpView = list.get(i);
							if (tmpView.getUnid().equals(tmpView.getPunid())) {
								sourceView = tmpView;// 容器型
							}
						}
					} catch (ResourceException e) {
						e.printStackTrace();
					}
					JSONObject json = JsonUtil.objectToJSON(sourceView);
					// Copies the source view's fields onto this view's row, matched by its unid,
					// and leaves unid, queryId, belongToDepts, belongToUsers and jspUrl untouched.
					String updateSql = BeanManager
							.getUpdateSql(
									json,
									View.FIELD_PREFIX,
									View.TABLE_NAME,
									View.PK_NAME,
									view.getUnid(),
									"unid,queryId,belongToDepts,belongToUsers,jspUrl");
					sqlList.add(updateSql);
				}
			}
			// Columns, sort items and categories are deleted only for a view whose unid differs
			// from its punid.
			if (restoreType.indexOf("02") >= 0
					&& !view.getUnid().equals(view.getPunid())) {
				// 删除显示列设置
				sqlList.add(delViewItemSql);
			}
			if (restoreType.indexOf("03") >= 0
					&& !view.getUnid().equals(view.getPunid())) {
				// 删除排序设置
				sqlList.add(delSortSql);
			}
			// Simple query items are removed when 04 or 05 is requested. The query row itself is
			// removed only when both codes are present, and it is added after the advanced-item
			// delete.
			if (restoreType.indexOf("04") >= 0
					|| restoreType.indexOf("05") >= 0) {
				if (!noPersonalQuery) {
					if (StringUtils.isNotEmpty(delSimpleSql)
							&& StringUtils.isNotEmpty(delSimpleSql)) {
						sqlList.add(delSimpleSql);
					}
				}
			}
			if (restoreType.indexOf("05") >= 0 && !noPersonalQuery) {
				// 删除高级查询设置
				if (StringUtils.isNotEmpty(delAdvancedSql)
						&& StringUtils.isNotEmpty(delAdvancedSql)) {
					sqlList.add(delAdvancedSql);
				}
				if (restoreType.indexOf("04") >= 0
						&& StringUtils.isNotEmpty(delQuerySql)) {
					sqlList.add(delQuerySql);
				}

			}
			if (restoreType.indexOf("06") >= 0
					&& !view.getUnid().equals(view.getPunid())) {
				// 删除分类字段设置
				sqlList.add(delCategoryItemSql);
			}
			// When no code selected a statement, nothing runs and the cache is left alone. A
			// restore adds no version statements.
			if (!sqlList.isEmpty()) {
				executeDb(sqlList, session);
				// 删除视图缓存
				removeViewCache(view.getPunid());
			}
		}
		return null;
	}

	/**
	 * 
	 * 方法说明：创建一个查询设置，如果之前不存在
	 */
	private Query newQuery(View view, Session session) throws ActionException {
		// Builds a Query whose punid equals its freshly generated unid, taking the form type and
		// form unid from the view.
		Query query = null;
		UNIDGenerate ug = new UNIDGenerate();
		query = new Query();
		query.setUnid(ug.getUnid());
		query.setFormType(view.getFormType());
		query.setFormUnid(view.getFormUnid());
		query.setPunid(query.getUnid());
		// The name is the view name plus a fixed suffix, and nameSpell is derived from that name
		// by CnToSpellUtil.
		query.setName(view.getName() + "视图查询！");
		query.setNameSpell(CnToSpellUtil.getFullSpell(query.getName()));
		// 执行保存操作
		JSONObject json = JSONObject.fromObject(query);
		// The insert and the update of the view's view_query_id run in one executeDb call, so a
		// SQLException rolls back both. The query is returned only after they commit.
		String sql = BeanManager.getInsertSql(json, Query.FIELD_PREFIX,
				Query.TABLE_NAME, "");
		List<String> sqlList = new ArrayList<String>();
		sqlList.add(sql);
		// 更新视图对应的查询设置
		String updateViewSql = "update " + View.TABLE_NAME
				+ " set view_query_id='" + escapeSqlValue(query.getUnid())
				+ "' where view_unid='" + escapeSqlValue(view.getUnid()) + "'";
		sqlList.add(updateViewSql);
		executeDb(sqlList, session);
		return query;
	}

	/**
	 * 
	 * 方法说明：删除视图缓存
	 */
	private void removeViewCache(String punid) throws ActionException {
		// Removes the cached entry stored under the punid. A ResourceException surfaces as an
		// ActionException.
		ResourceContext rc = ResourceContext.newInstance();
		try {
			ResourceCache vcache = rc
					.getResourceCache("view");
			vcache.removeResourceById(punid);
		} catch (ResourceException e) {
			throw new ActionException(e);
		}
	}

	/**
	 * 
	 * 方法说明：拷贝视图字段信息（即将公共视图的所有字段copy一份给自定义的视图用）
	 */
	private void copyViewItems(String oldViewId, String newViewId) throws ActionException {
		// Copies every column row of the old view. Each copy gets a fresh item_unid and the new
		// view unid, and all other values are carried over.
		String selectSql = "select * from UCAP_VIEW_ITEM where ITEM_VIEW_UNID='"
				+ escapeSqlValue(oldViewId) + "'";
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		jt.open();
		try {
			List list = jt.queryForList(selectSql);
			// insert sql语句拼接
			if (list != null && !list.isEmpty()) {
				// The column list follows the first row's key order, while each row's values
				// follow that row's own key order, so the two orders must agree.
				Map map = (Map) list.get(0);
				Iterator itr = map.keySet().iterator();
				String insertSql = "insert into UCAP_VIEW_ITEM(";
				while (itr.hasNext()) {
					insertSql += ((String) itr.next()) + ",";
				}
				// Cuts the trailing comma from the column list and opens the values clause with a
				// quote.
				insertSql = insertSql.substring(0, insertSql.length() - 1)
						+ ") values('";
				List<String> sqlList = new ArrayList<String>();
				UNIDGenerate ug = new UNIDGenerate();
				for (int i = 0; i < list.size(); i++) {
					String tmpInsertSql = insertSql;
					map = (Map) list.get(i);
					itr = map.keySet().iterator();
					while (itr.hasNext()) {
						String key = (String) itr.next();
						if (key != null && key.equalsIgnoreCase("item_unid")) {
							tmpInsertSql += ug.getUnid() + "','";
						} else if (key != null
								&& key.equalsIgnoreCase("ITEM_VIEW_UNID")) {
							tmpInsertSql += escapeSqlValue(newViewId) + "','";
						} else {
							Object obj = map.get(key);
							// Every value, numbers included, is written as a quoted string literal
							// with its quotes doubled. A null is written as the empty string.
							tmpInsertSql += (obj == null ? "" : obj.toString().replace("'", "''"))
									+ "','";
						}
					}
					// Each value appends a closing quote, a comma and an opening quote. Two values
					// a and b therefore give values('a','b',' , and dropping the last two
					// characters and adding ")" yields values('a','b').
					tmpInsertSql = tmpInsertSql.substring(0,
							tmpInsertSql.length() - 2) + ")";
					sqlList.add(tmpInsertSql);
				}
				// The inserts run as one batch in a manual transaction on this method's own
				// template, separate from the later executeDb call.
				jt.setAutoCommit(false);
				jt.batchUpdate(sqlList);
				jt.commit();
			}
		} catch (SQLException e) {
			// A failed copy is rolled back, logged and rethrown, so the caller stops.
			jt.rollback();
			e.printStackTrace();
			LOG.error(e);
			throw new ActionException(e);
		} finally {
			jt.close();
			jt = null;
		}
	}

	/**
	 * 
	 * <p>
	 * 方法名：executeDb
	 * <p>
	 * 方法说明：执行sql语句数组
	 */
	private void executeDb(List<String> sqls, Session session) throws ActionException {
		// A null or empty list returns without opening a connection.
		if (sqls != null && !sqls.isEmpty()) {
			JdbcTemplate jt = JDBCTool.getPlatformDBTool();
			try {
				jt.open();
				// Auto-commit is off, so the batch and the config-log step commit or roll back
				// together.
				jt.setAutoCommit(false);
				jt.batchUpdate(sqls);
				// 因为所有历史配置记录的生成是由系统统一处理了，所以这边只需要获取SQL即可
				ConfigLogManager clm = new ConfigLogManager();
				// ConfigLogManager receives the executed statements and the same template before
				// the commit.
				clm.getConfigSqls(session, sqls, jt);
				jt.commit();
			} catch (SQLException e) {
				jt.rollback();
				e.printStackTrace();
				LOG.error(e);
				throw new ActionException(e);
			} finally {
				jt.close();
				jt = null;
			}
		}
		return;
	}

	/**
	 * 
	 * 方法说明：转义SQL字符串常量中的单引号
	 */
	private static String escapeSqlValue(String value) {
		// Doubles single quotes and returns null unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
