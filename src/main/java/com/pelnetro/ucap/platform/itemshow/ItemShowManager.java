/*
 * Loads form item display settings, either from the "formitemshow" resource cache or by querying
 * UCAP_FORM_ITEM_SHOW. Database lookups build a SELECT by concatenation, quote the key through
 * escapeSql, and get back a String[][] whose row 0 holds column names and whose later rows hold
 * data. Both translateArrayToItemShowList and transItem turn such rows into ItemShow objects by
 * looking up each column's position by name. Every query calls initJdbcTemplate first and
 * recycleJdbcTemplate in a finally block. SQL and resource errors are printed and reported to the
 * caller as null, the same value used for "nothing found".
 */
package com.pelnetro.ucap.platform.itemshow;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IAuthorizedManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

/**
 * 表单信息项展现管理类
 */
public class ItemShowManager extends ABaseManager implements
		IAuthorizedManager {

	
	/**
	 * Table read by both query methods.
	 */
	private final static String UCAP_FORM_ITEM_SHOW = "UCAP_FORM_ITEM_SHOW";

	/**
	 * Stores the given template in the inherited jt field that the queries use.
	 */
	public ItemShowManager(JdbcTemplate jt) {
		this.jt = jt;
	}
	
	public ItemShowManager() {}
	
	/**
	 * 根据表单主键UNID获取表单展现对象
	 * @param formUnid 表单主键UNID
	 * @return 表单展现对象
	 */
	public Map<String,ItemShow> getItemShowMapByUnid(String formUnid){
		// Stays null when the cache has no list for the form, so callers get null rather than an
		// empty map.
		Map<String, ItemShow> map = null;
		ResourceContext rc = ResourceContext.newInstance();
		try {
			ResourceCache cache = rc.getResourceCache("formitemshow");
			// The cache entry is expected to be a List of ItemShow; any other type fails this
			// unchecked cast only when elements are read.
			List<ItemShow> itemShowList =  (List<ItemShow>) cache.getResource(formUnid);
			if (itemShowList == null || itemShowList.isEmpty()) {
				return map;
			}
			map = new HashMap<String, ItemShow>();
			// Keys by item unid; if two entries share one, the later entry overwrites the earlier.
			for (int i = 0; i < itemShowList.size(); i++) {
				ItemShow itemShow = itemShowList.get(i);
				map.put(itemShow.getItemUnid(), itemShow);
			}
		} catch (ResourceException e) {
			e.printStackTrace();
			// A cache error also gives null, so callers cannot tell it apart from a form with no
			// settings.
			return null;
		}
		return map;
	}
	
	/**
	 * 根据表单的UNID获取表单信息项展现设计对象
	 * @param formUnid  外键包含表单的UNID
	 * @return 表单信息项展现设计对象
	 */
	public List<ItemShow> getItemsByFormId(String formUnid) {
		// Builds SELECT * FROM UCAP_FORM_ITEM_SHOW WHERE show_form_unid = '…'. For example, the
		// key ab'c becomes 'ab''c'. A null key appends the text null, giving show_form_unid =
		// 'null'.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ");
		sql.append(UCAP_FORM_ITEM_SHOW);
		sql.append(" WHERE show_form_unid = '");
		sql.append(escapeSql(formUnid));
		sql.append("'");
		List<ItemShow> itemShowList = null;
		try {
			// The template is acquired here and released in finally, so it is returned even when
			// the query throws.
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(sql.toString());
			// Yields null, not an empty list, when only the header row comes back.
			itemShowList = translateArrayToItemShowList(rs);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			recycleJdbcTemplate();
		}
		return itemShowList;
	}

	/**
	 * 根据表单信息项ID获取表单展现对象
	 * @param unid 表单信息项的UNID
	 * @return 表单展现对象
	 */
	public ItemShow getItemShowByItemUnid(String unid) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ");
		sql.append(UCAP_FORM_ITEM_SHOW);
		sql.append(" WHERE show_item_unid = '");
		sql.append(escapeSql(unid));
		sql.append("'");
		ItemShow itemShow = null;
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(sql.toString());

			// Starts at 1 to skip the header row and breaks after the first data row, so only the
			// first match is used; with no data rows the result stays null.
			for (int i = 1; i < rs.length; i++) {
				// transItem requires every show_ column to be present, because a missing name
				// gives index -1 and an ArrayIndexOutOfBoundsException that this catch does not
				// handle.
				itemShow = transItem(rs, i);
				break;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			recycleJdbcTemplate();
		}
		return itemShow;
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside its SQL string literal; for example,
		// O'Neil becomes O''Neil, and null passes through.
		return value == null ? null : value.replace("'", "''");
	}

	/***
	 * 将查询到的二维数组转成对象
	 * @param rs  
	 * @return  表单信息项展现设计对象
	 */
	private List<ItemShow> translateArrayToItemShowList(String[][] rs) {

		List<ItemShow> list = null;
		// Needs at least one data row after the header; null or header-only input returns null.
		if (rs != null && rs.length > 1) {
			String[] columnNames = rs[0];
			list = new ArrayList<ItemShow>();
			// ArrayUtils.indexOf matches names exactly and case-sensitively, returning -1 when a
			// column is absent; such fields are skipped below and keep their defaults.
			int unidIndex = ArrayUtils.indexOf(columnNames, "show_unid");
			int dicTypeIndex = ArrayUtils.indexOf(columnNames,
					"show_dictionary_type");
			int valTypeIndex = ArrayUtils.indexOf(columnNames,
					"show_validate_type");
			int valScopeIndex = ArrayUtils.indexOf(columnNames,
					"show_validate_scope");
			int valMessageIndex = ArrayUtils.indexOf(columnNames,
					"show_validate_message");
			int useScopesIndex = ArrayUtils.indexOf(columnNames,
					"show_display_use_scopes");
			int interactionIndex = ArrayUtils.indexOf(columnNames,
					"show_display_interaction");
			int conditionIndex = ArrayUtils.indexOf(columnNames,
					"show_display_given_condition");
			int emptyIndex = ArrayUtils.indexOf(columnNames,
					"show_validate_empty");
			int conversionIndex = ArrayUtils.indexOf(columnNames,
					"show_display_conversion");
			int readOnlyIndex = ArrayUtils.indexOf(columnNames,
					"show_read_only");
			int chineseIndex = ArrayUtils.indexOf(columnNames, "show_chinese");
			int displayStyleIndex = ArrayUtils.indexOf(columnNames,
					"show_display_style");
			int tipIndex = ArrayUtils.indexOf(columnNames, "show_validate_tip");
			int editUseScopesIndex = ArrayUtils.indexOf(columnNames,
					"show_edit_use_scopes");
			int editInteractionIndex = ArrayUtils.indexOf(columnNames,
					"show_edit_interaction");
			int givenConditionIndex = ArrayUtils.indexOf(columnNames,
					"show_edit_given_condition");
			int itemUnidIndex = ArrayUtils.indexOf(columnNames,
					"show_item_unid");
			int formUnidIndex = ArrayUtils.indexOf(columnNames,
					"show_form_unid");

			// Row 0 is the header, so data begins at index 1.
			for (int i = 1; i < rs.length; i++) {
				ItemShow itemShow = new ItemShow();
				if (unidIndex >=0)
					itemShow.setUnid(rs[i][unidIndex]);
				if (dicTypeIndex >=0)
					itemShow.setDictionaryType(rs[i][dicTypeIndex]);
				if (valTypeIndex >=0)
					itemShow.setValiateType(rs[i][valTypeIndex]);
				if (valScopeIndex >=0)
					itemShow.setValidateScope(rs[i][valScopeIndex]);
				if (valMessageIndex >=0)
					itemShow.setValidateMessage(rs[i][valMessageIndex]);
				if (useScopesIndex >=0)
					itemShow.setDisplayUseScopes(rs[i][useScopesIndex]);
				if (interactionIndex >=0)
					itemShow.setDisplayInteraction(rs[i][interactionIndex]);
				if (conditionIndex >=0)
					itemShow.setDisplayGivenCondtion(rs[i][conditionIndex]);
				if (emptyIndex >=0)
					itemShow.setValidateEmpty(rs[i][emptyIndex]);
				if (conversionIndex >=0)
					itemShow.setDisplayConversion(rs[i][conversionIndex]);
				// Booleans go through StringUtil.parseBoolean; the other fields are copied as raw
				// strings.
				if (readOnlyIndex >=0)
					itemShow.setReadOnly(StringUtil
							.parseBoolean(rs[i][readOnlyIndex]));
				if (chineseIndex >=0)
					itemShow.setChinese(StringUtil
							.parseBoolean(rs[i][chineseIndex]));
				if (displayStyleIndex >=0)
					itemShow.setDisplayStyle(rs[i][displayStyleIndex]);
				if (tipIndex >=0)
					itemShow.setTip(rs[i][tipIndex]);
				if (editUseScopesIndex >=0)
					itemShow.setEditUseScopes(rs[i][editUseScopesIndex]);
				if (editInteractionIndex >=0)
					itemShow.setEditInteraction(rs[i][editInteractionIndex]);
				if (givenConditionIndex >=0)
					itemShow.setEditGivenCondtion(rs[i][givenConditionIndex]);
				if (itemUnidIndex >=0)
					itemShow.setItemUnid(rs[i][itemUnidIndex]);
				if (formUnidIndex >=0)
					itemShow.setFormUnid(rs[i][formUnidIndex]);

				list.add(itemShow);
			}
		}

		return list;
	}

	/**
	 * 将数组中的一行转成ItemShow
	 *@param rs
	 *@param i
	 *@return
	 */
	private ItemShow transItem(String[][] rs, int i) {
		ItemShow itemShow = new ItemShow();
		// Column positions are looked up afresh for each call rather than cached.
		String[] columnNames = rs[0];
		itemShow.setUnid(rs[i][ArrayUtils.indexOf(columnNames, "show_unid")]);
		itemShow
				.setDictionaryType(rs[i][ArrayUtils.indexOf(columnNames,
						"show_dictionary_type")]);
		itemShow.setValiateType(rs[i][ArrayUtils.indexOf(columnNames,
				"show_validate_type")]);
		itemShow.setValidateScope(rs[i][ArrayUtils.indexOf(columnNames,
				"show_validate_scope")]);
		itemShow.setValidateMessage(rs[i][ArrayUtils.indexOf(columnNames,
				"show_validate_message")]);
		itemShow.setDisplayUseScopes(rs[i][ArrayUtils.indexOf(columnNames,
				"show_display_use_scopes")]);
		itemShow.setDisplayInteraction(rs[i][ArrayUtils.indexOf(columnNames,
				"show_display_interaction")]);
		itemShow.setDisplayGivenCondtion(rs[i][ArrayUtils.indexOf(columnNames,
				"show_display_given_condition")]);
		itemShow.setValidateEmpty(rs[i][ArrayUtils.indexOf(columnNames,
				"show_validate_empty")]);
		itemShow.setDisplayConversion(rs[i][ArrayUtils.indexOf(columnNames,
				"show_display_conversion")]);
		itemShow.setReadOnly(StringUtil.parseBoolean(rs[i][ArrayUtils.indexOf(
				columnNames, "show_read_only")]));
		itemShow.setChinese(StringUtil.parseBoolean(rs[i][ArrayUtils.indexOf(
				columnNames, "show_chinese")]));
		itemShow.setDisplayStyle(rs[i][ArrayUtils.indexOf(columnNames,
				"show_display_style")]);
		itemShow.setTip(rs[i][ArrayUtils.indexOf(columnNames,
				"show_validate_tip")]);
		itemShow.setEditUseScopes(rs[i][ArrayUtils.indexOf(columnNames,
				"show_edit_use_scopes")]);
		itemShow.setEditInteraction(rs[i][ArrayUtils.indexOf(columnNames,
				"show_edit_interaction")]);
		itemShow.setEditGivenCondtion(rs[i][ArrayUtils.indexOf(columnNames,
				"show_edit_given_condition")]);
		itemShow.setItemUnid(rs[i][ArrayUtils.indexOf(columnNames,
				"show_item_unid")]);
		itemShow.setFormUnid(rs[i][ArrayUtils.indexOf(columnNames,
				"show_form_unid")]);

		return itemShow;

	}

	/**
	 * Treats punid as a form unid; SQL errors surface as a null list rather than as the declared
	 * ManageException.
	 */
	public List<ItemShow> doFindByPunid(String punid) throws ManageException {
		return getItemsByFormId(punid);
	}
}
