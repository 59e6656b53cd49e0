/*
 * Struts action that serves user-management console requests by dispatching on the request
 * parameter type. Login and logout are handled before any session check. Every other type needs
 * either a platform session or a UMCSession in the HTTP session; when only the platform session
 * exists, a UMCSession is built from its user and stored. Department, user, tree-select and role
 * requests go to per-type action classes, and their non-null result is written to the response as
 * a JSON string, while changePassword is handled here. execute returns null on every path, so all
 * output is written straight to the response.
 */
package com.pelnetro.ucap.umc.action;

import com.pelnetro.ucap.action.base.ExceptionResponse;
import com.pelnetro.ucap.encrypt.Encrypt;
import com.pelnetro.ucap.encrypt.EncryptFactory;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.platform.cache.user.UserManager;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.umc.bean.UMCLoginResult;
import com.pelnetro.ucap.umc.bean.UMCSession;
import com.pelnetro.ucap.umc.manager.UmcLoginManager;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.util.UcapRequestWebManager;
import com.opensymphony.xwork2.ActionSupport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;

public class UMCAction extends ActionSupport implements ServletRequestAware, ServletResponseAware{

	private static final long serialVersionUID = 1L;
	/**
	 * Set by Struts through setServletRequest before execute runs; the helper methods read it as
	 * well.
	 */
	private HttpServletRequest request;
	private HttpServletResponse response;
	
	public String execute() throws Exception {
		UcapRequest ucapRequest = UcapRequestWebManager.requestToUcap(request);
		String type = ucapRequest.getParameter("type");
		// A request without type gets no response body at all.
		if(type==null){
			return null;
		}
		if("umcLogin".equals(type)){
			umcLogin(ucapRequest);
			return null;
		}
		if("umcLogout".equals(type)){
			umcLogout(ucapRequest);
			return null;
		}
		
		//判断session是否，一般情况下是前台出问题
		Object ucapSessionObj = request.getSession().getAttribute("session");
		Object umcSessionObj = request.getSession().getAttribute("UMCSession");
		// Either attribute is enough to go on; only when both are missing is error type 01 written
		// as JSON.
		if(ucapSessionObj==null&&umcSessionObj==null){
			ExceptionResponse er = new ExceptionResponse();
			er.setExceptionType("01");
			er.setExceptionMsg("会话对象为空，可能为会话已经过期！");
			JsonUtil.printJSONBean(response, er);
			return null;
		}
		
		//将session转换为umcSession
		UMCSession umcSession = null;
		// An existing UMCSession is used as is; otherwise one is made from the platform session's
		// user and stored, so the next request reuses it.
		if(umcSessionObj!=null){
			umcSession = (UMCSession)umcSessionObj;
		}else{
			Session session = ucapRequest.getSession();
			umcSession = new UMCSession();
			umcSession.setUser(session.getUser());
			request.getSession().setAttribute("UMCSession", umcSession);
		}
		//通过类型判断动作类
		if("dept".equals(type)){
			UmcDeptAction umcDeptAction = new UmcDeptAction();
			Object json = umcDeptAction.execute(ucapRequest,umcSession);
			if(json!=null){
				JsonUtil.printJSONString(response, json.toString());
			}
			return null;
		}
		if("user".equals(type)){
			UmcUserAction umcUserAction = new UmcUserAction();
			Object json = umcUserAction.execute(ucapRequest,umcSession);
			if(json!=null){
				JsonUtil.printJSONString(response, json.toString());
			}
			return null;
		}
		// Unlike the other types, treeSelect is matched without regard to case.
		if("treeSelect".equalsIgnoreCase(type)){
			UmcTreeSelectAction umcTree = new UmcTreeSelectAction();
			Object json = umcTree.execute(ucapRequest,umcSession);
			if(json!=null){
				JsonUtil.printJSONString(response, json.toString());
			}
			return null;
		}
		if("role".equals(type)){
			UmcRoleAction umcRoleAction = new UmcRoleAction();
			Object json = umcRoleAction.execute(ucapRequest,umcSession);
			if(json!=null){
				JsonUtil.printJSONString(response, json.toString());
			}
			return null;
		}
		
		if("changePassword".equals(type)){
			JSONObject resultObj = changePassword(ucapRequest,umcSession);
			JsonUtil.printJSONObject(response, resultObj);
			return null;
		}
		
		// An unknown type falls through with an empty response.
		return null;
	}

	/**
	 * Encrypts the submitted oldPassword and newPassword with the MD5Encrypt implementation and
	 * compares the first with the value getInitPassword returns for the session user. It stores
	 * the new value only on a match. Every outcome is a JSON object with result and msg; for
	 * example, a wrong old password yields result false and no update.
	 */
	private JSONObject changePassword(UcapRequest ucapRequest,
			UMCSession uMCSession) {
		UserManager um = new UserManager();
		String unid = uMCSession.getUser().getUnid();
		String oldPassword = um.getInitPassword(unid);
		String newPassword = request.getParameter("newPassword");
		String loginPassword = request.getParameter("oldPassword");
		//md5加密用户登录密码和新密码
		Encrypt ent = EncryptFactory.getEncrypt("com.pelnetro.ucap.encrypt.MD5Encrypt");
		try {
			loginPassword = ent.encrypt(loginPassword);
			newPassword = ent.encrypt(newPassword);
		} catch (Exception e) {
			e.printStackTrace();
			return JSONObject.fromObject("{result:false,msg:'密码修改失败！'}");
		}
		// A null encrypted new password is rejected before the old password is checked.
		if(newPassword==null){
			return JSONObject.fromObject("{result:false,msg:'密码修改失败！'}");
		}
		//判断旧密码和记录中的密码是否相等
		if(!oldPassword.equals(loginPassword)){
			return JSONObject.fromObject("{result:false,msg:'原始密码错误！'}");
		}
		//更新密码
		boolean result = um.updatePassword(unid, newPassword);
		if(result) {
			return JSONObject.fromObject("{result:true,msg:'密码修改成功！'}");
		} else {
			return JSONObject.fromObject("{result:false,msg:'密码修改失败！'}");
		}
	}
	
	private void umcLogout(UcapRequest ucapRequest) {
		//清除session
		request.getSession().invalidate();
	}

	/**
	 * The login result is written as JSON on every attempt, but the UMCSession and platform
	 * session are set up only when isManager is true.
	 */
	private void umcLogin(UcapRequest ucapRequest) {
		String username = ucapRequest.getParameter("username");
		String password = ucapRequest.getParameter("password");
		UmcLoginManager uMCLoginManager = new UmcLoginManager();
		UMCLoginResult loginResult = uMCLoginManager.execute(ucapRequest,username,password);
		//只有管理员有权限登录UMC
		if(loginResult.getIsManager()){
			// An HTTP session that already exists gets a new id before the login attributes are
			// stored in it.
			if(request.getSession(false)!=null){
				request.changeSessionId();
			}
			UMCSession umcSession = uMCLoginManager.getUMCSession(loginResult);
			//session存入umcSession
			request.getSession().setAttribute("UMCSession", umcSession);
			//普通session对象
			AppManager am = new AppManager();
			//UMC应用unid
			App app = am.getAppByResourceUnid(App.PLATFORM_APP_UNID);
			Object ucapSessionObj = request.getSession().getAttribute("session");
			// Without a platform session, one is created for the manager user, serialised into the
			// request as JSON and stored. An existing one is reused, with its user, app and
			// request replaced.
			if(ucapSessionObj==null){
				Session session = Session.newSession(umcSession.getUser());
				session.setApp(app);
				session.setRequest(ucapRequest);
				ucapRequest.setSessionJson(JSONObject.fromObject(session).toString());
				ucapRequest.setSession(session);
				request.getSession().setAttribute("session", ucapRequest.getSession());
			}else{
				Session session = (Session)request.getSession().getAttribute("session");
				session.setUser(umcSession.getUser());
				session.setApp(app);
				session.setRequest(ucapRequest);
				request.getSession().setAttribute("session", session);
			}
		}
		//将用户对象设置为空
		loginResult.setUser(null);		
		JsonUtil.printJSONObject(response, JSONObject.fromObject(loginResult));
	}

	public void setServletRequest(HttpServletRequest request) {
		this.request = request;
		
	}

	public void setServletResponse(HttpServletResponse response) {
		this.response = response;
	}

}
