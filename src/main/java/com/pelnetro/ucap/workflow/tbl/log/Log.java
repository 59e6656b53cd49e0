/*
 * Holds one workflow log entry as a bean of string fields and turns it into SQL for the
 * ucap_fw_log table. Callers fill an entry through its setters and then pass it to getOperateSQL.
 * That method reads each getter in a fixed order and returns one INSERT covering all 29 columns.
 * getDeleteSQL returns a DELETE of every log row of one flow instance. getOperateSQL reads the Log
 * passed to it, not the receiver, and neither method runs the statement it builds.
 */
package com.pelnetro.ucap.workflow.tbl.log;

public class Log {
	
	/**
	 * The INSERT and DELETE builders below both use this table name.
	 */
	public static final String LOG_TABLE_NAME = "ucap_fw_log";
    
    /**
     * getDeleteSQL matches on this column, which getOperateSQL fills from getLogFlowInstanceId.
     */
    public static final String LOG_FLOW_INSTANCE_ID = "log_flow_instance_id";
	
	//日志UNID
    private String logUnid;

    //文档docid
    private String logDocId;

    //流程id
    private String logFlowId;

    //流程名称
    private String logFlowName;

    //序列号
    private String logSequenceNumber;

    //序列号排序码
    private String logSequenceNumberSort;

    //流程实例ID
    private String logFlowInstanceId;
    
    //父流程ID
    private String logFatherFlowId;

    //父流程名称
    private String logFatherFlowName;

    //步骤ID
    private String logStepId;

    //步骤名称
    private String logStepName;

    //处理类型
    private String logAuditType;

    //处理类型名称
    private String logAuditTypeName;

    //开始时间
    private String logBeginTime;

    //结束时间
    private String logEndTime;

    //处理人名称
    private String logTransactorName;

    //处理人ID
    private String logTransactorId;

    //处理人部门名称
    private String logTranDeptName;

    //处理人部门ID
    private String logTranDeptId;

    //操作ID
    private String logOperationId;

    //操作名称
    private String logOperationName;

    //下一步骤ID
    private String logNextStepId;

    //下一步骤名称
    private String logNextStepName;

    //下一步处理人ID
    private String logNextTransactorId;

    //下一步处理人名称
    private String logNextTransactorName;
    
    //下一步排除处理人ID
    private String logNextNotTransactorId;
    
    //下一步排除处理人名称
    private String logNextNotTransactorName;

    //下一步处理类型
    private String logNextAuditType;

    //下一步处理类型名称
    private String logNextAuditTypeName;

	/**
	 * The accessors are plain get/set pairs with no checks, and getOperateSQL reads every getter.
	 */
	public String getLogAuditType() {
		return logAuditType;
	}

	public void setLogAuditType(String logAuditType) {
		this.logAuditType = logAuditType;
	}

	public String getLogAuditTypeName() {
		return logAuditTypeName;
	}

	public void setLogAuditTypeName(String logAuditTypeName) {
		this.logAuditTypeName = logAuditTypeName;
	}

	public String getLogBeginTime() {
		return logBeginTime;
	}

	public void setLogBeginTime(String logBeginTime) {
		this.logBeginTime = logBeginTime;
	}

	public String getLogDocId() {
		return logDocId;
	}

	public void setLogDocId(String logDocId) {
		this.logDocId = logDocId;
	}

	public String getLogEndTime() {
		return logEndTime;
	}

	public void setLogEndTime(String logEndTime) {
		this.logEndTime = logEndTime;
	}

	public String getLogFatherFlowId() {
		return logFatherFlowId;
	}

	public void setLogFatherFlowId(String logFatherFlowId) {
		this.logFatherFlowId = logFatherFlowId;
	}

	public String getLogFatherFlowName() {
		return logFatherFlowName;
	}

	public void setLogFatherFlowName(String logFatherFlowName) {
		this.logFatherFlowName = logFatherFlowName;
	}

	public String getLogFlowId() {
		return logFlowId;
	}

	public void setLogFlowId(String logFlowId) {
		this.logFlowId = logFlowId;
	}

	public String getLogFlowInstanceId() {
		return logFlowInstanceId;
	}

	public void setLogFlowInstanceId(String logFlowInstanceId) {
		this.logFlowInstanceId = logFlowInstanceId;
	}

	public String getLogFlowName() {
		return logFlowName;
	}

	public void setLogFlowName(String logFlowName) {
		this.logFlowName = logFlowName;
	}

	public String getLogNextAuditType() {
		return logNextAuditType;
	}

	public void setLogNextAuditType(String logNextAuditType) {
		this.logNextAuditType = logNextAuditType;
	}

	public String getLogNextAuditTypeName() {
		return logNextAuditTypeName;
	}

	public void setLogNextAuditTypeName(String logNextAuditTypeName) {
		this.logNextAuditTypeName = logNextAuditTypeName;
	}

	public String getLogNextStepId() {
		return logNextStepId;
	}

	public void setLogNextStepId(String logNextStepId) {
		this.logNextStepId = logNextStepId;
	}

	public String getLogNextStepName() {
		return logNextStepName;
	}

	public void setLogNextStepName(String logNextStepName) {
		this.logNextStepName = logNextStepName;
	}

	public String getLogNextTransactorId() {
		return logNextTransactorId;
	}

	public void setLogNextTransactorId(String logNextTransactorId) {
		this.logNextTransactorId = logNextTransactorId;
	}

	public String getLogNextTransactorName() {
		return logNextTransactorName;
	}

	public void setLogNextTransactorName(String logNextTransactorName) {
		this.logNextTransactorName = logNextTransactorName;
	}

	public String getLogOperationId() {
		return logOperationId;
	}

	public void setLogOperationId(String logOperationId) {
		this.logOperationId = logOperationId;
	}

	public String getLogOperationName() {
		return logOperationName;
	}

	public void setLogOperationName(String logOperationName) {
		this.logOperationName = logOperationName;
	}

	public String getLogSequenceNumber() {
		return logSequenceNumber;
	}

	public void setLogSequenceNumber(String logSequenceNumber) {
		this.logSequenceNumber = logSequenceNumber;
	}

	public String getLogSequenceNumberSort() {
		return logSequenceNumberSort;
	}

	public void setLogSequenceNumberSort(String logSequenceNumberSort) {
		this.logSequenceNumberSort = logSequenceNumberSort;
	}

	public String getLogStepId() {
		return logStepId;
	}

	public void setLogStepId(String logStepId) {
		this.logStepId = logStepId;
	}

	public String getLogStepName() {
		return logStepName;
	}

	public void setLogStepName(String logStepName) {
		this.logStepName = logStepName;
	}

	public String getLogTranDeptId() {
		return logTranDeptId;
	}

	public void setLogTranDeptId(String logTranDeptId) {
		this.logTranDeptId = logTranDeptId;
	}

	public String getLogTranDeptName() {
		return logTranDeptName;
	}

	public void setLogTranDeptName(String logTranDeptName) {
		this.logTranDeptName = logTranDeptName;
	}

	public String getLogTransactorId() {
		return logTransactorId;
	}

	public void setLogTransactorId(String logTransactorId) {
		this.logTransactorId = logTransactorId;
	}

	public String getLogTransactorName() {
		return logTransactorName;
	}

	public void setLogTransactorName(String logTransactorName) {
		this.logTransactorName = logTransactorName;
	}

	public String getLogUnid() {
		return logUnid;
	}

	public void setLogUnid(String logUnid) {
		this.logUnid = logUnid;
	}
	
	/**
	 * Builds the INSERT for the given entry, not for this object, and a null entry yields the
	 * empty string. Every column is written, including unset fields, each as a quoted literal.
	 */
	public String getOperateSQL(Log log){
		String flowlog_table = LOG_TABLE_NAME;
		String sql = "";
		if(log==null) return sql;
		// The 29 names are positional: the n-th name receives the n-th value below. Adding,
		// removing or reordering a column means editing both lists together.
		String fields=" log_unid,log_doc_id,log_flow_id,log_flow_name,log_sequence_number,log_sequence_number_sort,"
		              +"log_flow_instance_id,log_father_flow_id,log_father_flow_name,log_step_id,log_step_name," 
		              +"log_audit_type,log_audit_type_name,log_begin_time,log_end_time,log_transactor_name,log_transactor_id,"
		              +"log_tran_dept_name,log_tran_dept_id,log_operation_id,log_operation_name,log_next_step_id,log_next_step_name," 
		              + "log_next_transactor_id,log_next_transactor_name,log_next_not_transactor_id,log_next_not_transactor_name,"
		              + "log_next_audit_type,log_next_audit_type_name";
		
		// Every value passes through esc, so a null getter becomes '' and any quote inside a value
		// is doubled. For example, a step name a'b is written as 'a''b'.
		String values = "'"+esc(log.getLogUnid())+"'"
							+","+"'"+esc(log.getLogDocId())+"'"
							+","+"'"+esc(log.getLogFlowId())+"'"
							+","+"'"+esc(log.getLogFlowName())+"'"
							+","+"'"+esc(log.getLogSequenceNumber())+"'"
							+","+"'"+esc(log.getLogSequenceNumberSort())+"'"
							+","+"'"+esc(log.getLogFlowInstanceId())+"'"
							+","+"'"+esc(log.getLogFatherFlowId())+"'"
							+","+"'"+esc(log.getLogFatherFlowName())+"'"
							+","+"'"+esc(log.getLogStepId())+"'"
							+","+"'"+esc(log.getLogStepName())+"'"
							+","+"'"+esc(log.getLogAuditType())+"'"
							+","+"'"+esc(log.getLogAuditTypeName())+"'"
							+","+"'"+esc(log.getLogBeginTime())+"'"
							+","+"'"+esc(log.getLogEndTime())+"'"
							+","+"'"+esc(log.getLogTransactorName())+"'"
							+","+"'"+esc(log.getLogTransactorId())+"'"
							+","+"'"+esc(log.getLogTranDeptName())+"'"
							+","+"'"+esc(log.getLogTranDeptId())+"'"
							+","+"'"+esc(log.getLogOperationId())+"'"
							+","+"'"+esc(log.getLogOperationName())+"'"
							+","+"'"+esc(log.getLogNextStepId())+"'"
							+","+"'"+esc(log.getLogNextStepName())+"'"
							+","+"'"+esc(log.getLogNextTransactorId())+"'"
							+","+"'"+esc(log.getLogNextTransactorName())+"'"
							+","+"'"+esc(log.getLogNextNotTransactorId())+"'"
							+","+"'"+esc(log.getLogNextNotTransactorName())+"'"
							+","+"'"+esc(log.getLogNextAuditType())+"'"
							+","+"'"+esc(log.getLogNextAuditTypeName())+"'";
		
		// With only logUnid "L1" set, this gives "INSERT INTO ucap_fw_log(
		// log_unid,log_doc_id,...) VALUES('L1','',...)", with 28 empty literals after the first.
		sql+="INSERT INTO "+flowlog_table+"("+fields+") VALUES("+values+")";
		
		return sql;
	}

	/**
	 * Doubles single quotes, the standard SQL way to keep a quote inside a string literal. It also
	 * maps null to an empty string, so no value is written as the text null.
	 */
	private static String esc(String v) {
		return v == null ? "" : v.replace("'", "''");
	}

	
	/**
	 * 根据流程实列id，删除流程日志
	 * @param instanceId 流程实列id
	 * @return sql语句，instanceId为空时返回空串
	 */
	public String getDeleteSQL(String instanceId) {
		String sql="";
		// A null or empty instance id returns the empty string instead of a DELETE.
		if(instanceId==null||"".equals(instanceId)) return sql;
		// For instance id "i1" this gives "DELETE  FROM ucap_fw_log WHERE log_flow_instance_id =
		// 'i1'", which removes every log row of that instance.
		sql += "DELETE  FROM "+LOG_TABLE_NAME+" WHERE "+LOG_FLOW_INSTANCE_ID+" = '"+instanceId+"'";
		
		return sql;
		
	}

	/**
	 * These accessors feed log_next_not_transactor_id and log_next_not_transactor_name, the 26th
	 * and 27th columns in getOperateSQL.
	 */
	public String getLogNextNotTransactorId() {
		return logNextNotTransactorId;
	}

	public void setLogNextNotTransactorId(String logNextNotTransactorId) {
		this.logNextNotTransactorId = logNextNotTransactorId;
	}

	public String getLogNextNotTransactorName() {
		return logNextNotTransactorName;
	}

	public void setLogNextNotTransactorName(String logNextNotTransactorName) {
		this.logNextNotTransactorName = logNextNotTransactorName;
	}
	 
}
