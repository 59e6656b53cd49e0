/*
 * Builds JSON text for the Ext front-end menu, either as a banner menu or as a tree. getMenuJson
 * and getMenuJsonByBelongToApp resolve a Scheme, from the session or by app id, and load its Menu
 * through MenuManager. They then serialize the Menu with getUiMenu or getUiTreeMenu and strip the
 * handler markers. Both serializers read the isHaveHandler flag, which decides whether MenuItem
 * handlers are emitted, and appPath, which registerJsonValue puts in front of each picture value.
 * Both values should be set on the instance before the JSON is requested.
 */
package com.pelnetro.ucap.platform.authorized.menu;

import com.pelnetro.ucap.platform.authorized.scheme.Scheme;
import com.pelnetro.ucap.platform.authorized.scheme.SchemeManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import org.apache.commons.lang.StringUtils;

/**
 * Ext前端菜单数据封装类
 */
public class UiMenu {
	/**
	 * handler标记字符串
	 */
	public static String BEFORE_HANDLER = "@$UCAP_";
	/**
	 * handler左侧标记字符串（含引号）
	 */
	public static String LEFT_HANDLER = new StringBuilder("\"").append(
			BEFORE_HANDLER).toString();
	/**
	 * handler右侧标记字符串（含引号）
	 */
	public static String RIGHT_HANDLER = new StringBuilder(BEFORE_HANDLER)
			.append("\"").toString();
	/**
	 * 是否有handler属性
	 */
	public boolean isHaveHandler = false;
	/**
	 * 构造菜单json所需路径参数
	 */
	private String appPath;

	/**
	 * 默认构造函数
	 */
	public UiMenu() {

	}

	/**
	 * 根据session获得菜单json
	 * 
	 * @param menuType
	 *            传入菜单类型：banner或者tree
	 * @param session
	 *            传入 Session
	 * @return String 菜单json字符串
	 */
	public String getMenuJson(String menuType, Session session, String edit) {
		// A fresh manager is made per call, and the tree flag is set before getMenu, so only a
		// menuType of exactly tree loads the tree form; any other value, including null, gives the
		// banner form.
		MenuManager mm = new MenuManager();
		if (StringUtils.isNotEmpty(menuType) && "tree".equals(menuType)) {
			mm.setTreeMenu(true);
		}
		Menu menu = null;
		try {
			Scheme scheme = session.getScheme();
			menu = mm.getMenu(scheme.getMenuUnid(), session);
			// A missing menu and a ManageException both yield an empty string, so callers cannot
			// tell them apart.
			if (menu == null) {
				return "";
			}
		} catch (ManageException e) {
			e.printStackTrace();
			return "";
		}
		String menuStr = "";
		if (StringUtils.isNotEmpty(menuType) && "tree".equals(menuType)) {
			// With a non-empty edit the whole tree object is returned, with the items under its
			// uiMenu key; without it only the value under uiMenu is returned.
			if (StringUtils.isNotEmpty(edit)) {
				menuStr = getUiTreeMenu(menu).toString();
			} else {
				menuStr = getUiTreeMenu(menu).get("uiMenu").toString();
			}
		} else {
			menuStr = getUiMenu(menu);
		}
		// Removing each quote-plus-marker pair unquotes the handler values, so
		// "handler":"@$UCAP_function(){...}@$UCAP_" becomes "handler":function(){...}; the output
		// is then a script literal rather than strict JSON.
		if (isHaveHandler) {
			menuStr = StringUtils.replace(menuStr, LEFT_HANDLER, "");
			menuStr = StringUtils.replace(menuStr, RIGHT_HANDLER, "");
		}
		return menuStr;
	}

	/**
	 * 根据菜单appId和session得到菜单json
	 * 
	 * @param menuType
	 *            传入菜单类型：banner或者tree
	 * @param belongToAppId
	 *            传入 菜单appId
	 * @param session
	 *            传入 session
	 * @return String 菜单json字符串
	 */
	public String getMenuJsonByBelongToApp(String menuType,
			String belongToAppId, Session session, String edit) {
		// Takes the same steps as getMenuJson, except that the Scheme comes from SchemeManager by
		// app id instead of from the session.
		MenuManager mm = new MenuManager();
		if (StringUtils.isNotEmpty(menuType) && "tree".equals(menuType)) {
			mm.setTreeMenu(true);
		}
		Menu menu = null;
		try {
			SchemeManager sManager = new SchemeManager();
			Scheme scheme = sManager.getSchemeByAppId(belongToAppId, session);
			menu = mm.getMenu(scheme.getMenuUnid(), session);
			if (menu == null) {
				return "";
			}
		} catch (ManageException e) {
			e.printStackTrace();
			return "";
		}
		String menuStr = "";
		if (StringUtils.isNotEmpty(menuType) && "tree".equals(menuType)) {
			if (StringUtils.isNotEmpty(edit)) {
				menuStr = getUiTreeMenu(menu).toString();
			} else {
				menuStr = getUiTreeMenu(menu).get("uiMenu").toString();
			}
		} else {
			menuStr = getUiMenu(menu);
		}
		if (isHaveHandler) {
			menuStr = StringUtils.replace(menuStr, LEFT_HANDLER, "");
			menuStr = StringUtils.replace(menuStr, RIGHT_HANDLER, "");
		}
		return menuStr;
	}

	/**
	 * 设置菜单json参数(json格式为菜单条)
	 * 
	 * @param menu
	 *            传入 菜单实体
	 * @return String 返回菜单json字符串
	 */
	public String getUiMenu(Menu menu) {
		// Returns only the item array, not the surrounding object; the result is an empty string
		// for a null menu or when no uiMenu key is produced.
		if (menu == null)
			return "";
		JsonConfig jscfg = new JsonConfig();
		// 过滤不需要返回前端的字段
		String[] exPro = { "unid", "nameSpell", "childrens", "punid",
				"belongToDepts", "belongToUsers", "unuseScopes", "useScopes" };
		JsonUtil.filterProperty(jscfg);
		JsonUtil.excludesProperty(jscfg, exPro);
		// json名字处理
		String[] exArry = { "name" };
		JsonUtil.filterPropertyInClass(jscfg, Menu.class, exArry);
		if (!isHaveHandler) {
			String[] exArrya = { "handler" };
			JsonUtil.filterPropertyInClass(jscfg, MenuItem.class, exArrya);
		}
		String[] mArr = { "menuItems" };
		String[] newMArr = { "uiMenu" };
		// Renaming menuItems to uiMenu on Menu is what lets the lookup below find the array by
		// that key.
		JsonUtil.registerJsonPropertyName(jscfg, Menu.class, mArr, newMArr);
		registerJsonValue(jscfg, "picture", this.appPath);
		// On each MenuItem, name, picture and menuItems are written as text, icon and menu, so
		// nested items appear under menu.
		String[] menuName = { "name", "picture", "menuItems" };
		String[] newMenuName = { "text", "icon", "menu" };
		JsonUtil.registerJsonPropertyName(jscfg, MenuItem.class, menuName,
				newMenuName);
		JSONObject json = JSONObject.fromObject(menu, jscfg);
		JSONArray js = (JSONArray) json.get("uiMenu");
		if (js == null)
			return "";
		return js.toString();
	}

	/**
	 * 可公用的json转换方法
	 * 
	 * @param obj
	 *            传入 要转json的对象
	 * @return JSONObject 返回一个json格式对象
	 */
	public JSONObject getCommonJson(Object obj) {
		// Unlike the other serializers, only the handler rule is applied here, with no renaming
		// and no path prefix.
		if (obj == null)
			return null;
		JsonConfig jscfg = new JsonConfig();
		if (!isHaveHandler) {
			String[] exArry = { "handler" };
			JsonUtil.filterPropertyInClass(jscfg, MenuItem.class, exArry);
		}
		return JSONObject.fromObject(obj, jscfg);
	}

	/**
	 * 设置菜单json参数(json格式为菜单树)
	 * 
	 * @param obj
	 *            传入 要设置json的对象
	 * @return JSONObject 返回json格式对象
	 */
	public JSONObject getUiTreeMenu(Object obj) {
		// Unlike getUiMenu, this keeps unid, belongToDepts and belongToUsers in the output and
		// keys items for a tree: unid as id, menuItems as children and tip as qtip.
		if (obj == null)
			return null;
		JsonConfig jscfg = new JsonConfig();
		// 过滤不需要返回前端的字段
		String[] exPro = { "nameSpell", "childrens", "punid", "unuseScopes",
				"useScopes" };
		JsonUtil.filterProperty(jscfg);
		JsonUtil.excludesProperty(jscfg, exPro);
		if (!isHaveHandler) {
			String[] exArry = { "handler" };
			JsonUtil.filterPropertyInClass(jscfg, MenuItem.class, exArry);
		}
		// json名字处理
		String[] mArr = { "menuItems" };
		String[] newMArr = { "uiMenu" };
		JsonUtil.registerJsonPropertyName(jscfg, Menu.class, mArr, newMArr);
		registerJsonValue(jscfg, "picture", this.appPath);
		// 设置树节点名字
		String[] menuName = { "name", "picture", "unid", "menuItems", "tip" };
		String[] newMenuName = { "text", "icon", "id", "children", "qtip" };
		JsonUtil.registerJsonPropertyName(jscfg, MenuItem.class, menuName,
				newMenuName);
		// 转换json
		return JSONObject.fromObject(obj, jscfg);
	}

	/**
	 * 重写json的picture方法值，加入上下文
	 * 
	 * @param jsonConfig
	 *            传入json配置
	 * @param propertyName
	 *            传入 要处理的属性名
	 * @param appPath
	 *            传入 统一前缀
	 */
	public static void registerJsonValue(JsonConfig jsonConfig,
			final String propertyName, final String appPath) {
		// The processor is registered by property name, so it applies to the picture property of
		// every class serialized with this config.
		jsonConfig.registerJsonValueProcessor(propertyName,
				new JsonValueProcessor() {
					public Object processObjectValue(String key, Object value,
							JsonConfig config) {
						// For example, appPath /ucap/ and picture img\a.gif give /ucap/img/a.gif,
						// since the regex matches one backslash; a null appPath is prefixed as the
						// text null, and empty or null pictures pass through unchanged.
						if (key.equalsIgnoreCase(propertyName)) {
							String str = (String) value;
							if (StringUtils.isNotEmpty(str)) {
								StringBuilder sb = new StringBuilder(String.valueOf(appPath))
										.append(str);
								return sb.toString().replaceAll("\\\\", "/");
							}
						}
						return value;
					}

					// Array values are returned unchanged.
					public Object processArrayValue(Object value,
							JsonConfig jsonConfig) {
						return value;
					}
				});
	}

	public String getAppPath() {
		return appPath;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}

	public boolean isHaveHandler() {
		return isHaveHandler;
	}

	/**
	 * Set this to true to keep handler in the item JSON and have the markers stripped; with false,
	 * handlers are left out of the output.
	 */
	public void setHaveHandler(boolean isHaveHandler) {
		this.isHaveHandler = isHaveHandler;
	}

}
