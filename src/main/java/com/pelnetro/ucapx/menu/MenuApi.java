/*
 * Fetches menus and menu items through MenuManager, passing the session along. getMenu uses
 * SchemeApi to find the application's scheme, then loads the menu whose root unid the scheme
 * names, so an application without a scheme yields null. A ManageException from
 * MenuManager.getMenu is logged and turned into null.
 */
package com.pelnetro.ucapx.menu;

import com.pelnetro.ucap.platform.authorized.menu.Menu;
import com.pelnetro.ucap.platform.authorized.menu.MenuItem;
import com.pelnetro.ucap.platform.authorized.menu.MenuManager;
import com.pelnetro.ucap.platform.authorized.scheme.Scheme;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucapx.scheme.SchemeApi;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 菜单二次开发接口
 */
public class MenuApi {

	private static final Log LOG = LogFactory.getLog(MenuApi.class);

	public MenuApi() {
	}

	/**
	 * 获取应用系统的菜单（应用系统界面方案所指的菜单根，含菜单项）
	 * 
	 * @param appUnid 应用系统标识
	 * @param session 当前会话
	 * @return 菜单，应用系统没有界面方案或菜单时为null
	 */
	public Menu getMenu(String appUnid, Session session) {
		Scheme scheme = new SchemeApi().getScheme(appUnid, session);
		if (scheme == null) {
			return null;
		}
		// A scheme with an empty menu unid also yields null, through the empty check in
		// getMenuByPunid.
		return getMenuByPunid(scheme.getMenuUnid(), session);
	}

	/**
	 * 根据菜单根的源标识获取菜单（含菜单项）
	 * 
	 * @param punid 菜单根源标识
	 * @param session 当前会话
	 * @return 菜单，找不到或无权限时为null
	 */
	public Menu getMenuByPunid(String punid, Session session) {
		if (StringUtils.isEmpty(punid)) {
			return null;
		}
		try {
			return new MenuManager().getMenu(punid, session);
		} catch (ManageException e) {
			LOG.error("获取菜单失败，菜单标识：" + punid, e);
			return null;
		}
	}

	/**
	 * 获取菜单项（含下级菜单项）
	 * 
	 * @param unids 菜单项标识，多个以逗号分隔
	 * @param session 当前会话
	 * @return 菜单项列表，没有时为null
	 */
	public List<MenuItem> getMenuItems(String unids, Session session) {
		if (StringUtils.isEmpty(unids)) {
			return null;
		}
		// Only a null or empty string is rejected here; the comma list is passed to MenuManager
		// without being split.
		return new MenuManager().getMenuItems(unids, session);
	}
}
