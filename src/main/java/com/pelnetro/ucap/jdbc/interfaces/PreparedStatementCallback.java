package com.pelnetro.ucap.jdbc.interfaces;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 预编译类型回调接口
 */
public interface PreparedStatementCallback {
	
	/**
	 * 在PreparedStatement上执行操作
	 * @param ps
	 * @return 执行结果
	 * @throws SQLException
	 */
	Object doInPreparedStatement(PreparedStatement ps) throws SQLException;

}
