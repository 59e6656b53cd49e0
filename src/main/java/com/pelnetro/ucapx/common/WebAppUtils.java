/*
 * Fetches the platform Session stored under Session.SESSION_NAME in the HTTP session.
 * getSession(false) keeps the lookup from creating an HTTP session for a visitor who has none.
 */
package com.pelnetro.ucapx.common;

import com.pelnetro.ucap.session.Session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Web应用工具类
 */
public class WebAppUtils {

	/**
	 * 获取当前登录用户的平台会话对象
	 * 
	 * @param request 请求
	 * @return 平台会话，未登录时为null
	 */
	public static Session getSession(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		HttpSession httpSession = request.getSession(false);
		if (httpSession == null) {
			return null;
		}
		return (Session) httpSession.getAttribute(Session.SESSION_NAME);
	}
}
