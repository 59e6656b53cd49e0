/*
 * Serves the permission screen that decides which sub-buttons a role may use, in the same request
 * pattern as the composite-tab action. For "getTarget" with no nodeType it returns four roots:
 * forms, show forms, composite forms and views. Each root is checked when any sub-button belonging
 * to that kind of object in the application is in the role's list. nodeType "01"–"04" lists the
 * owning objects of that kind, and "09" lists the sub-buttons of one owner as leaves. One
 * JdbcTemplate is opened and closed around each query in turn. For "save" the chosen and full
 * sub-button id lists go to AuthorizationImpl with the sub-button permission table.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.ExceptionResponse;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.authorization.AuthorizationException;
import com.pelnetro.ucap.authorization.AuthorizationImpl;
import com.pelnetro.ucap.authorization.SubButtonAuthorizeImpl;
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
 * <p><b>标题：</b>五大要素系统PermissionSubButtonAction.java</p>
 * <p><b>描述：</b>子按钮权限配置Action</p>
 *
 */

public class PermissionSubButtonAction implements IUcapAction {

	private static final Log LOG = LogFactory.getLog(PermissionSubButtonAction.class);
	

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
			appUnid  = session.getApp().getPunid();
		}
		String roleId = request.getParameter("roleId");
		List<String> roleIdList = new ArrayList<String>();
		roleIdList.add(roleId);
		// 授权对象实现类
		SubButtonAuthorizeImpl subButtonAuthorize = new SubButtonAuthorizeImpl();
		// This one template is reused for every query below. Each query opens it and closes it
		// again in its own finally block.
		JdbcTemplate jdbcTemplate = JDBCTool.getPlatformDBTool();

		if (action != null && action.equals("getTarget")) { // 获取按钮树
			String unid = request.getParameter("unid");
			String nodeType = request.getParameter("nodeType");
			boolean isPlatformAdmin = false;
			// 判断是当前用户是否为平台管理员
			if (session.getUser().getRoles() != null) {
				if (session.getUser().getRoles().contains(Role.PLATFORM_ADMIN_ID)) {
					isPlatformAdmin = true;
				}
			}
			boolean isSubButton = false;	
			List<String> subButtonList = null;
			String selectSql = null;
			Map<String, String> map = null;
			List<Map<String, String>> list = null;
			// A null or empty nodeType asks for the four root nodes.
			if (nodeType == null || nodeType.equals("")) {  // 当节点类型为空时
				// 获取该角色拥有权限的子按钮列表
				subButtonList = subButtonAuthorize.subButtonAuthorizeChecked(appUnid,roleId);
				// 定义子按钮对象，所在表单结构的sql语句
				String sqlFrom = "select sbutton_unid,sbutton_belong_unid from ucap_sub_button where sbutton_belong_unid IN (select form_unid from ucap_form where form_belong_to_app='" + StringEscapeUtils.escapeSql(appUnid) + "')";  // 表单
				String sqlShowForm = "select sbutton_unid,sbutton_belong_unid from ucap_sub_button where sbutton_belong_unid IN (select sform_unid from ucap_form_show where sform_belong_to_app='" + StringEscapeUtils.escapeSql(appUnid) + "')";  // 显示表单
				String sqlComForm = "select sbutton_unid,sbutton_belong_unid from ucap_sub_button where sbutton_belong_unid IN (select cform_unid from ucap_compose_form where cform_belong_to_app='" + StringEscapeUtils.escapeSql(appUnid) + "')";  // 组合表单
				// Only views whose unid equals their punid are counted. The same rule is used in
				// the "04" branch below.
				String sqlView = "select sbutton_unid,sbutton_belong_unid from ucap_sub_button where sbutton_belong_unid IN (select view_unid from ucap_view where view_unid=view_punid and view_belong_to_app='" + StringEscapeUtils.escapeSql(appUnid) + "')";  // 视图
				// 定义读取表单第一层根节点的名称及值的数组
				String[] rootNames = { "表单", "显示表单", "组合表单", "视图" };
				String[] nodeTypes = { "01", "02", "03", "04" };
				// The three arrays are lined up by index, so root i uses nodeTypes[i] and
				// sqlQuery[i].
				String[] sqlQuery = new String[] { sqlFrom, sqlShowForm, sqlComForm, sqlView };			
				list = new ArrayList<Map<String, String>>();
				// 设置表单根节点，显示表单、组合表单、视图
				for (int i = 0; i < rootNames.length; i++) {
					map = new HashMap<String, String>();
					map.put("nodeType", nodeTypes[i]);
					map.put("leaf", "false");
					map.put("unid", "");
					map.put("name", rootNames[i]);
					map.put("saveType", "");
					try{   
						jdbcTemplate.open();
							String[][] rs = jdbcTemplate.queryForArray(sqlQuery[i]);
							if(rs != null && rs.length > 1) {
								for(int j = 1; j < rs.length; j ++){
									// The first matching sub-button sets "true" and stops the
									// scan. For example, if the second of five rows is permitted,
									// the root is checked.
									if(subButtonList != null && subButtonList.contains(rs[j][0])){  // 判断这个节点下子按钮是否被勾选
										map.put("checked", "true");
										break;
									}else {
										map.put("checked", "false");
									}
								}
							}else{
								// A root with no owned sub-buttons is unchecked. If the query
								// throws instead, the node is still added but has no "checked"
								// key.
								map.put("checked", "false");
							}
					}catch(Exception e){
						LOG.error(e);
					}finally{
						jdbcTemplate.close();
					}	
					list.add(map);
				}
			} else {
				// 获取该角色拥有权限的子按钮列表
				subButtonList = subButtonAuthorize.subButtonAuthorizeChecked(appUnid,roleId);
				// nodeType is non-empty here, so calling equals on it cannot fail.
				if(nodeType.equals("01")){  // 节点类型01：表单
					selectSql = "select distinct t.form_unid,t.form_name_cn from ucap_form t,ucap_sub_button t2";
					// Admins drop both the join condition and the application filter. Other users
					// see only objects that own at least one sub-button in this application.
					if(!isPlatformAdmin){   // 角色非管理员
						selectSql+=" where t.form_unid=t2.sbutton_belong_unid and t.form_belong_to_app='"+ StringEscapeUtils.escapeSql(appUnid) +"'"; 
					}
					selectSql+=" order by t.form_name_cn"; 
				}else if(nodeType.equals("02")){   // 节点类型02：显示表单
					selectSql = "select distinct t.sform_unid,t.sform_name from ucap_form_show t,ucap_sub_button t2";
					if(!isPlatformAdmin){
						selectSql+=" where t.sform_unid=t2.sbutton_belong_unid and t.sform_belong_to_app='"+ StringEscapeUtils.escapeSql(appUnid) +"'"; 
					}
					selectSql+=" order by t.sform_name";
				}else if(nodeType.equals("03")){   // 节点类型03：组合表单
					selectSql = "select distinct t.cform_unid, t.cform_name from ucap_compose_form t,ucap_sub_button t2";
					if(!isPlatformAdmin){
						selectSql+=" where t.cform_unid=t2.sbutton_belong_unid and t.cform_belong_to_app='"+ StringEscapeUtils.escapeSql(appUnid) +"'"; 
					}
					selectSql+=" order by t.cform_name";
				}else if(nodeType.equals("04")){   // 节点类型04：视图
					// For views, the join and the view_unid=view_punid rule apply to everyone.
					// Admins only lose the application filter.
					selectSql = "select distinct t.view_unid, t.view_name from ucap_view t, ucap_sub_button t2 where t.view_unid=t2.sbutton_belong_unid and t.view_unid = t.view_punid";
					if(!isPlatformAdmin){
						selectSql += " and t.view_belong_to_app='"+ StringEscapeUtils.escapeSql(appUnid) +"'"; 
					}
					selectSql += " order by t.view_name";
				}else if(nodeType.equals("09")){  // 当nodeType=='09'时为所属节点下权限对象
					isSubButton = true;
					// Here unid is the object the user expanded, and its sub-buttons are listed.
					selectSql = "select sbutton_unid,sbutton_name from ucap_sub_button where sbutton_belong_unid='"+StringEscapeUtils.escapeSql(unid)+"'";
				}				
				try{
					jdbcTemplate.open();
					String[][] rs = jdbcTemplate.queryForArray(selectSql);
					// Rows start at index 1, so at least two rows are needed for any node.
					// Otherwise list stays null.
					if(rs != null && rs.length>1) {
						list = new ArrayList<Map<String, String>>();
						for(int i = 1; i < rs.length; i ++){
							map = new HashMap<String, String>();
							String checked = "false";
							if (isSubButton) {  // 所属节点下的权限对象
								map.put("nodeType", "subButton");
								map.put("leaf", "true");
								// Only sub-button leaves carry saveType "1". Nodes at the owner
								// level have an empty saveType.
								map.put("saveType", "1");
								if(subButtonList != null && subButtonList.contains(rs[i][0])){  
									checked = "true"; 
								}
							} else {   // 所属节点分级
								map.put("nodeType", "09");
								map.put("leaf", "false");
								map.put("saveType", "");
								// An owner node is checked only when the owner's own unid is in
								// the list.
								if(subButtonList != null && subButtonList.contains(rs[i][0])){   //判断该节点是否被勾选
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
					// A failed query is only logged. list stays null and is passed to getJson as
					// it is.
					LOG.error(e);
				}finally{
					jdbcTemplate.close();
				}
			}
			json = PermissionAction.getJson(list);
		} else if (action != null && action.equals("save")) {  // 树形保存事件
			ExceptionResponse exceptionResponse = null;
			JSONObject requestJson = JsonUtil.readJsonFromRequest(request);
			// These keys differ from the composite-tab action, so the client must send
			// "subButtonIds" and "allSubButtonIds".
			String subButtonIds = requestJson.getString("subButtonIds");
			String allSubButtonIds = requestJson.getString("allSubButtonIds");
			try {
				// The "sp_" prefix and the table name point the shared helper at the sub-button
				// permission table.
				List<String> sqls = AuthorizationImpl.getPermissionSqls(session,"ucap_subbutton_pemission",
						"sp_", roleId, allSubButtonIds, subButtonIds);
				if (sqls != null && !sqls.isEmpty()) {
					AuthorizationImpl.savePermission(sqls);
				}
				// An empty string tells the client the save went through.
				json = "";
			} catch (AuthorizationException e) {
				exceptionResponse = new ExceptionResponse();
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
