/*
 * Copies menus and modules from a main application into a sub application, driven by a JSON array
 * of comparison nodes under "ele". push turns each node into a MenuCompareTree and dispatches on
 * its record type (menu root, menu item, module root, module item) and state (1 add, 2 delete, 3
 * to 5 update). Add and update paths append SQL strings to one shared list, while deletes are only
 * recorded. Subtree adds also merge new child id strings into four per-instance maps, which
 * setMapSql turns into UPDATE statements. The list runs as one batch transaction, and the recorded
 * deletes are handed to MenuManager and ModuleManager only if that batch did not fail.
 */
package com.pelnetro.ucap.function.push;

import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.function.push.compare.MenuCompareTree;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.menu.Menu;
import com.pelnetro.ucap.platform.authorized.menu.MenuItem;
import com.pelnetro.ucap.platform.authorized.menu.MenuManager;
import com.pelnetro.ucap.platform.authorized.module.Module;
import com.pelnetro.ucap.platform.authorized.module.ModuleItem;
import com.pelnetro.ucap.platform.authorized.module.ModuleManager;
import com.pelnetro.ucap.platform.authorized.scheme.Scheme;
import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.resourcecache.observer.ResourceCacheObserver;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucapx.menu.MenuApi;
import com.pelnetro.ucapx.module.ModuleApi;
import com.pelnetro.ucapx.scheme.SchemeApi;
import com.pelnetro.ucapx.view.ViewApi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * <p>Description:菜单、模块数据拷贝</p>
 */
public class MenuPushManager {
	
	/**
	 * 缓存 新根结点菜单 主键 和 新孩子结点信息
	 *例如：子节点的新父节点是:1，2，那么新的string就是1,2
	 */
	private Map<String,String> menuAddMap = new HashMap<String,String>();
	/**
	 * 缓存 新根结点菜单项 主键 和 新孩子结点信息
	 */
	private Map<String,String> menuItemAddMap = new HashMap<String,String>();
	/**
	 * 缓存 新根结点模块 主键 和 新孩子结点信息
	 */
	private Map<String,String> moduleAddMap = new HashMap<String,String>();
	/**
	 * 缓存 新根结点模块项 主键 和 新孩子结点信息
	 */
	private Map<String,String> moduleItemAddMap = new HashMap<String,String>();
	/**
	 * UNID
	 */
	private UNIDGenerate ug = new UNIDGenerate();
	
	/**
	 * Set at the start of each push and used there for the batch; initJdbcTemplate attaches a
	 * cache observer to it.
	 */
	private JdbcTemplate jt;
	
	/**
	 * 入口方法
	 * 
	 * @param session
	 * @param mainAppUnid
	 * @param json 比较结果，"ele"为比较树数组
	 * @param jt
	 */
	public boolean push(Session session,String mainAppUnid,JSONObject json,JdbcTemplate jt){
		// Stored before initJdbcTemplate, which reads this field and does nothing when it is null.
		this.jt = jt;
		initJdbcTemplate();
		
		// Deletes are only gathered during the loop. The menu item and module item node lists stay
		// index-aligned with their father-type lists, which the delete phase reads by the same
		// index.
		List<String> delMenuId = new ArrayList<String>();
		List<MenuCompareTree> delMenuItemTree = new ArrayList<MenuCompareTree>();
		List<String> delMenuItemType = new ArrayList<String>();
		List<String> delModuleId = new ArrayList<String>();
		List<MenuCompareTree> delModuleItemTree = new ArrayList<MenuCompareTree>();
		List<String> delModuleItemType = new ArrayList<String>();
		JSONArray array = json.getJSONArray("ele");
		List<String>  sqlList = new ArrayList<String>();
		// Becomes true once any node is queued for deletion, and gates the whole delete phase.
		boolean isTrue = false;
		for (int i = 0; i < array.size(); i++) {
			// recType and state are small integer codes; a node with an unknown code in either
			// falls to default and is ignored.
			MenuCompareTree tree = (MenuCompareTree) JSONObject.toBean(array.getJSONObject(i), MenuCompareTree.class);
			switch (tree.getRecType()) {
				case 1:// 菜单根
					switch (tree.getState()) {
						case 1:
							addMenuRootSql(sqlList, tree, session);
							break;
						case 2:
							// Menu roots are de-duplicated by id, but the menu item case below is
							// not, so a repeated menu item id is queued twice.
							if(!delMenuId.contains(tree.getId())){
								delMenuId.add(tree.getId());
							}
							isTrue = true;
							break;
						case 3:
						case 4:
						case 5:
							setUpdateMenuRootSql(sqlList, tree, session);
							break;
						default:
							break;
					}
					break;
				case 2:// 菜单项
					switch (tree.getState()) {
						case 1:
							setMenuItemTreeAddSql(sqlList, tree, session);
							break;
						case 2:
							String fatherType = "";
							// Father type 2 means the sub app parent is a menu item; any other
							// value is passed to the delete as root.
							if(tree.getSubAppFatherType()==2){
								fatherType = "item";
							}else{
								fatherType = "root";
							}
							delMenuItemTree.add(tree);
							delMenuItemType.add(fatherType);
							isTrue =  true;
							break;
						case 3:
						case 4:
						case 5:
							setUpdateMenuItemSql(sqlList, tree, session);
							break;
						default:
							break;
					}
					break;
				case 3:// 模块根
					switch (tree.getState()) {
						case 1:
							addModuleRootSql(sqlList, null, tree, session);
							break;
						case 2:
							// Module roots and module items are de-duplicated by id through linear
							// scans of the queued entries.
							if(isExistModule(delModuleId,tree.getId())){
								break;
							}
							delModuleId.add(tree.getId());
							isTrue =  true;
							break;
						case 3:
						case 4:
						case 5:
							setUpdateModuleRootSql(sqlList, tree, session);
							break;
						default:
							break;
					}
					break;
				case 4:// 模块项
					switch (tree.getState()) {
						case 1:
							setModuleItemTreeAddSql(sqlList, tree, session);
							break;
						case 2:
							if(isExistModuleItem(delModuleItemTree,tree)){
								break;
							}
							String fatherType = "";
							// For module items, father type 4 (a module item) maps to item and
							// anything else maps to root.
							if(tree.getSubAppFatherType()==4){
								fatherType = "item";
							}else{
								fatherType = "root";
							}
							delModuleItemTree.add(tree);
							delModuleItemType.add(fatherType);
							isTrue =  true;
							break;
						case 3:
						case 4:
						case 5:
							setUpdateModuleItemSql(sqlList, tree, session);
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}
		if(sqlList.size()>0){
			// The child-list UPDATEs are appended after every INSERT already in the list, so they
			// run after the rows holding the new child ids are written.
			setMapSql(sqlList);
			// Auto-commit is switched off so the whole list commits or rolls back together; on
			// SQLException the method returns false and no delete is attempted.
			jt.setAutoCommit(false);
			try {
				jt.batchUpdate(sqlList);
				jt.commit();
			} catch (SQLException e) {
				jt.rollback();
				e.printStackTrace();
				return false;
			}
		}
		// Deletes run one manager call at a time, after the batch and outside its transaction, so
		// the committed inserts stay whatever these calls do. If nothing was added, this phase
		// runs without any batch.
		if(isTrue){//先插入，后删除
			MenuManager mm = new MenuManager();
			for(int i=0;i<delMenuId.size();i++){
				mm.doDeleteByMenuUnid(delMenuId.get(i), session);
			}
			for(int i = 0;i<delMenuItemType.size();i++){
				MenuCompareTree mc = delMenuItemTree.get(i);
				//在删除菜单序时，判断菜单项是否关联模块
				MenuApi ma=new MenuApi();
				// Before a menu item is removed, its first loaded item is checked. If it links a
				// module (type 01) whose source module can no longer be loaded, that linked sub
				// app module is deleted too. Example: the item holds M2, M2 has relsourceUnid M1,
				// and M1 returns null, so M2 is deleted.
				List<MenuItem> menuItemList=ma.getMenuItems(mc.getId(), session);
				if(menuItemList!=null&&!menuItemList.isEmpty()){
					MenuItem menuItem=menuItemList.get(0);
						if(menuItem.getType().equals("01")){
							String subModuleUnid=menuItem.getContent();
							ModuleApi mApi=new ModuleApi();
							Module subModule=mApi.getModule(subModuleUnid, session);
							if(subModule!=null){
								String mainModuleUnid=subModule.getRelsourceUnid();
								if(StringUtils.isNotEmpty(mainModuleUnid)){
									Module mainModule=mApi.getModule(mainModuleUnid, session);
									if(mainModule==null){
										ModuleManager mo = new ModuleManager();
										mo.doDeleteByModuleUnid(subModuleUnid, session);
									}
								
								}
							}
						}
				}
				// Runs for every queued item, whether or not the module check above deleted
				// anything.
				mm.doDeleteByMenuItemUnid(mc.getId(), mc.getSubAppFatherUnid(), delMenuItemType.get(i), session);
			}
			// Module deletes run after all menu deletes, with roots before items.
			ModuleManager mo = new ModuleManager();
			for(int i=0;i<delModuleId.size();i++){
				mo.doDeleteByModuleUnid(delModuleId.get(i), session);
			}
			for(int i = 0;i<delModuleItemType.size();i++){
				MenuCompareTree mc = delModuleItemTree.get(i);
				mo.doDeleteByModuleItemUnid(mc.getId(), mc.getSubAppFatherUnid(), delModuleItemType.get(i), session);
			}
			return true;
		}
		return true;
	}
	
	/**
	 * Returns true when id is already queued; it compares each queued entry against id with
	 * equals.
	 */
	private boolean isExistModule(List<String> delModuleId,String id) {
		for(String unid:delModuleId){
			if(unid.equals(id)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Matches queued module item nodes on id alone, ignoring their father fields.
	 */
	private boolean isExistModuleItem(List<MenuCompareTree> delModuleItemTrees,MenuCompareTree tree){
		for(MenuCompareTree t:delModuleItemTrees){
			if(t.getId().equals(tree.getId()))return true;
		}
		return false;
	}
	/**
	 * 比较数据项增加，是新孩子项时，在这里对根新孩子结点进行sql的完善
	 * @param sqlList
	 */
	private void setMapSql(List<String> sqlList) {
		// Each map entry becomes one UPDATE that overwrites the whole children column of the
		// father row with the accumulated comma list, with single quotes doubled for the SQL
		// literal. The maps are only filled, never cleared, in this class, so they carry over
		// between push calls on the same instance.
		String sql = "";
		if(!menuAddMap.isEmpty()){
			for(Iterator<String> iter = menuAddMap.keySet().iterator();iter.hasNext();){
				String key = iter.next();
				sql = " UPDATE ucap_menu_root SET mroot_childrens ='"+menuAddMap.get(key).replace("'", "''")+"' ";
				sql += " WHERE mroot_unid='"+key.replace("'", "''")+"'";
				sqlList.add(sql);
			}
		}
		if(!menuItemAddMap.isEmpty()){
			for(Iterator<String> iter = menuItemAddMap.keySet().iterator();iter.hasNext();){
				String key = iter.next();
				sql = " UPDATE ucap_menu_leaf SET leaf_childrens ='"+menuItemAddMap.get(key).replace("'", "''")+"' ";
				sql += " WHERE leaf_unid='"+key.replace("'", "''")+"'";
				sqlList.add(sql);
			}
		}
		if(!moduleAddMap.isEmpty()){
			for(Iterator<String> iter = moduleAddMap.keySet().iterator();iter.hasNext();){
				String key = iter.next();
				sql = " UPDATE ucap_module SET module_childrens ='"+moduleAddMap.get(key).replace("'", "''")+"' ";
				sql += " WHERE module_unid='"+key.replace("'", "''")+"'";
				sqlList.add(sql);
			}
		}
		if(!moduleItemAddMap.isEmpty()){
			for(Iterator<String> iter = moduleItemAddMap.keySet().iterator();iter.hasNext();){
				String key = iter.next();
				sql = " UPDATE ucap_module_leaf SET leaf_childrens ='"+moduleItemAddMap.get(key).replace("'", "''")+"' ";
				sql += " WHERE leaf_unid='"+key.replace("'", "''")+"'";
				sqlList.add(sql);
			}
		}
		
	}


	/**
	 * 向子APP中增加菜单根
	 * 
	 * @param sqlList
	 * @param mct 比较树对象
	 * @param ss
	 */
	private void addMenuRootSql(List<String> sqlList,MenuCompareTree mct, Session ss) {

		// Only mainAppUnid loads a menu here; subAppUnid is passed down to the item copies and
		// used to find the sub app's scheme.
		String mainAppUnid = mct.getMainAppUnid();
		String subAppUnid = mct.getSubAppUnid();

		// 母APP,取出父菜单根
		MenuApi ma = new MenuApi();
		Menu mainAppMenu = ma.getMenu(mainAppUnid, ss);
		if (mainAppMenu == null) return;// 如果没有取到,退出
		// Ids are changed on a clone rather than on the object the API returned.
		Menu mainMenu = (Menu) mainAppMenu.clone();
		List<MenuItem> mainAppMenuItemList = mainMenu.getMenuItems();
		if (mainAppMenuItemList != null) {
			// 生成新的菜单项UNID
			List<String> newMenuItemUnidList = getNewFatherUnids(mainAppMenuItemList.size());
			// 重置childrens
			mainMenu.setChildrens(StringUtil.toString(newMenuItemUnidList, false));
			// 添加所有的subMenuItem
			for (int i = 0; i < mainAppMenuItemList.size(); i++) {
				MenuItem subMenuItem = mainAppMenuItemList.get(i);
				this.getAddMenuItemSql(sqlList, subMenuItem, subAppUnid, newMenuItemUnidList.get(i), ss);// 添加子菜单项

			}
		}
		// The copy keeps a link to its source through relsourceUnid, while unid and punid are both
		// set to the new id, the same way items are copied.
		String newUnid = ug.getUnid();
		mainMenu.setRelsourceUnid(mainMenu.getUnid());
		mainMenu.setUnid(newUnid);
		mainMenu.setPunid(newUnid);
		JSONObject json = JSONObject.fromObject(mainMenu);
		sqlList.add(BeanManager.getInsertSql(json, "mroot_", "ucap_menu_root", "menuItems"));
		
		SchemeApi sApi = new SchemeApi();
		Scheme scheme = sApi.getScheme(subAppUnid, ss);
		// The sub app's scheme is repointed at the new root when it references a different menu; a
		// missing scheme is skipped.
		if(scheme !=null && !scheme.getMenuUnid().equals(newUnid)){
			String sql = " UPDATE ucap_scheme set scheme_menu_unid='"+newUnid+"'";
			sql += " WHERE scheme_unid='"+scheme.getUnid()+"'";
			sqlList.add(sql);
		}
	}

	/**
	 * 添加菜单树
	 * 
	 * @param sqlList
	 * @param mct
	 * @param ss
	 */
	private void setMenuItemTreeAddSql(List<String> sqlList,MenuCompareTree mct, Session ss) {
		String subAppUnid = mct.getSubAppUnid();
		MenuApi ma = new MenuApi();
		String unid = mct.getId();
		// Every menu item returned for the node's id is copied under a new unid, and those ids are
		// joined with commas into allUnid.
		List<MenuItem> menuItemList = ma.getMenuItems(unid, ss);
		//获取菜单树所有菜单项unid
		String allUnid = "";
		for(MenuItem item:menuItemList){
			String newUnid = ug.getUnid();
			if(StringUtils.isEmpty(allUnid)){
				allUnid = newUnid;
			}else{
				allUnid += ","+newUnid;
			}
			this.getAddMenuItemSql(sqlList,item, subAppUnid, newUnid, ss);// 添加子菜单树
		}
		
		//获取子节点菜单项ID，把子树加到孩子结点上
		String unids = StringUtils.isEmpty(mct.getSubAppFatherContent())?allUnid:mct.getSubAppFatherContent()+","+allUnid;
		
		String fatherUnid = mct.getSubAppFatherUnid();
		String ids ="";
		//判断新树的父节点是根还是项
		if(mct.getSubAppFatherType()==1){
			if(menuAddMap.containsKey(fatherUnid)){
				ids = menuAddMap.get(fatherUnid)+","+allUnid;
			}else{
				ids =unids;
			}
			menuAddMap.put(fatherUnid, ids);
		}else if(mct.getSubAppFatherType()==2){
			if(menuItemAddMap.containsKey(fatherUnid)){
				ids = menuItemAddMap.get(fatherUnid)+","+allUnid;
			}else{
				ids =unids;
			}
			menuItemAddMap.put(fatherUnid, ids);
		}
	}

	/**
	 * 向子APP中增加菜单项
	 * 
	 * @param sqlList
	 * @param menuItem 菜单项
	 * @param subAppUnid 子应用id
	 * @param newUnid 新id
	 * @param ss
	 */
	private void getAddMenuItemSql(List<String> sqlList,MenuItem menuItem, String subAppUnid, String newUnid, Session ss) {
		// Works on a clone: relsourceUnid keeps the source item's unid, while unid and punid both
		// take newUnid.
		MenuItem newMenuItem = (MenuItem) menuItem.clone();
		//相同值
		newMenuItem.setRelsourceUnid(menuItem.getUnid());
		// 新的item
		newMenuItem.setUnid(newUnid);
		// 更新新的item父UnID为当前item
		newMenuItem.setPunid(newUnid);
		
		// Children recurse depth-first, so each subtree's INSERTs enter the list before this
		// item's own INSERT.
		if (newMenuItem.getMenuItems() != null&&newMenuItem.getMenuItems().size()>0) {
			// 生成新的菜单项UNID
			List<String> newItemUnidList = getNewFatherUnids(newMenuItem.getMenuItems().size());
			// 重置childrens
			newMenuItem.setChildrens(StringUtil.toString(newItemUnidList, false));
			// 添加所有的subMenuItem
			for (int i = 0; i < newMenuItem.getMenuItems().size(); i++) {
				MenuItem subMenuItem = newMenuItem.getMenuItems().get(i);
				this.getAddMenuItemSql(sqlList, subMenuItem, subAppUnid, newItemUnidList.get(i), ss);// 添加子菜单项

			}
		}
		String contentType = newMenuItem.getType();
		String content = newMenuItem.getContent();
		// Type 01 content is a module id. If PushUtils maps it to a module already in the sub app,
		// that id is reused. Otherwise a new id is assigned and the module root is copied under
		// it. The non-empty id stops addModuleRootSql from adding its menu leaf UPDATE, since this
		// item's own INSERT already carries the content.
		if("01".equals(contentType)){
			String newModuleUnid = PushUtils.getConvertModuleUnid(content, subAppUnid);
			if (StringUtils.isEmpty(newModuleUnid)) {
				newModuleUnid = ug.getUnid();
				newMenuItem.setContent(newModuleUnid);
				ModuleApi ma = new ModuleApi();
				Module module = ma.getModule(content, ss);
				if (module != null) {
					MenuCompareTree moduleTree = new MenuCompareTree();
					moduleTree.setId(module.getUnid());
					moduleTree.setSubAppUnid(subAppUnid);
					this.addModuleRootSql(sqlList, newModuleUnid,moduleTree, ss);
				}
			}else{
				// 更新content--模块unid
				newMenuItem.setContent(newModuleUnid);
			}
		}else if("02".equals(contentType)){
			// Type 02 content is a comma list of view ids, converted to the sub app's views. Any
			// other type keeps its content unchanged.
			String viewUnid = getConvertViewUnid(content, subAppUnid, ss);
			newMenuItem.setContent(viewUnid);
		}  
		JSONObject json = JSONObject.fromObject(newMenuItem);
		sqlList.add(BeanManager.getInsertSql(json, "leaf_", "ucap_menu_leaf", "menuItems,leaf,content_Cn_,handler"));
	}

	/**
	 * 更新子APP中的菜单根
	 * 
	 * @param sqlList
	 * @param mct
	 * @param ss
	 */

	private void setUpdateMenuRootSql(List<String> sqlList,MenuCompareTree mct, Session ss) {
		String mainAppUnid = mct.getMainAppUnid();
		String subAppUnid = mct.getSubAppUnid();

		// 母APP,取出父菜单根
		MenuApi ma = new MenuApi();
		Menu mainAppMenu = ma.getMenu(mainAppUnid, ss);
		if (mainAppMenu == null) return;// 如果没有取到,退出
		// The main app root supplies the field values. The sub app root's unid, punid, children
		// and relsourceUnid are copied in, so the UPDATE keeps the sub app's identity and item
		// order.
		Menu mainMenu = (Menu) mainAppMenu.clone();

		// 子APP,取出子菜单根
		Menu subAppMenu = ma.getMenu(subAppUnid, ss);
		if (subAppMenu == null) return;// 如果没有取到,退出
		String unid = subAppMenu.getUnid();
		String pUnid = subAppMenu.getPunid();
		String childrens = subAppMenu.getChildrens();
		// 更新主键,and 处理菜单项的父UNID关系
		mainMenu.setChildrens(childrens);
		mainMenu.setUnid(unid);
		mainMenu.setPunid(pUnid);
		mainMenu.setRelsourceUnid(subAppMenu.getRelsourceUnid());

		JSONObject json = JSONObject.fromObject(mainMenu);
		sqlList.add(BeanManager.getUpdateSql(json, "mroot_", "ucap_menu_root", "mroot_unid", unid,"menuItems"));
		
	}

	/**
	 * 更新子APP中的菜单项
	 * 
	 * @param sqlList
	 * @param mct
	 * @param ss
	 */
	private void setUpdateMenuItemSql(List<String> sqlList,MenuCompareTree mct, Session ss) {
		// 子APP菜单项UNID
		String subUnid = mct.getSubUnid();

		MenuApi ma = new MenuApi();
		// 母APP菜单项UNID
		List<MenuItem> mainAppMenuItemList = ma.getMenuItems(mct.getId(), ss);
		if(mainAppMenuItemList==null||mainAppMenuItemList.size()<1){
			return;
		}
		MenuItem mainMenuItem = (MenuItem) mainAppMenuItemList.get(0).clone();
		//子APP菜单项UNID
		List<MenuItem> subAppMenuItemList = ma.getMenuItems(subUnid, ss);
		if(subAppMenuItemList==null||subAppMenuItemList.size()<1){
			return;
		}
		//子菜单项顺序
		String childrens=subAppMenuItemList.get(0).getChildrens();

		String content = mainMenuItem.getContent();
		
		// 前追更新关系
		mainMenuItem.setUnid(subUnid);
		mainMenuItem.setPunid(subUnid);
		//更新孩子项
		mainMenuItem.setChildrens(childrens);
		mainMenuItem.setRelsourceUnid(mct.getId());
		
		String contentType = mainMenuItem.getType();
		String newContent = "";
		// Content is converted as on insert, but an empty conversion falls back to the main app
		// content unchanged.
		if("01".equals(contentType)){
			newContent = PushUtils.getConvertModuleUnid(content, mct.getSubAppUnid());
			if (StringUtils.isEmpty(newContent)) {
				newContent = content;
			}
		}else if("02".equals(contentType)){
			newContent = getConvertViewUnid(content,mct.getSubAppUnid(), ss);
			if (StringUtils.isEmpty(newContent)) {
				newContent = content;
			}
		}else{
			newContent = content;
		}
		mainMenuItem.setContent(newContent);

		JSONObject json = JSONObject.fromObject(mainMenuItem);
		sqlList.add(BeanManager.getUpdateSql(json, "leaf_", "ucap_menu_leaf", "leaf_unid", subUnid,"menuItems,leaf,content_Cn_,handler"));
	}

	/**
	 * 向子APP中增加模块根
	 * 
	 * @param sqlList
	 * @param newModueleUnid 模块新id，为空时生成新id并更新所属菜单项
	 * @param mct
	 * @param ss
	 */
	private void addModuleRootSql(List<String> sqlList,String newModueleUnid, MenuCompareTree mct, Session ss) {

		String subAppUnid = mct.getSubAppUnid();

		// 母APP,取出父模块根
		ModuleApi ma = new ModuleApi();
		Module mainAppModule = ma.getModule(mct.getId(), ss);
		if (mainAppModule == null) return;// 如果没有取到,退出
		Module mainModule = (Module) mainAppModule.clone();
		List<ModuleItem> mainAppModuleItemList = mainModule.getModuleItems();

		if (mainAppModuleItemList != null) {
			// 生成新的菜单项UNID
			List<String> newModuleItemUnidList = getNewFatherUnids(mainAppModuleItemList.size());
			// 重置childrens
			mainModule.setChildrens(StringUtil.toString(newModuleItemUnidList, false));
			// 添加所有的subModuleItem
			for (int i = 0; i < mainAppModuleItemList.size(); i++) {
				ModuleItem subModuleItem = mainAppModuleItemList.get(i);

				this.getAddModuleItemSql(sqlList,subModuleItem, subAppUnid, newModuleItemUnidList.get(i), ss);// 添加子菜单项
			}
		}

		// 处理模块的父UNID关系
		String newUnid = StringUtils.isEmpty(newModueleUnid) ? ug.getUnid() : newModueleUnid; 
		// newUnid is the caller's id when one is given, otherwise a fresh one. The copy is marked
		// as belonging to the sub app.
		mainModule.setRelsourceUnid(mainModule.getUnid());
		mainModule.setUnid(newUnid);
		mainModule.setPunid(newUnid);
		mainModule.setBelongToApp(subAppUnid);
		JSONObject json = JSONObject.fromObject(mainModule);
			sqlList.add(BeanManager.getInsertSql(json, "module_", "ucap_module", "moduleItems,useScopes,unuseScopes"));
		//更新菜单项附属ID;
		if(StringUtils.isEmpty(newModueleUnid)){
			// Only when push adds a module root directly with a null id: the sub app menu leaf
			// named by the node's father unid is set to type 01, pointing at the new module.
			String sql = "UPDATE ucap_menu_leaf SET leaf_type='01',leaf_content='"+newUnid+"'";
				   sql +=" WHERE "+"leaf_unid"+" ='"+StringUtils.replace(mct.getSubAppFatherUnid(), "'", "''")+"'";
			sqlList.add(sql);
		}
	}

	/**
	 * 添加模块树
	 * 
	 * @param sqlList
	 * @param mct
	 * @param ss
	 */
	private void setModuleItemTreeAddSql(List<String> sqlList,MenuCompareTree mct, Session ss) {
		String subAppUnid = mct.getSubAppUnid();
		ModuleApi ma = new ModuleApi();
		String unid = mct.getId();
		// Mirrors setMenuItemTreeAddSql for module items, using father type 3 (module root) with
		// moduleAddMap and type 4 (module item) with moduleItemAddMap.
		List<ModuleItem> moduleItemList = ma.getModuleItems(unid, ss);
		//获取菜单树所有菜单项unid
		String allUnid = "";
		for(ModuleItem item:moduleItemList){
			String newUnid = ug.getUnid();
			if(StringUtils.isEmpty(allUnid)){
				allUnid = newUnid;
			}else{
				allUnid += ","+newUnid;
			}
			this.getAddModuleItemSql(sqlList,item, subAppUnid, newUnid, ss);// 添加子菜单树
		}
		
		 //获取子节点菜单项ID，把子树加到孩子结点上
		String unids = StringUtils.isEmpty(mct.getSubAppFatherContent())?allUnid:mct.getSubAppFatherContent()+","+allUnid;
		
		String fatherUnid = mct.getSubAppFatherUnid();
		String ids ="";
		//判断新树的父节点是根还是项
		if(mct.getSubAppFatherType()==3){
			if(moduleAddMap.containsKey(fatherUnid)){
				ids = moduleAddMap.get(fatherUnid)+","+allUnid;
			}else{
				ids =unids;
			}
			moduleAddMap.put(fatherUnid, ids);
		}else if(mct.getSubAppFatherType()==4){
			if(moduleItemAddMap.containsKey(fatherUnid)){
				ids = moduleItemAddMap.get(fatherUnid)+","+allUnid;
			}else{
				ids =unids;
			}
			moduleItemAddMap.put(fatherUnid, ids);
		}
	}	
	/**
	 * 向子APP中增加模块项
	 * 
	 * 
	 * @param sqlList 
	 * @param moduleItem 模块项
	 * @param subAppUnid 子应用id
	 * @param newUnid　新id
	 * @param ss
	 */
	private void getAddModuleItemSql(List<String> sqlList,ModuleItem moduleItem, String subAppUnid,String newUnid, Session ss) {

		// relsourceUnid is read from the clone before its unid is overwritten, so it records the
		// source item's id.
		ModuleItem newModuleItem = (ModuleItem) moduleItem.clone();
		//相同值
		newModuleItem.setRelsourceUnid(newModuleItem.getUnid());
		// 新的item
		newModuleItem.setUnid(newUnid);
		// 更新新的item父UnID为当前item
		newModuleItem.setPunid(newUnid);

		if (newModuleItem.getModuleItems() != null&&newModuleItem.getModuleItems().size()>0) {
			// 生成新的菜单项UNID
			List<String> newItemUnidList = getNewFatherUnids(newModuleItem.getModuleItems().size());
			// 重置childrens
			newModuleItem.setChildrens(StringUtil.toString(newItemUnidList, false));
			// 添加所有的subModuleItem
			for (int i = 0; i < newModuleItem.getModuleItems().size(); i++) {
				ModuleItem subModuleItem = newModuleItem.getModuleItems().get(i);
				this.getAddModuleItemSql(sqlList, subModuleItem, subAppUnid, newItemUnidList.get(i), ss);// 添加子模块项
			}
		}
		String contentType = newModuleItem.getType();
		String content = newModuleItem.getContents();
		
		// Only type 01 with non-empty contents is treated as view ids; all other contents are
		// copied as is.
		if("01".equals(contentType)&&StringUtils.isNotEmpty(content)){
			String viewUnid = getConvertViewUnid(content, subAppUnid, ss);
			newModuleItem.setContents(viewUnid);
		}   
		JSONObject json = JSONObject.fromObject(newModuleItem);
		sqlList.add(BeanManager.getInsertSql(json, "leaf_", "ucap_module_leaf", "moduleItems,leaf,contents_Cn_,handler,moduleUnid_Cn_,useScopes,unuseScopes"));
	}
	
	/**
	 * 更新子APP中的模块根
	 * 
	 * @param sqlList
	 * @param mct
	 * @param ss
	 */
	
	private void setUpdateModuleRootSql(List<String> sqlList,MenuCompareTree mct, Session ss) {

		String subAppUnid = mct.getSubAppUnid();

		// 母APP,主模块
		ModuleApi ma = new ModuleApi();
		Module mainAppModule = ma.getModule(mct.getId(), ss);
		if (mainAppModule == null) return;// 如果没有取到,退出
		
		Module mainModule = (Module) mainAppModule.clone();
		// 子APP,取出子模块
		String subModuleUnid = PushUtils.getConvertModuleUnid(mainModule.getUnid(), subAppUnid);
		// The sub app copy is found through PushUtils from the main module unid, and a null result
		// skips the update.
		if(subModuleUnid==null) return ;
		Module subAppModule = ma.getModule(subModuleUnid, ss);
		if (subAppModule == null) return;// 如果没有取到,退出

		// Identity, children, relsourceUnid and owning app come from the sub app module; every
		// other field comes from the main one.
		String unid = subAppModule.getUnid();
		String pUnid = subAppModule.getPunid();
		String childrens = subAppModule.getChildrens();
		
		// 更新主键,and 处理模块项的父UNID关系
		mainModule.setUnid(unid);
		mainModule.setPunid(pUnid);
		mainModule.setChildrens(childrens);
		mainModule.setRelsourceUnid(subAppModule.getRelsourceUnid());
		mainModule.setBelongToApp(subAppModule.getBelongToApp());

		JSONObject json = JSONObject.fromObject(mainModule);
		sqlList.add(BeanManager.getUpdateSql(json, "module_", "ucap_module", "module_unid", unid,"moduleItems,useScopes,unuseScopes"));
		
	}

	/**
	 * Same pattern as setUpdateMenuItemSql, but for module items. Here an empty view conversion is
	 * stored as empty rather than falling back to the original contents.
	 */
	private void setUpdateModuleItemSql(List<String> sqlList,MenuCompareTree mct, Session ss) {
		

		String subUnid = mct.getSubUnid();
		ModuleApi ma = new ModuleApi();
		// 母APP菜单项UNID
		List<ModuleItem> mainAppModuleItemList = ma.getModuleItems(mct.getId(), ss);
		if(mainAppModuleItemList==null||mainAppModuleItemList.size()<1){
			return;
		}
		ModuleItem mainModuleItem = (ModuleItem) mainAppModuleItemList.get(0).clone();
		//子APP菜单项UNID
		List<ModuleItem> subAppModuleItemList = ma.getModuleItems(subUnid, ss);
		if(subAppModuleItemList==null||subAppModuleItemList.size()<1){
			return;
		}
		//子菜单项顺序
		String childrens=subAppModuleItemList.get(0).getChildrens();

		String content = mainModuleItem.getContents();
		// 前追更新关系
		mainModuleItem.setUnid(subUnid);
		mainModuleItem.setPunid(subUnid);
		mainModuleItem.setChildrens(childrens);
		mainModuleItem.setRelsourceUnid(mct.getId());
		String contentType = mainModuleItem.getType();
		String newContent = "";
		if("01".equals(contentType)&&StringUtils.isNotEmpty(content)){
			newContent = getConvertViewUnid(content,mct.getSubAppUnid(), ss);
		}else{
			newContent = content;
		}
		mainModuleItem.setContents(newContent);

		JSONObject json = JSONObject.fromObject(mainModuleItem);
		sqlList.add(BeanManager.getUpdateSql(json, "leaf_", "ucap_module_leaf", "leaf_unid", subUnid,"moduleItems,leaf,contents_Cn_,handler,moduleUnid_Cn_,useScopes,unuseScopes"));
	}
	
	
	/**
	 * 生成指定个数的新UNID
	 * @param count
	 * @return
	 */
	private List<String> getNewFatherUnids(int count) {
		List<String> newMenuItemList = new ArrayList<String>();
		// A count of 0 gives an empty list; the ids come from the shared generator, in order.
		for (int i = 0; i < count; i++) {
			String newMenuItemUnid = ug.getUnid();
			newMenuItemList.add(newMenuItemUnid);
		}
		return newMenuItemList;
	}
	
	/**
	 * 根据viewIds,返回主APP和子APP视图的关联视图ID
	 * @param viewIds 逗号分隔的视图ID
	 * @param subAppUnid
	 * @param ss
	 * @return
	 */
	private String getConvertViewUnid(String viewIds,String subAppUnid,Session ss){
		ViewApi vApi = new ViewApi();
		// Each id is looked up: ids with no view are dropped, library views (public type 03) are
		// kept unchanged, and others are mapped through PushUtils and dropped if unmapped.
		// Example: for v1,v2,v3 where v1 is type 03, v2 maps to w2 and v3 is missing, the result
		// is v1,w2.
		String[] ids = viewIds.split(",");
		String realViewIds = "";
		String conVerIds ="";
		for(int i = 0;i<ids.length;i++){
			View view = vApi.getView(ids[i], ss);
			if(view!=null){
				//视图库视图不用转换
				if(view.getPublicType().equals("03")){
					conVerIds = ids[i];
				}else{
					conVerIds = PushUtils.getConvertViewUnid(ids[i], subAppUnid); 
				}
				if(StringUtils.isNotEmpty(conVerIds)){
					realViewIds +=conVerIds+",";	
				}
			}
		}
		// Strips the trailing comma; when no id is kept, the result is an empty string.
		if(StringUtils.isNotEmpty(realViewIds)){
			realViewIds = realViewIds.substring(0, realViewIds.length()-1);	
		}	
		return realViewIds;
	}
	private void initJdbcTemplate() {
		// Registers a new ResourceCacheObserver on every call, and nothing in this class removes
		// it, so repeated pushes with one template add one observer each.
		if(jt == null) return;
		ResourceCacheObserver rco = new ResourceCacheObserver();
		jt.addObserver(rco);
	}
}
