/*
 * Generates SQL text for the Oscar database. The constructor registers a type name for each JDBC
 * type code through the inherited registerColumnType, and every other method builds or returns a
 * string without running it. Paging and counting rewrite a given select, and the sequence methods
 * wrap a sequence name. The DDL methods build rename, index, not-null and structure-copy
 * statements, and getReplaceBlobString rewrites contain conditions on one column of a where clause
 * into LOB searches. The class declares no fields.
 */
package com.pelnetro.ucap.page;

import java.sql.Types;

import com.pelnetro.ucap.table.Column;
import com.pelnetro.ucap.viewimpl.FieldType;
import com.pelnetro.ucap.viewimpl.SQLKeyType;

import org.apache.commons.lang.StringUtils;

/**
 * SQL方言 Oscar
 */
public class OscarDialect extends Dialect
{
	/**
	 * VARCHAR and VARBINARY are each registered twice, once with a length figure (4000 and 2000)
	 * and once without, so each has two type names.
	 */
	public OscarDialect()
	{
		registerColumnType(Types.NUMERIC, "number($p,$s)");
		registerColumnType(Types.INTEGER, "numeric($p)");
		registerColumnType(Types.CHAR, "char(1)");
		registerColumnType(Types.VARCHAR, 4000, "varchar($l)");
		registerColumnType(Types.VARCHAR, "long");
		registerColumnType(Types.FLOAT, "float");
		registerColumnType(Types.DOUBLE, "double");
		registerColumnType(Types.DATE, "date");
		registerColumnType(Types.TIME, "date");
		registerColumnType(Types.TIMESTAMP, "timestamp");
		registerColumnType(Types.VARBINARY, 2000, "raw($l)");
		registerColumnType(Types.VARBINARY, "long raw");
		registerColumnType(Types.BLOB, "blob");
		registerColumnType(Types.CLOB, "clob");
	}

	public String getAddColumnString()
	{
		return "add";
	}

	@Override
	public String getAddCommentString(String tblName, String columnNameEn, String columnNameCn)
	{
		// StringUtils.isEmpty is true for both null and "", so when there is no Chinese name, null
		// is returned instead of a statement.
		if (StringUtils.isEmpty(columnNameCn))
		{
			return null;
		}
		return new StringBuilder("COMMENT ON COLUMN ").append(tblName).append(".").append(columnNameEn).append(" is '")
				.append(columnNameCn).append("'").toString();
	}

	/**
	 * SEQ生成
	 */
	public String getSequenceNextValString(String sequenceName)
	{
		// For the name seq_a this gives "select seq_a.nextval from dual", with the nextval part
		// taken from getSelectSequenceNextValString.
		return new StringBuilder("select ").append(getSelectSequenceNextValString(sequenceName)).append(" from dual")
				.toString();
	}

	/**
	 * SEQ生成
	 */
	public String getSelectSequenceNextValString(String sequenceName)
	{
		return new StringBuilder(String.valueOf(sequenceName)).append(".nextval").toString();
	}

	/**
	 * 自动生成SEQ用
	 */
	public String getCreateSequenceString(String sequenceName)
	{
		return new StringBuilder("create sequence ").append(sequenceName).toString();
	}

	public String getDropSequenceString(String sequenceName)
	{
		return new StringBuilder("drop sequence ").append(sequenceName).toString();
	}

	@Override
	public String getCascadeConstraintsString()
	{
		return " cascade constraints";
	}

	public String getForUpdateNowaitString()
	{
		return " for update nowait";
	}

	/**
	 * 给select语句添加Limit
	 * 
	 * @param sql
	 *            SQL语句
	 * @param offset
	 *            起始行
	 * @param limit
	 *            条数
	 * @return String 返回语句
	 */
	@Override
	public String getLimitString(String sql, int offset, int limit)
	{
		// An offset of 11 with a limit of 10 gives " limit 10 offset 10", because one is taken off
		// any positive offset. An offset of 0 appends a literal " 0 ", and a negative offset
		// leaves the offset clause out.
		sql = sql.trim();
		StringBuffer buf = new StringBuffer(sql.length() + 20).append(sql);
		if (offset > 0)
		{
			buf.append(" limit ").append(limit).append(" offset ").append(offset - 1);
		} else if (offset == 0)
		{
			buf.append(" limit ").append(limit).append(" offset ").append(" 0 ");
		} else
		{
			buf.append(" limit ").append(limit);
		}
		return buf.toString();
	}

	/**
	 * 获取总数
	 */
	@Override
	public String getCountString(String sql)
	{
		sql = sql.trim();
		StringBuffer countSelect = new StringBuffer("select count(*) ");
		// Expects " from " in the query (a tab or line break counts as a space); the count keeps
		// everything from it on, alias and where clause included. Example: "select a from tab t
		// where x=1" gives "select count(*)  from tab t where x=1". If " from " is missing,
		// substring throws.
		int fromIndex = sql.toLowerCase().replaceAll("\\s", " ").indexOf(" from ");
		return countSelect.append(sql.substring(fromIndex)).toString();
	}

	@Override
	public StringBuffer getRenameColumnsString(Column newCol, String oldName)
	{
		StringBuffer buf = new StringBuffer();
		// Only the clause is returned, starting with a space, for example " rename column a to b";
		// no table name is included.
		buf.append(" rename column ").append(oldName).append(" to ").append(newCol.getName());
		return buf;
	}

	@Override
	public String getRenameTableString(String name, String newName)
	{
		return new StringBuilder(" rename ").append(name).append(" to ").append(newName).toString();
	}

	@Override
	public String getAddIndexString(String tblName, String columnName, String type)
	{
		// 创建索引
		StringBuffer buf = new StringBuffer("create ");
		// type must not be null; only "bitmap", in any case, adds a keyword, and every other value
		// gives a plain index.
		if (type.equalsIgnoreCase("bitmap"))
			buf.append("bitmap ");
		// The index name is index_, then the table, an underscore and the columns with commas
		// removed. Table T with "a,b" gives "create  index  index_T_ab on T (a,b)", and
		// getDropIndexString builds the same name.
		buf.append(" index ").append(" index_").append(tblName).append("_").append(columnName.replaceAll(",", "")).append(" on ")
				.append(tblName).append(" (").append(columnName).append(")");
		return buf.toString();
	}

	@Override
	public String getDropIndexString(String tblName, String columnName)
	{
		// 删除索引
		StringBuffer buf = new StringBuffer("drop index  index_");
		buf.append(tblName).append("_").append(columnName.replaceAll(",", ""));
		return buf.toString();
	}

	@Override
	public String getNotNullSQL(String tblName, Column col)
	{
		StringBuffer buf = new StringBuffer("ALTER TABLE ");
		buf.append(tblName).append(" ALTER ").append(col.getName()).append(" set not null ");
		return buf.toString();
	}

	@Override
	public String getCopyTableSql(String sourceTab, String newTab)
	{
		StringBuffer buf = new StringBuffer("CREATE TABLE ");
		// WHERE 0=1 is false for every row, so the new table gets the source's columns but no
		// data.
		buf.append(newTab).append(" AS ").append(" SELECT * FROM ").append(sourceTab).append(" WHERE 0=1 ");

		return buf.toString();
	}
	
	@Override
	public String getReplaceSql(String colName, String oldValue, String newValue)
	{
		// Returns a fragment that starts with set, not a full statement; the old and new values
		// are placed between single quotes exactly as given.
		return new StringBuilder("set ").append(colName).append("=replace(").append(colName).append(",'")
				.append(oldValue).append("','").append(newValue).append("')").toString();
	}
	
	@Override
	public String getReplaceBlobString(String sqlWhere, String columnName)
	{
		// 大数据类型LOB查询处理方式：dbms_lob.instr(列, utl_raw.cast_to_raw(值))> 0
		String temp = "";
		String blobCondition = "";
		String constantCol = "";
		String replacement = "";
		// Wraps the column name in FieldType.DB's prefix and postfix; only this wrapped form,
		// followed by the contain marker, is rewritten below.
		String blobCol = new StringBuilder(String.valueOf(FieldType.DB.getPrefix())).append(columnName)
				.append(FieldType.DB.getPostfix()).toString();
		// Each pass rewrites the condition at the first remaining occurrence of blobCol plus the
		// contain marker, and the loop stops once none is left.
		while (true)
		{
			if (sqlWhere.indexOf(new StringBuilder(String.valueOf(blobCol)).append(SQLKeyType.CONTAIN.getFrontIdentifier())
					.toString()) == -1)
			{
				break;
			}
			temp = StringUtils.substringAfter(sqlWhere,
					new StringBuilder(String.valueOf(blobCol)).append(SQLKeyType.CONTAIN.getFrontIdentifier()).toString());
			// The value is the text after that occurrence up to the next postfix, with the postfix
			// put back. replaceAll then deletes every match of the front identifier, which it
			// reads as a regular expression.
			constantCol = new StringBuilder(String.valueOf(StringUtils.substringBefore(temp, FieldType.DB
					.getPostfix()))).append(FieldType.DB.getPostfix()).toString();
			constantCol = constantCol.replaceAll(SQLKeyType.CONTAIN.getFrontIdentifier(), "");
			blobCondition = new StringBuilder(String.valueOf(blobCol)).append(SQLKeyType.CONTAIN.getFrontIdentifier())
					.append(constantCol).toString();
			replacement = new StringBuilder("dbms_lob.instr(").append(blobCol).append(", utl_raw.cast_to_raw(")
					.append(constantCol).append("))> 0").toString();
			// blobCondition is replaced as literal text.
			sqlWhere = StringUtils.replace(sqlWhere, blobCondition, replacement);
		}
		return sqlWhere;
	}
}
