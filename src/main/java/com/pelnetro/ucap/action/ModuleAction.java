/*
 * Dispatches module-management requests by the "act" parameter. Menu reads go through UiModule,
 * which is given the context path as its app path. Reads, saves, deletes and moves of module roots
 * and items go through ModuleManager. Results come back as JSON objects, tree nodes, or the marker
 * strings "nochange", "newtree", "true" and "false". A ManageException from a guarded manager call
 * is printed and logged, not rethrown, so the caller gets null or a marker instead. An act that
 * matches no branch yields null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.platform.authorized.module.Module;
import com.pelnetro.ucap.platform.authorized.module.ModuleItem;
import com.pelnetro.ucap.platform.authorized.module.ModuleManager;
import com.pelnetro.ucap.platform.authorized.module.UiModule;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ModuleAction implements IUcapAction {
	private static final Log LOG = LogFactory.getLog(ModuleAction.class);
	public Object execute(UcapRequest request) throws ActionException {
		Session session = request.getSession();
		String act = request.getParameter("act");
		UiModule uim = new UiModule();
		// Acts are compared case-insensitively, and "getModuleMenu" and "getModuleMenuConfig" run
		// the same code and give the same result.
		if (act.equalsIgnoreCase("getModuleMenu")) {
			// The app path always ends in a slash: a context path "/ucap" gives "/ucap/", and a
			// root context "" gives "/".
			String appPath = request.getContextPath() + "/";
			String moduleUnid = request.getParameter("moduleUnid");
			uim.setAppPath(appPath);
			return uim.getModuleJson(moduleUnid, session);
		} else if (act.equalsIgnoreCase("getModuleMenuConfig")) {
			String appPath = request.getContextPath() + "/";
			String moduleUnid = request.getParameter("moduleUnid");
			uim.setAppPath(appPath);
			return uim.getModuleJson(moduleUnid, session);
		}
		// The manager is only created for acts other than the two menu reads.
		ModuleManager mm = new ModuleManager();
		if (act.equalsIgnoreCase("getModuleRoot")) {
			String unid = request.getParameter("unid");
			Module module = null;
			try {
				module = mm.getModuleByUnid(unid);
			} catch (ManageException e) {
				e.printStackTrace();
				LOG.error(e);
			}
			// If the lookup threw, module is still null here and is handed to fromObject as is.
			return JSONObject.fromObject(module);
		} else if (act.equalsIgnoreCase("getModuleItem")) {
			String unid = request.getParameter("unid");
			ModuleItem moduleItem = null;
			try {
				moduleItem = mm.getModuleItemByUnid(unid, request);
			} catch (ManageException e) {
				e.printStackTrace();
				LOG.error(e);
			}
			// moduleItem is null here when the lookup threw, and getCommonJson receives it
			// unchanged.
			JSONObject json = uim.getCommonJson(moduleItem);
			if(json == null)
				return null;
			return json;
		} else if (act.equalsIgnoreCase("saveModuleRoot")) {
			// 根目录的保存
			Module module = null;
			try {
				module = mm.saveModule(request, session); 
			} catch (ManageException e) {
				e.printStackTrace();
				LOG.error(e);
			}
			
			// "nochange" covers both a save that returned null and one that threw.
			if(module==null) return "nochange";
			return JsonUtil.objectToJSON(module);
		} else if (act.equalsIgnoreCase("saveModuleItem")) {
			// 模块子目录的保存，这里包括快捷图标的新增
			ModuleItem moduleItem = null;
			String flag = request.getParameter("flag");
			
			try {
				// The flag picks the save: "newSave" and "newSaveByRoot" create a new item, and
				// any other value, null excepted, updates an existing item.
				if(flag.equalsIgnoreCase("newSave"))
					moduleItem = mm.saveNewModuleItem(request, session);
				else if(flag.equalsIgnoreCase("newSaveByRoot"))
					moduleItem = mm.saveNewModuleItemByRoot(request, session);
				else
					moduleItem = mm.saveModuleItem(request, session); 
			} catch (ManageException e) {
				e.printStackTrace();
				LOG.error(e);
			}if(moduleItem==null) return "nochange";
			
			UiModule um = new UiModule();
			String appPath = request.getContextPath() + "/";
			um.setAppPath(appPath);
			
			// The saved item is returned as a tree node whose links use the app path set just
			// above.
			return um.getUiTreeModule(moduleItem);
		} else if (act.equalsIgnoreCase("delete")) {
			// 删除模块或删除图标
			String unid = request.getParameter("unid");
			String flag = request.getParameter("flag");
			String fatherUnid = request.getParameter("fatherUnid");
			String fatherType = request.getParameter("fatherType");
			UiModule um = new UiModule(); 
			String appPath = request.getContextPath() + "/";
			um.setAppPath(appPath);
			// "root" deletes a whole module and returns its tree node, or "newtree" when the
			// manager returns null. "item" deletes one item under its father. Any other flag falls
			// through to the final null.
			if (flag.equalsIgnoreCase("root")) {
				Module module = mm.doDeleteByModuleUnid(unid, session, true);
				if (module != null){
					return um.getUiTreeModule(module);
				}
				return "newtree";
			}else if (flag.equalsIgnoreCase("item")) {
				// Whatever object the item delete returns is passed straight to getUiTreeModule.
				Object obj  = mm.doDeleteByModuleItemUnid(unid, fatherUnid, fatherType, session);
				return um.getUiTreeModule(obj);
			}
		// 移动模块
		}else if (act.equalsIgnoreCase("move")) {
			boolean result = false;
			try {
				result = mm.move(request, session);
			} catch (ManageException e) {
				e.printStackTrace();
				LOG.error(e);
			}
			// result stays false when the move threw, so the reply is the string "true" or
			// "false".
			return result+"";
		}
		return null;
	}
}
