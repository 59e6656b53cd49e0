/*
 * Adds a row-level permission clause, read from the platform database, to a view's extra SQL
 * condition. addDataPermissionCodition takes the caller's condition, gets the permission clause
 * from getDataPermissionCodition, and joins the two with AND, each side in parentheses.
 * getDataPermissionCodition first finds the table of the view's main form through getFormByView,
 * which follows form-show and compose-form resources to a plain form. It then turns the user's
 * comma-separated role ids into an IN list and queries ucap_data_popedom by app, table and roles.
 * Whenever a lookup step finds nothing, the result is an empty clause, so no restriction is added.
 */
package com.pelnetro.ucap.viewimpl;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.platform.cache.composeform.ComposeForm;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.formshow.FormShow;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <pre>
 * 功能说明：数据权限包装类，提供添加自定数据权限处理条件的方法。
 * </pre>
 */
public class DataPermissionWrapper {

    // 日志记录器
    private static final Log LOG = LogFactory.getLog(DataPermissionWrapper.class);

    /**
     * 给指定条件添加已配置的数据权限处理条件
     * @param extraCon 需要添加条件的目标条件
     * @param view 需要添加数据权限配置条件的视图对象
     * @param request UcapRequest
     * @param session Session
     * @return 返回添加后的新条件
     */
    public String addDataPermissionCodition(String extraCon, View view, UcapRequest request, Session session) {
        // A null or empty condition becomes "", so the joins below never put the text "null" into
        // the SQL.
        if (StringUtils.isEmpty(extraCon)) {
            extraCon = "";
        }
        // 目标条件
        String tmpCodition = extraCon;
        String addCondition = getDataPermissionCodition(view, session);
        // With no permission clause, the caller's condition comes back as it was, or as "" if it
        // was null.
        if (StringUtils.isEmpty(addCondition)) {
            return tmpCodition;
        }
        if (StringUtils.isEmpty(tmpCodition)) {
            tmpCodition = addCondition;
        } else {
            // Example: extraCon "a=1" and addCondition "b=2" give " (a=1) and (b=2) ". The
            // parentheses stop an OR inside either side from binding across the AND.
            tmpCodition =
                    new StringBuilder(" (").append(extraCon).append(")").append(" and ")
                            .append("(").append(addCondition).append(") ").toString();
        }
        return tmpCodition;
    }

    /**
     * 得到数据权限处理条件
     * @param view 视图对象
     * @param session session
     * @return 返回数据权限处理条件
     */
    private String getDataPermissionCodition(View view, Session session) {
        String codition = "";
        // 获得平台数据库连接
        JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        // A missing session, app or user gives an empty clause, so the view is not restricted.
        if ((session == null) || (session.getApp() == null) || (session.getUser() == null)) {
            return codition;
        }
        // 当前应用系统标识
        String belongToApp = session.getApp().getUnid();
        // 得到视图关联的表单
        String tableName = getFormByView(view);
        // If no table name can be resolved for the view, there is nothing to match in
        // ucap_data_popedom and no clause is added.
        if (StringUtils.isEmpty(tableName)) {
            return codition;
        }
        // 当前登录用户的所有角色编号
        String roleUnid = session.getUser().getRoles();
        if (StringUtils.isEmpty(roleUnid)) {
            return codition;
        }
        // 将所有角色条件转为where句中的in条件
        roleUnid = new StringBuilder(" in ('").append(roleUnid.replace(",", "','")).append("')").toString();

        // Example: roles "r1,r2" become " in ('r1','r2')", so the query matches rows for the
        // current app, the view's table and any of the user's roles.
        String sql =
                new StringBuilder(
                        "select dp_data_condition from   ucap_data_popedom where dp_belong_to_app='")
                        .append(belongToApp).append("' and  dp_data_table_name='")
                        .append(tableName).append("'   and dp_role_unid ").append(roleUnid)
                        .toString();

        try {
            jt.open();
            // 查询当前用户对当前表单数据的共同权限条件
            String[][] rs = jt.queryForArray(sql);
            // Index 0 is skipped, and the condition is taken only from the row at index 1. When
            // several roles match, only that one row's condition is used.
            if ((rs != null) && (rs.length > 1)) {
                codition = rs[1][0].toString();
                // Stored conditions hold "~!@" where a single quote belongs. The quotes are put
                // back here before the text is used as SQL.
                codition = codition.replace("~!@", "'");
            }
        } catch (Exception e) {

            // A query failure is logged and yields a condition that matches no rows. The connection
            // is closed in finally on both paths.
            LOG.error(e);
            codition = "1=2";
        } finally {
            jt.close();
        }
        return codition;
    }

    /**
     * 得到当前视图使用的表单名称（主表单）。
     * 
     * 
     * @param view 视图对象
     * @return 返回当前视图使用的表单
     */
    private String getFormByView(View view) {
        // 视图使用的表单类型
        String formType = view.getFormType();
        // 视图使用的表单编号
        String formUnid = view.getFormUnid();
        // 缓存Cache对象
        ResourceCache cache = null;
        // 资源管理对象
        ResourceContext rc = ResourceContext.newInstance();
        // 表名
        String tableName = "";
        // Any failure is logged and leaves tableName as "", which makes the caller add no clause.
        // This includes a cache returning null for a form show or compose form, which then throws
        // when dereferenced.
        try {
            // 表单展现
            if ("02".equals(formType) || "2".equals(formType)) {
                // For form type "02" or "2" the view points at a form show, so its underlying form
                // unid replaces formUnid.
                cache = rc.getResourceCache("formshow");
                FormShow fs = (FormShow) cache.getResource(formUnid);
                formUnid = fs.getFormUnid();
                // 多表单
            } else if ("03".equals(formType) || "3".equals(formType)) {
                // For form type "03" or "3" the view points at a compose form, and its main form
                // id is used. For any other type, formUnid is taken directly as a form id.
                cache = rc.getResourceCache("composeform");
                ComposeForm cf = (ComposeForm) cache.getResource(formUnid);
                // 主表单对应的标识
                formUnid = cf.getMainFormId();
            }
            // 通过表单标识得到表单名称
            cache = rc.getResourceCache("form");
            // A null form leaves tableName empty instead of failing.
            Form form = (Form) cache.getResource(formUnid);
            if (form != null) {
                tableName = form.getNameEn();
            }
            // 异常处理
        } catch (ResourceException e) {
            LOG.error(e);
        } catch (Exception ex) {
            LOG.error(ex);
        }

        return tableName;
    }
}
