package com.pelnetro.ucap.page;

import com.pelnetro.ucap.table.Column;

/**
 * <p>Description: 各数据库方言抽象定义</p>
 */

public abstract class Dialect {
	
	private final TypeNames typeNames = new TypeNames();
	
	/**
	 * 注册数据库类型（带长度）
	 *
	 * @param code java.sql.Types
	 * @param capacity 长度上限
	 * @param name 数据库类型
	 *
	 */
	protected void registerColumnType(int code, int capacity, String name) {
		// One code may be registered with several capacities plus one entry without a capacity.
		// getTypeName chooses among them by the length it is given.
		typeNames.put(code, capacity, name);
	}
	/**
	 * 注册数据库类型(不带长度)
	 *
	 * @param code java.sql.Types
	 * @param name 数据库类型
	 *
	 */
	protected void registerColumnType(int code, String name) {
		typeNames.put(code, name);
	}
	/**
	 * 返回JDBC字段类型String形式
	 *
	 * @param code java.sql.Types
	 * @param length 字符串长度/单精度数字的宽度
	 * @param precision 精度
	 * @param scale 比例尺
	 *
	 * @return 字段类型String形式
	 *
	 * @throws Exception 找不到JDBC类型的异常
	 */
	public String getTypeName(int code, int length, int precision, int scale) throws Exception {
		// When no type is registered for the code and length, this throws an exception naming
		// both, instead of letting null reach the generated DDL.
		String result = typeNames.get(code, length, precision, scale);
		if (result == null) {
			throw new Exception("No type mapping for java.sql.Types code: " + code + ", length: " + length);
		}
		return result;
	}
	/**
	 * 获取blob字段更新sql
	 *
	 * @param sqlWhere sql条件
	 * @param columnName 字段名
	 *
	 * @return blob字段更新sql
	 *
	 */
	public String getReplaceBlobString(String sqlWhere, String columnName) {
		// This default and most of the others below return null, so a dialect that does not
		// override one yields null, not an empty string.
		return null;
	}


	/**
	 * 获取字段更新注释字符串
	 *
	 * @param tblName 表名
	 * @param columnNameEn 英文字段名
	 * @param columnNameCn 中文字段名
	 *
	 * @return 字段更新注释字符串
	 */
	public String getAddCommentString(String tblName, String columnNameEn, String columnNameCn) {
		return null;
	}

	/**
	 * 对sql进行分页
	 *
	 * @param sql 原始sql
	 * @param offset 起始记录
	 * @param limit 每页记录数
	 *
	 * @return 分页后的sql
	 */
	public String getLimitString(String sql, int offset, int limit) {
		return null;
	}

	/**
	 * 获取修改表字段为not null的sql
	 *
	 * @param tblName 表名
	 * @param col Column
	 *
	 * @return 修改表字段为not null的sql
	 */
	public String getNotNullSQL(String tblName, Column col) {
		return null;
	}

	/**
	 * 修改字段为null的sql(Sybase数据库)
	 *
	 * @param tblName 表名
	 * @param col Column
	 *
	 * @return 修改字段为null的sql
	 */
	public String getNullSQL(String tblName, Column col) {
		return null;
	}

	/**
	 * 获取复制表结构sql
	 *
	 * @param sourceTab 原表名
	 * @param newTab 新表名
	 *
	 * @return 复制表结构sql
	 */
	public String getCopyTableSql(String sourceTab, String newTab) {
		return null;
	}

	/**
	 * 生成分页统计sql.
	 *
	 * @param sql 原始SQL
	 *
	 * @return count字符串
	 */
	public String getCountString(String sql) {
		return null;
	}

	/**
	 * 对建表语句的"if exists"进行处理
	 * 该关键字支持SQlServer 2005，MySQL，PostgreSQL
	 *
	 * @return supportsIfExistsBeforeTableName返回true,supportsIfExistsAfterTableName返回false
	 */
	public boolean supportsIfExistsBeforeTableName(){
		return false;
	}

	/**
	 * 对建表语句的"if exists"进行处理
	 * 该关键字支持Oracle，SQLServer2000，HSQL
	 *
	 * @return supportsIfExistsBeforeTableName和supportsIfExistsAfterTableName均返回false
	 */
	public boolean supportsIfExistsAfterTableName(){
		return false;
	}

	/**
	 * oracle cascade constraints 收集器
	 *
	 * @return 对oracle来说返回“cascade constraints”,其余数据库返回""
	 */
	public String getCascadeConstraintsString(){
		return "";
	}


	/**
	 * 重置列名
	 *
	 * @param newCol Column
	 * @param oldName 旧列名
	 *
	 * @return sql
	 */
	public StringBuffer getRenameColumnsString(Column newCol, String oldName) {
		return null;
	}


	/**
	 * 重置列名
	 *
	 * @param sql create table 执行语句
	 * @param newCol Column
	 * @param oldName 旧列名
	 * @param tableName 原表名
	 *
	 * @return createTable执行语句
	 */
	public String getCheckRenameColumnSql(String sql,Column newCol, String oldName,String tableName) {
		// Unlike the other defaults, this one returns the create statement unchanged rather than
		// null.
		return sql;
	}

	/**
	 * 重置表名
	 *
	 * @param name 旧表名
	 * @param newName 新表名
	 *
	 * @return sql
	 */
	public String getRenameTableString(String name, String newName) {
		return null;
	}


	/**
	 * 添加索引
	 *
	 * @param tblName 表名
	 * @param columnName 字段名
	 * @param type 类型，空为普通索引，支持bitmap
	 *
	 * @return sql
	 */
	public String getAddIndexString(String tblName, String columnName, String type) {
		return null;
	}


	/**
	 * 删除索引
	 *
	 * @param tblName 表名
	 * @param columnName 字段名
	 *
	 * @return sql
	 */
	public String getDropIndexString(String tblName, String columnName) {
		return null;
	}
	/**
	 * 为trans表中修改过的字段加上修改提示，如在名称下面加红线，高亮显示等
	 * @param oldt
	 * @param newt
	 * @return
	 */
	public String setTransFieldTips(String oldt,String newt){
		return null;
	}


	  /**
      *
      * 说明: 新增表主键
      * @param oldT
      * @param primaryKey
      * @return
      */
    public String getAddPKSQL(String oldT,String primaryKey){
        StringBuffer buf=new StringBuffer();
        // The text starts at the table name, with no ALTER TABLE keyword. The key is always named
        // after the table, e.g. T1 and ID give "T1 ADD CONSTRAINT T1_PK  PRIMARY KEY ( ID )".
        buf.append(oldT).append(" ADD CONSTRAINT ").append(oldT+"_PK").append("  PRIMARY KEY ( ").append(primaryKey).append(" )");
         return buf.toString();
    }

    /**
     *
     * 说明: 更新表时删除原来的旧依赖
     * @param oldT
     * @param primaryKey
     * @return
     */
    public   String getDropPKSQL(String oldT,String primaryKey)
    {
      StringBuffer buf=new StringBuffer();
      // This relies on the same <table>_PK naming as getAddPKSQL. A key added under any other name
      // does not match.
      buf.append(oldT).append(" DROP  CONSTRAINT ").append(oldT+"_PK");
      return buf.toString();
    }

    public String getDropPKSQLByOldName(String oldT,String newdT,String primaryKey){
    	 StringBuffer buf=new StringBuffer();
         // The table is named by newdT but the constraint by oldT, e.g. OLD and NEW give "NEW DROP
         // CONSTRAINT OLD_PK". This fits a table renamed after its key was added under the old
         // name.
         buf.append(newdT).append(" DROP  CONSTRAINT ").append(oldT+"_PK");
         return buf.toString();
    }



	/**
     *
     * 说明: 删除指定表的指定字段
     * @param tblName
     * @return
     */
    public String getDropColumnString(String tblName,String columnName){
        return "alter TABLE "+tblName+" drop column "+columnName;
    }
    /*
       说明:create oor replace view
     **/
    public String createViewString(){
    	return " CREATE OR REPLACE ";
    }
    /*
     * replace
     */
    public String getReplace(){
    	return "REPLACE";
    }
    /*
     * update值中，某字符串全部替换为特定字符串的SQL语法（如：oracle为 replace,Mysql:replace）
     * */
    public String getReplaceSql(String colName,String oldValue,String newValue)
    {
    	// Only the SET clause is built, starting at "set". Both values become quoted literals with
    	// quotes doubled, e.g. it's becomes 'it''s'.
    	return "set "+colName+"="+"replace("+colName+",'"+escapeLiteral(oldValue)+"','"+escapeLiteral(newValue)+"')";
    }
    /*
     * 字符串常量中的单引号转义为两个单引号
     */
    private static String escapeLiteral(String value){
    	// A null value stays null and is then concatenated as the text null between the quotes.
    	return value == null ? null : value.replace("'", "''");
    }
    /*用于获得不同数据库中Concat的函数,如基准表的违章可用至【】*/
    public String getConcatSql(String colName,String cancatVal)
    {
    	return "concat("+colName+",'"+escapeLiteral(cancatVal)+"')";
    }
    /*
     * 将字段转换成number型
     */
    public String strToNum(String colName)
    {
    	return "to_number("+colName+")";
    }
    /*
     * 获得字段是否不为空的表达式，各个数据库对于空与''的定义不一样
     * 传入：字段
     * 返回：对应数据库不为空的表达式
     */
    public String getIsOrNullSql(String field)
    {
    	return " ("+field+" is not null) ";
    }
    /*将数值型转换成字符串*/
    public String numToStr(String val){
    	return "to_char("+val+")";
    }
    /*
     * 修改表结构时，添加所需的字段设置如：SqlServer:字段后+空格+n（如：NVARCHAR）
     * 传入：字段
     * 返回：处理过后的字段
     */
    public String getModifyColumn(String str){
    	return str;
    }
    /*
     * 修改表结构时，添加所需的字段最后的东西如oracle需要：字段  +空格*/
    public String getModifyColumnPix(){
    	return "";
    }
    /*
     * 获得覆盖单引号的SQL用于SqlServer
     */
    public String getOverQuote(){
    	return "";
    }
    /*
     * select语法中去重复记录distinct在无Blob字段时要加，在其它数据库一般如Oracle在有Blob字段要去掉
     */
    public String getDistinct(boolean isBlobItem){
    	// The base version ignores isBlobItem and always returns DISTINCT.
    	return " DISTINCT ";
    }
    /*
     * 获取字符串拼接符号
     */
    public String getStringPlus(){
    	// This is the default concatenation operator; OracleDialect overrides it with ||.
    	return " + ";
    }
    /*
     * 获取拼接字符串的函数
     * */
    public String getStringPlusFn(){
    	return "";
    }
    
    /**
     *judge save data to DB . if it's sqlServer will replace '\'
     */
    public boolean isGetSaveBackslashSQL(){
    	// While this is false, DialectUtils returns the SQL unchanged and never calls
    	// getSaveBackslashSQL.
    	return false;
    }
    
    /**
     * if used sqlServer will replace '\'for example: '\r\n' -> '\\r\\n' 
     */
    public String getSaveBackslashSQL(String value){
    	return value;
    }
}
