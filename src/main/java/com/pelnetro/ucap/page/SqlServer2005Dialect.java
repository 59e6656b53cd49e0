/*
 * Generates SQL Server 2005 SQL text and holds the static query-scanning helpers that
 * SqlServer2000Dialect also calls. getCountString and getLimitString first run getLineText so the
 * query is on one line. They then find positions: getLastOrderInsertPoint gives the last order by,
 * and getAfterFormInsertPoint gives the first from outside parentheses. That search and
 * isHaveGroupBy both rely on isBracketCanPartnership's count of parentheses. Paging numbers rows
 * with ROW_NUMBER() over the query's order by or, failing that, its first selected column.
 */
package com.pelnetro.ucap.page;

import java.sql.Types;

import com.pelnetro.ucap.table.Column;
import com.pelnetro.ucap.viewimpl.FieldType;
import com.pelnetro.ucap.viewimpl.SQLKeyType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL方言
 */
public class SqlServer2005Dialect extends Dialect
{

	public SqlServer2005Dialect()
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

	/**
	 * 总数SQL规则
	 */
	@Override
	public String getCountString(String querySelect)
	{
		querySelect = getLineText(querySelect);
		int orderIndex = getLastOrderInsertPoint(querySelect);
		int formIndex = getAfterFormInsertPoint(querySelect);
		// select is the text before the top-level from, and only its leading distinct is tested.
		String select = querySelect.substring(0, formIndex);
		// 如果有distinct,或者group by，无法使用简单的替换方式。
		if (select.toLowerCase().startsWith("select distinct") || isHaveGroupBy(querySelect))
		{
			// Distinct or grouped queries are wrapped whole, minus any order by: "select distinct
			// a from t order by a" gives "select count(*) count from (select distinct a from t  )
			// _t".
			if (orderIndex > -1)
			{
				return new StringBuffer(querySelect.length()).append("select count(*) count from (")
						.append(querySelect.substring(0, orderIndex)).append(" ) _t").toString();
			} else
			{
				return new StringBuffer(querySelect.length()).append("select count(*) count from (").append(querySelect)
						.append(" ) _t").toString();
			}
		}
		// Other queries keep everything from the top-level from onward, cut at the last order by
		// when one exists: "select a from t where x=1" gives "select count (*) count  from t where
		// x=1".
		if (orderIndex > -1)
		{
			return new StringBuffer(querySelect.length()).append("select count (*) count ")
					.append(querySelect.substring(formIndex, orderIndex)).toString();
		} else
		{
			return new StringBuffer(querySelect.length()).append("select count (*) count ")
					.append(querySelect.substring(formIndex)).toString();
		}
	}

	/**
	 * 分页查询SQL规则
	 */
	@Override
	public String getLimitString(String querySelect, int offset, int limit)
	{
		// 替换掉所有的换行符、回车等等
		querySelect = getLineText(querySelect);
		// 最后一个order by的位置
		int orderIndex = getLastOrderInsertPoint(querySelect);
		StringBuilder sb = null;
		// Splits at the first "from" anywhere in the text, found by a plain lowercase search.
		// Every "t." in the select list becomes "_t." so that it refers to the outer alias _t.
		String fromBeforeString = querySelect.substring(0, querySelect.toLowerCase().indexOf("from"));
		// 处理SQL
		fromBeforeString=fromBeforeString.replace("t.", "_t.");
		String fromAfterString = querySelect.substring(querySelect.toLowerCase().indexOf("from"));
		if (orderIndex > 0)
		{
			// "select t.a from tab t order by t.a" with offset 1 and limit 10 gives "select _t.a
			// FROM (SELECT *,ROW_NUMBER() OVER (order by _t.a) _row_num FROM (select * from tab t
			// ) _t) _t WHERE _t._row_num >= 1 AND _t._row_num <=  10 order by _t.a". Both numbers
			// bound the 1-based row number, so limit is the last row kept, not a count.
			sb = new StringBuilder(querySelect.length()).append(fromBeforeString)
					.append(" FROM (SELECT *,ROW_NUMBER() OVER (")
					.append(querySelect.substring(orderIndex).replace("t.", "_t.")).append(") _row_num FROM (")
					.append("select * ")
					.append(fromAfterString.substring(0, fromAfterString.toLowerCase().indexOf("order by")))
					.append(") _t").append(") _t ")
					.append("WHERE _t._row_num >= ").append(offset).append(" AND _t._row_num <=  ").append(limit)
					.append(" ").append(querySelect.substring(orderIndex).replace("t.", "_t."));
		} else
		{
			// 没有排序，默认使用第一个字段..
			String orerby = querySelect.toLowerCase().substring(0, querySelect.toLowerCase().indexOf(" from "));
			// The text is lowercased, every "t." and "select" is dropped, it is uppercased,
			// DISTINCT is removed, and the part before the first comma is kept: "select t.name,
			// t.id from tab t" gives "NAME".
			orerby = orerby.replace("t.", "").replace("select", "").trim();
			orerby = orerby.toUpperCase().replace("DISTINCT", "");
			String[] v = orerby.split(",");
			orerby = v[0];
			// A select * leaves no column to number by, so the query is returned without paging.
			if (orerby.equals("*"))
				return querySelect;
			// Same shape as the ordered branch, but numbering over the first column and with no
			// trailing order by.
			sb = new StringBuilder(querySelect.length()).append(fromBeforeString)
					.append(" FROM (SELECT *,ROW_NUMBER() OVER (order by ").append(orerby).append(") _row_num FROM (")
					.append("select * ").append(fromAfterString).append(") _t").append(") _t ")
					.append("WHERE _t._row_num >= ").append(offset).append(" AND _t._row_num <=  ").append(limit);
		}
		return sb.toString();
	}

	/**
	 * 是否含有分组SQL
	 * 
	 * @param querySelect
	 * @return boolean
	 */
	public static boolean isHaveGroupBy(String querySelect)
	{
		// 根据括号匹配判断是否是group by
		int groupIndex = querySelect.toLowerCase().lastIndexOf("group by");
		if (groupIndex == -1)
		{
			// 不存在group by
			return false;
		}
		// Only the last group by is checked, and it counts only when the text from it to the end
		// has as many '(' as ')'. In "select * from (select a from t group by a) x" the tail
		// "group by a) x" has one extra ')', so false is returned.
		if (isBracketCanPartnership(querySelect.substring(groupIndex, querySelect.length())))
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * 最后一个order by的位置
	 * 
	 * @param querySelect
	 * @return int 不存在时为-1
	 */
	public static int getLastOrderInsertPoint(String querySelect)
	{
		// Searches a lowercased copy, so any case matches, and finds the last occurrence anywhere
		// in the text, subqueries included.
		return querySelect.toLowerCase().lastIndexOf("order by");
	}

	/**
	 * 替换掉所有的换行符、回车等等
	 */
	public static String getLineText(String text)
	{
		// Each CR or LF becomes a space, then any run of two or more whitespace characters, tabs
		// included, becomes one space. "select a\r\nfrom t" gives "select a from t", and later
		// positions refer to this flattened text.
		return text.replaceAll("[\r\n]", " ").replaceAll("\\s{2,}", " ");
	}

	/**
	 * SQL2000分页总数from后查询语句的插入点
	 * 必须有一个 空格 或者换行符 才可以。
	 * @return int
	 */
	public static int getAfterFormInsertPoint(String querySelect)
	{
		String regex= "\\s+FROM\\s+";
		// 创建 Pattern 对象
		Pattern pattern = Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
		// 现在创建 matcher 对象
		Matcher matcher = pattern.matcher(querySelect);
		int fromStartIndex = 0;
		// 判断from 左侧括号是否匹配
		while (matcher.find())
		{
			fromStartIndex = matcher.start(0);
			String text = querySelect.substring(0, fromStartIndex);
			if (isBracketCanPartnership(text))
			{
				return fromStartIndex;
			}
		}
		return 0;
	}

	public static boolean isBracketCanPartnership(String text)
	{
		if (text == null)
		{
			return false;
		}
		// Only the two totals are compared, not their order, so ")(" counts as balanced; null
		// gives false.
		int leftCount = getIndexOfCount(text, '(');
		int rightCount = getIndexOfCount(text, ')');
		if (leftCount == rightCount)
		{
			return true;
		} else
		{
			return false;
		}
	}

	@Override
	public String getConcatSql(String colName, String cancatVal)
	{
		// Joins with SQL Server's + operator: column c and value x give "c+'x'".
		return new StringBuilder(String.valueOf(colName)).append("+'").append(cancatVal).append("'").toString();
	}

	/**
	 * 获得字符在某个字符串出现的次数
	 * 
	 * @param text
	 * @param ch
	 * @return int
	 */
	private static int getIndexOfCount(String text, char ch)
	{
		int count = 0;
		for (int i = 0; i < text.length(); i++)
		{
			count = text.charAt(i) == ch ? (count + 1) : count;
		}
		return count;
	}

	@Override
	public StringBuffer getRenameColumnsString(Column newCol, String oldName)
	{
		StringBuffer buf = new StringBuffer();
		// Gives, for example, " exec  sp_rename 'a', 'b', 'column'", with the old name not
		// qualified by a table.
		buf.append(" exec  sp_rename ").append(
				new StringBuilder("'").append(oldName).append("', '").append(newCol.getName()).append("', 'column'")
						.toString());
		return buf;
	}

	@Override
	public String getCheckRenameColumnSql(String sql, Column newCol, String oldName, String tableName)
	{
		StringBuffer buf = new StringBuffer();
		// Same call as getRenameColumnsString, but the old name is written as table.column, for
		// example 'T.a'.
		buf.append(" exec  sp_rename ").append(
				new StringBuilder("'").append(tableName).append(".").append(oldName).append("', '")
						.append(newCol.getName()).append("', 'column'").toString());
		return buf.toString();
	}

	@Override
	public String getModifyColumn(String columnName)
	{
		return " ALTER COLUMN ";
	}

	@Override
	public String getRenameTableString(String name, String newName)
	{
		// EXEC sp_rename '表名称','新表名称'
		return new StringBuilder("exec sp_rename '").append(name).append("','").append(newName).append("'")
				.toString();
	}

	@Override
	public String getAddIndexString(String tblName, String columnName, String type)
	{
		// 创建索引
		StringBuffer buf = new StringBuffer("create ");
		if (type.equalsIgnoreCase("clustered"))
			buf.append("clustered ");
		buf.append(" index ").append(" index_").append(columnName.replaceAll(",", "")).append(" on ").append(tblName)
				.append(" (").append(columnName).append(")");
		return buf.toString();
	}

	@Override
	public String getDropIndexString(String tblName, String columnName)
	{
		StringBuffer buf = new StringBuffer("drop index  ");
		// 格式：表名.索引名
		buf.append(tblName).append(".index_").append(columnName.replaceAll(",", ""));
		return buf.toString();
	}

	/**
	 * 修改字段非空约束,sql2005
	 * 
	 * @param tblName
	 * @param col
	 * @return
	 */
	@Override
	public String getNotNullSQL(String tblName, Column col)
	{
		StringBuffer buf = new StringBuffer("ALTER TABLE ");
		try
		{
			// ALTER COLUMN needs the full type, so it is rebuilt from the column's type code,
			// length, precision and scale. If that throws, the error is passed on to the caller.
			buf.append(tblName).append(" alter column ").append(col.getName() + " ")
					.append(getTypeName(col.getSqlTypeCode(), col.getLength(), col.getPrecision(), col.getScale()))
					.append(" not null ");
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return buf.toString();
	}

	/**
	 * 修改字段为可空,sql2005
	 * 
	 * @param tblName
	 * @param col
	 * @return
	 */
	@Override
	public String getNullSQL(String tblName, Column col)
	{
		StringBuffer buf = new StringBuffer("ALTER TABLE ");
		try
		{
			// Mirrors getNotNullSQL with null in place of not null, and restates the full type in
			// the same way.
			buf.append(tblName).append(" alter column ").append(col.getName() + " ")
					.append(getTypeName(col.getSqlTypeCode(), col.getLength(), col.getPrecision(), col.getScale()))
					.append(" null ");
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return buf.toString();
	}

	@Override
	public String getCopyTableSql(String sourceTab, String newTab)
	{
		StringBuffer buf = new StringBuffer("SELECT *　INTO ");
		// WHERE 0=1 is false for every row, so SELECT INTO creates a table with the source's
		// columns and no rows.
		buf.append(newTab).append(" FROM ").append(sourceTab).append(" WHERE 0=1 ");

		return buf.toString();
	}

	@Override
	public String getReplaceBlobString(String sqlWhere, String columnName)
	{
		// 大数据类型NTEXT查询处理方式：SUBSTRING(列, 1, 50000)
		String blobCol = new StringBuilder(String.valueOf(FieldType.DB.getPrefix())).append(columnName)
				.append(FieldType.DB.getPostfix()).toString();
		while (sqlWhere.indexOf(new StringBuilder(String.valueOf(blobCol)).append(SQLKeyType.CONTAIN.getFrontIdentifier())
				.toString()) != -1)
		{
			// Same rewrite as SqlServer2000Dialect: every occurrence of the wrapped column is put
			// inside SUBSTRING, and blobCol is read as a regular expression.
			sqlWhere = sqlWhere.replaceAll(blobCol, new StringBuilder("SUBSTRING(").append(blobCol).append(", 1, 50000)")
					.toString());
		}
		return sqlWhere;
	}
	
	@Override
	public String strToNum(String colName)
	{
		return new StringBuilder("convert(int,").append(colName).append(")").toString();
	}
	
	@Override
	public String numToStr(String val)
	{
		return new StringBuilder("convert(char,").append(val).append(")").toString();
	}
	
	@Override
	public String getAddPKSQL(String name, String primaryKey)
	{
		StringBuffer buf = new StringBuffer();
		// The text starts with the table name, not ALTER TABLE. The constraint is named PK_ plus
		// the table name in brackets, so T and id give "T ADD   CONSTRAINT  [PK_T]  PRIMARY KEY
		// CLUSTERED ( [id] ASC )WITH (...".
		buf.append(name).append(" ADD   ").append("CONSTRAINT  ").append(new StringBuilder("[PK_").append(name).append("]").toString())
				.append("  PRIMARY KEY  CLUSTERED ( [").append(primaryKey).append("] ASC )");
		buf.append("WITH (PAD_INDEX  = OFF, STATISTICS_NORECOMPUTE  = OFF, SORT_IN_TEMPDB = OFF, IGNORE_DUP_KEY = OFF, ONLINE = OFF, ALLOW_ROW_LOCKS  = ON, ALLOW_PAGE_LOCKS  = ON) ON [PRIMARY]"); 
		return buf.toString();
	}

	@Override
	public String getDropPKSQL(String name, String primaryKey)
	{
		StringBuffer buf = new StringBuffer();
		// Drops the constraint by the [PK_table] name that getAddPKSQL gives it.
		buf.append(name).append(" DROP   ").append("CONSTRAINT ").append(new StringBuilder("[PK_").append(name).append("]").toString());
		return buf.toString();
	}
	
	@Override
	public String getDropPKSQLByOldName(String oldTableName,String newTableName, String primaryKey)
	{
		StringBuffer buf = new StringBuffer();
		// Names the table by its new name but the constraint by the old one, as getAddPKSQL would
		// have named it under the old table name.
		buf.append(newTableName).append(" DROP   ").append("CONSTRAINT ").append(new StringBuilder("[PK_").append(oldTableName).append("]").toString());
		return buf.toString();
	}
	
	@Override
	public String getIsOrNullSql(String field)
	{
		// The condition is true only for a value that is neither null nor the empty string.
		return new StringBuilder(" (").append(field).append(" is not null and ").append(field).append(" <> '') ").toString();
	}
}
