/*
 * Serves role-tree data for a template's selection tree, chosen by the action parameter:
 * getRoleTree returns a JSON array of nodes, while getDeptTree and any other action return null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.platform.cache.role.Role;
import com.pelnetro.ucap.platform.cache.role.UIRoleTree;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.umc.manager.UmcRoleManager;
import com.pelnetro.ucap.util.UcapRequest;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 模板选择部门树和角色树
 *
 */
public class TreeSelectAction implements IUcapAction {
	private static final String USER_SELECT_TYPE = "200";

	public TreeSelectAction() {
	}

	public Object execute(UcapRequest request) throws ActionException {
		Session session = request.getSession();
		JSONObject json = null;
		String action = request.getParameter("action");
		String unid = request.getParameter("unid");
		/** 用户选择类型 */
		request.getParameter("selectType");

		// 获取部门树
		if ("getDeptTree".equalsIgnoreCase(action)) {
			// todo 现阶段部门数仅为自行开发，可非自行开发后，需要修改此处。
			return null;
		}
		// 获取角色树
		else if ("getRoleTree".equalsIgnoreCase(action)) {
			JSONArray responseJson = null;
			UmcRoleManager rm = new UmcRoleManager();
			String belongToAppId = request.getParameter("belongToAppId");
			if (StringUtils.isEmpty(belongToAppId)) {
				// 未指定所属应用时取当前会话应用
				belongToAppId = session.getApp().getPunid();
			}
			// 初始化树结构
			if (StringUtils.isEmpty(unid)) {
				// An empty unid means the first load, so a single root node is returned wrapped in
				// an array, the same shape the client gets for child loads.
				JSONObject tmpJson = rm.getRoleTreeRootJson(request, session, belongToAppId);
				if(tmpJson!=null &&  tmpJson.containsKey("rootUnid")) {
					// 兼容EasyUi的树，初始化定义为rootName和rootUnid，转为EasyUi树定义为text和id
					tmpJson.put("text",tmpJson.getString("rootName"));
					tmpJson.put("id",tmpJson.getString("rootUnid"));
				}
				responseJson = new JSONArray();
				responseJson.add(tmpJson);
			} else {
				List<Role> roleList = null;
				// root
				if (unid != null && unid.equalsIgnoreCase("_roleroot-undefined")) {
					roleList = rm.getRoleListByAppUnid(session.getUser().getRoles(), belongToAppId);
				} else {
					roleList = rm.getRoleListByBelongTo(unid);
				}
				responseJson = UIRoleTree.translateRoleToUiTreeNode(roleList, true);
			}
			// An empty or missing result is sent as the string "null", not as Java null.
			if (responseJson == null || responseJson.isEmpty()) {
				return "null";
			}
			return responseJson;
		}

		// Reached for any action other than the two handled above.
		return null;
	}

}
