/*
 * Creates a SQL Server database with explicit data and log files, plus a login that defaults to it
 * and is added to the sysadmin server role. getSql validates the sizes and builds one batch
 * string; createTableSpace then checks sysdatabases for the database name and syslogins for the
 * login before running that batch. Returns 0 on invalid input or error, 1 on success, 2 when the
 * database exists and 3 when the login exists.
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
 * sql2005 创建表空间
 */
public class Sql05CreateSpace implements ITableSpace {
	private static final Log LOG = LogFactory.getLog(Sql05CreateSpace.class);

	public int createTableSpace(String serverAddress, String createUserName,
			String createPassWord, String tablespaceName, String savePath,
			String dataSize, String dataMaxSize, String dataFileGrowth,
			String logSize, String logMaxSize, String logFileGrowth,
			String userName, String passWord) {
		int result = 0;
		Connection conn = null;
		String driverClassName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		try {
			Class.forName(driverClassName).newInstance();
			String url = serverAddress;
			conn = DriverManager.getConnection(url, createUserName,createPassWord);
			conn.setAutoCommit(true);
			Statement stmt = conn.createStatement();
			String sql = getSql(tablespaceName, savePath, dataSize, dataMaxSize, dataFileGrowth, logSize, logMaxSize, logFileGrowth, userName, passWord);
			String sql1="select name from master..sysdatabases where name=?";
			String sql2="select  name  from  sys.syslogins  where  name =?";
			
			// getSql returns the literal empty string on bad sizes, in which case no query runs
			// and 0 is returned.
			if(sql!=""){ 
				PreparedStatement ps=conn.prepareStatement(sql1);
				ps.setString(1, tablespaceName);
				ResultSet rs=ps.executeQuery();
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
					PreparedStatement ps1 = conn.prepareStatement(sql2);
					ps1.setString(1, userName);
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
				// Runs the create-database, create-login and role statements as one batch in a
				// single call.
				stmt.executeUpdate(sql);
				result =1;
			}
		} catch (Exception ex) {
			LOG.error(ex);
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
	private String getSql(String tablespaceName,String savePath,String dataSize,String dataMaxSize,String dataFileGrowth,String logSize,String logMaxSize,String logFileGrowth,String userName,String passWord){
		// Sizes must be plain digits and are read as MB; growth may be digits with an optional %
		// or KB/MB/GB/TB suffix in any case, e.g. 10%, 5mb or 64.
		if (!dataSize.matches("\\d+") || !dataMaxSize.matches("\\d+") || !logSize.matches("\\d+")
				|| !logMaxSize.matches("\\d+") || !dataFileGrowth.matches("(?i)\\d+(%|[KMGT]B)?")
				|| !logFileGrowth.matches("(?i)\\d+(%|[KMGT]B)?")) {
			return "";
		}
		savePath=savePath.replace("\\", "\\\\");
		String sql="Create Database  "+quoteName(tablespaceName)+"  on  Primary ";
		// The data file path is savePath plus the name plus .Mdf; e.g. name app, sizes 100 and 500
		// and growth 10% give Size=100MB,MaxSize=500MB,FILEGROWTH=10%.
		sql+="(Name ='"+escapeText(tablespaceName)+"',FileName= '"+escapeText(savePath+tablespaceName)+".Mdf',Size="+dataSize+"MB,MaxSize="+dataMaxSize+"MB,FILEGROWTH="+dataFileGrowth+") " ;
		sql+="Log on(Name = '"+escapeText(tablespaceName)+"_Log',FileName= '"+escapeText(savePath+tablespaceName)+"_Log.Ldf',Size="+logSize+"MB,MaxSize="+logMaxSize+"MB,FILEGROWTH="+logFileGrowth+");";
		// CHECK_POLICY=ON applies the server's password policy, so a password it rejects makes the
		// batch fail and 0 is returned.
		sql+="CREATE LOGIN " +quoteName(userName)+ " WITH PASSWORD=N'"+escapeText(passWord)+"', DEFAULT_DATABASE="+ quoteName(tablespaceName)+ ", CHECK_EXPIRATION=OFF, CHECK_POLICY=ON ";
		sql+=";EXEC master..sp_addsrvrolemember @loginame = N'"+ escapeText(userName)+ "', @rolename = N'sysadmin'";
		return sql.toString();
	}

	/**
	 * Wraps a name in brackets, doubling any closing bracket; a]b becomes [a]]b].
	 */
	private static String quoteName(String name) {
		return "[" + name.replace("]", "]]") + "]";
	}

	private static String escapeText(String value) {
		return value.replace("'", "''");
	}
}
