package com.pelnetro.ucapx.redevelop.uddi.util;

/**
 * 二次开发接口类型（启用/禁用开关的第二级）
 */
public enum APIType {

	/** 动作接口：实现IRedevelopAction、经二次开发分发Servlet调用的类 */
	ACTION
}
