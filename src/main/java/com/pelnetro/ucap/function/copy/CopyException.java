/*
 * Checked exception for the copy function, offering the four standard message and cause
 * constructors.
 */
package com.pelnetro.ucap.function.copy;

public class CopyException extends Exception {

	private static final long serialVersionUID = 1L;

	public CopyException() {
		super();
	}

	public CopyException(String message) {
		super(message);
	}

	public CopyException(String message, Throwable cause) {
		super(message, cause);
	}

	public CopyException(Throwable cause) {
		super(cause);
	}
}
