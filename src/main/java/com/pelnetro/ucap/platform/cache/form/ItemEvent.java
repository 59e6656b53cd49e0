package com.pelnetro.ucap.platform.cache.form;

import java.io.Serializable;

public class ItemEvent implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/** 编号 */
	private String unid;

	/** 事件名称 */
	private String eType;
	
	/** 事件内容 */
	private String eValue;
	
	/**
	 * 获取编号
	 * @return 编号
	 */
	public String getUnid() {
		return unid;
	}

	/**
	 * 设置编号
	 * @param unid 编号
	 */
	public void setUnid(String unid) {
		this.unid = unid;
	}

	/**
	 * 获取事件名称
	 * @return 事件名称
	 */
	public String getEType() {
		return eType;
	}
	
	/**
	 * 设置事件名称
	 * @param type 事件名称
	 */
	public void setEType(String type) {
		this.eType = type;
	}
	
	/**
	 * 获取事件内容
	 * @return 事件内容
	 */
	public String getEValue() {
		return eValue;
	}
	
	/**
	 * 设置事件内容
	 * @param value 事件内容
	 */
	public void setEValue(String value) {
		this.eValue = value;
	}

	
}
