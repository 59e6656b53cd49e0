package com.pelnetro.ucap.page;

import java.sql.Types;

import com.pelnetro.ucap.table.Column;
import com.pelnetro.ucap.util.UNIDGenerate;

/**
 * sybase ASE 12.5
 * Dialect
 */
public class Sybase125Dialect extends Dialect {

    /**
     * VARCHAR columns with a length limit of 4000 map to the nvarchar pattern; NUMERIC and INTEGER
     * map without a length.
     */
    public Sybase125Dialect() {
        super();
        registerColumnType(Types.NUMERIC, "numeric");
        registerColumnType(Types.VARCHAR, 4000, "nvarchar($l)");
        registerColumnType(Types.INTEGER, "int");
    }


    public String getAddColumnString() {
        return "add";
    }


    /**
     * Expects the shape "select <cols> from <table> t where ..." with alias t. Without "from" or
     * "where", an index is -1 and substring throws.
     */
    @Override
    public String getLimitString(String sql, int offset, int limit) {
        StringBuffer sbSql = new StringBuffer();
        UNIDGenerate ug = new UNIDGenerate();
        String unid = ug.getUnid().substring(0, 20);//由于sybase内部限制 表名称过长了 所以只取unid 的前20位
        // The +7 steps past "select " so the column list starts after the keyword and its space.
        int s = sql.toLowerCase().trim().indexOf("select") + 7;//得到查询出要显示的字段的开始位置
        int e = sql.toLowerCase().trim().indexOf("from");//得到from 出现的位置
        int end = sql.toLowerCase().trim().indexOf("where");//得到 where 出现的位置
        String r = sql.substring(s, e);//截取到要显示的字段sql
        String columns = r.replaceAll("(t\\.)", "").trim();//替换掉  select 后面多余的 表名同时去掉多余空格
        // The +5 skips "from ", so "UCAP_TIP t " becomes "UCAP_TIP".
        String tabName = sql.substring(e + 5, end).trim().replaceAll("( t)", "");//得到表名 并替换掉多余的表别名。
        // Keeps the WHERE keyword and any ORDER BY, so the identity numbers follow that order.
        String where = sql.substring(end, sql.length()).trim().replaceAll("(t\\.)", "");//得到where 条件


        // identity(12) numbers the copied rows from 1. Offset and limit are both inclusive row
        // numbers, so offset 11 and limit 20 return rows 11 to 20. All three statements go out in
        // one string, and the last one drops the temp table.
        sbSql.append("SELECT *,sybid=identity(12) INTO #tempTable" + unid)
                .append(" FROM ").append(tabName).append(" ").append(where).append(" SELECT ").append(columns)
                .append(" FROM #tempTable" + unid + " WHERE sybid>=" + (offset) + " and sybid <= " + (limit))
                .append(" DROP TABLE #tempTable" + unid);


        return sbSql.toString();
    }

    /**
     * Requires " from " with a space, tab or line break on each side, and keeps the tail as it
     * is. For example, "select a from T where x=1" gives "select  count(0)  from T where x=1".
     */
    @Override
    public String getCountString(String sql) {
        sql = sql.trim();
        StringBuffer countSelect = new StringBuffer("select  count(0) ");
        int fromIndex = sql.toLowerCase().replaceAll("\\s", " ").indexOf(" from ");
        countSelect.append(sql.substring(fromIndex, sql.length()));
        return countSelect.toString();
    }


    @Override
    public StringBuffer getRenameColumnsString(Column newCol, String oldName) {

        StringBuffer buf = new StringBuffer();
        buf.append(" rename column ").append(oldName).append(" to ").append(newCol.getName());
        return buf;

    }

    @Override
    public String getRenameTableString(String name, String newName) {
        return new StringBuilder(" sp_rename ").append(name).append(",").append(newName).toString();
    }


    @Override
    public String getNotNullSQL(String tblName, Column col) {
        StringBuffer buf = new StringBuffer("ALTER TABLE ");
        buf.append(tblName).append(" MODIFY ").append(col.getName()).append(" not null ");
        return buf.toString();
    }


    /**
     * The type argument is ignored. The index is named <column>_index, which is the name
     * getDropIndexString rebuilds.
     */
    @Override
    public String getAddIndexString(String tblName, String columnName, String type) {
        StringBuffer buf = new StringBuffer("create ");
        buf.append(" index ").append(columnName).append("_index").append(" on ").append(tblName).append("(").append(columnName).append(")");
        return buf.toString();

    }


    /**
     * Drops table.<column>_index, matching the name getAddIndexString gives.
     */
    @Override
    public String getDropIndexString(String tblName, String columnName) {

        StringBuffer buf = new StringBuffer("drop index ");
        buf.append(tblName).append(".").append(columnName).append("_index");
        return buf.toString();

    }

    /**
     * Prints each parsed piece of a sample query. Here the where part skips "where " itself,
     * unlike getLimitString.
     */
    public static void main(String[] arg) {

        String sql = " SELECT t.tip_unid,t.tip_num,t.tip_content FROM UCAP_TIP t  WHERE  1=1  ORDER BY t.tip_num asc";
        int s = sql.toLowerCase().trim().indexOf("select") + 7;
        int e = sql.toLowerCase().trim().indexOf("from");
        int en = sql.toLowerCase().trim().indexOf("where");
        String r = sql.substring(s, e);
        System.out.println(r);
        String columns = r.replaceAll("(t\\.)", "").trim();
        System.out.println(columns);
        String name = sql.substring(e + 5, en).trim().replaceAll(" t", "");
        System.out.println(name);
        String where = sql.substring(en + 6, sql.length()).trim().replaceAll("(t\\.)", "");
        System.out.println(where);

    }


    @Override
    public String getDropColumnString(String tblName, String columnName) {
        return new StringBuilder("alter Table ").append(tblName).append(" drop  ").append(columnName).toString();
    }

    @Override
    public String createViewString() {
        return " CREATE ";
    }

    /**
     * Sybase spells its string replace function STR_REPLACE.
     */
    @Override
    public String getReplace() {
        return "STR_REPLACE";
    }


}
