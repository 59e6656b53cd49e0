/*
 * Serves attachment requests: the act parameter picks download, info or list, and docType picks
 * whether AttrManager ("0") or AttrCfgManager ("1") does the work. Before dispatching, it links
 * the platform session to a wrapped UcapRequest in both directions so the managers can reach both.
 * Info and list results go to the response as a JSON array through JsonUtil, while downloads are
 * written to the response by the manager itself. POST requests are handled exactly like GET.
 */
package com.pelnetro.ucap.web;

import com.pelnetro.ucap.attachment.AttrCfgManager;
import com.pelnetro.ucap.attachment.AttrManager;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.util.UcapRequestWebManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

public class GetAttrInfo extends HttpServlet {
	private static final long serialVersionUID = 7628212673095066825L;

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String act = request.getParameter("act");
		String flag = request.getParameter("docType");
		String appUnid = request.getParameter("appUnid");
		// 从session中取得session
		Session session = (Session) request.getSession().getAttribute("session");
		// 获得包装的request
		UcapRequest ucapRequest = UcapRequestWebManager.requestToUcap(request);
		ucapRequest.setSession(session);
		session.setRequest(ucapRequest);

		if ("down".equalsIgnoreCase(act)) {
			// An Expires of 0 and no-cache keep the downloaded file out of browser caches.
			response.setDateHeader("Expires", 0);
			response.setHeader("Cache-Control", "no-cache");

			request.setCharacterEncoding("UTF-8");

			String unid = request.getParameter("unid");
			// For a download, a docType other than "0" or "1" matches neither branch and writes
			// nothing to the response.
			if ("0".equals(flag)) {
				AttrManager am = new AttrManager();
				am.downFileNameByUnid(unid, session, response, appUnid);
			}else if("1".equals(flag)){
				AttrCfgManager am = new AttrCfgManager();
				am.downFileNameByUnid(unid, session, response, appUnid);
			}
		} else if ("info".equalsIgnoreCase(act)) {
			String type = request.getParameter("type");
			String punid = request.getParameter("punid");

			JSONArray json = null;
			if ("0".equals(flag)) {
				AttrManager am = new AttrManager();
				json = am.getAttrJSONArray(type, punid, session, appUnid);
			}else if("1".equals(flag)){
				AttrCfgManager am = new AttrCfgManager();
				json = am.getAttrCfgJSONArray(type, punid, session, appUnid);
			}
			JsonUtil.printJSONArray(response, json);
		}else if ("list".equalsIgnoreCase(act)) {
			String type = request.getParameter("type");
			String funid = request.getParameter("funid");
			String punid = request.getParameter("punid");
			
			JSONArray json = null;

			AttrManager am = new AttrManager();
			json = am.getAttrJSONArray(type, punid, session, appUnid);
			// When the lookup by punid yields no rows, or a first element whose text is "null",
			// the list falls back to the configured attachments found by funid.
			if(json.size() < 1 || json.get(0).toString().equals("null")){
				AttrCfgManager acfgm = new AttrCfgManager();
				json = acfgm.getAttrCfgJSONArray(type, funid, session, appUnid);
			}
			JsonUtil.printJSONArray(response, json);
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}
}
