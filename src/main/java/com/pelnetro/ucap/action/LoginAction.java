/*
 * Struts2 login endpoint that dispatches on the type parameter and writes its answers straight to
 * the servlet response as JSON. Struts injects the request and response through the two setters
 * before execute runs, and execute wraps the request as a UcapRequest carrying the platform
 * session kept under the "session" attribute. Successful logins rotate the HTTP session id and
 * store the new platform session.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.appInterface.IFingerVerify;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.cache.login.Login;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.util.UcapRequestWebManager;
import com.pelnetro.ucap.web.login.LoginActionWrapper;
import com.pelnetro.ucap.web.login.LoginResult;
import com.opensymphony.xwork2.ActionSupport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;

public class LoginAction extends ActionSupport implements
		ServletRequestAware, ServletResponseAware {
	private static final long serialVersionUID = -834014173836060459L;
	private HttpServletRequest httpRequest;
	private HttpServletResponse response;

	public String execute() throws Exception {
		
		UcapRequest request = UcapRequestWebManager
				.requestToUcap(httpRequest);
		
		// Copying the stored platform Session onto the UcapRequest lets the wrapper calls below
		// read it.
		request.setSession(httpRequest.getSession().getAttribute("session"));
		String type = request.getParameter("type");
		if (StringUtils.isNotEmpty(type)&&type.equalsIgnoreCase("afterChoose")) {
			// afterChoose expects a JSON body describing the App, converted to an App bean by
			// json-lib, plus style, default flag and scheme as parameters; nothing is written to
			// the response.
			JSONObject json = JsonUtil.readJsonFromRequest(request);
			App app = (App) JSONObject.toBean(json, App.class);
			LoginActionWrapper.afterChooseAppAndUserStyle(request, app,
					request.getParameter("styleUnid"),
					request.getParameter("isDefault"),
					request.getParameter("schemeUnid"));
		} else if(StringUtils.isNotEmpty(type)&&type.equalsIgnoreCase("finger")){			
			LoginResult result = LoginActionWrapper.verifyUser(request, response, request
					.getParameter("userName"), request
					.getParameter("password"), request
					.getParameter("cookieTime"));
			JsonUtil.printJSONString(response,JSONObject.fromObject(result).toString());
		}else if(StringUtils.isNotEmpty(type)&&type.equalsIgnoreCase("fingerVerify")){
			Login login = null;
			ResourceContext rc = ResourceContext.newInstance();
			try {
				ResourceCache cache = rc.getResourceCache("login");
				login = (Login) cache.getResource("");
			} catch (ResourceException e) {
				LOG.error(e);
				e.printStackTrace();
			}
			if(StringUtils.isNotEmpty(login.getFingerImp())){
				// The verifier class is named by the cached Login configuration and created by
				// reflection, so it needs a public no-argument constructor and must implement
				// IFingerVerify; with no class configured nothing is written.
				IFingerVerify fingerVerify = (IFingerVerify)Class.forName(login.getFingerImp()).newInstance();
				JSONObject resultJson = fingerVerify.fingerVerify(request, request.getParameter("userName"), request.getParameter("password"),request.getParameter("domainName"),request.getParameter("fingertemplate"),"");
				JsonUtil.printJSONObject(response,resultJson);
			}
		
		}
		else if(StringUtils.isNotEmpty(type)&&type.equalsIgnoreCase("afterFinger")){
			LoginResult result = LoginActionWrapper.setSession(request, request
					.getParameter("userName"), request
					.getParameter("password"));
			if(result.getSession()!=null){
				if(httpRequest.getSession(false)!=null){
					// An existing HTTP session gets a new id before the logged-in platform session
					// is stored, so the id used before login does not carry over.
					httpRequest.changeSessionId();
				}
				httpRequest.getSession().setAttribute("session",result.getSession());
			}
			JsonUtil.printJSONString(response,JSONObject.fromObject(result).toString());
		}else {
			Login login = null;
			ResourceContext rc = ResourceContext.newInstance();
			try {
				ResourceCache cache = rc.getResourceCache("login");
				login = (Login) cache.getResource("");
			} catch (ResourceException e) {
				LOG.error(e);
				e.printStackTrace();
			}
			LoginResult result = new LoginResult();
			// When the Login configuration disables login, the result carries a single-space error
			// message and no session.
			if(login.isLogin()){
				String flag = request.getParameter("encryptFlag");
				// encryptFlag "0" sends the password through verifyUserNoEncrypt; any other value,
				// or none, uses LoginActionWrapper.execute.
				if(StringUtils.isNotEmpty(flag)&&flag.equals("0")){
					result = LoginActionWrapper.verifyUserNoEncrypt(request, response,
							request.getParameter("userName"), request
									.getParameter("password"), request
									.getParameter("cookieTime"));
				}else{
					result = LoginActionWrapper.execute(request, response,
							request.getParameter("userName"), request
							.getParameter("password"), request
							.getParameter("cookieTime"));
				}
				if(result.getSession()!=null){
					if(httpRequest.getSession(false)!=null){
						httpRequest.changeSessionId();
					}
					httpRequest.getSession().setAttribute("session",result.getSession());
				}
			}else{
				result.setErrorMsg(" ");				
			}
            
			JsonUtil.printJSONString(response,JSONObject.fromObject(result).toString());
		}
		// Returning null tells Struts to render no result, since each branch writes its response
		// itself.
		return null;
	}

	public void setServletRequest(HttpServletRequest request) {
		httpRequest = request;
	}

	public void setServletResponse(HttpServletResponse response) {
		this.response = response;
	}
}
