/*
 * Helpers around json-lib. The configuration methods add exclusions, a null-value filter and
 * property renames to a caller's JsonConfig, and the conversion methods build JSONObjects from
 * beans and merge one into another. All print methods funnel into printJSONString. The read
 * methods chain readStringFromRequest to readJsonFromRequest to readJsonArrayFromRequest, each
 * returning null for a missing request or body.
 */
package com.pelnetro.ucap.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.PropertyNameProcessor;
import net.sf.json.util.CycleDetectionStrategy;
import net.sf.json.util.PropertyFilter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.pelnetro.ucap.action.base.ExceptionResponse;

/**
 * JSON工具类(json-lib)：对象与JSON的转换、读取请求中的JSON、向客户端输出JSON
 */
public class JsonUtil {

	private static final Log LOG = LogFactory.getLog(JsonUtil.class);

	private static final String ENCODING = "UTF-8";

	private static final String CONTENT_TYPE = "text/html;charset=UTF-8";

	/**
	 * 在配置中追加所有类都不转换的属性
	 */
	public static void excludesProperty(JsonConfig jsonConfig, String[] names) {
		if (names == null) {
			return;
		}
		// Existing excludes are kept and the new names are appended after them; duplicates are not
		// removed.
		String[] old = jsonConfig.getExcludes();
		String[] all = new String[old.length + names.length];
		System.arraycopy(old, 0, all, 0, old.length);
		System.arraycopy(names, 0, all, old.length, names.length);
		jsonConfig.setExcludes(all);
	}

	/**
	 * 默认过滤：不输出值为null的属性，遇到循环引用时忽略
	 */
	public static void filterProperty(JsonConfig jsonConfig) {
		// LENIENT skips a property that refers back to an object already being converted.
		jsonConfig.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		jsonConfig.setJsonPropertyFilter(new PropertyFilter() {
			// Returning true drops the property, so every null-valued property is left out.
			public boolean apply(Object source, String name, Object value) {
				return value == null;
			}
		});
	}

	/**
	 * 指定类的某些属性不转换
	 */
	public static void filterPropertyInClass(JsonConfig jsonConfig, Class<?> clazz, String[] names) {
		if (names == null) {
			return;
		}
		for (int i = 0; i < names.length; i++) {
			// Unlike excludesProperty, these exclusions apply only to properties of clazz.
			jsonConfig.registerPropertyExclusion(clazz, names[i]);
		}
	}

	/**
	 * 指定类的属性在JSON中改名：names[i] 改为 newNames[i]
	 */
	public static void registerJsonPropertyName(JsonConfig jsonConfig, Class<?> clazz, String[] names,
			String[] newNames) {
		final Map<String, String> nameMap = new HashMap<String, String>();
		// Pairs are taken up to the shorter array: names {"unid","name"} with newNames {"id"}
		// renames only unid to id.
		for (int i = 0; names != null && newNames != null && i < names.length && i < newNames.length; i++) {
			nameMap.put(names[i], newNames[i]);
		}
		jsonConfig.registerJsonPropertyNameProcessor(clazz, new PropertyNameProcessor() {
			@SuppressWarnings("rawtypes")
			public String processPropertyName(Class beanClass, String name) {
				String newName = nameMap.get(name);
				// A property without a mapping keeps its own name.
				return newName == null ? name : newName;
			}
		});
	}

	/**
	 * 以原对象的JSON为基础，用新JSON中的值覆盖，得到合并后的JSON
	 * @param json 新的JSON
	 * @param obj 原对象
	 */
	@SuppressWarnings("unchecked")
	public static JSONObject getCombineJson(JSONObject json, Object obj) {
		if (obj == null) {
			// Without an original object, the new JSON is returned as it is, possibly null.
			return json;
		}
		// The original is converted with json-lib's default configuration, not with any config
		// built by the methods above.
		JSONObject result = JSONObject.fromObject(obj);
		if (json == null || json.isNullObject()) {
			return result;
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			// Keys from json replace or add to the original: obj {a:1,b:2} with json {b:3} gives
			// {a:1,b:3}.
			String key = keys.next();
			result.put(key, json.get(key));
		}
		return result;
	}

	/**
	 * 对象(Bean、Map或JSON文本)转为JSONObject
	 */
	public static JSONObject objectToJSON(Object obj) {
		return JSONObject.fromObject(obj);
	}

	public static void printJSONArray(HttpServletResponse response, JSONArray jsonArray) {
		// A null array prints an empty body rather than "[]".
		printJSONString(response, jsonArray == null ? "" : jsonArray.toString());
	}

	public static void printJSONBean(HttpServletResponse response, ExceptionResponse er) {
		printJSONString(response, JSONObject.fromObject(er).toString());
	}

	public static void printJSONObject(HttpServletResponse response, JSONObject json) {
		printJSONString(response, json == null ? "" : json.toString());
	}

	/**
	 * 向客户端输出文本(UTF-8)
	 */
	/**
	 * 转义JSON字符串值：引号、反斜杠和控制字符；null返回"null"
	 */
	public static String escapeJson(String s) {
		// Produces only the escaped content, without surrounding quotes; null gives the bare word
		// null.
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Writes text as UTF-8 with a text/html content type. A null string prints nothing, and IO
	 * errors are logged.
	 */
	public static void printJSONString(HttpServletResponse response, String str) {
		// The encoding has to be set before getWriter for the writer to use it.
		response.setCharacterEncoding(ENCODING);
		response.setContentType(CONTENT_TYPE);
		try {
			PrintWriter out = response.getWriter();
			out.print(str == null ? "" : str);
			// The writer is flushed but not closed.
			out.flush();
		} catch (IOException e) {
			LOG.error(e);
		}
	}

	/**
	 * 读取请求体中的JSON，返回其中名为key的数组
	 */
	public static JSONArray readJsonArrayFromRequest(UcapRequest request, String key) {
		JSONObject json = readJsonFromRequest(request);
		// A body without the key gives null.
		if (json == null || json.isNullObject() || !json.has(key)) {
			return null;
		}
		return json.getJSONArray(key);
	}

	/**
	 * 读取请求体中的JSON对象，请求体为空时为null
	 */
	public static JSONObject readJsonFromRequest(UcapRequest request) {
		String str = readStringFromRequest(request);
		if (StringUtils.isBlank(str)) {
			return null;
		}
		// Any non-blank body is handed to JSONObject.fromObject as text.
		return JSONObject.fromObject(str);
	}

	/**
	 * 读取请求体文本
	 */
	public static String readStringFromRequest(UcapRequest request) {
		if (request == null) {
			return null;
		}
		return request.getInputStream();
	}

	/**
	 * 文本写入文件
	 * @param filePath 文件路径
	 * @param content 内容
	 * @param encoding 编码，为空时为UTF-8
	 */
	public static void writeJsonToFile(String filePath, String content, String encoding) {
		// Write failures are logged and not thrown.
		String enc = StringUtils.isEmpty(encoding) ? ENCODING : encoding;
		try {
			FileUtils.writeStringToFile(new File(filePath), content, enc);
		} catch (IOException e) {
			LOG.error(e);
		}
	}
}
