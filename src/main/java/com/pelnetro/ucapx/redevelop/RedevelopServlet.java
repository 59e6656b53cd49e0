/*
 * Dispatches requests by path. The path info, stripped of leading and trailing slashes, is looked
 * up in a static table of action classes, and an unknown name gets 404. Before an action runs,
 * UDDIConfigUtils checks its package, class name and the act parameter against UDDIConfig; a
 * disabled entry gets 403. A new action instance handles each request, and a non-null result is
 * written as UTF-8 HTML. GET requests are handled exactly like POST.
 */
package com.pelnetro.ucapx.redevelop;

import com.pelnetro.ucap.formdesigner.services.FormInfoAction;
import com.pelnetro.ucapx.redevelop.interfaces.IRedevelopAction;
import com.pelnetro.ucapx.redevelop.uddi.app.UDDIConfig;
import com.pelnetro.ucapx.redevelop.uddi.util.APIType;
import com.pelnetro.ucapx.redevelop.uddi.util.UDDIConfigUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 二次开发动作分发Servlet：/redevelop/&lt;动作名&gt; 交给对应的IRedevelopAction执行，
 * 动作的方法名取请求参数act。组件、类或方法在接口开关（UDDIConfig）中被禁用时拒绝请求。
 */
public class RedevelopServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Log LOG = LogFactory.getLog(RedevelopServlet.class);

	/** 动作名 -> 动作类 */
	private static final Map<String, Class<? extends IRedevelopAction>> ACTIONS = new HashMap<String, Class<? extends IRedevelopAction>>();

	static {
		// Only "formInfo" is registered; a new action is reachable only after it gets an entry
		// here.
		ACTIONS.put("formInfo", FormInfoAction.class);
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// Example: path info "/formInfo/" becomes "formInfo". A request with no path info gets an
		// empty name and therefore 404.
		String name = req.getPathInfo() == null ? "" : req.getPathInfo().replaceAll("^/+|/+$", "");
		Class<? extends IRedevelopAction> actionClass = ACTIONS.get(name);
		if (actionClass == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "未知的二次开发动作：" + name);
			return;
		}
		if (!UDDIConfigUtils.isEnabled(UDDIConfig.getConfig(), actionClass.getPackage().getName(),
				APIType.ACTION, actionClass.getSimpleName(), req.getParameter("act"))) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN, "该二次开发接口已被禁用！");
			return;
		}
		try {
			// newInstance needs an accessible no-argument constructor, and a failure there becomes
			// a ServletException. When execute returns null, nothing more is written here.
			Object result = actionClass.newInstance().execute(req, resp);
			if (result != null) {
				resp.setContentType("text/html;charset=UTF-8");
				resp.getWriter().write(result.toString());
			}
		} catch (RedevelopException e) {
			LOG.error("二次开发动作执行失败：" + name, e);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		} catch (InstantiationException e) {
			throw new ServletException(e);
		} catch (IllegalAccessException e) {
			throw new ServletException(e);
		}
	}
}
