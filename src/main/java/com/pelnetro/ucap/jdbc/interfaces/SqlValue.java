/*
 * Declares a value that writes itself into a PreparedStatement at a given parameter index, plus a
 * cleanup hook.
 */
package com.pelnetro.ucap.jdbc.interfaces;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 用于PreparedStatement预编译参数和值的接口
 * 当一个PreparedStatement对象已经被根据Sql语句创建好了，但是参数还没有被设置，
 * 这时就要使用到这个接口，在后期的Sql执行过程中，这个接口的值就必须是不可变的
 */
public interface SqlValue {
	
	void setValue(PreparedStatement ps, int paramIndex) throws SQLException;
	
	void cleanup();

}
