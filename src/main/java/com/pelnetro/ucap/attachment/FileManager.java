/*
 * Serves attachments for download from a disk file or a stream, writes a request body to a file,
 * strips paths from names and deletes directories. Both download methods go through writeFile,
 * which sets the content type, writes an attachment Content-Disposition with a URL-encoded name,
 * and copies the stream to the response. Errors are logged rather than thrown. Only updateFile
 * returns a failure to its caller, as false.
 */
package com.pelnetro.ucap.attachment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: 附件文件操作</p>
 * <p>Description:附件在服务器磁盘上的读写、下载与删除 </p>
 */
public class FileManager {

	private static final Log LOG = LogFactory.getLog(FileManager.class);

	/** 拼接路径用的分隔符 */
	public static final String FILESEQ = File.separator;

	/**
	 * 把服务器上的文件作为附件下载
	 * @param fileName 下载时显示的文件名
	 * @param filePath 服务器上文件的完整路径
	 * @param resp
	 */
	public static void downFile(String fileName, String filePath, HttpServletResponse resp) {
		File file = new File(filePath);
		// A directory or a missing path fails isFile and gets a 404 before any header is set.
		if (!file.isFile()) {
			LOG.error("附件文件不存在:" + filePath);
			try {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			} catch (IOException e) {
				LOG.error(e);
			}
			return;
		}
		// The content type comes from the path's extension through StreamFetcher, with
		// application/octet-stream as the last fallback.
		String contentType = new StreamFetcher(filePath, "").getStreamContentType();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The length is set from the file before the body is written.
			resp.setContentLength((int) file.length());
			writeFile(fileName, contentType, in, resp);
		} catch (IOException e) {
			LOG.error(e);
		} finally {
			// The file stream is closed here. writeFile only flushes the response stream.
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * 把数据库中的附件内容作为附件下载
	 * @param fileName 下载时显示的文件名
	 * @param contentType 内容类型
	 * @param in 附件内容
	 * @param resp
	 */
	public static void downFile(String fileName, String contentType, InputStream in, HttpServletResponse resp) {
		try {
			writeFile(fileName, contentType, in, resp);
		} catch (IOException e) {
			LOG.error(e);
		} finally {
			// The caller hands the stream over: it is closed here whether or not writing
			// succeeded.
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * 设置下载响应头并输出内容
	 */
	private static void writeFile(String fileName, String contentType, InputStream in, HttpServletResponse resp)
			throws IOException {
		resp.setContentType(StringUtils.isEmpty(contentType) ? "application/octet-stream" : contentType);
		String name = encodeFileName(fileName);
		// The same encoded name fills both filename and filename*, so a b.txt becomes a%20b.txt in
		// each.
		resp.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"; filename*=UTF-8''" + name);
		OutputStream out = resp.getOutputStream();
		IOUtils.copy(in, out);
		out.flush();
	}

	/**
	 * 文件名按UTF-8做URL编码，空格编码为%20
	 */
	private static String encodeFileName(String fileName) {
		// An empty or null name gives an empty filename in the header.
		if (StringUtils.isEmpty(fileName)) {
			return "";
		}
		try {
			// URLEncoder writes a space as +, which is then turned into %20. A literal + was
			// already encoded as %2B, so it is not affected. Java always supports UTF-8, so the
			// fallback branch is practically never taken.
			return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return fileName;
		}
	}

	/**
	 * 把请求中上传的内容写入文件
	 * @param fileName 目标文件完整路径
	 * @param req 请求体即文件内容
	 * @return 写入成功返回true
	 */
	public static boolean updateFile(String fileName, HttpServletRequest req) {
		File file = new File(fileName);
		// Missing parent directories are created first. A bare file name has no parent, so this
		// step is skipped.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = req.getInputStream();
			out = new FileOutputStream(file);
			// The whole raw request body is written as the file content, with no multipart
			// parsing.
			IOUtils.copy(in, out);
			out.flush();
			return true;
		} catch (IOException e) {
			LOG.error(e);
			return false;
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * 取存储用的文件名：去掉路径，只保留最后一个分隔符(\或/)之后的文件名
	 * @param storedName 带路径的文件名
	 * @return 文件名
	 */
	public static String getFileName(String storedName) {
		if (storedName == null) {
			return null;
		}
		// Works with either separator on any platform. a\b/c.txt gives c.txt, and a name without
		// separators comes back unchanged.
		int pos = Math.max(storedName.lastIndexOf('\\'), storedName.lastIndexOf('/'));
		return pos > -1 ? storedName.substring(pos + 1) : storedName;
	}

	/**
	 * 递归删除目录
	 * @param path 目录路径
	 */
	public static void deleteDir(String path) {
		if (StringUtils.isEmpty(path)) {
			return;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			return;
		}
		try {
			// forceDelete removes a single file or a whole directory tree. A failure is logged and
			// the method returns normally.
			FileUtils.forceDelete(dir);
		} catch (IOException e) {
			LOG.error(e);
		}
	}
}
