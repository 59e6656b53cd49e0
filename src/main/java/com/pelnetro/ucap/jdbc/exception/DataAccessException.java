/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.pelnetro.ucap.jdbc.exception;

/**
 * 
 *	数据访问异常（非受检异常），如查询结果的记录数不符合要求
 */
public class DataAccessException extends RuntimeException {
	/**
	 * 序列号
	 */
	private static final long serialVersionUID = 1L;

	public DataAccessException(String message) {
		super(message);
	}
}
