/*
 * Declares one callback that works on a Statement and returns an Object.
 */
package com.pelnetro.ucap.jdbc.interfaces;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Statement回调接口，用于对Statement类做基本的操作
 */
public interface StatementCallback {
	
	Object doInStatement(Statement stmt) throws SQLException;

}
