/*
 * Holds the node switches that UDDIConfig reads and writes and UDDIConfigUtils queries; the linked
 * map keeps them in insertion order.
 */
package com.pelnetro.ucapx.redevelop.uddi.bean.main;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 二次开发接口启用/禁用配置的根对象。
 * 以节点路径（组件[/接口类型[/类[/方法]]]）为键记录各节点的启用状态，未记录的节点视为启用。
 */
public class UDDIMain {

	/** 节点路径 -> 是否启用 */
	private Map<String, Boolean> statusMap = new LinkedHashMap<String, Boolean>();

	public Map<String, Boolean> getStatusMap() {
		return statusMap;
	}

	public void setStatusMap(Map<String, Boolean> statusMap) {
		this.statusMap = statusMap;
	}
}
