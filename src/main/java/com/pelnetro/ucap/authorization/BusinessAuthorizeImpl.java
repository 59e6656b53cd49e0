/*
 * Answers business-permission queries against the Ucap_bussiness_permission table, where each row
 * links a subject id (bp_subjectid) to an object id (bp_objectid), and builds the SQL that
 * rewrites those rows. The Session-based methods get their subject set from getSelectSql, which
 * matches the user's unid, roles, depts and posts. The subjectids-based methods get it from a
 * comma-separated list. Each query opens a platform JdbcTemplate, reads result rows from index 1
 * onward, and closes the template in finally. Filter results pass through sortList so they keep
 * the caller's order, and values are escaped with escapeSql before being spliced into the SQL
 * text.
 */
package com.pelnetro.ucap.authorization;

import com.pelnetro.ucap.appInterface.IAuthorize;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class BusinessAuthorizeImpl implements IAuthorize {

    /**
     * Returns the subset of resouceList that the session user's subjects are granted, in the input
     * order and without duplicates, or null when nothing matches.
     */
    public List<String> filterResources(List<String> resouceList, Session session, int type) {

        // Under the manage type, a user whose status is 1 skips the database entirely and gets the
        // input list back unchanged.
        if (type == IAuthorize.AUTHORIZE_MANAGE_TYPE && session.getUser().getUserStatus() == 1) {
            return resouceList;
        }

        List<String> resources = null;
        String selectSql = getSelectSql(session);
        // Narrows the subject query to the requested object ids, so only those ids can come back.
        selectSql += " and bp_objectid in(" + StringUtil.toString(escapeAll(resouceList), true) + ")";
        JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        try {
            jt.open();
            String[][] rs = jt.queryForArray(selectSql);
            // Row 0 is skipped, so a result with one row or fewer yields no data and resources
            // stays null.
            if (rs != null && rs.length > 1) {
                resources = new ArrayList<String>();
                for (int i = 1; i < rs.length; i++) {
                    if (!resources.contains(rs[i][0])) {
                        resources.add(rs[i][0]);
                    }
                }
            }
        } catch (SQLException e) {
            // A SQLException is printed and swallowed, leaving resources null, so the caller sees
            // the same result as "nothing authorized".
            e.printStackTrace();
        } finally {
            jt.close();
        }

        // The query returns rows in database order; sortList puts them back in resouceList order,
        // e.g. input [c,a] with rows [a,c] gives [c,a].
        resources = sortList(resouceList, resources);

        return resources;
    }

    /**
     * Splits a comma list and drops repeated ids while keeping first-seen order, e.g. "x,y,x"
     * becomes [x,y], then delegates to the list overload; an empty string returns null.
     */
    public List<String> filterResources(String resourceIds, Session session, int type) {
        if (StringUtils.isEmpty(resourceIds)) return null;

        String[] resourceId = resourceIds.split(",");
        List<String> resourceIdList = new ArrayList<String>();
        for (int i = 0; i < resourceId.length; i++) {
            if (!resourceIdList.contains(resourceId[i])) {
                resourceIdList.add(resourceId[i]);
            }
        }

        return filterResources(resourceIdList, session, type);
    }

    /**
     * True if at least one permission row links resId to any of the user's subjects, with the same
     * manage-type bypass as filterResources; false on no rows or a SQLException.
     */
    public boolean hasPermission(String resId, Session session, int type) {
        if (type == IAuthorize.AUTHORIZE_MANAGE_TYPE && session.getUser().getUserStatus() == 1) {
            return true;
        }
        String selectSql = getSelectSql(session);
        selectSql += " and bp_objectid='" + StringEscapeUtils.escapeSql(resId) + "'";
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
     * Lists every distinct object id granted to the user's subjects in database order, or null if
     * none. Unlike the other Session methods, it has no manage-type bypass.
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
     * The subject set is the user's own unid plus every entry of the comma-separated roles, depts
     * and posts strings. The parenthesised OR group lets callers append further " and ..."
     * conditions safely.
     */
    public String getSelectSql(Session session) {
        String selectSql = "select bp_objectid from Ucap_bussiness_permission where (";
        selectSql += "bp_subjectid='" + StringEscapeUtils.escapeSql(session.getUser().getUnid()) + "'";
        selectSql += " or bp_subjectid in(" + StringUtil.toString(escapeAll(session.getUser().getRoles().split(",")), true) + ")";
        selectSql += " or bp_subjectid in(" + StringUtil.toString(escapeAll(session.getUser().getDepts().split(",")), true) + ")";
        selectSql += " or bp_subjectid in(" + StringUtil.toString(escapeAll(session.getUser().getPosts().split(",")), true) + ")";
        selectSql += ")";
        return selectSql;
    }

    /**
     * Same filtering as the Session overload, but subjects come from a comma list and there is no
     * status bypass; an empty subjectids or an empty or null resouceList returns null without
     * querying.
     */
    public List<String> filterResources(List<String> resouceList, String subjectids, int type) {
        List<String> resources = null;
        if (!StringUtils.isEmpty(subjectids) && resouceList != null && !resouceList.isEmpty()) {
            String selectSql = "select bp_objectid from Ucap_bussiness_permission where bp_objectid in ";
            selectSql += "(" + StringUtil.toString(escapeAll(resouceList), true) + ")";
            selectSql += " and bp_subjectid in (" + StringUtil.toString(escapeAll(subjectids.split(",")), true) + ")";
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

            resources = sortList(resouceList, resources);

            return resources;
        }
        return null;
    }

    /**
     * Splits and de-duplicates resourceIds as the Session overload does, then filters against the
     * given subjects.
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
     * Requires both resId and subjectids to be non-empty; otherwise it returns false without
     * touching the database.
     */
    public boolean hasPermission(String resId, String subjectids, int type) {
        if (!StringUtils.isEmpty(subjectids) && !StringUtils.isEmpty(resId)) {
            String selectSql = "select bp_objectid from Ucap_bussiness_permission where bp_objectid='" + StringEscapeUtils.escapeSql(resId) + "'";
            selectSql += " and bp_subjectid in (" + StringUtil.toString(escapeAll(subjectids.split(",")), true) + ")";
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
        }
        return false;
    }

    /**
     * Returns the distinct object ids granted to any listed subject, or null for empty input, no
     * rows or a SQLException.
     */
    public List<String> getAuthorizedResources(String subjectids, int type) {
        List<String> resources = null;

        if (StringUtils.isEmpty(subjectids)) {
            return null;
        }

        String selectSql = "select bp_objectid from Ucap_bussiness_permission where ";
        selectSql += "bp_subjectid in (" + StringUtil.toString(escapeAll(subjectids.split(",")), true) + ")";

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
     * Walks resourceList and keeps each id that appears in authorizedResources and is not already
     * in the result. For example, [c,a,b,a] with authorized [a,c] gives [c,a]. A null or empty
     * authorizedResources returns null rather than an empty list.
     */
    public List<String> sortList(List<String> resourceList, List<String> authorizedResources) {
        List<String> resultList = null;
        if (authorizedResources != null && !authorizedResources.isEmpty()) {
            resultList = new ArrayList<String>();
            for (int i = 0; i < resourceList.size(); i++) {
                if (authorizedResources.contains(resourceList.get(i)) && !resultList.contains(resourceList.get(i))) {
                    resultList.add(resourceList.get(i));
                }
            }
            return resultList;
        } else {
            return resultList;
        }
    }

    /**
     * Builds a replace script: one delete of all rows for the objects, followed by one insert per
     * object and subject pair. For example, objectids "a,b" with subjectids "r1,r2" gives 1 delete
     * and 4 inserts. The statements are only returned; running them in order, ideally together, is
     * up to the caller.
     */
    public List<String> getInsertSqls(String objectids, String subjectids) {
        List<String> sqls = null;
        if (StringUtils.isEmpty(objectids)) {
            return sqls;
        } else {
            sqls = new ArrayList<String>();
            String deleteSql = "delete from ucap_bussiness_permission where bp_objectid in (" + StringUtil.toString(escapeAll(objectids.split(",")), true) + ")";
            sqls.add(deleteSql);
            if (StringUtils.isEmpty(subjectids)) {
                // With no subjects, only the delete is returned, which clears every permission on
                // the objects.
                return sqls;
            }
            // A fresh unid is taken for each inserted row to fill bp_unid.
            UNIDGenerate ug = new UNIDGenerate();
            String insertSql = "insert into ucap_bussiness_permission(bp_unid,bp_subjectid,bp_objectid,bp_mode,bp_belong_to_app) values(";
            if (objectids != null) {
                String[] objectid = objectids.split(",");
                for (int i = 0; i < objectid.length; i++) {
                    String[] roleIds = subjectids.split(",");
                    for (int j = 0; j < roleIds.length; j++) {
                        String roleId = roleIds[j];
                        String tmpInsertSql = insertSql;
                        tmpInsertSql += "'" + ug.getUnid() + "'";
                        tmpInsertSql += ",'" + StringEscapeUtils.escapeSql(roleId) + "'";
                        tmpInsertSql += ",'" + StringEscapeUtils.escapeSql(objectid[i]) + "'";
                        // Every row is written with bp_mode '0' and an empty bp_belong_to_app.
                        tmpInsertSql += ",'0'";
                        tmpInsertSql += ",'')";
                        sqls.add(tmpInsertSql);
                    }
                }
                return sqls;
            } else {
                return sqls;
            }
        }
    }

    /**
     * Returns a single delete for all rows of the listed objects, or null when objectids is empty.
     */
    public String getDeleteSqlsByObjectids(String objectids) {
        if (StringUtils.isEmpty(objectids)) {
            return null;
        } else {
            return "delete from ucap_bussiness_permission where bp_objectid in (" + StringUtil.toString(escapeAll(objectids.split(",")), true) + ")";
        }
    }

    /**
     * Returns a single delete for all rows of the listed subjects, or null when subjectids is
     * empty.
     */
    public String getDeleteSqlsBySubjectids(String subjectids) {
        if (StringUtils.isEmpty(subjectids)) {
            return null;
        } else {
            return "delete from ucap_bussiness_permission where bp_subjectid in (" + StringUtil.toString(escapeAll(subjectids.split(",")), true) + ")";
        }
    }

    /**
     * Joins the bp_subjectid of every matching row with commas, with no de-duplication. For
     * example, rows r1, r2, r1 give "r1,r2,r1". An empty input, no rows or a SQLException gives
     * "".
     */
    public String getPermissions(String objectids) {
        String result = "";
        if (StringUtils.isEmpty(objectids)) {
            return result;
        }

        String selectSql = "select bp_subjectid from ucap_bussiness_permission where bp_objectid in (" + StringUtil.toString(escapeAll(objectids.split(",")), true) + ")";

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
     * Applies escapeSql to each value, which doubles single quotes, so the value stays inside its
     * quoted SQL literal; a null list passes through as null.
     */
    private static List<String> escapeAll(List<String> values) {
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
     * Array form of escapeAll, used for the comma-split role, dept, post, subject and object
     * lists.
     */
    private static String[] escapeAll(String[] values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = StringEscapeUtils.escapeSql(values[i]);
        }
        return result;
    }
}
