/*
 * Converts a list of roles into a JSON array of tree nodes, one per role. A node is marked as a
 * leaf when RoleManager.getSubNodesCount reports no children for it.
 */
package com.pelnetro.ucap.platform.cache.role;

import com.pelnetro.ucap.ui.tree.UiTreeNode;
import com.pelnetro.ucap.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * <p>
 * 标题：角色树
 * </p>
 * <p>
 * 描述：显示角色树的信息
 * </p>
 */
public class UIRoleTree {
	public static JSONArray translateRoleToUiTreeNode(List<Role> roleNodes, boolean hasChecked) {
		JSONArray jsonArray = null;
		
		// Null or empty input gives null, not an empty array.
		if(roleNodes == null || roleNodes.isEmpty()){
			return jsonArray;
		}
		
		jsonArray = new JSONArray();

		// 获取角色所属应用,用于查询角色下的节点数量
		String appUnid = roleNodes.get(0).getBelongToApp();

		List<String> roleIds = new ArrayList<String>();
		for (int i = 0; i < roleNodes.size(); i++) {
			roleIds.add(roleNodes.get(i).getUnid());
		}

		// 获取roleIds中角色的下级节点数量
		RoleManager rm = new RoleManager();
		Map<String, String> roleIdCounts = rm.getSubNodesCount(roleIds, appUnid);

		for (int i = 0; i < roleNodes.size(); i++) {
			Role role = roleNodes.get(i);
			UiTreeNode treeNode = new UiTreeNode();
			treeNode.setId(role.getUnid());
			treeNode.setText(role.getName());
			treeNode.setValue(role.getUnid());

			// 判断该节点是否有下级结点
			String subNodeCount = "0";
			if (roleIdCounts != null && roleIdCounts.containsKey(role.getUnid())) {
				subNodeCount = roleIdCounts.get(role.getUnid());
			}
			if (StringUtil.parseInt(subNodeCount) > 0) {
				treeNode.setLeaf(false);
			} else {
				treeNode.setLeaf(true);
			}

			// The node is rendered to a JSON string and parsed back, so the array holds JSONObject
			// entries.
			String jsonString = treeNode.getJsonString(hasChecked);
			JSONObject json = JSONObject.fromObject(jsonString);
			jsonArray.add(json);
		}

		return jsonArray;
	}
}
