/*
 * Writes user records to the ucap_user table and keeps the user resource cache in step. Add, edit
 * and delete all go through doAction, which builds one SQL statement, runs it in a manual-commit
 * batch on the inherited JDBC template, and then reloads or clears cached user data. getActionSql
 * serialises the User bean to JSON and maps its properties onto user_-prefixed columns, renaming
 * those whose column names differ from the bean. setCnFields adds display-name attributes for
 * department, leader and post ids.
 */
package com.pelnetro.ucap.umc.manager;

import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.platform.cache.user.UserManager;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.GlobalResourceType;
import com.pelnetro.ucap.session.SessionException;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UmcUserManager extends ABaseManager{
	private static final Log log = LogFactory.getLog(UmcUserManager.class);
	/**
	 * Column prefix; pkName resolves to user_unid.
	 */
	private static String fieldPrefix = "user_";
	private static String tableName = "ucap_user";
	private static String pkName = fieldPrefix + "unid";

	public User addUser(User item) {
		return doAction(item, ManagerActionType.ADD);
	}

	public User editUser(User item) {
		return doAction(item, ManagerActionType.EDIT);
	}

	/**
	 * Only the unid is needed to delete. Returns false only when the SQL fails; a cache failure
	 * after the commit still reports true.
	 */
	public Boolean delUser(String unid) {
		User item = new User();
		item.setUnid(unid);
		return doAction(item, ManagerActionType.DEL) != null;
	}
	
	public User getUser(String unid){
		return UserManager.getUserByResourceUnid(unid);
	}
	
	/**
	 * Stores the display names as *_Cn_ attributes on the bean itself rather than returning them.
	 */
	public void setCnFields(User item,UcapRequest request){
		item.addAtrribute("depts_Cn_", GlobalUtils.getDisplayName(
			GlobalResourceType.Dept, request, item.getDepts()));
		item.addAtrribute("leaders_Cn_", GlobalUtils.getDisplayName(
			GlobalResourceType.User, request, item.getLeaders()));
		item.addAtrribute("posts_Cn_", GlobalUtils.getDisplayName(
			GlobalResourceType.Post, request, item.getPosts()));
	}

	/**
	 * Returns the item, carrying a newly generated unid after ADD, on success, or null if the
	 * statement fails; the finally block returns the template in every case.
	 */
	private User doAction(User item, ManagerActionType actionType) {
		String sql = "";
		try {
			List<String> sqlList = new ArrayList<>();
			if (ManagerActionType.ADD == actionType) {
				sql = getActionSql(item, true);
			} else if (ManagerActionType.EDIT == actionType) {
				sql = getActionSql(item, false);
			} else if (ManagerActionType.DEL == actionType) {
				sql = BeanManager.getDeleteSql(tableName, pkName,
						item.getUnid());
			}
			sqlList.add(sql);

			this.initJdbcTemplate();
			// Auto-commit is turned off so the batch commits as one unit and the SQLException
			// handler can roll it back.
			jt.setAutoCommit(false);
			jt.batchUpdate(sqlList);
			jt.commit();

			// 根据执行成功的语句要更新缓存
			if ((ManagerActionType.ADD == actionType)
					|| (ManagerActionType.EDIT == actionType)) {
				updateResource(item);
			} else if (ManagerActionType.DEL == actionType) {
				removeResouce(item);
			}
		} catch (SQLException e) {
			jt.rollback();
			String errorClue = "执行失败，语句Sql:" + sql;
			log.error(errorClue, e);
			return null;
		} catch (ResourceException e) {
			e.printStackTrace();
			return item;
		} finally {
			recycleJdbcTemplate();
		}
		return item;
	}

	private void removeResouce(User item) throws ResourceException {
		ResourceContext rc = ResourceContext.newInstance();
		ResourceCache cache = rc.getResourceCache("user");
		// Deleting empties the whole user cache rather than one entry, then removes the user's
		// global entry by unid.
		cache.removeAllResource();
		GlobalUtils.remove(User.TABLE_NAME, item.getUnid());
		
	}

	private void updateResource(User item) throws ResourceException {
		ResourceContext rc = ResourceContext.newInstance();
		ResourceCache cache = rc.getResourceCache("user");
		// Reloads just this user into the cache; a SessionException from the global reset is only
		// printed, so the save still counts as successful.
		cache.reloadResource(item);
		try {
			GlobalUtils.reset(null, User.TABLE_NAME, item.getUnid());
		} catch (SessionException e) {
			e.printStackTrace();
		}
	}

	private String getActionSql(User item, boolean isNew) {
        // Bean properties that have no column and must not be emitted as fields from the
        // serialised JSON.
        String filterBeanNames = "userOpinions,outProxy,effectiveDept,effectiveFullDept,adminDeptUnids" +
                ",effectiveAdminDept,effectiveAdminFullDept,isAppAdmin,userStatus,appAdmin"; //哪些Bean属性不存入数据表
		String sql = "";
		// On edit, a blank password is excluded so the stored password is kept; an insert always
		// includes the password property.
		if (!isNew) { // 不是新建,并且密码域传入空时,不用编辑密码
			if (StringUtils.isEmpty(item.getPassword())) {
				filterBeanNames += ",password";
			}
		}
		Map<String, String> customField = item.getAttributes();
		if (isNew) {
			UNIDGenerate ug = new UNIDGenerate();
			// The unid is assigned before serialising so the insert includes it, and the caller
			// sees it on the returned item.
			item.setUnid(ug.getUnid());
			JSONObject json = JSONObject.fromObject(item);
			sql = BeanManager.getInsertSql(json, fieldPrefix, tableName,
					filterBeanNames);
		} else {
			JSONObject json = JSONObject.fromObject(item);
			sql = BeanManager.getUpdateSql(json, fieldPrefix, tableName,
					pkName, item.getUnid(), filterBeanNames);
		}
		// Custom attributes live in columns without the prefix, so every occurrence of user_<key>
		// is rewritten to <key>; for example, key "ext1" turns user_ext1 into ext1.
		if (customField != null) {
			Iterator<String> it = customField.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				sql = StringUtils.replace(sql, fieldPrefix + key, key);
			}
		}
		// Bean names that differ from their columns: user_name becomes user_login_name and
		// user_isforbit becomes user_forbid, applied after the custom-field pass.
		sql = StringUtils.replace(sql, fieldPrefix + "name", fieldPrefix
				+ "login_name");
		sql = StringUtils.replace(sql, fieldPrefix + "isforbit", fieldPrefix
				+ "forbid");
		return sql;
	}
}
