/*
 * Test-runs a view's SQL against the database its main form belongs to and reports the outcome,
 * the elapsed seconds and the SQL as a JSON string. getJsonView first resolves the main form from
 * the view's form type. When the view is not bound to a plain form, it goes through the form-show
 * or compose-form resources. It then picks the application or system database, opens a template,
 * runs the dialect-adjusted query and fills an instance of this bean, which JSONObject serialises
 * through its getters. A missing main form, an empty result or any exception gives result "false".
 */
package com.pelnetro.ucap.viewimpl;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.platform.cache.composeform.ComposeForm;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.formshow.FormShow;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.session.Session;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 视图验证类
 *
 * 
 */
public class ViewVerifyResult {
    /**
     * Holds the text "true" or "false", not a boolean.
     */
    private String result;// 验证结果(true/false)
    /**
     * Seconds spent on the test query. It stays 0 unless the query returned rows.
     */
    private double time;// 验证耗时
    /**
     * Holds the SQL as passed in, not the dialect-adjusted form that is executed.
     */
    private String sql;// sql语句

    /**
     * 验证结果
     *
     */
    public String getResult() {
        return result;
    }

    /**
     * 设置验证结果
     *
     * @param result 验证结果(true或者false)
     */
    public void setResult(String result) {
        this.result = result;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    /**
     * 执行视图SQL进行验证，返回验证结果的JSON串
     */
    public static String getJsonView(View view, String sql, Session session) {
        ResourceContext rc = ResourceContext.newInstance();
        ResourceCache cache = null;
        ViewVerifyResult viewVerifyResult = new ViewVerifyResult();
        // Set before the local sql is rewritten, so the JSON shows the caller's statement.
        viewVerifyResult.setSql(sql);
        String formType = view.getFormType();
        String formId = view.getFormUnid();
        Form mainForm = null;
        JdbcTemplate jt = null;
        try {
            // Type "01" names a form directly, and "02" names a form show whose underlying form
            // unid is looked up. Any other type is treated as a compose form.
            if (formType.equalsIgnoreCase("01") || formType.equalsIgnoreCase("02")) { // 原表单和展现表单
                String formUnid = "";
                if (formType.equalsIgnoreCase("01")) {
                    formUnid = formId;
                } else {
                    cache = rc.getResourceCache("formshow");
                    FormShow formShow = (FormShow) cache.getResource(formId);
                    if (formShow != null) {
                        formUnid = formShow.getFormUnid();
                    }
                }
                cache = rc.getResourceCache("form");
                mainForm = (Form) cache.getResource(formUnid);
            } else {
                // A compose form yields a main form only when it has a main form id. Otherwise
                // mainForm stays null and the result is "false".
                cache = rc.getResourceCache("composeform");
                ComposeForm composeForm = (ComposeForm) cache.getResource(formId);
                if (StringUtils.isNotEmpty(composeForm.getMainFormId())) { // 主表单
                    String mainFormUnid = "";
                    if ("01".equals(composeForm.getMainFormType())) {
                        mainFormUnid = composeForm.getMainFormId();
                    } else {
                        cache = rc.getResourceCache("formshow");
                        FormShow mainFormShow = (FormShow) cache.getResource(composeForm.getMainFormId());
                        mainFormUnid = mainFormShow.getFormUnid();
                    }
                    cache = rc.getResourceCache("form");
                    mainForm = (Form) cache.getResource(mainFormUnid);
                }
            }
            if (mainForm == null) {
                viewVerifyResult.setResult("false");
            } else {
                String belongToAppUnid = "";
                boolean isHaveAppDB = false;
                // When the main form is one of the platform's own form or item tables, the
                // session's current app decides the database.
                if (mainForm.getNameEn().equalsIgnoreCase(Form.TABLE_NAME) || mainForm.getNameEn().equalsIgnoreCase(Item.TABLE_NAME)) {
                    belongToAppUnid = session.getApp().getPunid();
                    // 判断当前应用是否有独立数据库支撑
                    isHaveAppDB = JDBCTool.isHaveAppDB(belongToAppUnid);
                } else {
                    // 取得对应的应用punid
                    String dataSourceUnid = mainForm.getDataSourceUnid();
                    // A form's data source takes precedence over the app it belongs to.
                    if (StringUtils.isNotEmpty(dataSourceUnid)) {
                        belongToAppUnid = dataSourceUnid;
                    } else {
                        belongToAppUnid = mainForm.getBelongToApp();
                    }
                    isHaveAppDB = JDBCTool.isHaveAppDB(belongToAppUnid);
                    // For the platform app, the unid is also placed on the request as belongToApp.
                    if (App.PLATFORM_APP_UNID.equals(belongToAppUnid)) {
                        session.getRequest().setAttribute("belongToApp", belongToAppUnid);
                    }

                }
                // An app with its own database is queried on its dedicated template. Otherwise the
                // system template for the session is used.
                if (isHaveAppDB) { // 执行独立库操作
                    jt = JDBCTool.getRealAppDBTool(belongToAppUnid);
                } else { // 执行系统库操作
                    jt = JDBCTool.getAppDBTool(session);
                }
                jt.open();
                long time1 = System.currentTimeMillis();
                String dbType = jt.getDbType();
                Dialect dialect = DialectFactory.getDialect(dbType);
                ViewDataManager vdm = new ViewDataManager();
                // The statement is rewritten through ViewDataManager for the dialect of the open
                // connection's database type before it runs.
                sql = vdm.getQuerySQL(sql, 1, 0, dialect);
                String[][] arr = jt.queryForArray(sql);
                long time2 = System.currentTimeMillis();

                // At least one returned row counts as success. The millisecond gap is turned into
                // seconds, so 250 ms becomes 0.25.
                if (arr != null && arr.length > 0) {
                    viewVerifyResult.setResult("true");
                    viewVerifyResult.setTime(((time2 - time1) / 1000.0));
                } else {
                    viewVerifyResult.setResult("false");
                }
            }
        } catch (Exception e) {
            // Every failure, including SQL errors and missing resources, is reported as "false"
            // instead of being thrown.
            e.printStackTrace();
            viewVerifyResult.setResult("false");
        } finally {
            if (jt != null) {
                // Closing in finally releases the template even after a failure.
                jt.close();
                jt = null;
            }
        }
        // Serialised through the bean getters, so the JSON has result, sql and time properties.
        return JSONObject.fromObject(viewVerifyResult).toString();
    }
}
