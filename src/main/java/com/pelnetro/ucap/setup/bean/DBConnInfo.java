/*
 * Mutable bean holding the database connection details entered in the setup wizard; its setters
 * store values unchecked and its getters return them as stored. The connection pool getters at the
 * end ignore the fields and return fixed strings, so every instance yields identical pool sizing.
 */
package com.pelnetro.ucap.setup.bean;

/**
 * <pre>
 *  安装向导中的数据库连接信息
 * </pre>
 */
public class DBConnInfo {
	/**
	 * 数据库用户名
	 */
	private String userName;

	/**
	 * 数据库密码
	 */
	private String password;

	/**
	 * 连接池别名
	 */
	private String alias;

	/**
	 * 数据库服务器地址
	 */
	private String ip;

	/**
	 * 端口
	 */
	private String port;

	/**
	 * 数据库名
	 */
	private String databaseName;

	/**
	 * Oracle网络服务名
	 */
	private String netName;

	/**
	 * 数据库类型 1:Oracle 2:SQL Server 3:MySQL 4:Kingbase 5:Sybase
	 */
	private int dbtype;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getNetName() {
		return netName;
	}

	public void setNetName(String netName) {
		this.netName = netName;
	}

	/**
	 * dbtype is an int, so it reads 0 until setDbtype is called, and 0 matches none of the listed
	 * database codes.
	 */
	public int getDbtype() {
		return dbtype;
	}

	public void setDbtype(int dbtype) {
		this.dbtype = dbtype;
	}

	/**
	 * 连接池允许的最大连接数
	 */
	public String getMaximumConnectionCount() {
		// Pool settings come back as text rather than numbers, so a caller needing a number must
		// parse them; for example getSleepTime gives "90000" milliseconds, which is 90 seconds.
		return "50";
	}

	/**
	 * 连接池保持的最少空闲连接数
	 */
	public String getMinimumConnectionCount() {
		return "2";
	}

	/**
	 * 同时可建立的最大新连接数
	 */
	public String getBuildThrottle() {
		return "20";
	}

	/**
	 * 初始化后保持的可用连接数
	 */
	public String getPrototypeCount() {
		return "0";
	}

	/**
	 * 连接池扫描时间间隔(毫秒)
	 */
	public String getSleepTime() {
		return "90000";
	}
}
