/*
 * Checked exception that application implementations throw to report failures. Its constructors
 * pass the message and cause straight to Exception.
 */
package com.pelnetro.ucap.appInterface;

/**
 * 通用平台，实现应用告知异常信息<br>
 */
public class AppimplException extends Exception {
	private static final long serialVersionUID = 1;

	public AppimplException() {
	}

	public AppimplException(String s) {
		super(s);
	}

	public AppimplException(String s, Throwable throwable) {
		super(s, throwable);
	}

	public AppimplException(Throwable throwable) {
		super(throwable);
	}
}
