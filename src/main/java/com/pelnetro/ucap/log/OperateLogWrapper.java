/*
 * Builds OperateLog objects from the current Session. Each one gets a fresh unid, the current
 * time, the request's IP, browser and OS, and the session user's unid and departments, and then
 * the caller's operation fields are copied in. The three genOperateLog overloads differ in
 * parameter order and coverage. The six-argument form takes the app from the session, the
 * seven-argument form from appUnid, and the five-argument form sets neither content nor user type.
 * Each returns null for a null session.
 */
package com.pelnetro.ucap.log;

import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.BrowserUtil;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.IpUtil;
import com.pelnetro.ucap.util.OsUtil;
import com.pelnetro.ucap.util.UNIDGenerate;

/**
 * 操作日志对象生成工具类
 */

public class OperateLogWrapper {

	/**
	 * The parameters here run content, unid, result, while the five-argument form takes result
	 * before unid, so positional arguments don't carry over between the forms.
	 */
	public static OperateLog genOperateLog(Session session, String operObject,
			String operName, String operContent, String operUnid,
			String operResult) {
		OperateLog ol = null;
		// Only the session itself is checked. A session whose user or app is null throws
		// NullPointerException below.
		if (session == null) {
			return ol;
		}
		ol = new OperateLog();
		UNIDGenerate ug = new UNIDGenerate();
		ol.setUnid(ug.getUnid());
		ol.setIp(IpUtil.getLocalIP(session.getRequest()));
		ol.setTime(DateTime.getNowDateTime());
		ol.setUser(session.getUser().getUnid());
		ol.setDept(session.getUser().getDepts());
		ol.setBrowser(BrowserUtil.getBrowser(session.getRequest()));
		ol.setOs(OsUtil.getOS(session.getRequest()));
		ol.setBelongToApp(session.getApp().getPunid());
		ol.setOperObject(operObject);
		ol.setOperName(operName);
		ol.setOperResult(operResult);
		ol.setOperUnid(operUnid);
		ol.setOperContent(operContent);
		// 根据用户状态确定用户类型
		int userStatus = session.getUser().getUserStatus();
		String userType = "";
		// Status 1 maps to "1", 4 to "2", 5 to "3", and any other value to "0"; for example,
		// status 4 stores user type 2.
		switch (userStatus) {
		case 1:
			userType = "1";
			break;
		case 4:
			userType = "2";
			break;
		case 5:
			userType = "3";
			break;
		default:
			userType = "0";
		}
		ol.setUserType(userType);
		return ol;
	}
	/**
	 * 
	 * 创建操作日志信息
	 * @param session			session
	 * @param operObject		日志操作类型
	 * @param operName			操作名称
	 * @param operContent		操作内容
	 * @param operUnid			操作主键
	 * @param operResult		操作结果
	 * @param appUnid			所属应用主键
	 * @return					返回操作日志对象
	 */
	public static OperateLog genOperateLog(Session session, String operObject,
			String operName, String operContent, String operUnid,
			String operResult,String appUnid) {
		OperateLog ol = null;
		if (session == null) {
			return ol;
		}
		ol = new OperateLog();
		UNIDGenerate ug = new UNIDGenerate();
		ol.setUnid(ug.getUnid());
		ol.setIp(IpUtil.getLocalIP(session.getRequest()));
		ol.setTime(DateTime.getNowDateTime());
		ol.setUser(session.getUser().getUnid());
		ol.setDept(session.getUser().getDepts());
		ol.setBrowser(BrowserUtil.getBrowser(session.getRequest()));
		ol.setOs(OsUtil.getOS(session.getRequest()));
		// The app comes from the caller rather than session.getApp(), so this form never reads the
		// session's app.
		ol.setBelongToApp(appUnid);
		ol.setOperObject(operObject);
		ol.setOperName(operName);
		ol.setOperResult(operResult);
		ol.setOperUnid(operUnid);
		ol.setOperContent(operContent);
		// 根据用户状态确定用户类型
		int userStatus = session.getUser().getUserStatus();
		String userType = "";
		switch (userStatus) {
		case 1:
			userType = "1";
			break;
		case 4:
			userType = "2";
			break;
		case 5:
			userType = "3";
			break;
		default:
			userType = "0";
		}
		ol.setUserType(userType);
		return ol;
	}

	/**
	 * Sets neither operContent nor userType, so both keep whatever a new OperateLog starts with.
	 */
	public static OperateLog genOperateLog(Session session, String operObject,
			String operName, String operResult, String operUnid) {
		OperateLog ol = null;

		if (session == null) {
			return ol;
		}

		ol = new OperateLog();
		UNIDGenerate ug = new UNIDGenerate();
		ol.setUnid(ug.getUnid());
		ol.setIp(IpUtil.getLocalIP(session.getRequest()));
		ol.setTime(DateTime.getNowDateTime());
		ol.setUser(session.getUser().getUnid());
		ol.setDept(session.getUser().getDepts());
		ol.setBrowser(BrowserUtil.getBrowser(session.getRequest()));
		ol.setOs(OsUtil.getOS(session.getRequest()));
		ol.setBelongToApp(session.getApp().getPunid());
		ol.setOperObject(operObject);
		ol.setOperName(operName);
		ol.setOperResult(operResult);
		ol.setOperUnid(operUnid);
		return ol;
	}
}
