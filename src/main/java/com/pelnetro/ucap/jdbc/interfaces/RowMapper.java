/*
 * Declares one callback that maps a ResultSet, with a row number, to an Object.
 */
package com.pelnetro.ucap.jdbc.interfaces;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 将结果集中的一行记录映射到java的某种对象的处理接口
 */
public interface RowMapper {
	
	Object mapRow(ResultSet rs, int rowNum) throws SQLException;

}
