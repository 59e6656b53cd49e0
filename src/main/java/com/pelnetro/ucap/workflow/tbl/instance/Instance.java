/*
 * Produces SQL strings for the ucap_fw_flow_instance table without touching a database or keeping
 * any state. getSaveFuiDocSql turns a map of column names to values into an INSERT, or into an
 * UPDATE keyed by instance_unid, and can drop columns whose value matches an earlier snapshot. The
 * other methods build SELECT, DELETE and state UPDATE statements from a document UNID or an
 * instance UNID.
 */
package com.pelnetro.ucap.workflow.tbl.instance;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringEscapeUtils;

public class Instance {

	/**
	 * 得到保存实列表SQL
	 * @param map 一般为从页面获得的参数
	 * @param sqltype 为1时为insert,其他时为update
	 * @param compareFlag 为true时update只包含与OldFuiMap中不同的值
	 * @param OldFuiMap 原有的值
	 * @return SQL语句
	 */
	public static String getSaveFuiDocSql(HashMap<String,String> map,int sqltype,boolean compareFlag,HashMap<String,String> OldFuiMap){
		// The empty string means there is nothing to run: it is returned for a null map, and for
		// an update whose SET list ends up empty.
		String sql = "";
		if(map==null) return sql;
		Iterator<String> iter = map.keySet().iterator();
		String fields = "";
		String values = "";
		String sql_kv = "";
		String oldvalue = "";
		while(iter.hasNext()){
			String key = iter.next();
			String v = map.get(key);
			// Null values and the literal text "null" both count as absent, so such a column is
			// neither inserted nor set.
			if(v==null||"null".equals(v)) continue;
			// Keys that are not plain identifiers are dropped, so extra parameters such as "a.b"
			// or "x-y" never become column names.
			if(!isColumnName(key)) continue;
			if(sqltype==1){
				// fields and values grow in the same pass, so the column list and the value list
				// stay aligned whatever order the HashMap yields.
				fields += key+",";
				values += "'"+StringEscapeUtils.escapeSql(v)+"',";
			}else{
				boolean addFlag = true;
				// With compareFlag and an old map, unchanged columns are left out. For example,
				// new {instance_unid:"u1", state:"2"} against old {instance_unid:"u1", state:"1"}
				// gives "UPDATE ucap_fw_flow_instance SET state='2' WHERE instance_unid ='u1'". A
				// column that is missing from the old map or stored there as "null" is always
				// kept.
				if(OldFuiMap!=null&&compareFlag){
					oldvalue = OldFuiMap.get(key);
					if(oldvalue!=null&&!"null".equals(oldvalue))
						if(v.equals(oldvalue)) addFlag=false;
				}
				
				if(addFlag)
					sql_kv += key+"='"+StringEscapeUtils.escapeSql(v)+"',";
			}
		}
		if(sqltype==1){
			// Each append ends with a comma, so the last character is cut off before the lists go
			// into the statement.
			fields = fields.substring(0,fields.length()-1);
			values = values.substring(0,values.length()-1);
			sql+="INSERT INTO ucap_fw_flow_instance("+fields+") VALUES("+values+")";
		}
		else{
			// The WHERE key is read from the same map, so an update needs an instance_unid entry.
			// That key also passes the column filter, so it can appear in SET too.
			String sUnid = map.get("instance_unid");
			if(sql_kv.length()==0) return sql;
			
			sql+="UPDATE ucap_fw_flow_instance SET "+sql_kv.substring(0,sql_kv.length()-1)+" "
		    +	"WHERE "+"instance_unid"+" ='"+StringEscapeUtils.escapeSql(sUnid)+"'";
		}
		return sql;
	}
	
	private static boolean isColumnName(String k){
		// The first character must be a letter or underscore, followed by letters, digits or
		// underscores: "instance_state" passes, while "2col" and "" fail.
		return k!=null&&k.matches("[A-Za-z_][A-Za-z0-9_]*");
	}
	
	
	/**
	 * 得到一个文档下面的所有的实列
	 * @param docUnid 文档的标识
	 * @return sql语句
	 */
		
	public static String getAllFlowInstanceSql(String docUnid){		
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT * FROM ucap_fw_flow_instance WHERE ")
			.append("instance_doc_unid").append("='").append(docUnid).append("'");
		return sql.toString();		
	}
	
	/**
	 * 得到一个实列
	 * @param docUnid 文档的标识
	 * @param instanceUnid 实列的标识
	 * @return sql语句
	 */
	
	public static String getAllFlowInstanceSql(String docUnid,String instanceUnid){		
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT * FROM ucap_fw_flow_instance WHERE ")
			.append("instance_doc_unid").append("='").append(docUnid).append("'")
			.append(" AND ").append("instance_unid").append("='").append(instanceUnid).append("'");
			return sql.toString();
		
	}
	
	/**
	 * 得到单个实列
	 * @param instanceUnid 实列标识
	 * @return sql语句
	 */
	public static String getInstanceSql(String instanceUnid){
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT * FROM ucap_fw_flow_instance WHERE ")
			.append("instance_unid").append("='").append(instanceUnid).append("'");
		return sql.toString();
	}
	
	
	/**
	 * 得到删除SQL语句at文档Id
	 * @param docUnid 文档Id
	 * @return sql语句
	 */
	public static String getDeleteSqlByDocUnid(String docUnid){
		StringBuffer sql = new StringBuffer();
		sql.append(" DELETE ")
			.append(" FROM ")
			.append("ucap_fw_flow_instance")
			.append(" WHERE ")
			.append("instance_doc_unid").append("='").append(docUnid).append("'");
			
		return sql.toString();
	}
	/**
	 * 得到删除SQL语句at实列Id
	 * @param instanceUnid 实列ID
	 * @return sql语句
	 */
	public static String getDeleteSqlByInstanceUnid(String instanceUnid){
		StringBuffer sql = new StringBuffer();
		sql.append(" DELETE ")
			.append(" FROM ")
			.append("ucap_fw_flow_instance")
			.append(" WHERE ")
			.append("instance_unid").append("='").append(instanceUnid).append("'");
			
		return sql.toString();
	}
	/**
	 * 根据实列状态修改数据库里的状态
	 * @param instanceId 实列标识
	 * @param num 修改后的状态
	 * @return sql语句
	 */
	public static String getUpdateSqlByState(String instanceId,int num){
		StringBuffer sql = new StringBuffer();
		// num is written as a quoted literal, so state 3 becomes instance_state= '3'.
		sql.append("UPDATE ucap_fw_flow_instance SET instance_state= '"+num+"'")
		.append("WHERE ")
		.append("instance_unid")
		.append(" ='").append(instanceId).append("'");
		return sql.toString();
	}

}
