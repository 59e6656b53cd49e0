/*
 * Loads shortcut rows from the ucap_shortcut table and turns them into Shortcut objects.
 * doFindByPunid and getCollectionUnids each take a JDBC template through initJdbcTemplate, run one
 * query, and hand the template back through recycleJdbcTemplate in a finally block, so it is
 * returned even when the query throws. Query results come back as a string matrix whose first row
 * holds the column names. translateArrayToShortcut uses that header row to find each field by its
 * name.
 */
package com.pelnetro.ucap.platform.authorized.shortcut;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IAuthorizedManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resourcecache.observer.ResourceCacheObserver;
import com.pelnetro.ucap.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * jt is a field inherited from ABaseManager, and every query in this class reads it after
 * initJdbcTemplate has run.
 */
public class ShortcutManager extends ABaseManager implements IAuthorizedManager {

    private static final Log log = LogFactory.getLog(ShortcutManager.class);
    /**
     * 构造函数
     *
     * @param jt
     */
    public ShortcutManager(JdbcTemplate jt) {
        super();
        // The template passed in is stored in the inherited jt field before any query uses it.
        this.jt = jt;
    }

    /**
     * 创建ShortcutManager的一个实例
     */
    public ShortcutManager() {
        super();
    }

    /**
     * Returns the shortcuts whose shortcut_collection_unid equals punid, sorted by shortcut_sort
     * in ascending order, as a List of Shortcut. It returns null when the query yields no data
     * rows. A SQLException is logged and rethrown as a ManageException that carries the SQL text.
     */
    public Object doFindByPunid(String punid) throws ManageException {
        // 转义单引号，防止SQL注入
        String safePunid = punid == null ? null : punid.replace("'", "''");
        // For example, punid a'b has its quote doubled to a''b, which gives WHERE
        // shortcut_collection_unid='a''b'. A null punid is appended as the text null.
        String selectSql =
            new StringBuilder(
                "SELECT * FROM ucap_shortcut WHERE shortcut_collection_unid=").append("'").append(safePunid).append(
                "' ORDER BY shortcut_sort ASC").toString();
        try {
            this.initJdbcTemplate();
            String[][] rs = jt.queryForArray(selectSql);
            return translateArrayToShortcut(rs);
        } catch (SQLException e) {
            log.error(new StringBuilder("查询失败，查询语句Sql:").append(selectSql).toString(), e);
            throw new ManageException(new StringBuilder("查询失败，查询语句Sql:").append(selectSql).toString(), e);
        } finally {
            this.recycleJdbcTemplate();
        }
    }

    /**
     * 获取所有快捷方式的外键
     * @return 快捷方式集合外键列表
     */
    public String[][] getCollectionUnids() {
        String[][] rs = null;
        // GROUP BY on the single selected column yields each distinct collection unid once.
        String sql = "SELECT shortcut_collection_unid FROM ucap_shortcut GROUP BY" +
                  " shortcut_collection_unid";
        try {
            this.initJdbcTemplate();
            rs = this.jt.queryForArray(sql);
        } catch (SQLException e) {
            log.error(new StringBuilder("查询失败，查询语句Sql:").append(sql).toString(), e);
            // Unlike doFindByPunid, a failure here surfaces as an unchecked RuntimeException, so
            // callers need no throws clause.
            throw new RuntimeException(new StringBuilder("查询失败，查询语句Sql:").append(sql).toString(), e);
        } finally {
            this.recycleJdbcTemplate();
        }
        // The printed count is the length of the whole array that queryForArray returned, or 0
        // when that array is null.
        System.out.println("所有快捷方式外键列表数：" + (rs == null ? 0 : rs.length));
        return rs;
    }

    /**
     * 描述：将查询结果转换为Shortcut对象
     * @param rs 二维数组形式的返回结果
     * @return List SHORTCUT对象列表
     */
    private List<Shortcut> translateArrayToShortcut(String[][] rs) {
        List<Shortcut> shortcutList = null;
        // At least two rows are needed, the column-name header plus one data row. Otherwise the
        // list stays null, and null is returned rather than an empty list.
        if ((rs != null) && (rs.length > 1)) {
            shortcutList = new ArrayList<Shortcut>();
            // ArrayUtils.indexOf gives -1 when a column name is missing from the header. Each -1
            // makes the matching setter below be skipped, so that property keeps its default
            // value.
            int unidIndex = ArrayUtils.indexOf(rs[0], "shortcut_unid");
            int collectUnidIndex = ArrayUtils.indexOf(rs[0], "shortcut_collection_unid");
            int nameIndex = ArrayUtils.indexOf(rs[0], "shortcut_name");
            int typeIndex = ArrayUtils.indexOf(rs[0], "shortcut_type");
            int contentIndex = ArrayUtils.indexOf(rs[0], "shortcut_content");
            int picturePathIndex = ArrayUtils.indexOf(rs[0], "shortcut_picture_path");
            int displayTypeIndex = ArrayUtils.indexOf(rs[0], "shortcut_display_type");
            int tipIndex = ArrayUtils.indexOf(rs[0], "shortcut_tip");
            int useScopesIndex = ArrayUtils.indexOf(rs[0], "shortcut_use_scopes");
            int unuseScopesIndex = ArrayUtils.indexOf(rs[0], "shortcut_unuse_scopes");
            int sortIndex = ArrayUtils.indexOf(rs[0], "shortcut_sort");
            int interactionIndex = ArrayUtils.indexOf(rs[0], "shortcut_interaction");
            // Row 0 is the header, so data starts at row 1, and the output keeps the row order of
            // the query.
            for (int i = 1; i < rs.length; i++) {
                Shortcut shortcut = new Shortcut();
                for (int j = 0; j < rs[i].length; j++) {
                    if (unidIndex >= 0) {
                        shortcut.setUnid(rs[i][unidIndex]);
                    }
                    if (collectUnidIndex >= 0) {
                        shortcut.setCollectionUnid(rs[i][collectUnidIndex]);
                    }
                    if (nameIndex >= 0) {
                        shortcut.setName(rs[i][nameIndex]);
                    }
                    if (typeIndex >= 0) {
                        shortcut.setType(rs[i][typeIndex]);
                    }
                    if (contentIndex >= 0) {
                        shortcut.setContent(rs[i][contentIndex]);
                    }
                    if (picturePathIndex >= 0) {
                        shortcut.setPicturePath(rs[i][picturePathIndex]);
                    }
                    if (displayTypeIndex >= 0) {
                        shortcut.setDisplayType(rs[i][displayTypeIndex]);
                    }
                    if (tipIndex >= 0) {
                        shortcut.setTip(rs[i][tipIndex]);
                    }
                    if (useScopesIndex >= 0) {
                        shortcut.setUseScopes(rs[i][useScopesIndex]);
                    }
                    if (unuseScopesIndex >= 0) {
                        shortcut.setUnuseScopes(rs[i][unuseScopesIndex]);
                    }
                    if (sortIndex >= 0) {
                        // shortcut_sort arrives as text and is converted to an int here.
                        shortcut.setSort(StringUtil.parseInt(rs[i][sortIndex]));
                    }
                    if (interactionIndex >= 0) {
                        shortcut.setInteraction(rs[i][interactionIndex]);
                    }
                }
                shortcutList.add(shortcut);
            }
            return shortcutList;
        } else {
            return shortcutList;
        }
    }

    @Override
    protected void initJdbcTemplate() {
        super.initJdbcTemplate();
        ResourceCacheObserver rco = new ResourceCacheObserver();
        jt.addObserver(rco);
    }


}
