/*
 * On saving a role form, applies role membership for the users listed in the role_users item.
 * UserManager.setUserRoleSqls builds the statements for the database type, and they run as one
 * batch. Nothing happens without a role_users item.
 */
package com.pelnetro.ucap.appimpl;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.interactionimpl.ABaseInteraction;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.user.UserManager;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 设置角色人员
 */
public class RoleSaveInteraction extends ABaseInteraction {

	@Override
	public Object execute() {
		JSONObject json = (JSONObject) this.getInteractionParam().getOtherParam();
		String roleId = json.getString("unid");

		//若没有角色人员数据，则不做任何处理
		JSONArray array = json.getJSONArray("item");
		String roleUsers = null;
		boolean hasRoleUsers = false;
		if(array!=null) {
			for(int i = 0; i < array.size(); i++) {
				JSONObject tmpJson = array.getJSONObject(i);
				// An item whose key cannot be read makes getString throw; the exception is
				// swallowed and the search moves to the next item.
				try {
					String itemName = tmpJson.getString("k");
					if(itemName!=null&&itemName.equalsIgnoreCase("role_users")) {
						roleUsers = tmpJson.getString("v");
						hasRoleUsers = true;
						break;
					}
				} catch(Exception e) {}
				
			}
		}
		if(!hasRoleUsers) {
			return null;
		} else {
			JdbcTemplate jt = JDBCTool.getPlatformDBTool();
			jt.open();
			
			UserManager um = new UserManager();
			List<String> sqlList = um.setUserRoleSqls(roleId, roleUsers, jt.getDbType());
			try {
				// A null or empty statement list runs nothing, and the connection is still closed.
				if(sqlList!=null&&!sqlList.isEmpty()) {
					jt.batchUpdate(sqlList);
				}
				
			} catch (SQLException e) {
				// The SQLException is rethrown unchecked; the finally block closes the connection
				// first.
				throw new RuntimeException(e);
			} finally {
				jt.close();
			}
			return null;
		}
	}
}
