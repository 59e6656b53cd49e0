/*
 * Writes, deletes and reads login records in UCAP_LOGIN_LOG through the inherited JdbcTemplate jt.
 * The insert and delete build literal SQL from escaped values, run it between initJdbcTemplate and
 * recycleJdbcTemplate, and wrap SQLException in ManageException. getLastLoginLog sorts a user's
 * rows by log_time and lets a database-specific Dialect limit the query. It then maps the first
 * data row to a LoginLog through translateArrayToLoginLog, which finds each field by column name
 * rather than by position.
 */
package com.pelnetro.ucap.log;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;

import java.sql.SQLException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 业务名称：登录日志管理类
 * 功能说明：1、插入登录日志。
 * 			2、删除选定的登录日志。
 */

public class LoginLogManager extends ABaseManager {
	public LoginLogManager() {
	}

	public LoginLogManager(JdbcTemplate jt) {
		this.jt = jt;
	}

	private static final Log LOG = LogFactory.getLog(LoginLogManager.class);

	/**
	 * 插入登录日志
	 * 
	 * @param log
	 * @return boolean
	 */
	public boolean doSave(LoginLog log) throws ManageException {
		boolean result = false;
		// Eleven columns, matched in order by the eleven value fragments appended below.
		String insertSql = "INSERT INTO UCAP_LOGIN_LOG(log_unid,log_ip,log_time,log_user,log_dept,log_browser,log_os,log_machine,log_belong_to_app,log_result,log_user_type) values";
		insertSql += "('" + sqlValue(log.getUnid()) + "'";
		insertSql += ",'" + sqlValue(log.getIp()) + "'";
		insertSql += ",'" + sqlValue(log.getTime()) + "'";
		insertSql += ",'" + sqlValue(log.getUser()) + "'";
		insertSql += ",'" + sqlValue(log.getDept()) + "'";
		insertSql += ",'" + sqlValue(log.getBrowser()) + "'";
		insertSql += ",'" + sqlValue(log.getOs()) + "'";
		insertSql += ",'" + sqlValue(log.getMachine()) + "'";
		insertSql += ",'" + sqlValue(log.getBelongToApp()) + "'";
		insertSql += ",'" + sqlValue(log.getResult()) + "'";
		insertSql += ",'" + sqlValue(log.getUserType()) + "'";
		insertSql += ")";
		// Unlike doDelete, this path makes no commit or rollback call on isNew, so whether the row
		// persists depends on how jt handles transactions.
		try {
			initJdbcTemplate();
			jt.execute(insertSql);
			result = true;
		} catch (SQLException e) {
			LOG.error("插入失败，插入语句sql：" + insertSql, e);
			throw new ManageException("插入失败，插入语句sql：" + insertSql, e);
		} finally {
			recycleJdbcTemplate();
		}
		return result;
	}

	/**
	 * 删除登录日志
	 * 
	 * @param unids
	 * @return boolean
	 */
	public boolean doDelete(String[] unids) throws ManageException {
		boolean result = false;
		if (unids == null || unids.length < 1) {
			throw new ManageException("没有要删除的日志标识！");
		}
		String deleteSql = "DELETE from UCAP_LOGIN_LOG where log_unid='";
		try {
			initJdbcTemplate();
			// Null and blank ids are skipped, each remaining id gets its own DELETE, and the
			// commit runs only after all of them.
			for (int i = 0; i < unids.length; i++) {
				if (unids[i] != null && !unids[i].trim().equals("")) {
					String sql = deleteSql + sqlValue(unids[i]) + "'";
					jt.execute(sql);
				}
			}
			if (isNew) {
				jt.commit();
			}
			result = true;
		} catch (SQLException e) {
			if (isNew) {
				jt.rollback();
			}
			LOG.error("删除失败，删除语句sql：" + deleteSql, e);
			throw new ManageException("删除失败，删除语句sql：" + deleteSql, e);
		} finally {
			recycleJdbcTemplate();
		}
		return result;
	}

	/**
	 * 根据 userId 获取 最后一次登录日志
	 */

	public LoginLog getLastLoginLog(String userId) throws ManageException {
		LoginLog result = null;

		String selectSql = "SELECT * FROM UCAP_LOGIN_LOG WHERE log_user='"
				+ sqlValue(userId) + "'";
		selectSql += " order by log_time desc";

		String[][] rs = null;

		try {

			initJdbcTemplate();
			// The Dialect is looked up from jt's database type, and it rewrites the sorted query
			// with a row limit before the query runs.
			Dialect dialect = DialectFactory.getDialect(this.jt.getDbType());

			selectSql = dialect.getLimitString(selectSql, 1, 1);

			rs = this.jt.queryForArray(selectSql);

			// Returns null when the user has no login rows.
			result = translateArrayToLoginLog(rs);

		} catch (SQLException e) {
			LOG.error("删除失败，删除语句sql：" + selectSql, e);
			throw new ManageException("删除失败，删除语句sql：" + selectSql, e);
		} finally {
			recycleJdbcTemplate();
		}

		return result;
	}

	/**
	 * 转换数据库查询结果为登录日志对象
	 * 
	 * @param rs
	 *            数据库查询结果，第一行为列名
	 * @return 登录日志对象
	 */
	private LoginLog translateArrayToLoginLog(String[][] rs) {
		LoginLog result = null;
		// rs[0] holds column names and rs[1] the newest row, so the column order in the table
		// doesn't matter. A header name that is missing or differs in case makes
		// ArrayUtils.indexOf return -1, which throws ArrayIndexOutOfBoundsException.
		if (rs != null && rs.length > 1) {
			result = new LoginLog();
			result.setUnid(rs[1][ArrayUtils.indexOf(rs[0], "log_unid")]); // 日志标识
			result.setIp(rs[1][ArrayUtils.indexOf(rs[0], "log_ip")]); // IP
			result.setTime(rs[1][ArrayUtils.indexOf(rs[0], "log_time")]); // 登录时间
			result.setUser(rs[1][ArrayUtils.indexOf(rs[0], "log_user")]); // 登录用户
			result.setDept(rs[1][ArrayUtils.indexOf(rs[0], "log_dept")]); // 登录用户所属部门
			result.setBrowser(rs[1][ArrayUtils.indexOf(rs[0], "log_browser")]); // 浏览器类型
			result.setOs(rs[1][ArrayUtils.indexOf(rs[0], "log_os")]); // 操作系统版本
			result.setMachine(rs[1][ArrayUtils.indexOf(rs[0], "log_machine")]); // 客户端机器名
			result.setBelongToApp(rs[1][ArrayUtils
					.indexOf(rs[0], "log_belong_to_app")]); // 所属应用
			result.setResult(rs[1][ArrayUtils.indexOf(rs[0], "log_result")]); // 登录结果
			result.setUserType(rs[1][ArrayUtils.indexOf(rs[0], "log_user_type")]); // 用户类型
		}
		return result;
	}

	/**
	 * Same as in LoginErrorLogManager: null becomes the text null and single quotes are doubled.
	 */
	private static String sqlValue(Object value) {
		return StringEscapeUtils.escapeSql(String.valueOf(value));
	}
}
