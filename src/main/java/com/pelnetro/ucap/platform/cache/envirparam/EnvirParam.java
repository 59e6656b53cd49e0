/*
 * Holds one environment parameter as a name, an identifier and a String value, in a serialisable
 * bean with accessors only. The value is never parsed here, so callers convert it to other types
 * themselves.
 */
package com.pelnetro.ucap.platform.cache.envirparam;

import java.io.Serializable;

/**
 * <p>环境参数</p><p>ucap_envir_param 表的一行</p>
 */
public class EnvirParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String unid;	// 主键
	private String name;	// 名称
	private String identify;	// 标识
	private String value;	// 值

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
