/*
 * Answers sub-button permission questions against the ucap_subbutton_pemission table, where each
 * row links a subject id (a user, role, department or post) to an object id (a sub-button).
 * Requests come in two forms: one carries a Session, whose user's ids are expanded by
 * getSelectSql, and one carries a comma-separated subject id string. Each query opens the platform
 * JdbcTemplate, reads rows from index 1 onward, and closes the template in finally. getInsertSqls
 * only builds statements for a caller to run. Every literal is passed through the escapeSql
 * overloads before it is concatenated into SQL.
 */
package com.pelnetro.ucap.authorization;

import com.pelnetro.ucap.appInterface.IAuthorize;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 全局控制子按钮权限类
 * 权限通过ucap_subbutton_pemission表管理。
 * type=1时，根据管理员标志，管理员拥有全部权限。
 */
public class SubButtonAuthorizeImpl implements IAuthorize {

	
	
	/**
	 * 按session的用户、角色、单位、岗位过滤Resource列表
	 */
	public List<String> filterResources(List<String> resouceList,
			Session session, int type) {
		// With the manage type, a user whose status is 1 skips the query and gets the whole input
		// list back unchanged.
		if (type == IAuthorize.AUTHORIZE_MANAGE_TYPE) {
			if (session.getUser().getUserStatus() == 1) {
				return resouceList;
			}
		}
		// Stays null if no row matches or the query throws, so null rather than an empty list
		// reaches sortList in those cases.
		List<String> resources = null;
		// 查询session的用户、角色、单位、岗位所拥有的Resource
		String selectSql = getSelectSql(session);
		// The object filter is appended after getSelectSql's closing parenthesis, so it is ANDed
		// with all of the subject alternatives at once.
		selectSql += " and sp_objectid in(" + StringUtil.toString(escapeSql(resouceList),true) + ")";
		
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				resources = new ArrayList<String>();
				// The loop starts at index 1, so row 0 is never taken as a result, and the
				// contains check drops ids granted through more than one subject.
				for (int i = 1; i < rs.length; i++) {
					if (!resources.contains(rs[i][0])) {
						resources.add(rs[i][0]);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			jt.close();
		}
		//Resource列表按原始顺序排序
		BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
		// sortList receives the caller's list as the ordering reference, so the result follows the
		// request's order rather than the database's.
		resources = bai.sortList(resouceList,resources);
		
		return resources;
	}
	
	public List<String> filterResources(List<String> resouceList,
			String subjectids, int type) {
		List<String> resources = null;
		// Returns null without querying when there are no subjects or no resources to check.
		if (StringUtils.isEmpty(subjectids) || resouceList == null || resouceList.isEmpty()){
			return null;
		}
		// 查询subjectids所拥有的Resource
		String selectSql = "select sp_objectid from ucap_subbutton_pemission where sp_objectid in ";
		selectSql += "(" + StringUtil.toString(escapeSql(resouceList),true) + ")";
		// The subjects are split on commas, so "r1,r2" becomes two quoted values in the IN list.
		selectSql += " and sp_subjectid in (" + StringUtil.toString(escapeSql(subjectids.split(",")),true) + ")";
		
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				resources = new ArrayList<String>();
				for (int i = 1; i < rs.length; i++) {
					if (!resources.contains(rs[i][0])) {
						resources.add(rs[i][0]);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			jt.close();
		}
		//Resource列表按原始顺序排序
		BusinessAuthorizeImpl bai = new BusinessAuthorizeImpl();
		resources = bai.sortList(resouceList,resources);
		
		return resources;
	}

	@Override
	public List<String> filterResources(String resourceIds, Session session,
			int type) {
		if(StringUtils.isEmpty(resourceIds)){
			return null;
		}
		// The ids are split on commas and duplicates are dropped while keeping first occurrences:
		// "a,b,a" becomes [a, b].
		String[] resourceId = resourceIds.split(",");
		List<String> resourceIdList = new ArrayList<String>();
		for(int i = 0 ; i < resourceId.length ; i++){
			if(!resourceIdList.contains(resourceId[i])){
				resourceIdList.add(resourceId[i]);
			}
		}
		return filterResources(resourceIdList, session, type);
	}

	@Override
	public List<String> filterResources(String resourceIds, String subjectids,
			int type) {
		if(StringUtils.isEmpty(resourceIds)){
			return null;
		}
		// Same de-duplication as the session overload before the subject-string path is used.
		String[] resourceId = resourceIds.split(",");
		List<String> resourceIdList = new ArrayList<String>();
		for(int i = 0 ; i < resourceId.length ; i++){
			if(!resourceIdList.contains(resourceId[i])){
				resourceIdList.add(resourceId[i]);
			}
		}
		return filterResources(resourceIdList, subjectids, type);
	}

	/**
	 * 返回该用户所拥有的所有Resouce列表。
	 */
	public List<String> getAuthorizedResources(Session session) {
		// Unlike filterResources, this has no administrator shortcut, so a status-1 user gets only
		// the rows actually granted to them.
		List<String> resources = null;
		// 查询session的用户、角色、单位、岗位所拥有的Resource
		String selectSql = getSelectSql(session);
		
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				resources = new ArrayList<String>();
				for (int i = 1; i < rs.length; i++) {
					if (!resources.contains(rs[i][0])) {
						resources.add(rs[i][0]);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			jt.close();
		}
		return resources;
	}
	
	@Override
	public List<String> getAuthorizedResources(String subjectids,
			int type) {
		List<String> resources = null;
		// 查询subjectids所拥有的Resource
		if (StringUtils.isEmpty(subjectids)){
			return null;
		}
		String selectSql = "select sp_objectid from ucap_subbutton_pemission where ";
		selectSql += "sp_subjectid in ";
		selectSql += "(" + StringUtil.toString(escapeSql(subjectids.split(",")),true) + ")";
		
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				resources = new ArrayList<String>();
				for (int i = 1; i < rs.length; i++) {
					if (!resources.contains(rs[i][0])) {
						resources.add(rs[i][0]);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			jt.close();
		}
		return resources;		
	}
	
	/**
	 * 取得Resource Select SQL
	 * 
	 * @param session
	 * @return
	 */
	public String getSelectSql(Session session) {
		// The user's unid, roles, departments and posts are ORed inside one pair of parentheses.
		// This lets callers append " and ..." safely; without the parentheses the AND would bind
		// only to the last OR term.
		String selectSql = "select sp_objectid from ucap_subbutton_pemission where ";
		selectSql += "(";
		// 根据用户
		selectSql += "sp_subjectid='" + escapeSql(session.getUser().getUnid()) + "'";
		// 根据角色
		selectSql += " or sp_subjectid in(" + StringUtil.toString(escapeSql(session.getUser().getRoles().split(",")),true) + ")";
		// 根据单位
		selectSql += " or sp_subjectid in(" + StringUtil.toString(escapeSql(session.getUser().getDepts().split(",")),true) + ")";
		// 根据岗位
		selectSql += " or sp_subjectid in(" + StringUtil.toString(escapeSql(session.getUser().getPosts().split(",")),true) + ")";
		selectSql += ")";
		return selectSql;
	}

	@Override
	public boolean hasPermission(String resId, Session session, int type) {
		// Same status-1 shortcut as filterResources; without the manage type, administrators go
		// through the table like anyone else.
		if(type==IAuthorize.AUTHORIZE_MANAGE_TYPE){
			if(session.getUser().getUserStatus()==1){
				return true;
			}
		}
		String selectSql = getSelectSql(session);
		selectSql += " and sp_objectid='"+escapeSql(resId)+"'";
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			// One data row beyond index 0 is enough, since any matching grant proves access.
			if (rs != null && rs.length > 1) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			jt.close();
		}
		return false;
	}
	
	public boolean hasPermission(String resId,String subjectids,int type) {
		// A missing subject or resource id denies access without a query.
		if(StringUtils.isEmpty(subjectids) || StringUtils.isEmpty(resId)){
			return false;
		}
		String selectSql = "select sp_objectid from ucap_subbutton_pemission where sp_objectid='"+escapeSql(resId)+"'";
		selectSql += " and sp_subjectid in (" + StringUtil.toString(escapeSql(subjectids.split(",")),true) + ")";
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			jt.close();
		}
		return false;
	}

	/**
	 * Returns the subject ids granted on the given objects, joined with commas in row order and
	 * not de-duplicated. Two rows r1 and r1 give "r1,r1". No rows or a SQLException give "".
	 */
	public String getPermissions(String objectids) {
		String result = "";
		if(StringUtils.isEmpty(objectids)){
			return result;
		}
		String selectSql = "select sp_subjectid from ucap_subbutton_pemission where sp_objectid in (" + StringUtil.toString(escapeSql(objectids.split(",")),true) + ")";
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				for(int i=1;i<rs.length;i++){
					if(i==1){
						result = rs[i][0];
					}else{
						result += "," + rs[i][0];
					}
				}
				return result;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return result;
		} finally {
			jt.close();
		}
		return result;
	}

	/**
	 * Returns null when objectids is empty. Otherwise the list starts with a delete of every
	 * existing grant on the objects, so running the list in order replaces grants rather than
	 * adding to them.
	 */
	public List<String> getInsertSqls(String objectids, String subjectids) {
		List<String> sqls = null;
		if (StringUtils.isEmpty(objectids)) {
			return sqls;
		}
		sqls = new ArrayList<String>();
		//删除语句
		String deleteSql = "delete from ucap_subbutton_pemission where sp_objectid in (" + StringUtil.toString(escapeSql(objectids.split(",")),true) + ")";
		sqls.add(deleteSql);
		// With no subjects, only the delete is returned, which revokes all access to the objects.
		if (StringUtils.isEmpty(subjectids)) {
			return sqls;
		}
		UNIDGenerate ug = new UNIDGenerate();
		String insertSql = "insert into ucap_subbutton_pemission(sp_unid,sp_subjectid,sp_objectid,sp_mode,sp_belong_to_app) values(";
		if (objectids != null) {
			String[] objectid = objectids.split(",");
			// Builds one insert per object-subject pair: 2 objects and 3 subjects give 6 inserts
			// after the delete. Each insert gets a fresh sp_unid, sp_mode '0' and an empty app
			// value.
			for (int i = 0; i < objectid.length; i++) {
				String[] roleIds = subjectids.split(",");
				for(int j=0;j<roleIds.length;j++){
					String roleId = roleIds[j];
					String tmpInsertSql = insertSql;
					tmpInsertSql += "'" + ug.getUnid() + "'";
					tmpInsertSql += ",'" + escapeSql(roleId) + "'";
					tmpInsertSql += ",'" + escapeSql(objectid[i]) + "'";
					tmpInsertSql += ",'0'";
					tmpInsertSql += ",'')";
					sqls.add(tmpInsertSql);
				}
				
			}			
		}
		return sqls;
	}

	/**
	 * Collects ids for the given role to show as checked: for each granted sub-button, the
	 * parent's unid is added first and then the sub-button's unid. A parent with several granted
	 * children appears several times.
	 */
	public List<String> subButtonAuthorizeChecked(String appUnid, String roleId) {
		List<String> checkedList = new ArrayList<String>();
		// 查询属于该应用的表单、显示表单、组合表单、视图下的子按钮
		String appUnidValue = escapeSql(appUnid);
		String selectSql = "select sbutton_unid,sbutton_belong_unid from ucap_sub_button where sbutton_belong_unid IN (select form_unid from ucap_form where form_belong_to_app='" + appUnidValue + "')";
		selectSql += " or sbutton_belong_unid IN (select sform_unid from ucap_form_show where sform_belong_to_app='" + appUnidValue + "')";
		selectSql += " or sbutton_belong_unid IN (select cform_unid from ucap_compose_form where cform_belong_to_app='" + appUnidValue + "')";
		// Only views whose unid equals their parent unid are included, alongside the app's forms,
		// show forms and compose forms.
		selectSql += " or sbutton_belong_unid IN (select view_unid from ucap_view where view_unid=view_punid and view_belong_to_app='" + appUnidValue + "')";
		// 现已有权限
		List<String> subButtonList = this.getAuthorizedResources(roleId, IAuthorize.AUTHORIZE_MANAGE_TYPE);
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				for (int i = 1; i < rs.length; i++) {
					String val = rs[i][0];//子按钮编号
					String checkedUnid = rs[i][1];//父按钮编号
					if (subButtonList != null && subButtonList.contains(val)) {
						checkedList.add(checkedUnid);
						checkedList.add(val);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			jt.close();
		}
		return checkedList;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so a value stays inside its quoted literal: O'Neil becomes
		// O''Neil. A null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	private static String[] escapeSql(String[] values) {
		if (values == null) {
			return null;
		}
		// A new array is filled so the caller's array is not modified. Order and null elements are
		// preserved.
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = escapeSql(values[i]);
		}
		return result;
	}

	private static List<String> escapeSql(List<String> values) {
		if (values == null) {
			return null;
		}
		// A new list is built element by element, keeping order and nulls, so the caller's list is
		// not modified.
		List<String> result = new ArrayList<String>();
		for (String value : values) {
			result.add(escapeSql(value));
		}
		return result;
	}


}
