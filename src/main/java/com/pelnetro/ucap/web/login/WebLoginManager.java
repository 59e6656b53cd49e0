/*
 * Gathers what a logged-in session can use: its apps with forbidden ones removed, all styles, and
 * the scheme for each given app. Lookup errors are printed and skipped, so results may come back
 * shorter or empty instead of failing.
 */
package com.pelnetro.ucap.web.login;

import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.platform.authorized.scheme.Scheme;
import com.pelnetro.ucap.platform.authorized.scheme.SchemeManager;
import com.pelnetro.ucap.platform.cache.style.Style;
import com.pelnetro.ucap.platform.cache.style.StyleManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;

import java.util.ArrayList;
import java.util.List;

public class WebLoginManager {
	/**
	 * 根据session获取app
	 * @param session
	 * @return List<App>
	 */
	public static List<App> getApps(Session session) {
		AppManager am = new AppManager();
		List<App> apps = new ArrayList<App>();
		try {
			// On ManageException the empty list stays in place, so the caller gets an empty
			// result.
			apps = am.getAppBySession(session);
		} catch (ManageException e) {
			e.printStackTrace();
		}
		return filterApps(apps);
	}

	/**
	 * 获取样式
	 * @param session
	 * @return List<Style>
	 */
	public static List<Style> getStyles(Session session) {
		StyleManager sm = new StyleManager();
		// The session is not used; every style is returned.
		return sm.doFindAll();
	}
	
	/**
	 * 根据app集合找出app对应得Scheme
	 * @param session
	 * @param apps
	 */
	public static List<Scheme> getSchemes(Session session, List<App> apps){
		List<Scheme> schemeList = new ArrayList<Scheme>();
		SchemeManager sManager = new SchemeManager();
		Scheme scheme;
		for(App app : apps){
			try {
				// The scheme is looked up by the app's punid; null results and failing apps are
				// skipped, so the list can be shorter than apps.
				scheme = sManager.getSchemeByAppId(app.getPunid(),session);
				if(scheme != null){
					schemeList.add(scheme);
				}
			} catch (ManageException e) {
				e.printStackTrace();
			}
		}
		return schemeList;
	}
	
	/**
	 * 过滤禁用的app
	 * @param apps
	 */
	private static List<App> filterApps(List<App> apps) {
		List<App> appList = new ArrayList<App>();
		// Input order is kept, and apps flagged forbidden are left out.
		for (App app : apps) {
			if (!app.isIsforbit()) {
				if (appList == null) {
					appList = new ArrayList<App>();
				}
				appList.add(app);
			}
		}
		return appList;
	}
}
