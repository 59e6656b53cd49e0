/*
 * Builds Oracle SQL text. The constructor maps JDBC type codes to column type patterns, and the
 * overrides return ROWNUM-based paging, count queries, column comments, renames, index and
 * sequence statements, and "||" concatenation. getReplaceSql and getAddCommentString double single
 * quotes in their literal arguments, while names go in as given. The backslash rewriting stays
 * off, so DialectUtils returns statements unchanged for this dialect.
 */
package com.pelnetro.ucap.page;

import com.pelnetro.ucap.table.Column;
import com.pelnetro.ucap.viewimpl.FieldType;
import com.pelnetro.ucap.viewimpl.SQLKeyType;

import java.sql.Types;

import org.apache.commons.lang.StringUtils;

/**
 * <p>Description: 实现oracle数据库方言</p>
 */
public class OracleDialect extends Dialect{

	public OracleDialect() {
		registerColumnType(Types.NUMERIC, "number($p,$s)");
		registerColumnType(Types.INTEGER, "number($p)");
		registerColumnType(Types.CHAR, "char(1)");
		// VARCHAR has a pattern with capacity 4000 and a fallback "long", and VARBINARY likewise
		// has 2000 and "long raw"; TypeNames decides which one a request gets.
		registerColumnType(Types.VARCHAR, 4000, "varchar2($l)");
		registerColumnType(Types.VARCHAR, "long");
		registerColumnType(Types.FLOAT, "float");
		registerColumnType(Types.DOUBLE, "double precision");
		registerColumnType(Types.DATE, "date");
		// TIME maps to date, the same type as DATE.
		registerColumnType(Types.TIME, "date");
		registerColumnType(Types.TIMESTAMP, "timestamp");
		registerColumnType(Types.VARBINARY, 2000, "raw($l)");
		registerColumnType(Types.VARBINARY, "long raw");
		registerColumnType(Types.BLOB, "blob");
		registerColumnType(Types.CLOB, "clob");
	}

    public String getAddColumnString() {
        return "add";
    }

	 @Override
	public String getAddCommentString(String tblName, String columnNameEn, String columnNameCn) {
	    // An empty or null Chinese name gives null instead of a statement. Example: table T,
	    // column C and name "a'b" yield "COMMENT ON COLUMN T.C is 'a''b'".
	    if(StringUtils.isEmpty(columnNameCn)){
	        return null;
	    }
	    return "COMMENT ON COLUMN " + tblName + "." + columnNameEn + " is '" + escapeLiteral(columnNameCn) + "'";
	}

    /*
     * 字符串常量中的单引号转义为两个单引号
     */
    private static String escapeLiteral(String value){
        return value == null ? null : value.replace("'", "''");
    }

    public String getSequenceNextValString(String sequenceName){
        // Produces "select <name>.nextval from dual".
        return "select " + getSelectSequenceNextValString(sequenceName)
                         + " from dual";
    }

    public String getSelectSequenceNextValString(String sequenceName){
    	 return sequenceName + ".nextval";
    }

    public String getCreateSequenceString(String sequenceName){
    	 return "create sequence " + sequenceName;
    }

    public String getDropSequenceString(String sequenceName){
    	return "drop sequence " + sequenceName;
    }

    @Override
    public String getCascadeConstraintsString(){
        return " cascade constraints";
    }

    public String getForUpdateNowaitString(){
        return " for update nowait";
    }

    @Override
    public String getLimitString(String sql,int offset,int limit){
        sql = sql.trim();
        StringBuffer pagingSelect = new StringBuffer( sql.length() + 100 );
        if ( offset >= 0 ){
            pagingSelect.append( "SELECT * FROM ( SELECT row_.*, rownum rownum_ FROM ( " );
        } else {
            pagingSelect.append( "SELECT * FROM ( " );
        }
        pagingSelect.append( sql );
        if ( offset >= 0 ){
            pagingSelect.append( " ) row_ WHERE rownum <= " )
                        .append( limit )
                        .append(") WHERE rownum_ > =" )
                        .append(offset);
        } else {
            pagingSelect.append( " ) WHERE rownum <= " ).append( limit );
        }
        return pagingSelect.toString();
    }

    @Override
    public String getCountString(String sql) {
        sql = sql.trim();
        StringBuffer countSelect = new StringBuffer();
        // Same reuse of the text from " from " as in GbaseDialect, with count(0) aliased "count".
        countSelect.append("select count(0) count ");
        // Everything from the first " from " on is reused, found ignoring case; a tab or line
        // break counts as a space. Without one, substring throws StringIndexOutOfBoundsException.
        int fromIndex=sql.toLowerCase().replaceAll("\\s", " ").indexOf(" from ");
        countSelect.append(sql.substring(fromIndex,sql.length()));
            return countSelect.toString();
    }

    @Override
    public StringBuffer getRenameColumnsString(Column newCol,String oldName) {
        StringBuffer buf = new StringBuffer();
        // Only the name changes, so unlike GbaseDialect no column type is written and newCol's
        // type is not read.
        buf.append(" rename column ") .append(oldName).append(" to ").append(newCol.getName());
        return buf;
    }

    @Override
    public String getRenameTableString(String name, String newName) {
        // Returns " rename <old> to <new>" with a leading space.
        return " rename " + name + " to " + newName;
    }

    @Override
    public String getAddIndexString(String tblName, String columnName, String type) {

        // Index naming matches getDropIndexString: index_<table>_<columns> with commas removed,
        // and a non-null type whose value is "bitmap" adds the keyword.
        StringBuffer buf = new StringBuffer("create ");
        if(type.equalsIgnoreCase("bitmap"))
            buf.append("bitmap ");
        buf.append(" index ")
            .append(" index_").append(tblName).append("_")
            .append(columnName.replaceAll(",","")).append(" on ")
            .append(tblName).append(" (").append(columnName).append(")")
            ;
         return buf.toString();
    }

    @Override
    public String getDropIndexString(String tblName, String columnName) {
        StringBuffer buf = new StringBuffer("drop index  index_");
        buf.append(tblName).append("_")
        .append(columnName.replaceAll(",",""));
        return buf.toString();
    }

    @Override
    public String getNotNullSQL(String tblName, Column col) {
        // Returns an empty string rather than null, so no NOT NULL statement text is produced.
        return "";
    }


    @Override
    public String getCopyTableSql(String sourceTab, String newTab) {
        // The condition 0=1 is never true, so only the structure is copied.
        StringBuffer buf = new StringBuffer("CREATE TABLE "); 
        buf.append(newTab).append(" AS ")
            .append(" SELECT * FROM ")
            .append(sourceTab).append(" WHERE 0=1 ");
        return buf.toString();
    }
    
    
    @Override
    public String getReplaceSql(String colName,String oldValue,String newValue)
    {
    	// Each single quote in oldValue and newValue is doubled, so "a'b" is written as 'a''b'.
    	return "set "+colName+"="+"replace("+colName+",'"+escapeLiteral(oldValue)+"','"+escapeLiteral(newValue)+"')";
    }
    
    
    /**
	 * 获取blob字段更新sql
	 * @param sqlWhere sql条件
	 * @param columnName 字段名
	 * @return blob字段更新sql
	 */
	@Override
	public String getReplaceBlobString(String sqlWhere, String columnName) {
	    String temp = "";
	    String blobCondition = "";
	    String constantCol = "";
	    String replacement = "";
	    // Rewrites contain conditions on the wrapped blob column into dbms_lob.instr tests, the
	    // same way GbaseDialect does.
	    String blobCol = FieldType.DB.getPrefix() + columnName + FieldType.DB.getPostfix();
	    while(sqlWhere.indexOf(blobCol + SQLKeyType.CONTAIN.getFrontIdentifier()) != -1){
	        temp = StringUtils.substringAfter(sqlWhere, blobCol + SQLKeyType.CONTAIN.getFrontIdentifier());
	        constantCol = StringUtils.substringBefore(temp, FieldType.DB.getPostfix()) + FieldType.DB.getPostfix();
	        constantCol = constantCol.replaceAll(SQLKeyType.CONTAIN.getFrontIdentifier(), "");
	        blobCondition = blobCol + SQLKeyType.CONTAIN.getFrontIdentifier() + constantCol;
	        replacement = "dbms_lob.instr(" + blobCol + ", utl_raw.cast_to_raw(" + constantCol + "))> 0";
	        sqlWhere = sqlWhere.replace(blobCondition, replacement);
	    }
	    return sqlWhere;
	}
	
	/**
	 * ORACLE 拼接字符使用"||"
	 */
	@Override
	public String getStringPlus() {
	    // Overrides the base " + " joiner with Oracle's concatenation operator.
	    return " || ";
	}

	
}
