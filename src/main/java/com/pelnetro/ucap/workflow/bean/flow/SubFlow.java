/*
 * Plain holder for the flow that a sub-flow node calls, with its id and call method as strings.
 * getXml writes them as attributes of a self-closing subFlow element and turns null values into
 * empty strings.
 */
package com.pelnetro.ucap.workflow.bean.flow;

import com.pelnetro.ucap.workflow.bean.BeanResource;

/**
 * <p>Title: 子流程</p>
 * <p>Description: 子流程节点调用的流程，读自 node/subFlow 的属性</p>
 */
public class SubFlow implements BeanResource {
	private static final long serialVersionUID = -5318730219565398263L;
	/**
	 * 子流程ID
	 */
	private String id;
	/**
	 * 调用方式（同步、异步），写入实例的子流程同步标志
	 */
	private String method;

	public SubFlow() {}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	@Override
	public String toString() {
		return "id=" + getId() + ";" + "method=" + getMethod() + ";";
	}

	public String getXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<subFlow");
		sb.append(" id=\"" + (getId() == null ? "" : getId()) + "\"");
		// The method value is written exactly as stored. No check is made here that it is one of
		// the known call methods.
		sb.append(" method=\"" + (getMethod() == null ? "" : getMethod()) + "\"");
		sb.append("/>");
		return sb.toString();
	}
}
