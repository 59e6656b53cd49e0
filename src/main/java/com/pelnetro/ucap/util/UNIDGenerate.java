package com.pelnetro.ucap.util;

import java.util.UUID;

/**
 * 生成32位大写十六进制的唯一标识(UNID)
 */
public class UNIDGenerate {

	public UNIDGenerate() {
	}

	/**
	 * 取得一个新的UNID
	 * @return 32位大写十六进制字符串
	 */
	public String getUnid() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/**
	 * 取得一个新的UNID(拼接SQL时直接使用本对象)
	 * @return 32位大写十六进制字符串
	 */
	public String toString() {
		return getUnid();
	}

	/**
	 * 判断字符串是否为UNID格式(32位十六进制)
	 * @param str
	 * @return
	 */
	public static boolean isUnid(String str) {
		return str != null && str.matches("[0-9a-fA-F]{32}");
	}
}
