/*
 * Computes, without running them, the SQL statements that bring an application's menu root, menu
 * leaves, modules and module items in line with the application's current managed objects. build
 * compares the manager unids stored in the existing module records with the current ones, splits
 * them into add, delete and update sets, and collects SQL from BuildAdd, BuildDelete and
 * BuildUpdate in that order into a MenuBuildBean. Several helpers return a list whose last element
 * is not SQL but a comma-joined unid string, or a "children:modules" pair, which the caller
 * removes before using the rest. The bean also carries comma-joined unid strings that name the
 * records to refresh in cache. During build every lookup uses the one JdbcTemplate that build
 * opens and closes.
 */
package com.pelnetro.ucap.admin.build.wrapper;

import com.pelnetro.ucap.admin.build.bean.MenuBuildBean;
import com.pelnetro.ucap.admin.build.bean.ModuleMenuRef;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.manager.Managers;
import com.pelnetro.ucap.manager.ManagersManager;
import com.pelnetro.ucap.platform.authorized.menu.Menu;
import com.pelnetro.ucap.platform.authorized.menu.MenuItem;
import com.pelnetro.ucap.platform.authorized.menu.MenuItemManager;
import com.pelnetro.ucap.platform.authorized.module.Module;
import com.pelnetro.ucap.platform.authorized.module.ModuleItem;
import com.pelnetro.ucap.platform.authorized.module.ModuleItemManager;
import com.pelnetro.ucap.platform.authorized.scheme.Scheme;
import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MenuBuild {
	private final static Log LOG = LogFactory.getLog(MenuBuild.class);
	/**
	 * Name given to a menu root that BuildAdd creates when the application has no scheme yet.
	 */
	private static final String MENU_ROOT_NAME = "应用系统菜单";
	public MenuBuild(){}
	/**
	 * 菜单构建
	 * @param request
	 */
	public MenuBuildBean build(UcapRequest request){
		// Receives the add, delete and update statements in that order, which is the order the
		// returned bean lists them.
		List<String> listSql = new ArrayList<String>();
		String appUnid = request.getParameter("appUnid");
		// This one template is opened here, passed to every helper, and closed in the finally
		// block.
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		MenuBuildBean mbb = null;
		try {
			jt.open();
			// One entry per existing module whose children point to a module item root that
			// carries a manager unid.
			List<ModuleMenuRef> list = getModuleMenuRefList(appUnid, jt);
			Map<String, Managers> newManagersMap = getNewManagers(appUnid, jt);
			List<String> oldManagersUnids = getOldManagers(list);
			// The key set is copied because getThreeStateUnids empties its input lists of shared
			// unids; for new {A,B} and old {B,C} it yields add [A], del [C], update [B].
			Map<String, List<String>> threeStateUnids =getThreeStateUnids(new ArrayList<String>(newManagersMap.keySet()), oldManagersUnids);
			List<String> addUnids = threeStateUnids.get("add");
			List<String> delUnids = threeStateUnids.get("del");
			List<String> updateUnids = threeStateUnids.get("update");
			
			/**
			 * 添加的时候需要用到
			 */
			List<String> addList = new ArrayList<String>();
			/**
			 * 用来缓存数据到内存中
			 */
			String cacheMenuItemUnids = "";
			// Cache strings start empty and are overwritten by whichever phases run.
			String cacheModuleUnids = "";
			String cacheMenuRootUnids = "";
			String cacheModuleItemRootUnids = "";
			/**
			 * 更新的时候用到
			 */
			List<String> updateList = new ArrayList<String>();
			/**
			 * 删除的时候用到
			 */
			List<String> deleteList = new ArrayList<String>();
			
			/**
			 * 菜单构建
			 */
			Scheme s = getSchemeByApp(appUnid, jt);
			// The add phase runs first so its menu-leaf and module strings can be handed to the
			// delete phase.
			if(addUnids.size()>0){
				Map<String, Object> resultMap = BuildAdd(newManagersMap, addUnids, s, jt, appUnid);
				addList = (List<String>) resultMap.get("listSql");
				cacheMenuItemUnids = (String) resultMap.get("cacheMenuItemUnids");
				cacheModuleUnids = (String) resultMap.get("cacheModuleUnids");
				cacheMenuRootUnids = (String) resultMap.get("cacheMenuRootUnids");
				listSql.addAll(addList);
			}
			if(delUnids.size()>0){
				// Passing the add phase's strings lets deletion trim the already extended children
				// list instead of the stored one.
				deleteList = 	BuildDelete(delUnids,list, s.getMenuUnid(), cacheMenuItemUnids, cacheModuleUnids, jt);
				// The last element is the "children:modules" cache pair; the -1 limit keeps an
				// empty trailing field, so "a,b:" splits into "a,b" and "".
				String cacheData = deleteList.get(deleteList.size()-1);
				if(cacheData!=null){
					String[] cacheDateArray = cacheData.split(":", -1);
					cacheMenuItemUnids = cacheDateArray[0];
					cacheModuleUnids = cacheDateArray[1];
				}
				// Without an add phase the root to refresh is the scheme's existing menu root.
				if(StringUtils.isEmpty(cacheMenuRootUnids)){
					cacheMenuRootUnids = s.getMenuUnid();
				}
				// The cache pair is dropped so only SQL reaches listSql.
				deleteList.remove(deleteList.size()-1);
				listSql.addAll(deleteList);
			}
			
			if(updateUnids.size()>0){
				updateList = BuildUpdate(newManagersMap, updateUnids, jt, list);
				// Records which module item roots the update phase may rewrite.
				cacheModuleItemRootUnids = getUpdateModuleItemRoot(list, updateUnids);
				listSql.addAll(updateList);
			}
			
			/**
			 * 构建完成，返回sql列表
			 */
			mbb = new MenuBuildBean();
			// Statements are only returned here, not executed.
			mbb.setSqlList(listSql);
			/**
			 * 设置存放缓存的参数
			 */
			Map<String, String> map = new HashMap<String, String>();
			map.put("cacheModuleUnids", cacheModuleUnids);
			map.put("cacheMenuItemUnids", cacheMenuItemUnids);
			map.put("cacheMenuRootUnids", cacheMenuRootUnids);
			map.put("cacheModuleItemRootUnids", cacheModuleItemRootUnids);
			mbb.setTypeUnids(map);
		}catch(Exception ex){
			LOG.debug(ex);
		}finally{
			jt.close();
		}
		return mbb;
	}
	
	/**
	 * 添加对象的菜单构建
	 * @param newManagersMap 当前应用系统中最新的对象map集合
	 * @param addUnids 添加的对象unid
	 * @param s 界面方案
	 * @param jt
	 * @param appUnid 应用系统主键
	 * @return
	 */
	public  Map<String,Object> BuildAdd(Map<String, Managers> newManagersMap,
			List<String> addUnids,Scheme s,JdbcTemplate jt,String appUnid){
		// Result keys are listSql, cacheModuleUnids, cacheMenuItemUnids and cacheMenuRootUnids,
		// read back by build.
		Map<String, Object> map = new HashMap<String, Object>();
		List<String> listSql = new ArrayList<String>();
		List<String> moduleUnids = new ArrayList<String>();
		String menuRootUnid = "";
		String homePageUnid = "";
		// With a scheme its menu root is reused and updated; without one a new root unid is
		// generated and the root is inserted later.
		boolean isCreateRoot = false;
		if(s!=null){
			isCreateRoot = false;
			menuRootUnid = s.getMenuUnid();
		}else{
			isCreateRoot = true;
			UNIDGenerate unidg = new UNIDGenerate();
			menuRootUnid = unidg.getUnid();
		}
		
		// Fills moduleUnids in addUnids order; createMenuLeaf pairs each leaf with a module by
		// that same index.
		List<String> moduleAndItemSql = createModuleAndModuleItem(newManagersMap, addUnids, jt, moduleUnids,appUnid);
		List<String> listMenuLeafSql =createMenuLeaf(newManagersMap, addUnids, moduleUnids);
		// The last element is the comma list of new menu leaf unids.
		String allMenuLeaf = listMenuLeafSql.get(listMenuLeafSql.size()-1);
		// A new root also gets a home-page leaf placed first, so leaves "L1,L2" become "H,L1,L2".
		if(isCreateRoot){
			UNIDGenerate unidg = new UNIDGenerate();
			homePageUnid = unidg.getUnid();
			allMenuLeaf = homePageUnid+","+allMenuLeaf;
			String homeSql = createHomePageMenuItem(homePageUnid);
			listSql.add(homeSql);
		}else{
			// An existing root keeps its stored children and gets the new leaves appended, e.g.
			// "X" plus "L1,L2" gives "X,L1,L2".
			Menu menuRoot = getMenuRootByUnid(s.getMenuUnid(), jt);
			String children = menuRoot.getChildrens();
			allMenuLeaf = StringUtils.isEmpty(children)?allMenuLeaf:children+","+allMenuLeaf;
			menuRoot.setChildrens(allMenuLeaf);
			JSONObject json = JSONObject.fromObject(menuRoot);
			// The update excludes the menuItems property from the generated columns.
			String sql = BeanManager.getUpdateSql(json, "mroot_", "ucap_menu_root", "mroot_unid", menuRoot.getUnid(), "menuItems");
			listSql.add(sql);
		}
		
		if(isCreateRoot){
			String menuRootSql =  createMenuRoot(menuRootUnid, allMenuLeaf);
			listSql.add(menuRootSql);
		}
		// The children string is removed so only insert SQL is added.
		listMenuLeafSql.remove(listMenuLeafSql.size()-1);
		listSql.addAll(listMenuLeafSql);
		// Resulting order: root update or home-page insert, root insert, menu leaves, module items
		// and modules, then the scheme insert.
		listSql.addAll(moduleAndItemSql);
		
		
		if(isCreateRoot){
			String sql = getSchemeSql(menuRootUnid, appUnid);
			listSql.add(sql);
		}
		/**
		 * 保存添加的模块unid，用于刷新缓存
		 */
		String addModuleUnids = StringUtil.toString(moduleUnids, false);
		// The database still holds only the previous modules, since the new SQL has not run, so
		// their unids are appended to the new ones.
		List<Module> cacheList = getModuleByAppUnid(appUnid, jt);
		if(cacheList.size()>0){
			List<String> moduleUnidList = new ArrayList<String>();
			for(Module cacheModule:cacheList){
				moduleUnidList.add(cacheModule.getUnid());
			}
			addModuleUnids = addModuleUnids+","+StringUtil.toString(moduleUnidList, false); 
		}
		map.put("cacheModuleUnids", addModuleUnids);
		map.put("cacheMenuItemUnids", allMenuLeaf);
		map.put("cacheMenuRootUnids", menuRootUnid);
		map.put("listSql", listSql);
		return map;
	}
	
	/**
	 * 更新对应系统的菜单构建
	 * @param map 当前应用系统中最新的对象map集合
	 * @param updateUnids 需要更新的对象unid
	 * @param jt
	 * @return
	 */
	
	public List<String> BuildUpdate(Map<String, Managers> map,
			List<String> updateUnids,JdbcTemplate jt,List<ModuleMenuRef> listModuleMenuRef){
		List<String> sqlList = new ArrayList<String>();
		for(String update:updateUnids){
			// Update unids come from both the new map and the existing refs, so both lookups find
			// an entry.
			Managers m = map.get(update);
			ModuleMenuRef mmr = getModuleMenuRef(listModuleMenuRef, update);
			// Keys are view unids taken from module item contents; the map is null when the root
			// had no children.
			Map<String, ModuleItem> oldViewUnidMap = mmr.getMap();
			if(oldViewUnidMap==null){
				oldViewUnidMap = new HashMap<String, ModuleItem>();
			}
			List<View> newViews = getViewByManager(m, jt);
			List<String> newViewsUnids = new ArrayList<String>();
			Map<String, View> newViewUnidMap = new HashMap<String, View>();
			for(View v:newViews){
				newViewsUnids.add(v.getUnid());
				newViewUnidMap.put(v.getUnid(), v);
			}
			List<String> oldViewUnidList = new ArrayList<String>(oldViewUnidMap.keySet());
			// Here add means views with no module item yet and del means module items whose view
			// is gone; the update part is not used.
			Map<String, List<String>> allViewsMap =  getThreeStateUnids(newViewsUnids, oldViewUnidList);
			List<String> addViewUnids = allViewsMap.get("add");
			List<String> delViewUnids = allViewsMap.get("del");
			List<View> addViewList = new ArrayList<View>();
			for(String s:addViewUnids){
				addViewList.add(newViewUnidMap.get(s));
			}
			ModuleItem moduleItemRoot = mmr.getModuleItemRoot();
			boolean isUpdate = false;
			//拼装新增对象右键所在的节点
			if(addViewList.size()>0){
				List<String> resultList = createModuleItemLeaf(addViewList);
				String oldChildrens = moduleItemRoot.getChildrens();
				String newChildrens = resultList.get(resultList.size()-1);
				moduleItemRoot.setChildrens(StringUtils.isEmpty(oldChildrens)?newChildrens:oldChildrens+","+newChildrens);
				resultList.remove(resultList.size()-1);
				sqlList.addAll(resultList);
				isUpdate = true;
			}
			//删除右键所在的节点
			if(delViewUnids.size()>0){
				String delChildrenUnids = getDeleteModuleItemLeafUnids(mmr, delViewUnids);
				String curChildren = delUnids(moduleItemRoot.getChildrens(), delChildrenUnids);
				moduleItemRoot.setChildrens(curChildren);
				String [] delUnids = delChildrenUnids.split(",");
				for(String unid:delUnids){
					String sql = BeanManager.getDeleteSql("ucap_module_leaf", "leaf_unid", unid);
					sqlList.add(sql);
				}
				
				isUpdate = true;
			}
			// The root is rewritten only when its children changed; display and the listed
			// properties are left out of the update.
			if(isUpdate){
				JSONObject json = JSONObject.fromObject(moduleItemRoot);
				json.remove("display");
				String sql = BeanManager.getUpdateSql(json, "leaf_", "ucap_module_leaf", "leaf_unid", moduleItemRoot.getUnid(), "moduleItems,leaf,contents_Cn_,handler,moduleUnid_Cn_,useScopes,unuseScopes");
				sqlList.add(sql);
			}
		}
		return sqlList;
	}

	/**
	 * 删除对象的菜单构建
	 * @param delUnids
	 * @param list
	 * @param menuRootUnid
	 * @param currentMenuItemUnids
	 * @param currentModuleUnids
	 * @param jt
	 * @return
	 */
	
	private List<String> BuildDelete(List<String> delUnids,
			List<ModuleMenuRef> list,String menuRootUnid,String currentMenuItemUnids,String currentModuleUnids,JdbcTemplate jt) {
		List<String> resultList = new ArrayList<String>();
		// When the add phase produced no module string, the list is rebuilt from every existing
		// ref's module root.
		if(StringUtils.isEmpty(currentModuleUnids)){
			List<String> moduleUnidList = new ArrayList<String>();
			for(ModuleMenuRef mmr:list){
				moduleUnidList.add(mmr.getModuleRoot().getUnid());
			}
			currentModuleUnids = StringUtil.toString(moduleUnidList, false);
		}
		
		String delChildrenUnid = "";
		// For each removed manager, deletes its module item leaves, its module, its menu leaf and
		// its module item root.
		for(ModuleMenuRef mmr:list){
			if(delUnids.contains(mmr.getManagersUnid())){
				Module moduleRoot = mmr.getModuleRoot();
				ModuleItem moduleItemRoot = mmr.getModuleItemRoot();
				MenuItem menuItem = mmr.getMenuLeaf();
				String childrens = moduleItemRoot.getChildrens();
				// Unids collect with a trailing comma; String.split in delUnids drops the trailing
				// empty element.
				delChildrenUnid += menuItem.getUnid()+",";
				String mDeleteSql = BeanManager.getDeleteSql("ucap_module", "module_unid", moduleRoot.getUnid());
				String mIDeleteSql = BeanManager.getDeleteSql("ucap_menu_leaf", "leaf_unid", menuItem.getUnid());
				String moIRDeleteSql = BeanManager.getDeleteSql("ucap_module_leaf", "leaf_unid", moduleItemRoot.getUnid());
				if(StringUtils.isNotEmpty(childrens)){
					String [] mChildrens = childrens.split(",");
					for(String s:mChildrens){
						String moIDeleteSql = BeanManager.getDeleteSql("ucap_module_leaf", "leaf_unid", s);
						resultList.add(moIDeleteSql);
					}
				}
				
				resultList.add(mDeleteSql);
				resultList.add(mIDeleteSql);
				resultList.add(moIRDeleteSql);
				
				// Keeps the module cache string free of deleted modules.
				if(StringUtils.isNotEmpty(currentModuleUnids)){
					currentModuleUnids = delUnids(currentModuleUnids,moduleRoot.getUnid());
				}
			}
		}
		
		Menu m = getMenuRootByUnid(menuRootUnid, jt);
		String childs = "";
		// Prefers the add phase's children string, which already holds the new leaves, over the
		// stored one.
		if(StringUtils.isNotEmpty(currentMenuItemUnids)){
			childs = delUnids(currentMenuItemUnids, delChildrenUnid);
		}else{
			childs = delUnids(m.getChildrens(), delChildrenUnid);
		}
		m.setChildrens(childs);
		JSONObject json = JSONObject.fromObject(m);
		String sql = BeanManager.getUpdateSql(json, "mroot_", "ucap_menu_root", "mroot_unid", m.getUnid(), "menuItems");
		resultList.add(sql);
		// Appended last as a colon-separated pair; build splits and removes it.
		String cacheData = childs+":"+currentModuleUnids;
		resultList.add(cacheData);
		return resultList;
	}
	
	/**
	 * 从list集合中查找ModuleMenuRef对象
	 * @param listModuleMenuRef
	 * @param update
	 * @return 无则返回null
	 */
	private ModuleMenuRef getModuleMenuRef(
			List<ModuleMenuRef> listModuleMenuRef, String update) {
		// Linear search matching on manager unid.
		for(ModuleMenuRef mmr:listModuleMenuRef){
			if(StringUtils.equals(mmr.getManagersUnid(), update)){
				return mmr;
			}
		}
		return null;
	}

	/**
	 * 获取在OAView中删除的选项在模块对象中的主键
	 * @param mmr
	 * @param delViewUnids 在OAView删除选项所在的主键
	 * @return 模块描述对象主键
	 */
	public String getDeleteModuleItemLeafUnids(ModuleMenuRef mmr,List<String> delViewUnids){
		String s = "";
		Map<String, ModuleItem> map = mmr.getMap();
		// Example: map {v1→leaf A, v2→leaf B} with delViewUnids [v2] returns "B"; the trailing
		// comma is cut below.
		for(Map.Entry<String, ModuleItem> entry:map.entrySet()){
			if(delViewUnids.contains(entry.getKey())){
				s += entry.getValue().getUnid()+",";
			}
		}
		if(StringUtils.isNotEmpty(s)){
			s = s.substring(0,s.length()-1);
		}
		return s;
	}
	/**
	 * 在childrens中删除delChildrenUnids选项
	 * 删除过程中只支持递减删除，不支持递增删除
	 * @param childrens
	 * @param delChildrenUnids
	 * @return
	 */
	public String delUnids(String childrens,String delChildrenUnids){
		// With nothing to remove the input is returned unchanged.
		if(delChildrenUnids==null||"".equals(delChildrenUnids)){
			return childrens;
		}
		// Each unid is widened with a neighbouring comma before removal: from "a,b,c", "a" becomes
		// "a," giving "b,c", and "b" becomes ",b" giving "a,c"; a unid equal to the whole string
		// is removed as is, giving "".
		String []delunids = delChildrenUnids.split(",");
		for(String s:delunids){
			if(!childrens.equals(s)){
				if(childrens.startsWith(s)){
					s = s+",";
				}else{
					s = ","+s;
				}
			}
			
			// StringUtils.remove drops every occurrence of the widened text.
			childrens = StringUtils.remove(childrens,s);
		}
		return childrens;
	}
	
	
	/**
	 * Single quotes in the value are doubled so it stays inside the SQL literal; the same is done
	 * in every lookup below.
	 */
	public Scheme getSchemeByApp(String appUnid,JdbcTemplate jt){
		String sql = "select * from ucap_scheme u where u.scheme_belong_to_app='"+StringUtils.replace(appUnid, "'", "''")+"'";
		Scheme  scheme = null;
		try {
			List<Map<String,String>> mapList = jt.queryForList(sql);
			// Only the first matching row is used and display settings are fixed values; null is
			// returned when there is no row.
			if(mapList.size()>0){
				Map<String, String> map = mapList.get(0);
				scheme = new Scheme();
				scheme.setUnid(map.get("scheme_unid"));
				scheme.setMenuUnid(map.get("scheme_menu_unid"));
				scheme.setBelongToApp(map.get("scheme_belong_to_app"));
				scheme.setName(map.get("scheme_name"));
				scheme.setStyle("1");
				scheme.setDisplayLogo(true);
				scheme.setMenuStyle("01");
				scheme.setNavigationType("1");
				scheme.setWidth(0);
				scheme.setOpendocType("00");
				scheme.setNewdocType("00");
				scheme.setPunid(scheme.getUnid());
				scheme.setOpenStyle("01");
				scheme.setIndexType("01");
			}
		} catch (SQLException e) {
			LOG.debug(e);
			// Unlike the other lookups, a query failure is rethrown as a RuntimeException.
			throw new RuntimeException(e);
		}
		return scheme;
	}
	/**
	 * Returns null when there is no row or the query fails, the failure being logged.
	 */
	public Menu getMenuRootByUnid(String unid,JdbcTemplate jt){
		String sql = "select * from ucap_menu_root u where u.mroot_unid='"+StringUtils.replace(unid, "'", "''")+"'";
		Menu menu = null;
		try {
			List<Map<String,String>> mapList = jt.queryForList(sql);
			if(mapList.size()>0){
				Map<String, String> map = mapList.get(0);
				menu = new Menu();
				menu.setUnid(map.get("mroot_unid"));
				menu.setChildrens(map.get("mroot_childrens"));
				menu.setName(map.get("mroot_name"));
				menu.setPunid(map.get("mroot_punid"));
			}
		} catch (SQLException e) {
			LOG.debug(e);
		}
		return menu;
	}
	/**
	 * Builds a new scheme with a fresh unid and its own unid as parent, using the settings also
	 * applied in getSchemeByApp.
	 */
	public String getSchemeSql(String menuUnid,String belongToApp){
		String sql = "";
		Scheme sm = new Scheme();
		UNIDGenerate unidg = new UNIDGenerate();
		sm.setUnid(unidg.getUnid());
		sm.setName("应用系统菜单界面方案");
		sm.setStyle("1");
		sm.setDisplayLogo(true);
		sm.setMenuStyle("01");
		sm.setMenuUnid(menuUnid);
		sm.setNavigationType("1");
		sm.setWidth(0);
		sm.setOpendocType("00");
		sm.setNewdocType("00");
		sm.setPunid(sm.getUnid());
		sm.setBelongToApp(belongToApp);
		sm.setOpenStyle("01");
		sm.setIndexType("01");
		JSONObject json = JSONObject.fromObject(sm);
		sql = BeanManager.getInsertSql(json, Scheme.FIELD_PREFIX, Scheme.TABLE_NAME, "");
		return sql;
	}
	/**
	 * Type "04" leaf whose content is a script call; the leaf property and the listed fields are
	 * left out of the insert.
	 */
	public String createHomePageMenuItem(String menuItemUnid){
		MenuItem item = new MenuItem();
		item.setUnid(menuItemUnid);
		item.setPunid(menuItemUnid);
		item.setName("首页");
		item.setType("04");
		item.setContent("ucapCommonFun.indexOpen.openMainPage();");
		JSONObject json = JSONObject.fromObject(item);
		json.remove("leaf");
		return BeanManager.getInsertSql(json, "leaf_", "ucap_menu_leaf", "menuItems,leaf,content_Cn_,handler");
	}
	/**
	 * Root is its own parent and its children string is stored as given.
	 */
	public String createMenuRoot(String menuUnid,String childrens){
		Menu menuRoot = new Menu();
		menuRoot.setName(MENU_ROOT_NAME);
		menuRoot.setUnid(menuUnid);
		menuRoot.setChildrens(childrens);
		menuRoot.setPunid(menuUnid);
		JSONObject json = JSONObject.fromObject(menuRoot);
		return BeanManager.getInsertSql(json, "mroot_", "ucap_menu_root", "menuItems");
	}
	
    /**
     * Requires moduleUnids to hold at least one entry per add unid, in the same order; each leaf
     * has type "01" and content set to its module unid.
     */
    public List<String> createMenuLeaf(Map<String, Managers> map,List<String> addUnids,List<String> moduleUnids){
    	List<String> resultList = new ArrayList<String>();
    	String childrens = "";
    	int index = 0;
		for(String add:addUnids){
			Managers m = map.get(add);
			UNIDGenerate unidg = new UNIDGenerate();
			String menuItemUnid = unidg.getUnid();
			MenuItem item = new MenuItem();
			item.setUnid(menuItemUnid);
			item.setPunid(menuItemUnid);
			item.setName(m.getName());
			item.setType("01");
			item.setContent(moduleUnids.get(index++));
			JSONObject json = JSONObject.fromObject(item);
			json.remove("leaf");
			String sql = BeanManager.getInsertSql(json, "leaf_", "ucap_menu_leaf", "menuItems,leaf,content_Cn_,handler");
			childrens += menuItemUnid+",";
			resultList.add(sql);
		}
		// The trailing comma is cut, and an empty string is still appended as the last element
		// when nothing was added.
		if(StringUtils.isNotEmpty(childrens)){
			childrens = childrens.substring(0,childrens.length()-1);
		}
		resultList.add(childrens);
		return resultList;
    }
    
	public List<String> createModuleAndModuleItem(Map<String, Managers> map ,List<String> addUnids,JdbcTemplate jt,List<String> moduleUnids,String belongToApp){
		String sql = "";
		List<String> sqlList = new ArrayList<String>();
		// moduleUnids is the caller's list and gains one fresh unid per manager.
		for(String add:addUnids){
			Managers m = map.get(add);
			Module module = new Module();
			UNIDGenerate unidg = new UNIDGenerate();
			String moduleUnid = unidg.getUnid();
			moduleUnids.add(moduleUnid);
			module.setName(m.getName());
			module.setUnid(moduleUnid);
			module.setPunid(moduleUnid);
			module.setDisplayName(m.getName());
			module.setBelongToApp(belongToApp);
			module.setStyle("01");
			List<View> l = getViewByManager(m,jt);
			List<String> resultList = createAllModuleItem(module, l, m);
			// Always true, since createAllModuleItem returns at least the root insert and the root
			// unid; the module's children become that single root unid, which getModuleMenuRefList
			// reads back.
			if(resultList.size()>1){
				module.setChildrens(resultList.get(resultList.size()-1));
				resultList.remove(resultList.size()-1);
				sqlList.addAll(resultList);
			}
			JSONObject json = JSONObject.fromObject(module);
			json.remove("display");
			sql = BeanManager.getInsertSql(json, "module_", "ucap_module", "moduleItems,useScopes,unuseScopes");
			sqlList.add(sql);
		}
		return sqlList;
	}
	/**
	 * Returns the root insert, then the leaf inserts, then the root unid as last element.
	 */
	public List<String> createAllModuleItem(Module module , List<View> l,Managers m){
		List<String>  viewList =  createModuleItemLeaf(l);
		String moduleChildrens = viewList.get(viewList.size()-1);
		viewList.remove(viewList.size()-1);
		List<String> resultList = new ArrayList<String>();
		ModuleItem moduleItem = new ModuleItem();
		UNIDGenerate unidg = new UNIDGenerate();
		String moduleItemUnid = unidg.getUnid();
		moduleItem.setUnid(moduleItemUnid);
		moduleItem.setName(module.getName());
		moduleItem.setPunid(moduleItemUnid);
		moduleItem.setChildrens(moduleChildrens);
		// Storing the manager unid here is what getModuleMenuRefList later reads as the manager
		// unid.
		moduleItem.setModuleUnid(m.getUnid());
		moduleItem.setType("09");
		JSONObject json = JSONObject.fromObject(moduleItem);
		json.remove("leaf");
		String sql = BeanManager.getInsertSql(json, "leaf_", "ucap_module_leaf", "moduleItems,leaf,contents_Cn_,handler,moduleUnid_Cn_,useScopes,unuseScopes");
		resultList.add(sql);
		resultList.addAll(viewList);
		resultList.add(moduleItem.getUnid());
		return resultList;
	}
	
	/**
	 * One type "01" leaf per view; contents hold the view unid, the key later used in
	 * ModuleMenuRef maps.
	 */
	public List<String>  createModuleItemLeaf(List<View> l){
		List<String> resultList = new ArrayList<String>();
		String moduleChildrens = "";
		for(View v:l){
			ModuleItem moduleItem = new ModuleItem();
			UNIDGenerate unidg = new UNIDGenerate();
			moduleItem.setUnid(unidg.getUnid());
			moduleItem.setName(v.getName());
			moduleItem.setPunid(moduleItem.getUnid());
			moduleItem.setType("01");
			moduleItem.setContents(v.getUnid());
			moduleItem.setOpenType("02");
			JSONObject json = JSONObject.fromObject(moduleItem);
			json.remove("leaf");
			String sql = BeanManager.getInsertSql(json, "leaf_", "ucap_module_leaf", "");
			resultList.add(sql);
			moduleChildrens += moduleItem.getUnid()+",";
		}
		if(StringUtils.isNotEmpty(moduleChildrens)){
			moduleChildrens = moduleChildrens.substring(0,moduleChildrens.length()-1);
		}
		resultList.add(moduleChildrens);
		return resultList;
	}
	
	
	/**
	 * 根据appUnid获取对应的对象
	 * @param appUnid
	 * @param jt
	 * @return
	 */
	
	public Map<String,Managers> getNewManagers(String appUnid,JdbcTemplate jt){
		List<Managers> newManagersList = ManagersManager.getAllManagersByAppUnid(appUnid, jt);
		Map<String, Managers> map = new HashMap<String, Managers>();
		if(newManagersList!=null){
			for(Managers m:newManagersList){
				map.put(m.getUnid(), m);
			}
			return map;
		}else{
			return map;
		}
	}
	
	/**
	 * 获取集合的交集，差集
	 * @param newUnids
	 * @param oldUnids
	 * @return
	 */
	public Map<String, List<String>> getThreeStateUnids(List<String> newUnids,List<String> oldUnids){
		if(newUnids==null){
			newUnids = new ArrayList<String>();
		}
		if(oldUnids==null){
			oldUnids = new ArrayList<String>();
		}
		ArrayList<String> commonUnid = new ArrayList<String>(newUnids);
		commonUnid.retainAll(oldUnids);
		// removeAll drops every copy, so a duplicate unid shared with the other list leaves
		// neither list.
		newUnids.removeAll(commonUnid);
		oldUnids.removeAll(commonUnid);
		List<String> addUnids = newUnids;
		List<String> delUnids = oldUnids;
		List<String> updateUnids = commonUnid;
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		map.put("add", addUnids);
		map.put("del", delUnids);
		map.put("update", updateUnids);
		return map;
	}
	/**
	 * Order follows the refs list; duplicates are kept.
	 */
	public List<String>  getOldManagers(List<ModuleMenuRef> list){
		List<String> listResult = new ArrayList<String>();
		for(ModuleMenuRef mmr:list){
			listResult.add(mmr.getManagersUnid());
		}
		return listResult;
	}
	
	public List<ModuleMenuRef> getModuleMenuRefList(String appUnid,JdbcTemplate jt){
		List<ModuleMenuRef> resultList = new ArrayList<ModuleMenuRef>();
		List<Module> moduleList = getModuleByAppUnid(appUnid, jt);
		ModuleItem moduleItemRoot = null;
		String managersUnid = null;
		MenuItem menuItem = null;
		boolean isAdd = true;
		if(moduleList!=null){
			for(Module module:moduleList){
				// Reset for each module so values from the previous module are not reused.
				moduleItemRoot = null;
				managersUnid = null;
				isAdd = true;
				String moduleRootChildrens = module.getChildrens();
				// The module's children are read as a single module item root unid; modules
				// without one, or whose root lacks a manager unid, are skipped.
				if(StringUtils.isBlank(moduleRootChildrens)){
					isAdd = false;
				}else{
					moduleItemRoot = getModuleItemByUnid(moduleRootChildrens, jt);
					if(moduleItemRoot!=null){
						managersUnid = moduleItemRoot.getModuleUnid();
					}
					if(StringUtils.isBlank(managersUnid)){
						isAdd = false;
					}
				}
				if(isAdd){
					ModuleMenuRef  mmr = new ModuleMenuRef();
					mmr.setModuleRoot(module);
					mmr.setModuleItemRoot(moduleItemRoot);
					// The menu leaf is found by its content holding the module unid, as set in
					// createMenuLeaf.
					menuItem = getMenuItemByContents(module.getUnid(),jt);
					mmr.setMenuLeaf(menuItem);
					mmr.setManagersUnid(moduleItemRoot.getModuleUnid());
					String childrens = moduleItemRoot.getChildrens();
					if(StringUtils.isNotEmpty(childrens)){
						String [] unids = childrens.split(",");
						Map<String, ModuleItem> curMap = new HashMap<String, ModuleItem>();
						// Builds the map from view unid to module item leaf that BuildUpdate diffs
						// against.
						for(String unid:unids){
							ModuleItem moduleItem = getModuleItemByUnid(unid, jt);
							String content = moduleItem.getContents();
							curMap.put(content, moduleItem);
						}
						mmr.setMap(curMap);
					}
					
					resultList.add(mmr);
				}
			}
			return resultList;
		}else{
			return resultList;
		}
	}
	
	public Managers getManagerByUnid(String unid,JdbcTemplate jt){
		return ManagersManager.getManagers(unid, jt);
	}
	
	/**
	 * Only the first row is used; null when the query fails.
	 */
	public MenuItem getMenuItemByContents(String unid,JdbcTemplate jt){
		String sql = "select * from ucap_menu_leaf u where u.leaf_content='"+StringUtils.replace(unid, "'", "''")+"'";
		MenuItem menuItem = null;
		try {
			String[][] rs = jt.queryForArray(sql);
			List<MenuItem> list = new MenuItemManager().translateArrayToMenuItemList(rs);
			if(list!=null){
				menuItem = list.get(0);
			}
		} catch (SQLException e) {
			LOG.debug(e);
		}
		return menuItem;
	}
	
	/**
	 * Returns null when no row matches or the query fails.
	 */
	public ModuleItem getModuleItemByUnid(String unid,JdbcTemplate jt){
		String sql = "select * from ucap_module_leaf u where u.leaf_unid='"+StringUtils.replace(unid, "'", "''")+"'";
		ModuleItem moduleItem = null;
		try {
			String[][] rs = jt.queryForArray(sql);
			List<ModuleItem> list = new ModuleItemManager().translateArrayToModuleItemList(rs);
			if(list!=null&&list.size()>0){
				moduleItem = list.get(0);
			}
		} catch (SQLException e) {
			LOG.debug(e);
		}
		return moduleItem;
	}
	
	/**
	 * Only unid, name and children are loaded; an empty list is returned on failure.
	 */
	public List<Module> getModuleByAppUnid(String appUnid,JdbcTemplate jt){
		String sql = "select * from ucap_module u where u.module_belong_to_app='"+StringUtils.replace(appUnid, "'", "''")+"'";
		List<Module> list = new ArrayList<Module>();
		try {
			List<Map<String,String>> mapList = jt.queryForList(sql);
			for(Map<String,String>map:mapList){
				Module module = new Module();
				module.setUnid(map.get("module_unid"));
				module.setName(map.get("module_name"));
				module.setChildrens(map.get("module_childrens"));
				list.add(module);
			}
			return list;
		} catch (SQLException e) {
			LOG.debug(e);
		}
		return list;
	}
	
	/**
	 * Views are matched by their module unid column against the manager unid; only unid and name
	 * are loaded.
	 */
	public List<View> getViewByManager(Managers m,JdbcTemplate jt){
		String sql = "select * from ucap_view v where v.view_module_unid='"+StringUtils.replace(m.getUnid(), "'", "''")+"'";
		List<View> list = new ArrayList<View>();
		try {
			List<Map<String,String>> mapList = jt.queryForList(sql);
			for(Map<String,String>map:mapList){
				View view = new View();
				view.setUnid(map.get("view_unid"));
				view.setName(map.get("view_name"));
				list.add(view);
			}
			return list;
		} catch (SQLException e) {
			LOG.debug(e);
		}
		return list;
	}
	
	/**
	 * 获取更新的对象在ModuleItemRoot中的主键
	 * @param list
	 * @param updateUnids
	 * @return
	 */
	public String getUpdateModuleItemRoot(List<ModuleMenuRef> list,List<String> updateUnids){
		// Returns null when either argument is null, otherwise the module item root unids of the
		// updated managers.
		if(list==null||updateUnids==null){
			return null;
		}
		List<String> unids = new ArrayList<String>();
		for(ModuleMenuRef mmr:list){
			if(updateUnids.contains(mmr.getManagersUnid())){
				unids.add(mmr.getModuleItemRoot().getUnid());
			}
		}
		return StringUtil.toString(unids, false);
	}
	
}
