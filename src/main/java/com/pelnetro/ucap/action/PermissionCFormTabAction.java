/*
 * Serves the permission screen that decides which composite-form tabs a role may use. For
 * "getTarget" it returns one level of a tree at a time: with no nodeType a single root node, with
 * "01" the composite forms, and with "09" the tabs of the form whose unid is given. Each node is
 * marked checked when its id appears in the role's permitted list from CFormTabAuthorizeImpl. For
 * "save" it reads the chosen and the full tab id lists from the JSON body, and AuthorizationImpl
 * builds and runs the permission SQL for the role. The result is a JSON string, an empty string
 * after a good save, or a JSON error object.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.ExceptionResponse;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.authorization.AuthorizationException;
import com.pelnetro.ucap.authorization.AuthorizationImpl;
import com.pelnetro.ucap.authorization.CFormTabAuthorizeImpl;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.role.Role;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p><b>标题：</b>五大要素系统PermissionCFormTabAction.java</p>
 * <p><b>描述：</b>组合表单页签权限配置Action</p>
 *
 */

public class PermissionCFormTabAction implements IUcapAction {

	private static final Log LOG = LogFactory.getLog(PermissionCFormTabAction.class);

	/**
	 * The action parameter picks the branch. Any other action, or none, returns null.
	 */
	public Object execute(UcapRequest request) throws ActionException {
		String json = null;
		String action = request.getParameter("action");
		String appUnid = request.getParameter("belongToApp");
		Session session = request.getSession();
		// 应用ID为空，取session中的应用ID
		if(StringUtils.isEmpty(appUnid)){
			 // With no belongToApp parameter, the session's current application scopes the
			 // queries, so the tree still shows one application's forms.
			 appUnid = session.getApp().getPunid();
		}
		String roleId = request.getParameter("roleId");
		List<String> roleIdList = new ArrayList<String>();
		roleIdList.add(roleId);
		// 获取授权对象树
		if (action != null && action.equals("getTarget")) {
			String unid = request.getParameter("unid");
			String nodeType = request.getParameter("nodeType");
			boolean isPlatformAdmin = false;
			// 判断是当前用户是否为平台管理员
			if (session.getUser().getRoles() != null) {
				// Platform admins later skip the application filter and the join in the
				// composite-form query.
				if (session.getUser().getRoles().contains(Role.PLATFORM_ADMIN_ID)) {
					isPlatformAdmin = true;
				}
			}
			boolean isTab = false;
			String selectSql = null;
			Map<String, String> map = null;
			List<Map<String, String>> list = null;
			List<String> cFormTabList = null;
			// 授权对象实现类
			CFormTabAuthorizeImpl cFormTabAuthorize = new CFormTabAuthorizeImpl();
			// A null or empty nodeType means the client is asking for the top of the tree.
			if (!StringUtils.isNotEmpty(nodeType)) {
				// 获取该角色拥有权限的组合表单页签列表
				cFormTabList = cFormTabAuthorize.formAuthorizeChecked(appUnid,roleId);
				// 定义读取组合表单根节点的名称及值的数组
				String[] rootNames = { "组合表单" };
				String[] nodeTypes = { "01" };
				// 判断该角色下拥有权限的子节点列表是否为空
				String checked = "false";
				// The root is checked as soon as the role holds any tab permission. A list of
				// three ids gives "true", and a null or empty list leaves "false".
				if(cFormTabList != null && cFormTabList.size() > 0){
					checked = "true"; 
				}
				list = new ArrayList<Map<String, String>>();
				// 设置组合表单根节点
				for (int i = 0; i < rootNames.length; i++) {
					map = new HashMap<String, String>();
					map.put("nodeType", nodeTypes[i]);
					map.put("leaf", "false");
					map.put("unid", "");
					map.put("name", rootNames[i]);
					map.put("saveType", "");
					map.put("checked", checked);
					list.add(map);
				}
			} else {
				// 获取该角色拥有权限的组合表单页签列表
				cFormTabList = cFormTabAuthorize.formAuthorizeChecked(appUnid,roleId);
				if(nodeType!=null && nodeType.equals("01")){  // 节点类型01：组合表单
					selectSql = "select distinct t.cform_unid,t.cform_name from ucap_compose_form t,ucap_compose_form_tab t2";
					if(!isPlatformAdmin){
						// escapeSql doubles single quotes, so an application id containing a quote
						// stays inside the SQL literal.
						selectSql+=" where t.cform_unid=t2.tab_cform_unid and t.cform_belong_to_app='"+ StringEscapeUtils.escapeSql(appUnid) +"'"; 
					}
					selectSql+=" order by t.cform_name";
				}else if(nodeType.equals("09")){  // 当nodeType=='09'时为所属节点下权限对象
					isTab = true;
					// Here unid is the composite form the user expanded, and only that form's tabs
					// are listed.
					selectSql="select tab_unid,tab_name from ucap_compose_form_tab where tab_cform_unid='"+StringEscapeUtils.escapeSql(unid)+"'";
				}
				JdbcTemplate jdbcTemplate = JDBCTool.getPlatformDBTool();
				try{   
					jdbcTemplate.open();
					String[][] rs = jdbcTemplate.queryForArray(selectSql);
					// Rows are read from index 1, so more than one row is needed for any node to
					// be built. With no such rows, list stays null.
					if(rs != null && rs.length>1) {
						list = new ArrayList<Map<String, String>>();
						for(int i = 1; i < rs.length; i ++){
							String checked = "false";
							map = new HashMap<String, String>();
							if (isTab) {   // 所属节点下的权限对象
								map.put("nodeType", "cFormTab");
								map.put("leaf", "true");
								map.put("saveType", "1");
								// Tabs are leaves with saveType "1". Only leaves are meant to be
								// saved as permissions.
								if(cFormTabList != null && cFormTabList.contains(rs[i][0])){
									checked = "true"; 
								}
							}else{   // 所属节点分级
								map.put("nodeType", "09");
								map.put("leaf", "false");
								map.put("saveType", "");
								// A form node is checked only when the form's own unid is in the
								// permitted list, not when one of its tabs is.
								if(cFormTabList != null && cFormTabList.contains(rs[i][0])){ //判断该节点是否被勾选
									checked = "true";
								}
							}
							map.put("unid", rs[i][0]);
							map.put("name", rs[i][1]);
							map.put("checked", checked);
							list.add(map);
						}
					}
				}catch(Exception e){
					// A failed query is only logged, and list stays null, so the client gets
					// whatever getJson makes of null.
					LOG.error(e);
				}finally{
					// The template is opened inside the try and closed in finally, so the
					// connection is released even after a query error.
					jdbcTemplate.close();
				}
			}	

			json = PermissionAction.getJson(list);
		} else if (action != null && action.equals("save")) { // 树形保存事件
			ExceptionResponse exceptionResponse = null;
			JSONObject requestJson = JsonUtil.readJsonFromRequest(request);
			// The chosen ids and the full id list shown on the screen are both passed on. The
			// helper compares them to decide what to grant and what to revoke.
			String subButtonIds = requestJson.getString("cFormTabIds");
			String allSubButtonIds = requestJson.getString("allCFormTabIds");
			try {
				// The table name and the "cp_" column prefix point the shared helper at the
				// composite-tab permission table.
				List<String> sqls = AuthorizationImpl.getPermissionSqls(session,"ucap_cformtab_pemission",
						"cp_", roleId, allSubButtonIds, subButtonIds);
				// When the helper returns no statements, nothing is written and the save still
				// counts as successful.
				if (sqls != null && !sqls.isEmpty()) {
					AuthorizationImpl.savePermission(sqls);
				}
				// An empty string tells the client the save went through.
				json = "";
			} catch (AuthorizationException e) {
				exceptionResponse = new ExceptionResponse();
				// Type "02" marks an authorization failure. The message from the exception goes
				// back to the client.
				exceptionResponse.setExceptionType("02");
				exceptionResponse.setExceptionMsg(e.getMessage());
				LOG.error(e);
			}
			if (exceptionResponse != null) {
				return JSONObject.fromObject(exceptionResponse);
			}			
		}
		return json;
	} 
	
}
