/*
 * Handles management-application requests of type managerAction, choosing a branch by the act
 * parameter: read UI JSON, copy or delete an application, list assignable apps, check flags, and
 * save or load modules. Each write branch takes a platform JdbcTemplate, opens it, turns off
 * auto-commit, runs generated SQL in batches, commits, closes it and then reloads the affected
 * caches. After its commit, the copy branch also runs the app's own copy interface through
 * copyAppImpl. String replies use "1"/"0" for copy and delete and "true"/"false" for checks;
 * getAssignApp, getModule and getModuleList return JSON objects.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.appInterface.AppimplException;
import com.pelnetro.ucap.appInterface.IAppCopy;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.function.copy.CopyAppManager;
import com.pelnetro.ucap.function.copy.DeleteAppManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.manager.Managers;
import com.pelnetro.ucap.manager.ManagersManager;
import com.pelnetro.ucap.manager.TemplateManager;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.platform.cache.role.Role;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.proxool.bean.Proxools;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resourcecache.observer.ResourceCacheObserver;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.session.SessionException;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.form.FormSave;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.logicalcobwebs.proxool.configuration.JAXPConfigurator;

/**
 * 显示管理应用业务
 */
public class ManagerAction implements IUcapAction {

    /**
     * Returns null unless type is managerAction; when act is empty or matches no branch, the
     * initial empty str is returned.
     */
    @Override
    public Object execute(UcapRequest request) throws ActionException {

        Session session = request.getSession();
        String type = request.getParameter("type");
        // Binds the current request to the session before any branch runs, so code that receives
        // only the session can read this request.
        session.setRequest(request);

        // One variable is shared by every branch; each branch that opens it also closes it.
        JdbcTemplate jt = null;

        if ("managerAction".equalsIgnoreCase(type)) {

            String str = "";
            String funid = request.getParameter("funid");

            String act = request.getParameter("act");

            if (StringUtils.isNotEmpty(act)) {
                if (act.equals("get")) {
                    String belongToAppId = request.getParameter("belongToAppId");
                    String belongToModuleId = request.getParameter("belongToModuleId");
                    // The module filters are passed only to the UI builder; no connection is
                    // opened here.
                    str = ManagersManager.getUIJson(funid, session, belongToAppId, belongToModuleId);
                } else if (act.equals("copy")) {

                    try {
                        // The cache observer is attached before open so that statements run on
                        // this connection can notify the resource cache.
                        jt = JDBCTool.getPlatformDBTool();
                        ResourceCacheObserver rco = new ResourceCacheObserver();
                        jt.addObserver(rco);
                        jt.open();
                        jt.setAutoCommit(false);

                        // The returned map carries the generated insert statements under "sql" and
                        // an old-to-new id map under "idMap"; idMap.get(funid) is the new
                        // application id.
                        Map<String, Object> map = ManagersManager.copyManagers(funid, jt, true);
                        List<String> sqlList = (List<String>) map.get("sql");
                        Map<String, String> idMap = (Map<String, String>) map.get("idMap");
                        CopyAppManager copyAppManager = new CopyAppManager();
                        // App-level inserts are appended after the manager inserts and reuse the
                        // same idMap, so the copied rows keep their new ids consistent.
                        sqlList.addAll(copyAppManager.getNewAppInsert(request, idMap, jt, funid, true));

                        // 按每批100条分批执行
                        int unitSize = 100;
                        // With 250 statements, count is 2: slices run 0-100, 100-200, then
                        // 200-250. With exactly 200, the last pass sends the empty slice 200-200,
                        // and with none, one empty batch is sent.
                        int count = sqlList.size() / unitSize;
                        for (int i = 0; i <= count; i++) {
                            List<String> temp = new ArrayList<String>();
                            if (i != count) {
                                temp = sqlList.subList(i * unitSize, i * unitSize + unitSize);
                            } else {
                                temp = sqlList.subList(i * unitSize, sqlList.size());
                            }
                            jt.batchUpdate(temp);
                        }
                        // Nothing is committed until every batch has run, so an exception in any
                        // batch leaves the whole copy uncommitted.
                        jt.commit();
                        // These are the tables whose cached rows the copy may have touched; the
                        // list is handed to the cache reload as one comma-separated string.
                        String tabNames = "UCAP_VIEW,UCAP_FORM,UCAP_FORM_ITEM,UCAP_DEPT,UCAP_USER,UCAP_APP,UCAP_DB_VIEW,UCAP_DB_VIEW_ITEM,UCAP_MODULE_LEAF,ucap_manager";
                        FormSave.reloadApplicationCache(tabNames, session);
                        // Runs after the commit, so its outcome changes only the reply, not the
                        // copied rows.
                        JSONObject resultJson = copyAppImpl(request, funid, idMap.get(funid), idMap);
                        // str becomes "1" only when the copy interface step reports true;
                        // otherwise it keeps its initial value.
                        if (resultJson.get("result").toString().equalsIgnoreCase("true")) {
                            str = "1";
                        }
                    } catch (Exception e) {
                        str = "0";
                        e.printStackTrace();
                    } finally {
                        jt.close();
                        jt = null;
                    }
                } else if (act.equals("delete")) {
                    try {
                        String nodeType = request.getParameter("nodeType");
                        jt = JDBCTool.getPlatformDBTool();
                        jt.open();
                        jt.setAutoCommit(false);

                        // Statements are collected first and then sent in a single batch, so the
                        // manager rows and app rows go in one transaction.
                        List<String> sqlList = ManagersManager.deleteManagers(funid, jt);
                        DeleteAppManager deleteAppManager = new DeleteAppManager();
                        // App-level delete statements are added only when nodeType is "01".
                        if ("01".equals(nodeType)) {
                            sqlList.addAll(deleteAppManager.getDeleteString(funid, jt, nodeType));
                        }
                        jt.batchUpdate(sqlList);

                        jt.commit();
                        String tabNames = "UCAP_APP";
                        FormSave.reloadApplicationCache(tabNames, session);

                        // 删除的时候要把应用里面连接池的配置项删了
                        Proxools proxools = Proxools.getInstance(Proxools.DEFAULT_FILE_NAME);
                        // The connection-pool entry keyed by this funid is removed and the pool
                        // file is rewritten before the pools restart.
                        proxools.removeProxool(funid);// 删除一个节点
                        proxools.writeToFile(Proxools.DEFAULT_FILE_NAME);
                        // The pools are shut down and then configured again from the rewritten
                        // file, so the removed pool stops being served without a restart.
                        ProxoolFacade.shutdown(); // 先shutdown再重新初始化重启配置文件
                        JAXPConfigurator.configure(Proxools.DEFAULT_FILE_NAME, false);

                        // Set before the html removal, so an exception there still turns the reply
                        // into "0", although the commit and pool change have already taken effect.
                        str = "1";

                        // 生成的应用引擎代码删除
                        String filePath = EnvironmentUtil.getInstance().getAppPath() + "html" + File.separator + funid;
                        File f = new File(filePath);
                        File htmlDir = new File(EnvironmentUtil.getInstance().getAppPath() + "html");
                        // Deletes only when the resolved path lies strictly inside the html
                        // directory; a funid such as "../x" resolves outside it and is skipped.
                        if (f.getCanonicalPath().startsWith(htmlDir.getCanonicalPath() + File.separator)) {
                            deleteAppManager.deleteHtml(f);
                        }

                    } catch (Exception e) {
                        str = "0";
                        e.printStackTrace();
                    } finally {
                        jt.close();
                        jt = null;
                    }
                } else if (act.equals("getAssignApp")) {
                    try {

                        AppManager appManager = new AppManager();
                        // The assignable apps are returned as {"apps":[...]}; if this throws,
                        // control falls through to return the empty str.
                        List<App> list = appManager.getAssignApp();
                        JSONArray arr = JSONArray.fromObject(list);
                        JSONObject json = new JSONObject();
                        json.put("apps", arr);

                        return json;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (act.equals("getAppFlag")) {
                    String appId = request.getParameter("appId");
                    boolean isMainApp = ManagersManager.isAppMain(appId);
                    // The boolean is turned into the text "true" or "false".
                    str = isMainApp + "";
                } else if (act.equals("isCreate")) {
                    String unitId = request.getParameter("unitId");
                    String appId = request.getParameter("appId");
                    // Matches apps whose APP_RELSOURCE_UNID equals appId and whose APP_USE_SCOPES
                    // contains unitId as a substring; single quotes are doubled in both values.
                    String sql = "SELECT * FROM ucap_app WHERE APP_RELSOURCE_UNID='" + StringUtils.replace(appId, "'", "''") + "' " +
                            " AND APP_USE_SCOPES like '%" + StringUtils.replace(unitId, "'", "''") + "%'";

                    try {
                        jt = JDBCTool.getPlatformDBTool();
                        jt.open();
                        jt.setAutoCommit(false);
                        String[][] re = jt.queryForArray(sql);

                        // The reply is "true" only when the result array holds more than one
                        // entry.
                        if (re.length > 1) {
                            str = "true";
                        } else {
                            str = "false";
                        }

                    } catch (SQLException e) {
                        str = "false";
                        e.printStackTrace();
                    } finally {
                        jt.close();
                        jt = null;
                    }

                } else if (act.equals("saveModule")) {
                    boolean isNew = false;
                    String isNewStr = request.getParameter("isNew");
                    JSONObject json = JsonUtil.readJsonFromRequest(request);
                    String unid = json.getString("unid");
                    String belongToApp = json.getString("belongApp");
                    Managers manager = (Managers) JSONObject.toBean(json, Managers.class);
                    // A missing unid marks a new module and gives it a generated id; an existing
                    // unid counts as new only when isNew is "true".
                    if (StringUtils.isEmpty(unid)) {
                        isNew = true;
                        UNIDGenerate ug = new UNIDGenerate();
                        manager.setUnid(ug.getUnid());
                    } else {
                        if (isNewStr != null && isNewStr.equalsIgnoreCase("true")) {
                            isNew = true;
                        }
                    }
                    unid = manager.getUnid();
                    // The source reference is rebuilt from the module name on every save.
                    manager.setSourceUnid("ADMIN/module/?ucapTitle=" + manager.getName());
                    // The module's own SQL is built now but added to the batch last, after any
                    // permission and template statements.
                    String sql = ManagersManager.getActionSql(manager, isNew);
                    List<String> sqls = new ArrayList<String>();
                    User user = session.getUser();
                    jt = JDBCTool.getPlatformDBTool();
                    jt.open();
                    //判断是否为应用管理员或平台管理员
                    boolean isAppAdmin = ManagersManager.IsAppAdmin(user, belongToApp, jt);
                    // Platform admin means the user's role string contains the platform admin role
                    // id.
                    boolean isPlatformAdmin = StringUtils.isNotEmpty(user.getRoles()) && user.getRoles().indexOf(Role.PLATFORM_ADMIN_ID) != -1;
                    //既不是应用管理员也不是平台管理员时，为当前角色授权
                    if (!(isPlatformAdmin || isAppAdmin)) {
                        UNIDGenerate uGenerate = new UNIDGenerate();
                        sqls.add("INSERT INTO UCAP_POPEDOM (popedom_unid,popedom_resource,popedom_owner) VALUES('"
                                + uGenerate.getUnid() + "','" + StringUtils.replace(unid, "'", "''") + "','" + user.getRoles() + "')");
                    }
                    //新建时生成模板
                    if (isNew) {
                        // Template statements are added only for new modules.
                        sqls.addAll(TemplateManager.getCreateTemplateSql(jt, unid, "06", isAppAdmin, isPlatformAdmin, user));
                    }
                    //添加模块
                    sqls.add(sql);
                    try {
                        jt.setAutoCommit(false);
                        // The batch runs, the config log records the same statements on this
                        // connection, and only then is the transaction committed, followed by a
                        // reset of the ucap_manager entry for this unid.
                        jt.batchUpdate(sqls);
                        ConfigLogManager clm = new ConfigLogManager();
                        clm.getConfigSqls(belongToApp, session, sqls, jt);
                        jt.commit();
                        GlobalUtils.reset(request, "ucap_manager", unid);
                    } catch (SQLException e) {
                        // On a SQL failure the reply is "0" and the batch is rolled back; a
                        // successful save leaves str empty.
                        str = "0";
                        e.printStackTrace();
                        jt.rollback();
                    } catch (SessionException e) {
                        e.printStackTrace();
                    } finally {
                        jt.close();
                    }
                } else if (act.equals("getModule")) {
                    String unid = request.getParameter("unid");
                    jt = JDBCTool.getPlatformDBTool();
                    jt.open();
                    // The connection is closed before the bean is turned into JSON.
                    Managers managers = ManagersManager.getManagers(unid, jt);
                    jt.close();
                    return JSONObject.fromObject(managers);
                } else if (act.equals("getModuleList")) {
                    String appUnid = request.getParameter("appUnid");
                    jt = JDBCTool.getPlatformDBTool();
                    jt.open();
                    List<Managers> managersList = ManagersManager.getAllManagersByAppUnid(appUnid, jt);
                    jt.close();
                    // A null list is returned as an empty JSON array.
                    return managersList == null ? new JSONArray() : JSONArray.fromObject(managersList);
                }
            }
            return str;
        }
        return null;
    }

    /**
     * 指派应用
     */
    private JSONObject copyAppImpl(UcapRequest request, String oldAppId, String newAppId, Map<String, String> map) {
        // Looks up the source app by oldAppId; when it names a copy interface class, that class is
        // created by reflection and given the request, both ids and the id map.
        JSONObject resultJson = new JSONObject();
        App app;

        AppManager appManager = new AppManager();
        try {
            app = appManager.doFinByUnid(oldAppId);
            if (StringUtils.isNotEmpty(app.getCopyInterface())) {
                // Class.forName plus newInstance needs a no-argument constructor; failures arrive
                // as the reflection exceptions caught below.
                IAppCopy appCopy = (IAppCopy) Class.forName(app.getCopyInterface()).newInstance();
                appCopy.copyApp(request, oldAppId, newAppId, map);
            }
            // result is true both after a successful interface copy and when the app names no copy
            // interface.
            resultJson.put("result", true);
            resultJson.put("msg", "系统指派成功，请以单位注册的管理员身份进去系统进行组织注册及个性化设置！");
        } catch (ManageException e) {
            e.printStackTrace();
            resultJson.put("result", false);
            resultJson.put("msg", "系统指派失败，失败信息为：" + e.getMessage());
        } catch (InstantiationException e) {
            resultJson.put("result", false);
            resultJson.put("msg", "系统指派失败，失败信息为：" + e.getMessage());
        } catch (IllegalAccessException e) {
            resultJson.put("result", false);
            resultJson.put("msg", "系统指派失败，失败信息为：" + e.getMessage());
        } catch (ClassNotFoundException e) {
            resultJson.put("result", false);
            resultJson.put("msg", "系统指派失败，失败信息为：" + e.getMessage());
        } catch (AppimplException e) {
            resultJson.put("result", false);
            resultJson.put("msg", "系统指派失败，失败信息为应用系统实现的接口复制中存在异常，具体异常信息为：" + e.getMessage());
        }
        return resultJson;
    }

}
