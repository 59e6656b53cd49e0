/*
 * A HashMap that mirrors its own fields. Each setter stores the value in its field and also puts
 * it under the key of the same name, so a reader using the map sees what the getters return. The
 * constructor seeds the "request" key with a new UcapRequest. A key appears only after its setter
 * has been called, so an unset property is absent from the map while its getter returns null.
 * Calling put directly changes the map without touching the fields.
 */
package com.pelnetro.ucap.workflow.time;

import com.pelnetro.ucap.util.UcapRequest;

import java.util.HashMap;

/**
 * 时限信息：超时或预警时交给事件（IUcapAction.doInteract 的参数）的内容。事件把参数当作HashMap读取，
 * 其"request"为请求（定时任务无用户请求，为空请求），其余各项以属性名交给事件的交互
 */
public class TimeInformation extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
	/** 唯一ID*/
	private String unid;
	/** 名称（预警、催办）*/
	private String name;
	/** 消息内容*/
	private String content;
	/** 处理时间*/
	private String time;
	/** 类型：1 超时，其他 预警*/
	private String type;
	/** 接收人ID，逗号分隔*/
	private String receiveIds;
	/** 接收人类型，逗号分隔（0 人员 1 部门 2 角色 3 岗位）*/
	private String receiveIdTypes;
	/** 文档ID*/
	private String docId;
	/** 流程ID*/
	private String flowId;
	/** 表单ID*/
	private String formId;
	/** 节点ID*/
	private String curNodeId;
	/** 流程实例ID*/
	private String instanceId;

	public TimeInformation() {
		// This is put in the constructor so that "request" is present even when no setter is ever
		// called.
		put("request", new UcapRequest());
	}

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
		// Setting null still calls put, so the key then exists with a null value.
		put("unid", unid);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		put("name", name);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
		put("content", content);
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
		put("time", time);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
		put("type", type);
	}

	public String getReceiveIds() {
		return receiveIds;
	}

	public void setReceiveIds(String receiveIds) {
		this.receiveIds = receiveIds;
		put("receiveIds", receiveIds);
	}

	public String getReceiveIdTypes() {
		return receiveIdTypes;
	}

	public void setReceiveIdTypes(String receiveIdTypes) {
		this.receiveIdTypes = receiveIdTypes;
		put("receiveIdTypes", receiveIdTypes);
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
		put("docId", docId);
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
		put("flowId", flowId);
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
		put("formId", formId);
	}

	public String getCurNodeId() {
		return curNodeId;
	}

	public void setCurNodeId(String curNodeId) {
		this.curNodeId = curNodeId;
		put("curNodeId", curNodeId);
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
		put("instanceId", instanceId);
	}
}
