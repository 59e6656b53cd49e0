package com.pelnetro.ucap.workflow.bean;

/**
 * Identifies a sub-flow instance handed back to its caller, with method kept as opaque text.
 */
public class SubFlowBackInstanceId implements BeanResource {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -8719454225965548162L;

	/**
	 * 子流程实例Id
	 */
	private String subFlowInstanceId;

	/**
	 * 子流程Id
	 */
	private String subFlowUnid;

	/**
	 * 子流程名称
	 */
	private String subFlowName;

	/**
	 * 方法
	 */
	private String method;

	/**
	 * @return 方法
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * @param method
	 *            方法
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * @return 子流程实例Id
	 */
	public String getSubFlowInstanceId() {
		return subFlowInstanceId;
	}

	/**
	 * @param subFlowInstanceId
	 *            子流程实例Id
	 */
	public void setSubFlowInstanceId(String subFlowInstanceId) {
		this.subFlowInstanceId = subFlowInstanceId;
	}

	/**
	 * @return 子流程名称
	 */
	public String getSubFlowName() {
		return subFlowName;
	}

	/**
	 * @param subFlowName
	 *            子流程名称
	 */
	public void setSubFlowName(String subFlowName) {
		this.subFlowName = subFlowName;
	}

	/**
	 * @return 子流程Id
	 */
	public String getSubFlowUnid() {
		return subFlowUnid;
	}

	/**
	 * @param subFlowUnid
	 *            子流程Id
	 */
	public void setSubFlowUnid(String subFlowUnid) {
		this.subFlowUnid = subFlowUnid;
	}
}
