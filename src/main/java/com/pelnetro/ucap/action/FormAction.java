/*
 * Handles requests of type getForm and chooses the work by the act parameter: fetching form HTML,
 * saving documents with or without attachment handling, deleting documents with their attachment
 * records and upload folders, adding deleted users to an app's unusable scope, deleting form
 * events and refreshing the owning form's cache, and checking whether a document is new. Each
 * branch reads its input from request parameters or from a JSON body read from the request. Most
 * branches pass the work to form helper classes along with the shared session. Without act the
 * current form is loaded, and any other type yields null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.attachment.AttrManager;
import com.pelnetro.ucap.attachment.FileManager;
import com.pelnetro.ucap.authorization.AuthorizationFilter;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.platform.cache.form.FormManager;
import com.pelnetro.ucap.resourcecache.observer.ResourceCacheObserver;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.form.DocSave;
import com.pelnetro.ucap.web.form.FormDelete;
import com.pelnetro.ucap.web.form.FormHtmlUtil;
import com.pelnetro.ucap.web.form.FormResultManager;
import com.pelnetro.ucap.web.form.FormSave;

import java.io.File;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 表单操作（获取、保存、删除等）处理类
 */
public class FormAction implements IUcapAction
{
    /**
     * 根据act参数执行表单的获取、保存、删除等操作
     */
    public Object execute(UcapRequest request) throws ActionException
    {
        Session session = request.getSession();
        String type = request.getParameter("type");
        // Attaches this request to the session before any branch runs, because the save, delete
        // and form helpers below receive only the session.
        session.setRequest(request);
        // 仅处理type为getForm的请求
        if ("getForm".equalsIgnoreCase(type))
        {
            // Stays empty when act matches none of the branches, so an unknown act returns an
            // empty string rather than null.
            String result = "";
            // 此处读取前段传递过来的act的值，根据act的值判断执行动作
            String act = request.getParameter("act");
            if (StringUtils.isNotEmpty(act))
            {
                // 获取前端表单html
                if ("getFormHtml".equals(act))
                {
                    String appUnid = request.getParameter("appUnid");
                    String fileName = request.getParameter("fileName");
                    String systemPath = request.getParameter("systemPath");
                    result = FormHtmlUtil.getFormHtmlContent(appUnid,
                        request,
                        fileName,
                        systemPath);
                }
                // 保存
                else if (act.equals("save"))
                {
                    // 前端页面会将要保存的数据以json传递过来
                    result = JsonUtil.readStringFromRequest(request);
                    // 传递的json数据不为空时进行保存，否则返回空
                    if (StringUtils.isNotEmpty(result))
                    {
                        // 将json字符串结果转换成jsonArray对象
                        JSONArray jArray = JSONArray.fromObject(result);
                        // 将json结果集传递给表单保存对象，进行保存
                        result = FormSave.docSave(session, result);
                        // 保存之后判断是否需要处理此表单的附件
                        String isDocSave = request.getParameter("isDocSave");
                        // The JSON array is parsed before saving so that the attachment step works
                        // on the submitted data, not on the save status that replaces result.
                        // Attachments are processed only when isDocSave is exactly "0".
                        if ("0".equals(isDocSave))
                        {
                            // 处理表单附件的相关信息
                            AttrManager attrmanager = new AttrManager();
                            attrmanager.setDocSave(jArray, session);
                        }
                    }
                }
                else if (act.equals("simpleSave"))
                {
                    // 前端页面会将要保存的数据以json传递过来
                    result = JsonUtil.readStringFromRequest(request);
                    // 传递的json数据不为空时进行保存，否则返回空
                    if (StringUtils.isNotEmpty(result))
                    {
                        // 将json字符串结果转换成jsonArray对象
                        JSONArray jArray = JSONArray.fromObject(result);
                        // 将json结果集传递给表单保存对象，进行保存
                        result = DocSave.docSave(session, result);
                        // 保存之后判断是否需要处理此表单的附件
                        String isDocSave = request.getParameter("isDocSave");
                        // Same flow as save but through DocSave instead of FormSave, and the
                        // attachment step again needs isDocSave to be "0".
                        if ("0".equals(isDocSave))
                        {
                            // 处理表单附件的相关信息
                            AttrManager attrmanager = new AttrManager();
                            attrmanager.setDocSave(jArray, session);
                        }
                    }
                }
                // 删除文档
                else if (act.equals("delete"))
                {
                    // 删除时前端传递过来文档的唯一标识，根据此表示删除此文档
                    result = JsonUtil.readStringFromRequest(request);
                    // An empty body skips deletion and returns the empty string read from the
                    // request.
                    if (StringUtils.isNotEmpty(result))
                    {
                        // Parsed before batchDelete because result is overwritten with the delete
                        // status, while the document ids are still needed afterwards.
                        JSONObject jObject = JSONObject.fromObject(result);
                        result = FormDelete.batchDelete(session, result);
                        // Attachments are removed only when the batch delete reports "1"; any
                        // other status is returned as it is.
                        if ("1".equals(result))
                        {
                            String docUnids = jObject.getString("docUnid");
                            // docUnid holds a comma-separated list, so "a1,b2" gives two documents
                            // whose attachments are cleared one by one.
                            String[] docArr = docUnids.split(",");
                            // 删除文档成功后同时删除其附件
                            EnvironmentUtil environmentUtil = EnvironmentUtil.getInstance();
                            // Upload folders sit beside WEB-INF, so the base directory is the
                            // parent of WEB-INF.
                            File webInfFilePath = new File(environmentUtil.getWebInfPath());
                            for (String docUnid : docArr)
                            {
                                AttrManager am = new AttrManager();
                                am.deleteAttr(docUnid, session);
                                // Attachment records are removed for every id, but the folder is
                                // deleted only for ids without "..", a slash or a backslash, so
                                // the joined path stays one level under upload.
                                if (docUnid.indexOf("..") >= 0 || docUnid.indexOf('/') >= 0
                                    || docUnid.indexOf('\\') >= 0)
                                {
                                    continue;
                                }
                                // For id a1 this gives the web root, then upload, then a1 as the
                                // folder to delete.
                                String itemAttPath = webInfFilePath.getParentFile()
                                    .getPath()
                                    + File.separator + "upload" + File.separator
                                    + docUnid;
                                FileManager.deleteDir(itemAttPath);
                            }
                        }
                    }
                }
                // 删除用户后逻辑处理
                else if (act.equals("deleteUser"))
                {
                    // 先把json取出来 ,这个过程主要是找到对应的系统unid
                    result = JsonUtil.readStringFromRequest(request);
                    // Unlike the other branches, the body is parsed without an empty check.
                    // belongToAppId names the app whose unusable scope grows, and docUnid lists
                    // the deleted users.
                    JSONObject jObject = JSONObject.fromObject(result);
                    String belongToAppId = jObject.getString("belongToAppId");
                    String docUnids = jObject.getString("docUnid");
                    String[] docArr = docUnids.split(",");
                    // 将删除的用户加入系统的不可使用范围
                    JdbcTemplate jt = JDBCTool.getPlatformDBTool();
                    ResourceCacheObserver rco = new ResourceCacheObserver();
                    jt.addObserver(rco);
                    try
                    {
                        jt.open();
                        // Auto-commit is off, so the UPDATE takes effect only through the explicit
                        // commit below. When no user needs adding, nothing is executed or
                        // committed.
                        jt.setAutoCommit(false);
                        App app = null;
                        // The session's app is reused when its punid matches the requested id;
                        // otherwise the app is loaded by unid through AppManager on this open
                        // connection.
                        if (belongToAppId != null
                            && belongToAppId.equals(session.getApp()
                                .getPunid()))
                        {
                            app = session.getApp();
                        }
                        if (app == null)
                        {
                            AppManager appManager = new AppManager(jt);
                            app = appManager.doFinByUnid(belongToAppId);
                        }
                        String unuseScopes = app.getUnuseScopes();
                        // The app's usable-user scope for this session, flattened to one string
                        // and checked by substring below.
                        String canUseIds = StringUtil.toString(AuthorizationFilter.getUsersCanUseScope(app,
                            session), false);
                        // 先判断是否在可使用范围内。
                        String unuserAdd = "";
                        for (String docUnid : docArr)
                        {
                            // A user is skipped when a non-empty usable scope does not contain it,
                            // or when it is already in the unusable scope. For example, canUseIds
                            // "u1,u2", unuseScopes "u2" and users u1,u2,u3 leave only u1 to add.
                            if (!(StringUtils.isEmpty(canUseIds) || canUseIds.indexOf(docUnid) >= 0)
                                || !(StringUtils.isEmpty(unuseScopes) || unuseScopes.indexOf(docUnid) < 0))
                            {
                                continue;
                            }
                            unuserAdd += docUnid + ",";
                        }
                        if (StringUtils.isNotEmpty(unuserAdd))
                        {
                            // A separator goes only between existing scopes and new ids, so "u5"
                            // plus "u1," becomes "u5,u1" once the trailing comma is cut, and an
                            // empty scope becomes just "u1".
                            if (StringUtils.isNotEmpty(unuseScopes)
                                && !unuseScopes.endsWith(","))
                            {
                                unuseScopes += ",";
                            }
                            unuseScopes += unuserAdd.substring(0,
                                unuserAdd.length() - 1);
                            // Single quotes are doubled so the values fit inside the SQL string
                            // literals.
                            String sql = "UPDATE ucap_app set app_unuse_scopes ='"
                                + StringUtils.replace(unuseScopes, "'", "''")
                                + "' WHERE app_unid ='"
                                + StringUtils.replace(belongToAppId, "'", "''") + "'";
                            jt.execute(sql);
                            jt.commit();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Failures are printed and rethrown as ActionException, and the finally
                        // block still closes the connection.
                        throw new ActionException(e);
                    }
                    finally
                    {
                        jt.close();
                        jt = null;
                    }
                }
                // 删除表单事件前的逻辑处理
                else if (act.equals("deleteFormEvent"))
                {
                    // 先把json取出来 ,这个过程主要是找到对应的表单unid
                    result = JsonUtil.readStringFromRequest(request);
                    // An empty body skips all work and returns the empty string.
                    if (StringUtils.isNotEmpty(result))
                    {
                        JdbcTemplate jt = JDBCTool.getPlatformDBTool();
                        try
                        {
                            jt.open();
                            jt.setAutoCommit(false);
                            JSONObject jObject = JSONObject.fromObject(result);
                            String docUnids = jObject.getString("docUnid");
                            String[] docArr = docUnids.split(",");
                            String ids = "";
                            for (String docUnid : docArr)
                            {
                                // Each event id is quoted with its own single quotes doubled, so
                                // "e1,e2" gives 'e1','e2' once the next line cuts the trailing
                                // comma.
                                ids += "'" + StringUtils.replace(docUnid, "'", "''") + "',";
                            }
                            ids = ids.substring(0, ids.length() - 1);
                            // The owning form is looked up before the events are deleted, because
                            // the rows are gone afterwards.
                            String[][] rs = jt.queryForArray("SELECT fevent_form_unid FROM UCAP_FORM_EVENT  WHERE  fevent_unid in ("
                                + ids + ")");
                            result = FormDelete.batchDelete(session, result);
                            // Row 0 of the result is treated as the header, so fewer than two rows
                            // means no owning form was found, and the delete status is returned
                            // without a cache reload. Otherwise only the form in the first data
                            // row is reloaded.
                            if (rs == null || rs.length < 2)
                            {
                                return result;
                            }
                            // 刷新所属表单的缓存
                            FormSave.reloadOsCache(FormManager.UCAP_FORM.toLowerCase(),
                                rs[1][0]);
                        }
                        catch (Exception e)
                        {
                            // Exceptions here are only printed, and the method then returns
                            // whatever result holds: the raw body or the delete status.
                            e.printStackTrace();
                        }
                        finally
                        {
                            jt.close();
                            jt = null;
                        }
                    }
                }
                // 判断文档是否为新文档
                else if (act.equals("getDocIsNew"))
                {
                    String formId = request.getParameter("formId");
                    String formType = request.getParameter("formType");
                    String unid = request.getParameter("unid");
                    String fformUnid = request.getParameter("fformUnid");
                    String fformType = request.getParameter("fformType");
                    String[][] rs = FormResultManager.getDocIsNew(session,
                        formId,
                        formType,
                        fformUnid,
                        fformType,
                        unid);
                    // Row 0 is again treated as the header. When a data row exists, its first
                    // column is returned as {unid:'...'}, otherwise "0".
                    if (rs != null && rs.length > 1)
                    {
                        return "{unid:'" + rs[1][0] + "'}";
                    }
                    return "0";
                }
            }
            else
            {
                // 未传act时获取表单
                FormResultManager fm = new FormResultManager();
                // With act missing or empty, the form itself is built from the session.
                result = fm.getForm(session);
            }
            return result;
        }
        // Requests whose type is not getForm get null.
        return null;
    }
}
