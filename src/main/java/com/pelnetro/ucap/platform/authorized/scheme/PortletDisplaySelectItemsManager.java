/*
 * Lists the channel displays a session may choose from, split into user, department and system
 * groups. getDisItems builds one SELECT on the display table, narrows it with AuthorizationImpl's
 * scope and ownership filters and the session's app, turns each row into a PortletDisplay through
 * PortletDisplayManager, and sorts rows by their owner fields and the user's status.
 * getDisItemsJson wraps the result as JSON.
 */
package com.pelnetro.ucap.platform.authorized.scheme;

import com.pelnetro.ucap.authorization.AuthorizationImpl;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortletDisplaySelectItemsManager extends ABaseManager {
	private static final Log log = LogFactory
			.getLog(PortletDisplaySelectItemsManager.class);

	public PortletDisplaySelectItemsManager(JdbcTemplate jt) {
		this.jt = jt;
	}

	public PortletDisplaySelectItemsManager() {
		super();
	}

	public JSONObject getDisItemsJson(Session session) {
		PortletDisplaySelectItems items = null;
		try {
			items = getDisItems(session);
		} catch (ManageException e) {
			// Failures are logged and reported as null rather than thrown.
			log.error("获取显示项失败", e);
			return null;
		}
		return JsonUtil.objectToJSON(items);
	}
	
	

	public PortletDisplaySelectItems getDisItems(Session session)
			throws ManageException {
		PortletDisplaySelectItems disItems = new PortletDisplaySelectItems();
		// The "1=1" condition lets each filter below append its clause with a leading AND.
		String selectSql = "SELECT * FROM " + PortletDisplay.TABLE_NAME
				+ " WHERE 1=1 ";
		selectSql = AuthorizationImpl.filterSql(selectSql, session,
				"display_use_scopes", "display_unuse_scopes");
		selectSql = AuthorizationImpl.filterUserSql(selectSql, session,
				"display_belong_to_users", "display_belong_to_depts");
		// Keeps displays with no owning app or owned by the app in the session's user style.
		selectSql += " AND (display_belong_to_app is NULL OR display_belong_to_app='"
				+ session.getUserStyle().getAppPunid() + "')";
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(selectSql);
			List<PortletDisplaySelectItem> userItems = new ArrayList<PortletDisplaySelectItem>();
			List<PortletDisplaySelectItem> deptItems = new ArrayList<PortletDisplaySelectItem>();
			List<PortletDisplaySelectItem> systemItems = new ArrayList<PortletDisplaySelectItem>();
			User user = session.getUser();
			String userUnid = user.getUnid();
			PortletDisplayManager pm = new PortletDisplayManager();
			// Starts at 1 because row 0 is the header used to map columns.
			for (int i = 1; i < rs.length; i++) {
				PortletDisplay dis = pm.translateArrayToPortletDisplay(rs[i],
						rs[0]);
				PortletDisplaySelectItem disItem = new PortletDisplaySelectItem();
				disItem.setChannelName(dis.getChannelName());
				disItem.setUnid(dis.getUnid());
				// Rows owned by this user go to the user group only when the user's status is 3;
				// rows with neither owner field set are system items; any other row, for example
				// one owned by a department, goes to the department group unless the user's status
				// is 1.
				if (dis.getBelongToUsers().equals(userUnid)) {
					if (user.getUserStatus() == 3)
						userItems.add(disItem);
				} else if (StringUtils.isEmpty(dis.getBelongToUsers())
						&& StringUtils.isEmpty(dis.getBelongToDepts())) {
					systemItems.add(disItem);
				} else {
					if (user.getUserStatus() != 1)
						deptItems.add(disItem);
				}
			}
			// Only non-empty groups are set on the result.
			if (userItems.size() > 0)
				disItems.setUserItems(userItems);
			if (deptItems.size() > 0)
				disItems.setDeptItems(deptItems);
			if (systemItems.size() > 0)
				disItems.setSystemItems(systemItems);
			return disItems;
		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:" + selectSql, e);
			throw new ManageException("查询失败，查询语句Sql:" + selectSql, e);
		} finally {
			recycleJdbcTemplate();
		}
	}

}
