/*
 * Enables or disables one UDDI API entry (a component, API type, class or function) in the UDDI
 * configuration and saves it. It acts only when the monitor is in debug mode and the session user
 * is listed as a platform administrator. The response is null when nothing failed, otherwise an
 * ExceptionResponse JSON of type 01 carrying the message.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.ExceptionResponse;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.util.monitor.Monitor;
import com.pelnetro.ucapx.redevelop.uddi.app.UDDIConfig;
import com.pelnetro.ucapx.redevelop.uddi.bean.main.UDDIMain;
import com.pelnetro.ucapx.redevelop.uddi.util.APIType;
import com.pelnetro.ucapx.redevelop.uddi.util.UDDIConfigUtils;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class UDDIAction implements IUcapAction {
	public UDDIAction() {
	}

	/**
	 * @see com.pelnetro.ucap.action.base.IUcapAction#execute(UcapRequest request)
	 */
	public Object execute(UcapRequest request) throws ActionException {
		boolean isDebug = Monitor.getInstance().isDebug();
		String errMsg = "";
		// 判断用户，只有平台管理员才能启用/禁用API
		Session session = request.getSession();
		boolean isPlatFormManager = false;
		// 判断是否为平台管理员
		AppManager appManager = new AppManager();
		App platApp = appManager.getAppByResourceUnid(App.PLATFORM_APP_UNID);
		// Both sides are wrapped in commas so only whole ids match: admins "a1,b2" become
		// ",a1,b2,", which contains ",b2," but not ",b,".
		if ((new StringBuilder(",").append(platApp.getAdmins()).append(",").toString())
				.contains((new StringBuilder(",").append(session.getUser().getUnid()).append(",").toString()))) {
			isPlatFormManager = true;
		} else {
			errMsg = "您不是平台管理员，没有禁用启用API的权限！";
		}
		// An administrator outside debug mode gets no error message, so the call changes nothing
		// and returns null.
		if (isDebug && isPlatFormManager) {
			String packageName = request.getParameter("p");
			APIType type = UDDIConfigUtils.getAPIType(request.getParameter("tp"));
			String className = request.getParameter("cl");
			String fnName = request.getParameter("fnName");
			String statusStr = request.getParameter("status");
			// Any status other than "1", including a missing one, means disable.
			boolean status = (StringUtils.isNotEmpty(statusStr) && "1".equals(statusStr));
			int uddiLevel = 0;
			// The level counts how deep the parameters go, each step needing the one before: p and
			// cl with no valid tp give level 1, so the class is ignored and the whole component is
			// switched.
			if (StringUtils.isNotEmpty(packageName)) {
				uddiLevel = 1;
				if (type != null) {
					uddiLevel = 2;
					if (StringUtils.isNotEmpty(className)) {
						uddiLevel = 3;
						if (StringUtils.isNotEmpty(fnName)) {
							uddiLevel = 4;
						}
					}
				}
			}
			UDDIMain configBean = UDDIConfig.getConfig();
			boolean executeResult = false;
			switch (uddiLevel) {
			case 1:
				executeResult = UDDIConfigUtils.setComponentStatus(configBean, packageName, status);
				break;
			case 2:
				executeResult = UDDIConfigUtils.setAPITypeStatus(configBean, packageName, type, status);
				break;
			case 3:
				executeResult = UDDIConfigUtils.setClassStatus(configBean, packageName, type, className, status);
				break;
			case 4:
				executeResult = UDDIConfigUtils
						.setFunctionStatus(configBean, packageName, type, className, fnName, status);
				break;
			// Level 0, with no package given, changes nothing and is reported as a failure.
			default:
				executeResult = false;
			}
			// The config is saved only after the in-memory change succeeded; a failed save is
			// reported the same way.
			if (executeResult) {
				executeResult = UDDIConfig.saveConfig(configBean);
			}
			if (!executeResult) {
				errMsg = "启用/禁用失败！";
			}
		}
		JSONObject json = null;
		if (StringUtils.isNotEmpty(errMsg)) {
			ExceptionResponse er = new ExceptionResponse();
			er.setExceptionType("01");
			er.setExceptionMsg(errMsg);
			json = JsonUtil.objectToJSON(er);
		}
		return json;
	}
}
