package com.pelnetro.ucap.authorization;

/**
 * 权限异常类
 */
public class AuthorizationException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public AuthorizationException() {
		super();
	}

	/**
	 * Constructs an {@link AuthorizationException} with the specified detail
	 * message.
	 * 
	 * @param message
	 *            the detail message (which is saved for later retrieval by the
	 *            {@link #getMessage()} method).
	 */
	public AuthorizationException(String message) {
		super(message);
	}

	/**
	 * Constructs an {@link AuthorizationException} with the specified detail
	 * message and nested <code>Throwable</code> root cause.
	 * 
	 * @param message
	 *            the detail message (which is saved for later retrieval by the
	 *            {@link #getMessage()} method).
	 * @param cause
	 *            the root cause (which is saved for later retrieval by the
	 *            {@link #getCause()} method)
	 */
	public AuthorizationException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs an {@link AuthorizationException} with the specified
	 * <code>Throwable</code> root cause.
	 * 
	 * @param cause
	 *            the root cause (which is saved for later retrieval by the
	 *            {@link #getCause()} method).
	 */
	public AuthorizationException(Throwable cause) {
		super(cause);
	}	
}
