/*
 * Reads and writes role records in the ucap_role table and its link tables, and returns them as
 * Role beans, id lists or JSON strings for the role management screens. Queries use the jt
 * template inherited from ABaseManager: each public query calls initJdbcTemplate first and
 * recycleJdbcTemplate in a finally block, and the recursive and sort helpers rely on the caller
 * already holding it. Department scope is built by reading ucap_roledept and then expanding and
 * filtering the result through UmcDeptManager. Saving and deleting collect SQL strings into one
 * batch, then refresh the "role" resource cache and GlobalUtils. Every quoted literal built here
 * from a single value goes through escapeSqlString.
 */
package com.pelnetro.ucap.umc.manager;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.platform.cache.dept.Dept;
import com.pelnetro.ucap.platform.cache.role.Role;
import com.pelnetro.ucap.platform.cache.role.RoleManager;
import com.pelnetro.ucap.platform.cache.role.UIRoleTree;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.platform.cache.user.UserManager;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.GlobalResourceType;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.session.SessionException;
import com.pelnetro.ucap.umc.bean.UMCSession;
import com.pelnetro.ucap.umc.config.ConfigManager;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * 角色管理
 * 
 */
public class UmcRoleManager extends ABaseManager {

	private static final Log log = LogFactory.getLog(UmcRoleManager.class);
	
	/**
	 * Stores the caller's template in the inherited jt field that the query methods use.
	 */
	public UmcRoleManager(JdbcTemplate jt) {
		this.jt = jt;
	}

	/**
	 * Leaves the inherited jt untouched; each query method calls initJdbcTemplate before it uses
	 * jt.
	 */
	public UmcRoleManager() {
		
	}


	/**
	 * 从资源缓存中根据unid获得角色
	 * 
	 * @param unid
	 * @return
	 */
	public Role getRoleByResourceUnid(String unid) {
		// Reads from the shared "role" resource cache rather than the database. A
		// ResourceException is only printed and turned into null, so a caller sees the same null
		// for a failed lookup as for an unknown unid.
		ResourceContext rc = ResourceContext.newInstance();
		try {
			ResourceCache cache = rc.getResourceCache("role");
			return (Role) cache.getResource(unid);
		} catch (ResourceException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获得管理员可见的组织角色根节点列表
	 * 
	 * @param session
	 * @return
	 */
	public List<Role> getUmcRoleRootList(UMCSession session) {
		// Non-managers get null, not an empty list. Callers must null-check.
		if (!session.getIsManager()) {
			return null;
		}
		// The statement ends in AND on purpose; the platform-root or own-roles condition appended
		// below completes it.
		String selectSql = "SELECT * FROM ucap_role WHERE role_type='1' AND  ";
		String where = "";
		// 平台管理员查询最顶层的角色，其他管理员查询自己拥有的角色
		if (session.getIsPlatFormManager()) {
			where = " role_funid IS NULL ";
		} else {
			where = getUserRoleWhere(session.getUser());
		}
		selectSql += where;
		selectSql += " order by role_sort asc";
		// getRoleList also returns null on an SQL error, which the check below treats like an
		// empty result.
		List<Role> roleList = getRoleList(selectSql);
		// 对角色列表根据  role_funid进行过滤
		if(roleList==null||roleList.isEmpty()){
			return null;
		}
		// Collects the unids of every returned role so that parent links can be tested against the
		// same result set.
		String[] ids=new String[roleList.size()];
		for (int i = 0; i < roleList.size(); i++) {
            ids[i]=roleList.get(i).getUnid();
        }
		
		List<Role> newRoleList=new ArrayList<Role>();
		for (Role role : roleList) {
            // Drops any role whose parent is also in the result, so only the topmost visible roles
            // remain. Example: A (no parent), B (parent A) and C (parent X, not returned) leave A
            // and C.
            if(ArrayUtils.contains(ids, role.getFunid())){
            	continue;
            }
            newRoleList.add(role);
        }
		if(newRoleList.isEmpty()){
			return null;
		}
		return newRoleList;
	}

	/**
	 * 通过父角色ID 获得角色
	 * 
	 * @param unid
	 * @return
	 */
	public List<Role> getUmcRoleListByUnid(String unid) {
		// Returns one level of children only, ordered by role_sort. getRoleList yields null on an
		// SQL error.
		String selectSql = "SELECT * FROM ucap_role WHERE  role_funid ='"
				+ escapeSqlString(unid) + "' ";
		selectSql += " order by  role_sort asc";
		return getRoleList(selectSql);
	}

	/**
	 * 根据应用ID获得角色根节点
	 * 
	 * @param session
	 * @param appUnid
	 * @return
	 */
	public List<Role> getRoleRootListByAppUnid(Session session, String appUnid) {
		// 判断要查询的应用所属范围
		if (StringUtils.isEmpty(appUnid)) {
			// 为空时，从session获取当前应用
			appUnid = session.getApp().getUnid();
		}
		ConfigManager configManager = ConfigManager.getInstance();
		// 应用下的角色是否有权限配置
		boolean roleAuthDept = configManager.isAppRoleHaveAuthDept();
		// 查询该应用下有权限的角色
		String selectSql = "";
		// Both branches restrict to the application. Only the else branch, used when roles carry
		// no department authority, hides role_type '1' roles, while keeping rows whose role_type
		// is null.
		if (roleAuthDept) {
			selectSql = "SELECT * FROM ucap_role WHERE  role_belong_to_app='"
					+ escapeSqlString(appUnid) + "'";
		} else {
			selectSql = "SELECT * FROM ucap_role WHERE  role_belong_to_app='"
					+ escapeSqlString(appUnid) + "'";

			// 未配置权限时，排除role_type为1的角色
			selectSql += " AND (role_type IS NULL OR role_type!='1' ) ";
		}
		// A user whose status is 1 sees the application's top-level roles. Any other user is
		// limited to the role ids listed on the user record.
		if (session.getUser().getUserStatus() == 1) {
			selectSql += "   AND role_funid IS NULL  ";
		} else {
			// 其他用户只查询自己拥有的角色
			selectSql += " AND  " + getUserRoleWhere(session.getUser());

		}
		selectSql += " order by role_sort asc";
		return getRoleList(selectSql);
	}

	/**
	 * 获得用户的角色查询条件
	 * 
	 * @param user
	 * @return
	 */
	private String getUserRoleWhere(User user) {
		// The user's roles are a comma-separated string. A null value throws NullPointerException
		// at split. An empty string splits into one empty element, so the IN list has one empty
		// entry.
		String roleIds = user.getRoles();
		String[] roleId = roleIds.split(",");
		String sqlRoleIds = StringUtil.toString(roleId, true);
		return " role_unid in(" + sqlRoleIds + ")";
	}

	/**
	 * 通过sql查询角色列表
	 * 
	 * @param sql
	 * @return
	 */
	private List<Role> getRoleList(String sql) {
		// Takes the template here and always gives it back in the finally block, even when the
		// query throws.
		initJdbcTemplate();
		try {
			String[][] rs = jt.queryForArray(sql);
			// Row 0 of queryForArray is the header row. RoleManager.setBean turns the rows into
			// Role beans.
			return RoleManager.setBean(rs);
		} catch (SQLException e) {
			log.error(e);
			e.printStackTrace();
			return null;
		} finally {
			recycleJdbcTemplate();
		}
	}

	/**
	 * 根据角色Id，获取改角色能够管理的部门的Id
	 * 
	 * @param roleIds
	 *            角色的unid，多个以","分开
	 * @return
	 */
	public List<String> getRoleManageDeptIds(String roleIds) {
		// Returns null, not an empty list, for empty input, no matching rows or an SQL error.
		List<String> deptIdList = null;
		if (StringUtils.isEmpty(roleIds)) {
			return deptIdList;
		}
		String[] roleId = roleIds.split(",");
		String selectSql = "select roledept_dept_unid from ucap_roledept where";
		int i = 0;
		// Builds an OR chain, one condition per id. Example: "r1,r2" gives where
		// roledept_role_unid='r1' or roledept_role_unid='r2'.
		for (i = 0; i < roleId.length; i++) {
			if (i == 0) {
				selectSql += " roledept_role_unid='" + escapeSqlString(roleId[i]) + "'";
			} else {
				selectSql += " or roledept_role_unid='" + escapeSqlString(roleId[i]) + "'";
			}
		}
		initJdbcTemplate();
		try {
			String[][] rs = jt.queryForArray(selectSql);
			// More than one row means at least one data row after the header.
			if (rs != null && rs.length > 1) {
				deptIdList = new ArrayList<String>();
				for (i = 1; i < rs.length; i++) {
					// A department linked to several of the roles appears once per link in the
					// result, so repeats are skipped. First-seen order is kept.
					if (!deptIdList.contains(rs[i][0])) {
						deptIdList.add(rs[i][0]);
					}
				}
			} else {
				return deptIdList;
			}
		} catch (SQLException e) {
			log.error(e);
			e.printStackTrace();
			return deptIdList;
		} finally {
			recycleJdbcTemplate();
		}
		return deptIdList;
	}

	/**
	 * 根据角色Id，获取改角色能够管理的部门，以及其部门下级（子部门，及子部门下级）的部门
	 * 
	 * @param roleIds
	 *            角色的unid，多个以","分开
	 * @return
	 */
	public List<String> getAllDeptIdsByRoleIds(String roleIds) {
		// Returns null when the roles manage no department or when the split below is empty.
		// Otherwise it returns the managed ids, then the root ids, then each root's filtered
		// descendants not already present.
		List<String> deptIdsList = new ArrayList<String>();
		// 根据角色获取角色管理部门IDs
		List<String> manageDeptIds = getRoleManageDeptIds(roleIds);
		if (manageDeptIds == null) {
			return null;
		}
		deptIdsList.addAll(manageDeptIds);

		// 获取从属于已管理部门的部门IDs
		UmcDeptManager udm = new UmcDeptManager();
		// managerDeptsSplit receives the managed ids as a comma-joined string. Element 0 of its
		// result is read as comma-separated root ids. Element 1, when present, is the id list that
		// getCldDeptIds filters descendants against.
		List<String> splitResult = udm.managerDeptsSplit(StringUtil.toString(
				manageDeptIds, false));
		if (splitResult.isEmpty()) {
			return null;
		}
		List<String> rootDeptIdList = Arrays.asList(splitResult.get(0).split(
				","));

		// 所管理的部门精简后的IDs
		String cldDeptIds = null;
		List<String> tmpDeptIds;
		// With only one element there is no filter list, and cldDeptIds stays null for
		// getCldDeptIds.
		if (splitResult.size() > 1) {
			cldDeptIds = splitResult.get(1).toString();
		}
		if (rootDeptIdList == null || rootDeptIdList.isEmpty()) {
			return deptIdsList;
		}
		deptIdsList.addAll(rootDeptIdList);

		// 在每个部门的下面都添加其部门及下面所有子部门
		for (String rootDeptId : rootDeptIdList) {
			tmpDeptIds = new ArrayList<String>();
			// Descendants already in the result are skipped, so ids shared by several roots are
			// added once, in first-seen order.
			tmpDeptIds = getCldDeptIds(rootDeptId, cldDeptIds);
			// ids间不能重复
			if (tmpDeptIds == null || tmpDeptIds.isEmpty()) {
				continue;
			}
			for (String temDeptId : tmpDeptIds) {
				if (deptIdsList.contains(temDeptId)) {
					continue;
				} else {
					deptIdsList.add(temDeptId);
				}
			}
		}
		return deptIdsList;
	}

	/**
	 * 根据部门Id，获取其所有下级部门，并根据管理范围，将不在管理范围的删除
	 * 
	 * @param parDeptId
	 * @return
	 */
	private List<String> getCldDeptIds(String parDeptId, String manageCldDeptIds) {
		// Resolves every descendant id of parDeptId to a Dept through the cache. It then narrows
		// the list by the managed ids and by filterDisDept, and returns the remaining unids
		// without repeats.
		List<Dept> deptList = new ArrayList<Dept>();

		UmcDeptManager udm = new UmcDeptManager();
		// 获取parDeptId 子部门及其所有下级部门的ID，
		List<String> deptUnids = udm.getDeptIds(parDeptId);
		if (deptUnids != null && !deptUnids.isEmpty()) {
			Dept dept;
			for (String deptUnid : deptUnids) {
				// Depts are compared with contains, so equal Dept objects are kept once.
				dept = udm.getDeptByResourceUnid(deptUnid);
				if (deptList.contains(dept)) {
					continue;
				}
				deptList.add(dept);
			}
		}
		// 根据管理部门IDs，将不在角色管理范围的元素从list删除
		deptList = udm.filterDeptById(deptList, manageCldDeptIds);
		deptList = udm.filterDisDept(deptList);

		List<String> cldDeptIds = new ArrayList<String>();
		for (Dept dept : deptList) {
			if (cldDeptIds.contains(dept.getUnid())) {
				continue;
			}
			cldDeptIds.add(dept.getUnid());
		}
		return cldDeptIds;
	}

	/**
	 * 根据应用ID筛选出属于该应用的角色ID
	 * 
	 * @param roleIds 角色unid，多个用","分开
	 * @param appUnid 应用Id
	 * @return
	 */
	public List<String> getRoleIdsByAppUnid(String roleIds, String appUnid) {
		// Takes column 0 of each row as the id and returns null for empty input, no rows or an SQL
		// error. Only appUnid is escaped; the id list is joined by StringUtil.toString.
		List<String> roleIdList = null;
		if (StringUtils.isEmpty(roleIds)) {
			return roleIdList;
		}
		String[] roleId = roleIds.split(",");
		String selectSql = "SELECT * FROM ucap_role WHERE ";
		String sqlRoleIds = StringUtil.toString(roleId, true);
		selectSql += "role_unid in(" + sqlRoleIds + ")"
				+ " and role_belong_to_app='" + escapeSqlString(appUnid) + "'";

		initJdbcTemplate();
		try {
			String[][] rs = jt.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				roleIdList = new ArrayList<String>();
				for (int i = 1; i < rs.length; i++) {
					if (!roleIdList.contains(rs[i][0])) {
						roleIdList.add(rs[i][0]);
					}
				}
			} else {
				return roleIdList;
			}
		} catch (SQLException e) {
			log.error(e);
			e.printStackTrace();
			return roleIdList;
		} finally {
			recycleJdbcTemplate();
		}
		return roleIdList;
	}

	/**
	 * 获取根据应用id获得 角色
	 * 
	 * @param appUnid
	 * @return
	 */
	public Role getRolebyAppId(String appUnid) {
		// Looks up the application's roles that have no parent. The query has no ORDER BY, so with
		// several such roles the database decides which one comes first and is returned.
		String selectSql = "select  *   from ucap_role where role_belong_to_app='"
				+ escapeSqlString(appUnid) + "' and role_funid is null ";
		List<Role> roles = null;
		initJdbcTemplate();
		try {
			String[][] rs = jt.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				if (roles == null) {
					roles = new ArrayList<Role>();
				}
				roles = RoleManager.setBean(rs);
				if (roles.size() <= 0) {
					return null;
				}
				return roles.get(0);
			} else {
				return null;
			}
		} catch (SQLException e) {
			log.error(e);
			e.printStackTrace();
			return null;
		} finally {
			recycleJdbcTemplate();
		}
	}

	

	/**
	 * 根据角色ID得到角色Json
	 * 
	 * @param unid
	 * @return
	 */
	public String getRoleByUnid(String unid) {
		// Serialises the cached role to JSON and adds the user ids and user names found for the
		// role as users and users_Cn_. name is copied to rolename because save reads the form
		// field under that key. Returns null when the role is not cached.
		Role role = this.getRoleByResourceUnid(unid);
		if (role != null) {
			JSONObject json = JSONObject.fromObject(role);
			UserManager um = new UserManager();
			Map<String, String> map = um.getUserNameIdByRoleId(role.getUnid());
			if (map != null && !map.isEmpty()) {
				json.put("users", map.get("unid"));
				json.put("users_Cn_", map.get("name"));
			}
			json.put("rolename", json.getString("name"));
			return StringUtil.convertObjectToString(json);
		}
		return null;
	}

	/**
	 * 根据应用Id筛选出属于该应用的角色列表
	 * 
	 * @param roleIds
	 *            角色Ids
	 * @param appUnid
	 *            应用ID
	 * @return
	 * 
	 */
	public List<Role> getRoleListByAppUnid(String roleIds, String appUnid) {
		// Same filter as getRoleIdsByAppUnid, but it returns Role beans ordered by role_name, and
		// null when nothing matches.
		List<Role> roleList = null;
		if (StringUtils.isEmpty(roleIds)) {
			return roleList;
		}
		String[] roleId = roleIds.split(",");
		String selectSql = "SELECT * FROM ucap_role WHERE ";
		String sqlRoleIds = StringUtil.toString(roleId, true);
		selectSql += "role_unid in(" + sqlRoleIds + ")"
				+ " and role_belong_to_app='" + escapeSqlString(appUnid) + "'";
		selectSql += " order by role_name";
		initJdbcTemplate();
		try {
			String[][] rs = jt.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				roleList = RoleManager.setBean(rs);
			}
		} catch (SQLException e) {
			log.error(e);
			e.printStackTrace();
			return roleList;
		} finally {
			recycleJdbcTemplate();
		}
		return roleList;
	}

	/**
	 * 获得组织角色树的根节点的Json
	 * 
	 * @param request
	 * @param session
	 * @param belongToAppId
	 * @return
	 */
	public JSONObject getRoleTreeRootJson(UcapRequest request, Session session,
			String belongToAppId) {
		// The returned JSON stays empty when the user has no roles, or has none in belongToAppId.
		String roleIds = session.getUser().getRoles();
		JSONObject tmpJson = new JSONObject();
		if (StringUtils.isNotEmpty(roleIds)) {
			// This is a substring test on the comma-separated role string, not a comparison of
			// whole ids.
			if (roleIds.indexOf(Role.PLATFORM_ADMIN_ID) >= 0) {
				tmpJson.put("rootName", GlobalUtils.getDisplayName(GlobalResourceType.Role, request,
						Role.PLATFORM_ADMIN_ID));
				tmpJson.put("rootUnid", Role.PLATFORM_ADMIN_ID);
			} else {
				List<String> roleIdList = this.getRoleIdsByAppUnid(roleIds,
						belongToAppId);

				if (roleIdList != null && !roleIdList.isEmpty()) {
					// Several matching roles share a synthetic root with an empty unid. A single
					// role becomes the root itself, named through GlobalUtils.getDisplayName.
					if (roleIdList.size() > 1) {
						// 存在多个角色时添加一个根节点
						tmpJson.put("rootName", "角色列表");
						tmpJson.put("rootUnid", "");
					} else {
						tmpJson.put("rootName", GlobalUtils.getDisplayName(
								GlobalResourceType.Role, request, roleIdList.get(0)));
						tmpJson.put("rootUnid", roleIdList.get(0));
					}
				}
			}
		}
		return tmpJson;
	}

	/**
	 * 
	 * 获取某个父角色下的角色列表
	 * 
	 * @param belongTo
	 *            父角色的unid
	 * @return 子角色列表
	 */
	public List<Role> getRoleListByBelongTo(String belongTo) {
		// Returns the direct children of belongTo ordered by role_name, and null for an empty id,
		// no rows or an SQL error.
		List<Role> roleList = null;
		if (StringUtils.isEmpty(belongTo)) {
			return roleList;
		}
		String selectSql = "SELECT * FROM ucap_role WHERE ";
		selectSql += "role_funid='" + escapeSqlString(belongTo) + "'";
		selectSql += " order by role_name";
		initJdbcTemplate();
		try {
			String[][] rs = jt.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				roleList = RoleManager.setBean(rs);
			}
		} catch (SQLException e) {
			log.error(e);
			e.printStackTrace();
			return roleList;
		} finally {
			recycleJdbcTemplate();
		}
		return roleList;
	}

	/**
	 * 根据父角色的unid集合返回角色的id
	 * 
	 * @param funids
	 * @return
	 */
	public List<String> getRoleIdsByFunids(List<String> funids) {
		// Only one level is returned, without removing repeats. On an SQL error the trace is
		// printed and null is returned without logging.
		List<String> resRoleIds = null;
		if (funids == null || funids.isEmpty()) {
			return resRoleIds;
		}
		String sqlStringFunids = StringUtil.toString(funids, true);
		String selectSql = "select role_unid from ucap_role where role_funid in("
				+ sqlStringFunids + ")";
		initJdbcTemplate();
		try {
			String[][] rs = jt.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				resRoleIds = new ArrayList<String>();
				for (int i = 1; i < rs.length; i++) {
					resRoleIds.add(rs[i][0]);
				}
			} else {
				return resRoleIds;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return resRoleIds;
		} finally {
			recycleJdbcTemplate();
		}
		return resRoleIds;
	}

	/**
	 * 查询角色树节点的子节点数量
	 * 
	 * @param roleIds
	 *            角色树的节点集合
	 * @return Map中key代表节点ID，value代表其子节点数量
	 */
	public Map<String, String> getSubNodesCount(List<String> roleIds,
			String appUnid) {
		// Each key is a parent id and each value is its child count as the database returns it.
		// Parents without children are absent rather than mapped to "0". Example: ids [a,b] where
		// only a has 3 children gives {a=3}.
		Map<String, String> map = null;
		if (roleIds == null || roleIds.isEmpty()) {
			return map;
		} else {
			String statisticsSQL = "SELECT role_funid,COUNT(role_unid) FROM ucap_role WHERE role_funid IN (";
			statisticsSQL += StringUtil.toString(roleIds, true)
					+ ") AND role_funid IS NOT NULL ";
			statisticsSQL += " GROUP BY role_funid";

			initJdbcTemplate();
			try {
				String[][] rs = jt.queryForArray(statisticsSQL);
				if (rs != null && rs.length > 1) {
					map = new HashMap<String, String>();
					for (int i = 1; i < rs.length; i++) {
						map.put(rs[i][0], rs[i][1]);
					}
				} else {
					return map;
				}
			} catch (SQLException e) {
				log.error(e);
				e.printStackTrace();
				return map;
			} finally {
				recycleJdbcTemplate();
			}
			return map;
		}
	}

	/**
	 * 保存角色信息
	 * 
	 * @param roleType
	 * @param request
	 * @param curAppUnid
	 * @return
	 */
	public String save(String roleType, UcapRequest request,
			String curAppUnid) {
		// 获取在点击保存角色信息时的操作标识：
		// rename:重命名、newSaveByRoot:在根节点下新建角色、
		// newSave:右击树新增角色、其他:保存角色信息
		String flag = request.getParameter("flag");
		// An empty flag writes nothing and returns an empty string instead of a JSON result.
		if (StringUtils.isEmpty(flag)) {
			return "";
		}
		String roleUnid = request.getParameter("unid");

		JSONObject json = JsonUtil.readJsonFromRequest(request); // 初始化页面角色信息

		// The form sends the name as rolename. It is moved to name and removed, so the merge below
		// maps it to the Role's name property.
		json.put("name", json.getString("rolename"));

		json.remove("rolename");
		List<String> sqlList = null;// 操作sql集合
		JSONObject responJson = new JSONObject();
		sqlList = new ArrayList<String>();

		boolean isNew = false;// 是否为新增
		List<Role> roleList = null;
		// The template is taken before branching because getSaveRoleSort and jt.getDbType use it.
		// It is given back in the finally block after the batch.
		initJdbcTemplate();
		Role role = new Role();
		// A rename updates only role_name. role carries just the unid, which the cache reload
		// below needs.
		if (flag.equalsIgnoreCase("rename")) {// 重命名
			// 得到更新角色名的sql
			String updateSql = "update ucap_role set role_name='"
					+ escapeSqlString(json.getString("name"))
					+ "' where role_unid='" + escapeSqlString(roleUnid)
					+ "'";
			sqlList.add(updateSql);
			role.setUnid(roleUnid);
		} else {
			// 判断是平台角色还是应用角色
			if (flag.equalsIgnoreCase("newSaveByRoot")
					|| flag.equalsIgnoreCase("newSave")) {
				// 新增
				isNew = true;
				// A non-empty roleType stores the role with an empty belongToApp. Otherwise the
				// role belongs to curAppUnid.
				if (StringUtils.isNotEmpty(roleType)) {
					json.put("belongToApp", "");
				} else {
					json.put("belongToApp", curAppUnid);
				}
			}
			// 更新角色信息
			String roleUsers = json.getString("users");
			// 合并角色实体
			JSONObject newJson = JsonUtil.getCombineJson(json, role);
			role = (Role) JSONObject.toBean(newJson, Role.class);
			// When the form carries no unid, a new one is made, and roleUnid is updated so the
			// user-role SQL below refers to the same id.
			if (StringUtils.isEmpty(role.getUnid())) {
				UNIDGenerate ug = new UNIDGenerate();
				role.setUnid(ug.getUnid());
				roleUnid = role.getUnid();
			}
			// 获取排序字段
			if (isNew) {
				// A sort of 0 counts as unset. A new role then goes after its siblings: siblings
				// sorted 1 and 4 give 5.
				if (role.getSort() == 0) {
					int sort = this.getSaveRoleSort(role.getFunid(), jt);
					role.setSort(sort);
				}
			}
			// 得到新增或更新sql
			String osql = this.getRoleSql(role, isNew);
			sqlList.add(osql);

			// 得到更新角色中用户的sql
			UserManager um = new UserManager();
			// The user-role statements are appended after the insert or update, so they run in the
			// same batch and after the role row is written.
			List<String> updateUserSqls = um.setUserRoleSqls(roleUnid,
					roleUsers, jt.getDbType());
			sqlList = StringUtil.composeList(sqlList, updateUserSqls);

			if (isNew) {
				if (roleList == null) {
					roleList = new ArrayList<Role>();
				}
				roleList.add(role);
			}
		}
		try {
			jt.batchUpdate(sqlList);
			// 更新资源
			try {
				// The cache is refreshed only after the batch succeeds. A failure here is printed
				// or logged and does not change the success response.
				ResourceContext rc = ResourceContext.newInstance();
				ResourceCache cache = rc.getResourceCache("role");
				cache.reloadResource(role.getUnid());
				GlobalUtils.reset(request, "ucap_role", role.getUnid());
			} catch (ResourceException e) {
				e.printStackTrace();
			} catch (SessionException se) {
				log.error(se);
			}
			// 返回数据
			if (isNew) {
				// 得到保存角色转换为新增的json
				responJson = UIRoleTree.translateRoleToUiTreeNode(roleList,
						false).getJSONObject(0);
			} else {
				// 设置操作成功
				responJson.put("result", true);
				responJson.put("msg", "保存成功！");
			}
		} catch (SQLException se) {
			se.printStackTrace();
			// On an SQL failure the response carries result false and the driver's message.
			responJson.put("result", false);
			responJson.put("msg", "保存失败，失败原因为：" + se.getMessage());
		} finally {
			recycleJdbcTemplate();
		}
		return StringUtil.convertObjectToString(responJson);
	}

	/**
	 * 保存角色管辖部门
	 * 
	 * @param json
	 * @throws ManageException
	 */
	public void saveRoleDept(JSONObject json) throws ManageException {
		// Replaces the role's department links. All existing rows are deleted first, then one row
		// is inserted per id: "d1,d2" gives one delete and two inserts, and an empty deptIds only
		// clears the links.
		String deptId = json.getString("deptIds");
		String roleId = json.getString("roleId");
		List<String> sqlList = new ArrayList<String>();

		String deleteSql = "delete from ucap_roledept where roledept_role_unid='"
				+ escapeSqlString(roleId) + "'";
		sqlList.add(deleteSql);
		if (StringUtils.isNotEmpty(deptId)) {
			// 获取多个部门id的部门
			String[] deptIds = deptId.split(",");
			UNIDGenerate ug = new UNIDGenerate();
			String insertSql = "insert into ucap_roledept(roledept_unid,roledept_role_unid,roledept_dept_unid) values(";
			for (int i = 0; i < deptIds.length; i++) {
				String tmpInsertSql = insertSql;
				// Each link row gets its own generated unid.
				tmpInsertSql += "'" + ug.getUnid() + "'";
				tmpInsertSql += ",'" + escapeSqlString(roleId) + "'";
				tmpInsertSql += ",'" + escapeSqlString(deptIds[i]) + "')";
				sqlList.add(tmpInsertSql);
			}
		}
		// 插入
		initJdbcTemplate();
		try {
			jt.batchUpdate(sqlList);
		} catch (SQLException e) {
			log.error(e);
			e.printStackTrace();
			// Unlike the query methods, a failure here is rethrown to the caller as
			// ManageException.
			throw new ManageException(e);
		} finally {
			recycleJdbcTemplate();
		}
	}

	/**
	 * 得到角色的新增或更新sql
	 * 
	 * @param role
	 * @param isNew
	 * @return
	 */
	public String getRoleSql(Role role, boolean isNew) {
		// 得到实体的json
		if (isNew) {
			// The insert path fills in a missing unid on the passed role, so the caller sees the
			// generated id as well.
			if (StringUtils.isEmpty(role.getUnid())) {
				UNIDGenerate ug = new UNIDGenerate();
				role.setUnid(ug.getUnid());
			}
			JSONObject json = JSONObject.fromObject(role);
			// BeanManager builds the statement from the bean's JSON, with the role_ column prefix
			// and the ucap_role table.
			return BeanManager.getInsertSql(json, "role_", "ucap_role", "");
		} else {
			JSONObject json = JSONObject.fromObject(role);
			return BeanManager.getUpdateSql(json, "role_", "ucap_role",
					"role_unid", role.getUnid(), "");
		}
	}

	/**
	 * 根据角色id获得下级角色ids 包括自己
	 * 
	 * @param roleId
	 * @return
	 */
	public List<String> getRoleIdsList(String roleId) {
		// Returns roleId first, then every descendant depth-first, with children ordered by
		// role_name. An empty id gives an empty list. An SQL error is only logged, and the ids
		// gathered so far are returned.
		List<String> roleIdList = new ArrayList<String>();
		if (StringUtils.isEmpty(roleId)) {
			return roleIdList;
		}
		roleIdList.add(roleId);
		String selectSql = "select  *  from ucap_role "
				+ " where  role_funid='" + escapeSqlString(roleId) + "'"
				+ "  order by role_name";

		initJdbcTemplate();
		try {
			String[][] rs = jt.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				String id;
				for (int i = 1; i < rs.length; i++) {
					// Column 0 of the select-all row is taken as the child's id.
					id = rs[i][0];
					roleIdList.add(id);
					List<String> tempList = new ArrayList<String>();
					// getSubRoleIdList uses the jt taken above and does not take or give back the
					// template itself, so it has to run before the finally block here.
					tempList = getSubRoleIdList(id);
					if (tempList != null && tempList.size() > 0) {
						roleIdList = StringUtil.composeList(roleIdList,
								tempList);
					}
				}
			}
		} catch (SQLException ee) {
			log.error(ee);
		} finally {
			recycleJdbcTemplate();
		}
		return roleIdList;
	}

	/**
	 * 根据角色id递归获得所有下级角色id
	 * 
	 * @param roleId
	 * @return
	 */
	private List<String> getSubRoleIdList(String roleId) {
		List<String> roleIdList = new ArrayList<String>();
		if (StringUtils.isEmpty(roleId)) {
			// An empty id returns null, not an empty list. Both callers check for null.
			return null;
		}
		String selectSql = "select  *  from ucap_role "
				+ " where  role_funid='" + escapeSqlString(roleId) + "'"
				+ "  order by role_name";
		try {
			String[][] rs = jt.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				String id;
				for (int i = 1; i < rs.length; i++) {
					id = rs[i][0];
					roleIdList.add(id);
					List<String> tempList = new ArrayList<String>();
					tempList = getSubRoleIdList(id);
					if (tempList != null && tempList.size() > 0) {
						for (String s : tempList) {
							roleIdList.add(s);
						}
					}
				}
			}
		} catch (SQLException e) {
			// An SQL error at any level is only logged, and that level returns what it has
			// gathered.
			log.error(e);
		}
		return roleIdList;
	}

	/**
	 * 删除角色
	 * 
	 * @param roleUnid
	 * @return
	 */
	public String delete(String roleUnid) {
		JSONObject responJson = new JSONObject();
		List<String> roleIdList = null;
		// 使用独立的平台连接，以便事务提交
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			// The dialect supplies the database-specific string replacement used to strip role ids
			// from user_roles.
			Dialect dialect = DialectFactory.getDialect(jt.getDbType());
			List<String> operateSqls = new ArrayList<String>();
			if (roleIdList == null) {
				roleIdList = new ArrayList<String>();
			}
			// 获取要删除的角色及子角色id
			roleIdList = getRoleIdsList(roleUnid);
			// 得到删除角色及关联sql
			operateSqls = getDeleteRoleSql(roleIdList, dialect);
			// 删除角色及关联信息
			if (operateSqls != null) {
				// Auto-commit is turned off so the whole batch commits together. An SQLException
				// rolls it back.
				jt.setAutoCommit(false);
				jt.batchUpdate(operateSqls);
				jt.commit();
				responJson.put("result", true);
				responJson.put("msg", "角色删除成功！");
			}
			// 更新资源
			GlobalUtils.reset(null, "ucap_role");
			ResourceCache cache = ResourceContext.newInstance().getResourceCache(
					"role");
			cache.removeAllResource();
		} catch (SQLException se) {
			jt.rollback();
			se.printStackTrace();
			responJson.put("result", false);
			responJson.put("msg", "角色删除失败！");
		} catch (SessionException se) {
			log.error(se);
		} catch (ResourceException re) {
			log.error(re);
		} finally {
			jt.close();
		}
		return StringUtil.convertObjectToString(responJson);
	}

	/**
	 * 获取删除角色sql语句
	 * 
	 * @param roleIdList
	 * @param dialect
	 * @return
	 */
	public List<String> getDeleteRoleSql(List<String> roleIdList, Dialect dialect) {
		List<String> sql = new ArrayList<String>();
		if (roleIdList == null || roleIdList.size() < 1) {
			return null;
		}
		// One delete removes every role in the list through an IN clause. The per-role statements
		// below clear what refers to each id.
		String roleIds = StringUtil.toString(roleIdList, true);
		// 删除角色
		sql.add("delete from UCAP_ROLE  where ROLE_UNID" + "   in(" + roleIds
				+ ")");

		// 对用户角色操作
		String delDeptRoleSql;
		for (String roleId : roleIdList) {

			// 删除角色部门
			delDeptRoleSql = "delete from ucap_roledept where roledept_role_unid='"
					+ escapeSqlString(roleId) + "'";
			sql.add(delDeptRoleSql);

			// 从用户的角色字段中移除该角色
			String updateUserSql = "update  ucap_user "
					+ dialect.getReplaceSql("user_roles", roleId + ",", "");
			sql.add(updateUserSql);

			updateUserSql = "update  ucap_user "
					+ dialect.getReplaceSql("user_roles", "," + roleId, "");
			sql.add(updateUserSql);

			updateUserSql = "update  ucap_user "
					+ dialect.getReplaceSql("user_roles", roleId, "");
			sql.add(updateUserSql);

			// 删除含有此角色id的权限
			// 业务权限
			String deleteBpSql = "delete from ucap_bussiness_permission where bp_subjectid='"
					+ escapeSqlString(roleId) + "'";
			sql.add(deleteBpSql);

			// 业务按钮权限
			String deleteSpSql = "delete from ucap_subbutton_pemission where sp_subjectid='"
					+ escapeSqlString(roleId) + "'";
			sql.add(deleteSpSql);

			// 表单页签权限
			String deleteCpSql = "delete from ucap_cformtab_pemission where cp_subjectid='"
					+ escapeSqlString(roleId) + "'";
			sql.add(deleteCpSql);
		}
		return sql;
	}

	/**
	 * 查询要添加的角色的排序字段
	 * 
	 * @return
	 */
	public int getSaveRoleSort(String funid, JdbcTemplate jt) {
		// Gives the largest role_sort among siblings plus one. Roots are siblings of each other
		// through a null role_funid. No rows or a null max gives 0. Any exception is logged and 0
		// is returned.
		int sort = 0;
		StringBuffer sql = new StringBuffer("");
		sql.append("select max(role_sort) from ucap_role");
		if (StringUtils.isNotEmpty(funid)) {
			sql.append(" where role_funid = '").append(escapeSqlString(funid)).append("'");
		} else {
			sql.append(" where role_funid is null");
		}
		try {
			// Uses the template passed in, without taking or giving back its own, so the caller
			// must already hold an open one, as save does.
			String[][] rs = jt.queryForArray(sql.toString());
			if (rs.length > 1) {
				String sortStr = rs[1][0];
				if (StringUtils.isNotEmpty(sortStr)) {
					sort = StringUtil.parseInt(sortStr) + 1;
				}
			}
		} catch (Exception ex) {
			log.error(ex);
		}
		return sort;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * 
	 * @param value
	 * @return
	 */
	private static String escapeSqlString(String value) {
		// Doubles each single quote so the value stays inside a quoted SQL literal: it's becomes
		// it''s. A null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

}
