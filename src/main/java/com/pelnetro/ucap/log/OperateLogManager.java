/*
 * Saves and deletes operation log rows in UCAP_OPERATE_LOG. The single-log doSave wraps its
 * argument in a list for the list version, which builds each INSERT with getInsertSql. When a log
 * has operation content, that INSERT gains a log_oper_content column with a ? placeholder, and the
 * content is bound as a blob through a prepared statement. Both list doSave and doDelete clear the
 * inherited isNew flag before initJdbcTemplate and release the template with recycleJdbcTemplate
 * in finally.
 */
package com.pelnetro.ucap.log;

import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <pre>
 * 业务名称：操作日志管理类
 * 功能说明：1、插入操作日志。
 * 			2、删除选定的操作日志。
 * </pre>
 */

public class OperateLogManager extends ABaseManager {
	public OperateLogManager() {
	}

	public OperateLogManager(JdbcTemplate jt) {
		this.jt = jt;
	}

	private static final Log LOG = LogFactory.getLog(OperateLogManager.class);

	/**
	 * 保存一条操作日志
	 * 
	 * @param operateLog
	 * @return boolean
	 * @throws ManageException
	 */
	public boolean doSave(OperateLog operateLog) throws ManageException {
		List<OperateLog> operateLogList = new ArrayList<OperateLog>();
		operateLogList.add(operateLog);
		return this.doSave(operateLogList);
	}

	/**
	 * 插入操作日志
	 * 
	 * @param operateLogList
	 * @return boolean
	 */
	public boolean doSave(List<OperateLog> operateLogList)
			throws ManageException {
		boolean result = false;
		this.isNew = false;
		/** INSERT语句 */
		String insertSql = "";
		try {
			initJdbcTemplate();
			// A null list or null element throws NullPointerException, and an empty list returns
			// false. insertSql keeps the last statement built, so the error log shows the one that
			// failed. Rows inserted before a failure stay, since this method calls no rollback.
			for (OperateLog operateLog : operateLogList) {
				insertSql = getInsertSql(operateLog);
				if (StringUtils.isNotEmpty(operateLog.getOperContent())) {
					List<String> blobList = new ArrayList<String>();
					blobList.add(operateLog.getOperContent());
					// The order matters: prepareStatement readies the SQL with its ? placeholder,
					// BeanManager.setBlob binds the content to it, and executeUpdate runs it.
					this.jt.prepareStatement(insertSql);
					BeanManager.setBlob(this.jt, blobList);
					this.jt.executeUpdate();
				} else {
					this.jt.execute(insertSql);
				}
				result = true;
			}
		} catch (SQLException e) {
			LOG.error("插入失败，插入语句sql：" + insertSql, e);
			throw new ManageException("插入失败，插入语句sql：" + insertSql, e);
		} finally {
			this.recycleJdbcTemplate();
		}
		return result;
	}

	/**
	 * 获取操作日志列表的INSERT语句
	 * 
	 * @param operateLogList
	 *            操作日志列表
	 * @return 插入语句
	 */
	@Deprecated
	public List<String> getInsertSql(List<OperateLog> operateLogList) {
		List<String> result = null;
		// Null or empty input returns null rather than an empty list, and null entries are
		// skipped.
		if (operateLogList == null || operateLogList.isEmpty()) {
			return result;
		}
		result = new ArrayList<String>();
		for (int i = 0; i < operateLogList.size(); i++) {
			if (operateLogList.get(i) != null) {
				result.add(this.getInsertSql(operateLogList.get(i)));
			}
		}
		return result;
	}

	/**
	 * 获取插入语句
	 * 
	 * @param operateLog
	 * @return 插入语句，有操作内容时以占位符写入
	 */
	@Deprecated
	public String getInsertSql(OperateLog operateLog) {
		String result = "INSERT INTO UCAP_OPERATE_LOG(log_unid,log_ip,log_time,log_user,log_dept,log_browser," +
				"log_os,log_belong_to_app,log_oper_object,log_oper_name,log_oper_result,log_oper_unid,log_user_type";
		// The column and its ? are added under the same isNotEmpty test that doSave uses, so the
		// placeholder is present exactly when a blob is bound there. Empty content leaves the
		// column out entirely.
		if (StringUtils.isNotEmpty(operateLog.getOperContent())) {
			result += ",log_oper_content";
		}
		result += ") values";
		result += "('" + sqlValue(operateLog.getUnid()) + "'";
		result += ",'" + sqlValue(operateLog.getIp()) + "'";
		result += ",'" + sqlValue(operateLog.getTime()) + "'";
		result += ",'" + sqlValue(operateLog.getUser()) + "'";
		result += ",'" + sqlValue(operateLog.getDept()) + "'";
		result += ",'" + sqlValue(operateLog.getBrowser()) + "'";
		result += ",'" + sqlValue(operateLog.getOs()) + "'";
		result += ",'" + sqlValue(operateLog.getBelongToApp()) + "'";
		result += ",'" + sqlValue(operateLog.getOperObject()) + "'";
		result += ",'" + sqlValue(operateLog.getOperName()) + "'";
		result += ",'" + sqlValue(operateLog.getOperResult()) + "'";
		result += ",'" + sqlValue(operateLog.getOperUnid()) + "'";
		result += ",'" + sqlValue(operateLog.getUserType()) + "'";
		if (StringUtils.isNotEmpty(operateLog.getOperContent())) {
			result += ",?";
		}
		result += ")";
		return result;
	}

	/**
	 * 删除操作日志
	 * 
	 * @param unids
	 * @return boolean
	 */
	public boolean doDelete(String[] unids) throws ManageException {
		boolean result = false;
		// With isNew cleared here, the commit and rollback below run only if initJdbcTemplate sets
		// it again.
		this.isNew = false;
		if (unids == null || unids.length < 1) {
			throw new ManageException("没有要删除的日志标识！");
		}
		String deleteSql = "DELETE from UCAP_OPERATE_LOG where log_unid='";
		try {
			initJdbcTemplate();
			// Null and blank ids are skipped, and each remaining id gets its own DELETE.
			for (int i = 0; i < unids.length; i++) {
				if (unids[i] != null && !unids[i].trim().equals("")) {
					String sql = deleteSql + sqlValue(unids[i]) + "'";
					jt.execute(sql);
				}
			}
			if (this.isNew) {
				jt.commit();
			}
			result = true;
		} catch (SQLException e) {
			if (this.isNew) {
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
	 * null becomes the text null, and escapeSql doubles single quotes.
	 */
	private static String sqlValue(Object value) {
		return StringEscapeUtils.escapeSql(String.valueOf(value));
	}
}
