/*
 * A checked exception for resource cache failures, built from either a message or a wrapped cause.
 */
package com.pelnetro.ucap.resource;

/**
 * 
 *	资源异常
 */
public class ResourceException extends Exception {
	/**
	 * 序列号
	 */
	private static final long serialVersionUID = 1L;

	public ResourceException(String message) {
		super(message);
	}

	public ResourceException(Throwable cause) {
		super(cause);
	}
}
