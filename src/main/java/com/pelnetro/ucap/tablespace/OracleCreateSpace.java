/*
 * Creates an Oracle tablespace, a user defaulting to it with the CONNECT, DBA and RESOURCE roles,
 * and then the flow tables in that user's schema. createTableSpace connects with the administrator
 * account and calls execGetSql, which validates sizes, checks dba_data_files and all_users for
 * existing names and runs five DDL statements. Only when that returns 1 does createFlowTable
 * reconnect as the new user and run each statement from FlowTableBuild.getSqlList. Codes are 0 on
 * error or non-numeric sizes, 1 on success, 2 when the tablespace exists and 3 when the user
 * exists.
 */
package com.pelnetro.ucap.tablespace;

import com.opensymphony.oscache.util.StringUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * oracle 创建表空间
 */
public class OracleCreateSpace implements ITableSpace {
	private static final Log LOG = LogFactory.getLog(OracleCreateSpace.class);

	public int createTableSpace(String serverAddress, String createUserName,
			String createPassWord, String tablespaceName, String savePath,
			String dataSize, String dataMaxSize, String dataFileGrowth,
			String logSize, String logMaxSize, String logFileGrowth,
			String userName, String passWord) {
		int result = 0;
		Connection conn = null;
		String driverClassName = "oracle.jdbc.driver.OracleDriver";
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
			// Flow tables are built only after full success; their errors are logged inside
			// createFlowTable and do not change the returned 1.
			if (result == 1) {
				createFlowTable(url,userName,passWord);
			}
		} catch (Exception e) {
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
		// The datafile is savePath followed directly by the tablespace name and .ora, so savePath
		// needs its own trailing separator; e.g. D:\data\ and TS give D:\\data\\TS.ora.
		savePath=savePath.replace("\\", "\\\\"); 
		// Sizes are pasted in unquoted as megabytes, which is why they must pass the digit check
		// first; e.g. 100 and 10 give size 100M autoextend on next 10m maxsize unlimited.
		// dataMaxSize is not used.
		String sql1 = "create tablespace  " + quoteName(tablespaceName) + "  datafile  '"+escapeText(savePath+tablespaceName)+".ora'  size "
				+ dataSize+ "M autoextend on next " + dataFileGrowth+ "m  maxsize unlimited";
		if(!"".equals(dataMaxSize)){
			if(!StringUtil.isEmpty(dataSize)){
			}
		}
		// The password keeps its case inside double quotes with inner double quotes doubled, while
		// user and tablespace names are upper-cased by quoteName.
		String sql2 = "CREATE USER  " + quoteName(userName)+ "  PROFILE  \"DEFAULT\"  IDENTIFIED BY \""+ passWord.replace("\"", "\"\"")
				+ "\" DEFAULT TABLESPACE "+ quoteName(tablespaceName) +"  ACCOUNT UNLOCK";
		String sql3 = "GRANT \"CONNECT\" TO  " + quoteName(userName) + "  WITH ADMIN OPTION";
		String sql4 = "GRANT \"DBA\" TO  " + quoteName(userName) + "  WITH ADMIN OPTION";
		String sql5 = "GRANT \"RESOURCE\" TO  " + quoteName(userName) + "  WITH ADMIN OPTION";
		
		String sql6 = "select   FILE_NAME   from   dba_data_files   where   TABLESPACE_NAME   = ?";
		String sql7 = "select  username    from   all_users   where   username= ?";
		try {
			// Rejects empty or non-digit sizes with 0 before any query runs.
			if (!dataSize.matches("\\d+") || !dataFileGrowth.matches("\\d+")) {
				return result;
			}
			PreparedStatement ps = stmt.getConnection().prepareStatement(sql6);
			// Upper-cased because quoteName creates the tablespace and user under upper-case
			// quoted names, which Oracle stores exactly as written.
			ps.setString(1, tablespaceName.toUpperCase());
			ResultSet rs = ps.executeQuery();
			int rowCount = 0;
			while (rs.next()) {
				rowCount++;				
			}
			rs.close();
			ps.close();
			if (rowCount > 0) {
				result =2;
				return result;
			} else {
				PreparedStatement ps1 = stmt.getConnection().prepareStatement(sql7);
				ps1.setString(1, userName.toUpperCase());
				ResultSet rs1 = ps1.executeQuery();
				while (rs1.next()) {
					rowCount++;
				}
				rs1.close();
				ps1.close();
				if (rowCount > 0) {
					result =3;
					return result;
				}
			}
			// Order matters: the tablespace must exist before CREATE USER names it as default, and
			// the user must exist before the grants.
			stmt.executeUpdate(sql1);//创建表空间
			stmt.executeUpdate(sql2);//创建用户(账号)
			stmt.executeUpdate(sql3);//授权
			stmt.executeUpdate(sql4);//授权
			stmt.executeUpdate(sql5);//授权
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

	/**
	 * Upper-cases and double-quotes a name, doubling any inner double quote; my"ts becomes
	 * "MY""TS".
	 */
	private static String quoteName(String name) {
		return "\"" + name.toUpperCase().replace("\"", "\"\"") + "\"";
	}

	/**
	 * Doubles single quotes so the datafile path stays one string literal.
	 */
	private static String escapeText(String value) {
		return value.replace("'", "''");
	}
	/**
	 * 创建流程相关表
	 * @param url
	 * @param userName
	 * @param passWord
	 */
	private void createFlowTable(String url,String userName,String passWord){
		Statement stmt = null;
		Connection conn = null;
		try {
			// Connects as the newly created user so the flow tables land in that user's schema.
			conn=DriverManager.getConnection(url, userName,passWord);
			conn.setAutoCommit(true);
			stmt=conn.createStatement();
			List<String> listSql=FlowTableBuild.getSqlList();
			if(listSql!=null&&listSql.size()>0){
				for(int i=0;i<listSql.size();i++){
					stmt.executeUpdate(listSql.get(i));
				}				
			}
		} catch (Exception ex) {
			LOG.error(ex);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				LOG.error(e);
			}
		}
	}
}
