/*
 * Shared string helpers: GBK byte streams, comma-joined lists, JSON text, URL encoding, MD5/Base64
 * digests and "1"/"0" flags. Each method is static and keeps no state beyond the logger and the
 * two flag constants. Most methods turn null input into an empty or default result rather than
 * throwing.
 */
package com.pelnetro.ucap.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONSerializer;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 字符串工具类
 */
public class StringUtil {

	private static final Log LOG = LogFactory.getLog(StringUtil.class);

	/** 布尔值在数据库中的真值 */
	private static final String TRUE_VALUE = "1";

	/** 布尔值在数据库中的假值 */
	private static final String FALSE_VALUE = "0";

	/**
	 * 字符串转为输入流(GBK编码，与工作流接口的XML声明一致)
	 */
	public static InputStream String2InputStream(String str) {
		// A null string becomes an empty stream, not an exception.
		if (str == null) {
			str = "";
		}
		try {
			return new ByteArrayInputStream(str.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			LOG.error(e);
			// When GBK is unavailable, the bytes come from the platform default charset instead,
			// and the failure is only logged.
			return new ByteArrayInputStream(str.getBytes());
		}
	}

	/**
	 * 把list2追加到list1（调用方可能把list1作为参数传入后再重新赋值，故原地追加），list1为null时返回新列表
	 */
	public static List<String> composeList(List<String> list1, List<String> list2) {
		// The caller's list1 is modified and returned, so the caller's reference already holds the
		// combined items.
		List<String> list = list1 != null ? list1 : new ArrayList<String>();
		if (list2 != null) {
			list.addAll(list2);
		}
		return list;
	}

	/**
	 * 对象转为字符串：JSONObject、JSONArray、字符串、数值、布尔值原样输出，其余(bean、Map、集合、数组)转为JSON，null为空串
	 */
	public static String convertObjectToString(Object obj) {
		if (obj == null) {
			return "";
		}
		// Strings are returned as they are, without JSON quoting; only beans, maps, collections
		// and arrays go through JSONSerializer.
		if (obj instanceof JSON || obj instanceof CharSequence || obj instanceof Number || obj instanceof Boolean) {
			return obj.toString();
		}
		return JSONSerializer.toJSON(obj).toString();
	}

	/**
	 * 从逗号分隔的字符串中删除指定项
	 * @param str 如 "a,b,c"
	 * @param item 要删除的项
	 * @return 删除后的字符串，不含多余的逗号
	 */
	public static String deleteStr(String str, String item) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		String[] items = str.split(",");
		for (int i = 0; i < items.length; i++) {
			// Blank items are dropped, and items must equal the target exactly without trimming.
			// For example, deleteStr("a,,b, c", "b") gives "a, c", while deleteStr("a, b", "b")
			// leaves " b" in place.
			if (items[i].trim().length() == 0 || items[i].equals(item)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(items[i]);
		}
		return sb.toString();
	}

	/**
	 * URL编码(UTF-8)
	 */
	public static String encodeUrl(String url) {
		if (url == null) {
			return null;
		}
		try {
			// URLEncoder turns spaces into "+" and encodes the text's characters as UTF-8 bytes.
			return URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOG.error(e);
			return url;
		}
	}

	/**
	 * 字符串的MD5摘要再做Base64编码，相同的输入得到相同的结果
	 */
	public static String hashBase64(String str) {
		if (str == null) {
			str = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			// The 16-byte MD5 digest always Base64-encodes to 24 characters.
			return new String(Base64.encodeBase64(digest), "US-ASCII");
		} catch (NoSuchAlgorithmException e) {
			LOG.error(e);
		} catch (UnsupportedEncodingException e) {
			LOG.error(e);
		}
		// Reached only if hashing fails, and then the input comes back unhashed.
		return str;
	}

	/**
	 * 在数组的指定位置插入一个值，返回新数组；空项被去掉，位置超出时加在末尾
	 */
	public static String[] insertValueByIndex(String[] array, int index, String value) {
		List<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				// Null and empty entries are removed before the index is applied, so the index
				// counts only non-empty items.
				if (array[i] != null && array[i].length() > 0) {
					list.add(array[i]);
				}
			}
		}
		if (index < 0) {
			index = 0;
		}
		// The index is clamped into the range 0..size. For example, ["a","","b"] with index 5 and
		// "x" gives ["a","b","x"].
		if (index > list.size()) {
			index = list.size();
		}
		list.add(index, value);
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 数据库/配置中的标识转为布尔值："1"、"true"(不区分大小写)为true，其余为false
	 */
	public static boolean parseBoolean(String str) {
		if (str == null) {
			return false;
		}
		String s = str.trim();
		// The value is trimmed first, so " 1 " and "TRUE" are true; "yes" or "2" are false.
		return TRUE_VALUE.equals(s) || "true".equalsIgnoreCase(s);
	}

	/**
	 * 布尔值转为数据库中的标识："1"或"0"
	 */
	public static String valueOf(Boolean b) {
		return b != null && b.booleanValue() ? TRUE_VALUE : FALSE_VALUE;
	}

	/**
	 * 字符串转为整数，null、空或非数字时为0
	 */
	public static int parseInt(String str) {
		if (str == null) {
			return 0;
		}
		try {
			// Trims first, so " 12 " gives 12, while "1.5" or "abc" give 0.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 数组用逗号连接
	 * @param quote 为true时每项加单引号，如 'a','b'
	 */
	public static String toString(String[] array, boolean quote) {
		StringBuilder sb = new StringBuilder();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (i > 0) {
					sb.append(",");
				}
				// A null item is appended through StringBuilder.append, which writes the text
				// "null".
				appendItem(sb, array[i], quote);
			}
		}
		return sb.toString();
	}

	/**
	 * 列表用逗号连接
	 * @param quote 为true时每项加单引号，如 'a','b'
	 */
	public static String toString(List<String> list, boolean quote) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				appendItem(sb, list.get(i), quote);
			}
		}
		return sb.toString();
	}

	private static void appendItem(StringBuilder sb, String item, boolean quote) {
		if (quote) {
			sb.append("'").append(item).append("'");
		} else {
			sb.append(item);
		}
	}

	/**
	 * 判断是否为平台UNID(32位十六进制)
	 */
	public static boolean validateUnid(String str) {
		return UNIDGenerate.isUnid(str);
	}
}
