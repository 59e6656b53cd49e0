/*
 * Handles a form save or delete request. It reads an action name, a MIME Base64 JSON payload and a
 * target app id, and switches the session's app to that target. It then runs FormSave.docSave or
 * FormDelete.batchDelete, restores the session's previous app, and writes the result string to the
 * response as JSON.
 */
package com.pelnetro.ucap.formdesigner.services;

import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequestWebManager;
import com.pelnetro.ucap.web.form.FormDelete;
import com.pelnetro.ucap.web.form.FormSave;
import com.pelnetro.ucapx.app.AppApi;
import com.pelnetro.ucapx.common.WebAppUtils;
import com.pelnetro.ucapx.redevelop.RedevelopException;
import com.pelnetro.ucapx.redevelop.interfaces.IRedevelopAction;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.Base64;

/**
 * @ClassName: FormInfoAction
 * @Description: 表单信息的保存与删除操作
 */
public class FormInfoAction implements IRedevelopAction {

	private static final Log LOG = LogFactory.getLog(FormInfoAction.class);


	@Override
	public Object execute(HttpServletRequest req, HttpServletResponse response)
			throws RedevelopException {

		// 获取操作类型
		String act = req.getParameter("act");
		String jsonStr = req.getParameter("jsonStr");
		String belongToAppId = req.getParameter("belongToAppId");

		Session session = WebAppUtils.getSession(req);

		if(jsonStr == null){
			jsonStr = "";
		}

		// Nothing is decoded or written unless a session exists and both act and belongToAppId are
		// non-empty; the method returns null either way.
		if (session != null && !StringUtils.isEmpty(act) && !StringUtils.isEmpty(belongToAppId)) {
			// 创建BASE64Decoder对象，字符类型数据解码
			Base64.Decoder decoder = Base64.getMimeDecoder();

			String deCodeJsonStr = "";
			try {
				// The IOException caught here comes from the charset lookup; if it is thrown, the
				// payload stays empty.
				deCodeJsonStr = new String(decoder.decode(jsonStr),"UTF-8");
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// 原session的共享app
			App currentApp = session.getApp();
			// The app is looked up by id only when the session has no app, an empty unid or a
			// different unid. The previous app is kept in currentApp so it can be restored after
			// the action.
			if (session.getApp() == null || StringUtils.isEmpty(session.getApp().getUnid()) || !belongToAppId.equals(session.getApp().getUnid())) {
				AppApi appApi = new AppApi();
				session.setApp(appApi.getApp(belongToAppId));
			}
			// session上没有request时补充设置
			if(session.getRequest()==null){
				session.setRequest(UcapRequestWebManager.requestToUcap(req));
			}

			String result = "";

			// Any other act value leaves result empty, and the empty string is still printed.
			if (act.equals("saveItemInfo")) { // 保存
				result = FormSave.docSave(session, deCodeJsonStr);
			} else if (act.equals("commonDelete")) { // 删除
				result = FormDelete.batchDelete(session, deCodeJsonStr);
			}

			// 将session上的app还原
			session.setApp(currentApp);


			JsonUtil.printJSONString(response, result);
		}

		return null;
	}

}
