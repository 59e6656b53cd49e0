/*
 * Restores defaults for the current application by collecting delete statements for the selected
 * kinds of customisation and running them in one transaction. recoverAction splits the type list
 * and asks PortalManager and SchemeManager for delete SQL for the session's portal and scheme. The
 * database is only touched if at least one statement was produced. After a commit that removed a
 * scheme, the application's scheme is loaded again into the session so later work sees the
 * default.
 */
package com.pelnetro.ucap.ui.recover;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.scheme.Portal;
import com.pelnetro.ucap.platform.authorized.scheme.PortalManager;
import com.pelnetro.ucap.platform.authorized.scheme.Scheme;
import com.pelnetro.ucap.platform.authorized.scheme.SchemeManager;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <strong>文件说明</strong><br>
 * 注意：sql基线修复类
 * <br><br>
 */
public class RecoverManager extends ABaseManager {
	private final static Log log = LogFactory.getLog(RecoverManager.class);

	public RecoverManager(JdbcTemplate jt) {
		this.jt = jt;
	}

	public RecoverManager() {
	}

	/**
	 * Returns true when there was nothing to delete or every statement committed, and false if the
	 * portal lookup, the batch or the scheme reload fails. Example: recoverType "1,4" with
	 * separator "," queues the portal and the scheme deletes. Codes other than "1" and "4" queue
	 * nothing.
	 */
	public boolean recoverAction(String recoverType, String fvs_sp, Session session) {
		String[] type = StringUtils.split(recoverType, fvs_sp);
		List<String> sqlList = new ArrayList<String>();
		boolean isReSetScheme = false;
		for (int i = 0; i < type.length; i++) {
			// A failed portal lookup aborts the whole recovery, and nothing has been executed yet
			// at that point.
			if (type[i].equals("1")) {
				PortalManager pm = new PortalManager();
				try {
					Portal portal = pm.getPortalByAppUnid(session.getApp().getUnid(), session, null);
					String sql = pm.getDeleteSql(portal, session);
					if (StringUtils.isNotEmpty(sql)) {
						sqlList.add(sql);
					}
				} catch (ManageException e) {
					log.error("恢复默认失败，门户处理异常", e);
					return false;
				}
			} else if (type[i].equals("2")) {

			} else if (type[i].equals("3")) {

			} else if (type[i].equals("4")) {
				SchemeManager sm = new SchemeManager();
				Scheme scheme = session.getScheme();
				String sql = sm.getDeleteSql(scheme, session);
				if (StringUtils.isNotEmpty(sql)) {
					sqlList.add(sql);
					// Set only when scheme SQL was actually queued, so the reload after the commit
					// runs only if the scheme was deleted.
					isReSetScheme = true;
				}
			}
		}
		// An empty list returns early without opening a connection.
		if (sqlList.size() == 0)
			return true;
		try {
			initJdbcTemplate();
			// With autocommit off, the queued deletes commit or roll back together.
			jt.setAutoCommit(false);
			jt.batchUpdate(sqlList);
			jt.commit();

			// 如果删除了方案的话，重新设置一次方案
			if (isReSetScheme) {
				SchemeManager sm = new SchemeManager();
				Scheme newScheme = null;
				try {
					newScheme = sm.getSchemeByAppId(session.getApp().getUnid(), session);
				} catch (ManageException e) {
					log.error("恢复默认后重新设置方案失败", e);
					// False is returned here although the deletes have already committed, and the
					// session keeps its old scheme.
					return false;
				}
				session.setScheme(newScheme);
			}

		} catch (SQLException e) {
			jt.rollback();
			log.error("恢复默认失败，语句Sql:" + sqlList.toString(), e);
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every path after initJdbcTemplate, including the early return inside the
			// try.
			recycleJdbcTemplate();
		}
		return true;
	}
}
