/*
 * Builds ordered lists of DELETE statements that remove every row tied to one application, and
 * removes a directory tree from disk. The only statements it runs are SELECTs that read the menu
 * and module trees; the deletes are returned for the caller to execute. Relation deletes come
 * first with child rows before the rows their sub-selects read, then the app's own row and its
 * marker tables.
 */
package com.pelnetro.ucap.function.copy;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 删除应用管理器
 */
public class DeleteAppManager {
	private static final Log LOG = LogFactory.getLog(DeleteAppManager.class);
	
	/**
	 * 获取删除字符串
	 * @return
	 */
	public List<String> getDeleteString(String sysUnid, JdbcTemplate jt,
			String type) {
		List<String> sqlList = new ArrayList<String>();
		// Type "00" gives the full list; "01" and any other code give an empty list.
		if (type.equals("00")) {
			sqlList.addAll(getRelationDeleteString(sysUnid, jt));
			sqlList.addAll(getSignDeleteString(sysUnid));
		} else if (type.equals("01")) {

		}
		return sqlList;
	}

	/**
	 * Same statements as type "00" of the other overload.
	 */
	public List<String> getDeleteString(String sysUnid, JdbcTemplate jt) {
		List<String> sqlList = new ArrayList<String>();
		sqlList.addAll(getRelationDeleteString(sysUnid, jt));
		sqlList.addAll(getSignDeleteString(sysUnid));
		return sqlList;
	}

	/**
	 * 递归获取子项及子项的子项
	 * @param sqlRelationList
	 * @param childUnid
	 * @param jt
	 * @param tabName
	 */
	private void recursionChildrens(List<String> sqlRelationList,String childUnid,JdbcTemplate jt,String tabName){
		String[][] arrSel;
		String[] arrLeaf;
		// The code treats row 0 of the result as a header and reads the leaf's child list from row
		// 1.
		String sqlSel = "SELECT leaf_childrens FROM " + tabName + " WHERE leaf_unid='"	+ childUnid + "'";
		try {
			arrSel = jt.queryForArray(sqlSel);
			// A leaf with no row adds nothing and its subtree is not followed.
			if (arrSel.length > 1) {
				// A leaf's delete is added before its children's, depth-first: leaf A with
				// children "B,C", where B has child "D", yields A, B, D, C.
				sqlRelationList.add("DELETE FROM " + tabName+" WHERE leaf_unid='" + childUnid+ "'");
				String unidContent = arrSel[1][0];
				if (unidContent != null && !unidContent.equals("")) {
					arrLeaf = unidContent.split(",");
					for (int g = 0; g < arrLeaf.length; g++) {
						recursionChildrens(sqlRelationList,arrLeaf[g],jt,tabName);
					}
					return;
				}
				
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取关联数据的删除字符串
	 * @param sysUnid
	 * @param jt
	 * @return
	 */
	private List<String> getRelationDeleteString(String sysUnid, JdbcTemplate jt) {
		// ----------菜单---------
		List<String> sqlRelationList = new ArrayList<String>();
		// Menu roots are found through the app's schemes, so this must run while ucap_scheme still
		// holds them; the scheme delete is in the later marker list.
		String sqlMenu = "SELECT mroot_childrens FROM ucap_menu_root WHERE mroot_punid IN(SELECT scheme_menu_unid FROM ucap_scheme WHERE scheme_belong_to_app='"
				+ sysUnid + "')";
		String[][] arrSel;
		try {
			arrSel = jt.queryForArray(sqlMenu);

			// Starts at 1 to skip the header row; each root's child list is comma-separated leaf
			// ids.
			for (int i = 1; i < arrSel.length; i++) {
				String[] menuChildrens = arrSel[i][0].split(",");
				for (int j = 0; j < menuChildrens.length; j++) {
					recursionChildrens(sqlRelationList,menuChildrens[j],jt,"ucap_menu_leaf");
				}
			}
			// Added after all leaf deletes and only if the query succeeded, since it sits inside
			// the same try.
			sqlRelationList.add("DELETE FROM ucap_menu_root WHERE mroot_punid IN(SELECT scheme_menu_unid FROM ucap_scheme WHERE scheme_belong_to_app='" + sysUnid + "')");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// ----------模块---------
		String sqlSel = "SELECT module_childrens FROM ucap_module WHERE module_belong_to_app='" + sysUnid + "'";
		try {
			arrSel = jt.queryForArray(sqlSel);
			for (int i = 1; i < arrSel.length; i++) {
				String[] Childrens = arrSel[i][0].split(",");
				for (int j = 0; j < Childrens.length; j++) {
					recursionChildrens(sqlRelationList,Childrens[j],jt,"ucap_module_leaf");
				}
			}
			// Module rows go after their leaves, reusing the same recursion on the module leaf
			// table.
			sqlRelationList.add("DELETE FROM ucap_module WHERE module_belong_to_app='" + sysUnid + "'");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
		// ----------接口参数表
		sqlRelationList.add("DELETE  FROM ucap_db_view_item WHERE dbvitem_db_view_unid IN(SELECT dbview_unid FROM ucap_db_view WHERE dbview_belong_to_app='"+ sysUnid + "')");// 接口
		sqlRelationList.add("DELETE  FROM ucap_db_view WHERE dbview_belong_to_app='" + sysUnid + "'");// 接口
		// ----------视图---------
		sqlRelationList.add("DELETE  FROM ucap_view_item WHERE item_view_unid IN (SELECT view_unid FROM ucap_view WHERE view_belong_to_app='"	+ sysUnid + "')");
		sqlRelationList.add("DELETE FROM ucap_view_sort_item WHERE view_sort_view_unid IN (SELECT view_unid FROM ucap_view WHERE view_belong_to_app='" + sysUnid + "')");
		sqlRelationList.add("DELETE  FROM ucap_view_categories_item WHERE view_categories_view_unid IN (SELECT view_unid FROM ucap_view WHERE view_belong_to_app='" + sysUnid + "')");
		// Sub-buttons are keyed by owner id, so they are removed once each for views, forms, form
		// shows and compose forms, each time before the owner rows.
		sqlRelationList.add("DELETE FROM ucap_sub_button WHERE sbutton_belong_unid IN (SELECT view_unid FROM ucap_view WHERE view_belong_to_app='"	+ sysUnid + "')");
		sqlRelationList.add("DELETE FROM ucap_view WHERE view_belong_to_app='"+ sysUnid + "'");
		// ----------表单---------
		sqlRelationList.add("DELETE  FROM ucap_form_item_event WHERE ievent_show_unid  IN(SELECT fitem_unid FROM ucap_form_item WHERE fitem_form_unid IN (SELECT form_unid FROM ucap_form WHERE form_belong_to_app='"
						+ sysUnid + "'))");
		sqlRelationList.add("DELETE  FROM ucap_form_item_show WHERE show_form_unid IN (SELECT form_unid FROM ucap_form WHERE form_belong_to_app='"	+ sysUnid + "')");
		// Runs after the event delete, whose sub-select reads ucap_form_item.
		sqlRelationList.add("DELETE  FROM ucap_form_item WHERE fitem_form_unid IN (SELECT form_unid FROM ucap_form WHERE form_belong_to_app='"	+ sysUnid + "')");
		sqlRelationList.add("DELETE FROM ucap_sub_button WHERE sbutton_belong_unid IN (SELECT form_unid FROM ucap_form WHERE form_belong_to_app='"	+ sysUnid + "')");
		sqlRelationList.add("DELETE FROM ucap_form_event WHERE fevent_form_unid IN (SELECT form_unid FROM ucap_form WHERE form_belong_to_app='"	+ sysUnid + "')");
		sqlRelationList.add("DELETE FROM ucap_form_foreign WHERE foreign_form_unid IN (SELECT form_unid FROM ucap_form WHERE form_belong_to_app='" + sysUnid + "')");
		sqlRelationList.add("DELETE FROM ucap_attr_config WHERE attr_cfg_belong_to_app='" + sysUnid + "'");// ----------元数据配制表
		sqlRelationList.add("DELETE FROM ucap_attr WHERE attr_belong_to_app='" + sysUnid + "'");// ----------元数据表
		// Last in the form block because every earlier form statement selects from ucap_form.
		sqlRelationList.add("DELETE FROM ucap_form WHERE form_belong_to_app='"	+ sysUnid + "'");
		// ----------表单显示---------
		sqlRelationList.add("DELETE  FROM ucap_sub_button WHERE sbutton_belong_unid IN (SELECT sform_unid FROM ucap_form_show WHERE sform_belong_to_app='" + sysUnid + "')");
		sqlRelationList.add("DELETE  FROM ucap_form_show WHERE sform_belong_to_app='" + sysUnid + "'");
		// ----------组合表单---------
		sqlRelationList.add("DELETE  FROM ucap_compose_form_tab WHERE tab_cform_unid IN (SELECT cform_unid FROM ucap_compose_form WHERE cform_belong_to_app='" + sysUnid + "')");
		sqlRelationList.add("DELETE  FROM ucap_sub_button WHERE sbutton_belong_unid IN (SELECT cform_unid FROM ucap_compose_form WHERE cform_belong_to_app='"+ sysUnid + "')");
		sqlRelationList.add("DELETE  FROM  ucap_compose_form WHERE cform_belong_to_app='" + sysUnid + "'");
		// ----------交互---------
		sqlRelationList.add("DELETE  FROM ucap_interaction_arg WHERE arg_interaction_unid IN (SELECT interaction_unid FROM ucap_interaction WHERE interaction_belong_to_app='"	+ sysUnid + "')");
		sqlRelationList.add("DELETE  FROM  ucap_interaction WHERE interaction_belong_to_app='" + sysUnid + "'");
		return sqlRelationList;
	}

	/**
	 * 获取删除标识表数据的语句
	 * @param sysUnid
	 * @return
	 */
	private List<String> getSignDeleteString(String sysUnid) {
		List<String> sqlSignList = new ArrayList<String>();
		// ---------应用标识表
		sqlSignList.add("DELETE FROM ucap_app WHERE app_unid='" + sysUnid + "'");// 应用基本信息表
		
		// ---------标识表
		sqlSignList.add("DELETE FROM ucap_recycle WHERE recycle_belong_to_app='" + sysUnid + "' "); // 回收站
		sqlSignList.add("DELETE FROM ucap_favorite WHERE favorite_belong_to_app='" + sysUnid + "'");// 应用收藏夹
		sqlSignList.add("DELETE FROM ucap_copyright WHERE copyright_belong_to_app='" + sysUnid + "'");// 版权
		sqlSignList.add("DELETE FROM ucap_role WHERE role_belong_to_app='" + sysUnid + "'");// 角色
		sqlSignList.add("DELETE FROM ucap_view_query WHERE query_belong_to_app='" + sysUnid + "'");// 视图查询
		sqlSignList.add("DELETE FROM ucap_view_fixedquery WHERE fixedquery_belong_to_app='" + sysUnid + "'");// 视图固定查询
		sqlSignList.add("DELETE FROM ucap_button WHERE button_belong_to_app='" + sysUnid + "'");// 按钮
		sqlSignList.add("DELETE FROM ucap_shortcuts WHERE collection_belong_to_app='" + sysUnid + "'");// 快捷方式
		sqlSignList.add("DELETE FROM ucap_navigation WHERE navigation_belong_to_app='" + sysUnid + "'");// 导航
		sqlSignList.add("DELETE FROM ucap_channel WHERE channel_belong_to_app='" + sysUnid + "'");// 浏览频道
		sqlSignList.add("DELETE FROM ucap_channel_dispaly WHERE display_belong_to_app='" + sysUnid + "'");// 频道用户权限
		// Scheme rows are removed only here, after the menu-root delete that reads them.
		sqlSignList.add("DELETE FROM ucap_scheme WHERE scheme_belong_to_app='" + sysUnid + "'");// 方案配置
		sqlSignList.add("DELETE FROM ucap_sequence WHERE sequence_belong_to_app='" + sysUnid + "'");// 序列
		sqlSignList.add("DELETE FROM ucap_dictionary WHERE dictionary_belong_to_app='" + sysUnid + "'");// 字典
		sqlSignList.add("DELETE FROM ucap_login_log WHERE log_belong_to_app='" + sysUnid + "'");// 登录日志
		sqlSignList.add("DELETE FROM ucap_operate_log WHERE log_belong_to_app='" + sysUnid + "'");// 操作日志
		// Carries no app filter, so it clears the whole table.
		sqlSignList.add("DELETE FROM ucap_login_error_log");// 登录错误日志
		sqlSignList.add("DELETE FROM ucap_config_log WHERE clog_config_app='" + sysUnid + "'");// 配置日志
		sqlSignList.add("DELETE FROM ucap_layout WHERE layout_belong_to_app='" + sysUnid + "'"); // 页面布局
		return sqlSignList;
	}
	
	/**
	 * Deletes depth-first: files directly, directories after their contents.
	 */
	public void deleteHtml(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteHtml(files[i]);
				}
			}
			// For a directory this runs once its children are gone, since a non-empty directory
			// cannot be removed; for a file it repeats the delete and just returns false.
			file.delete();
		}
	}

}
