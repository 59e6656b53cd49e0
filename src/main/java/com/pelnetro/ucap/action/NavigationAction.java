/*
 * Serves the current application's navigation settings by "act". "getNav" and "getDefNav" load a
 * UiNavigation through UiNavigationManager from the session and return it as a JSONObject. The two
 * differ only in the extra false argument passed by "getDefNav". Load errors are logged and give
 * null. "save" passes the request to NavigationManager and returns "true" or "false". Any other
 * act returns null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.platform.authorized.navigation.NavigationManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.ui.navigation.UiNavigation;
import com.pelnetro.ucap.ui.navigation.UiNavigationManager;
import com.pelnetro.ucap.util.UcapRequest;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NavigationAction implements IUcapAction {
	private static final Log LOG = LogFactory.getLog(NavigationAction.class);

	public Object execute(UcapRequest request) throws ActionException {		
		Session session = request.getSession();
		
		String act = request.getParameter("act");

		if (act.equalsIgnoreCase("getNav")) {// 获取导航设置
			UiNavigationManager nm = new UiNavigationManager();
			try {
				UiNavigation uiNav = nm.getUiNavigationByAppUnid(session);
				// The bean is turned into JSON, and that JSONObject, not the bean, goes through
				// the second fromObject call.
				JSONObject json = JSONObject.fromObject(uiNav);
				return JSONObject.fromObject(json);
			} catch (ManageException e) {
				e.printStackTrace();
				LOG.error(e);
				return null;
			} catch (ResourceException e) {
				e.printStackTrace();
				LOG.error(e);
				return null;
			}
		} else if (act.equalsIgnoreCase("getDefNav")) {// 获取导航设置(初始设置)
			UiNavigationManager nm = new UiNavigationManager();
			try {
				// Same lookup as "getNav", but with false as the second argument.
				UiNavigation uiNav = nm.getUiNavigationByAppUnid(session, false);
				JSONObject json = JSONObject.fromObject(uiNav);
				return JSONObject.fromObject(json);
			} catch (ManageException e) {
				e.printStackTrace();
				LOG.error(e);
				return null;
			} catch (ResourceException e) {
				e.printStackTrace();
				LOG.error(e);
				return null;
			}
		} else if (act.equalsIgnoreCase("save")) {// 保存导航设置
			NavigationManager nm = new NavigationManager();
			boolean result = false;
			try {
				result = nm.save(request, session);
			} catch (ManageException e) {
				// A failed save is only printed here, not logged through LOG, and result stays
				// false, so the reply is "false".
				e.printStackTrace();
			}
			return result+"";
		}
		return null;
	}
}
