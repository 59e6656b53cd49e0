/*
 * Reads the tabs of one compose form from ucap_compose_form_tab and filters tab lists by a
 * session's permissions. doFindByPunid runs the query and turns the result array, header row
 * first, into Tab beans in tab_sort order. The static filterResources is what ComposeFormManager
 * applies to tabs taken from the cache. Neither method keeps state between calls.
 */
package com.pelnetro.ucap.platform.cache.composeform;

import com.pelnetro.ucap.appInterface.IAuthorize;
import com.pelnetro.ucap.authorization.CFormTabAuthorizeImpl;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IAuthorizedManager;
import com.pelnetro.ucap.resource.ManageException;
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
 * 
 * ClassName: TabManager
 * Function: (组合表单Tab选项卡管理器)
 *
 */
public class TabManager extends ABaseManager implements IAuthorizedManager {

    private static final Log LOG = LogFactory.getLog(TabManager.class);

    /**
     * Returns an empty list when the query yields only a header row. The punid is put inside the
     * SQL literal with single quotes doubled. An SQLException is logged with the statement and
     * rethrown as ManageException, and the template is recycled either way.
     */
    @SuppressWarnings("unchecked")
    public List<Tab> doFindByPunid(String punid) throws ManageException {
        List<Tab> resultList = new ArrayList<Tab>();
        // 转义单引号，防止SQL注入
        String sql = new StringBuilder("SELECT * FROM ucap_compose_form_tab WHERE tab_cform_unid='")
                .append(StringUtils.replace(punid, "'", "''")).append("' ORDER BY tab_sort").toString();
        initJdbcTemplate();
        try {
            // 执行查询语句
            String[][] rs = jt.queryForArray(sql);
            // Length 1 means only the header row came back, so the empty list made above is
            // returned.
            if (rs.length > 1) {
                resultList = translateArrayToResouces(rs);
            }
        } catch (SQLException e) {
            String errorClue = new StringBuilder("查询失败，查询语句subSQLInTabs:")
                    .append(sql).toString();
            LOG.error(errorClue, e);
            throw new ManageException(errorClue, e);
        }finally {
            recycleJdbcTemplate();
        }
        return resultList;
    }

    /**
     * Maps each value row after the header to a Tab, copying a column only when the header has it.
     * tab_isdefault and tab_sort go through StringUtil's parsers. Returns null when given null or
     * fewer than two rows.
     */
    private List<Tab> translateArrayToResouces(String[][] subRSInTabs) {
        int defaultTabIndex = -1;
        List<Tab> tabs = null;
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
            for (; valueRowIndex < rowCount; valueRowIndex++) {
                Tab tab = new Tab();
                if (unidIndex >= 0) {
                    tab.setUnid(subRSInTabs[valueRowIndex][unidIndex]);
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
                if(tab.isDefault() && defaultTabIndex == -1){
                    defaultTabIndex = valueRowIndex - 1;
                }
                tabs.add(tab);
            }
        }
        return tabs;
    }

    /**
     * 
     * filterResources:(过滤没有权限的tab选项卡)
     *
     * @param tabs
     * @param session
     * @return
     */
    public static List<Tab> filterResources(List<Tab> tabs, Session session){
        // Unids are comma-joined first, e.g. tabs a and b give "a,b", because the authorization
        // calls take one string.
        String tabUnids = null;
        if (tabs != null) {
            for(Tab tab : tabs){
                if(StringUtils.isEmpty(tabUnids)){
                    tabUnids = tab.getUnid();
                }else{
                    tabUnids = new StringBuilder(tabUnids).append(",").append(tab.getUnid()).toString();
                }
            }
        }
        List<Tab> newTabs = new ArrayList<Tab>();
        // With no session the input list itself is returned, null included. With a session, a null
        // or empty list is returned as it is.
        if(session != null){
            if (tabs == null || tabs.isEmpty()) {
                return tabs;
            }
            CFormTabAuthorizeImpl bai = new CFormTabAuthorizeImpl();
            String permissions = bai.getPermissions(tabUnids);
            // An empty permission string for these unids means no restriction, and the input list
            // comes back unchanged. Otherwise the result keeps input order and holds only tabs
            // whose unid is in the ACCESS_TYPE list; it is empty if that list is null.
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
    
}
