/*
 * Serves menu management requests, dispatching on act to build the menu tree JSON, read and save
 * menu roots and items, delete, move, and report which module a menu belongs to. MenuManager does
 * the storage work while UiMenu turns the results into tree or common JSON, with the context path
 * set as the app path before rendering. Failures from the manager are caught and logged, and the
 * reply then falls back to a null object or the marker "nochange", "newtree" or "false".
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.menu.Menu;
import com.pelnetro.ucap.platform.authorized.menu.MenuItem;
import com.pelnetro.ucap.platform.authorized.menu.MenuManager;
import com.pelnetro.ucap.platform.authorized.menu.UiMenu;
import com.pelnetro.ucap.platform.authorized.module.ModuleItem;
import com.pelnetro.ucap.platform.authorized.module.ModuleManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 管理应用菜单
 */
public class MenuAction implements IUcapAction {

    /**
     * One logger for the class, used next to printStackTrace when a ManageException is caught.
     */
    private static final Log LOG = LogFactory.getLog(MenuAction.class);

    /**
     * getAllMenu is checked first; any other act goes to the MenuManager branches, and an act that
     * matches none of them returns null.
     */
    @Override
    public Object execute(UcapRequest request) throws ActionException {
        Session session = request.getSession();
        String act = request.getParameter("act");
        String belongToAppId = request.getParameter("belongToAppId");

        UiMenu uimm = new UiMenu();
        if ("getAllMenu".equalsIgnoreCase(act)) {
            String appPath = request.getContextPath() + "/";
            String menuType = request.getParameter("menuType");
            uimm.setAppPath(appPath);
            String edit = request.getParameter("edit");
            // Handlers are attached to the tree only when no edit parameter is sent.
            if (StringUtils.isEmpty(edit)) {
                uimm.setHaveHandler(true);
            }
            String json = "";
            //获取某个应用下的应用定制中的项目
            if (StringUtils.isNotEmpty(belongToAppId)) {
                json = uimm.getMenuJsonByBelongToApp(menuType, belongToAppId, session, edit);
            } else {
                json = uimm.getMenuJson(menuType, session, edit);
            }
            return json;
        } else {

            MenuManager mm = new MenuManager();
            if (act.equalsIgnoreCase("getMenuItem")) {
                String unid = request.getParameter("unid");
                MenuItem menuItem = null;
                try {
                    menuItem = mm.getMenuItemByUnid(unid, request);
                } catch (ManageException e) {
                    e.printStackTrace();
                }
                // If the lookup threw, menuItem is still null when it is passed to getCommonJson.
                return uimm.getCommonJson(menuItem);
            } else if (act.equalsIgnoreCase("getMenuRoot")) {
                String unid = request.getParameter("unid");
                Menu menu = null;
                try {
                    menu = mm.getMenuByUnid(unid);
                } catch (ManageException e) {
                    e.printStackTrace();
                    LOG.error(e);
                }
                return JSONObject.fromObject(menu);
            } else if (act.equalsIgnoreCase("saveMenuRoot")) {

                Menu menu = null;
                try {
                    menu = mm.saveMenu(request, session);
                } catch (ManageException e) {
                    e.printStackTrace();
                    LOG.error(e);
                }
                // A null result, whether from no change or a caught failure, is reported as
                // "nochange".
                if (menu == null) {
                    return "nochange";
                }
                return JsonUtil.objectToJSON(menu);
            } else if (act.equalsIgnoreCase("saveMenuItem")) {
                MenuItem menuItem = null;
                String flag = request.getParameter("flag");
                try {
                    // newSave adds an item, newSaveByRoot adds one under a root, and any other
                    // flag modifies an existing item.
                    if (flag.equalsIgnoreCase("newSave")) {
                        // 新增 add new menuItem
                        menuItem = mm.saveNewMenuItem(request, session);
                    } else if (flag.equalsIgnoreCase("newSaveByRoot")) {
                        menuItem = mm.saveNewMenuItemByRoot(request, session);
                    } else {
                        // 修改 modify old menuItem
                        menuItem = mm.saveMenuItem(request, session);
                    }
                } catch (ManageException e) {
                    e.printStackTrace();
                    LOG.error(e);
                }
                if (menuItem == null) {
                    return "nochange";
                }
                UiMenu um = new UiMenu();
                String appPath = request.getContextPath() + "/";
                um.setAppPath(appPath);
                // The saved item is returned as a tree node so the client can update its tree in
                // place.
                return um.getUiTreeMenu(menuItem);
            } else if (act.equalsIgnoreCase("delete")) {
                String unid = request.getParameter("unid");
                String flag = request.getParameter("flag");
                String fatherUnid = request.getParameter("fatherUnid");
                String fatherType = request.getParameter("fatherType");
                UiMenu um = new UiMenu();
                String appPath = request.getContextPath() + "/";
                um.setAppPath(appPath);

                if (flag.equalsIgnoreCase("root")) {
                    // Root deletion passes true to the manager; a returned menu is rendered, and a
                    // null one tells the client to rebuild the tree with "newtree".
                    Menu menu = mm.doDeleteByMenuUnid(unid, session, true);
                    if (menu != null) {
                        return um.getUiTreeMenu(menu);
                    } else {
                        return "newtree";
                    }
                } else if (flag.equalsIgnoreCase("item")) {
                    // Item deletion needs the parent's unid and type; whatever object the manager
                    // returns is rendered as a tree node.
                    Object obj = mm.doDeleteByMenuItemUnid(unid, fatherUnid, fatherType, session);
                    return um.getUiTreeMenu(obj);
                }
            } else if (act.equalsIgnoreCase("move")) {
                boolean result = false;
                try {
                    result = mm.move(request, session);
                } catch (ManageException e) {
                    e.printStackTrace();
                    LOG.error(e);
                }
                // The move outcome is sent as the text "true" or "false"; a caught failure gives
                // "false".
                return result + "";
            } else if (act.equalsIgnoreCase("getMenuBelong")) {
                String unid = request.getParameter("unid");
                return getMenuBelong(unid, session);
            }
        }
        return null;
    }

    /**
     * 根据应用菜单unid，获取所属
     * @param menuId 菜单unid
     * @param session 当前会话
     * @return 所属信息
     */
    private JSONObject getMenuBelong(String menuId, Session session) {
        // Opens its own platform connection for ModuleManager and closes it in finally; on any
        // exception the method returns null.
        JSONObject json = null;
        JdbcTemplate jt = JDBCTool.getPlatformDBTool();
        jt.open();
        ModuleManager moduleManager = new ModuleManager(jt);
        try {
            // The menu unid is looked up as a module item using the request stored on the session.
            ModuleItem moduleItem = moduleManager.getModuleItemByUnid(menuId, session.getRequest());
            json = moduleManager.getModuleItemBelong(moduleItem, session);
        } catch (Exception e) {
            LOG.error(e);
            e.printStackTrace();
        } finally {
            jt.close();
        }
        return json;
    }

}
