/*
 * Approves a unit's registration and returns the department and user the unit's administrator
 * should work under. When attr is "updateFlag", it only sets the unit's audit status to '1'.
 * Otherwise it reads the unit row and reuses an existing department and user if they are found. If
 * they are not, it inserts a new user and a new department and commits both together. Results are
 * JavaScript object literal strings; a missing unid, a missing unit row or any exception gives
 * "false".
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.encrypt.Encrypt;
import com.pelnetro.ucap.encrypt.EncryptFactory;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.role.Role;
import com.pelnetro.ucap.platform.cache.role.RoleManager;
import com.pelnetro.ucap.platform.cache.user.UserManager;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * <p>Title:
 * 	审批通过之后修改执行状态。
 * </p>
 */
public class AuditingPassAction implements IUcapAction {

	/**
	 * {unid} is replaced by the quote-doubled unid before the query runs.
	 */
	private String sql="SELECT * FROM ucap_unit WHERE unit_unid='{unid}'";
	
	/**
	 * 审批通过</br>
	 * 同时，判断该单位是否已经注册，</br>
	 * 如果注册则获取到注册用户与部门信息；</br>
	 * 如果未注册，则进行注册（用户表中增加一行，单位字典增加一行）</br>
	 * 最后把注册后的信息（用户与部门信息）返回给ExtJs进行灌入
	 * 以便于以该用户登录时进入的是注册单位的用户
	 */
	@SuppressWarnings("unchecked")
	public Object execute(UcapRequest request) throws ActionException {
		String attr=request.getParameter("attr");
		String unid=request.getParameter("unid");
		// An empty or null unid returns before any connection is opened.
		if(StringUtils.isEmpty(unid))return "false";
		// 转义单引号，防止拼接Sql时被注入
		unid=unid.replace("'", "''");
		JdbcTemplate jt=JDBCTool.getPlatformDBTool();
		try{
			jt.open();
			// With auto-commit off, the two inserts below take effect only at the single commit
			// that follows them.
			jt.setAutoCommit(false);
			// Update-only mode: the status is changed and committed, and null is returned without
			// any registration work.
			if(StringUtils.isNotEmpty(attr)&&attr.equalsIgnoreCase("updateFlag")){
				jt.execute("UPDATE ucap_unit SET unit_audit_status='1' WHERE unit_unid='"+unid+"'");
				jt.commit();
				return null;
			}
			// re is null when the unit does not exist; that is checked only after the department
			// lookups.
			Map<String,String> re=jt.queryForMap(sql.replace("{unid}", unid));
			//本单位第一次注册，则建立单位
			String[][] reUnit=jt.queryForArray("SELECT dept_unid,dept_name FROM ucap_dept WHERE dept_belong_to_unit='"+unid+"'");
			// Reuse happens only when the returned array has exactly two entries; index 1 supplies
			// dept_unid and dept_name, and any other length falls through to registration.
			if(reUnit.length==2){
				//如果单位存在，则查询注册过的用户，
				String[][] reUser=jt.queryForArray("SELECT user_unid FROM ucap_user WHERE user_depts='"+reUnit[1][0]+"'");
				// The user is looked up by the department unid, and is reused under the same
				// two-entry rule.
				if(reUser.length==2){
					// The department name goes through escapeJs so that a quote in it cannot end
					// the quoted value in the returned literal.
					return "{userUnid:'"+reUser[1][0]+"',deptUnid:'"+reUnit[1][0]+"',deptName:'"+escapeJs(reUnit[1][1])+"'}";
				}
			}
			//如果登陆用户不存在，同事注册单位
			Map<String,String> reDept=jt.queryForMap("SELECT * FROM ucap_dept WHERE dept_belongto='' OR dept_belongto IS NULL");
			//取得注册部门，比如中小学幼儿园管理平台，则分配该系统的一个通用的单位
			
			if(re==null)return "false";
			// The placeholders are filled one at a time below; the login name and the display name
			// both take unit_admin_login_name.
			String userSql="INSERT INTO ucap_user(user_unid,user_depts,user_login_name,user_display_name,user_password)VALUES('{user_unid}','{user_depts}','{user_login_name}','{user_display_name}','{user_password}')";
			//添加新的用户的Sql语句
			String deptSql="INSERT INTO ucap_dept(dept_unid,dept_belongto,dept_name,dept_name_spell,dept_belong_to_unit,dept_alias,dept_is_enabled,dept_is_business)VALUES('{dept_unid}','{dept_belongto}','{dept_name}','{dept_name_spell}','{dept_belong_to_unit}','{dept_alias}','{dept_is_enabled}','{dept_is_business}')";
			//添加新的注的部门Sql语句
			UNIDGenerate ug=new UNIDGenerate();
			String userUnid=ug.getUnid();
			// deptUnid is both the new department's unid and the new user's user_depts, which
			// links the user to that department.
			String deptUnid=ug.getUnid();
			userSql=userSql.replace("{user_unid}",userUnid);
			userSql=userSql.replace("{user_depts}", deptUnid);
			userSql=userSql.replace("{user_display_name}", StringEscapeUtils.escapeSql(re.get("unit_admin_login_name")));
			userSql=userSql.replace("{user_login_name}", StringEscapeUtils.escapeSql(re.get("unit_admin_login_name")));
			// The stored password is unit_password passed through the encrypter that the factory
			// returns for the named class.
			Encrypt ent=EncryptFactory.getEncrypt("com.pelnetro.ucap.encrypt.MD5Encrypt");
			userSql=userSql.replace("{user_password}", ent.encrypt(re.get("unit_password")));
			deptSql=deptSql.replace("{dept_unid}", deptUnid);
			// The parent is the department whose dept_belongto is empty or null; if no such row
			// exists, reDept is null, this call throws, and the catch leads to "false".
			deptSql=deptSql.replace("{dept_belongto}", StringEscapeUtils.escapeSql(reDept.get("dept_unid")));
			deptSql=deptSql.replace("{dept_name}", StringEscapeUtils.escapeSql(re.get("unit_name")));
			deptSql=deptSql.replace("{dept_name_spell}", StringEscapeUtils.escapeSql(re.get("unit_name_spell")));
			// dept_belong_to_unit receives the unit's unid, which is the value the department
			// lookup matches on a later call.
			deptSql=deptSql.replace("{dept_belong_to_unit}", StringEscapeUtils.escapeSql(re.get("unit_unid")));
			deptSql=deptSql.replace("{dept_alias}", StringEscapeUtils.escapeSql(re.get("unit_short_name")));
			deptSql=deptSql.replace("{dept_is_enabled}", "1");
			deptSql=deptSql.replace("{dept_is_business}", "0");
			//执行两个添加数据的Sql
			jt.execute(userSql);
			jt.execute(deptSql);
			jt.commit();
			return "{userUnid:'"+userUnid+"',deptUnid:'"+deptUnid+"',deptName:'"+escapeJs(re.get("unit_name"))+"'}";
		}catch(Exception e){
			// The error is printed, and execution continues to the final "false".
			e.printStackTrace();
		}finally{
			// This runs on every exit, including the early returns inside the try.
			jt.close();
			jt=null;
		}
		return "false";
	}
	
	/**
	 * Backslashes are doubled before quotes are escaped, so the backslash added to a quote is not
	 * doubled again; for example a'b\ becomes a\'b\\.
	 */
	private String escapeJs(String s){
		return s==null?null:s.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * Builds a role named roleName followed by "应用管理员", with sort 0, and gets its SQL from
	 * RoleManager according to flag. When roleUsers is set, the user-role statements come first,
	 * the role statement is added last, and everything runs as one batch on the caller's jt.
	 */
	private void setRole(String roleName,String roleBelong,String roleUsers,boolean flag,JdbcTemplate jt){
		  Role role=new Role();
		  UNIDGenerate ug=new UNIDGenerate();
		  role.setUnid(ug.getUnid());
		  role.setName(roleName+"应用管理员");
		  role.setBelongToApp(roleBelong);
		  role.setSort(0);
		  RoleManager rm=new RoleManager();
		  String osql=rm.getRoleSql(role, flag);
		  List<String> sqlList=new ArrayList<String>();
		  if(StringUtils.isNotEmpty(roleUsers)){
			  UserManager um=new UserManager();
			  sqlList=um.setUserRoleSqls(role.getUnid(),roleUsers,jt.getDbType());
		  }
		  sqlList.add(osql);
		  try{
			  jt.batchUpdate(sqlList);
		  }catch(Exception e){}
		  
	}
}
