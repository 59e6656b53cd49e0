/*
 * Maps a file name's extension to a MIME type in three steps. It tries a fixed table first, then
 * the JDK file name map, then the caller's default or application/octet-stream.
 * FileManager.downFile calls it with an empty default.
 */
package com.pelnetro.ucap.attachment;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * <p>Title: 附件内容类型</p>
 * <p>Description:根据文件扩展名得到下载时使用的内容类型(MIME) </p>
 */
public class StreamFetcher {

	/** 扩展名与内容类型的对应 */
	private static final Map<String, String> CONTENT_TYPES = new HashMap<String, String>();

	static {
		// Keys must be lower case, because the extension is lower-cased before lookup. These
		// entries take precedence over the JDK map.
		CONTENT_TYPES.put("doc", "application/msword");
		CONTENT_TYPES.put("dot", "application/msword");
		CONTENT_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		CONTENT_TYPES.put("xls", "application/vnd.ms-excel");
		CONTENT_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		CONTENT_TYPES.put("ppt", "application/vnd.ms-powerpoint");
		CONTENT_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		CONTENT_TYPES.put("wps", "application/vnd.ms-works");
		CONTENT_TYPES.put("pdf", "application/pdf");
		CONTENT_TYPES.put("rtf", "application/rtf");
		CONTENT_TYPES.put("mht", "message/rfc822");
		CONTENT_TYPES.put("mhtml", "message/rfc822");
		CONTENT_TYPES.put("txt", "text/plain");
		CONTENT_TYPES.put("htm", "text/html");
		CONTENT_TYPES.put("html", "text/html");
		CONTENT_TYPES.put("xml", "text/xml");
		CONTENT_TYPES.put("gif", "image/gif");
		CONTENT_TYPES.put("jpg", "image/jpeg");
		CONTENT_TYPES.put("jpeg", "image/jpeg");
		CONTENT_TYPES.put("png", "image/png");
		CONTENT_TYPES.put("bmp", "image/bmp");
		CONTENT_TYPES.put("tif", "image/tiff");
		CONTENT_TYPES.put("tiff", "image/tiff");
		CONTENT_TYPES.put("zip", "application/zip");
		CONTENT_TYPES.put("rar", "application/x-rar-compressed");
		CONTENT_TYPES.put("mp3", "audio/mpeg");
		CONTENT_TYPES.put("wav", "audio/x-wav");
		CONTENT_TYPES.put("avi", "video/x-msvideo");
		CONTENT_TYPES.put("mp4", "video/mp4");
	}

	/** 文件路径或文件名 */
	private String fileName;

	/** 无法识别扩展名时使用的内容类型，空时为application/octet-stream */
	private String defaultType;

	/**
	 * @param fileName 文件路径或文件名
	 * @param defaultType 无法识别扩展名时使用的内容类型，可为空串
	 */
	public StreamFetcher(String fileName, String defaultType) {
		this.fileName = fileName;
		this.defaultType = defaultType;
	}

	/**
	 * 根据文件扩展名取内容类型
	 * @return 内容类型
	 */
	public String getStreamContentType() {
		// Takes the text after the last dot, lower-cased: C:/docs/Report.PDF gives pdf and so
		// application/pdf. A null name, or one without a dot, gives an empty extension.
		String ext = StringUtils.substringAfterLast(StringUtils.defaultString(fileName), ".").toLowerCase();
		String type = CONTENT_TYPES.get(ext);
		// The JDK map is consulted only for a non-empty extension, using a name built from a. plus
		// that extension.
		if (type == null && ext.length() > 0) {
			type = URLConnection.getFileNameMap().getContentTypeFor("a." + ext);
		}
		if (type == null) {
			// A null or empty default falls back to application/octet-stream.
			type = StringUtils.isEmpty(defaultType) ? "application/octet-stream" : defaultType;
		}
		return type;
	}
}
