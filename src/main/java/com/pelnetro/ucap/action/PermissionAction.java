/*
 * Serves a permission-editing screen through a single execute method that branches on the "action"
 * request parameter. "getSource" names the subject being edited. "getTarget" and "getdatarole"
 * return JSON tree nodes for apps, menus and modules. "save" replaces a role's rows in
 * ucap_bussiness_permission, and "savedatarole" replaces a user's rows in ucap_view_data_role.
 * Each tree branch queries platform tables into String[][] results, skipping the first row in
 * every loop. It turns the remaining rows into string maps, inline or through getMenuList and
 * getModuleList, reorders them with sortList to follow the parent's children list, and renders
 * them with getJson. Read errors are logged and leave the list null, while write errors are
 * returned as an ExceptionResponse.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.ExceptionResponse;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.authorization.AuthorizationFilter;
import com.pelnetro.ucap.authorization.BusinessAuthorizeImpl;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.menu.Menu;
import com.pelnetro.ucap.platform.authorized.menu.MenuItem;
import com.pelnetro.ucap.platform.authorized.menu.MenuManager;
import com.pelnetro.ucap.platform.authorized.module.Module;
import com.pelnetro.ucap.platform.authorized.module.ModuleItem;
import com.pelnetro.ucap.platform.authorized.module.ModuleManager;
import com.pelnetro.ucap.platform.authorized.scheme.Scheme;
import com.pelnetro.ucap.platform.authorized.scheme.SchemeManager;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.role.Role;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.GlobalResourceType;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.ui.tree.UiTreeNode;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no instance fields, so all per-request state lives in the locals of execute and in the
 * helpers' parameters.
 */
public class PermissionAction implements IUcapAction {
	
	private static final Log LOG = LogFactory.getLog(PermissionAction.class);

	/**
	 * Returns a JSON string or an ExceptionResponse. An unknown or absent action, or a save that
	 * succeeds, leaves json null, which becomes "" before returning.
	 */
	public Object execute(UcapRequest request) throws ActionException {

		String action = request.getParameter("action");
		String json = null;
		Session session = request.getSession();
		String roleId = request.getParameter("roleId");
		String userId=request.getParameter("userId");
		String appUnid = request.getParameter("belongToApp");
		String selectShow = request.getParameter("selectShow");
		// Select boxes are on by default. Only the literal "false", in any letter case, turns off
		// the data-role select HTML appended in the getdatarole branch.
		boolean isSelectShow=true;
		if(StringUtils.isNotEmpty(selectShow)&&("false").equalsIgnoreCase(selectShow)){
			isSelectShow=false;
		}
		// When belongToApp is absent, the current session app's punid is used. Only the getTarget
		// app query reads appUnid; getdatarole filters on the session app directly.
		if(StringUtils.isEmpty(appUnid)) {
			appUnid = session.getApp().getPunid();
		}
		// The list always holds exactly one entry, the roleId parameter, which may be null. It
		// feeds AuthorizationFilter.canUse and the role lookups in getMenuList and getModuleList.
		List<String> roleIdList = new ArrayList<String>();
		roleIdList.add(roleId);
		//得到资源    sourceId   sourceFormId
		if(action != null && action.equals("getSource")) {
			String sourceName="";
			String sourceTitle="";
			String sourceId = request.getParameter("sourceId");
			// The form id is read from the request parameter souceFormId, exactly as spelled here.
			String sourceFormId = request.getParameter("souceFormId");
			ResourceContext rc=ResourceContext.newInstance();
			Form form=null;
			// A missing form id or a ResourceException leaves form null. That sends control to the
			// else branch, which treats the source as a role.
			if(StringUtils.isNotEmpty(sourceFormId)){
				try {
					ResourceCache cache =rc.getResourceCache("form");
					form=(Form)cache.getResource(sourceFormId);
				} catch (ResourceException e) {
					LOG.error(e);
				}
			}
			if(form!=null){
				// The form's English name is lowercased before it is compared. If the form is
				// found but its name matches none of the four table names, sourceTitle and
				// sourceName both stay empty.
				if(form.getNameEn().toLowerCase().equals("ucap_user")){
					sourceTitle="人员名称";
					sourceName = GlobalUtils.getDisplayName(GlobalResourceType.User, request, sourceId);
				}else if(form.getNameEn().toLowerCase().equals("ucap_dept")){
					sourceTitle="部门名称";
					sourceName = GlobalUtils.getDisplayName(GlobalResourceType.Dept, request, sourceId);
				}else if(form.getNameEn().toLowerCase().equals("ucap_post")){
					sourceTitle="职位名称";
					sourceName = GlobalUtils.getDisplayName(GlobalResourceType.Post, request, sourceId);
				}else if(form.getNameEn().toLowerCase().equals("ucap_role")){
					sourceTitle="角色名称";
					sourceName = GlobalUtils.getDisplayName(GlobalResourceType.Role, request, sourceId);
				}
			}else{
				sourceTitle="角色名称";
				sourceName = GlobalUtils.getDisplayName(GlobalResourceType.Role, request, sourceId);
			}
			// Builds an object literal with unquoted keys and single-quoted values. For example, a
			// role named Admin gives {sourceTitle:'角色名称',sourceName:'Admin'}.
			json = "{sourceTitle:'" + sourceTitle + "',sourceName:'" + sourceName + "'}";
		}else if(action != null && action.equals("getTarget")) {//资源类型：模块或菜单
			Map<String,String> map = null;
			List<Map<String,String>> list = null;
			String nodeType = request.getParameter("nodeType");
			String punid = request.getParameter("unid");
			String selectSql = null;
			JdbcTemplate  jdbc= JDBCTool.getPlatformDBTool();
			String[] childrens = null;
			// With no nodeType the request is for the tree root, so only apps whose unid equals
			// their punid are listed.
			if(StringUtils.isEmpty(nodeType)) {//直接查出应用列表
				selectSql = "select app_unid,app_name,app_use_scopes,app_unuse_scopes from ucap_app where app_unid=app_punid";
				//非超级管理用户
				if((session.getUser().getRoles()==null)||!session.getUser().getRoles().contains(Role.PLATFORM_ADMIN_ID)){//非超级管理用户
					selectSql += " and app_punid='"+escapeSql(appUnid)+"'";
			    }
				
				try {
					jdbc.open();
					String[][] rs = jdbc.queryForArray(selectSql);
				
					// A length above 1 means there is at least one data row after the skipped
					// first row.
					if(rs != null && rs.length > 1) {
						list = new ArrayList<Map<String,String>>();
						for(int i=1;i<rs.length;i++) {
							map = new HashMap<String,String>();
							map.put("nodeType", "0");
							map.put("leaf", "false");
							map.put("unid", rs[i][0]);
							map.put("name", rs[i][1]);
							map.put("saveType", "0");
							// An app's checked state comes from its use and unuse scopes tested
							// against the single role in roleIdList.
							boolean aresult = AuthorizationFilter.canUse(rs[i][2],rs[i][3],roleIdList);
							map.put("checked", String.valueOf(aresult));
							list.add(map);
						}
					}
				}catch(Exception e) {
					LOG.error(e);
				}finally{
					jdbc.close();
				}
			} else if(!nodeType.equals("0") && !nodeType.equals("21")) {//模块或模块分组
				if(nodeType.equals("22")||nodeType.equals("3")){
					try {
						// For nodeType 22 the node is a menu item whose content holds a module
						// unid. That module's comma-separated children become the IN list of the
						// query.
						if(nodeType.equals("22")){//模块明细
							MenuManager mm = new MenuManager();
							MenuItem mi = mm.getMenuItemByUnid(punid, request);
							String moduleUnid = mi.getContent();
							ModuleManager moduleManager = new ModuleManager();
							Module module = moduleManager.getModuleByUnid(moduleUnid);
							String children = module.getChildrens();
							childrens = children.split(",");
							String sqlChildren = StringUtil.toString(childrens, true);
							selectSql = "select leaf_unid,leaf_name,leaf_childrens from ucap_module_leaf"+
										" where leaf_unid=leaf_punid and leaf_unid in "
										+"("+sqlChildren+")";
						}else{
							ModuleManager moduleManager = new ModuleManager();
							ModuleItem moduleItem = moduleManager.getModuleItemByUnid(punid, request);
							String children = moduleItem.getChildrens();
							childrens = children.split(",");
							String sqlChildren = StringUtil.toString(childrens, true);
							selectSql = "select leaf_unid,leaf_name,leaf_childrens from ucap_module_leaf"+
										" where leaf_unid=leaf_punid and leaf_unid in "
										+"("+sqlChildren+")";
						}
						// The manager lookups above run before the connection is opened. If they
						// throw, control still reaches finally, which closes jdbc.
						jdbc.open();
						String[][] rs = jdbc.queryForArray(selectSql);
						list = getModuleList(rs, roleIdList, session);
						
					}catch(ManageException me) {
						LOG.error(me);
					}catch(Exception e) {
						LOG.error(e);
					}finally{
						jdbc.close();
					}
				}	
				
			} else {//菜单或菜单分组
				try {
					// For nodeType 0 the unid parameter is an app id. The app's scheme decides the
					// source: index type "02" lists the children of the scheme's index module, and
					// any other type lists the children of the scheme's menu.
					if(nodeType.equals("0")) {
						SchemeManager sm = new SchemeManager();
						Scheme scheme = sm.getSchemeByAppId(punid ,session);
						if(scheme.getIndexType().equals("02")) {//模块
							ModuleManager moduleManager = new ModuleManager();
							Module module = moduleManager.getModuleByUnid(scheme.getIndex());
							String children = module.getChildrens();
							childrens = children.split(",");
							String sqlChildren = StringUtil.toString(childrens, true);
							selectSql = "select leaf_unid,leaf_name,leaf_childrens from ucap_module_leaf"+
										" where leaf_unid=leaf_punid and leaf_unid in "
										+"("+sqlChildren+")";
							jdbc.open();
							String[][] rs = jdbc.queryForArray(selectSql);
							list = getModuleList(rs, roleIdList, session);
						}else{//菜单
							String menuId=scheme.getMenuUnid();
							MenuManager mm = new MenuManager();
				    		Menu menu = mm.getMenuByUnid(menuId);
				    		String children = menu.getChildrens();
							childrens = children.split(",");
							String sqlChildren = StringUtil.toString(childrens, true);
							selectSql = "select leaf_unid,leaf_name,leaf_type,leaf_content,leaf_childrens from ucap_menu_leaf"
										+" where leaf_unid=leaf_punid and leaf_unid in "
										+"("+sqlChildren+")";
							jdbc.open();
							String[][] rs = jdbc.queryForArray(selectSql);
							list = getMenuList(rs, roleIdList, session);
						}
					} else if(nodeType.equals("21")) {//菜单分组
						MenuManager mm = new MenuManager();
						MenuItem mi = mm.getMenuItemByUnid(punid, request);
						String children = mi.getChildrens();
						childrens = children.split(",");
						String sqlChildren = StringUtil.toString(childrens, true);
						selectSql = "select leaf_unid,leaf_name,leaf_type,leaf_content,leaf_childrens from ucap_menu_leaf"
									+" where leaf_unid=leaf_punid and leaf_unid in "
									+"("+sqlChildren+")";
						jdbc.open();
						String[][] rs = jdbc.queryForArray(selectSql);
						list = getMenuList(rs, roleIdList, session);
					}
					
				}catch(ManageException me) {
					LOG.error(me);
				}catch(Exception e) {
					LOG.error(e);
				}finally{
					jdbc.close();
				}
			}
			//排序
			list = sortList(list,childrens);
			
			json = getJson(list);
			
		}else if(action != null && action.equals("save")) {
			ExceptionResponse er = null;
			JdbcTemplate jdbc = JDBCTool.getPlatformDBTool();
			// The request body must carry the keys menuIds, allMenuIds, moduleIds and
			// allModuleIds. With net.sf.json, getString on a missing key throws, and the catch
			// below turns that into an ExceptionResponse.
			JSONObject requestJson = JsonUtil.readJsonFromRequest(request);
			try{
				jdbc.open();
				List<String> list = new ArrayList<String>();
				
				String menuId = requestJson.getString("menuIds");
				String allMenuIds = requestJson.getString("allMenuIds");
				// Deletes the role's rows for every id in allMenuIds and then inserts rows for
				// menuIds, so unchecked menus lose their permission and checked ones are rewritten
				// with new unids.
				String deleteSql = "delete from ucap_bussiness_permission where bp_subjectid='"+escapeSql(roleId)+"' and bp_objectid in ("+StringUtil.toString(escapeSql(allMenuIds.split(",")), true)+")";
				list.add(deleteSql);
				UNIDGenerate ug = new UNIDGenerate();
				String insertSql = "insert into ucap_bussiness_permission(bp_unid,bp_subjectid,bp_objectid,bp_mode,bp_belong_to_app)"
									+" values(";
				if(StringUtils.isNotEmpty(menuId)) {
					String[] menuIds = menuId.split(",");
					for(int i=0;i<menuIds.length;i++){
						// Empty entries are skipped, so "a,,b" yields two inserts.
						if(StringUtils.isEmpty(menuIds[i])) continue;
						String tmpInsertSql = insertSql;
						tmpInsertSql += ("'"+ug.getUnid()+"'");
						tmpInsertSql += (",'"+escapeSql(roleId)+"'");
						tmpInsertSql += (",'"+escapeSql(menuIds[i])+"'");
						tmpInsertSql += ",'0'";
						// The owning app is always the session app's punid, not the belongToApp
						// parameter.
						tmpInsertSql += (",'"+session.getApp().getPunid()+"')");
						list.add(tmpInsertSql);
					}
				}
				
				
				
				String moduleId = requestJson.getString("moduleIds");
				String allModuleIds = requestJson.getString("allModuleIds");
				// The module delete runs only when allModuleIds is non-empty. The menu delete
				// above is always queued.
				if(StringUtils.isNotEmpty(allModuleIds)) {
					String deleteModuleSql = "delete from ucap_bussiness_permission where bp_subjectid='"+escapeSql(roleId)+"' and bp_objectid in ("+StringUtil.toString(escapeSql(allModuleIds.split(",")), true)+")";
					list.add(deleteModuleSql);
				}
				if(StringUtils.isNotEmpty(moduleId)) {
					String[] moduleIds = moduleId.split(",");
					for(int i=0;i<moduleIds.length;i++){
						if(StringUtils.isEmpty(moduleIds[i])) continue;
						String tmpInsertSql = insertSql;
						tmpInsertSql += ("'"+ug.getUnid()+"'");
						tmpInsertSql += (",'"+escapeSql(roleId)+"'");
						tmpInsertSql += (",'"+escapeSql(moduleIds[i])+"'");
						tmpInsertSql += ",'0'";
						tmpInsertSql += (",'"+session.getApp().getPunid()+"')");
						list.add(tmpInsertSql);
					}
				}
				
				
				//执行
				int unitSize = 100;
				int count =list.size()/unitSize;
				// Auto-commit is off, so every chunk commits together at commit(). An exception in
				// any chunk jumps to the catch before commit is reached.
				jdbc.setAutoCommit(false);
				for(int i = 0; i <= count; i++) {
					List<String> temp=null;
					if(i != count){
						temp=list.subList(i*unitSize, (i+1)*unitSize);
					}else{
						temp=list.subList(i*unitSize, list.size());
					}
					if (temp != null && !temp.isEmpty()){
						jdbc.batchUpdate(temp);
					}
				}
				jdbc.commit();
				
				
			}catch(Exception e) {
				er = new ExceptionResponse();
				er.setExceptionType("02");
				er.setExceptionMsg(e.getMessage());
				LOG.error(e);
			}finally{
				jdbc.close();
			}
			// A failed save returns an ExceptionResponse of type "02" carrying the exception
			// message instead of JSON.
			if(er != null) {
				return er;
			}
		}else if(action != null && action.equals("getdatarole")) {
			Map<String,String> map = null;
			List<Map<String,String>> list = null;
			String nodeType = request.getParameter("nodeType");
			String punid = request.getParameter("unid");
			String selectSql = null;
			JdbcTemplate  jdbc= JDBCTool.getPlatformDBTool();
			String[] childrens = null;
			// dic maps each view id to its data-role id. getViewRoleData appends a comma to the
			// value for rows whose vdr_userid is non-blank when a userId was given, and it returns
			// null when there are no rows.
			Map<String,String> dic=getViewRoleData(userId);
			if(StringUtils.isEmpty(nodeType)) {//直接查出应用列表
				selectSql = "select app_unid,app_name,app_use_scopes,app_unuse_scopes from ucap_app where app_unid=app_punid";
				//非超级管理用户
				if((session.getUser().getRoles()==null)||!session.getUser().getRoles().contains(Role.PLATFORM_ADMIN_ID)){//非超级管理用户
					selectSql += " and app_punid='"+session.getApp().getPunid()+"'";
			    }
				
				try {
					jdbc.open();
					String[][] rs = jdbc.queryForArray(selectSql);
				
					if(rs != null && rs.length > 1) {
						list = new ArrayList<Map<String,String>>();
						for(int i=1;i<rs.length;i++) {
							map = new HashMap<String,String>();
							map.put("nodeType", "0");
							map.put("leaf", "false");
							map.put("unid", rs[i][0]);
							map.put("name", rs[i][1]);
							map.put("saveType", "0");
							// Apps are never checked in this tree and carry content "0".
							map.put("content", "0");
							map.put("checked", "false");
							list.add(map);
						}
					}
				}catch(Exception e) {
					LOG.error(e);
				}finally{
					jdbc.close();
				}
			} else if(!nodeType.equals("0") && !nodeType.equals("21")) {//模块或模块分组
				if(nodeType.equals("22")||nodeType.equals("3")){
					try {
						if(nodeType.equals("22")){
							MenuManager mm = new MenuManager();
							MenuItem mi = mm.getMenuItemByUnid(punid, request);
							String moduleUnid = mi.getContent();
							ModuleManager moduleManager = new ModuleManager();
							Module module = moduleManager.getModuleByUnid(moduleUnid);
							String children = module.getChildrens();
							childrens = children.split(",");
							String sqlChildren = StringUtil.toString(childrens, true);
							selectSql = "select leaf_unid,leaf_name,leaf_childrens,leaf_contents,LEAF_TYPE from ucap_module_leaf where leaf_unid=leaf_punid and leaf_unid in "
											+"("+sqlChildren+")";
						}else{
							ModuleManager moduleManager = new ModuleManager();
							ModuleItem moduleItem = moduleManager.getModuleItemByUnid(punid, request);
							String children = moduleItem.getChildrens();
							childrens = children.split(",");
							String sqlChildren = StringUtil.toString(childrens, true);
							// Only the nodeType 3 query limits children to leaf_type '01'. The
							// nodeType 22 query takes every child.
							selectSql = "select leaf_unid,leaf_name,leaf_childrens,leaf_contents,LEAF_TYPE from ucap_module_leaf where leaf_unid=leaf_punid and leaf_unid in "
											+"("+sqlChildren+") "+"  and   leaf_type='01'";
						}
						
						jdbc.open();
						String[][] rs = jdbc.queryForArray(selectSql);
						if(rs!=null&&rs.length>1){
							list = new ArrayList<Map<String,String>>();
							// postion is non-negative when the user's roles-type string contains
							// "secad".
							int postion=session.getUser().getRolesType(session).indexOf("secAd".toLowerCase());
							//得到授权的资源列表
							BusinessAuthorizeImpl  bai=new BusinessAuthorizeImpl();	
							List<String>  authorizedRes=bai.getAuthorizedResources(session);
							bai.getAuthorizedResources(StringUtil.toString(roleIdList,false),1);
							for(int i=1;i<rs.length;i++){
								// Because && binds tighter than ||, a row is admitted when it is
								// in the authorized list, or the user status is 1, or the secad
								// marker was found.
								if(authorizedRes!=null&&authorizedRes.contains(rs[i][0])||session.getUser().getUserStatus()==1||postion>=0){
									map = new HashMap<String,String>();
									map.put("unid", rs[i][0]);
									map.put("name", rs[i][1]);
									map.put("leaf", "true");
									map.put("nodeType", "");
									map.put("saveType", "2");
									map.put("content", rs[i][3]);
									String aresult = "false";
									// Only rows with content and leaf type "01" get a data-role
									// choice. The row is checked only when the stored value has no
									// comma, and any comma is stripped before the value preselects
									// an option.
									if(rs[i][3]!=null&&!rs[i][3].equals("")&&rs[i][4].equals("01")){
										if(dic!=null&&dic.containsKey(rs[i][3]))
										{
											if(dic.get(rs[i][3]).toString().trim().indexOf(',')<0) {
												aresult = "true";
											}	
											if(isSelectShow)
											{
												map.put("name", map.get("name")+getDataRoleSelectHtml(map.get("unid"),dic.get(rs[i][3]).toString().trim().replace(",", ""),jdbc));
											}else
											{
												map.put("name", map.get("name"));
											}
										}else
										{
											if(isSelectShow)
											{
												map.put("name", map.get("name")+getDataRoleSelectHtml(map.get("unid"),"",jdbc));
											}else
											{
												map.put("name", map.get("name"));
											}
										}
									}
									map.put("checked", aresult);
									// A node with children is kept only if at least one child has
									// leaf_type '01'. When the child query returns just its first
									// row, the node is marked leaf but is not added to the list.
									if(StringUtils.isNotEmpty(rs[i][2])) {
										map.put("leaf", "false");
										map.put("nodeType", "3");
										String[] childrensLeaf = rs[i][2].split(",");
										String sqlchildrensLeaf = StringUtil.toString(childrensLeaf, true);
										String leafSql = "select  *  from ucap_module_leaf  where  leaf_unid in  "
										+"("+sqlchildrensLeaf+")"+"  and  leaf_type='01'";
										String[][] lrs = jdbc.queryForArray(leafSql);
										if(lrs.length<2)
										{
											map.put("leaf", "true");
										}
										else
										{
											list.add(map);
										}
									}
									else
									{
										list.add(map);
									}
								}
							}

						}
					}catch(Exception e) {
						LOG.error(e);
					}finally{
						jdbc.close();
					}
				}	
				
			} else {//菜单或菜单分组
				try {
					// Unlike getTarget, this branch always lists the scheme's menu children and
					// ignores the scheme's index type.
					if(nodeType.equals("0")) {
						SchemeManager sm = new SchemeManager();
						Scheme scheme = sm.getSchemeByAppId(punid ,session);
						String menuId=scheme.getMenuUnid();
						MenuManager mm = new MenuManager();
			    		Menu menu = mm.getMenuByUnid(menuId);
			    		String children = menu.getChildrens();
						childrens = children.split(",");
						String sqlChildren = StringUtil.toString(childrens, true);
						selectSql = "select leaf_unid,leaf_name,leaf_type,leaf_content,leaf_childrens from ucap_menu_leaf"
									+" where leaf_unid=leaf_punid and leaf_unid in "
									+"("+sqlChildren+")";
					} else if(nodeType.equals("21")) {//菜单分组
						MenuManager mm = new MenuManager();
						MenuItem mi = mm.getMenuItemByUnid(punid, request);
						String children = mi.getChildrens();
						childrens = children.split(",");
						String sqlChildren = StringUtil.toString(childrens, true);
						selectSql = "select leaf_unid,leaf_name,leaf_type,leaf_content,leaf_childrens from ucap_menu_leaf"
									+" where leaf_unid=leaf_punid and leaf_unid in "
									+"("+sqlChildren+")";
					}
					jdbc.open();
					String[][] rs = jdbc.queryForArray(selectSql);
				   if(rs!=null&&rs.length>1){
					   list = new ArrayList<Map<String,String>>();
					   int postion=session.getUser().getRolesType(session).indexOf("secAd".toLowerCase());
					//得到授权的资源列表
						BusinessAuthorizeImpl  bai=new BusinessAuthorizeImpl();	
						List<String>  authorizedRes=bai.getAuthorizedResources(session);
						bai.getAuthorizedResources(StringUtil.toString(roleIdList,false),0);
					   for(int i=1;i<rs.length;i++){
							if(authorizedRes!=null&&authorizedRes.contains(rs[i][0])||session.getUser().getUserStatus()==1||postion>=0){
								map = new HashMap<String,String>();
								map.put("nodeType", "0");
								map.put("leaf", "false");
								map.put("unid", rs[i][0]);
								map.put("name", rs[i][1]);
								map.put("saveType", "1");
				
								map.put("content", rs[i][3]);
								
								String aresult = "false";
								// Here a data-role choice applies to menu rows of type "02" that
								// have content, rather than to module rows of type "01".
								if(rs[i][2]!=null&&rs[i][2].equals("02")&&!rs[i][3].equals("")){
									if(dic!=null&&dic.containsKey(rs[i][3]))
									{
										if(dic.get(rs[i][3]).toString().trim().indexOf(',')<0) {
											aresult = "true";
										}	
										if(isSelectShow)
										{
											map.put("name", map.get("name")+getDataRoleSelectHtml(map.get("unid"),dic.get(rs[i][3]).toString().trim().replace(",", ""),jdbc));
										}else
										{
											map.put("name", map.get("name"));
										}
									}else
									{
										if(isSelectShow)
										{
											map.put("name", map.get("name")+getDataRoleSelectHtml(map.get("unid"),"",jdbc));
										}else
										{
											map.put("name", map.get("name"));
										}
									}
								}
								map.put("checked", aresult);
								
								// Rows with children become nodeType 21 groups. Childless rows of
								// type 03, 04, 05 or 09 are dropped by continue before they can be
								// added.
								if(StringUtils.isNotEmpty(rs[i][4])) {
									map.put("nodeType", "21");
									map.put("leaf", "false");
				
								} else {
									map.put("nodeType", "");
									map.put("leaf", "true");
									if(rs[i][2]!=null&&(rs[i][2].equals("03") || rs[i][2].equals("04") || rs[i][2].equals("05")||rs[i][2].equals("09"))) continue;
								}
								// Type "01" overrides the values set above. Such a row becomes
								// nodeType 22 and is a leaf only when its content is empty.
								if(rs[i][2]!=null&&rs[i][2].equals("01")) {//模块
									map.put("nodeType", "22");
									map.put("leaf", String.valueOf(StringUtils.isEmpty(rs[i][3])));
								}
								list.add(map);
							}
						}
				   }
				}catch(Exception e) {
					LOG.error(e);
				}finally{
					jdbc.close();
				}
			}
			//排序
			list = sortList(list,childrens);
			json = getJson(list);
		}else if(action != null && action.equals("savedatarole")) {
			ExceptionResponse er = null;
			JSONObject requestJson = JsonUtil.readJsonFromRequest(request);
			if(requestJson!=null){
				JdbcTemplate jdbc = JDBCTool.getPlatformDBTool();
				List<String> sql = new ArrayList<String>();
				try{
					jdbc.open();
					// viewIds uses the default split, which drops trailing empty strings, while
					// roleIds keeps them. With "v1,v2" and "r1," the role array is ["r1",""], so
					// v2 gets no insert. If roleIds is shorter than viewIds, the index lookup
					// throws and the call returns an ExceptionResponse.
					String[] viewIds = requestJson.getString("viewIds").split(",");//数据源编号
					String[] roleIds=requestJson.getString("roleIds").split(",", -1);//数据角色编号
					sql = getUpdateDataRoleSql(userId,viewIds,roleIds);
					if(sql!=null)
					{
						jdbc.setAutoCommit(false);
						jdbc.batchUpdate(sql);	
						jdbc.commit();
					}
					// Resets the ucap_data_source_cfg cache entries for the saved view ids once
					// the batch completes.
					GlobalUtils.reset(request, "ucap_data_source_cfg", StringUtil.toString(viewIds,false));
				}catch(Exception e) {
					er = new ExceptionResponse();
					er.setExceptionType("02");
					er.setExceptionMsg(e.getMessage());
					LOG.error(e);
				}finally{
					jdbc.close();
				}
			}
			if(er != null) {
				return er;
			}
		}
		
		// Normalises a missing result to an empty string, so callers never receive null.
		if (json == null) {
			json = "";
		}
		return json;
	}
	
	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		if(value==null) return null;
		return value.replace("'", "''");
	}
	
	/**
	 * 转义数组中每个SQL字符串字面量的单引号
	 */
	private static String[] escapeSql(String[] values) {
		if(values==null) return null;
		String[] result = new String[values.length];
		for(int i=0;i<values.length;i++){
			result[i] = escapeSql(values[i]);
		}
		return result;
	}
	
	/**
	 * Returns a table that starts with the original first row and keeps only the rows whose first
	 * column is in the session's authorized resources, or every row when the user status is 1. It
	 * returns null when rs has no data rows.
	 */
	private String[][] getAuthorizedResourcesList(String[][] rs,List<String> roleIdList, Session session) {
		List<String[]> list=null;
		if(rs != null && rs.length > 1) {
			list = new ArrayList<String[]>();
			BusinessAuthorizeImpl  bai=new BusinessAuthorizeImpl();	
			List<String>  authorizedRes=bai.getAuthorizedResources(session);
			for(int i=1;i<rs.length;i++){
				if(authorizedRes!=null&&authorizedRes.contains(rs[i][0])||session.getUser().getUserStatus()==1)
					list.add(rs[i]);
			}
			String[][] result = new String[list.size()+1][rs[0].length];
			result[0] = rs[0];
			for(int i=0;i<list.size();i++){
				result[i+1] = list.get(i);
			}
			return result;
		}
		return null;
	}
	
	/**
	 * Expects columns unid, name, type, content and children. Checked means the role holds the
	 * resource in its type-0 authorizations. Type "01" rows become nodeType 22, other rows with
	 * children become 21, and the rest become leaf nodeType 0. It returns null when rs has no data
	 * rows.
	 */
	private List<Map<String,String>> getMenuList(String[][] rs,List<String> roleIdList, Session session) {
		List<Map<String,String>>  list=null;
		if(rs != null && rs.length > 1) {	
			BusinessAuthorizeImpl  bai=new BusinessAuthorizeImpl();
			List<String>  authorizedRes=bai.getAuthorizedResources(session);
			List<String>  hasAuthorizedRes=bai.getAuthorizedResources(StringUtil.toString(roleIdList,false),0);
			list = new ArrayList<Map<String,String>>();
			Map<String,String> map = null;
			int postion=session.getUser().getRolesType(session).indexOf("secAd".toLowerCase());
			for(int i=1;i<rs.length;i++){
				if(authorizedRes!=null&&authorizedRes.contains(rs[i][0])||session.getUser().getUserStatus()==1||postion>=0){
					map = new HashMap<String,String>();
					map.put("unid", rs[i][0]);
					map.put("name", rs[i][1]);
					map.put("saveType", "1");
					map.put("nodeType", "0");
					map.put("leaf", "false");
					boolean aresult = false;
					if(hasAuthorizedRes!=null&&hasAuthorizedRes.contains(rs[i][0]))
						aresult = true;
					map.put("checked", String.valueOf(aresult));
					if(rs[i][2] != null && rs[i][2].equals("01")) {//模块
						map.put("nodeType", "22");
						map.put("leaf", String.valueOf(StringUtils.isEmpty(rs[i][3])));
					} else if(StringUtils.isNotEmpty(rs[i][4])) {
						map.put("nodeType", "21");
						map.put("leaf", "false");
					} else {
						map.put("nodeType", "0");
						map.put("leaf", "true");
					}
					list.add(map);
				}
			}	
			return list;
		}
		return list;
	}
	
	/**
	 * Expects columns unid, name and children, and checks rows against the role's type-1
	 * authorizations. Rows with children become nodeType 3 branches, and others become leaves with
	 * an empty nodeType. It returns null when rs has no data rows.
	 */
	private List<Map<String,String>> getModuleList(String[][] rs,List<String> roleIdList, Session session) {
		List<Map<String,String>>  list=null;
		if(rs != null && rs.length > 1) {
			BusinessAuthorizeImpl  bai=new BusinessAuthorizeImpl();
			List<String>  authorizedRes=bai.getAuthorizedResources(session);
			List<String>  hasAuthorizedRes=bai.getAuthorizedResources(StringUtil.toString(roleIdList,false),1);
			list = new ArrayList<Map<String,String>>();
			Map<String,String> map = null;
			int postion=session.getUser().getRolesType(session).indexOf("secAd".toLowerCase());
			for(int i=1;i<rs.length;i++){
				if(authorizedRes!=null&&authorizedRes.contains(rs[i][0])||session.getUser().getUserStatus()==1||postion>=0){
					map = new HashMap<String,String>();
					map.put("unid", rs[i][0]);
					map.put("name", rs[i][1]);
					boolean aresult = false;
					if(hasAuthorizedRes!=null&&hasAuthorizedRes.contains(rs[i][0]))
						aresult = true;
					map.put("checked", String.valueOf(aresult));
					map.put("saveType", "2");
					if(StringUtils.isNotEmpty(rs[i][2])) {
						map.put("leaf", "false");
						map.put("nodeType", "3");
					} else {
						map.put("leaf", "true");
						map.put("nodeType", "");
					}
					list.add(map);
				}
			}	
			return list;
		}
		return list;
	}
	
	/**
	 * Builds a new list in the order of childrens and keeps, for each key, the first node whose
	 * unid matches. Nodes absent from childrens are dropped, and a repeated key repeats its node.
	 * For example, childrens [b,a] and list [a,b,c] give [b,a].
	 */
	private List<Map<String,String>> sortList(List<Map<String,String>> list,String[] childrens) {
		if(childrens==null||childrens.length<1) return list;
		if(list==null||list.isEmpty()) return list;
		List<Map<String,String>> sortedList = new ArrayList<Map<String,String>>();
		for(int i=0;i<childrens.length;i++){//菜单或者菜单分组中的序列
			String key = childrens[i];
			for(int j=0;j<list.size();j++) {
				//资源序列
				Map<String,String> map = list.get(j);
				if(map.get("unid")!=null&&map.get("unid").equals(key)){
					sortedList.add(map);//构建新的序列
					break;
				}
			}
		}
		return sortedList;
	}
	
	/**
	 * 把list转换为标准的树型json数据返回
	 * @param list
	 * @return
	 */
	public static String getJson(List<Map<String,String>> list)  {
		String json = null;
		if(list!=null) {
			for(int i=0;i<list.size();i++) {
				Map<String,String> map = list.get(i);
				String val = map.get("unid");
				UNIDGenerate ug = new UNIDGenerate();
				String id = ug.getUnid();
				UiTreeNode utn = new UiTreeNode();
				utn.setId(id);
				utn.setText(map.get("name"));
				utn.setCls("file");
				boolean check = (map.get("checked").toLowerCase().equals("false")?false:true);
				boolean isLeaf = map.get("leaf").toLowerCase().equals("false")?false:true;
				utn.setChecked(check);
				Map<String,String> amap = new HashMap<String,String>();
				amap.put("nodeType", map.get("nodeType"));
				amap.put("saveType", map.get("saveType"));
				if(map.containsKey("content"))
					amap.put("content", map.get("content"));
				utn.setValue(val);
				utn.setAttributes(amap);
				if(json!=null&&!json.equals("[")) {
					json+="," + utn.getJsonString(null, isLeaf, true);
				} else {
					json= "[" + utn.getJsonString(null, isLeaf, true);
				}
			}
			if(json==null) {
				json="[";
			}
			json+="]";
		}
		return json;
	}
	
	/**
	 * Runs the data-role query on the caller's open connection on every call, which is once per
	 * tree row. It emits a select with id roleType_<unid> whose options follow dr_sort order, and
	 * selects the option whose id equals tag. If the query fails, the error is logged and the HTML
	 * built so far is returned.
	 */
	private String getDataRoleSelectHtml(String unid,String tag,JdbcTemplate jdbc)
	{
		String sql="select  dr_unid,dr_name,dr_identify,dr_interaction  from  ucap_data_role  where   dr_enable='1'  order  by  dr_sort  Asc";
		StringBuilder sb=new StringBuilder();
		try
		{
			String[][] rs=jdbc.queryForArray(sql);
			String sel="";
			sb.append("&nbsp;&nbsp;<select id=roleType_"+unid+">");
			for(int i=1;i<rs.length;i++)
			{
				sel="";
				if(StringUtils.equals(tag, rs[i][0]))
				{
					sel="selected=selected";
				}
				sb.append("<option value="+rs[i][0]+" "+sel+">"+rs[i][1]+"</option>");
			}
			sb.append("</select>");
		}catch(Exception e)
		{
			e.printStackTrace();
			LOG.error(e);
		}
		return sb.toString();
	}
	/**
	 * Always queues a delete of every row for the user, with a null userId treated as "". It then
	 * adds one insert per index where both the view id and the role id are non-empty, so the
	 * result is never empty and null is not returned.
	 */
	private List<String> getUpdateDataRoleSql(String userId,String[] v,String[] r)
	{
		List<String> sql=new ArrayList<String>();
		if(userId==null){
			userId="";
		}
		//删除
		sql.add("delete  from  ucap_view_data_role  where  vdr_userid='"+escapeSql(userId)+"'");
		UNIDGenerate ug=new UNIDGenerate();
		for(int i=0;i<v.length;i++)
		{
			if(StringUtils.isNotEmpty(v[i])&&StringUtils.isNotEmpty(r[i]))
			{
				//插入
			sql.add("insert  into ucap_view_data_role(vdr_unid,vdr_userid,vdr_viewid,vdr_roleid) values('"+ug.getUnid()+"','"+escapeSql(userId)+"','"+escapeSql(v[i])+"','"+escapeSql(r[i])+"')");
			}
		}
		if(sql!=null&&sql.size()>0)
			return sql;
		else
		return null;
	}
	/**
	 * Reads the user's rows together with rows whose user id is blank or null. The containsKey
	 * check keeps the first row seen for each view id in vdr_userid descending order. It returns
	 * null when nothing is found.
	 */
	private Map<String,String> getViewRoleData(String userId)
	{
		Map<String,String> dic=new HashMap<String,String>();
		if(StringUtils.isEmpty(userId)){
			userId="";
		}
		String sql="select  vdr_viewid,vdr_roleid,vdr_unid,vdr_userid  from  ucap_view_data_role  where  (vdr_userid='"+escapeSql(userId)+"' or vdr_userid is null or  vdr_userid='') order  by  vdr_userid desc";
		JdbcTemplate jdbc = JDBCTool.getPlatformDBTool();
		try
		{
			jdbc.open();
			String[][] rs=jdbc.queryForArray(sql);
			for(int i=1;i<rs.length;i++){
				if(!dic.containsKey(rs[i][0])){
					// An empty userId was replaced by the literal "" above, which shares its
					// reference with this literal. The reference test is therefore false exactly
					// when no userId was supplied, and values are stored without a comma in that
					// case.
					if((""!=userId&&userId!=null))
					{
						if(rs[i][3].trim().equals(""))
						{
							dic.put(rs[i][0], rs[i][1]);
						}else
						{
							dic.put(rs[i][0], rs[i][1]+",");
						}
					}
					else
					{
						dic.put(rs[i][0], rs[i][1]);
					}
				}
			}
		}catch(Exception e)
		{
			LOG.error(e);
		}finally{
			jdbc.close();
		}
		if(dic!=null&&dic.size()>0)
			return dic;
		else
			return null;
	}
}
