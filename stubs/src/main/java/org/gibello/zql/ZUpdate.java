/*
 * Stand-in for the Zql SQL parser (org.gibello.zql), which no package registry serves.
 * ZUpdate replaces Zql's parsed UPDATE, written from its callers in resourcecache/observer
 * (getTable, getSet, getWhere).
 */
package org.gibello.zql;

import java.util.Hashtable;

/**
 * UPDATE table SET column = value, ... [WHERE condition].
 */
public class ZUpdate implements ZStatement {

	private static final long serialVersionUID = 1L;

	private final String table;

	private final Hashtable<String, ZExp> set = new Hashtable<String, ZExp>();

	private ZExp where;

	ZUpdate(String table) {
		this.table = table;
	}

	void setWhere(ZExp where) {
		this.where = where;
	}

	/** Table name as written in the statement. */
	public String getTable() {
		return table;
	}

	/**
	 * Column name (as written) to its new value (a ZExp: a ZConstant for a literal, a
	 * ZExpression for e.g. n = n + 1). A column set twice keeps the last value.
	 */
	public Hashtable getSet() {
		return set;
	}

	/** The WHERE condition, or null when there is none. */
	public ZExp getWhere() {
		return where;
	}
}
