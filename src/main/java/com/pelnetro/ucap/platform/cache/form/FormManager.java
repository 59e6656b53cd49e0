/*
 * Loads a complete form definition from the database. One UCAP_FORM row, selected by unid or
 * English name, becomes a Form; its items (via ItemManager on the same template), foreign keys
 * from UCAP_FORM_FOREIGN and events from UCAP_FORM_EVENT are then attached. Both finders build
 * escaped, single-quoted SQL and funnel into getFormBySql, which brackets the whole chain of
 * queries with one initJdbcTemplate/recycleJdbcTemplate pair. The child loaders query jt without
 * calling initJdbcTemplate, so they depend on that bracket. Results arrive as String[][] with the
 * column header in row 0, and fields are mapped by exact column name.
 */
package com.pelnetro.ucap.platform.cache.form;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *表单管理对象
 *
 */
public class FormManager extends ABaseManager implements IResourceManager {

    private final static Log LOG = LogFactory.getLog(FormManager.class);

    /** 表单表名称 */
    public static final String UCAP_FORM = "UCAP_FORM";

    /** 表单外键表名称 */
    public static final String UCAP_FORM_FOREIGN = "UCAP_FORM_FOREIGN";

    /** 表单事件表名称 */
    public static final String UCAP_FORM_EVENT = "UCAP_FORM_EVENT";

    /** 表单主键字段列名 */
    public static final String UCAP_FORM_PRIMARY = "form_primary";

    /**
     * 构造函数
     *
     * @param jt
     *            JdbcTemplate
     */
    public FormManager(JdbcTemplate jt) {
        // Stores the template used by every query here; it is also passed on to ItemManager.
        this.jt = jt;
    }

    /**
     * 构造函数
     */
    public FormManager() {

    }

    /**
     * 根据英文名称获取表单信息
     *
     * @param tabNameEn
     *            表名字段
     * @return form 表单
     */
    public Form doFindByTabNameEn(String tabNameEn) throws ManageException {
        // The name is matched only in its all-lower-case and all-upper-case forms. "OrderInfo"
        // produces WHERE FORM_NAME_EN = 'orderinfo' OR FORM_NAME_EN = 'ORDERINFO', so a row stored
        // as "OrderInfo" is not found. tabNameEn must be non-null because toLowerCase is called on
        // it.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append(UCAP_FORM).append(
                " WHERE FORM_NAME_EN = '").append(
                StringEscapeUtils.escapeSql(tabNameEn.toLowerCase()))
                .append("' OR FORM_NAME_EN = '").append(
                        StringEscapeUtils.escapeSql(tabNameEn.toUpperCase()))
                .append("'");

        return getFormBySql(sql.toString());
    }

    /**
     * 根据表单唯一标识获取表单对象
     *
     * @param unid
     *            表单唯一标识
     * @return form 表单对象
     */
    public Form doFindByUnid(String unid) throws ManageException {
        // Same path as doFindByTabNameEn, but keyed on form_unid with an exact match.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append(UCAP_FORM).append(
                " WHERE form_unid = '").append(
                StringEscapeUtils.escapeSql(unid)).append("'");

        return getFormBySql(sql.toString());
    }

    private Form getFormBySql(String sql) throws ManageException {
        Form form = null;
        try {
            // initJdbcTemplate sits inside the try so the finally recycles the template on every
            // exit. That includes the IllegalStateException from getFormEvents, which this catch
            // does not handle and which therefore leaves unwrapped, not as ManageException.
            initJdbcTemplate();
            // 获取表单
            String[][] rs = jt.queryForArray(sql);
            form = this.translateArrayToForm(rs);
            if (form != null) {
                // ItemManager is given the same jt, so its query runs inside this method's
                // init/recycle bracket.
                ItemManager iManager = new ItemManager(jt);
                // 表单下的字段集
                List<Item> items = iManager.getItemsByFormId(form.getUnid(),
                        true);
                // Lists are set only when non-empty, so a form with no items, foreigns or events
                // keeps null for that list.
                if (items != null && !items.isEmpty()) {
                    form.setItems(items);
                }

                // 表单下的外键对象集
                List<Foreign> foreigns = this.getForeigns(form.getUnid());
                if (foreigns != null && !foreigns.isEmpty()) {
                    form.setForeigns(foreigns);
                }
                // 表单下的事件对象集
                List<FormEvent> formEvents = this.getFormEvents(form.getUnid());
                if (formEvents != null && !formEvents.isEmpty()) {
                    form.setFormEvents(formEvents);
                }
            }
        } catch (SQLException e) {
            LOG.error(e);
            throw new ManageException("错误sql：" + sql, e);
        } finally {
            this.recycleJdbcTemplate();
        }
        return form;
    }

    /**
     * 将表单二维数组转换为表单对象
     *
     * @param rs
     *            二维数组返回结果数据集
     * @return form 填充好数据的表单对象
     */
    public Form getFormByArray(String[][] rs) {
        // Public wrapper over translateArrayToForm for callers holding their own result array. A
        // null or header-only array yields null, and a caught ManageException is printed and also
        // turned into null.
        try {
            return this.translateArrayToForm(rs);
        } catch (ManageException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将表单二维数组转换为表单对象
     *
     * @param rs
     *            二维数组返回结果数据集
     * @return form 填充好数据的表单对象
     * @throws ManageException
     *             ManageException
     */
    private Form translateArrayToForm(String[][] rs) throws ManageException {
        // Only rs[1], the first data row, is mapped and later rows are ignored; a null or
        // header-only array returns null.
        Form form = null;
        if (rs == null || rs.length <= 1) {
            return form;
        }

        form = new Form();

        // Header lookups are exact and case-sensitive, so the result must name its columns in
        // lower case, such as form_unid. A column spelled FORM_UNID gives index -1 and unid stays
        // null.
        String[] columnNames = rs[0];

        int unidIndex = ArrayUtils.indexOf(columnNames, "form_unid");
        int nameCnIndex = ArrayUtils.indexOf(columnNames, "form_name_cn");
        int nameEnIndex = ArrayUtils.indexOf(columnNames, "form_name_en");

        // The primary column name comes from the UCAP_FORM_PRIMARY constant, form_primary; the
        // other column names are literals.
        int primaryIndex = ArrayUtils.indexOf(columnNames, UCAP_FORM_PRIMARY);
        int logsIndex = ArrayUtils.indexOf(columnNames, "form_logs");

        int styleIndex = ArrayUtils.indexOf(columnNames, "form_title_style");
        int htmlUrlIndex = ArrayUtils.indexOf(columnNames, "form_html_url");

        int usersIndex = ArrayUtils.indexOf(columnNames, "form_watch_users");
        int creatorsIndex = ArrayUtils.indexOf(columnNames, "form_creators");

        int editorsIndex = ArrayUtils.indexOf(columnNames, "form_editors");

        int belongToAppIndex = ArrayUtils.indexOf(columnNames,
                "form_belong_to_app");

        int fieldsIndex = ArrayUtils.indexOf(columnNames,
                "form_verify_fields");

        int editJsIndex = ArrayUtils.indexOf(columnNames, "form_edit_js");
        // 管理账号
        int managerIndex = ArrayUtils.indexOf(columnNames, "form_manager");
        // 表单唯一性验证处理类
        int uniqueAchieveObjectIndex = ArrayUtils.indexOf(columnNames,
                "form_unique_achieve_object");

        // 表单来源应用id
        int relUnidIndex = ArrayUtils
                .indexOf(columnNames, "form_relsource_unid");
        // 表单来源应用
        int relAppIndex = ArrayUtils
                .indexOf(columnNames, "form_relsource_app");
        // 表单来源包
        int relModuleIndex = ArrayUtils.indexOf(columnNames,
                "form_relsource_module");

        // 所属模块唯一标识
        int moduleIndex = ArrayUtils.indexOf(columnNames, "form_module_unid");
        // 表单可在不同的数据源进行存储
        int dataSourceUnidIndex = ArrayUtils.indexOf(columnNames,
                "form_data_source_unid");

        // Every setter is guarded by index >= 0, so a result lacking a column leaves that property
        // null instead of throwing ArrayIndexOutOfBoundsException.
        if (unidIndex >= 0) {
            form.setUnid(rs[1][unidIndex]);
        }
        if (nameCnIndex >= 0) {
            form.setNameCn(rs[1][nameCnIndex]);
        }
        if (nameEnIndex >= 0) {
            form.setNameEn(rs[1][nameEnIndex]);
        }
        if (primaryIndex >= 0) {
            form.setPrimary(rs[1][primaryIndex]);
        }
        if (logsIndex >= 0) {
            form.setLogs(rs[1][logsIndex]);
        }

        if (styleIndex >= 0) {
            form.setTitleStyle(rs[1][styleIndex]);
        }
        if (htmlUrlIndex >= 0) {
            form.setHtmlUrl(rs[1][htmlUrlIndex]);
        }
        if (usersIndex >= 0) {
            form.setWatchUsers(rs[1][usersIndex]);
        }
        if (creatorsIndex >= 0) {
            form.setCreators(rs[1][creatorsIndex]);
        }
        if (editorsIndex >= 0) {
            form.setEditors(rs[1][editorsIndex]);
        }

        if (belongToAppIndex >= 0) {
            form.setBelongToApp(rs[1][belongToAppIndex]);
        }
        if (fieldsIndex >= 0) {
            form.setVerifyFields(rs[1][fieldsIndex]);
        }
        if (editJsIndex >= 0) {
            form.setEditJs(rs[1][editJsIndex]);
        }

        if (managerIndex >= 0) {
            form.setManager(rs[1][managerIndex]);
        }

        if (uniqueAchieveObjectIndex >= 0) {
            form.setUniqueAchieveObject(rs[1][uniqueAchieveObjectIndex]);
        }

        if (relUnidIndex >= 0) {
            form.setRelsourceUnid(rs[1][relUnidIndex]);
        }
        if (relAppIndex >= 0) {
            form.setRelsourceApp(rs[1][relAppIndex]);
        }
        if (relModuleIndex >= 0) {
            form.setRelsourceModule(rs[1][relModuleIndex]);
        }
        if (moduleIndex >= 0) {
            form.setModuleUnid(rs[1][moduleIndex]);
        }
        if (dataSourceUnidIndex >= 0) {
            form.setDataSourceUnid(rs[1][dataSourceUnidIndex]);
        }

        return form;
    }

    /**
     * 获取表单下的事件
     *
     * @param unid
     *            父表单唯一标识
     * @return 表单事件集合
     */
    private List<FormEvent> getFormEvents(String unid) {
        // Returns null, not an empty list, when the form has no events; otherwise each further row
        // becomes one FormEvent, in result order.
        List<FormEvent> list = null;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append(UCAP_FORM_EVENT).append(
                " WHERE fevent_form_unid = '").append(
                StringEscapeUtils.escapeSql(unid)).append("'");

        try {
            // Runs on jt directly without initJdbcTemplate, relying on getFormBySql having
            // prepared the template.
            String[][] rs = jt.queryForArray(sql.toString());
            if (rs == null || rs.length <= 1) {
                return list;
            }

            list = new ArrayList<FormEvent>();

            String[] columnNames = rs[0];

            int feventUnidIndex = ArrayUtils.indexOf(columnNames,
                    "fevent_unid");

            int feventExcTypeIndex = ArrayUtils.indexOf(columnNames,
                    "fevent_exc_type");

            int feventTypeIndex = ArrayUtils.indexOf(columnNames,
                    "fevent_etype");

            int feventValueIndex = ArrayUtils.indexOf(columnNames,
                    "fevent_evalue");

            // Row 0 is the header, so records start at index 1. With header {fevent_unid,
            // fevent_evalue} and two rows, two events are built with only unid and value set.
            for (int i = 1; i < rs.length; i++) {
                FormEvent formEvent = new FormEvent();

                if (feventUnidIndex >= 0) {
                    formEvent.setUnid(rs[i][feventUnidIndex]);
                }
                if (feventExcTypeIndex >= 0) {
                    formEvent.setExcType(rs[i][feventExcTypeIndex]);
                }
                if (feventTypeIndex >= 0) {
                    formEvent.setEType(rs[i][feventTypeIndex]);
                }
                if (feventValueIndex >= 0) {
                    formEvent.setEValue(rs[i][feventValueIndex]);
                }
                list.add(formEvent);
            }
        } catch (SQLException e) {
            // The error is logged and rethrown, so the form is not returned without its events.
            LOG.error(e);
            throw new IllegalStateException("错误sql：" + sql, e);
        }
        return list;
    }

    /**
     * 获取表单下的外键
     *
     * @param unid
     *            父表单唯一标识
     * @return 表单外键集合
     */
    public List<Foreign> getForeigns(String unid) throws ManageException {
        // Returns null when no rows match, otherwise one Foreign per row. Being public, it can be
        // called on its own, but it neither initialises nor recycles jt, so the caller must have
        // the template ready.
        List<Foreign> list = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append(UCAP_FORM_FOREIGN).append(
                " WHERE foreign_form_unid = '").append(
                StringEscapeUtils.escapeSql(unid)).append("'");
        try {
            String[][] rs = jt.queryForArray(sql.toString());
            if (rs == null || rs.length <= 1) {
                return list;
            }

            list = new ArrayList<Foreign>();

            String[] columnNames = rs[0];

            // foreign_foreign_unid feeds foreignUnid and foreign_relation_table feeds
            // relationTable; missing columns leave those properties null.
            int foreignUnidIndex = ArrayUtils.indexOf(columnNames,
                    "foreign_unid");
            int foreignForeignUnidIndex = ArrayUtils.indexOf(columnNames,
                    "foreign_foreign_unid");
            int foreignRelationTableIndex = ArrayUtils.indexOf(columnNames,
                    "foreign_relation_table");

            for (int i = 1; i < rs.length; i++) {
                Foreign foreign = new Foreign();

                if (foreignUnidIndex >= 0) {
                    foreign.setUnid(rs[i][foreignUnidIndex]);
                }
                if (foreignForeignUnidIndex >= 0) {
                    foreign.setForeignUnid(rs[i][foreignForeignUnidIndex]);
                }
                if (foreignRelationTableIndex >= 0) {
                    foreign.setRelationTable(rs[i][foreignRelationTableIndex]);
                }
                // Each row is added even when all three columns were missing, giving a Foreign
                // whose fields are all null.
                list.add(foreign);
            }
        } catch (SQLException e) {
            LOG.error(e);
            // As in getFormEvents, a query failure here is rethrown with the SQL text.
            throw new ManageException("错误sql：" + sql, e);
        }
        return list;
    }

}
