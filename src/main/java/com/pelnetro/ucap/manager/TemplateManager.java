/*
 * Builds, without running them, INSERT statements that copy the template rows of one type from
 * UCAP_TEMPLATE into UCAP_MANAGER. getCreateTemplateSql queries the top-level rows and finds each
 * column's position from the header row. translateArrayToSql then gives every data row a fresh
 * unid and asks getCreateSql for its insert. For users who are neither app nor platform admin, it
 * also adds a UCAP_POPEDOM insert that ties that unid to the user's roles. Rows with source type
 * "02" pull in their child templates, which are handled recursively with the new unid as their
 * manager_funid.
 */
package com.pelnetro.ucap.manager;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 模板数据自动部署数据
 */
public class TemplateManager {
    private static final Log LOG = LogFactory.getLog(TemplateManager.class);
    
    public static final String UCAP_TEMPLATE = "UCAP_TEMPLATE";
    
    /**
     * 通过常用菜单模板,生成insert语句
     * @param jt 数据库操作对象
     * @param funid 主菜单unid
     * @param type 模板类型
     */
    public static List<String> getCreateTemplateSql(JdbcTemplate jt, String funid,
            String type, boolean isAppAdmin, boolean isPlatformAdmin, User user) {
        List<String> list = new ArrayList<String>();
        try {

            // Single quotes in type are doubled before it goes into the SQL literal, so O'x is
            // sent as O''x.
            StringBuilder sql = new StringBuilder(
                    "SELECT * FROM UCAP_TEMPLATE WHERE").append(
                    " template_type = '").append(StringUtils.replace(type, "'", "''")).append(
                    "' ORDER BY template_sort");
            String[][] templateArr = jt.queryForArray(sql.toString());
            // Row 0 of the result is read as column names and data starts at row 1. These indexes
            // are passed down unchanged to every nested level, which relies on the child queries
            // also selecting * from the same table.
            String[] columnNames = templateArr[0];
            int sourceTypeIndex = ArrayUtils.indexOf(columnNames,
                    "template_source_type");
            int unidIndex = ArrayUtils.indexOf(columnNames, "template_unid");
            int nameIndex = ArrayUtils.indexOf(columnNames, "template_name");
            int funidIndex = ArrayUtils.indexOf(columnNames, "template_funid");
            int sourceUnidIndex = ArrayUtils.indexOf(columnNames,
                    "template_source_unid");
            int sortIndex = ArrayUtils.indexOf(columnNames, "template_sort");
            int pictureIndex = ArrayUtils.indexOf(columnNames,
                    "template_picture");
            translateArrayToSql(list, funid, jt, templateArr, sourceTypeIndex,
                    unidIndex, nameIndex, funidIndex, sourceUnidIndex,
                    sortIndex, pictureIndex, isAppAdmin, isPlatformAdmin, user);
        } catch (Exception e) {
        	// Any failure is only logged, and the caller still gets the statements added before
        	// it, which may be an empty list.
        	LOG.error(e);
        	e.printStackTrace();
        }
        return list;
    }

    /**
     * 对模板处理
     */
	private static void translateArrayToSql(List<String> list, String funid,
            JdbcTemplate jt, String[][] templateArr, int sourceTypeIndex,
            int unidIndex, int nameIndex, int funidIndex, int sourceUnidIndex,
            int sortIndex, int pictureIndex, boolean isAppAdmin,
            boolean isPlatformAdmin, User user) {
        // This guard covers an empty array; an array holding only the header row falls through and
        // the loop runs zero times.
        if (templateArr.length < 1)
            return;
        for (int i = 1; i < templateArr.length; i++) {
            // A new unid per row is used as manager_unid, as the popedom resource, and as the
            // parent funid for that row's children.
            UNIDGenerate u = new UNIDGenerate();
            String unid = u.getUnid();
            String createSql = getCreateSql(unid, templateArr[i][nameIndex],
                    templateArr[i][sourceUnidIndex], templateArr[i][sourceTypeIndex],
                    templateArr[i][sortIndex],
                    templateArr[i][pictureIndex], funid);
            if (StringUtils.isNotEmpty(createSql)) {
                list.add(createSql);
                // In this branch user must be non-null because getRoles() is read.
                if (!isPlatformAdmin && !isAppAdmin) {//非管理员时，生成对应的权限约束
                    UNIDGenerate uGenerate = new UNIDGenerate();
                    list.add(new StringBuilder("INSERT INTO UCAP_POPEDOM ").append("(popedom_unid,popedom_resource,popedom_owner) VALUES(").append("'").append(uGenerate.getUnid()).append("','").append(unid).append("','").append(user.getRoles()).append("')").toString());
                }
            }
            // For a "02" row, its template_unid selects the rows whose template_funid points at
            // it. Those rows are then emitted under the unid just generated, not under the
            // caller's funid.
            if ("02".equalsIgnoreCase(templateArr[i][sourceTypeIndex])) {
                String sql = new StringBuilder(
                        "SELECT * FROM UCAP_TEMPLATE WHERE ").append(
                        "template_funid = '").append(
                        templateArr[i][unidIndex]).append(
                        "' ORDER BY template_sort").toString();
                try {
                    String[][] arr = jt.queryForArray(sql);
                    translateArrayToSql(list, unid, jt, arr, sourceTypeIndex,
                            unidIndex, nameIndex, funidIndex, sourceUnidIndex,
                            sortIndex, pictureIndex, isAppAdmin, isPlatformAdmin, user);
                } catch (SQLException e) {
                    // A failing child query is printed and skipped, and the remaining sibling rows
                    // are still processed.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 取得创建语句
     */
    private static String getCreateSql(String unid, String name,
            String sourceUnid, String sourceType, String sort, String picture,
            String funid) {
        // name, picture and sourceUnid get their quotes doubled. A null name or picture passes
        // through StringUtils.replace as null and is appended as the text "null", while a null
        // sourceUnid throws at replaceAll. Values are written in column order and manager_edit is
        // always '0'.
        StringBuffer sql = new StringBuffer();
        sql.append("INSERT INTO ").append("UCAP_MANAGER")
                .append("(manager_unid," + "manager_name," + "manager_funid,"
                        + "manager_sort," + "manager_source_type,"
                        + "manager_source_unid,"
                        + "manager_picture,manager_edit" + ") VALUES(").append(
                        "'").append(unid).append("','").append(StringUtils.replace(name, "'", "''")).append(
                        "','").append(funid).append("','").append(sort)
                .append("','").append(sourceType).append("','").append(
                        sourceUnid.replaceAll("'", "''")).append("','").append(
                        StringUtils.replace(picture, "'", "''")).append("','0')");
        return sql.toString();
    }

}
