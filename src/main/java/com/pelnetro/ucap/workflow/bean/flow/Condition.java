package com.pelnetro.ucap.workflow.bean.flow;

import com.pelnetro.ucap.workflow.bean.BeanResource;

/**
 * <p>Title: 条件</p>
 * <p>Description: 流转或按钮的条件。conditionType 为 "1" 时 content 是表单数据表达式
 * （由 CompositeConditionOperation 计算），为 "0" 时 content 是扩展接口的交互ID</p>
 */
public class Condition implements BeanResource {
	private static final long serialVersionUID = 8104862735619037461L;
	/**
	 * 条件类型
	 */
	private String conditionType;
	/**
	 * 条件名称（name 子元素的内容）
	 */
	private String name;
	/**
	 * 条件内容（value 子元素的内容）
	 */
	private String content;

	public Condition() {}

	public String getConditionType() {
		return conditionType;
	}

	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Includes the content, which the application copy scans for field unids.
	 */
	@Override
	public String toString() {
		return "conditionType=" + getConditionType() + ";" + "name=" + getName() + ";" + "content=" + getContent() + ";";
	}

	/**
	 * The expression holds comparison signs such as "<" and ">", so the value is written as CDATA.
	 */
	public String getXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<condition conditionType=\"" + (getConditionType() == null ? "" : getConditionType()) + "\">");
		sb.append("<name>" + (getName() == null ? "" : getName()) + "</name>");
		sb.append("<value><![CDATA[" + (getContent() == null ? "" : getContent()) + "]]></value>");
		sb.append("</condition>");
		return sb.toString();
	}
}
