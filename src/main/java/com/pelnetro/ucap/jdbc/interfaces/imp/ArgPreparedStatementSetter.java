/*
 * Binds an argument array to a PreparedStatement's placeholders in array order. Afterwards,
 * cleanupParameters releases whatever the disposable or SqlValue arguments hold. A null array
 * binds nothing and cleans nothing.
 */
package com.pelnetro.ucap.jdbc.interfaces.imp;

import com.pelnetro.ucap.jdbc.interfaces.DisposableSqlTypeValue;
import com.pelnetro.ucap.jdbc.interfaces.ParameterDisposer;
import com.pelnetro.ucap.jdbc.interfaces.PreparedStatementSetter;
import com.pelnetro.ucap.jdbc.interfaces.SqlTypeValue;
import com.pelnetro.ucap.jdbc.interfaces.SqlValue;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 按参数数组的顺序给PreparedStatement的占位符'?'设值
 * 参数数组为null时不设值
 */
public class ArgPreparedStatementSetter implements PreparedStatementSetter, ParameterDisposer {
	
	private final Object[] args;
	
	public ArgPreparedStatementSetter(Object[] args) {
		this.args = args;
	}
	
	public void setValues(PreparedStatement ps) throws SQLException {
		if (this.args != null) {
			for (int i = 0; i < this.args.length; i++) {
				Object arg = this.args[i];
				// JDBC parameters are 1-based, so args[0] binds to the first '?'.
				int paramIndex = i + 1;
				if (arg instanceof SqlValue) {
					((SqlValue) arg).setValue(ps, paramIndex);
				} else if (arg instanceof SqlTypeValue) {
					((SqlTypeValue) arg).setTypeValue(ps, paramIndex, SqlTypeValue.TYPE_UNKNOWN, null);
				} else if (arg == null) {
					// A plain null carries no type for setObject, so it is bound as SQL NULL
					// declared as VARCHAR.
					ps.setNull(paramIndex, Types.VARCHAR);
				} else {
					ps.setObject(paramIndex, arg);
				}
			}
		}
	}
	
	/**
	 * 清理参数中持有资源的值对象
	 */
	public void cleanupParameters() {
		if (this.args != null) {
			for (int i = 0; i < this.args.length; i++) {
				// DisposableSqlTypeValue is checked first; an argument that is only a plain
				// SqlTypeValue gets no cleanup call.
				if (this.args[i] instanceof DisposableSqlTypeValue) {
					((DisposableSqlTypeValue) this.args[i]).cleanup();
				} else if (this.args[i] instanceof SqlValue) {
					((SqlValue) this.args[i]).cleanup();
				}
			}
		}
	}

}
