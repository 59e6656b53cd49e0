/*
 * Decides whether a session user may act or use an app, and expands an app's scope into department
 * and user ids. filter runs a configured interaction and denies only on a "false" result;
 * selfConfig and canUse build the user's id list through getUserScope and match it against
 * comma-separated scope strings with arrayVerdict. getDeptsCanUseScope opens one JdbcTemplate,
 * walks the dept table up to parents and down to children with it, and closes it;
 * getUsersCanUseScope then selects users of those departments. The private helpers that take a
 * JdbcTemplate expect it already open.
 */
package com.pelnetro.ucap.authorization;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.interactionimpl.IInteraction;
import com.pelnetro.ucap.interactionimpl.InteractionException;
import com.pelnetro.ucap.interactionimpl.InteractionWrapper;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.cache.dept.Dept;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 操作权限过滤工具类 对用户操作进行权限过滤 分为两种 一种是utp配置执行接口，一种是用户对权限自主配置
 * 
 */
public class AuthorizationFilter {
	/**
	 * Query failures below are logged and swallowed, so callers see null or partial lists rather
	 * than exceptions.
	 */
	private static final Log LOG = LogFactory
			.getLog(AuthorizationFilter.class);

	/**
	 * 通过接口进行权限过滤
	 * 
	 * @param interactionId
	 * @param session
	 * @param request
	 * @return
	 * @throws AuthorizationException 
	 */
	public static boolean filter(String interactionId, Session session,
			UcapRequest request) throws AuthorizationException {
		
		// Defaults to allowed: an empty id, a null interaction, or any result other than the text
		// "false" (trimmed, any case) all leave true.
		boolean result = true;
		if (StringUtils.isEmpty(interactionId)) {
			return result;
		}
		try {
			// 创建接口
			IInteraction iinteraction = InteractionWrapper.produce(
					interactionId, session, request, null);
			if (iinteraction != null) {
				Object obj = iinteraction.execute();
				if (obj != null
						&& obj.toString().trim().equalsIgnoreCase("false")) {
					result = false;
				}
			}
			
		} catch (InteractionException e) {
			e.printStackTrace();
			// The InteractionException is kept as the cause, so callers only need to handle
			// AuthorizationException.
			throw new AuthorizationException(e);
		}

		return result;
	}

	/**
	 * 对用户进行自主配置权限过滤
	 * 
	 * @param configScope
	 * @param nonConfigScope
	 * @param session
	 * @return
	 */
	public static boolean selfConfig(String configScope,
			String nonConfigScope, Session session) {
		boolean result = true;
		// Status 1 returns true before any scope is read, so configScope and nonConfigScope never
		// apply to it.
		if (session.getUser().getUserStatus() == 1) {
			// 若为系统管理员则不过滤
			return result;
		}

		List<String> list = getUserScope(session.getUser());		
		// arrayVerdict returns 0 for an empty configScope, so an empty config scope admits every
		// user; a negative value means none of the user's ids is listed.
		int iverdict = arrayVerdict(list, configScope);
		if (iverdict < 0) {
			return false;
		}
		
		// Exclusion wins over inclusion. Example: ids [u1, d1], configScope "d1,d2",
		// nonConfigScope "u1" gives verdicts 0 and 0, so the result is false.
		if(StringUtils.isNotEmpty(nonConfigScope)){
			// 若有不监控的使用范围则数据区间内剔除不使用区间
			int nver = arrayVerdict(list, nonConfigScope);
			if (nver >= 0) {
				return false;
			}
		}

		return result;
	}
	
	/**
	 * 不使用范围判断
	 * @param useScope
	 * @param unUseScope
	 * @param list
	 * @return
	 */
	public static boolean canUse(String useScope, String unUseScope, List<String> list){
		boolean result = true;
		// Each test runs only for a non-empty scope, so with both scopes empty any list, even an
		// empty one, gets true.
		if(StringUtils.isNotEmpty(useScope)){
			if(arrayVerdict(list, useScope)<0){
				return false;
			}
		}
		if(StringUtils.isNotEmpty(unUseScope)){
			if(arrayVerdict(list, unUseScope)>=0){return false;}
		}
		return result;
	}
	
	/**
	 * Same checks as the list overload, with the list built from the session user; unlike
	 * selfConfig there is no bypass for status 1.
	 */
	public static boolean canUse(String useScope, String unUseScope, Session session){
		boolean result = true;
		List<String> sessionSco = getUserScope(session.getUser());
		if(StringUtils.isNotEmpty(useScope)){
			if(arrayVerdict(sessionSco, useScope)<0){
				return false;
			}
		}
		if(StringUtils.isNotEmpty(unUseScope)){
			if(arrayVerdict(sessionSco, unUseScope)>=0){return false;}
		}
		return result;
	}

	// 判断数组比较所在位置 正右错左
	public static int arrayVerdict(List<String> list, String resourceIds) {
		// Returns the position inside the split resourceIds of the first list element, in list
		// order, that matches exactly. Example: list [u1, d2], resourceIds "d1,d2,u1" returns 2,
		// because u1 is tested first.
		int iPos = -1;
		// An empty resourceIds gives 0, which every caller reads as a match.
		if (StringUtils.isEmpty(resourceIds)) {
			return 0;
		}
		// Tokens are compared exactly, so spaces around commas stay part of an id.
		String[] tmp = resourceIds.split(",");
		for (int i = 0; i < list.size(); i++) {
			iPos = ArrayUtils.indexOf(tmp, list.get(i));
			if (iPos > -1) {
				return iPos;
			}
		}
		// An empty list leaves iPos at -1.
		return iPos;
	}

	/**
	 *	获取至用户配置范围之下的用户id集合
	 * @param app
	 * @param session 用户对象
	 * @return
	 */
	public static List<String> getUsersCanUseScope(App app, Session session) {
		// Returns null, not an empty list, when no departments or users are found or a query
		// fails.
		List<String> userIdList = null;
		List<String> deptIdList = getDeptsCanUseScope(app, session);
		if (deptIdList == null || deptIdList.isEmpty()) {
			return userIdList;
		}
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		String unUseScope = app.getUnuseScopes();
		try {
			jt.open();
			String selectSql = "select user_unid from ucap_user where (";
			for(int i=0;i<deptIdList.size();i++){
				String tmpDeptId = deptIdList.get(i);
				if(StringUtils.isEmpty(tmpDeptId)){continue;}
				// The first non-empty dept id opens the condition without "or"; each id becomes a
				// substring LIKE test on user_depts.
				if(selectSql.endsWith("(")){
					selectSql += "user_depts like '%"+tmpDeptId+"%'";
				}else{
					selectSql += " or user_depts like '%"+tmpDeptId+"%'";
				}
			}
			selectSql += ")";
			String[][] rs = jt.queryForArray(selectSql);
			// Loops start at row 1 and need more than one row, so row 0 is never read as data.
			if (rs != null && rs.length > 1) {			
				userIdList = new ArrayList<String>();
				for (int i = 1; i < rs.length; i++) {
					// A user whose id appears anywhere inside the unUseScope string, even as part
					// of a longer id, is dropped.
					if(StringUtils.isNotEmpty(unUseScope)
							&& unUseScope.indexOf(rs[i][0])>=0){
						continue;
					}
					userIdList.add(rs[i][0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error(e);
		} finally {
			// The template is closed here even after an error, since this method opened it.
			jt.close();
		}

		return userIdList;
	}

	/**
	 * 获取配置范围下的部门id集合
	 * @param app
	 * @return
	 */
	public static List<String> getDeptsCanUseScope(App app, Session session) {
		List<String> deptIdList = null;
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String useScope = app.getUseScopes();
			String unUseScope = app.getUnuseScopes();
			if(StringUtils.isEmpty(useScope)){				
				String selectSql = "select dept_unid,dept_belongto from ucap_dept";
				try {
					String[][] rs = jt.queryForArray(selectSql);
					// With no exclusions every department is returned at once without descending;
					// the early return still passes through finally, which closes jt.
					if(StringUtils.isEmpty(unUseScope)){
						if (rs != null && rs.length > 1) {
							deptIdList = new ArrayList<String>();
							for (int i = 1; i < rs.length; i++) {
								deptIdList.add(rs[i][0]);
							}						
						}
						return deptIdList;
					}
					if (rs != null && rs.length > 1) {
						deptIdList = new ArrayList<String>();
						for (int i = 1; i < rs.length; i++) {
							// With exclusions, only root departments (empty dept_belongto) not
							// named in unUseScope are kept; their children are added below with
							// excluded ids pruned, so nothing is reached through an excluded
							// department.
							if (StringUtils.isEmpty(rs[i][1])) {
								if (unUseScope.indexOf(rs[i][0]) < 0) {
									deptIdList.add(rs[i][0]);
								}
							}
						}						
					}
				} catch (SQLException e) {
					LOG.error(e);
					e.printStackTrace();
				}
				
				List<String> downDeptIdList = getDownDeptsCanUseScope(
						deptIdList, null, app.getUnuseScopes(), jt);
				deptIdList = StringUtil.composeList(deptIdList, downDeptIdList);	
			}else{
				// Scope ids are resolved to departments, then their enabled ancestors are
				// collected, and the ancestors plus the scope departments become the topList
				// passed to the downward walk.
				deptIdList = getDeptsCanUseScopeByScopes(app, session, jt);
				
				List<String> upDeptIdList = getUpDeptsCanUseScope(deptIdList, app.getUnuseScopes(), jt);
				List<String> topIdList = StringUtil.composeList(upDeptIdList, deptIdList);
				List<String> downDeptIdList = getDownDeptsCanUseScope(
						deptIdList, topIdList, app.getUnuseScopes(), jt);
				deptIdList = StringUtil.composeList(topIdList, downDeptIdList);
			}			

		} catch (Exception e) {
			e.printStackTrace();
			LOG.error(e);
		} finally {
			jt.close();
		}

		return deptIdList;
	}

	/**
	 * 获取至配置部门范围下的所有子部门id
	 * @param deptList
	 * @param jt
	 * @return
	 */
	public static List<String> getDownDeptIdList(List<String> deptList,
			JdbcTemplate jt) {

		return getDownDeptsCanUseScope(deptList, null
				, null, jt);

	}

	/**
	 * 根据配置范围获取部门id
	 * @param app
	 * @param jt
	 * @return
	 */
	private static List<String> getDeptsCanUseScopeByScopes(App app, Session session,
			JdbcTemplate jt) {		
		// Each use-scope id that is a user becomes that user's departments; an id that is neither
		// a found user nor one of those departments is kept as it is.
		List<String> deptIdList = null;
		List<String> userIdList = null;		
		String useScope = app.getUseScopes();
		String unUseScope = app.getUnuseScopes();
		String[] useScopes = useScope.split(",");
		List<String> userIds = new ArrayList<String>();
		// Ids whose text appears within unUseScope are dropped before the user lookup.
		for (int i = 0; i < useScopes.length; i++) {
			if (StringUtils.isEmpty(unUseScope)
					|| unUseScope.indexOf(useScopes[i]) < 0) {
				userIds.add(useScopes[i]);
			}
		}
		
		// userIds is never null here; only an empty list, when every id was excluded, ends early.
		if(userIds==null||userIds.isEmpty()){
			return null;
		}
		String sqlUseScope = StringUtil.toString(userIds, true);
		
		String selectSql = "select user_unid,user_depts from ucap_user where user_unid in("
				+ sqlUseScope + ")";
		try {
			String[][] rs = jt.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				deptIdList = new ArrayList<String>();
				userIdList = new ArrayList<String>();
				for (int i = 1; i < rs.length; i++) {
					userIdList.add(rs[i][0]);
					// user_depts holds comma-separated dept ids; each is added once across all
					// users.
					if(!StringUtils.isEmpty(rs[i][1])){
						String[] deptIds = rs[i][1].split(",");
						for (int j = 0; j < deptIds.length; j++) {
							if (!deptIdList.contains(deptIds[j])) {
								deptIdList.add(deptIds[j]);
							}
						}
					}
				}
			}

		} catch (SQLException se) {
			se.printStackTrace();
			LOG.error(se);
			// A query failure returns null and discards the ids that were not users as well.
			return null;
		}
		// Example: useScope "u1,d9" where user u1 has depts "d1,d2" gives [d1, d2] from the query,
		// then d9, neither a user nor a found dept, is appended: [d1, d2, d9].
		for (int i = 0; i < userIds.size(); i++) {
			//如果此userId非部门人员
			if ((userIdList == null || !userIdList.contains(userIds.get(i))) 
					&& (deptIdList == null || !deptIdList.contains(userIds.get(i)))) {
				if(deptIdList==null){
					deptIdList = new ArrayList<String>();
				}
				deptIdList.add(userIds.get(i));
			}
		}
		return deptIdList;
	}

	/**
	 * 获取至配置部门范围上的所有父部门id
	 * 
	 * @param deptIdList
	 * @param jt
	 * @return
	 */
	private static List<String> getUpDeptsCanUseScope(
			List<String> deptIdList, String unUseScope, JdbcTemplate jt) {
		// Walks up one level per call: finds parents of the given enabled depts, skips empty and
		// excluded parents, dedups them, then recurses on them until no rows return. Never returns
		// null.
		List<String> list = new ArrayList<String>();
		if (deptIdList == null || deptIdList.isEmpty()) {
			return list;
		}
		String[][] rs = null;
		String sqlDeptIds = StringUtil.toString(deptIdList, true);
		String selectSql = "SELECT dept_belongto FROM " + Dept.TABLE_NAME
				+ " WHERE dept_unid in(" + sqlDeptIds + ")"
				+ " AND (dept_is_enabled='1' OR dept_is_enabled IS NULL)";
		try {
			rs = jt.queryForArray(selectSql);
			if (rs != null && rs.length > 1) {
				List<String> topList = new ArrayList<String>();
				for (int i = 1; i < rs.length; i++) {
					if(StringUtils.isEmpty(rs[i][0])){continue;}
					if(unUseScope!=null&&unUseScope.indexOf(rs[i][0])>=0){
						continue;
					}														
					if(!topList.contains(rs[i][0])){
						topList.add(rs[i][0]);
					}
				}
				list = StringUtil.composeList(list, topList);
				List<String> topTopList = getUpDeptsCanUseScope(topList,
						unUseScope, jt);
				list = StringUtil.composeList(list, topTopList);
				return list;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LOG.error(e);
		}		
		return list;
	}

	/**
	 * 获取至配置部门范围下的所有子部门id
	 * 
	 * @param deptIdList
	 * @param jt
	 * @return
	 */
	private static List<String> getDownDeptsCanUseScope(
			List<String> deptIdList, List<String> topList , String unUseScope, JdbcTemplate jt) {
		// Non-Oracle paths never return null; the Oracle path returns getCanUseList's result
		// directly, which can be null.
		List<String> list = new ArrayList<String>();
		if (deptIdList == null || deptIdList.isEmpty()) {
			return list;
		}
		String[][] rs = null;

		String sqlDeptIds = StringUtil.toString(deptIdList, true);
		
		String selectSql = "";
		// On Oracle one CONNECT BY query fetches the whole subtree, so this path does not recurse.
		if ("Oracle".equalsIgnoreCase(jt.getDbType())) {		
			selectSql = "SELECT dept_unid,dept_belongto FROM "
					+ Dept.TABLE_NAME
					+ " start with dept_belongto IN("
					+ sqlDeptIds
					+ ") connect by prior dept_unid = dept_belongto  " 
					+ " AND (dept_is_enabled='1' OR dept_is_enabled IS NULL)";
			try {
				rs = jt.queryForArray(selectSql);
				list = getCanUseList(rs, topList, unUseScope);											
			} catch (SQLException e) {
				e.printStackTrace();
			}			
		} else {
			// Over 1000 ids the IN list is split into chunks of 300 joined by OR. Example: 1300
			// ids give count 4; i 0 to 3 take ids 0 to 1199 and i 4 takes 1200 to 1299 and closes
			// the parenthesis.
			if (deptIdList.size() > 1000) {
				
				selectSql = "SELECT dept_unid,dept_belongto FROM "
						+ Dept.TABLE_NAME + " WHERE (";

				int unitSize = 300;
				int count = deptIdList.size() / unitSize;
				for (int i = 0; i <= count; i++) {
					List<String> temp = new ArrayList<String>();
					String tempId = "";
					if (i != count) {
						temp = deptIdList.subList(i * unitSize, i * unitSize
								+ unitSize);
						tempId = StringUtil.toString(temp, true);
						selectSql += " dept_belongto in(" + tempId + ") or ";
					} else {
						temp = deptIdList.subList(i * unitSize, deptIdList
								.size());
						tempId = StringUtil.toString(temp, true);
						selectSql += " dept_belongto in(" + tempId + "))"
								+ " AND (dept_is_enabled='1' OR dept_is_enabled IS NULL)";
					}
				}
				try {
					rs = jt.queryForArray(selectSql);
				} catch (SQLException e) {
					e.printStackTrace();
					return list;
				}
				// Both non-Oracle branches then recurse on the children just found, one tree level
				// per call, until a level yields nothing.
				List<String> downList = getCanUseList(rs, topList, unUseScope);
				if (downList == null || downList.isEmpty()) {
					return list;
				}
				list = StringUtil.composeList(list, downList);
				list = StringUtil.composeList(list, getDownDeptsCanUseScope(
						downList, topList, unUseScope, jt));
				return list;
			} else {
				selectSql = "SELECT dept_unid,dept_belongto FROM "
						+ Dept.TABLE_NAME + " WHERE dept_belongto in("
						+ sqlDeptIds + ")"  
						+ " AND (dept_is_enabled='1' OR dept_is_enabled IS NULL)";
				try {
					rs = jt.queryForArray(selectSql);
					// No child rows ends the recursion with an empty list.
					if (rs == null || rs.length <= 1) {
						return list;
					}
				} catch (SQLException e) {
					e.printStackTrace();
					return list;
				}
								
				List<String> downList = new ArrayList<String>();
				
				downList = getCanUseList(rs, topList, unUseScope);												
				
				if (downList == null || downList.isEmpty()) {
					return list;
				}
				list = StringUtil.composeList(list, downList); 
				List<String> dDownList = getDownDeptsCanUseScope(
						downList, topList, unUseScope, jt);
				list = StringUtil.composeList(list, dDownList);
				return list;
			}
		}
		
		return list;
	}

	/**
	 * 获取用户对象的所有权限id
	 * @param user
	 * @return
	 */
	private static List<String> getUserScope(User user) {
		// The user's own id comes first, then effective depts, admin depts only for status 2,
		// posts and roles. An empty effectiveDept string adds one empty entry, because splitting
		// an empty string gives one empty token.
		List<String> list = new ArrayList<String>();
		list.add(user.getUnid());
		if(user.getEffectiveDept()!=null){
			String[] edepts = user.getEffectiveDept().split(",");
			for(int i=0;i<edepts.length;i++){
				list.add(edepts[i]);
			}
		}
		if(user.getUserStatus()==2&&StringUtils.isNotEmpty(user.getAdminDeptUnids())){
			String[] adepts = user.getAdminDeptUnids().split(",");
			for(int i=0;i<adepts.length;i++){
				list.add(adepts[i]);
			}
		}
		if(StringUtils.isNotEmpty(user.getPosts())){
			String[] posts = user.getPosts().split(",");
			for(int i=0;i<posts.length;i++){
				list.add(posts[i]);
			}
		}
		if(StringUtils.isNotEmpty(user.getRoles())){
			String[] roles = user.getRoles().split(",");
			for(int i=0;i<roles.length;i++){
				list.add(roles[i]);
			}
		}
		return list;
	}

	/**
	 * 根据app 对象获取其使用不使用范围串
	 * @param app
	 * @return
	 */
	private static String getScope(App app) {
		// Joins use and unuse scopes with "--"; a null app gives an empty string. Example: use
		// "d1" with no unuse scope gives "d1--".
		String scope = "";
		if (app == null) {
			return scope;
		}
		if (StringUtils.isNotEmpty(app.getUseScopes())) {
			scope = app.getUseScopes();
		}
		scope += "--";
		if (StringUtils.isNotEmpty(app.getUnuseScopes())) {
			scope += app.getUnuseScopes();
		}
		return scope;
	}

	/**
	 * 获取下属授权可使用范围id集合 
	 * @param rs
	 * @param topList
	 * @param unUseScope
	 * @return
	 */
	private static List<String> getCanUseList(String[][] rs, List<String> topList, String unUseScope) {
		// With a topList, child ids are grouped by parent and each group whose joined text
		// contains any topList id is dropped whole. Example: rows (c1,p1), (c2,p1), (c3,p2) with
		// topList [c2] skip group "c1,c2" and return [c3]. Without a topList, child ids are
		// deduped and excluded ids skipped.
		List<String> resultList = null;
		Map<String,String> map = null;
		if(topList!=null&&!topList.isEmpty()){			
			if (rs != null && rs.length > 1) {
				// Key is the parent id; the value accumulates that parent's child ids joined by
				// commas.
				map = new HashMap<String,String>();
				for(int i=1;i<rs.length;i++){
					if(unUseScope!=null&&unUseScope.indexOf(rs[i][0])>=0){
						continue;
					}															
					String val = null;
					if(map.containsKey(rs[i][1])){
						val = map.get(rs[i][1]);						
					}
					if(StringUtils.isEmpty(val)){
						val = rs[i][0];
					}else{
						val = val + "," + rs[i][0];
					}
					
					map.remove(rs[i][1]);
					map.put(rs[i][1], val);						
				}
				// HashMap iteration order is not fixed, so the order of the groups in the result
				// is not fixed either.
				Iterator<String> itr = map.keySet().iterator();
				String result = null;
				while(itr.hasNext()){
					String val = map.get(itr.next());
					boolean contains = false;
					if(StringUtils.isEmpty(val)){
						continue;
					}
					for(int i=0;i<topList.size();i++){
						String tmpVal = topList.get(i);
						if(val.indexOf(tmpVal)>=0){
							contains = true;
							break;
						}
					}
					if(contains){
						continue;
					}
					if(StringUtils.isEmpty(result)){
						result =val;
					}else{
						result = result + "," + val;
					}
				}
				// Returns null when every group was dropped or there were no rows.
				if(!StringUtils.isEmpty(result)){
					String[] results = result.split(",");
					resultList = new ArrayList<String>();
					for(int i=0;i<results.length;i++){
						resultList.add(results[i]);
					}
					return resultList;
				}
			}
		}else{
			// Here an empty list, not null, is returned when rows exist but every id is excluded.
			if(rs!=null&&rs.length>1){
				resultList = new ArrayList<String>();
				for(int i=1;i<rs.length;i++){
					if(!resultList.contains(rs[i][0])){
						if(unUseScope!=null&&unUseScope.indexOf(rs[i][0])>=0){
							continue;
						}
						resultList.add(rs[i][0]);
					}					
				}				
			}
		}
		return resultList;
	}

}
