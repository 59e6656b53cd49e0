/*
 * Loads compose forms in two ways: by querying ucap_compose_form and ucap_compose_form_tab and
 * mapping the result arrays into ComposeForm and Tab beans, or by taking a ComposeForm from the
 * "composeform" resource cache and attaching a session-filtered tab list from the "composeformtab"
 * cache. The database path runs searchResource, then setBeanInTabs, then setBean. The query arrays
 * and the default tab index pass between these steps through instance fields, so each lookup
 * overwrites the state of the previous one, and calls from several threads on one instance would
 * share it. Every result array is read with row 0 as column names and later rows as values.
 */
package com.pelnetro.ucap.platform.cache.composeform;

import com.pelnetro.ucap.appInterface.IAuthorize;
import com.pelnetro.ucap.authorization.CFormTabAuthorizeImpl;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ClassName: ComposeFormManager
 * Function: 组合表单管理器
 *
 */
public class ComposeFormManager extends ABaseManager implements
        IResourceManager {
    /**
     * 日志
     */
    private static final Log log = LogFactory.getLog(ComposeFormManager.class);
    /**
     * 主表单查询数据集
     */
    private String[][] mainRS = null;
    /**
     * Tab选项卡查询数据集
     */
    private String[][] subRSInTabs = null;
    /**
     * 默认的Tab选项卡的索引
     */
    private int defaultTabIndex = -1;

    /**
     * Sets the inherited jt that the queries use; the query methods still call initJdbcTemplate
     * before and recycleJdbcTemplate after each use of it.
     */
    public ComposeFormManager(JdbcTemplate jt) {
        this.jt = jt;
    }

    public ComposeFormManager() {
    }

    /**
     * Reads the form straight from the database. It throws ManageException on a null or empty
     * unid, queries both tables, builds the tabs with no session so no permission filtering
     * happens, then builds the form. It returns null when no form row exists, even if tab rows do.
     */
    public ComposeForm doFindByUnid(String unid) throws ManageException {
        ComposeForm composeForm = null;
        if (StringUtils.isEmpty(unid)) {
            throw new ManageException("组合表单的标识为空，无法获取组合表单对象！");
        }
        // Must run first: it fills mainRS and subRSInTabs, which the next two calls read.
        searchResource(unid, null);
        List<Tab> tabs = setBeanInTabs(null);
        composeForm = setBean(unid, tabs);
        if(composeForm != null){
            // setBeanInTabs set this during the same call; -1 means no tab is flagged default or
            // there are no tab rows.
            composeForm.setDefaultTabIndex(defaultTabIndex);
        }
        return composeForm;
    }

    /**
     * Reads from the resource caches instead of the database. Tabs come from the composeformtab
     * cache, filtered by the session's permissions, and the form comes from the composeform cache.
     * A ResourceException in the form lookup is printed and the method returns null.
     */
    public ComposeForm doFindByUnid(String unid, Session session)
            throws ManageException {
        ComposeForm composeForm = null;
        if (StringUtils.isEmpty(unid)) {
            throw new ManageException("组合表单的标识为空，无法获取组合表单对象！");
        }

        // Runs before the form lookup, so the tab cache is read even when the form is not cached.
        // This list is null if the tab cache lookup failed.
        List<Tab> tabs = searchTabResource(unid, session);

        try {
            // 构建资源上下文
            ResourceContext rc = ResourceContext.newInstance();
            ResourceCache cache = rc.getResourceCache("composeform");
            composeForm = (ComposeForm) cache.getResource(unid);
        } catch (ResourceException e) {
            e.printStackTrace();
        }

        if (composeForm != null) {
            // Replaces the tabs on the returned object with this session's filtered list, which
            // may be null.
            composeForm.setTabs(tabs);
        }
        return composeForm;
    }

    /**
     * Runs both queries for the unid and stores the arrays in mainRS and subRSInTabs. The unid is
     * put inside the SQL literal with each single quote doubled, so O'Brien becomes O''Brien. An
     * SQLException is logged with both statements and rethrown as ManageException, and the
     * template is recycled whether or not the queries succeed.
     */
    @SuppressWarnings("unchecked")
    private void searchResource(String unid, Session session)
            throws ManageException {
        // 转义单引号，防止SQL注入
        String mainSQL = new StringBuilder(
                " SELECT * FROM ucap_compose_form WHERE cform_unid='").append(
                StringUtils.replace(unid, "'", "''")).append("'").toString();
        // Tab rows come back ordered by tab_sort. That order fixes the list order, and with it the
        // default tab index.
        String subSQLInTabs = new StringBuilder(
                "SELECT * FROM ucap_compose_form_tab WHERE tab_cform_unid='")
                .append(StringUtils.replace(unid, "'", "''")).append("' ORDER BY tab_sort").toString();
        initJdbcTemplate();
        try {
            mainRS = jt.queryForArray(mainSQL);

            subRSInTabs = jt.queryForArray(subSQLInTabs);
        } catch (SQLException e) {
            String errorClue = new StringBuilder(
                    "查询失败，查询语句mainSQL:").append(mainSQL).append(
                    " subSQLInTabs:").append(subSQLInTabs).toString();
            log.error(errorClue, e);
            throw new ManageException(errorClue, e);
        } finally {
            recycleJdbcTemplate();
        }
    }
    
    /**
     * Takes the cached tab list for the form unid and passes it with the session to
     * TabManager.filterResources. A ResourceException is printed and null is returned.
     */
    private List<Tab> searchTabResource(String unid, Session session) {
        // 构建资源上下文
        try {
            ResourceContext rc = ResourceContext.newInstance();
            ResourceCache cache = rc.getResourceCache("composeformtab");
            List<Tab> tabs = (List<Tab>) cache.getResource(unid);
            return TabManager.filterResources(tabs, session);
        } catch (ResourceException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Reruns only the tab query and replaces subRSInTabs, leaving mainRS as it was. An SQL error
     * is logged and rethrown as ManageException, and the template is recycled either way.
     */
    @SuppressWarnings("unchecked")
    private void searchTabResource(String unid)
            throws ManageException {
        // 转义单引号，防止SQL注入
        String subSQLInTabs = new StringBuilder(
                "SELECT * FROM ucap_compose_form_tab WHERE tab_cform_unid='")
                .append(StringUtils.replace(unid, "'", "''")).append("' ORDER BY tab_sort").toString();
        initJdbcTemplate();
        try {
            subRSInTabs = jt.queryForArray(subSQLInTabs);
        } catch (SQLException e) {
            String errorClue = new StringBuilder(
                    "查询失败，查询语句subSQLInTabs:").append(subSQLInTabs).toString();
            log.error(errorClue, e);
            throw new ManageException(errorClue, e);
        } finally {
            recycleJdbcTemplate();
        }
    }

    /**
     * Builds the form from row 1 of mainRS only, so if several rows matched, the rest are ignored.
     * It returns null when mainRS has no value row, i.e. when its length is under 2. Each column
     * is found by name in the header row and copied only when present, so a missing column leaves
     * that field null.
     */
    private ComposeForm setBean(String unid, List<Tab> tabs) {
        ComposeForm composeForm = null;
        if (mainRS != null && mainRS.length >= 2) {
            composeForm = new ComposeForm();

            String[] columnNames = mainRS[0];

            int valueRowIndex = 1;// 查询结果数据集行的索引
            int appIndex = ArrayUtils.indexOf(columnNames, "cform_belong_to_app");
            int urlIndex = ArrayUtils.indexOf(columnNames, "cform_jsp_url");
            int formIndex = ArrayUtils.indexOf(columnNames, "cform_main_form");
            int formTypeIndex = ArrayUtils.indexOf(columnNames,
                    "cform_main_form_type");
            int nameIndex = ArrayUtils.indexOf(columnNames, "cform_name");
            int relUnidIndex = ArrayUtils.indexOf(columnNames, "cform_relsource_unid");
            int relAppIndex = ArrayUtils.indexOf(columnNames, "cform_relsource_app");
            int relModuleIndex = ArrayUtils.indexOf(columnNames, "cform_relsource_module");
            int moduleIndex = ArrayUtils.indexOf(columnNames, "cform_module_unid");

            // The unid comes from the argument, not from a column of the row.
            composeForm.setUnid(unid);
            if (appIndex >= 0) {
                composeForm.setBelongToApp(mainRS[valueRowIndex][appIndex]);
            }
            if (urlIndex >= 0) {
                composeForm.setJspUrl(mainRS[valueRowIndex][urlIndex]);
            }
            if (formIndex >= 0) {
                composeForm.setMainFormId(mainRS[valueRowIndex][formIndex]);
            }
            if (formTypeIndex >= 0) {
                composeForm
                        .setMainFormType(mainRS[valueRowIndex][formTypeIndex]);
            }
            if (nameIndex >= 0) {
                composeForm.setName(mainRS[valueRowIndex][nameIndex]);
            }
            if (relUnidIndex >= 0) {
                composeForm.setRelsourceUnid(mainRS[valueRowIndex][relUnidIndex]);
            }
            if (relAppIndex >= 0) {
                composeForm.setRelsourceApp(mainRS[valueRowIndex][relAppIndex]);
            }
            if (relModuleIndex >= 0) {
                composeForm.setRelsourceModule(mainRS[valueRowIndex][relModuleIndex]);
            }
            if (moduleIndex >= 0) {
                composeForm.setModuleUnid(mainRS[valueRowIndex][moduleIndex]);
            }
            composeForm.setTabs(tabs);
        }
        return composeForm;
    }

    /**
     * 
     * setBeanInTabs:(构建tab选项卡并过滤没有权限的tab选项卡)
     *
     * @param session
     * @return
     */
    private List<Tab> setBeanInTabs(Session session) {
        // Reset first so that a form with no tab rows reports -1 rather than the index left by an
        // earlier lookup on this instance.
        defaultTabIndex = -1;
        List<Tab> tabs = null;
        // Returns null, not an empty list, when the tab query gave only a header row or nothing.
        if (subRSInTabs != null && subRSInTabs.length >= 2) {
            tabs = new ArrayList<Tab>();
            String[] columnNames = subRSInTabs[0];

            int valueRowIndex = 1;// 查询结果数据集行的索引
            int rowCount = subRSInTabs.length;
            int unidIndex = ArrayUtils.indexOf(columnNames, "tab_unid");
            int contentsIndex = ArrayUtils.indexOf(columnNames, "tab_contents");
            int interactionIndex = ArrayUtils.indexOf(columnNames,
                    "tab_interaction");
            int nameIndex = ArrayUtils.indexOf(columnNames, "tab_name");
            int typesIndex = ArrayUtils.indexOf(columnNames, "tab_types");
            int sortIndex = ArrayUtils.indexOf(columnNames, "tab_sort");
            int isDefaultIndex = ArrayUtils.indexOf(columnNames, "tab_isdefault");
            int unuserScopesIndex = ArrayUtils.indexOf(columnNames, "tab_unuse_scopes");
            int useScopesIndex = ArrayUtils.indexOf(columnNames, "tab_use_scopes");
            // Comma-joined tab unids for the authorization calls; e.g. rows with unids a, b, c
            // give "a,b,c". While the string is still null or empty, the next unid replaces it
            // instead of being appended.
            String tabUnids = null;
            for (; valueRowIndex < rowCount; valueRowIndex++) {
                Tab tab = new Tab();
                if (unidIndex >= 0) {
                    tab.setUnid(subRSInTabs[valueRowIndex][unidIndex]);
                    if(StringUtils.isEmpty(tabUnids)){
                        tabUnids = tab.getUnid();
                    }else{
                        tabUnids = new StringBuilder(tabUnids).append(",").append(tab.getUnid()).toString();
                    }
                }
                if (isDefaultIndex >= 0) {
                    tab.setDefault(StringUtil.parseBoolean(subRSInTabs[valueRowIndex][isDefaultIndex]));
                }
                if (sortIndex >= 0) {
                    tab.setSort(StringUtil.parseInt(subRSInTabs[valueRowIndex][sortIndex]));
                }
                if (contentsIndex >= 0) {
                    tab.setContents(subRSInTabs[valueRowIndex][contentsIndex]);
                }
                if (interactionIndex >= 0) {
                    tab.setInteraction(subRSInTabs[valueRowIndex][interactionIndex]);
                }
                if (nameIndex >= 0) {
                    tab.setName(subRSInTabs[valueRowIndex][nameIndex]);
                }
                if (typesIndex >= 0) {
                    tab.setTypes(subRSInTabs[valueRowIndex][typesIndex]);
                }
                if (unuserScopesIndex >= 0) {
                    tab.setUnuseScopes(subRSInTabs[valueRowIndex][unuserScopesIndex]);
                }
                if (useScopesIndex >= 0) {
                    tab.setUseScopes(subRSInTabs[valueRowIndex][useScopesIndex]);
                }
                // Only the first tab flagged default counts. The row index minus one skips the
                // header, so a default on data row 2 gives 1, and the index refers to the
                // unfiltered list.
                if(tab.isDefault() && defaultTabIndex == -1){
                    defaultTabIndex = valueRowIndex - 1;
                }
                tabs.add(tab);
            }
            List<Tab> newTabs = new ArrayList<Tab>();
            // Permission filtering happens only when a session is given. doFindByUnid(unid) passes
            // null, so it gets the full list.
            if(session != null){
                if (tabs == null || tabs.isEmpty()) {
                    return tabs;
                }
                CFormTabAuthorizeImpl bai = new CFormTabAuthorizeImpl();
                String permissions = bai.getPermissions(tabUnids);
                // When getPermissions returns nothing for these unids, every tab is kept.
                // Otherwise only tabs whose unid appears in the ACCESS_TYPE list stay, in their
                // original order, and a null list gives an empty result.
                if(StringUtils.isNotEmpty(permissions)){
                    List<String> permissionList = bai.filterResources(tabUnids, session, IAuthorize.ACCESS_TYPE);
                    if(permissionList == null){
                        return newTabs;
                    }
                    for(int i = 0; i < tabs.size(); i++){
                        if(permissionList.contains(tabs.get(i).getUnid())){
                            newTabs.add(tabs.get(i));
                        }
                    }
                    return newTabs;
                }else{
                    newTabs = tabs;
                }
            }else{
                newTabs = tabs;
            }
            return newTabs;
        }
        return tabs;
    }

}
