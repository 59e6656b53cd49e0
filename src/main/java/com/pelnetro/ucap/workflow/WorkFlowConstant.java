/*
 * Holds the workflow engine's shared constants: the character encoding, XML paths into a flow
 * definition, config file names, instance state codes, role ID suffixes, action message keys,
 * split strings, table and column names, button names and message keys. All members are static
 * final, so the class is used only through its static fields and never needs an instance. ENCODE
 * is joined into both XMLHEAD and CONTENTTYPE, so changing it changes the XML declaration and the
 * HTTP content type together. String and int constants are fixed in by the compiler in each class
 * that reads them, so a changed value reaches other classes only after they are recompiled.
 */
package com.pelnetro.ucap.workflow;

/**
 * 流程常量PO类
 * 
 */
public class WorkFlowConstant {

	/**
	 * 编码
	 */
	public static final String ENCODE = "GBK";

	/**
	 * xml流程配置头
	 */
	public static final String XMLHEAD = "<?xml version=\"1.0\" encoding=\""
			+ ENCODE + "\"?>";

	/**
	 * xml流程配置根节点
	 */
	public static final String CFG_WORKFLOW_XMLROOT = "flow";

	/**
	 * 流程事件信息
	 */
	public static final String CFG_WORKFLOW_EVENT_XPATH = "flow/events/event";

	/**
	 * 待办工作的时限信息
	 */
	public static final String CFG_WORKFLOW_LIMIT_XPATH = "flow/time/limit";

	/**
	 * 待办工作的预警信息
	 */
	public static final String CFG_WORKFLOW_WARNING_XPATH = "flow/time/warning";

	/**
	 * 流程节点信息
	 */
	public static final String CFG_WORKFLOW_NODE_XPATH = "flow/nodes/node";

	/**
	 * File name of the flow role list config, kept apart from the dynamic role list below.
	 */
	public static final String ROLE_FLOW_LIST = "ucap_flowRoleList.xml";

	/**
	 * File name of the parameter interface config, one of several file names held here as plain
	 * strings with no directory.
	 */
	public static final String PARAINTERFACE = "ucap_para_interface_configure.xml";

	/**
	 * Content type built from ENCODE at class load, giving "text/html; charset=GBK"; it stays in
	 * step with XMLHEAD because both read the same constant.
	 */
	public static final String CONTENTTYPE = "text/html; charset=" + ENCODE;

	/**
	 * File name of the flow list config.
	 */
	public static final String FLOWLIST = "ucap_flowlist.xml";

	/**
	 * File name of the flow action config.
	 */
	public static final String FLOWACTION = "ucap_flow_action_configure.xml";

	/**
	 * Holds the same string as DYNAMIC_ROLELIST_XML_NAME, but the two are separate constants, so
	 * editing one leaves the other unchanged.
	 */
	public static final String DYNAMIC_ROLE_LIST = "ucap_dynamicRoleList.xml";

	/**
	 * A path segment rather than a file name, meant to pair with FORM_RELATION_FILE_NAME to locate
	 * the form relation file.
	 */
	public static final String FORM_RELATION_PATH = "formrelation";

	/**
	 * File name that pairs with the FORM_RELATION_PATH segment above.
	 */
	public static final String FORM_RELATION_FILE_NAME = "form_relation.xml";

	/**
	 * File name of the extended field config.
	 */
	public static final String UCAP_EXTEND_FIELD_XML_NAME = "ucap_extend_field.xml";

	/**
	 * Same value as DYNAMIC_ROLE_LIST; keep the two equal by hand if either file name changes.
	 */
	public static final String DYNAMIC_ROLELIST_XML_NAME = "ucap_dynamicRoleList.xml";

	/**
	 * 正在被征求意见状态
	 */
	public static final String UCAP_FLOW_CALL_BACK_STATE = "2";

	/**
	 * 等待状态
	 */
	public static final String UCAP_FLOW_WAIT_STATE = "1";

	/**
	 * 结束状态
	 */
	public static final String UCAP_FLOW_END_STATE = "99";

	/**
	 * 部门 ROLEID后缀名
	 */
	public static final String DEPT_POST_FIX = "_DEPT";

	/**
	 * 角色ROLEID后缀名
	 */
	public static final String ROLE_POST_FIX = "_ROL";

	/**
	 * 岗位ROLEID后缀名
	 */
	public static final String POS_POST_FIX = "_POS";

	// 流程动态角色使用的ROLEID前缀名
	public static final String FLOWROLE_FIX = "UCAPFLOW_";

	// 验证权限时使用角色时，使用当前登录用户的ID
	public static final String FLOWROLE_CUR_USERID = "current_user_id";

	// ____________________字符常量_____________________//

	public static final String[] KEY_SEND_ACTMSG = { "", "action.send",
			"action.diffluence_send", "action.send_sub_flow",
			"action.change_flow", "action.untread", "action.transfer" };

	/**
	 * Thirteen message keys, all under the "action." prefix, like KEY_SEND_ACTMSG. Both arrays are
	 * public and can be changed in place, since final only fixes the reference and not the
	 * elements. Any code that reads an entry by index depends on this order, so inserting or
	 * removing an entry shifts every later position; for example, "action.over" sits at index 4.
	 */
	public static final String[] KEY_COMPLETE_ACTMSG = {
			"action.multitask_over", "action.front_node_call_back",
			"action.node_call_back", "action.read_over", "action.over",
			"action.sub_flow_call_back", "action.untread_front_node",
			"action.send_end_flow", "action.untread_sub_flow",
			"action.call_trans", "action.wait", "action.resume",
			"action.transfer_back" };

	// ____________________一级分割字符_____________________//
	public static final String UCAP_ONE_LEVEL_SPLIT_STR = ",";

	// ____________________二级分割字符_____________________//
	public static final String UCAP_TWO_LEVEL_SPLIT_STR = "~!@";

	// ____________________执行批量SQL语句，分割字符_____________________//
	public static final String UCAP_MULTI_SQL_SPLITSTR = "~!@#";

	// ____________________表名_____________________//

	// 流程表单关联表
	public static final String UCAP_FlOW_FORM_RELATION_TAB_NAME = "ucap_fw_from_relation";
	// 流程实例表名
	public static final String UCAP_FlOW_INSTANCE_TAB_NAME = "ucap_fw_flow_instance";
	// 流程配置表
	public static final String UCAP_FlOW_CONFIG = "ucap_config_flow";

	// ____________________流程实例表字段名称_____________________//
	// 流程实例UNID
	public static final String UCAP_FlOW_INSTANCE_UNID = "instance_unid";
	// 流程序列号
	public static final String UCAP_FLOW_SEQUENCE_NUMBER = "instance_flow_sequence_number";
	// 流程父实例ID
	public static final String UCAP_FATHER_FLOWID = "instance_father_flow_id";
	// 流程首节点ID
	public static final String UCAP_FLOW_BEGING_NODEU_NID = "instance_begin_node_unid";
	// 流程上一节点ID
	public static final String UCAP_FLOW_PREVIOUS_NODE_UNID = "instance_previous_node_unid";
	// 流程状态
	public static final String UCAP_FLOW_STATE = "instance_state";
	// 流程表单ID
	public static final String UCAP_FLOW_DOC_UNID = "instance_doc_unid";
	// 流程配置ID
	public static final String UCAP_FLOW_CONFIG_UNID = "instance_flow_cofigure_unid";
	// 流程当前节点ID
	public static final String UCAP_FLOW_CUR_UNID = "instance_current_node_unid";
	// 流程当前节点的办理人
	public static final String UCAP_NODE_TRANSACTOR = "instance_node_transactor";
	// 流程整个受理人列表
	public static final String UCAP_FLOW_ALL_TRANSACTOR = "instance_doc_all_transactor";
	// 流程当前节点的前一受理人列表
	public static final String UCAP_FLOW_TRANS = "instance_transactor";
	// 流程当前节点的会签类型
	public static final String UCAP_FLOW_CUR_AUDIT_TYPE = "instance_cur_node_audit_type";
	// 当前审批类型
	public static final String[] UCAP_APPRTYPE = { "0", "1", "2", "3", "4" };
	// 当前问题的审批类型信息
	public static final String UCAP_APPRTYPE_MSG = "auditType";
	// 流程子流程的父流程ID
	public static final String UCAP_SUB_FLOW_SENDER = "instance_subflow_sender";
	// 流程子流程父流程的同步标记(主流程可以有多个分支子流程，并且可以同时办理)
	public static final String UCAP_SUB_FLOW_SYNC_SIGN = "instance_subflow_sync_sign";
	// 流程当前实例下属所有子流程实例ID串
	public static final String UCAP_SUB_FLOW_UNID = "instance_sub_instance_unid";
	// 流程当前实例下属所有子流程父节点ID串
	public static final String UCAP_SUB_FLOW_NODEID = "instance_subflow_nodeid";

	// _____________________按钮英文名称__________________________//
	// 发送
	public static final String UCAP_BTN_SEND = "send";
	// 分流发送[察授权以后处理]
	public static final String UCAP_BTN_DIFFLUENCE_SEND = "diffluence_send";
	// 退回[相邻节点]
	public static final String UCAP_BTN_UNTREAD = "untread";
	// 退回[前面某个节点]
	public static final String UCAP_BTN_UNTREAD_FRONT_NODE = "untread_front_node";
	// 退回[分支子流程]
	public static final String UCAP_BTN_UNTREAD_SUB_FLOW = "untread_sub_flow";
	// 征求意见[当前节点]
	public static final String UCAP_BTN_NODE_CALL_BACK = "node_call_back";
	// 征求意见返回转办人
	public static final String UCAP_BTN_TRANSFER_BACK = "transfer_back";
	// 征求意见-办理中
	public static final String UCAP_BTN_WAIT_FLOW = "wait_flow";
	// 征求意见-继续审核
	public static final String UCAP_BTN_RESUME_FLOW = "resume_flow";
	// 征求意见[前面某个节点]
	public static final String UCAP_BTN_FRONT_NODE_CALL_BACK = "front_node_call_back";
	// 征求意见返回继续流转
	public static final String UCAP_BTN_SUB_FLOW_CALL_BACK = "sub_flow_call_back";
	// 征求意见返回转办人
	public static final String UCAP_BTN_TRANS_CALL_BACK = "trans_call_back";
	// 发起分支子流程
	public static final String UCAP_BTN_SEDN_SUB_FLOW = "send_sub_flow";
	// 转办
	public static final String UCAP_BTN_TRANSFER = "transfer";
	// 审批意见
	public static final String UCAP_BTN_OPINION = "opinion";
	// 阅办完成
	public static final String UCAP_BTN_READ_OVER = "read_over";
	// 流程结束事物
	public static final String UCAP_BTN_MULTITASK_OVER = "multitask_over";
	// 流程改签事物
	public static final String UCAP_BTN_CHANGE_FLOW = "change_flow";
	// 流程干预事物
	public static final String UCAP_BTN_REPLACE_FLOW = "replace_flow";

	// ____________流程引擎接口类名称_____________________//

	// 流程实例
	public static final String UCAP_INTERFACE_FLOW_CLASSNAME = "ucapflow_interface_class";
	// 数据库操作
	public static final String UCAP_INTERFACE_DB_CLASSNAME = "ucapflow_interface_db_class";

	// 流程扩展类，主要用于改签，角色创建等其他任务
	public static final String UCAP_INTERFACE_ACTION_CLASSNAME = "ucapflow_interface_action_class";

	// 流程引擎的提示信息
	public static final String UCAP_MSG_ZH_CN_PROPERTIES = "ucapworkflow_messages_zh_CN.properties";

	// 流程引擎比较重要的信息
	public static final String KEY_RETURN_OPINION_NAME = "returnOpinion.Name";

	/**
	 * Dotted key in the same style as KEY_RETURN_OPINION_NAME, here under the "sendDialog."
	 * prefix, naming the user range.
	 */
	public static final String KEY_SEND_USERRANGE_NAME = "sendDialog.UserRangeName";

	/**
	 * Key under the "log." prefix for the return-to-transferor name.
	 */
	public static final String KEY_RETURN_TRANS_NAME = "log.return_trans_name";

	/**
	 * Key under the "log." prefix for shutting down a completed flow.
	 */
	public static final String KEY_SHUT_COMPLETE_NAME = "log.shut_complete";
	
	/**
	 * Key under the "log." prefix for a multi return to the previous node; it keeps the camel case
	 * "prevNode", so a lookup must use the same case.
	 */
	public static final String KEY_MUL_RETURN_PREVNODE_NAME = "log.mul_return_prevNode";

}
