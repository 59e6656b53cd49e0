/*
 * Describes the outgoing transitions of a workflow node for one approver and writes them as a
 * single XML document. getXml puts the node's branch, converge, parent-flow and message settings
 * on a doc root element as attributes. It then appends the XML of each TransitionBean in
 * transitionList, in list order. Every setting is a String, including the flags and codes, so each
 * is written to the XML exactly as stored.
 */
package com.pelnetro.ucap.workflow.bean;

import com.pelnetro.ucap.workflow.util.Utils;
import java.util.List;

/**
 * transitionList is a raw List, so the type of its elements is enforced only by the cast inside
 * getXml.
 */
public class NodeTransitions implements BeanResource {

	/**
	 * serialVersionUID = 3241431183802866263L
	 */
	private static final long serialVersionUID = 3241431183802866263L;

	/**
	 * flowUnid 流程Id
	 */
	private String flowUnid;

	/**
	 * realApprUnid 真实审核人员Id
	 */
	private String realApprUnid;

	/**
	 * branchPattern 分支条件模式（1：允许分支 2：分支条件模式）
	 */
	private String branchPattern;

	/**
	 * auditTypeName 审核类型（0：会审 1：会签）
	 */
	private String auditTypeName;

	/**
	 * isShuntSendConvergeNode 是否是分发汇聚节点
	 */
	private String isShuntSendConvergeNode;

	/**
	 * convergeNodeUnid 分发汇聚节点unid
	 */
	private String convergeNodeUnid;

	/**
	 * fatherFlowUnid 父流程unid
	 */
	private String fatherFlowUnid;

	/**
	 * fatherNodeUnid 父节点unid
	 */
	private String fatherNodeUnid;

	/**
	 * 流程节点集合 transition 流程转换
	 */
	private List transitionList;
	
	/**
	 * toSms 短信提醒(0:发送 1:不发送 2:使用默认流程值)
	 */
	private String toSms;
	
	/**
	 * toIms 即时消息提醒（0:发送 1:不发送 2:使用默认流程值）
	 */
	private String toIms;
	
	/**
	 * smsMsg 短信提醒(短信内容)
	 */
	private String smsMsg;
	
	/**
	 * imsMsg 即时消息提醒（即时消息提醒内容）
	 */
	private String imsMsg;

	public String getConvergeNodeUnid() {
		return convergeNodeUnid;
	}

	public void setConvergeNodeUnid(String convergeNodeUnid) {
		this.convergeNodeUnid = convergeNodeUnid;
	}

	public String getIsShuntSendConvergeNode() {
		return isShuntSendConvergeNode;
	}

	public void setIsShuntSendConvergeNode(String isShuntSendConvergeNode) {
		this.isShuntSendConvergeNode = isShuntSendConvergeNode;
	}

	public String getFatherFlowUnid() {
		return fatherFlowUnid;
	}

	public void setFatherFlowUnid(String fatherFlowUnid) {
		this.fatherFlowUnid = fatherFlowUnid;
	}

	public String getFatherNodeUnid() {
		return fatherNodeUnid;
	}

	public void setFatherNodeUnid(String fatherNodeUnid) {
		this.fatherNodeUnid = fatherNodeUnid;
	}

	public String getBranchPattern() {
		return branchPattern;
	}

	public void setBranchPattern(String branchPattern) {
		this.branchPattern = branchPattern;
	}

	public String getFlowUnid() {
		return flowUnid;
	}

	public void setFlowUnid(String flowUnid) {
		this.flowUnid = flowUnid;
	}

	public String getRealApprUnid() {
		return realApprUnid;
	}

	public void setRealApprUnid(String realApprUnid) {
		this.realApprUnid = realApprUnid;
	}

	public String getAuditTypeName() {
		return auditTypeName;
	}

	public void setAuditTypeName(String auditTypeName) {
		this.auditTypeName = auditTypeName;
	}

	/**
	 * Returns the stored list reference itself, so changes a caller makes to it show up in the
	 * next getXml call.
	 */
	public List getTransitionList() {
		return transitionList;
	}

	/**
	 * Must be set before getXml is called, because getXml calls size() on it. Each element must be
	 * a TransitionBean, or getXml throws ClassCastException when it reaches that element.
	 */
	public void setTransitionList(List transitionList) {
		this.transitionList = transitionList;
	}

	public String getToSms() {
		return toSms;
	}

	public void setToSms(String toSms) {
		this.toSms = toSms;
	}

	public String getSmsMsg() {
		return smsMsg;
	}

	public void setSmsMsg(String smsMsg) {
		this.smsMsg = smsMsg;
	}

	public void setToIms(String toIms) {
		this.toIms = toIms;
	}

	public String getToIms() {
		return toIms;
	}

	public void setImsMsg(String imsMsg) {
		this.imsMsg = imsMsg;
	}

	public String getImsMsg() {
		return imsMsg;
	}

	/**
	 * 收件箱及后面操作多条代办工作封装成Xml
	 * 
	 * @return
	 */
	public String getXml() {
		// Attribute values are appended as they are: a null becomes the text "null". Apart from the
		// message settings, which are escaped, callers must pass text without quotes, ampersands or
		// angle brackets, or the XML breaks.
		StringBuffer xml = new StringBuffer();
		// The declaration names GBK, so whoever converts the returned string to bytes must encode
		// it as GBK to match.
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc flowUnid=\"").append(this.getFlowUnid())
				.append("\" ");
		xml.append("realApprUnid=\"").append(this.getRealApprUnid())
				.append("\" ").append("branchPattern=\"").append(
						this.getBranchPattern()).append("\" ").append(
						"fatherFlowUnid=\"").append(this.getFatherFlowUnid())
				.append("\" ").append("fatherNodeUnid=\"").append(
						this.getFatherNodeUnid()).append("\" ").append(
						"isShuntSendConvergeNode=\"").append(
						this.getIsShuntSendConvergeNode()).append("\" ").append(
						"convergeNodeUnid=\"").append(
						this.getConvergeNodeUnid()).append("\" ").append(
						"auditTypeName=\"").append(this.getAuditTypeName())
				.append("\" ");
		xml.append("toSms=\"").append(Utils.escapeXmlAttr(toSms)).append("\" ");
		xml.append("smsMsg=\"").append(Utils.escapeXmlAttr(smsMsg)).append("\" ");
		xml.append("toIms=\"").append(Utils.escapeXmlAttr(toIms)).append("\" ");
		// The root start tag closes here, so the transition elements that follow become children
		// of doc.
		xml.append("imsMsg=\"").append(Utils.escapeXmlAttr(imsMsg)).append("\">");
		List node = this.getTransitionList();
		// With an empty list, the result is a doc element that has its attributes but no children.
		// Transitions appear in the same order as in the list.
		for (int i = 0; i < node.size(); i++) {
			TransitionBean tran = (TransitionBean) node.get(i);
			xml.append(tran.getXml());
		}
		xml.append("</doc>");
		return xml.toString();
	}


}
