/*
 * Turns a DBConnInfo into a driver class name and a JDBC URL, and uses them to build a Proxool
 * pool description, check a database, restore data files and change the administrator login. Each
 * JDBC method follows the same path. getDBTypeDriverName picks the driver for the numeric type
 * code, Class.forName loads it, and getDBUrl builds the URL. An empty URL ends the method with
 * false before any connection is tried. The class holds no state, so its methods can be called in
 * any order. Each JDBC method opens its own connection and closes it in a finally block, ignoring
 * errors from close.
 */
package com.pelnetro.ucap.setup.manager;

import com.pelnetro.ucap.encrypt.MD5Encrypt;
import com.pelnetro.ucap.proxool.bean.DriverPropertie;
import com.pelnetro.ucap.proxool.bean.Proxool;
import com.pelnetro.ucap.setup.bean.DBConnInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * <pre>
 *  数据库操作管理类
 * </pre>
 */
public class DBManager {

	/***
	 * 根据 数据库信息，获得 Proxool对象 生成proxool.xml文件使用
	 * 
	 * @param dbConnInfo
	 * @return
	 */
	public Proxool getProxoolByParam(DBConnInfo dbConnInfo) {
		// Builds the pool entry field by field from dbConnInfo, which must not be null because it
		// is used without a check.
		Proxool proxool = new Proxool();
		// 数据库别名
		proxool.setAlias(dbConnInfo.getAlias());
		proxool.setDriverClass(getDBTypeDriverName(dbConnInfo.getDbtype()));
		proxool.setDriverUrl(this.getDBUrl(dbConnInfo));
		// 初始化数据库 用户名 密码
		DriverPropertie dp = new DriverPropertie();
		// The credentials go in as two named driver properties, user first and then password, not
		// inside the URL.
		dp.setName("user");
		dp.setValue(dbConnInfo.getUserName());
		List<DriverPropertie> driverProperties = new ArrayList<DriverPropertie>();
		driverProperties.add(dp);
		// A new DriverPropertie is made for the password so that the user entry already in the
		// list is not changed.
		dp = new DriverPropertie();
		dp.setName("password");
		dp.setValue(dbConnInfo.getPassword());
		driverProperties.add(dp);
		proxool.setDriverProperties(driverProperties);
		// 可同时连接总数
		proxool.setMaximumConnectionCount(dbConnInfo
				.getMaximumConnectionCount());
		// 最少保持的空闲连接数
		proxool.setMinimumConnectionCount(dbConnInfo
				.getMinimumConnectionCount());
		// 同时创建连接数
		proxool.setSimultaneousBuildThrottle(dbConnInfo.getBuildThrottle());
		// 初始化后创建可用的数据库连接数量
		proxool.setPrototypeCount(dbConnInfo.getPrototypeCount());
		// 扫描数据库连接池 时间间隔
		proxool.setHouseKeepingSleepTime(dbConnInfo.getSleepTime());
		return proxool;
	}

	/**
	 * 根据 数据库类型 获得数据库驱动
	 * 
	 * @param dbType
	 * @return
	 */
	public String getDBTypeDriverName(int dbType) {
		// Maps codes 1 to 5 to their own driver class names. Any other code, 0 included, falls
		// back to the Oracle driver, so the result is never empty.
		String typeValue = "";
		switch (dbType) {
		case 1: {
			typeValue = "oracle.jdbc.driver.OracleDriver";
			break;
		}
		case 2: {
			typeValue = "net.sourceforge.jtds.jdbc.Driver";
			break;
		}
		case 3: {
			typeValue = "org.gjt.mm.mysql.Driver";
			break;
		}
		case 4: {
			typeValue = "com.kingbase.Driver";
			break;
		}
		case 5: {
			typeValue = "com.sybase.jdbc.SybDriver";
			break;
		}
		default: {
			typeValue = "oracle.jdbc.driver.OracleDriver";
			break;
		}
		}
		return typeValue;
	}

	/**
	 * 根据数据库类型生成连接url，未知类型返回空串
	 * 
	 * @param dbConnInfo
	 * @return
	 */
	public String getDBUrl(DBConnInfo dbConnInfo) {
		// Unlike getDBTypeDriverName there is no default case, so a code outside 1 to 5 leaves url
		// empty, and callers test for that to stop early. Example: type 1 with host h, port 1521
		// and name orcl gives jdbc:oracle:thin:@h:1521:orcl.
		String url = "";
		switch (dbConnInfo.getDbtype()) {
		case 1: {
			url = "jdbc:oracle:thin:@" + dbConnInfo.getIp() + ":"
					+ dbConnInfo.getPort() + ":" + dbConnInfo.getDatabaseName();
			break;
		}
		case 2: {
			url = "jdbc:jtds:sqlserver://" + dbConnInfo.getIp() + ":"
					+ dbConnInfo.getPort() + ";DatabaseName="
					+ dbConnInfo.getDatabaseName()
					+ ";tds=8.0;lastupdatecount=true";
			break;
		}
		case 3: {
			url = "jdbc:mysql://" + dbConnInfo.getIp() + ":"
					+ dbConnInfo.getPort() + "/" + dbConnInfo.getDatabaseName();
			break;
		}
		case 4: {
			url = "jdbc:kingbase://" + dbConnInfo.getIp() + ":"
					+ dbConnInfo.getPort() + "/" + dbConnInfo.getDatabaseName();
			break;
		}
		case 5: {
			url = "jdbc:sybase:Tds:" + dbConnInfo.getIp() + ":"
					+ dbConnInfo.getPort() + "/" + dbConnInfo.getDatabaseName();
			break;
		}

		}
		return url;
	}

	/**
	 * 检测数据库是否导入成功
	 * 
	 * @param dbConnInfo
	 * @return true-已经导入数据，false-未导入
	 */
	public boolean checkedDBIsImp(DBConnInfo dbConnInfo) {
		// 初始化数据库连接不为空的情况
		if (dbConnInfo == null) {
			return false;
		}

		// Returns true as soon as the query on ucap_user runs without an exception. The rows are
		// not read, so an empty table still gives true. A missing driver, a refused login or a
		// missing table all reach the catch and give false.
		Connection conn = null;
		try {
			// 获取驱动
			String driver = this.getDBTypeDriverName(dbConnInfo.getDbtype());
			// 加载驱动程序。　
			Class.forName(driver);
			// 根据不同的数据库生成 连接url
			String url = this.getDBUrl(dbConnInfo);
			if (StringUtils.isEmpty(url)) {
				return false;
			}
			// 获取数据库的连接。
			conn = DriverManager.getConnection(url,
					dbConnInfo.getUserName(), dbConnInfo.getPassword());
			/**
			 * 数据表准备 判断是否安装成功
			 */
			String sql = "select * from ucap_user";
			// 准备执行语句
			Statement smt = conn.createStatement();
			// 执行SQL语句 查询用户表
			smt.executeQuery(sql);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e1) {
			}
		}
		return true;
	}

	/**
	 * oracle数据导入数据库
	 * 
	 * @param dbConnInfo
	 * @param dataFilePath
	 * @return
	 */
	public boolean impOracleData(DBConnInfo dbConnInfo, String dataFilePath) {
		// 数据文件路径
		if (StringUtils.isEmpty(dataFilePath)) {
			return false;
		}

		// The connect string has the form user/password@target. The target is the net name when
		// one is set and the database name otherwise, so user u, password p and net name ORA give
		// u/p@ORA.
		String[] cmds = new String[4];
		String connectStr = "";
		// Only type 1 runs the import, and any other type goes straight to the final false.
		if (dbConnInfo.getDbtype() == 1) {
			if (StringUtils.isEmpty(dbConnInfo.getNetName())) {
				connectStr = dbConnInfo.getUserName() + "/"
						+ dbConnInfo.getPassword() + "@"
						+ dbConnInfo.getDatabaseName();
			} else {
				connectStr = dbConnInfo.getUserName() + "/"
						+ dbConnInfo.getPassword() + "@"
						+ dbConnInfo.getNetName();
			}

			// The four arguments are passed as an array, so the connect string and the file path
			// each reach imp as a single argument.
			cmds[0] = "imp";
			cmds[1] = connectStr;
			cmds[2] = "file=" + dataFilePath;
			cmds[3] = "full=y";
			Process process = null;
			boolean error = false;
			try {
				// 直接执行imp命令，每个参数单独传递
				process = Runtime.getRuntime().exec(cmds);
			} catch (IOException e) {
				return false;
			}
			// The error stream is read to its end before waitFor. A line that contains the marker
			// text sets error, but reading goes on until the stream closes.
			try {
				InputStreamReader isr = new InputStreamReader(process
						.getErrorStream());
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null) {
					if (line.indexOf("????") != -1) {
						error = true;
					}
				}
			} catch (IOException e) {
				return false;
			}
			// When a marked line was seen, the process is destroyed and false is returned.
			// Otherwise the method waits for exit and does not check the exit code, so true means
			// only that no marked line appeared.
			if (error) {
				process.destroy();
				return false;
			}
			try {
				process.waitFor();
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Builds one batch that takes the database offline, restores it from dataFilePath with
	 * replace, and brings it back online. The batch is sent over a connection made from the
	 * dbConnInfo type code.
	 */
	public boolean impmysqlData(DBConnInfo dbConnInfo, String dataFilePath) {
		boolean result = false;
		if (StringUtils.isEmpty(dataFilePath)) {
			return result;
		}
		PreparedStatement stmt = null;
		String sql = "";
		Connection conn = null;
		try {
			// The three steps are joined into one string and run by a single executeUpdate. result
			// becomes true only if that call returns without an exception.
			sql = "alter database " + dbConnInfo.getDatabaseName()
					+ " set offline with rollback immediate;";
			sql += "restore database  " + dbConnInfo.getDatabaseName()
					+ "  from disk='" + dataFilePath + "'";
			sql += "with replace ";
			sql += "alter database  " + dbConnInfo.getDatabaseName()
					+ "  set onLine with rollback immediate;";

			// 获取驱动
			String driver = this.getDBTypeDriverName(dbConnInfo.getDbtype());
			// 加载驱动程序
			Class.forName(driver);
			// 根据不同的数据库生成 连接url
			String url = this.getDBUrl(dbConnInfo);
			if (StringUtils.isEmpty(url)) {
				return false;
			}
			// 获取数据库的连接。
			conn = DriverManager.getConnection(url,
					dbConnInfo.getUserName(), dbConnInfo.getPassword());
			// 准备执行语句
			stmt = conn.prepareStatement(sql);
			stmt.executeUpdate();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (stmt != null) {

					stmt.close();

				}
				if (conn != null) {

					conn.close();

				}

			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * 从文件中导入数据到sqlServer数据库中
	 * 
	 * @param dbConnInfo
	 * @param dataFilePath
	 * @return
	 */
	public boolean impSqlServerData(DBConnInfo dbConnInfo, String dataFilePath) {
		// Before the restore, a loop kills sessions one per pass: each pass picks a spid above 50
		// that is not this connection's own. It stops when the select finds no row.
		Statement stmt = null;
		Connection conn = null;
		try {
			// 获取驱动
			String driver = this.getDBTypeDriverName(dbConnInfo.getDbtype());
			// 加载驱动程序。　
			Class.forName(driver);
			// 根据不同的数据库生成 连接url
			String url = this.getDBUrl(dbConnInfo);
			if (StringUtils.isEmpty(url)) {
				return false;
			}
			// 获取数据库的连接。
			conn = DriverManager.getConnection(url,
					dbConnInfo.getUserName(), dbConnInfo.getPassword());

			// Restores into the database named by getNetName, not by getDatabaseName. FILE = 1
			// takes the first backup set in the file, REPLACE lets it overwrite an existing
			// database, and STATS = 10 reports progress every ten percent.
			String sql = "restore database " + dbConnInfo.getNetName()
					+ " from disk = '" + dataFilePath + "'"
					+ "  WITH FILE = 1, NOUNLOAD , STATS = 10, RECOVERY , REPLACE";

			// The kill loop runs first so that other sessions no longer hold the database when the
			// restore starts.
			stmt = conn.createStatement();
			/**
			 * 脚本 用于防止信息更新时锁表
			 */
			stmt
					.executeUpdate("  declare   @sql   varchar(100)   \nwhile   1=1   \n"
							+
			// begin 小写
					"begin   \n"
					+ "select   top   1   @sql   =   'kill   '+cast(spid   as   varchar(3))  from     master..sysprocesses       where   spid   >   50   and   spid   <>   @@spid     \n"
					+
					// if 小写
					"if   @@rowcount   =   0   \n"
					// break 小写
					+ "break   \n"
					// exec 小写
					+ "exec(@sql)   \n"
			// end 小写
					+ "end   \n");
			System.out.println(sql);
			stmt.executeUpdate(sql);
		} catch (Exception e) {
			System.out.println(e);
			return false;
		} finally {

			try {
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e1) {
			}

		}
		return true;
	}

	/**
	 * 检测数据库的连接是否正常
	 * 
	 * @param dbConnInfo
	 * @return true-连接正常，false-连接失败
	 */
	public boolean checkedDBConn(DBConnInfo dbConnInfo) {
		// 初始化数据库连接不为空的情况
		if (dbConnInfo == null) {
			return false;
		}

		// Succeeds as soon as a connection opens. No query is run, so unlike checkedDBIsImp it
		// does not show whether any tables exist.
		Connection conn = null;
		try {
			// 获取驱动
			String driver = this.getDBTypeDriverName(dbConnInfo.getDbtype());
			// 加载驱动程序。
			Class.forName(driver);
			// 根据不同的数据库生成 连接url
			String url = this.getDBUrl(dbConnInfo);
			if (StringUtils.isEmpty(url)) {
				return false;
			}
			// 获取数据库的连接。
			conn = DriverManager.getConnection(url,
					dbConnInfo.getUserName(), dbConnInfo.getPassword());
		} catch (Exception e) {
			System.out.println(e);
			return false;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e1) {
			}
		}
		return true;
	}
	
	/**
	 * 修改管理员名称以及密码
	 * @param dbConnInfo
	 * @return
	 */
	public boolean updateUserPwd(DBConnInfo dbConnInfo,String UserName,String pwd) {
		// 初始化数据库连接不为空的情况
		if (dbConnInfo == null) {
			return false;
		}
		// An empty name or password is refused before any connection is opened.
		if (StringUtils.isEmpty(UserName) || StringUtils.isEmpty(pwd)) return false;

		Connection conn = null;
		try {
			// 获取驱动
			String driver = this.getDBTypeDriverName(dbConnInfo.getDbtype());
			// 加载驱动程序。　
			Class.forName(driver);
			// 根据不同的数据库生成 连接url
			String url = this.getDBUrl(dbConnInfo);
			if (StringUtils.isEmpty(url)) {
				return false;
			}
			// 获取数据库的连接。
			conn = DriverManager.getConnection(url,
					dbConnInfo.getUserName(), dbConnInfo.getPassword());
			// Auto-commit is off, so the update takes effect only at the explicit commit. If
			// execute throws, commit is skipped and false is returned.
			conn.setAutoCommit(false);
			MD5Encrypt md5 = new MD5Encrypt();
			//更新用户密码和用户名
			String sql = "update ucap_user set user_login_name=?,user_password=? where user_unid='1000D01F'";
			// 准备执行语句
			PreparedStatement smt = conn.prepareStatement(sql);
			// The password column gets MD5Encrypt.encrypt(pwd), not the text as typed. The row is
			// chosen by the fixed user_unid, and true is returned even if no row matched.
			smt.setString(1, UserName);
			smt.setString(2, md5.encrypt(pwd));
			// 执行SQL语句
			smt.execute();
			conn.commit();
		} catch (Exception e) {
			System.out.println(e);
			return false;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e1) {
			}
		}
		return true;
	}
}
