/*
 * Plain holder for one dynamic role, with its id, name and expression kept as strings and a
 * toString for debugging.
 */
package com.pelnetro.ucap.workflow.bean.dynamicRole;

import com.pelnetro.ucap.workflow.bean.BeanResource;

/**
 * 动态角色：doc/role 元素，id、name 为属性，value 子元素为由 DynamicRoleOperation 计算的表达式。
 */
public class DynamicRole implements BeanResource {
	private static final long serialVersionUID = 1L;
	/**
	 * 角色ID
	 */
	private String id;
	/**
	 * 角色名称
	 */
	private String name;
	/**
	 * 计算表达式
	 */
	private String value;

	public DynamicRole() {
	}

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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Unset fields print as "null", for example "id=r1;name=null;value=null;".
	 */
	public String toString() {
		return "id=" + getId() + ";" + "name=" + getName() + ";" + "value=" + getValue() + ";";
	}
}
