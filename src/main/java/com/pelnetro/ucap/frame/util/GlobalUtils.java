/*
 * Gives static access to named global resources (users, departments, dictionaries and others) kept
 * in one shared BaseCache, and turns stored key strings into display names. getResource reads the
 * cache by name, or by a numeric type mapped to a name through the GlobalConfig item whose
 * select-box dictionary value equals it. On a miss it calls set, which builds the resource by
 * reflection from the item's class, table, key column and display column. set then stores each
 * data-map entry under "name_key" and the resource itself under the name. reset refreshes those
 * entries, remove deletes them and getData reads them back. The getDisplayName overloads pass work
 * from a form Item to source types, then numeric types, then global names, ending in the
 * resource's getDisplayNamesString.
 */
package com.pelnetro.ucap.frame.util;

import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.session.GlobalConfig;
import com.pelnetro.ucap.session.GlobalConfigItem;
import com.pelnetro.ucap.session.GlobalDept;
import com.pelnetro.ucap.session.GlobalDictionary;
import com.pelnetro.ucap.session.GlobalResource;
import com.pelnetro.ucap.session.GlobalResourceType;
import com.pelnetro.ucap.session.GlobalUser;
import com.pelnetro.ucap.session.IGlobalResource;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.session.SessionException;
import com.pelnetro.ucap.util.BaseCache;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.workflow.UcapWorkFlow;
import com.pelnetro.ucap.workflow.bean.flowList.FlowBase;
import com.pelnetro.ucap.workflow.bean.flowList.FlowList;
import com.pelnetro.ucap.workflow.bean.flowList.FlowListFactory;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletException;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * 为常用的各种类型提供一个统一的访问入口
 * </p>
 */
public class GlobalUtils {
	/**
	 * 全局cache
	 */
	private static BaseCache baseCache = null;

	/**
	 * 全局session的名字
	 */
	private static final String GLOBAL_SESSION_NAME = "global_session";

	/**
	 * 获取全局cache
	 * 
	 * @return
	 */
	public static BaseCache getBaseCache() {
		// Returns null until setBaseCache is called or until set, reset or remove creates the
		// cache lazily.
		return baseCache;
	}

	/**
	 * 设置全局cache
	 * 
	 * @param baseCache
	 */
	public static void setBaseCache(BaseCache baseCache) {
		// Replacing the cache leaves every entry stored in the previous one unreachable;
		// getResource then reloads each resource from config on demand.
		GlobalUtils.baseCache = baseCache;
	}

	/**
	 * 将父子结构等转译成显示名称
	 * 
	 * @param request
	 * @param pkValues
	 * @return
	 */
	public static String getDisplayName(Item item, UcapRequest request, String pkValues, String splitStr) {
		// Without an item there is no source definition, so the keys come back untranslated.
		if (item == null) {
			return pkValues;
		}
		List<String> sourceTypes = ViewUtils.getUniversalChoiceType(item);
		if (sourceTypes == null || sourceTypes.isEmpty()) {
			// 直接返回原始值
			return pkValues;
		}
		// Source type "03" whose first source type is not numeric counts as a compound dictionary,
		// and the whole string is translated by the dictionary without any separator handling.
		if (item.getSourceType().equals("03") && !StringUtils.isNumeric(sourceTypes.get(0))) {
			// 复合字典
			GlobalDictionary globalDictionary = GlobalUtils.getDict(request);
			return globalDictionary.getTextWithMultiDict(item.getSource(), pkValues);
		}
		// An empty separator defaults to a comma before the list overload runs.
		if (StringUtils.isEmpty(splitStr)) {
			splitStr = ",";
		}
		return getDisplayName(sourceTypes, request, pkValues, splitStr);
	}

	/**
	 * 将父子结构等转译成显示名称
	 * 
	 * @param request
	 * @param pkValues
	 * @return
	 */
	public static String getDisplayName(List<String> sourceTypes, UcapRequest request, String pkValues, String splitStr) {
		if (StringUtils.isEmpty(splitStr)) {
			splitStr = ",";
		}
		// Each numeric source type is applied in order to the previous result, so types "1","2"
		// translate the keys by type 1 and then pass that text to type 2; non-numeric entries are
		// skipped, and an empty list returns pkValues unchanged.
		String displayNames = pkValues;
		for (String sourceType : sourceTypes) {
			if (StringUtils.isNumeric(sourceType)) {
				// 数字
				displayNames = getDisplayName(Integer.parseInt(sourceType), request, displayNames, splitStr);
			}
		}
		return displayNames;
	}

	/**
	 * 将父子结构等转译成显示名称
	 * 
	 * @param type
	 * @param request
	 * @param pkValues
	 * @return
	 */
	public static String getDisplayName(int type, UcapRequest request, String pkValues) {
		// Convenience overload that fixes the separator to a comma.
		return getDisplayName(type, request, pkValues, ",");
	}

	/**
	 * 将父子结构等转译成显示名称
	 * 
	 * @param type
	 * @param request
	 * @param pkValues
	 * @return
	 */
	public static String getDisplayName(int type, UcapRequest request, String pkValues, String splitStr) {
		// Flow keys are resolved from the workflow's flow list, not from the global cache.
		if (type == GlobalResourceType.Flow) {
			// 流程
			if (StringUtils.isEmpty(splitStr)) {
				splitStr = ",";
			}
			List<String> displayNames = new ArrayList<String>();
			// splitStr is quoted so that String.split matches it literally.
			List<String> pkValueList = Arrays.asList(pkValues.split(Pattern.quote(splitStr)));
			// 获取流程XML文件路径
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("request", request);
			UcapWorkFlow ucWorkFlow = new UcapWorkFlow(map);
			// When the flow list file exists under the workflow XML path it is the source of flow
			// names; otherwise the list is read through the workflow's database utility.
			String fieldName = ucWorkFlow.getFlowXMLPath() + "ucap_flowlist.xml";
			File file = new File(fieldName);
			FlowList flowList = null;
			if (file.exists()) {
				flowList = FlowListFactory.getFlowListByFileName(fieldName);
			} else {
				try {
					// Any exception while reading the session's application id falls back to the
					// full, unfiltered flow list.
					Session session = request.getSession();
					String belongToApp = session.getApp().getPunid();
					// 流程列表对象
					if (StringUtils.isNotEmpty(belongToApp)) {
						flowList = FlowListFactory.getFlowListByApp(ucWorkFlow.getDbUtil(), belongToApp);
					} else {
						flowList = FlowListFactory.getFlowList(ucWorkFlow.getDbUtil());
					}
				} catch (Exception e) {
					flowList = FlowListFactory.getFlowList(ucWorkFlow.getDbUtil());
				}
			}
			// Each key becomes the flow's name when a flow with a non-empty name is found, and
			// stays as the key otherwise, so order and count are kept; "f1,f2" with only f1 named
			// "Leave" gives "Leave,f2".
			for (String pkValue : pkValueList) {
				FlowBase flowBase = flowList.getFlowBaseById(pkValue);
				if (flowBase != null && StringUtils.isNotEmpty(flowBase.getName())) {
					displayNames.add(flowBase.getName());
				} else {
					displayNames.add(pkValue);
				}
			}
			// String.split drops trailing empty strings, so pkValues "," with separator "," yields
			// no keys and this branch returns null.
			if (displayNames != null && !displayNames.isEmpty()) {
				// The names are joined with splitStr.
				return StringUtils.join(displayNames.toArray(), splitStr);
			} else {
				return null;
			}
		} else {
			// 其它
			// 配置缓存
			GlobalConfig gc = GlobalConfig.GetInstance();
			// Other types take the name of the first config item whose select-box dictionary value
			// parses to the type; a non-empty non-numeric value makes Integer.parseInt throw
			// NumberFormatException.
			List<GlobalConfigItem> list = gc.getGlobalConfigItems();
			String globalName = null;
			if (list != null && !list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					GlobalConfigItem gci = list.get(i);
					if (StringUtils.isNotEmpty(gci.getSelectBoxDictValue())
							&& Integer.parseInt(gci.getSelectBoxDictValue()) == type) {
						globalName = gci.getName();
						break;
					}
				}
			}
			// A type that no config item maps to leaves the keys as given.
			if (StringUtils.isEmpty(globalName)) {
				// 直接返回原始值
				return pkValues;
			}
			return getDisplayName(globalName, request, pkValues, splitStr);
		}
	}

	/**
	 * 将父子结构等转译成显示名称
	 * 
	 * @param globalName
	 * @param request
	 * @param pkValues
	 * @return
	 */
	public static String getDisplayName(String globalName, UcapRequest request, String pkValues) {
		return getDisplayName(globalName, request, pkValues, ",");
	}

	/**
	 * 将父子结构等转译成显示名称
	 * 
	 * @param globalName
	 * @param request
	 * @param pkValues
	 * @return
	 */
	public static String getDisplayName(String globalName, UcapRequest request, String pkValues, String splitStr) {
		IGlobalResource gr = getResource(request, globalName);
		if (gr == null) {
			// 直接返回原始值
			return pkValues;
		}
		// The resource looks up each key and joins the display names with splitStr.
		return gr.getDisplayNamesString(pkValues, splitStr);
	}

	/**
	 * 根据字典值获取字典显示值
	 * 
	 * @param value 字典编码
	 * @param dicUnid 字典key
	 * @param session
	 * @return
	 */
	public static String getDicTextByValue(String value, String dicUnid, Session session) {
		// The result is the empty string when the dictionary gives empty or null text, and also
		// when any exception, including a failed resource load, is caught and printed.
		String text = "";
		try {
			// The request-less getDict is used here, so the shared dictionary resource receives a
			// null request.
			GlobalDictionary globalDictionary = getDict();
			text = globalDictionary.getTextWithMultiDict(dicUnid, value);
			if (StringUtils.isEmpty(text)) {
				text = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * 获取全局用户对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalUser getUser(UcapRequest request) {
		// The cast assumes the resource configured as "globalUser" is a GlobalUser; any other
		// class fails with ClassCastException. The getters below follow the same pattern, each
		// with its own fixed cache name.
		return (GlobalUser) getResource(request, "globalUser");
	}

	/**
	 * 获取全局部门对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalDept getDept(UcapRequest request) {
		return (GlobalDept) getResource(request, "globalDept");
	}

	/**
	 * 获取全局字典map对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalDictionary getDict(UcapRequest request) {
		return (GlobalDictionary) getResource(request, "globalDictionary");
	}

	/**
	 * 获取全局字典map对象
	 * 
	 * @return
	 */
	public static GlobalDictionary getDict() {
		// Same lookup as getDict(request), but passes a null request to getResource.
		return (GlobalDictionary) getResource(null, "globalDictionary");
	}

	/**
	 * 获取全局岗位对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getPost(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalPost");
	}

	/**
	 * 获取全局角色对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getRole(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalRole");
	}

	/**
	 * 获取全局应用权限对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getApp(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalApp");
	}

	/**
	 * 获取全局提醒对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getTip(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalTip");
	}

	/**
	 * 获取全局显示样式对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getStyle(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalStyle");
	}

	/**
	 * 获取全局偏好参数对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getPrar(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalPrar");
	}

	/**
	 * 获取全局用户快捷方式对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getShortCuts(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalShortCuts");
	}

	/**
	 * 获取全局导航对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getNavigation(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalNavigation");
	}

	/**
	 * 获取全局频道对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getChannel(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalChannel");
	}

	/**
	 * 获取全局方案对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getScheme(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalScheme");
	}

	/**
	 * 获取功能项目
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getMenuRoot(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalMenuRoot");
	}

	/**
	 * 获取全局频道显示对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getChannelDisplay(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalChannelDisplay");
	}

	/**
	 * 获取全局模块对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getModule(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalModule");
	}

	/**
	 * 获取视图查询定义对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getViewQuery(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalViewQuery");
	}

	/**
	 * 获取视图固定查询定义对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getViewFixdQuery(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalViewFixedquery");
	}

	/**
	 * 获取视图对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getView(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalView");
	}

	/**
	 * 获取视图项对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getViewItem(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalViewItem");
	}

	/**
	 * 获取按钮对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getButton(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalButton");
	}

	/**
	 * 获取表单显示类型
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getFormShow(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalFormShow");
	}

	/**
	 * 获取表单对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getForm(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalForm");
	}

	/**
	 * 获取表单项对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getFormItem(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalFormItem");
	}

	/**
	 * 获取DB视图对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getDBView(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalDbView");
	}

	/**
	 * 获取DB视图项对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getDBViewItem(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalDbViewItem");
	}

	/**
	 * 获取组合表单对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getComposeForm(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalComposeForm");
	}

	/**
	 * 获取交互因子对象
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getInteraction(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalInteraction");
	}

	/**
	 * 获取OnWeb栏目
	 * 
	 * @param request
	 * @return
	 */
	public static GlobalResource getColumns(UcapRequest request) {
		return (GlobalResource) getResource(request, "globalColumns");
	}

	/**
	 * 获取业务模块配置
	 * 
	 * @param request
	 * @return
	 */
	public static IGlobalResource getBusinessModule(UcapRequest request) {
		// Unlike the other getters it does not cast, so any IGlobalResource implementation is
		// accepted.
		return getResource(request, "globalBusinessModule");
	}

	/**
	 * 根据全局实现类获取名称，获取实现类方法
	 * 
	 * @param request
	 * @param sessionName 全局session方法
	 * @return
	 */
	public static IGlobalResource getResource(UcapRequest request, String sessionName) {
		IGlobalResource iGlobalResource = null;
		if (baseCache == null) {
			// A missing cache only prints a notice; the load below can create it through set.
			System.out.println("全局缓存对象为空，平台将重新加载！");
		} else {
			iGlobalResource = (IGlobalResource) baseCache.get(sessionName);
		}
		// On a miss the config item with this name is loaded through set and the cache is read
		// again; set prints and swallows its own failures, so a failed load appears only as the
		// exception below.
		if (iGlobalResource == null) {
			// 配置缓存
			GlobalConfig gc = GlobalConfig.GetInstance();
			GlobalConfigItem gci = gc.getGlobalConfigItemByName(sessionName);
			if (gci != null) {
				set(gci);
			}
			// baseCache can still be null here because set creates it only for items that have
			// class, table and key names.
			iGlobalResource = baseCache == null ? null : (IGlobalResource) baseCache.get(sessionName);
		}
		// Callers never get null: they get either a resource read from the cache or this
		// exception.
		if (iGlobalResource == null) {
			throw new IllegalStateException("全局资源加载失败：" + sessionName);
		}
		// One cached instance per name is handed to every caller; GlobalResource.setRequest keeps
		// nothing, so no caller's request is held in that shared object.
		iGlobalResource.setRequest(request);
		return iGlobalResource;
	}

	/**
	 * 根据全局实现类获取名称，获取实现类方法
	 * 
	 * @param request
	 * @param type 字典表类型
	 * @return
	 */
	public static IGlobalResource getResource(UcapRequest request, int type) {
		// 配置缓存
		GlobalConfig gc = GlobalConfig.GetInstance();
		// Same type-to-name mapping as getDisplayName(int, ...), using the first matching config
		// item.
		List<GlobalConfigItem> list = gc.getGlobalConfigItems();
		String globalName = null;
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				GlobalConfigItem gci = list.get(i);
				if (StringUtils.isNotEmpty(gci.getSelectBoxDictValue())
						&& Integer.parseInt(gci.getSelectBoxDictValue()) == type) {
					globalName = gci.getName();
					break;
				}
			}
		}
		IGlobalResource iGlobalResource = null;
		// An unmapped type or a missing cache skips the cache read; an unmapped type then fails
		// with an IllegalStateException.
		if (StringUtils.isEmpty(globalName) || baseCache == null) {
			System.out.println("全局缓存对象为空，平台将重新加载！");
		} else {
			iGlobalResource = (IGlobalResource) baseCache.get(globalName);
		}
		if (iGlobalResource == null) {
			// An unmapped type skips the config lookup, so the resource stays null and the
			// exception below follows.
			GlobalConfigItem gci = StringUtils.isEmpty(globalName) ? null : gc.getGlobalConfigItemByName(globalName);
			if (gci != null) {
				set(gci);
			}
			iGlobalResource = baseCache == null ? null : (IGlobalResource) baseCache.get(globalName);
		}
		if (iGlobalResource == null) {
			// Unlike the name overload, the message carries the numeric type.
			throw new IllegalStateException("全局资源加载失败：" + type);
		}
		iGlobalResource.setRequest(request);
		return iGlobalResource;
	}
	
	/**
	 * 按参数的运行时类型查找构造方法并通过反射创建实例
	 * 
	 * @param className 类名
	 * @param params 构造参数
	 * @return
	 * @throws Exception
	 */
	public static Object newClassInstance(String className, Object[] params)
	throws Exception {
		// Constructor lookup uses each argument's exact runtime class, so a parameter declared as
		// List does not match an ArrayList argument; the class needs a public constructor with
		// exactly those types.
		Class newoneClass = Class.forName(className);
		// params must be non-null and hold no null element, since getClass is called on each
		// element.
		int paramCount = params.length;
		Class[] argsClass = new Class[paramCount];
		for (int paramIndex = 0; paramIndex < paramCount; paramIndex++) {
			argsClass[paramIndex] = params[paramIndex].getClass();
		}
		Constructor structor = newoneClass.getConstructor(argsClass);
		return structor.newInstance(params);
	}
	/**
	 * 初始化全局变量
	 * @param globalConfigItem 实现配置类
	 */
	@SuppressWarnings("unchecked")
	@Deprecated
	public static void set(GlobalConfigItem globalConfigItem) {
		String treatClassName = globalConfigItem.getTreatClassName();
		String tableName = globalConfigItem.getTableName();
		String pkName = globalConfigItem.getPkName();
		String introductions = globalConfigItem.getIntroductions();
		String name = globalConfigItem.getName();
		String displayName = globalConfigItem.getDisplayName();
		boolean containAllFields = globalConfigItem.isContainAllFields();
		// An item missing a class, table or key name is skipped without output, and nothing is
		// cached for it.
		if (StringUtils.isNotEmpty(treatClassName) && StringUtils.isNotEmpty(tableName)
				&& StringUtils.isNotEmpty(pkName)) {
			try {
				// setParams throws for an empty displayName; the catch below handles it.
				Object[] params = setParams(tableName, pkName, name, displayName, containAllFields);
				IGlobalResource globalResource = (IGlobalResource) newClassInstance(treatClassName, params);
				// 如果cache缓存没有创建，则初始化创建
				if (baseCache == null) {
					baseCache = new BaseCache(GLOBAL_SESSION_NAME);
				}
				// The name is set on the resource before its data map is read, and it is also the
				// prefix of every entry key written below.
				globalResource.setGlobalSessionName(name);
				// Each data-map entry is stored under name + "_" + key; for example, name
				// "globalDept" with key "d01" gives "globalDept_d01", which is the key getData and
				// remove use.
				Map<String, List<String>> map = globalResource.getDatasMap();
				if (map != null) {
					Iterator<String> itr = map.keySet().iterator();
					while (itr.hasNext()) {
						String key = itr.next();
						List<String> val = map.get(key);
						baseCache.put(name + "_" + key, val);
					}
				}
				// The data map is cleared only after its lists have been copied into the cache, so
				// that order must be kept.
				globalResource.setDatasMapNull();
				baseCache.put(name, globalResource);
				// Reading the entry back decides between the success and failure messages, both
				// stamped with the current time.
				if (baseCache.get(name) != null) {
					System.out.println("设置全局【" + introductions + "】缓存成功！" + DateTime.getNowDateTime());
				} else {
					System.out.println("设置全局【" + introductions + "】缓存失败！" + DateTime.getNowDateTime());
				}
			} catch (Exception e) {
				// Any failure, including a missing displayName in setParams, is swallowed here and
				// the exception is printed, so no cache entry is written for this name.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 重新设置全局变量
	 * 
	 * @param request
	 * @param globalConfigItem 实现配置类
	 * @param unids 全局主键
	 * @throws SessionException
	 */
	public static void reset(UcapRequest request, GlobalConfigItem globalConfigItem, String unids) throws SessionException {
		// getResource loads the resource if it is absent, and throws IllegalStateException before
		// anything is changed when it cannot.
		IGlobalResource globalResource = getResource(request, globalConfigItem.getName());
		if (baseCache == null) {
			baseCache = new BaseCache(GLOBAL_SESSION_NAME);
		}
		// The given keys, or null from the shorter overloads, are passed to the resource's own
		// reset; the new map entries overwrite matching "name_key" entries, and other entries stay
		// as they were.
		globalResource.reset(unids);
		Map<String, List<String>> map = globalResource.getDatasMap();
		String name = globalConfigItem.getName();
		if (map != null) {
			Iterator<String> itr = map.keySet().iterator();
			while (itr.hasNext()) {
				String key = itr.next();
				List<String> val = map.get(key);
				baseCache.put(name + "_" + key, val);
			}
		}
		// The same clearing order as in set applies; the resource itself is not put into the cache
		// again.
		globalResource.setDatasMapNull();
	}

	/**
	 * 重新设置全局变量
	 * 
	 * @param request
	 * @param tableName 对应全局配置tableName属性类
	 * @param unids 全局主键
	 * @throws SessionException
	 */
	public static void reset(UcapRequest request, String tableName, String unids) throws SessionException {
		// An empty table name or a table with no config item ends the call without any change.
		if (StringUtils.isEmpty(tableName)) {
			return;
		}
		GlobalConfigItem globalConfigItem = GlobalConfig.GetInstance().getGlobalConfigItemByTableName(tableName);
		if (globalConfigItem == null) {
			return;
		}
		reset(request, globalConfigItem, unids);
	}

	/**
	 * 重新设置全局变量
	 * 
	 * @param request
	 * @param globalConfigItem 实现配置类
	 * @throws SessionException
	 */
	public static void reset(UcapRequest request, GlobalConfigItem globalConfigItem) throws SessionException {
		reset(request, globalConfigItem, null);
	}

	/**
	 * 重新设置全局变量
	 * 
	 * @param request
	 * @param tableName 对应全局配置tableName属性类
	 * @throws SessionException
	 */
	public static void reset(UcapRequest request, String tableName) throws SessionException {
		reset(request, tableName, null);
	}

	/**
	 * 删除全局变量，指定unids
	 * 
	 * @param globalConfigItem 实现配置类
	 * @param unids 全局主键
	 */
	public static void remove(GlobalConfigItem globalConfigItem, String unids) {
		// Empty keys remove nothing, and no cache is created for them.
		if (StringUtils.isEmpty(unids)) {
			return;
		}
		if (baseCache == null) {
			baseCache = new BaseCache(GLOBAL_SESSION_NAME);
		}
		// Keys are split on a plain comma and each removes only its "name_key" entry; for example,
		// "a,b" under "globalDept" removes "globalDept_a" and "globalDept_b" and keeps the
		// resource stored under "globalDept".
		String[] tmpUnids = unids.split(",");
		for (int i = 0; i < tmpUnids.length; i++) {
			baseCache.remove(globalConfigItem.getName() + "_" + tmpUnids[i]);
		}
	}

	/**
	 * 删除全局变量，指定unids
	 * 
	 * @param tableName 对应全局配置tableName属性类
	 * @param unids 全局主键
	 */
	public static void remove(String tableName, String unids) {
		// Uses the same table-to-config lookup as reset, and returns quietly when there is no
		// match.
		if (StringUtils.isEmpty(tableName)) {
			return;
		}
		GlobalConfigItem globalConfigItem = GlobalConfig.GetInstance().getGlobalConfigItemByTableName(tableName);
		if (globalConfigItem == null) {
			return;
		}
		remove(globalConfigItem, unids);
	}

	/**
	 * 根据key获取全局变量
	 * 
	 * @param key 缓存键
	 * @return
	 */
	public static List<String> getData(String key) {
		// Returns null when the cache has not been created or the key is absent; the unchecked
		// cast relies on the key being a "name_key" entry written by set or reset.
		Object obj = baseCache == null ? null : baseCache.get(key);
		if (obj != null) {
			return (List<String>) obj;
		} else {
			return null;
		}
	}

	/**
	 * 设置newClassInstance方法参数值
	 * 
	 * @param tableName 表名
	 * @param pkName 表主键名称
	 * @param name 实例名
	 * @param displayName 数据库表(或视图)中的显示名称所在列
	 * @param containAllFields 构造方法是否包含所有字段 true包含 false不包含
	 * @return
	 * @throws ServletException
	 */
	private static Object[] setParams(String tableName, String pkName, String name, String displayName,
			boolean containAllFields) throws ServletException {
		Object[] params = null;
		// An empty displayName is rejected with a ServletException that names the config item.
		if (StringUtils.isEmpty(displayName)) {
			throw new ServletException("displayName属性不能为空！配置项名称为：" + name);
		}
		// With containAllFields the constructor gets three strings; otherwise a fourth argument
		// lists the key and display columns, so pkName "UNID" and displayName "NAME" give fields
		// [UNID, NAME].
		if (containAllFields) {
			params = new Object[] { tableName, pkName, displayName };
		} else {
			List<String> fields = new ArrayList<String>();
			fields.add(pkName);
			fields.add(displayName);
			params = new Object[] { tableName, pkName, displayName, fields };
		}
		return params;
	}
}
