/*
 * Reports the browser name and version found in a request's User-Agent by trying a list of regular
 * expressions in order and returning the first match.
 */
package com.pelnetro.ucap.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 根据请求的User-Agent取得客户端浏览器名称及版本
 */
public class BrowserUtil {

	/** 浏览器名称与User-Agent中的版本标记，按判断顺序排列 */
	private static final String[][] BROWSERS = {
		{ "Edge", "Edg(?:e|A|iOS)?/([\\d.]+)" },
		{ "Opera", "(?:OPR|Opera)[/ ]([\\d.]+)" },
		{ "Firefox", "Firefox/([\\d.]+)" },
		{ "Chrome", "Chrome/([\\d.]+)" },
		{ "Safari", "Version/([\\d.]+).*Safari" },
		{ "IE", "MSIE ([\\d.]+)" },
		{ "IE", "Trident/.*rv:([\\d.]+)" } };

	/**
	 * @param request
	 * @return 如 "IE 8.0"、"Chrome 120.0.0.0"；无法识别时为User-Agent原文或空串
	 */
	public static String getBrowser(UcapRequest request) {
		if (request == null) {
			return "";
		}
		String agent = request.getHeader("User-Agent");
		if (agent == null) {
			return "";
		}
		// Order matters because Edge and Opera agents also contain "Chrome/", and Chrome agents
		// contain "Safari". For example, "...Chrome/120.0 Safari/537.36 Edg/120.0.1" yields "Edge
		// 120.0.1", not Chrome.
		for (int i = 0; i < BROWSERS.length; i++) {
			Matcher m = Pattern.compile(BROWSERS[i][1]).matcher(agent);
			if (m.find()) {
				return BROWSERS[i][0] + " " + m.group(1);
			}
		}
		return agent;
	}
}
