/*
 * Interaction that builds one batch of SQL for a new application (type argument "05") or module
 * ("06"). It also builds SQL for three management roles when admins are listed, and runs
 * everything on a "proxool" JdbcTemplate in one transaction. The input is the interaction's other
 * parameter: "unid" plus an "item" array of {k, v} pairs. For "05" it adds a UCAP_MANAGER insert
 * plus TemplateManager template SQL; for "06" it adds SQL only when manager_type is "01". After
 * the commit the ucap_role cache is reset. It returns true on success, false on an empty unid or
 * any exception, and null when there is no interaction parameter.
 */
package com.pelnetro.ucap.appimpl;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.interactionimpl.ABaseInteraction;
import com.pelnetro.ucap.interactionimpl.IInteractionParam;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.manager.Managers;
import com.pelnetro.ucap.manager.ManagersManager;
import com.pelnetro.ucap.manager.TemplateManager;
import com.pelnetro.ucap.platform.cache.interaction.Args;
import com.pelnetro.ucap.platform.cache.role.Role;
import com.pelnetro.ucap.platform.cache.role.RoleManager;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.platform.cache.user.UserManager;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class CreateTemplate extends ABaseInteraction{

	@Override
	public Object execute() {
		IInteractionParam iInteractionParam = super.getInteractionParam();
		if(iInteractionParam == null){
			return null;
		}
		// args is dereferenced below, so the interaction must be configured with a "type"
		// argument.
		Args args = iInteractionParam.getInteractionArgs("type");
		JSONObject jObject = JSONObject.fromObject(iInteractionParam.getOtherParam());
		JdbcTemplate jdbcTemplate = new JdbcTemplate("proxool");
		try {
			jdbcTemplate.open();
			jdbcTemplate.setAutoCommit(false);
			String funid = (String)jObject.get("unid");
			// This early return still passes through finally, so the connection is closed.
			if(StringUtils.isEmpty(funid)){
				System.out.println("funid\u4e3a\u7a7a");
				return false;
			}
			List<String> sqlList = new ArrayList<String>();
			String type = "";
			// Any other type value adds no template SQL, so only role SQL can run.
			if(args.getValue().equals("05")){
				Managers managers = new Managers();
				String name="";
				JSONArray jsonArray = jObject.getJSONArray("item");
				Iterator<JSONObject> iter = jsonArray.iterator(); 
				while(iter.hasNext()){
					JSONObject itemObject = iter.next();
					if(itemObject.get("v") ==null){
						continue;
					}
					String itemName = itemObject.getString("k");
					String itemValue = itemObject.getString("v");
					if(itemName.equalsIgnoreCase("app_display_name")){
						name = itemValue;
						// Only the first app_display_name item counts because of the break.
						break;
					}
				}
				type = "05";
				managers.setEdit("1");
				managers.setFunid(ManagersManager.PLATFORMUNID);
				managers.setName(name);
				managers.setSourceType("02");
				managers.setSourceUnid("ADMIN/sysManager/createAppSteps.jsp?ucapTitle="+name);
				managers.setType("00");
				managers.setUnid(funid);
				sqlList.add(BeanManager.getInsertSql(JSONObject.fromObject(managers), "manager_", "UCAP_MANAGER", "managers"));
				sqlList.addAll(TemplateManager.getCreateTemplateSql(jdbcTemplate,funid,type,true,true,null));
			}else if(args.getValue().equals("06")){
				type = "06";
				JSONArray jsonArray = jObject.getJSONArray("item");
				Iterator<JSONObject> iter = jsonArray.iterator(); 
				boolean isModule = false;
				String belongToApp = "";
				while(iter.hasNext()){
					JSONObject itemObject = iter.next();
					if(itemObject.get("v") ==null){
						continue;
					}
					String itemName = itemObject.getString("k");
					String itemValue = itemObject.getString("v");
					if(itemName.equalsIgnoreCase("manager_type")){
						// A manager_type other than "01" skips only the funid check for that item.
						// isModule is never reset, so a single "01" item is enough.
						if("01".equals(itemValue))
							isModule = true;
						else
							continue;
					}
					if(itemName.equalsIgnoreCase("manager_funid")){
						belongToApp = itemValue;
					}
				}
				if(isModule){
					Session session = iInteractionParam.getSession();
					User user = session.getUser();
					boolean isAppAdmin =  ManagersManager.IsAppAdmin(user, belongToApp, jdbcTemplate);
					// Platform admin is detected by a substring search for Role.PLATFORM_ADMIN_ID
					// in the user's roles string.
					boolean isPlatformAdmin = StringUtils.isNotEmpty(user.getRoles()) && user.getRoles().indexOf(Role.PLATFORM_ADMIN_ID) !=-1;
					// Users who are neither platform nor application admin get a UCAP_POPEDOM row.
					// That row stores the module unid as the resource and their roles string as
					// the owner, with quotes doubled.
					if(!isPlatformAdmin && !isAppAdmin){
						UNIDGenerate uGenerate = new UNIDGenerate();
						sqlList.add("INSERT INTO UCAP_POPEDOM (popedom_unid,popedom_resource,popedom_owner) VALUES('"+uGenerate.getUnid()+"','"+StringUtils.replace(funid, "'", "''")+"','"+StringUtils.replace(user.getRoles(), "'", "''")+"')");
					}
					sqlList.addAll(TemplateManager.getCreateTemplateSql(jdbcTemplate,funid,type,isAppAdmin,isPlatformAdmin,user));
				}
			}
			// createRoleSqls returns null when no app_admins item exists. Its result is merged
			// with the template SQL through StringUtil.composeList.
			List<String> roleSqlList = createRoleSqls(jObject); // 根据应用授权用户，创建三个管理角色
			sqlList = StringUtil.composeList(sqlList, roleSqlList);
			//有语句时批量执行、提交并重置角色缓存
			if (!sqlList.isEmpty()) {
				jdbcTemplate.batchUpdate(sqlList);
				jdbcTemplate.commit();
				// The role cache is reset only after the commit, so it is reloaded from committed
				// rows.
				GlobalUtils.reset(getRequest(), "ucap_role");
			}
		} catch (Exception e) {
			jdbcTemplate.rollback();
			e.printStackTrace();
			return false;
		} finally{
			jdbcTemplate.close();
		}
		return true;
	}
	
	/**
	 * 根据应用授权用户，创建三个管理角色
	 * @param json
	 * @return
	 */
	private List<String> createRoleSqls(JSONObject json) {
		String appUnid = json.getString("unid");
		JSONArray array = json.getJSONArray("item");
		String roleUsers = null;
		String appName = null;
		boolean hasRoleUsers = false;
		boolean isBreak  = false;
		if(array != null){
			int len = array.size();
			for(int i = 0;i< len;i++){
				JSONObject tmpJson = array.getJSONObject(i);
				if(tmpJson.containsKey("k")){
					try {
						String itemName = tmpJson.getString("k");
						if(itemName != null && itemName.equalsIgnoreCase("app_admins")){
							roleUsers = tmpJson.getString("v");
							hasRoleUsers = true;
							if(isBreak){
								break;
							}else{
								isBreak = true;
							}
						}
						else if(itemName != null && itemName.equalsIgnoreCase("app_name")){
							appName = tmpJson.getString("v");
							if(isBreak){
								break;
							}else{
								isBreak = true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		if(!hasRoleUsers){
			return null; // 表示没有管理员
		}
		// This platform connection is used only for its database type, which setUserRoleSqls
		// needs. The finally block closes it.
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		jt.open();
		try {
		RoleManager rm = new RoleManager();
		UserManager um = new UserManager();
		String[] rolesType = {"sysAd","secAd","audAd"}; // 三个角色
		List<String> list = new ArrayList<String>();
		String adminName= "";
		for(int i= 0; i < rolesType.length; i++){
			String roleType = rolesType[i];
			if("sysAd".equalsIgnoreCase(roleType))
				adminName = "\u7cfb\u7edf\u7ba1\u7406\u5458";
			else if("secAd".equalsIgnoreCase(roleType))
				adminName = "\u5b89\u5168\u7ba1\u7406\u5458";
			else if("audAd".equalsIgnoreCase(roleType))
				adminName = "\u5ba1\u8ba1\u7ba1\u7406\u5458";
			Role role = new Role();
			UNIDGenerate ug = new UNIDGenerate();
			role.setUnid(ug.getUnid());
			// Without an app_name item, appName stays null and the role name starts with the text
			// "null".
			role.setName(appName+adminName);
			role.setBelongToApp(appUnid);
			role.setType(String.valueOf(roleType));
			String sql = rm.getRoleSql(role, true);
			List<String> sqlList = new ArrayList<String>();
			// Only sysAd gets user-role SQL for the listed admins; the other two roles are
			// inserted with no users. In each group the role insert follows the user SQL.
			if("sysAd".equalsIgnoreCase(roleType)){
				sqlList = um.setUserRoleSqls(role.getUnid(), roleUsers, jt.getDbType());
			}
			sqlList.add(sql); // 插入角色
			list = StringUtil.composeList(list,sqlList);
		}
		return list;
		} finally {
			jt.close();
		}
	}
}
