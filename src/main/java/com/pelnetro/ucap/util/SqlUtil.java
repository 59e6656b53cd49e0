/*
 * Finds keywords only in the outermost level of a SQL statement, so that callers can tell whether
 * it already has a WHERE clause and where an extra condition should be inserted. indexOfOuter
 * scans the text once and skips anything inside single quotes or parentheses. At each word
 * boundary it asks matchWords whether the keyword's words follow there. getInsertIndex and
 * isHaveWhere are the only public entry points, and both go through indexOfOuter.
 */
package com.pelnetro.ucap.util;

/**
 * SQL文本工具类：只分析最外层语句(括号及引号中的内容不计)
 */
public class SqlUtil {

	/** 附加条件要插在这些子句之前 */
	private static final String[] TAIL_CLAUSES = { "GROUP BY", "ORDER BY" };

	/**
	 * 取得附加查询条件的插入位置：最外层GROUP BY或ORDER BY之前，没有时为末尾
	 * @param sql
	 * @return 插入位置
	 */
	public static int getInsertIndex(String sql) {
		// A null statement gives position 0, so callers get a usable index instead of an
		// exception.
		if (sql == null) {
			return 0;
		}
		// Starts at the end of the text, so a statement with no GROUP BY or ORDER BY gets its
		// condition appended.
		int index = sql.length();
		for (int i = 0; i < TAIL_CLAUSES.length; i++) {
			int pos = indexOfOuter(sql, TAIL_CLAUSES[i]);
			// Keeps the smallest position found. In "SELECT a FROM t WHERE x IN (SELECT b FROM u
			// ORDER BY b) GROUP BY a", the ORDER BY inside the parentheses is skipped, and the
			// result is the start of the outer GROUP BY.
			if (pos >= 0 && pos < index) {
				index = pos;
			}
		}
		return index;
	}

	/**
	 * 最外层语句是否已有WHERE子句
	 * @param sql
	 * @return
	 */
	public static boolean isHaveWhere(String sql) {
		return sql != null && indexOfOuter(sql, "WHERE") >= 0;
	}

	/**
	 * 在最外层查找关键字(不区分大小写，关键字中的空格匹配任意空白)，返回其起始位置
	 */
	private static int indexOfOuter(String sql, String keyword) {
		// Upper-casing once lets the upper-case keywords match "order by" or "Order By" as well.
		String upper = sql.toUpperCase();
		String[] words = keyword.split(" ");
		int depth = 0;
		boolean quoted = false;
		for (int i = 0; i < upper.length(); i++) {
			char c = upper.charAt(i);
			// A doubled quote such as 'it''s' toggles twice, so the scan is still inside the
			// literal afterwards.
			if (c == '\'') {
				quoted = !quoted;
				continue;
			}
			if (quoted) {
				continue;
			}
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (depth == 0 && isWordStart(upper, i)) {
				int end = matchWords(upper, i, words);
				if (end > 0) {
					return i;
				}
			}
		}
		return -1;
	}

	private static boolean isWordStart(String s, int i) {
		return i == 0 || !isWordChar(s.charAt(i - 1));
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	/**
	 * 从位置i开始依次匹配各单词(单词间为空白)，成功时返回结束位置，否则为-1
	 */
	private static int matchWords(String s, int i, String[] words) {
		int pos = i;
		for (int w = 0; w < words.length; w++) {
			// Between words at least one whitespace character is needed, and any amount is
			// accepted: "GROUP\n  BY" matches, while "GROUPBY" returns -1.
			if (w > 0) {
				int start = pos;
				while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
					pos++;
				}
				if (pos == start) {
					return -1;
				}
			}
			if (!s.startsWith(words[w], pos)) {
				return -1;
			}
			pos += words[w].length();
		}
		// Rejects a match that runs on into a word character, so "WHEREAS" or "ORDER BY_X" does
		// not count.
		if (pos < s.length() && isWordChar(s.charAt(pos))) {
			return -1;
		}
		return pos;
	}
}
