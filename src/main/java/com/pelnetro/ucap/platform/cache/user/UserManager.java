/*
 * Reads and updates user rows through the inherited JDBC template, and serves them to the user
 * resource cache, login checks, style records, role and post lookups and selection lists. SQL
 * issued here is wrapped in initJdbcTemplate and recycleJdbcTemplate inside try/finally. Reads go
 * through query, which turns the result rows into a string table whose first row holds the
 * lowercased column names. setBean then maps that table onto User objects. Department and
 * application details come from the dept resource cache and from the session, and updatePassword
 * removes the changed user from the user cache. setUserRoleSqls only builds statements and leaves
 * running them to the caller.
 */
package com.pelnetro.ucap.platform.cache.user;

import com.pelnetro.ucap.authorization.AuthorizationFilter;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.platform.cache.dept.Dept;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.GlobalResourceType;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>用户管理器</p>
 * <p>从 ucap_user 表读取用户（资源缓存 user 由本类加载），并提供登录、密码、样式、角色、职位相关的查询与语句</p>
 */
public class UserManager extends ABaseManager implements IResourceManager {

	private static final Log log = LogFactory.getLog(UserManager.class);

	/**
	 * 用户管理中心（UMC）应用的标识，该应用下可检索全部用户
	 */
	private static final String UMC_APP_UNID = "475C4D7E257F5EAF7CCDF46AE0FE35BD";

	/**
	 * 使用指定的JdbcTemplate构造
	 */
	public UserManager(JdbcTemplate jt) {
		// Stores the template in the inherited jt field, which query and the update calls use.
		this.jt = jt;
	}

	public UserManager() {
	}

	/**
	 * 从资源缓存 user 中取得用户
	 * 
	 * @param unid 用户标识
	 * @return 用户对象，取不到时为null
	 */
	public static User getUserByResourceUnid(String unid) {
		ResourceContext rc = ResourceContext.newInstance();
		try {
			ResourceCache cache = rc.getResourceCache("user");
			return (User) cache.getResource(unid);
		} catch (ResourceException e) {
			// A cache failure is logged and reported as null, the same result as an unknown unid,
			// so callers cannot tell the two apart.
			log.error(e);
		}
		return null;
	}

	/**
	 * 根据标识查找用户（资源缓存 user 的加载方法）
	 * 
	 * @see com.pelnetro.ucap.resource.IResourceManager#doFindByUnid(java.lang.String)
	 */
	public User doFindByUnid(String unid) throws ManageException {
		// An empty unid is rejected before any query runs, so the cache loader never issues a
		// query that matches nothing.
		if (StringUtils.isEmpty(unid)) {
			throw new ManageException("用户的标识为空，无法获取用户对象！");
		}
		// A primary-key lookup; getFirst turns setBean's null, meaning no row, into a null result.
		return getFirst(searchUsers("SELECT * FROM " + User.TABLE_NAME + " WHERE "
				+ User.PK_NAME + "=?", new Object[] { unid }));
	}

	/**
	 * 根据账号查找用户
	 * 
	 * @param name 账号
	 * @param cn 1 按姓名（user_display_name）查找，其它按登录名（user_login_name）查找
	 * @return 用户对象，没有时为null
	 */
	public User doFindByName(String name, int cn) throws ManageException {
		if (StringUtils.isEmpty(name)) {
			throw new ManageException("用户名为空，无法获取用户对象！");
		}
		// Any cn other than 1, including 0 or a negative value, searches by login name. Several
		// rows may match, and getFirst keeps only the first in the order the database returns
		// them.
		String column = (cn == 1) ? "user_display_name" : "user_login_name";
		return getFirst(searchUsers("SELECT * FROM " + User.TABLE_NAME + " WHERE " + column
				+ "=?", new Object[] { name }));
	}

	/**
	 * 多单位登录：按登录名与（已加密的）密码查找用户，域名不为空时只取属于该单位的用户
	 * 
	 * @param name 登录名
	 * @param password 加密后的密码
	 * @param request 请求
	 * @param domain 单位域名（单位简称或名称），为空时不限单位
	 * @return 用户对象，没有时为null
	 */
	public User getUserByNamePwdAndUnit(String name, String password, UcapRequest request,
			String domain) throws ManageException {
		if (StringUtils.isEmpty(name)) {
			throw new ManageException("用户名为空，无法获取用户对象！");
		}
		List<User> users = null;
		List<String> unitUnids = null;
		try {
			// Both queries share one template checkout. The department checks further down read
			// only caches, so the template is recycled before they run.
			initJdbcTemplate();
			users = setBean(query("SELECT * FROM " + User.TABLE_NAME
					+ " WHERE user_login_name=? AND user_password=?", new Object[] { name,
					password }));
			// unitUnids stays null when no domain is given; the early return below handles that
			// case before the loop reads it.
			if (StringUtils.isNotEmpty(domain)) {
				unitUnids = getColumn(query(
						"SELECT unit_unid FROM ucap_unit WHERE unit_short_name=? OR unit_name=?",
						new Object[] { domain, domain }), 0);
			}
		} catch (SQLException e) {
			log.error("按单位查询用户失败", e);
			throw new ManageException("按单位查询用户失败", e);
		} finally {
			recycleJdbcTemplate();
		}
		// With no matching row or no domain, the first login match wins. With a domain, a user
		// qualifies when any of its comma-separated departments belongs to one of the units whose
		// short name or name equals the domain. For example, depts "d1,d2", where only d2 belongs
		// to u1 and the domain resolves to [u1], returns that user.
		if (users == null || StringUtils.isEmpty(domain)) {
			return getFirst(users);
		}
		for (User user : users) {
			if (StringUtils.isEmpty(user.getDepts())) {
				continue;
			}
			for (String deptUnid : user.getDepts().split(",")) {
				Dept dept = getDept(deptUnid);
				if (dept != null && unitUnids.contains(dept.getBelongToUnit())) {
					return user;
				}
			}
		}
		// Reached when the credentials match but no user belongs to the named unit, including when
		// the domain matched no unit and unitUnids is empty.
		return null;
	}

	/**
	 * 判断单位域名是否存在
	 * 
	 * @param domain 单位域名（单位简称或名称）
	 * @return 存在返回true
	 */
	public boolean checkOut(String domain) {
		if (StringUtils.isEmpty(domain)) {
			return false;
		}
		try {
			initJdbcTemplate();
			String[][] rs = query(
					"SELECT unit_unid FROM ucap_unit WHERE unit_short_name=? OR unit_name=?",
					new Object[] { domain, domain });
			// query always returns a header row, so length > 1 means at least one unit row exists.
			// A query failure is logged and treated as "not found".
			return rs != null && rs.length > 1;
		} catch (SQLException e) {
			log.error("查询单位失败", e);
		} finally {
			recycleJdbcTemplate();
		}
		return false;
	}

	/**
	 * 取得用户最后一次使用的样式
	 * 
	 * @param userUnid 用户标识
	 * @return 用户样式，没有时为null
	 */
	public UserStyle doFindLastByUserUnid(String userUnid) throws ManageException {
		// The head of the list is the latest style, because findUserStyles returns the most recent
		// login first.
		List<UserStyle> list = findUserStyles(userUnid);
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	/**
	 * 取得用户最后一次设为默认的样式
	 * 
	 * @param userUnid 用户标识
	 * @return 用户样式，没有时为null
	 */
	public UserStyle doFindLastDefaultByUserUnid(String userUnid) throws ManageException {
		List<UserStyle> list = findUserStyles(userUnid);
		if (list != null) {
			// Scans newest first, so the most recent style flagged as default wins and older
			// defaults are ignored.
			for (UserStyle userStyle : list) {
				if (userStyle.isDefault()) {
					return userStyle;
				}
			}
		}
		return null;
	}

	/**
	 * 保存用户选择的应用与样式（每次新增一行）
	 * 
	 * @param userStyle 用户样式
	 */
	public void doSaveUserStyle(UserStyle userStyle) throws ManageException {
		String sql = "INSERT INTO ucap_user_style (ustyle_unid,ustyle_user_unid,ustyle_app_unid,"
				+ "ustyle_style_unid,ustyle_default,ustyle_login_time) VALUES (?,?,?,?,?,?)";
		try {
			initJdbcTemplate();
			// The default flag is stored as the string "1" or "0". Each save inserts a row rather
			// than updating one, so the lookups above choose among the accumulated rows.
			jt.execute(sql, new Object[] { userStyle.getUnid(), userStyle.getUserUnid(),
					userStyle.getAppPunid(), userStyle.getStyleUnid(),
					userStyle.isDefault() ? "1" : "0", userStyle.getLoginTime() });
		} catch (SQLException e) {
			log.error("保存用户样式失败，语句Sql:" + sql, e);
			throw new ManageException("保存用户样式失败，语句Sql:" + sql, e);
		} finally {
			recycleJdbcTemplate();
		}
	}

	/**
	 * 取得用户在库中的（已加密的）密码
	 * 
	 * @param userUnid 用户标识
	 * @return 密码，没有时为空串
	 */
	public String getInitPassword(String userUnid) {
		try {
			initJdbcTemplate();
			String[][] rs = query("SELECT user_password FROM " + User.TABLE_NAME + " WHERE "
					+ User.PK_NAME + "=?", new Object[] { userUnid });
			// rs[1][0] is the only column of the first data row. No row and an SQL error both
			// return "" rather than null.
			if (rs != null && rs.length > 1) {
				return rs[1][0];
			}
		} catch (SQLException e) {
			log.error("查询用户密码失败", e);
		} finally {
			recycleJdbcTemplate();
		}
		return "";
	}

	/**
	 * 修改用户密码，同时记下修改时间并清除该用户的缓存
	 * 
	 * @param userUnid 用户标识
	 * @param password 加密后的新密码
	 * @return 成功返回true
	 */
	public boolean updatePassword(String userUnid, String password) {
		int count = 0;
		try {
			initJdbcTemplate();
			// The modification time is stamped in the same statement as the new password. count is
			// the number of rows the update changed.
			count = jt.execute("UPDATE " + User.TABLE_NAME
					+ " SET user_password=?,user_last_modified_pass=? WHERE " + User.PK_NAME
					+ "=?", new Object[] { password, DateTime.getNowDateTime(), userUnid });
		} catch (SQLException e) {
			log.error("修改用户密码失败", e);
			return false;
		} finally {
			recycleJdbcTemplate();
		}
		try {
			// Eviction runs after the update even when no row changed, so the user cache no longer
			// holds the object read before the change. A cache failure is only logged and does not
			// change the return value.
			ResourceContext.newInstance().getResourceCache("user").removeResourceById(userUnid);
		} catch (ResourceException e) {
			log.error(e);
		}
		return count > 0;
	}

	/**
	 * 将出差代理（已在有效期内）的代理人合并为逗号分隔的标识串
	 * 
	 * @param outProxyList 出差代理列表
	 * @return 代理人标识串
	 */
	public String getProxys(List<OutProxy> outProxyList) {
		// LinkedHashSet drops repeats but keeps first-seen order; for example, entries "a, b" and
		// "b,c" give "a,b,c". Every entry in the list is merged as given, and an empty list gives
		// "".
		Set<String> proxys = new LinkedHashSet<String>();
		for (OutProxy outProxy : outProxyList) {
			if (StringUtils.isEmpty(outProxy.getProxyUnids())) {
				continue;
			}
			for (String unid : outProxy.getProxyUnids().split(",")) {
				if (StringUtils.isNotEmpty(unid.trim())) {
					proxys.add(unid.trim());
				}
			}
		}
		return StringUtils.join(proxys.iterator(), ",");
	}

	/**
	 * 取得用户的发送范围配置（ucap_userrange 的一行）
	 * 
	 * @param userUnid 用户标识
	 * @return 列名（小写）到值的Map，没有配置时为null
	 */
	public Map<String, String> getSendRange(String userUnid) {
		try {
			initJdbcTemplate();
			String[][] rs = query("SELECT * FROM ucap_userrange WHERE range_user_unid=?",
					new Object[] { userUnid });
			// A header-only table means no configuration. Only the first data row is mapped, keyed
			// by the lowercased column names from query.
			if (rs == null || rs.length < 2) {
				return null;
			}
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < rs[0].length; i++) {
				map.put(rs[0][i], rs[1][i]);
			}
			return map;
		} catch (SQLException e) {
			log.error("查询用户发送范围失败", e);
		} finally {
			recycleJdbcTemplate();
		}
		return null;
	}

	/**
	 * 取得部门下在指定应用中可见的用户，按排序号排列（已禁用的用户及应用不使用范围中的用户除外）
	 * 
	 * @param deptUnid 部门标识
	 * @param request 请求
	 * @param belongToApp 应用标识，为空时取当前应用
	 * @return 用户列表
	 */
	public List<User> getUserListByDeptId(String deptUnid, UcapRequest request,
			String belongToApp) {
		List<User> result = new ArrayList<User>();
		if (StringUtils.isEmpty(deptUnid)) {
			return result;
		}
		List<User> users = null;
		try {
			// LIKE '%deptUnid%' is only a rough filter and also matches ids that merely contain
			// deptUnid, such as d1 inside d10. The exact split check below removes those. Rows
			// arrive in user_sort order, and that order is kept.
			users = searchUsers("SELECT * FROM " + User.TABLE_NAME
					+ " WHERE user_depts LIKE ? ORDER BY user_sort", new Object[] { "%"
					+ deptUnid + "%" });
		} catch (ManageException e) {
			// A failed query is logged and yields an empty list, not an exception.
			log.error(e);
		}
		if (users == null) {
			return result;
		}
		App app = getApp(request, belongToApp);
		// unuseScopes holds the user unids the application excludes. When no application is found
		// or the setting is empty, nobody is excluded.
		String[] unuseScopes = (app == null || StringUtils.isEmpty(app.getUnuseScopes())) ? null
				: app.getUnuseScopes().split(",");
		for (User user : users) {
			// defaultString guards a null depts column before it is split. Forbidden users are
			// dropped here as well.
			if (!ArrayUtils.contains(StringUtils.defaultString(user.getDepts()).split(","), deptUnid)
					|| user.isIsforbit()) {
				continue;
			}
			if (unuseScopes != null && ArrayUtils.contains(unuseScopes, user.getUnid())) {
				continue;
			}
			result.add(user);
		}
		return result;
	}

	/**
	 * 取得部门下的用户树节点
	 * 
	 * @see #getUserListByDeptId(String, UcapRequest, String)
	 */
	public JSONArray getUserJsonListByByDeptId(String deptUnid, UcapRequest request,
			String belongToApp) {
		return listUserToJsonArray(getUserListByDeptId(deptUnid, request, belongToApp));
	}

	/**
	 * 将用户列表转为树节点JSON数组：displayName 为 text，unid 为 id，不输出密码与密码问题
	 * 
	 * @param userList 用户列表
	 * @return JSON数组
	 */
	public JSONArray listUserToJsonArray(List<User> userList) {
		// Null in gives null out; an empty list gives an empty array.
		if (userList == null) {
			return null;
		}
		JsonConfig jscfg = new JsonConfig();
		JsonUtil.filterProperty(jscfg);
		// The password, question and answer properties are left out of every node. displayName and
		// unid are then renamed to text and id, which is how tree nodes expect them.
		JsonUtil.excludesProperty(jscfg, new String[] { "password", "question", "answer" });
		JsonUtil.registerJsonPropertyName(jscfg, User.class, new String[] { "displayName",
				"unid" }, new String[] { "text", "id" });
		return JSONArray.fromObject(userList, jscfg);
	}

	/**
	 * 委托代办页面回显：用户及其最近一条出差代理信息
	 * 
	 * @param userUnid 用户标识
	 * @return JSON串（userUnid, userName, proxy_unid, proxyUnid, proxyUnid_Cn_, startTime, endTime, message）
	 */
	public String getUserMessage(String userUnid) {
		JSONObject json = new JSONObject();
		// The name comes from the user cache. A missing user gives an empty userName, but the
		// proxy lookup still runs.
		User user = getUserByResourceUnid(userUnid);
		json.put("userUnid", userUnid);
		json.put("userName", user == null ? "" : user.getDisplayName());
		try {
			initJdbcTemplate();
			// Sorted by begin time descending, so row 1 is the most recent delegation. getValue
			// reads columns by lowercased name and gives "" for a column that is not present.
			String[][] rs = query("SELECT * FROM ucap_out_proxy WHERE proxy_user_unid=?"
					+ " ORDER BY proxy_begin_time DESC", new Object[] { userUnid });
			if (rs != null && rs.length > 1) {
				String proxyUnids = getValue(rs, 1, "proxy_proxy_unids");
				json.put("proxy_unid", getValue(rs, 1, "proxy_unid"));
				json.put("proxyUnid", proxyUnids);
				// Holds the display names resolved from the comma-separated proxy unids; it is
				// empty when there are none.
				json.put("proxyUnid_Cn_", StringUtils.isEmpty(proxyUnids) ? "" : GlobalUtils
						.getDisplayName(GlobalResourceType.User, null, proxyUnids));
				json.put("startTime", getValue(rs, 1, "proxy_begin_time"));
				json.put("endTime", getValue(rs, 1, "proxy_end_time"));
				json.put("message", getValue(rs, 1, "proxy_evection_note"));
			}
		} catch (SQLException e) {
			log.error("查询出差代理失败", e);
		} finally {
			recycleJdbcTemplate();
		}
		return json.toString();
	}

	/**
	 * 取得担任指定职位的用户
	 * 
	 * @param postUnid 职位标识
	 * @return 键 unid 为用户标识串、键 name 为用户姓名串（逗号分隔）；没有用户时为空Map
	 */
	public Map<String, String> getUserNameIdByPostId(String postUnid) {
		return getUserNameIdByColumn("user_posts", postUnid);
	}

	/**
	 * 取得具有指定角色的用户
	 * 
	 * @param roleUnid 角色标识
	 * @return 键 unid 为用户标识串、键 name 为用户姓名串（逗号分隔）；没有用户时为空Map
	 */
	public Map<String, String> getUserNameIdByRoleId(String roleUnid) {
		return getUserNameIdByColumn("user_roles", roleUnid);
	}

	/**
	 * 列表选择框检索用户：UMC应用检索全部用户，其它应用检索其使用范围内的用户
	 * 
	 * @param belongToAppId 应用标识
	 * @param queryText 检索的姓名文字
	 * @param request 请求
	 * @return 每项含 id、name 的列表
	 */
	public List<Map> queryUser(String belongToAppId, String queryText, UcapRequest request) {
		List<Map> list = new ArrayList<Map>();
		// The UMC id, compared ignoring case, searches the whole user table by display name. Any
		// other app id, including an empty one, searches only the users inside that application's
		// usage scope.
		if (!UMC_APP_UNID.equalsIgnoreCase(belongToAppId)) {
			Session session = request.getSession();
			App app = null;
			try {
				// An empty app id, or the session's current app id, reuses the session's App; any
				// other id is loaded by unid. A load failure ends the search with an empty list.
				if (StringUtils.isEmpty(belongToAppId)
						|| belongToAppId.equals(session.getApp().getPunid())) {
					app = session.getApp();
				}
				if (app == null) {
					app = new AppManager(jt).doFinByUnid(belongToAppId);
				}
			} catch (ManageException e) {
				log.error(e);
				return list;
			}
			List<String> userIdList = AuthorizationFilter.getUsersCanUseScope(app, session);
			if (userIdList == null || userIdList.isEmpty()) {
				return list;
			}
			// Names are resolved from the comma-joined ids and paired with them by position, so
			// the loop stops at the shorter array. A name matches when it contains queryText
			// anywhere.
			String ids = StringUtil.toString(userIdList, false);
			String cns = GlobalUtils.getUser(request).getDisplayNamesString(ids);
			String[] cnArr = cns.split(",");
			String[] idArr = ids.split(",");
			for (int i = 0; i < cnArr.length && i < idArr.length; i++) {
				if (StringUtils.isNotEmpty(cnArr[i]) && cnArr[i].indexOf(queryText) != -1) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", idArr[i]);
					map.put("name", cnArr[i]);
					list.add(map);
				}
			}
		} else {
			try {
				initJdbcTemplate();
				String[][] rs = query("SELECT user_unid,user_display_name FROM "
						+ User.TABLE_NAME + " WHERE user_display_name LIKE ?",
						new Object[] { "%" + queryText + "%" });
				// Row 0 of rs is the header, so data is read from index 1. With no match, only the
				// header exists and the list stays empty.
				for (int i = 1; rs != null && i < rs.length; i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", rs[i][0]);
					map.put("name", rs[i][1]);
					list.add(map);
				}
			} catch (SQLException e) {
				log.error("检索用户失败", e);
			} finally {
				recycleJdbcTemplate();
			}
		}
		return list;
	}

	/**
	 * 生成把角色重新分配给用户的语句：先从全部用户的角色中去掉该角色，再加到所给用户上
	 * 
	 * @param roleUnid 角色标识
	 * @param userUnids 逗号分隔的用户标识
	 * @param dbType 数据库类型
	 * @return 语句列表
	 */
	public List<String> setUserRoleSqls(String roleUnid, String userUnids, String dbType) {
		List<String> sqls = new ArrayList<String>();
		if (StringUtils.isEmpty(roleUnid)) {
			return sqls;
		}
		// The three removals cover the role in the middle or at the start ("r,"), at the end
		// (",r") and on its own ("r"). For example, "a,r,b" becomes "a,b" after the first; "a,r"
		// is untouched until the second gives "a"; a lone "r" is emptied by the third.
		Dialect dialect = DialectFactory.getDialect(dbType);
		// Values placed inside quoted literals have their single quotes doubled. The LIKE filter
		// limits each removal to users whose roles contain the id.
		String role = escapeSql(roleUnid);
		String where = " WHERE user_roles LIKE '%" + role + "%'";
		sqls.add("UPDATE " + User.TABLE_NAME + " "
				+ dialect.getReplaceSql("user_roles", roleUnid + ",", "") + where);
		sqls.add("UPDATE " + User.TABLE_NAME + " "
				+ dialect.getReplaceSql("user_roles", "," + roleUnid, "") + where);
		sqls.add("UPDATE " + User.TABLE_NAME + " "
				+ dialect.getReplaceSql("user_roles", roleUnid, "") + where);
		// An empty userUnids only strips the role from everyone. Blank entries in the list are
		// skipped.
		if (StringUtils.isEmpty(userUnids)) {
			return sqls;
		}
		for (String userUnid : userUnids.split(",")) {
			if (StringUtils.isEmpty(userUnid.trim())) {
				continue;
			}
			String user = escapeSql(userUnid.trim());
			// 已有角色的用户追加，之后角色为空的用户直接赋值（顺序不能颠倒）
			sqls.add("UPDATE " + User.TABLE_NAME + " SET user_roles="
					+ dialect.getConcatSql("user_roles", "," + roleUnid) + " WHERE "
					+ User.PK_NAME + "='" + user + "' AND user_roles IS NOT NULL AND user_roles<>''");
			// If this assignment ran before the append above, the append would then match the
			// freshly set value and produce "r,r".
			sqls.add("UPDATE " + User.TABLE_NAME + " SET user_roles='" + role + "' WHERE "
					+ User.PK_NAME + "='" + user + "' AND (user_roles IS NULL OR user_roles='')");
		}
		return sqls;
	}

	/**
	 * 将查询结果转换为用户对象集合；非 user_ 前缀的列作为自定义属性
	 * 
	 * @param rs 查询结果，首行为列名
	 * @return 用户集合，无数据时为null
	 */
	private List<User> setBean(String[][] rs) {
		// A header-only table yields null, not an empty list; getFirst and the callers' null
		// checks rely on this.
		if (rs == null || rs.length < 2) {
			return null;
		}
		List<User> list = new ArrayList<User>();
		String[] columnNames = rs[0];
		for (int i = 1; i < rs.length; i++) {
			User user = new User();
			for (int j = 0; j < columnNames.length; j++) {
				String column = columnNames[j];
				String value = rs[i][j];
				// Column names arrive lowercased from query, so these equals tests match the
				// lowercase literals. A prefixed column not listed below is dropped, while an
				// unprefixed column becomes a custom attribute.
				if (!column.startsWith(User.FIELD_PREFIX)) {
					// 自定义字段
					user.addAtrribute(column, value);
				} else if (column.equals(User.PK_NAME)) {
					user.setUnid(value);
				} else if (column.equals("user_login_name")) {
					user.setName(value);
				} else if (column.equals("user_password")) {
					user.setPassword(value);
				} else if (column.equals("user_display_name")) {
					user.setDisplayName(value);
				} else if (column.equals("user_display_name_spell")) {
					user.setDisplayNameSpell(value);
				} else if (column.equals("user_sex")) {
					user.setSex(value);
				} else if (column.equals("user_forbid")) {
					user.setIsforbit(StringUtil.parseBoolean(value));
				} else if (column.equals("user_mail")) {
					user.setMail(value);
				} else if (column.equals("user_message_number")) {
					user.setMessageNumber(value);
				} else if (column.equals("user_mobile")) {
					user.setMobile(value);
				} else if (column.equals("user_posts")) {
					user.setPosts(value);
				} else if (column.equals("user_roles")) {
					user.setRoles(value);
				} else if (column.equals("user_depts")) {
					user.setDepts(value);
				} else if (column.equals("user_leaders")) {
					user.setLeaders(value);
				} else if (column.equals("user_manage_depts")) {
					user.setManageDepts(value);
				} else if (column.equals("user_proxys")) {
					user.setProxys(value);
				} else if (column.equals("user_sort")) {
					user.setSort(StringUtil.parseInt(value));
				} else if (column.equals("user_question")) {
					user.setQuestion(value);
				} else if (column.equals("user_answer")) {
					user.setAnswer(value);
				} else if (column.equals("user_last_modified_pass")) {
					user.setLastModifiedPass(value);
				} else if (column.equals("user_id_card")) {
					user.setIdCard(value);
				}
			}
			// Computed once per row from the dept cache, so it reflects department state at the
			// moment the user is loaded.
			user.setEffectiveDept(getEffectiveDept(user.getDepts()));
			list.add(user);
		}
		return list;
	}

	/**
	 * 有效隶属部门：所属部门中第一个存在且启用的部门
	 */
	private String getEffectiveDept(String depts) {
		if (StringUtils.isEmpty(depts)) {
			return null;
		}
		for (String deptUnid : depts.split(",")) {
			Dept dept = getDept(deptUnid);
			// A department whose enable flag is empty or "1" counts as enabled. For example, depts
			// "d1,d2" with d1 flagged "0" gives d2; if every department is unknown or disabled,
			// the result is null.
			if (dept != null
					&& (StringUtils.isEmpty(dept.getIsEnabled()) || "1".equals(dept.getIsEnabled()))) {
				return dept.getUnid();
			}
		}
		return null;
	}

	/**
	 * 从资源缓存 dept 中取得部门
	 */
	private Dept getDept(String deptUnid) {
		// Null, empty or blank ids return null without touching the cache. Ids are trimmed, so the
		// parts of "d1, d2" still resolve.
		if (StringUtils.isEmpty(deptUnid) || StringUtils.isEmpty(deptUnid.trim())) {
			return null;
		}
		try {
			return (Dept) ResourceContext.newInstance().getResourceCache("dept").getResource(
					deptUnid.trim());
		} catch (ResourceException e) {
			log.error(e);
		}
		return null;
	}

	/**
	 * 指定的应用，为空或取不到时为请求中会话的当前应用
	 */
	private App getApp(UcapRequest request, String belongToApp) {
		App app = null;
		if (StringUtils.isNotEmpty(belongToApp)) {
			// A named app that is missing from the cache falls back to the session's current app
			// rather than giving null.
			app = new AppManager().getAppByResourceUnid(belongToApp);
		}
		if (app == null && request != null && request.getSession() != null) {
			app = request.getSession().getApp();
		}
		return app;
	}

	/**
	 * 按逗号分隔的标识列（user_roles/user_posts）中含有该标识的用户
	 */
	private Map<String, String> getUserNameIdByColumn(String column, String unid) {
		Map<String, String> map = new HashMap<String, String>();
		if (StringUtils.isEmpty(unid)) {
			return map;
		}
		List<String> unids = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		try {
			initJdbcTemplate();
			// The column name is concatenated into the SQL, and the only callers pass user_posts
			// or user_roles. The LIKE prefilter is narrowed by the exact split test; for example,
			// unid r1 in "r10,r2" is rejected.
			String[][] rs = query("SELECT user_unid,user_display_name," + column + " FROM "
					+ User.TABLE_NAME + " WHERE " + column + " LIKE ? ORDER BY user_sort",
					new Object[] { "%" + unid + "%" });
			for (int i = 1; rs != null && i < rs.length; i++) {
				if (ArrayUtils.contains(rs[i][2].split(","), unid)) {
					unids.add(rs[i][0]);
					names.add(rs[i][1]);
				}
			}
		} catch (SQLException e) {
			log.error("查询用户失败", e);
		} finally {
			recycleJdbcTemplate();
		}
		// Without matches the map stays empty rather than holding empty strings. Both lists follow
		// user_sort order, so the nth name belongs to the nth unid.
		if (!unids.isEmpty()) {
			map.put("unid", StringUtils.join(unids.iterator(), ","));
			map.put("name", StringUtils.join(names.iterator(), ","));
		}
		return map;
	}

	/**
	 * 查询用户表并转换为用户集合
	 */
	private List<User> searchUsers(String sql, Object[] args) throws ManageException {
		try {
			initJdbcTemplate();
			return setBean(query(sql, args));
		} catch (SQLException e) {
			String errorClue = "查询失败，查询语句Sql:" + sql;
			log.error(errorClue, e);
			throw new ManageException(errorClue, e);
		} finally {
			recycleJdbcTemplate();
		}
	}

	/**
	 * 带参数查询，结果与 queryForArray 相同：首行为小写列名，其后每行为一条记录，空值为空串
	 */
	private String[][] query(String sql, Object[] args) throws SQLException {
		// Header keys are taken from the first row's key set and lowercased, and every row is read
		// with those same keys; null values become "". With no rows the result is a single
		// zero-column header row, so "length > 1" means "has data" throughout the class.
		List<?> rows = jt.queryForList(sql, args);
		if (rows == null || rows.isEmpty()) {
			return new String[1][0];
		}
		Map<?, ?> first = (Map<?, ?>) rows.get(0);
		Object[] keys = first.keySet().toArray();
		String[][] rs = new String[rows.size() + 1][keys.length];
		for (int j = 0; j < keys.length; j++) {
			rs[0][j] = String.valueOf(keys[j]).toLowerCase();
		}
		for (int i = 0; i < rows.size(); i++) {
			Map<?, ?> row = (Map<?, ?>) rows.get(i);
			for (int j = 0; j < keys.length; j++) {
				Object value = row.get(keys[j]);
				rs[i + 1][j] = value == null ? "" : String.valueOf(value);
			}
		}
		return rs;
	}

	/**
	 * Collects column index from every data row, skipping the header. A header-only table gives an
	 * empty list.
	 */
	private static List<String> getColumn(String[][] rs, int index) {
		List<String> list = new ArrayList<String>();
		for (int i = 1; rs != null && i < rs.length; i++) {
			list.add(rs[i][index]);
		}
		return list;
	}

	private static String getValue(String[][] rs, int row, String column) {
		// Finds the column by its lowercased name in the header. An absent column gives "" rather
		// than an exception.
		int index = ArrayUtils.indexOf(rs[0], column);
		return index < 0 ? "" : rs[row][index];
	}

	private static User getFirst(List<User> users) {
		return (users == null || users.isEmpty()) ? null : users.get(0);
	}

	/**
	 * 用户样式，最近登录的在前
	 */
	@SuppressWarnings("unchecked")
	private List<UserStyle> findUserStyles(String userUnid) throws ManageException {
		return (List<UserStyle>) new UserStyleManager().doFindByPunid(userUnid);
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubling each quote keeps a value inside a single-quoted SQL literal; for example,
		// O'Neil becomes O''Neil. Null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
