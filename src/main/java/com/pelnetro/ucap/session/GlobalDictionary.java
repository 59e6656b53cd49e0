/*
 * Caches dictionary rows through GlobalResource and also keeps two derived views per dictionary id
 * in a static BaseCache: a value-to-name map and a comma-joined list of dictionary_punid values.
 * Both views are built from ucap_dictionary rows whose dictionary_all_funid contains the id, and
 * both are cached on first use. The text lookups all go through getValues. set drops and rebuilds
 * the cached maps of the ids it is given and of every id in their dictionary_all_funid, so the
 * maps that list a changed entry are refreshed.
 */
package com.pelnetro.ucap.session;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.dict.Dictionary;
import com.pelnetro.ucap.util.BaseCache;
import com.pelnetro.ucap.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 字典类的缓存
 */
public class GlobalDictionary extends GlobalResource implements
		IGlobalResource {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so one cache is shared by every instance. Value maps are keyed by id and child lists
	 * by "punid_" plus id; the cache is created on first store.
	 */
	private static BaseCache baseCache = null;

	public GlobalDictionary(String tableName, String pkName, String displayName)
			throws SessionException {
		super(tableName, pkName, displayName);
	}

	public GlobalDictionary(String tableName, String pkName, String displayName,
			ArrayList<String> tableFields) throws SessionException {
		super(tableName, pkName, displayName, tableFields);
	}

	public String getValue(String pkID, String cnNameValue) {
		String result = null;
		Map<String, String> values = getValues(pkID);
		if (values == null || StringUtils.isEmpty(cnNameValue))
			return null;
		// Reverse lookup: returns the first value whose name matches, in the map's insertion
		// order, or null when none matches.
		Iterator<String> itr = values.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			String value = values.get(key);
			if (cnNameValue.equals(value)) {
				result = key;
				break;
			}
		}
		return result;
	}

	public String getText(String pkID, String value) {
		Map<String, String> values = getValues(pkID);
		if (values == null || StringUtils.isEmpty(value))
			return null;
		return values.get(value);
	}

	public String getTextWithMultiDict(String dictionaryUnid,
			String dictionaryValue) {
		Map<String, String> values = getValues(dictionaryUnid);
		if (values == null || StringUtils.isEmpty(dictionaryValue))
			return null;
		StringBuffer dicStr=new StringBuffer("");
		String[] strArr=dictionaryValue.split(",");
		// Each part is looked up separately, and a part with no entry appends the text "null":
		// "1,3" over {1=A, 2=B} gives "A,null". The substring below drops the trailing comma.
		for (int i = 0; i < strArr.length; i++) {
			String dicText = getText(dictionaryUnid,strArr[i]);
			dicStr.append(dicText).append(",");
		}
		return dicStr.toString().substring(0, dicStr.toString().length()-1);
	}

	public String getName(String pkID, String Value) {
		Map<String, String> values = getValues(pkID);
		if (values == null || StringUtils.isEmpty(Value))
			return null;
		return values.get(Value);
	}

	public synchronized Map<String, String> getValues(String pkID) {
		if (StringUtils.isEmpty(pkID))
			return null;
		// A LinkedHashMap keeps the entry's own pair first, then the query rows in dictionary_sort
		// order.
		Map<String, String> values = new LinkedHashMap<String, String>();
		String dictCNNameField = "dictionary_name";
		String dictValueField = "dictionary_value";
		String currentDictCNName = getData(pkID,dictCNNameField);
		String currentDictValue = getData(pkID,dictValueField);
		if (StringUtils.isEmpty(currentDictCNName))
			return null;
		values.put(currentDictValue, currentDictCNName);
		// 获取所有数据元素字段名称
		List<String> tableFields=getTableFields();
		// These indexes only check that the three columns exist; null is returned when any is
		// missing.
		int allSuperiorIDsIndex = tableFields.indexOf("dictionary_all_funid");
		int dictCNNameIndex = tableFields.indexOf("dictionary_name");
		int dictValueIndex = tableFields.indexOf("dictionary_value");
		if (allSuperiorIDsIndex == -1 || dictCNNameIndex == -1
				|| dictValueIndex == -1)
			return null;
		if (baseCache != null) {
			Object obj = baseCache.get(pkID);
			if (obj != null) {
				values = (Map<String, String>) obj;
			}
		}
		// A map of one entry, the entry's own pair alone, is treated as not yet loaded and
		// triggers the query.
		if (values == null || values.size() <= 1) {
			String selectSql = "select dictionary_name,dictionary_value from ucap_dictionary where dictionary_all_funid like '%"
					+ pkID.replace("'", "''") + "%' order by dictionary_sort";
			JdbcTemplate jdbc = JDBCTool.getPlatformDBTool();
			try {
				jdbc.open();
				String[][] rs = jdbc.queryForArray(selectSql);
				if (rs != null && rs.length > 1) {
					// Rows are read from index 1 on, so index 0 is never taken as data.
					for (int i = 1; i < rs.length; i++) {
						String dictCNName = rs[i][0];
						String dictValue = rs[i][1];
						values.put(dictValue, dictCNName);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				// On a query failure, null is returned and nothing is cached, so the next call
				// queries again.
				return null;
			} finally {
				jdbc.close();
			}
			if (baseCache == null) {
				baseCache = new BaseCache("GlobalDictionary_PKID");
			}
			baseCache.put(pkID, values);
		}
		return values;
	}

	public synchronized static String getSubPunids(String pkID) {
		String punids = null;
		if (StringUtils.isEmpty(pkID))
			return null;
		if (baseCache != null) {
			Object obj = baseCache.get("punid_" + pkID);
			if (obj != null) {
				punids = (String) obj;
			}
		}
		// An empty or missing cached list is queried again on every call.
		if (StringUtils.isEmpty(punids)) {
			String selectSql = "select dictionary_punid from ucap_dictionary where dictionary_all_funid like '%"
					+ pkID.replace("'", "''") + "%'";
			JdbcTemplate jdbc = JDBCTool.getPlatformDBTool();
			try {
				jdbc.open();
				String[][] rs = jdbc.queryForArray(selectSql);
				if (rs != null && rs.length > 1) {
					for (int i = 1; i < rs.length; i++) {
						// Example: matched punids p1 and p2 give "p1,p2"; no matching rows leave
						// punids null.
						if (i == 1) {
							punids = rs[i][0];
						} else {
							punids += "," + rs[i][0];
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				jdbc.close();
			}
			if (baseCache == null) {
				baseCache = new BaseCache("GlobalDictionary_PKID");
			}
			baseCache.put("punid_" + pkID, punids);
		}
		return punids;
	}

	@Override
	protected void set(String unids) throws SessionException {
		super.set(unids);
		// An empty list of ids clears the whole cache instead of reloading anything.
		if (StringUtils.isEmpty(unids)) {
			if (baseCache != null) {
				baseCache.removeAll();
			}
			return;
		}
		String[] unidArr = unids.split(",");
		for (int i = 0; i < unidArr.length; i++) {
			reloadValues(unidArr[i]);
			// After the id's own map is reloaded, each id in its dictionary_all_funid is reloaded
			// too, since those maps were built from rows listing this id.
			String allFunid = getData(unidArr[i], "dictionary_all_funid");
			if (StringUtils.isNotEmpty(allFunid)) {
				for (String funid : allFunid.split(",")) {
					reloadValues(funid);
				}
			}
		}
	}

	private void reloadValues(String unid) {
		if (baseCache != null) {
			// Both cache entries are dropped so getValues cannot return the old map; the punid
			// list is rebuilt only on the next getSubPunids call.
			baseCache.remove(unid);
			baseCache.remove("punid_" + unid);
		}
		this.getValues(unid);
	}

	/**
	 * 根据父字典关键字，获取该父字典下的所有子字典集合
	 * 
	 * @param punid
	 * @return
	 */
	@Deprecated
	public List<Dictionary> getDatas(String punid) {
		if (punid == null || getDatasMap() == null)
			return null;
		List<Dictionary> dicts = new ArrayList<Dictionary>();
		String punidFieldName = "dictionary_punid";
		List<String> columnNames = getTableFields();
		// Column positions come from getTableFields and are applied to the select * rows, so both
		// must list the columns in the same order.
		int punidColumnIndex = columnNames.indexOf(punidFieldName);
		if (punidColumnIndex == -1)
			return null;
		// 获取所有数据元素字段名称
		int unidIndex = columnNames.indexOf("dictionary_unid");
		int allFunidIndex = columnNames.indexOf("dictionary_all_funid");
		int belongToAppIndex = columnNames.indexOf("dictionary_belong_to_app");
		int belongToDeptsIndex = columnNames
				.indexOf("dictionary_belong_to_depts");
		int belongToUsersIndex = columnNames
				.indexOf("dictionary_belong_to_users");
		int editorsIndex = columnNames.indexOf("dictionary_editors");
		int funidIndex = columnNames.indexOf("dictionary_funid");
		int nameIndex = columnNames.indexOf("dictionary_name");
		int nameSpellIndex = columnNames.indexOf("dictionary_name_spell");
		int sortIndex = columnNames.indexOf("dictionary_sort");
		int valueIndex = columnNames.indexOf("dictionary_value");
		String selectSql = "select * from ucap_dictionary where dictionary_punid='"
				+ punid.replace("'", "''") + "'";
		JdbcTemplate jdbc = JDBCTool.getPlatformDBTool();
		try {
			jdbc.open();
			String[][] rs = jdbc.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				for (int i = 1; i < rs.length; i++) {
					Dictionary dictionary = new Dictionary();
					dictionary.setUnid(rs[i][unidIndex]);
					dictionary.setAllFunid(rs[i][allFunidIndex]);
					dictionary.setBelongToApp(rs[i][belongToAppIndex]);
					dictionary.setBelongToDepts(rs[i][belongToDeptsIndex]);
					dictionary.setBelongToUsers(rs[i][belongToUsersIndex]);
					dictionary.setEditors(rs[i][editorsIndex]);
					dictionary.setFunid(rs[i][funidIndex]);
					dictionary.setName(rs[i][nameIndex]);
					dictionary.setNameSpell(rs[i][nameSpellIndex]);
					dictionary.setPunid(punid);
					dictionary.setSort(StringUtil.parseInt(rs[i][sortIndex]));
					dictionary.setValue(rs[i][valueIndex]);
					dicts.add(dictionary);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			jdbc.close();
		}
		// An empty result, including a failed query, returns null rather than an empty list.
		if (dicts.isEmpty()) {
			return null;
		}
		return dicts;
	}
}
