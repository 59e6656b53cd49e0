/*
 * Checked exception for a failed action, built from either a message or an underlying cause.
 */
package com.pelnetro.ucap.action.base;

/**
 * 
 *	动作执行异常
 */
public class ActionException extends Exception {
	/**
	 * 序列号
	 */
	private static final long serialVersionUID = 1L;

	public ActionException(String message) {
		super(message);
	}

	public ActionException(Throwable cause) {
		super(cause);
	}
}
