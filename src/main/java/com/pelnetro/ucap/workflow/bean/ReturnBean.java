/*
 * Holds a flow id plus node and approver ids and names, each stored as a single string, and
 * renders them as a small XML document. getXml reads only these five fields, so they must be set
 * before it is called.
 */
package com.pelnetro.ucap.workflow.bean;

public class ReturnBean implements BeanResource {

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1207436986344927387L;

	/**
	 * 流程Id
	 */
	private String flowUnid;

	/**
	 * 审批节点Id
	 */
	private String nodeIds;

	/**
	 * 节点名称
	 */
	private String nodeNames;

	/**
	 * 审批用户Id
	 */
	private String userIds;

	/**
	 * 审批用户名称
	 */
	private String userNames;

	/**
	 * @return 流程Id
	 */
	public String getFlowUnid() {
		return flowUnid;
	}

	/**
	 * @param flowUnid
	 *            流程Id
	 */
	public void setFlowUnid(String flowUnid) {
		this.flowUnid = flowUnid;
	}

	/**
	 * @return 审批节点Id
	 */
	public String getNodeIds() {
		return nodeIds;
	}

	/**
	 * @param nodeIds
	 *            审批节点Id
	 */
	public void setNodeIds(String nodeIds) {
		this.nodeIds = nodeIds;
	}

	/**
	 * @return 节点名称
	 */
	public String getNodeNames() {
		return nodeNames;
	}

	/**
	 * @param nodeNames
	 *            节点名称
	 */
	public void setNodeNames(String nodeNames) {
		this.nodeNames = nodeNames;
	}

	/**
	 * @return 审批用户Id
	 */
	public String getUserIds() {
		return userIds;
	}

	/**
	 * @param userIds
	 *            审批用户Id
	 */
	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	/**
	 * @return 审批用户名称
	 */
	public String getUserNames() {
		return userNames;
	}

	/**
	 * @param userNames
	 *            审批用户名称
	 */
	public void setUserNames(String userNames) {
		this.userNames = userNames;
	}

	/**
	 * 流程可结流程节点封装成Xml
	 * 
	 * @return
	 */
	public String getXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		// Every value is written between the quotes as stored, with no escaping, and a null
		// becomes the text null; an unset flowUnid, for example, yields flowUnid="null".
		xml.append("<doc flowUnid=\"").append(this.getFlowUnid()).append("\">");
		// nodeIds is written into a single id attribute, so any separator inside a multi-id string
		// passes through unchanged.
		xml.append("<node id=\"").append(this.getNodeIds()).append("\" ")
				.append("name=\"").append(this.getNodeNames()).append("\" />");
		// The output always holds exactly one node element and one user element, whatever the ids
		// contain.
		xml.append("<user id=\"").append(this.getUserIds()).append("\" ")
				.append("name=\"").append(this.getUserNames()).append("\" />");
		xml.append("</doc>");
		return xml.toString();
	}
}
