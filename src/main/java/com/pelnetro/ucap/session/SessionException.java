/*
 * Checked exception that carries a message and, through the second constructor, the underlying
 * cause.
 */
package com.pelnetro.ucap.session;

/**
 * 
 *	全局缓存异常
 */
public class SessionException extends Exception {
	/**
	 * 序列号
	 */
	private static final long serialVersionUID = 1L;

	public SessionException(String message) {
		super(message);
	}

	public SessionException(String message, Throwable cause) {
		super(message, cause);
	}
}
