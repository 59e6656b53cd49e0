/*
 * Loads every row of the UCAP_TIP table into a single Tips resource. doFindByUnid opens the
 * template, runs getSql's SELECT through queryForArray, and passes the resulting string grid to
 * translateArrayToList. translateArrayToList maps each data row to a Tip by looking up column
 * names. The template is released in a finally block, and a SQLException is logged and rethrown as
 * ManageException.
 */
package com.pelnetro.ucap.platform.cache.tip;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TipsManager extends ABaseManager implements IResourceManager {

    private static final Log log = LogFactory.getLog(TipsManager.class); 
    public TipsManager(JdbcTemplate jt) {
        this.jt = jt;
    }

    public TipsManager() {
    }
    /*
     * (non-Javadoc)
     * @see com.pelnetro.ucap.resource.IResourceManager#doFindByUnid(java.lang.String)
     */
    @Override
    public Tips doFindByUnid(String unid) throws ManageException { 
        Tips tips = null;
        String selectSql = getSql();
        try {
            initJdbcTemplate();
            String[][] rs = jt.queryForArray(selectSql);
            List<Tip> tipList = translateArrayToList(rs);
            tips = new Tips();
            // The list is null, not empty, when the table has no rows, because
            // translateArrayToList returns null for a header-only result.
            tips.setTips(tipList);
        } catch (SQLException e) {
            log.error("查询失败，查询语句Sql:" + selectSql, e);
            throw new ManageException("查询失败，查询语句Sql:" + selectSql, e);
        } finally {
            // This runs on both success and failure, so the template is released even after the
            // exception is rethrown.
            recycleJdbcTemplate();
        }
        return tips;
    }
    /**
     * 转化提示列表
     * 
     * @param rs
     *            查询结果，首行为列名
     * @return
     */
    public List<Tip> translateArrayToList(String[][] rs) {
        List<Tip> tipList = null;
        // The grid needs a header row plus at least one data row. A null or header-only result
        // returns null, not an empty list.
        if (rs != null && rs.length >= 2) {
        	tipList = new ArrayList();
            String[] columnNames = rs[0];

            // indexOf gives -1 when a column name has no exact, case-sensitive match, and that
            // field is then left unset on every Tip.
            int unidIndex = ArrayUtils.indexOf(columnNames, "tip_unid");
            int numIndex = ArrayUtils.indexOf(columnNames, "tip_num");
            int contentIndex = ArrayUtils.indexOf(columnNames, "tip_content");

 
            // Row 0 holds column names, so data starts at index 1. For example, an rs.length of 4
            // yields three Tips.
            for (int i = 1; i < rs.length; i++) {
                Tip tip = new Tip();
                // 设置UNID
                if (unidIndex >= 0) {
                    tip.setUnid(rs[i][unidIndex]);
                }
                // 设置编号
                if (numIndex >= 0) {
                    tip.setNum(rs[i][numIndex]);
                }
                // 设置内容
                if (contentIndex >= 0) {
                    tip.setContent(rs[i][contentIndex]);
                }  
                

                tipList.add(tip);
            }
            return tipList;
        }
        return tipList;
    }
    private String getSql() {
        return "SELECT * FROM " + "UCAP_TIP";
    }
}
