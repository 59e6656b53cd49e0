/*
 * Carries the result of a login. It holds the server-side session plus the message number, error
 * text, available apps and styles, last used app and style, and schemes, which are shown to the
 * login page. Because it implements JSONString, json-lib calls toJSONString instead of reading
 * bean properties. That keeps the session out of the output while the other fields are written
 * under fixed keys.
 */
package com.pelnetro.ucap.web.login;

import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.scheme.Scheme;
import com.pelnetro.ucap.platform.cache.style.Style;
import com.pelnetro.ucap.session.Session;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONString;

/**
 * 登录结果。以json返回登录页面：消息号、错误信息、可选应用、最后使用的应用及样式、样式列表和方案；
 * 会话对象只在服务端使用，不输出到json
 */
public class LoginResult implements JSONString {

	/**
	 * 登录成功后的会话，失败时为null
	 */
	private Session session;
	/**
	 * 提示信息号（对应提示表的tip_num）
	 */
	private String msgNum;
	/**
	 * 错误信息
	 */
	private String errorMsg;
	/**
	 * 供选择的应用
	 */
	private List<App> appList;
	/**
	 * 最后使用的应用
	 */
	private String lastApp;
	/**
	 * 最后使用的样式
	 */
	private String lastStyle;
	/**
	 * 样式列表
	 */
	private List<Style> styleList;
	/**
	 * 方案
	 */
	private List<Scheme> scheme;

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public String getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public List<App> getAppList() {
		return appList;
	}

	public void setAppList(List<App> appList) {
		this.appList = appList;
	}

	public String getLastApp() {
		return lastApp;
	}

	public void setLastApp(String lastApp) {
		this.lastApp = lastApp;
	}

	public String getLastStyle() {
		return lastStyle;
	}

	public void setLastStyle(String lastStyle) {
		this.lastStyle = lastStyle;
	}

	public List<Style> getStyleList() {
		return styleList;
	}

	public void setStyleList(List<Style> styleList) {
		this.styleList = styleList;
	}

	public List<Scheme> getScheme() {
		return scheme;
	}

	public void setScheme(List<Scheme> scheme) {
		this.scheme = scheme;
	}

	/**
	 * JSONObject.fromObject(loginResult)时调用：输出除session以外的属性，
	 * 空字符串属性为""，空列表为[]
	 */
	public String toJSONString() {
		JSONObject json = new JSONObject();
		// Every string key is always present, so the page never has to test for a missing key; a
		// successful login with no error text gives "errorMsg": "".
		json.put("msgNum", msgNum == null ? "" : msgNum);
		json.put("errorMsg", errorMsg == null ? "" : errorMsg);
		// Each list element (App, Style or Scheme) is serialised by JSONArray.fromObject using
		// json-lib's bean rules; a non-null empty list also gives [].
		json.put("appList", appList == null ? new JSONArray() : JSONArray.fromObject(appList));
		json.put("lastApp", lastApp == null ? "" : lastApp);
		json.put("lastStyle", lastStyle == null ? "" : lastStyle);
		json.put("styleList", styleList == null ? new JSONArray() : JSONArray.fromObject(styleList));
		json.put("scheme", scheme == null ? new JSONArray() : JSONArray.fromObject(scheme));
		// The output always has exactly seven keys, whatever is set; getSession is the only way to
		// reach the session.
		return json.toString();
	}
}
