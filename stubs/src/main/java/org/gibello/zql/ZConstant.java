/*
 * Stand-in for the Zql SQL parser (org.gibello.zql), which no package registry serves.
 * ZConstant replaces Zql's constant / column-name expression, written from its callers in
 * resourcecache/observer (getValue, and toString with string constants quoted).
 */
package org.gibello.zql;

/**
 * A leaf of an expression: a column name, a string or number literal, NULL, or an opaque piece
 * of SQL (a "?" parameter or a sub-query).
 */
public class ZConstant implements ZExp {

	private static final long serialVersionUID = 1L;

	/** A column name, possibly qualified ("t.col"). */
	static final int COLUMNNAME = 0;

	/** The literal NULL. */
	static final int NULL = 1;

	/** A number literal, kept as written. */
	static final int NUMBER = 2;

	/** A string literal; the value has its quotes removed and '' turned into '. */
	static final int STRING = 3;

	/** Anything else, kept as SQL text: a "?" parameter or a sub-query. */
	static final int UNKNOWN = 4;

	private final String value;

	private final int type;

	ZConstant(String value, int type) {
		this.value = value;
		this.type = type;
	}

	/**
	 * The constant without quotes: the unescaped text of a string literal, the name of a column,
	 * the digits of a number; null for the literal NULL.
	 */
	public String getValue() {
		return type == NULL ? null : value;
	}

	/**
	 * SQL text of the constant: a string literal is quoted again with ' doubled, NULL is
	 * "NULL", anything else is its value.
	 */
	@Override
	public String toString() {
		if (type == STRING) {
			return "'" + value.replace("'", "''") + "'";
		}
		if (type == NULL) {
			return "NULL";
		}
		return value;
	}
}
