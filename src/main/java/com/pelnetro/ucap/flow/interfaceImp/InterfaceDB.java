/*
 * Gives the workflow engine database access for one application. init takes the request, session
 * and application id from the argument map, and initJdbcTemplate uses them to pick the connection.
 * init must therefore come first. getKey exposes the identifier chosen in init.
 */
package com.pelnetro.ucap.flow.interfaceImp;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflowDBUtil;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * <p>流程数据库操作接口封装类</p>
 */
public class InterfaceDB extends ABaseManager implements IUcapWorkflowDBUtil {

    /**
     * <p>关键字</p>
     */
	private String key;

    /**
     * <p>用户session</p>
     */
	private Session session;

    /**
     * <p>应用ID</p>
     */
	private String appUnid;

    /**
     * <p>是否使用平台jt</p>
     */
	private boolean isUsePlatformJt = false;

	public void init(Object args) {
		HashMap map = (HashMap) args;
		UcapRequest request = (UcapRequest) map.get("request");

		if (request != null) {
			appUnid = request.getAttribute("belongToApp");
			session = request.getSession();
			session.setRequest(request);

			key = appUnid;
			// When the request carries no belongToApp, the session's application supplies the key.
			if (StringUtils.isEmpty(key) && session != null
					&& session.getApp() != null) {
				key = session.getApp().getPunid();
			}
		}

		if (map.containsKey("isUsePlatformJt")
				&& map.get("isUsePlatformJt") != null) {
			// The key becomes "ucapPlatform" whenever the flag is present, even if it is false,
			// while the connection choice follows the flag's value.
			isUsePlatformJt = (Boolean) map.get("isUsePlatformJt");
			key = "ucapPlatform";
		}
	}

	public String[][] executeQuery(String sql) {
		String[][] result = null;

		try {
			initJdbcTemplate();
			result = this.jt.queryForArray(sql);
		} catch (SQLException e) {
			// On a SQLException the error is printed and null is returned instead of a matrix.
			e.printStackTrace();
		} finally {
			recycleJdbcTemplate();
		}

		return result;
	}

	public int[] executeUpdate(String[] sql) {
		int[] iCount = null;

		try {
			initJdbcTemplate();
			// All statements run as one transaction: either every update commits or, on a
			// SQLException, all are rolled back and null is returned.
			this.jt.setAutoCommit(false);
			iCount = this.jt.batchUpdate(sql);
			this.jt.commit();
		} catch (SQLException e) {
			this.jt.rollback();
			e.printStackTrace();
		} finally {
			recycleJdbcTemplate();
		}
		return iCount;
	}

	protected void initJdbcTemplate() {
		// An existing template is reused as is. Otherwise the platform database is chosen first,
		// then the session's application when appUnid is empty, and then the explicit appUnid.
		if (jt != null)
			return;

		this.isNew = false;
		if (jt == null) {
			if (isUsePlatformJt) {
				jt = JDBCTool.getPlatformDBTool();
			} else if (StringUtils.isEmpty(appUnid)) {
				jt = JDBCTool.getAppDBTool(session);
			} else {
				jt = JDBCTool.getAppDBTool(appUnid);
			}

			jt.open();
			this.isNew = true;
		}
	}

	public void executeBlob(String sql, int index, InputStream is, int length) {
		try {
			initJdbcTemplate();
			jt.setAutoCommit(false);

			jt.prepareStatement(sql);
			// 设置lob字段
			jt.setBinaryStream(index, is, length);
			jt.executeUpdate();

			jt.commit();
		} catch (SQLException e) {
			// Unlike the other methods, a failure here is rolled back and rethrown as an unchecked
			// RuntimeException.
			jt.rollback();
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			recycleJdbcTemplate();
		}
	}

	public String getKey() {
		return key;
	}

	public Session getSession() {
		return session;
	}

}
