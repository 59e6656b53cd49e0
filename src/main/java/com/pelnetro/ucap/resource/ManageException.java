/*
 * Checked exception thrown by doFindByUnid and doFindByPunid. ResourceCache.getResource catches it
 * and rethrows it wrapped in a ResourceException.
 */
package com.pelnetro.ucap.resource;

/**
 * 
 *	资源加载异常
 */
public class ManageException extends Exception {
	/**
	 * 序列号
	 */
	private static final long serialVersionUID = 1L;

	public ManageException() {
		super();
	}

	public ManageException(String message) {
		super(message);
	}

	public ManageException(String message, Throwable cause) {
		super(message, cause);
	}

	public ManageException(Throwable cause) {
		super(cause);
	}
}
