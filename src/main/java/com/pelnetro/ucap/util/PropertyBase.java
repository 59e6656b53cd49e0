/*
 * Keeps one cached instance per properties file path in a static map. getInstance rereads the file
 * whenever its modification time has changed, and getValue answers from the cached copy. update
 * reloads, changes one key and writes the whole set back. getInstance locks the class, while the
 * other methods lock the instance.
 */
package com.pelnetro.ucap.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 属性文件读写类，每个文件一个实例；文件被修改后重新读取
 */
public class PropertyBase {

	private static final Log LOG = LogFactory.getLog(PropertyBase.class);

	/**
	 * Keyed by the exact path string, so two spellings of one file get separate instances.
	 */
	private static Map<String, PropertyBase> instances = new HashMap<String, PropertyBase>();

	private String filePath;

	private Properties properties = new Properties();

	/** 读取时文件的修改时间 */
	private long lastModified = -1;

	private PropertyBase(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * 取得属性文件对应的实例
	 * @param filePath 属性文件的绝对路径
	 */
	public static synchronized PropertyBase getInstance(String filePath) {
		PropertyBase pb = instances.get(filePath);
		if (pb == null) {
			pb = new PropertyBase(filePath);
			instances.put(filePath, pb);
		}
		// Every getInstance call checks the file, but getValue never does. A caller holding an
		// instance sees later edits only after calling getInstance again.
		pb.load();
		return pb;
	}

	/**
	 * 文件未读取或已被修改时重新读取
	 */
	private synchronized void load() {
		File file = new File(filePath);
		// A missing file clears the values and resets the time, so a recreated file is read in
		// full.
		if (!file.exists()) {
			LOG.warn("属性文件不存在：" + filePath);
			properties = new Properties();
			lastModified = -1;
			return;
		}
		if (file.lastModified() == lastModified) {
			return;
		}
		Properties p = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			p.load(in);
			// Values are swapped only after a complete read. On failure the old values and time
			// stay, and the next call retries.
			properties = p;
			lastModified = file.lastModified();
		} catch (IOException e) {
			LOG.error(e);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * 取属性值
	 * @param key
	 * @return 属性值，不存在时为空串
	 */
	public synchronized String getValue(String key) {
		if (key == null) {
			return "";
		}
		return properties.getProperty(key, "");
	}

	/**
	 * 修改属性值并写回文件
	 * @param key
	 * @param value
	 * @return 是否成功
	 */
	public synchronized boolean update(String key, String value) {
		File file = new File(filePath);
		// update never creates a file.
		if (!file.exists()) {
			return false;
		}
		// Reloading first keeps edits made by others from being overwritten with a stale copy.
		load();
		properties.setProperty(key, value == null ? "" : value);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// store rewrites every key and adds a timestamp comment. Comments and key order from
			// the original file are lost.
			properties.store(out, null);
		} catch (IOException e) {
			LOG.error(e);
			return false;
		} finally {
			IOUtils.closeQuietly(out);
		}
		// Recording the new time keeps the next load from rereading this write.
		lastModified = file.lastModified();
		return true;
	}
}
