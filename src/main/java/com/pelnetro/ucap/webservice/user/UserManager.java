/*
 * Turns XML sync messages for departments and users into SQL statements and runs them in one
 * transaction on the platform database. Each save method parses the message and reads its rows. It
 * renames incoming fields to the form's columns, keeps only columns the form defines, and builds
 * one insert, update or delete per row, keyed by the form's primary key. It then runs all
 * statements as a batch and answers with a result XML carrying code "0" on success or "1" on
 * failure. The two methods share no state, and every value written inside quotes goes through
 * escapeSql.
 */
package com.pelnetro.ucap.webservice.user;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.pattern.MsgUtils;
import com.pelnetro.ucap.pattern.bean.BizHead;
import com.pelnetro.ucap.pattern.bean.Head;
import com.pelnetro.ucap.pattern.bean.Msg;
import com.pelnetro.ucap.pattern.bean.RowBean;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.webservice.log.LogManager;
import com.pelnetro.ucap.webservice.util.Constants;
import com.pelnetro.ucap.webservice.util.FormItemInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 机构用户同步接口增删改处理
 */
public class UserManager {

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubling each quote keeps a value inside its quoted literal; for example, O'Neil becomes
		// O''Neil.
		return StringUtils.replace(value, "'", "''");
	}

	/**
	 * 保存机构 
	 * @param xml
	 * @return
	 */
	public String saveDept(String xml){
		Msg msg = new Msg();
		msg = (Msg)msg.parseToObject(xml);
		// A null parse result is answered as bad input; new Head and BizHead objects are passed
		// because there is no message head to echo.
		if (msg == null) {
			return LogManager.getResultXml("1", "数据格式错误", new Head(), new BizHead());
		}
		List<RowBean> list = MsgUtils.getRowsOfTable(msg);
		// A message with no rows is rejected the same way, but it echoes the message's own head
		// and biz head.
		if(list == null || list.size() == 0){
			return LogManager.getResultXml("1", "数据格式错误", msg.getHead(), msg.getBody().getBizHead());
		}
		List<String> sqlList = new ArrayList<String>();
		// The table name, key column and item map all come from the department form definition;
		// the item map decides which incoming fields become columns, and it is looked up with
		// lowercase names.
		String tableName = FormItemInfo.getFormNameEn(Constants.UCAP_DEPT_FORM_UNID);
		String tableKeyName = FormItemInfo.getFormKeyItemName(Constants.UCAP_DEPT_FORM_UNID);
		Map<String,Item> itemsMap = FormItemInfo.getItems(Constants.UCAP_DEPT_FORM_UNID);
		String fieldName = null;
		String fieldValue = null;
		String sql = "";
		String sqlType = null;
		// fields and fieldsValue build up across one row's entries. They start as "" and are reset
		// to null after each row, and StringUtils.isEmpty treats both as empty.
		String fields = "";
		String fieldsValue = "";
		Map<String,String> fieldMap = null;
		Map<String,String> map = null;
		for(RowBean rowBean : list){
			sqlType = rowBean.getOperation();
			map = rowBean.getMap();
			fieldMap = new HashMap<String, String>();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				fieldName = entry.getKey();
				// Each incoming key is converted with the dept_ prefix and stored in lowercase; if
				// two keys end up with the same name, one overwrites the other in fieldMap.
				fieldName = BeanManager.getStrToField("dept_", fieldName);
				fieldValue = entry.getValue();
				fieldMap.put(fieldName.toLowerCase(), fieldValue);
			}
			// A row that lacks the primary key, or whose operation is not insert, delete or update
			// (case ignored), is skipped without any error and adds no statement.
			if(fieldMap.containsKey(tableKeyName.toLowerCase())
					&& ("insert".equalsIgnoreCase(sqlType) || "delete".equalsIgnoreCase(sqlType) || "update".equalsIgnoreCase(sqlType))){

				if("insert".equalsIgnoreCase(sqlType)){
					sql = new StringBuilder("insert into ").append(tableName).append(" ( ").toString();
					//遍历拼装字段
					for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
						// Incoming dept_punid is written to the dept_belongto column; any name not
						// found in itemsMap is dropped.
						if("dept_punid".equals(entry.getKey().toLowerCase())){
							fieldName = "dept_belongto";
						}else{
							fieldName = entry.getKey().toLowerCase();
						}
						if(itemsMap.containsKey(fieldName)){
							String value = escapeSql(entry.getValue());
							if(StringUtils.isEmpty(fields)){
								fields = fieldName;
								// The first column starts both lists and later ones are joined
								// with commas. For example, columns a and b with values x and y
								// give "a,b" and "'x','y'". Column order follows HashMap
								// iteration, not the order in the message.
								fieldsValue = new StringBuilder("'").append(value).append("'").toString();
							}else{
								fields = new StringBuilder(fields).append(",").append(fieldName).toString();
								fieldsValue = new StringBuilder(fieldsValue).append(",").append("'").append(value).append("'").toString();
							}	
						}
					}
					sql = new StringBuilder(sql).append(fields).append(" ) values ( ").append(fieldsValue).append(")").toString();
				}else if("delete".equalsIgnoreCase(sqlType)){
					//根据主键作为条件进行删除数据
					sql = new StringBuilder("delete from ").append(tableName).append(" where ").append(tableKeyName).append(" = '").append(escapeSql(fieldMap.get(tableKeyName.toLowerCase()))).append("'").toString();	
				}else if("update".equalsIgnoreCase(sqlType)){
					//根据主键进行更新数据
					sql = new StringBuilder("update ").append(tableName).append(" set ").toString();
					for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
						if("dept_punid".equals(entry.getKey().toLowerCase())){
							fieldName = "dept_belongto";
						}else{
							fieldName = entry.getKey().toLowerCase();
						}
						if(itemsMap.containsKey(fieldName)){
							String value = escapeSql(entry.getValue());
							if(StringUtils.isEmpty(fields)){
								fields = new StringBuilder(fieldName).append(" = '").append(value).append("'").toString();
							}else{
								fields = new StringBuilder(fields).append(",").append(fieldName).append(" = '").append(value).append("'").toString();
							}	
						}
					}
					// The WHERE clause matches the key value. If the key column is also in
					// itemsMap, it appears in the SET list too, as in "set a = 'x',k = '7' where
					// K='7'".
					sql = new StringBuilder(sql).append(fields).append(" where ").append(tableKeyName).append("='").append(escapeSql(fieldMap.get(tableKeyName.toLowerCase()))).append("'").toString();	
				}
				// Resetting here keeps one row's columns out of the next row's statement.
				fields = null;
				fieldsValue = null;
				// sqlList keeps the row order, with one statement for each accepted row.
				sqlList.add(sql);
			}	
		}

		JdbcTemplate jdbc = JDBCTool.getPlatformDBTool();
		jdbc.open();
		try {
			// With autocommit off, the whole batch commits together; on an SQLException every row
			// is rolled back and code "1" is returned.
			jdbc.setAutoCommit(false);
			jdbc.batchUpdate(sqlList);
			jdbc.commit();
		} catch (SQLException e) {
			jdbc.rollback();
			e.getStackTrace();
			return LogManager.getResultXml("1", "同步机构失败", msg.getHead(), msg.getBody().getBizHead());
		} finally {
			// The connection is closed on both the success path and the failure return.
			jdbc.close();
		}
		// Code "0" is returned whenever the batch raises no SQLException, even if some rows were
		// skipped by the key or operation check.
		return LogManager.getResultXml("0", "同步机构成功", msg.getHead(), msg.getBody().getBizHead());
	}
	
	/**
	 * 保存用户
	 * @param xml
	 * @return
	 */
	public String saveUser(String xml){
		// Parsing, validation, batching and result codes work as in saveDept; only the form, the
		// field prefix and the column mapping differ.
		Msg msg = new Msg();
		msg = (Msg)msg.parseToObject(xml);
		if (msg == null) {
			return LogManager.getResultXml("1", "数据格式错误", new Head(), new BizHead());
		}
		List<RowBean> list = MsgUtils.getRowsOfTable(msg);
		if(list == null || list.size() == 0){
			return LogManager.getResultXml("1", "数据格式错误", msg.getHead(), msg.getBody().getBizHead());
		}
		List<String> sqlList = new ArrayList<String>();
		String tableName = FormItemInfo.getFormNameEn(Constants.UCAP_USER_FORM_UNID);
		String tableKeyName = FormItemInfo.getFormKeyItemName(Constants.UCAP_USER_FORM_UNID);
		Map<String,Item> itemsMap = FormItemInfo.getItems(Constants.UCAP_USER_FORM_UNID);
		String fieldName = null;
		String fieldValue = null;
		String sql = "";
		String sqlType = null;
		String fields = "";
		String fieldsValue = "";
		Map<String,String> fieldMap = null;
		Map<String,String> map = null;
		for(RowBean rowBean : list){
			sqlType = rowBean.getOperation();
			map = rowBean.getMap();
			fieldMap = new HashMap<String, String>();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				fieldName = entry.getKey();
				// Incoming keys are converted with the user_ prefix and stored in lowercase.
				fieldName = BeanManager.getStrToField("user_", fieldName);
				fieldValue = entry.getValue();
				fieldMap.put(fieldName.toLowerCase(), fieldValue);
			}
			if(fieldMap.containsKey(tableKeyName.toLowerCase())
					&& ("insert".equalsIgnoreCase(sqlType) || "delete".equalsIgnoreCase(sqlType) || "update".equalsIgnoreCase(sqlType))){
				
				if("insert".equalsIgnoreCase(sqlType)){
					sql = new StringBuilder("insert into ").append(tableName).append(" ( ").toString();
					//遍历拼装字段
					for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
						fieldName = entry.getKey().toLowerCase();
						// Four incoming names are renamed to form columns: user_dept_unid to
						// user_depts, user_name to user_display_name, user_status to user_forbid,
						// and user_certificate_no to user_id_card.
						if("user_dept_unid".equals(fieldName)){
							fieldName = "user_depts";
						}else if("user_name".equals(fieldName)){
							fieldName = "user_display_name";
						}else if("user_status".equals(fieldName)){
							fieldName = "user_forbid";
						}else if ("user_certificate_no".equals(fieldName)) {
							fieldName = "user_id_card";
						}
						if(itemsMap.containsKey(fieldName)){
							String value = escapeSql(entry.getValue());
							if("user_forbid".equals(fieldName)){
								// The status value is turned around into a forbid flag: "1"
								// becomes "0", and any other value, including empty or null,
								// becomes "1".
								value = "1".equals(value)?"0":"1";
							}
							if(StringUtils.isEmpty(fields)){
								fields = fieldName;
								fieldsValue = new StringBuilder("'").append(value).append("'").toString();
							}else{
								fields = new StringBuilder(fields).append(",").append(fieldName).toString();
								fieldsValue = new StringBuilder(fieldsValue).append(",").append("'").append(value).append("'").toString();
							}	
						}
					}
					sql = new StringBuilder(sql).append(fields).append(" ) values ( ").append(fieldsValue).append(")").toString();
				}else if("delete".equalsIgnoreCase(sqlType)){
					//根据主键作为条件进行删除数据
					sql = new StringBuilder("delete from ").append(tableName).append(" where ").append(tableKeyName).append(" = '").append(escapeSql(fieldMap.get(tableKeyName.toLowerCase()))).append("'").toString();	
				}else if("update".equalsIgnoreCase(sqlType)){
					//根据主键进行更新数据
					sql = new StringBuilder("update ").append(tableName).append(" set ").toString();
					// An update applies the same renames and status inversion as an insert,
					// building "column = 'value'" pairs joined by commas.
					for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
						fieldName = entry.getKey().toLowerCase();
						if("user_dept_unid".equals(fieldName)){
							fieldName = "user_depts";
						}else if("user_name".equals(fieldName)){
							fieldName = "user_display_name";
						}else if("user_status".equals(fieldName)){
							fieldName = "user_forbid";
						}else if ("user_certificate_no".equals(fieldName)) {
							fieldName = "user_id_card";
						}
						if(itemsMap.containsKey(fieldName)){
							String value = escapeSql(entry.getValue());
							if("user_forbid".equals(fieldName)){
								value = "1".equals(value)?"0":"1";
							}
							if(StringUtils.isEmpty(fields)){
								fields = new StringBuilder(fieldName).append(" = '").append(value).append("'").toString();
							}else{
								fields = new StringBuilder(fields).append(",").append(fieldName).append(" = '").append(value).append("'").toString();
							}	
						}
					}
					// Rows are matched on the escaped primary key value taken from fieldMap.
					sql = new StringBuilder(sql).append(fields).append(" where ").append(tableKeyName).append("='").append(escapeSql(fieldMap.get(tableKeyName.toLowerCase()))).append("'").toString();	
				}
				// The reset stops a user row's columns from carrying into the next statement.
				fields = null;
				fieldsValue = null;
				sqlList.add(sql);
			}	
		}

		JdbcTemplate jdbc = JDBCTool.getPlatformDBTool();
		jdbc.open();
		try {
			jdbc.setAutoCommit(false);
			// All user statements commit or roll back together, so a single failing row undoes the
			// whole message.
			jdbc.batchUpdate(sqlList);
			jdbc.commit();
		} catch (SQLException e) {
			jdbc.rollback();
			e.getStackTrace();
			return LogManager.getResultXml("1", "同步用户失败", msg.getHead(), msg.getBody().getBizHead());
		} finally {
			jdbc.close();
		}
		return LogManager.getResultXml("0", "同步用户成功", msg.getHead(), msg.getBody().getBizHead());
	}
}
