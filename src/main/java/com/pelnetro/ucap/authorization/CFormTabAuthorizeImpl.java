/*
 * Answers which form-tab ids a user or an explicit subject list may use, by building SQL text over
 * the grant table and running it on a platform JdbcTemplate that each method opens and closes
 * itself. Session-based methods start from getSelectSql, which matches the user's unid, roles,
 * depts and posts, and then append an object filter; the subject-list methods build their own
 * WHERE clause. Results skip row 0, keep each id once, and are reordered to the request where a
 * request list exists. formAuthorizeChecked joins one role's tab grants with all tabs of an app's
 * forms.
 */
package com.pelnetro.ucap.authorization;

import com.pelnetro.ucap.appInterface.IAuthorize;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Same scheme as BusinessAuthorizeImpl, over ucap_cformtab_pemission with cp_ columns. Ordering
 * reuses BusinessAuthorizeImpl.sortList.
 */
public class CFormTabAuthorizeImpl implements IAuthorize {
    /**
     * Result is in the caller's order, or null when nothing matches or the query fails. Type 1
     * with user status 1 returns the input unchanged, without a query.
     */
    public List<String> filterResources(List<String> resouceList, Session session, int type) {
        // The shortcut hands back the caller's own list object, so repeats and ids with no grant
        // are kept and nothing is reordered.
        if (type == IAuthorize.AUTHORIZE_MANAGE_TYPE && session.getUser().getUserStatus() == 1) {
            return resouceList;
        }

        List<String> resources = null;
        String selectSql = getSelectSql(session);
        selectSql += " and cp_objectid in(" + StringUtil.toString(escapeAll(resouceList), true) + ")";
        JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        try {
            jt.open();
            String[][] rs = jt.queryForArray(selectSql);
            // Data starts at index 1, so a result of zero or one row counts as no grants and
            // resources stays null.
            if (rs != null && rs.length > 1) {
                resources = new ArrayList<String>();
                for (int i = 1; i < rs.length; i++) {
                    // A tab granted through several of the user's subjects comes back once per
                    // grant; contains keeps only the first.
                    if (!resources.contains(rs[i][0])) {
                        resources.add(rs[i][0]);
                    }
                }
            }
        } catch (SQLException e) {
            // The exception comes from the query, before any row is added, so resources is still
            // null here; sortList then returns null and callers cannot tell an error from no
            // grants.
            e.printStackTrace();
        } finally {
            jt.close();
        }

        // sortList reads no fields, so a fresh instance per call is enough.
        BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
        // Example: a request of [t3,t1,t3] with grants [t1,t3] gives [t3,t1]: t3 is added, t1 is
        // added, and the second t3 is skipped as already present.
        resources = bai.sortList(resouceList, resources);

        return resources;
    }

    /**
     * There is no status shortcut here. Empty subjectids or an empty resource list gives null.
     */
    public List<String> filterResources(List<String> resouceList, String subjectids, int type) {
        List<String> resources = null;
        // All three conditions must hold before any query runs; otherwise the method falls through
        // to return null.
        if (!StringUtils.isEmpty(subjectids) && resouceList != null && !resouceList.isEmpty()) {
            String selectSql = "select cp_objectid from ucap_cformtab_pemission where cp_objectid in ";
            selectSql += "(" + StringUtil.toString(escapeAll(resouceList), true) + ")";
            // An empty element from input such as "r1,,r2" is passed into the IN list, not
            // dropped.
            selectSql += " and cp_subjectid in (" + StringUtil.toString(escapeAll(subjectids.split(",")), true) + ")";
            JdbcTemplate jt = JDBCTool.getPlatformDBTool();
            try {
                jt.open();
                String[][] rs = jt.queryForArray(selectSql);
                if (rs != null && rs.length > 1) {
                    resources = new ArrayList<String>();
                    for (int i = 1; i < rs.length; i++) {
                        if (!resources.contains(rs[i][0])) {
                            resources.add(rs[i][0]);
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                jt.close();
            }

            BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
            // sortList restores the caller's order here as well, and turns a null or empty result
            // into null.
            resources = bai.sortList(resouceList, resources);

            return resources;
        }
        // Callers get null, not an empty list, for missing input.
        return null;
    }

    /**
     * "a,b,a" becomes [a,b] before filtering. Empty input gives null.
     */
    public List<String> filterResources(String resourceIds, Session session, int type) {
        if (StringUtils.isEmpty(resourceIds)) return null;

        // String.split drops trailing empty strings, so "a,b," gives [a,b], while "a,,b" keeps an
        // empty id between them.
        String[] resourceId = resourceIds.split(",");
        List<String> resourceIdList = new ArrayList<String>();
        for (int i = 0; i < resourceId.length; i++) {
            if (!resourceIdList.contains(resourceId[i])) {
                resourceIdList.add(resourceId[i]);
            }
        }

        // Delegating keeps the manage shortcut and the reordering in one place.
        return filterResources(resourceIdList, session, type);
    }

    /**
     * Same comma parsing and de-duplication as the session form, then the subject-list filter.
     */
    public List<String> filterResources(String resourceIds, String subjectids, int type) {
        if (StringUtils.isEmpty(resourceIds)) return null;

        String[] resourceId = resourceIds.split(",");
        List<String> resourceIdList = new ArrayList<String>();
        for (int i = 0; i < resourceId.length; i++) {
            if (!resourceIdList.contains(resourceId[i])) {
                resourceIdList.add(resourceId[i]);
            }
        }

        return filterResources(resourceIdList, subjectids, type);
    }

    /**
     * No user-status shortcut applies here, even for managers; ids come back in database order,
     * each once, or null when there are no rows or the query fails.
     */
    public List<String> getAuthorizedResources(Session session) {
        List<String> resources = null;
        String selectSql = getSelectSql(session);
        JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        try {
            jt.open();
            String[][] rs = jt.queryForArray(selectSql);
            if (rs != null && rs.length > 1) {
                resources = new ArrayList<String>();
                for (int i = 1; i < rs.length; i++) {
                    if (!resources.contains(rs[i][0])) {
                        resources.add(rs[i][0]);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            jt.close();
        }

        return resources;
    }

    /**
     * type is not read. Example: "r1,r2" returns every tab granted to r1 or r2, each once.
     */
    public List<String> getAuthorizedResources(String subjectids, int type) {
        List<String> resources = null;

        if (StringUtils.isEmpty(subjectids)) {
            return null;
        }

        String selectSql = "select cp_objectid from ucap_cformtab_pemission where ";
        selectSql += "cp_subjectid in (" + StringUtil.toString(escapeAll(subjectids.split(",")), true) + ")";

        JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        try {
            jt.open();
            String[][] rs = jt.queryForArray(selectSql);
            if (rs != null && rs.length > 1) {
                resources = new ArrayList<String>();
                for (int i = 1; i < rs.length; i++) {
                    if (!resources.contains(rs[i][0])) {
                        resources.add(rs[i][0]);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            jt.close();
        }

        return resources;
    }

    /**
     * The parentheses group the OR over unid, roles, depts and posts, so callers can append " and
     * cp_objectid ..." to the whole group.
     */
    public String getSelectSql(Session session) {
        // getRoles, getDepts and getPosts are split directly, so each must be non-null; an empty
        // string still yields one empty element, "".split(",") giving [""].
        String selectSql = "select cp_objectid from ucap_cformtab_pemission where (";
        selectSql += "cp_subjectid='" + StringEscapeUtils.escapeSql(session.getUser().getUnid()) + "'";
        selectSql += " or cp_subjectid in(" + StringUtil.toString(escapeAll(session.getUser().getRoles().split(",")), true) + ")";
        selectSql += " or cp_subjectid in(" + StringUtil.toString(escapeAll(session.getUser().getDepts().split(",")), true) + ")";
        selectSql += " or cp_subjectid in(" + StringUtil.toString(escapeAll(session.getUser().getPosts().split(",")), true) + ")";
        selectSql += ")";
        return selectSql;
    }


    /**
     * Any single matching row grants access; rows are not counted or inspected.
     */
    public boolean hasPermission(String resId, Session session, int type) {
        if (type == IAuthorize.AUTHORIZE_MANAGE_TYPE && session.getUser().getUserStatus() == 1) {
            return true;
        }

        String selectSql = getSelectSql(session);
        selectSql += " and cp_objectid='" + StringEscapeUtils.escapeSql(resId) + "'";
        JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        try {
            jt.open();
            String[][] rs = jt.queryForArray(selectSql);
            if (rs != null && rs.length > 1) {
                return true;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            jt.close();
        }
        return false;
    }

    /**
     * Unlike the session form, there is no status shortcut. Either argument empty gives false.
     */
    public boolean hasPermission(String resId, String subjectids, int type) {
        // Checking before building SQL means an empty id never reaches the query.
        if (StringUtils.isEmpty(subjectids) || StringUtils.isEmpty(resId)) {
            return false;
        }

        String selectSql = "select cp_objectid from ucap_cformtab_pemission where cp_objectid='" + StringEscapeUtils.escapeSql(resId) + "'";
        selectSql += " and cp_subjectid in (" + StringUtil.toString(escapeAll(subjectids.split(",")), true) + ")";

        JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        try {
            jt.open();
            String[][] rs = jt.queryForArray(selectSql);
            if (rs != null && rs.length > 1) {
                return true;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            jt.close();
        }

        return false;
    }

    /**
     * Subject ids in row order, joined with commas, with repeats kept. Returns "" when nothing is
     * found or the query fails.
     */
    public String getPermissions(String objectids) {
        // The fallback is "", not null, so callers can split or compare without a null check.
        String result = "";
        if (StringUtils.isEmpty(objectids)) {
            return result;
        }

        // Example: "o1,o2" returning rows r1, r2, r1 builds "r1", then "r1,r2", then "r1,r2,r1",
        // since a subject granted on both objects is not collapsed.
        String selectSql = "select cp_subjectid from ucap_cformtab_pemission where cp_objectid in (" + StringUtil.toString(escapeAll(objectids.split(",")), true) + ")";

        JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        try {
            jt.open();
            String[][] rs = jt.queryForArray(selectSql);
            if (rs != null && rs.length > 1) {
                for (int i = 1; i < rs.length; i++) {
                    if (i == 1) {
                        result = rs[i][0];
                    } else {
                        result = result +"," + rs[i][0];
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            jt.close();
        }

        return result;
    }

    /**
     * Returns pairs for tabs of forms in the given app that roleId may use: form unid, then tab
     * unid, so even indexes hold forms. A form appears once per authorized tab. Never null; errors
     * are printed and the list may be partial.
     */
    public List<String> formAuthorizeChecked(String appUnid, String roleId) {
        List<String> checkedList = new ArrayList<String>();
        // Selects every tab of every form that belongs to the app; column 0 is the tab unid and
        // column 1 its form unid.
        String selectSql = "select tab_unid,tab_cform_unid from ucap_compose_form_tab where tab_cform_unid IN (select cform_unid from ucap_compose_form where cform_belong_to_app='" + StringEscapeUtils.escapeSql(appUnid) + "')";
        // Runs its own query and connection before the tab query opens. roleId may be a
        // comma-separated list.
        List<String> cFormTabList = getAuthorizedResources(roleId, IAuthorize.AUTHORIZE_MANAGE_TYPE);
        JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        try {
            jt.open();
            String[][] rs = jt.queryForArray(selectSql);
            if (rs != null && rs.length > 1) {
                // Example: form f1 with tabs t1 and t2, both granted to the role, yields
                // [f1,t1,f1,t2]; an ungranted tab adds nothing.
                for (int i = 1; i < rs.length; i++) {
                    String val = rs[i][0];
                    String checkedUnid = rs[i][1];
                    // cFormTabList is null when the role has no grants, so no tab is checked then.
                    if (cFormTabList != null && cFormTabList.contains(val)) {
                        checkedList.add(checkedUnid);
                        checkedList.add(val);
                    }
                }
            }
        } catch (Exception e) {
            // Catching Exception stops the loop on any error, and entries already added stay in
            // checkedList.
            e.printStackTrace();
        } finally {
            jt.close();
        }

        return checkedList;
    }

    /**
     * Same escaping as in BusinessAuthorizeImpl. A null list stays null.
     */
    private static List<String> escapeAll(List<String> values) {
        // Values are escaped for a single-quoted SQL literal; quoting itself is left to
        // StringUtil.toString.
        if (values == null) {
            return null;
        }
        List<String> result = new ArrayList<String>(values.size());
        for (String value : values) {
            result.add(StringEscapeUtils.escapeSql(value));
        }
        return result;
    }

    /**
     * Every caller here passes a split result, so values is never null; output keeps the same
     * length and positions.
     */
    private static String[] escapeAll(String[] values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = StringEscapeUtils.escapeSql(values[i]);
        }
        return result;
    }

}
