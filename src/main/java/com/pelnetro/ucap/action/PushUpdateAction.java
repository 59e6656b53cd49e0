/*
 * Serves the push-update screen: the act parameter picks one of six operations. They compare a
 * main application with a sub-application, list comparison records, or push application or menu
 * resources. A single platform JdbcTemplate is opened first, handed to each manager call and
 * closed in the finally block. Array results are turned into a JSON string, and the two push
 * operations answer the literal text true or false. An unrecognised act, or a manager that returns
 * no array, yields null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.element.ElementManager;
import com.pelnetro.ucap.function.push.MenuPushManager;
import com.pelnetro.ucap.function.push.PushManager;
import com.pelnetro.ucap.function.push.compare.CompareManager;
import com.pelnetro.ucap.function.push.compare.MenuCompareManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.form.FormSave;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class PushUpdateAction implements IUcapAction {

	public Object execute(UcapRequest request) throws ActionException {
		Session session = request.getSession();
	    // Attaches the current request to the session before any manager runs; the menu branches
	    // and the menu push receive only the session, not the request.
	    session.setRequest(request);
		String mainAppUnid = request.getParameter("mainAppId");
		String type = request.getParameter("act");
		CompareManager pum = new CompareManager();
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			JSONArray jsonArray = null;
			String jsonStr = null;
			if ("compareApp".equalsIgnoreCase(type)) {
				String moduleUnid = request.getParameter("moduleId");
				String opType = request.getParameter("opType");
				jsonArray = pum.getSource(mainAppUnid, moduleUnid, opType, jt);
				if (jsonArray != null) {
					jsonStr = jsonArray.toString();
				}
			} else if ("getRec".equalsIgnoreCase(type)) {
				String recT = request.getParameter("recType");
				// An empty or missing recType falls back to 1; a non-numeric value makes parseInt
				// throw, which the catch below wraps in an ActionException.
				int recType = StringUtils.isNotEmpty(recT)?Integer.parseInt(recT):1;
				String subAppUnid = request.getParameter("subAppUnid");
				String mainManagerUnid = request.getParameter("mainManagerUnid");
				String subManagerUnid = request.getParameter("subManagerUnid");
				String resourceType = request.getParameter("resourceType");
				jsonArray = pum.getRecList(recType, mainAppUnid, subAppUnid, 
						mainManagerUnid, subManagerUnid, resourceType, jt);
				if (jsonArray != null) {
					jsonStr = jsonArray.toString();
				}
			} else if ("push".equalsIgnoreCase(type)) {
				JSONObject json = JsonUtil.readJsonFromRequest(request);
				PushManager pm = new PushManager();
				boolean succ = pm.push(request, mainAppUnid, json, jt);
				if (succ) {
					ElementManager em = ElementManager.getInstance();
					// keySet().toString() yields text such as "[a, b]"; substringBetween strips
					// the brackets to "a, b", the comma-separated list that reloadApplicationCache
					// receives.
					String tabNames = em.getAllElement().keySet().toString();
					tabNames = StringUtils.substringBetween(tabNames, "[", "]");
					FormSave.reloadApplicationCache(tabNames, session);
					jsonStr = "true";
				} else {
					jsonStr = "false";
				}
			} else if ("menu".equalsIgnoreCase(type)) {
				String opType = request.getParameter("opType");
			    String subAppUnid = request.getParameter("subAppUnid");
				MenuCompareManager mc = new MenuCompareManager();
				jsonArray = mc.getMenuAppList(mainAppUnid, opType, subAppUnid, jt,session);
				if (jsonArray != null) {
					jsonStr = jsonArray.toString();
				}
			} else if ("getMenuRec".equalsIgnoreCase(type)) {
				String subAppUnid = request.getParameter("subAppUnid");
				MenuCompareManager mc = new MenuCompareManager();
				jsonArray = mc.getMenuRecJSON(mainAppUnid, subAppUnid, jt,session);
				if (jsonArray != null) {
					jsonStr = jsonArray.toString();
				}
			} else if ("menuPush".equalsIgnoreCase(type)) {
				JSONObject json = JsonUtil.readJsonFromRequest(request);
				MenuPushManager mpm = new MenuPushManager();
				// Unlike the application push, a successful menu push does not reload the
				// application cache.
				boolean succ = mpm.push(session, mainAppUnid, json, jt);
				if (succ) {
					jsonStr = "true";
				} else {
					jsonStr = "false";
				}
			}
			// Null here means either an unrecognised act or a manager that returned no array.
			if (jsonStr == null) {
				return null;
			} else {
				return jsonStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ActionException(e);
		} finally {
			jt.close();
		}
	}
}
