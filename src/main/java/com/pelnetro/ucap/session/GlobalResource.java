/*
 * Loads a database table into memory keyed by its primary key, and turns keys into display names
 * or single field values. Each constructor checks the table and key names, then calls set(). set()
 * builds a SELECT, and setDatasArray runs it to get a header row plus data rows. When no field
 * list was given, tableFields is taken from that header, and setDatasMap then copies the rows into
 * datasMap. Single-key lookups in getData read through GlobalUtils under a key built from
 * globalSessionName, so they rely on setGlobalSessionName having been called.
 */
package com.pelnetro.ucap.session;

import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <p>
 * 
 * Description: 全局资源类
 * </p>
 */
public class GlobalResource extends ABaseManager implements IGlobalResource {

	private static final long serialVersionUID = 1L;

	private static final Log LOG = LogFactory.getLog(GlobalResource.class);

	/**
	 * datasArray[0]为字段栏位
	 */
	protected String[][] datasArray;

	/**
	 * 其key为主键值
	 */
	private Map<String, List<String>> datasMap;

	protected String tableName;

	private String pkName;

	/**
	 * 显示名称
	 */
	private String displayName;

	/**
	 * Column names in result order. A field's position in this list is its index in every row
	 * list, so lookups by field name depend on it matching the SELECT order.
	 */
	protected List<String> tableFields;

	/**
	 * Prefix for the keys passed to GlobalUtils.getData; it stays null until setGlobalSessionName
	 * is called.
	 */
	private String globalSessionName;

	public GlobalResource(String tableName, String pkName, String displayName)
			throws SessionException {
		// displayName may be empty here, and tableFields stays null, so set() selects every column
		// with "*".
		if (StringUtils.isEmpty(tableName) || StringUtils.isEmpty(pkName)) {
			throw new SessionException("输入参数不合法！");
		} else {
			this.tableName = tableName;
			this.pkName = pkName;
			this.displayName = displayName;
			// 表字段
			tableFields = null;
			// 资源赋值
			set();
		}
	}

	public GlobalResource(String tableName, String pkName, String displayName,
			ArrayList<String> tableFields) throws SessionException {
		if (StringUtils.isEmpty(tableName) || StringUtils.isEmpty(pkName)
				|| StringUtils.isEmpty(displayName) || tableFields == null
				|| tableFields.size() == 0) {
			throw new SessionException("输入参数不合法！");
		} else {
			this.tableName = tableName;
			this.pkName = pkName;
			this.displayName = displayName;
			// 确保返回结果拥有pkName
			if (!tableFields.contains(pkName)) {
				tableFields.add(pkName);
			}
			this.tableFields = tableFields;

			// 资源赋值
			set();
		}
	}

	public List<String> getData(String pkValue) {
		if (StringUtils.isEmpty(pkValue)) {
			return null;
		}
		// The lookup key joins the session name and the key, e.g. "user" and "u1" give "user_u1".
		// It reads through GlobalUtils, not datasMap.
		return GlobalUtils.getData(globalSessionName + "_"+pkValue);
	}

	public String getData(String pkValue, String fieldName) {
		List<String> list = getData(pkValue);
		if (list == null) {
			return null;
		}
		// The field's position in tableFields is its index in the row list that getData returns.
		int enNameIndex = tableFields.indexOf(fieldName);
		if (enNameIndex == -1) {
			return null;
		}
		return list.get(enNameIndex);
	}

	public String getDisplayName(String pkValue) {
		if (StringUtils.isEmpty(displayName)) {
			return null;
		} else {
			List<String> list = getData(pkValue);
			if (list == null || list.isEmpty()) {
				return null;
			} else {
				int displayNameIndex = tableFields.indexOf(displayName);
				return list.get(displayNameIndex);
			}
		}
	}

	public String getDisplayNamesString(String pkValues) {
		List<String> displayNames = getDisplayNames(pkValues);
		if (displayNames == null || displayNames.isEmpty()) {
			return null;
		} else {
			return StringUtil.toString(displayNames, false);
		}
	}

	public String getDisplayNamesString(String pkValues, String splitStr) {
		List<String> displayNames = getDisplayNames(pkValues, splitStr);
		if (displayNames == null || displayNames.isEmpty()) {
			return null;
		} else {
			return StringUtils.join(displayNames.toArray(), splitStr);
		}
	}

	public List<String> getDisplayNames(String pkValues) {
		return getDisplayNames(pkValues, ",");
	}

	public List<String> getDisplayNames(String pkValues, String splitStr) {
		if (StringUtils.isEmpty(pkValues)) {
			return null;
		}
		if (StringUtils.isEmpty(splitStr)) {
			splitStr = ",";
		}
		List<String> displayNames = new ArrayList<String>();
		// Pattern.quote makes the separator literal, so "|" splits on a bar rather than acting as
		// a regex.
		List<String> pkValueList = Arrays.asList(pkValues.split(Pattern.quote(splitStr)));
		for (String pkValue : pkValueList) {
			String displayName = getDisplayName(pkValue);
			if (StringUtils.isNotEmpty(displayName)) {
				displayNames.add(displayName);
			} else {
				// Keys with no display name are kept as they are. For example, "a,b" where only a
				// maps to "Alice" gives ["Alice", "b"].
				displayNames.add(pkValue);
			}
		}
		return displayNames;
	}

	public void reset() throws SessionException {
		if (StringUtils.isEmpty(tableName) || StringUtils.isEmpty(pkName)) {
			throw new SessionException("输入参数不合法！");
		} else {
			// 资源赋值
			set();
		}
	}

	public void reset(String unids) throws SessionException {
		if (StringUtils.isEmpty(tableName) || StringUtils.isEmpty(pkName)) {
			throw new SessionException("输入参数不合法！");
		} else {
			// 资源赋值
			set(unids);
		}
	}

	public boolean contains(String fieldName, String fieldValue) {
		if (StringUtils.isEmpty(fieldName) || StringUtils.isEmpty(fieldValue)) {
			return false;
		}
		if (datasMap == null || tableFields == null) {
			return false;
		}
		int fieldIndex = tableFields.indexOf(fieldName);
		if (fieldIndex == -1) {
			return false;
		}
		boolean contains = false;
		// Linear scan over every cached row; the first match stops the loop.
		for (List<String> values : datasMap.values()) {
			String dataValue = values.get(fieldIndex);
			if (fieldValue.equals(dataValue)) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	@Override
	public Map<String, List<String>> getDatasMap() {
		return datasMap;
	}

	public List<String> getTableFields() {
		return tableFields;
	}

	/**
	 * 资源赋值
	 * 
	 * @throws SessionException
	 */
	protected void set() throws SessionException {
		set(null);
	}

	/**
	 * 资源赋值
	 * 
	 * @param unid
	 * @throws SessionException
	 */
	protected void set(String unid) throws SessionException {
		String selectFieldsStr = "*";
		if (tableFields != null) {
			selectFieldsStr = StringUtil.toString(tableFields, false);
		}
		String sql = "SELECT " + selectFieldsStr + " FROM " + tableName;
		if (StringUtils.isNotEmpty(unid)) {
			String[] unids = unid.split(",");
			String sqlUnids = StringUtil.toString(unids, true);
			// With keys given, only those rows are queried. setDatasMap then rebuilds datasMap
			// from them alone, so a partial reset leaves only those keys cached.
			sql = sql + " where " + pkName + " in (" + sqlUnids + ")";
		}
		// 初始化datasArray
		setDatasArray(sql);
		// 标识返回结果集的字段
		if (tableFields == null) {
			// Without an explicit field list, the column order is taken from the header row of the
			// result.
			tableFields = Arrays.asList(datasArray[0]);
		}

		// 初始化datasMap
		setDatasMap();
	}

	/**
	 * 设置数据的数组形式
	 * 
	 * @param sql
	 * @throws SessionException
	 */
	protected void setDatasArray(String sql) throws SessionException {
		try {
			initJdbcTemplate();
			datasArray = jt.queryForArray(sql);
		} catch (SQLException e) {
			LOG.error(e);
			throw new SessionException("错误SQL：" + sql, e);
		} finally {
			// Runs even when the query fails, so the template is recycled on both paths.
			recycleJdbcTemplate();
		}
	}

	/**
	 * 设置数据的HashMap形式，并清空datasArray数组
	 */
	protected void setDatasMap() {
		// 设置datasMap
		if (datasArray == null) {
			datasMap = null;
			return;
		}
		// Row 0 is the header, so fewer than two rows means no data.
		if (datasArray.length < 2) {
			datasMap = null;
			return;
		}
		int pkIndex = tableFields.indexOf(pkName);
		int datasRowCount = datasArray.length;
		int datasColumnCount = datasArray[0].length;

		datasMap = new HashMap<String, List<String>>();

		for (int rowIndex = 1; rowIndex < datasRowCount; rowIndex++) {
			String pkValue = datasArray[rowIndex][pkIndex];
			List<String> values = new ArrayList<String>();
			for (int columnIndex = 0; columnIndex < datasColumnCount; columnIndex++) {
				values.add(datasArray[rowIndex][columnIndex]);
			}
			// On a duplicate key the first row read is kept and later ones are ignored.
			if (!datasMap.containsKey(pkValue)) {
				datasMap.put(pkValue, values);
			}
		}
		if (datasMap.isEmpty()) {
			datasMap = null;
		}
		// The array is dropped once its rows are copied, so after set() only datasMap holds the
		// data.
		datasArray = null;
	}

	public void setRequest(UcapRequest request) {
		return;
	}

	@Override
	public void setGlobalSessionName(String globalSessionName) {
		this.globalSessionName = globalSessionName;

	}

	@Override
	public void setDatasMapNull() {
		datasMap = null;
	}

}
