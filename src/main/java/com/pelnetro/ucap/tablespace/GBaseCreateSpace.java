/*
 * Creates a GBase database plus a login user granted all rights on it, and reports the outcome as
 * an int code. createTableSpace loads the driver, opens a connection with the administrator
 * credentials and hands a Statement to execGetSql. execGetSql first checks INFORMATION_SCHEMA for
 * an existing schema, then for an existing grantee, and only then runs the three DDL statements.
 * Codes are 0 on any error, 1 on success, 2 when the schema exists and 3 when the user exists; the
 * path, size and growth arguments are accepted but appear in no statement.
 */
package com.pelnetro.ucap.tablespace;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * GBase 创建表空间实现类
 */
public class GBaseCreateSpace implements ITableSpace {
	private static final Log LOG = LogFactory
			.getLog(GBaseCreateSpace.class);

	public int createTableSpace(String serverAddress, String createUserName,
			String createPassWord, String tablespaceName, String savePath,
			String dataSize, String dataMaxSize, String dataFileGrowth,
			String logSize, String logMaxSize, String logFileGrowth,
			String userName, String passWord) {

		int result = 0;
		Connection conn = null;
		String driverClassName = "com.gbase.jdbc.Driver";
		try {
			Class.forName(driverClassName).newInstance();
			String url = serverAddress;
			// serverAddress is used directly as the JDBC URL; createUserName and createPassWord
			// must hold rights to create databases and users.
			conn = DriverManager.getConnection(url, createUserName,
					createPassWord);
			conn.setAutoCommit(true);
			Statement stmt = conn.createStatement();
			// execGetSql closes stmt itself, so this finally closes only the connection; any
			// exception leaves result at 0.
			result =execGetSql(tablespaceName, savePath, dataSize, dataMaxSize,
						dataFileGrowth, logSize, logMaxSize, logFileGrowth,
						userName, passWord, stmt);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error(e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					LOG.error(e);
				}
			}
		}
		return result;
	}
	
	private int execGetSql(String tablespaceName, String savePath,
			String dataSize, String dataMaxSize, String dataFileGrowth,
			String logSize, String logMaxSize, String logFileGrowth,
			String userName, String passWord, Statement stmt) {
		
		int result =0;
		
		// Identifiers go inside backticks and text inside quotes, each escaped by escapeName or
		// escapeText so an embedded quote cannot end the literal; e.g. user o'neil becomes
		// 'o''neil'.
		StringBuffer createDatabaseSqlBuf = new StringBuffer("CREATE DATABASE `").append(escapeName(tablespaceName)).append("`;");
		StringBuffer createUserSqlBuf = new StringBuffer("CREATE USER  '").append(escapeText(userName, '\''))
		.append("' IDENTIFIED BY \"").append(escapeText(passWord, '"')).append("\"");
		StringBuffer grantSqlBuf = new StringBuffer("GRANT ALL ON `").append(escapeName(tablespaceName))
		.append("`.* TO '").append(escapeText(userName, '\'')).append("' IDENTIFIED BY '").append(escapeText(passWord, '\'')).append("' WITH GRANT OPTION;");
		String isDBExistSql = "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA where SCHEMA_NAME = ?";
		String isUserExistSql = "SELECT GRANTEE FROM INFORMATION_SCHEMA.USER_PRIVILEGES where GRANTEE like ?";

		try {
			PreparedStatement isDBExistPs = stmt.getConnection().prepareStatement(isDBExistSql);
			isDBExistPs.setString(1, tablespaceName.toUpperCase());
			ResultSet isDBExistRs = isDBExistPs.executeQuery();
			int rowCount = 0;
			while (isDBExistRs.next()) {
				rowCount++;
			}
			isDBExistRs.close();
			isDBExistPs.close();
			if (rowCount > 0) {
				result =2;
				return result;
			} else {
				PreparedStatement isUserExistPs = stmt.getConnection().prepareStatement(isUserExistSql);
				// The grantee pattern matches entries that begin with the quoted user name, e.g.
				// 'app'% matches 'app'@'%', so the user counts as existing for any host.
				isUserExistPs.setString(1, "'" + userName + "'%");
				ResultSet isUserExistRs = isUserExistPs.executeQuery();
				while (isUserExistRs.next()) {
					rowCount++;
				}
				isUserExistRs.close();
				isUserExistPs.close();
				if (rowCount > 0) {
					result =3;
					return result;
				}
			}
			// Runs only when neither check found a row; under autocommit each statement takes
			// effect on its own, so a failure after the first leaves earlier ones applied and
			// returns 0.
			stmt.executeUpdate(createDatabaseSqlBuf.toString());
			stmt.executeUpdate(createUserSqlBuf.toString());
			stmt.executeUpdate(grantSqlBuf.toString());
			result =1;
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			try {
				stmt.close();
			} catch (SQLException e) {
				LOG.error(e);
			}
		}
		return result;
	}

	/**
	 * Doubles each backtick so the name stays one quoted identifier; a`b becomes a``b.
	 */
	private static String escapeName(String name) {
		return name.replace("`", "``");
	}

	/**
	 * Doubles backslashes before the chosen quote character, so an added backslash is never read
	 * as escaping the quote; with quote ' the text it's becomes it''s.
	 */
	private static String escapeText(String value, char quote) {
		String q = String.valueOf(quote);
		return value.replace("\\", "\\\\").replace(q, q + q);
	}
}
