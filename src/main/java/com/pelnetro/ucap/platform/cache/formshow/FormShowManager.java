/*
 * Loads one form-show record by its unid. doFindByUnid builds a SELECT on UCAP_FORM_SHOW with the
 * unid quoted through escapeSql and runs it on the inherited jt template, between initJdbcTemplate
 * and recycleJdbcTemplate. It then passes the String[][] result to translateArrayToFormShow. That
 * method treats row 0 as column names and row 1 as the only data row it reads, so extra matching
 * rows are ignored. A SQLException is logged and turned into a ManageException that carries the
 * SQL text.
 */
package com.pelnetro.ucap.platform.cache.formshow;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;

import java.sql.SQLException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormShowManager extends ABaseManager implements
        IResourceManager {

    private static final Log LOG = LogFactory.getLog(FormShowManager.class);

    /**
     * Table name placed into the SELECT in doFindByUnid.
     */
    private static final String UCAP_FORM_SHOW = "UCAP_FORM_SHOW";

    /**
     * Stores the given template in the inherited jt field, which doFindByUnid queries through.
     */
    public FormShowManager(JdbcTemplate jt) {
        super();
        this.jt = jt;
    }

    public FormShowManager() {
        super();
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside the quoted literal, e.g. O'Neil
        // becomes O''Neil. A null input returns null, and string concatenation then writes the
        // text null into the SQL.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 根据unid查询一条记录
     * 
     * @param unid
     * @return Form_show对象
     * @throws ManageException
     */
    public FormShow doFindByUnid(String unid) throws ManageException {
        FormShow formShow = null;
        String sql = "SELECT * FROM " + UCAP_FORM_SHOW + " WHERE sform_unid = '"
                + escapeSql(unid) + "'";
        try {
            initJdbcTemplate();
            // The array is read with row 0 as the header, so translateArrayToFormShow looks up
            // columns by name rather than by position.
            String[][] rs = jt.queryForArray(sql);
            formShow = translateArrayToFormShow(rs);
        } catch (SQLException e) {
            LOG.error(e);
            throw new ManageException("错误sql：" + sql, e);
        } finally {
            // Runs on success and on failure, so the template is always handed back after
            // initJdbcTemplate.
            recycleJdbcTemplate();
        }
        // Null when the query returned no data row.
        return formShow;
    }

    /**
     * 将查询结果进行对象转化
     * 
     * @param rs
     * @return Form_show
     */
    public FormShow translateArrayToFormShow(String[][] rs) {
        FormShow formShow = null;
        // Needs a header row plus at least one data row: a null or header-only result gives null,
        // not an empty object.
        if (rs != null && rs.length > 1) {
            formShow = new FormShow();
            String[] columnNames = rs[0];

            /* 获取各字段在数组columnNames结构中的位置 */
            int unidIndex = ArrayUtils.indexOf(columnNames, "sform_unid");
            int spellIndex = ArrayUtils.indexOf(columnNames, "sform_name_spell");
            int nameIndex = ArrayUtils.indexOf(columnNames, "sform_name");
            int formUnidIndex = ArrayUtils.indexOf(columnNames,
                    "sform_form_unid");
            int htmlUrlIndex = ArrayUtils.indexOf(columnNames, "sform_html_url");
            int formJspIndex = ArrayUtils.indexOf(columnNames, "sform_form_jsp");
            int formJssIndex = ArrayUtils.indexOf(columnNames, "sform_form_jss");
            int formCssIndex = ArrayUtils
                    .indexOf(columnNames, "sform_form_css");
            int appIndex = ArrayUtils.indexOf(columnNames,
                    "sform_belong_to_app");

            int relUnidIndex = ArrayUtils.indexOf(columnNames,
                    "sform_relsource_unid");
            int relAppIndex = ArrayUtils.indexOf(columnNames,
                    "sform_relsource_app");
            int relModuleIndex = ArrayUtils.indexOf(columnNames,
                    "sform_relsource_module");
            int moduleIndex = ArrayUtils.indexOf(columnNames,
                    "sform_module_unid");

            int publicTypeIndex = ArrayUtils.indexOf(columnNames,
                    "sform_public_type");
                    
            /* 根据各字段在数组中的位置给FormShow对象各字段赋值 */
            if (unidIndex >= 0) {
                // Only row 1 is read; for example, a three-row array (header plus two records)
                // yields the first record only.
                formShow.setUnid(rs[1][unidIndex]);
            }
            if (spellIndex >= 0) {
                formShow.setNameSpell(rs[1][spellIndex]);
            }
            if (nameIndex >= 0) {
                formShow.setName(rs[1][nameIndex]);
            }
            if (formUnidIndex >= 0) {
                formShow.setFormUnid(rs[1][formUnidIndex]);
            }
            if (htmlUrlIndex >= 0) {
                formShow.setHtmlUrl(rs[1][htmlUrlIndex]);
            }
            if (formJspIndex >= 0) {
                formShow.setFormJsp(rs[1][formJspIndex]);
            }
            if (formJssIndex >= 0) {
                formShow.setFormJss(rs[1][formJssIndex]);
            }
            if (formCssIndex >= 0) {
                // The sform_form_css column is stored through setFormCsss.
                formShow.setFormCsss(rs[1][formCssIndex]);
            }
            if (appIndex >= 0) {
                formShow.setBelongToApp(rs[1][appIndex]);
            }
            if (relUnidIndex >= 0) {
                formShow.setRelsourceUnid(rs[1][relUnidIndex]);
            }
            if (relAppIndex >= 0) {
                formShow.setRelsourceApp(rs[1][relAppIndex]);
            }
            if (relModuleIndex >= 0) {
                formShow.setRelsourceModule(rs[1][relModuleIndex]);
            }
            if (moduleIndex >= 0) {
                formShow.setModuleUnid(rs[1][moduleIndex]);
            }
            if (publicTypeIndex >= 0) {
                formShow.setPublicType(rs[1][publicTypeIndex]);
            }
        }
        return formShow;
    }

}
