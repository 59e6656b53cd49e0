/*
 * Holds the per-login state: the user, request, style settings, current app and scheme, and the
 * user's PersonalSession. Sessions are created only through newSession, which builds and
 * initialises the PersonalSession before any setter can run; everything else is a plain accessor.
 */
package com.pelnetro.ucap.session;

import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.scheme.Scheme;
import com.pelnetro.ucap.platform.cache.style.Style;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.platform.cache.user.UserStyle;
import com.pelnetro.ucap.util.UcapRequest;

import java.io.Serializable;

/**
 * 用户会话管理对象
 */
public class Session implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String SESSION_NAME = "session";

	private User user;
	private UserStyle userStyle;
	private Style style;
	private UcapRequest request;
	private PersonalSession personalSession;

	/**
	 * Read by PersonalSession when it resolves the deptUnidsByUserRoleToCurSystem parameter.
	 */
	private App app;
	/**
	 * 标识URL授权标识符
	 */

	private Scheme scheme;

	@SuppressWarnings("unused")
	private Session() {

	}

	private Session(User u) {
		user = u;
	}

	/**
	 * Order matters here. PersonalSession copies the user at construction, and initLogin evaluates
	 * the login parameters immediately, so request, user style and app are still unset at that
	 * point. A later setUser also does not reach the PersonalSession.
	 */
	public static Session newSession(User u) {

		Session session = new Session(u);
		PersonalSession ps = new PersonalSession(session);
		ps.initLogin(session);
		session.setPersonalSession(ps);
		return session;
	}

	public UcapRequest getRequest() {
		return request;
	}

	public void setRequest(UcapRequest request) {
		this.request = request;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public UserStyle getUserStyle() {
		return userStyle;
	}

	public void setUserStyle(UserStyle userStyle) {
		this.userStyle = userStyle;
	}

	public PersonalSession getPersonalSession() {
		return personalSession;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public void setPersonalSession(PersonalSession personalSession) {
		this.personalSession = personalSession;
	}

	public App getApp() {
		return app;
	}

	public void setApp(App app) {
		this.app = app;
	}

	public Scheme getScheme() {
		return scheme;
	}

	public void setScheme(Scheme scheme) {
		this.scheme = scheme;
	}
}
