package com.pelnetro.ucap.version.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class VersionResource {
	
	private Map<String,String> versionInfo;

	private String errorMessage;
	
	private String lostMessage;
	
	/**
	 * 添加版本信息
	 * @param versionNum 版本号
	 * @param versionStatus 状态
	 */
	public void addVersionInfo(String versionNum,String versionStatus){
		if(versionInfo == null){
			versionInfo = new LinkedHashMap<String,String>();
		}
		versionInfo.put(versionNum,versionStatus);
	}
	
	/**
	 * 获取错误信息
	 * @return
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	/**
	 * 设置错误信息
	 * @param errorMessage
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	/**
	 * 获取版本信息
	 * @return
	 */
	public Map<String, String> getVersionInfo() {
		return versionInfo;
	}
	/**
	 * 设置版本信息
	 * @param versionInfo
	 */
	public void setVersionInfo(Map<String, String> versionInfo) {
		this.versionInfo = versionInfo;
	}
	/**
	 * 获取丢包信息
	 * @return
	 */
	public String getLostMessage() {
		return lostMessage;
	}
	/**
	 * 设置丢包信息
	 * @param lostMessage
	 */
	public void setLostMessage(String lostMessage) {
		this.lostMessage = lostMessage;
	}
}
