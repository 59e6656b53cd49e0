/*
 * Singleton reader for properties files. It loads the file from disk again on every call, with no
 * caching, so edits show up at once.
 */
package com.pelnetro.ucap.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 属性文件读取工具类
 */
public class PropertiesUtil {

	private static final Log LOG = LogFactory.getLog(PropertiesUtil.class);

	private static PropertiesUtil instance = new PropertiesUtil();

	private PropertiesUtil() {
	}

	public static PropertiesUtil getInstance() {
		return instance;
	}

	/**
	 * A missing or unreadable file is logged and gives empty Properties, so callers see null
	 * values or an empty map instead of an error.
	 */
	private Properties load(String filePath) {
		Properties p = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
			p.load(in);
		} catch (IOException e) {
			LOG.error(e);
		} finally {
			// Also handles in still being null when the file couldn't be opened.
			IOUtils.closeQuietly(in);
		}
		return p;
	}

	/**
	 * 取得属性文件中的全部键值
	 * @param filePath 属性文件路径
	 * @return 键值Map，文件不存在时为空Map
	 */
	@SuppressWarnings("rawtypes")
	public Map getAllValue(String filePath) {
		Map<String, String> map = new HashMap<String, String>();
		Properties p = load(filePath);
		// stringPropertyNames includes only entries whose keys and values are strings.
		for (String key : p.stringPropertyNames()) {
			map.put(key, p.getProperty(key));
		}
		return map;
	}

	/**
	 * 取得属性文件中某个键的值
	 * @param filePath 属性文件路径
	 * @param id 键
	 * @return 值，不存在时为null
	 */
	public String getValueByID(String filePath, String id) {
		return load(filePath).getProperty(id);
	}
}
