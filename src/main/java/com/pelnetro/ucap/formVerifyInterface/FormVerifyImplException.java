/*
 * Checked exception for form verification implementations; each of its four constructors passes
 * the message and cause unchanged to Exception.
 */
package com.pelnetro.ucap.formVerifyInterface;

/**
 * @类    说    明：表单校验实现接口异常
 */
public class FormVerifyImplException extends Exception {
	private static final long serialVersionUID = 1L;

	public FormVerifyImplException() {
		super();
	}

	public FormVerifyImplException(String message) {
		super(message);
	}

	public FormVerifyImplException(String message, Throwable cause) {
		super(message, cause);
	}

	public FormVerifyImplException(Throwable cause) {
		super(cause);
	}
}
