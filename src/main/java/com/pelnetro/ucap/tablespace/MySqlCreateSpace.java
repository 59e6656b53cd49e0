/*
 * Creates a MySQL database and grants a local user full rights on it through one combined SQL
 * string. createTableSpace opens a connection from serverAddress with the administrator account
 * and passes a Statement to execGetSql, which builds and runs the statements and closes the
 * Statement. It returns 1 on success and 0 when anything throws; no existence checks are made.
 */
package com.pelnetro.ucap.tablespace;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * mysql 创建表空间
 */
public class MySqlCreateSpace implements ITableSpace {
	private static final Log LOG = LogFactory
			.getLog(MySqlCreateSpace.class);
	
	public int createTableSpace(String serverAddress, String createUserName,
			String createPassWord, String tablespaceName, String savePath,
			String dataSize, String dataMaxSize, String dataFileGrowth,
			String logSize, String logMaxSize, String logFileGrowth,
			String userName, String passWord) {
		int result = 0;
		Connection conn = null;
		String driverClassName = "com.mysql.jdbc.Driver";
		try {
			Class.forName(driverClassName).newInstance();
			String url = serverAddress;
			conn = DriverManager.getConnection(url, createUserName,
					createPassWord);
			conn.setAutoCommit(true);
			Statement stmt = conn.createStatement();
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
					return result;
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
		// Both statements are joined with semicolons into one string for a single executeUpdate
		// call; the GRANT targets the user at host localhost and sets its password through
		// IDENTIFIED BY.
		String sql="CREATE DATABASE `"+escapeName(tablespaceName)+"`;";
		sql += "GRANT ALL PRIVILEGES ON `"+escapeName(tablespaceName)+"`.* TO '"+escapeText(userName)+"'@'localhost' "+
			"IDENTIFIED BY '"+escapeText(passWord)+"' WITH GRANT OPTION;";
		try {
			stmt.executeUpdate(sql);//创建表空间
			result =1;
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			try {
				stmt.close();
			} catch (SQLException e) {
				LOG.error(e);
				return result;
			}
		}
		return result;
	}

	private static String escapeName(String name) {
		return name.replace("`", "``");
	}

	/**
	 * Doubles backslashes first and single quotes second, so it's becomes it''s and stays inside
	 * its quoted literal.
	 */
	private static String escapeText(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
