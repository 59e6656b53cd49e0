/*
 * Turns a view definition into SQL, runs it through ViewDataManager and returns the rows either as
 * lists of column maps or as grid JSON with totalProperty and root keys. Every query starts from
 * DbQueryBuilder, through buildSelectSQL or getSelectSQL. Its ORDER BY may then be replaced by a
 * caller-supplied clause, and addFlowItems merges the flow form's items into the item list before
 * the rows are fetched page by page or in full. Paging comes from a ViewPage, which getViewPage
 * builds from the row count and the request's start and limit parameters. A template this class
 * opens itself is closed in a finally block, while one passed in by the caller is not closed here.
 * The only instance state, viewFormInfos, is filled by getChannelViewData and read back through
 * getViewFormInfos, so those two must be called in that order on the same instance.
 */
package com.pelnetro.ucap.viewimpl;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.ViewUtils;
import com.pelnetro.ucap.interactionimpl.InteractionException;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.platform.authorized.view.ViewItem;
import com.pelnetro.ucap.platform.authorized.view.ViewManager;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.form.FormResultManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 视图数据包装类,负责把数据库处理的结果转换成datagrid支持的JSON格式
 *
 */
public class ViewDataWrapper {

    /**
     * Used only by addFlowItems, to record a failed lookup of the flow form.
     */
    private static final Log log = LogFactory.getLog(ViewDataWrapper.class);
    /**
     * Metadata about the last view loaded by getChannelViewData: form type and unid, message type,
     * flow flag, open script and total count. It is rebuilt on every call and is null before the
     * first one.
     */
    private JSONObject viewFormInfos;

    /**
     * 得到视图的数据（所有信息：信息明细、信息总条数，展示信息页数等）
     *
     * @param view          视图对象
     * @param items         与表单相关的条件项
     * @param viewPage      视图展示信息内容页面
     * @param session       session对象
     * @param request       UcapRequest对象
     * @param extraCon      额外条件
     * @param isAnd         额外条件相互关系
     * @param extraOrderBy  额外排序
     * @param appJt         应用数据库操作对象
     * @return 视图数据
     * @throws ViewException        视图异常
     * @throws ManageException      管理异常
     * @throws ResourceException    资源异常
     * @throws InteractionException 用户交互例外
     */
    public static StringBuffer getViewDataJson(View view, List<Item> items, ViewPage viewPage, Session session,
                                               UcapRequest request, String extraCon, boolean isAnd, String extraOrderBy, JdbcTemplate appJt)
            throws ViewException, ManageException, ResourceException, InteractionException {

        // Missing arguments give a null buffer rather than an exception, so callers must handle
        // null.
        if (view == null || session == null || viewPage == null) {
            return null;
        }

        String sql = buildSelectSQL(view, items, session, request, extraCon, isAnd, appJt);

        // 排序设置
        if (extraOrderBy != null && !extraOrderBy.trim().equals("")) {
            // The existing ORDER BY is cut from its first case-insensitive occurrence onward, so
            // the caller's sort replaces it rather than adding to it. For example, 'select a from
            // t order by b' with extraOrderBy 'c desc' becomes 'select a from t  order by c desc'.
            if (sql.toLowerCase().indexOf("order by") > 0) {
                sql = sql.substring(0, sql.toLowerCase().indexOf("order by"));
            }
            sql += " order by " + extraOrderBy;
        }

        ViewDataManager manager = new ViewDataManager(session, request, view);
        int currentPageCount = viewPage.getCurrentPageCount();
        int perPageCount = viewPage.getCountPerPage();

        // 添加流程信息的字段
        items = addFlowItems(view, items);
        // The flow items were added after the SQL was built, so the builder saw only the caller's
        // items.
        List<Map<String, String>> datas = manager.getViewDatas(sql, items, perPageCount, currentPageCount, appJt, session);

        int viewDatasCount = viewPage.getTotalCount();
        JSONObject json = new JSONObject();
        int datasCount = 0;
        if (datas != null) {
            datasCount = datas.size();
        }

        // The stored total is adjusted to match the rows actually fetched. With total 45, 20 per
        // page and 3 pages, page 1 returning 20 rows gives 45 - 20 + 20 = 45. The last page
        // returning 5 rows gives (3 - 1) * 20 + 5 = 45. A total of 20 or fewer is replaced by the
        // fetched row count.
        if (viewDatasCount > viewPage.getCountPerPage()) {
            if (viewPage.getCurrentPageCount() < viewPage.getPageCount()) {
                viewDatasCount = viewDatasCount - viewPage.getCountPerPage()
                        + datasCount;
            } else {
                viewDatasCount = (viewPage.getPageCount() - 1)
                        * viewPage.getCountPerPage() + datasCount;
            }
        } else {
            viewDatasCount = datasCount;
        }
        json.put("totalProperty", viewDatasCount);
        JSONArray arr = null;
        if (datas != null) {
            arr = JSONArray.fromObject(datas);
            json.put("root", arr);
        } else {
            // With no rows, root is written as the text '[]' instead of a JSONArray.
            json.put("root", "[]");
        }
        return new StringBuffer(json.toString());
    }

    /**
     * 得到视图表单列表数据（只查询表单主键字段）
     *
     * @param view          视图对象
     * @param items         与表单相关的条件项
     * @param viewPage      视图展示信息内容页面
     * @param session       session
     * @param request       UcapRequest实例
     * @param extraCon      额外条件
     * @param isAnd         额外条件相互关系
     * @param extraOrderBy  额外排序
     * @param appJt         应用数据库操作对象
     * @return 从DB中获取的视图展示信息内容(Json串)
     * @throws ViewException        视图异常
     * @throws ManageException      管理异常
     * @throws ResourceException    资源异常
     * @throws InteractionException 用户交互例外
     */
    public static StringBuffer getViewFormListJson(View view, List<Item> items, ViewPage viewPage, Session session,
                                                   UcapRequest request, String extraCon, boolean isAnd, String extraOrderBy,
                                                   JdbcTemplate appJt) throws ViewException, ManageException, ResourceException, InteractionException {

        if (view == null || session == null || viewPage == null) {
            return null;
        }

        // Only the form's primary key item is used, so the list holds one key per record.
        Form form = FormResultManager.getForm(session, view.getFormUnid(), view.getFormType());
        Item pkItem = form.getPrimaryItem();
        ViewItem item = new ViewItem();
        item.setItemNameEn(pkItem.getNameEn());
        item.setDisplayName(pkItem.getNameCn());
        item.setItemUnid(pkItem.getUnid());

        List<ViewItem> newItemList = new ArrayList<>();
        newItemList.add(item);

        // This replaces the item list of the caller's View object in place, so the same View
        // selects only the primary key column afterwards.
        view.setViewItems(newItemList);

        String sql = buildSelectSQL(view, items, session, request, extraCon, isAnd, appJt);

        // 排序设置
        if (extraOrderBy != null && !extraOrderBy.trim().equals("")) {
            if (sql.toLowerCase().indexOf("order by") > 0) {
                sql = sql.substring(0, sql.toLowerCase().indexOf("order by"));
            }
            sql += " ORDER BY " + extraOrderBy;
        }

        ViewDataManager manager = new ViewDataManager(session, request, view);
        int currentPageCount = viewPage.getCurrentPageCount();
        int perPageCount = viewPage.getCountPerPage();

        // 添加流程信息的字段
        items = addFlowItems(view, items);
        List<Map<String, String>> datas = manager.getViewDatas(sql, items, perPageCount, currentPageCount, appJt, session);

        int viewDatasCount = viewPage.getTotalCount();
        JSONObject json = new JSONObject();

        // Unlike getViewDataJson, the page's stored total is reported as is, without being checked
        // against the rows fetched.
        json.put("totalProperty", viewDatasCount);
        // The key column's English name and the form's unid and type are sent alongside the rows.
        json.put("formPrimary", pkItem.getNameEn());
        json.put("formUnid", view.getFormUnid());
        json.put("formType", view.getFormType());

        JSONArray arr = null;
        if (datas != null) {
            arr = JSONArray.fromObject(datas);
            json.put("root", arr);
        } else {
            json.put("root", "[]");
        }
        return new StringBuffer(json.toString());
    }

    /**
     * 得到视图当前页的数据
     *
     * @param view          视图对象
     * @param items         与表单相关的条件项
     * @param viewPage      视图展示信息内容页面
     * @param session       session对象
     * @param request       UcapRequest对象
     * @param extraCon      额外条件
     * @param isAnd         额外条件相互关系
     * @param extraOrderBy  额外排序
     * @return 从DB中获取的视图展示信息内容
     * @throws ViewException        视图异常
     * @throws ManageException      管理异常
     * @throws ResourceException    资源异常
     * @throws InteractionException 用户交互例外
     */
    public static List<Map<String, String>> getViewCurrentDatas(View view, List<Item> items, ViewPage viewPage,
                                                                Session session, UcapRequest request, String extraCon, boolean isAnd, String extraOrderBy)
            throws ViewException, ManageException, ResourceException, InteractionException {

        if (view == null || session == null || viewPage == null) {
            return null;
        }

        // The SQL is built with no application template, because getSelectSQL passes null to the
        // builder. A template is opened only for the fetch below.
        String sql = ViewDataWrapper.getSelectSQL(view, items, session, request, extraCon, isAnd, extraOrderBy);
        // 添加流程信息的字段
        items = addFlowItems(view, items);
        ViewDataManager manager = new ViewDataManager(session, request, view);
        int currentPageCount = viewPage.getCurrentPageCount();
        int perPageCount = viewPage.getCountPerPage();

        String viewBelongToAppUnid = view.getBelongToApp();
        JdbcTemplate appJt = null;
        List<Map<String, String>> datas = null;
        try {
            // Only an application with its own database gets a dedicated template, which this
            // method opens and closes itself. Otherwise the manager receives null.
            if (JDBCTool.isHaveAppDB(viewBelongToAppUnid)) {
                appJt = JDBCTool.getRealAppDBTool(viewBelongToAppUnid);
                appJt.open();
                datas = manager.getViewDatas(sql, items, perPageCount, currentPageCount, appJt, session);
            } else {
                datas = manager.getViewDatas(sql, items, perPageCount, currentPageCount, null, session);
            }
        } finally {
            // Closing in finally releases the connection even when the fetch throws.
            if (appJt != null) {
                appJt.close();
                appJt = null;
            }
        }
        return datas;
    }

    /**
     * 得到视图的所有数据
     *
     * @param view          视图对象
     * @param items         与表单相关的条件项
     * @param session       session对象
     * @param request       UcapRequest对象
     * @param extraCon      额外条件
     * @param isAnd         额外条件相互关系
     * @param extraOrderBy  额外排序
     * @return 从DB中获取的视图展示信息内容
     * @throws ViewException        视图异常
     * @throws ManageException      管理异常
     * @throws ResourceException    资源异常
     * @throws InteractionException 用户交互例外
     */
    public static List<Map<String, String>> getViewDatas(View view, List<Item> items, Session session,
                                                         UcapRequest request, String extraCon, boolean isAnd, String extraOrderBy)
            throws ViewException, ManageException, ResourceException,
            InteractionException {

        // No ViewPage is needed because every row is fetched, so only view and session are
        // checked.
        if (view == null || session == null) {
            return null;
        }

        String sql = ViewDataWrapper.getSelectSQL(view, items, session, request, extraCon, isAnd, extraOrderBy);
        // 添加流程信息的字段
        items = addFlowItems(view, items);
        ViewDataManager manager = new ViewDataManager(session, request, view);
        // 先判断当前视图应该属于哪个应用 然后检查这个应用是否存在数据库支撑
        String viewBelongToAppUnid = view.getBelongToApp();
        JdbcTemplate appJt = null;
        List<Map<String, String>> datas = null;
        try {
            if (JDBCTool.isHaveAppDB(viewBelongToAppUnid)) {
                appJt = JDBCTool.getRealAppDBTool(viewBelongToAppUnid);
                appJt.open();
                // This manager overload takes no page size or page number.
                datas = manager.getViewDatas(sql, items, appJt, session);
            } else {
                datas = manager.getViewDatas(sql, items, null, session);
            }
        } finally {
            if (appJt != null) {
                appJt.close();
                appJt = null;
            }
        }
        return datas;
    }

    /**
     * 得到视图中数据
     *
     * @param viewId  视图Id
     * @param session session对象
     * @param request UcapRequest对象
     * @param count   条数
     * @param jt      数据库操作对象
     * @return 从DB中获取的视图展示信息内容
     */
    public List<Map<String, String>> getChannelViewData(String viewId,
                                                        Session session, UcapRequest request, int count, JdbcTemplate jt) {

        List<Map<String, String>> datas = null;
        ViewManager vm = new ViewManager(jt);
        View view = null;
        JdbcTemplate appJt = null;

        try {

            // The request is attached to the session before the view lookup, which receives both.
            session.setRequest(request);
            view = vm.doFindByPunidAndSession(viewId, session, request);
            // Replaced on each call, so getViewFormInfos reflects only the most recent view.
            viewFormInfos = new JSONObject();
            viewFormInfos.put("formType", view.getFormType());
            viewFormInfos.put("formUnid", view.getFormUnid());
            if (view.getMessageType() != null
                    && !view.getMessageType().trim().equals("")) {

                viewFormInfos.put("messageType", view.getMessageType().trim());
            } else {
                // An absent or blank message type falls back to "01".
                viewFormInfos.put("messageType", "01");
            }
            viewFormInfos.put("isFlowItem", view.isFlowItem()); // 是否有流程属性
            viewFormInfos.put("openJs", view.getOpenJs() == null ? "" : view.getOpenJs());
            List<Item> items = null;
            ResourceContext rc = ResourceContext.newInstance();
            ResourceCache cache = null;
            // Source type "01" takes the items from the cached form, and "02" takes them from
            // ViewUtils. Any other type leaves items null.
            if (view.getSourceType().equals("01")) {
                String formUnid = view.getSourceUnid();
                cache = rc.getResourceCache("form");
                Form form = (Form) cache.getResource(formUnid);
                items = form.getItems();
            } else if (view.getSourceType().equals("02")) {
                items = ViewUtils.getFormItems(view);
            }
            DataRoleWrapper drw = new DataRoleWrapper();
            // The data-role condition becomes extraCon, combined with isAnd false.
            String extraCon = drw.getConditionSql(viewId, items, session, request, null);
            String sql = ViewDataWrapper.buildSelectSQL(view, items, session,
                    request, extraCon, false, appJt);

            // Unlike the static methods, this manager is built with the caller's jt.
            ViewDataManager manager = new ViewDataManager(session, request, view, jt);
            // appJt is still null at this point, so getViewPage opens and closes its own template.
            // The count is taken without the data-role condition, and the page position comes from
            // the request's start and limit.
            ViewPage vp = ViewDataWrapper.getViewPage(view, items, session,
                    request, null, false, appJt);
            int currentPageCount = vp.getCurrentPageCount();
            int perPageCount = vp.getCountPerPage();
            // A positive count overrides the page size, so for example count 5 fetches five rows
            // of the current page.
            if (count > 0) {
                perPageCount = count;
            }
            // Stored as a string, for example "45".
            viewFormInfos.put("totalCount", vp.getTotalCount() + "");

            items = addFlowItems(view, items);// 添加流程信息的字段
            String viewBelongToAppUnid = view.getBelongToApp();
            if (JDBCTool.isHaveAppDB(viewBelongToAppUnid)) {
                appJt = JDBCTool.getRealAppDBTool(viewBelongToAppUnid);
                appJt.open();
                datas = manager.getViewDatas(sql, items, perPageCount,currentPageCount, appJt, 1, session);
            } else {
                datas = manager.getViewDatas(sql, items, perPageCount,
                        currentPageCount, null, 1, session);
            }
        } catch (ManageException me) {
            // Each checked failure is printed and swallowed. If it happens before the fetch, datas
            // stays null and the caller gets null instead of an exception.
            me.printStackTrace();
        } catch (ViewException ve) {
            ve.printStackTrace();
        } catch (ResourceException re) {
            re.printStackTrace();
        } catch (InteractionException e) {
            e.printStackTrace();
        } finally {
            // Only the application template opened in this method is closed; the caller's jt is
            // left alone.
            if (appJt != null) {
                appJt.close();
                appJt = null;
            }
        }
        return datas;
    }

    /**
     * Returns the metadata from the last getChannelViewData call on this instance, or null if none
     * has run.
     */
    public JSONObject getViewFormInfos() {
        return viewFormInfos;
    }

    /***
     * 获取视图分页对象
     */
    public static ViewPage getViewPage(View view, List<Item> items, Session session, UcapRequest request,
                                       String extraCon, boolean isAnd, JdbcTemplate appJt)
            throws ViewException, ManageException, ResourceException {
        // Records whether this method opened the template, so it closes only a template it owns.
        boolean curOpen = false;
        // request is needed here, unlike in the data methods, because start and limit are read
        // from it.
        if (view == null || session == null || request == null) {
            return null;
        } else {
            // Without a caller template, the view's application template is fetched and opened
            // here.
            if (appJt == null) {
                appJt = JDBCTool.getAppDBTool(view.getBelongToApp());
                appJt.open();
                curOpen = true;
            }
            try {
            String sql = ViewDataWrapper.buildSelectSQL(view, items, session, request, extraCon, isAnd, appJt);
            ViewDataManager manager = new ViewDataManager(session, request, view);
            // The total is counted with the same SQL the data queries use, so paging and data
            // agree on the row set.
            int totalCount = manager.getViewDatasCount(sql, appJt);
            String perPageCount = request.getParameter("limit");

            ViewPage vp = new ViewPage();
            vp.setTotalCount(totalCount);
            // A parsed value of 0 leaves the ViewPage default of 20 rows per page.
            if (StringUtil.parseInt(perPageCount) != 0) {
                vp.setCountPerPage(StringUtil.parseInt(perPageCount));
            }

            String start = request.getParameter("start");
            // Converts the zero-based row offset into a one-based page number. For example, start
            // 40 with limit 20 gives 40 / 20 + 1 = 3, and start 0 keeps page 1.
            if (StringUtil.parseInt(start) != 0) {
                vp.setCurrentPageCount(StringUtil.parseInt(start)
                        / vp.getCountPerPage() + 1);
            }
            // Computes the page count and sends an out-of-range page back to 1. For example, a
            // total of 45 at 20 per page gives 3 pages, so page 4 becomes page 1.
            vp.doPageBreak();

            return vp;
            } finally {
                // A template supplied by the caller stays open for the caller to reuse.
                if (curOpen) {
                    appJt.close();
                }
            }
        }
    }

    /**
     * 根据视图Id获取视图分页对象
     *
     * @param viewId 视图Id
     * @return 视图分页对象
     */
    public static ViewPage getViewPage(String viewId, List<Item> items, Session session, UcapRequest request,
                                       String extraCon, boolean isAnd, JdbcTemplate appJt)
            throws ViewException, ManageException, ResourceException {
        ViewPage vp = null;
        ViewManager vm = new ViewManager();
        // The view is resolved by id with this session and request, then paging is delegated to
        // the View overload.
        View view = vm.doFindByPunidAndSession(viewId, session, request);
        vp = ViewDataWrapper.getViewPage(view, items, session, request,
                extraCon, isAnd, appJt);
        return vp;
    }

    /**
     * 得到视图分类数据
     *
     * @param view        视图对象
     * @param session     session对象
     * @param extraCon    额外条件
     * @param isAnd       额外条件相互关系
     * @return 总是返回null
     * @throws ManageException 管理异常
     * @throws ViewException   视图异常
     */
    public static Object getViewCategoryDatas(View view, Session session, String extraCon, boolean isAnd) throws ManageException, ViewException {
        return null;
    }

    /**
     * 构建视图查询SQL语句
     *
     * @param view          视图对象
     * @param items         与表单相关的条件项
     * @param session       session对象
     * @param request       UcapRequest对象
     * @param extraCon      额外条件
     * @param isAnd         额外条件相互关系
     * @param appJt         应用数据库操作对象
     * @return 视图查询SQL语句
     * @throws ViewException        视图异常
     * @throws ResourceException    资源异常
     * @throws ManageException      管理异常
     */
    private static String buildSelectSQL(View view, List<Item> items, Session session, UcapRequest request,
                                         String extraCon, boolean isAnd, JdbcTemplate appJt)
            throws ViewException, ResourceException, ManageException {

        // A new builder is created on every call, so no builder state is shared between calls.
        DbQueryBuilder builder = new DbQueryBuilder();
        return builder.buildSelectSQL(view, items, session, request, extraCon, isAnd, appJt);
    }

    /**
     * 获取SQL
     *
     * @param view
     * @param items
     * @param session
     * @param request
     * @param extraCon
     * @param isAnd
     * @param extraOrderBy
     * @return
     * @throws ViewException
     * @throws ResourceException
     * @throws ManageException
     */
    public static String getSelectSQL(View view, List<Item> items, Session session,
                                      UcapRequest request, String extraCon, boolean isAnd, String extraOrderBy)
            throws ViewException, ResourceException, ManageException {

        DbQueryBuilder builder = new DbQueryBuilder();

        // This overload gives the builder no template.
        String sql = builder.buildSelectSQL(view, items, session, request,extraCon, isAnd, null);

        // 排序设置
        if (extraOrderBy != null && !extraOrderBy.trim().equals("")) {
            // The ORDER BY is replaced in the same way as in getViewDataJson.
            if (sql.toLowerCase().indexOf("order by") > 0) {
                sql = sql.substring(0, sql.toLowerCase().indexOf("order by"));
            }
            sql += " order by " + extraOrderBy;
        }
        return sql;
    }

    /**
     * 获取SQL
     *
     * @param view
     * @param items
     * @param session
     * @param request
     * @param extraCon
     * @param isAnd
     * @param extraOrderBy
     * @param appJt
     * @return
     * @throws ViewException
     * @throws ResourceException
     * @throws ManageException
     */
    public static String getSelectSQL(View view, List<Item> items,Session session, UcapRequest request, String extraCon,
                                      boolean isAnd, String extraOrderBy, JdbcTemplate appJt) throws ViewException,ResourceException, ManageException {
        DbQueryBuilder builder = new DbQueryBuilder();
        // Same as the overload above, except that the caller's template is passed to the builder.
        String sql = builder.buildSelectSQL(view, items, session, request, extraCon, isAnd, appJt);
        // 排序设置
        if (extraOrderBy != null && !extraOrderBy.trim().equals("")) {
            if (sql.toLowerCase().indexOf("order by") > 0) {
                sql = sql.substring(0, sql.toLowerCase().indexOf("order by"));
            }
            sql += " order by " + extraOrderBy;
        }
        return sql;
    }

    /**
     * Returns a new list holding the caller's items, followed by the flow form's items when the
     * view has the flow flag set.
     */
    private static List<Item> addFlowItems(View view, List<Item> items) {
        // The caller's list is copied and never modified, so null or empty input gives an empty
        // list.
        List<Item> resultItems = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                resultItems.add(items.get(i));
            }
        }
        if (view != null && view.isFlowItem()) {// 视图的流程属性为true，添加流程字段
            ResourceContext rc = ResourceContext.newInstance();
            ResourceCache cache = null;
            try {
                if (cache == null) {
                    cache = rc.getResourceCache("form");
                }
                // The flow form's fields come from the form resource cache under a fixed id.
                Form flowForm = (Form) cache.getResource(Form.FLOW_FORM_ID);
                List<Item> flowItems = flowForm.getItems();
                if (flowItems != null && !flowItems.isEmpty()) {
                    for (int i = 0; i < flowItems.size(); i++) {
                        // contains relies on Item equality, so a flow item already in the list is
                        // not added twice.
                        if (!resultItems.contains(flowItems.get(i))) {
                            resultItems.add(flowItems.get(i));
                        }
                    }
                    return resultItems;
                }
            } catch (ResourceException e) {
                // If the lookup fails, the copy is returned without flow fields and the error is
                // printed and logged.
                e.printStackTrace();
                log.error(e);
            }
            return resultItems;
        } else {
            return resultItems;
        }
    }

}
