package com.pelnetro.ucap.table;

/**
 * exception thrown when table mapping error occurs including: table definition
 * problem, database mapping problem
 */
public class TableException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Message-only form; the other two keep the causing exception chained.
	 */
	public TableException(String message) {
		super(message);
	}

	public TableException(Throwable t) {
		super(t);
	}

	public TableException(String message, Throwable t) {
		super(message, t);
	}
}
