/*
 * Generates SQL Server 2000 SQL text. The constructor registers type names per JDBC type code, and
 * the other methods return strings without running them. Counting and TOP-based paging use static
 * helpers of SqlServer2005Dialect: getLineText flattens the query, then getLastOrderInsertPoint,
 * getAfterFormInsertPoint and isHaveGroupBy find its last order by, its top-level from and any
 * top-level group by. Any page after the first skips earlier rows with a NOT IN subquery on the
 * order-by field.
 */
package com.pelnetro.ucap.page;

import java.sql.Types;

import com.pelnetro.ucap.table.Column;
import com.pelnetro.ucap.viewimpl.FieldType;
import com.pelnetro.ucap.viewimpl.SQLKeyType;

/**
 * SQL方言 SQL2000
 */
public class SqlServer2000Dialect extends Dialect
{
	public SqlServer2000Dialect()
	{
		registerColumnType(Types.BIT, "tinyint");
		registerColumnType(Types.BIGINT, "numeric(19,0)");
		registerColumnType(Types.SMALLINT, "smallint");
		registerColumnType(Types.TINYINT, "tinyint");
		registerColumnType(Types.INTEGER, "int");
		registerColumnType(Types.CHAR, "char(1)");
		registerColumnType(Types.VARCHAR, "varchar($l)");
		registerColumnType(Types.FLOAT, "float");
		registerColumnType(Types.DOUBLE, "double precision");
		registerColumnType(Types.DATE, "datetime");
		registerColumnType(Types.TIME, "datetime");
		registerColumnType(Types.TIMESTAMP, "datetime");
		registerColumnType(Types.VARBINARY, "varbinary($l)");
		registerColumnType(Types.NUMERIC, "numeric($p,$s)");
		registerColumnType(Types.BLOB, "image");
		registerColumnType(Types.CLOB, "text");

		// VARBINARY：长度不超过8000时使用varbinary，否则使用image
		registerColumnType(Types.VARBINARY, "image");
		registerColumnType(Types.VARBINARY, 8000, "varbinary($l)");
	}

	public String getNoColumnsInsertString()
	{
		return "default values";
	}

	/**
	 * 取得SQL2000字符串Select后的插入点
	 * 
	 * @return int
	 */
	static int getAfterSelectInsertPoint(String sql)
	{
		// Both searches run on a lowercased copy. When the first select also starts "select
		// distinct", the two indices are equal and the point moves past the whole phrase: "SELECT
		// DISTINCT a FROM t" gives 15, while "select a from t" gives 6.
		int selectIndex = sql.toLowerCase().indexOf("select");
		int selectDistinctIndex = sql.toLowerCase().indexOf("select distinct");
		return selectIndex + (selectDistinctIndex == selectIndex ? "select distinct".length() : "select".length());
	}

	/**
	 * SQL2000总数查询语句
	 */
	@Override
	public String getCountString(String querySelect)
	{
		querySelect = SqlServer2005Dialect.getLineText(querySelect);
		int orderIndex = SqlServer2005Dialect.getLastOrderInsertPoint(querySelect);
		int formIndex = SqlServer2005Dialect.getAfterFormInsertPoint(querySelect);
		// select is the text before the top-level from, and it is used only to test for a leading
		// distinct.
		String select = querySelect.substring(0, formIndex);
		// 如果有distinct,或者group by，无法使用简单的替换方式。
		if (select.toLowerCase().startsWith("select distinct") || SqlServer2005Dialect.isHaveGroupBy(querySelect))
		{
			// Both returns cut at orderIndex, so the query must contain an order by; without one
			// orderIndex is -1 and substring throws.
			return new StringBuffer(querySelect.length()).append("select count(*) count from (")
					.append(querySelect.substring(0, orderIndex)).append(" ) _t").toString();
		}
		// In the plain case the select list is swapped out: "select a from t order by id" gives
		// "select count (*) count  from t ".
		return new StringBuffer(querySelect.length()).append("select count (*) count ")
				.append(querySelect.substring(formIndex, orderIndex)).toString();
	}

	/**
	 * SQL2000分页查询语句规则
	 */
	@Override
	public String getLimitString(String querySelect, int offset, int limit)
	{
		int insertPoint = getAfterSelectInsertPoint(querySelect);
		querySelect = SqlServer2005Dialect.getLineText(querySelect);
		if (offset <= 0)
		{
			// On the first page " top 10" is inserted right after select, so "select a from t"
			// becomes "select top 10 a from t".
			return new StringBuffer(querySelect.length() + 8).append(querySelect)
					.insert(insertPoint, new StringBuilder(" top ").append(limit).toString()).toString();
		}
		// 最后一个from的index
		int fromIndex = SqlServer2005Dialect.getAfterFormInsertPoint(querySelect);
		// 排序字段
		int orderIndex = SqlServer2005Dialect.getLastOrderInsertPoint(querySelect);
		// Everything after "order by " becomes the field that the NOT IN compares and that the
		// inner TOP selects.
		String orderField = querySelect.substring(orderIndex + "order by ".length(), querySelect.length());
		// 有group by时在group by前截断，否则在order by前截断
		int groupIndex = querySelect.toLowerCase().lastIndexOf("group by");
		int splitIndex = groupIndex == -1 ? orderIndex : groupIndex;
		StringBuilder sb = new StringBuilder(querySelect.length()).append(querySelect.substring(0, insertPoint))
				.append(" TOP ").append(limit).append(querySelect.substring(insertPoint, splitIndex));
		// 添加条件连接词
		if (querySelect.toLowerCase().lastIndexOf("where") == -1)
		{
			sb.append(" WHERE ");
		} else
		{
			sb.append(" AND ");
		}
		// "select a from t order by id" with offset 20 and limit 10 gives "select TOP 10 a from t
		// WHERE id NOT IN (SELECT TOP 20 id  from t order by id ) order by id", which skips the
		// first 20 ids.
		sb.append(orderField).append(" NOT IN (SELECT TOP ").append(new StringBuilder(String.valueOf(offset))
				.append(" ").toString()).append(new StringBuilder(String.valueOf(orderField)).append(" ").toString())
				.append(querySelect.substring(fromIndex, querySelect.length())).append(" ) ")
				.append(querySelect.substring(splitIndex, querySelect.length()));
		return sb.toString();
	}

	/**
	 * SQL2000获取新增的唯一主键ID的语句
	 */
	public String appendIdentitySelectToInsert(String insertSQL)
	{
		// Appends a select of scope_identity(), so the same batch returns the identity value just
		// inserted.
		return new StringBuilder(String.valueOf(insertSQL)).append(" select scope_identity()").toString();
	}

	/**
	 * 是否支持分页查询 值是 true
	 */
	public boolean supportsLimit()
	{
		return true;
	}

	/**
	 * 是否使用Max关键字作为分页关键字
	 */
	public boolean useMaxForLimit()
	{
		return true;
	}

	/**
	 * 是否支持分页和索引的开始位置 值否 false
	 */
	public boolean supportsLimitOffset()
	{
		return false;
	}

	/**
	 * 分页查询时是否支持变量 值否 false
	 */
	public boolean supportsVariableLimit()
	{
		return false;
	}

	/**
	 * 右方括号
	 * 
	 * @return char
	 */
	public char closeQuote()
	{
		return ']';
	}

	/**
	 * 左方括号
	 * 
	 * @return char
	 */
	public char openQuote()
	{
		return '[';
	}

	/**
	 * 随机主键
	 */
	public String getSelectGUIDString()
	{
		return "select newid()";
	}

	/**
	 * SQL2000当前时间
	 */
	public String getCurrentTimestampSelectString()
	{
		return "select current_timestamp";
	}

	/**
	 * No rename-column text is produced; an empty buffer is returned, not null.
	 */
	@Override
	public StringBuffer getRenameColumnsString(Column newCol, String oldName)
	{
		// 无法实现
		return new StringBuffer();
	}

	/**
	 * Returns null, so no table-rename statement is made for this database.
	 */
	@Override
	public String getRenameTableString(String name, String newName)
	{
		// 无法实现
		return null;
	}

	@Override
	public String getAddIndexString(String tblName, String columnName, String type)
	{
		// sqlserver2000创建索引
		StringBuffer buf = new StringBuffer("create ");
		if (type.equalsIgnoreCase("clustered"))
			buf.append("clustered ");
		// The index name is index_ plus the columns with commas removed, without the table name:
		// "a,b" on T gives "create  index  index_ab on T (a,b)". type must not be null.
		buf.append(" index ").append(" index_").append(columnName.replaceAll(",", "")).append(" on ").append(tblName)
				.append(" (").append(columnName).append(")");
		return buf.toString();
	}

	@Override
	public String getDropIndexString(String tblName, String columnName)
	{
		// sqlserver2000删除索引
		StringBuffer buf = new StringBuffer("drop index  ");
		// Drops by table.index name, matching getAddIndexString; for example "drop index
		// T.index_ab".
		buf.append(tblName).append(".index_").append(columnName.replaceAll(",", ""));
		return buf.toString();
	}
	
	@Override
	public String getReplaceBlobString(String sqlWhere, String columnName)
	{
		String blobCol = new StringBuilder(String.valueOf(FieldType.DB.getPrefix())).append(columnName)
				.append(FieldType.DB.getPostfix()).toString();
		while (sqlWhere.indexOf(new StringBuilder(String.valueOf(blobCol)).append(SQLKeyType.CONTAIN.getFrontIdentifier())
				.toString()) != -1)
		{
			// Every occurrence of the wrapped column is put inside SUBSTRING(..., 1, 50000), not
			// only those before the contain marker. replaceAll reads blobCol as a regular
			// expression.
			sqlWhere = sqlWhere.replaceAll(blobCol, new StringBuilder("SUBSTRING(").append(blobCol).append(", 1, 50000)")
					.toString());
		}
		return sqlWhere;
	}
}
