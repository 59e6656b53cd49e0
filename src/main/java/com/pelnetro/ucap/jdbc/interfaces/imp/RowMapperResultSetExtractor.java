/*
 * Walks the result set row by row, passes each row to the row mapper with a zero-based row number,
 * and collects the mapped results into a list.
 */
package com.pelnetro.ucap.jdbc.interfaces.imp;

import com.pelnetro.ucap.jdbc.interfaces.ResultSetExtractor;
import com.pelnetro.ucap.jdbc.interfaces.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 逐行调用RowMapper处理结果集，返回由每行映射结果组成的List
 */
public class RowMapperResultSetExtractor implements ResultSetExtractor {
	
	private final RowMapper rowMapper;
	
	private final int rowsExpected;
	
	public RowMapperResultSetExtractor(RowMapper rowMapper) {
		this(rowMapper, 0);
	}
	
	/**
	 * @param rowMapper 行映射对象
	 * @param rowsExpected 预计的记录数，用于设定List的初始容量
	 */
	public RowMapperResultSetExtractor(RowMapper rowMapper, int rowsExpected) {
		this.rowMapper = rowMapper;
		this.rowsExpected = rowsExpected;
	}
	
	public Object extractData(ResultSet rs) throws SQLException {
		// A positive rowsExpected presizes the list; zero or a negative value falls back to the
		// default capacity.
		List<Object> results = (this.rowsExpected > 0 ? new ArrayList<Object>(this.rowsExpected) : new ArrayList<Object>());
		int rowNum = 0;
		while (rs.next()) {
			// rowNum counts from 0, so the third row is mapped with 2. An empty result set yields
			// an empty list rather than null.
			results.add(this.rowMapper.mapRow(rs, rowNum++));
		}
		return results;
	}

}
