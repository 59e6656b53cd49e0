/*
 * Holds a detached copy of one HTTP request for platform code: parameters, lower-cased headers,
 * body text, addresses, URL and the platform Session. The package-private setters are filled by
 * UcapRequestWebManager in the same package, while attributes and the body text can also be set
 * from outside. Lookups are plain map reads, and an object that was never filled returns null or
 * 0.
 */
package com.pelnetro.ucap.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.pelnetro.ucap.session.Session;

/**
 * 平台请求对象：由UcapRequestWebManager从HttpServletRequest复制得到，
 * 保存请求参数、请求体文本、地址信息及平台会话
 */
public class UcapRequest implements Serializable {

	/**
	 * The class implements Serializable, and this fixed ID keeps the serialized form of its fields
	 * recognised.
	 */
	private static final long serialVersionUID = 1L;

	/** 请求参数 */
	private Map<String, String[]> parameters = new HashMap<String, String[]>();

	/** 请求属性 */
	private Map<String, String> attributes = new HashMap<String, String>();

	/** 请求头(名称为小写) */
	private Map<String, String> headers = new HashMap<String, String>();

	/** 请求体文本 */
	private String inputStream;

	/**
	 * Holds whatever the servlet request reported, which is -1 when the length is unknown.
	 */
	private int contentLength;

	private String contextPath;

	private String localAddr;

	private int localPort;

	private String remoteAddr;

	private String remoteHost;

	private String requestURL;

	private Session session;

	/** 会话对象的JSON文本 */
	private String sessionJson;

	public UcapRequest() {
	}

	/**
	 * Only the first value of a repeated parameter is returned. A name that is missing or mapped
	 * to an empty array gives null.
	 */
	public String getParameter(String name) {
		String[] values = parameters.get(name);
		if (values == null || values.length == 0) {
			return null;
		}
		return values[0];
	}

	/**
	 * The map is stored as given, not copied, so later changes the caller makes to it are visible
	 * here.
	 */
	void setParameters(Map<String, String[]> parameters) {
		this.parameters = parameters;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/**
	 * 取请求头，名称不区分大小写
	 */
	String getHeader(String name) {
		// Lower-cases the name because the manager stores header names lower-cased. "Content-Type"
		// and "content-type" therefore find the same entry.
		return name == null ? null : headers.get(name.toLowerCase());
	}

	void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	/**
	 * @return 请求体文本
	 */
	public String getInputStream() {
		return inputStream;
	}

	public void setInputStream(String inputStream) {
		this.inputStream = inputStream;
	}

	public int getContentLength() {
		return contentLength;
	}

	void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public String getContextPath() {
		return contextPath;
	}

	void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public String getLocalAddr() {
		return localAddr;
	}

	void setLocalAddr(String localAddr) {
		this.localAddr = localAddr;
	}

	public int getLocalPort() {
		return localPort;
	}

	void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	public StringBuffer getRequestURL() {
		// Builds a new StringBuffer on each call, so a caller appending to it cannot change the
		// stored URL.
		return requestURL == null ? null : new StringBuffer(requestURL);
	}

	void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}

	public Session getSession() {
		return session;
	}

	/**
	 * 设置平台会话，参数为HttpSession中的"session"属性
	 * @param session Session对象或null
	 */
	public void setSession(Object session) {
		// Anything other than a Session or null fails here with ClassCastException.
		this.session = (Session) session;
	}

	public void setSessionJson(String sessionJson) {
		this.sessionJson = sessionJson;
	}
}
