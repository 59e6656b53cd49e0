/*
 * Declares one accessor through which an object exposes its SQL string.
 */
package com.pelnetro.ucap.jdbc.interfaces;

/**
 * 简单的接口，用来返回SQL语句
 *
 */
public interface SqlProvider {
	
	String getSql();

}
