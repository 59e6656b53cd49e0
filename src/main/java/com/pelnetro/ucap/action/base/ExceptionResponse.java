/*
 * Mutable holder for one error type code and message. Neither setter checks exceptionType, so any
 * string is accepted, not only the two listed codes.
 */
package com.pelnetro.ucap.action.base;

/**
 * 
 * 返回给前台的异常信息，以JSON格式输出<br>
 * exceptionType：01为会话或权限问题，02为动作执行失败
 */
public class ExceptionResponse {
	
	private String exceptionType;
	private String exceptionMsg;

	public String getExceptionType() {
		return exceptionType;
	}

	public void setExceptionType(String exceptionType) {
		this.exceptionType = exceptionType;
	}

	public String getExceptionMsg() {
		return exceptionMsg;
	}

	public void setExceptionMsg(String exceptionMsg) {
		this.exceptionMsg = exceptionMsg;
	}
}
