/*
 * Holds one workflow opinion record as a mutable bean: every field is a String except the isNew
 * flag. OpinionWrapper.translate fills instances from query rows through the setters and clears
 * isNew. OpinionWrapper.getOperateSql reads the getters back into SQL, and isNew chooses between
 * an INSERT and an UPDATE, so the flag must match whether the row already exists.
 */
package com.pelnetro.ucap.workflow.tbl.opinion;

/**
 * 类描述：意见治理列表
 */
public class Opinion {

    /**
     * Written to column opinion_unid, which is the key in the WHERE clause of the generated UPDATE
     * and DELETE statements, so it must be set before either is built.
     */
    private String unid; // 主键

    private String instanceId; // 流程实例ID
    
    private String docId; // 文档ID
    
    private String flowId;  // 当前流程id

    private String flowName; // 当前流程名称

    private String nodeId; // 当前节点id

    private String nodeName; // 当前节点名称

    /**
     * Stored in column opinion_father_flow_id, not a column named after pflow.
     */
    private String pflowId; // 来自主流程ID

    private String pflowName; // 来自主流程名称

    private String opinionName; // 意见名称

    private String opinionContent; // 意见内容

    private String opinionType; // 意见类型

    private String transactorId; // 办理人ID

    private String transactorName; // 办理人名称

    /**
     * Stored in column opinion_tran_dept_id; transactorBelongName goes to opinion_tran_dept_name.
     */
    private String transactorBelongId; // 办理人所在部门ID

    private String transactorBelongName; // 办理人所在部门名称

    /**
     * All agent fields map to the opinion_proxy_* columns: this one to opinion_proxy_id, which the
     * select builders match against a user id as an alternative to the transactor id.
     */
    private String agentId; // 代理人ID

    private String agentName; // 代理人名称

    /**
     * Stored in column opinion_proxy_dept_id.
     */
    private String agentBelongId; //代理人所在部门ID

    private String agentBelongName; //代理人所在部门名称

    /**
     * Kept as text and written into the SQL as a quoted literal, so its format passes to the
     * database unchanged.
     */
    private String agentTime; // 代理时间

    /**
     * One overload of getOpinionListByInstanceId compares opinion_transact_time with this kind of
     * value using '>' on a quoted literal, so all stored values need one consistent format.
     */
    private String transactTime; // 办理时间
    
    /**
     * OpinionWrapper.getStatusSetSql only writes '0' or '1' here, and the static getSelectSql
     * filters on one of those two values.
     */
    private String state; //意见状态
    /**
     * Defaults to false. When true, getOperateSql emits an INSERT; otherwise it emits an UPDATE
     * keyed by unid. Records built by translate are set to false.
     */
    private boolean isNew;

	public String getAgentBelongId() {
		return agentBelongId;
	}

	public void setAgentBelongId(String agentBelongId) {
		this.agentBelongId = agentBelongId;
	}

	public String getAgentBelongName() {
		return agentBelongName;
	}

	public void setAgentBelongName(String agentBelongName) {
		this.agentBelongName = agentBelongName;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getAgentTime() {
		return agentTime;
	}

	public void setAgentTime(String agentTime) {
		this.agentTime = agentTime;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getFlowName() {
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getOpinionContent() {
		return opinionContent;
	}

	public void setOpinionContent(String opinionContent) {
		this.opinionContent = opinionContent;
	}

	public String getOpinionName() {
		return opinionName;
	}

	public void setOpinionName(String opinionName) {
		this.opinionName = opinionName;
	}

	public String getOpinionType() {
		return opinionType;
	}

	public void setOpinionType(String opinionType) {
		this.opinionType = opinionType;
	}

	public String getPflowId() {
		return pflowId;
	}

	public void setPflowId(String pflowId) {
		this.pflowId = pflowId;
	}

	public String getPflowName() {
		return pflowName;
	}

	public void setPflowName(String pflowName) {
		this.pflowName = pflowName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTransactorBelongId() {
		return transactorBelongId;
	}

	public void setTransactorBelongId(String transactorBelongId) {
		this.transactorBelongId = transactorBelongId;
	}

	public String getTransactorBelongName() {
		return transactorBelongName;
	}

	public void setTransactorBelongName(String transactorBelongName) {
		this.transactorBelongName = transactorBelongName;
	}

	public String getTransactorId() {
		return transactorId;
	}

	public void setTransactorId(String transactorId) {
		this.transactorId = transactorId;
	}

	public String getTransactorName() {
		return transactorName;
	}

	public void setTransactorName(String transactorName) {
		this.transactorName = transactorName;
	}

	public String getTransactTime() {
		return transactTime;
	}

	public void setTransactTime(String transactTime) {
		this.transactTime = transactTime;
	}

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	/**
	 * Follows the JavaBean boolean naming, so the property is exposed as isNew() and setNew()
	 * rather than getIsNew().
	 */
	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	
	
}
