/*
 * Verifies a submitted fingerprint template against the stored templates of a named user and
 * reports the outcome in a JSON object. In multi-unit mode the user is found by name, MD5-hashed
 * password and unit domain. Otherwise the user is found by name alone, with a second lookup mode
 * tried when Chinese login is on. The user's fingerprint record holds up to five templates, which
 * are compared in turn with the submitted one through a COM component reached via JACOB. The COM
 * object is released before the method returns.
 */
package com.pelnetro.ucap.appimpl;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.pelnetro.ucap.appInterface.IFingerVerify;
import com.pelnetro.ucap.encrypt.Encrypt;
import com.pelnetro.ucap.encrypt.EncryptFactory;
import com.pelnetro.ucap.fingerprint.FingerPrint;
import com.pelnetro.ucap.fingerprint.FingerPrintManager;
import com.pelnetro.ucap.platform.cache.login.Login;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.platform.cache.user.UserManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.login.LoginActionWrapper;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class FingerVerifyImp implements IFingerVerify {


	@Override
	public JSONObject fingerVerify(UcapRequest request,String userName, String password,
			String domain,String fingertemplate,String json) {

		JSONObject resultJson = new JSONObject();
		// Each occurrence of the marker string is replaced with '+' before the template is handed
		// to the comparer.
		fingertemplate = fingertemplate.replaceAll("!@#ucap!@#", "+");
		User user = null;
		Login login = null;
		// A null or empty domain becomes "", so the unit lookup receives a non-null string.
		if (StringUtils.isEmpty(domain)) {
			domain = "";
		}
		ResourceContext rc = ResourceContext.newInstance();
		// 初始化单位信息
		try {
			ResourceCache cache = rc
					.getResourceCache("login");
			// The login settings resource is fetched under an empty key, and its flags decide
			// which lookup branch runs below; a ResourceException is only logged, leaving login
			// null.
			login = (Login) cache.getResource("");
		} catch (ResourceException e) {
			e.printStackTrace();
		}
		// 多单位
		if (login.isMultiUnit()) {
			UserManager um = new UserManager();
			// 用户名如果有域名,则domain去使用这个域名,同时去掉域名部分
			int domianIndex = userName.indexOf("@");
			// Example: "user@dept" gives domain "dept" and userName "user"; a name without '@'
			// keeps the domain passed in.
			if (domianIndex > -1) {
				domain = userName.substring(domianIndex + 1, userName.length());
				userName = userName.substring(0, domianIndex);
			}

			// 加密
			try {
				Encrypt ent = EncryptFactory
						.getEncrypt("com.pelnetro.ucap.encrypt.MD5Encrypt");
				String encryptPassword = null;
				try {
					// If hashing throws, encryptPassword stays null and that null is what the unit
					// lookup receives.
					encryptPassword = ent.encrypt(password);
				} catch (Exception e) {
					e.printStackTrace();
				}
				user = um.getUserByNamePwdAndUnit(userName, encryptPassword,
						request, domain);
			} catch (ManageException e) {
				e.printStackTrace();
			}
		} else {

			// The third argument selects the name lookup mode; mode 1 runs only when mode 0 found
			// nothing.
			user = LoginActionWrapper.getUserByName(request, userName,
					0);
			// 全英文登录不了,中文登录
			if (user == null && login.isCn()) {
				user = LoginActionWrapper.getUserByName(request, userName,
						1);
			}
		}
		FingerPrintManager  fingerPrintManager = new  FingerPrintManager();
		FingerPrint fingerPrint;
		// Without a user the result carries no "result" key.
		if (user == null) {
			return resultJson;
		}
		ActiveXComponent Com = null;
		try {
			fingerPrint = fingerPrintManager.doFindByUserId(user.getUnid());
			Com = new ActiveXComponent("FPCom.FPProcess");
			// Templates 1 to 4 are tried in order, and the first comparison whose text equals
			// "true" in any case returns at once with result "true"; an empty slot is skipped.
			if(StringUtils.isNotEmpty(fingerPrint.getStr1())){
				Variant var = Dispatch.call(Com, "Process", fingertemplate,fingerPrint.getStr1());
				String str = var.toString();
				if("true".equalsIgnoreCase(str)){
					resultJson.put("result", str);
					return resultJson;
				}
			}
			
			if(StringUtils.isNotEmpty(fingerPrint.getStr2())){
				Variant var = Dispatch.call(Com, "Process", fingertemplate,fingerPrint.getStr2());
				String str = var.toString();
				if("true".equalsIgnoreCase(str)){
					resultJson.put("result", str);
					return resultJson;
				}
			}
			if(StringUtils.isNotEmpty(fingerPrint.getStr3())){
				Variant var = Dispatch.call(Com, "Process", fingertemplate,fingerPrint.getStr3());
				String str = var.toString();
				if("true".equalsIgnoreCase(str)){
					resultJson.put("result", str);
					return resultJson;
				}
			}
			if(StringUtils.isNotEmpty(fingerPrint.getStr4())){
				Variant var = Dispatch.call(Com, "Process", fingertemplate,fingerPrint.getStr4());
				String str = var.toString();
				if("true".equalsIgnoreCase(str)){
					resultJson.put("result", str);
					return resultJson;
				}
			}
			// The fifth template is the last one, so its comparison text is stored whatever it is,
			// e.g. "false".
			if(StringUtils.isNotEmpty(fingerPrint.getStr5())){
				Variant var = Dispatch.call(Com, "Process", fingertemplate,fingerPrint.getStr5());
				String str = var.toString();
				resultJson.put("result", str);
				return resultJson;
			}
		} catch (ManageException e) {
			// A failure to load the fingerprint record is logged, and the empty result is
			// returned.
			e.printStackTrace();
		} finally {
			// This runs on every exit from the try, including the early returns after a match, so
			// the COM object is released each time.
			if (Com != null) {
				Com.safeRelease();
			}
		}
		return resultJson;
	}

}
