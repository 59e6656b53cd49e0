package com.pelnetro.ucap.workflow.bean;

/**
 * Names one flow instance with its flow, form and document. It has no checks, and all fields stay
 * null until set.
 */
public class InstanceBean implements BeanResource {
	/**
	 * ReturnBean declares the same value. Each class is checked against its own, so the match has
	 * no effect.
	 */
	private static final long serialVersionUID = 1207436986344927387L;

	/**
	 * 流程实例Id
	 */
	private String instanceUnid;

	/**
	 * 流程Id
	 */
	private String flowUnid;

	/**
	 * 流程名称
	 */
	private String flowName;

	/**
	 * 表单Id
	 */
	private String formUnid;

	/**
	 * 表单页面名称
	 */
	private String formJspName;
	
	/**
	 * 主题数据Id
	 */
	private String docUnid;

	public String getDocUnid() {
		return docUnid;
	}

	public void setDocUnid(String docUnid) {
		this.docUnid = docUnid;
	}

	/**
	 * @return 流程名称
	 */
	public String getFlowName() {
		return flowName;
	}

	/**
	 * @param flowName
	 *            流程名称
	 */
	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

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
	 * @return 表单页面名称
	 */
	public String getFormJspName() {
		return formJspName;
	}

	/**
	 * @param formJspName
	 *            表单页面名称
	 */
	public void setFormJspName(String formJspName) {
		this.formJspName = formJspName;
	}

	/**
	 * @return 表单Id
	 */
	public String getFormUnid() {
		return formUnid;
	}

	/**
	 * @param formUnid
	 *            表单Id
	 */
	public void setFormUnid(String formUnid) {
		this.formUnid = formUnid;
	}

	/**
	 * @return 流程实例Id
	 */
	public String getInstanceUnid() {
		return instanceUnid;
	}

	/**
	 * @param instanceUnid
	 *            流程实例Id
	 */
	public void setInstanceUnid(String instanceUnid) {
		this.instanceUnid = instanceUnid;
	}
}
