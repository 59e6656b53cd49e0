/*
 * Static JDBC helpers that close result sets and statements while only logging close errors, read
 * a column value as a normalized Java type, resolve a column's display name, check batch-update
 * support, and probe the catalog for a ucap_temp column in a table. The class keeps no state
 * beyond a logger and that column name, and isExistTemp reuses closeResultSet to release each
 * metadata result set it opens.
 */
package com.pelnetro.ucap.jdbc.util;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JDBC操作的通用工具方法
 */
public final class JdbcUtils {

	private static final Log LOG = LogFactory.getLog(JdbcUtils.class);

	/**
	 * 临时字段名，与DBTableStructure.tempFieldName一致
	 */
	private static final String TEMP_FIELD_NAME = "ucap_temp";

	private JdbcUtils() {

	}

	/**
	 * 关闭结果集，忽略关闭时的异常
	 */
	public static void closeResultSet(ResultSet rs) {
		// Null is accepted so callers can close from a finally block without checking first.
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException ex) {
				// The exception is logged at debug and not rethrown, so a failed close never hides
				// the caller's own exception.
				LOG.debug("关闭ResultSet出错", ex);
			}
		}
	}

	/**
	 * 关闭语句对象，忽略关闭时的异常
	 */
	public static void closeStatement(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException ex) {
				LOG.debug("关闭Statement出错", ex);
			}
		}
	}

	/**
	 * 取结果集当前行指定列（从1开始）的值，Blob（二进制流存入的文本）与Clob取为String，
	 * 日期列在元数据声明为Timestamp时取为Timestamp
	 */
	public static Object getResultSetValue(ResultSet rs, int index) throws SQLException {
		Object obj = rs.getObject(index);
		// The checks run in order and the first match wins. A SQL NULL gives a null obj, matches
		// no branch and is returned as null. Bytes are decoded with the platform default charset.
		if (obj instanceof Blob || obj instanceof byte[]) {
			obj = new String(rs.getBytes(index));
		} else if (obj instanceof Clob) {
			obj = rs.getString(index);
		} else if (obj != null && obj.getClass().getName().startsWith("oracle.sql.TIMESTAMP")) {
			obj = rs.getTimestamp(index);
		} else if (obj != null && obj.getClass().getName().startsWith("oracle.sql.DATE")) {
			// The column's declared class decides whether the time of day is kept (Timestamp) or
			// dropped (Date).
			String metaDataClassName = rs.getMetaData().getColumnClassName(index);
			if ("java.sql.Timestamp".equals(metaDataClassName)
					|| "oracle.sql.TIMESTAMP".equals(metaDataClassName)) {
				obj = rs.getTimestamp(index);
			} else {
				obj = rs.getDate(index);
			}
		} else if (obj instanceof java.sql.Date) {
			if ("java.sql.Timestamp".equals(rs.getMetaData().getColumnClassName(index))) {
				obj = rs.getTimestamp(index);
			}
		}
		return obj;
	}

	/**
	 * 取列名：优先取列的别名（label），为空时取列名
	 */
	public static String lookupColumnName(ResultSetMetaData resultSetMetaData, int columnIndex)
			throws SQLException {
		String name = resultSetMetaData.getColumnLabel(columnIndex);
		// An empty or null label falls back to the plain column name; with SELECT a AS b the label
		// is b.
		if (name == null || name.length() < 1) {
			name = resultSetMetaData.getColumnName(columnIndex);
		}
		return name;
	}

	/**
	 * 判断数据库连接是否支持批量更新，出错时视为不支持
	 */
	public static boolean supportsBatchUpdates(Connection con) {
		// A SQLException and null metadata both give false.
		try {
			DatabaseMetaData dbmd = con.getMetaData();
			if (dbmd != null) {
				return dbmd.supportsBatchUpdates();
			}
		} catch (SQLException ex) {
			LOG.debug("无法判断JDBC驱动是否支持批量更新", ex);
		}
		return false;
	}

	/**
	 * 判断表中是否已存在临时字段ucap_temp（通过数据库元数据查询，表不存在时返回false）
	 *
	 * @param jt 已打开连接的JdbcTemplate
	 * @param tableName 表名
	 */
	public static boolean isExistTemp(JdbcTemplate jt, String tableName) throws SQLException {
		if (jt == null || jt.getConnection() == null || StringUtils.isEmpty(tableName)) {
			return false;
		}
		Connection con = jt.getConnection();
		DatabaseMetaData dbmd = con.getMetaData();
		// The escape string makes _ and % literal in the table-name pattern: with escape \ the
		// name USER_INFO becomes USER\_INFO.
		String escape = dbmd.getSearchStringEscape();
		// The catalog stores names in its own case, so the name is tried as given, upper and lower.
		String[] names = new String[] { tableName, tableName.toUpperCase(), tableName.toLowerCase() };
		for (int i = 0; i < names.length; i++) {
			// A spelling equal to the one just before it is skipped. For T_A the upper-case form
			// repeats, so only T_A and t_a are queried.
			if (i > 0 && names[i].equals(names[i - 1])) {
				continue;
			}
			String pattern = names[i];
			if (StringUtils.isNotEmpty(escape)) {
				pattern = StringUtils.replace(StringUtils.replace(pattern, "_", escape + "_"), "%", escape + "%");
			}
			ResultSet rs = null;
			try {
				rs = dbmd.getColumns(con.getCatalog(), null, pattern, null);
				boolean tableFound = false;
				while (rs.next()) {
					tableFound = true;
					if (TEMP_FIELD_NAME.equalsIgnoreCase(rs.getString("COLUMN_NAME"))) {
						return true;
					}
				}
				// Any row means the table exists under this spelling, so a missing ucap_temp
				// column answers false without trying the other spellings.
				if (tableFound) {
					return false;
				}
			} finally {
				closeResultSet(rs);
			}
		}
		return false;
	}
}
