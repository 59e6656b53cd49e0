/*
 * Decides which authorization items and scope items apply to a session's user. It also rewrites
 * SQL strings so that queries, deletes and permission saves are limited in the same way. Both the
 * in-memory checks and the generated SQL conditions use one set of identity tokens: the user's
 * unid, the departments on the effective full department path (the admin path for status 2,
 * falling back to getDepts), posts and roles. tranListToMap groups items by punid, so that
 * authorize(Session, Map) can pick one best item per group through authorize(Session, List).
 * getPermissionSqls builds delete-then-insert statements, and savePermission runs them in
 * 100-statement batches inside one transaction.
 */
package com.pelnetro.ucap.authorization;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.SqlUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class AuthorizationImpl {

	/**
	 * 获取最优授权资源项
	 *
	 * @param session
	 * @param authorizedResMap
	 * @return
	 */
	public static List<IAuthorizedRes> authorize(Session session,
			Map<String, List> authorizedResMap) {
		// Returns null, not an empty list, for a null or empty map; a non-empty map whose groups
		// all resolve to null yields an empty list.
		if (authorizedResMap == null || authorizedResMap.isEmpty()) {
			return null;
		}

		List<IAuthorizedRes> list = new ArrayList<IAuthorizedRes>();

		// When the map comes from tranListToMap, which returns a LinkedHashMap, the result follows
		// first-seen punid order.
		for (Object o : authorizedResMap.keySet()) {
			List<IAuthorizedRes> iAuthorizedResList = authorizedResMap.get(o);

			// The raw List value is passed on as is; its elements are cast to IAuthorizedRes
			// inside the single-list overload.
			IAuthorizedRes res = authorize(session, iAuthorizedResList);
			if (res != null) {
				list.add(res);
			}
		}
		return list;
	}

	/**
	 * 获取正确的授权范围
	 * 
	 * @param session
	 * @param scopeResList
	 * @return
	 */
	public static List<?> authorizeScopes(Session session,
			List<?> scopeResList) {
		List<IScopeRes> result = null;
		// A null session returns null here, unlike authorize, which still picks unowned items when
		// nobody is logged in.
		if (scopeResList == null || scopeResList.isEmpty() || session == null) {
			return result;
		}
		User user = session.getUser();
		String userUnid = user.getUnid();

		String effectiveFullDept = user.getEffectiveFullDept();
		// Status 2 uses the admin department path instead of the effective one; if the chosen path
		// is empty, the plain depts string is used.
		if (user.getUserStatus() == 2) {
			effectiveFullDept = user.getEffectiveAdminFullDept();
		}
		if (StringUtils.isEmpty(effectiveFullDept)) {
			effectiveFullDept = user.getDepts();
		}

		// Slashes in the department path become commas, so each level is its own token. Example:
		// unid U1, path "D1/D2", posts "P1" and roles "R1" join to "U1,D1,D2,P1,R1". A null part
		// is joined as an empty string, and the empty token it produces is skipped by the length
		// checks below.
		String[] arr = { userUnid, StringUtils.replace(effectiveFullDept, "/", ","), user.getPosts(),
				user.getRoles() };
		String temp = StringUtils.join(arr, ",");
		// Removing whitespace lets "P1, P2" split into clean tokens.
		temp = StringUtils.deleteWhitespace(temp);
		arr = temp.split(",");

		result = new ArrayList<IScopeRes>();
		for (Object o : scopeResList) {
			IScopeRes iScopeRes = (IScopeRes) o;
			String sUseScopes = iScopeRes.getUseScopes();
			String sUnuseScopes = iScopeRes.getUnuseScopes();
			boolean isUse = false;
			boolean isUnuse = false;
			// Exclusion wins: if any token occurs anywhere in the unuse string, the item is
			// dropped even when it also matches the use scope. Matching is by substring, so token
			// "D1" also matches "D10".
			if (!StringUtils.isEmpty(sUnuseScopes)) {
				for (String str : arr) {
					if (str.length() > 0 && sUnuseScopes.indexOf(str) > -1) {
						isUnuse = true;
						break;
					}
				}
			}
			// An empty use scope counts as usable by everyone not excluded. Example with the
			// tokens above: use "D2" and unuse empty keeps the item, while unuse "R1" drops it.
			if (!StringUtils.isEmpty(sUseScopes)) {
				for (String str : arr) {
					if (str.length() > 0 && sUseScopes.indexOf(str) > -1) {
						isUse = true;
						break;
					}
				}
			} else {
				isUse = true;
			}
			if (isUse && !isUnuse) {
				result.add(iScopeRes);
			}
		}
		return result;
	}

	/**
	 * 获取最优授权资源项
	 *
	 * @param session
	 * @param authorizedResList
	 * @return
	 */
	public static IAuthorizedRes authorize(Session session,
			List<?> authorizedResList) {
		IAuthorizedRes result = null;
		if (authorizedResList == null || authorizedResList.isEmpty()) {
			return result;
		}

		// Without a session, the first item with neither an owner user nor an owner dept is
		// returned; if there is none, null is returned.
		if (session == null) {
			for (Object o : authorizedResList) {
				IAuthorizedRes iAuthorizedRes = (IAuthorizedRes) o;
				// 当没有登录时，判断是否能获取没有所属人和所属部门的授权项
				if (StringUtils.isEmpty(iAuthorizedRes.getBelongToUsers())
						&& StringUtils.isEmpty(iAuthorizedRes.getBelongToDepts())) {
					return iAuthorizedRes;
				}
			}
			return result;
		}

		User user = session.getUser();
		String userUnid = user.getUnid();

		String effectiveFullDept = user.getEffectiveFullDept();
		if (user.getUserStatus() == 2) {
			effectiveFullDept = user.getEffectiveAdminFullDept();
		}
		if (StringUtils.isEmpty(effectiveFullDept)) {
			effectiveFullDept = user.getDepts();
		}

		// Path segments keep their path order; a null path gives an empty array, so the department
		// loop does nothing.
		String[] deptUnid = effectiveFullDept == null ? new String[0] : effectiveFullDept.split("/");

		// An exact owner-user match (status 3) or admin-dept match (status 2) returns at once.
		// Otherwise the last item matching any path department is kept, or failing that the first
		// unowned item.
		for (Object o : authorizedResList) {
			IAuthorizedRes iAuthorizedRes = (IAuthorizedRes) o;
			// 1.个人
			if (user.getUserStatus() == 3
					&& iAuthorizedRes.getBelongToUsers() != null
					&& iAuthorizedRes.getBelongToUsers().equals(userUnid)) {
				return iAuthorizedRes;
			}

			if (user.getUserStatus() == 2
					&& iAuthorizedRes.getBelongToDepts() != null
					&& iAuthorizedRes.getBelongToDepts().equals(
							user.getEffectiveAdminDept())) {
				return iAuthorizedRes;
			}

			// 2.部门
			if (user.getUserStatus() != 1
					&& StringUtils.isNotEmpty(effectiveFullDept)) {
				// Any segment equal to the item's dept counts the same, so depth does not rank
				// items; the reverse walk only changes where the break happens.
				for (int i = deptUnid.length - 1; i >= 0; i--) {
					if (deptUnid[i].equals(iAuthorizedRes.getBelongToDepts())) {
						result = iAuthorizedRes;
						break;
					}
				}
			}
			// 3.都没有
			if (result == null
					&& StringUtils.isEmpty(iAuthorizedRes.getBelongToUsers())
					&& StringUtils.isEmpty(iAuthorizedRes.getBelongToDepts())) {
				result = iAuthorizedRes;
			}
		}
		return result;
	}

	/**
	 * 将资源项封装为Map
	 * 
	 * @param list
	 * @return
	 */
	public static Map<String, List> tranListToMap(List<?> list) {

		// Returns null for null or empty input.
		if (list == null || list.isEmpty()) {
			return null;
		}

		Map<String, List> map = new LinkedHashMap<String, List>();

		for (Object o : list) {
			IAuthorizedRes iAuthorizedRes = (IAuthorizedRes) o;
			// Items with the same punid collect in one list in input order; LinkedHashMap accepts
			// a null key, so items with a null punid are grouped together.
			List<IAuthorizedRes> iAuthorizedResList = map.get(iAuthorizedRes
					.getPunid());
			if (iAuthorizedResList == null) {
				iAuthorizedResList = new ArrayList<IAuthorizedRes>();
				iAuthorizedResList.add(iAuthorizedRes);
				map.put(iAuthorizedRes.getPunid(), iAuthorizedResList);
			} else {
				iAuthorizedResList.add(iAuthorizedRes);
			}
		}
		return map;
	}

	/**
	 * 根据session中的用户信息，在sql的where条件中加入可使用范围和禁止使用范围的过滤
	 * 
	 * @param sql
	 *            要过滤的sql
	 * @param session
	 * @param useScopeName
	 *            可使用范围字段名
	 * @param unUseScopeName
	 *            禁止使用范围字段名
	 * @return
	 */
	public static String filterSql(String sql, Session session, String useScopeName,
			String unUseScopeName) {
		// With neither column name there is nothing to filter on, so the SQL is returned
		// unchanged.
		if (StringUtils.isEmpty(useScopeName)
				&& StringUtils.isEmpty(unUseScopeName)) {
			return sql;
		}

		StringBuilder sb = new StringBuilder();
		// The condition is spliced in at the index from SqlUtil.getInsertIndex, with the rest of
		// the SQL appended after a space; an existing WHERE decides between AND and WHERE.
		int insertIndex = SqlUtil.getInsertIndex(sql);

		sb.append(sql.substring(0, insertIndex));
		if (SqlUtil.isHaveWhere(sql)) {
			sb.append(" AND ");
		} else {
			sb.append(" WHERE ");
		}

		User user = null;
		if (session != null) {
			user = session.getUser();
		}

		if (StringUtils.isNotEmpty(useScopeName)) {
			// Rows with a null or empty use scope always pass. With a session, rows whose scope
			// contains any identity token (getWhereSql with LIKE, joined by OR) also pass.
			sb.append("(").append(useScopeName).append(" IS NULL  OR ")
					.append(useScopeName).append(" ='' ");
			// 用户信息为null时，只查询禁用范围和可用范围为空的记录
			if (session != null) {
				sb.append(" OR ");
				sb.append(getWhereSql(user, " LIKE ", useScopeName));
			}
			sb.append(")");
		}
		if (StringUtils.isNotEmpty(unUseScopeName)) {
			if (StringUtils.isNotEmpty(useScopeName)) {
				sb.append(" AND ");
			}
			// Rows with a null or empty unuse scope pass; otherwise a row passes only if the
			// column contains none of the tokens. Example with tokens U1 and D1: "(un IS NULL OR
			// un ='' OR (un NOT LIKE '%U1%' AND un NOT LIKE '%D1%'))".
			sb.append("(").append(unUseScopeName).append(" IS NULL OR ")
					.append(unUseScopeName).append(" ='' ");
			// 用户信息为null时，只查询禁用范围和可用范围为空的记录
			if (session != null) {
				sb.append(" OR ");
				sb.append("(").append(getWhereSql(user, " NOT LIKE ", unUseScopeName))
						.append(")");
			}
			sb.append(")");
		}
		sb.append(" ").append(sql.substring(insertIndex));

		return sb.toString();
	}

	/**
	 * 对sql增加where语句中belongToUserName和belongToDeptName为空的条件。
	 *
	 * @param sql
	 * @param session
	 * @param belongToUserName
	 * @param belongToDeptName
	 * @return
	 */
	public static String filterUserSql(String sql, Session session,
			String belongToUserName, String belongToDeptName) {

		// Only the user column is required; the dept column is optional. The session must be
		// non-null because getUser is called on it directly.
		if (StringUtils.isEmpty(belongToUserName)) {
			return sql;
		}

		StringBuilder sb = new StringBuilder();

		int insertIndex = SqlUtil.getInsertIndex(sql);
		sb.append(sql.substring(0, insertIndex));

		if (SqlUtil.isHaveWhere(sql)) {
			sb.append(" AND ");
		} else {
			sb.append(" WHERE ");
		}

		User user = session.getUser();

		// When both columns are given, outer parentheses wrap the OR chain so that it binds as one
		// term after AND.
		if (StringUtils.isNotEmpty(belongToUserName) && StringUtils.isNotEmpty(belongToDeptName)) {
			sb.append("(");
		}

		// Status 3 users also match rows they own directly; every added branch ends in " OR "
		// before the final unowned term.
		if (user.getUserStatus() == 3
				&& StringUtils.isNotEmpty(belongToUserName)) {
			sb.append("(");
			sb.append(belongToUserName).append(" = '").append(user.getUnid())
					.append("'");
			sb.append(")").append(" OR ");
		}

		String effectiveFullDept = user.getEffectiveFullDept();
		if (user.getUserStatus() == 2) {
			effectiveFullDept = user.getEffectiveAdminFullDept();
		}
		if (StringUtils.isEmpty(effectiveFullDept)) {
			effectiveFullDept = user.getDepts();
		}

		// Users with a status other than 1 who have a department path get one equality per path
		// segment. Example: path "D1/D2" gives "(dept = 'D1' OR dept = 'D2') OR".
		if (user.getUserStatus() != 1
				&& StringUtils.isNotEmpty(belongToDeptName)) {
			if (StringUtils.isNotEmpty(effectiveFullDept)) {
				sb.append("  (");
				String[] efds = StringUtils.split(effectiveFullDept, "/");
				sb.append(belongToDeptName).append(" = '").append(efds[0])
						.append("'");

				for (int i = 1; i < efds.length; i++) {
					sb.append(" OR ");
					sb.append(belongToDeptName).append(" = '").append(efds[i])
							.append("'");
				}

				sb.append(") OR ");
			}
		}

		// This final alternative is always present: rows with no owner user and, when a dept
		// column is given, no owner dept.
		sb.append(" ((").append(belongToUserName).append(" IS NULL OR ").append(belongToUserName).append(" ='') ");
		if (StringUtils.isNotEmpty(belongToDeptName)) {
			sb.append(" AND ");
			sb.append("(").append(belongToDeptName).append(" ='' OR ").append(belongToDeptName).append(" IS NULL)");
		}
		sb.append(")");

		if (StringUtils.isNotEmpty(belongToUserName) && StringUtils.isNotEmpty(belongToDeptName)) {
			sb.append(")");
		}

		sb.append(" ").append(sql.substring(insertIndex));

		return sb.toString();
	}

	/**
	 * 对删除的SQL添加where条件
	 *
	 * @param sql
	 * @param session
	 * @param belongToUserName
	 * @param belongToDeptName
	 * @return
	 */
	public static String filterDeleteSql(String sql, Session session,
			String belongToUserName, String belongToDeptName) {
		StringBuffer sb = new StringBuffer();
		// Both column names are required here; if either is empty, the SQL is returned unchanged.
		if (StringUtils.isEmpty(belongToUserName)
				|| StringUtils.isEmpty(belongToDeptName)) {
			return sql;
		}

		int insertIndex = SqlUtil.getInsertIndex(sql);
		sb.append(sql.substring(0, insertIndex));

		if (SqlUtil.isHaveWhere(sql)) {
			sb.append(" AND ");
		} else {
			sb.append(" WHERE ");
		}

		User user = session.getUser();

		// Exactly one branch is taken: status 3 limits rows to the user's own, status 2 to the
		// admin department, and status 1 to rows with no owner user or dept.
		if (user.getUserStatus() == 3) {// 个人
			sb.append("(");
			sb.append(belongToUserName).append(" = '").append(user.getUnid())
					.append("'");
			sb.append(")");
		}

		else if (user.getUserStatus() == 2) {// 部门
			sb.append("(");
			sb.append(belongToDeptName).append(" = '")
					.append(user.getEffectiveAdminDept()).append("'");
			sb.append(")");
		}

		else if (user.getUserStatus() == 1) {// 游客
			sb.append(" ( (").append(belongToUserName).append(" ='' OR ").append(belongToUserName).append(" IS NULL)");
			sb.append(" AND ");
			sb.append("(").append(belongToDeptName).append(" ='' OR ").append(belongToDeptName).append(" IS NULL)) ");
		}

		sb.append(" ").append(sql.substring(insertIndex));
		return sb.toString();
	}

	/**
	 * 当前用户创建新文档时是否可以修改所属人和所属部门id
	 *
	 * @param iAuthorizedRes
	 * @param session
	 * @param isInsert
	 * @return
	 */
	public static boolean isCreateDoc(IAuthorizedRes iAuthorizedRes,
			Session session, boolean isInsert) {
		boolean isCreate = false;

		// Returns false for a null item. Otherwise status 1 returns isInsert, and statuses 2 and 3
		// return true when the item is not already owned by this admin department or user.
		if (iAuthorizedRes == null) {
			return isCreate;
		}
		User user = session.getUser();
		int type = user.getUserStatus();
		if (type == 1) {
			isCreate = isInsert;
		} else if (type == 3) {// 当前是个人
			if (StringUtils.isNotEmpty(iAuthorizedRes.getBelongToUsers())
					&& iAuthorizedRes.getBelongToUsers().equals(
							user.getUnid())) {
				isCreate = false;
			} else {
				isCreate = true;
			}
		} else if (type == 2) {// 当前是部门
			if (StringUtils.isNotEmpty(iAuthorizedRes.getBelongToDepts())
					&& iAuthorizedRes.getBelongToDepts().equals(
							user.getEffectiveAdminDept())) {
				isCreate = false;
			} else {
				isCreate = true;
			}
		}

		// When true, the item's ownership is changed in place, so the caller sees the modified
		// item. Status 1 only clears the owner user, status 2 clears the user and sets the admin
		// dept, and status 3 clears the dept and sets the user unid.
		if (isCreate) {
			if (type == 1) {// 游客
				iAuthorizedRes.setBelongToUsers("");
			} else if (type == 2) {// 部门
				iAuthorizedRes.setBelongToUsers("");
				iAuthorizedRes.setBelongToDepts(user.getEffectiveAdminDept());
			} else if (type == 3) {// 个人
				iAuthorizedRes.setBelongToDepts("");
				iAuthorizedRes.setBelongToUsers(user.getUnid());
			}
		}
		return isCreate;
	}

	/**
	 * Builds "<item><keyword> '%token%'" terms from the identity tokens, joined by OR for LIKE and
	 * by AND for any other keyword. Unlike the other methods, it always uses getEffectiveFullDept,
	 * with no admin-path or depts fallback.
	 */
	public static String getWhereSql(User user, String keyword, String itemName) {
		StringBuilder sb = new StringBuilder();

		String deptId = "";

		deptId = user.getEffectiveFullDept();

		// 部门路径中的各级部门按逗号拆分为单独的条件项
		if (deptId != null) {
			deptId = deptId.replaceAll("/", ",");
		}

		String[] arr = new String[] { user.getUnid(), deptId, user.getPosts(),
				user.getRoles() };
		String temp = StringUtils.join(arr, ",");
		temp = StringUtils.deleteWhitespace(temp);

		arr = temp.split(",");

		String relation = "";

		if (keyword.equalsIgnoreCase(" LIKE ")) {
			relation = " OR ";
		} else {
			relation = " AND ";
		}

		for (String unid : arr) {
			// Null and blank tokens, such as those from empty posts or roles, produce no term.
			if (unid != null && !unid.trim().equals("")) {
				sb.append(itemName).append(keyword).append(" '%").append(unid)
						.append("%'").append(relation);
			}
		}

		// Cuts off the trailing relation. Example: tokens U1 and D1 with " LIKE " on col give "col
		// LIKE  '%U1%' OR col LIKE  '%D1%'".
		return sb.substring(0, sb.lastIndexOf(relation));

	}

	/**
	 * 获取删除旧授权项及创建新授权项的SQL
	 *
	 * @param tableName
	 * @param fieldPrefix
	 * @param objectIds
	 * @return
	 */
	public static List<String> getPermissionSqls(Session session,
			String tableName, String fieldPrefix, String subjectid,
			String allObjectIds, String objectIds) throws AuthorizationException {
		List<String> list = new ArrayList<String>();

		// Removes every row for the subject across all the comma-separated allObjectIds, each
		// escaped with escapeSql. It comes first in the list, so savePermission runs it before the
		// inserts.
		String deleteSql = new StringBuilder("delete from ").append(tableName)
				.append(" where ").append(fieldPrefix).append("subjectid='")
				.append(StringEscapeUtils.escapeSql(subjectid)).append("' and ").append(fieldPrefix)
				.append("objectid in (")
				.append(StringUtil.toString(escapeSqlValues(allObjectIds.split(",")), true))
				.append(")").toString();
		list.add(deleteSql);

		// One UNIDGenerate instance supplies a fresh unid for each inserted row.
		UNIDGenerate ug = new UNIDGenerate();

		String insertSql = new StringBuilder("insert into ").append(tableName)
				.append("(").append(fieldPrefix).append("unid,")
				.append(fieldPrefix).append("subjectid,").append(fieldPrefix)
				.append("objectid,").append(fieldPrefix).append("mode,")
				.append(fieldPrefix).append("belong_to_app) values(")
				.toString();

		// One insert per entry in objectIds: generated unid, escaped subject, escaped object id,
		// mode '0' and the session app's punid. An empty objectIds leaves only the delete.
		if (StringUtils.isNotEmpty(objectIds)) {
			String[] objectId = objectIds.split(",");
			for (int i = 0; i < objectId.length; i++) {
				String tmpInsertSql = new StringBuilder(insertSql).append("'")
						.append(ug.getUnid()).append("'").toString();

				tmpInsertSql = new StringBuilder(tmpInsertSql).append(",'")
						.append(StringEscapeUtils.escapeSql(subjectid)).append("'").toString();
				tmpInsertSql = new StringBuilder(tmpInsertSql).append(",'")
						.append(StringEscapeUtils.escapeSql(objectId[i])).append("'").toString();
				tmpInsertSql = new StringBuilder(tmpInsertSql).append(",'0'")
						.toString();

				tmpInsertSql = new StringBuilder(tmpInsertSql).append(",'")
						.append(session.getApp().getPunid()).append("')")
						.toString();
				list.add(tmpInsertSql);
			}
		}
		return list;
	}

	/**
	 * Returns a new array of the same length with escapeSql applied to each element; escapeSql
	 * doubles single quotes.
	 */
	private static String[] escapeSqlValues(String[] values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = StringEscapeUtils.escapeSql(values[i]);
		}
		return result;
	}

	public static boolean savePermission(List<String> sqls) throws AuthorizationException {
		int unitSize = 100;

		if (sqls == null || sqls.isEmpty()) {
			// Returns false for no statements, without opening a connection.
			return false;
		}

		// Example: 250 statements give count 2, so the loop runs i = 0, 1, 2 over [0,100),
		// [100,200) and [200,250). With exactly 200, the last slice [200,200) is empty and is
		// skipped below.
		int count = sqls.size() / unitSize;
		JdbcTemplate jdbcTemplate = JDBCTool.getPlatformDBTool();
		try {

			jdbcTemplate.open();
			// All batches share one transaction: commit happens only after every batch. Any
			// SQLException rolls everything back and is rethrown wrapped, and the connection is
			// closed in the finally block either way.
			jdbcTemplate.setAutoCommit(false);
			for (int i = 0; i <= count; i++) {
				List<String> temp = null;
				if (i != count) {
					temp = sqls.subList(i * unitSize, (i + 1) * unitSize);
				} else {
					temp = sqls.subList(i * unitSize, sqls.size());
				}
				if (temp == null || temp.isEmpty()) {
					continue;
				}
				// 执行更新
				jdbcTemplate.batchUpdate(temp);
			}
			jdbcTemplate.commit();
			return true;
		} catch (SQLException se) {
			jdbcTemplate.rollback();
			throw new AuthorizationException(se);
		}finally{
			jdbcTemplate.close();
		}
	}

}
