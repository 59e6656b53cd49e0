/*
 * Builds department trees for the user interface and carries out department writes: add or edit,
 * move within or across parents, and cascading delete. A tree read first picks a root id string
 * for the caller: "all", a comma list of ids, or nothing. It picks it from the UMC session, the
 * current app's scope or level, and the user's roles. managerDeptsSplit then divides the ids into
 * top-level ids and child ids; the child ids are stored on the UMCSession, and
 * getCldDeptItemsByDeptUnid later reads them to filter lazily loaded children. Children and leaf
 * flags come from SQL on the dept table, and nodes become JSON with name and unid renamed to text
 * and id. Every database step runs on the inherited jt between initJdbcTemplate and
 * recycleJdbcTemplate; writes run as one manual-commit batch and then refresh or drop the cached
 * department resources.
 */
package com.pelnetro.ucap.umc.manager;

import com.pelnetro.ucap.authorization.AuthorizationFilter;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.log.OperateLog;
import com.pelnetro.ucap.log.OperateLogManager;
import com.pelnetro.ucap.log.OperateLogWrapper;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.platform.cache.dept.Dept;
import com.pelnetro.ucap.platform.cache.dept.DeptItems;
import com.pelnetro.ucap.platform.cache.dept.DeptManager;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.FormManager;
import com.pelnetro.ucap.platform.cache.role.Role;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.platform.cache.user.UserManager;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.GlobalResourceType;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.umc.bean.UMCSession;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.webservice.client.AuditClient;
import com.pelnetro.ucap.webservice.wrapper.LogServiceWrapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Methods take the template from initJdbcTemplate and give it back with recycleJdbcTemplate in a
 * finally block, so a new database method should follow the same pattern.
 */
public class UmcDeptManager extends ABaseManager {

	private static final Log log = LogFactory.getLog(UmcDeptManager.class);
	/*机构根节点*/
	public static final String ROOTDEPT = "88001";
	
	/*机构启用*/
	private static final String DEPT_Enabled = "1";
	/*机构流水号起始值*/
	private static final String SERIAL_BEGIN_NUM = "101";
	
	/**
	 * 带参构造函数
	 * @param jt JdbcTemplate对象
	 */
	public UmcDeptManager(JdbcTemplate jt)
	{
		this.jt = jt;
	}
	
	/**
	 * 构造函数
	 */
	public UmcDeptManager()
	{
	}
	/**
	 * 通过ucap资源unid,获得查找返回机构对象
	 * @param unid
	 * @return
	 */
	public Dept getDeptByResourceUnid(String unid){
		// A new DeptManager is created on each call, and the lookup does not use jt. Callers treat
		// a null result as an unknown id and skip it.
		DeptManager dm = new DeptManager();
		return dm.getDeptByResourceUnid(unid);
	}

	/**
	 * 根据用户的Session获取对应的根机构树
	 * @param umcSession 用户的session{@link UMCSession}
	 * @param isUmcApp 是否是UMC应用
	 * @param belongToAppId 所属应用Id
	 * @return 根机构树Json对象
	 */
	public JSONObject getDeptRootTreeByUserSession(UMCSession umcSession,UcapRequest request,Boolean isUmcApp,String belongToAppId,String managerDept,Boolean isManagerApp) {
		// getTreeJsonObject returns null for null items, so a missing session, an empty scope or a
		// swallowed error all end up as a null tree here.
		return getTreeJsonObject(getDeptRootDeptItemsByUserSession(umcSession,request,isUmcApp,belongToAppId,managerDept,isManagerApp));
	}
	
	
	public JSONObject getSelectDeptRootTreeByUserSession(UMCSession umcSession,UcapRequest request,Boolean isUmcApp,String belongToAppId,String managerDept,Boolean isManagerApp) {
		// The tree comes from the same root resolution as getDeptRootTreeByUserSession and is
		// turned into JSON before the app-admin block below runs; that block does not change
		// deptObject.
		DeptItems deptItems =getDeptRootDeptItemsByUserSession(umcSession,request,isUmcApp,belongToAppId,managerDept,isManagerApp);
		App app = getCurApp(request, belongToAppId);
		User curUser = request.getSession().getUser();
		JSONObject deptObject = getTreeJsonObject(deptItems);
		if (curUser.isAppAdmin()) {
			String userIds = app.getUseScopes();
			if (StringUtils.isNotEmpty(userIds)) {
				String[] ids = userIds.split(",");
				for (String id : ids) {
					UserManager.getUserByResourceUnid(id);
				}
			}
		}
		return deptObject;
	}


	public DeptItems getDeptRootDeptItemsByUserSession(UMCSession umcSession,
			UcapRequest request, Boolean isUmcApp, String belongToAppId) {
		// Passing an empty managerDept and false for isManagerApp skips the branch that collects
		// role-managed departments.
		return getDeptRootDeptItemsByUserSession(umcSession, request, isUmcApp, belongToAppId, "", false);
	}
	public DeptItems getDeptRootDeptItemsByUserSession(
			UMCSession umcSession,
			UcapRequest request, Boolean isUmcApp, String belongToAppId, String managerDept, Boolean isManagerApp) {
		// The result comes from ids. "all" loads every top-level department, a comma list loads
		// those departments through getRootDeptItems, and an empty value returns null. The
		// branches below choose ids from the session (UMC app) or from the current app's settings
		// (business app).
		DeptItems deptItems = null;
		String realAppUnid = belongToAppId;
		// When this stays true, disabled departments are removed at the end. It is cleared for the
		// UMC app, for platform-app admins, and for app admins in a manager app.
		boolean isDisEnableDept = true;
		try {
			initJdbcTemplate();
			String ids = "";
			//当前属于umc
			if (isUmcApp) {
				isDisEnableDept = false;
				//超级管理员等权限
				if(umcSession.getIsPlatFormManager()){
					ids = "all";
					//平台管理，获得管理的机构Ids
				}else{
					//返回用户所管理的机构Id
					ids = umcSession.getManageDepts();
					if (StringUtils.isNotEmpty(managerDept)) {
						String[] deptIdArr = managerDept.split(",");
						for (String deptId : deptIdArr) {
							// The presence test is indexOf on the comma string, so an id found
							// inside a longer id already in ids counts as present and is not
							// added.
							if (ids.indexOf(deptId)<0) {
								ids =deptId+","+ ids;
							}
						}
					}
				}
				//业务应用
			}else{
				//session失效
				if(request.getSession()==null){
					return null;
				}
				User user = umcSession.getUser();
				//获得当前应用
				App app = getCurApp(request, belongToAppId);
				realAppUnid = app.getUnid();
				
				// Only an admin of the platform app itself sees every department. Admins of other
				// apps go through the level rules below.
				if(app.getAdmins().indexOf(user.getUnid())>-1 && app.getUnid().equals(App.PLATFORM_APP_UNID)){
					ids = "all";
					isDisEnableDept = false;
				}else{ 
				//获得用户所在机构级别
				int unitLevel = app.getDeptLevel();
				// A level of 0 means the scope comes from roles, the user's admin departments or
				// the app's use scope. Any other level picks a segment of the user's department
				// path.
				if(unitLevel == 0){
					//如果是机构管理应用,修改用户的管理机构权限
					if (isManagerApp) {
						//app管理员，查询所有机构
						if (user.isAppAdmin()) {
								isDisEnableDept =false;
						}
						UmcRoleManager rm = new UmcRoleManager();
						Session session = request.getSession();
						// Keeps only the user's roles that belong to this app and whose type is
						// not "1". Example: roles "r1,r2" where only r2 belongs here and has type
						// "2" give "r2,"; the trailing comma is part of what getRoleManageDeptIds
						// receives.
						String roleIds = session.getUser().getRoles();
						String allRoleId = "";
						if (StringUtils.isNotEmpty(roleIds)) {
							String[] roleIdArr = roleIds.split(",");
							for (String id : roleIdArr) {
								if(!StringUtils.isBlank(id)){
									Role role = rm.getRoleByResourceUnid(id);
									if(role != null && realAppUnid.equals(role.getBelongToApp())){
										if(!"1".equals(role.getType())){
											allRoleId += id +",";
										}
									}
								}
							}
						}
						roleIds = allRoleId;
						List<String> authDeptIds = rm.getRoleManageDeptIds(roleIds);
						if (authDeptIds!=null && !authDeptIds.isEmpty()) {
							ids =StringUtil.toString(authDeptIds, false);
						}
						//非app管理员
						if (!user.isAppAdmin()&&StringUtils.isNotEmpty(managerDept)) {
							String[] deptIdArr = managerDept.split(",");
							for (String deptId : deptIdArr) {
								if (StringUtils.isEmpty(ids)||ids.indexOf(deptId)<0) {
									if (StringUtils.isNotEmpty(ids)) {
										ids =ids+","+ deptId;
									}else {
										ids = deptId;
									}
								}
							}
						}
					}
						
						// This is the fallback when the app is not a manager app, or when the
						// manager-app path found nothing. A user with status 2 uses their own
						// admin departments; otherwise the app's use scope is used, and an empty
						// scope means "all".
						if(!isManagerApp || StringUtils.isEmpty(ids)){
						//用户设置了 管理机构以此为准,否则以应用为准
						if(user.getUserStatus()==2){
							ids=user.getEffectiveAdminDept();
						}else{
							String appDepts=app.getUseScopes();
							if(StringUtils.isEmpty(appDepts)){
								ids="all";
							}else{
								ids=appDepts;
							}
						}
					}
				}else{
					// Example: an effective full dept "a/b/c/d" splits into four parts. Level 2
					// picks "c", level 9 is past the end and picks the last part "d", and a
					// negative level uses the user's effective dept.
					String[] depts = user.getEffectiveFullDept().split("/");
					if(unitLevel>0){
						if(unitLevel<depts.length){
							ids = depts[unitLevel];
						}else{
							ids = depts[depts.length-1];
						}
					}else{
						ids = user.getEffectiveDept();
					}
				}
				}
			}
			if(StringUtils.isEmpty(ids)){
				return null;
			}else if( "all".equals(ids)){
				deptItems = getRootDeptByPlatFormManager(request);
			}else{
				// With true for isUserAuth, the child ids are stored under the app's key in the
				// session, where getCldDeptItemsByDeptUnid reads them back.
				deptItems = getRootDeptItems(umcSession,true,ids,false,realAppUnid);
			}
			
			//判断是否是业务应用
			if (isDisEnableDept) {
				// Business apps never show disabled departments at root level; filterDisDept keeps
				// only departments whose isEnabled is "1".
				List<Dept> listDept =filterDisDept(deptItems.getDeptItems());
				deptItems.setDeptItems(listDept);
			}
		} catch (Exception e) {
			// Any exception is only logged, so callers receive whatever deptItems held at that
			// point, often null. jt is still released in the finally block.
			e.printStackTrace();
			log.error(e);
		} finally {
			recycleJdbcTemplate();
		}
		return deptItems;
	}
	
	
	/**
	 *获取角色管理机构项
	 *@param session 用户的session{@link UMCSession}
	 *@param roleId 角色Id
	 *@return 机构树的json数据
	 */
	public JSONObject getRootFilterDeptJsonByRoleId(UMCSession session,String roleId) {
		UmcRoleManager ur = new UmcRoleManager();
		// A role with no managed departments gives null before any template is taken.
		List<String> deptIds = ur.getRoleManageDeptIds(roleId);
		if (deptIds==null || deptIds.isEmpty()) {
			return null;
		}
		initJdbcTemplate(); 
		DeptItems deptItems = null;
		try {
			String ids = StringUtil.toString(deptIds, false);
			// With false for isUserAuth, the child ids go to the session's role children list. The
			// empty app id falls back to the platform app key, and that key's list is cleared.
			deptItems = getRootDeptItems(session,false,ids,false, "");
		} catch (Exception e) {
			log.error(e);
			e.printStackTrace();
		}finally{
			recycleJdbcTemplate();
		}
		// If the lookup threw, deptItems is still null and so is the returned JSON.
		return getTreeJsonObject(deptItems);
	}
	
	/**
	 * 根据用户的roleId角色Id获取对应的根机构树
	 * @param session 用户的session{@link UMCSession}
	 * @param roleId 角色Id
	 * @return 机构树的json对象
	 */
	public JSONObject getRootDeptJsonByRoleId(UMCSession session,String roleId) {
		return getTreeJsonObject(getRootDeptItemsByRoleId(session,roleId));
	}
	
	/**
	 * 根据用户的roleId获取对应的根机构DeptItems
	 * @param session
	 * @param roleId
	 * @return
	 */
	public DeptItems getRootDeptItemsByRoleId(UMCSession session,String roleId) {
		//查询角色能够管理机构的Id列表
		UmcRoleManager ur = new UmcRoleManager();
		List<String> deptIds = ur.getRoleManageDeptIds(roleId);
		if (deptIds==null || deptIds.isEmpty()) {
			return null;
		}
		// Unlike getRootDeptItems, every managed department found is listed flat. There is no
		// top/child split, no leaf flag and no session update, and unknown ids are skipped.
		DeptItems deptItems = new DeptItems();
		List<Dept> listDept = new ArrayList<Dept>();
		for (String deptId : deptIds) {
			Dept dept = getDeptByResourceUnid(deptId);
			if (dept==null) {
				continue;
			}
			listDept.add(dept);
		}
		deptItems.setDeptItems(listDept);
		return deptItems;
	}
	
	/**
	 * 根据上层节点找到子结点数据，转换成Json数据格式
	 * @param umcSession 用户的session{@link UMCSession}
	 * @param deptUnid 上层机构unid
	 * @param request 用户请求
	 * @return
	 * 		上层节点下的子结点的JSON的数据
	 */
	public JSONObject getCldTreeJsonByDeptUnid(
			UMCSession umcSession,Boolean isUserAuth,String deptUnid,UcapRequest request,Boolean isUmcApp,String belongToAppId){
		
		return getTreeJsonObject(getCldDeptItemsByDeptUnid(umcSession,isUserAuth,deptUnid,request,isUmcApp,belongToAppId));
		
	}
	
	public JSONObject getCldTreeJsonByDeptUnid(
			UMCSession umcSession,Boolean isUserAuth,String deptUnid,UcapRequest request,Boolean isUmcApp,String belongToAppId,boolean disEnable){
		
		return getTreeJsonObject(getCldDeptItemsByDeptUnid(umcSession,isUserAuth,deptUnid,request,isUmcApp,belongToAppId,disEnable));
		
	}
	
	/**
	 * 根据上层节点找到子结点数据
	 * @param umcSession 用户的session{@link UMCSession}
	 * @param deptUnid 上层机构unid
	 * @param request 用户请求
	 * @return
	 * 		上层节点下的子结点数据
	 */
	public DeptItems getCldDeptItemsByDeptUnid(
			UMCSession umcSession,Boolean isUserAuth,String deptUnid,UcapRequest request,Boolean isUmcApp,String belongToAppId,
			boolean disEnable) {
		// Loads the direct children of deptUnid and then narrows them. Platform managers and
		// platform-app admins see all of them; others are filtered by the child ids stored in the
		// session when the root tree was built.
		if (StringUtils.isEmpty(deptUnid)) {
			return null;
		}
		// disEnable is passed as unableDept, so true restricts both the child query and the leaf
		// probes to enabled departments.
		DeptItems deptItems = getChildrenDeptItemsByDeptId(deptUnid,request,disEnable);
		if (deptItems==null) {
			return null;
		}
		List<Dept> listDept;
		//机构维护
		if (isUmcApp && umcSession.getIsManager()) {
			//平台管理员，返回全部
			if (umcSession.getIsPlatFormManager()) {
				return deptItems;
			}else{
				//UMC
				if (isUserAuth) {
					// When isUserAuth is true, the ids come from the platform-app key set by
					// getRootDeptItems; otherwise they come from the role children list, which is
					// set when isUserAuth was false.
					listDept  = filterDeptById(deptItems.getDeptItems(),umcSession.getChildrenDeptsByAppUnid(App.PLATFORM_APP_UNID));
					deptItems.setDeptItems(listDept);
				}else {
					//普通管理员，权限过滤
					listDept=filterDeptById(deptItems.getDeptItems(),umcSession.getRoleChildrenDepts());
					deptItems.setDeptItems(listDept);
				}
				return deptItems;
			}
		}else{
			User user = umcSession.getUser();
			//管理加用户选择，起始管理机构
			App app = getCurApp(request, belongToAppId);
			if(app.getAdmins().indexOf(user.getUnid())>-1 && app.getUnid().equals(App.PLATFORM_APP_UNID)){
				return deptItems;
			}else{
			//机构过滤，基于机构树权限
			listDept = filterDeptById(deptItems.getDeptItems(),umcSession.getChildrenDeptsByAppUnid(app.getUnid()));
			deptItems.setDeptItems(listDept);
			//用户选择过滤机构
			listDept = filterAppUnuser(deptItems.getDeptItems(),app.getUnuseScopes());
			deptItems.setDeptItems(listDept);
			}
		}
		return deptItems;
	}
	
	
	public JSONArray getAppScopesUsers(UcapRequest request, String belongToAppId) {
		// Only app admins get a result. The app's use-scope ids are resolved to users, ids with no
		// user are skipped, and null is returned when nothing resolves.
		User curUser = request.getSession().getUser();
		if(!curUser.isAppAdmin()){
		  return null;
	    }
		App app = getCurApp(request, belongToAppId);
		String userIds = app.getUseScopes();
		if (StringUtils.isNotEmpty(userIds)) {
			List<User> userList = new ArrayList<User>();
			String[] ids = userIds.split(",");
			for (String id : ids) {
				User user = UserManager.getUserByResourceUnid(id);
				if(user!=null)
					userList.add(user);
			}
			if (!userList.isEmpty()) {
				UserManager um = new UserManager();
				return um.listUserToJsonArray(userList);
			}else {
				return null;
			}

		}
		return null;
	}


	public DeptItems getCldDeptItemsByDeptUnid(UMCSession umcSession,
			Boolean isUserAuth, String deptUnid, UcapRequest request,
			Boolean isUmcApp, String belongToAppId) {
		// This overload defaults disEnable to true, so only enabled child departments are loaded.
		return getCldDeptItemsByDeptUnid(umcSession, isUserAuth, deptUnid, request, isUmcApp, belongToAppId, true);
	}
	/**
	 * 根据应用编号获得当前应用
	 * @param request
	 * @param belongToAppId
	 * @return
	 */
	private App getCurApp(UcapRequest request, String belongToAppId) {
		// An empty belongToAppId, or one that matches no app, falls back to the app on the
		// request's session.
		Session session =  request.getSession();
		App app = null;
		if(StringUtils.isEmpty(belongToAppId)){
			app = session.getApp();
		} else {
			AppManager am = new AppManager();
			//获得当前应用
			app = am.getAppByResourceUnid(belongToAppId);
			if(app == null){
				app = session.getApp();
			}
		}
		return app;
	}
	/**
	 * 过滤不显示的机构
	 * @param List<Dept>
	 * @param String
	 * @return List<Dept>
	 */
	public List<Dept> filterAppUnuser(List<Dept> listDept,String unuseScopesIds) {
		// Removes departments whose unid exactly equals one of the comma-separated ids. An empty
		// id string returns the input list itself, not a copy.
		if(StringUtils.isEmpty(unuseScopesIds)){
			return listDept;
		}
		List<Dept> newList = new ArrayList<Dept>();
		String[] ids = unuseScopesIds.split(",");
		for (Dept dept : listDept) {
			if(!ArrayUtils.contains(ids, dept.getUnid())){
				newList.add(dept);
			}
		}
		
		return newList;
	}

	/**
	 * 过滤用户选择的机构树
	 * @param List<Dept>
	 * @param String
	 * @return List<Dept>
	 */
	public List<Dept> filterDeptById(List<Dept> listDept,
			String childrenDeptIds) {
		// If no department in the list matches any id, the original list is returned unfiltered.
		// Example: children [A,B,C] with ids "B,X" give [B], but ids "X" give all of [A,B,C].
		if(StringUtils.isEmpty(childrenDeptIds)){
			return listDept;
		}
		List<Dept> newList = new ArrayList<Dept>();
		String[] ids = childrenDeptIds.split(",");
		boolean isHaveChildren=false;
		for (Dept dept : listDept) {
			if(ArrayUtils.contains(ids, dept.getUnid())){
				isHaveChildren = true;
				newList.add(dept);
			}
		}
		if(isHaveChildren){
			return newList;
		}
		return listDept;
	}
	
	/**
	 * 过滤不显示的机构
	 * @param List<Dept>
	 * @param String
	 * @return List<Dept>
	 */
	public List<Dept> filterDisDept(List<Dept> listDept) {
		// Only the exact string "1" counts as enabled, so a null or any other value drops the
		// department.
		List<Dept> newList = new ArrayList<Dept>();
		for (Dept dept : listDept) {
			if(DEPT_Enabled.equals(dept.getIsEnabled())){
				newList.add(dept);
			}
		}
		
		return newList;
	}
	
	
	/**
	 * 转换dept数据为deptItems
	 * @param session UMCSession
	 * @param isUserAuth Boolean
	 * @param allAuthDeptIds 以逗号隔开的机构Id
	 * @param unableDept Boolean
	 * @param belongToAppId 所属应用Id
	 * @return
	 */
	private DeptItems getRootDeptItems(UMCSession session,Boolean isUserAuth,String allAuthDeptIds,Boolean unableDept, String belongToAppId) {
		// Element 0 of idList holds the top-level ids to show, and element 1, when present, holds
		// ids of departments whose parent is also in the set.
		List<String> idList = managerDeptsSplit(allAuthDeptIds);
		if (idList.isEmpty()) {
			return null;
		}
		String[] ids = idList.get(0).split(",");
		//保存权限树
		String appUnid = belongToAppId;
		if(StringUtils.isEmpty(belongToAppId)){
			appUnid = App.PLATFORM_APP_UNID;
		}
		// Both session lists are cleared before one of them may be set, so child ids from an
		// earlier tree do not keep filtering this one. Only the appUnid key is cleared.
		session.setChildrenDeptsByAppUnid(appUnid,"");
		session.setRoleChildrenDepts("");
		if (idList.size()==2 && StringUtils.isNotEmpty(idList.get(1))) {
			if (isUserAuth) {
				session.setChildrenDeptsByAppUnid(appUnid, idList.get(1));//UMC维护机构不需要权限
			}else {
				session.setRoleChildrenDepts(idList.get(1));//用户机构用，角色维护
			}
		}
				
				

		DeptItems deptItems =new DeptItems();
		Dept dept;
		List<Dept> listDept = new ArrayList<Dept>();
		for (String deptId : ids) {
			dept = getDeptByResourceUnid(deptId);
			if ( unableDept && DEPT_Enabled.equals(dept.getIsEnabled())) {
				continue;
			}
			if (dept==null) {
				continue;
			}
			// Departments with no loaded children get a one-row probe query; departments with
			// loaded children are marked as non-leaf directly.
			if (dept.getChildrens()==null) {
				dept.setLeaf(isLeaf(dept,unableDept));
			} else {
				dept.setLeaf(false);
			}
			listDept.add(dept);
		}
		deptItems.setDeptItems(listDept);
		return deptItems;
	}
	
	/**
	 * 拆分当前用户所管理机构数据，获得最上层机构数据
	 * @param ids 最上层机构Id列表
	 * @return
	 */
	public List<String> managerDeptsSplit(String ids){
		// Example: ids "A,B,C", where B's parent is A, C's parent Z is not in the list and A has
		// no parent, give ["A,C","B"]. Blank or unknown ids are skipped, the parent test is an
		// exact match against the split ids, and empty input returns null.
		if( StringUtils.isEmpty(ids)){
			return null;
		}
		List<String> listDept = new ArrayList<String>();
		String[] deptIds = ids.split(",");
		StringBuffer firstIds = new StringBuffer();
		StringBuffer childrenIds = new StringBuffer();
		UmcDeptManager um = new UmcDeptManager();
		for (String deptid : deptIds) {
			if (StringUtils.isEmpty(deptid)) {
				continue;
			}
			Dept dept = um.getDeptByResourceUnid(deptid); 
			if (dept==null) {
				continue;
			}
			if(StringUtils.isEmpty(dept.getBelongto())){
				firstIds.append(deptid).append(",");
			}else{
				if(ArrayUtils.contains(deptIds, dept.getBelongto())){
					childrenIds.append(deptid).append(",");
				}else{
					firstIds.append(deptid).append(",");
				}
			}
		}
		if (firstIds.length()>0) {
			// Each id was appended with a trailing comma, so the last character is removed before
			// the string is stored.
			listDept.add(firstIds.deleteCharAt(firstIds.length()-1).toString());
		}
		if(childrenIds.length()>0){
			listDept.add(childrenIds.deleteCharAt(childrenIds.length()-1).toString());
		}
		firstIds = null;
		childrenIds = null;
		return listDept;
		
	}
	
	/**
	 * 将json数据的子机构去掉孩子节点
	 * @param arr JSON对象
	 * @param isCheckboolean Boolean
	 * @return JSON对象
	 */
	public JSONArray getCheckJson(JSONArray arr,Boolean isCheckboolean){
		// Removes the childrens key so every node is sent as a single level. When isCheckboolean
		// is true, each node also gets checked=false.
		JSONArray newArr = new JSONArray();
		for (int i = 0; i < arr.size(); i++) {
			JSONObject tmpJson =arr.getJSONObject(i);
			if(tmpJson.containsKey("childrens")){
				tmpJson.remove("childrens");
			}
			if(isCheckboolean){
				tmpJson.put("checked", false);
			}
			newArr.add(tmpJson);
		}
		return newArr;
		
	}
	/**
	 * 执行保存、编辑操作
	 * @param request 请求数据 {@link UcapRequest}
 	 * @return
 	 * 		实际操作之后的结果Dept
 	 */
	public Dept doAction(UcapRequest request){
		// flag "true" creates a department under the punid parent; any other value edits the
		// department whose unid is punid. The JSON from the request supplies the fields.
		JSONObject newjson = JsonUtil.readJsonFromRequest(request);
		String punid = request.getParameter("punid");//父机构ID
		String flag = request.getParameter("flag");
		boolean isNew = flag.equalsIgnoreCase("true");
		String sql = null;
		Dept dept = null;
		try {
			
			List<String> sqlList = new ArrayList<String>();
			
			initJdbcTemplate();
			
			DeptManager dm = new DeptManager(jt);
			//自定义属性字段列表，将自定义属性从json中分离出来
			List<String> customFields = dm.getCustomFields();
			Map<String, String> fieldMap = null;
			if (customFields != null && customFields.size() > 0) {
				fieldMap = new HashMap<String, String>();
				for (int i = 0; i < customFields.size(); i++) {
					String fieldName = customFields.get(i);
					if (newjson.get(fieldName) != null) {
						String fieldContent = newjson.get(fieldName).toString();
						fieldMap.put(fieldName, fieldContent);
					}
				}
			}
			
			//编辑模式，合并JSON
			if(!isNew){
				Dept oldDept = null;
				oldDept = getDeptByResourceUnid(punid);
				//合并机构对象
				newjson = JsonUtil.getCombineJson(newjson, oldDept);
			}			
			//将JSONObject转换成实体对象
			dept = (Dept)JSONObject.toBean(newjson, Dept.class);
			if(isNew){
				dept.setBelongto(punid);				
				//设置新机构流水号
				String serialNum = getDeptSerialNumber(punid,jt);
				dept.setSerialNumber(serialNum);
				//设置新机构排序字段
				String s = "SELECT max(dept_sort) as max_sort FROM "+Dept.TABLE_NAME+" WHERE "
						+" dept_belongto='"+StringEscapeUtils.escapeSql(punid)+"' ";
				try {
					int maxSort = jt.queryForInt(s) + 1;
					dept.setSort(maxSort);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}else{
				//机构标识
				dept.setUnid(punid);
			}
			//获得SQL
			sql = getActionSql(dept,isNew,fieldMap);
			sqlList.add(sql);
			//更改数据库
			jt.setAutoCommit(false);
			jt.batchUpdate(sqlList);
			jt.commit();
			//更新资源
			dm.renewDeptResource(dept);
		} 
	    catch (SQLException e)
		{
			jt.rollback();
			String errorClue = "执行失败，语句Sql:" + sql;
			log.error(errorClue, e);
			dept = null;
		}catch (ResourceException e) {
			e.printStackTrace();
			dept = null;
		}finally
		{
			recycleJdbcTemplate();
		}
		return dept;
	}
	
	/**
	 * 执行添加、编辑操作
	 * @param dept 机构实体对象
	 * @param actionType 动作类型，以ActionType枚举值传递
	 * @return
	 * 		实际操作之后的结果Dept
	 */
	public Dept doAction(Dept dept,ManagerActionType actionType)
	{
		// Maps ManagerActionType to insert or update. isNew here is a member, not a local, so for
		// any other action type getActionSql sees the value left by the last call on this
		// instance.
		String sql = null;
		JSONObject newjson = JSONObject.fromObject(dept);
		try
		{
			List<String> sqlList = new ArrayList<String>();
			
			initJdbcTemplate();
			
			DeptManager dm = new DeptManager(jt);
			//自定义属性字段列表，将自定义属性从json中分离出来
			List<String> customFields = dm.getCustomFields();
			Map<String, String> fieldMap = null;
			if (customFields != null && customFields.size() > 0) {
				fieldMap = new HashMap<String, String>();
				for (int i = 0; i < customFields.size(); i++) {
					String fieldName = customFields.get(i);
					if (newjson.get(fieldName) != null) {
						String fieldContent = newjson.get(fieldName).toString();
						fieldMap.put(fieldName, fieldContent);
					}
				}
			}			
			if(ManagerActionType.EDIT==actionType){
				Dept oldDept = null;
				isNew = false;
			}
			// On ADD the sort is set to MAX(dept_sort)+1 among the parent's children. No serial
			// number is assigned on this path; the caller's dept keeps its own.
			if(ManagerActionType.ADD==actionType){
				//设置新机构排序字段
				String s = "SELECT MAX(dept_sort) FROM " + Dept.TABLE_NAME+" WHERE "
						+" dept_belongto='"+StringEscapeUtils.escapeSql(dept.getBelongto())+"' ";
				try {
					int maxSort = jt.queryForInt(s);
					dept.setSort(maxSort + 1);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				isNew = true;
			}
			//获取添加sql
			sql = getActionSql(dept,isNew,fieldMap);
			sqlList.add(sql);
			jt.setAutoCommit(false);
			jt.batchUpdate(sqlList);
			jt.commit();
			//更新资源
			dm.renewDeptResource(dept);
		} catch (SQLException e)
		{
			jt.rollback();
			String errorClue = "执行失败，语句Sql:" + sql;
			log.error(errorClue, e);
			dept = null;
		} catch (ResourceException e) {
			e.printStackTrace();
			dept = null;
		}finally
		{
			recycleJdbcTemplate();
		}
		return dept;
	}
	/**
	 * 获取添加的机构sql脚本
	 * @param dept 机构实体对象
	 * @param isNew 是否为新增
	 * @return
	 * 		添加sql脚本字符串
	 */
	private String getActionSql(Dept dept,boolean isNew,Map<String, String> customField) {
		// These bean properties are for display or nesting only, so they are left out of the
		// generated INSERT and UPDATE.
		String filterBeanNames = 
				"leaf,belongto_Cn_,leaders_Cn_,admins_Cn_,childrens,underdept_Cn_,otherAttributes";
		String sql = "";
		if(isNew)
		{
			UNIDGenerate ug = new UNIDGenerate();
			// Each insert gets a freshly generated unid, and it overwrites any unid already set on
			// dept.
			dept.setUnid(ug.getUnid());
			JSONObject json = JSONObject.fromObject(dept);
			if (customField != null) {
				json = getNewJson(customField,json);
			}
			sql = BeanManager.getInsertSql(json,
					Dept.FIELD_PREFIX,
					Dept.TABLE_NAME, filterBeanNames);
		}
		//对象是编辑的状态
		else
		{
			JSONObject json = JSONObject.fromObject(dept);
			if (customField != null) {
				json = getNewJson(customField,json);
			}
			sql = BeanManager.getUpdateSql(json,
					Dept.FIELD_PREFIX,
					Dept.TABLE_NAME,
					Dept.PK_NAME,
					dept.getUnid(),
					filterBeanNames);
			
		}
		// Custom values are attached to dept, and every occurrence of "dept_" plus the key in the
		// SQL text becomes the bare key. Example: key "code" turns "dept_code" into "code", so
		// custom values map to unprefixed columns.
		if (customField != null) {
			dept.setOtherAttributes(customField);
			Iterator<String> it = customField.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				sql = StringUtils.replace(sql, "dept_" + key, key);
			}
		}
		return sql;
	}

	
	/**
	 * 将自定义属性写入json对象
	 * @param customField
	 * @param json
	 * @return 
	 */
	private JSONObject getNewJson(Map<String, String> customField,JSONObject json) {
		// Puts each custom value into the given JSON object, overwriting same-named keys, and
		// returns that same object.
		if(customField != null ){
			Iterator<String> it = customField.keySet().iterator();
			while (it.hasNext() ) {
				String key = it.next();
				String val = customField.get(key);
				json.put(key, val);
			}
			return json;
		}
		return json;
	}
	/**
	 * 移动部门
	 * @param request 用户请求{@link UcapRequest}
	 * @return
	 * 		<ul>
	 * 			<li>逻辑标识为true时，执行成功</li>
	 * 			<li>逻辑标识为false时，执行失败<li>
	 * 		</ul>
	 */
	public boolean move(UcapRequest request){
		// unid is the department being moved, newParentId its target parent, and posDeptId the
		// sibling it is dropped next to. An empty flag places it before that sibling; any other
		// value places it after.
		String unid = request.getParameter("unid");//当前移动的机构id
		String newParentId = request.getParameter("newParentId");
		String posDeptId = request.getParameter("posDeptId");//移动之后，当前机构新的位置
		String flag = request.getParameter("flag");
		List<String> sqlList = new ArrayList<String>();
		Map<String,String> map = new HashMap<String, String>();
		try {
			initJdbcTemplate();
			// Reads the sort values of the three ids. Row 0 of the result is treated as a header,
			// so fewer than two data rows aborts the move with false.
			String sqlDept = "select dept_unid,dept_sort  from ucap_dept where dept_unid in ('"
					+StringEscapeUtils.escapeSql(unid)+"','"+StringEscapeUtils.escapeSql(posDeptId)+"','"
					+StringEscapeUtils.escapeSql(newParentId)+"')";
			String[][] rs = jt.queryForArray(sqlDept);
			if(null==rs||rs.length<=2){
				recycleJdbcTemplate();
				return false;
			}
			for (int i = 1; i < rs.length; i++) {
				map.put(rs[i][0], rs[i][1]);
			}
		} catch (Exception e) {
			// A read failure returns false after releasing the template; nothing has been written
			// yet.
			log.error(e);
			recycleJdbcTemplate();
			return false;
		}
		int deptSort = StringUtil.parseInt(map.get(unid));
		int posDeptSort = StringUtil.parseInt(map.get(posDeptId));
		int nwPosDeptSort = -1;
		String updateNo="";
		// Example moving down, from sort 2 to a sibling at sort 5: an empty flag takes sort 4 and
		// shifts siblings below 5 up by one, while a non-empty flag takes sort 5 and includes 5 in
		// the shift. The moved row is always excluded from the shift.
		if(deptSort<posDeptSort){
			if("".equals(flag)){
			nwPosDeptSort = posDeptSort-1;
			updateNo = " UPDATE  "+"ucap_dept"+" SET dept_sort = dept_sort-1 WHERE dept_belongto = '"+StringEscapeUtils.escapeSql(newParentId)+"' "
					+" AND dept_sort< "+posDeptSort+" AND "+Dept.PK_NAME+"!='"+StringEscapeUtils.escapeSql(unid)+"'";
			}else{
			nwPosDeptSort = posDeptSort;
			updateNo = " UPDATE  "+"ucap_dept"+" SET dept_sort = dept_sort-1 WHERE dept_belongto = '"+StringEscapeUtils.escapeSql(newParentId)+"' "
						+" AND dept_sort<= "+posDeptSort+" AND "+Dept.PK_NAME+"!='"+StringEscapeUtils.escapeSql(unid)+"'";
			}
		}else{
			if("".equals(flag)){
			nwPosDeptSort = posDeptSort;
			updateNo = " UPDATE  "+"ucap_dept"+" SET dept_sort = dept_sort+1 WHERE dept_belongto = '"+StringEscapeUtils.escapeSql(newParentId)+"' "
					+" AND dept_sort>= "+posDeptSort+" AND "+Dept.PK_NAME+"!='"+StringEscapeUtils.escapeSql(unid)+"'";
			}else{
				nwPosDeptSort = posDeptSort+1;
				updateNo = " UPDATE  "+"ucap_dept"+" SET dept_sort = dept_sort+1 WHERE dept_belongto = '"+StringEscapeUtils.escapeSql(newParentId)+"' "
						+" AND dept_sort> "+posDeptSort+" AND "+Dept.PK_NAME+"!='"+StringEscapeUtils.escapeSql(unid)+"'";
			}
		}
		String updateSql = "update ucap_dept set "
				+ "dept_belongto='"+StringEscapeUtils.escapeSql(newParentId)+"'";
		Dept oldDept = getDeptByResourceUnid(unid);
		// A new serial number is computed only when the parent actually changes; nulls are
		// compared as empty strings.
		if(!StringUtils.equals(StringUtils.defaultString(oldDept.getBelongto()), StringUtils.defaultString(newParentId))){
			//设置新机构流水号
			String serialNum = getDeptSerialNumber(newParentId,jt);
			updateSql += "," + "dept_serial_number='"+ serialNum +"'";
		}

		updateSql += ","+ "dept_sort="+nwPosDeptSort + " where dept_unid='"
				+ StringEscapeUtils.escapeSql(unid)  + "'";
		// The moved row's update goes first and the sibling shift second; both run in the same
		// batch.
		sqlList.add(updateSql);
		if(!"".equals(updateNo)&&updateNo.length()>0){
			sqlList.add(updateNo);
		}
		try
		{
			// The template is recycled and taken again, giving a fresh one for the write
			// transaction.
			recycleJdbcTemplate();
			initJdbcTemplate();
			jt.setAutoCommit(false);
			jt.batchUpdate(sqlList);
			ConfigLogManager clm = new ConfigLogManager();
			// The executed statements are passed to ConfigLogManager with the same template before
			// the commit.
			clm.getConfigSqls(request.getSession(), sqlList, jt);
			jt.commit();
			try {
				DeptManager dm = new DeptManager();
				
				// After the commit the cached department and user resources are dropped. A failure
				// there is only printed and does not change the true result.
				dm.removeDeptOrUserResouce();
			} catch (ResourceException e) {
				e.printStackTrace();
			}
		}
		catch (SQLException e)
		{
			jt.rollback();
			log
					.error("执行失败，语句sql：" + sqlList.toString(),
							e);
			return false;
		}finally
		{
			recycleJdbcTemplate();
		}
	
		return true;
	}
	
	/**
	 * 通过机构Unid，来删除机构对象
	 * @param unid 机构unid
	 * @param request 用户请求{@link UcapRequest}
	 * @return
	 * 		<ul>
	 * 			<li>逻辑标识为true时，执行成功</li>
	 * 			<li>逻辑标识为false时，执行失败<li>
	 * 		</ul>
	 */
	public boolean doDeleteByDeptUnid(String unid,UcapRequest request){
		// Deletes the department, all of its descendants and their users in one transaction,
		// writes an operation log, and then drops the cached resources. It returns false on any
		// failure after a rollback.
		if (StringUtils.isEmpty(unid)) {
			log.error("要删除的部门标识为空，无法进行删除！");
			return false;
		}
		List<String> sqlList = new ArrayList<String>();
		try
		{
			
			initJdbcTemplate();
		    
			//直接删除勾选的机构下所有用户
			List<String> deptIdList = new ArrayList<String>();
			deptIdList.add(unid);
			
			//得到所有下级部门
		    List<String> downDeptIdList = AuthorizationFilter.getDownDeptIdList(deptIdList, jt);
		    //合并成最终的list，在判断用户部门参数中使用
		    deptIdList = StringUtil.composeList(deptIdList, downDeptIdList);
			
			String dbType = jt.getDbType();//数据库类型	
			Dialect dialect = DialectFactory.getDialect(dbType);//分页类
			String deleteDeptSql = getDeletSqlByDeptIdList(deptIdList);
			// Users whose user_depts equals a deleted id exactly are removed. Then, for each id,
			// two REPLACE updates cut "id," and ",id" out of multi-department strings. Example:
			// "A,B,C" loses B to become "A,C", and loses C through the second pattern to become
			// "A,B".
			sqlList = getDeleteUserSqlsByDeptIdList(deptIdList,dialect);
			if (sqlList == null) {
				sqlList = new ArrayList<String>();
			}
			// The department DELETE is added after the user statements, so it runs last in the
			// batch.
			sqlList.add(deleteDeptSql);
			jt.setAutoCommit(false);
			jt.batchUpdate(sqlList);
			
			String operResult = "";
            //获得缓存中的部门对象
			ResourceContext rc = ResourceContext.newInstance();
			ResourceCache cache = rc.getResourceCache("dept");
			// The name is read from the cache while the department is still cached, before
			// removeDeptOrUserResouce runs at the end.
			Dept dept = (Dept) cache.getResource(unid);
			//拼写操作结果语句
            if(dept!=null){
            	operResult += "删除部门："+dept.getName()+",及其下所有子部门和用户！";
            }
            
			String operUnid = "";
			Session session = request.getSession();
			//取得机构表单
            FormManager fm = new FormManager();
			Form form = fm.doFindByTabNameEn("ucap_dept");
			String frmUnid = form.getUnid();
			// The log is sent by web service or saved locally, or both, according to
			// LogServiceWrapper. The local save uses the same template, so it commits or rolls
			// back together with the deletes.
			OperateLog ol = OperateLogWrapper.genOperateLog(session, frmUnid,
					"删除", operResult, operUnid,
					"1");
			if (LogServiceWrapper.isSaveByWebservice()) {
				AuditClient.saveOperateLogByWebservice(
						"1", ol);
			}
			if (LogServiceWrapper.isSaveLocal()) {
				OperateLogManager olm = new OperateLogManager(
						jt);
				olm.doSave(ol);
			}
			
			// Auto-commit is switched back on after the commit, before the cached resources are
			// dropped.
			jt.commit();
			//将自动提交事务修改为true
			jt.setAutoCommit(true);
			/*在删除数据库之后，销毁机构与用户资源*/
			DeptManager dm = new DeptManager();
			dm.removeDeptOrUserResouce();
		}
		catch (SQLException e)
		{
			jt.rollback();
			log.error("执行失败，语句sql：" + sqlList.toString(), e);
			return false;
		} catch (ResourceException e) {
			jt.rollback();
			e.printStackTrace();
			log.error(e.getMessage());
			return false;
		} catch (ManageException e) {
			jt.rollback();
			e.printStackTrace();
			log.error(e.getMessage());
			return false;
		} catch (Exception e) {
			jt.rollback();
			e.printStackTrace();
			log.error(e.getMessage());
			return false;
		} finally
		{
			recycleJdbcTemplate();
		}
		return true;
	}
	
	/**
	 * 根据部门id得到下面所有子部门id集合
	 * @param deptUnid 机构unid
	 * @return
	 * 		下面的机构unid
	 */
	public List<String> getDeptIds(String deptUnid){
		return getDeptIds(deptUnid,0);
	}
	
	
	
	/**
	 * Recursively collects the ids of enabled departments (or those with a null flag) below
	 * deptUnid. level only matters as zero versus positive, so the starting id is excluded and
	 * every descendant is included.
	 */
	private List<String> getDeptIds(String deptUnid, int level) {
		List<String> list = new ArrayList<String>();
		if(level > 0){
			list.add(deptUnid);
		}
		String sql = "SELECT "+Dept.PK_NAME+" FROM "+Dept.TABLE_NAME+" WHERE dept_belongto = '"+StringEscapeUtils.escapeSql(deptUnid)+"' AND (dept_is_enabled='1' OR dept_is_enabled IS NULL)";
		String[][] rs = null;
		try
		{
			initJdbcTemplate();
			rs = jt.queryForArray(sql);
			// Row 0 of the result is treated as a header, so a length of one or less means there
			// are no children.
			if(rs == null || rs.length <= 1){
				return list;
			}
			List<String> subList = new ArrayList<String>();
			//将下面的子部门id放进去
			for (int i = 1; i < rs.length; i++) {
				String tmpDeptId = rs[i][0];
				level++;
				subList = getDeptIds(tmpDeptId,level);
				if(subList != null && subList.size() > 0){
					for (int j = 0; j < subList.size(); j++) {
						list.add(subList.get(j));
					}
				} 
			}
			
		} catch (SQLException e)
		{
			e.printStackTrace();
		} finally
		{
			recycleJdbcTemplate();
		}
		return list;
	}
	
	/**
	 * 根据部门idlist得到删除部门的sql语句
	 * @param idsList 要删除的部门unid列表
	 * @return
	 */
	private String getDeletSqlByDeptIdList(List<String> idsList) {
		// Builds a single DELETE with an IN list of quoted ids.
		StringBuffer sb = new StringBuffer();
		//生成以多个机构Id构成的字符串,如"'1','2','3'"
		String ids = toQuotedIds(idsList);
		sb.append(" DELETE FROM ").append(Dept.TABLE_NAME).append(" WHERE ").
				append(Dept.PK_NAME).append(" IN (").append(ids).append(")");
		return sb.toString();
	}
	
	/**
	 * 根据部门idlist得到删除用户的sql语句
	 * @param idsList 要删除的部门unid列表
	 * @return
	 */
	private List<String> getDeleteUserSqlsByDeptIdList(List<String> idsList,Dialect dialect) {
		List<String> sqlList = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		//生成以多个机构Id构成的字符串,如"'1','2','3'"
		String ids = toQuotedIds(idsList);
		sb.append(" DELETE FROM ").append("ucap_user").append(" WHERE ").
				append("user_depts").append(" IN (").append(ids).append(")");
		sqlList.add(sb.toString());
		
		
		//对用户多机构内的记录进行处理，从user_depts中去掉被删除的机构unid
		for (int i = 0; i < idsList.size(); i++) {
			String sql  = " UPDATE  ucap_user SET user_depts = " 
				+dialect.getReplace()+"(user_depts,'"+StringEscapeUtils.escapeSql(idsList.get(i))+",','')" ;
			sqlList.add(sql);
			sql  = " UPDATE  ucap_user SET user_depts = " 
				+dialect.getReplace()+"(user_depts,',"+StringEscapeUtils.escapeSql(idsList.get(i))+"','')" ;
			sqlList.add(sql);
		}
		
		return sqlList;
	}

	/**
	 * 生成以多个机构Id构成的带引号字符串,如"'1','2','3'"
	 * @param idsList 机构unid列表
	 * @return
	 */
	private String toQuotedIds(List<String> idsList) {
		// Example: ["1","2"] becomes "'1','2'", with single quotes inside each id escaped by
		// escapeSql.
		StringBuffer sb = new StringBuffer();
		for (String id : idsList) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("'").append(StringEscapeUtils.escapeSql(id)).append("'");
		}
		return sb.toString();
	}

	/**
	 * 获得子机构对象项
	 * @param deptId 机构unid
	 * @param request 用户请求
	 * @param unableDept 机构不可用参数是否
	 */
	public DeptItems getChildrenDeptItemsByDeptId(String deptId,UcapRequest request,Boolean unableDept){
		// Returns null when the department is unknown or has no children. If an exception occurs,
		// it returns the empty DeptItems created at the start.
		DeptItems deptItems = new DeptItems();
		Dept dept = null;
		List<Dept> listDept = null;
		try {
			initJdbcTemplate();
			//获得当前机构对象
			dept = getDeptByResourceUnid(deptId);
			if (dept==null) {
				return null;
			}
			// Fills dept's children from SQL, including their leaf flags and display names;
			// listDept below reads that result.
			setDeptItemsByDept(dept,request,unableDept);
			//机构对象下面的子对象集合
		    listDept = dept.getChildrens();
			if (listDept==null || listDept.size()==0) {
				return null;
			}
		    deptItems.setDeptItems(listDept);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			recycleJdbcTemplate();
		}
		return deptItems;	
	}
	

	/**
	 *如果是平台管理员，查询所有的顶层机构
	 * @param request
	 * @return
	 */
	private  DeptItems  getRootDeptByPlatFormManager(UcapRequest request) {
		// Uses the caller's template to load every department whose parent is null or empty.
		List<Dept> listDept = getRootDepts();
		if(listDept.size() == 0){
			return null;
		}
		
		DeptItems deptItems = new DeptItems();
		// Leaf probes here pass false for unableDept, so disabled children also make a root
		// expandable.
		setChildrenFlag(request,listDept,false);
		deptItems.setDeptItems(listDept);
		return deptItems;

	}

	/**
	 * 设置所属机构、领导、管理员、上级机构中文显示字段值
	 * @param dept 机构实体对象
	 * @param request 用户请求
	 */
	public void setDeptCnValue(Dept dept,UcapRequest request){
		// Resolves the ids in the parent, leader, admin and underdept fields into display names
		// for the matching _Cn_ fields.
		dept.setBelongto_Cn_(GlobalUtils.getDisplayName(
				GlobalResourceType.Dept, request, dept.getBelongto()));
		dept.setLeaders_Cn_(GlobalUtils.getDisplayName(
				GlobalResourceType.User, request, dept.getLeaders()));
		dept.setAdmins_Cn_(GlobalUtils.getDisplayName(
				GlobalResourceType.User, request, dept.getAdmins()));
		dept.setUnderdept_Cn_(GlobalUtils.getDisplayName(
				GlobalResourceType.Dept, request, dept.getUnderdept()));
		
	}
	
	/**
	 * 将机构项对象转换为JSON对象
	 * @param deptItems 机构项对象
	 * @return
	 * 		机构项对应的json对象
	 */
	public JSONObject getTreeJsonObject(Object deptItems){
		
		if(deptItems==null){
			return null;
		}
		// The config renames Dept's name and unid to the text and id keys the tree expects;
		// JsonUtil.filterProperty is also applied to it.
		JsonConfig jscfg = new JsonConfig();
		String[] name={"name","unid"};
		String[] newName = {"text","id"};
		JsonUtil.filterProperty(jscfg);
		JsonUtil.registerJsonPropertyName(jscfg,Dept.class, name, newName);
	    return JSONObject.fromObject(deptItems,jscfg);
	}
	
	/**
	 * 根据父机构对象Dept设置对应机构项的孩子机构节点数据
	 * @param dept 父机构对象{@link Dept}
	 * @param request 用户请求{@link UcapRequest}
	 * @param unableDept 是否只查询启用的机构
	 */
	private void setDeptItemsByDept(Dept dept,UcapRequest request,Boolean unableDept) {
		String sql = "" ;
		
		// Children are ordered by dept_sort. The enabled filter treats a null dept_is_enabled as
		// enabled.
		if (unableDept) {
			sql="SELECT * FROM "
				+ Dept.TABLE_NAME
				+ " WHERE "+"dept_belongto='" + StringEscapeUtils.escapeSql(dept.getUnid()) +"' AND (dept_is_enabled ='1' or dept_is_enabled is null)"
				+ " ORDER BY dept_sort ASC ";
		}else {
			sql="SELECT * FROM "
					+ Dept.TABLE_NAME
					+ " WHERE "+"dept_belongto='" + StringEscapeUtils.escapeSql(dept.getUnid()) +"'"
					+ " ORDER BY dept_sort ASC ";
		}
		String[][] rs;
		try
		{
			rs = jt.queryForArray(sql);
			// Row 0 is a header, so two or more rows mean at least one child; otherwise the
			// department is marked as a leaf with no children.
			if (rs != null && rs.length >= 2)
			{
				List<Dept> subDeptItems = new ArrayList<Dept>();
				DeptManager dm = new DeptManager();
				subDeptItems = dm.setBean(rs);
				setChildrenFlag(request,subDeptItems,unableDept);
				dept.setChildrens(subDeptItems);
			} else
			{
				dept.setChildrens(null);
				dept.setLeaf(true);
			}

		} catch (SQLException e)
		{
			String errorClue = "查询失败，查询语句Sql:" + sql;
			log.error(errorClue, e);
		}
	}
	
	/**
	 * 设置当前机构的叶子节点属性
	 * @param subDepts 子机构集合
	 */
	private void setChildrenFlag(UcapRequest request,List<Dept> subDepts,Boolean unableDept){
		// Probes leaf status only for departments whose children are not loaded, and fills display
		// names for every department in the list.
		if(subDepts==null || subDepts.isEmpty()){
			return;
		}
		boolean isleaf;
		Dept subDept;
		for (int i = 0; i < subDepts.size(); i++) {
			subDept = subDepts.get(i);
			if(subDept.getChildrens()==null){
				isleaf = isLeaf(subDept,unableDept);
				//当前机构不含子级机构 
				subDept.setLeaf(isleaf);
			}else{
				subDept.setLeaf(false);
			}
			setDeptCnValue(subDept,request);
		}
	}
	
    /**
     * 判断机构下是否含有子机构
     * @param dept 当前机构对象
     * @return
     * 		true：	不含有子机构
     * 		false：	含有子机构
     */
    public boolean isLeaf(Dept dept,Boolean unableDept){
        //通过SQL查找下级是否有机构
        String sql = "";
        
        // The probe selects only the primary key and is cut to one row by the dialect's limit
        // clause.
        if (unableDept) {
        	sql = "SELECT "+" "+Dept.PK_NAME+" FROM "+Dept.TABLE_NAME
        			+" WHERE "+"dept_belongto='"+StringEscapeUtils.escapeSql(dept.getUnid())+"' AND (dept_is_enabled='1' or dept_is_enabled is null)";
		}else {
	        sql = "SELECT "+" "+Dept.PK_NAME+" FROM "+Dept.TABLE_NAME
	        		+" WHERE "+"dept_belongto='"+StringEscapeUtils.escapeSql(dept.getUnid())+"'";
		}
        
        // The template is taken only when none is set; the finally block releases it on every
        // path.
        if (jt == null) {
			initJdbcTemplate();
		}
	    Dialect dialect = DialectFactory.getDialect(jt.getDbType());
		sql = dialect.getLimitString(sql, 1, 1);
        
        String[][] rs;
		try {
			rs = jt.queryForArray(sql);
			// A missing or header-only result means there are no children. A query failure is also
			// reported as a leaf.
			if(rs==null ||rs.length<2){
				//不含子机构
				return true;
			}
		} catch (SQLException e) {
			String errorClue = "查询失败，查询语句Sql:" + sql;
			log.error(errorClue, e);
			return true;
		}finally{
			recycleJdbcTemplate();
		}
        //含有子机构
        return false;
    }
	
	
	/**
	 * 查询所有的顶层机构
	 */
	private List<Dept> getRootDepts(){
		List<Dept> listDept = null;
		DeptManager dm = new DeptManager();
		String sql = "SELECT * FROM ucap_dept" 
					+ " WHERE (dept_belongto IS NULL or dept_belongto='')";
		String[][] rs;
		try
		{
			rs = jt.queryForArray(sql);
			if (rs != null && rs.length >= 2)
			{
				listDept = dm.setBean(rs);
			} 
		} catch (SQLException e)
		{
			String errorClue = "查询失败，查询语句Sql:" + sql;
			log.error(errorClue, e);
		}
		return listDept;
	}
	
	
	/**
	 * 获得机构流水号
	 * @param fUnid 父id
	 * @param deptJt jdbctemplate
	 * @return
	 * 		流水号
	 */
	private String getDeptSerialNumber(String fUnid,JdbcTemplate deptJt) {
		// The serial number is the parent's serial plus a numeric suffix. Example: parent "100"
		// with largest child serial "100105" gives "100106", and with no matching child it gives
		// "100101". The suffix is parsed as an int, so leading zeros are not kept.
		String newDeptSerialNumber = "";
		Dept parDept = getDeptByResourceUnid(fUnid);
		String parDeptSerialNumber = parDept.getSerialNumber();
		String sql = "SELECT max(dept_serial_number) as max_serial_number FROM "+ Dept.TABLE_NAME +
			" WHERE dept_belongto = '"+ StringEscapeUtils.escapeSql(fUnid) +
			"' and dept_serial_number like '"+ StringEscapeUtils.escapeSql(parDeptSerialNumber)+"%'";
		String maxNum = "";
		try{
			String[][] rs = null;
			rs = deptJt.queryForArray(sql);
			if(rs!=null && rs.length > 1){
				maxNum = rs[1][0];
			}
		} catch (SQLException e){
			e.printStackTrace();
		}
		
		if(StringUtils.isEmpty(maxNum)){
			newDeptSerialNumber = parDeptSerialNumber+SERIAL_BEGIN_NUM;
		}else{
			newDeptSerialNumber = parDeptSerialNumber+
					(Integer.parseInt(maxNum.substring(parDeptSerialNumber.length()))+1);
		}
		
		return newDeptSerialNumber;
	}
	
}
