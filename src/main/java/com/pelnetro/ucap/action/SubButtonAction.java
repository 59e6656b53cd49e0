/*
 * Lists candidate buttons by type, and reads and saves the sub-buttons attached to an owner
 * identified by "belongto". A save compares the submitted items with the stored ones and builds
 * insert, update, authorization and delete SQL. It then appends version-bump SQL from setVersion,
 * runs everything through executeDb in a single transaction and reloads the "subButton" cache for
 * the owner. setVersion picks the table to bump from the compose form's main form and falls back
 * to ucap_view. Read failures are logged and answered with an empty item list, while a failed
 * write becomes an ActionException.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.authorization.SubButtonAuthorizeImpl;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.platform.cache.button.Button;
import com.pelnetro.ucap.platform.cache.button.ButtonManager;
import com.pelnetro.ucap.platform.cache.composeform.ComposeForm;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.subbutton.SubButton;
import com.pelnetro.ucap.platform.subbutton.SubButtonManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubButtonAction implements IUcapAction {
    private static final Log LOG = LogFactory.getLog(ShortAction.class);
    @Override
    public Object execute(UcapRequest request) throws ActionException {
        String buttonType = request.getParameter("btntype");
        String belongto = request.getParameter("belongto");
        String action = request.getParameter("action");
        String belongToModuleId = request.getParameter("belongToModuleId");
        String belongToAppId = request.getParameter("belongToAppId");
        Session session = request.getSession();
        // Without an explicit application id, the button lookups use the session's current
        // application.
        if(StringUtils.isEmpty(belongToAppId)){
            belongToAppId = session.getApp().getUnid();
        }
        if(action != null && action.equalsIgnoreCase("getButtons")){
            ButtonManager bm = new ButtonManager();
            JSONArray arr = null;
            List<Button> list = null;
            try {
                // A module id narrows the lookup to that module; otherwise buttons are found by
                // type within the application only.
                if(StringUtils.isNotEmpty(belongToModuleId)){
                    list = bm.doFindByTypeModuleId(buttonType,belongToModuleId,belongToAppId);
                }else{
                    list = bm.doFindByType(buttonType,belongToAppId);
                }
                arr = JSONArray.fromObject(list);
            } catch (ManageException e) {
                e.printStackTrace();
                LOG.error(e);
            }
            JSONObject json = new JSONObject();
            json.put("items",arr);
            return StringUtil.convertObjectToString(json);
        }else if(action != null &&  action.equalsIgnoreCase("getSubButtons")){
            SubButtonManager sbm = new SubButtonManager();
            JSONArray arr = null;
            try {
                List<SubButton> list = sbm.doFindByBelongUnid(belongto);
                arr = JSONArray.fromObject(list);
            } catch (ManageException e) {
                e.printStackTrace();
                LOG.error(e);
            }
            JSONObject json = new JSONObject();
            json.put("items",arr);
            return StringUtil.convertObjectToString(json);
        }else if(action != null &&  action.equalsIgnoreCase("saveSubButtons")){
            String formId = request.getParameter("formId");
            JSONArray arr = JsonUtil.readJsonArrayFromRequest(request, "items");
            SubButtonManager sbm = new SubButtonManager();
            List<SubButton> subButtonlist = null;
            // The owner's stored sub-buttons are loaded first; if that fails, nothing is written
            // and null is returned.
            try {
                subButtonlist = sbm.doFindByBelongUnid(belongto);
            } catch (ManageException e) {
                e.printStackTrace();
                LOG.error(e);
                return null;
            }
            List<String> sqlList = new ArrayList<String>();
            String existItemUnid = "";
            if(arr != null && arr.size() > 0){
                SubButtonAuthorizeImpl sai = new SubButtonAuthorizeImpl();
                for(int i=0; i < arr.size(); i++){
                    JSONObject json = (JSONObject) arr.get(i);
                    String unid = null;
                    // An item without a readable unid leaves unid null, so it matches no stored
                    // sub-button and is treated as new.
                    try {
                        unid = json.getString("unid");
                    }catch (Exception e){
                    }
                    if(unid != null && !unid.trim().equals("")){
                        // Submitted unids are joined with leading commas, for example ",a1,b2";
                        // the delete pass later keeps every stored sub-button whose unid occurs in
                        // this string.
                        existItemUnid += "," + unid;
                    }
                    SubButton sb = null;
                    boolean add = false;
                    if(subButtonlist != null && !subButtonlist.isEmpty()){
                        for(int j=0; j< subButtonlist.size(); j++){
                            SubButton tmpSb = subButtonlist.get(j);
                            if(tmpSb.getUnid() != null && tmpSb.getUnid().equals(unid)){
                                sb = tmpSb;
                                break;
                            }
                        }
                    }
                    List<String> sqls = null;
                    // No match means an insert; for an existing sub-button, authorization SQL is
                    // rebuilt only when its useScopes text differs from the submitted one.
                    if(sb == null){
                        sb = new SubButton();
                        add = true;
                    }else if(!StringUtils.equals(sb.getUseScopes(),json.getString("useScopes"))){
                        sqls = sai.getInsertSqls(sb.getUnid(),json.getString("useScopes"));
                    }
                    // The submitted fields are combined with the stored or empty bean and
                    // converted back into a SubButton, so sb now holds the merged values.
                    JSONObject newJson = JsonUtil.getCombineJson(json, sb);

                    sb = (SubButton) JSONObject.toBean(newJson,SubButton.class);

                    // Sort follows position in the submitted array: the first item gets 1 and the
                    // third gets 3, whatever sort it had before.
                    sb.setSort(i + 1);
                    sb.setBelongUnid(belongto);

                    String sql = sbm.getSubButtonActionSql(sb,session,add);
                    // For a new item, the authorization SQL is built after the bean conversion,
                    // from the unid and useScopes of the converted bean.
                    if(add){
                        sqls = sai.getInsertSqls(sb.getUnid(),sb.getUseScopes());
                    }
                    sqlList.add(sql);
                    // Each item's own statement goes in before its authorization statements, which
                    // keeps the statements in submission order.
                    sqlList = StringUtil.composeList(sqlList, sqls);
                }
            }


            if(subButtonlist != null && !subButtonlist.isEmpty()){
                for(int j=0; j< subButtonlist.size(); j++){
                    SubButton tmpSb = subButtonlist.get(j);
                    // Each stored sub-button whose unid is absent from the submitted list gets a
                    // delete statement, so removing an item from the request removes it from the
                    // table.
                    if(existItemUnid == null || existItemUnid.indexOf(tmpSb.getUnid()) < 0){
                        String delSql = "delete from " + SubButton.TABLE_NAME + " where SBUTTON_UNID='" + tmpSb.getUnid() + "'";
                        sqlList.add(delSql);
                    }
                }
            }
            // Every submitted item adds a statement, so this step is skipped only when the request
            // has no items and nothing was stored.
            if(!sqlList.isEmpty()){
                // Version SQL is appended after all sub-button changes, and setVersion receives
                // belongto as the unid of the row whose version is bumped.
                List<String> versionSqlList = setVersion(belongto, formId, null);
                sqlList = StringUtil.composeList(sqlList, versionSqlList);
                try {
                    executeDb(sqlList,session);
                    // The cache is reloaded only after executeDb returns, so a failed transaction
                    // leaves the cache unreloaded.
                    ResourceContext rc = ResourceContext.newInstance();
                    ResourceCache cache = rc.getResourceCache("subButton");
                    cache.reloadResource(belongto);
                } catch (ResourceException re) {
                    LOG.error(re);
                    throw new ActionException(re);
                }catch (Exception e) {
                    LOG.error(e);
                    throw new ActionException(e);
                }
            }
        }
        return null;
    }

    /**
     * Runs the statements as one batch on a platform connection with auto-commit off. The config
     * log is written through the same connection before commit, so the log and the changes are
     * committed together. A SQLException rolls the batch back and is wrapped and rethrown; the
     * connection is closed in every case.
     */
    private void executeDb(List<String> sqls,Session session) throws Exception{
        if(sqls == null || sqls.isEmpty()){
            return;
        }
        JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        jt.open();
        jt.setAutoCommit(false);
        try{
            jt.batchUpdate(sqls);
            ConfigLogManager clm = new ConfigLogManager();
            clm.getConfigSqls(session,sqls,jt);
            jt.commit();
        }catch (SQLException e){
            jt.rollback();
            e.printStackTrace();
            LOG.error(e);
            throw new Exception(e);
        }finally{
            jt.close();
            jt=null;
        }
    }

    /**
     * Builds two statements that bump the version of the row unid in one of four tables: sql1 adds
     * one to a non-empty version, and sql2 sets '1' where the version is null or empty. A given
     * row meets at most one of these conditions. sql1 is listed first so that a row just set to
     * '1' is not raised again in the same batch. Example: form_version '3' becomes '4', and ''
     * becomes '1'.
     */
    private List<String> setVersion(String unid,String composeFormId,JdbcTemplate jt){
        List<String> sqlList = null;
        String tableName = "ucap_view";
        // With a compose form id, the table is the English name of that compose form's main form;
        // if any lookup misses or fails, ucap_view is kept.
        if(StringUtils.isNotEmpty(composeFormId)){
            ResourceContext rc = ResourceContext.newInstance();
            try {
                ResourceCache cache = rc.getResourceCache("composeform");
                ComposeForm cf = (ComposeForm)cache.getResource(composeFormId);
                if(cf != null){
                    String mainFormId = cf.getMainFormId();
                    ResourceCache fcache = rc.getResourceCache("form") ;
                    Form form = (Form)fcache.getResource(mainFormId);
                    if(form != null){
                        tableName = form.getNameEn();
                    }
                }
            } catch (ResourceException e) {
                LOG.error(e);
                e.printStackTrace();
            }
        }

        String dbType = null;
        // Without a caller's connection, one is opened only to read the database type and is then
        // closed again.
        if (jt == null) {
            jt = JDBCTool.getPlatformDBTool();
            jt.open();
            dbType = jt.getDbType();
            jt.close();
        } else {
            dbType = jt.getDbType();
        }
        Dialect dialect = DialectFactory.getDialect(dbType);
        // escape single quotes so the request value cannot break out of the SQL literal
        String safeUnid = StringUtils.replace(unid, "'", "''");
        String sql1 = null, sql2 = null;
        if(StringUtils.isNotEmpty(tableName)){
            if(tableName.equalsIgnoreCase("ucap_form")){
                // The dialect converts the stored text version to a number, adds one and converts
                // the result back to text, matching the text values such as '1' that sql2 writes.
                sql1 = "update ucap_form set form_version=" + dialect.numToStr(dialect.strToNum("form_version") + "+1")
                        + " where (form_version is not null and (case when form_version='' then 0 else 1 end)=1) and form_unid='"+safeUnid+"'";
                sql2 = "update ucap_form set form_version='1' " +
                        "where (form_version is null or form_version='') and form_unid='"+safeUnid+"'";
            }else if(tableName.equalsIgnoreCase("ucap_form_show")){
                sql1 = "update ucap_form_show set sform_version=" + dialect.numToStr(dialect.strToNum("sform_version") + "+1")
                        + " where (sform_version is not null and (case when sform_version='' then 0 else 1 end)=1) and sform_unid='"+safeUnid+"'";
                sql2 = "update ucap_form_show set sform_version='1' " +
                        "where (sform_version is null or sform_version='') and sform_unid='"+safeUnid+"'";
            }else if(tableName.equalsIgnoreCase("ucap_compose_form")){
                sql1 = "update ucap_compose_form set cform_version=" + dialect.numToStr(dialect.strToNum("cform_version") + "+1")
                        + " where (cform_version is not null and (case when cform_version='' then 0 else 1 end)=1) and cform_unid='"+safeUnid+"'";
                sql2 = "update ucap_compose_form set cform_version='1' " +
                        "where (cform_version is null or cform_version='') and cform_unid='"+safeUnid+"'";
            }else if(tableName.equalsIgnoreCase("ucap_view")){
                // For ucap_view, only rows whose unid equals their punid are bumped.
                sql1 = "update ucap_view set view_version=" + dialect.numToStr(dialect.strToNum("view_version") + "+1")
                        + " where (view_version is not null and (case when view_version='' then 0 else 1 end)=1) and view_unid=view_punid and view_unid='"+safeUnid+"'";
                sql2 = "update ucap_view set view_version='1' " +
                        "where (view_version is null or view_version='') and view_unid=view_punid and view_unid='"+safeUnid+"'";
            }
        }

        // A table name other than the four handled ones yields an empty list, never null.
        if(sqlList == null){
            sqlList = new ArrayList<String>();
        }
        if(sql1 != null){
            sqlList.add(sql1);
        }
        if(sql2 != null){
            sqlList.add(sql2);
        }
        return sqlList;
    }
}
