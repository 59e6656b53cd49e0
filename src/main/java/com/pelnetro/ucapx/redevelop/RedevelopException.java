/*
 * A checked exception for redevelopment actions; RedevelopServlet catches it, logs it and answers
 * with status 500 carrying its message.
 */
package com.pelnetro.ucapx.redevelop;

/**
 * 二次开发接口异常
 */
public class RedevelopException extends Exception {

	private static final long serialVersionUID = 1L;

	public RedevelopException() {
		super();
	}

	public RedevelopException(String message) {
		super(message);
	}

	public RedevelopException(String message, Throwable cause) {
		super(message, cause);
	}

	public RedevelopException(Throwable cause) {
		super(cause);
	}
}
