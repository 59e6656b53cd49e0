/*
 * Declares a single no-argument callback, cleanupParameters, for cleaning up parameters.
 */
package com.pelnetro.ucap.jdbc.interfaces;

/**
 * 简单的回调接口方法，用于清理参数
 */
public interface ParameterDisposer {
	
	void cleanupParameters();

}
