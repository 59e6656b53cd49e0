/*
 * Holds one row of the workflow to-do table as a bean of string fields and converts it to and from
 * SQL text. getOperateSQL builds either an INSERT of every column or an UPDATE keyed by flow
 * instance id. getDeleteSQL and the two select builders return statements as plain strings. setAtt
 * fills a new bean from a string grid whose first row holds column names. Every value is placed
 * between single quotes after esc hands non-empty strings to Utils.specialCharRep; the title goes
 * to that helper directly. Nothing here runs SQL, so callers execute the returned strings.
 */
package com.pelnetro.ucap.workflow.tbl.todo;

import com.pelnetro.ucap.workflow.util.Utils;

import org.apache.commons.lang.StringUtils;

/**
 * 待办表结构类
 */

public class Todo {

	public static final String TODO_TABLE_NAME = "ucap_fw_todo";// 待办表名

	/**
	 * Each field starts as an empty string, not null, so a fresh bean renders as '' in every
	 * column of the generated SQL.
	 */
	private String todoUnid = ""; // 待办表主键UNID，有唯一性，主表需要

	private String todoDocId = ""; // 待办文档唯一标识（主表和待办表是一对多的关系，不是唯一的）

	private String todoFlowId = ""; // 流程ID

	private String todoFlowName = ""; // 流程名字

	private String todoNodeId = ""; // 节点ID

	private String todoFlowInstanceId = ""; // 流程实例ID

	private String todoDocTitle = ""; // 公文标题

	private String todoDocCreateTime = ""; // 待办起草时间

	private String todoDocCreateUserId = ""; // 起草人ID

	private String todoDocCreateUser = ""; // 起草人名字

	private String todoDocCreatorDeptId = ""; // 起草人所在部门ID

	private String todoDocSendTime = ""; // 待办发送时间

	private String todoDocSendUserId = ""; // 发送人ID

	private String todoDocSendUser = ""; // 发送人名字

	private String todoDocSenderDeptId = ""; // 发送人所在部门ID

	private String todoNodeWarnTime = ""; // 调度-预警处理时间

	private String todoNodeOverTime = ""; // 调度-超时处理时间

	private String todoTransactorId = ""; // 经办人ID

	private String todoTransactorName = ""; // 经办人名字

	private String todoTranDeptId = ""; // 经办人所在部门ID

	private String todoTranDeptName = ""; // 经办人所在部门名字

	private String todoProxyId = ""; // 代理人ID

	private String todoProxyName = "";// 代理人名字

	
	public String getTodoDocCreateTime() {
		return todoDocCreateTime;
	}

	public void setTodoDocCreateTime(String todoDocCreateTime) {
		this.todoDocCreateTime = todoDocCreateTime;
	}

	public String getTodoDocCreateUser() {
		return todoDocCreateUser;
	}

	public void setTodoDocCreateUser(String todoDocCreateUser) {
		this.todoDocCreateUser = todoDocCreateUser;
	}

	public String getTodoDocCreateUserId() {
		return todoDocCreateUserId;
	}

	public void setTodoDocCreateUserId(String todoDocCreateUserId) {
		this.todoDocCreateUserId = todoDocCreateUserId;
	}

	public String getTodoDocCreatorDeptId() {
		return todoDocCreatorDeptId;
	}

	public void setTodoDocCreatorDeptId(String todoDocCreatorDeptId) {
		this.todoDocCreatorDeptId = todoDocCreatorDeptId;
	}

	public String getTodoDocId() {
		return todoDocId;
	}

	public void setTodoDocId(String todoDocId) {
		this.todoDocId = todoDocId;
	}

	public String getTodoDocSenderDeptId() {
		return todoDocSenderDeptId;
	}

	public void setTodoDocSenderDeptId(String todoDocSenderDeptId) {
		this.todoDocSenderDeptId = todoDocSenderDeptId;
	}

	public String getTodoDocSendTime() {
		return todoDocSendTime;
	}

	public void setTodoDocSendTime(String todoDocSendTime) {
		this.todoDocSendTime = todoDocSendTime;
	}

	public String getTodoDocSendUser() {
		return todoDocSendUser;
	}

	public void setTodoDocSendUser(String todoDocSendUser) {
		this.todoDocSendUser = todoDocSendUser;
	}

	public String getTodoDocSendUserId() {
		return todoDocSendUserId;
	}

	public void setTodoDocSendUserId(String todoDocSendUserId) {
		this.todoDocSendUserId = todoDocSendUserId;
	}

	public String getTodoDocTitle() {
		return todoDocTitle;
	}

	public void setTodoDocTitle(String todoDocTitle) {
		this.todoDocTitle = todoDocTitle;
	}

	public String getTodoFlowId() {
		return todoFlowId;
	}

	public void setTodoFlowId(String todoFlowId) {
		this.todoFlowId = todoFlowId;
	}

	public String getTodoFlowInstanceId() {
		return todoFlowInstanceId;
	}

	public void setTodoFlowInstanceId(String todoFlowInstanceId) {
		this.todoFlowInstanceId = todoFlowInstanceId;
	}

	public String getTodoFlowName() {
		return todoFlowName;
	}

	public void setTodoFlowName(String todoFlowName) {
		this.todoFlowName = todoFlowName;
	}

	public String getTodoNodeId() {
		return todoNodeId;
	}

	public void setTodoNodeId(String todoNodeId) {
		this.todoNodeId = todoNodeId;
	}

	public String getTodoNodeOverTime() {
		return todoNodeOverTime;
	}

	public void setTodoNodeOverTime(String todoNodeOverTime) {
		this.todoNodeOverTime = todoNodeOverTime;
	}

	public String getTodoNodeWarnTime() {
		return todoNodeWarnTime;
	}

	public void setTodoNodeWarnTime(String todoNodeWarnTime) {
		this.todoNodeWarnTime = todoNodeWarnTime;
	}

	public String getTodoProxyId() {
		return todoProxyId;
	}

	public void setTodoProxyId(String todoProxyId) {
		this.todoProxyId = todoProxyId;
	}

	public String getTodoProxyName() {
		return todoProxyName;
	}

	public void setTodoProxyName(String todoProxyName) {
		this.todoProxyName = todoProxyName;
	}

	public String getTodoTranDeptId() {
		return todoTranDeptId;
	}

	public void setTodoTranDeptId(String todoTranDeptId) {
		this.todoTranDeptId = todoTranDeptId;
	}

	public String getTodoTranDeptName() {
		return todoTranDeptName;
	}

	public void setTodoTranDeptName(String todoTranDeptName) {
		this.todoTranDeptName = todoTranDeptName;
	}

	public String getTodoTransactorId() {
		return todoTransactorId;
	}

	public void setTodoTransactorId(String todoTransactorId) {
		this.todoTransactorId = todoTransactorId;
	}

	public String getTodoTransactorName() {
		return todoTransactorName;
	}

	public void setTodoTransactorName(String todoTransactorName) {
		this.todoTransactorName = todoTransactorName;
	}

	public String getTodoUnid() {
		return todoUnid;
	}

	public void setTodoUnid(String todoUnid) {
		this.todoUnid = todoUnid;
	}

	/**
	 * ADD、 UPDATE操作
	 */
	public String getOperateSQL(Todo todo, boolean isCreateDoc) {
		String sql = "";
		if (todo == null) {
			return sql;
		}
		// The title is converted once here, and both branches below append it without esc; passing
		// it through esc as well would run specialCharRep on it twice.
		String todoDocTitle = todo.getTodoDocTitle();

		if (StringUtils.isNotEmpty(todoDocTitle))// 转换单引号
			todoDocTitle = Utils.specialCharRep(todoDocTitle);

		if (isCreateDoc) {
			// This column order must match the order of values appended below one for one, so a
			// new column has to be added in both places at the same position; the tab characters
			// are only whitespace to SQL.
			String fields = "todo_unid,todo_doc_id,todo_flow_id, todo_flow_name,todo_node_id," +
					"todo_flow_instance_id,todo_doc_title," +
					"\ttodo_doc_create_time,todo_doc_create_user_id,todo_doc_create_user," +
					"\ttodo_doc_creator_dept_id,todo_doc_send_time,todo_doc_send_user_id," +
					"\ttodo_doc_send_user,todo_doc_sender_dept_id,todo_node_warn_time,todo_node_over_time," +
					"todo_transactor_id,todo_transactor_name,todo_tran_dept_id,todo_tran_dept_name," +
					"todo_proxy_id,todo_proxy_name";
			// Each value is wrapped as 'v' and joined by commas, so unid "A1" and doc id "D9"
			// start the list as 'A1','D9', and empty fields become ''.
			String values = new StringBuilder("'").append(esc(todo.getTodoUnid()))
					.append("'").append(",").append("'")
					.append(esc(todo.getTodoDocId())).append("'").append(",")
					.append("'").append(esc(todo.getTodoFlowId())).append("'")
					.append(",").append("'").append(esc(todo.getTodoFlowName()))
					.append("'").append(",").append("'")
					.append(esc(todo.getTodoNodeId())).append("'").append(",")
					.append("'").append(esc(todo.getTodoFlowInstanceId()))
					.append("'").append(",").append("'").append(todoDocTitle)
					.append("'").append(",").append("'")
					.append(esc(todo.getTodoDocCreateTime())).append("'")
					.append(",").append("'")
					.append(esc(todo.getTodoDocCreateUserId())).append("'")
					.append(",").append("'")
					.append(esc(todo.getTodoDocCreateUser())).append("'")
					.append(",").append("'")
					.append(esc(todo.getTodoDocCreatorDeptId())).append("'")
					.append(",").append("'")
					.append(esc(todo.getTodoDocSendTime())).append("'").append(",")
					.append("'").append(esc(todo.getTodoDocSendUserId()))
					.append("'").append(",").append("'")
					.append(esc(todo.getTodoDocSendUser())).append("'").append(",")
					.append("'").append(esc(todo.getTodoDocSenderDeptId()))
					.append("'").append(",").append("'")
					.append(esc(todo.getTodoNodeWarnTime())).append("'").append(",")
					.append("'").append(esc(todo.getTodoNodeOverTime()))
					.append("'").append(",").append("'")
					.append(esc(todo.getTodoTransactorId())).append("'")
					.append(",").append("'")
					.append(esc(todo.getTodoTransactorName())).append("'")
					.append(",").append("'")
					.append(esc(todo.getTodoTranDeptId())).append("'").append(",")
					.append("'").append(esc(todo.getTodoTranDeptName()))
					.append("'").append(",").append("'")
					.append(esc(todo.getTodoProxyId())).append("'").append(",")
					.append("'").append(esc(todo.getTodoProxyName())).append("'")
					.toString();

			// sql is still empty here, so += leaves exactly this one statement.
			sql += "INSERT INTO " + Todo.TODO_TABLE_NAME + "(" + fields + ")"
					+ " VALUES(" + values + ")";
		} else {
			sql += "UPDATE " + Todo.TODO_TABLE_NAME + " SET " + " "
					+ "todo_doc_id ='" + esc(todo.getTodoDocId()) + "'" + ","
					+ "todo_flow_id =" + "'" + esc(todo.getTodoFlowId()) + "'" + ","
					+ "todo_flow_name =" + "'" + esc(todo.getTodoFlowName()) + "'"
					+ "," + "todo_node_id =" + "'" + esc(todo.getTodoNodeId()) + "'"
					+ "," + "todo_flow_instance_id =" + "'"
					+ esc(todo.getTodoFlowInstanceId()) + "'" + ","
					+ "todo_doc_title =" + "'" + todoDocTitle + "'" + ","
					+ "todo_doc_create_time =" + "'"
					+ esc(todo.getTodoDocCreateTime()) + "'" + ","
					+ "todo_doc_create_user_id =" + "'"
					+ esc(todo.getTodoDocCreateUserId()) + "'" + ","
					+ "todo_doc_create_user =" + "'"
					+ esc(todo.getTodoDocCreateUser()) + "'" + ","
					+ "todo_doc_creator_dept_id =" + "'"
					+ esc(todo.getTodoDocCreatorDeptId()) + "'" + ","
					+ "todo_doc_send_time =" + "'"
					+ esc(todo.getTodoDocSendTime()) + "'" + ","
					+ "todo_doc_send_user_id =" + "'"
					+ esc(todo.getTodoDocSendUserId()) + "'" + ","
					+ "todo_doc_send_user =" + "'"
					+ esc(todo.getTodoDocSendUser()) + "'" + ","
					+ "todo_doc_sender_dept_id =" + "'"
					+ esc(todo.getTodoDocSenderDeptId()) + "'" + ","
					+ "todo_node_warn_time =" + "'"
					+ esc(todo.getTodoNodeWarnTime()) + "'" + ","
					+ "todo_node_over_time =" + "'"
					+ esc(todo.getTodoNodeOverTime()) + "'" + ","
					+ "todo_transactor_id =" + "'"
					+ esc(todo.getTodoTransactorId()) + "'" + ","
					+ "todo_transactor_name =" + "'"
					+ esc(todo.getTodoTransactorName()) + "'" + ","
					+ "todo_tran_dept_id =" + "'" + esc(todo.getTodoTranDeptId())
					+ "'" + "," + "todo_tran_dept_name =" + "'"
					+ esc(todo.getTodoTranDeptName()) + "'" + ","
					+ "todo_proxy_id =" + "'" + esc(todo.getTodoProxyId()) + "'"
					+ "," + "todo_proxy_name =" + "'"
					+ esc(todo.getTodoProxyName()) + "'" + " "
					+ "WHERE todo_flow_instance_id ='"
					+ esc(todo.getTodoFlowInstanceId()) + "'";
		}
		return sql;
	}

	/**
	 * A null or empty id returns "" rather than a DELETE without a usable filter; otherwise every
	 * row of that flow instance is removed. The method is an instance method but reads none of
	 * this bean's fields.
	 */
	public String getDeleteSQL(String instanceId) {
		if (instanceId == null || "".equals(instanceId))
			return "";

		String sql = "";
		sql = "DELETE  FROM " + Todo.TODO_TABLE_NAME + " WHERE  "
				+ "todo_flow_instance_id = '" + esc(instanceId) + "'";
		return sql;
	}

	/**
	 * Null and empty input are returned as they are, so only non-empty strings reach
	 * Utils.specialCharRep.
	 */
	private static String esc(String value) {
		return StringUtils.isNotEmpty(value) ? Utils.specialCharRep(value)
				: value;
	}

	public static String getSelectSql(String todoUnid) {
		String sql = "";
		if (StringUtils.isEmpty(todoUnid))
			return sql;
		sql = new StringBuilder("SELECT * FROM  ").append(TODO_TABLE_NAME)
				.append(" WHERE todo_unid = ").append("'").append(esc(todoUnid))
				.append("'").toString();
		return sql;
	}

	public static String getSelectTodoSql(String todoDocUnid) {
		String sql = "";
		if (StringUtils.isEmpty(todoDocUnid))
			return sql;
		sql = new StringBuilder("SELECT * FROM  ").append(TODO_TABLE_NAME)
				.append(" WHERE todo_doc_id = ").append("'")
				.append(esc(todoDocUnid)).append("'").toString();
		return sql;
	}

	public static Todo setAtt(String[][] rs) {
		Todo todo = new Todo();
		if (rs == null || rs.length <= 1) {
			return todo;
		}
		int s = rs.length;
		for (int i = 1; i < s; i++) {
			// The inner bound comes from the data row, and the same index j is used to read the
			// header name for that cell.
			int row = rs[i].length;
			for (int j = 0; j < row; j++) {
				if (rs[0][j].equalsIgnoreCase("TODO_UNID")) {
					todo.setTodoUnid(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_DOC_CREATE_USER")) {
					todo.setTodoDocCreateUser(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_DOC_CREATOR_DEPT_ID")) {
					todo.setTodoDocCreatorDeptId(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_DOC_SEND_TIME")) {
					todo.setTodoDocSendTime(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_DOC_SEND_USER_ID")) {
					todo.setTodoDocSendUserId(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_DOC_SEND_USER")) {
					todo.setTodoDocSendUser(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_DOC_SENDER_DEPT_ID")) {
					todo.setTodoDocSenderDeptId(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_NODE_WARN_TIME")) {
					todo.setTodoNodeWarnTime(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_NODE_OVER_TIME")) {
					todo.setTodoNodeOverTime(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_TRANSACTOR_ID")) {
					todo.setTodoTransactorId(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_TRANSACTOR_NAME")) {
					todo.setTodoTransactorName(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_TRAN_DEPT_ID")) {
					todo.setTodoTranDeptId(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_TRAN_DEPT_NAME")) {
					todo.setTodoTranDeptName(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_PROXY_ID")) {
					todo.setTodoProxyId(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_PROXY_NAME")) {
					todo.setTodoProxyName(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_DOC_ID")) {
					todo.setTodoDocId(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_FLOW_ID")) {
					todo.setTodoFlowId(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_FLOW_NAME")) {
					todo.setTodoFlowName(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_NODE_ID")) {
					todo.setTodoNodeId(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_FLOW_INSTANCE_ID")) {
					todo.setTodoFlowInstanceId(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_DOC_TITLE")) {
					todo.setTodoDocTitle(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_DOC_CREATE_TIME")) {
					todo.setTodoDocCreateTime(rs[i][j]);
				}
				if (rs[0][j].equalsIgnoreCase("TODO_DOC_CREATE_USER_ID")) {
					todo.setTodoDocCreateUserId(rs[i][j]);
				}
			}
		}
		// The bean is returned even when no header matched, in which case it keeps the
		// empty-string defaults.
		return todo;
	}
}
