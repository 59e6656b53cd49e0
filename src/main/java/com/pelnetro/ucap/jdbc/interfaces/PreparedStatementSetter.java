package com.pelnetro.ucap.jdbc.interfaces;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 简单的预编译语句设定接口
 */
public interface PreparedStatementSetter {
	
	/**
	 * 给PreparedStatement设置参数值
	 * @param ps
	 * @throws SQLException
	 */
	void setValues(PreparedStatement ps) throws SQLException;

}
