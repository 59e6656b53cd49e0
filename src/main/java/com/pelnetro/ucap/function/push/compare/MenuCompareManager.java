/*
 * Builds trees that compare the menu and module resources of a main system with those of its
 * sub-systems, and hands them back to the caller as a JSON array of MenuCompareTree nodes. In push
 * mode it lists the sub-systems found in ucap_app. In update mode it loads both systems' menus,
 * pairs the nodes through CompareUtil.getTreeList and recurses into menu items, and into modules
 * and module items for module-type items, then prunes unchanged branches. Each node records the
 * sub-system parent it maps to so a later push can place it. The session field is set by each
 * public entry method before the helpers that read it run.
 */
package com.pelnetro.ucap.function.push.compare;

import com.pelnetro.ucap.function.push.PushUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.platform.authorized.menu.Menu;
import com.pelnetro.ucap.platform.authorized.menu.MenuItem;
import com.pelnetro.ucap.platform.authorized.module.Module;
import com.pelnetro.ucap.platform.authorized.module.ModuleItem;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucapx.menu.MenuApi;
import com.pelnetro.ucapx.module.ModuleApi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

import org.apache.commons.lang.StringUtils;

/**
 * 比较统一资源信息集合树的处理类
 */

public class MenuCompareManager {

    /**
     * Session passed to MenuApi.getMenu and ModuleApi.getModule; getMenuAppList and getMenuRecJSON
     * assign it, so the private loaders must only run after one of them has.
     */
    private Session session;

    /**
     * 获取统一资源集合树list
     * 
     * @param mainAppUnid
     *            主系统编号
     * @param opType
     *            操作类型(push:下发比较列表，update：统一资源比较列表)
     * @param subAppUnid
     *            子系统编号
     * @param jt
     * @param session
     * @return
     */
    public JSONArray getMenuAppList(String mainAppUnid, String opType,
            String subAppUnid, JdbcTemplate jt, Session session) {
        // opType is matched ignoring case; any value other than push or update leaves this null,
        // and the method then returns null rather than an empty array.
        List<MenuCompareTree> lc = null;

        this.session = session;

        if ("push".equalsIgnoreCase(opType)) {
            lc = this.getMenuAppComparePush(mainAppUnid, jt);
        } else if ("update".equalsIgnoreCase(opType)) {
            lc = this.getMenuRecList(mainAppUnid, subAppUnid, jt);
        }

        // getMenuRecList returns null when neither menu exists, which also makes this method
        // return null.
        if (lc != null) {
            return JSONArray.fromObject(lc);
        }
        return null;
    }

    /**
     * 获取统一资源信息Json
     * 
     * @param mainAppUnid
     * @param subAppUnid
     * @param jt
     * @param session
     * @return
     */
    public JSONArray getMenuRecJSON(String mainAppUnid, String subAppUnid,
            JdbcTemplate jt, Session session) {
        // Same path as getMenuAppList with opType update; the session is stored first because
        // getMenuRecList reads it.
        this.session = session;
        List<MenuCompareTree> lc = this
                .getMenuRecList(mainAppUnid, subAppUnid, jt);

        if (lc != null) {
            return JSONArray.fromObject(lc);
        }
        return null;
    }
    
    /**
     * 获取子系统列表
     * 
     * @param mainAppUnid
     *            主系统编号
     * @param jt
     * @return
     */
    private List<MenuCompareTree> getMenuAppComparePush(String mainAppUnid,
            JdbcTemplate jt) {

        // One non-leaf node of recType 0 is made per sub-system whose app_relsource_unid equals
        // the main system id, with the sub-system unid used as both id and subAppUnid.
        List<MenuCompareTree> treeList = new ArrayList<MenuCompareTree>();
        AppManager appManager = new AppManager();

        // 组织获取子系统的sql
        String sql = new StringBuilder("SELECT * FROM ucap_app WHERE  app_relsource_unid='")
                .append(StringUtils.replace(mainAppUnid, "'", "''")).append("'").toString();

        // Doubling each single quote in mainAppUnid keeps the id inside the quoted SQL literal,
        // e.g. ab'c becomes ab''c.
        try {
            // 取得所有的子系统列表
            String[][] subAppRel = jt.queryForArray(sql);
            // A null result or fewer than two rows is reported as a single error node rather than
            // an empty list.
            if (subAppRel == null || subAppRel.length < 2) {
                treeList.add(CompareUtil.getMenuErrTree("无子系统！"));
                return treeList;
            }

            // AppManager turns the raw rows into App objects; the order of the nodes follows the
            // order it returns.
            List<App> subAppList = appManager.getAppByArray(subAppRel);
            for (App app : subAppList) {
                MenuCompareTree appTree = new MenuCompareTree();
                appTree.setId(app.getUnid());
                appTree.setLeaf(false);
                appTree.setRecType(0);
                appTree.setMainAppUnid(mainAppUnid);
                appTree.setSubAppUnid(app.getUnid());
                appTree.setText(app.getName());
                appTree.setResourceType(1);
                treeList.add(appTree);
            }
        } catch (SQLException e) {
            // The SQLException is printed, and the caller gets a list holding one error node
            // instead of any nodes added before the failure.
            e.printStackTrace();
            treeList.clear();
            treeList.add(CompareUtil.getMenuErrTree("获取子系统失败！"));
        }
        return treeList;
    }

    /**
     * 获取菜单集合树列表
     * 
     * @param mainAppUnid
     *            系统unid
     * @param subAppUnid
     *            子系统Unid
     * @param jt
     *            JDBC Template
     * @return
     */
    private List<MenuCompareTree> getMenuRecList(String mainAppUnid,
            String subAppUnid, JdbcTemplate jt) {

        List<MenuCompareTree> treeList = new ArrayList<MenuCompareTree>();

        // 获取菜单信息
        MenuApi menuApi = new MenuApi();
        // Both menus are looked up with the stored session; either may come back null, and
        // getMenuTree handles one or both missing.
        Menu mainMenu = menuApi.getMenu(mainAppUnid, session);
        Menu subMenu = menuApi.getMenu(subAppUnid, session);

        // 组装统一资源树(树的新增和减少)
        treeList = this.getMenuTree(mainMenu, subMenu, mainAppUnid, subAppUnid);
        // null here means neither menu exists; it is passed up unchanged.
        if (treeList == null) {
            return null;
        }

        // Roots whose whole subtree is in state 999 are dropped; kept roots are the same objects,
        // with their children lists replaced by pruned copies.
        List<MenuCompareTree> realTreeList = new ArrayList<MenuCompareTree>();
        // 清除无变化节点
        for (MenuCompareTree tree : treeList) {
            MenuCompareTree newTree = removeChildren(tree);
            if (newTree != null) {
                realTreeList.add(newTree);
            }
        }

        return realTreeList;
    }

    /**
     * 组装统一资源树(树的新增和减少)
     * 
     * @param mainMenu
     *            主系统菜单
     * @param subMenu
     *            子系统菜单
     * @param mainAppUnid
     * @param subAppUnid
     * @return
     */
    private List<MenuCompareTree> getMenuTree(Menu mainMenu, Menu subMenu,
            String mainAppUnid, String subAppUnid) {

        // 如果主菜单和子菜单都为空，则不必再走下去了
        if (mainMenu == null && subMenu == null) {
            // Returning null lets getMenuRecList and the JSON methods return null instead of an
            // error node.
            return null;
        }

        // 将两个菜单的根节点添加到集合树。
        // 此步骤的目的是在集合树中加一层，是的菜单可以和菜单节点一样递归处理
        // 否则，菜单和菜单子节点，需要区别对待。
        List<MenuCompareTree> mainList = new ArrayList<MenuCompareTree>();
        // Wrapping each menu root in a one-element list lets the root go through the same
        // CompareUtil.getTreeList pairing as its items.
        MenuCompareTree mainTree = this.menuRootToTree(mainMenu, mainAppUnid,
                subAppUnid);
        if (mainTree != null) {
            mainList.add(mainTree);
        }

        List<MenuCompareTree> subList = new ArrayList<MenuCompareTree>();
        MenuCompareTree subTree = this.menuRootToTree(subMenu, mainAppUnid,
                subAppUnid);
        if (subTree != null) {
            subList.add(subTree);
        }

        // 将主菜单和子菜单目录转化为集合树,
        List<MenuCompareTree> mainTreeList = CompareUtil.getTreeList(mainList,
                subList);
        // mainItems stays null for a missing main menu; menuItemListToTree then turns that into no
        // main children.
        List<MenuItem> mainItems = null;
        List<MenuItem> subItems = null;
        // Child items are compared only when both menus exist. With only one menu, its root node
        // is returned without children.
        if (mainTreeList != null && !mainTreeList.isEmpty()) {

            if (mainMenu != null) {
                // 获取主系统菜单下的目录
                mainItems = mainMenu.getMenuItems();
            }
            // Children are attached to mainTree, the node built from the main menu root, while
            // subTree supplies the sub-system parent data for each child.
            if (subMenu != null && mainTree != null) {
                // 获取子系统菜单下的目录
                subItems = subMenu.getMenuItems();
                // 开始递归设置下级节点
                this.setMenuItemTree(mainTree,subTree, mainItems, subItems, mainAppUnid,
                        subAppUnid);
            }
            // 没有任何变化资源
        } else {
            // A null or empty pairing result becomes one error node, so callers still get a
            // one-element list.
            mainTreeList = new ArrayList<MenuCompareTree>();
            MenuCompareTree tree = CompareUtil.getMenuErrTree("无任何变化资源！");
            mainTreeList.add(tree);
        }
        //判断树节点下是否包含有效节点数
        //如果无有效节点，则添加错误提示
        if(!isHaveChildren(mainTreeList.get(0))){
            // The first node is replaced by an error node when neither it nor any descendant has a
            // state other than 999; e.g. a menu root at 999 whose items are all at 999 ends as one
            // error node.
            MenuCompareTree tree = CompareUtil.getMenuErrTree("无任何变化资源！");
            mainTreeList.remove(0);
            mainTreeList.add(tree);
        }

        return mainTreeList;
    }

    /**
     * 获取菜单集合树(第一层目录改变的情况)
     * 
     * @param mainTree
     *            主系统菜单目录集合树节点
     * @param subTree
     *            子系统摆单目录集合树节点
     * @param mainMenuItems
     *            主系统菜单目录下的菜单项
     * @param subMenuItems
     *            子系统菜单目录下的菜单项
     * @param mainAppUnid
     *            主系统unid
     * @param subAppUnid
     *            子系统unid
     */
    private void setMenuItemTree(MenuCompareTree mainTree,MenuCompareTree subTree,
            List<MenuItem> mainMenuItems, List<MenuItem> subMenuItems,
            String mainAppUnid, String subAppUnid) {

        // Converts both levels to nodes, pairs them, hangs the result under mainTree, then
        // recurses into each child that exists on both sides.
        List<MenuCompareTree> mainChildren = this.menuItemListToTree(
                mainMenuItems, mainAppUnid, subAppUnid);
        List<MenuCompareTree> subChildren = this.menuItemListToTree(
                subMenuItems, mainAppUnid, subAppUnid);
        // 将主菜单和子菜单目录转化为集合树,
        List<MenuCompareTree> childrenTreeList = CompareUtil.getTreeList(
                mainChildren, subChildren);

        // With nothing to pair, mainTree's children stay as they were.
        if (childrenTreeList == null || childrenTreeList.isEmpty()) {
            return;
        }

        mainTree.setChildren(childrenTreeList);
        for (MenuCompareTree tree : childrenTreeList) {
            //将父节点的信息存入子节点，方便后续推送
            tree.setSubAppFatherType(mainTree.getRecType());
            tree.setSubAppFatherUnid(subTree.getId());
            tree.setSubAppFatherContent(subTree.getCurChildren());
            // 递归处理菜单项
            if ((tree.getState() != 1)
                    && (tree.getState() != 2)) {
                // The main item is found by its own unid, and the sub item is the one whose
                // relsource unid equals that id; e.g. main item A pairs with the sub item whose
                // relsourceUnid is A.
                MenuItem mainItem = getMainMenuItem(tree.getId(), mainMenuItems);
                MenuItem subItem = getSubMenuItem(tree.getId(), subMenuItems);
                tree.setSubUnid(subItem.getUnid());
                //检查主系统菜单项是否为模块，如果是模块，则需要处理模块后，返回是否有更新或者新增项。
                if (mainItem.getType().equals("01")) {
                    List<MenuCompareTree> moduleTreeList = getModuleTree(mainItem,subItem, mainAppUnid,subAppUnid);
                    if(moduleTreeList!=null&&!moduleTreeList.isEmpty()){
                        if(isHaveChildren(moduleTreeList.get(0))){
                            tree.setChildren(moduleTreeList);
                            tree.setLeaf(false);
                        }
                    }
                }else {
                    // Plain menu items recurse one level deeper, and a node built from the sub
                    // item becomes the sub-system parent for the next level.
                    List<MenuItem> mainItemList = null;
                    if (mainItem != null) {
                        mainItemList = mainItem.getMenuItems();
                    }

                    List<MenuItem> subItemList = null;
                    if (subItem != null) {
                        subItemList = subItem.getMenuItems();
                    }

                    // With no sub-items on either side, the child stays as the pairing returned
                    // it.
                    if (mainItemList == null && subItemList == null) {
                        continue;
                    }
                    
                    MenuCompareTree subTc = menuItemToTree(subItem, mainAppUnid,
                            subAppUnid);

                    setMenuItemTree(tree,subTc, mainItemList, subItemList, mainAppUnid,
                            subAppUnid);
                }
            }
        }

    }

    /**
     * 获取主系统菜单项
     * 
     * @param unid
     *            unid
     * @param menuItems
     *            菜单项集合
     * @return
     */
    private MenuItem getMainMenuItem(String unid, List<MenuItem> menuItems) {
        // Returns the first item whose unid matches, or null when none does.
        for (MenuItem item : menuItems) {
            if (item.getUnid().equals(unid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 获取子系统菜单项
     * 
     * @param relUnid
     *            relunid
     * @param menuItems
     *            菜单项集合
     * @return
     */
    private MenuItem getSubMenuItem(String relUnid, List<MenuItem> menuItems) {
        // Items without a relsource unid are skipped; returns the first match or null.
        for (MenuItem item : menuItems) {
            if ((item.getRelsourceUnid()!=null)&&(item.getRelsourceUnid().equals(relUnid))) {
                return item;
            }
        }
        return null;
    }

    /**
     * 将菜单实体根节点转换为关联树实体节点
     * 
     * @param menu
     *            菜单实体
     * @param mainAppUnid
     *            主系统unid
     * @param subAppUnid
     *            子系统unid
     * @return
     */
    private MenuCompareTree menuRootToTree(Menu menu, String mainAppUnid,
            String subAppUnid) {
        // recType 1 marks a menu root. The version string becomes an int, 0 when empty, e.g. "3"
        // gives 3, and modify is true only for the exact string "1". A root is a leaf only when it
        // has no item list at all, so an empty list still marks it non-leaf.
        if (menu == null) {
            return null;
        }
        MenuCompareTree mc = new MenuCompareTree();
        mc.setId(menu.getUnid());
        mc.setMainAppUnid(mainAppUnid);
        mc.setText(menu.getName());
        mc.setRecType(1);
        mc.setResourceType(1);
        mc.setCurChildren(menu.getChildrens());
        mc.setSubAppUnid(subAppUnid);
        mc.setRelUnid(menu.getRelsourceUnid());
        int version = StringUtils.isEmpty(menu.getVersion()) ? 0 : Integer
                .parseInt(menu.getVersion());
        mc.setVersion(version);
        mc.setModify("1".equals(menu.getModified()) ? true : false);// 是否经过改动
        if (menu.getMenuItems() != null) {
            mc.setLeaf(false);
        } else {
            mc.setLeaf(true);
        }
        return mc;
    }

    /**
     * 将菜单目录列表转换为集合树
     * 
     * @param itemList
     *            菜单目录
     * @return
     */
    private List<MenuCompareTree> menuItemListToTree(List<MenuItem> itemList,
            String mainAppUnid, String appUnid) {

        // Null or empty input yields null rather than an empty list, and that is what getTreeList
        // receives for an absent side.
        if (itemList == null || itemList.isEmpty()) {
            return null;
        }

        List<MenuCompareTree> treeList = new ArrayList<MenuCompareTree>();

        for (MenuItem item : itemList) {
            treeList.add(menuItemToTree(item, mainAppUnid, appUnid));
        }
        return treeList;
    }

    /**
     * Same mapping as menuRootToTree but with recType 2, plus the module flag for type "01"; a
     * null item yields null, which setMenuItemTree then passes on as a null sub-system parent.
     */
    private MenuCompareTree menuItemToTree(MenuItem menuItem,
            String mainAppUnid, String appUnid) {
        if (menuItem == null) {
            return null;
        }
        MenuCompareTree mc = new MenuCompareTree();
        mc.setId(menuItem.getUnid());
        mc.setMainAppUnid(mainAppUnid);
        mc.setText(menuItem.getName());
        mc.setRecType(2);
        mc.setResourceType(1);
        mc.setCurChildren(menuItem.getChildrens());
        mc.setSubAppUnid(appUnid);
        mc.setRelUnid(menuItem.getRelsourceUnid());
        if (StringUtils.isNotEmpty(menuItem.getType())
                && menuItem.getType().equals("01")) {
            mc.setMenuTypeIsModule(true);
        }

        int version = StringUtils.isEmpty(menuItem.getVersion()) ? 0 : Integer
                .parseInt(menuItem.getVersion());
        mc.setVersion(version);
        mc.setModify("1".equals(menuItem.getModified()) ? true : false);// 是否经过改动
        if (menuItem.getMenuItems() != null) {
            mc.setLeaf(false);
        } else {
            mc.setLeaf(true);
        }

        return mc;
    }

    /**
     * 获取模块树
     * 
     * @param mainItem
     *            主系统菜单项
     * @param subItem
     *            子系统关联的菜单项
     * @param mainAppUnid
     *            主系统unid
     * @param subAppUnid
     *            子系统unid
     * @return
     */
    private List<MenuCompareTree> getModuleTree(MenuItem mainItem,MenuItem subItem,
            String mainAppUnid, String subAppUnid) {

        // 主系统基础模块unid
        String mainUnid = mainItem.getContent();
        // The menu item's content holds the main module's unid; without it there is no module to
        // compare and null is returned.
        if (StringUtils.isEmpty(mainUnid)) {
            return null;
        }

        List<MenuCompareTree> mainList = null;
        MenuCompareTree mainModuleTree = null;
        
        Module mainModule = null;

        ModuleApi mApi = new ModuleApi();
        mainModule = mApi.getModule(mainUnid, session);
        //注册的子系统都为基础模块，如为自建模块，不参与比较。
        if (mainModule != null) {
            // A module of type "02" or with no owning app is skipped entirely, and the menu item
            // then keeps no module children.
            if(mainModule.getType().equals("02")||StringUtils.isEmpty(mainModule.getBelongToApp())){
                return null;
            }
            mainModuleTree = moduleToTree(mainModule, mainAppUnid, subAppUnid);
            mainList = new ArrayList<MenuCompareTree>();
            mainList.add(mainModuleTree);
        }
                

        // 子系统基础模块unid
        String subModuleUnid = PushUtils.getConvertModuleUnid(mainUnid,subAppUnid);
        String subUnid = subItem.getContent();
        // The unid from PushUtils.getConvertModuleUnid is used whenever it is non-empty; otherwise
        // the sub item's own content is used.
        if(StringUtils.isNotEmpty(subModuleUnid)){
            if(!subModuleUnid.equals(subUnid)){
                subUnid = subModuleUnid;
            }
        }
        Module subModule = null;
        MenuCompareTree subModuleTree = null;
        List<MenuCompareTree> subList = new ArrayList<MenuCompareTree>();
        // When no sub module unid is known, subList stays empty and getTreeList sees only the main
        // side.
        if(StringUtils.isNotEmpty(subUnid)){
            subModule = mApi.getModule(subUnid, session);
            subModuleTree = moduleToTree(subModule, mainAppUnid, subAppUnid);
            if (subModuleTree != null) {
                subList.add(subModuleTree);
            }
        }

        // 将基础模块转为集合树项目
        List<MenuCompareTree> mainTreeList = CompareUtil.getTreeList(mainList,
                subList);
        
        if (mainTreeList == null || mainTreeList.isEmpty()) {
            return null;
        }
        
        //判断是否还要继续走子结点
        boolean isContinue = false;
        // Every returned module node is placed under the sub-system menu item, with parent type 2
        // (a menu item), the sub item's unid and the sub item's content.
        for(MenuCompareTree tree:mainTreeList){
            tree.setSubAppFatherType(2);
            tree.setSubAppFatherUnid(subItem.getUnid());
            tree.setSubAppFatherContent(subItem.getContent());
            if ((tree.getState() == 1)
                    || (tree.getState() == 2)) {
                continue;
            }
            isContinue = true;
        }
        // If every module node is in state 1 or 2 there is nothing present on both sides to
        // descend into, so the list is returned without items.
        if(!isContinue){
            return mainTreeList;
        }

        List<ModuleItem> mainItems = null;
        if (mainModule != null) {
            // 获取主系统菜单下的目录
            mainItems = mainModule.getModuleItems();
        }
        List<ModuleItem> subItems = null;
        if (subModule != null) {
            // 获取子系统菜单下的目录
            subItems = subModule.getModuleItems();           
        }
        // A separate node built from the sub module serves only as the sub-system parent for the
        // module items.
        MenuCompareTree subTc = moduleToTree(subModule, mainAppUnid,
                subAppUnid);
        // Module items hang under the main module node when it exists, otherwise under the sub
        // module node.
        setModuleItemTree(mainModuleTree==null?subModuleTree:mainModuleTree,subTc, mainItems, subItems, mainAppUnid,
                subAppUnid);
        
        return mainTreeList;
    }

    /**
     * 获取模块项集合树(第一层目录改变的情况)
     * 
     * @param mainTree
     *            主系统菜单目录集合树节点
     * @param subTree
     *            子系统摆单目录集合树节点
     * @param mainModuleItems
     *            主系统菜单目录下的菜单项
     * @param subModuleItems
     *            子系统菜单目录下的菜单项
     * @param mainAppUnid
     *            主系统unid
     * @param subAppUnid
     *            子系统unid
     */
    private void setModuleItemTree(MenuCompareTree mainTree,MenuCompareTree subTree,
            List<ModuleItem> mainModuleItems, List<ModuleItem> subModuleItems,
            String mainAppUnid, String subAppUnid) {

        // Mirrors setMenuItemTree for module items but has no module branch: both levels are
        // paired, attached under mainTree, and recursed into where an item exists on both sides.
        List<MenuCompareTree> mainChildren = this.moduleItemListToTree(
                mainModuleItems, mainAppUnid, subAppUnid);
        List<MenuCompareTree> subChildren = this.moduleItemListToTree(
                subModuleItems, mainAppUnid, subAppUnid);
        // 将主菜单和子菜单目录转化为集合树,
        List<MenuCompareTree> childrenTreeList = CompareUtil.getTreeList(
                mainChildren, subChildren);

        if (childrenTreeList == null || childrenTreeList.isEmpty()) {
            return;
        }

        mainTree.setChildren(childrenTreeList);
        for (MenuCompareTree tree : childrenTreeList) {
            //将父节点的信息存入子节点，方便后续推送
            tree.setSubAppFatherType(mainTree.getRecType());
            tree.setSubAppFatherUnid(subTree.getId());
            tree.setSubAppFatherContent(subTree.getCurChildren());
            
            // 递归处理菜单项
            if ((tree.getState() != 1)
                    && (tree.getState() != 2)) {
                // Matching follows the menu rule: the main item by unid, the sub item by a
                // relsource unid equal to that unid.
                ModuleItem mainItem = getMainModuleItem(tree.getId(),
                        mainModuleItems);
                ModuleItem subItem = getSubModuleItem(tree.getId(),
                        subModuleItems);
                tree.setSubUnid(subItem.getUnid());
                List<ModuleItem> mainItemList = null;
                if (mainItem != null) {
                    mainItemList = mainItem.getModuleItems();
                }

                List<ModuleItem> subItemList = null;
                if (subItem != null) {
                    subItemList = subItem.getModuleItems();
                }

                if (mainItemList == null && subItemList == null) {
                    continue;
                }
                // The sub item's node becomes the sub-system parent for the next level down.
                MenuCompareTree subTc = moduleItemToTree(subItem, mainAppUnid,
                        subAppUnid);
                setModuleItemTree(tree ,subTc,mainItemList, subItemList,
                        mainAppUnid, subAppUnid);
            }
        }
    }

    /**
     * 将模块实体根节点转换为关联树实体节点
     * 
     * @param module
     *            模块实体
     * @param mainAppUnid
     *            主系统unid
     * @param subAppUnid
     *            子系统unid
     * @return
     */
    private MenuCompareTree moduleToTree(Module module, String mainAppUnid,
            String subAppUnid) {
        // recType 3, and the displayed text gets a "(模块)" suffix; version, modify and leaf follow
        // the same rules as the menu converters.
        if (module == null) {
            return null;
        }
        MenuCompareTree mc = new MenuCompareTree();
        mc.setId(module.getUnid());
        mc.setMainAppUnid(mainAppUnid);
        mc.setText(module.getName() + "(模块)");
        mc.setRecType(3);
        mc.setResourceType(1);
        mc.setSubAppUnid(subAppUnid);
        mc.setRelUnid(module.getRelsourceUnid());
        mc.setCurChildren(module.getChildrens());
        int version = StringUtils.isEmpty(module.getVersion()) ? 0 : Integer
                .parseInt(module.getVersion());
        mc.setVersion(version);
        mc.setModify("1".equals(module.getModified()) ? true : false);// 是否经过改动
        if (module.getModuleItems() != null) {
            mc.setLeaf(false);
        } else {
            mc.setLeaf(true);
        }
        return mc;
    }

    /**
     * 将模块目录列表转换为集合树
     * 
     * @param itemList
     *            模块目录
     * @return
     */
    private List<MenuCompareTree> moduleItemListToTree(
            List<ModuleItem> itemList, String mainAppUnid, String appUnid) {

        // Null or empty lists map to null, as in menuItemListToTree.
        if (itemList == null || itemList.isEmpty()) {
            return null;
        }

        List<MenuCompareTree> treeList = new ArrayList<MenuCompareTree>();

        for (ModuleItem item : itemList) {
            treeList.add(moduleItemToTree(item, mainAppUnid, appUnid));
        }
        return treeList;
    }

    private MenuCompareTree moduleItemToTree(ModuleItem item,
            String mainAppUnid, String subAppUnid) {
        // recType 4 for module items; otherwise the field mapping matches moduleToTree, without
        // the text suffix.
        if (item == null) {
            return null;
        }
        MenuCompareTree mc = new MenuCompareTree();
        mc.setId(item.getUnid());
        mc.setMainAppUnid(mainAppUnid);
        mc.setText(item.getName());
        mc.setRecType(4);
        mc.setResourceType(1);
        mc.setSubAppUnid(subAppUnid);
        mc.setRelUnid(item.getRelsourceUnid());
        mc.setCurChildren(item.getChildrens());

        int version = StringUtils.isEmpty(item.getVersion()) ? 0 : Integer
                .parseInt(item.getVersion());
        mc.setVersion(version);
        mc.setModify("1".equals(item.getModified()) ? true : false);// 是否经过改动

        if (item.getModuleItems() != null) {
            mc.setLeaf(false);
        } else {
            mc.setLeaf(true);
        }

        return mc;
    }

    /**
     * 获取主系统模块项
     * 
     * @param unid
     *            unid
     * @param moduleItems
     *            模块项集合
     * @return
     */
    private ModuleItem getMainModuleItem(String unid,
            List<ModuleItem> moduleItems) {
        // Returns the first item with a matching unid, or null.
        for (ModuleItem item : moduleItems) {
            if (item.getUnid().equals(unid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 获取子系统模块项
     * 
     * @param relUnid
     *            relunid
     * @param moduleItems
     *            模块项集合
     * @return
     */
    private ModuleItem getSubModuleItem(String relUnid,
            List<ModuleItem> moduleItems) {
        // Items whose relsource unid is null are skipped; returns the first match or null.
        for (ModuleItem item : moduleItems) {
            if ((item.getRelsourceUnid()!=null)&&(item.getRelsourceUnid().equals(relUnid))) {
                return item;
            }
        }
        return null;
    }

    /**
     * 清除根节点下无变化资源节点
     * 
     * @param tree
     * @return
     */
    private MenuCompareTree removeChildren(MenuCompareTree tree) {

        // Prunes depth-first: a node in state 999 is dropped when it has no children, checked both
        // before and after its children are pruned. Example: root 999 with children A (state 1)
        // and B (999, no children) keeps A, drops B and is itself kept; if A were also 999 without
        // children, the root would be dropped too.
        if (tree.getState() == 999
                && (tree.getChildren() == null || tree.getChildren().isEmpty())) {
            return null;
        }
        if (tree.getChildren() != null) {
            List<MenuCompareTree> newTreeList = new ArrayList<MenuCompareTree>();
            for (MenuCompareTree mTree : tree.getChildren()) {
                MenuCompareTree tree2 = removeChildren(mTree);
                if (tree2 != null) {
                    // removeChildren returns either its argument or null, so mTree and tree2 are
                    // the same node here.
                    newTreeList.add(mTree);
                }
            }
            tree.setChildren(newTreeList);
        }
        if (tree.getState() == 999
                && (tree.getChildren() == null || tree.getChildren().isEmpty())) {
            return null;
        }
        return tree;

    }
    
    private boolean isHaveChildren(MenuCompareTree tree){
        // True as soon as this node or any descendant has a state other than 999, and a 999 node
        // without children gives false. Example: a 999 root with a 999 child whose own child is in
        // state 2 gives true.
        if(tree.getState()!=999){
            return true;
        }else if(tree.getChildren()!=null){
            for(MenuCompareTree mTree:tree.getChildren()){
                boolean isContinue = isHaveChildren(mTree);
                if(isContinue){
                    return isContinue;
                }
            }
        }else{
            tree = null;
            return false;
        }
        return false;
    }

}
