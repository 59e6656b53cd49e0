/*
 * Builds SQL text for the ucap_fw_from_relation table, which links a document UNID to a workflow
 * table name and a form document id. One method returns a SELECT that checks whether such a link
 * exists, and the other returns an INSERT that adds one. Both only return strings, and the caller
 * runs them.
 */
package com.pelnetro.ucap.workflow.tbl.formrelation;

import com.pelnetro.ucap.util.UNIDGenerate;

/**
 * 
 * 工作流表单关联
 */
public class FormRelation {
	
	
	/**
	 * 得到查询表单关联信息的SQL语句
	 * @param docUnid 文档标识
	 * @param table 关联表单的名称
	 * @return 返回要执行的SQL
	 */
	
	public static String getFormRelationSql(String docUnid,String table){
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT relation_table_name FROM ucap_fw_from_relation WHERE relation_doc_unid='");
		sql.append(docUnid).append("' AND relation_table_name= '").append(table).append("'");
		
		return sql.toString();
	}
	
	/**
	 * 得到插入表单关联信息时要执行的SQL
	 * @param docUnid 文档标识
	 * @param table 工作流表名称
	 * @param id 工作流表单Id
	 * @return 返回sql
	 */
	public static String getUpdateFormRelationSql(String docUnid,String table,String id){
		StringBuffer sql = new StringBuffer();
		UNIDGenerate ug = new UNIDGenerate();
		// The relation_unid value comes from a UNIDGenerate created on each call, not from the
		// arguments.
		String relationUnid = ug.getUnid();
		
		sql.append("INSERT INTO ucap_fw_from_relation(relation_unid,relation_doc_unid,relation_table_name,relation_form_doc_id) ");
		sql.append(" VALUES('").append(relationUnid).append("','").append(docUnid).append("','");
		sql.append(table).append("','").append(id).append("')");
		return sql.toString();
		
	}

}
