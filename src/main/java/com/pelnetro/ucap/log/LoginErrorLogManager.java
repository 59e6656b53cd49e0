/*
 * Records and reads failed login attempts in UCAP_LOGIN_ERROR_LOG through the inherited
 * JdbcTemplate jt. Each method builds literal SQL from escaped, single-quoted values and runs it
 * after initJdbcTemplate, with recycleJdbcTemplate in a finally block. The insert and delete
 * commit or roll back only when the inherited isNew flag is set, and they wrap SQLException in
 * ManageException. The count query rethrows failures unchecked, while the last-time query only
 * logs them and returns an empty string.
 */
package com.pelnetro.ucap.log;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;

import java.sql.SQLException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <pre>
 * 业务名称：登录错误日志管理类
 * 功能说明：1、插入登录错误日志。
 * 			2、删除选定的登录错误日志。
 * </pre>
 */

public class LoginErrorLogManager extends ABaseManager {
	private static final Log log = LogFactory
			.getLog(LoginErrorLogManager.class);

	public LoginErrorLogManager() {
	}

	public LoginErrorLogManager(JdbcTemplate jt) {
		this.jt = jt;
	}

	/**
	 * 插入登录错误日志
	 * 
	 * @param lel
	 * @return boolean
	 */
	public boolean doSave(LoginErrorLog lel) throws ManageException {
		boolean result = false;
		// The column order must match the seven value fragments appended below, and each value
		// passes through sqlValue inside single quotes.
		String insertSql = "INSERT INTO UCAP_LOGIN_ERROR_LOG(log_unid,log_ip,log_time,log_user,log_dept,log_browser,log_os) values";
		insertSql += "('" + sqlValue(lel.getUnid()) + "'";
		insertSql += ",'" + sqlValue(lel.getIp()) + "'";
		insertSql += ",'" + sqlValue(lel.getTime()) + "'";
		insertSql += ",'" + sqlValue(lel.getUser()) + "'";
		insertSql += ",'" + sqlValue(lel.getDepts()) + "'";
		insertSql += ",'" + sqlValue(lel.getBrowser()) + "'";
		insertSql += ",'" + sqlValue(lel.getOs()) + "'";
		insertSql += ")";
		try {
			initJdbcTemplate();
			jt.execute(insertSql);
			if (isNew) {
				jt.commit();
			}
			result = true;
		} catch (SQLException e) {
			// On failure the statement is rolled back when isNew is set, logged with its full SQL
			// and rethrown as ManageException, so this method never returns false.
			if (isNew) {
				jt.rollback();
			}
			log.error("插入失败，插入语句sql：" + insertSql, e);
			throw new ManageException("插入失败，插入语句sql：" + insertSql, e);
		} finally {
			recycleJdbcTemplate();
		}
		return result;
	}

	/**
	 * 删除登录错误日志
	 * 
	 * @param unids
	 * @return boolean
	 */
	public boolean doDelete(String[] unids) throws ManageException {
		boolean result = false;
		// Null or empty arrays are rejected here, but blank ids are only skipped in the loop, so
		// an array holding only blanks deletes nothing and still returns true.
		if (unids == null || unids.length < 1) {
			throw new ManageException("要删除的日志标识为空！");
		}
		String deleteSql = "DELETE FROM UCAP_LOGIN_ERROR_LOG where log_unid='";
		try {
			initJdbcTemplate();
			// Each non-blank id gets its own DELETE, and the single commit runs only after every
			// id has run.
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
			log.error("删除失败，删除语句sql：" + deleteSql, e);
			throw new ManageException("删除失败，删除语句sql：" + deleteSql, e);
		} finally {
			recycleJdbcTemplate();
		}
		return result;
	}

	/**
	 * 根据用户标识获取错误次数
	 * 
	 * @param unid
	 * @return int
	 */
	public int getErrorCountByUserUnid(String unid) {
		int result = 0;
		// Counts every row for the user, with no limit on time.
		String sql = "SELECT COUNT(*) COUNT FROM UCAP_LOGIN_ERROR_LOG  WHERE log_user='"
				+ sqlValue(unid) + "'";
		this.initJdbcTemplate();
		try {
			// A SQLException is logged and rethrown unchecked, so a result of 0 means no errors.
			result = this.jt.queryForInt(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("出错sql：" + sql, e);
			throw new IllegalStateException("出错sql：" + sql, e);
		} finally {
			this.recycleJdbcTemplate();
		}
		return result;
	}

	/**
	 * 根据用户标识获取最后一次登录错误的时间
	 * 
	 * @param unid
	 * @return String
	 */
	public String getLastErrorTime(String unid) {
		String result = "";
		String sql = "SELECT  log_time FROM UCAP_LOGIN_ERROR_LOG  WHERE log_user='"
				+ sqlValue(unid) + "' ORDER BY log_time DESC";
		this.initJdbcTemplate();
		try {
			// Row 0 of queryForArray holds column names, the same layout translateArrayToLoginLog
			// in LoginLogManager relies on. With the descending sort, row 1 is the newest
			// log_time, and with only the header row the result stays empty.
			String resultAtt[][] = this.jt.queryForArray(sql);
			if (resultAtt.length > 1) {
				result = resultAtt[1][0];
			}
		} catch (SQLException e) {
			// Unlike getErrorCountByUserUnid, a failure here is only logged, so callers get an
			// empty string on error as well as on no rows.
			e.printStackTrace();
			log.error("出错sql：" + sql, e);
		} finally {
			this.recycleJdbcTemplate();
		}
		return result;
	}

	/**
	 * String.valueOf turns null into the text null, which is then stored. escapeSql doubles single
	 * quotes, so O'Brien becomes O''Brien inside the quoted literal.
	 */
	private static String sqlValue(Object value) {
		return StringEscapeUtils.escapeSql(String.valueOf(value));
	}
}
