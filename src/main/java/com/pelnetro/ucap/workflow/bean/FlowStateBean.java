/*
 * Carries the working state of one workflow step: the ids of the flow, instance, node, form and
 * document, the current user's role in the step, and the branch, converge, parallel and transfer
 * settings. It is a mutable holder with no logic except setErrorMsg, which adds messages instead
 * of replacing them. Callers fill it through the setters and read it back through the getters.
 * Nothing here checks that an id exists or that a numeric code is in range, so those rules are
 * left to the callers. It is Serializable through BeanResource.
 */
package com.pelnetro.ucap.workflow.bean;

import org.apache.commons.lang.StringUtils;

/**
 * Every String field starts as null except auditType, which starts as "0", and
 * shuntSendConvergeNodeId, which starts as the empty string. Every boolean starts false and every
 * int code starts at 0. A getter for an id that was never set therefore returns null, not an empty
 * string.
 */
public class FlowStateBean implements BeanResource {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 2681431183802866263L;
	
	/**
	 * 流程Id
	 */
	private String flowUnid;

	/**
	 * 流程实例ID
	 */
	private String instanceUnid;

	/**
	 * 当前节点
	 */
	private String curNodeUnid;

	/**
	 * 起始节点
	 */
	private String beginNodeUnid;

	/**
	 * 表单
	 */
	private String formUnid;

	/**
	 * 主题数据编号
	 */
	private String docUnid;

	/**
	 * 是否为代办人
	 */
	private boolean isReplacer = false;
	
	/**
	 * 真实审核人员unid
	 */
	private String realApprUnid;

	/**
	 * 主题创建人
	 */
	private String creatorUnid;

	/**
	 * 分支模式 0：不是分支 1：允许分支免条件提交 2：分支条件专家评价
	 */
	private int iBranchPattern = 0;

	/**
	 * 是否编辑
	 */
	private boolean isEdit = false;

	/**
	 * 是否只读
	 */
	private boolean isRead = false;

	/**
	 * 判断当前节点是否为业务节点
	 */
	private boolean isNodeAppr = false;

	/**
	 * 审批类型
	 */
	private String auditType = "0";

	/**
	 * 汇聚模式 0为多人百分比 1为指定人 2会签（指定人和百分比） 3为条件汇聚 4为先到先走
	 */
	private int iConvergePattern = 0;

	/**
	 * 当前节点是否经过审批
	 */
	private boolean isCurNodePastAppr;

	/**
	 * 上一节点是否是业务审批节点
	 */
	private boolean isPreNodeAppr;

	/**
	 * 上一节点是否是子流程审批节点
	 */
	private boolean isSubFlowSendAppr;

	/**
	 * 并发模式 0发送 1不发送
	 */
	private int iMultipleParallel = 0;

	/**
	 * 下个流程类型
	 */
	private String nextFlowType;
	
	/**
	 * 切件下一流程unid
	 */
	private String nextFlowUnid;
	
	/**
	 * 是否切件发送汇聚节点
	 */
	private boolean isShuntSendConvergeNode = false;
	
	/**
	 * 是否为子流程状态
	 */
	private boolean isSubFlowState = false;
	
	/**
	 * 切件发送汇聚节点id
	 */
	private String shuntSendConvergeNodeId = "";
	
	/**
	 * 主页面title值
	 */
	private String docSubjectValue;
	
	/**
	 * 错误信息
	 */
	private  String errorMsg;
	
	/**
	 * 待转办件
	 */
	private boolean isSendTrans = false;
	
	/**
	 * 为转办人
	 */
	private boolean isTransactorAppr = false;
	
	/**
	 * 是否最后一个转办人
	 */
	private boolean isLastTransactAppr = false;
	
	/**
	 * 调用转办的情况
	 */
	private boolean isCallSendTrans = false;
	
	/**
	 * 转件动作（0:转办;1:分办）
	 */
	private int iTransferAction = 0;
	
	/**
	 * 流程标题id
	 */
	private String docTitleUnid;
	/**
	 * 流程状态 0：正常 1、委托 2、代办 3、赹回
	 */
	private String flowState;
	
	/**
	 * 流程汇聚类型true:全部可结束；false:不可全部结束
	 */
	private String completeType;
	
	/**
	 * 流程发送类型true:会审；false:会签
	 */
	private String sendType;

	/**
	 * 接口实现类名称
	 */
	private String interfaceFlowClassName;

	/**
	 * 接口实现类名称
	 */
	private String interfaceDbClassName;

	/**
	 * 接口实现类名称
	 */
	private String interfaceExpandClassName;
	
	/**
	 * 结束流程节点ID
	 */
	private String endFlowNodeUnid;
	
	/**
	 * 上一节点是否为发件节点(催办)
	 */
	private boolean isPreNodeSender;
	
	/**
	 * Boolean properties use the is/set pair from the JavaBeans naming rules, so the property name
	 * here is nodeAppr, not isNodeAppr. The same pattern holds for every flag in this class.
	 */
	public boolean isNodeAppr() {
		return isNodeAppr;
	}

	public void setNodeAppr(boolean isNodeAppr) {
		this.isNodeAppr = isNodeAppr;
	}

	public String getBeginNodeUnid() {
		return beginNodeUnid;
	}

	public void setBeginNodeUnid(String beginNodeUnid) {
		this.beginNodeUnid = beginNodeUnid;
	}

	public String getCurNodeUnid() {
		return curNodeUnid;
	}

	public void setCurNodeUnid(String curNodeUnid) {
		this.curNodeUnid = curNodeUnid;
	}

	public String getDocUnid() {
		return docUnid;
	}

	public void setDocUnid(String docUnid) {
		this.docUnid = docUnid;
	}

	public String getInstanceUnid() {
		return instanceUnid;
	}

	public void setInstanceUnid(String instanceUnid) {
		this.instanceUnid = instanceUnid;
	}

	public String getFlowUnid() {
		return flowUnid;
	}

	public void setFlowUnid(String flowUnid) {
		this.flowUnid = flowUnid;
	}

	public String getFormUnid() {
		return formUnid;
	}

	public void setFormUnid(String formUnid) {
		this.formUnid = formUnid;
	}

	/**
	 * Any int is stored without a range check, and 0 is returned until a caller sets a value. With
	 * accessors named getIBranchPattern and setIBranchPattern, the JavaBeans property name is
	 * IBranchPattern with both capitals kept, which matters to anything that binds it by name.
	 */
	public int getIBranchPattern() {
		return iBranchPattern;
	}

	public void setIBranchPattern(int BranchPattern) {
		this.iBranchPattern = BranchPattern;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	/**
	 * Setting this flag does not fill realApprUnid, and setting realApprUnid does not change this
	 * flag; callers must keep the two consistent.
	 */
	public boolean isReplacer() {
		return isReplacer;
	}

	public void setReplacer(boolean isReplacer) {
		this.isReplacer = isReplacer;
	}

	public String getRealApprUnid() {
		return realApprUnid;
	}

	public void setRealApprUnid(String realApprUnid) {
		this.realApprUnid = realApprUnid;
	}

	public String getCreatorUnid() {
		return creatorUnid;
	}

	public void setCreatorUnid(String creatorUnid) {
		this.creatorUnid = creatorUnid;
	}

	/**
	 * Starts as the string "0", so a caller comparing it gets a defined value before any set. It
	 * is a String, while the branch, converge, parallel and transfer codes in this class are ints.
	 */
	public String getAuditType() {
		return auditType;
	}

	public void setAuditType(String auditType) {
		this.auditType = auditType;
	}

	/**
	 * The setter stores any int, including values outside the codes listed on the field, and 0 is
	 * returned until a value is set.
	 */
	public int getIConvergePattern() {
		return iConvergePattern;
	}

	public void setIConvergePattern(int convergePattern) {
		this.iConvergePattern = convergePattern;
	}

	public boolean isCurNodePastAppr() {
		return isCurNodePastAppr;
	}

	public void setCurNodePastAppr(boolean isCurNodePastAppr) {
		this.isCurNodePastAppr = isCurNodePastAppr;
	}

	public boolean isPreNodeAppr() {
		return isPreNodeAppr;
	}

	public void setPreNodeAppr(boolean isPreNodeAppr) {
		this.isPreNodeAppr = isPreNodeAppr;
	}

	public boolean isSubFlowSendAppr() {
		return isSubFlowSendAppr;
	}

	public void setSubFlowSendAppr(boolean isSubFlowSendAppr) {
		this.isSubFlowSendAppr = isSubFlowSendAppr;
	}

	/**
	 * Holds an int code that defaults to 0; no other member of this class reads it.
	 */
	public int getIMultipleParallel() {
		return iMultipleParallel;
	}

	public void setIMultipleParallel(int multipleParallel) {
		this.iMultipleParallel = multipleParallel;
	}

	/**
	 * Kept as a String and null until set; this class never parses it.
	 */
	public String getNextFlowType() {
		return nextFlowType;
	}

	public void setNextFlowType(String nextFlowType) {
		this.nextFlowType = nextFlowType;
	}

	public String getNextFlowUnid() {
		return nextFlowUnid;
	}

	public void setNextFlowUnid(String nextFlowUnid) {
		this.nextFlowUnid = nextFlowUnid;
	}

	/**
	 * This flag and shuntSendConvergeNodeId are stored separately. Neither setter updates the
	 * other, so a caller that sets one must set the other as well.
	 */
	public boolean isShuntSendConvergeNode() {
		return isShuntSendConvergeNode;
	}

	public void setShuntSendConvergeNode(boolean isShuntSendConvergeNode) {
		this.isShuntSendConvergeNode = isShuntSendConvergeNode;
	}
	public boolean isSubFlowState() {
		return isSubFlowState;
	}

	public void setSubFlowState(boolean isSubFlowState) {
		this.isSubFlowState = isSubFlowState;
	}

	/**
	 * Starts as the empty string, so this returns a non-null value unless a caller explicitly sets
	 * null.
	 */
	public String getShuntSendConvergeNodeId() {
		return shuntSendConvergeNodeId;
	}

	public void setShuntSendConvergeNodeId(String shuntSendConvergeNodeId) {
		this.shuntSendConvergeNodeId = shuntSendConvergeNodeId;
	}

	/**
	 * Returns every message passed to setErrorMsg since the bean was made, joined by the
	 * separator, or null if nothing was ever set.
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * Appends instead of replacing. While the stored value is null or empty, the argument replaces
	 * it, even if the argument is null. After that, each call adds the separator and then the new
	 * text, so "a" followed by "b" yields "a\n\rb". Once text is stored, this setter cannot clear
	 * it: passing null appends the text "null", and passing "" appends only the separator.
	 */
	public void setErrorMsg(String errorMsg) {
		if(StringUtils.isEmpty(this.errorMsg)){
			this.errorMsg = errorMsg;
		}else{
			// The separator is line feed followed by carriage return, so code that splits the
			// accumulated text must split on that exact order.
			this.errorMsg = this.errorMsg + "\n\r"+ errorMsg;
		}
	}

	public String getDocSubjectValue() {
		return docSubjectValue;
	}

	public void setDocSubjectValue(String docSubjectValue) {
		this.docSubjectValue = docSubjectValue;
	}

	public boolean isLastTransactAppr() {
		return isLastTransactAppr;
	}

	public void setLastTransactAppr(boolean isLastTransactAppr) {
		this.isLastTransactAppr = isLastTransactAppr;
	}

	public boolean isSendTrans() {
		return isSendTrans;
	}

	public void setSendTrans(boolean isSendTrans) {
		this.isSendTrans = isSendTrans;
	}

	public boolean isTransactorAppr() {
		return isTransactorAppr;
	}

	public void setTransactorAppr(boolean isTransactorAppr) {
		this.isTransactorAppr = isTransactorAppr;
	}

	public boolean isCallSendTrans() {
		return isCallSendTrans;
	}

	public void setCallSendTrans(boolean isCallSendTrans) {
		this.isCallSendTrans = isCallSendTrans;
	}

	/**
	 * Stores any int without checking it against the transfer codes; 0 is returned until a value
	 * is set.
	 */
	public int getITransferAction() {
		return iTransferAction;
	}

	public void setITransferAction(int transferAction) {
		iTransferAction = transferAction;
	}
	
	/**
	 * @return the interfaceDbClassName
	 */
	public String getInterfaceDbClassName() {
		// The class name is held as plain text. This bean neither loads the class nor checks that
		// it exists.
		return interfaceDbClassName;
	}

	/**
	 * @param interfaceDbClassName
	 *            the interfaceDbClassName to set
	 */
	public void setInterfaceDbClassName(String interfaceDbClassName) {
		this.interfaceDbClassName = interfaceDbClassName;
	}

	/**
	 * @return the interfaceFlowClassName
	 */
	public String getInterfaceFlowClassName() {
		return interfaceFlowClassName;
	}

	/**
	 * @param interfaceFlowClassName
	 *            the interfaceFlowClassName to set
	 */
	public void setInterfaceFlowClassName(String interfaceFlowClassName) {
		this.interfaceFlowClassName = interfaceFlowClassName;
	}

	/**
	 * @return the docTitleUnid
	 */
	public String getDocTitleUnid() {
		return docTitleUnid;
	}

	/**
	 * @param docTitleUnid
	 *            the docTitleUnid to set
	 */
	public void setDocTitleUnid(String docTitleUnid) {
		this.docTitleUnid = docTitleUnid;
	}

	/**
	 * @return the flowState
	 */
	public String getFlowState() {
		// The state code is a String and is null until set, so a caller must handle null before
		// comparing it.
		return flowState;
	}

	/**
	 * @param flowState the flowState to set
	 */
	public void setFlowState(String flowState) {
		this.flowState = flowState;
	}
	
	/**
	 * @return the completeType
	 */
	public String getCompleteType() {
		// Held as a String, so testing for the true or false setting must compare text, for
		// example "true".equals(getCompleteType()).
		return completeType;
	}

	/**
	 * @param completeType the completeType to set
	 */
	public void setCompleteType(String completeType) {
		this.completeType = completeType;
	}
	
	/**
	 * @return the sendType
	 */
	public String getSendType() {
		// Like completeType, this is text and not a boolean, and it is null until set, so compare
		// it as a string.
		return sendType;
	}

	/**
	 * @param sendType the sendType to set
	 */
	public void setSendType(String sendType) {
		this.sendType = sendType;
	}
	
	/**
	 * @return the interfaceExpandClassName
	 */
	public String getInterfaceExpandClassName() {
		return interfaceExpandClassName;
	}

	/**
	 * @param interfaceExpandClassName
	 *            the interfaceExpandClassName to set
	 */
	public void setInterfaceExpandClassName(String interfaceExpandClassName) {
		this.interfaceExpandClassName = interfaceExpandClassName;
	}

	/**
	 * @return the endFlowNodeUnid
	 */
	public String getEndFlowNodeUnid() {
		return endFlowNodeUnid;
	}

	/**
	 * @param endFlowNodeUnid the endFlowNodeUnid to set
	 */
	public void setEndFlowNodeUnid(String endFlowNodeUnid) {
		// Stored as given; this class does not relate it to curNodeUnid or beginNodeUnid.
		this.endFlowNodeUnid = endFlowNodeUnid;
	}
	/**
	 * @return the isPreNodeSender
	 */
	public boolean isPreNodeSender() {
		return isPreNodeSender;
	}

	/**
	 * @param isPreNodeSender the isPreNodeSender to set
	 */
	public void setPreNodeSender(boolean isPreNodeSender) {
		this.isPreNodeSender = isPreNodeSender;
	}

}
