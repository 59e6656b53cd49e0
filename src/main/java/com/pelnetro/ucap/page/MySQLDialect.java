package com.pelnetro.ucap.page;

import com.pelnetro.ucap.table.Column;

import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * <p>Description: MySQL（含MariaDB）数据库方言实现</p>
 */
public class MySQLDialect extends Dialect{
	/**
	 * 注册具体数据类型
	 */
	public MySQLDialect() {
		registerColumnType(Types.BIT, "bit");
		registerColumnType(Types.BIGINT, "bigint");
		registerColumnType(Types.SMALLINT, "smallint");
		registerColumnType(Types.TINYINT, "tinyint");
		registerColumnType(Types.INTEGER, "integer");
		registerColumnType(Types.CHAR, "char(1)");
		registerColumnType(Types.FLOAT, "float");
		registerColumnType(Types.DOUBLE, "double precision");
		registerColumnType(Types.DATE, "date");
		registerColumnType(Types.TIME, "time");
		// Lengths up to 500 map to varchar(n) and longer ones to text, which keeps the row size of
		// a utf8mb4 table within the MySQL limit. VARBINARY, BLOB and CLOB are split by size.
		registerColumnType(Types.VARCHAR, 500, "varchar($l)");
		registerColumnType(Types.VARCHAR, "text");
		registerColumnType(Types.TIMESTAMP, "datetime");
		registerColumnType(Types.VARBINARY, "longblob");
		registerColumnType(Types.VARBINARY, 16777215, "mediumblob");
		registerColumnType(Types.VARBINARY, 65535, "blob");
		registerColumnType(Types.VARBINARY, 255, "tinyblob");
		registerColumnType(Types.NUMERIC, "decimal($p,$s)");
		registerColumnType(Types.BLOB, "longblob");
		registerColumnType(Types.BLOB, 16777215, "mediumblob");
		registerColumnType(Types.BLOB, 65535, "blob");
		registerColumnType(Types.CLOB, "longtext");
		registerColumnType(Types.CLOB, 16777215, "mediumtext");
		registerColumnType(Types.CLOB, 65535, "text");
	}

	/*
     * 将字段转换成integer型
     */
    public String strToNum(String colName)
    {
    	return "convert("+colName+",signed)";
    }
    
    /*将数值型转换成字符串*/
    public String numToStr(String val){
    	return "convert("+val+",char)";
    }

	/**
	 * 对sql进行分页：LIMIT 起始偏移,记录数
	 * @param offset 起始记录（从1开始）
	 * @param limit 结束记录（含）
	 */
	public String getLimitString(String sql,int offset,int limit){
		StringBuffer limitString = new StringBuffer(sql.length()+20).append(sql);

		// offset is the first row (1-based) and limit the last row (inclusive), so offset 11 and
		// limit 20 append " limit 10,10".
		int rowCount = limit - offset + 1;
		if(offset >0 && rowCount>=0){
			limitString.append(" limit ")
					   .append(offset - 1)
					   .append(",")
					   .append(rowCount);
			return limitString.toString();
		}
		return sql;
	}

	public String getCountString(String sql) {
		sql = sql.trim();
		StringBuffer countSelect = new StringBuffer();
		countSelect.append("select count(*) count ");
		// Everything from the first "from" keyword bounded by whitespace on is reused, found ignoring case.
		Matcher fromMatcher = Pattern.compile("\\sfrom\\s", Pattern.CASE_INSENSITIVE).matcher(sql);
		int fromIndex = fromMatcher.find() ? fromMatcher.start() : -1;
		countSelect.append(sql.substring(fromIndex, sql.length()));
		return countSelect.toString();
	}

	public boolean supportsIfExistsBeforeTableName(){
		return true;
	}

	public StringBuffer getRenameColumnsString(Column newCol,String oldName) {
		StringBuffer renameColumnsString = new StringBuffer();
		try {
			// MySQL renames a column with CHANGE, which restates the column type.
			renameColumnsString.append(" change  ")
									.append(oldName)
									.append("  ")
									.append(newCol.getName())
									.append(" ")
									.append(newCol.getSqlType(this));
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return renameColumnsString;
	}

	public String getRenameTableString(String name, String newName) {
		return " rename table " + name + " to " + newName;
	}

	public String getAddIndexString(String tblName, String columnName, String type) {
		// MySQL has no bitmap index, so type is not used. The index is named
		// index_<table>_<columns without commas>, which getDropIndexString rebuilds.
		StringBuffer addIndexString=new StringBuffer("create ");
		addIndexString.append(" index ")
		.append(" index_").append(tblName).append("_")
		.append(columnName.replaceAll(",","")).append(" on ")
	    .append(tblName).append(" (").append(columnName).append(")");
		return addIndexString.toString();
	}

	public String getDropIndexString(String tblName, String columnName) {
		// MySQL needs the table of the index.
		StringBuffer dropIndexString=new StringBuffer("drop index  index_");
		dropIndexString.append(tblName).append("_")
		.append(columnName.replaceAll(",",""))
		.append(" on ").append(tblName);
		return dropIndexString.toString();
	}

	/**
	 * 修改字段为可为空（删除主键后原主键字段仍为not null）
	 */
	public String getNullSQL(String tblName, Column col) {
		StringBuffer buf = new StringBuffer("ALTER TABLE ");
		try {
			buf.append(tblName).append(" modify ").append(col.getName()).append(" ")
					.append(getTypeName(col.getSqlTypeCode(), col.getLength(), col.getPrecision(), col.getScale()))
					.append(" null ");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return buf.toString();
	}

	public String getCopyTableSql(String sourceTab, String newTab) {
		StringBuffer copyTableSql = new StringBuffer("CREATE TABLE ");
		copyTableSql.append(newTab).append(" AS ")
		            .append(" SELECT * FROM ")
		            .append(sourceTab).append(" WHERE (0=1) ");
		return copyTableSql.toString();
	}

	/**
	 * 大字段可直接用like查询，条件不需改写
	 */
	public String getReplaceBlobString(String sqlWhere, String columnName) {
		return sqlWhere;
	}

	public String getDropPKSQL(String tableName, String primaryKey) {
        StringBuffer dropPKSQL = new StringBuffer();
        // MySQL drops the key by table alone, without a constraint name.
        dropPKSQL.append(tableName).append(" DROP PRIMARY KEY ");
        return dropPKSQL.toString();
    }

	public String getDropPKSQLByOldName(String oldT,String newdT,String primaryKey){
        StringBuffer dropPKSQL = new StringBuffer();
        dropPKSQL.append(newdT).append(" DROP PRIMARY KEY ");
        return dropPKSQL.toString();
    }

	/**
	 * MySQL用concat函数拼接字符串，参数以逗号分隔
	 */
	public String getStringPlus(){
    	return " , ";
    }

	public String getStringPlusFn(){
    	return "concat";
    }

    @Override
    public boolean isGetSaveBackslashSQL() {
    	// MySQL treats a backslash in a string literal as an escape, so it is doubled.
    	return true;
    }

    @Override
    public String getSaveBackslashSQL(String sql){
    	if(StringUtils.isNotEmpty(sql) && sql.indexOf("\\")>-1)
    		sql = sql.replaceAll("\\\\","\\\\\\\\");
    	return sql;
    }
}
