/*
 * Holds one name/value pair of an extension-interface argument as serialisable state; both parts
 * are free text and stay null until set.
 */
package com.pelnetro.ucap.platform.cache.interaction;

import java.io.Serializable;

/**
 * <p>扩展接口参数</p><p>ucap_interaction_arg 中的一个参数名与值</p>
 */
public class Args implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;	// 参数名
	private String value;	// 参数值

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
}
