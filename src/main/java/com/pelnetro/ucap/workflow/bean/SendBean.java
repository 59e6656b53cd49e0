/*
 * Holds what a caller chose when sending a work item to one next node: the target node, the audit
 * type, the selected and unselected approver ids, and the text of the SMS and instant messages. It
 * has no logic of its own.
 */
package com.pelnetro.ucap.workflow.bean;

public class SendBean implements BeanResource {
	private static final long serialVersionUID = 3581431183802866263L;

	/**
	 * nextNodeUnid 下一步节点id
	 */
	private String nextNodeUnid;

	/**
	 * auditType 审批类型(0.会签，1:会办)
	 */
	private String auditType;

	/**
	 * nodeTransactorids 审核人员缓存(人员id,人员id,...)
	 */
	private String nodeTransactorids;

	/**
	 * notNodeTransactorids 未选中审核人员缓存(人员id,人员id,...)
	 */
	private String notNodeTransactorids;
	
	/**
	 * smsMsg 短信提醒(短信内容)
	 */
	private String smsMsg;

	/**
	 * imsMsg 即时消息提醒（即时消息提醒内容）
	 */
	private String imsMsg;
	
	public String getAuditType() {
		return auditType;
	}

	public void setAuditType(String auditType) {
		this.auditType = auditType;
	}

	public String getNextNodeUnid() {
		return nextNodeUnid;
	}

	public void setNextNodeUnid(String nextNodeUnid) {
		this.nextNodeUnid = nextNodeUnid;
	}

	public String getNodeTransactorids() {
		return nodeTransactorids;
	}

	/**
	 * Stored as given; this bean does not split, trim or deduplicate the ids, and it does not
	 * check them against notNodeTransactorids.
	 */
	public void setNodeTransactorids(String nodeTransactorids) {
		this.nodeTransactorids = nodeTransactorids;
	}

	public String getNotNodeTransactorids() {
		return notNodeTransactorids;
	}

	public void setNotNodeTransactorids(String notNodeTransactorids) {
		this.notNodeTransactorids = notNodeTransactorids;
	}

	public String getSmsMsg() {
		return smsMsg;
	}

	/**
	 * No length or content check is made on the message text.
	 */
	public void setSmsMsg(String smsMsg) {
		this.smsMsg = smsMsg;
	}

	public void setImsMsg(String imsMsg) {
		this.imsMsg = imsMsg;
	}

	public String getImsMsg() {
		return imsMsg;
	}
}
