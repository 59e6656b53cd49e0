/*
 * Stand-in for the Zql SQL parser (org.gibello.zql), which no package registry serves.
 * ZDelete replaces Zql's parsed DELETE, written from its callers in resourcecache/observer
 * (getTable, getWhere).
 */
package org.gibello.zql;

/**
 * DELETE [FROM] table [WHERE condition].
 */
public class ZDelete implements ZStatement {

	private static final long serialVersionUID = 1L;

	private final String table;

	private ZExp where;

	ZDelete(String table) {
		this.table = table;
	}

	void setWhere(ZExp where) {
		this.where = where;
	}

	/** Table name as written in the statement. */
	public String getTable() {
		return table;
	}

	/** The WHERE condition, or null when there is none. */
	public ZExp getWhere() {
		return where;
	}
}
