/*
 * Returns the form FormResultManager resolves for the session as a JSON string, or null when there
 * is no session or no form.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.form.FormResultManager;

import net.sf.json.JSONObject;

/**
 * 用于自行开发的js文件进行表单校验
 * 
 *
 */
public class ValidatorFormAction implements IUcapAction {
	public ValidatorFormAction() {
	}

	public Object execute(UcapRequest request) throws ActionException {
		Session session = request.getSession();
		if (session == null) {
			System.out.println("ValidatorFormAction session丢失!");
			return null;
		}
		// The request is attached to the session before getForm, which is passed only the session
		// and two nulls.
		session.setRequest(request);
		Form form = FormResultManager.getForm(session, null, null);
		if (form != null) {
			return StringUtil.convertObjectToString(JSONObject.fromObject(form));
		}
		return null;
	}

}
