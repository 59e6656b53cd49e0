/*
 * Locates the web application's WEB-INF directory and its root from where this class was loaded.
 * Both are computed once, in a lazily created singleton.
 */
package com.pelnetro.ucap.util;

import java.io.File;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 应用环境路径工具类：根据本类被加载的位置(WEB-INF/classes 或 WEB-INF/lib)找到WEB-INF目录
 */
public class EnvironmentUtil {

	private static final Log LOG = LogFactory.getLog(EnvironmentUtil.class);

	private static EnvironmentUtil instance = null;

	/** WEB-INF目录，不带结尾分隔符 */
	private String webInfPath;

	/** 应用根目录，带结尾分隔符 */
	private String appPath;

	private EnvironmentUtil() {
		File webInf = findWebInf();
		webInfPath = webInf.getAbsolutePath();
		File root = webInf.getParentFile();
		// When WEB-INF sits at the filesystem root there is no parent, and the WEB-INF path is
		// used as the root.
		appPath = (root == null ? webInfPath : root.getAbsolutePath());
		// Adds the trailing separator, so /srv/app/WEB-INF gives /srv/app/.
		if (!appPath.endsWith(File.separator)) {
			appPath = appPath + File.separator;
		}
	}

	public static synchronized EnvironmentUtil getInstance() {
		if (instance == null) {
			instance = new EnvironmentUtil();
		}
		return instance;
	}

	/**
	 * 从本类的加载位置向上查找WEB-INF目录；找不到时取类目录的上一级
	 */
	private File findWebInf() {
		File start = null;
		try {
			// Starting from WEB-INF/classes or WEB-INF/lib/x.jar, the upward walk below reaches
			// WEB-INF.
			URL url = EnvironmentUtil.class.getProtectionDomain().getCodeSource().getLocation();
			start = new File(url.toURI());
		} catch (Exception e) {
			LOG.error(e);
			// Used when the code source can't be turned into a file: the classpath root.
			URL url = EnvironmentUtil.class.getResource("/");
			if (url != null) {
				start = new File(url.getPath());
			}
		}
		if (start == null) {
			// With neither location, WEB-INF is taken relative to the working directory.
			return new File("WEB-INF").getAbsoluteFile();
		}
		File dir = start;
		while (dir != null) {
			// The name check ignores case, so web-inf also matches.
			if ("WEB-INF".equalsIgnoreCase(dir.getName())) {
				return dir;
			}
			dir = dir.getParentFile();
		}
		LOG.warn("WEB-INF not found above " + start.getAbsolutePath());
		// With no WEB-INF above the start, its parent directory is used.
		File parent = start.getParentFile();
		return parent != null ? parent : start;
	}

	/**
	 * @return WEB-INF目录的绝对路径，不带结尾分隔符
	 */
	public String getWebInfPath() {
		return webInfPath;
	}

	/**
	 * @return 应用根目录的绝对路径，带结尾分隔符
	 */
	public String getAppPath() {
		return appPath;
	}
}
