/*
 * Writes strings to files with commons-io and checks whether a path lies within a folder. An
 * instance is bound to one path and writes GBK, while the static method takes the encoding and
 * logs failures.
 */
package com.pelnetro.ucap.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件写入工具类
 */
public class FileOperate {

	private static final Log LOG = LogFactory.getLog(FileOperate.class);

	/** 写入的编码，与内容中的XML声明一致 */
	private static final String ENCODING = "GBK";

	private String filePath;

	public FileOperate(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * 以GBK编码覆盖写入文件，目录不存在时创建
	 * @param content
	 * @throws IOException
	 */
	public void writeFile(String content) throws IOException {
		// Failures propagate to the caller as IOException.
		FileUtils.writeStringToFile(new File(filePath), content, ENCODING);
	}

	/**
	 * 以指定编码覆盖写入文件，失败时只记录日志
	 * @param fileName 文件路径
	 * @param content 内容
	 * @param encoding 编码
	 */
	public static void writeStringToFile(String fileName, String content, String encoding) {
		try {
			FileUtils.writeStringToFile(new File(fileName), content, encoding);
		} catch (IOException e) {
			LOG.error(e);
		}
	}

	/**
	 * 判断目标路径是否位于指定目录之下
	 * 
	 * @param base
	 * @param target
	 * @return
	 */
	public static boolean isInsideFolder(String base, String target) {
		try {
			// Canonical paths resolve ".." and symbolic links before comparing, so /data/app/../x
			// becomes /data/x and counts as outside /data/app.
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(target).getCanonicalPath();
			// The trailing separator stops /data/app from matching /data/app2. It also means a
			// target equal to the base itself gives false.
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			// A path that can't be resolved counts as outside.
			return false;
		}
	}
}
