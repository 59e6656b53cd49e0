/*
 * Handles the console's department operations, chosen by the act parameter matched without regard
 * to case. Tree, lookup, save, move and delete requests go to UmcDeptManager, and saving role
 * departments goes to UmcRoleManager. The caller turns the returned object into response text.
 * Save and delete are wrapped by OperationInterfaceWrapper.execInterface calls, with "1" before
 * and "2" after the manager call. An unknown act returns null, which the caller treats as no
 * output.
 */
package com.pelnetro.ucap.umc.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.operationInterface.OperationInterfaceWrapper;
import com.pelnetro.ucap.platform.cache.dept.Dept;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.umc.bean.UMCSession;
import com.pelnetro.ucap.umc.manager.UmcDeptManager;
import com.pelnetro.ucap.umc.manager.UmcRoleManager;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class UmcDeptAction{
	/**
	 * The return value depends on act: a JSON object or array, the string "null" when a tree or
	 * role lookup finds nothing, or "true"/"false" for move and delete.
	 */
	public Object execute(UcapRequest request,UMCSession umcSession) throws ActionException{
		String act = request.getParameter("act");
		UmcDeptManager dm = new UmcDeptManager();
		JSONObject json = null;
		if ("getDeptTree".equalsIgnoreCase(act)) {
			String deptUnid = request.getParameter("unid");
			String treeType = request.getParameter("treeType");
			String isCheck = request.getParameter("isCheck");
			String roleId = request.getParameter("roleId");
			// treeType "umc" and "app" set these flags; any other value, including empty, leaves
			// both false.
			Boolean isUmcApp = "umc".equalsIgnoreCase(treeType);
			Boolean isManagerApp = "app".equalsIgnoreCase(treeType);
			String belongToAppId = request.getParameter("belongToAppId");
			String managerDept = request.getParameter("managerDept");// 用戶的部門管理部門
			
			// Null or empty values become "" before they reach the manager.
			if (StringUtils.isEmpty(managerDept))
				managerDept = "";
			if (StringUtils.isEmpty(belongToAppId))
				belongToAppId = "";
			
			// Without a unid the root level is loaded, filtered by role when roleId is given and
			// otherwise built from the user's session. With a unid the children of that department
			// are loaded.
			if (StringUtils.isEmpty(deptUnid)) {
				if(StringUtils.isNotEmpty(roleId)) {
					
					json = dm.getRootFilterDeptJsonByRoleId(umcSession, roleId);
				}
				else
					json = dm.getDeptRootTreeByUserSession(umcSession, request,
							isUmcApp, belongToAppId, managerDept, isManagerApp);
			} else {
				// disEnable is set when no treeType is given or the tree type is app, except for
				// app administrators, who never get it.
				boolean disEnable = (StringUtils.isEmpty(treeType))
						|| (isManagerApp);
				if (umcSession.getUser().isAppAdmin()) {
					disEnable = false;
				}
				// isUserAuth is true only when no roleId was sent.
				boolean isUserAuth = StringUtils.isEmpty(roleId) ? true : false;

				json = dm.getCldTreeJsonByDeptUnid(umcSession, isUserAuth, deptUnid, request,
						isUmcApp, belongToAppId, disEnable);
			}
			
			JSONArray arr = null;
			
			// The literal string "null" is returned, so the caller prints the text null rather
			// than skipping output.
			if(json == null) 
				return "null";
			
			arr = json.getJSONArray("deptItems");

			boolean isCheckboolean = false;
			// Any non-empty isCheck, even "false", turns checking on.
			if (StringUtils.isNotEmpty(isCheck)) {
				isCheckboolean = true;
			}
			return dm.getCheckJson(arr, isCheckboolean);
		}
		if ("getRoleDept".equalsIgnoreCase(act)) {
			String roleId = request.getParameter("roleId");
			
			json = dm.getRootDeptJsonByRoleId(umcSession, roleId);
		
			if(json == null) 
				return "null";
			
			return json.getJSONArray("deptItems");
		}
		if ("getDept".equalsIgnoreCase(act)) {// 根据主键(UNID)获取
			String unid = request.getParameter("unid");
			Dept dept = null;
			dept = dm.getDeptByResourceUnid(unid);
			dm.setDeptCnValue(dept, request);
			json = JsonUtil.objectToJSON(dept);
			return json;
		}
		if ("save".equalsIgnoreCase(act)) {// 添加、修改操作
			// The hook receives null before the save and the saved Dept after it; for delete, both
			// calls receive the unid.
			OperationInterfaceWrapper.execInterface(request, null, "1");
			Dept dept = dm.doAction(request);
			json = dm.getTreeJsonObject(dept);
			OperationInterfaceWrapper.execInterface(request, dept, "2");
			return json;
		}
		if ("move".equalsIgnoreCase(act)) {// 移动操作
			boolean result = dm.move(request);
			// Booleans are returned as the strings "true" or "false".
			return result + "";
		}
		if ("delete".equalsIgnoreCase(act)) {// 删除操作
			String unid = request.getParameter("unid");
			OperationInterfaceWrapper.execInterface(request, unid, "1");
			boolean result = dm.doDeleteByDeptUnid(unid, request);
			OperationInterfaceWrapper.execInterface(request, unid, "2");
			return result + "";

		}
		if ("saveRoleDept".equalsIgnoreCase(act)) {
			JSONObject roleDeptJson = JsonUtil.readJsonFromRequest(request);
			JSONObject resultJson = new JSONObject();
			UmcRoleManager rm = new UmcRoleManager();
			// A manager exception is reported as result "false" with its message instead of being
			// thrown on; success returns result "true".
			try {
				rm.saveRoleDept(roleDeptJson);
			} catch (ManageException e) {
				resultJson.put("result", "false");
				resultJson.put("msg", "保存发生异常，异常信息为：" + e.getMessage());
				return resultJson;
			}
			resultJson.put("result", "true");
			return resultJson;
			
		}
		return null;
	}
}
