package com.pelnetro.ucap.webservice.service;

import com.pelnetro.ucap.webservice.log.LogManager;

public class LogServices {
	/**
	 * 获得用户登录日志
	 * @param xmlStr
	 * @return
	 */
	public String getCommonUserLoginLog(String xmlStr) throws Exception{
		LogManager logManager = new LogManager();
		return logManager.getLog(xmlStr,
				0, "2");
	}
	/**
	 * 获得管理员登录日志
	 * @param xmlStr
	 * @return
	 */
	public String getAdminLoginLog(String xmlStr) throws Exception{
		LogManager logManager = new LogManager();
		return logManager.getLog(xmlStr,
				0, "1");
	}

	/**
	 * 获得用户操作日志
	 * @param xmlStr
	 * @return
	 */
	public String getCommonUserOperLog(String xmlStr) throws Exception {
		LogManager logManager = new LogManager();
		return logManager.getLog(xmlStr,
				1, "2");
	}
	/**
	 * 获得管理员操作日志
	 * @param xmlStr
	 * @return
	 */
	public String getAdminOperLog(String xmlStr) throws Exception{
		LogManager logManager = new LogManager();
		return logManager.getLog(xmlStr,
				1, "1");
	}
	/**
	 * 获得用户授权日志
	 * @param xmlStr
	 * @return
	 */
	public String getCommonUserAuthorizeLog(String xmlStr) throws Exception {
		LogManager logManager = new LogManager();
		return logManager.getLog(xmlStr,
				2, "2");
	}
	/**
	 * 获得管理员授权日志
	 * @param xmlStr
	 * @return
	 */
	public String getAdminAuthorizeLog(String xmlStr) throws Exception{
		LogManager logManager = new LogManager();
		return logManager.getLog(xmlStr,
				2, "1");
	}
	/**
	 * 删除用户登录日志
	 * @param xmlStr
	 * @return
	 */
	public String deleteCommonUserLoginLog(String xmlStr) {
		LogManager logManager = new LogManager();
		return logManager.deleteLog(xmlStr,
				0);
	}
	/**
	 * 删除管理员登录日志
	 * @param xmlStr
	 * @return
	 */
	public String deleteAdminLoginLog(String xmlStr){
		LogManager logManager = new LogManager();
		return logManager.deleteLog(xmlStr,
				0);
	}

	/**
	 * 删除用户操作日志
	 * @param xmlStr
	 * @return
	 */
	public String deleteCommonUserOperLog(String xmlStr) {
		LogManager logManager = new LogManager();
		return logManager.deleteLog(xmlStr,
				1);
	}
	/**
	 * 删除管理员操作日志
	 * @param xmlStr
	 * @return
	 */
	public String deleteAdminOperLog(String xmlStr){
		LogManager logManager = new LogManager();
		return logManager.deleteLog(xmlStr,
				1);
	}
	/**
	 * 删除用户授权日志
	 * @param xmlStr
	 * @return
	 */
	public String deleteCommconUserAuthorizeLog(String xmlStr) {
		LogManager logManager = new LogManager();
		return logManager.deleteLog(xmlStr,
				2);
	}
	/**
	 * 删除管理员授权日志
	 * @param xmlStr
	 * @return
	 */
	public String deleteAdminAuthorizeLog(String xmlStr){
		LogManager logManager = new LogManager();
		return logManager.deleteLog(xmlStr,
				2);
	}

}
