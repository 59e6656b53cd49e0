/*
 * Deletes the units listed in the request, together with their departments and the users of those
 * departments, in one transaction on the platform database. execute splits the comma-separated
 * unitUnid value and collects department ids through the recursive getDeptUnid. getDelSql turns
 * each id into a DELETE statement, and all statements then run in one batch followed by a commit.
 * Any exception rolls the transaction back. The method returns null on success and the string
 * "false" on failure.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DelUserCascadeAction implements IUcapAction {
	// 日志
	private static final Log LOG = LogFactory.getLog(DelUserCascadeAction.class);

	@Override
	public Object execute(UcapRequest request) throws ActionException {
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		String flag="true";
		// 存放删除的sql语
		List<String> delSql = new ArrayList<>();
		// 存放删除的部门
		List<String> dept = new ArrayList<>();
		try {
			jt.open();
			// With auto-commit off, the batch is either committed as a whole or rolled back in the
			// catch block.
			jt.setAutoCommit(false);// 设置为非自动提交
			JSONObject jsonD = JsonUtil.readJsonFromRequest(request);
			//获取单位的unid
			String unitUnid = jsonD.getString("unitUnid");
			// For example, "a,b" yields two unit ids and two unit DELETE statements.
			List<String> unitList = Arrays.asList(unitUnid.split(","));
			//删除单位的sql语句
			delSql.addAll(getDelSql("ucap_unit","unit_unid",unitList));
			// The dept list is shared across all units, so deptList for a later unit still holds
			// the departments found for earlier units, and their statements are generated again.
			for (int i = 0; i < unitList.size(); i++) {
				String unid = unitList.get(i);
				String sql = "SELECT dept_unid,dept_belongto FROM UCAP_DEPT WHERE dept_belong_to_unit='"+escapeSql(unid)+"'";
				// 根据单位unid查询部门
				List<String> deptList = getDeptUnid(sql, jt, dept);
				// 存放删除部门的sql脚本
				delSql.addAll(getDelSql("ucap_dept","dept_unid",deptList));
				// 存放删除用户的sql脚本
				delSql.addAll(getDelSql("ucap_user","user_depts",deptList));
			}
			jt.batchUpdate(delSql);
			jt.commit();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			jt.rollback();
			flag = "false";
			LOG.error(e);
			return flag;
		} finally {
			if (jt != null) {
				jt.close();
			}
		}
	}

	// 获取部门unid
	public List<String> getDeptUnid(String sql, JdbcTemplate jt, List<String> dept) {
		try {
			String[][] deptUnidArr = jt.queryForArray(sql);
			// 首行为列名，有数据行时逐行处理并递归查询下级部门
			if (deptUnidArr != null && deptUnidArr.length > 1) {
				for (int i = 1; i < deptUnidArr.length; i++) {
					// Column 0 is dept_unid and column 1 is dept_belongto, matching the SELECT
					// order.
					String deptUnid = deptUnidArr[i][0];
					String belongTo = deptUnidArr[i][1];
					dept.add(deptUnid);
					// Only a department with a non-empty dept_belongto triggers a query for rows
					// whose dept_belongto equals its id. The recursion stops when a query returns
					// only the header row.
					if (belongTo != null && StringUtils.isNotEmpty(belongTo)) {
						String subSql = "SELECT dept_unid,dept_belongto FROM UCAP_DEPT WHERE dept_belongto='"+escapeSql(deptUnid)+"'";
						getDeptUnid(subSql, jt, dept);
					}
				}
				return dept;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// The SQLException is rethrown unchecked, so execute's catch block rolls back the
			// whole transaction.
			throw new RuntimeException(e);
		}
		return dept;
	}

	//生成删除的sql脚本
	public List<String> getDelSql(String tabName,String fk,List<String> unids) {
		List<String> delSqlList = new ArrayList<>();
		for (int i = 0; i < unids.size(); i++) {
			// One statement is built per id. For ids x and y with ucap_user and user_depts, this
			// yields DELETE FROM ucap_user WHERE user_depts IN  ('x') and the same statement for
			// y.
			String delSql = "DELETE FROM "+tabName+" WHERE "+fk+" IN "+" ('" + escapeSql(unids.get(i)) + "')";
			delSqlList.add(delSql);
		}
		return delSqlList;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote, so a'b becomes a''b inside the quoted literal; null is
		// returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
