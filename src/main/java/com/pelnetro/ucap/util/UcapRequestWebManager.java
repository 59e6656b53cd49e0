/*
 * Copies an HttpServletRequest into a UcapRequest. It settles the encoding first, then reads
 * parameters, headers, body text and address data, and finally picks up the platform session. The
 * order matters because the character encoding affects parameter decoding only if it is set before
 * the parameters are parsed. readBody also declines multipart bodies, leaving them for upload
 * handling.
 */
package com.pelnetro.ucap.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 将HttpServletRequest转换为UcapRequest
 */
public class UcapRequestWebManager {

	private static final Log LOG = LogFactory.getLog(UcapRequestWebManager.class);

	private static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * 转换请求，编码取请求自身的编码，未指定时为UTF-8
	 */
	public static UcapRequest requestToUcap(HttpServletRequest request) {
		// A null encoding makes the overload fall back to the request's own encoding, then to
		// UTF-8.
		return requestToUcap(request, null);
	}

	/**
	 * 按指定编码转换请求(参数与请求体)
	 */
	@SuppressWarnings("unchecked")
	public static UcapRequest requestToUcap(HttpServletRequest request, String encoding) {
		String enc = encoding;
		// A blank encoding argument counts as absent.
		if (enc == null || enc.trim().length() == 0) {
			enc = request.getCharacterEncoding();
		}
		if (enc == null) {
			enc = DEFAULT_ENCODING;
		}
		try {
			// 只在参数尚未解析时起作用
			request.setCharacterEncoding(enc);
		} catch (UnsupportedEncodingException e) {
			LOG.error(e);
		}
		UcapRequest ucapRequest = new UcapRequest();
		// 先取参数，表单提交的请求体由容器解析为参数
		Map<String, String[]> params = new HashMap<String, String[]>();
		// Parameters are read before the body. For form posts, the container may already have
		// consumed the body into parameters, so the stored body text may then be empty.
		Map<String, String[]> map = request.getParameterMap();
		if (map != null) {
			// The container's map is copied into a new HashMap, and UcapRequest keeps that copy
			// rather than the container's map.
			params.putAll(map);
		}
		ucapRequest.setParameters(params);

		Map<String, String> headers = new HashMap<String, String>();
		Enumeration<String> names = request.getHeaderNames();
		while (names != null && names.hasMoreElements()) {
			String name = names.nextElement();
			// Names are lower-cased, and only the first value of a repeated header is kept. Names
			// differing only in case overwrite each other.
			headers.put(name.toLowerCase(), request.getHeader(name));
		}
		ucapRequest.setHeaders(headers);

		ucapRequest.setInputStream(readBody(request, enc));
		ucapRequest.setContentLength(request.getContentLength());
		ucapRequest.setContextPath(request.getContextPath());
		ucapRequest.setLocalAddr(request.getLocalAddr());
		ucapRequest.setLocalPort(request.getLocalPort());
		ucapRequest.setRemoteAddr(request.getRemoteAddr());
		ucapRequest.setRemoteHost(request.getRemoteHost());
		StringBuffer url = request.getRequestURL();
		ucapRequest.setRequestURL(url == null ? null : url.toString());
		// 平台会话取自HttpSession的"session"属性
		HttpSession httpSession = request.getSession(false);
		if (httpSession != null) {
			ucapRequest.setSession(httpSession.getAttribute("session"));
		}
		return ucapRequest;
	}

	/**
	 * 读取请求体文本；multipart请求留给上传组件读取
	 */
	private static String readBody(HttpServletRequest request, String encoding) {
		String contentType = request.getContentType();
		// Multipart bodies are left unread and stored as an empty string.
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
			return "";
		}
		InputStream in = null;
		try {
			in = request.getInputStream();
			if (in == null) {
				return "";
			}
			return IOUtils.toString(in, encoding);
		} catch (IOException e) {
			LOG.error(e);
			return "";
		} catch (IllegalStateException e) {
			// 已通过getReader读取过请求体
			return "";
		}
	}
}
