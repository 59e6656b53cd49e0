package com.pelnetro.ucap.webservice.service;

import com.pelnetro.ucap.webservice.user.UserManager;

public class UserService {
	/**
	 * 获取用户信息
	 * @return
	 */
	public String getUser(){
		return null;
	}
	
	/**
	 * 获取机构信息
	 * @return
	 */
	public String getOrganization(){
		return null;
	}
	
	/**
	 * 同步用户信息
	 * @param xml
	 * @return 
	 */
	public String syncUser(String xml) {
		
		UserManager um = new UserManager();
		return um.saveUser(xml);
	}
	
	/**
	 * 同步机构信息
	 * @param xml
	 * @return
	 */
	public String syncOrganization(String xml) {
		UserManager um = new UserManager();
		return um.saveDept(xml);
	}
}
