/*
 * Reads, updates and deletes rows in a database table described by a Form object taken from the
 * "form" resource cache. The Form supplies the table name, the column names of its items, and
 * which item is the primary key. Each method builds SQL text by concatenation, doubling single
 * quotes in string values and normalising numeric values. The SQL runs on a platform JdbcTemplate
 * that is opened per call and closed in finally. getFormItemsJson emits formUnid, docUnid and
 * items, which is the shape setLoginFormByJson reads back; exceptions are caught and turned into
 * null or false.
 */
package com.pelnetro.ucap.config.manager;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class LoginConfigManager {
	public LoginConfigManager(){
		
	}
	
	// 单引号转义，用于拼接SQL字符串值
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		// Doubling each quote keeps the value inside its quoted literal; for example, O'Brien
		// becomes O''Brien.
		return value.replace("'", "''");
	}
	
	// 数字值校验，用于拼接SQL数字值
	private static String toSqlNumber(String value) {
		// BigDecimal throws NumberFormatException for non-numeric text, and callers' catch blocks
		// turn that into failure. toPlainString removes exponents, so " 1E+3 " becomes "1000".
		return new BigDecimal(value.trim()).toPlainString();
	}
	
	public String getFormItemsJson(String formUnid,String docUnid) {
		if (StringUtils.isEmpty(formUnid) || StringUtils.isEmpty(docUnid)){
			return null;
		}
		ResourceContext resourceContext = ResourceContext.newInstance();
		ResourceCache cache = null;
		JdbcTemplate jdbcTemplate = null;

		try {
			cache = resourceContext.getResourceCache("form");
			Form form = (Form) cache.getResource(formUnid);
			
			List<Item> items = form.getItems();
			String sql = "select ";
			String primaryKey = "";
			String result = "";
			// Every item's column goes into the select list in item order. The item whose unid
			// equals form.getPrimary() names the where column, so items name and id with id as
			// primary give "select name,id from T where id='x'".
			for (int i = 0; i < items.size(); i++) {
				if (i != 0){
					sql += ",";
				}
				sql += items.get(i).getNameEn();
				if (form.getPrimary().equalsIgnoreCase(items.get(i).getUnid())) {
					primaryKey = items.get(i).getNameEn();
				}
			}
			
			sql += " from " + form.getNameEn();
			sql += " where " + primaryKey + "='" + escapeSql(docUnid) + "'";
			
			jdbcTemplate = JDBCTool.getPlatformDBTool();
			jdbcTemplate.open();
			// A single row is read; each column becomes key:"value", with the value inserted
			// unescaped.
			Map map=jdbcTemplate.queryForMap(sql);
			
			if (map != null){
				Iterator<Entry> iterator = map.entrySet().iterator();
				Entry entry = null;
				
				result += "{";
				int i = 0;
				while(iterator.hasNext()){
					entry = iterator.next();
					if (i != 0){
						result += ",";
					}
					result += entry.getKey() + ":\"" + entry.getValue() + "\""; 
					i++;
				}
				result += "}";
				result = "{action:\"setLogin\",formUnid:\"" + formUnid +"\",docUnid:\"" + docUnid + "\",items:" + result + "}";
					return result;
				} else {
					return null;
				}
			}	catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// The connection is closed on every path, including the early null return and the
				// exception path.
				if (jdbcTemplate != null) {
					jdbcTemplate.close();
				}
				jdbcTemplate = null;
			}
		}
	
	public boolean setLoginFormByJson(String strJson){
		JSONObject json = JSONObject.fromObject(strJson);
		String formUnid = json.getString("formUnid");
		String docUnid = json.getString("docUnid");
		String sqlWhere = null;
		json = json.getJSONObject("items");
		
		ResourceContext resourceContext = ResourceContext.newInstance();
		ResourceCache cache = null;
		JdbcTemplate jdbcTemplate = null;

		try {
			cache = resourceContext.getResourceCache("form");
			Form form = (Form) cache.getResource(formUnid);
			
			List<Item> items = form.getItems();
			String sql = "update " + form.getNameEn() + " set ";
			for (int i = 0; i < items.size(); i++) {
				if (i != 0){
					sql += ",";
				}
				// Type "01" and all types other than "04" are written as quoted strings. Type "04"
				// is numeric: an empty value is stored as 0, otherwise toSqlNumber's result is
				// used. Every item is set, including the primary key.
				if ("01".equalsIgnoreCase(items.get(i).getType()))
					sql += items.get(i).getNameEn() + "='" + escapeSql(json.getString(items.get(i).getNameEn())) + "'";
				else if("04".equalsIgnoreCase(items.get(i).getType())){ //数字
					if (StringUtils.isEmpty(json.getString(items.get(i).getNameEn())))
						sql += items.get(i).getNameEn() + "=" + 0;
					else
						sql += items.get(i).getNameEn() + "=" + toSqlNumber(json.getString(items.get(i).getNameEn()));
				}else
					sql += items.get(i).getNameEn() + "='" + escapeSql(json.getString(items.get(i).getNameEn())) + "'";
				// The where clause is taken from the primary-key item, so the update targets the
				// single row with that docUnid.
				if (form.getPrimary().equalsIgnoreCase(items.get(i).getUnid())) {
					sqlWhere = " where " + items.get(i).getNameEn() + "='" + escapeSql(docUnid) + "'";
				}
			}
			
			sql += sqlWhere;
			
			jdbcTemplate = JDBCTool.getPlatformDBTool();
			jdbcTemplate.open();
			int i = jdbcTemplate.execute(sql);
			
			// Success means the update touched at least one row.
			if (i > 0){
					return true;
				} else {
					return false;
				}
			}	catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (jdbcTemplate != null) {
					jdbcTemplate.close();
				}
				jdbcTemplate = null;
			}
	}
	
	/**
	 * 从表单中删除指定的行.
	 *
	 * @param formUnid the form unid
	 * @param selectRowUnids the select row unids
	 * @return the boolean
	 */
	public boolean deleteFrom(String formUnid, String selectRowUnids) {
		if (StringUtils.isEmpty(formUnid)
				|| StringUtils.isEmpty(selectRowUnids)) {
			return false;
		}
		ResourceContext resourceContext = ResourceContext.newInstance();
		ResourceCache cache = null;
		JdbcTemplate jdbcTemplate = null;

		try {
			cache = resourceContext.getResourceCache("form");
			Form form = (Form) cache.getResource(formUnid);

			String sql = "delete from " + form.getNameEn() + " where ";
			List<Item> items = form.getItems();
			String keyName = "";
			for (int i = 0; i < items.size(); i++) {
				// The first item matching the form's primary unid names the key column, and the
				// loop stops there.
				if (form.getPrimary().equalsIgnoreCase(items.get(i).getUnid())) {
					keyName = items.get(i).getNameEn();
					break;
				}
			}

			jdbcTemplate = JDBCTool.getPlatformDBTool();
			jdbcTemplate.open();
			// One delete statement is built per comma-separated unid. All of them run as one batch
			// followed by a commit, and any exception returns false without printing.
			String[] rowUnid = selectRowUnids.split(",");
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < rowUnid.length; i++) {
				list.add(sql + keyName + " = '" + escapeSql(rowUnid[i]) + "'");
			}
			jdbcTemplate.batchUpdate(list);
			jdbcTemplate.commit();// 提交
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (jdbcTemplate != null) {
				jdbcTemplate.close();
			}
			jdbcTemplate = null;
		}
	}
}
