/*
 * Works out which IP a request came from and decides whether that IP may log in. getLocalIP
 * believes X-Forwarded-For only when the connection arrives from a loopback address. verify checks
 * the deny list first and then, if it is non-empty, the allow list. isInList splits a list and
 * passes each item to match, which treats the item as a range (through toLong), a wildcard
 * (through a regex) or an exact address.
 */
package com.pelnetro.ucap.util;

/**
 * 客户端IP工具类
 */
public class IpUtil {

	/** IP列表的分隔符：逗号、分号、空白 */
	private static final String LIST_SEPARATOR = "[,;\\s]+";

	/**
	 * 取得请求的客户端IP，经本机代理(连接来自回环地址)时取X-Forwarded-For中的第一个地址；
	 * 直连的客户端自带的X-Forwarded-For不采信
	 * @param request
	 * @return 客户端IP
	 */
	public static String getLocalIP(UcapRequest request) {
		if (request == null) {
			return "";
		}
		String ip = request.getHeader("X-Forwarded-For");
		String remoteAddr = request.getRemoteAddr();
		// Loopback means any 127.x address or either spelling of the IPv6 ::1.
		boolean fromLocalProxy = remoteAddr != null && (remoteAddr.startsWith("127.") || "0:0:0:0:0:0:0:1".equals(remoteAddr) || "::1".equals(remoteAddr));
		if (fromLocalProxy && ip != null && ip.trim().length() > 0 && !"unknown".equalsIgnoreCase(ip.trim())) {
			return ip.split(",")[0].trim();
		}
		return remoteAddr;
	}

	/**
	 * 登录IP限制校验
	 * @param ip 客户端IP
	 * @param useIps 受限IP列表，其中的IP不允许登录
	 * @param unuseIps 开放IP列表，不为空时只有其中的IP允许登录
	 * @return 是否允许登录
	 * 列表项以逗号、分号或空白分隔，可为单个IP、带*的通配(如192.168.1.*)或范围(如192.168.1.1-192.168.1.100)
	 */
	public static boolean verify(String ip, String useIps, String unuseIps) {
		// The deny list wins, so an IP in both lists is refused.
		if (isInList(ip, useIps)) {
			return false;
		}
		if (unuseIps != null && unuseIps.trim().length() > 0) {
			return isInList(ip, unuseIps);
		}
		return true;
	}

	private static boolean isInList(String ip, String ips) {
		if (ip == null || ips == null || ips.trim().length() == 0) {
			return false;
		}
		// Trimming first stops a leading separator from making an empty first item; " a, b;c"
		// splits to [a, b, c].
		String[] items = ips.trim().split(LIST_SEPARATOR);
		for (int i = 0; i < items.length; i++) {
			if (match(ip.trim(), items[i].trim())) {
				return true;
			}
		}
		return false;
	}

	private static boolean match(String ip, String item) {
		if (item.length() == 0) {
			return false;
		}
		int dash = item.indexOf('-');
		// A dash at index 0 is not read as a range.
		if (dash > 0) {
			long value = toLong(ip);
			long begin = toLong(item.substring(0, dash).trim());
			long end = toLong(item.substring(dash + 1).trim());
			return value >= 0 && begin >= 0 && end >= 0 && value >= begin && value <= end;
		}
		if (item.indexOf('*') >= 0) {
			// "192.168.1.*" becomes 192\.168\.1\.\d{1,3}. matches() must cover the whole IP, and
			// each star accepts any one to three digits.
			String regex = item.replace(".", "\\.").replace("*", "\\d{1,3}");
			return ip.matches(regex);
		}
		return ip.equals(item);
	}

	/**
	 * IPv4地址转为数值，格式不对时为-1
	 */
	private static long toLong(String ip) {
		String[] parts = ip.split("\\.");
		if (parts.length != 4) {
			return -1;
		}
		long value = 0;
		try {
			for (int i = 0; i < 4; i++) {
				int p = Integer.parseInt(parts[i]);
				if (p < 0 || p > 255) {
					return -1;
				}
				// Builds the number in base 256, most significant octet first.
				value = value * 256 + p;
			}
		} catch (NumberFormatException e) {
			return -1;
		}
		return value;
	}
}
