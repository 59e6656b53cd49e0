/*
 * Reads, creates, updates, deletes and reorders menu roots (rows of ucap_menu_root) and their
 * nested items (rows of ucap_menu_leaf), and builds the menu tree a session may see. Tree reads go
 * through the "menu" and "menuitem" resource caches. getMenu picks the authorized root, then
 * getMenuItems recurses through comma-separated child punid strings, filtering each level by
 * business permissions, authorization and interaction conditions. Write operations collect SQL
 * statements (insert or update plus version statements), run them as one batch with autocommit
 * off, pass them to ConfigLogManager, then commit, rolling back on SQLException. The fields
 * newMenu and newMenuItem are set while insert SQL is built and are read back by the save methods,
 * so one instance carries state between calls.
 */
package com.pelnetro.ucap.platform.authorized.menu;

import com.pelnetro.ucap.appInterface.IAuthorize;
import com.pelnetro.ucap.authorization.AuthorizationException;
import com.pelnetro.ucap.authorization.AuthorizationFilter;
import com.pelnetro.ucap.authorization.AuthorizationImpl;
import com.pelnetro.ucap.authorization.BusinessAuthorizeImpl;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.function.push.version.VersionWrapper;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.platform.authorized.module.Module;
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
 * Inherits the jt template field and its init/recycle lifecycle from ABaseManager. Most public
 * methods open the template at entry and recycle it in finally, so no connection state is kept
 * between calls, but the newMenu, newMenuItem and isTreeMenu fields are.
 */
public class MenuManager extends ABaseManager implements IAuthorizedManager{

    private static final Log LOG = LogFactory.getLog(MenuManager.class);

    /**
     * 表名
     */
    private static final String UCAP_MENU_ROOT = "UCAP_MENU_ROOT";
    /**
     * Only the two lookups by unid and the lookup by punid use these constants; the other
     * statements in the class write the table names as lowercase literals.
     */
    private static final String UCAP_MENU_LEAF = "UCAP_MENU_LEAF";

    /**
     * 是否树型菜单，默认为否。生成树型菜单时需设置为true！
     */
    private boolean isTreeMenu;

    /**
     * 新增菜单后缓存的菜单对象
     */
    private Menu newMenu;

    /**
     * 新增菜单项后缓存的菜单项对象
     */
    private MenuItem newMenuItem;

    /**
     * 有参构造函数
     * @param jt
     */
    public MenuManager(JdbcTemplate jt) {
        // When a template is supplied here, getMenu sees jt as non-null and neither opens nor
        // recycles one. The other methods still call initJdbcTemplate themselves.
        this.jt = jt;
    }

    /**
     * 无参构造函数
     */
    public MenuManager() {
    }

    /**
     * 根据菜单唯一标识获取菜单
     * @param unid
     * @return
     * @throws ManageException
     */
    public Menu getMenuByUnid(String unid) throws ManageException {
        // Any failure, including the ManageException thrown for an empty unid, reaches the caller
        // wrapped in a new ManageException.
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
     * Reads one root directly from the database, not from the cache. It returns the first matching
     * row as a Menu, or null when no data row exists.
     */
    private Menu doFindByUnid(String unid) throws ManageException {

        Menu menu = null;

        // A null or empty unid is rejected before any SQL is built.
        if (StringUtils.isEmpty(unid)) {
            throw new ManageException("菜单标识为空，无法获取菜单对象！");
        }

        // Single quotes in the unid are doubled so they stay inside the SQL literal, e.g. a'b
        // becomes 'a''b'.
        String sql = new StringBuilder("SELECT * FROM ")
            .append(UCAP_MENU_ROOT)
            .append(" WHERE mroot_unid = '")
            .append(StringUtils.replace(unid, "'", "''"))
            .append("'")
            .toString();

        try {
            // queryForArray puts the column names in rs[0]. translateArrayToList returns null when
            // only that header row is present.
            String[][] rs = jt.queryForArray(sql);
            List<Menu> listMenu = translateArrayToList(rs);
            if (listMenu == null || listMenu.size() == 0) {
                return null;
            }
            // If several rows share the unid, only the first one is used.
            menu = listMenu.get(0);
            return menu;
        } catch (SQLException e) {
            LOG.error(new StringBuilder("查询失败，查询语句Sql:").append(sql).toString(), e);
            throw new ManageException(
                new StringBuilder("查询失败，查询语句Sql:").append(sql).toString(), e);

        }
    }

    /**
     * 根据菜单项唯一标识获取菜单项
     * @param unid
     * @return
     * @throws ManageException
     */
    public MenuItem getMenuItemByUnid(String unid, UcapRequest request) throws ManageException {
        try {
            initJdbcTemplate();
            return doFindMenuItemByUnid(unid, request);
        } catch (Exception e) {
            throw new ManageException(e);
        } finally {
            recycleJdbcTemplate();
        }
    }

    /**
     * Reads one leaf row by leaf_unid and converts it with MenuItemManager. When a request is
     * given, it fills in the content display name. It then sets the item's use scopes from the
     * business permission store, keyed by the item's punid.
     */
    private MenuItem doFindMenuItemByUnid(String unid, UcapRequest request) throws ManageException {

        MenuItem menuItem = null;

        if (StringUtils.isEmpty(unid)) {
            throw new ManageException("菜单项标识为空，无法获取菜单项对象！");
        }

        String sql = new StringBuilder("SELECT * FROM ")
            .append(UCAP_MENU_LEAF)
            .append(" WHERE leaf_unid = '")
            .append(StringUtils.replace(unid, "'", "''"))
            .append("'")
            .toString();

        try {
            String[][] rs = jt.queryForArray(sql);
            MenuItemManager mim = new MenuItemManager();
            List<MenuItem> listMenuItem = mim.translateArrayToMenuItemList(rs);
            if (listMenuItem == null || listMenuItem.size() == 0) {
                return null;
            }
            menuItem = listMenuItem.get(0);
            // 将MenuItem的content_Cn_字段设置为显示名称
            if (StringUtils.isNotEmpty(menuItem.getContent()) && request != null) {
                String cn = "";
                // Type "01" content is a module id. If the display name from GlobalUtils is empty
                // or the literal text "null", the name of the first module in the "module" cache
                // is used instead.
                if ("01".equals(menuItem.getType())) {
                    cn = GlobalUtils.getModule(request).getDisplayName(menuItem.getContent());
                    if (StringUtils.isEmpty(cn) || "null".equals(cn)) {
                        ResourceContext rc = ResourceContext.newInstance();
                        try {
                            ResourceCache cache = rc.getResourceCache("module");
                            List<Module> moduleList = (List<Module>) cache.getResource(menuItem
                                    .getContent());
                            if (moduleList != null && !moduleList.isEmpty()) {
                                cn = moduleList.get(0).getName();
                            }
                        } catch (ResourceException e) {
                            // A cache failure is only printed. cn keeps the value it had, so the
                            // item gets the empty or "null" display name.
                            e.printStackTrace();
                        }
                    }
                    menuItem.setContent_Cn_(cn);
                } else if ("02".equals(menuItem.getType())) {
                    // Type "02" content is resolved through the view display names. Other types
                    // leave content_Cn_ untouched.
                    cn = GlobalUtils.getView(request).getDisplayNamesString(menuItem.getContent());
                    menuItem.setContent_Cn_(cn);
                }
            }
            // Use scopes come from the business authorization store, not from the leaf row.
            // getMenuItemActionSql blanks this field before building SQL, so the scopes are never
            // written into ucap_menu_leaf.
            BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
            String useScopes = bai.getPermissions(menuItem.getPunid());
            menuItem.setUseScopes(useScopes); 
            return menuItem;
        } catch (SQLException e) {
            LOG.error(new StringBuilder("查询失败，查询语句Sql:").append(sql).toString(), e);
            throw new ManageException(
                new StringBuilder("查询失败，查询语句Sql:").append(sql).toString(), e);

        }
    }

    /**
     * 获取菜单，需要认证
     * @param punid 根节点菜单unid
     * @param session 认证参数
     * @return Menu 菜单
     * @throws ManageException
     */
    public Menu getMenu(String punid, Session session) throws ManageException {
        // Defaults to authorizeType 1, so every permission item must pass.
        return getMenu(punid, session, 1);
    }

    /**
     * 获取菜单
     * @param punid 根节点菜单unid
     * @param session 认证参数
     * @param authorizeType 权限类型，为0时认证部分权限项；为1时认证全部权限项
     * @return Menu 菜单
     * @throws ManageException
     */
    public Menu getMenu(String punid, Session session, int authorizeType) throws ManageException {
        return getMenu(punid, session, authorizeType, false);
    }

    /**
     * 获取菜单
     * @param punid 根节点菜单unid
     * @param session 认证参数
     * @param authorizeType 权限类型，为0时认证部分权限项；为1时认证全部权限项
     * @param isReload 用来判断是否从缓存中获取对象，如果true的话，就重新加载对应的缓存数据
     * @return Menu 菜单
     * @throws ManageException
     */
    public Menu getMenu(String punid, Session session, int authorizeType, boolean isReload) throws ManageException {
        // Any value other than 0 or 1 falls back to 0; for example, 5 becomes 0.
        if (authorizeType != 0 && authorizeType != 1) {
            authorizeType = 0;
        } // 若不是，则authorizeType设置为默认值0
        Menu menu = null;
        boolean iscreate = false;

        try {
            // iscreate records whether this call opened the template. A caller that already holds
            // one, such as doDeleteByMenuUnid, keeps it open until its own finally block runs.
            if (jt == null) {
                initJdbcTemplate();
                iscreate = true;
            }
            // 首先要判断是否有菜单
            List<Menu> list = doFindByPunid(punid, session);
            if (list == null || list.size() == 0) {
                return null;
            }
            // 对菜单列表进行授权认证
            Menu menuCache = (Menu) AuthorizationImpl.authorize(session, list);
            if (menuCache != null) {
                // The setters below act on this clone, not on the object that authorize returned
                // from the cache list.
                menu = (Menu) menuCache.clone();
            }
            // 没有授权的菜单
            if (menu == null) {
                return null;
            }
            // The reload flag is passed down so every level of the recursion refreshes its cache
            // entries.
            if (StringUtils.isNotEmpty(menu.getChildrens())) {
                List<MenuItem> menuItems = null;
                if (isReload) {
                    menuItems = getMenuItems(menu.getChildrens(), session, authorizeType, true);
                } else {
                    menuItems = getMenuItems(menu.getChildrens(), session, authorizeType);
                }
                if (menuItems != null) {
                    menu.setMenuItems(menuItems);
                }
            }
            // childrens is rewritten to the comma-joined punids of only the authorized items; for
            // example, "a,b,c" with b filtered out becomes "a,c". It becomes null when no item
            // passes.
            menu.setChildrens(getChildren(menu.getMenuItems()));
        } catch (Exception e) {
            throw new ManageException(e);
        } finally {
            if (iscreate) {
                recycleJdbcTemplate();
            }
        }

        return menu;
    }

    /**
     * 保存或修改菜单。判断为修改保存还是新增保存，启用认证过滤。
     * @param request 请求
     * @param session 认证用户
     * @return Menu 新建菜单
     * @throws ManageException
     */
    public Menu saveMenu(UcapRequest request, Session session) throws ManageException {

        // The request body holds the menu fields as JSON. unid names the existing root to update.
        JSONObject json = JsonUtil.readJsonFromRequest(request);

        String unid = request.getParameter("unid");
        // flag must be present. "newSaveByRoot", compared without case, selects the insert path;
        // any other value updates the existing menu.
        String flag = request.getParameter("flag");

        List<String> sqlList = new ArrayList<String>();

        Menu menu = null;

        try {
            initJdbcTemplate();

            if (flag.equalsIgnoreCase("newSaveByRoot")) {
                menu = (Menu) JSONObject.toBean(json, Menu.class);

                // On the insert path, getMenuActionSql generates the unid and stores the menu in
                // newMenu. The scheme update below depends on that.
                sqlList = getMenuActionSql(menu, session, true);
            } else {
                Menu oldMenu = doFindByUnid(unid);
                
                // The request JSON is merged over the stored root, so fields the client leaves out
                // keep their stored values.
                JSONObject newJson = JsonUtil.getCombineJson(json, oldMenu);

                menu = (Menu) JSONObject.toBean(newJson, Menu.class);

                sqlList = getMenuActionSql(menu, session, false);
            }
            
            // 用户状态为1且新增了菜单时，将所属方案的菜单更新为新菜单
            if (session.getUser().getUserStatus() == 1 && getNewMenu() != null) {
                
                // belongToAppId selects the scheme by application id; without it, the session's
                // current scheme is used.
                String belongToAppId = request.getParameter("belongToAppId");
                Scheme scheme = null;
                if (StringUtils.isNotEmpty(belongToAppId)) {
                    SchemeManager sManager = new SchemeManager();
                    // The request is attached to the session before getSchemeByAppId runs, because
                    // that lookup receives only the session.
                    session.setRequest(request);
                    scheme = sManager.getSchemeByAppId(belongToAppId, session);
                } else {
                    scheme = session.getScheme();
                }
                
                // The scheme is pointed at the new menu's punid. Its update SQL joins the same
                // batch, so the menu insert and the scheme change commit together.
                scheme.setMenuUnid(getNewMenu().getPunid());
                SchemeManager sm = new SchemeManager();
                sqlList.add(sm.getActionSql(scheme, session, false));
            }
            
            // With autocommit off, the batch and the config log writes are committed by the single
            // commit below or undone by the rollback.
            jt.setAutoCommit(false);
            jt.batchUpdate(sqlList);

            ConfigLogManager clm = new ConfigLogManager();
            // The config log uses the same template before the commit, so its records belong to
            // the same transaction.
            clm.getConfigSqls(session, sqlList, jt);

            jt.commit();

            // newMenu holds the last menu inserted by this instance. After an update-only save, it
            // is whatever an earlier call left there, possibly null.
            return getNewMenu();
        } catch (SQLException e) {
            // Rollback undoes the whole batch. The error is then logged and rethrown with the
            // attempted statements.
            jt.rollback();

            LOG.error(new StringBuilder("执行失败，语句sql：").append(sqlList.toString()).toString(), e);
            throw new ManageException(
                new StringBuilder("执行失败，语句sql：").append(sqlList.toString()).toString(), e);
        } finally {
            recycleJdbcTemplate();
        }
    }

    /**
     * 保存菜单项
     * @param request 请求
     * @param session 认证用户
     * @return MenuItem 菜单项
     * @throws ManageException
     */
    public MenuItem saveMenuItem(UcapRequest request, Session session) throws ManageException {

        // unid names the existing item. The request JSON is merged over its stored fields.
        JSONObject json = JsonUtil.readJsonFromRequest(request);

        String unid = request.getParameter("unid");

        String sql = "";

        try {

            initJdbcTemplate();

            // A null request skips the display-name lookup, which is not needed for saving.
            MenuItem oldMenuItem = doFindMenuItemByUnid(unid, null);

            JSONObject newJson = JsonUtil.getCombineJson(json, oldMenuItem);

            MenuItem menuItem = (MenuItem) JSONObject.toBean(newJson, MenuItem.class);
            
            // useScopes must be read before getMenuItemActionSql, which clears the field on the
            // bean.
            String useScopes = menuItem.getUseScopes();

            List<String> sqlList = getMenuItemActionSql(menuItem, session, false);
            jt.setAutoCommit(false);
            // 将菜单项对应的业务权限也更新掉
            BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
            // The item's permission rows are rebuilt from the submitted scopes and keyed by the
            // item's punid. A null result becomes an empty list so composeList always receives a
            // list.
            List<String> sqls = bai.getInsertSqls(menuItem.getPunid(), useScopes);
            if (sqls == null) {
                sqls = new ArrayList<String>();
                
            }
            sqls = StringUtil.composeList(sqls, sqlList);
            
            // The permission statements and the leaf update statements run in one batch and one
            // transaction.
            jt.batchUpdate(sqls);

            ConfigLogManager clm = new ConfigLogManager();
            clm.getConfigSqls(session, sqls, jt);
            
            jt.commit();

            // newMenuItem is set only when an insert is built, so after this update it returns the
            // item from an earlier insert on this instance, or null.
            return getNewMenuItem();
        } catch (SQLException e) {
            jt.rollback();

            LOG.error(new StringBuilder("执行失败，语句sql：").append(sql).toString(), e);
            throw new ManageException(
                new StringBuilder("执行失败，语句sql：").append(sql).toString(), e);
        } finally {
            recycleJdbcTemplate();
        }
    }

    /**
     * 新增保存菜单项
     * 
     * @param request
     *            请求
     * @param session
     *            认证
     * @return
     * @throws ManageException
     */
    public MenuItem saveNewMenuItem(UcapRequest request, Session session) throws ManageException {

        // Here unid is the parent item's unid. The new item itself comes from the request JSON.
        JSONObject json = JsonUtil.readJsonFromRequest(request);

        String unid = request.getParameter("unid");

        List<String> sqlList = new ArrayList<String>();

        try {
            initJdbcTemplate();

            MenuItem menuItem = (MenuItem) JSONObject.toBean(json, MenuItem.class);
            
            String useScopes = menuItem.getUseScopes();

            // Building the insert SQL generates the new item's unid and stores the item in
            // newMenuItem, which is read back right after.
            sqlList = getMenuItemActionSql(menuItem, session, true);

            menuItem = getNewMenuItem();
            // leaf is one of the filtered bean fields, so it is set only on the returned object
            // and never written to the table.
            menuItem.setLeaf(true);

            // The parent's child list gets the new unid at its end; for example, "a,b" becomes
            // "a,b,x", and an empty list becomes "x".
            MenuItem fatherMenuItem = doFindMenuItemByUnid(unid, request);

            if (StringUtils.isNotEmpty(fatherMenuItem.getChildrens())) {
                fatherMenuItem
                    .setChildrens(new StringBuilder(fatherMenuItem
                        .getChildrens()).append(",").append(menuItem.getUnid())
                        .toString());
            } else {
                fatherMenuItem.setChildrens(menuItem.getUnid());
            }

            sqlList = StringUtil.composeList(sqlList, getMenuItemActionSql(
                fatherMenuItem, session, false));
            
            // 将菜单项对应的业务权限也更新掉
            BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
            // The permission statements are keyed by the new item's punid. For a new item without
            // a punid, that punid equals its generated unid.
            List<String> sqls = bai.getInsertSqls(menuItem.getPunid(), useScopes);
            sqls = StringUtil.composeList(sqls, sqlList);
            jt.setAutoCommit(false);
            
            jt.batchUpdate(sqls);

            ConfigLogManager clm = new ConfigLogManager();
            // Only the leaf statements are passed to the config log here. The permission
            // statements run in the batch without being listed there.
            clm.getConfigSqls(session, sqlList, jt);

            jt.commit();
        
            return menuItem;
        } catch (SQLException e) {
            jt.rollback();

            LOG.error(new StringBuilder("执行失败，语句sql：").append(sqlList.toString()).toString(), e);
            throw new ManageException(
                new StringBuilder("执行失败，语句sql：").append(sqlList.toString()).toString(), e);
        } finally {
            recycleJdbcTemplate();
        }
    }

    /**
     * 删除菜单
     * @param unid 菜单unid
     * @param session 认证用户
     * @return
     */
    public Menu doDeleteByMenuUnid(String unid, Session session) {
        // Defaults to no cache reload when the menu is read back after deletion.
        return doDeleteByMenuUnid(unid, session, false);
    }

    /**
     * 删除菜单
     * @param unid 菜单unid
     * @param session 认证用户
     * @param isReload 用来判断是否从缓存中获取对象，如果true的话，就重新加载对应的缓存数据
     * @return
     */
    public Menu doDeleteByMenuUnid(String unid, Session session, boolean isReload) {
        List<String> sqlList = new ArrayList<String>();
        try {
            initJdbcTemplate();

            // Deleting an unknown unid returns null without running any SQL.
            Menu menu = doFindByUnid(unid);
            if (menu == null) {
                return null;
            }
            List<String> idsList = new ArrayList<String>();
            if (StringUtils.isNotEmpty(menu.getChildrens())) {
                // Collects the unids of every descendant item the session may manage, at any
                // depth, and deletes them with one filtered statement.
                idsList = getMenuItemIds(menu.getChildrens(), session);
                sqlList.add(getDeletMenuItemIdsByList(idsList, session));
            }
            // getDeleteMenuSql returns null when the authorization check treats the root as a new
            // document. In that case, only the descendants are deleted.
            String sql = getDeleteMenuSql(session, menu);
            if (StringUtils.isNotEmpty(sql)) {
                sqlList.add(sql);
            }
            jt.setAutoCommit(false);
            jt.batchUpdate(sqlList);

            ConfigLogManager clm = new ConfigLogManager();
            clm.getConfigSqls(session, sqlList, jt);

            jt.commit();
            // Autocommit is restored before getMenu runs. Because jt is still set, getMenu reuses
            // this template, and the finally block below recycles it.
            jt.setAutoCommit(true);
            // Reads the menu group again by its punid after the deletion, so the result is another
            // authorized root of the same group, or null.
            menu = getMenu(menu.getPunid(), session, 1, true);
            return menu;
        } catch (ManageException e) {
            LOG.error(e);
            // Authorization and lookup failures become unchecked. A SQL failure is rolled back and
            // logged, and the method returns null.
            throw new RuntimeException(e);
        } catch (SQLException e) {
            jt.rollback();

            LOG.error(new StringBuilder("执行失败，语句sql：").append(sqlList.toString()).toString(), e);
        } finally {
            recycleJdbcTemplate();
        }
        return null;
    }

    /**
     * 删除菜单项
     * @param unid 删除对象的唯一标识
     * @param fatherUnid 父菜单项或者菜单的unid
     * @param fatherType 父节点的类型
     * @param session 认证用户
     * @return
     */
    public Object doDeleteByMenuItemUnid(String unid, String fatherUnid,
        String fatherType, Session session) {
        
        // Deletes one item with its manageable descendants, removes its unid from the parent's
        // child list, and returns the updated parent (item or menu).
        List<String> sqlList = new ArrayList<String>();

        Object obj = null;

        try {
            initJdbcTemplate();

            MenuItem menuItem = doFindMenuItemByUnid(unid, null);

            List<String> idsList = new ArrayList<String>();
            if (StringUtils.isNotEmpty(menuItem.getChildrens())) {
                idsList = getMenuItemIds(menuItem.getChildrens(), session);
                sqlList.add(getDeletMenuItemIdsByList(idsList, session));
            }

            String sql = getDeleteMenuItemSql(session, menuItem);
            if (StringUtils.isNotEmpty(sql)) {
                sqlList.add(sql);
            }
            List<String> newSqlList = null;
            // fatherType "item", compared without case, means the parent is an item. Any other
            // value treats fatherUnid as a root menu.
            if (fatherType.equalsIgnoreCase("item")) {
                menuItem = doFindMenuItemByUnid(fatherUnid, null);
                menuItem
                    .setChildrens(StringUtil
                        .deleteStr(menuItem.getChildrens(), unid));
                newSqlList = getMenuItemActionSql(menuItem, session, false);
                obj = menuItem;
            } else {
                Menu menu = doFindByUnid(fatherUnid);
                menu.setChildrens(StringUtil.deleteStr(menu.getChildrens(),
                    unid));
                newSqlList = getMenuActionSql(menu, session, false);
                obj = menu;
            }
            // The parent update and its version statements join the delete statements in the same
            // batch.
            sqlList = StringUtil.composeList(sqlList, newSqlList);
            
            // 将菜单项对应的业务权限删除
            if (session.getUser().isAppAdmin()) {
                BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
                String deleteSql = bai.getDeleteSqlsByObjectids(unid);
                sqlList.add(deleteSql);
            }

            jt.setAutoCommit(false);
            jt.batchUpdate(sqlList);

            ConfigLogManager clm = new ConfigLogManager();
            clm.getConfigSqls(session, sqlList, jt);

            jt.commit();
            jt.setAutoCommit(true);

            // obj is the parent whose child list was rewritten, either a MenuItem or a Menu.
            return obj;
        } catch (ManageException e) {
            // Lookup and authorization failures are printed and the method returns null. A SQL
            // failure is rolled back, logged, and also returns null.
            e.printStackTrace();
        } catch (SQLException e) {
            jt.rollback();

            LOG.error(new StringBuilder("执行失败，语句sql：").append(sqlList.toString()).toString(), e);

        } finally {
            recycleJdbcTemplate();
        }
        return null;
    }

    /**
     * 通过批量删除的sql语句
     * @param idsList 待删除的菜单项unid列表
     * @param session 认证用户
     * @return
     */
    private String getDeletMenuItemIdsByList(List<String> idsList,
        Session session) {
        // Builds one DELETE over ucap_menu_leaf for all the given unids. filterDeleteSql then
        // restricts it through the owning-user and owning-department columns.
        StringBuffer sb = new StringBuffer();
        String ids = StringUtil.toString(idsList, true);
        sb.append(" DELETE FROM ")
            .append("ucap_menu_leaf")
            .append(" WHERE ")
            .append("leaf_unid")
            .append(" IN (")
            .append(ids)
            .append(")");
        // 进行授权认证
        return AuthorizationImpl.filterDeleteSql(sb.toString(), session,
            "LEAF_BELONG_TO_USERS", "LEAF_BELONG_TO_DEPTS");
    }

    /**
     * 在根节点菜单下新增保存菜单项
     * @param request 请求
     * @param session 认证用户
     * @return
     * @throws ManageException
     */
    public MenuItem saveNewMenuItemByRoot(UcapRequest request, Session session)
        throws ManageException {

        // Here unid is the root menu that receives the new item at the end of its child list.
        JSONObject json = JsonUtil.readJsonFromRequest(request);

        String unid = request.getParameter("unid");

        List<String> sqlList = new ArrayList<String>();

        try {
            initJdbcTemplate();

            Menu menu = doFindByUnid(unid);
            
            MenuItem menuItem = (MenuItem) JSONObject.toBean(json, MenuItem.class);
            
            String useScopes = menuItem.getUseScopes();

            // The insert SQL assigns a fresh unid and stores the item in newMenuItem, which
            // supplies the unid appended to the root.
            sqlList = getMenuItemActionSql(menuItem, session, true);

            menuItem = getNewMenuItem();

            menuItem.setLeaf(true);

            if (StringUtils.isNotEmpty(menu.getChildrens())) {
                menu.setChildrens(new StringBuilder(menu.getChildrens())
                    .append(",").append(menuItem.getUnid()).toString());
            } else {
                menu.setChildrens(menuItem.getUnid());
            }

            // The root update (with its version statements) is added after the item insert
            // statements.
            sqlList = StringUtil.composeList(sqlList, getMenuActionSql(menu,
                session, false));

            // The name is set after the SQL was built, so it changes only the returned object. It
            // uses newMenu when this instance has inserted a menu, and otherwise the root's unid.
            if (getNewMenu() != null) {
                menuItem.setName(getNewMenu().getUnid());
            } else {
                menuItem.setName(menu.getUnid());
            }
            // 将菜单项对应的业务权限也更新掉
            BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
            // Permission statements for the new item's punid are combined with the insert and root
            // update statements into one batch.
            List<String> sqls = bai.getInsertSqls(menuItem.getPunid(), useScopes);
            sqls = StringUtil.composeList(sqls, sqlList);

            jt.setAutoCommit(false);
            jt.batchUpdate(sqls);

            ConfigLogManager clm = new ConfigLogManager();
            clm.getConfigSqls(session, sqlList, jt);

            jt.commit();

            return menuItem;
        } catch (SQLException e) {
            jt.rollback();

            LOG.error(new StringBuilder("执行失败，语句sql：").append(sqlList.toString()).toString(), e);
            throw new ManageException(
                new StringBuilder("执行失败，语句sql：").append(sqlList.toString()).toString(), e);
        } finally {
            recycleJdbcTemplate();
        }
    }

    /**
     * 移动菜单
     * @param request 请求
     * @param session 认证参数
     * @return
     * @throws ManageException
     */
    public boolean move(UcapRequest request, Session session)
        throws ManageException {
        // index is the target position in the new parent's child list, counted from 0 among the
        // children the client sees. oldParentType and newParentType are "root" for a menu and
        // anything else for an item.
        String unid = request.getParameter("unid");
        String index = request.getParameter("index");
        String oldParentId = request.getParameter("oldParentId");
        String oldParentType = request.getParameter("oldParentType");
        String newParentId = request.getParameter("newParentId");
        String newParentType = request.getParameter("newParentType");

        List<String> sqlList = new ArrayList<String>();

        try {
            initJdbcTemplate();

            // An unknown item makes the move a no-op that returns false.
            MenuItem menuItem = doFindMenuItemByUnid(unid, request);
            if (menuItem == null) {
                return false;
            }
            Menu oldPMenu = null;
            MenuItem oldPMenuItem = null;
            if (oldParentType.equalsIgnoreCase("root")) {

                oldPMenu = doFindByUnid(oldParentId);

                // miChildren becomes the comma-joined punids of the children this session can see
                // under the old parent.
                List<MenuItem> menuItems = getMenuItems(oldPMenu.getChildrens(), session);
                String miChildren = null;
                if (menuItems != null && !menuItems.isEmpty()) {
                    for (int i = 0; i < menuItems.size(); i++) {
                        MenuItem mi = menuItems.get(i);
                        if (miChildren == null) {
                            miChildren = mi.getPunid();
                        } else {
                            miChildren = new StringBuilder(miChildren).append(",").append(
                                mi.getPunid()).toString();
                        }
                    }
                }
                // For user status 1, the full child list is kept and index is converted from a
                // visible position to a full-list position. The conversion adds the number of
                // hidden entries before the visible child at index-1. For example, with full
                // "a,h,b,c", visible "a,b,c" and index 2, h is counted once and index becomes 3.
                if (session.getUser().getUserStatus() == 1) {
                    String[] childrens = oldPMenu.getChildrens().split(",");
                    int pos = Integer.parseInt(index);
                    int count = 0;
                    if (pos > 0) {
                        String[] miChildrens = miChildren.split(",");
                        for (int i = 0; i < childrens.length && !childrens[i].equals(miChildrens[pos - 1]); i++) {
                            // Visibility is tested with indexOf on the joined string, so an id is
                            // counted as visible when it appears anywhere inside that string.
                            if (miChildren.indexOf(childrens[i]) < 0) {
                                count++;
                            }
                        }
                        index = String.valueOf(Integer.parseInt(index) + count);
                    }
                } else {
                    // For other users, the old parent's child list is replaced by only the
                    // children they can see before the moved item is removed.
                    oldPMenu.setChildrens(miChildren);
                }
                oldPMenu.setChildrens(StringUtil.deleteStr(oldPMenu
                    .getChildrens(), unid));
            } else {
                // Same index conversion as for a root parent, applied to an item parent's child
                // list.
                oldPMenuItem = doFindMenuItemByUnid(oldParentId, request);

                List<MenuItem> menuItems = getMenuItems(oldPMenuItem.getChildrens(), session);

                String miChildren = null;
                if (menuItems != null && !menuItems.isEmpty()) {
                    for (int i = 0; i < menuItems.size(); i++) {
                        MenuItem mi = menuItems.get(i);
                        if (miChildren == null) {
                            miChildren = mi.getPunid();
                        } else {
                            miChildren = new StringBuilder(miChildren).append(",").append(
                                mi.getPunid()).toString();
                        }
                    }
                }
                if (session.getUser().getUserStatus() == 1) {
                    String[] childrens = oldPMenuItem.getChildrens().split(",");
                    int pos = Integer.parseInt(index);
                    int count = 0;
                    if (pos > 0) {
                        String[] miChildrens = miChildren.split(",");
                        for (int i = 0; i < childrens.length && !childrens[i].equals(miChildrens[pos - 1]); i++) {
                            if (miChildren.indexOf(childrens[i]) < 0) {
                                count++;
                            }
                        }
                        index = String.valueOf(Integer.parseInt(index) + count);
                    }
                } else {
                    oldPMenuItem.setChildrens(miChildren);
                }
                oldPMenuItem.setChildrens(StringUtil.deleteStr(oldPMenuItem
                    .getChildrens(), unid));
            }
            Menu newPMenu = null;
            MenuItem newPMenuItem = null;

            // When the parent does not change, the same object receives both the removal and the
            // insertion and is saved once by the old-parent statement below.
            if (oldParentId.equalsIgnoreCase(newParentId)) {
                newPMenu = oldPMenu;
                newPMenuItem = oldPMenuItem;
            } else if (newParentType.equalsIgnoreCase("root")) {
                newPMenu = doFindByUnid(newParentId);
            } else {
                newPMenuItem = doFindMenuItemByUnid(newParentId, request);
            }

            if (newParentType.equalsIgnoreCase("root")) {
                String[] array = StringUtils.isEmpty(newPMenu.getChildrens())
                    ? new String[0] : newPMenu.getChildrens().split(",");

                // The unid is inserted at index in the new parent's child list. An empty list
                // starts as an empty array, so the result is just the unid.
                array = StringUtil.insertValueByIndex(array, Integer
                    .parseInt(index), unid);

                newPMenu.setChildrens(StringUtils.join(array, ","));

                // The new parent's update is added only when it differs from the old parent, which
                // avoids two updates to the same row.
                if (!oldParentId.equalsIgnoreCase(newParentId)) {
                    sqlList = StringUtil.composeList(sqlList, getMenuActionSql(
                        newPMenu, session, false));
                }
            } else {
                String[] array = StringUtils.isEmpty(newPMenuItem.getChildrens())
                    ? new String[0] : newPMenuItem.getChildrens().split(",");

                array = StringUtil.insertValueByIndex(array, Integer
                    .parseInt(index), unid);

                newPMenuItem.setChildrens(StringUtils.join(array, ","));

                if (!oldParentId.equalsIgnoreCase(newParentId)) {
                    sqlList = StringUtil.composeList(sqlList,
                        getMenuItemActionSql(newPMenuItem, session, false));
                }
            }
            // 原父节点按其自身类型保存
            sqlList = StringUtil.composeList(sqlList, oldParentType.equalsIgnoreCase("root")
                ? getMenuActionSql(oldPMenu, session, false) : getMenuItemActionSql(oldPMenuItem, session, false));
            // The batch holds the new-parent update (if any) followed by the old-parent update.
            // The moved item's own row is not changed, because the tree structure lives only in
            // the parents' child lists.
            jt.setAutoCommit(false);
            jt.batchUpdate(sqlList);

            ConfigLogManager clm = new ConfigLogManager();
            clm.getConfigSqls(session, sqlList, jt);

            jt.commit();

            jt.setAutoCommit(true);
        } catch (SQLException e) {
            jt.rollback();

            LOG.error(new StringBuilder("执行失败，语句sql：").append(sqlList.toString()).toString(), e);
            throw new ManageException(
                new StringBuilder("执行失败，语句sql：").append(sqlList.toString()).toString(), e);
        } finally {
            recycleJdbcTemplate();
        }
        // true is returned once the batch commits. A SQL failure is rethrown as ManageException
        // after rollback.
        return true;
    }

    /**
     * 获取菜单语句sql
     * 
     * @param menu
     *            菜单
     * @param session
     *            认证用户
     * @param isInsert
     *            新建为true,修改为false
     * @return
     */
    private List<String> getMenuActionSql(Menu menu, Session session,
        boolean isInsert) {

        // isCreateDoc, not the isInsert hint alone, decides between insert and update, so the
        // session's authorization can turn a requested insert into an update or the reverse.
        boolean isNew = AuthorizationImpl.isCreateDoc(menu, session, isInsert);

        // The in-memory menuItems list is excluded from the generated column list.
        String filterBeanNames = "menuItems";

        String sql = "";

        if (isNew) { // 新增文档
            UNIDGenerate ug = new UNIDGenerate();
            // A new root gets a fresh unid. An empty punid defaults to that unid, so the root
            // starts its own cache group; a given punid joins an existing group.
            menu.setUnid(ug.getUnid());
            if (StringUtils.isEmpty(menu.getPunid())) {
                menu.setPunid(menu.getUnid());
            }
            JSONObject json = JSONObject.fromObject(menu);
            // newMenu is set before the SQL is built, so saveMenu can read the new unid and punid
            // right after this call.
            setNewMenu(menu);

            // Bean properties map to columns with the mroot_ prefix, e.g. name to mroot_name.
            sql = BeanManager.getInsertSql(json, "mroot_", "ucap_menu_root",
                filterBeanNames);
        } else { // 修改文档
            JSONObject json = JSONObject.fromObject(menu);

            sql = BeanManager.getUpdateSql(json, "mroot_",
                "ucap_menu_root", "mroot_unid", menu.getUnid(),
                filterBeanNames);
        }

        List<String> verSql = new ArrayList<String>();
        verSql.add(sql);
        // Version-tracking statements for the same row follow the insert or update in the returned
        // list.
        verSql = StringUtil.composeList(verSql, getUpdateVersionSql("ucap_menu_root", menu.getUnid()));
        return verSql;
    }

    /**
     * 获取菜单项语句sql
     * 
     * @param menuItem
     *            菜单项
     * @param session
     *            认证用户
     * @param isInsert
     *            新建保存为true,修改保存为false
     * @return
     */
    private List<String> getMenuItemActionSql(MenuItem menuItem,
        Session session, boolean isInsert) {

        boolean isNew = AuthorizationImpl.isCreateDoc(menuItem, session, isInsert);

        String sql = "";
        // Use scopes live in the resource authorization store, so callers must read this field
        // before calling here.
        menuItem.setUseScopes(""); // 因为 使用权限已经保存至资源授权表，故设置为空，不在菜单中的授权字段使用到。
        // 不需要修改的字段
        String filterBeanNames = "menuItems,leaf,content_Cn_,handler";

        if (isNew) { // 新增文档
            UNIDGenerate ug = new UNIDGenerate();
            menuItem.setUnid(ug.getUnid());
            if (StringUtils.isEmpty(menuItem.getPunid())) {
                menuItem.setPunid(menuItem.getUnid());
            }
            JSONObject json = JSONObject.fromObject(menuItem);

            // newMenuItem is set before the insert SQL, so callers read the generated unid through
            // getNewMenuItem right afterwards.
            setNewMenuItem(menuItem);

            sql = BeanManager.getInsertSql(json, "leaf_", "ucap_menu_leaf",
                filterBeanNames);
        } else { // 修改文档
            JSONObject json = JSONObject.fromObject(menuItem);

            sql = BeanManager.getUpdateSql(json, "leaf_", "ucap_menu_leaf",
                "leaf_unid", menuItem.getUnid(), filterBeanNames);
        }
        List<String> verSql = new ArrayList<String>();
        verSql.add(sql);
        verSql = StringUtil.composeList(verSql, getUpdateVersionSql("ucap_menu_leaf", menuItem.getUnid()));
        return verSql;
    }

    /**
     * 获取满足权限条件的下级菜单项unid，递归查询到叶子节点
     * @param children 下级菜单
     * @param session 认证用户
     * @return
     */
    private List<String> getMenuItemIds(String children, Session session) {

        // Walks the same cached tree as getMenuItems but checks the manage permission type. It
        // returns a flat list in post-order, with descendants before the item; for example, x with
        // child y gives [y, x].
        List<String> list = new ArrayList<String>();

        BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
        List<String> childPunidList = bai.filterResources(children, session, IAuthorize.AUTHORIZE_MANAGE_TYPE);

        // No manageable children ends the recursion with an empty list, never null.
        if (childPunidList == null || childPunidList.isEmpty()) {// 遍历结束
            return list;
        }

        try {
            ResourceContext rc = ResourceContext.newInstance();
            ResourceCache cache = rc.getResourceCache("menuitem");
            for (String childrenPunid : childPunidList) {
                List<MenuItem> tmpMenuItemList = (List<MenuItem>) cache.getResource(childrenPunid);
                if (tmpMenuItemList == null) {
                    continue;
                }
                MenuItem menuItemCache = (MenuItem)AuthorizationImpl.authorize(session, tmpMenuItemList) ;
                if (menuItemCache == null) {
                    continue;
                }
                MenuItem menuItem = (MenuItem) menuItemCache.clone();
                // 验证交互条件
                if (!StringUtils.isEmpty(menuItem.getInteraction())) {
                    try {
                        boolean result = AuthorizationFilter.filter(menuItem.getInteraction(),
                                session, session.getRequest());
                        if (!result){
                            continue;
                        }
                    } catch (AuthorizationException e) {
                        LOG.error(e);
                        e.printStackTrace();
                        // An interaction condition that fails or throws excludes the item and its
                        // whole subtree from the delete list.
                        continue;
                    }
                }
                if (StringUtils.isNotEmpty(menuItem.getChildrens())) {
                    List<String> idList = getMenuItemIds(menuItem.getChildrens(), session);
                    if (idList != null && idList.size() > 0) {
                        for (int i = 0; i < idList.size(); i++) {
                            list.add(idList.get(i));
                        }
                    }
                }
                list.add(menuItem.getUnid());
            }
            
            return list;
        } catch (Exception e) {
            // Any other failure is printed, and the unids collected so far are returned.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 递归获取满足授权条件的菜单项，递归到叶子节点。
     * @param children 下级菜单项标识，以逗号分隔
     * @param session 认证用户
     * @return
     */
    public List<MenuItem> getMenuItems(String children, Session session) {
        // Defaults to authorizeType 1 and no cache reload.
        return getMenuItems(children, session, 1, false); // 默认获取全部权限项
        
    }

    /**
     * 递归获取满足授权条件的菜单项，递归到叶子节点。
     * @param children 下级菜单项标识，以逗号分隔
     * @param session 认证用户
     * @param authorizeType 权限类型，为0时认证部分权限项；为1时认证全部权限项
     * @return
     */
    public List<MenuItem> getMenuItems(String children, Session session, int authorizeType) {
        return getMenuItems(children, session, authorizeType, false);
    }

    /**
     * 递归获取满足授权条件的菜单项，递归到叶子节点。
     * @param children 下级菜单项标识，以逗号分隔
     * @param session 认证用户
     * @param authorizeType 权限类型，为0时认证部分权限项；为1时认证全部权限项
     * @param isReload 用来判断是否从缓存中获取对象，如果true的话，就重新加载对应的缓存数据
     * @return
     */
    public List<MenuItem> getMenuItems(String children, Session session, int authorizeType,
        boolean isReload) {

        // Any value other than 0 or 1 falls back to 0.
        if (authorizeType != 0 && authorizeType != 1) {
            authorizeType = 0;
        } // 若不是，则authorizeType设置为默认值0

        // list stays null until an item passes, so callers receive null rather than an empty list
        // when nothing is visible.
        List<MenuItem> list = null;

        BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
        // filterResources narrows the comma-separated punids to those the session holds under
        // authorizeType.
        List<String> childPunidList = bai.filterResources(children, session, authorizeType);

        if (childPunidList == null || childPunidList.isEmpty()) {// 遍历结束
            return list;
        }

        try {
            ResourceContext rc = ResourceContext.newInstance();
            ResourceCache cache = rc.getResourceCache("menuitem");
            for (String childrenPunid : childPunidList) {
                // Blank entries, such as the middle one in "a,,b", are skipped.
                if (StringUtils.isEmpty(childrenPunid)) {
                    continue;
                }
                if (isReload) {
                    // With reload, the cache entry for this punid is refreshed before it is read.
                    cache.reloadResource(childrenPunid);
                }
                List<MenuItem> tmpMenuItemList = (List<MenuItem>) cache.getResource(childrenPunid);
                if (tmpMenuItemList == null) {
                    continue;
                }
                // The cache holds a list per punid. authorize picks the one entry this session may
                // see, or null.
                MenuItem menuItemCache = (MenuItem)AuthorizationImpl.authorize(session, tmpMenuItemList) ;
                if (menuItemCache == null) {
                    continue;
                }
                // The clone receives the child list and tree flags below, not the object authorize
                // returned.
                MenuItem menuItem = (MenuItem) menuItemCache.clone();
                // 验证交互条件
                if (StringUtils.isNotEmpty(menuItem.getInteraction())) {
                    try {
                        boolean result = AuthorizationFilter.filter(menuItem.getInteraction(),
                                session, session.getRequest());
                        if (!result){
                            continue;
                        }
                    } catch (AuthorizationException e) {
                        LOG.error(e);
                        e.printStackTrace();
                        continue;
                    }
                }
                if (StringUtils.isNotEmpty(menuItem.getChildrens())) {
                    List<MenuItem> menuItems = null;
                    if (isReload) {
                        menuItems = getMenuItems(menuItem.getChildrens(), session, authorizeType, true);
                    } else {
                        menuItems = getMenuItems(menuItem.getChildrens(), session, authorizeType);
                    }
                    if (menuItems != null) {
                        menuItem.setMenuItems(menuItems);
                        // The child list is rewritten to the punids of the visible children only.
                        menuItem.setChildrens(getChildren(menuItem.getMenuItems()));
                        // In tree mode, parents with visible children lose their picture, and
                        // items without visible children are marked as leaves.
                        if (isTreeMenu) {
                            menuItem.setPicture("");
                        }
                    } else {
                        if (isTreeMenu) {
                            menuItem.setLeaf(true);
                        }
                    }
                } else {
                    if (isTreeMenu) {
                        menuItem.setLeaf(true);
                    }
                }
                if (list == null) {
                    list = new ArrayList<MenuItem>();
                }
                list.add(menuItem);
                
            }
            
            return list;
        } catch (Exception e) {
            // Any other failure is printed, and the items collected so far are returned.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 递归获取菜单的所有上级菜单项标识
     * @param menuId 当前菜单
     * @param menuIds 已收集的菜单标识列表(用于递归)
     * @param session 认证用户
     * @return
     */
    public List<String> getParentMenuIds(String menuId, List<String> menuIds,
        Session session) {

        // Climbs from an item toward the root. Each level finds the leaf whose childrens text
        // contains the current id, adds its unid, and recurses on its punid. For example, c under
        // b under a gives [c, b, a] when each unid equals its punid.
        if (menuId == null) {
            return menuIds;
        }
        // The first call passes null, which seeds the list with the starting id itself.
        if (menuIds == null) {
            menuIds = new ArrayList<String>();
            menuIds.add(menuId);
        }
        // LIKE matches by substring, so any id that contains menuId also counts as a match.
        String selectMenuSql = new StringBuilder("select * from ucap_menu_leaf t where t.leaf_childrens like '%")
            .append(StringUtils.replace(menuId, "'", "''")).append("%'")
            .toString();
        // The query is limited by the use-scope columns and then by the owning-user and
        // owning-department columns.
        selectMenuSql = AuthorizationImpl.filterSql(selectMenuSql, session,
            "leaf_use_scopes", "leaf_unuse_scopes");
        selectMenuSql = AuthorizationImpl.filterUserSql(selectMenuSql, session,
            "LEAF_BELONG_TO_USERS", "LEAF_BELONG_TO_DEPTS");
        // Each recursion level opens its own template and recycles it in its finally block.
        initJdbcTemplate();
        try {
            String[][] rs = jt.queryForArray(selectMenuSql);
            // Only a header row means no parent was found, and the ids gathered so far are
            // returned.
            if (rs == null || rs.length < 2) {
                return menuIds;
            }
            MenuItemManager mim = new MenuItemManager();
            List<MenuItem> mis = mim.translateArrayToMenuItemList(rs);

            // Among all matching parents, authorize chooses the single one the session may see.
            // With none, the climb stops.
            MenuItem mi = (MenuItem) AuthorizationImpl.authorize(session, mis);
            if (mi != null) {
                menuIds.add(mi.getUnid());
                getParentMenuIds(mi.getPunid(), menuIds, session);
            }
        } catch (SQLException e) {
            LOG.error(e);
            e.printStackTrace();
            return menuIds;
        } finally {
            recycleJdbcTemplate();
        }
        return menuIds;
    }

    /**
     * 通过菜单元素标识获取父菜单项
     * @param content 菜单元素标识
     * @param session 认证用户
     * @return 父菜单
     */
    public MenuItem getMenuItemByChild(String content, Session session) {
        // Finds the leaf whose content text contains the given id, which locates the menu item
        // that opens that module or view.
        MenuItem mi = null;
        if (StringUtils.isEmpty(content)) {
            return mi;
        }
        String selectMenuSql = new StringBuilder("select * from ucap_menu_leaf t where t.leaf_content like '%")
            .append(StringUtils.replace(content, "'", "''")).append("%'")
            .toString();
        selectMenuSql = AuthorizationImpl.filterSql(selectMenuSql, session,
            "leaf_use_scopes", "leaf_unuse_scopes");
        selectMenuSql = AuthorizationImpl.filterUserSql(selectMenuSql, session,
            "LEAF_BELONG_TO_USERS", "LEAF_BELONG_TO_DEPTS");
        try {
            // Uses the current template without opening one, so the caller must have initialized
            // jt.
            String[][] rs = this.jt.queryForArray(selectMenuSql);
            MenuItemManager mim = new MenuItemManager();
            List<MenuItem> mis = mim.translateArrayToMenuItemList(rs);
            if (mis != null && !mis.isEmpty()) {
                // 获取有权限查看的唯一菜单项
                mi = (MenuItem) AuthorizationImpl.authorize(session, mis);
            }
        } catch (SQLException e) {
            LOG.error(e);
            e.printStackTrace();
        }
        return mi;
    }
    
    /**
     * 通过punid获取根节点菜单列表
     * 
     * @param punid
     *            根节点菜单对应的punid
     * @param session
     *            认证用户
     * @return 根节点菜单列表
     */
    private List<Menu> doFindByPunid(String punid, Session session) {

        // Reads the root candidates for a punid from the "menu" cache. A miss or any exception
        // gives an empty list, which getMenu turns into a null menu.
        List<Menu> list = new ArrayList<Menu>();

        try {
            ResourceContext rc = ResourceContext.newInstance();
            ResourceCache cache = rc.getResourceCache("menu");
            Object obj = cache.getResource(punid);
            if (obj != null) {
                list = (List<Menu>) (obj);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 将二维字符型数组转换成Menu对象
     * 
     * @param rs
     *            二维字符型数组
     * @return Menu对象列表
     */
    private List<Menu> translateArrayToList(String[][] rs) {
        // Converts a header-plus-rows array into Menu objects. It returns null for null input or a
        // header-only result.
        List<Menu> list = null;
        int rowCount = rs == null ? 0 : rs.length;

        if (rs != null) {
            if (rowCount > 1) {
                list = new ArrayList<Menu>();

                // Columns are located by name in the header row, so their order does not matter. A
                // missing column (index -1) leaves that field unset.
                String[] columnNames = rs[0];

                int unidIndex = ArrayUtils.indexOf(columnNames,
                    "mroot_unid");
                int nameIndex = ArrayUtils.indexOf(columnNames,
                    "mroot_name");
                int spellIndex = ArrayUtils.indexOf(
                    columnNames, "mroot_name_spell");
                int childrensIndex = ArrayUtils.indexOf(columnNames,
                    "mroot_childrens");
                int punidIndex = ArrayUtils.indexOf(columnNames,
                    "mroot_punid");
                int deptsIndex = ArrayUtils.indexOf(columnNames,
                    "mroot_belong_to_depts");
                int usersIndex = ArrayUtils.indexOf(columnNames,
                    "mroot_belong_to_users");
                int versionIndex = ArrayUtils.indexOf(columnNames,
                    "mroot_version");
                int modifiedIndex = ArrayUtils.indexOf(columnNames,
                    "mroot_modified");
                int relsourceUnidIndex = ArrayUtils.indexOf(columnNames,
                    "mroot_relsource_unid");

                // Data rows start at index 1, after the header row.
                for (int i = 1; i < rs.length; i++) {
                    Menu menu = new Menu();

                    if (unidIndex >= 0) {
                        menu.setUnid(rs[i][unidIndex]);
                    }
                    if (nameIndex >= 0) {
                        menu.setName(rs[i][nameIndex]);
                    }
                    if (spellIndex >= 0) {
                        menu.setNameSpell(rs[i][spellIndex]);
                    }
                    if (childrensIndex >= 0) {
                        menu.setChildrens(rs[i][childrensIndex]);
                    }
                    if (punidIndex >= 0) {
                        menu.setPunid(rs[i][punidIndex]);
                    }
                    if (deptsIndex >= 0) {
                        menu.setBelongToDepts(rs[i][deptsIndex]);
                    }
                    if (usersIndex >= 0) {
                        menu.setBelongToUsers(rs[i][usersIndex]);
                    }
                    if (versionIndex >= 0) {
                        menu.setVersion(rs[i][versionIndex]);
                    }
                    if (modifiedIndex >= 0) {
                        menu.setModified(rs[i][modifiedIndex]);
                    }
                    if (relsourceUnidIndex >= 0) {
                        menu.setRelsourceUnid(rs[i][relsourceUnidIndex]);
                    }

                    list.add(menu);
                }
            }
        }

        return list;
    }

    /**
     * 通过菜单对象拼装删除语句
     * 
     * @param session
     *            认证用户（做删除权限认证）
     * @param menu
     *            菜单对象
     * @return 删除语句
     * @throws ManageException
     */
    private String getDeleteMenuSql(Session session, Menu menu)
        throws ManageException {
        // The same authorization check used for saving decides here. When it reports a new
        // document, no delete statement is produced and callers skip the null.
        boolean isNew = AuthorizationImpl.isCreateDoc(menu, session, false);

        if (isNew) { // 新增文档时，直接禁止
            return null;
        }
        return BeanManager.getDeleteSql("ucap_menu_root", "mroot_unid", menu.getUnid());
    }

    /**
     * 通过菜单项对象拼装删除语句
     * 
     * @param session
     *            认证用户（做删除权限认证）
     * @param menuItem
     *            菜单项对象
     * @return 删除语句
     * @throws ManageException
     */
    private String getDeleteMenuItemSql(Session session, MenuItem menuItem)
        throws ManageException {

        // As for menus, a null result means the item's own row is not deleted.
        boolean isNew = AuthorizationImpl.isCreateDoc(menuItem, session, false);

        if (isNew) { // 新增文档时，直接禁止
            return null;
        }
        return BeanManager.getDeleteSql("ucap_menu_leaf", "leaf_unid",
            menuItem.getUnid());
    }

    /**
     * 获取下一层子菜单
     * 
     * @param menuItems
     *            下一层子菜单
     * @return 菜单唯一标识列表
     */
    public String getChildren(List<MenuItem> menuItems) {
        // Joins the punids of the given items with commas, e.g. items p1 and p2 give "p1,p2". It
        // returns null for a null or empty list.
        String children = null;
        if (menuItems != null && !menuItems.isEmpty()) {
            for (int i = 0; i < menuItems.size(); i++) {
                if (children == null) {
                    children = menuItems.get(i).getPunid();
                } else {
                    children = new StringBuilder(children).append(",").append(menuItems.get(i)
                            .getPunid()).toString();
                }
            }
            return children;
        }
        return children;
    }
    /**
     * 获取更改版本号的Sql
     * @param formName 相应表名称
     * @param unid
     * @return
     */
    private List<String> getUpdateVersionSql(String formName, String unid) {
        // VersionWrapper supplies the statements that update the row's version tracking. They are
        // appended after each insert or update.
        VersionWrapper vw = new VersionWrapper();
        return vw.getVersionSqls(formName, unid);
    }
    /**
     * Must be set before getMenu or getMenuItems, which read the flag during the recursion to mark
     * leaves and clear pictures.
     */
    public void setTreeMenu(boolean isTreeMenu) {
        this.isTreeMenu = isTreeMenu;
    }

    /**
     * Set as a side effect of building menu insert SQL. It keeps its value across later calls on
     * the same instance.
     */
    public Menu getNewMenu() {
        return newMenu;
    }

    public void setNewMenu(Menu newMenu) {
        this.newMenu = newMenu;
    }

    /**
     * Set as a side effect of building item insert SQL and read right after by the methods that
     * insert items.
     */
    public MenuItem getNewMenuItem() {
        return newMenuItem;
    }

    public void setNewMenuItem(MenuItem newMenuItem) {
        this.newMenuItem = newMenuItem;
    }

    /**
     * Database counterpart of the cache-based lookup by punid. It returns every root in the group
     * without authorization, or null when no row matches, and it opens and recycles its own
     * template.
     */
    public Object doFindByPunid(String punid) throws ManageException {
        List<Menu> list = new ArrayList<Menu>();
        String sql = new StringBuilder("SELECT * FROM ")
            .append(UCAP_MENU_ROOT).append(" WHERE mroot_punid = '").append(
                    StringUtils.replace(punid, "'", "''")).append("'").toString();
        try {
            initJdbcTemplate();
            String[][] rs = jt.queryForArray(sql);
            list = translateArrayToList(rs);
        } catch (SQLException e) {
            LOG.error(new StringBuilder("查询失败，查询语句Sql:").append(sql).toString(), e);
            e.printStackTrace();
            throw new ManageException(new StringBuilder("查询失败，查询语句Sql:").append(sql).toString(), e);
        } finally {
            recycleJdbcTemplate();
        }

        return list;
    }
    
    /**
     * Each initialization adds a new ResourceCacheObserver to the template, so statements run
     * through it notify the resource caches.
     */
    @Override
    protected void initJdbcTemplate() {
        super.initJdbcTemplate();
        // 注册资源缓存观察者
        ResourceCacheObserver rco = new ResourceCacheObserver();
        jt.addObserver(rco);
    }    
}
