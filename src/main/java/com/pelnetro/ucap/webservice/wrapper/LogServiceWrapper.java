/*
 * Reads log-storage settings from ucapLog.properties under WEB-INF/classes: the save mode and the
 * web service addresses for login, operate and authorize logs. Each static method rebuilds the
 * file path from EnvironmentUtil's WEB-INF path, gets a PropertyBase for it and reads one key, so
 * the class keeps no state of its own. isSaveByWebservice and isSaveLocal both interpret the value
 * returned by getSaveMode.
 */
package com.pelnetro.ucap.webservice.wrapper;

import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.PropertyBase;

import java.io.File;

public class LogServiceWrapper {
	/**
	 * File name appended to WEB-INF/classes by every getter below.
	 */
	public static final String UCAPLOG_PROPERTIES = "ucapLog.properties";
	public static final String USER_TYPE_ADMIN = "1";
	public static final String USER_TYPE_COMMONUSER = "0";
	/**
	 * 判断日志是否利用webservice保存至审计子系统
	 * @return
	 */
	public static boolean isSaveByWebservice() {
		// Result stays false unless the trimmed mode is "1" or "2". A null mode, "0" or any other
		// value gives false, and " 2 " counts as "2".
		boolean result = false;
		String saveMode = getSaveMode();
		if(saveMode!=null) {
			if(saveMode.trim().equals("1")) {
				result = true;
			} else if(saveMode.trim().equals("2")) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 判断日志是否利用UCAP平台进行保存
	 * @return
	 */
	public static boolean isSaveLocal() {
		// Result starts true, and only a trimmed mode of "1" turns it off, so null, "0", "2" and
		// unknown values all keep local saving. For example, mode "2" makes both this method and
		// isSaveByWebservice return true.
		boolean result = true;
		String saveMode = getSaveMode();
		if(saveMode != null) {
			if(saveMode.trim().equals("1")) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * 获取日志记录模式
	 * 		0：只保存在业务系统
	 * 		1：只保存在审计系统
	 * 		2：同时保存在业务系统和审计系统
	 * @return
	 */
	public static String getSaveMode() {
		EnvironmentUtil eu = EnvironmentUtil.getInstance();
		// The properties file under WEB-INF/classes is located again on every call, and every
		// getter here builds the same path.
		String propertyFilePath = eu.getWebInfPath()+File.separator+"classes"+File.separator+UCAPLOG_PROPERTIES;
		PropertyBase pb = PropertyBase.getInstance(propertyFilePath);
		// The value is returned untrimmed, so the two checks above trim it themselves before
		// comparing.
		return pb.getValue("ucapLogSaveMode");
	}
	
	/**
	 * 根据用户的类型获取相对应的登录日志的webservice客户端发布的地址
	 * @param userType
	 * @return
	 */
	public static String getLoginLogWebService(String userType) {
		String webServiceUrl = null;
		EnvironmentUtil eu = EnvironmentUtil.getInstance();
		String propertyFilePath = eu.getWebInfPath()+File.separator+"classes"+File.separator+UCAPLOG_PROPERTIES;
		PropertyBase pb = PropertyBase.getInstance(propertyFilePath);
		// Only USER_TYPE_ADMIN ("1") selects the admin address. A null or any other user type gets
		// the common-user address.
		if(userType!=null&&userType.equals(USER_TYPE_ADMIN)) {
			webServiceUrl = pb.getValue("admin_loginLog_Save_Webservice");
		} else {
			webServiceUrl = pb.getValue("commonUser_loginLog_Save_Webservice");
		}
		return webServiceUrl;
	}
	
	/**
	 * 根据用户的类型获取相对应的操作日志的webservice客户端发布的地址
	 * @param userType
	 * @return
	 */
	public static String getOperateLogWebService(String userType) {
		String webServiceUrl = null;
		EnvironmentUtil eu = EnvironmentUtil.getInstance();
		String propertyFilePath = eu.getWebInfPath()+File.separator+"classes"+File.separator+UCAPLOG_PROPERTIES;
		PropertyBase pb = PropertyBase.getInstance(propertyFilePath);
		if(userType!=null&&userType.equals(USER_TYPE_ADMIN)) {
			webServiceUrl = pb.getValue("admin_operateLog_Save_Webservice");
		} else {
			webServiceUrl = pb.getValue("commonUser_operateLog_Save_Webservice");
		}
		return webServiceUrl;
	}
	
	/**
	 * 获取授权日志的webservice客户端发布的地址
	 * @return
	 */
	public static String getAuthorizeLogWebService() {
		String webServiceUrl = null;
		EnvironmentUtil eu = EnvironmentUtil.getInstance();
		String propertyFilePath = eu.getWebInfPath()+File.separator+"classes"+File.separator+UCAPLOG_PROPERTIES;
		PropertyBase pb = PropertyBase.getInstance(propertyFilePath);
		// Authorize logs have only an admin address key, so no user type is taken.
		webServiceUrl = pb.getValue("admin_authorizeLog_Save_Webservice");
		return webServiceUrl;
	}
	
	
	/**
	 * 获取获取审计配置信息的webservice服务端地址
	 * @return WebService地址
	 */
	public static String getAuditConfigService(){
		String webServiceUrl = null;
		EnvironmentUtil eu = EnvironmentUtil.getInstance();
		String propertyFilePath = eu.getWebInfPath()+File.separator+"classes"+File.separator+UCAPLOG_PROPERTIES;
		PropertyBase pb = PropertyBase.getInstance(propertyFilePath);
		// This reads the admin_authorizeLog_Save_Webservice key, so it returns the same value as
		// getAuthorizeLogWebService.
		webServiceUrl = pb.getValue("admin_authorizeLog_Save_Webservice");
		return webServiceUrl;
	}
	
}
