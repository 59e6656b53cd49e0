/*
 * Hands the whole result set to the row mapper in one call with row number 0. The mapper itself
 * must advance the cursor and return the combined result.
 */
package com.pelnetro.ucap.jdbc.interfaces.imp;

import com.pelnetro.ucap.jdbc.interfaces.ResultSetExtractor;
import com.pelnetro.ucap.jdbc.interfaces.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 将整个结果集交给RowMapper一次性处理（如ColumnArrayRowMapper返回二维数组）
 */
public class RowArrayResultSetExtractor implements ResultSetExtractor {
	
	private final RowMapper rowMapper;
	
	public RowArrayResultSetExtractor(RowMapper rowMapper) {
		this.rowMapper = rowMapper;
	}
	
	public Object extractData(ResultSet rs) throws SQLException {
		return this.rowMapper.mapRow(rs, 0);
	}

}
