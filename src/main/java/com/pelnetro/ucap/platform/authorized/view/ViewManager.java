/*
 * Loads view definitions from the ucap_view family of tables and the resource caches, and builds
 * the SQL that saves views, queries and their fields. A view carries its display fields, sort
 * fields, category fields and one query with simple and advanced items. Each read builds a SELECT
 * by concatenation, passing every embedded value through escapeSqlValue. jt.queryForArray returns
 * a header row plus data rows, which a translateArrayTo* method turns into one bean per data row.
 * English field names come from a GlobalResource row, indexed by the name column's position in
 * getTableFields. Public entry points call initJdbcTemplate and recycleJdbcTemplate; the item
 * getters use jt directly and rely on their caller having opened it.
 */
package com.pelnetro.ucap.platform.authorized.view;

import com.pelnetro.ucap.authorization.AuthorizationImpl;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.platform.authorized.dict.Dictionary;
import com.pelnetro.ucap.platform.authorized.dict.DictionaryManager;
import com.pelnetro.ucap.platform.authorized.view.query.FixedQuery;
import com.pelnetro.ucap.platform.authorized.view.query.Query;
import com.pelnetro.ucap.platform.authorized.view.query.QueryAdvancedItem;
import com.pelnetro.ucap.platform.authorized.view.query.QuerySimpleItem;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.param.Param;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.GlobalResource;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The jt template used throughout is inherited from ABaseManager, not declared here. Several
 * getters (getViewItemsByViewId, getQueryByView and the others that skip initJdbcTemplate) use it
 * as they find it.
 */
public class ViewManager extends ABaseManager implements IResourceManager {
	/** 对象日志 */
	private static final Log log = LogFactory.getLog(ViewManager.class);

	/**
	 * Presets the inherited jt, so the getters that never call initJdbcTemplate can be used on
	 * their own with this template.
	 */
	public ViewManager(JdbcTemplate jt) {
		this.jt = jt;
	}

	/**
	 * Leaves jt as the base class provides it; the public methods that need a connection call
	 * initJdbcTemplate before touching it.
	 */
	public ViewManager() {
	}

	/**
	 * 功能说明 ：转义SQL字符串常量中的单引号
	 * 
	 * @param value
	 * @return
	 */
	private static String escapeSqlValue(String value) {
		// Doubling each quote lets the value sit inside a '...' literal, so O'Brien is written as
		// O''Brien and read back by the database as O'Brien. StringUtils.replace returns null for
		// a null value, which then appears as the text null when appended to a StringBuilder.
		return StringUtils.replace(value, "'", "''");
	}

	/**
	 * Returns a raw List of every View row whose view_punid equals punid, so all versions sharing
	 * that source id. Each View is filled with its display, sort and category fields and its
	 * query. The result is null, not an empty list, when no row matches.
	 */
	@SuppressWarnings("unchecked")
	public Object doFindByUnid(String punid) throws ManageException {
		// An empty or null id is rejected before any SQL is built, so callers see a
		// ManageException rather than a query for an empty key.
		if (StringUtils.isEmpty(punid)) {
			throw new ManageException("视图的源标识为空，无法获取查询对象！");
		}
		List viewList = null;
		View view = null;

		// 根据视图源标识查询所有视图版本
		String selectSql = new StringBuilder("SELECT * FROM ucap_view" + " WHERE view_punid='").append(escapeSqlValue(punid)).append("'").toString();
		try {
			// Must precede the item lookups below, because getViewItemsByViewId,
			// getSortItemsByViewId, getCategoryItemsByViewId and getQueryByView use jt without
			// opening it themselves.
			initJdbcTemplate();
			// Row 0 of the array holds the column names; translateArrayToView reads data only from
			// row 1 onward.
			String[][] rs = jt.queryForArray(selectSql);
			List list = translateArrayToView(rs);
			// viewList is still null at this point, so no matches yields null; the finally block
			// still recycles the template on this early return.
			if (list == null || list.isEmpty()) {
				return viewList;
			}
			for (int i = 0; i < list.size(); i++) {
				view = (View) list.get(i);

				if (view != null) {
					// The fallback below fires only on null, which the translate methods return
					// when the SELECT finds no data rows. If rows exist but every one is dropped
					// for lacking global field data, an empty list comes back and the punid lookup
					// is not tried.
					List<ViewItem> viewItems = getViewItemsByViewId(view.getUnid(), view.getSourceType());
					// 没有查询对应的视图字段的时候再根据视图源标识去查询
					if (viewItems == null && !view.getUnid().equals(view.getPunid())) {
						viewItems = getViewItemsByViewId(punid, view.getSourceType());
					}
					// Same two-step lookup as the display fields: first the version's own unid,
					// then the shared punid when that version has no rows of its own and is not
					// itself the source.
					List<SortItem> sortItems = getSortItemsByViewId(view.getUnid(), view.getSourceType());
					// 没有查询对应的视图排序的时候再根据视图源标识去查询
					if (sortItems == null && !view.getUnid().equals(view.getPunid())) {
						sortItems = getSortItemsByViewId(punid, view.getSourceType());
					}
					// Category fields follow the same own-unid-then-punid order as display and
					// sort fields.
					List<CategoryItem> categoryItems = getCategoryItemsByViewId(view.getUnid(), view.getSourceType());
					// 没有查询对应的视图分类的时候再根据视图源标识去查询
					if (categoryItems == null && !view.getUnid().equals(view.getPunid())) {
						categoryItems = getCategoryItemsByViewId(punid, view.getSourceType());
					}

					// 获取查询对象
					String globalResourceName = "globalFormItem";
					// The name column fitem_name_en is looked up in the globalFormItem resource,
					// and that position is passed on to the query item translators.
					String itemNameEnIndexName = "fitem_name_en";
					if (view.getSourceType() != null && view.getSourceType().equals("02")) {
					}

					// On this path the query items are always resolved against the globalFormItem
					// resource, whatever the view's source type; refreshCacheView switches to
					// globalDbViewItem for type "02".
					GlobalResource globalItem = (GlobalResource) GlobalUtils.getResource(null, globalResourceName);
					List<String> tableFields = globalItem.getTableFields();
					// index is the position of the English-name column inside each row that
					// globalItem.getData returns; it is -1 when that column name is absent from
					// getTableFields.
					int index = tableFields.indexOf(itemNameEnIndexName);
					// A null session makes getQueryByView skip filterSql, so the query row is read
					// without scope filtering and then passed to authorize with a null session.
					Query query = getQueryByView(view, null, globalItem, index);
					// 设置查询对象
					view.setQuery(query);
					// 设置视图字段列表
					view.setViewItems(viewItems);
					// 设置排序字段列表
					view.setSortItems(sortItems);
					// 设置分类字段列表
					view.setCategoryItems(categoryItems);

					// The list is created only when the first view is added, which keeps the "no
					// match returns null" rule from above.
					if (viewList == null) {
						viewList = new ArrayList();
					}
					viewList.add(view);
				}
			}
		} catch (SQLException e) {
			// The SQL text goes into both the log and the exception message, so a failed lookup
			// can be replayed by hand.
			log.error("查询失败，查询语句Sql:" + selectSql, e);
			throw new ManageException("查询失败，查询语句Sql:" + selectSql, e);
		} finally {
			// Runs on every exit, including the early return and the rethrown ManageException.
			recycleJdbcTemplate();
		}

		return viewList;
	}

	/**
	 * 功能说明 ：根据视图源标识及会话查询View对象
	 * 
	 * @param punid
	 * @param session
	 * @param request
	 * @return
	 * @throws ManageException
	 */
	public View doFindByPunidAndSession(String punid, Session session, UcapRequest request) throws ManageException {
		// Unlike doFindByUnid this reads the cached list of versions rather than the database,
		// lets AuthorizationImpl choose one for the session, and then re-resolves field names. It
		// returns null when refreshCacheView receives null.
		if (StringUtils.isEmpty(punid)) {
			throw new ManageException("视图的源标识为空，无法获取查询对象！");
		}
		View view = null;

		try {
			initJdbcTemplate();
			// 取得资源上下文
			ResourceContext rc = ResourceContext.newInstance();
			// 获取资源容器
			ResourceCache cache = rc.getResourceCache("view");
			// The "view" resource cache is keyed by the view's punid and its value is cast to a
			// List of versions.
			List list = (List) cache.getResource(punid);

			// authorize returns one Object for the session from the candidate list; it is cast to
			// View here.
			view = (View) AuthorizationImpl.authorize(session, list);

			// 转换视图需要填充的数据
			view = this.refreshCacheView(view);
		} catch (ResourceException e) {
			// Cache failures surface as ManageException; the template is still recycled in
			// finally.
			log.error(e);
			throw new ManageException(e);
		} finally {
			recycleJdbcTemplate();
		}

		return view;
	}
	
	/**
	 * 功能说明 ：根据原视图Id及指定应用查询应用视图ID
	 * 
	 * @param viewId
	 * @param appUnid
	 * @return
	 */
	public String getViewIdByAppUnidAndOriginalViewId(String viewId, String appUnid){
		//默认原视图Id
		String returnViewId = viewId;
		
		// Finds the view in app appUnid whose view_relsource_unid is viewId and returns its
		// view_punid, so a view id can be mapped to that app's copy. When several rows match, the
		// first row returned wins. With no match, or on SQLException, which is only printed, the
		// input viewId is returned unchanged.
		String selectSql = new StringBuilder("select view_punid from ucap_view where view_relsource_unid='").append(escapeSqlValue(viewId)).append("' and view_belong_to_app='").append(escapeSqlValue(appUnid)).append("'").toString();
		initJdbcTemplate();
		try {
			String[][] rs = jt.queryForArray(selectSql);
			// Length 1 means only the header row came back; rs[1][0] is the first data row's only
			// selected column, view_punid.
			if(rs != null && rs.length > 1){
				returnViewId = rs[1][0];
			}
		} catch (SQLException e){
			e.printStackTrace();
		} finally {
			recycleJdbcTemplate();
		}
		
		return returnViewId;
	}

	/**
	 * 获取视图的字段列表
	 * 
	 * @param viewId
	 * @param viewSourceType
	 *            视图来源类型，01为表单，02为数据视图
	 * @return List<ViewItem> 视图字段列表
	 * @throws ManageException
	 */
	public List<ViewItem> getViewItemsByViewId(String viewId, String viewSourceType) throws ManageException {
		// Returns null when the view has no rows, and a possibly empty list when rows exist. Rows
		// whose field is unknown to the global resource are dropped by translateArrayToViewItems.
		if (StringUtils.isEmpty(viewId)) {
			throw new ManageException("视图标识为空，无法获取视图查询字段！");
		}
		// ORDER BY ITEM_SORT keeps the display columns in their configured order; the translator
		// preserves row order when building the list.
		String selectSql = new StringBuilder("SELECT * FROM ucap_view_item where item_view_unid='").append(escapeSqlValue(viewId)).append("' order by ITEM_SORT").toString();
		List<ViewItem> list = null;

		try {
			// No initJdbcTemplate here: the caller must already have an open jt, as doFindByUnid
			// does.
			String[][] rs = jt.queryForArray(selectSql);
			list = translateArrayToViewItems(rs, viewSourceType);
		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:" + selectSql, e);
			throw new ManageException("查询失败，查询语句Sql:" + selectSql, e);
		}

		return list;
	}

	/**
	 * 获取视图的排序字段列表
	 * 
	 * @param viewId
	 * @param viewSourceType
	 *            视图来源类型，01为表单，02为数据视图
	 * @return List<SortItem> 视图排序字段列表
	 * @throws ManageException
	 */
	public List<SortItem> getSortItemsByViewId(String viewId, String viewSourceType) throws ManageException {
		// Same contract as getViewItemsByViewId: null for no rows, a filtered list otherwise, and
		// jt must already be open.
		if (StringUtils.isEmpty(viewId)) {
			throw new ManageException("视图标识为空，无法获取视图排序字段！");
		}
		// Sorted by VIEW_SORT_SORT so the sort fields keep their configured precedence.
		String selectSql = new StringBuilder(64).append("SELECT * FROM ucap_view_sort_item where view_sort_view_unid='").append(escapeSqlValue(viewId)).append("' order by VIEW_SORT_SORT").toString();
		List<SortItem> list = null;

		try {
			String[][] rs = jt.queryForArray(selectSql);
			list = translateArrayToSortItems(rs, viewSourceType);
		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:" + selectSql, e);
			throw new ManageException("查询失败，查询语句Sql:" + selectSql, e);
		}

		return list;
	}

	/**
	 * 获取视图的分类字段列表
	 * 
	 * @param viewId
	 * @param viewSourceType
	 *            视图来源类型，01为表单，02为数据视图
	 * @return List<CategoryItem> 视图分类字段列表
	 * @throws ManageException
	 */
	public List<CategoryItem> getCategoryItemsByViewId(String viewId, String viewSourceType) throws ManageException {
		// Same contract as the other item getters: null for no rows, and entries lacking global
		// field data are dropped.
		if (StringUtils.isEmpty(viewId)) {
			throw new ManageException("视图标识为空，无法获取视图分类字段！");
		}
		// Ordered by VIEW_CATEGORIES_SORT so category levels come back in configured order.
		String selectSql = new StringBuilder(64).append("SELECT * FROM ucap_view_categories_item where view_categories_view_unid='").append(escapeSqlValue(viewId)).append("' order by VIEW_CATEGORIES_SORT")
				.toString();
		List<CategoryItem> list = null;

		try {
			String[][] rs = jt.queryForArray(selectSql);
			list = translateArrayToCategoryItems(rs, viewSourceType);
		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:" + selectSql, e);
			throw new ManageException("查询失败，查询语句Sql:" + selectSql, e);
		}

		return list;
	}

	/**
	 * 根据视图的固定查询Id数组，查询出对应的固定查询列表
	 * 
	 * @param view
	 *            视图对象
	 * @return List<FixedQuery> 固定查询列表
	 * @throws ManageException
	 */
	public List<FixedQuery> getFixedQuerysByViewId(View view, Session session) throws ManageException {
		// Reads the fixed queries listed in view.getFixedQueryIds, a comma-separated list of
		// punids. The SQL is narrowed by the session's use/unuse scopes, and the rows are then
		// passed through AuthorizationImpl.authorize. Returns null when the view lists no ids.
		if (view == null) {
			throw new ManageException("视图对象为空，无法获取视图固定查询！");
		}
		List<FixedQuery> list = null;
		// An empty id string returns null without touching the database.
		if (StringUtils.isEmpty(view.getFixedQueryIds())) {
			return list;
		}
		// StringUtils.split drops empty tokens, so "A,,B," yields [A, B] and the WHERE clause
		// never gets an empty id.
		String[] str = StringUtils.split(view.getFixedQueryIds(), ",");
		if (str == null || str.length <= 0) {
			return list;
		}
		String where = "";
		for (int i = 0; i < str.length; i++) {
			// The first id starts the clause and later ids are OR-ed on, so ids A and B give
			// fixedquery_punid='A' or fixedquery_punid='B'.
			if (where == null || where.trim().equals("")) {
				where = new StringBuilder("fixedquery_punid='").append(escapeSqlValue(str[i])).append("'").toString();
				continue;
			}
			where += (" or fixedquery_punid='" + escapeSqlValue(str[i]) + "'");
		}

		// Wrapping the OR list in parentheses keeps it one group, so any condition AND-ed after it
		// applies to every listed id rather than only the last.
		String selectSql = new StringBuilder(64).append("SELECT * FROM UCAP_VIEW_FIXEDQUERY WHERE (").append(where).append(")").toString();
		// filterSql receives the names of the scope columns on UCAP_VIEW_FIXEDQUERY, so the
		// session-based restriction is expressed in SQL before the query runs.
		selectSql = AuthorizationImpl.filterSql(selectSql, session, "fixedquery_use_scopes", "fixedquery_unuse_scopes");
		try {
			String[][] rs = jt.queryForArray(selectSql);
			list = translateArrayToFixedQuery(rs);

			// The translated list is turned into a map and authorize returns the entries the
			// session may use. This is a second, object-level check after the SQL filter.
			HashMap map = (HashMap) AuthorizationImpl.tranListToMap(list);
			list = AuthorizationImpl.authorize(session, map);

		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:" + selectSql, e);
			throw new ManageException("查询失败，查询语句Sql:" + selectSql, e);
		}

		return list;
	}

	/**
	 * 功能说明 ：根据视图的查询标识查询查询对象，并根据简单查询和高级查询设置查询对象的值
	 * 
	 * @param view
	 *            视图对象
	 * @param session
	 *            登录的用户
	 * @param globalItem
	 * @param index
	 * @return Query 查询对象
	 */
	public Query getQueryByView(View view, Session session, GlobalResource globalItem, int index) throws ManageException {
		// Loads the view's single query by its query id (matched against query_punid), picks the
		// version allowed for the session, and attaches its simple and advanced items. The item
		// names are resolved through globalItem at position index. Returns null when the view has
		// no query id or no row survives authorization.
		if (view == null) {
			throw new ManageException("视图对象为空，无法获取视图查询！");
		}
		Query query = null;
		// A view without a query id has no query; null is returned and the caller stores null on
		// the view.
		if (StringUtils.isEmpty(view.getQueryId())) {
			return query;
		}

		// The view's query id is matched against query_punid, so every version of that query is
		// fetched and authorize picks one.
		String selectSql = new StringBuilder("SELECT * FROM UCAP_VIEW_QUERY WHERE query_punid='").append(escapeSqlValue(view.getQueryId())).append("'").toString();
		// Scope filtering needs a session; doFindByUnid passes null, so the query is then loaded
		// unfiltered.
		if (null != session) {
			selectSql = AuthorizationImpl.filterSql(selectSql, session, "query_use_scopes", "query_unuse_scopes");
		}
		try {
			String[][] rs = jt.queryForArray(selectSql);
			List list = translateArrayToQuery(rs);
			// translateArrayToQuery may return several versions; authorize reduces them to one
			// Query, or null when nothing applies.
			query = (Query) AuthorizationImpl.authorize(session, list);

			String sourceType = view.getSourceType();
			if (query != null) {
				// Items are looked up by the chosen version's unid first and by its punid only
				// when that returns null, meaning no rows at all.
				List<QuerySimpleItem> qsis = getQuerySimpleItemsByQuery(query.getUnid(), globalItem, index);
				if (qsis == null) {
					qsis = getQuerySimpleItemsByQuery(query.getPunid(), globalItem, index);
				}
				// sourceType is passed through so that, for "02" views, the advanced-item SQL
				// joins the db-view item table.
				List<QueryAdvancedItem> qais = getQueryAdvancedItemsByQuery(query.getUnid(), globalItem, index, session, sourceType);
				if (qais == null) {
					qais = getQueryAdvancedItemsByQuery(query.getPunid(), globalItem, index, session, sourceType);
				}
				query.setQuerySimpleItems(qsis);
				query.setQueryAdvancedItems(qais);
			}
		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:" + selectSql, e);
			throw new ManageException("查询失败，查询语句Sql:" + selectSql, e);
		}

		return query;
	}

	/**
	 * 功能说明 ：根据视图的查询标识查询视图查询字段列表
	 * 
	 * @param queryId
	 * @param globalItem
	 * @param index
	 * @return List<QuerySimpleItem> 视图查询字段列表
	 * @throws ManageException
	 */
	public List<QuerySimpleItem> getQuerySimpleItemsByQuery(String queryId, GlobalResource globalItem, int index) throws ManageException {
		// Returns null for no rows. Every row found is kept even if its field is unknown to
		// globalItem; such an item simply has no English name.
		if (StringUtils.isEmpty(queryId)) {
			throw new ManageException("视图查询标识为空，无法获取视图查询字段列表！");
		}
		List<QuerySimpleItem> list = null;
		// Ordered by qsitem_sort so the simple-query fields keep their configured order.
		String selectSql = new StringBuilder(64).append("SELECT * FROM UCAP_VIEW_QUERYSIMPLE_ITEM WHERE qsitem_query_unid='").append(escapeSqlValue(queryId)).append("' order by qsitem_sort").toString();

		try {
			String[][] rs = jt.queryForArray(selectSql);
			list = translateArrayToQuerySimpleItems(rs, globalItem, index);
		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:" + selectSql, e);
			throw new ManageException("查询失败，查询语句Sql:" + selectSql, e);
		}

		return list;
	}

	/*
	 * 根据查询ID获取高级查询项
	 */
	public List<QueryAdvancedItem> getQueryAdvancedItemsByQuery(String queryId, GlobalResource globalItem, int index, Session session, String sourceType) throws ManageException {
		// Same null-for-no-rows contract as the simple items, but rows without global field data
		// are dropped by the translator.
		if (StringUtils.isEmpty(queryId)) {
			throw new ManageException("视图查询标识为空，无法获取视图查询字段列表！");
		}
		List<QueryAdvancedItem> list = null;
		// Default form: read the advanced items for this query straight from their table, ordered
		// by qsatem_sort.
		String selectSql = new StringBuilder(64).append("SELECT * FROM UCAP_VIEW_QUERYADVANCED_ITEM WHERE qsatem_query_unid='").append(escapeSqlValue(queryId)).append("' order by qsatem_sort").toString();
		// For "02" views the inner join against ucap_db_view_item adds the dbview_item_id column,
		// which the translator uses as a second lookup key. Items with no matching db-view item
		// row are not returned at all.
		if (StringUtils.isNotEmpty(sourceType) && "02".equals(sourceType)) {
			selectSql = new StringBuilder(96).append("SELECT t1.*,t2.dbview_item_id FROM UCAP_VIEW_QUERYADVANCED_ITEM ").append("t1,ucap_db_view_item t2  WHERE ")
					.append("t1.qsatem_query_unid = '").append(escapeSqlValue(queryId)).append("' ")
					.append(" and t1.qsatem_item_unid=t2.dbvitem_unid order by t1.qsatem_sort").toString();
		}

		try {
			String[][] rs = jt.queryForArray(selectSql);
			list = translateArrayToQueryAdvancedItems(rs, globalItem, index, session);
		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:" + selectSql, e);
			throw new ManageException("查询失败，查询语句Sql:" + selectSql, e);
		}

		return list;
	}

	/*
	 * 根据查询ID获取高级查询项
	 */
	public List<QueryAdvancedItem> getQueryAdvancedItemsByQuery(String queryId, GlobalResource globalItem, int index, Session session) throws ManageException {
		// Passing "" always selects the plain single-table SQL, never the "02" join.
		return this.getQueryAdvancedItemsByQuery(queryId, globalItem, index, session, "");
	}

	/**
	 * 功能说明 ：根据视图ID获取视图显示名称列表
	 * 
	 * @param viewIds
	 *            以逗号分隔的视图标识
	 * @return String 视图显示名称列表
	 */
	public String getViewDisplayNames(String viewIds) {
		// Returns the display names of the given views joined by commas, or null for empty input,
		// no matches or a database error.
		String displayNames = null;
		if (StringUtils.isEmpty(viewIds)) {
			return displayNames;
		}

		// String.split keeps inner empty tokens, so "A,,B" sends an empty id into the IN list;
		// each id is escaped before joining.
		String[] viewId = viewIds.split(",");
		for (int i = 0; i < viewId.length; i++) {
			viewId[i] = escapeSqlValue(viewId[i]);
		}
		// StringUtil.toString builds, from the escaped ids, the text placed inside IN (...).
		String sqlViewIds = StringUtil.toString(viewId, true);

		String selectSql = new StringBuilder(64).append("select view_display_name from ucap_view where view_unid in (").append(sqlViewIds).append(")").toString();
		initJdbcTemplate();
		try {
			String[][] rs = jt.queryForArray(selectSql);
			// Length 1 means only the header row came back, so displayNames stays null.
			if (rs != null && rs.length > 1) {
				// Names are appended in the order the database returns them, as there is no ORDER
				// BY; rows "Inbox" and "Drafts" give "Inbox,Drafts".
				for (int i = 1; i < rs.length; i++) {
					if (displayNames == null) {
						displayNames = rs[i][0];
					} else {
						displayNames = displayNames + "," + rs[i][0];
					}
				}
			}
		} catch (SQLException e) {
			// The error is logged and swallowed, so callers cannot tell a failure from "no views
			// found" (both give null).
			log.error(e);
			e.printStackTrace();
		} finally {
			recycleJdbcTemplate();
		}
		return displayNames;
	}

	/**
	 * 
	 * 功能说明 ：视图方案设置
	 * 
	 * @param request
	 * @param session
	 * @param view
	 * @return
	 */
	public View resetView(UcapRequest request, Session session, View view) {
		// Copies the view as a new row when isCreateDoc reports that this session should create
		// one; otherwise returns the argument untouched without any database access.
		boolean isNew = AuthorizationImpl.isCreateDoc(view, session, false);
		if(!isNew){
			return view;
		}
		
		// The JSON round trip builds a new View from the same properties, so the new unid set
		// below does not change the caller's object.
		JSONObject json = JsonUtil.objectToJSON(view);
		view = new View();
		view = (View) JSONObject.toBean(json, View.class);

		String sql = null;
		if (isNew) {
			UNIDGenerate ug = new UNIDGenerate();
			// A fresh unid makes the insert a new row instead of clashing with the original's
			// primary key.
			view.setUnid(ug.getUnid());
			json = JSONObject.fromObject(view);
			// "jspUrl" is the same last argument getActionSql passes for both insert and update of
			// a View; keep these calls in step.
			sql = BeanManager.getInsertSql(json, View.FIELD_PREFIX,
					View.TABLE_NAME,"jspUrl");
		}

		try {
			initJdbcTemplate();
			// jt is opened here, just before use, and recycled in finally whatever the outcome.
			jt.execute(sql);
		} catch (SQLException e) {
			log.error("执行失败，语句sql：" + sql, e);
			try {
				// The ManageException is built only to be printed and wrapped, so a failed insert
				// reaches the caller as an unchecked RuntimeException.
				throw new ManageException("执行失败，语句sql：" + sql, e);
			} catch (ManageException e1) {
				e1.printStackTrace();
				throw new RuntimeException(e1);
			}
		} finally {
			recycleJdbcTemplate();
		}
		return view;
	}

	/**
	 * 
	 * 功能说明 ：查询方案设置
	 * 
	 * @param request
	 * @param session
	 * @param query
	 * @return
	 */
	public Query resetQuery(UcapRequest request, Session session, Query query) {
		// Same pattern as resetView for a Query: unchanged when isCreateDoc says no, otherwise
		// copied through JSON, given a new unid and inserted.
		boolean isNew = AuthorizationImpl.isCreateDoc(query, session, false);
		if(!isNew){
			return query;
		}
		
		// The copy comes from JSON, so the caller's Query keeps its original unid.
		JSONObject json = JsonUtil.objectToJSON(query);
		query = new Query();
		query = (Query) JSONObject.toBean(json, Query.class);

		String sql = null;
		if (isNew) {
			UNIDGenerate ug = new UNIDGenerate();
			query.setUnid(ug.getUnid());
			json = JSONObject.fromObject(query);
			// The last argument is "" here, where View inserts pass "jspUrl".
			sql = BeanManager.getInsertSql(json, Query.FIELD_PREFIX,
					Query.TABLE_NAME,"");
		}

		try {
			initJdbcTemplate();
			// A failed insert ends in a RuntimeException, as in resetView.
			jt.execute(sql);
		} catch (SQLException e) {
			log.error("执行失败，语句sql：" + sql, e);
			try {
				throw new ManageException("执行失败，语句sql：" + sql, e);
			} catch (ManageException e1) {
				e1.printStackTrace();
				throw new RuntimeException(e1);
			}
		} finally {
			recycleJdbcTemplate();
		}
		return query;
	}

	/**
	 * 
	 * 功能说明 ：视图设置
	 * 
	 * @param request
	 * @param session
	 * @param view
	 * @return
	 */
	public boolean setView(UcapRequest request, Session session, View view) {
		// Saves the view as an insert or update, chosen by getActionSql, together with the version
		// statements from setVersion. Returns true on success and false when the batch fails.
		JSONObject json = JsonUtil.readJsonFromRequest(request);
		// The request JSON and the passed view are merged by getCombineJson and rebuilt as a new
		// View, so the saved values are that combination.
		JSONObject newJson = JsonUtil.getCombineJson(json, view);
		view = (View) JSONObject.toBean(newJson, View.class);

		// getActionSql may assign a new unid to view, so it must run before setVersion, which
		// reads view.getUnid().
		String sql = getActionSql(view, session, false);

		try {
			initJdbcTemplate();
			// 设置视图版本
			List<String> versionSqlList = setVersion(view.getUnid(), jt, "0");
			if (versionSqlList != null) {
				// The insert or update goes first in the batch, so the version updates see a row
				// that already exists. For example, a new view's row must exist before its
				// view_version can be set to '1'.
				versionSqlList.add(0, sql);
				jt.batchUpdate(versionSqlList);
			} else {
				// setVersion returns null only for an empty unid; then just the save statement
				// runs.
				jt.execute(sql);
			}
		} catch (SQLException e) {
			log.error("执行失败，语句sql：" + sql, e);
			try {
				throw new ManageException("执行失败，语句sql：" + sql, e);
			} catch (ManageException e1) {
				e1.printStackTrace();
				return false;
			}
		} finally {
			recycleJdbcTemplate();
		}
		return true;
	}

	/**
	 * 
	 * 功能说明 ：设置视图SQL
	 * 
	 * @param view
	 * @param session
	 * @param isInsert
	 * @return
	 */
	public String getActionSql(View view, Session session, boolean isInsert) {
		// Mutates the view: on the create path its unid is replaced, so callers should read the id
		// back from the view after this call. isCreateDoc decides insert or update from the view,
		// the session and isInsert.
		boolean isNew = AuthorizationImpl.isCreateDoc(view, session, isInsert);
		if (isNew) {
			// The new unid also becomes the primary key value in the insert built below.
			UNIDGenerate ug = new UNIDGenerate();
			view.setUnid(ug.getUnid());
			JSONObject json = JSONObject.fromObject(view);
			return BeanManager.getInsertSql(json, View.FIELD_PREFIX,
					View.TABLE_NAME,"jspUrl");
		} else {
			// Updates target the row whose View.PK_NAME column equals view.getUnid().
			JSONObject json = JSONObject.fromObject(view);
			return BeanManager.getUpdateSql(json, View.FIELD_PREFIX,
					View.TABLE_NAME, View.PK_NAME, view.getUnid(),"jspUrl");
		}
	}

	/**
	 * 
	 * 功能说明 ：视图字段设置
	 * 
	 * @param request
	 * @param session
	 * @param view
	 * @param vi
	 * @return
	 */
	public boolean setViewItem(UcapRequest request, Session session, View view,
			ViewItem vi) {
		// Inserts a new display field when vi is null, or updates vi otherwise, in its own
		// transaction. Returns false on failure.
		boolean add = false;
		JSONObject json = JsonUtil.readJsonFromRequest(request);
		// A null vi means create: a blank item with a fresh unid is made, and add switches the SQL
		// builder to insert.
		if (vi == null) {
			vi = new ViewItem();
			UNIDGenerate ug = new UNIDGenerate();
			vi.setUnid(ug.getUnid());
			add = true;
		}
		// Request values are merged over the item, and the result is rebuilt as a new ViewItem
		// before being tied to this view.
		JSONObject newJson = JsonUtil.getCombineJson(json, vi);
		vi = (ViewItem) JSONObject.toBean(newJson, ViewItem.class);
		// The owning view is forced from the view argument, whatever the request carried.
		vi.setViewUnid(view.getUnid());
		// The sort is always the number of existing display fields plus one, even on an update: a
		// view with 3 fields gives 4, and an empty or null list gives 1.
		int sort = 1;
		if (view.getViewItems() != null && !view.getViewItems().isEmpty()) {
			sort = view.getViewItems().size() + 1;
		}
		vi.setSort(sort);

		String sql = null;
		try {
			initJdbcTemplate();
			// Auto-commit is turned off so the single statement is committed explicitly, or rolled
			// back on failure.
			jt.setAutoCommit(false);
			sql = getActionItemSql(vi, session, add);
			jt.execute(sql);
			jt.commit();
		} catch (SQLException e) {
			// Rolls back before logging, and the caller gets false rather than an exception.
			jt.rollback();
			log.error("执行失败，语句sql：" + sql, e);
			return false;
		} finally {
			recycleJdbcTemplate();
		}
		return true;
	}

	/**
	 * 
	 * 功能说明 ：设置视图字段SQL
	 * 
	 * @param vi
	 * @param session
	 * @param isNew
	 * @return
	 */
	public String getActionItemSql(ViewItem vi, Session session, boolean isNew) {
		// Builds insert SQL with a newly generated unid when isNew is true, and update SQL keyed
		// by ViewItem.PK_NAME otherwise. The session is not used.
		if (isNew) {
			UNIDGenerate ug = new UNIDGenerate();
			vi.setUnid(ug.getUnid());
			JSONObject json = JSONObject.fromObject(vi);
			// itemNameEn is set on load from the global field data rather than read from
			// ucap_view_item, and it is named in the string passed here.
			return BeanManager
					.getInsertSql(json, ViewItem.FIELD_PREFIX,
							ViewItem.TABLE_NAME,
							"itemNameEn,converseInteraction_Cn_");
		} else {
			JSONObject json = JSONObject.fromObject(vi);
			return BeanManager
					.getUpdateSql(json, ViewItem.FIELD_PREFIX,
							ViewItem.TABLE_NAME, ViewItem.PK_NAME,
							vi.getUnid(), "itemNameEn,converseInteraction_Cn_");
		}
	}

	/**
	 * 
	 * 功能说明 ：视图排序字段设置
	 * 
	 * @param request
	 * @param session
	 * @param view
	 * @param si
	 * @return
	 */
	public boolean setSortItem(UcapRequest request, Session session,
			View view, SortItem si) {
		// Same create-or-update flow as setViewItem, for sort fields, returning false on failure.
		boolean add = false;
		JSONObject json = JsonUtil.readJsonFromRequest(request);
		if (si == null) {
			si = new SortItem();
			UNIDGenerate ug = new UNIDGenerate();
			si.setUnid(ug.getUnid());
			add = true;
		}
		JSONObject newJson = JsonUtil.getCombineJson(json, si);
		si = (SortItem) JSONObject.toBean(newJson, SortItem.class);
		si.setViewUnid(view.getUnid());
		int sort = 1;
		// Sort position is the current count of sort fields plus one: two existing give 3, none
		// gives 1.
		if (view.getSortItems() != null && !view.getSortItems().isEmpty()) {
			sort = view.getSortItems().size() + 1;
		}
		si.setSort(sort);

		String sql = null;
		try {
			initJdbcTemplate();
			// One statement in an explicit transaction; rollback happens in the catch before false
			// is returned.
			jt.setAutoCommit(false);
			sql = getActionSortItemSql(si, session, add);
			jt.execute(sql);
			jt.commit();
		} catch (SQLException e) {
			jt.rollback();
			log.error("执行失败，语句sql：" + sql, e);
			try {
				throw new ManageException("执行失败，语句sql：" + sql, e);
			} catch (ManageException e1) {
				e1.printStackTrace();
				return false;
			}
		} finally {
			recycleJdbcTemplate();
		}
		return true;
	}

	/**
	 * 
	 * 功能说明 ：设置视图排序字段SQL
	 * 
	 * @param si
	 * @param session
	 * @param isNew
	 * @return
	 */
	public String getActionSortItemSql(SortItem si, Session session,
			boolean isNew) {
		// Insert with a fresh unid when isNew is true, else an update keyed by SortItem.PK_NAME;
		// itemNameEn is named in the string passed. The session is not used.
		if (isNew) {
			UNIDGenerate ug = new UNIDGenerate();
			si.setUnid(ug.getUnid());
			JSONObject json = JSONObject.fromObject(si);
			return BeanManager.getInsertSql(json, SortItem.FIELD_PREFIX,
					SortItem.TABLE_NAME, "itemNameEn");
		} else {
			JSONObject json = JSONObject.fromObject(si);
			return BeanManager.getUpdateSql(json, SortItem.FIELD_PREFIX,
					SortItem.TABLE_NAME, SortItem.PK_NAME, si.getUnid(),
					"itemNameEn");
		}
	}

	/**
	 * 
	 * 功能说明 ：设置视图分类字段SQL
	 * 
	 * @param ci
	 * @param session
	 * @param isNew
	 * @return
	 */
	public String getActionCategoryItemSql(CategoryItem ci, Session session,
			boolean isNew) {
		// Same insert/update choice for category fields, keyed by CategoryItem.PK_NAME; the
		// session is not used.
		if (isNew) {
			UNIDGenerate ug = new UNIDGenerate();
			ci.setUnid(ug.getUnid());
			JSONObject json = JSONObject.fromObject(ci);
			return BeanManager.getInsertSql(json, CategoryItem.FIELD_PREFIX,
					CategoryItem.TABLE_NAME, "itemNameEn");
		} else {
			JSONObject json = JSONObject.fromObject(ci);
			return BeanManager.getUpdateSql(json, CategoryItem.FIELD_PREFIX,
					CategoryItem.TABLE_NAME, CategoryItem.PK_NAME,
					ci.getUnid(), "itemNameEn");
		}
	}

	/**
	 * 
	 * 功能说明 ：设置简单查询字段SQL
	 * 
	 * @param qsi
	 * @param isNew
	 * @return
	 */
	public String getQuerySimpleItemSql(QuerySimpleItem qsi, boolean isNew) {
		// Insert with a new unid when isNew is true, otherwise an update by
		// QuerySimpleItem.PK_NAME, with "" as the last argument.
		if (isNew) {
			UNIDGenerate ug = new UNIDGenerate();
			qsi.setUnid(ug.getUnid());
			JSONObject json = JSONObject.fromObject(qsi);
			return BeanManager.getInsertSql(json, QuerySimpleItem.FIELD_PREFIX,
					QuerySimpleItem.TABLE_NAME, "");
		} else {
			JSONObject json = JSONObject.fromObject(qsi);
			return BeanManager.getUpdateSql(json, QuerySimpleItem.FIELD_PREFIX,
					QuerySimpleItem.TABLE_NAME, QuerySimpleItem.PK_NAME,
					qsi.getUnid(), "");
		}
	}

	/**
	 * 
	 * 功能说明 ：设置高级查询字段SQL
	 * 
	 * @param qai
	 * @param isNew
	 * @return
	 */
	public String getQueryAdvancedItemSql(QueryAdvancedItem qai, boolean isNew) {
		// Same insert/update choice for advanced query items. Of the names listed, all but
		// dictionaryType are filled on load by translateArrayToQueryAdvancedItems from global
		// field data or dictionary lookups, not read from the item table.
		if (isNew) {
			UNIDGenerate ug = new UNIDGenerate();
			qai.setUnid(ug.getUnid());
			JSONObject json = JSONObject.fromObject(qai);
			return BeanManager
					.getInsertSql(
							json,
							QueryAdvancedItem.FIELD_PREFIX,
							QueryAdvancedItem.TABLE_NAME,
							"dataType,optionValue,dataSource,columnMap,isSingle,dictionaryType");
		} else {
			JSONObject json = JSONObject.fromObject(qai);
			return BeanManager
					.getUpdateSql(
							json,
							QueryAdvancedItem.FIELD_PREFIX,
							QueryAdvancedItem.TABLE_NAME,
							QueryAdvancedItem.PK_NAME,
							qai.getUnid(),
							"dataType,optionValue,dataSource,columnMap,isSingle,dictionaryType");
		}
	}

	/**
	 * 
	 * 功能说明 ：设置视图或查询版本
	 * 
	 * @param unid
	 *            视图或查询标识
	 * @param jt
	 * @param type
	 *            0-视图；其他-查询
	 * @return 
	 */
	public List<String> setVersion(String unid, JdbcTemplate jt, String type) {
		List<String> sqlList = null;
		// A null or empty unid returns null, and setView then runs only its save statement.
		if(StringUtils.isEmpty(unid)){
			return sqlList;
		}
		// Escaped once here because unid is pasted into several literals below.
		unid = escapeSqlValue(unid);
		
		String dbType = null;
		// With no template the platform tool is opened only to read the database type and is
		// closed again; the jt parameter hides the inherited field inside this method.
		if (jt == null) {
			jt = JDBCTool.getPlatformDBTool();
			jt.open();
			dbType = jt.getDbType();
			jt.close();
		} else {
			dbType = jt.getDbType();
		}
		// The dialect supplies string-to-number and number-to-string conversions, since the
		// version columns hold text.
		Dialect dialect = DialectFactory.getDialect(dbType);
		String sql1 = null;
		String sql2 = null;
		String sql3 = null;
		String commonWhere = null;
		// Type "0" targets ucap_view; any other value, including null, targets ucap_view_query.
		if (type != null && type.equals("0")) {
			// Bumps a non-empty view_version by one through the dialect conversions. With
			// commonWhere appended, this applies only to the main version (view_unid=view_punid)
			// that has no other source: "3" becomes "4".
			sql1 = "update ucap_view set view_version="
					+ dialect.numToStr(dialect.strToNum("view_version")
							+ "+1")
					+ " where (view_version!='' and view_version is not null)";
			// Starts a missing version at '1'. Placed after the bump in the list, so an empty
			// version becomes 1 and is not then bumped to 2.
			sql2 = "update ucap_view set view_version='1' where (view_version is null or view_version='')";
			// For a main version copied from another source (view_relsource_unid set and
			// different), the version is left as is and view_modified is set to '1'. At most one
			// of the two branches can match a given row.
			sql3 = "update ucap_view set view_modified='1' where view_unid=view_punid and view_unid='"
					+ unid
					+ "' and (view_unid<>view_relsource_unid and view_relsource_unid is not null)";
			// Restricts the two version statements to the row for unid that is its own punid and
			// is its own source, or has none. Copied views are handled by sql3 instead.
			commonWhere = " and view_unid=view_punid and view_unid='"
					+ unid
					+ "' and (view_unid=view_relsource_unid or view_relsource_unid is null or view_relsource_unid='')";
		} else {
			// Query branch: same three steps on ucap_view_query, with the query_unid restriction
			// both in the statement and in commonWhere.
			sql1 = "update ucap_view_query set query_version="
					+ dialect.numToStr(dialect.strToNum("query_version")
							+ "+1")
					+ " where (query_version!='' and query_version is not null) and query_unid='"
					+ unid + "'";
			sql2 = "update ucap_view_query set query_version='1' where (query_version is null or query_version='') and query_unid='"
					+ unid + "'";
			sql3 = "update ucap_view_query set query_modified='1' where query_unid=query_punid and query_unid='"
					+ unid
					+ "' and (query_unid<>query_relsource_unid and query_relsource_unid is not null)";
			commonWhere = " and query_unid=query_punid and query_unid='"
					+ unid
					+ "' and (query_unid=query_relsource_unid or query_relsource_unid is null or query_relsource_unid='')";
		}

		// Order is bump, then initialise, then mark modified; setView places its save statement in
		// front of these.
		sqlList = new ArrayList<String>();
		sqlList.add(sql1 + commonWhere);
		sqlList.add(sql2 + commonWhere);
		sqlList.add(sql3);
		return sqlList;
	}

	/**
	 * 
	 * 功能说明 ：根据二维数组转换成视图List
	 * 
	 * @param rs
	 * @return List<View> 视图对象列表
	 */
	private List translateArrayToView(String[][] rs) {
		// Builds one View per data row; a null array or one holding only the header row returns
		// null.
		List list = null;
		if (rs == null || rs.length <= 1) {
			return list;
		}

		list = new ArrayList();
		// Column positions are found once from the header row; ArrayUtils.indexOf gives -1 for a
		// missing column, and every setter below is guarded so missing columns leave the View's
		// defaults.
		String[] columnNames = rs[0];
		int unidIndex = ArrayUtils.indexOf(columnNames, "view_unid");
		int nameIndex = ArrayUtils.indexOf(columnNames, "view_name");
		int displayNameIndex = ArrayUtils.indexOf(columnNames,
				"view_display_name");
		int spellIndex = ArrayUtils.indexOf(columnNames,
				"view_display_name_spell");
		int openIndex = ArrayUtils.indexOf(columnNames, "view_open");
		int editIndex = ArrayUtils.indexOf(columnNames, "view_edit");
		int conditionIndex = ArrayUtils.indexOf(columnNames, "view_condition");
		int conditionCnIndex = ArrayUtils.indexOf(columnNames,
				"view_condition_cn");
		int queryIdIndex = ArrayUtils.indexOf(columnNames, "view_query_id");
		int queryIdsIndex = ArrayUtils
				.indexOf(columnNames, "view_fixed_query_ids");
		int typeIndex = ArrayUtils.indexOf(columnNames, "view_type");
		int previewTypeIndex = ArrayUtils.indexOf(columnNames,
				"view_preview_type");
		int formTypeIndex = ArrayUtils.indexOf(columnNames, "view_form_type");
		int formUnidIndex = ArrayUtils.indexOf(columnNames, "view_form_unid");
		int positionIndex = ArrayUtils.indexOf(columnNames,
				"view_check_position");
		int openJsIndex = ArrayUtils.indexOf(columnNames, "view_open_js");
		int messageTypeIndex = ArrayUtils.indexOf(columnNames,
				"view_message_type");
		int messageIndex = ArrayUtils.indexOf(columnNames, "view_message");
		int linkIndex = ArrayUtils.indexOf(columnNames, "view_simple_link");
		int sourceTypeIndex = ArrayUtils.indexOf(columnNames,
				"view_source_type");
		int sourceUnidIndex = ArrayUtils
				.indexOf(columnNames, "view_source_unid");
		int titleIndex = ArrayUtils.indexOf(columnNames, "view_display_title");
		int pictureIndex = ArrayUtils.indexOf(columnNames,
				"view_prefix_picture");
		int columnTitleIndex = ArrayUtils.indexOf(columnNames,
				"view_display_column_title");
		int widthIndex = ArrayUtils.indexOf(columnNames, "view_width");
		int pageSizeIndex = ArrayUtils.indexOf(columnNames, "view_page_size");
		int turnPageIndex = ArrayUtils.indexOf(columnNames, "view_turn_page");
		int countTypeIndex = ArrayUtils.indexOf(columnNames, "view_count_type");
		int countPositionIndex = ArrayUtils.indexOf(columnNames,
				"view_count_position");
		int categoriesIndex = ArrayUtils
				.indexOf(columnNames, "view_categories");
		int flowItemIndex = ArrayUtils.indexOf(columnNames, "view_flow_item");
		int useItemIndex = ArrayUtils.indexOf(columnNames, "view_user_item");
		int relationIndex = ArrayUtils.indexOf(columnNames, "view_user_relation");
		int useScopesIndex = ArrayUtils.indexOf(columnNames, "view_use_scopes");
		int unuseScopesIndex = ArrayUtils.indexOf(columnNames,
				"view_unuse_scopes");
		int conditionTypeIndex = ArrayUtils.indexOf(columnNames,
				"view_condition_type");
		int pictureHeightIndex = ArrayUtils.indexOf(columnNames,
				"view_breviary_picture_height");
		int pictureWidthIndex = ArrayUtils.indexOf(columnNames,
				"view_breviary_picture_width");
		int pictureSizeIndex = ArrayUtils.indexOf(columnNames,
				"view_breviary_picture_size");
		int rowSizeIndex = ArrayUtils
				.indexOf(columnNames, "view_each_row_size");
		int sonViewIndex = ArrayUtils.indexOf(columnNames, "view_son_view");
		int sonViewUnidsIndex = ArrayUtils.indexOf(columnNames,
				"view_son_view_unids");
		int belongToAppIndex = ArrayUtils.indexOf(columnNames,
				"view_belong_to_app");
		int punidIndex = ArrayUtils.indexOf(columnNames, "view_punid");
		int deptsIndex = ArrayUtils.indexOf(columnNames,
				"view_belong_to_depts");
		int usersIndex = ArrayUtils.indexOf(columnNames,
				"view_belong_to_users");
		int addRowsIndex = ArrayUtils.indexOf(columnNames, "view_add_rowjs");
		int loadjsIndex = ArrayUtils.indexOf(columnNames, "view_loadjs");
		int selectedIndex = ArrayUtils.indexOf(columnNames,
				"view_onlysave_selected");
		int opendocTypeIndex = ArrayUtils.indexOf(columnNames,
				"view_opendoc_type");
		int newdocTypeIndex = ArrayUtils.indexOf(columnNames,
				"view_newdoc_type");
		int embellishJsNameIndex = ArrayUtils.indexOf(columnNames,
				"view_embellish_js_name");
		int saveValidateJsNameIndex = ArrayUtils.indexOf(columnNames,
				"view_save_validate_js_name");
		int previewSizeIndex = ArrayUtils.indexOf(columnNames,
				"view_preview_size");
		
		int relUnidIndex = ArrayUtils.indexOf(columnNames,
		"view_relsource_unid");
		
		int relAppIndex = ArrayUtils.indexOf(columnNames,
		"view_relsource_app");
		
		int relModuleIndex = ArrayUtils.indexOf(columnNames,
		"view_relsource_module");
		int moduleIndex = ArrayUtils.indexOf(columnNames,
		"view_module_unid");
		int publicTypeIndex = ArrayUtils.indexOf(columnNames,
				"view_public_type");

		// Starts at 1 because row 0 holds the column names.
		for (int i = 1; i < rs.length; i++) {
			View view = new View();
			
			if (opendocTypeIndex >= 0) {
				view.setOpendocType(rs[i][opendocTypeIndex]);
			}
			
			if (newdocTypeIndex >= 0) {
				view.setNewdocType(rs[i][newdocTypeIndex]);
			}
			
			if (unidIndex >= 0) {
				view.setUnid(rs[i][unidIndex]);
			}
			if (nameIndex >= 0) {
				view.setName(rs[i][nameIndex]);
			}
			if (displayNameIndex >= 0) {
				view.setDisplayName(rs[i][displayNameIndex]);
			}
			if (spellIndex >= 0) {
				view.setDisplayNameSpell(rs[i][spellIndex]);
			}

			if (openIndex >= 0) {
				view.setOpen(StringUtil.parseBoolean(rs[i][openIndex]));
			}
			if (editIndex >= 0) {
				view.setEdit(StringUtil.parseBoolean(rs[i][editIndex]));
			}
			if (conditionIndex >= 0) {
				// view_condition is stored with each occurrence of the first marker string
				// replaced by the second before it reaches the View.
				view.setCondition(StringUtils.replace(rs[i][conditionIndex], "~!@DZ@!~", "~!@UR@!~"));
			}
			if (conditionCnIndex >= 0) {
				view.setConditionCn(rs[i][conditionCnIndex]);
			}
			if (queryIdIndex >= 0) {
				view.setQueryId(rs[i][queryIdIndex]);
			}
			if (queryIdsIndex >= 0) {
				view.setFixedQueryIds(rs[i][queryIdsIndex]);
			}
			if (typeIndex >= 0) {
				view.setType(rs[i][typeIndex]);
			}
			if (previewTypeIndex >= 0) {
				view.setPreviewType(rs[i][previewTypeIndex]);
			}
			if (formTypeIndex >= 0) {
				view.setFormType(rs[i][formTypeIndex]);
			}
			if (formUnidIndex >= 0) {
				view.setFormUnid(rs[i][formUnidIndex]);
			}
			if (positionIndex >= 0) {
				view.setCheckPosition(rs[i][positionIndex]);
			}
			if (openJsIndex >= 0) {
				view.setOpenJs(rs[i][openJsIndex]);
			}
			if (messageTypeIndex >= 0) {
				view.setMessageType(rs[i][messageTypeIndex]);
			}
			if (messageIndex >= 0) {
				view.setMessage(rs[i][messageIndex]);
			}
			if (linkIndex >= 0) {
				view.setSimpleLink(StringUtil.parseBoolean(rs[i][linkIndex]));
			}
			if (sourceTypeIndex >= 0) {
				view.setSourceType(rs[i][sourceTypeIndex]);
			}
			if (sourceUnidIndex >= 0) {
				view.setSourceUnid(rs[i][sourceUnidIndex]);
			}
			if (titleIndex >= 0) {
				view.setDisplayTitle(StringUtil.parseBoolean(rs[i][titleIndex]));
			}
			if (pictureIndex >= 0) {
				view.setPrefixPicture(rs[i][pictureIndex]);
			}
			if (columnTitleIndex >= 0) {
				view.setDisplayColumnTitle(StringUtil.parseBoolean(rs[i][columnTitleIndex]));
			}
			if (widthIndex >= 0) {
				view.setWidth(StringUtil.parseInt(rs[i][widthIndex]));
			}
			if (pageSizeIndex >= 0) {
				view.setPageSize(StringUtil.parseInt(rs[i][pageSizeIndex]));
			}
			if (turnPageIndex >= 0) {
				view.setTurnPage(StringUtil.parseBoolean(rs[i][turnPageIndex]));
			}
			if (countTypeIndex >= 0) {
				view.setCountType(rs[i][countTypeIndex]);
			}
			if (countPositionIndex >= 0) {
				view.setCountPosition(rs[i][countPositionIndex]);
			}
			if (categoriesIndex >= 0) {
				view.setCategories(rs[i][categoriesIndex]);
			}
			if (flowItemIndex >= 0) {
				view.setFlowItem(StringUtil.parseBoolean(rs[i][flowItemIndex]));
			}
			if (useItemIndex >= 0) {
				view.setUserItem(StringUtil.parseBoolean(rs[i][useItemIndex]));
			}
			if (relationIndex >= 0) {
				view.setUserRelation(rs[i][relationIndex]);
			}
			if (useScopesIndex >= 0) {
				view.setUseScopes(rs[i][useScopesIndex]);
			}
			if (unuseScopesIndex >= 0) {
				view.setUnuseScopes(rs[i][unuseScopesIndex]);
			}
			if (conditionTypeIndex >= 0) {
				view.setConditionType(rs[i][conditionTypeIndex]);
			}
			if (pictureHeightIndex >= 0) {
				view.setBreviaryPictureHeight(StringUtil
						.parseInt(rs[i][pictureHeightIndex]));
			}
			if (pictureWidthIndex >= 0) {
				view.setBreviaryPictureWidth(StringUtil
						.parseInt(rs[i][pictureWidthIndex]));
			}
			if (pictureSizeIndex >= 0) {
				view.setBreviaryPictureSize(StringUtil
						.parseInt(rs[i][pictureSizeIndex]));
			}
			if (rowSizeIndex >= 0) {
				view.setEachRowSize(StringUtil.parseInt(rs[i][rowSizeIndex]));
			}
			if (sonViewIndex >= 0) {
				view.setSonView(StringUtil.parseBoolean(rs[i][sonViewIndex]));
			}
			if (sonViewUnidsIndex >= 0) {
				view.setSonViewUnids(rs[i][sonViewUnidsIndex]);
			}
			if (belongToAppIndex >= 0) {
				view.setBelongToApp(rs[i][belongToAppIndex]);
			}
			if (punidIndex >= 0) {
				view.setPunid(rs[i][punidIndex]);
			}
			if (deptsIndex >= 0) {
				view.setBelongToDepts(rs[i][deptsIndex]);
			}
			if (usersIndex >= 0) {
				view.setBelongToUsers(rs[i][usersIndex]);
			}
			if (addRowsIndex >= 0) {
				view.setAddRowjs(rs[i][addRowsIndex]);
			}
			if (loadjsIndex >= 0) {
				view.setLoadjs(rs[i][loadjsIndex]);
			}
			if (selectedIndex >= 0) {
				view.setOnlysaveSelected(StringUtil
						.parseBoolean(rs[i][selectedIndex]));
			}
			if (embellishJsNameIndex >= 0) {
				view.setEmbellishJsName(rs[i][embellishJsNameIndex]);
			}
			if (saveValidateJsNameIndex >= 0) {
				view.setSaveValidateJsName(rs[i][saveValidateJsNameIndex]);
			}
			if (previewSizeIndex >= 0) {
				view.setPreviewSize(rs[i][previewSizeIndex]);
			}
			if (relUnidIndex>= 0) {
				view.setRelsourceUnid(rs[i][relUnidIndex]);
			}
			if (relAppIndex>= 0) {
				view.setRelsourceApp(rs[i][relAppIndex]);
			}
			if (relModuleIndex>= 0) {
				view.setRelsourceModule(rs[i][relModuleIndex]);
			}
			if (moduleIndex>= 0) {
				view.setModuleUnid(rs[i][moduleIndex]);
			}
			if (publicTypeIndex>= 0) {
				view.setPublicType(rs[i][publicTypeIndex]);
			}

			// Every data row yields a View; none are skipped, so the list size equals rs.length -
			// 1.
			list.add(view);
		}

		return list;
	}

	/**
	 * 
	 * 功能说明 ：根据二维数组转换成视图字段List
	 * 
	 * @param rs
	 * @return List<ViewItem> 视图字段列表
	 */
	private List<ViewItem> translateArrayToViewItems(String[][] rs,
			String viewSourceType) {
		// Builds ViewItems from the rows and resolves each itemNameEn from global field data. Rows
		// that cannot be resolved are dropped, so a non-null result may be empty.
		List<ViewItem> list = null;
		if (rs == null || rs.length <= 1) {
			return list;
		}

		list = new ArrayList<ViewItem>();
		String[] columnNames = rs[0];
		int unidIndex = ArrayUtils.indexOf(columnNames, "item_unid");
		int viewUnidIndex = ArrayUtils.indexOf(columnNames, "item_view_unid");
		int itemUnidIndex = ArrayUtils.indexOf(columnNames, "item_item_unid");
		int displayNameIndex = ArrayUtils.indexOf(columnNames,
				"item_display_name");
		int widthTypeIndex = ArrayUtils.indexOf(columnNames, "item_width_type");
		int widthIndex = ArrayUtils.indexOf(columnNames, "item_width");
		int statisticsIndex = ArrayUtils
				.indexOf(columnNames, "item_statistics");
		int displayIndex = ArrayUtils.indexOf(columnNames, "item_display");
		int onclickIndex = ArrayUtils.indexOf(columnNames, "item_onclick");
		int conversionIndex = ArrayUtils.indexOf(columnNames, "item_conversion");
		int interactionIndex = ArrayUtils.indexOf(columnNames,
				"item_converse_interaction");
		int displayCnIndex = ArrayUtils.indexOf(columnNames, "item_display_cn");
		int messageTypeIndex = ArrayUtils.indexOf(columnNames,
				"item_message_type");
		int messageIndex = ArrayUtils.indexOf(columnNames, "item_message");
		int sortIndex = ArrayUtils.indexOf(columnNames, "item_sort");
		int onfocusIndex = ArrayUtils.indexOf(columnNames, "item_onfocus");
		int onfocusOutIndex = ArrayUtils.indexOf(columnNames,
				"item_onfocusout");
		int onchangeIndex = ArrayUtils.indexOf(columnNames, "item_onchange");
		int iseditjsIndex = ArrayUtils.indexOf(columnNames, "item_iseditjs");

		// Source type "02" switches name lookup to the db-view item resource and its
		// dbvitem_name_en column; anything else, including null, uses form items.
		String globalResourceName = "globalFormItem";
		String itemNameEnIndexName = "fitem_name_en";
		if (viewSourceType != null && viewSourceType.equals("02")) {
			globalResourceName = "globalDbViewItem";
			itemNameEnIndexName = "dbvitem_name_en";
		}
		GlobalResource globalItem = (GlobalResource) GlobalUtils.getResource(null,globalResourceName);
		List<String> tableFields = globalItem.getTableFields();
		// Position of the English-name column inside each getData row, as used at datas.get(index)
		// below.
		int index = tableFields.indexOf(itemNameEnIndexName);

		for (int i = 1; i < rs.length; i++) {
			ViewItem vi = new ViewItem();
			if (unidIndex >= 0) {
				vi.setUnid(rs[i][unidIndex]);
			}
			if (viewUnidIndex >= 0) {
				vi.setViewUnid(rs[i][viewUnidIndex]);
			}
			if (itemUnidIndex >= 0) {
				vi.setItemUnid(rs[i][itemUnidIndex]);
			}
			if (displayNameIndex >= 0) {
				vi.setDisplayName(rs[i][displayNameIndex]);
			}
			if (widthTypeIndex >= 0) {
				vi.setWidthType(rs[i][widthTypeIndex]);
			}
			if (widthIndex >= 0) {
				vi.setWidth(StringUtil.parseInt(rs[i][widthIndex]));
			}
			if (statisticsIndex >= 0) {
				vi.setStatistics(StringUtil.parseBoolean(rs[i][statisticsIndex]));
			}
			if (displayIndex >= 0) {
				vi.setDisplay(StringUtil.parseBoolean(rs[i][displayIndex]));
			}
			if (onclickIndex >= 0) {
				vi.setOnclick(rs[i][onclickIndex]);
			}
			if (conversionIndex >= 0) {
				vi.setConversion(rs[i][conversionIndex]);
			}
			if (interactionIndex >= 0) {
				vi.setConverseInteraction(rs[i][interactionIndex]);
			}
			if (displayCnIndex >= 0) {
				vi.setDisplayCn(StringUtil.parseBoolean(rs[i][displayCnIndex]));
			}
			if (messageTypeIndex >= 0) {
				vi.setMessageType(rs[i][messageTypeIndex]);
			}
			if (messageIndex >= 0) {
				vi.setMessage(rs[i][messageIndex]);
			}
			if (sortIndex >= 0) {
				vi.setSort(StringUtil.parseInt(rs[i][sortIndex]));
			}
			if (onfocusIndex >= 0) {
				vi.setOnfocus(rs[i][onfocusIndex]);
			}
			if (onfocusOutIndex >= 0) {
				vi.setOnfocusout(rs[i][onfocusOutIndex]);
			}
			if (onchangeIndex >= 0) {
				vi.setOnchange(rs[i][onchangeIndex]);
			}
			if (iseditjsIndex >= 0) {
				vi.setIseditjs(rs[i][iseditjsIndex]);
			}

			// The operation and sequence-number pseudo-columns have no global field entry; they
			// are matched case-insensitively and use their own item id as the English name.
			if (vi.getItemUnid() != null
					&& vi.getItemUnid().equalsIgnoreCase(
							ViewItem.OPERATION_COLUMN_NAME)) {
				vi.setItemNameEn(vi.getItemUnid());
			} else if (vi.getItemUnid() != null
					&& vi.getItemUnid().equalsIgnoreCase(
							ViewItem.SEQNUM_COLUMN_NAME)) {
				vi.setItemNameEn(vi.getItemUnid());
			} else {
				// Ordinary fields need global data: a field deleted from the form leaves no data
				// and its row is skipped by continue, before list.add.
				List<String> datas = globalItem.getData(vi.getItemUnid());
				if (datas == null || datas.isEmpty()) {
					continue;
				}
				vi.setItemNameEn(datas.get(index));
			}

			list.add(vi);
		}

		return list;
	}

	/**
	 * 
	 * 功能说明 ：根据二维数组转换成视图排序字段List
	 * 
	 * @param rs
	 * @return List<SortItem> 视图排序字段列表
	 */
	private List<SortItem> translateArrayToSortItems(String[][] rs,
			String viewSourceType) {
		// Builds SortItems from rows, keeps only those whose sort field has global data, and
		// returns null for no data rows.
		List<SortItem> list = null;
		if (rs == null || rs.length <= 1) {
			return list;
		}

		list = new ArrayList<SortItem>();

		String[] columnNames = rs[0];
		// These lookups use rs[0] directly, the same header row as columnNames.
		int sortUnidIndex = ArrayUtils.indexOf(rs[0], "view_sort_unid");
		int sortViewUnidIndex = ArrayUtils.indexOf(rs[0],
				"view_sort_view_unid");
		int sortItemIndex = ArrayUtils.indexOf(rs[0], "view_sort_sort_item");
		int sortTypeIndex = ArrayUtils.indexOf(rs[0], "view_sort_sort_type");
		int sortIndex = ArrayUtils.indexOf(rs[0], "view_sort_sort");

		String globalResourceName = "globalFormItem";
		String itemNameEnIndexName = "fitem_name_en";
		if (viewSourceType != null && viewSourceType.equals("02")) {
			globalResourceName = "globalDbViewItem";
			itemNameEnIndexName = "dbvitem_name_en";
		}
		GlobalResource globalItem = (GlobalResource) GlobalUtils.getResource(null,globalResourceName);
		List<String> tableFields = globalItem.getTableFields();
		int index = tableFields.indexOf(itemNameEnIndexName);

		for (int i = 1; i < rs.length; i++) {
			SortItem si = new SortItem();
			if (sortUnidIndex >= 0) {
				si.setUnid(rs[i][sortUnidIndex]);
			}
			if (sortViewUnidIndex >= 0) {
				si.setViewUnid(rs[i][sortViewUnidIndex]);
			}
			if (sortItemIndex >= 0) {
				si.setSortItem(rs[i][sortItemIndex]);
			}
			if (sortTypeIndex >= 0) {
				si.setSortType(rs[i][sortTypeIndex]);
			}
			if (sortIndex >= 0) {
				si.setSort(StringUtil.parseInt(rs[i][sortIndex]));
			}

			// The sort field id is the lookup key; unresolved rows are skipped, so a non-null
			// result can be empty.
			List<String> datas = globalItem.getData(si.getSortItem());
			if (datas == null || datas.isEmpty()) {
				continue;
			}
			si.setItemNameEn(datas.get(index));

			list.add(si);
		}

		return list;
	}

	/**
	 * 
	 * 功能说明 ：根据二维数组转换成视图分类字段List
	 * 
	 * @param rs
	 * @return List<CategoryItem> 视图分类字段列表
	 */
	private List<CategoryItem> translateArrayToCategoryItems(String[][] rs,
			String viewSourceType) {
		// Same pattern for category fields: column positions from the header, name resolution
		// through global data, unresolved rows dropped.
		List<CategoryItem> list = null;
		if (rs == null || rs.length <= 1) {
			return list;
		}

		list = new ArrayList<CategoryItem>();

		String[] columnNames = rs[0];
		int categoriesUnidIndex = ArrayUtils.indexOf(columnNames,
				"view_categories_unid");
		int categoriesViewUnidIndex = ArrayUtils.indexOf(columnNames,
				"view_categories_view_unid");
		int categoriesItemUnidIndex = ArrayUtils.indexOf(columnNames,
				"view_categories_item_unid");
		int categoriesItemCnIndex = ArrayUtils.indexOf(columnNames,
				"view_categories_item_cn");
		int categoriesItemTypeIndex = ArrayUtils.indexOf(columnNames,
				"view_categories_item_type");
		int categoriesItemValueIndex = ArrayUtils.indexOf(columnNames,
				"view_categories_item_value");
		int categoriesBeginIndex = ArrayUtils.indexOf(columnNames,
				"view_categories_begin_index");
		int categoriesEndIndex = ArrayUtils.indexOf(columnNames,
				"view_categories_end_index");
		int categoriesSortIndex = ArrayUtils.indexOf(columnNames,
				"view_categories_sort");
		int categoriesItemSortIndex = ArrayUtils.indexOf(columnNames,
				"view_categories_item_sort");
		String globalResourceName = "globalFormItem";
		String itemNameEnIndexName = "fitem_name_en";
		if (viewSourceType != null && viewSourceType.equals("02")) {
			globalResourceName = "globalDbViewItem";
			itemNameEnIndexName = "dbvitem_name_en";
		}
		GlobalResource globalItem = (GlobalResource) GlobalUtils.getResource(null,globalResourceName);
		List<String> tableFields = globalItem.getTableFields();
		int index = tableFields.indexOf(itemNameEnIndexName);

		for (int i = 1; i < rs.length; i++) {
			CategoryItem ci = new CategoryItem();
			if (categoriesUnidIndex >= 0) {
				ci.setUnid(rs[i][categoriesUnidIndex]);
			}
			if (categoriesViewUnidIndex >= 0) {
				ci.setViewUnid(rs[i][categoriesViewUnidIndex]);
			}
			if (categoriesItemUnidIndex >= 0) {
				ci.setItemUnid(rs[i][categoriesItemUnidIndex]);
			}
			if (categoriesItemCnIndex >= 0) {
				ci.setItemCn(rs[i][categoriesItemCnIndex]);
			}
			if (categoriesItemTypeIndex >= 0) {
				ci.setItemType(rs[i][categoriesItemTypeIndex]);
			}
			if (categoriesItemValueIndex >= 0) {
				ci.setItemValue(rs[i][categoriesItemValueIndex]);
			}
			if (categoriesBeginIndex >= 0) {
				ci.setBeginIndex(StringUtil.parseInt(rs[i][categoriesBeginIndex]));
			}
			if (categoriesEndIndex >= 0) {
				ci.setEndIndex(StringUtil.parseInt(rs[i][categoriesEndIndex]));
			}
			if (categoriesSortIndex >= 0) {
				ci.setSort(StringUtil.parseInt(rs[i][categoriesSortIndex]));
			}
			if (categoriesItemSortIndex >= 0) {
				ci.setItemSort(rs[i][categoriesItemSortIndex]);
			}

			// Keyed by the category's item unid; missing data skips the row.
			List<String> datas = globalItem.getData(ci.getItemUnid());
			if (datas == null || datas.isEmpty()) {
				continue;
			}
			ci.setItemNameEn(datas.get(index));

			list.add(ci);
		}

		return list;
	}

	/**
	 * 
	 * 功能说明 ：根据二维数组转换成固定查询对象列表
	 * 
	 * @param rs
	 * @return List<FixedQuery> 固定查询对象列表
	 */
	private List<FixedQuery> translateArrayToFixedQuery(String[][] rs) {
		// Maps fixed-query rows to FixedQuery beans without any global-name resolution, so every
		// data row is kept; null for no data rows.
		List<FixedQuery> list = null;
		if (rs == null || rs.length <= 1) {
			return list;
		}

		list = new ArrayList<FixedQuery>();
		String[] columnNames = rs[0];
		int unidIndex = ArrayUtils.indexOf(columnNames, "fixedquery_unid");
		int nameIndex = ArrayUtils.indexOf(columnNames, "fixedquery_name");
		int spellIndex = ArrayUtils.indexOf(columnNames,
				"fixedquery_name_spell");
		int sourceTypeIndex = ArrayUtils.indexOf(columnNames,
				"fixedquery_source_type");
		int sourceIndex = ArrayUtils.indexOf(columnNames, "fixedquery_source");
		int punidIndex = ArrayUtils.indexOf(columnNames, "fixedquery_punid");
		int conditionIndex = ArrayUtils.indexOf(columnNames,
				"fixedquery_condition");
		int useScopesIndex = ArrayUtils.indexOf(columnNames,
				"fixedquery_use_scopes");
		int unuseScopesIndex = ArrayUtils.indexOf(columnNames,
				"fixedquery_unuse_scopes");
		int interactionIndex = ArrayUtils.indexOf(columnNames,
				"fixedquery_interaction");
		int appIndex = ArrayUtils.indexOf(columnNames,
				"fixedquery_belong_to_app");
		int deptsIndex = ArrayUtils.indexOf(columnNames,
				"fixedquery_belong_to_depts");
		int usersIndex = ArrayUtils.indexOf(columnNames,
				"fixedquery_belong_to_users");

		// One FixedQuery per data row, each field guarded by its column being present.
		for (int i = 1; i < rs.length; i++) {
			FixedQuery fq = new FixedQuery();
			if (unidIndex >= 0) {
				fq.setUnid(rs[i][unidIndex]);
			}
			if (nameIndex >= 0) {
				fq.setName(rs[i][nameIndex]);
			}
			if (spellIndex >= 0) {
				fq.setNameSpell(rs[i][spellIndex]);
			}
			if (sourceTypeIndex >= 0) {
				fq.setSourceType(rs[i][sourceTypeIndex]);
			}
			if (sourceIndex >= 0) {
				fq.setSource(rs[i][sourceIndex]);
			}
			if (punidIndex >= 0) {
				fq.setPunid(rs[i][punidIndex]);
			}
			if (conditionIndex >= 0) {
				fq.setCondition(rs[i][conditionIndex]);
			}
			if (useScopesIndex >= 0) {
				fq.setUseScopes(rs[i][useScopesIndex]);
			}
			if (unuseScopesIndex >= 0) {
				fq.setUnuseScopes(rs[i][unuseScopesIndex]);
			}
			if (interactionIndex >= 0) {
				fq.setInteraction(rs[i][interactionIndex]);
			}
			if (appIndex >= 0) {
				fq.setBelongToApp(rs[i][appIndex]);
			}
			if (deptsIndex >= 0) {
				fq.setBelongToDepts(rs[i][deptsIndex]);
			}
			if (usersIndex >= 0) {
				fq.setBelongToUsers(rs[i][usersIndex]);
			}

			list.add(fq);
		}

		return list;
	}

	/**
	 * 
	 * 功能说明 ：根据二维数组转换成查询对象列表
	 * 
	 * @param rs
	 * @return
	 */
	private List<Query> translateArrayToQuery(String[][] rs) {
		// Maps query rows to Query beans, one per data row; authorization happens afterwards in
		// getQueryByView.
		List<Query> list = null;
		if (rs == null || rs.length <= 1) {
			return list;
		}

		list = new ArrayList<Query>();
		String[] columnNames = rs[0];
		int unidIndex = ArrayUtils.indexOf(columnNames, "query_unid");
		int nameIndex = ArrayUtils.indexOf(columnNames, "query_name");
		int spellIndex = ArrayUtils.indexOf(columnNames, "query_name_spell");
		int formTypeIndex = ArrayUtils.indexOf(columnNames, "query_form_type");
		int formUnidIndex = ArrayUtils.indexOf(columnNames, "query_form_unid");
		int punidIndex = ArrayUtils.indexOf(columnNames, "query_punid");
		int useScopesIndex = ArrayUtils.indexOf(columnNames, "query_use_scopes");
		int unuseScopesIndex = ArrayUtils.indexOf(columnNames,
				"query_unuse_scopes");
		int interactionIndex = ArrayUtils.indexOf(columnNames,
				"query_interaction");
		int appIndex = ArrayUtils.indexOf(columnNames, "query_belong_to_app");
		int deptsIndex = ArrayUtils.indexOf(columnNames, "query_belong_to_depts");
		int usersIndex = ArrayUtils.indexOf(columnNames, "query_belong_to_users");

		// Items are not attached here; getQueryByView adds them after choosing the version.
		for (int i = 1; i < rs.length; i++) {
			Query query = new Query();
			if (unidIndex >= 0) {
				query.setUnid(rs[i][unidIndex]);
			}
			if (nameIndex >= 0) {
				query.setName(rs[i][nameIndex]);
			}
			if (spellIndex >= 0) {
				query.setNameSpell(rs[i][spellIndex]);
			}
			if (formTypeIndex >= 0) {
				query.setFormType(rs[i][formTypeIndex]);
			}
			if (formUnidIndex >= 0) {
				query.setFormUnid(rs[i][formUnidIndex]);
			}
			if (punidIndex >= 0) {
				query.setPunid(rs[i][punidIndex]);
			}
			if (useScopesIndex >= 0) {
				query.setUseScopes(rs[i][useScopesIndex]);
			}
			if (unuseScopesIndex >= 0) {
				query.setUnuseScopes(rs[i][unuseScopesIndex]);
			}
			if (interactionIndex >= 0) {
				query.setInteraction(rs[i][interactionIndex]);
			}
			if (appIndex >= 0) {
				query.setBelongToApp(rs[i][appIndex]);
			}
			if (deptsIndex >= 0) {
				query.setBelongToDepts(rs[i][deptsIndex]);
			}
			if (usersIndex >= 0) {
				query.setBelongToUsers(rs[i][usersIndex]);
			}

			list.add(query);
		}

		return list;
	}

	/**
	 * 
	 * 功能说明 ：根据二维数组转换成视图查询字段列表
	 * 
	 * @param rs
	 * @return List<QuerySimpleItem> 视图查询字段列表
	 */
	private List<QuerySimpleItem> translateArrayToQuerySimpleItems(
			String[][] rs, GlobalResource globalItem, int index) {
		// Builds simple query items; unlike view items, a row is kept even when its field has no
		// global data, only without an English name.
		List<QuerySimpleItem> list = null;
		if (rs == null || rs.length <= 1) {
			return list;
		}

		list = new ArrayList<QuerySimpleItem>();
		String[] columnNames = rs[0];
		int unidIndex = ArrayUtils.indexOf(columnNames, "qsitem_unid");
		int queryUnidIndex = ArrayUtils.indexOf(columnNames, "qsitem_query_unid");
		int itemUnidIndex = ArrayUtils.indexOf(columnNames, "qsitem_item_unid");
		int nameCnIndex = ArrayUtils.indexOf(columnNames, "qsitem_item_name_cn");
		int sortIndex = ArrayUtils.indexOf(columnNames, "qsitem_sort");

		for (int i = 1; i < rs.length; i++) {
			QuerySimpleItem qsi = new QuerySimpleItem();
			if (unidIndex >= 0) {
				qsi.setUnid(rs[i][unidIndex]);
			}
			if (queryUnidIndex >= 0) {
				qsi.setQueryUnid(rs[i][queryUnidIndex]);
			}
			if (itemUnidIndex >= 0) {
				qsi.setItemUnid(rs[i][itemUnidIndex]);
			}

			// Uses the caller's globalItem and index, which doFindByUnid always takes from the
			// form-item resource.
			List<String> datas = globalItem.getData(qsi.getItemUnid());
			if (datas != null && !datas.isEmpty()) {
				qsi.setItemNameEn(datas.get(index));
			}

			if (nameCnIndex >= 0) {
				qsi.setItemNameCn(rs[i][nameCnIndex]);
			}
			if (sortIndex >= 0) {
				qsi.setSort(StringUtil.parseInt(rs[i][sortIndex]));
			}

			list.add(qsi);
		}

		return list;
	}

	/**
	 * 
	 * 功能说明 ：根据二维数组转换成视图高级查询字段列表
	 * 
	 * @param rs
	 * @return List<QueryAdvancedItem> 视图高级查询字段列表
	 */
	private List<QueryAdvancedItem> translateArrayToQueryAdvancedItems(
			String[][] rs, GlobalResource globalItem, int index, Session session) {
		// Builds advanced query items. Each one found in the global data gets its English name,
		// data type, data source, column map, single flag or dictionary options from that global
		// field row. Items with no global data are dropped.
		List<QueryAdvancedItem> list = null;
		if (rs == null || rs.length <= 1) {
			return list;
		}

		list = new ArrayList<QueryAdvancedItem>();
		String[] columnNames = rs[0];
		int unidIndex = ArrayUtils.indexOf(columnNames, "qsatem_unid");
		int queryUnidIndex = ArrayUtils.indexOf(columnNames, "qsatem_query_unid");
		int itemUnidIndex = ArrayUtils.indexOf(columnNames, "qsatem_item_unid");
		int nameCnIndex = ArrayUtils.indexOf(columnNames, "qsatem_item_name_cn");
		int beginIndex = ArrayUtils.indexOf(columnNames, "qsatem_has_begin");
		int sortIndex = ArrayUtils.indexOf(columnNames, "qsatem_sort");
        // dbview_item_id exists only in the "02" join result; elsewhere this is -1 and the
        // fallback lookup below does not run.
        int dbviewItemIdIndex = ArrayUtils.indexOf(columnNames, "dbview_item_id");
		for (int i = 1; i < rs.length; i++) {
			QueryAdvancedItem qai = new QueryAdvancedItem();
			if (unidIndex >= 0) {
				qai.setUnid(rs[i][unidIndex]);
			}
			if (queryUnidIndex >= 0) {
				qai.setQueryUnid(rs[i][queryUnidIndex]);
			}
			if (itemUnidIndex >= 0) {
				qai.setItemUnid(rs[i][itemUnidIndex]);
			}

			// First lookup uses the item's own unid.
			List<String> datas = globalItem.getData(qai.getItemUnid());
			if(datas == null || datas.isEmpty()){
				// For db-view queries, an item unknown by its own unid is looked up again by its
				// dbview_item_id when that value is non-empty.
				if((dbviewItemIdIndex > 0) && 
						(StringUtils.isNotEmpty(rs[i][dbviewItemIdIndex].toString()))){
					datas = globalItem.getData(rs[i][dbviewItemIdIndex].toString());
				}
			}
			
			if (datas != null && !datas.isEmpty()) {
				qai.setItemNameEn(datas.get(index));
			}
			
			if (nameCnIndex >= 0) {
				qai.setItemNameCn(rs[i][nameCnIndex]);
			}
			if (beginIndex >= 0) {
				qai.setHasBegin(StringUtil.parseBoolean(rs[i][beginIndex]));
			}
			if (sortIndex >= 0) {
				qai.setSort(StringUtil.parseInt(rs[i][sortIndex]));
			}

			// Basic fields are set first, but an item with no global data is still dropped here
			// and never reaches the list.
			if (datas == null || datas.isEmpty()) {
				continue;
			}

			// 根据全局字段定义取得数据源类型、数据源等信息
			int sourceTypeIndex = globalItem.getTableFields().indexOf("fitem_source_type");
			int sourceIndex = globalItem.getTableFields().indexOf("fitem_source");
			String sourceType = "";
			if (sourceTypeIndex >= 0) {
				sourceType = datas.get(sourceTypeIndex);
			}

			// Positions of optional columns in the global field row; isSingle is copied only when
			// its column exists.
			int columnIndex = globalItem.getTableFields().indexOf("fitem_column_map");
			int isSingleIndex = globalItem.getTableFields().indexOf("fitem_is_single");
			if (isSingleIndex >= 0) {
				qai.setIsSingle(datas.get(isSingleIndex));
			}

			// A blank source type leaves dataType unset; otherwise the source type becomes the
			// data type.
			if (sourceType == null || sourceType.trim().equals("")) {
				// 自定义
			} else {
				qai.setDataType(sourceType);
			}

			// Common-select fields keep their source type and take the data source from the field
			// definition.
			if (Item.COMMONSELECT_SOURCE_TYPE.equalsIgnoreCase(sourceType)) {
				// 自定义
				qai.setDataType(sourceType);
				if (sourceIndex >= 0) {
					qai.setDataSource(datas.get(sourceIndex));
				}
			} else if (Item.VIEW_SOURCE_TYPE.equalsIgnoreCase(sourceType)) {
				// View-sourced fields carry a column map and a data source from the field
				// definition; dataType was already set above.
				qai.setColumnMap(datas.get(columnIndex));
				if (sourceIndex >= 0) {
					qai.setDataSource(datas.get(sourceIndex));
				}
			} else if (Item.DICT_SOURCE_TYPE.equalsIgnoreCase(sourceType)) {
				// Dictionary fields get ready-made option HTML from the dictionary found by data
				// source and session, looked up at load time.
				qai.setDataType(sourceType);
				if (sourceIndex >= 0) {
					qai.setDataSource(datas.get(sourceIndex));
				}
				DictionaryManager dm = new DictionaryManager();
				// The list always starts with an empty-value option, so a dictionary with entries
				// (1,Yes) and (2,No) yields three options: the empty one, then Yes and No.
				String options = "<option value=''>无</option>";
				try {
					List<Dictionary> dictList = dm.doFindByFUnidAndSession(qai.getDataSource(), session);
					if (dictList != null && !dictList.isEmpty()) {
						for (int k = 0; k < dictList.size(); k++) {
							if (options == null || options.trim().equals("")) {
								options = "<option value='" + dictList.get(k).getValue() + "'>" + dictList.get(k).getName() + "</option>";
								continue;
							}
							options += ("<option value='" + dictList.get(k).getValue() + "'>" + dictList.get(k).getName() + "</option>");
						}
					}
				} catch (ManageException e) {
					e.printStackTrace();
				}
				// On a ManageException the trace is printed and the item keeps only the empty
				// option.
				qai.setOptionValue(options);
			} else {
				// Other fields use their default type; only the logic-parameter default type
				// changes dataType below.
				int defaultTypeIndex = globalItem.getTableFields().indexOf("fitem_default_type");
				String defaultType = "";
				if (defaultTypeIndex >= 0) {
					defaultType = datas.get(defaultTypeIndex);
				}

				// 逻辑参数，加个2开头
				if (Item.PARAM_DEFAULT_TYPE.equals(defaultType)) {
					int defaultValueIndex = globalItem.getTableFields().indexOf("fitem_default_value");
					String defaultValue = "";
					if (defaultValueIndex >= 0) {
						defaultValue = datas.get(defaultValueIndex);
					}

					// 取得资源上下文
					ResourceContext rc = ResourceContext.newInstance();
					try {
						// 获取逻辑参数的缓存容器
						ResourceCache cache = rc.getResourceCache("param");
						// 根据键值获取缓存中的逻辑参数
						Param param = (Param) cache.getResource(defaultValue);
						// Relation type "1" is stored as "21" and "2x" stays "2x", so every
						// parameter data type set here starts with 2; an empty or missing relation
						// type leaves dataType unchanged.
						if (param != null && param.getRelationType() != null && param.getRelationType().length() > 0) {
							if (param.getRelationType().charAt(0) != '2') {
								qai.setDataType("2" + param.getRelationType());
							} else {
								qai.setDataType(param.getRelationType());
							}
						}
					} catch (ResourceException e) {
						e.printStackTrace();
					}
				}
			}

			list.add(qai);
		}

		return list;
	}

	/**
	 * 
	 * 功能说明 ：获取视图中的字典型字段
	 * 
	 * @param view
	 * @return List<ViewItem>
	 * @throws ManageException
	 */
	public List<ViewItem> getDictViewItemsByViewId(View view) throws ManageException {
		// Returns stub ViewItems holding only the item id for display fields whose form-item
		// source type equals Item.DICT_SOURCE_TYPE. The result is an empty list, never null, when
		// the view has no fields.
		if (view == null) {
			throw new ManageException("视图对象为空，无法获取视图查询字段！");
		}
		List<ViewItem> resList = new ArrayList<ViewItem>();

		List<ViewItem> viList = view.getViewItems();
		if (viList == null) {
			return resList;
		}
		// Uses the form-item resource for every view, with no switch on source type.
		GlobalResource gr = GlobalUtils.getFormItem(null);
		ViewItem tem = null;
		String itemUnid = null;
		for (ViewItem vi : viList) {
			if (vi == null) {
				continue;
			}

			itemUnid = vi.getItemUnid();
			// The two-argument getData reads one named column of the field's global row.
			String sourceType = gr.getData(itemUnid, "fitem_source_type");
			if (sourceType != null && sourceType.equals(Item.DICT_SOURCE_TYPE)) {
				tem = new ViewItem();
				tem.setItemUnid(vi.getItemUnid());
				resList.add(tem);
			}
		}

		return resList;
	}

	/**
	 * 功能说明 ：刷新缓存视图，将缓存中视图字段、视图排序字段、对应查询字段等刷新
	 * 
	 * @param view
	 *            视图对象
	 * @return 视图对象 View
	 */
	private View refreshCacheView(View view) {
		// Re-resolves itemNameEn on each field list of a cached view from the current global
		// resource, replacing each list with the entries that still resolve. Null passes straight
		// through.
		if (view == null) {
			return view;
		}

		// 转换视图需要填充的数据
		String globalResourceName = "globalFormItem";
		String itemNameEnIndexName = "fitem_name_en";
		// Resource choice follows the view's source type here, for query items as well as view
		// items.
		if (view.getSourceType() != null && view.getSourceType().equals("02")) {
			globalResourceName = "globalDbViewItem";
			itemNameEnIndexName = "dbvitem_name_en";
		}
		GlobalResource globalItem = (GlobalResource) GlobalUtils.getResource(null, globalResourceName);
		List<String> tableFields = globalItem.getTableFields();
		int index = tableFields.indexOf(itemNameEnIndexName);

		// 重新设置字段名缓存
		if (view.getViewItems() != null && !view.getViewItems().isEmpty()) {
			// Empty or null lists are left as they are; only non-empty lists are rebuilt.
			List<ViewItem> viewItemList = view.getViewItems();
			List<ViewItem> newViewItemList = new ArrayList<ViewItem>();
			for (ViewItem vi : viewItemList) {
				// Pseudo-columns are kept unchanged by comparing their stored English name,
				// case-sensitively, with the pseudo-column names.
				if (vi.getItemNameEn().equals(ViewItem.OPERATION_COLUMN_NAME) || vi.getItemNameEn().equals(ViewItem.SEQNUM_COLUMN_NAME)) {
					newViewItemList.add(vi);
					continue;
				}

				List<String> datas = globalItem.getData(vi.getItemUnid());
				if (datas == null || datas.isEmpty()) {
					continue;
				}
				vi.setItemNameEn(datas.get(index));
				newViewItemList.add(vi);
			}

			view.setViewItems(newViewItemList);
		}

		// 重新设置排序字段名缓存
		if (view.getSortItems() != null && !view.getSortItems().isEmpty()) {
			// A sort field whose item was removed from the global data disappears from the
			// refreshed list.
			List<SortItem> sortItemList = view.getSortItems();
			List<SortItem> newSortItemList = new ArrayList<SortItem>();
			for (SortItem si : sortItemList) {
				List<String> datas = globalItem.getData(si.getSortItem());
				if (datas == null || datas.isEmpty()) {
					continue;
				}
				si.setItemNameEn(datas.get(index));
				newSortItemList.add(si);
			}

			view.setSortItems(newSortItemList);
		}

		// 重新设置分类字段名缓存
		if (view.getCategoryItems() != null && !view.getCategoryItems().isEmpty()) {
			// Category fields are filtered and renamed the same way.
			List<CategoryItem> categoryItemList = view.getCategoryItems();
			List<CategoryItem> newCategoryItemList = new ArrayList<CategoryItem>();
			for (CategoryItem ci : categoryItemList) {
				List<String> datas = globalItem.getData(ci.getItemUnid());
				if (datas == null || datas.isEmpty()) {
					continue;
				}
				ci.setItemNameEn(datas.get(index));
				newCategoryItemList.add(ci);
			}

			view.setCategoryItems(newCategoryItemList);
		}

		// 重新设置高级查询及简单查询字段名缓存
		if (view.getQuery() != null) {
			// Advanced items are re-resolved only by their own item unid, and any that do not
			// resolve are dropped.
			Query query = view.getQuery();
			if (query.getQueryAdvancedItems() != null && !query.getQueryAdvancedItems().isEmpty()) {
				List<QueryAdvancedItem> queryAdvancedItems = query.getQueryAdvancedItems();
				List<QueryAdvancedItem> newQueryAdvancedItems = new ArrayList<QueryAdvancedItem>();
				for (QueryAdvancedItem qai : queryAdvancedItems) {
					List<String> datas = globalItem.getData(qai.getItemUnid());
					if (datas == null || datas.isEmpty()) {
						continue;
					}

					qai.setItemNameEn(datas.get(index));
					newQueryAdvancedItems.add(qai);
				}
				query.setQueryAdvancedItems(newQueryAdvancedItems);
			}
			if (query.getQuerySimpleItems() != null && !query.getQuerySimpleItems().isEmpty()) {
				List<QuerySimpleItem> querySimpleItems = query.getQuerySimpleItems();
				List<QuerySimpleItem> newQuerySimpleItems = new ArrayList<QuerySimpleItem>();
				for (QuerySimpleItem qsi : querySimpleItems) {
					List<String> datas = globalItem.getData(qsi.getItemUnid());
					if (datas == null || datas.isEmpty()) {
						continue;
					}

					qsi.setItemNameEn(datas.get(index));
					newQuerySimpleItems.add(qsi);
				}
				query.setQuerySimpleItems(newQuerySimpleItems);
			}
			
			// The same Query instance was updated in place; setting it again keeps the view's
			// reference explicit.
			view.setQuery(query);
		}

		// The same View instance that came in, with its lists replaced.
		return view;
	}
}
