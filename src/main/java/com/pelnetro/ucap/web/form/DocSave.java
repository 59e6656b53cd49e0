/*
 * Saves a batch of form documents, given as a JSON array, inside one transaction that spans the
 * platform connection and any application data sources the forms need. For each element the code
 * resolves the Form and runs pre-save interactions. It then either hands the element to
 * FormDelete, or validates it with an IFormVerify implementation and builds an insert or update
 * through FormSave, which it executes on the matching connection. After the loop it writes
 * operation logs and commits through FormSave.commit. It then records a workflow link when the
 * request carries flow parameters and reloads caches for each saved document. Caught exceptions
 * roll back through FormSave.rollBack, and the finally block closes every connection.
 */
package com.pelnetro.ucap.web.form;

import com.pelnetro.ucap.appInterface.AppimplException;
import com.pelnetro.ucap.appInterface.IFormVerify;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.OperateLog;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.webservice.client.AuditClient;
import com.pelnetro.ucap.webservice.wrapper.LogServiceWrapper;
import com.pelnetro.ucap.workflow.UcapWorkFlow;
import com.pelnetro.ucapx.form.FormUtilsApi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DocSave {
    private static final Log LOG = LogFactory.getLog(DocSave.class);
    /**
     * 表单数据保存
     * @param session
     * @param jsonStr
     * @return
     */
    public static String docSave(Session session, String jsonStr) {
        // Returns "1" only when the whole batch completes, a verifier message when validation
        // fails, and "0" for a zero-row update or insert and for every caught exception.
        String result = "0"; //默认失败

        // Parsed before the try block, so malformed JSON throws out of this method before any
        // connection is opened.
        JSONArray jArray = JSONArray.fromObject(jsonStr);

        /* 数据库连接对象  */
        JdbcTemplate platformJt = JDBCTool.getPlatformDBTool();
        /*存储应用数据源连接对象*/
        Map<String,JdbcTemplate> appJtMap = null;
        // appJt is the connection for the current element. It is taken from appJtMap, which holds
        // one opened, non-autocommit connection per data source unid, so that commit, rollback and
        // close can reach all of them together.
        JdbcTemplate appJt = null;
        String formNames = "";
        // Filled by FormSave's insert and update builders, then written after the loop by web
        // service and/or JDBC, depending on LogServiceWrapper settings.
        List<OperateLog> olList = new ArrayList<OperateLog>();

        String operResult = null;
        String verifyStr = null;
        // Declared outside the loop so the SQLException handler can log the last statement built.
        StringBuffer sql = null;
        boolean isHaveAppDB = false;
        try {
            //开启数据库连接
            platformJt.open();
            //开启事务
            platformJt.setAutoCommit(false);

            String isNew;
            String formType = "";
            String formUnid = "";

            JSONObject jObject;
            Iterator iter = jArray.iterator();

            // 文档保存后置拦截/重新加载
            List<Map<String,String>> cacheMapList = null;

            String mainDocUnid = "";
            String unid = "";

            String fformUnid = "";
            String funid = "";
            ResourceCache cache = ResourceContext.newInstance().getResourceCache("form");
            while (iter.hasNext()) {
                // 附件列存储表clob
                List<String> blobList = new ArrayList<String>();

                jObject = (JSONObject) iter.next();

                formUnid = jObject.getString("formUnid");
                //处理是否存在formtype标识
                formType = "01";
                // Elements without formType fall back to "01" when the form is looked up.
                if (jObject.containsKey("formType")) {
                    formType = jObject.getString("formType");
                }

                unid = "";
                fformUnid = "";
                funid = "";
                // optString yields "" for absent keys; the empty catch keeps a failure here from
                // aborting the batch.
                try {
                    unid = jObject.optString("unid");
                    fformUnid = jObject.optString("fformUnid");
                    funid = jObject.optString("funid");
                } catch (Exception e) {}

                // 若unid值未给出，默认表单为新表单，生成unid
                if (StringUtils.isEmpty(unid)) {
                    UNIDGenerate uGenerate = new UNIDGenerate();
                    unid = uGenerate.getUnid();
                }

                // The first element's unid becomes mainDocUnid, and any later element without
                // fformUnid replaces it. For [A, B with fformUnid=A] the value stays A; for [A, B
                // without fformUnid] it becomes B. This value is later linked to the workflow.
                if (StringUtils.isEmpty(mainDocUnid)
                        || StringUtils.isEmpty(fformUnid)) {
                    mainDocUnid = unid;
                }

                isNew = jObject.getString("isNew");
                sql = new StringBuffer();
                ResourceContext.newInstance();

                isHaveAppDB = false;
                //获取form
                FormUtilsApi fu = new FormUtilsApi();
                Form form = fu.getForm(formUnid, formType);

                String isDel = "";
                try {
                    // Absence of isDel makes getString throw, which is treated as "not a delete".
                    isDel = jObject.getString("isDel");
                } catch (Exception e) {
                    isDel = "";
                }

                // 若当前表单是新表单，即表单新文档，unid为空或不存在
                // 触发对应的表单新增或修改触发接口实现方法
                if (!"true".equals(isDel)) {
                    if (FormResultManager.isNewDoc(isNew)) {
                        FormResultManager.executeInteraction(session, form, "03", jObject);
                    } else {
                        FormResultManager.executeInteraction(session, form, "05", jObject);
                    }
                }

                String belongToAppUnid = "";
                belongToAppUnid = form.getBelongToApp();
                // A form-level data source unid takes precedence over the owning application when
                // choosing the database.
                if (StringUtils.isNotEmpty(form.getDataSourceUnid())) {
                    belongToAppUnid = form.getDataSourceUnid();
                }
                isHaveAppDB = JDBCTool.isHaveAppDB(belongToAppUnid);
                // 如果该表单属于应用，那么应获得该应用对应的数据源(connection)
                // 该应用没有数据源将执行异常,，若含有数据源获得数据源(connection)
                appJt = null;
                // The connection is opened once per data source and reused for later elements of
                // the same source.
                if (isHaveAppDB) {
                    if (appJtMap == null) {
                        appJtMap = new HashMap<String, JdbcTemplate>();
                    }

                    appJt = appJtMap.get(belongToAppUnid);
                    if (appJt == null) {
                        appJt = JDBCTool.getRealAppDBTool(belongToAppUnid);
                        appJt.open(); //开启数据源
                        appJt.setAutoCommit(false); //开起事务
                        appJtMap.put(belongToAppUnid, appJt);
                    }
                }

                //判断是否为删除表单操作
                if ("true".equals(isDel)) {
                    FormDelete.BatchDelete(session, jObject, platformJt, appJt);
                    continue;
                }

                JSONArray jsonArray = jObject.getJSONArray("item"); //<-解析json格式
                // -------- 表单附加验证功能 --------
                String verifyMsg = "";
                // FormVerify is the default unless the form names its own class. The class is
                // loaded reflectively and needs a public no-arg constructor implementing
                // IFormVerify; verifyStr is kept so the ClassNotFoundException handler can log it.
                verifyStr = "com.pelnetro.ucap.web.form.FormVerify";
                if (StringUtils.isNotEmpty(form.getUniqueAchieveObject())) {
                    verifyStr = form.getUniqueAchieveObject();
                }

                IFormVerify formVerify = (IFormVerify) Class.forName(verifyStr).newInstance();
                if (isHaveAppDB) {
                    // Forms whose table is the form or item metadata table are checked against the
                    // platform connection even when an application database exists.
                    if (form.getNameEn().equalsIgnoreCase(Form.TABLE_NAME) || form.getNameEn().equalsIgnoreCase(Item.TABLE_NAME)) {
                        verifyMsg = formVerify.verify(form, jsonArray, platformJt, unid, isNew, session);
                    } else {
                        verifyMsg = formVerify.verify(form, jsonArray, appJt, unid, isNew, session);
                    }
                } else {
                    verifyMsg = formVerify.verify(form, jsonArray, platformJt, unid, isNew, session);
                }
                //处理验证中返回的中文结果
                if (!"true".equals(verifyMsg)) {
                    FormSave.rollBack(platformJt, appJtMap);
                    return verifyMsg;
                }
                formNames += form.getNameEn() +",";
                // 保存入库时关键字段的值
                Map<String,String> fieldNameMap = new HashMap<String, String>();
                List<Item> itemList = form.getItems();
                String spellName = "";
                String punidName = "";
                String appName = "";

                List<String> itemNameList = new ArrayList<String>();
                // spellName concatenates, without separator, every item name ending in "_spell".
                // punidName and appName are only filled for forms whose name starts with "ucap",
                // and the last matching item wins.
                for (Item item : itemList) {
                    fieldNameMap.put(item.getUnid(), item.getNameEn());
                    if (item.getNameEn().toLowerCase().endsWith("_spell")) {
                        spellName += item.getNameEn();
                    }
                    /*存储字段名称解析punid*/
                    if ((form.getNameEn()).toLowerCase().startsWith("ucap")) {
                        if (item.getNameEn().toLowerCase().endsWith("_punid")) {
                            punidName = item.getNameEn().toLowerCase();
                        }
                    }
                    //平台表时获取所属应用字段
                    if ((form.getNameEn()).toLowerCase().startsWith("ucap")) {
                        if (item.getNameEn().toLowerCase().endsWith("belong_to_app")) {
                            appName = item.getNameEn().toLowerCase();
                        }
                    }
                    itemNameList.add(item.getNameEn());
                }

                Iterator itemIter = jsonArray.iterator();
                Map<String, String> params = new HashMap<String, String>();
                // isNewDoc picks insert versus update. The builder fills params and blobList, and
                // blobList is bound after prepareStatement through BeanManager.setBlob.
                if (FormResultManager.isNewDoc(isNew)) { //新文档
                    //调用sql组装方法
                    sql = FormSave.getInsertSql(session, unid, itemIter, form, operResult, params, blobList, spellName, punidName, fieldNameMap, funid, appName, fformUnid, itemNameList, olList, cache, formUnid);
                } else { //已经存在的文档修改
                    sql = FormSave.getUpdateSql(session, unid, itemIter, form, operResult, params, blobList, spellName, fieldNameMap, funid, fformUnid, olList, cache, formUnid);
                }

                // The configuration log goes through the platform connection, so it joins the
                // platform transaction.
                FormSave.recordConfigLog(form, sql.toString(), session,
                        platformJt);

                // 数据库操作
                int exeCount = 0;
                // Writes go to the application connection whenever one exists, including for
                // metadata-table forms that were validated on the platform connection.
                if (isHaveAppDB) {
                    appJt.prepareStatement(sql.toString());
                    BeanManager.setBlob(appJt, blobList);
                    exeCount = appJt.executeUpdate();

                } else {
                    platformJt.prepareStatement(sql.toString());
                    BeanManager.setBlob(platformJt, blobList);
                    exeCount = platformJt.executeUpdate();
                }

                // Zero affected rows stops the batch with "0"; for an update this happens when the
                // unid is no longer in the table.
                if (exeCount == 0) {
                    LOG.error("文档保存失败，该文档" + unid + "不存在或已经被删除！");
                    return "0";
                } else {
                    // Form name, unid, isNew and funid are remembered so caches can be reloaded
                    // only after commit.
                    Map<String, String> oscMap = new HashMap<String, String>();
                    oscMap.put("formName", form.getNameEn());
                    oscMap.put("unid", unid);
                    oscMap.put("isNew", isNew);
                    oscMap.put("funid", funid);
                    if (cacheMapList == null) {
                        cacheMapList = new ArrayList<Map<String, String>>();
                    }
                    cacheMapList.add(oscMap);
                }

                if (FormResultManager.isNewDoc(isNew)) {
                    FormResultManager.executeInteraction(session, form, "04", jObject);
                } else {
                    FormResultManager.executeInteraction(session, form, "06", jObject);
                }


            }


            //操作日志,通过webservice接口
            if (LogServiceWrapper.isSaveByWebservice()) {
                // Audit user type is "1" for application administrators and "0" otherwise.
                String userType = "1";
                if (!session.getUser().isAppAdmin()) {
                    userType = "0";
                }
                AuditClient.saveOperateLogByWebservice(userType, olList);
            }

            //操作日志 通过jdbc
            if (LogServiceWrapper.isSaveLocal()) {
                // Local log rows are written on the platform connection before commit, so they are
                // committed together with the document data.
                FormSave.doOperateLog(platformJt, olList);
            }

            //事务提交 调用事务提交的方法
            FormSave.commit(platformJt, appJtMap);

            //添加保存流程关联信息
            UcapRequest request = session.getRequest();
            // The workflow link is saved after commit, outside the document transaction, and only
            // when flowid, nodeid and mainDocUnid are all non-empty.
            String flowid = request.getParameter("flowid");
            String curunid = request.getParameter("nodeid");
            if (StringUtils.isNotEmpty(flowid) && StringUtils.isNotEmpty(curunid)
                    && StringUtils.isNotEmpty(mainDocUnid)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("request", request);
                UcapWorkFlow ucWorkFlow = new UcapWorkFlow(map);
                ucWorkFlow.saveInstanceFlowDoc(flowid, curunid, mainDocUnid, "");
            }

            //文档保存完毕时, 重新加载缓存
            if (cacheMapList != null && !cacheMapList.isEmpty()) {
                // Each saved document's caches are reloaded in save order; deleted elements never
                // reach this list.
                for (int i = 0; i < cacheMapList.size(); i++) {
                    Map<String, String> oscMap = cacheMapList.get(i);
                    FormSave.reloadOsCache(oscMap.get("formName"), oscMap
                            .get("unid"), oscMap.get("isNew"), oscMap
                            .get("funid"), platformJt);
                    FormSave.reloadApplicationCache(session.getRequest(), oscMap.get("formName"), oscMap.get("unid"),
                            oscMap.get("isNew"));
                }
            }
            result = "1"; //成功
        } catch (ResourceException e) {
            FormSave.rollBack(platformJt, appJtMap);
            // Only this handler sets result explicitly; the others rely on the initial "0".
            result = "0";
            LOG.error(e);
            e.printStackTrace();
        } catch (AppimplException e) {
            FormSave.rollBack(platformJt, appJtMap);
            // 记录异常错误信息
            e.printStackTrace();
            LOG.error(e);
        } catch (SQLException e) {
            FormSave.rollBack(platformJt, appJtMap); //事物回滚

            e.printStackTrace();
            String sqlStr;
            // sql is null when the failure happened before the first statement was built.
            if (sql == null) {
                sqlStr = "";
            } else {
                sqlStr = sql.toString();
            }
            LOG.error("当前操作用户为："
                            + session.getUser().getDisplayName() + "，SQL语句:" + sqlStr,
                    e);
        } catch (ClassNotFoundException e) {
            FormSave.rollBack(platformJt, appJtMap);
            e.printStackTrace();
            LOG.error("对象反射出错，操作用户："
                            + session.getUser().getDisplayName() + "反射的对象："
                            + verifyStr, e);
        } catch (Exception e) {
            FormSave.rollBack(platformJt, appJtMap);
            e.printStackTrace();

            LOG.error("当前操作用户:" + session.getUser().getDisplayName(), e);
        } finally {
            // Runs on every path, including the early returns after failed validation or a
            // zero-row write.
            FormSave.close(platformJt, appJtMap); //关闭数据源

        }
        return result;
    }

}
