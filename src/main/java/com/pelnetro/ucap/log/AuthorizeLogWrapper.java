/*
 * Builds AuthorizeLog records from the current Session, filling id, IP, time, user, departments,
 * browser and OS from the session and its request. The five-argument genOperateLog takes the app
 * from session.getApp().getPunid() and delegates to the six-argument one; the eight-argument one
 * also sets content, app name and a user type code. The six- and eight-argument overloads return
 * null for a null session.
 */
package com.pelnetro.ucap.log;

import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.BrowserUtil;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.IpUtil;
import com.pelnetro.ucap.util.OsUtil;
import com.pelnetro.ucap.util.UNIDGenerate;

/**
 * 权限授权日志
 *
 */
public class AuthorizeLogWrapper {

	/**
	 * 生成一个授权日志对象，所属应用取当前应用的上级ID
	 * @param session 用户session
	 * @param authorizeObject 授权对象
	 * @param authorizeName 授权对象名称
	 * @param authorizeSubject 被授权的主体
	 * @return 授权日志对象
	 */
	public static AuthorizeLog genOperateLog(Session session, String authorizeObject, String authorizeName,
			String authorizeResult, String authorizeSubject) {
		// session is dereferenced here before the delegate's null check, so this overload needs a
		// non-null session.
		return genOperateLog(session, authorizeObject, authorizeName, authorizeResult, authorizeSubject,
				session.getApp().getPunid());
	}

	/**
	 * 生成一个授权日志对象
	 * @param session 用户session
	 * @param authorizeObject 授权对象
	 * @param authorizeName 授权对象名称
	 * @param authorizeSubject 被授权的主体
	 * @return 授权日志对象
	 */
	public static AuthorizeLog genOperateLog(Session session, String authorizeObject, String authorizeName,
			String authorizeContent, String authorizeSubject,String appUnid,String authorizeResult,String appName) {
		// A null session returns null before any session data is read.
		AuthorizeLog al = null;
		if (session == null) {
			return al;
		}
		al = new AuthorizeLog();
		UNIDGenerate ug = new UNIDGenerate();
		al.setUnid(ug.getUnid());
		al.setIp(IpUtil.getLocalIP(session.getRequest()));
		al.setTime(DateTime.getNowDateTime());
		// This overload records the user's unid, while the six-argument one records the user's
		// name.
		al.setUser(session.getUser().getUnid());
		al.setDept(session.getUser().getDepts());
		al.setBrowser(BrowserUtil.getBrowser(session.getRequest()));
		al.setOs(OsUtil.getOS(session.getRequest()));
		al.setBelongToApp(appUnid);
		al.setBelongToAppCn(appName);
		al.setAuthorizeObject(authorizeObject);
		al.setAuthorizeName(authorizeName);
		al.setAuthorizeContent(authorizeContent);
		al.setAuthorizeSubject(authorizeSubject);

		// 按用户状态换算用户类型
		int userStatus=session.getUser().getUserStatus();
		String userType="";
		// Status 1 maps to "1", 4 to "2" and 5 to "3"; any other status, including 0, gives "0".
		switch (userStatus) {
			case 1:
				userType="1";
				break;
			case 4:
				userType="2";
				break;
			case 5:
				userType="3";
				break;
			default:
				userType="0";
				break;
		}
		al.setUserType(userType);
		// Unlike the six-argument overload, both the content and the result are stored here.
		al.setAuthorizeResult(authorizeResult);

		return al;
	}

	/**
	 * 生成一个授权日志对象
	 * @param session 用户session
	 * @param authorizeObject 授权对象
	 * @param authorizeName 授权对象名称
	 * @param authorizeSubject 被授权的主体
	 * @return 授权日志对象
	 */
	public static AuthorizeLog genOperateLog(Session session, String authorizeObject, String authorizeName,
			String authorizeResult, String authorizeSubject, String appUnid) {
		AuthorizeLog al = null;
		if (session == null) {
			return al;
		}
		al = new AuthorizeLog();
		UNIDGenerate ug = new UNIDGenerate();
		al.setUnid(ug.getUnid());
		al.setIp(IpUtil.getLocalIP(session.getRequest()));
		al.setTime(DateTime.getNowDateTime());
		al.setUser(session.getUser().getName());
		al.setDept(session.getUser().getDepts());
		al.setBrowser(BrowserUtil.getBrowser(session.getRequest()));
		al.setOs(OsUtil.getOS(session.getRequest()));
		al.setBelongToApp(appUnid);
		al.setAuthorizeObject(authorizeObject);
		al.setAuthorizeName(authorizeName);
		al.setAuthorizeResult(authorizeResult);
		al.setAuthorizeSubject(authorizeSubject);

		return al;
	}

}
