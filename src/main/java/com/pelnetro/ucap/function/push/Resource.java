/*
 * Links sub-system menus and modules to their main-system counterparts by item name and writes
 * those links back to the database. Each public entry point reads the root rows whose relation id
 * is null or empty, finds the roots that point at each one, and passes both to a process method.
 * That method loads the item trees through the menu or module API and calls a recursive builder
 * for each top-level sub item. The builder appends update statements to one shared list, which
 * then runs as a single batch in one transaction; the method returns the list's size.
 */
package com.pelnetro.ucap.function.push;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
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

import net.sf.json.JSONObject;

public class Resource {

	/**
	 * 更新子系统菜单的资源ID
	 * @param session
	 * @return 生成的更新语句数量
	 */
	public int setMenuResource(Session session) {
		// The tool is opened inside the try and closed in the finally block, so it is closed on
		// every path, including the early return of 0.
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		int count = 0;
		try {
			jt.open();
			//取所有主系统的菜单种类
			String sql = "select mroot_unid,mroot_name from ucap_menu_root t where t.mroot_relsource_unid is null or t.mroot_relsource_unid='' ";
			// Rows are read from index 1, so row 0 is never treated as data; fewer than two rows
			// therefore means there is nothing to process.
			String rs[][] = jt.queryForArray(sql);
			if(rs==null || rs.length<2){
				return 0;
			}
			//更新sql的存储
			List<String> sqlList = new ArrayList<String>();
			for (int i = 1; i < rs.length; i++) {
				//主系统唯一id
				String unid = rs[i][0];
				// Selects the sub-system roots whose relation id equals this main root's unid; a
				// main root with no such rows is skipped.
				String sql1 = " select mroot_unid from ucap_menu_root t where t.mroot_relsource_unid ='"+unid+"' ";
				String subRes[][] = jt.queryForArray(sql1);
				if(subRes!=null && subRes.length>=2){
					menuProcess(sqlList,unid,subRes,session);
				}
			}
			System.out.println(sqlList.toString());
			// The count is taken before the batch runs, so after a rollback the method still
			// returns the number of statements it generated.
			count = sqlList.size();
			if (sqlList.size() > 0) {
				// Auto-commit is turned off so that all updates commit or roll back together; with
				// an empty list no transaction is started.
				jt.setAutoCommit(false);
				jt.batchUpdate(sqlList);
				jt.commit();
			}
			System.out.println("菜单更新完成!");
		} catch (SQLException e) {
			jt.rollback();
			e.printStackTrace();
		} finally {
			jt.close();
		}
		return count;
	}

	/**
	 *  处理菜单
	 * @param sqlList
	 * @param mainUnid 主系统菜单唯一ID
	 * @param subUnids  子系统菜单唯一id数组 
	 * @param session 
	 */
	private void menuProcess(List<String> sqlList,String mainUnid,
			String[][] subUnids,Session session) {
		MenuApi mApi = new MenuApi();
		//主系统的菜单
		Menu mainMenu = mApi.getMenuByPunid(mainUnid, session);
		// With no main items there is nothing to match sub items against, so every sub root under
		// this main root is left unchanged.
		if(mainMenu.getMenuItems()==null || mainMenu.getMenuItems().isEmpty()){
			//主系统下没有菜单，直接返回
			return;
		}
		System.out.println("正在更新《"+mainMenu.getName()+"》的菜单 ，共有"+subUnids.length+"系统，需要更新！");
		for (int i = 1; i < subUnids.length; i++) {
			//子系统的菜单
			String subUnid = subUnids[i][0];
			Menu subMenu = mApi.getMenuByPunid(subUnid, session);
			// Only null is skipped here; an empty item list simply runs no iterations.
			if(subMenu.getMenuItems()==null){
				//子系统下没有菜单，跳过
				continue;
			}
			for (MenuItem item : subMenu.getMenuItems()) {
				System.out.println("正在更新第 "+i+"个菜单！");
				getMenuItemSql(sqlList,item,mainMenu.getMenuItems());
			}
		}
	}

	/**
	 * 获取更新的Sql
	 * @param sqlList
	 * @param subMenuItem
	 * @param mainList
	 */
	private void getMenuItemSql(List<String> sqlList,
			MenuItem subMenuItem,List<MenuItem> mainList) {
		for (MenuItem mainItem : mainList) {
			// Matching uses the exact name, and the break below keeps only the first match; a sub
			// item "Report" checked against main items [Home, Report, Report] gets the unid of the
			// first Report.
			if(subMenuItem.getName().equals(mainItem.getName())){
				//有相同的菜单名时，设置子系统的关联ID
				subMenuItem.setRelsourceUnid(mainItem.getUnid());
				// The relation id is set on the bean before it is serialized, so the generated
				// update carries the new link.
				JSONObject json = JSONObject.fromObject(subMenuItem);
				String sql = BeanManager.getUpdateSql(json, "leaf_", "ucap_menu_leaf", "leaf_unid",subMenuItem.getUnid(), "menuItems,leaf,content_Cn_,handler");
				//更新语句
				sqlList.add(sql);
				List<MenuItem> subSubList = subMenuItem.getMenuItems();//操作项中有子菜单
				List<MenuItem> mainSubList = mainItem.getMenuItems();
				// Children are matched only against the children of the matched main item; a sub
				// item whose name matches nothing produces no statement, and its children are
				// never visited.
				if(subSubList!=null && mainSubList!=null){//主系统 和 子系统有叠合的部分
					for (MenuItem subItem : subSubList) {
						getMenuItemSql(sqlList, subItem,mainSubList);
					}
				}
				break;
			}
		}
		
	}

	/**
	 * Follows the same flow as setMenuResource, but against the module root and leaf tables.
	 */
	public int setModuleResource(Session session) {
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		int count = 0;
		try {
			jt.open();
			//取所有主系统的模块种类
			String sql = "select module_unid,module_name from ucap_module t where t.module_relsource_unid is null or t.module_relsource_unid='' ";
			String rs[][] = jt.queryForArray(sql);
			if(rs==null || rs.length<2){
				return 0;
			}
			//更新sql的存储
			List<String> sqlList = new ArrayList<String>();
			for (int i = 1; i < rs.length; i++) {
				//主系统唯一id
				String unid = rs[i][0];
				String sql1 = " select module_unid from ucap_module t where t.module_relsource_unid ='"+unid+"' ";
				String subRes[][] = jt.queryForArray(sql1);
				if(subRes!=null && subRes.length>=2){
					moduleProcess(sqlList,unid,subRes,session);
				}
			}
			System.out.println(sqlList.toString());
			count = sqlList.size();
			if (sqlList.size() > 0) {
				jt.setAutoCommit(false);
				jt.batchUpdate(sqlList);
				jt.commit();
			}
			System.out.println("模块更新完成!");
		} catch (SQLException e) {
			jt.rollback();
			e.printStackTrace();
		} finally {
			jt.close();
		}
		return count;
	}

	/**
	 * 处理模块
	 * @param sqlList
	 * @param mainUnid
	 * @param subUnids
	 * @param session 
	 */
	private void moduleProcess(List<String> sqlList, String mainUnid,
			String[][] subUnids, Session session) {
		ModuleApi mApi = new ModuleApi();
		Module mainModule = mApi.getModule(mainUnid, session);
		// A main module with no items ends processing for all its sub modules; a sub module with
		// null items is skipped further down.
		if(mainModule.getModuleItems()==null || mainModule.getModuleItems().isEmpty()){
			return;
		}
		System.out.println("正在更新《"+mainModule.getName()+"》的模块，共有"+subUnids.length+"系统，需要更新！");
		for (int i = 1; i < subUnids.length; i++) {
			String subUnid = subUnids[i][0];
			Module subModule = mApi.getModule(subUnid, session);
			if(subModule.getModuleItems()==null){
				continue;
			}
			for (ModuleItem item : subModule.getModuleItems()) {
				System.out.println("正在更新第 "+i+"个模块！");
				getModuleItemSql(sqlList,item,mainModule.getModuleItems());
			}
		}
		
	}

	/**
	 * 获取模块更新sql
	 * @param sqlList
	 * @param subModuleItem
	 * @param mainList
	 */
	private void getModuleItemSql(List<String> sqlList,
			ModuleItem subModuleItem, List<ModuleItem> mainList) {
		for (ModuleItem mainItem : mainList) {
			if(subModuleItem.getName().equals(mainItem.getName())){
				subModuleItem.setRelsourceUnid(mainItem.getUnid());
				JSONObject json = JSONObject.fromObject(subModuleItem);
				// The excluded-name list differs from the menu version, but the same leaf table
				// prefix and key column are used.
				String sql = BeanManager.getUpdateSql(json, "leaf_", "ucap_module_leaf", "leaf_unid",subModuleItem.getUnid(), "moduleItems,leaf,contents_Cn_,handler,moduleUnid_Cn_,useScopes,unuseScopes");
				sqlList.add(sql);
				List<ModuleItem> subSubList = subModuleItem.getModuleItems();//操作项中有子模块
				List<ModuleItem> mainSubList = mainItem.getModuleItems();
				if(subSubList!=null && mainSubList!=null){
					for (ModuleItem subItem : subSubList) {
						getModuleItemSql(sqlList, subItem,mainSubList);
					}
				}
				break;
			}
		}
	}
	
}
