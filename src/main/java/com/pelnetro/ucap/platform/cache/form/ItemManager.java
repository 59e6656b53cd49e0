/*
 * Loads form field definitions from UCAP_FORM_ITEM into Item objects and can attach their events
 * from UCAP_FORM_ITEM_EVENT. Each public query builds its SQL with values passed through escapeSql
 * and calls initJdbcTemplate before querying. It releases the template with recycleJdbcTemplate in
 * a finally block, then hands the String[][] result to translate. That result holds column names
 * in row 0 and data in the following rows. addItemEvents runs inside getItemsByFormId's try block,
 * so it reuses the template set up there and never recycles it itself. A SQLException is logged
 * and rethrown as a ManageException that carries the failing SQL.
 */
package com.pelnetro.ucap.platform.cache.form;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ItemManager extends ABaseManager {
	private static final Log LOG = LogFactory.getLog(ItemManager.class);

	/** 表名 */
	public static final String UCAP_FORM_ITEM_EVENT = "UCAP_FORM_ITEM_EVENT";

	/** 表名 */
	public static final String UCAP_FORM_ITEM = "UCAP_FORM_ITEM";

	/**
	 * Uses the given template for the manager's queries.
	 */
	public ItemManager(JdbcTemplate jt) {
		this.jt = jt;
	}

	public ItemManager() {
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so a value stays inside its quoted SQL literal, e.g. a'b
		// becomes a''b.
		return StringUtils.replace(value, "'", "''");
	}

	/**
	 * Returns the first row matching the primary key, or null when no row matches.
	 */
	public Item doFindByUnid(String unid) throws ManageException {
		Item item = null;
		String sql = new StringBuilder("SELECT * FROM ").append(
				UCAP_FORM_ITEM).append(" WHERE ").append(Item.PK_NAME).append(
				" = '").append(escapeSql(unid)).append("'").toString();
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(sql);
			List<Item> list = this.translate(rs);
			if (list != null && !list.isEmpty()) {
				item = list.get(0);
			}
		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException(
					new StringBuilder("错误sql：").append(sql).toString(), e);
		} finally {
			recycleJdbcTemplate();
		}
		return item;
	}

	/**
	 * 获取表单字段
	 * @param formId
	 * @return
	 * @throws ManageException
	 */
	public List<Item> getItemsByFormId(String formId) throws ManageException {
		// Loads the form's fields without their events.
		return getItemsByFormId(formId, false);
	}
	
	/**
	 * 获取表单字段
	 * @param formId 表单UNID
	 * @param isGetEvents 是否加载事件
	 * @return 表单项列表
	 * @throws ManageException 异常
	 */
	public List<Item> getItemsByFormId(String formId, boolean isGetEvents) 
	throws ManageException {
		List<Item> list = new ArrayList<Item>();
		String sql = new StringBuilder("SELECT * FROM ").append(
				UCAP_FORM_ITEM).append(" WHERE ").append(Item.FIELD_PREFIX)
				.append("form_unid = '").append(escapeSql(formId)).append("'").toString();
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(sql);
			list = this.translate(rs);
			if (isGetEvents) {
				// Must run after translate so the items exist, and inside this try so jt is still
				// initialised. The returned list is ignored because the events are set on the same
				// Item objects held in list.
				addItemEvents(list, formId);
			}
		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException(
					new StringBuilder("错误sql：").append(sql).toString(), e);
		} finally {
			recycleJdbcTemplate();
		}
		return list;
	}

	/**
	 * 根据二维数组rs转化成单个的item对象。
	 */
	public Item getItemByRec(String[][] rs) {
		List<Item> itemList = null;
		try {
			// translate never throws a ManageException, so the catch only satisfies its declared
			// signature.
			itemList = this.translate(rs);
		} catch (ManageException e1) {
			e1.printStackTrace();
		}
		// Only the first data row is used; a header-only or null array yields null.
		if (itemList != null && itemList.size() > 0) {
			return itemList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 根据字段ID(unid)获取字段对象
	 * @param itemUnids
	 * @return
	 * @throws ManageException
	 */
	public List<Item> getItemsByItemUnids(String itemUnids)
			throws ManageException {
		List<Item> itemList = null;
		// A null or empty argument returns null, not an empty list.
		if (StringUtils.isEmpty(itemUnids)) {
			return itemList;
		}
		// Escaping happens before the split, so each comma-separated id already has its quotes
		// doubled when StringUtil.toString joins them for the IN clause; "a,b" becomes the two ids
		// a and b.
		String sqlItemUnis = StringUtil.toString(escapeSql(itemUnids).split(","), true);
		String selectSql = new StringBuilder("select * from ").append(
				Item.TABLE_NAME).append(" where ").append(Item.FIELD_PREFIX)
				.append("unid in(").append(sqlItemUnis).append(")").toString();
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(selectSql);
			itemList = this.translate(rs);
		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException(new StringBuilder("错误sql：").append(
					selectSql).toString(), e);
		} finally {
			recycleJdbcTemplate();
		}
		return itemList;
	}

	/**
	 * 给每个字段项加事件
	 * @param itemList 字段项集
	 * @param formUnid 表单unid
	 * @return List 新字段项集
	 * @throws ManageException 异常
	 */
	private List<Item> addItemEvents(List<Item> itemList, String formUnid)
			throws ManageException {
		// With no form id the items are returned untouched, so their itemEvents stay null.
		if (StringUtils.isEmpty(formUnid)) {
			return itemList;
		}
		List<Item> newItemList = new ArrayList<Item>();
		// The subquery selects every event whose ievent_show_unid matches the primary key of any
		// field on this form, so one query loads events for all the items.
		String sql = "SELECT * FROM " + ItemManager.UCAP_FORM_ITEM_EVENT + " et";
		sql += " where et.ievent_show_unid in";  
		sql += "(SELECT t." + Item.PK_NAME 
				+ " FROM " + ItemManager.UCAP_FORM_ITEM  
				+ " t WHERE t."
				+ Item.FIELD_PREFIX + "form_unid = '" + escapeSql(formUnid)
				+ "')";
		try {
			String[][] rs = jt.queryForArray(sql);
			// Needs the header row plus at least one event row; otherwise the method returns an
			// empty list and no item gets events.
			if (rs != null && rs.length > 1) {
				// 字段对应数组位置
				String[] columnNames = rs[0];
				// ArrayUtils.indexOf returns -1 for a missing column, and the guards below then
				// leave that ItemEvent property null.
				int ieventUnidIndex = ArrayUtils.indexOf(columnNames,
						"ievent_unid");
				int ieventEtypeIndex = ArrayUtils.indexOf(columnNames,
						"ievent_etype");
				int ieventEvalueIndex = ArrayUtils.indexOf(columnNames,
						"ievent_evalue");
				int ieventShowUnidIndex = ArrayUtils.indexOf(columnNames,
						"ievent_show_unid");
				// key:表单项ID value:表单项事件集
				Map<String, List<ItemEvent>> itemEventMap = new HashMap<String, List<ItemEvent>>();
				// Row 0 is the header, so data starts at index 1.
				for (int i = 1; i < rs.length; i++) {
					String itemUnid = rs[i][ieventShowUnidIndex];
					if (!StringUtils.isEmpty(itemUnid)) {
						// Groups events by item unid in row order; two rows for item X give X a
						// list of two events.
						List<ItemEvent> itemEventList = itemEventMap
								.get(itemUnid);
						if (itemEventList == null) {
							itemEventList = new ArrayList<ItemEvent>();
						}
						ItemEvent itemEvent = new ItemEvent();
						if (ieventUnidIndex >= 0) {
							itemEvent.setUnid(rs[i][ieventUnidIndex]);
						}
						if (ieventEtypeIndex >= 0) {
							itemEvent.setEType(rs[i][ieventEtypeIndex]);
						}
						if (ieventEvalueIndex >= 0) {
							itemEvent.setEValue(rs[i][ieventEvalueIndex]);
						}
						itemEventList.add(itemEvent);
						itemEventMap.remove(itemUnid);
						// The list is put back under the same key, so the first event of an item
						// creates its map entry.
						itemEventMap.put(itemUnid, itemEventList);
					}
				}
				for (Item item : itemList) {
					// Items with no events get null from the map rather than an empty list.
					item.setItemEvents(itemEventMap.get(item.getUnid()));
					newItemList.add(item);
				}
			}
		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException(new StringBuilder("错误sql：").append(sql)
					.toString(), e);
		}
		return newItemList;
	}

	private List<Item> translate(String[][] rs) throws ManageException {
		List<Item> list = new ArrayList<Item>();
		// A null array, or one with only the header row, yields an empty list.
		if (rs != null && rs.length > 1) {
			String[] columnNames = rs[0];
			// Each column's position is found by name once, so the query's column order does not
			// matter; a missing column gives -1.
			int fitemUnidIndex = ArrayUtils.indexOf(columnNames,
					Item.FIELD_PREFIX + "unid");
			int fitemFormUnidIndex = ArrayUtils.indexOf(columnNames,
					Item.FIELD_PREFIX + "form_unid");
			int fitemNameCnIndex = ArrayUtils.indexOf(columnNames,
					Item.FIELD_PREFIX + "name_cn");
			int fitemNameCnSpellIndex = ArrayUtils.indexOf(columnNames,
					Item.FIELD_PREFIX + "name_cn_spell");
			int fitemNameEnIndex = ArrayUtils.indexOf(columnNames,
					Item.FIELD_PREFIX + "name_en");
			int fitemLengthIndex = ArrayUtils.indexOf(columnNames,
					Item.FIELD_PREFIX + "length");
			int fitemIndexIndex = ArrayUtils.indexOf(columnNames,
					Item.FIELD_PREFIX + "index");
			int fitemTypeIndex = ArrayUtils.indexOf(columnNames,
					Item.FIELD_PREFIX + "type");
			int fitemDecimalLengthIndex = ArrayUtils.indexOf(columnNames,
					Item.FIELD_PREFIX + "decimal_length");
			int fitemSourceTypeIndex = ArrayUtils.indexOf(columnNames,
					Item.FIELD_PREFIX + "source_type");
			int fitemSourceIndex = ArrayUtils.indexOf(columnNames,
					Item.FIELD_PREFIX + "source");
			int fitemColumnMapIndex = ArrayUtils.indexOf(columnNames,
					Item.FIELD_PREFIX + "column_map");
			int fitemDefaultTypeIndex = ArrayUtils.indexOf(columnNames,
					Item.FIELD_PREFIX + "default_type");
			int fitemDefaultValueIndex = ArrayUtils.indexOf(columnNames,
					Item.FIELD_PREFIX + "default_value");
			int fitemIsSingleIndex = ArrayUtils.indexOf(columnNames,
					Item.FIELD_PREFIX + "is_single");
			// Each data row becomes one Item; columns absent from the header leave that property
			// at its default of null, 0 or false.
			for (int i = 1; i < rs.length; i++) {
				Item item = new Item();
				if (fitemUnidIndex >= 0) {
					item.setUnid(rs[i][fitemUnidIndex]);
				}
				if (fitemFormUnidIndex >= 0) {
					item.setFormUnid(rs[i][fitemFormUnidIndex]);
				}
				if (fitemNameCnIndex >= 0) {
					item.setNameCn(rs[i][fitemNameCnIndex]);
				}
				if (fitemNameCnSpellIndex >= 0) {
					item.setNameCnSpell(rs[i][fitemNameCnSpellIndex]);
				}
				if (fitemNameEnIndex >= 0) {
					item.setNameEn(rs[i][fitemNameEnIndex]);
				}
				if (fitemLengthIndex >= 0) {
					// Length and decimal length arrive as strings and are converted by
					// StringUtil.parseInt; the index flag goes through StringUtil.parseBoolean.
					item.setLength(StringUtil.parseInt(rs[i][fitemLengthIndex]));
				}
				if (fitemIndexIndex >= 0) {
					item.setIndex(StringUtil.parseBoolean(rs[i][fitemIndexIndex]));
				}
				if (fitemTypeIndex >= 0) {
					item.setType(rs[i][fitemTypeIndex]);
				}
				if (fitemDecimalLengthIndex >= 0) {
					item.setDecimalLength(StringUtil.parseInt(rs[i][fitemDecimalLengthIndex]));
				}
				if (fitemSourceTypeIndex >= 0) {
					item.setSourceType(rs[i][fitemSourceTypeIndex]);
				}
				if (fitemSourceIndex >= 0) {
					item.setSource(rs[i][fitemSourceIndex]);
				}
				if (fitemColumnMapIndex >= 0) {
					item.setColumnMap(rs[i][fitemColumnMapIndex]);
				}
				if (fitemDefaultTypeIndex >= 0) {
					item.setDefaultType(rs[i][fitemDefaultTypeIndex]);
				}
				if (fitemDefaultValueIndex >= 0) {
					item.setDefaultValue(rs[i][fitemDefaultValueIndex]);
				}
				if (fitemIsSingleIndex >= 0) {
					item.setIsSingle(rs[i][fitemIsSingleIndex]);
				}
				list.add(item);
			}
		}
		return list;
	}
}
