package com.pelnetro.ucap.workflow.bean;

/**
 * A node the document can be sent to next, written into the send dialog XML by NodeTransitions.
 */
public class TransitionBean implements BeanResource {
	private static final long serialVersionUID = 7712540931658263104L;

	/**
	 * id 节点ID
	 */
	private String id;

	/**
	 * name 节点名称
	 */
	private String name;

	/**
	 * nodeType 节点类型（0：开始 1：普通 2：结束 3：子流程）
	 */
	private String nodeType;

	/**
	 * auditType 审批类型
	 */
	private String auditType;

	/**
	 * transactorType 经办类型
	 */
	private String transactorType;

	/**
	 * participantType 参与者类型
	 */
	private String participantType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getAuditType() {
		return auditType;
	}

	public void setAuditType(String auditType) {
		this.auditType = auditType;
	}

	public String getTransactorType() {
		return transactorType;
	}

	public void setTransactorType(String transactorType) {
		this.transactorType = transactorType;
	}

	public String getParticipantType() {
		return participantType;
	}

	public void setParticipantType(String participantType) {
		this.participantType = participantType;
	}

	/**
	 * One node element: the attributes describe the target, the text is its name. Null values
	 * are written as "".
	 */
	public String getXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<node id=\"").append(nvl(id)).append("\" ");
		xml.append("nodeType=\"").append(nvl(nodeType)).append("\" ");
		xml.append("auditType=\"").append(nvl(auditType)).append("\" ");
		xml.append("transactorType=\"").append(nvl(transactorType)).append("\" ");
		xml.append("participantType=\"").append(nvl(participantType)).append("\">");
		xml.append(nvl(name));
		xml.append("</node>");
		return xml.toString();
	}

	private static String nvl(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
