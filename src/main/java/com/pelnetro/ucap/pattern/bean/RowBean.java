/*
 * A plain holder for one exchanged row: its operation and a map from field name to value, stored
 * as given with no copying.
 */
package com.pelnetro.ucap.pattern.bean;

import java.util.Map;

/**
 * 一行交换数据：行操作和字段名到字段值的映射
 */
public class RowBean {
	/** 行操作，如INSERT、UPDATE、DELETE、SELECT */
	private String operation;
	/** 字段名 -> 字段值 */
	private Map<String,String> map;
	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	public Map<String, String> getMap() {
		return map;
	}
	public void setMap(Map<String, String> map) {
		this.map = map;
	}
}
