package com.pelnetro.ucap.workflow.bean.flow;

import com.pelnetro.ucap.workflow.bean.BeanResource;

/**
 * <p>Title: 默认办理人</p>
 * <p>Description: defaultType 下的 transactor 元素；元素内容为ID列表（逗号分隔），
 * transactorType 为 "0" 时是人员ID，否则是流程角色ID</p>
 */
public class Transactor implements BeanResource {
	private static final long serialVersionUID = 4618009154716230873L;
	/**
	 * ID列表，逗号分隔
	 */
	private String id;
	/**
	 * 类型：0 人员，其他 流程角色
	 */
	private String transactorType;

	public Transactor() {}

	public String getId() {
		return id;
	}

	/**
	 * Receives the element body.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getTransactorType() {
		return transactorType;
	}

	public void setTransactorType(String transactorType) {
		this.transactorType = transactorType;
	}

	@Override
	public String toString() {
		return "transactorType=" + getTransactorType() + ";" + "id=" + getId() + ";";
	}

	/**
	 * The id list becomes the element text, the type an attribute.
	 */
	public String getXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<transactor transactorType=\"" + (getTransactorType() == null ? "" : getTransactorType()) + "\">");
		sb.append(getId() == null ? "" : getId());
		sb.append("</transactor>");
		return sb.toString();
	}
}
