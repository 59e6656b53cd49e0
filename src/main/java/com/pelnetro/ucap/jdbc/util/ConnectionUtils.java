/*
 * Static helpers that open connections from a Proxool pool alias or from a DataSource, and that
 * commit, roll back or close them. Each helper catches SQLException, logs it and carries on.
 * getConnection therefore signals failure by returning null, and the other helpers by doing
 * nothing, so callers must check for null. The static block loads the Proxool driver once when the
 * class loads, so that DriverManager can resolve proxool URLs.
 */
package com.pelnetro.ucap.jdbc.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.logicalcobwebs.proxool.ProxoolFacade;

/**
 * 数据库连接的获取、提交、回滚与关闭<br>
 * 连接取自Proxool连接池（按别名），或取自DataSource；出错时只记录日志，不抛出异常
 */
public class ConnectionUtils {

	private static final Log LOG = LogFactory.getLog(ConnectionUtils.class);

	/**
	 * 平台默认数据库连接池别名
	 */
	private static final String PLATFORM_ALIAS = "proxool";

	/**
	 * Proxool驱动的URL前缀
	 */
	private static final String PROXOOL_PREFIX = "proxool.";

	static {
		try {
			// A missing driver is only logged, not rethrown, so the class still loads.
			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
		} catch (ClassNotFoundException e) {
			LOG.error("无法加载Proxool驱动", e);
		}
	}

	/**
	 * 按连接池别名取得连接，别名对应的连接池未注册时（如应用未配置独立数据库）使用平台连接池proxool
	 *
	 * @param poolAlias 连接池别名
	 * @return 数据库连接，失败时返回null
	 */
	public static Connection getConnection(String poolAlias) {
		String alias = poolAlias;
		// A null or unregistered alias falls back to the platform pool, e.g. "app1" with no
		// registered pool opens "proxool.proxool".
		if (alias == null || !Arrays.asList(ProxoolFacade.getAliases()).contains(alias)) {
			LOG.debug("连接池" + alias + "未注册，使用平台连接池" + PLATFORM_ALIAS);
			alias = PLATFORM_ALIAS;
		}
		try {
			return DriverManager.getConnection(PROXOOL_PREFIX + alias);
		} catch (SQLException e) {
			LOG.error("无法从连接池" + alias + "获取数据库连接", e);
		}
		return null;
	}

	/**
	 * 从DataSource取得连接
	 *
	 * @return 数据库连接，失败时返回null
	 */
	public static Connection getConnection(DataSource ds) {
		if (ds == null) {
			LOG.error("DataSource为空，无法获取数据库连接");
			return null;
		}
		try {
			return ds.getConnection();
		} catch (SQLException e) {
			LOG.error("无法从DataSource获取数据库连接", e);
		}
		return null;
	}

	/**
	 * 关闭连接（归还连接池）
	 */
	public static void closeConnection(Connection con) {
		if (con != null) {
			try {
				con.close();
			} catch (SQLException e) {
				LOG.error("关闭数据库连接出错", e);
			}
		}
	}

	/**
	 * 提交事务
	 */
	public static void commit(Connection con) {
		if (con != null) {
			try {
				// Commit and rollback do nothing for a null connection, and a failure is only
				// logged, so the caller receives no exception.
				con.commit();
			} catch (SQLException e) {
				LOG.error("提交事务出错", e);
			}
		}
	}

	/**
	 * 回滚事务
	 */
	public static void rollbackConnection(Connection con) {
		if (con != null) {
			try {
				con.rollback();
			} catch (SQLException e) {
				LOG.error("回滚事务出错", e);
			}
		}
	}
}
