/*
 * Maps a request's User-Agent to an operating system name. It does a case-sensitive substring
 * search through an ordered table and returns the first hit.
 */
package com.pelnetro.ucap.util;

/**
 * 根据请求的User-Agent取得客户端操作系统名称
 */
public class OsUtil {

	/** User-Agent中的标记与操作系统名称，按判断顺序排列 */
	private static final String[][] SYSTEMS = {
		{ "Windows NT 10.0", "Windows 10" },
		{ "Windows NT 6.3", "Windows 8.1" },
		{ "Windows NT 6.2", "Windows 8" },
		{ "Windows NT 6.1", "Windows 7" },
		{ "Windows NT 6.0", "Windows Vista" },
		{ "Windows NT 5.2", "Windows Server 2003" },
		{ "Windows NT 5.1", "Windows XP" },
		{ "Windows NT 5.0", "Windows 2000" },
		{ "Windows", "Windows" },
		{ "Android", "Android" },
		{ "iPhone", "iOS" },
		{ "iPad", "iOS" },
		{ "Mac OS X", "Mac OS X" },
		{ "Macintosh", "Mac OS" },
		{ "Linux", "Linux" },
		{ "X11", "Unix" } };

	/**
	 * @param request
	 * @return 如 "Windows 7"、"Linux"；无法识别时为空串
	 */
	public static String getOS(UcapRequest request) {
		if (request == null) {
			return "";
		}
		String agent = request.getHeader("User-Agent");
		if (agent == null) {
			return "";
		}
		// Order matters. Specific Windows versions come before plain "Windows", and Android comes
		// before Linux because Android agents contain "Linux". iPhone and iPad come before "Mac OS
		// X" because their agents contain "like Mac OS X".
		for (int i = 0; i < SYSTEMS.length; i++) {
			if (agent.indexOf(SYSTEMS[i][0]) >= 0) {
				return SYSTEMS[i][1];
			}
		}
		return "";
	}
}
