package com.pelnetro.ucap.webservice.service;

import com.pelnetro.ucap.pattern.bean.BizHead;
import com.pelnetro.ucap.pattern.bean.Head;
import com.pelnetro.ucap.webservice.authority.AuthorityManager;
import com.pelnetro.ucap.webservice.log.LogManager;

public class AuthorityService {

	/**
	 * 获取角色信息
	 * @return
	 */
	public String getRole(){
		return null;
	}
	
	/**
	 * 获取岗位信息
	 * @return
	 */
	public String getPost(){
		return null;
	}
	
	/**
	 * 获取用户和岗位关系信息
	 * @return
	 */
	public String getUserPost(){
		return null;
	}
	
	/**
	 * 获取岗位和角色关系信息
	 * @return
	 */
	public String getPostRole(){
		return null;
	}

	/**
	 * 获取业务权限信息
	 * @return
	 */
	public String getBusinessPermission(){
		return null;
	}
	
	/**
	 * 获取数据权限信息
	 * @return
	 */
	public String getDataPermission(){
		return null;
	}
	
	/**
	 * 同步角色信息
	 * @param xml
	 * @return
	 */
	public String syncRole(String xml) {
		//直接调用Manager类
		AuthorityManager am = new AuthorityManager();
		return am.syncRole(xml);
	}

	/**
	 * 同步岗位信息
	 * @param xml
	 * @return
	 */
	public String syncPost(String xml) {
		return LogManager.getResultXml("0", "返回成功", new Head(), new BizHead());
	}

	/**
	 * 同步业务权限信息
	 * @param xml
	 * @return
	 */
	public String syncBusinessPermission(String xml) {
		//直接调用Manager类
		AuthorityManager am = new AuthorityManager();
		return am.syncBusinessPermission(xml);
	}

	/**
	 * 同步数据权限信息
	 * @param xml
	 * @return
	 */
	public String syncDataPermission(String xml) {
		//直接调用Manager类
		AuthorityManager am = new AuthorityManager();
		return am.syncDataPermission(xml);
	}

	/**
	 * 同步用户角色信息
	 * @param xml
	 * @return
	 */
	public String syncUserRole(String xml) {
		//直接调用Manager类
		AuthorityManager am = new AuthorityManager();
		return am.syncUserRole(xml);
	}

	/**
	 * 同步用户岗位信息
	 * @param xml
	 * @return
	 */
	public String syncUserPost(String xml) {
		return LogManager.getResultXml("0", "返回成功", new Head(), new BizHead());
	}

	/**
	 * 同步岗位角色信息
	 * @param xml
	 * @return
	 */
	public String syncPostRole(String xml) {
		return LogManager.getResultXml("0", "返回成功", new Head(), new BizHead());
	}

	/**
	 * 同步用户业务权限信息
	 * @param xml
	 * @return
	 */
	public String syncUserBusinessPermission(String xml) {
		return LogManager.getResultXml("0", "返回成功", new Head(), new BizHead());
	}

	/**
	 * 同步用户数据权限信息
	 * @param xml
	 * @return
	 */
	public String syncUserDataPermission(String xml) {
		return LogManager.getResultXml("0", "返回成功", new Head(), new BizHead());
	}

	/**
	 * 同步岗位业务权限信息
	 * @param xml
	 * @return
	 */
	public String syncPostBusinessPermission(String xml) {
		return LogManager.getResultXml("0", "返回成功", new Head(), new BizHead());
	}

	/**
	 * 同步岗位数据权限信息
	 * @param xml
	 * @return
	 */
	public String syncPostDataPermission(String xml) {
		return LogManager.getResultXml("0", "返回成功", new Head(), new BizHead());
	}

}
