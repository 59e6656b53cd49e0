/*
 * Builds KingbaseES-specific SQL text for the generic Dialect contract. The constructor maps
 * java.sql.Types codes to column type names, with $p, $s and $l left for later substitution.
 * Paging uses LIMIT/OFFSET, and counting wraps the whole query. The remaining overrides return DDL
 * and expression fragments. getAddIndexString and getDropIndexString share one index-naming rule,
 * so they must change together.
 */
package com.pelnetro.ucap.page;

import com.pelnetro.ucap.table.Column;

import java.sql.Types;

import org.apache.commons.lang.StringUtils;

/**
 * <p>Description: 人大金仓KingbaseES数据库方言实现（语法与PostgreSQL相同）</p>
 */
public class KingbaseESDialect extends Dialect{

	public KingbaseESDialect() {
		// Precision and scale are filled into $p and $s when a column type is built, so a NUMERIC
		// of precision 10 and scale 2 becomes numeric(10,2).
		registerColumnType(Types.NUMERIC, "numeric($p,$s)");
		// Integers are stored as numeric with only a precision, so INTEGER with precision 8
		// becomes numeric(8).
		registerColumnType(Types.INTEGER, "numeric($p)");
		registerColumnType(Types.CHAR, "char(1)");
		// Lengths up to 4000 map to varchar(n) and longer ones to text.
		registerColumnType(Types.VARCHAR, 4000, "varchar($l)");
		registerColumnType(Types.VARCHAR, "text");
		registerColumnType(Types.FLOAT, "float");
		registerColumnType(Types.DOUBLE, "double precision");
		registerColumnType(Types.DATE, "date");
		registerColumnType(Types.TIME, "time");
		registerColumnType(Types.TIMESTAMP, "timestamp");
		registerColumnType(Types.VARBINARY, "bytea");
		registerColumnType(Types.BLOB, "bytea");
		registerColumnType(Types.CLOB, "text");
	}

	@Override
	public String getAddCommentString(String tblName, String columnNameEn, String columnNameCn) {
	    // No statement is built when the Chinese name is null or empty; callers get null.
	    if(StringUtils.isEmpty(columnNameCn)){
	        return null;
	    }
	    // The Chinese name is escaped before it goes inside the quotes, so a single quote in it
	    // cannot end the literal early.
	    return "COMMENT ON COLUMN " + tblName + "." + columnNameEn + " is '" + escapeLiteral(columnNameCn) + "'";
	}

    /*
     * 字符串常量中的单引号转义为两个单引号
     */
    private static String escapeLiteral(String value){
        // Each single quote is doubled, so O'Neil becomes O''Neil; null is passed through
        // unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
	 * 对sql进行分页：LIMIT 记录数 OFFSET 起始偏移
	 * @param offset 起始记录（从1开始）
	 * @param limit 结束记录（含）
	 */
    @Override
    public String getLimitString(String sql,int offset,int limit){
        StringBuffer limitString = new StringBuffer(sql.length()+20).append(sql);
        // offset 11 and limit 20 append " limit 10 offset 10".
        int rowCount = limit - offset + 1;
        // An offset of zero or less, or a limit below offset minus one, returns the query
        // unchanged with no paging. limit equal to offset minus one gives "limit 0".
        if(offset >0 && rowCount>=0){
            limitString.append(" limit ").append(rowCount)
                       .append(" offset ").append(offset - 1);
            return limitString.toString();
        }
        return sql;
    }

    @Override
    public String getCountString(String sql) {
        // Trimming matters only for appearance here, because the whole query is embedded unchanged
        // in the subquery.
        sql = sql.trim();
        StringBuffer countSelect = new StringBuffer();
        countSelect.append("select count(*) count ");
        // The whole query is wrapped as a subquery and its rows are counted.
        countSelect.append("from (").append(sql).append(") count_tmp");
        return countSelect.toString();
    }

    @Override
    public boolean supportsIfExistsBeforeTableName(){
        return true;
    }

    @Override
    public StringBuffer getRenameColumnsString(Column newCol,String oldName) {
        StringBuffer buf = new StringBuffer();
        // Only the clause is returned, with no ALTER TABLE prefix; the caller supplies the table
        // part.
        buf.append(" rename column ").append(oldName).append(" to ").append(newCol.getName());
        return buf;
    }

    @Override
    public String getRenameTableString(String name, String newName) {
        return " alter table " + name + " rename to " + newName;
    }

    @Override
    public String getAddIndexString(String tblName, String columnName, String type) {
        // There is no bitmap index, so type is not used. The index is named
        // index_<table>_<columns without commas>, which getDropIndexString rebuilds.
        StringBuffer buf = new StringBuffer("create ");
        // Table t with columns "a,b" gives "create  index  index_t_ab on t (a,b)"; the doubled
        // spaces are harmless.
        buf.append(" index ")
            .append(" index_").append(tblName).append("_")
            .append(columnName.replaceAll(",","")).append(" on ")
            .append(tblName).append(" (").append(columnName).append(")");
        return buf.toString();
    }

    @Override
    public String getDropIndexString(String tblName, String columnName) {
        // The name is rebuilt by the same rule as getAddIndexString, so "a,b" on t drops
        // index_t_ab. No table is named.
        StringBuffer buf = new StringBuffer("drop index  index_");
        buf.append(tblName).append("_")
        .append(columnName.replaceAll(",",""));
        return buf.toString();
    }

    @Override
    public String getNotNullSQL(String tblName, Column col) {
        StringBuffer buf = new StringBuffer("ALTER TABLE ");
        // SET NOT NULL fails if the column already holds nulls, so existing data must be filled
        // first.
        buf.append(tblName).append(" ALTER ").append(col.getName()).append(" set not null ");
        return buf.toString();
    }

    @Override
    public String getNullSQL(String tblName, Column col) {
        StringBuffer buf = new StringBuffer("ALTER TABLE ");
        buf.append(tblName).append(" ALTER ").append(col.getName()).append(" drop not null ");
        return buf.toString();
    }

    @Override
    public String getCopyTableSql(String sourceTab, String newTab) {
        StringBuffer buf = new StringBuffer("CREATE TABLE ");
        // WHERE 0=1 matches no row, so the new table gets the source's columns but no data.
        buf.append(newTab).append(" AS ")
            .append(" SELECT * FROM ")
            .append(sourceTab).append(" WHERE 0=1 ");
        return buf.toString();
    }

    /**
     * 修改字段类型：ALTER TABLE 表 ALTER COLUMN 字段 TYPE 类型
     */
    @Override
    public String getModifyColumn(String str){
        // The argument is not used; with getModifyColumnPix the caller forms ALTER COLUMN name
        // TYPE type.
        return "ALTER COLUMN";
    }

    @Override
    public String getModifyColumnPix(){
        return "TYPE";
    }

    /**
     * 大字段可直接用like查询，条件不需改写
     */
    @Override
    public String getReplaceBlobString(String sqlWhere, String columnName) {
        // The condition is returned as written, with no rewriting for the large-object column.
        return sqlWhere;
    }

    /*
     * 将字段转换成integer型
     */
    @Override
    public String strToNum(String colName){
        // The column is cast as text to integer, so a non-numeric value makes the query fail at
        // run time.
        return "cast(" + colName + " as integer)";
    }

    /*将数值型转换成字符串*/
    @Override
    public String numToStr(String val){
        return "cast(" + val + " as varchar)";
    }

    /**
     * 字符串拼接使用"||"
     */
    @Override
    public String getStringPlus() {
        // The operator is placed between operands, unlike a function-style concatenation.
        return " || ";
    }
}
