/*
 * Holds, per java.sql.Types code, the column type names a dialect registers, and picks one for a
 * given length. Names registered with a capacity are kept ascending, and get returns the first
 * whose capacity is at least the length, falling back to the unlimited name. For example, with
 * VARCHAR at 4000 "varchar($l)" and the default "text", length 100 gives varchar(100) and length
 * 5000 gives text. Placeholders are filled last by replace.
 */
package com.pelnetro.ucap.page;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * <p>Description: java.sql.Types类型码与数据库字段类型名称的对应表</p>
 * 类型名称中可使用占位符：$l 长度，$p 精度，$s 小数位数
 */
public class TypeNames {

	/**
	 * 类型码 -> (长度上限 -> 类型名称)，按长度上限升序
	 */
	private Map<Integer, Map<Integer, String>> weighted = new HashMap<Integer, Map<Integer, String>>();

	/**
	 * 类型码 -> 不限长度的类型名称
	 */
	private Map<Integer, String> defaults = new HashMap<Integer, String>();

	/**
	 * 取类型名称：取长度上限不小于length的最小一项，没有则取不限长度的一项，
	 * 再替换其中的占位符；类型码未注册时返回null
	 */
	public String get(int typecode, int length, int precision, int scale) {
		Map<Integer, String> map = weighted.get(Integer.valueOf(typecode));
		if (map != null) {
			Iterator<Map.Entry<Integer, String>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, String> entry = it.next();
				// Entries come in ascending capacity order, so the first match is the tightest
				// fit.
				if (length <= entry.getKey().intValue()) {
					return replace(entry.getValue(), length, precision, scale);
				}
			}
		}
		String type = defaults.get(Integer.valueOf(typecode));
		if (type == null) {
			return null;
		}
		return replace(type, length, precision, scale);
	}

	/**
	 * 注册长度不超过capacity时使用的类型名称
	 */
	public void put(int typecode, int capacity, String value) {
		Map<Integer, String> map = weighted.get(Integer.valueOf(typecode));
		if (map == null) {
			// A TreeMap keeps capacities sorted, which the first-match scan in get depends on.
			map = new TreeMap<Integer, String>();
			weighted.put(Integer.valueOf(typecode), map);
		}
		// Registering the same capacity again replaces the earlier name.
		map.put(Integer.valueOf(capacity), value);
	}

	/**
	 * 注册不限长度的类型名称
	 */
	public void put(int typecode, String value) {
		defaults.put(Integer.valueOf(typecode), value);
	}

	private static String replace(String type, int length, int precision, int scale) {
		type = StringUtils.replaceOnce(type, "$s", Integer.toString(scale));
		type = StringUtils.replaceOnce(type, "$l", Integer.toString(length));
		// Only the first occurrence of each placeholder is replaced.
		return StringUtils.replaceOnce(type, "$p", Integer.toString(precision));
	}
}
