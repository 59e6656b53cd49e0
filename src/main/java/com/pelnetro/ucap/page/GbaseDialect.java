/*
 * Builds GBase SQL text. The constructor registers how JDBC type codes map to column type
 * patterns, and the other methods return paging, counting, renaming, index, sequence, primary-key
 * and text-rewriting statements as plain strings. getRenameColumnsString reads the registered
 * mapping back through the column's getSqlType. Because isGetSaveBackslashSQL returns true,
 * DialectUtils passes statements through getSaveBackslashSQL. Table and column names go in as
 * given, and only the literal arguments of getReplaceSql and getReplaceBlobString are handled
 * specially.
 */
package com.pelnetro.ucap.page;

import com.pelnetro.ucap.table.Column;
import com.pelnetro.ucap.viewimpl.FieldType;
import com.pelnetro.ucap.viewimpl.SQLKeyType;

import java.sql.Types;

import org.apache.commons.lang.StringUtils;

/**
 * <p>Description: 南大通对数据库方言实现</p>
 */
public class GbaseDialect extends Dialect{
	/**
	 * 注册具体数据类型
	 */
	public GbaseDialect() {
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
		// VARCHAR is registered both with a capacity of 500 and with no capacity, and TypeNames
		// decides which of the two a request gets.
		registerColumnType(Types.VARCHAR, 500, "varchar($l)");
		registerColumnType(Types.VARCHAR, "text");
		registerColumnType(Types.TIMESTAMP, "datetime");
		// VARBINARY gets three sized patterns (255, 65535, 16777215) plus one without a size, and
		// BLOB and CLOB below get two sized ones each; TypeNames picks among them.
		registerColumnType(Types.VARBINARY, "longblob");
		registerColumnType(Types.VARBINARY, 16777215, "mediumblob");
		registerColumnType(Types.VARBINARY, 65535, "blob");
		registerColumnType(Types.VARBINARY, 255, "tinyblob");
		registerColumnType(Types.NUMERIC, "numeric($p,$s)");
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
    	// Converts to a signed integer rather than using the base class's to_number.
    	return "convert("+colName+",signed)";
    }
    
    /*将数值型转换成字符串*/
    public String numToStr(String val){
    	return "convert("+val+",char)";
    }
    
	public String getAddColumnString() {
		return "add";
	}
	/**
	 * Produces "select <name>.nextval from dual", reusing getSelectSequenceNextValString for the
	 * expression.
	 */
	public String getSequenceNextValString(String sequenceName){
		StringBuffer sequenceNextValBuf = 
			new StringBuffer("select ");
		sequenceNextValBuf.append(getSelectSequenceNextValString(sequenceName)).append(" from dual");
		
		return sequenceNextValBuf.toString();
	}
	public String getSelectSequenceNextValString(String sequenceName){
		return sequenceName+".nextval";
	}

	public String getCreateSequenceString(String sequenceName){
		return "create sequence "+sequenceName;
	}

	public String getDropSequenceString(String sequenceName){
		return "drop sequence "+sequenceName;
	}

	public String getForUpdateNowaitString(){
		return " for update nowait";
	}

	/**
	 * Here limit is the 1-based last row and offset the 1-based first row, both inclusive, and
	 * they become a row count and a zero-based skip. For offset 11 and limit 20 the count is 20 -
	 * 11 + 1 = 10, and the result ends in " limit 10  offset 10". If offset is 0 or less, or limit
	 * - offset + 1 is negative, the SQL comes back unchanged.
	 */
	public String getLimitString(String sql,int offset,int limit){
		StringBuffer limitString = new StringBuffer(sql.length()+20).append(sql);

		limit = limit - offset + 1;
		if(offset >0 && limit>=0){
			limitString.append(" limit ")
					   .append(limit).append(" ")
					   .append(" offset ")
					   .append(offset - 1);
			return limitString.toString();
		}
		return sql;
	}


	public String getCountString(String sql) {
		sql = sql.trim();
		StringBuffer countSelect = new StringBuffer();
		// The count column is aliased "count" and the select list is dropped, so "select a from t
		// where x" becomes "select count(*) count  from t where x".
		countSelect.append("select count(*) count ");
		// Everything from the first " from " on is reused, found ignoring case; a tab or line
		// break counts as a space. Without one, indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		int fromIndex = sql.toLowerCase().replaceAll("\\s", " ").indexOf(" from ");
		countSelect.append(sql.substring(fromIndex, sql.length()));
		return countSelect.toString();
	}


	public StringBuffer getRenameColumnsString(Column newCol,String oldName) {
		StringBuffer renameColumnsString = new StringBuffer();
		try {
			// Builds " change old new type", where the full type is taken from this dialect's
			// registered mappings through newCol.
			renameColumnsString.append(" change  ")
									.append(oldName)
									.append("  ")
									.append(newCol.getName())
									.append(" ")
									.append(newCol.getSqlType(this));
		} catch (Exception e) {
			// If getSqlType throws, the trace is printed and the exception is rethrown unchecked,
			// so no partial statement is returned.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return renameColumnsString;
	}

	public String getRenameTableString(String name, String newName) {
		// Returns " rename table <old> to <new>" with a leading space.
		StringBuffer renameTableBuf = new StringBuffer(" rename table "+name+" to "+newName);
		return renameTableBuf.toString();
	}


	/**
	 * The index name is index_<table>_<columns> with commas removed, the same rule
	 * getDropIndexString uses, so passing the same table and column list drops it. For table T and
	 * columns "a,b" the result is "create  index  index_T_ab on T (a,b)". type must not be null,
	 * and only "bitmap", in any case, adds the bitmap keyword.
	 */
	public String getAddIndexString(String tblName, String columnName, String type) {

		StringBuffer addIndexString=new StringBuffer("create ");
		if(type.equalsIgnoreCase("bitmap"))
			addIndexString.append("bitmap ");
		addIndexString.append(" index ")
		.append(" index_").append(tblName).append("_")
		.append(columnName.replaceAll(",","")).append(" on ")
	    .append(tblName).append(" (").append(columnName).append(")")
	    ;
		return addIndexString.toString();
	}


	public String getDropIndexString(String tblName, String columnName) {

		StringBuffer dropIndexString=new StringBuffer("drop index  index_");
		dropIndexString.append(tblName).append("_")
		.append(columnName.replaceAll(",",""));
		return dropIndexString.toString();
	}

	/**
	 * The condition 0=1 is never true, so the new table gets the source's columns but no rows.
	 */
	public String getCopyTableSql(String sourceTab, String newTab) {
		StringBuffer copyTableSql = new StringBuffer("CREATE TABLE ");
		copyTableSql.append(newTab).append(" AS ")
		            .append(" SELECT * FROM ")
		            .append(sourceTab).append(" WHERE (0=1) ");
		return copyTableSql.toString();
	}

	
	
	public String getReplaceSql(String colName,String oldValue,String newValue)
    {
    	// Example: colName c, oldValue "a'b" and newValue "x" give "set c=replace(c,'a''b','x')",
    	// because escapeLiteral doubles each quote so the value stays inside its literal.
    	StringBuffer replaceSql=new StringBuffer("set "+colName+"=").append("replace(").append(colName).append(",'").append(escapeLiteral(oldValue)).append("','").append(escapeLiteral(newValue)).append("')");
    	return replaceSql.toString();
    }
	
	/*
	 * 字符串常量中的单引号转义为两个单引号
	 */
	private static String escapeLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	
	/**
	 * Rewrites each condition made of blobCol, the contain marker and a constant into a
	 * dbms_lob.instr test. blobCol is columnName wrapped in the DB field prefix and postfix. On
	 * each pass the code takes the text after the first match up to the next postfix, adds the
	 * postfix back, strips contain markers, rebuilds the exact matched condition, replaces every
	 * occurrence of it and searches again.
	 */
	public String getReplaceBlobString(String sqlWhere, String columnName) {
	    String temp = "";
	    String blobCondition = "";
	    String constantCol = "";
	    String replacement = "";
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
	
	public String getAddPKSQL(String tableName, String primaryKey) {
        StringBuffer addPKSQL = new StringBuffer();
        // The constraint is added without a name, and getDropPKSQL matches this by using DROP
        // PRIMARY KEY rather than a constraint name.
        addPKSQL.append(tableName).append(" ADD CONSTRAINT ").append("  PRIMARY KEY ( ").append(primaryKey).append(" );");
        return addPKSQL.toString();
    }
    public String getDropPKSQL(String tableName, String primaryKey) {
        StringBuffer dropPKSQL = new StringBuffer();
        dropPKSQL.append(tableName).append(" DROP PRIMARY KEY ");
        return dropPKSQL.toString();
    }
    @Override
    public boolean isGetSaveBackslashSQL() {
    	return true;
    }
    @Override
    public String getSaveBackslashSQL(String sql){
    	// The regex matches one backslash and the replacement writes two, so "a\b" becomes "a\\b".
    	// SQL that is null, empty or has no backslash is returned as is.
    	if(StringUtils.isNotEmpty(sql) && sql.indexOf("\\")>-1)
    		sql = sql.replaceAll("\\\\","\\\\\\\\");
    	return sql;
    }
    
}
