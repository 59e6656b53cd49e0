/*
 * Builds node paths joined by slashes, in the order package, API type name, class and method, such
 * as "pkg/ACTION/OrderAction/save", and reads or writes their switches in a UDDIMain map. The
 * setters record one exact path. isEnabled checks every prefix of the requested path, so disabling
 * a package disables everything below it.
 */
package com.pelnetro.ucapx.redevelop.uddi.util;

import com.pelnetro.ucapx.redevelop.uddi.bean.main.UDDIMain;

import org.apache.commons.lang.StringUtils;

/**
 * 二次开发接口启用/禁用配置工具类。
 * 节点层次：组件（包）-> 接口类型 -> 类 -> 方法。
 */
public class UDDIConfigUtils {

	/** 节点路径分隔符 */
	private static final String SEPARATOR = "/";

	/**
	 * 根据请求中的类型代码取接口类型（忽略大小写）
	 * 
	 * @param code 类型代码，即APIType的名称
	 * @return 接口类型，为空或未知时为null
	 */
	public static APIType getAPIType(String code) {
		if (StringUtils.isEmpty(code)) {
			return null;
		}
		for (APIType type : APIType.values()) {
			// Matching ignores case and surrounding blanks, so " action " gives ACTION.
			if (type.name().equalsIgnoreCase(code.trim())) {
				return type;
			}
		}
		return null;
	}

	/**
	 * 启用/禁用组件
	 */
	public static boolean setComponentStatus(UDDIMain config, String packageName, boolean status) {
		return setStatus(config, status, packageName);
	}

	/**
	 * 启用/禁用组件下的某类接口
	 */
	public static boolean setAPITypeStatus(UDDIMain config, String packageName, APIType type,
			boolean status) {
		return type != null && setStatus(config, status, packageName, type.name());
	}

	/**
	 * 启用/禁用某个接口类
	 */
	public static boolean setClassStatus(UDDIMain config, String packageName, APIType type,
			String className, boolean status) {
		return type != null && setStatus(config, status, packageName, type.name(), className);
	}

	/**
	 * 启用/禁用接口类的某个方法
	 */
	public static boolean setFunctionStatus(UDDIMain config, String packageName, APIType type,
			String className, String fnName, boolean status) {
		return type != null
				&& setStatus(config, status, packageName, type.name(), className, fnName);
	}

	/**
	 * 判断接口是否可用：路径上任一级节点被禁用即不可用。
	 * 
	 * @param fnName 方法名，为空时只判断到类
	 */
	public static boolean isEnabled(UDDIMain config, String packageName, APIType type,
			String className, String fnName) {
		if (config == null || config.getStatusMap() == null) {
			return true;
		}
		// Checking stops at the first empty name: with a null type only the package is checked,
		// and with an empty fnName the check goes only as far as the class.
		String[] names = { packageName, type == null ? null : type.name(), className, fnName };
		StringBuilder path = new StringBuilder();
		for (String name : names) {
			if (StringUtils.isEmpty(name)) {
				break;
			}
			if (path.length() > 0) {
				path.append(SEPARATOR);
			}
			path.append(name.trim());
			// A missing key or an explicit true lets the walk continue, and a true on a deeper
			// path cannot re-enable a node whose ancestor is false.
			if (Boolean.FALSE.equals(config.getStatusMap().get(path.toString()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 记录节点状态；各级名称都不能为空
	 */
	private static boolean setStatus(UDDIMain config, boolean status, String... names) {
		if (config == null || config.getStatusMap() == null) {
			return false;
		}
		StringBuilder path = new StringBuilder();
		for (String name : names) {
			// Rejecting "/" keeps a single name from standing for several levels of the path.
			if (StringUtils.isEmpty(name) || name.contains(SEPARATOR)) {
				return false;
			}
			if (path.length() > 0) {
				path.append(SEPARATOR);
			}
			path.append(name.trim());
		}
		// An existing entry for the same path is overwritten.
		config.getStatusMap().put(path.toString(), Boolean.valueOf(status));
		return true;
	}
}
