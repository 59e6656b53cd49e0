/*
 * Reads roles from ucap_role and keeps a set of deprecated entry points that forward to
 * UmcRoleManager. doFindByUnid returns null for a null or empty id. Otherwise it calls
 * searchResource to query by role_unid and maps the result through setBean, taking the first Role.
 * setBean is static and turns any header-plus-rows string table into one Role per data row, so
 * other callers can reuse it for their own queries. Query access calls initJdbcTemplate before the
 * query and recycleJdbcTemplate in finally.
 */
package com.pelnetro.ucap.platform.cache.role;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.umc.manager.UmcRoleManager;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>标题：角色缓存管理器</p>
 * <p>描述：通过数据库操作获取角色对象。</p>
 */
public class RoleManager extends ABaseManager implements IResourceManager {

	private static final Log log = LogFactory.getLog(RoleManager.class);
  
	public RoleManager(JdbcTemplate jt){  
		this.jt = jt;
	}
	
	public RoleManager() {
	}

	/**
	 * @see com.pelnetro.ucap.resource.IResourceManager#doFindByUnid(java.lang.String)
	 */
	public Role doFindByUnid(String unid) throws ManageException {
		Role role = null;
		
		// Unlike PostManager, an empty id is not an error here; it simply yields null.
		if(StringUtils.isEmpty(unid)){
			return role;
		}
		
		String[][] rs = searchResource(unid);
		List<Role> roleList = setBean(rs);
		// Even if several rows come back, only the first Role is returned. A null from setBean
		// means no row matched.
		if(roleList != null && roleList.size() > 0){
			role = roleList.get(0);
		}
		return role;
	}
	
	/**
	 * This method and each deprecated method below build a fresh UmcRoleManager on every call and
	 * return its result unchanged, so all their behaviour lives in that class.
	 */
	@Deprecated
	public List<String> getRoleManageDeptIds(String roleIds){
		UmcRoleManager urm = new UmcRoleManager();
		return urm.getRoleManageDeptIds(roleIds);
	}
	
	@Deprecated
	public List<String> getRoleIdsByAppUnid(String roleIds, String appUnid){
		UmcRoleManager urm = new UmcRoleManager();
		return urm.getRoleIdsByAppUnid(roleIds, appUnid);
	}
	
	@Deprecated
	public Role getRolebyAppId(String appUnid){
		UmcRoleManager urm = new UmcRoleManager();
		return urm.getRolebyAppId(appUnid);
	}
	
	@Deprecated
	public List<Role> getRoleListByAppUnid(String roleIds, String appUnid){
		UmcRoleManager urm = new UmcRoleManager();
		return urm.getRoleListByAppUnid(roleIds, appUnid);
	}

	@Deprecated
	public JSONObject getRoleTreeRootJson(UcapRequest request, Session session, String belongToAppId){
		UmcRoleManager urm = new UmcRoleManager();
		return urm.getRoleTreeRootJson(request, session, belongToAppId);
	}
	
	@Deprecated
	public List<Role> getRoleListByBelongTo(String belongTo){
		UmcRoleManager urm = new UmcRoleManager();
		return urm.getRoleListByBelongTo(belongTo);
	}

	@Deprecated
	public List<String> getRoleIdsByFunids(List<String> funids) {
		UmcRoleManager urm = new UmcRoleManager();
		return urm.getRoleIdsByFunids(funids);
	}
	
	@Deprecated
	public void saveRoleDept(JSONObject json) throws ManageException{
		UmcRoleManager urm = new UmcRoleManager();
		urm.saveRoleDept(json);
	}
	
	@Deprecated
	public String getRoleSql(Role role, boolean isNew){
		UmcRoleManager urm = new UmcRoleManager();
		return urm.getRoleSql(role, isNew);
	}
	
	@Deprecated
	public List<String> getRoleIdsList(final String roleId){
		UmcRoleManager urm = new UmcRoleManager();
		return urm.getRoleIdsList(roleId);
	}
	
	@Deprecated
	public List<String> getDeleteRoleSql(List<String> roleIdList, Dialect dialect){
		UmcRoleManager urm = new UmcRoleManager();
		return urm.getDeleteRoleSql(roleIdList, dialect);
	}
	
	/**
	 * @Description: 获取多个角色的下级节点数量
	 * @param roleIds 角色ID列表
	 * @param appUnid 应用的标识
	 * @return Map 键为角色ID，对应的值为下级结点的数量
	 */
	@Deprecated
	public Map<String, String> getSubNodesCount(List<String> roleIds, String appUnid){
		// UIRoleTree calls this to decide whether a role node is a leaf.
		UmcRoleManager urm = new UmcRoleManager();
		return urm.getSubNodesCount(roleIds, appUnid);
	}
	
	/**
	 * 描述：通过角色的唯一标识查询角色信息
	 * @param unid 角色的唯一标识
	 * @return 数据库中查询对应角色所得到的数据
	 * @throws ManageException 自定义异常
	 */
	private String[][] searchResource(String unid) throws ManageException{
		// 转义单引号，防止SQL注入
		String sql = "SELECT * FROM "+Role.TABLE_NAME+" WHERE "+Role.PK_NAME+"='" + StringUtils.replace(unid, "'", "''") + "'";
		// The table and key column come from Role.TABLE_NAME and Role.PK_NAME. Single quotes in
		// the id are doubled, so x'y is sent as role_unid='x''y'.
		String[][] rs = null;
		
		try {
			initJdbcTemplate();
			rs = jt.queryForArray(sql);
		}catch(SQLException e) {
			String errorClue = "\u67e5\u8be2\u5931\u8d25\uff0c\u67e5\u8be2\u8bed\u53e5Sql:" + sql;
			log.error(errorClue,e);
			throw new ManageException(errorClue, e);
		}finally {
			// Runs on success and failure alike; a SQLException is logged and rethrown wrapped in
			// ManageException.
			recycleJdbcTemplate();
		}
		
		return rs;
	}

	/**
	 * 
	 * 描述：设置所查询资源属性
	 * @param rs 表示对数据库进行操作时所返回的结果
	 * @return 角色对象列表，无数据时为null
	 */
	public static List<Role> setBean(String[][] rs) {
		List<Role> roleList = null;
		
		// 无数据，则直接返回null
		if(rs == null || rs.length < 2){
			// Null or header-only input returns null rather than an empty list.
			return roleList;
		}

		// 字段名行
		String[] columnNames = rs[0];

		// 获取列index
		final int app_index = ArrayUtils.indexOf(columnNames, "role_belong_to_app");
		final int name_index = ArrayUtils.indexOf(columnNames, "role_name");
		final int nameSpell_index = ArrayUtils.indexOf(columnNames, "role_name_spell");
		// Each index is -1 when the header lacks that exact column name. The matching setter is
		// then skipped, leaving the Role default of null, 0 or false.
		final int unid_index = ArrayUtils.indexOf(columnNames, "role_unid");
		final int funid_index = ArrayUtils.indexOf(columnNames, "role_funid");
		final int type_index = ArrayUtils.indexOf(columnNames, "role_type");
		final int canCreate_index = ArrayUtils.indexOf(columnNames, "role_can_create");
		final int sort_index = ArrayUtils.indexOf(columnNames, "role_sort");
		
		// Row 0 is the header, so data starts at 1. For an rs of length 3, two Roles are built in
		// row order.
		for(int row=1; row<rs.length; row++){
			Role role = new Role();
			// 设置值
			if (unid_index >= 0) {
				role.setUnid(rs[row][unid_index]);
			}
			if (app_index >= 0) {
				role.setBelongToApp(rs[row][app_index]);
			}
			if (name_index >= 0) {
				role.setName(rs[row][name_index]);
			}
			if (nameSpell_index >= 0) {
				role.setNameSpell(rs[row][nameSpell_index]);
			}
			if (funid_index >= 0) {
				role.setFunid(rs[row][funid_index]);
			}
			if (sort_index >= 0) {
				// sort and canCreate arrive as strings and are converted through StringUtil before
				// being stored in the int and boolean fields.
				role.setSort(StringUtil.parseInt(rs[row][sort_index]));
			}
			if (type_index >= 0) {
				role.setType(rs[row][type_index]);
			}
			if (canCreate_index >= 0) {
				role.setCanCreate(StringUtil.parseBoolean(rs[row][canCreate_index]));
			}
			// Past the length check the loop body runs at least once. The list is therefore
			// created on the first row, and the method never returns null from this point.
			if(roleList == null){
				roleList = new ArrayList<Role>(); 
			}
			roleList.add(role);
		}
		
		return roleList;
	}
	
}
