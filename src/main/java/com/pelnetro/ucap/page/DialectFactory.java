/*
 * Maps a database type name to a new dialect object by comparing it, ignoring case, against the
 * DBType constants in a fixed order, and the first match wins. Every call builds a fresh dialect,
 * so its constructor registers the column types again. A null name throws NullPointerException at
 * the first comparison.
 */
package com.pelnetro.ucap.page;

/**
 * <p>Description: 获取各数据库方言对象的工厂</p>
 */
public class DialectFactory {

	/**
	 * 获取数据库对应的方言对象
	 * @param dbType
	 * @return 各数据库对应的方言对象
	 */
	public static Dialect getDialect(String dbType) {
		Dialect dialect = null;
		if (dbType.equalsIgnoreCase(DBType.MYSQL_DBTYPE)) {
			dialect = new MySQLDialect();		//处理mysql
		} else if ((dbType.equalsIgnoreCase(DBType.ORACLE_DBTYPE))) {
			dialect = new OracleDialect(); 		//处理oracle
		} else if (dbType.equalsIgnoreCase(DBType.MSSQLSERVER2005_DBTYPE)) {
			dialect = new SqlServer2005Dialect(); 	//处理mssqlserverServer
		} else if (dbType.equalsIgnoreCase(DBType.MSSQLSERVER2000_DBTYPE)) {			
			dialect = new SqlServer2000Dialect(); 	//处理mssqlserver2000
		} else if (dbType.equalsIgnoreCase(DBType.SYBASE_DBTYPE)) {			
			dialect = new Sybase125Dialect(); 	//处理sybase
		} else if (dbType.equalsIgnoreCase(DBType.KingbaseES_DBTYPE)) {			
			dialect = new KingbaseESDialect(); 	//处理KingbaseES
		} else if (dbType.equalsIgnoreCase(DBType.OSCAR_DBTYPE)) {			
			dialect = new OscarDialect(); 	//处理OSCAR
		} else if (dbType.equalsIgnoreCase(DBType.GBASE_DBTYPE)) {			
			dialect = new GbaseDialect(); 	//处理GBase
		}
		// Still null when no branch matched, so callers must check before use.
		return dialect;
	}
}
