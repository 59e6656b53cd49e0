/*
 * Serves the console's role requests, chosen by the act parameter. Tree requests build a JSONArray
 * of tree nodes that is returned as a string through StringUtil.convertObjectToString, while item,
 * save and delete return the UmcRoleManager result directly. When curAppUnid is not sent, the
 * current application defaults to the session's app.
 */
package com.pelnetro.ucap.umc.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.platform.cache.role.Role;
import com.pelnetro.ucap.platform.cache.role.UIRoleTree;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.umc.bean.UMCSession;
import com.pelnetro.ucap.umc.manager.UmcRoleManager;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class UmcRoleAction{
	
	public Object execute(UcapRequest request, UMCSession umcSession)
			throws ActionException {
		Session session = request.getSession();
		String act = request.getParameter("act");
		String unid = request.getParameter("unid");

		String curAppUnid = request.getParameter("curAppUnid");
		String roleType = request.getParameter("roleType");
		JSONArray responseJson = null;
		if (StringUtils.isEmpty(curAppUnid)) {
			curAppUnid = session.getApp().getUnid();
		}
		UmcRoleManager rm = new UmcRoleManager();
		if ("getRoleTree".equalsIgnoreCase(act)) {
			List<Role> roleList = null;
			// Without a unid the roots are returned: the UMC role roots when any roleType is
			// given, otherwise the roots of the current application. With a unid, the list for
			// that unid is returned.
			if (StringUtils.isEmpty(unid)) {
				if (StringUtils.isNotEmpty(roleType)) { // 返回UMC角色组结构的根节点
					roleList = rm.getUmcRoleRootList(umcSession);
				} else // 返回某个应用的角色结构的根节点
				{
					roleList = rm.getRoleRootListByAppUnid(session,curAppUnid);
				}
			} else
				roleList = rm.getUmcRoleListByUnid(unid);
			responseJson = UIRoleTree.translateRoleToUiTreeNode(roleList,false);
		} else if ("getRoleTreeRoot".equalsIgnoreCase(act)) {
			JSONObject tmpJson = rm.getRoleTreeRootJson(request,session,curAppUnid);
			responseJson = new JSONArray();
			// The single root node is wrapped in an array so the response has the same array shape
			// as getRoleTree.
			responseJson.add(tmpJson);
		} else if ("getRoleItem".equalsIgnoreCase(act)) {
			return rm.getRoleByUnid(unid);
		} else if ("save".equalsIgnoreCase(act)) {
			return rm.save(roleType, request, curAppUnid);
		} else if ("delete".equalsIgnoreCase(act)) {
			String roleUnid = request.getParameter("unid");
			return rm.delete(roleUnid);
		}
		// An unknown act reaches this line with responseJson still null, and that null is passed
		// to the converter as is.
		return StringUtil.convertObjectToString(responseJson);
	}

}
