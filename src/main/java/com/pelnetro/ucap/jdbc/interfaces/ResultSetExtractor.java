/*
 * Declares one callback that turns a whole ResultSet into a single Object.
 */
package com.pelnetro.ucap.jdbc.interfaces;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 结果集管理的核心接口，一般用于映射到java对象或进行其他处理
 */
public interface ResultSetExtractor {
	
	Object extractData(ResultSet rs) throws SQLException;

}
