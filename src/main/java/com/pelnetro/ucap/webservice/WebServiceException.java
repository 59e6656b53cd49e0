/*
 * Checked exception for business interface failures that can be passed to callers, carrying an
 * optional message and cause through four superclass constructors.
 */
package com.pelnetro.ucap.webservice;

/**
 * <p>
 * 用于业务接口异常的统一处理
 * 可抛给调用者 <br>
 * </p>
 * <br>
 */
public class WebServiceException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public WebServiceException() {
	    super();
	}

	public WebServiceException(String message) {
	    super(message);
	}

	public WebServiceException(String message, Throwable cause) {
	    super(message, cause);
	}

	public WebServiceException(Throwable cause) {
	    super(cause);
	}  
}
