package com.pelnetro.ucap.page;

/**
 * <p>Description: 常见数据库类型</p>
 */

public class DBType {

	/** Mysql 数据库类型*/
	public static final String MYSQL_DBTYPE = "MySQL";

	/** oracle 数据库类型*/
	public static final String ORACLE_DBTYPE = "Oracle";

	/** SqlServer2005 数据库类型*/
	public static final String MSSQLSERVER2005_DBTYPE = "Microsoft SQL Server";

	/** SqlServer2000 数据库类型*/
	public static final String MSSQLSERVER2000_DBTYPE = "mssqlserver2000";
	
	/** DB2 数据库类型*/
	public static final String DB2_DBTYPE = "db2";
	
	/** Sybase 数据库类型*/
	public static final String SYBASE_DBTYPE = "Adaptive Server Enterprise";
	
	/** KingbaseES 人大金仓库类型*/
	public static final String KingbaseES_DBTYPE = "KingbaseES";
	
	/** OSCAR 神州通用库类型*/
	public static final String OSCAR_DBTYPE = "OSCAR";
	/** GBase 南大通用数据库类型*/
	public static final String GBASE_DBTYPE = "GBase";
	
	
	
	
}
