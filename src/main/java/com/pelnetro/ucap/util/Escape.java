/*
 * Decodes JavaScript escape() output by turning %uXXXX and %XX sequences into characters and
 * copying everything else unchanged.
 */
package com.pelnetro.ucap.util;

/**
 * 与JavaScript escape()对应的解码
 */
public class Escape {

	/**
	 * 解码JavaScript escape()的结果(%XX 与 %uXXXX)
	 * @param src
	 * @return 解码后的字符串，null仍为null
	 */
	public static String unescape(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length());
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			if (c == '%') {
				// Needs six characters starting at i: "%u0041" becomes "A", and i advances by 6.
				if (i + 5 < src.length() && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
					sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				}
				// Two-digit form: "%41%42" becomes "AB".
				if (i + 2 < src.length() && isHex(src, i + 1, 2)) {
					sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
					i += 3;
					continue;
				}
			}
			// A % not followed by valid hex digits is kept literally, so "100%" stays "100%".
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int from, int len) {
		if (from + len > s.length()) {
			return false;
		}
		for (int i = from; i < from + len; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
