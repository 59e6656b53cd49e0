/*
 * Stand-in for the Zql SQL parser (org.gibello.zql), which no package registry serves.
 * ZInsert replaces Zql's parsed INSERT, written from its callers in resourcecache/observer
 * (getTable, getColumns, getValues).
 */
package org.gibello.zql;

import java.util.Vector;

/**
 * INSERT INTO table [(columns)] VALUES (values).
 */
public class ZInsert implements ZStatement {

	private static final long serialVersionUID = 1L;

	private final String table;

	private final Vector<String> columns = new Vector<String>();

	private final Vector<ZExp> values = new Vector<ZExp>();

	ZInsert(String table) {
		this.table = table;
	}

	/** Table name as written in the statement. */
	public String getTable() {
		return table;
	}

	/**
	 * Column names (Vector of String) as written, in order; empty when the statement lists no
	 * columns.
	 */
	public Vector getColumns() {
		return columns;
	}

	/**
	 * Values (Vector of ZExp) in order; value i belongs to column i.
	 */
	public Vector getValues() {
		return values;
	}
}
