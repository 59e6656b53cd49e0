/*
 * Syncs roles, business permissions, data permissions and user roles from XML messages into the
 * platform database. Each implemented sync method parses the XML into a Msg and reads its table
 * rows. It answers with an error result XML when the message or its rows are missing. Otherwise it
 * builds one SQL string per operation, quoting values with quote, and runs them all as one batch
 * in a single transaction. It returns result XML with code "0" on commit or "1" after a rollback.
 * Role sync also reloads the role caches after committing. The user-post and post-role methods
 * only return null.
 */
package com.pelnetro.ucap.webservice.authority;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.pattern.MsgUtils;
import com.pelnetro.ucap.pattern.bean.BizHead;
import com.pelnetro.ucap.pattern.bean.Head;
import com.pelnetro.ucap.pattern.bean.Msg;
import com.pelnetro.ucap.pattern.bean.RowBean;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.web.form.FormSave;
import com.pelnetro.ucap.webservice.log.LogManager;
import com.pelnetro.ucap.webservice.util.Constants;
import com.pelnetro.ucap.webservice.util.FormItemInfo;
import com.pelnetro.ucap.webservice.util.UcapAppUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * 	角色、业务授权、数据授权及用户角色同步管理类
 * </p>
 * <br>
 */
public class AuthorityManager {

	/**
	 * Maps each row's field names to role columns with the "role_" prefix and converts the type
	 * and app values. It then builds an insert, delete or update statement from the row's
	 * operation and, after the batch commits, reloads the cache entry for each role key it saw.
	 */
	public String syncRole(String xml) {
		Msg msg = new Msg();
		msg = (Msg) msg.parseToObject(xml);
		if (msg == null) {
			// No header was parsed, so the result XML is built with empty Head and BizHead
			// objects.
			return LogManager.getResultXml("1", "数据格式错误", new Head(), new BizHead());
		}
		List<RowBean> list = MsgUtils.getRowsOfTable(msg);
		if (list == null || list.size() == 0) {
			return LogManager.getResultXml("1", "数据格式错误",msg.getHead(),msg.getBody().getBizHead());
		}
		List<String> sqlList = new ArrayList<String>();
		// Table name, key column and column definitions all come from the role form, so only
		// columns defined on that form reach the SQL.
		String tableName = FormItemInfo.getFormNameEn(Constants.UCAP_ROLE_FORM_UNID);
		String tableKeyName = FormItemInfo.getFormKeyItemName(Constants.UCAP_ROLE_FORM_UNID);
		Map<String, Item> itemsMap = FormItemInfo.getItems(Constants.UCAP_ROLE_FORM_UNID);
		String fieldName = null;
		String fieldValue = null;
		String sql = "";
		String sqlType = null;
		String fields = "";
		String fieldsValue = "";
		
		Map<String, String> fieldMap = null;
		List<Map<String, String>> unidList = new ArrayList<Map<String, String>>(); 
		for (RowBean rowBean : list) {
			sqlType = rowBean.getOperation();
			sql = "";
			fields = "";
			fieldsValue = "";
			Map<String, String> map = rowBean.getMap(); 
			// A fresh map per row keeps fields from one row out of the next row's statement.
			fieldMap = new HashMap<String, String>();
			Set<Entry<String, String>> set = map.entrySet();
			for (Entry<String, String> entry : set) {
				fieldName = entry.getKey();
				fieldName = BeanManager.getStrToField("role_", fieldName);
				fieldValue = entry.getValue();
				
				//角色类型与所属应用转换
				if("role_type".equals(fieldName)){
				if("10".equals(fieldValue)){
					fieldValue = "sysAd";
				}else if("20".equals(fieldValue)){
					fieldValue = "secAd";
				}else{
					fieldValue = "audAd";
				}
				
		    	 }else if("role_belong_to_app".equals(fieldName)){
					fieldName = "role_belong_to_app";
					// The incoming app identifier is replaced by the unid of the app found by
					// UcapAppUtils.getApp.
					fieldValue = UcapAppUtils.getApp(fieldValue).getUnid();
				}
				// Keys are lowercased so they match the lowercased key column and itemsMap lookups
				// below.
				fieldMap.put(fieldName.toLowerCase(), fieldValue);
			}
			
			// A row without the key column gets no statement and no cache reload.
			if(fieldMap.containsKey(tableKeyName.toLowerCase())){
				
				// The cache key is read from the literal "role_unid" entry, not through
				// tableKeyName.
				String unid = fieldMap.get("role_unid");
				Map<String, String> unidMap =new HashMap<String, String>();
				// One-entry map pairing the role key with its operation. It is kept in row order
				// so the cache reload after commit knows whether the role is new.
				unidMap.put(unid, sqlType);
				unidList.add(unidMap);
				
				// Only columns present in itemsMap are written, and each name and its value are
				// appended in the same loop step, so they stay paired. Column order follows
				// HashMap iteration. Example: {role_unid=A, role_name=O'Neil} gives insert into T
				// ( role_unid,role_name ) values ( 'A','O''Neil').
				if("insert".equalsIgnoreCase(sqlType)){
					
					sql = new StringBuilder("insert into ").append(tableName).append(" ( ").toString();
							Set<Entry<String, String>> sets = fieldMap.entrySet();
							for (Entry<String, String> entry : sets) {
								if(itemsMap.containsKey(entry.getKey().toLowerCase())){
									if(StringUtils.isEmpty(fields)){
										fields = entry.getKey().toLowerCase();
										fieldsValue = new StringBuilder("'").append(quote(entry.getValue())).append("'").toString();
									}else{
										fields = new StringBuilder(fields).append(",").append(entry.getKey().toLowerCase()).toString();
										fieldsValue = new StringBuilder(fieldsValue).append(",").append("'").append(quote(entry.getValue())).append("'").toString();
									}
								}
							}
					sql = new StringBuilder(sql).append(fields).append(" ) values ( ").append(fieldsValue).append(")").toString();
				}else if("delete".equalsIgnoreCase(sqlType)){
					// A delete needs only the key value. Other fields in the row are ignored.
					sql = new StringBuilder("delete from ").append(tableName).append(" where ").append(tableKeyName).append(" = '").append(quote(fieldMap.get(tableKeyName.toLowerCase()))).append("'").toString();
				}else if("update".equalsIgnoreCase(sqlType)){
					// Every form column in the row is set, including the key column itself, and
					// the statement is limited by the key value.
					sql = new StringBuilder("update ").append(tableName).append(" set ").toString();
								Set<Entry<String, String>> sets = fieldMap.entrySet();
								for (Entry<String, String> entry : sets) {
									if(itemsMap.containsKey(entry.getKey().toLowerCase())){
										if(StringUtils.isEmpty(fields)){
											fields = new StringBuilder(entry.getKey().toLowerCase()).append(" = '").append(quote(entry.getValue())).append("'").toString();
										}else{
											fields = new StringBuilder(fields).append(",").append(entry.getKey().toLowerCase()).append(" = '").append(quote(entry.getValue())).append("'").toString();
										}
									}
								}
					sql = new StringBuilder(sql).append(fields).append(" where ").append(tableKeyName).append("='").append(quote(fieldMap.get(tableKeyName.toLowerCase()))).append("'").toString();
				}
				// An operation other than insert, delete or update leaves sql empty, so no
				// statement is added. Its key was still recorded above and is reloaded after
				// commit.
				if(StringUtils.isNotEmpty(sql)){
					sqlList.add(sql);
				}
			}
		}
		
		// Autocommit is turned off so every statement in the batch commits or rolls back together.
		JdbcTemplate jdbc = JDBCTool.getPlatformDBTool();
		jdbc.open();
		try{
			jdbc.setAutoCommit(false);
			jdbc.batchUpdate(sqlList);
			jdbc.commit();
			
			//同步缓存
			if(unidList != null && unidList.size() > 0){
				for (Map<String, String> unidMap : unidList) {
					for (Map.Entry<String, String> unidEntry : unidMap.entrySet()) { 
						String key = unidEntry.getKey();
						String keyVal = unidEntry.getValue();
						FormSave.reloadOsCache("ucap_role", key);
						String isNew = "";
						if(keyVal.equalsIgnoreCase("insert")){
					    	isNew = "1";
					    }else{
					    	isNew = "0";
					    }
						FormSave.reloadApplicationCache(null, "ucap_role", key, isNew);
					} 
				}
			}
			
		} catch (SQLException e) {
			jdbc.rollback();
			return LogManager.getResultXml("1", "同步失败", msg.getHead(), msg.getBody().getBizHead());
		} finally{
			jdbc.close();
		}
		return LogManager.getResultXml("0", "同步角色成功",msg.getHead(),msg.getBody().getBizHead());
	}

	/**
	 * For each row, first deletes every permission of subjectId, then inserts one row per
	 * comma-separated objectId. Example: objectId "a,b" gives one delete and two inserts. An empty
	 * objectId leaves only the delete, which clears that subject's permissions.
	 */
	public  String syncBusinessPermission(String xml) {
		Msg msg = new Msg();
		msg = (Msg) msg.parseToObject(xml);
		if (msg == null) {
			return LogManager.getResultXml("1", "数据格式错误", new Head(), new BizHead());
		}
		List<RowBean> list = MsgUtils.getRowsOfTable(msg);
		if (list == null || list.size() == 0) {
			return LogManager.getResultXml("1", "数据格式错误",msg.getHead(),msg.getBody().getBizHead());
		}
		List<String> sqlList = new ArrayList<String>();
		String sql = "";
		Map<String, String> fieldMap = null;
		// One generator supplies the new bp_unid for every inserted row.
		UNIDGenerate unid = new UNIDGenerate();
		for (RowBean rowBean : list) {
			fieldMap = rowBean.getMap();
			String subjectid = fieldMap.get("subjectId");
			String objectId = fieldMap.get("objectId");
			sql = new StringBuilder("delete from ucap_bussiness_permission where bp_subjectid ='").append(quote(subjectid)).append("' ").toString();
			sqlList.add(sql);	
			if(StringUtils.isNotEmpty(objectId)){
				String[] temObjectId = objectId.split(",");
				for(String tem : temObjectId){
					// bp_mode is written as an empty string. The owning app is resolved from the
					// message header's app on every insert.
					sql = new StringBuilder("insert into ucap_bussiness_permission (bp_unid,bp_subjectid,bp_objectid,bp_mode,bp_belong_to_app) values('").append(unid.getUnid()).append("','").append(quote(subjectid)).append("','").append(quote(tem)).append("','','").append(quote(UcapAppUtils.getApp(msg.getHead().getApp()).getUnid())).append("')").toString();
					sqlList.add(sql);	
				}	
			}
		}

		JdbcTemplate jdbc = JDBCTool.getPlatformDBTool();
		jdbc.open();
		try{
		jdbc.setAutoCommit(false);
		jdbc.batchUpdate(sqlList);
		jdbc.commit();
		} catch (SQLException e) {
			jdbc.rollback();
			return LogManager.getResultXml("1", "同步失败", msg.getHead(), msg.getBody().getBizHead());
		} finally{
			jdbc.close();
		}
		return LogManager.getResultXml("0", "同步业务授权成功",msg.getHead(),msg.getBody().getBizHead());
	}

	/**
	 * Replaces a role's data condition for one table with a delete-then-insert pair. Rows missing
	 * formName, role or condition are skipped.
	 */
	public String syncDataPermission(String xml) {
		Msg msg = new Msg();
		msg = (Msg) msg.parseToObject(xml);
		if (msg == null) {
			return LogManager.getResultXml("1", "数据格式错误", new Head(), new BizHead());
		}
		List<RowBean> list = MsgUtils.getRowsOfTable(msg);
		if (list == null || list.size() == 0) {
			return LogManager.getResultXml("1", "数据格式错误",msg.getHead(),msg.getBody().getBizHead());
		}
		List<String> sqlList = new ArrayList<String>();
		String sql ="";
		Map<String, String> fieldMap = null;
		UNIDGenerate unid = new UNIDGenerate();
		for (RowBean rowBean : list) {
			fieldMap = rowBean.getMap();
			String formName = fieldMap.get("formName");
			String roleFlag = fieldMap.get("role");
			String dataCondition = fieldMap.get("condition");
			if(!StringUtils.isEmpty(formName)&& !StringUtils.isEmpty(roleFlag)&&!StringUtils.isEmpty(dataCondition)){
				// Single quotes in the condition become "~!@" before quoting, so quote has nothing
				// left to double there. Example: a='1' is stored as a=~!@1~!@.
				dataCondition=dataCondition.replaceAll("'", "~!@") ;
				sql = new StringBuilder("DELETE FROM ucap_data_popedom WHERE dp_role_unid ='").append(quote(roleFlag)).append("' AND dp_data_table_name='").append(quote(formName)).append("'").toString();
				sqlList.add(sql);
				sql = new StringBuilder("INSERT INTO ucap_data_popedom (dp_unid,dp_role_unid,dp_data_table_name,dp_data_condition,dp_belong_to_app) VALUES('").append(unid.getUnid()).append("','").append(quote(roleFlag)).append("','").append(quote(formName)).append("','").append(quote(dataCondition)).append("','").append(quote(UcapAppUtils.getApp(msg.getHead().getApp()).getUnid())).append("')").toString();
				sqlList.add(sql);
			}
			}
		
		// Runs all delete/insert pairs in one transaction. If every row was skipped, the batch is
		// an empty list.
		JdbcTemplate jdbc = JDBCTool.getPlatformDBTool();
		jdbc.open();
		try{
		jdbc.setAutoCommit(false);
		System.out.println(sqlList);
		jdbc.batchUpdate(sqlList);
		jdbc.commit();
		} catch (SQLException e) {
			jdbc.rollback();
			return LogManager.getResultXml("1", "同步失败", msg.getHead(), msg.getBody().getBizHead());
		} finally{
			jdbc.close();
		}
		return LogManager.getResultXml("0", "同步数据授权成功",msg.getHead(),msg.getBody().getBizHead());
	}

	/**
	 * Overwrites user_roles with the whole roleList value for each userUnid. No rows are merged or
	 * inserted.
	 */
	public String syncUserRole(String xml) {
		Msg msg = new Msg();
		msg = (Msg) msg.parseToObject(xml);
		if (msg == null) {
			return LogManager.getResultXml("1", "数据格式错误", new Head(), new BizHead());
		}
		List<RowBean> list = MsgUtils.getRowsOfTable(msg);
		if (list == null || list.size() == 0) {
			return LogManager.getResultXml("1", "数据格式错误",msg.getHead(),msg.getBody().getBizHead());
		}
		List<String> sqlList = new ArrayList<String>();
		String updateSql =null;//sql语句
		for (RowBean rowBean : list) {
		Map<String,String> map= rowBean.getMap();
		// A missing roleList or userUnid goes through quote as null, and StringBuilder writes it
		// as the text null.
		updateSql = new StringBuilder("update ucap_user  set user_roles='").append(quote(map.get("roleList"))).append("' where user_unid ='").append(quote(map.get("userUnid"))).append("'").toString();
		sqlList.add(updateSql);
		}
		JdbcTemplate jdbc = JDBCTool.getPlatformDBTool();
		jdbc.open();
		try {
			jdbc.setAutoCommit(false);
			jdbc.batchUpdate(sqlList);	
			jdbc.commit();
		} catch (SQLException e) {
			jdbc.rollback();
			return LogManager.getResultXml("1", "用户角色失败", msg.getHead(), msg.getBody().getBizHead());
		} finally{
			jdbc.close();
		}
		return LogManager.getResultXml("0", "用户角色成功",msg.getHead(),msg.getBody().getBizHead());
	}

	/**
	 * Returns null without reading the message.
	 */
	public String syncUserPost(String xml) {
		return null;
	}

	/**
	 * Returns null without reading the message.
	 */
	public String syncPostRole(String xml) {
		return null;
	}

	/**
	 * Doubles each single quote so the value can sit inside a single-quoted SQL literal. Example:
	 * O'Neil becomes O''Neil. Null stays null.
	 */
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
