/*
 * Loads and saves the on/off switches for the UDDIConfigUtils node paths as a properties file
 * under WEB-INF, converting between the file's "1"/"0" values and the Boolean map of UDDIMain.
 * Both methods lock on the class, so within this JVM a save and a load never interleave.
 */
package com.pelnetro.ucapx.redevelop.uddi.app;

import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucapx.redevelop.uddi.bean.main.UDDIMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 二次开发接口启用/禁用配置的读取与保存，配置文件为 WEB-INF/uddi.properties
 * （键为节点路径，值 1 启用、0 禁用）。
 */
public class UDDIConfig {

	private static final Log LOG = LogFactory.getLog(UDDIConfig.class);

	/** 配置文件名 */
	private static final String FILE_NAME = "uddi.properties";

	/**
	 * 读取配置；文件不存在时返回空配置（全部启用）
	 * 
	 * @return 配置根对象
	 */
	public static synchronized UDDIMain getConfig() {
		UDDIMain config = new UDDIMain();
		File file = getConfigFile();
		if (!file.exists()) {
			return config;
		}
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			props.load(in);
		} catch (IOException e) {
			LOG.error("读取二次开发接口配置失败：" + file.getPath(), e);
		} finally {
			close(in);
		}
		for (String key : props.stringPropertyNames()) {
			// Only "1", after trimming, means enabled; "0", "true" or any other text disables the
			// node.
			config.getStatusMap().put(key, Boolean.valueOf("1".equals(props.getProperty(key).trim())));
		}
		return config;
	}

	/**
	 * 保存配置
	 * 
	 * @param config 配置根对象
	 * @return 是否保存成功
	 */
	public static synchronized boolean saveConfig(UDDIMain config) {
		if (config == null || config.getStatusMap() == null) {
			return false;
		}
		Properties props = new Properties();
		for (Map.Entry<String, Boolean> entry : config.getStatusMap().entrySet()) {
			// A null value is written as "0". Properties keeps no order, so the file's lines can
			// come out in a different order than the map's.
			props.setProperty(entry.getKey(), Boolean.TRUE.equals(entry.getValue()) ? "1" : "0");
		}
		File file = getConfigFile();
		OutputStream out = null;
		try {
			// The whole file is rewritten, so a node missing from the map loses its entry.
			out = new FileOutputStream(file);
			props.store(out, "UDDI: 1 enabled, 0 disabled");
			return true;
		} catch (IOException e) {
			LOG.error("保存二次开发接口配置失败：" + file.getPath(), e);
			return false;
		} finally {
			close(out);
		}
	}

	private static File getConfigFile() {
		return new File(EnvironmentUtil.getInstance().getWebInfPath() + File.separator + FILE_NAME);
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				LOG.error(e);
			}
		}
	}
}
