/*
 * Reads data roles from UCAP_DATA_ROLE and looks up related ids in the view-role, user and
 * department tables. Each lookup builds an SQL string with single quotes doubled and runs it
 * through the inherited JdbcTemplate. Each query gives a String[][] whose row 0 holds column names
 * and whose later rows hold values, and translateArrayToList turns such a grid into DataRole
 * beans. Every query sits between initJdbcTemplate and a recycleJdbcTemplate in finally, so
 * recycling also happens when the query throws. The role lookups wrap SQLException in
 * ManageException with the failing SQL, while the two lower-id methods only log failures.
 */
package com.pelnetro.ucap.platform.cache.datarole;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.dept.DeptManager;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Title:数据角色管理类
 * </p>
 */
public class DataRoleManager extends ABaseManager {
	private static final Log LOG = LogFactory.getLog(DeptManager.class);
	private static final String UCAP_DATA_ROLE="UCAP_DATA_ROLE";
	/**
	 * 数据角色管理类
	 * @param jt
	 */
	public DataRoleManager(JdbcTemplate jt) {
		super.jt=jt;
	}
	
	/**
	 * 数据角色管理类
	 */
	public DataRoleManager() {
		super();
	}

	public Object doFindByUnid(String unid) throws ManageException {
		 DataRole datarole = null;
		 // Quotes in unid are doubled so the value stays inside the SQL literal; null is returned
		 // when nothing matches, and only the first row is used if several share the unid.
		 String sql = new StringBuilder("SELECT * FROM ")
				.append(UCAP_DATA_ROLE).append(" WHERE dr_unid = '")
				.append(StringUtils.replace(unid, "'", "''")).append("'").toString();
		try {
			super.initJdbcTemplate();
			String[][] rs = super.jt.queryForArray(sql);
			List<DataRole> list = this.translateArrayToList(rs);
			if (list!=null&&!list.isEmpty()) {
				datarole=list.get(0);
			}
		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException(new StringBuilder("错误sql：").append(sql).toString(), e);
		}finally{
			super.recycleJdbcTemplate();
		}
		return datarole;
	}

	public List<DataRole> doFind() throws ManageException {
		List<DataRole> list = new ArrayList<DataRole>();
		String sql = new StringBuilder("SELECT * FROM ")
				.append(UCAP_DATA_ROLE).toString();
		try {
			super.initJdbcTemplate();
			String[][] rs = super.jt.queryForArray(sql);
			// The list is null rather than empty when the table has no rows, because
			// translateArrayToList returns null for a header-only grid.
			list = this.translateArrayToList(rs);
		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException(new StringBuilder("错误sql：").append(sql).toString(), e);
		}finally{
			super.recycleJdbcTemplate();
		}
		return list;
	}

	/**
	 * Maps each data row after the header to a DataRole by finding the six columns by name in row
	 * 0; a column missing from the header gives index -1 and an ArrayIndexOutOfBoundsException. A
	 * null grid or a header-only grid gives null, not an empty list.
	 */
	public List<DataRole> translateArrayToList(String[][] rs) {
		List<DataRole> list = null;
		if (rs != null && rs.length > 1) {
			list = new ArrayList<DataRole>();
			for (int i = 1; i < rs.length; i++) {
				DataRole datarole = new DataRole();
				datarole.setUnid(rs[i][ArrayUtils.indexOf(rs[0], "dr_unid")]);
				datarole.setName(rs[i][ArrayUtils.indexOf(rs[0], "dr_name")]);
				datarole.setIdentify(rs[i][ArrayUtils.indexOf(rs[0], "dr_identify")]);
				datarole.setInteraction(rs[i][ArrayUtils.indexOf(rs[0], "dr_interaction")]);
				datarole.setEnable(rs[i][ArrayUtils.indexOf(rs[0], "dr_enable")]);
				datarole.setSort(rs[i][ArrayUtils.indexOf(rs[0], "dr_sort")]);
				list.add(datarole);
			}
			return list;
		} else {
			return list;
		}

	}

	
	public DataRole getDataRoleByIndentify(String identify) throws ManageException{
		DataRole datarole=null;
		// An empty or null identify returns null without touching the database.
		if(StringUtils.isEmpty(identify)){
			return datarole;
		}
		String selectSql = new StringBuilder(
				"select * from ").append(UCAP_DATA_ROLE).append(" where dr_identify='")
				.append(StringUtils.replace(identify, "'", "''")).append("'").toString();
		try {
			super.initJdbcTemplate();
			String[][] rs = super.jt.queryForArray(selectSql);
			List<DataRole> list=this.translateArrayToList(rs);
			if(list!=null && !list.isEmpty()){
				datarole=list.get(0);
			}
		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException(new StringBuilder("错误sql：").append(selectSql).toString(), e);
		}finally{
			super.recycleJdbcTemplate();
		}
		return datarole;
	}
	
	/**
	 * 获取用户角色方案
	 * @param userIds 用户id，逗号分隔
	 * @param viewId view的标识
	 * @return 当前用户角色方案
	 * @throws ManageException 异常
	 */
	public String getIdentify(String userIds,String viewId) throws ManageException  {
		String identify ="";
		if(StringUtils.isEmpty(userIds)){
			return identify;
		}
		// For userIds "a,b" the split gives two ids, which StringUtil.toString turns into the text
		// placed inside IN (...).
		String[] userId=userIds.split(",");
		String sqlUserId=StringUtil.toString(userId, true);
		// Rows for any of the users and rows with no user both qualify; sorting vdr_userid
		// descending ranks a non-empty user id above the empty string, while where NULL rows fall
		// depends on the database.
		String selectSql = new StringBuilder(
				"select  vdr_roleid  from   ucap_view_data_role   where   vdr_viewid='").append(StringUtils.replace(viewId, "'", "''"))
				.append("'  and  (vdr_userid in (").append(sqlUserId)
				.append(") or vdr_userid is null or vdr_userid='') order by vdr_userid desc").toString();
		try {
			super.initJdbcTemplate();
			String[][] rs = super.jt.queryForArray(selectSql);
			// Row 0 is the header, so rs[1][0] is the vdr_roleid of the top-ranked row; with no
			// match the empty string is returned.
			if(rs.length>1){
				identify=rs[1][0];
			}
		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException(new StringBuilder("错误sql：").append(selectSql).toString(), e);
		}finally{
			super.recycleJdbcTemplate();
		}
		return identify;
	}
	
	/**
	 * 通过领导的用户Id 找到 其分管的用户ids
	 * @param userId String
	 * @return String
	 */
	public String getUserLowerIds(String userId){
		String userIds="";
        // LIKE with % on both sides matches any USER_LEADERS value that contains userId as a
        // substring.
        String selectSql=   new StringBuilder("select  USER_UNID   from  UCAP_USER   where   USER_LEADERS  like   '%").append(StringUtils.replace(userId, "'", "''")).append("%'").toString(); 
		try {
			super.initJdbcTemplate();
			String[][] rs = super.jt.queryForArray(selectSql);
			// Joins USER_UNID values with commas in row order, e.g. data rows u1 and u2 give
			// "u1,u2".
			if(rs.length>1){
				for(int i=1;i<rs.length;i++){
					if(i==1){
						userIds=new StringBuilder(String.valueOf(userIds)).append(rs[i][0]).toString();
					}else{
						userIds=new StringBuilder(String.valueOf(userIds)).append(",").append(rs[i][0]).toString();
					}
				}
			}
		} catch (Exception e) {
			LOG.error(e);
		}finally{
			super.recycleJdbcTemplate();
		}
		return userIds;
	}
	
	/**
	 * 通过领导的部门Ids 找到 其分管的部门ids
	 * @param deptIds String
	 * @return String
	 */
	public String getUserLowerDeptIds(String deptIds){
		String dept="";
		// Only the empty string returns early; a null argument reaches split outside the try and
		// throws NullPointerException.
		if("".equals(deptIds)){
			return dept;
		}
		String[] deptIdString=deptIds.split(",");
		String whereSql="";
		// For "d1,d2" this builds DEPT_BELONGTO='d1' or DEPT_BELONGTO='d2', so departments
		// belonging to any given id match.
		for(int i=0;i<deptIdString.length;i++){
			if(i==0){
				whereSql=new StringBuilder(String.valueOf(whereSql)).append("  DEPT_BELONGTO='").append(StringUtils.replace(deptIdString[i], "'", "''")).append("'  ").toString();
			}else{
				whereSql=new StringBuilder(String.valueOf(whereSql)).append("  or  DEPT_BELONGTO='").append(StringUtils.replace(deptIdString[i], "'", "''")).append("'  ").toString();
			}
		}
		if(whereSql!=""){
			whereSql=new StringBuilder("  where  ").append(whereSql).toString();
		}
       String selectSql=  new StringBuilder("select  DEPT_UNID   from  UCAP_DEPT   ").append(whereSql).toString(); 
		try {
			super.initJdbcTemplate();
			String[][] rs = super.jt.queryForArray(selectSql);
			if(rs.length>1){
				for(int i=1;i<rs.length;i++){
					if(i==1){
						dept=new StringBuilder(String.valueOf(dept)).append(rs[i][0]).toString();
					}else{
						dept=new StringBuilder(String.valueOf(dept)).append(",").append(rs[i][0]).toString();
					}
				}
			}
		} catch (Exception e) {
			LOG.error(e);
		}finally{
			super.recycleJdbcTemplate();
		}
		return dept;
	}

}
