package com.pelnetro.ucap.jdbc.interfaces;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 用于PreparedStatement预编译类型参数的值和值类型的接口
 *
 * 这个接口用于那些不支持SqlValue方式条件处理 or 太过复杂
 */
public interface SqlTypeValue {
	
	/**
	 * 用于多数的JDBC类型未知的情况下
	 */
	int TYPE_UNKNOWN = Integer.MIN_VALUE;
	
	/**
	 * 给PreparedStatement对象设置对应索引的值
	 *
	 * 这个方法很有用，如果解析比较复杂的数据，比如StringBuilder，BLOB或CLOB
	 * @param ps PreparedStatement对象
	 * @param paramIndex 参数索引，从1开始
	 * @param sqlType SQL类型
	 * @param typeName 类型名称
	 * @throws SQLException
	 */
	void setTypeValue(PreparedStatement ps, int paramIndex, int sqlType, String typeName)
			throws SQLException;

}
