package com.pelnetro.ucap.jdbc.interfaces;

/**
 * SqlTypeValue的子接口，确保SqlTypeValue不会去实现
 * cleanup方法
 */
public interface DisposableSqlTypeValue extends SqlTypeValue {
	
	/**
	 * Clean up resources held by this value object.
	 */
	void cleanup();

}
