/*
 * Plain holder for one configured event, with its id, name and execute flag as strings. toString
 * gives a debug line, and getXml gives a self-closing event element.
 */
package com.pelnetro.ucap.workflow.bean.flow;

import com.pelnetro.ucap.workflow.bean.BeanResource;

/**
 * <p>Title: 流程事件</p>
 * <p>Description: 流程或按钮上配置的事件，id 为交由 IUcapAction 执行的交互ID，
 * execute 为 "0" 时在动作前执行，"1" 时在动作后执行</p>
 */
public class Event implements BeanResource {
	private static final long serialVersionUID = -2466021753092410137L;
	/**
	 * 事件ID
	 */
	private String id;
	/**
	 * 事件名称
	 */
	private String name;
	/**
	 * 执行时机：0 之前，1 之后
	 */
	private String execute;

	public Event() {}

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

	public String getExecute() {
		return execute;
	}

	public void setExecute(String execute) {
		this.execute = execute;
	}

	@Override
	public String toString() {
		return "id=" + getId() + ";" + "name=" + getName() + ";" + "execute=" + getExecute() + ";";
	}

	/**
	 * Each null attribute is written as an empty string. For example, id "e1" with name and
	 * execute unset gives <event id="e1" name="" execute=""/>.
	 */
	public String getXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<event");
		sb.append(" id=\"" + (getId() == null ? "" : getId()) + "\"");
		sb.append(" name=\"" + (getName() == null ? "" : getName()) + "\"");
		sb.append(" execute=\"" + (getExecute() == null ? "" : getExecute()) + "\"");
		sb.append("/>");
		return sb.toString();
	}
}
