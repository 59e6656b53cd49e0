package com.pelnetro.ucap.platform.authorized.module;

import com.pelnetro.ucap.authorization.AuthorizationException;
import com.pelnetro.ucap.authorization.AuthorizationFilter;
import com.pelnetro.ucap.authorization.AuthorizationImpl;
import com.pelnetro.ucap.authorization.BusinessAuthorizeImpl;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.function.push.version.VersionWrapper;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.log.OperateLog;
import com.pelnetro.ucap.log.OperateLogManager;
import com.pelnetro.ucap.log.OperateLogWrapper;
import com.pelnetro.ucap.platform.authorized.menu.Menu;
import com.pelnetro.ucap.platform.authorized.menu.MenuItem;
import com.pelnetro.ucap.platform.authorized.menu.MenuManager;
import com.pelnetro.ucap.platform.authorized.scheme.Scheme;
import com.pelnetro.ucap.platform.authorized.scheme.SchemeManager;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IAuthorizedManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.resourcecache.observer.ResourceCacheObserver;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.session.SessionException;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Uses the jt template field and the initJdbcTemplate/recycleJdbcTemplate pair inherited from
 * ABaseManager, so one instance holds at most one open template at a time and its methods share it
 * when they call each other.
 */
public class ModuleManager extends ABaseManager implements IAuthorizedManager {
    private static final Log LOG = LogFactory.getLog(ModuleManager.class);

    /**
     * Root module table, used in the SELECT by unid and by punid and as the key passed to
     * GlobalUtils.reset; the insert, update and delete builders spell the table name in lower
     * case.
     */
    private static final String UCAP_MODULE = "UCAP_MODULE";

    /**
     * Module item table, used in the SELECT by leaf unid; the other statements on this table spell
     * it in lower case.
     */
    private static final String UCAP_MODULE_LEAF = "UCAP_MODULE_LEAF";

    /**
     * Assigned only by getModuleActionSql when it builds an insert, so after a call that built an
     * update it still holds the module of any earlier insert on this instance, or null.
     */
    private Module newModule;

    /**
     * Assigned only by getModuleItemActionSql when it builds an insert; the save methods read it
     * back to return the item with its generated unid.
     */
    private ModuleItem newModuleItem;

    /**
     * Lets a caller hand in an open template; getModule then skips opening and releasing its own
     * because it only does so while jt is null.
     */
    public ModuleManager(JdbcTemplate jt) {
        super();
        this.jt = jt;
    }

    /**
     * Leaves jt unset until initJdbcTemplate runs.
     */
    public ModuleManager() {
        super();
    }

    /**
     * Wraps doFindByUnid between opening and releasing the template; every exception, including
     * the ManageException thrown for an empty unid, comes out wrapped in a new ManageException,
     * and a missing row gives null.
     */
    public Module getModuleByUnid(String unid) throws ManageException {
        try {
            initJdbcTemplate();
            return doFindByUnid(unid);
        } catch (Exception e) {
            throw new ManageException(e);
        } finally {
            recycleJdbcTemplate();
        }
    }

    /**
     * Needs an open template. Looks up one row of the root table by module_unid, keeps the first
     * mapped row, and replaces its use scopes with the permissions BusinessAuthorizeImpl holds for
     * the module punid, so the value read from the module_use_scopes column does not survive.
     */
    private Module doFindByUnid(String unid) throws ManageException {
        Module module = null;
        if (StringUtils.isEmpty(unid)) {
            throw new ManageException("模块根标识为空，无法获取菜单对象！");
        }

        // Single quotes in the id are doubled before it is placed in the literal, so an id a'b
        // becomes WHERE module_unid = 'a''b'.
        String sql = new StringBuilder("SELECT * FROM ")
                .append(UCAP_MODULE).append(" WHERE ").append("module_unid")
                .append(" = '").append(StringUtils.replace(unid, "'", "''"))
                .append("'").toString();

        try {
            String[][] rs = jt.queryForArray(sql);

            // translateArrayToList gives null when the result holds only the header row, which is
            // the not-found case handled next.
            List<Module> listModule = translateArrayToList(rs);
            if (listModule == null || listModule.size() == 0) {
                return null;
            } else {
                module = listModule.get(0);

                // Permissions are keyed by punid rather than unid, so every stored copy that
                // shares a punid reports the same scopes.
                BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
                String useScopes = bai.getPermissions(module.getPunid());
                module.setUseScopes(useScopes);
                return module;
            }
        } catch (SQLException e) {
            // The full SQL text goes into both the log entry and the thrown exception message.
            LOG.error(new StringBuilder("查询失败，查询语句Sql:").append(sql)
                    .toString(), e);
            throw new ManageException(new StringBuilder("查询失败，查询语句Sql:")
                    .append(sql).toString(), e);
        }
    }

    /**
     * 功能描述：获取业务模块列表项对象
     * 
     * @param unid 业务模块列表项标识
     * @param request 请求对象
     * @return ModuleItem
     * @throws ManageException 数据库异常
     */
    public ModuleItem getModuleItemByUnid(String unid, UcapRequest request)
            throws ManageException {
        // Opens and releases the template around the lookup and wraps any exception, including
        // ManageException, into a new ManageException.
        try {
            initJdbcTemplate();
            return doFindModuleItemByUnid(unid, request);
        } catch (Exception e) {
            throw new ManageException(e);
        } finally {
            recycleJdbcTemplate();
        }
    }

    /**
     * Needs an open template. Mirrors doFindByUnid for the leaf table; a null request skips the
     * display-name lookups, which is how the save, delete and move paths call it to load plain
     * stored fields only. Use scopes are again replaced by the permissions held for the item
     * punid.
     */
    private ModuleItem doFindModuleItemByUnid(String unid, UcapRequest request)
            throws ManageException {
        ModuleItem moduleItem = null;
        if (StringUtils.isEmpty(unid)) {
            throw new ManageException("菜单项标识为空，无法获取菜单项对象！");
        }

        String sql = new StringBuilder("SELECT * FROM ")
                .append(UCAP_MODULE_LEAF).append(" WHERE ")
                .append("leaf_unid").append(" = '")
                .append(StringUtils.replace(unid, "'", "''"))
                .append("'").toString();

        try {
            String[][] rs = jt.queryForArray(sql);

            // Row-to-object mapping for items lives in ModuleItemManager, which is created fresh
            // on each call.
            ModuleItemManager mim = new ModuleItemManager();
            List<ModuleItem> listModuleItem = mim
                    .translateArrayToModuleItemList(rs);
            if (listModuleItem == null || listModuleItem.size() == 0) {
                return null;
            } else {
                moduleItem = listModuleItem.get(0);
            }

            // The display-name step runs only when there is a request and the item type is "01"
            // with non-empty contents, which are then passed to the view helper; type "09" below
            // uses moduleUnid and the business module helper instead.
            if (StringUtils.isNotEmpty(moduleItem.getContents())
                    && request != null
                    && "01".equals(moduleItem.getType())) {
                // 添加视图中文名称
                String cn = GlobalUtils.getView(request).getDisplayNamesString(
                        moduleItem.getContents());
                moduleItem.setContents_Cn_(cn);
            }

            if (StringUtils.isNotEmpty(moduleItem.getModuleUnid())
                    && request != null
                    && "09".equals(moduleItem.getType())) {
                // 添加业务模块中文名称
                String cn = GlobalUtils.getBusinessModule(request)
                        .getDisplayNamesString(moduleItem.getModuleUnid());
                moduleItem.setModuleUnid_Cn_(cn);
            }
        } catch (SQLException e) {
            LOG.error(new StringBuilder("查询失败，查询语句Sql:").append(sql)
                    .toString(), e);
            throw new ManageException(new StringBuilder("查询失败，查询语句Sql:")
                    .append(sql).toString(), e);
        }

        // Reached only when a row was found, because the empty result returned null inside the
        // try.
        BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
        String useScopes = bai.getPermissions(moduleItem.getPunid());
        moduleItem.setUseScopes(useScopes);
        return moduleItem;
    }

    /**
     * 功能描述：根据用户对象获取行业模块对象
     * 
     * @param punid 根模块主标识
     * @param session 用户会话对象
     * @return 行业模块对象
     * @throws ManageException 数据库操作异常
     */
    public Module getModule(String punid, Session session)
            throws ManageException {
        // Same as the three-argument form with isReload false, so cached items are read as they
        // are.
        return getModule(punid, session, false);
    }

    /**
     * 
     * 功能描述：根据用户对象获取行业模块对象
     * 
     * @param punid 根模块主标识
     * @param session 用户会话对象
     * @param isReload 是否重新加载缓存
     * @return 行业模块对象
     * @throws ManageException 数据库操作异常
     */
    public Module getModule(String punid, Session session, boolean isReload)
            throws ManageException {
        // Opens a template only when none is open and remembers that in iscreate, so when
        // doDeleteByModuleUnid calls this after its own initJdbcTemplate, the release is left to
        // that caller. Returns null when no cached version exists, when authorization picks none,
        // or when the module interaction rule fails or throws.
        Module module = null;
        boolean iscreate = false;
        try {
            if (jt == null) {

                initJdbcTemplate();

                iscreate = true;
            }

            // Reads the cached versions of the module for this punid, already reduced by
            // authorization.
            List<Module> list = doFindByPunid(punid, session);
            if (list == null || list.size() == 0) {
                return null;
            }

            // Picks the single cached entry that applies to this session, or null when none does.
            Module moduleCache = (Module) AuthorizationImpl.authorize(session,
                    list);

            if (moduleCache == null) {
                return null;
            }
            // Works on a clone so that the module items and childrens set below are placed on the
            // copy and not on the object held in the cache.
            module = (Module) moduleCache.clone();

            // 模块级别交互权控
            if (!StringUtils.isEmpty(module.getInteraction())) {

                try {
                    // 过滤失败则不显示
                    boolean result = AuthorizationFilter.filter(
                            module.getInteraction(), session,
                            session.getRequest());
                    if (!result) {
                        return null;
                    }
                } catch (AuthorizationException e) {
                    LOG.error(e);
                    e.printStackTrace();
                    return null;
                }

            }

            // 查找根模块下的子项
            if (StringUtils.isNotEmpty(module.getChildrens())) {
                List<ModuleItem> moduleItems = null;
                if (isReload) {
                    // 重新加载
                    moduleItems = this.getModuleItems(module.getChildrens(),
                            session, null, isReload);
                } else {
                    moduleItems = this.getModuleItems(module.getChildrens(),
                            session);
                }

                if (moduleItems != null) {
                    module.setModuleItems(moduleItems);
                }
            }
            // Rewrites childrens from the items that survived filtering, so stored "a,b,c" with
            // only a and c visible becomes "a,c", and no visible items gives null.
            module.setChildrens(getChildren(module.getModuleItems()));
        } catch (Exception e) {
            // Any failure, including a runtime exception from the helpers, is wrapped into
            // ManageException after the finally block has released a template opened here.
            throw new ManageException(e);
        } finally {
            if (iscreate) {
                recycleJdbcTemplate();
            }
        }

        return module;
    }

    /**
     * 功能描述：保存模块根对象
     * 
     * @param request 请求参数
     * @return 更新的行业模块对象
     */
    public Module saveModule(UcapRequest request, Session session)
            throws ManageException {
        // The request body holds the module fields as JSON, and the flag parameter selects the
        // path: "newSaveByRoot" builds a new module from the body alone, any other value merges
        // the body onto the stored row named by the unid parameter.
        JSONObject json = JsonUtil.readJsonFromRequest(request);
        String unid = request.getParameter("unid");
        String belongToAppId = request.getParameter("belongToAppId");
        String flag = request.getParameter("flag");
        Module module = null;
        List<String> sqlList = new ArrayList<String>();
        try {
            initJdbcTemplate();
            if (flag.equalsIgnoreCase("newSaveByRoot")) {

                module = (Module) JSONObject.toBean(json, Module.class);
                if (StringUtils.isNotEmpty(belongToAppId)) {
                    // The owning application comes from the belongToAppId parameter when present,
                    // otherwise from the application of the session.
                    module.setBelongToApp(belongToAppId);
                } else {
                    module.setBelongToApp(session.getApp().getPunid());
                }
                // Passing true lets getModuleActionSql build an insert and record the new module
                // in newModule, which this method returns at the end.
                sqlList = getModuleActionSql(module, session, true);
            } else {
                // getCombineJson overlays the posted fields on the stored module, so fields
                // missing from the body keep their stored values.
                Module oldModule = doFindByUnid(unid);
                JSONObject newJson = JsonUtil
                        .getCombineJson(json, oldModule);
                module = (Module) JSONObject.toBean(newJson, Module.class);
                // 修改
                sqlList = getModuleActionSql(module, session, false);
            }

            // The first statement is the save itself and the rest are version statements; only
            // this first one is handed to the config log.
            String sql = sqlList.get(0);

            // 业务授权
            BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
            // Business authorization insert statements for the module punid are appended after the
            // save and version statements.
            List<String> sqls = bai.getInsertSqls(module.getPunid(),
                    module.getUseScopes());
            sqlList = StringUtil.composeList(sqlList, sqls);

            // Auto-commit is turned off so the batch and the config log written through the same
            // template commit together, or roll back together on SQLException.
            jt.setAutoCommit(false);
            jt.batchUpdate(sqlList);
            // 配置日志
            ConfigLogManager clm = new ConfigLogManager();
            clm.getConfigSqls(session, sql, jt);
            jt.commit();
            // 重置GlobalUtils重的行业应用缓存
            GlobalUtils.reset(request, UCAP_MODULE, unid);
        } catch (SQLException e) {
            jt.rollback();
            LOG.error(e);
            throw new ManageException(e);
        } catch (SessionException e) {
            LOG.error(e);
            throw new ManageException(e);
        } finally {
            recycleJdbcTemplate();
        }

        // Returns the module recorded by an insert; an update path leaves newModule as it was
        // before this call.
        return getNewModule();
    }

    public ModuleItem saveModuleItem(UcapRequest request, Session session)
            throws ManageException {
        // Updates an existing item only: the posted JSON is merged onto the stored row named by
        // the unid parameter, and the request passed to the lookup is null so no display names are
        // loaded.
        JSONObject json = JsonUtil.readJsonFromRequest(request);
        String unid = request.getParameter("unid");
        String sql = "";
        try {
            initJdbcTemplate();

            ModuleItem oldModuleItem = doFindModuleItemByUnid(unid, null);
            JSONObject newJson = JsonUtil.getCombineJson(json, oldModuleItem);
            ModuleItem moduleItem = (ModuleItem) JSONObject.toBean(newJson,
                    ModuleItem.class);
            // Captured before getModuleItemActionSql, which clears useScopes on the object it is
            // given.
            String useScopes = moduleItem.getUseScopes();

            List<String> sqlList = getModuleItemActionSql(moduleItem, session,
                    false);
            // The first statement is the item save, used alone for the config log.
            sql = sqlList.get(0);

            jt.setAutoCommit(false);

            // 业务授权
            BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
            List<String> sqls = bai.getInsertSqls(moduleItem.getPunid(),
                    useScopes);
            // Guards composeList against a null list of authorization statements.
            if (sqls == null) {
                sqls = new ArrayList<String>();
            }
            sqls = StringUtil.composeList(sqlList, sqls);

            jt.batchUpdate(sqls);

            // 配置日志
            ConfigLogManager clm = new ConfigLogManager();
            clm.getConfigSqls(session, sql, jt);

            jt.commit();

        } catch (SQLException e) {
            jt.rollback();
            LOG.error(new StringBuilder("执行失败，语句sql：").append(sql).toString(), e);
            throw new ManageException(new StringBuilder("执行失败，语句sql：")
                    .append(sql).toString(), e);
        } finally {
            recycleJdbcTemplate();
        }

        // Returns the item recorded by getModuleItemActionSql, which is set only when isCreateDoc
        // chose an insert.
        return getNewModuleItem();
    }

    public ModuleItem saveNewModuleItem(UcapRequest request, Session session)
            throws ManageException {
        // Creates an item from the posted JSON and appends it to the childrens of the parent item
        // named by the unid parameter, then saves both in one transaction.
        JSONObject json = JsonUtil.readJsonFromRequest(request);
        String unid = request.getParameter("unid");

        List<String> sqlList = new ArrayList<String>();
        try {
            initJdbcTemplate();

            ModuleItem moduleItem = (ModuleItem) JSONObject.toBean(json,
                    ModuleItem.class);
            // Captured before the builder clears useScopes on the item.
            String useScopes = moduleItem.getUseScopes();
            sqlList = getModuleItemActionSql(moduleItem, session, true);

            // Switches to the object recorded by the builder, which carries the generated unid and
            // the punid defaulted from it.
            moduleItem = getNewModuleItem();
            moduleItem.setLeaf(true);

            ModuleItem fatherModuleItem = doFindModuleItemByUnid(unid, null);
            // Appends the new unid to the parent list, so parent childrens "x,y" with new unid z
            // become "x,y,z", and an empty list becomes "z".
            if (StringUtils.isNotEmpty(fatherModuleItem.getChildrens())) {
                fatherModuleItem
                        .setChildrens(new StringBuilder(String
                                .valueOf(fatherModuleItem.getChildrens()))
                                .append(",").append(moduleItem.getUnid())
                                .toString());
            } else {
                fatherModuleItem.setChildrens(moduleItem.getUnid());
            }

            // Parent update statements follow the item insert statements, so the item row is
            // written before the list that points at it.
            sqlList = StringUtil.composeList(sqlList, getModuleItemActionSql(
                    fatherModuleItem, session, false));

            // 业务授权
            BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
            List<String> sqls = bai.getInsertSqls(moduleItem.getPunid(),
                    useScopes);
            // Here the authorization statements run first and the item and parent statements after
            // them.
            sqls = StringUtil.composeList(sqls, sqlList);

            jt.setAutoCommit(false);
            jt.batchUpdate(sqls);

            // 配置日志
            ConfigLogManager clm = new ConfigLogManager();
            // The config log receives the item and parent statements, not the authorization
            // statements.
            clm.getConfigSqls(session, sqlList, jt);

            jt.commit();

            return moduleItem;
        } catch (SQLException e) {
            jt.rollback();
            LOG.error(new StringBuilder("执行失败，语句sql：")
                    .append(sqlList.toString()).toString(), e);
            throw new ManageException(new StringBuilder("执行失败，语句sql：")
                    .append(sqlList.toString()).toString(), e);
        } finally {
            recycleJdbcTemplate();
        }

    }

    /**
     * Same as the three-argument form without reloading the cache when the module is read back.
     */
    public Module doDeleteByModuleUnid(String unid, Session session) {
        return doDeleteByModuleUnid(unid, session, false);
    }

    /**
     * 功能描述：根据模块标识删除模块对象
     * 
     * @param unid 模块标识
     * @param session 用户会话对象
     * @param isReload 是否重新加载模块缓存
     * @return 根模块对象
     */
    public Module doDeleteByModuleUnid(String unid, Session session,
            boolean isReload) {
        // Deletes a root module with all its visible descendant items and, for application
        // administrators, its authorization rows, logs each statement when the application has
        // operate logging on, commits, and returns the module read back by punid. A
        // ManageException or SQLException is caught here and the method returns null instead of
        // throwing.
        List<String> sqlList = new ArrayList<String>();
        try {
            initJdbcTemplate();
            Module module = doFindByUnid(unid);
            List<String> idsList = new ArrayList<String>();
            // Descendant unids are collected depth-first and removed with a single IN statement; a
            // module with an empty childrens list produces no item delete.
            if (StringUtils.isNotEmpty(module.getChildrens())) {
                idsList = getModuleItemIds(module.getChildrens(), session);

                sqlList.add(getDeletModuleItemIdsByList(idsList, session));
            }

            // getDeleteModuleSql returns null when isCreateDoc answers true, and the module row
            // delete is then left out.
            String sql = getDeleteModuleSql(session, module);
            if (StringUtils.isNotEmpty(sql)) {
                sqlList.add(sql);
            }

            jt.setAutoCommit(false);

            // 业务授权
            if (session.getUser().isAppAdmin()) {

                BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();

                String deleteSql = bai.getDeleteSqlsByObjectids(unid);

                sqlList.add(deleteSql);
            }

            jt.batchUpdate(sqlList);

            // 记录操作日志
            if (session != null) {
                if (session.getApp() != null) {
                    if (session.getApp().isOperateLog()) {
                        List<OperateLog> operateLogList = new ArrayList<OperateLog>();
                        // One operate log entry is written per executed statement, each tagged
                        // with the module punid.
                        for (int i = 0; i < sqlList.size(); i++) {
                            OperateLog operateLog = OperateLogWrapper
                                    .genOperateLog(session, "模块菜单", "删除",
                                            sqlList.get(i), module.getPunid(),
                                            "1");
                            operateLogList.add(operateLog);
                        }
                        OperateLogManager olm = new OperateLogManager();
                        olm.doSave(operateLogList);
                    }
                }
            }

            jt.commit();

            // Auto-commit is restored before getModule runs on the same template below.
            jt.setAutoCommit(true);

            // 重新获取根模块对象
            module = getModule(module.getPunid(), session, isReload);

            return module;
        } catch (ManageException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            jt.rollback();
            LOG.error(new StringBuilder("执行失败，语句sql：")
                    .append(sqlList.toString()).toString(), e);
        } finally {
            recycleJdbcTemplate();
        }

        return null;
    }

    /**
     * 
     * 功能描述：根据菜单项标识删除菜单
     * 
     * @param unid 菜单项标识
     * @param fatherUnid 父分组标识
     * @param fatherType 父标识类型（item或root）
     * @return 更新后的父对象
     */
    public Object doDeleteByModuleItemUnid(String unid, String fatherUnid,
            String fatherType, Session session) {
        // Deletes an item with its visible descendants and removes its id from the parent, which
        // is an item when fatherType is "item" (any case) and a root module for any other value.
        // Returns the updated parent object, or null when a ManageException or SQLException is
        // caught.
        List<String> sqlList = new ArrayList<String>();
        Object obj = null;
        try {
            initJdbcTemplate();
            ModuleItem moduleItem = doFindModuleItemByUnid(unid, null);

            List<String> idsList = new ArrayList<String>();
            if (StringUtils.isNotEmpty(moduleItem.getChildrens())) {

                // The descendant ids come from the cache tree below the item, so descendants
                // hidden from this session are not part of the IN list.
                idsList = getModuleItemIds(moduleItem.getChildrens(), session);

                sqlList.add(getDeletModuleItemIdsByList(idsList, session));

            }

            String sql = getDeleteModuleItemSql(session, moduleItem);

            if (StringUtils.isNotEmpty(sql)) {
                sqlList.add(sql);
            }
            if (fatherType
                    .equalsIgnoreCase("item")) {
                // The same variable is reused for the parent item, which is also the object
                // returned.
                moduleItem = doFindModuleItemByUnid(fatherUnid, null);
                // deleteStr takes the deleted unid out of the parent list before the parent update
                // statements are built.
                moduleItem.setChildrens(StringUtil.deleteStr(
                        moduleItem.getChildrens(), unid));
                sqlList = StringUtil.composeList(sqlList,
                        getModuleItemActionSql(moduleItem, session, false));
                obj = moduleItem;
            } else {
                Module module = doFindByUnid(fatherUnid);
                module.setChildrens(StringUtil.deleteStr(module.getChildrens(),
                        unid));
                sqlList = StringUtil.composeList(sqlList,
                        getModuleActionSql(module, session, false));
                obj = module;
            }

            // 删除菜单和菜单项所有相关授权信息
            if (session.getUser().isAppAdmin()) {
                BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
                // Authorization rows are removed only for application administrators, and only
                // those keyed by the deleted item unid.
                String deleteSql = bai.getDeleteSqlsByObjectids(unid);
                sqlList.add(deleteSql);
            }

            jt.setAutoCommit(false);
            jt.batchUpdate(sqlList);

            // 配置日志
            ConfigLogManager clm = new ConfigLogManager();
            clm.getConfigSqls(session, sqlList, jt);
            jt.commit();
            jt.setAutoCommit(true);

            return obj;
        } catch (ManageException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            jt.rollback();
            LOG.error(new StringBuilder("执行失败，语句sql：")
                    .append(sqlList.toString()).toString(), e);
        } finally {
            recycleJdbcTemplate();
        }
        return null;
    }

    /**
     * 功能描述：根据模块标识集合删除模块项信息
     * 
     * @param idsList 模块标识集合
     * @return 删除的模块项Sql语句
     */
    private String getDeletModuleItemIdsByList(List<String> idsList,
            Session session) {
        // Builds a single DELETE on the leaf table for every id in the list, then passes it to
        // AuthorizationImpl.filterDeleteSql with the users and depts ownership columns, which
        // returns the statement actually run.
        StringBuffer sb = new StringBuffer();

        String ids = StringUtil.toString(idsList, true);

        sb.append(" DELETE FROM ")
                .append("ucap_module_leaf")
                .append(" WHERE ")
                .append("leaf_unid")
                .append(" IN (").append(ids).append(")");

        return AuthorizationImpl.filterDeleteSql(sb.toString(), session,
                "LEAF_BELONG_TO_USERS",
                "LEAF_BELONG_TO_DEPTS");
    }

    public ModuleItem saveNewModuleItemByRoot(UcapRequest request,
            Session session) throws ManageException {
        // Like saveNewModuleItem, but the parent is the root module named by the unid parameter,
        // and the new item id is appended to that module's childrens.
        JSONObject json = JsonUtil.readJsonFromRequest(request);
        String unid = request.getParameter("unid");
        List<String> sqlList = new ArrayList<String>();
        try {
            initJdbcTemplate();

            Module module = doFindByUnid(unid);

            ModuleItem moduleItem = (ModuleItem) JSONObject.toBean(json,
                    ModuleItem.class);
            String useScopes = moduleItem.getUseScopes();
            // Item insert statements come first; the root module update is composed after them at
            // the next step.
            sqlList = getModuleItemActionSql(moduleItem, session, true);

            moduleItem = getNewModuleItem();
            moduleItem.setLeaf(true);
            // Module childrens "a,b" and new unid c become "a,b,c", and an empty list becomes "c".
            if (StringUtils.isNotEmpty(module.getChildrens())) {
                module.setChildrens(new StringBuilder(String.valueOf(module
                        .getChildrens())).append(",")
                        .append(moduleItem.getUnid()).toString());
            } else {
                module.setChildrens(moduleItem.getUnid());
            }

            sqlList = StringUtil.composeList(sqlList,
                    getModuleActionSql(module, session, false));

            // The name is set after the SQL strings are built, so it only changes the returned
            // object; newModule is consulted first and holds a value only if this instance
            // recorded an insert earlier.
            if (getNewModule() != null) {
                moduleItem.setName(getNewModule().getUnid());
            } else {
                moduleItem.setName(module.getUnid());
            }

            // 业务授权
            BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
            List<String> sqls = bai.getInsertSqls(moduleItem.getPunid(), useScopes);
            // Authorization statements run first, then the item insert, then the module update.
            sqls = StringUtil.composeList(sqls, sqlList);

            jt.setAutoCommit(false);
            jt.batchUpdate(sqls);

            // 配置日志
            ConfigLogManager clm = new ConfigLogManager();
            clm.getConfigSqls(session, sqlList, jt);

            jt.commit();

            return moduleItem;
        } catch (SQLException e) {
            jt.rollback();
            LOG.error(new StringBuilder("执行失败，语句sql：")
                    .append(sqlList.toString()).toString(), e);
            throw new ManageException(new StringBuilder("执行失败，语句sql：")
                    .append(sqlList.toString()).toString(), e);
        } finally {
            recycleJdbcTemplate();
        }
    }

    /**
     * 
     * 功能描述：获取模块项所属子模块和父菜单
     * 
     * @param moduleItem 模块子项
     * @return 包含moduleUnid、position、modulePos的JSON对象
     */
    public JSONObject getModuleItemBelong(ModuleItem moduleItem, Session session) {
        // Locates an item for the UI: climbs the item parents to the root module, finds where the
        // top-level ancestor sits in that module, then finds the menu item pointing at the module
        // and the 1-based place of its root menu in the scheme menu of the user's application.
        // Returns null when an exception reaches the outer catch.
        JSONObject json = null;
        String moduleLeafUnid = null;
        String moduleUnid = null;
        String menuUnid = null;
        String secModuleUnid = null;
        int pos = 0;
        int modulePos = 0;
        try {
            if (moduleItem != null) {
                moduleLeafUnid = moduleItem.getUnid();
            }
            if (StringUtils.isNotEmpty(moduleLeafUnid)) {
                // The returned list starts with the item itself and ends with the root module
                // punid, so for ancestors [L, I2, I1, M] moduleUnid is M and secModuleUnid is I1.
                List<String> moduleIds = this.getParentModuleItemIds(
                        moduleLeafUnid, null, session);
                if (moduleIds != null) {
                    moduleUnid = moduleIds.get(moduleIds.size() - 1);
                    // A size of two means the item sits directly under the root, so no top-level
                    // ancestor is recorded and modulePos stays 0.
                    if (moduleIds.size() > 2) {
                        secModuleUnid = moduleIds.get(moduleIds.size() - 2);
                    }
                }
            }

            MenuManager menuManager = new MenuManager(jt);
            MenuItem menuItem = null;
            if (StringUtils.isNotEmpty(moduleUnid)) {
                menuItem = menuManager.getMenuItemByChild(moduleUnid, session);
                if (secModuleUnid != null) {
                    Module module = getModule(moduleUnid, session);
                    // Positions count within the visible children getModule returned, so with
                    // childrens "I0,I1" and secModuleUnid I1 modulePos is 1; a later match
                    // overwrites an earlier one.
                    String moduleLeafs[] = module.getChildrens().split(",");
                    if (moduleLeafs != null && moduleLeafs.length > 0) {
                        for (int i = 0; i < moduleLeafs.length; i++) {
                            if (moduleLeafs[i] != null
                                    && moduleLeafs[i].equals(secModuleUnid)) {
                                modulePos = i;
                            }
                        }
                    }
                }
            }

            if (menuItem != null) {
                String menuItemUnid = menuItem.getPunid();
                List<String> menuIds = menuManager.getParentMenuIds(
                        menuItemUnid, null, session);
                if (menuIds != null) {
                    // The last id in the menu chain is the root menu of the chain, matched below
                    // against the scheme menu list.
                    menuUnid = menuIds.get(menuIds.size() - 1);
                }
            }

            SchemeManager sm = new SchemeManager();
            try {
                Scheme scheme = sm.getSchemeByAppId(session.getUserStyle()
                        .getAppPunid(), session);
                Menu menu = menuManager.getMenu(scheme.getMenuUnid(), session);
                String menuIdArray[] = menu.getChildrens().split(",");
                // Entries are trimmed before comparison and the index is 1-based, so menu
                // childrens "m1, m2" with menuUnid m2 give position 2; no match leaves 0.
                for (int i = 0; i < menuIdArray.length; i++) {
                    if (menuIdArray[i] != null
                            && menuIdArray[i].trim().equals(menuUnid)) {
                        pos = i + 1;
                        break;
                    }
                }
            } catch (ManageException me) {
                me.printStackTrace();
                LOG.error(me);
            } catch (Exception e) {
                e.printStackTrace();
                LOG.error(e);
            } finally {
                jt.close();
            }

            // The result holds moduleUnid, position and modulePos; secondary failures in the menu
            // lookup are logged and still give an object with the defaults.
            json = new JSONObject();
            json.put("moduleUnid", moduleUnid);
            json.put("position", pos);
            json.put("modulePos", modulePos);

        } catch (Exception e) {
            LOG.error(e);
            e.printStackTrace();
        }

        return json;
    }

    /**
     * 
     * 功能描述：移动模块项和分组
     * 
     * @param request 客户端请求参数
     * @return 模块项不存在时返回false，否则返回true
     */
    public boolean move(UcapRequest request, Session session)
            throws ManageException {
        // Moves the item named by unid from its old parent to position index in its new parent;
        // each parent type is "root" for a module and any other value for an item. Returns false
        // when the item does not exist, and a non-numeric index raises NumberFormatException after
        // the template is released.
        String unid = request.getParameter("unid");
        String index = request.getParameter("index");
        String oldParentId = request.getParameter("oldParentId");
        String oldParentType = request.getParameter("oldParentType");
        String newParentId = request.getParameter("newParentId");
        String newParentType = request.getParameter("newParentType");

        List<String> sqlList = new ArrayList<String>();
        try {
            initJdbcTemplate();
            ModuleItem moduleItem = doFindModuleItemByUnid(unid, null);
            if (moduleItem == null) {
                return false;
            } else {
                Module oldPModule = null;
                ModuleItem oldPModuleItem = null;
                // The id is first removed from the old parent list, so when both parents are the
                // same object the insertion below works on the already shortened list; "a,b,c"
                // with a removed becomes "b,c" before index is applied.
                if (oldParentType
                        .equalsIgnoreCase("root")) {
                    oldPModule = doFindByUnid(oldParentId);
                    oldPModule.setChildrens(StringUtil.deleteStr(
                            oldPModule.getChildrens(), unid));
                } else {
                    oldPModuleItem = doFindModuleItemByUnid(oldParentId, null);
                    oldPModuleItem.setChildrens(StringUtil.deleteStr(
                            oldPModuleItem.getChildrens(), unid));
                }

                Module newPModule = null;
                ModuleItem newPModuleItem = null;
                // Same parent id reuses the objects loaded above, so removal and insertion land on
                // one object and one save is enough.
                if (oldParentId.equalsIgnoreCase(newParentId)) {
                    newPModule = oldPModule;
                    newPModuleItem = oldPModuleItem;
                } else {
                    if (newParentType
                            .equalsIgnoreCase("root")) {
                        newPModule = doFindByUnid(newParentId);
                    } else {
                        newPModuleItem = doFindModuleItemByUnid(newParentId,
                                null);
                    }
                }
                if (newParentType.equalsIgnoreCase("root")) {
                    // An empty list becomes an empty array rather than an array holding one empty
                    // string, so insertion into an empty parent yields just the moved id.
                    String[] array = StringUtils.isEmpty(newPModule.getChildrens())
                            ? new String[0] : newPModule.getChildrens().split(",");
                    array = StringUtil.insertValueByIndex(array,
                            Integer.parseInt(index), unid);
                    newPModule.setChildrens(StringUtils.join(array, ","));

                    // The old parent is saved here, which for the same parent is already the
                    // reordered object; a different new root module is saved after it.
                    sqlList = oldPModuleItem != null
                            ? getModuleItemActionSql(oldPModuleItem, session, false)
                            : getModuleActionSql(oldPModule, session, false);
                    if (!oldParentId.equalsIgnoreCase(newParentId)) {
                        sqlList = StringUtil.composeList(sqlList,
                                getModuleActionSql(newPModule, session, false));
                    }

                } else {
                    String[] array = StringUtils.isEmpty(newPModuleItem.getChildrens())
                            ? new String[0] : newPModuleItem.getChildrens().split(",");
                    array = StringUtil.insertValueByIndex(array,
                            Integer.parseInt(index), unid);
                    newPModuleItem.setChildrens(StringUtils.join(array, ","));

                    // For an item parent the new parent is saved first and a different old parent
                    // after it.
                    sqlList = getModuleItemActionSql(newPModuleItem, session,
                            false);
                    if (!oldParentId.equalsIgnoreCase(newParentId)) {
                        // 同时保存原父节点
                        sqlList = StringUtil.composeList(sqlList,
                                oldPModuleItem != null
                                        ? getModuleItemActionSql(oldPModuleItem,
                                                session, false)
                                        : getModuleActionSql(oldPModule,
                                                session, false));
                    }
                }

                jt.setAutoCommit(false);
                jt.batchUpdate(sqlList);
                // 配置日志
                ConfigLogManager clm = new ConfigLogManager();
                clm.getConfigSqls(session, sqlList, jt);
                jt.commit();
            }
        } catch (SQLException e) {
            jt.rollback();
            LOG.error(e);
            throw new ManageException(e);
        } finally {
            recycleJdbcTemplate();
        }
        return true;
    }

    /**
     * 功能描述：获取模块根对象的保存语句
     * 
     * @param module 模块根对象
     * @param session 用户会话对象
     * @param isInsert 是否新增
     * @return 保存语句及版本更新语句集合
     */
    public List<String> getModuleActionSql(Module module, Session session,
            boolean isInsert) {
        // 获取是否创建文档的布尔值
        boolean isNew = AuthorizationImpl.isCreateDoc(module, session, isInsert);
        // isCreateDoc decides between insert and update whatever isInsert says. Use scopes are
        // cleared on the object it receives, which is why the save methods read them first. An
        // insert gets a fresh unid, defaults punid to it and records the module in newModule.
        // Columns come from the bean properties with the module_ prefix, skipping those listed in
        // filterBeanNames. The returned list holds the save statement first, followed by the
        // version statements.
        module.setUseScopes("");
        String sql = "";
        String filterBeanNames = "moduleItems,useScopes,unuseScopes";

        if (isNew) {
            UNIDGenerate ug = new UNIDGenerate();
            module.setUnid(ug.getUnid());

            if (StringUtils.isEmpty(module.getPunid())) {
                module.setPunid(module.getUnid());
            }

            // The JSON is built after unid and punid are set, so the generated ids are part of the
            // insert.
            JSONObject json = JSONObject.fromObject(module);
            this.setNewModule(module);
            sql = BeanManager.getInsertSql(json, "module_",
                    "ucap_module", filterBeanNames);
        } else {
            JSONObject json = JSONObject.fromObject(module);

            sql = BeanManager.getUpdateSql(json, "module_",
                    "ucap_module", "module_unid", module.getUnid(),
                    filterBeanNames);
        }
        List<String> verSql = new ArrayList<String>();
        verSql.add(sql);
        // Version statements for the same table and unid follow the save statement in the same
        // batch.
        verSql = StringUtil.composeList(verSql,
                this.getUpdateVersionSql("ucap_module", module.getUnid()));

        return verSql;
    }

    /**
     * 功能描述：获取模块子项的保存语句
     * 
     * @param moduleItem 模块子项
     * @param session 用户会话对象
     * @param isInsert 是否新增
     * @return 保存语句及版本更新语句集合
     */
    public List<String> getModuleItemActionSql(ModuleItem moduleItem,
            Session session, boolean isInsert) {
        // 获取是否创建文档的布尔值
        boolean isNew = AuthorizationImpl.isCreateDoc(moduleItem, session,
                isInsert);
        // Same scheme as getModuleActionSql for the leaf table with the leaf_ prefix; the filtered
        // names keep the derived fields, such as the display names and the leaf flag, out of the
        // row. An insert records the item in newModuleItem.
        moduleItem.setUseScopes("");
        String sql = "";
        // 过滤掉属性字段
        String filterBeanNames = "moduleItems,leaf,contents_Cn_,handler,"
                + "moduleUnid_Cn_,useScopes,unuseScopes";
        if (isNew) {
            UNIDGenerate ug = new UNIDGenerate();
            moduleItem.setUnid(ug.getUnid());

            // A new item without a punid becomes its own punid, so its first version has punid
            // equal to unid.
            if (StringUtils.isEmpty(moduleItem.getPunid())) {
                moduleItem.setPunid(moduleItem.getUnid());
            }

            JSONObject json = JSONObject.fromObject(moduleItem);
            this.setNewModuleItem(moduleItem);
            sql = BeanManager.getInsertSql(json,
                    "leaf_", "ucap_module_leaf",
                    filterBeanNames);
        } else {
            JSONObject json = JSONObject.fromObject(moduleItem);
            sql = BeanManager.getUpdateSql(json,
                    "leaf_", "ucap_module_leaf",
                    "leaf_unid", moduleItem.getUnid(), filterBeanNames);
        }

        List<String> verSql = new ArrayList<String>();
        verSql.add(sql);
        verSql = StringUtil.composeList(verSql,
                this.getUpdateVersionSql("ucap_module_leaf", moduleItem.getUnid()));

        return verSql;
    }

    /**
     * 功能描述：根据节点集合获取所有项
     * 
     * @param children 节点ID集合，多个ID使用,分隔
     * @param session 用户会话对象
     * @return 模块项集合
     */
    private List<String> getModuleItemIds(String children, Session session) {
        // Collects the unids of all visible descendants from the moduleitem cache, depth-first,
        // with each child's descendants added before the child itself, so childrens "p1" where p1
        // has child p2 yields [u2, u1]. Entries hidden by authorization or by a failing
        // interaction rule are skipped together with their subtrees. A missing cache gives an
        // empty list.
        List<String> list = new ArrayList<String>();

        BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();

        // filterResources narrows the comma-separated children to the punids available to this
        // session.
        List<String> childPunidList = bai.filterResources(children, session,
                1);

        if (childPunidList == null || childPunidList.isEmpty()) {
            return list;
        }

        String sql = new StringBuilder("SELECT * FROM ")
                .append("UCAP_MODULE_LEAF").append(" WHERE ")
                .append("leaf_punid").append(" in (")
                .append(StringUtil.toString(childPunidList, true)).append(")")
                .toString();
        sql = AuthorizationImpl.filterUserSql(sql, session,
                "LEAF_BELONG_TO_USERS",
                "LEAF_BELONG_TO_DEPTS");

        try {
            ResourceContext rc = ResourceContext.newInstance();
            ResourceCache cache = rc.getResourceCache("moduleitem");
            if (cache != null) {

                for (String childrenPunid : childPunidList) {

                    List<ModuleItem> moduleItemList = (List<ModuleItem>) cache
                            .getResource(childrenPunid);

                    // Each cached list holds the versions of one punid, and authorize picks the
                    // one that applies to the session.
                    ModuleItem moduleItem = (ModuleItem) AuthorizationImpl
                            .authorize(session, moduleItemList);

                    if (moduleItem == null) {
                        continue;
                    }

                    if (!StringUtils.isEmpty(moduleItem.getInteraction())) {

                        try {
                            // 过滤失败则不显示
                            boolean result = AuthorizationFilter.filter(
                                    moduleItem.getInteraction(), session,
                                    session.getRequest());
                            if (!result) {
                                continue;
                            }
                        } catch (AuthorizationException e) {
                            LOG.error(e);
                            e.printStackTrace();
                            continue;
                        }

                    }

                    if (StringUtils.isNotEmpty(moduleItem.getChildrens())) {

                        List<String> idList = getModuleItemIds(
                                moduleItem.getChildrens(), session);
                        if (idList != null && idList.size() > 0) {
                            for (int i = 0; i < idList.size(); i++) {
                                list.add(idList.get(i));
                            }
                        }
                    }

                    // The unid, not the punid, is collected because the leaf delete matches on
                    // leaf_unid.
                    list.add(moduleItem.getUnid());
                }
            }
        } catch (ResourceException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 功能描述：根据节点ID遍历模块项
     * 
     * @param children 节点集合
     * @param session 用户会话对象
     * @return 模块项集合
     */
    public List<ModuleItem> getModuleItems(String children, Session session) {
        // Starts the tree walk with no inherited business module unid.
        return getModuleItems(children, session, null);
    }

    /**
     * 功能描述：根据节点ID遍历模块项
     * 
     * @param children 节点集合
     * @param session 用户会话对象
     * @return 模块项集合
     */
    private List<ModuleItem> getModuleItems(String children, Session session,
            String businessModuleUnid) {

        // Same walk without reloading the cache.
        return getModuleItems(children, session, businessModuleUnid, false);
    }

    /**
     * 
     * 功能描述：根据节点ID遍历模块项
     * 
     * @param children 节点集合
     * @param session 用户会话对象
     * @param businessModuleUnid 业务模块标识
     * @param isReload 是否刷新缓存
     * @return 模块项集合
     */
    private List<ModuleItem> getModuleItems(String children, Session session,
            String businessModuleUnid, boolean isReload) {

        // Builds the visible item tree under a childrens list from the moduleitem cache. Each
        // visible item is cloned, takes the nearest ancestor's business module unid when it has
        // none of its own, gets its children loaded recursively, and has its childrens rewritten
        // to the visible child punids. Returns null, not an empty list, when nothing is visible.
        String bModuleUnid = businessModuleUnid;

        List<ModuleItem> list = null;

        BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();

        List<String> childPunidList = bai.filterResources(children, session,
                1);

        if (childPunidList == null || childPunidList.isEmpty()) {
            return list;
        }

        try {
            ResourceContext rc = ResourceContext.newInstance();
            ResourceCache cache = rc.getResourceCache("moduleitem");
            if (cache != null) {

                ModuleItem moduleItem = null;

                for (String childrenPunid : childPunidList) {
                    if (isReload) {
                        // 重新加载
                        cache.reloadResource(childrenPunid);
                    }

                    List<ModuleItem> moduleItemList = (List<ModuleItem>) cache
                            .getResource(childrenPunid);

                    ModuleItem moduleItemCache = (ModuleItem) AuthorizationImpl
                            .authorize(session, moduleItemList);

                    if (moduleItemCache == null) {
                        continue;
                    }

                    // Clone so that the moduleUnid, leaf flag, items and childrens set below do
                    // not change the cached object.
                    moduleItem = (ModuleItem) moduleItemCache.clone();

                    if (!StringUtils.isEmpty(moduleItem.getInteraction())) {

                        try {
                            // 过滤失败则不显示
                            boolean result = AuthorizationFilter.filter(
                                    moduleItem.getInteraction(), session,
                                    session.getRequest());
                            if (!result) {
                                continue;
                            }
                        } catch (AuthorizationException e) {
                            LOG.error(e);
                            e.printStackTrace();
                            continue;
                        }

                    }

                    // The unid passed down is the item's own when set, otherwise the inherited
                    // one, so items under a node with moduleUnid B inherit B unless they carry
                    // their own.
                    String childModuleUnid = bModuleUnid;
                    if (StringUtils.isEmpty(moduleItem.getModuleUnid())) {
                        moduleItem.setModuleUnid(bModuleUnid);
                    } else {
                        childModuleUnid = moduleItem.getModuleUnid();
                    }

                    if (StringUtils.isNotEmpty(moduleItem.getChildrens())) {

                        List<ModuleItem> moduleItems = null;
                        if (isReload) {
                            moduleItems = this.getModuleItems(moduleItem
                                    .getChildrens(), session, childModuleUnid, true);
                        } else {
                            moduleItems = this.getModuleItems(moduleItem
                                    .getChildrens(), session, childModuleUnid);
                        }

                        // An item whose children are all hidden keeps its stored childrens but is
                        // marked as a leaf.
                        if (moduleItems != null) {
                            moduleItem.setModuleItems(moduleItems);
                            moduleItem
                                    .setChildrens(getChildren(moduleItems));
                        } else {
                            moduleItem.setLeaf(true);
                        }
                    } else {
                        moduleItem.setLeaf(true);
                    }

                    if (list == null) {
                        list = new ArrayList<ModuleItem>();
                    }

                    list.add(moduleItem);
                }
            }
        } catch (ResourceException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 功能描述：根据模块子项获取所扫属父模块ID列表
     * 
     * @param moduleId 业务子模块标识
     * @param moduleItemIds 模块子项标识集合
     * @param session session 用户会话对象
     * @return 模块ID列表
     */
    public List<String> getParentModuleItemIds(String moduleId,
            List<String> moduleItemIds, Session session) {
        // Builds the chain of ancestors for an id by recursion: the first call seeds the list with
        // the id, each level finds an item whose leaf_childrens text contains the current id, adds
        // its unid and continues with its punid, and when no item matches it adds the punid of the
        // authorized root module whose childrens contain the id and stops. A null id returns the
        // list unchanged, which is null on a first call.
        if (moduleId == null) {
            return moduleItemIds;
        }

        if (moduleItemIds == null) {
            moduleItemIds = new ArrayList<String>();
            moduleItemIds.add(moduleId);
        }
        String selectModuleItemSql = new StringBuilder(
                "select * from ucap_module_leaf t where t.leaf_childrens like '%")
                .append(StringUtils.replace(moduleId, "'", "''")).append("%'")
                .toString();
        // Every recursion level opens and releases the template on its own, whatever state a
        // caller left it in.
        this.initJdbcTemplate();
        try {
            String rs[][] = jt.queryForArray(selectModuleItemSql);

            // A result with fewer than two rows has no data row after the header, so the search
            // moves up to the root module table.
            if (rs == null || rs.length < 2) {
                String selectModuleSql = new StringBuilder(
                        "select * from ucap_module t where t.module_childrens like '%")
                        .append(StringUtils.replace(moduleId, "'", "''"))
                        .append("%'").toString();
                String mrs[][] = jt.queryForArray(selectModuleSql);
                List<Module> modules = this.translateArrayToList(mrs);
                Module module = (Module) AuthorizationImpl.authorize(session,
                        modules);
                if (module != null) {
                    moduleItemIds.add(module.getPunid());
                }
                return moduleItemIds;
            } else {
                ModuleItemManager mim = new ModuleItemManager();
                List<ModuleItem> mis = mim.translateArrayToModuleItemList(rs);
                // When several items contain the id, authorize chooses the one that applies to the
                // session, and the chain stops if it chooses none.
                ModuleItem mi = (ModuleItem) AuthorizationImpl.authorize(
                        session, mis);
                if (mi != null) {
                    moduleItemIds.add(mi.getUnid());
                    getParentModuleItemIds(mi.getPunid(), moduleItemIds,
                            session);
                }
            }
        } catch (SQLException e) {
            LOG.error(e);
            e.printStackTrace();
        } finally {
            this.recycleJdbcTemplate();
        }
        return moduleItemIds;
    }

    /**
     * 功能描述：获取绑定试图白模块项
     * 
     * @param viewId 试图标识
     * @param session 用户会话对象
     * @return 模块项
     */
    public ModuleItem getModuleItem(String viewId, Session session) {
        // Uses jt as it stands, so the template must already be open. Returns the authorized item
        // whose leaf_contents text contains the view id, or null when none matches or a
        // SQLException occurs.
        ModuleItem mi = null;
        try {
            String selectModuleSql = new StringBuilder(
                    "select * from ucap_module_leaf t where t.leaf_contents like '%")
                    .append(StringUtils.replace(viewId, "'", "''")).append("%'")
                    .toString();
            String rs[][] = jt.queryForArray(selectModuleSql);
            ModuleItemManager mim = new ModuleItemManager();
            List<ModuleItem> mis = mim.translateArrayToModuleItemList(rs);
            if (mis != null && !mis.isEmpty()) {
                mi = (ModuleItem) AuthorizationImpl.authorize(session, mis);
            }
        } catch (SQLException e) {
            LOG.error(e);
            e.printStackTrace();
        }
        return mi;
    }

    /**
     * 功能描述：根据主标识查找行业模块列表
     * 
     * @param punid 根模块主标识
     * @return 业务模块列表
     */
    private List<Module> doFindByPunid(String punid, Session session) {
        // Reads all cached versions for the punid and filters them through authorize after
        // tranListToMap; with no module cache the result is an empty list.
        List<Module> list = new ArrayList<Module>();

        try {
            ResourceContext rc = ResourceContext.newInstance();
            ResourceCache cache = rc.getResourceCache("module");
            if (cache != null) {
                list = (List<Module>) cache.getResource(punid);
                list = (List<Module>) (List) AuthorizationImpl.authorize(session,
                        AuthorizationImpl.tranListToMap(list));
            }
        } catch (ResourceException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 
     * 功能描述：获取模块删除语句
     * 
     * @param session 用户会话对象
     * @param module 业务模块
     * @return Sql语句
     * @throws ManageException 系统异常
     */
    private String getDeleteModuleSql(Session session, Module module)
            throws ManageException {

        // 获取是否创建文档的布尔值
        boolean isNew = AuthorizationImpl.isCreateDoc(module, session, false);
        // When isCreateDoc answers true there is nothing to delete, and the null result tells the
        // caller to skip the statement.
        if (isNew) {
            return null;
        }
        return BeanManager.getDeleteSql("ucap_module", "module_unid",
                module.getUnid());
    }

    /**
     * 
     * 功能描述：获取模块子项删除语句
     * 
     * @param session 用户会话对象
     * @param moduleItem 业务模块子项
     * @return Sql语句
     * @throws ManageException 系统异常
     */
    private String getDeleteModuleItemSql(Session session,
            ModuleItem moduleItem) throws ManageException {

        // 获取是否创建文档的布尔值
        boolean isNew = AuthorizationImpl
                .isCreateDoc(moduleItem, session, false);
        // Same rule as getDeleteModuleSql for a leaf row.
        if (isNew) {
            return null;
        }
        return BeanManager.getDeleteSql("ucap_module_leaf", "leaf_unid",
                moduleItem.getUnid());
    }

    /**
     * 
     * 功能描述：根据模块项获取标识
     * 
     * @param moduleItems 业务模块项集合
     * @return 模块项主标识，多个以,分隔
     */
    public String getChildren(List<ModuleItem> moduleItems) {
        // Joins the punids in list order, so items with punids p1, p2, p3 give "p1,p2,p3"; a null
        // or empty list gives null, which callers store as the childrens value.
        String children = null;
        if (moduleItems == null || moduleItems.isEmpty()) {
            return children;
        }

        for (int i = 0; i < moduleItems.size(); i++) {
            if (children == null) {
                children = moduleItems.get(i).getPunid();
            } else {
                children = new StringBuilder(String.valueOf(children))
                        .append(",").append(moduleItems.get(i).getPunid())
                        .toString();
            }
        }

        return children;
    }

    /**
     * 
     * 功能描述：将数组转为业务模块集合
     * 
     * @param rs 数组
     * @return 业务模块集合
     */
    private List<Module> translateArrayToList(String rs[][]) {

        // Row 0 of the array holds column names and data starts at row 1; a column missing from
        // the header has index -1 and leaves that field unset. A header-only result gives null
        // rather than an empty list.
        List<Module> list = null;
        int rowCount = rs.length;

        if (rs == null || rowCount <= 1) {
            return list;
        } else {
            list = new ArrayList<Module>();
        }

        String[] columnNames = rs[0];
        int unidIndex = ArrayUtils.indexOf(columnNames, "module_unid");
        int nameIndex = ArrayUtils.indexOf(columnNames, "module_name");
        int spellIndex = ArrayUtils.indexOf(columnNames,
                "module_display_name_spell");
        int displayNameIndex = ArrayUtils.indexOf(columnNames,
                "module_display_name");
        int useScopesIndex = ArrayUtils.indexOf(columnNames,
                "module_use_scopes");
        int unuseScopesIndex = ArrayUtils.indexOf(columnNames,
                "module_unuse_scopes");
        int interactionIndex = ArrayUtils.indexOf(columnNames,
                "module_interaction");
        int pictureIndex = ArrayUtils.indexOf(columnNames,
                "module_picture");
        int styleIndex = ArrayUtils.indexOf(columnNames, "module_style");
        int editsIndex = ArrayUtils.indexOf(columnNames, "module_edits");
        int uneditsIndex = ArrayUtils.indexOf(columnNames,
                "module_unedits");
        int displayIndex = ArrayUtils.indexOf(columnNames,
                "module_display");
        int appIndex = ArrayUtils.indexOf(columnNames,
                "module_belong_to_app");
        int deptsIndex = ArrayUtils.indexOf(columnNames,
                "module_belong_to_depts");
        int usersIndex = ArrayUtils.indexOf(columnNames,
                "module_belong_to_users");
        int childrensIndex = ArrayUtils.indexOf(columnNames,
                "module_childrens");
        int punidIndex = ArrayUtils.indexOf(columnNames,
                "module_punid");
        int typeIndex = ArrayUtils.indexOf(columnNames,
                "module_type");
        int versionIndex = ArrayUtils.indexOf(columnNames,
                "module_version");
        int modifiedIndex = ArrayUtils.indexOf(columnNames,
                "module_modified");
        int relsourceUnidIndex = ArrayUtils.indexOf(columnNames,
                "module_relsource_unid");

        for (int i = 1; i < rowCount; i++) {

            Module module = new Module();
            if (unidIndex >= 0) {
                module.setUnid(rs[i][unidIndex]);
            }
            if (nameIndex >= 0) {
                module.setName(rs[i][nameIndex]);
            }
            if (spellIndex >= 0) {
                module.setDisplayNameSpell(rs[i][spellIndex]);
            }
            if (displayNameIndex >= 0) {
                module.setDisplayName(rs[i][displayNameIndex]);
            }
            if (useScopesIndex >= 0) {
                module.setUseScopes(rs[i][useScopesIndex]);
            }
            if (unuseScopesIndex >= 0) {
                module.setUnuseScopes(rs[i][unuseScopesIndex]);
            }
            if (interactionIndex >= 0) {
                module.setInteraction(rs[i][interactionIndex]);
            }
            if (pictureIndex >= 0) {
                module.setPicture(rs[i][pictureIndex]);
            }
            if (styleIndex >= 0) {
                module.setStyle(rs[i][styleIndex]);
            }
            if (editsIndex >= 0) {
                module.setEdits(rs[i][editsIndex]);
            }
            if (uneditsIndex >= 0) {
                module.setUnedits(rs[i][uneditsIndex]);
            }
            if (displayIndex >= 0) {
                // The display column is text and is turned into a boolean by
                // StringUtil.parseBoolean.
                module.setDisplay(StringUtil
                        .parseBoolean(rs[i][displayIndex]));
            }
            if (appIndex >= 0) {
                module.setBelongToApp(rs[i][appIndex]);
            }

            if (deptsIndex >= 0) {
                module.setBelongToDepts(rs[i][deptsIndex]);
            }

            if (usersIndex >= 0) {
                module.setBelongToUsers(rs[i][usersIndex]);
            }

            if (childrensIndex >= 0) {
                module.setChildrens(rs[i][childrensIndex]);
            }

            if (punidIndex >= 0) {
                module.setPunid(rs[i][punidIndex]);
            }

            if (versionIndex >= 0) {
                module.setVersion(rs[i][versionIndex]);
            }

            if (modifiedIndex >= 0) {
                module.setModified(rs[i][modifiedIndex]);
            }

            if (relsourceUnidIndex >= 0) {
                module.setRelsourceUnid(rs[i][relsourceUnidIndex]);
            }

            if (typeIndex >= 0) {
                module.setType(rs[i][typeIndex]);
            }

            list.add(module);

        }
        return list;
    }

    public Module getNewModule() {
        return newModule;
    }

    public void setNewModule(Module newModule) {
        this.newModule = newModule;
    }

    public ModuleItem getNewModuleItem() {
        return newModuleItem;
    }

    public void setNewModuleItem(ModuleItem newModuleItem) {
        this.newModuleItem = newModuleItem;
    }

    /**
     * Delegates to VersionWrapper for the statements that update the version of the saved row;
     * they are appended after each save statement.
     */
    private List<String> getUpdateVersionSql(String formName, String unid) {
        VersionWrapper vw = new VersionWrapper();
        return vw.getVersionSqls(formName, unid);
    }

    /**
     * Queries the root table by punid directly, bypassing the cache and authorization; the result
     * is a List of Module, or null when only the header row comes back.
     */
    public Object doFindByPunid(String punid) throws ManageException {
        List<Module> list = new ArrayList<Module>();

        String sql = new StringBuilder("SELECT * FROM ").append(UCAP_MODULE)
                .append(" WHERE ").append("module_punid").append(" = '")
                .append(StringUtils.replace(punid, "'", "''")).append("'")
                .toString();

        try {
            initJdbcTemplate();
            String[][] rs = jt.queryForArray(sql);

            list = translateArrayToList(rs);

        } catch (SQLException e) {
            LOG.error(e);
            e.printStackTrace();
            throw new ManageException(e);
        } finally {
            recycleJdbcTemplate();
        }

        return list;
    }

    @Override
    protected void initJdbcTemplate() {
        // Every open of the template in this class registers a new ResourceCacheObserver on it,
        // including each recursion level of getParentModuleItemIds.
        super.initJdbcTemplate();

        ResourceCacheObserver rco = new ResourceCacheObserver();

        jt.addObserver(rco);
    }

}
