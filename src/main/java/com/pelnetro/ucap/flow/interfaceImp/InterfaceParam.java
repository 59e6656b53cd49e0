/*
 * Carries the inputs of one workflow interaction. It has fixed fields for the document id,
 * instance id, flow and send parameters, plus a name-to-value attribute map created on the first
 * addAttribute.
 */
package com.pelnetro.ucap.flow.interfaceImp;

import com.pelnetro.ucap.workflow.UcapWorkFlow;
import com.pelnetro.ucap.workflow.bean.SendParaBean;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * <p>流程参数接口封装类</p>
 */
public class InterfaceParam {
    /**
     * 文档ID
     */
	private String docId;

    /**
     * 流程实例ID
     */
	private String instanceId;

	private UcapWorkFlow flow; 

	private SendParaBean sendParaBean;

    /**
     * 属性
     */
	private Map<String, Object> attributes;

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public UcapWorkFlow getFlow() {
		return flow;
	}

	public void setFlow(UcapWorkFlow flow) {
		this.flow = flow;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public SendParaBean getSendParaBean() {
		return sendParaBean;
	}

	public void setSendParaBean(SendParaBean sendParaBean) {
		this.sendParaBean = sendParaBean;
	}

	/**
	 * <p>获取属性</p>
	 * @param name name
	 * @return object
	 */
	public Object getAttribute(String name) {
		Object result = null;

		// An empty name, a map never created, or an unknown name all give null.
		if (StringUtils.isEmpty(name)) {
			return result;
		}

		if (attributes != null && attributes.containsKey(name)) {
			result = attributes.get(name);
		}

		return result;
	}

	/**
	 * <p>添加属性</p>
	 * @param name name
	 * @param value value
	 */
	public void addAttribute(String name, Object value) {
		// Empty names are ignored, and adding an existing name replaces its value, so the last add
		// wins.
		if (StringUtils.isEmpty(name)) {
			return;
		}

		if (attributes == null) {
			attributes = new HashMap<String, Object>();
		}

		if (attributes.containsKey(name)) {
			attributes.remove(name);
		}

		attributes.put(name, value);
	}
}
