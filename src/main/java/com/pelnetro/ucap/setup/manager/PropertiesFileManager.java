/*
 * Reads and rewrites key=value configuration files on disk. getConfigFileKeyValues loads a file
 * through Properties into a map. updateConfigFile lays a caller's map over the file's current
 * entries and writes the union back, while writeConfigFile replaces the file with the caller's map
 * alone. All three give null or false for a path that does not already exist. Both writers build
 * the text by hand and double each backslash, so backslashes in values survive a later Properties
 * load.
 */
package com.pelnetro.ucap.setup.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * <pre>
 *  属性配置文件操作管理类
 * </pre>
 */
public class PropertiesFileManager {

	/**
	 * 根据文件路径 获取文件中键值对
	 * 
	 * @param filePath
	 * @return
	 */
	public Map<String, Object> getConfigFileKeyValues(String filePath) {
		// Returns null both when the file is missing and when loading fails. Otherwise it returns
		// a map, which may be empty, holding each key with its String value.
		File file = new File(filePath);
		// 判断文件是否存在
		if (!file.exists()) {
			return null;
		}

		// 创建属性对象
		Properties props = new Properties();

		Map<String, Object> map = null;
		try {
			// 获取输入文件流
			InputStream in = new FileInputStream(filePath);
			// 导入配置文件
			props.load(in);
			in.close();
			// 获取文件中的键值对
			Enumeration<?> e = props.propertyNames();
			if (null != e) {
				map = new HashMap<String, Object>();
				while (e.hasMoreElements()) {
					String objKey = (String) e.nextElement();
					String objValue = props.getProperty(objKey);
					map.put(objKey, objValue);
				}
				return map;
			}
		} catch (Exception e) {
			return null;
		}
		return map;
	}

	/**
	 * 更新配置文件信息
	 * 
	 * @param filePath
	 * @param map
	 * @return
	 */
	public boolean updateConfigFile(String filePath, Map<String, Object> map) {
		File file = new File(filePath);
		// 判断文件是否存在
		if (!file.exists()) {
			return false;
		}

		// 创建属性对象
		Properties props = new Properties();

		try {
			// 获取输入文件流
			InputStream in = new FileInputStream(filePath);
			// 导入配置文件
			props.load(in);
			in.close();
			// newMap is the caller's own map, so the file's entries are added into it. Where both
			// have a key, the caller's value wins. A map that refuses put makes the method return
			// false.
			Map<String, Object> newMap = map;
			// 获取文件中的键值对
			Enumeration<?> e = props.propertyNames();
			if (null != e) {
				while (e.hasMoreElements()) {
					String objKey = (String) e.nextElement();
					String objValue = props.getProperty(objKey);
					if (!newMap.containsKey(objKey)) {
						newMap.put(objKey, objValue);
					}
				}
			}
			// Lines follow the map's iteration order, not the file's old order, and comments from
			// the old file are dropped. Example: the value a\b is written as a\\b, which
			// Properties reads back as a\b.
			Iterator<Map.Entry<String, Object>> it = newMap.entrySet().iterator();
			String outstr = "";
			while (it.hasNext()) {
				Map.Entry<String, Object> entry = it.next();
				String key = entry.getKey();
				Object value = entry.getValue();
				outstr += key + "=" + String.valueOf(value).replace("\\", "\\\\") + "\r\n";
			}
			// The old file is deleted and written again. getBytes uses the platform default
			// charset.
			if (new File(filePath).exists()) {
				new File(filePath).delete();
			}
			FileOutputStream out = new FileOutputStream(new File(filePath));

			out.write(outstr.getBytes());
			out.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 重写配置文件
	 * 
	 * @param filePath
	 * @param map
	 * @return
	 */
	public boolean writeConfigFile(String filePath, Map<String, Object> map) {
		// Nothing is read from the existing file, so any key missing from map is lost. The file
		// must still exist beforehand.
		File file = new File(filePath);
		// 判断文件是否存在
		if (!file.exists()) {
			return false;
		}

		// 创建属性对象
		Properties props = new Properties();
		try {
			Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
			String outstr = "";
			while (it.hasNext()) {
				Map.Entry<String, Object> entry = it.next();
				String key = entry.getKey();
				Object value = entry.getValue();
				outstr += key + "=" + String.valueOf(value).replace("\\", "\\\\") + "\r\n";
			}
			if (new File(filePath).exists()) {
				new File(filePath).delete();
			}
			FileOutputStream out = new FileOutputStream(new File(filePath));

			out.write(outstr.getBytes());
			out.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
