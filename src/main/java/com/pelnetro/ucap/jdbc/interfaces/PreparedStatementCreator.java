/*
 * Declares one factory method that builds a PreparedStatement from a given Connection and may
 * throw SQLException.
 */
package com.pelnetro.ucap.jdbc.interfaces;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * PreparedStatement生成器
 * 只有一个方法，用于创建PreparedStatement
 */
public interface PreparedStatementCreator {
	
	PreparedStatement createPreparedStatement(Connection con) throws SQLException;

}
