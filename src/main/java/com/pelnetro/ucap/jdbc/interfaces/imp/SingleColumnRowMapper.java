/*
 * Reads the single column of the current row and converts it to the required type. Nulls, a null
 * required type and values already of that type pass through unchanged. String targets use
 * toString, and Integer or Long targets are built from a Number or from numeric text. Anything
 * else ends in SQLException.
 */
package com.pelnetro.ucap.jdbc.interfaces.imp;

import com.pelnetro.ucap.jdbc.interfaces.RowMapper;
import com.pelnetro.ucap.jdbc.util.JdbcUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 处理结果集的工具类，将只有一列的记录映射为指定类型的对象（如Integer、Long、String）
 * 字段为空时返回null
 */
public class SingleColumnRowMapper implements RowMapper {
	
	private final Class requiredType;
	
	public SingleColumnRowMapper(Class requiredType) {
		this.requiredType = requiredType;
	}
	
	public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		int columnCount = rs.getMetaData().getColumnCount();
		if (columnCount != 1) {
			throw new SQLException("结果集应只有一列，实际列数为：" + columnCount);
		}
		Object result = JdbcUtils.getResultSetValue(rs, 1);
		if (result == null || this.requiredType == null || this.requiredType.isInstance(result)) {
			return result;
		}
		if (String.class.equals(this.requiredType)) {
			return result.toString();
		}
		Number number = null;
		if (result instanceof Number) {
			number = (Number) result;
		} else if (result instanceof String && ((String) result).trim().length() > 0) {
			// Numbers stored as text are parsed, e.g. "12" for Integer.
			try {
				// BigDecimal accepts decimals, so "12.7" requested as Integer becomes 12 through
				// intValue.
				number = new BigDecimal(((String) result).trim());
			} catch (NumberFormatException e) {
				// Text that is not a number leaves number null, which leads to the conversion
				// error at the end.
				number = null;
			}
		}
		if (number != null) {
			if (Integer.class.equals(this.requiredType)) {
				// intValue narrows without a range check, so a value beyond the int range wraps
				// instead of raising an error.
				return new Integer(number.intValue());
			} else if (Long.class.equals(this.requiredType)) {
				return new Long(number.longValue());
			}
		}
		throw new SQLException("字段值类型" + result.getClass().getName() + "无法转换为" + this.requiredType.getName());
	}

}
