/*
 * Describes one database table column for schema generation. Its main logic is getSqlType, which
 * decides the column's type text; the rest are accessors. Primitive fields start at 0 or false,
 * except nullable, which starts true.
 */
package com.pelnetro.ucap.table;

import com.pelnetro.ucap.page.Dialect;

import java.io.Serializable;

/**
 * 定义数据库表的字段
 */
public class Column implements Serializable {
	private static final long serialVersionUID = -6263713581524466462L;

	/**
	 * 字段名称
	 */
	private String name;

	/**
	 * 字段注释（中文名称）
	 */
	private String comment;

	/**
	 * 明确指定的字段类型，为空时由方言按sqlTypeCode生成
	 */
	private String sqlType;

	/**
	 * 字段内部类型（java.sql.Types）
	 */
	private int sqlTypeCode;

	/**
	 * 字段长度
	 */
	private int length;

	/**
	 * 精度
	 */
	private int precision;

	/**
	 * 小数位数
	 */
	private int scale;

	/**
	 * 是否需要索引
	 */
	private boolean index;

	/**
	 * 是否可为空；字段都可为空
	 */
	private boolean nullable = true;

	/**
	 * 是否唯一；字段都不唯一
	 */
	private boolean unique = false;

	/**
	 * 缺省值；为null时不声明DEFAULT
	 */
	private String defaultValue;

	/**
	 * 取得字段的数据库类型：明确指定了sqlType时返回它，否则由方言根据sqlTypeCode、长度、精度和小数位数生成
	 * 
	 * @param dialect 数据库方言
	 * @return 字段类型
	 * @throws Exception 方言不支持该类型时
	 */
	public String getSqlType(Dialect dialect) throws Exception {
		// An explicit sqlType wins, so a column with sqlType "VARCHAR(100)" returns that text
		// whatever sqlTypeCode, length or scale say, and the dialect is not called at all.
		if (sqlType != null) {
			return sqlType;
		}
		// length, precision and scale are passed even when unset, in which case they are 0, and
		// the dialect decides which of them apply to the type.
		return dialect.getTypeName(sqlTypeCode, length, precision, scale);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSqlType(String sqlType) {
		this.sqlType = sqlType;
	}

	public int getSqlTypeCode() {
		return sqlTypeCode;
	}

	public void setSqlTypeCode(int sqlTypeCode) {
		this.sqlTypeCode = sqlTypeCode;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public boolean isIndex() {
		return index;
	}

	public void setIndex(boolean index) {
		this.index = index;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isUnique() {
		return unique;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
