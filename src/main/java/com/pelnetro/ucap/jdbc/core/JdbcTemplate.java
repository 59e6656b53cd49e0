/*
 * Wraps a single JDBC Connection kept in a field and runs SQL text or parameterized statements on
 * it, turning results into lists, maps, string arrays or single values through row mappers and
 * result set extractors. The query, execute and batchUpdate methods all go through one of two
 * private exec methods. Each exec takes the stored connection, applies fetch size and max rows,
 * runs a callback, prints the SQL on SQLException and closes the statement, but leaves the
 * connection open. Callers must call open() or setConnection() first and close() at the end. As an
 * Observable it reports executed SQL to observers: at once when auto-commit is on, or queued in a
 * pending list until commit() when it is off. A second style keeps one prepared statement in a
 * field: prepareStatement, then the set methods, then executeUpdate.
 */
package com.pelnetro.ucap.jdbc.core;

import com.pelnetro.ucap.jdbc.exception.DataAccessException;
import com.pelnetro.ucap.jdbc.interfaces.ParameterDisposer;
import com.pelnetro.ucap.jdbc.interfaces.PreparedStatementCallback;
import com.pelnetro.ucap.jdbc.interfaces.PreparedStatementCreator;
import com.pelnetro.ucap.jdbc.interfaces.PreparedStatementSetter;
import com.pelnetro.ucap.jdbc.interfaces.ResultSetExtractor;
import com.pelnetro.ucap.jdbc.interfaces.RowMapper;
import com.pelnetro.ucap.jdbc.interfaces.SqlProvider;
import com.pelnetro.ucap.jdbc.interfaces.StatementCallback;
import com.pelnetro.ucap.jdbc.interfaces.imp.ArgPreparedStatementSetter;
import com.pelnetro.ucap.jdbc.interfaces.imp.ColumnArrayRowMapper;
import com.pelnetro.ucap.jdbc.interfaces.imp.ColumnMapRowMapper;
import com.pelnetro.ucap.jdbc.interfaces.imp.RowArrayResultSetExtractor;
import com.pelnetro.ucap.jdbc.interfaces.imp.RowMapperResultSetExtractor;
import com.pelnetro.ucap.jdbc.interfaces.imp.SingleColumnRowMapper;
import com.pelnetro.ucap.jdbc.util.ConnectionUtils;
import com.pelnetro.ucap.jdbc.util.JdbcUtils;
import com.pelnetro.ucap.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 该类执行Jdbc访问数据库SQL语句
 * 
 */
public class JdbcTemplate extends Observable {

	/**
	 * Used by open() only when poolName is null.
	 */
	private DataSource dataSource;
	private String dbType;

	/**
	 * Shared by every statement this object runs; it stays null until open() or setConnection()
	 * assigns it, so it must be set before any query or update.
	 */
	private Connection connection = null;

	/**
	 * Zero, or any value not above zero, leaves the driver default, because applyStatementSettings
	 * only applies positive values; the same holds for maxRows.
	 */
	private int fetchSize = 0;
	private int maxRows = 0;
	/**
	 * Changed only through setAutoCommit, which also pushes it to the connection; it decides
	 * whether executed SQL is reported to observers immediately or queued in observerSqlList.
	 */
	private boolean isAutoCommit = true;
	/**
	 * Held across calls for the prepareStatement, set and executeUpdate style; each set method
	 * writes to whatever statement this holds.
	 */
	private PreparedStatement preparedStatement = null;
	/**
	 * SQL waiting to be reported; created lazily on first use and cleared by commit(), rollback()
	 * and executeUpdate() in auto-commit mode.
	 */
	private List<String> observerSqlList = null;
	/**
	 * When not null it takes precedence over dataSource in open().
	 */
	private String poolName;

	/**
	 * Not used; instances are created with a DataSource or a pool name.
	 */
	private JdbcTemplate() {

	}

	/**
	 * Only stores the source; no connection is obtained until open().
	 */
	public JdbcTemplate(DataSource dataSource) {
		setDataSource(dataSource);
	}
	/**
	 * Only stores the name; no connection is obtained until open().
	 */
	public JdbcTemplate(String poolName) {
		setPoolName(poolName);
	}

	/**
	 * 一次语句回调
	 */
	private Object exec(StatementCallback action) throws SQLException {
		// The statement is closed in finally, but the connection comes from the field and is never
		// closed here.
		Connection con = getConnection();
		Statement stmt = null;
		try {
			
			// Scroll-insensitive and read-only, so callbacks may move freely through a result set
			// but cannot update rows through it.
			stmt=con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			applyStatementSettings(stmt);
			return action.doInStatement(stmt);
		} catch (SQLException ex) {
			// getSql yields null for callbacks that are not SqlProvider, so the message then shows
			// "null"; the exception is rethrown unchanged.
			System.out.println("出错SQL语句为：" + getSql(action));
			throw ex;
		} finally {
			JdbcUtils.closeStatement(stmt);
		}
	}

	private Object exec(PreparedStatementCreator psc, PreparedStatementCallback action) throws SQLException {
		Connection con = getConnection();
		PreparedStatement ps = null;
		try {
			// The creator builds the statement against the stored connection, so its SQL is
			// prepared here.
			ps = psc.createPreparedStatement(con);
			applyStatementSettings(ps);
			return action.doInPreparedStatement(ps);
		} catch (SQLException ex) {
			System.out.println("出错SQL语句为：" + getSql(psc));
			throw ex;
		} finally {
			// Runs on success and failure alike, so parameter resources are released even when the
			// callback throws.
			if (psc instanceof ParameterDisposer) {
				((ParameterDisposer) psc).cleanupParameters();
			}
			psc = null;
			JdbcUtils.closeStatement(ps);
		}
	}

	public Object exec(String sql, PreparedStatementCallback action)
			throws SQLException {
		// The callback receives the prepared statement with no parameters bound and must bind and
		// run it itself.
		return exec(new SimplePreparedStatementCreator(sql), action);
	}

	/**
	 * 执行DDL语句
	 */
	public void executeDDL(final String sql) throws SQLException {
		class ExecuteStatementCallback implements StatementCallback,
				SqlProvider {
			public Object doInStatement(Statement stmt) throws SQLException {
				// The boolean result of execute is ignored and nothing is reported to observers
				// for DDL.
				stmt.execute(sql);
				return null;
			}

			public String getSql() {
				return sql;
			}
		}
		exec(new ExecuteStatementCallback());
	}

	/**
	 * 执行select语句返回多条记录
	 * 
	 * @param sql
	 *            要执行的SQL
	 * @param rse
	 *            ResultSetExtractor实现类
	 * @return ResultSetExtractor实现类的执行结果
	 */
	private Object query(final String sql, final ResultSetExtractor rse)
			throws SQLException {
		class QueryStatementCallback implements StatementCallback, SqlProvider {
			public Object doInStatement(Statement stmt) throws SQLException {
				ResultSet rs = null;
				try {
					// The result set is read back through getResultSet rather than from the value
					// executeQuery returns.
					stmt.executeQuery(sql);
					rs = stmt.getResultSet();

					return rse.extractData(rs);
				} finally {
					// Closed even when the extractor throws, before exec closes the statement.
					JdbcUtils.closeResultSet(rs);
				}
			}

			public String getSql() {
				return sql;
			}
		}
		return exec(new QueryStatementCallback());
	}

	/**
	 * 执行SQL语句，返回一个List对象<br>
	 * 如：<br>
	 * List list = query(sql, new RowMapper() {<br>
	 * ......public Object mapRow(ResultSet rs, int rowNum) throws
	 * java.sql.SQLException {<br>
	 * ......... new String[]{rs.getString("col1") , rs.getString("col2") }<br>
	 * } });
	 * 
	 * @param sql
	 *            要执行的SQL
	 * @param rowMapper
	 *            RowMapper实现类
	 * @return RowMapper实现类的执行结果
	 */
	private List query(String sql, RowMapper rowMapper) throws SQLException {
		// The extractor's result is cast to List, so this only works with an extractor that
		// returns one.
		return (List) query(sql, new RowMapperResultSetExtractor(rowMapper));
	}

	/**
	 * 执行SQL，返回一个Map对象 <br>
	 * 如：<br>
	 * select * from tableName where 1=1" <br>
	 * Map map = queryForMap(sql);<br>
	 * Set set = map.keySet();<br>
	 * for (java.util.Iterator iter = set.iterator(); iter.hasNext();) {<br>
	 * Object object = iter.next();<br>
	 * String key = (String) object;// 字段名称<br>
	 * String value = (String) map.get(key);// 字段值<br>
	 * }<br>
	 * 
	 * @param sql
	 *            要执行的SQL
	 * @return Map对象
	 */
	public Map queryForMap(String sql) throws SQLException {
		// Needs exactly one row: zero rows or more than one raise DataAccessException through
		// requiredSingleResult.
		return (Map) queryForObject(sql, getColumnMapRowMapper());
	}

	/**
	 * 执行SQL语句，返回唯一的一个对象
	 * 
	 * @param sql
	 *            要执行的SQL
	 * @param rowMapper
	 *            RowMapper实现类
	 * @return 执行结果
	 */
	private Object queryForObject(String sql, RowMapper rowMapper)
			throws SQLException {
		// The full result is read into a list before the size check, so a query matching many rows
		// loads them all before failing.
		List results = query(sql, rowMapper);
		return requiredSingleResult(results);
	}

	/**
	 * 执行SQL，返回一个Object对象<br>
	 * 如：queryForObject(sql, Integer.class)
	 */
	public Object queryForObject(String sql, Class requiredType)
			throws SQLException {
		return queryForObject(sql, getSingleColumnRowMapper(requiredType));
	}

	/**
	 * 执行SQL，返回一个long对象
	 */
	public long queryForLong(String sql) throws SQLException {
		Number number = (Number) queryForObject(sql, Long.class);
		// A null value from the single row becomes 0; a query with no rows still throws instead of
		// returning 0.
		return (number != null ? number.longValue() : 0);
	}

	/**
	 * 执行SQL，返回一个int对象
	 */
	public int queryForInt(String sql) throws SQLException {
		Number number = (Number) queryForObject(sql, Integer.class);
		return (number != null ? number.intValue() : 0);
	}

	/**
	 * 执行SQL，返回一个List对象
	 */
	public List queryForList(String sql) throws SQLException {
		return query(sql, getColumnMapRowMapper());
	}

	/**
	 * 执行查询语句，返回一个String二维数组
	 */
	public String[][] queryForArray(String sql) throws SQLException {
		// The extractor's result is cast to String[][].
		return (String[][]) query(sql, new RowArrayResultSetExtractor(
				getColumnArrayRowMapper()));
	}

	/**
	 * 以下为需要预编译的SQL语句 参数pss为设置占位符'?'的回调函数 参数psc为建立预编译SQL的语句的回调函数
	 * 参数rse为获取数据的回调函数
	 */
	private Object query(final PreparedStatementCreator psc,
			final PreparedStatementSetter pss, final ResultSetExtractor rse)
			throws SQLException {
		// The inner callback binds, runs and extracts; exec then disposes the creator and closes
		// the statement, so the result set is always closed before its statement.
		return exec(psc, new PreparedStatementCallback() {
			public Object doInPreparedStatement(PreparedStatement ps)
					throws SQLException {
				ResultSet rs = null;
				try {
					// A null setter means the SQL runs with no parameters bound.
					if (pss != null) {
						pss.setValues(ps);
					}
					rs = ps.executeQuery();

					return rse.extractData(rs);
				} finally {
					JdbcUtils.closeResultSet(rs);
					// Disposal happens after the result set is closed, even when binding or
					// extraction throws.
					if (pss instanceof ParameterDisposer) {
						((ParameterDisposer) pss).cleanupParameters();
					}
				}
			}
		});
	}

	private Object query(String sql, PreparedStatementSetter pss,
			ResultSetExtractor rse) throws SQLException {
		return query(new SimplePreparedStatementCreator(sql), pss, rse);
	}

	/**
	 * 以下为需要预编译的SQL语句，带SQL参数
	 */
	private Object query(String sql, Object[] args, ResultSetExtractor rse)
			throws SQLException {
		// The args array is handed to ArgPreparedStatementSetter, which binds it in setValues.
		return query(sql, new ArgPreparedStatementSetter(args), rse);
	}

	/**
	 * 以下为需要预编译的SQL语句，带SQL参数，不带回调函数
	 */
	private List query(String sql, Object[] args, RowMapper rowMapper)
			throws SQLException {
		return (List) query(sql, args, new RowMapperResultSetExtractor(
				rowMapper));
	}

	private Object queryForObject(String sql, Object[] args,
			RowMapper rowMapper) throws SQLException {
		// This path builds the extractor with a second argument of 1, unlike the no-argument
		// queryForObject above.
		List results = (List) query(sql, args, new RowMapperResultSetExtractor(
				rowMapper, 1));
		return requiredSingleResult(results);
	}

	private Object queryForObject(String sql, Object[] args, Class requiredType)
			throws SQLException {
		return queryForObject(sql, args, getSingleColumnRowMapper(requiredType));
	}

	/**
	 * 执行SQL，返回一个Map对象
	 */
	public Map queryForMap(String sql, Object[] args) throws SQLException {
		return (Map) queryForObject(sql, args, getColumnMapRowMapper());
	}

	/**
	 * 执行SQL，返回一个long对象
	 */
	public long queryForLong(String sql, Object[] args) throws SQLException {
		Number number = (Number) queryForObject(sql, args, Long.class);
		return (number != null ? number.longValue() : 0);
	}

	/**
	 * 执行SQL，返回一个int对象
	 */
	public int queryForInt(String sql, Object[] args) throws SQLException {
		Number number = (Number) queryForObject(sql, args, Integer.class);
		// As with queryForLong, a null value gives 0 while no row throws.
		return (number != null ? number.intValue() : 0);
	}

	/**
	 * 执行SQL，返回一个List对象
	 */
	public List queryForList(String sql, Object[] args) throws SQLException {
		return query(sql, args, getColumnMapRowMapper());
	}

	/**
	 * 执行DML语句
	 * 
	 * @param sql
	 *            执行的SQL语句
	 * @return 返回整型数字，一般代表执行的语句影响的行数
	 */
	public int execute(final String sql) throws SQLException {
		// StringUtils.isEmpty rejects both null and "", despite the message naming only null.
		if (StringUtils.isEmpty(sql)) {
			throw new IllegalArgumentException("SQL must not be null");
		}
		// Observers hear of the SQL before it runs; with auto-commit off it is queued instead and
		// reported by commit().
		if (isAutoCommit) {
			setChanged();
			notifyObservers(sql);
		} else {
			if (observerSqlList == null) {
				observerSqlList = new ArrayList<String>();
			}
			observerSqlList.add(sql);
		}
		class UpdateStatementCallback implements StatementCallback, SqlProvider {
			public Object doInStatement(Statement stmt) throws SQLException {
				int rows = stmt.executeUpdate(sql);
				return new Integer(rows);
			}

			public String getSql() {
				return sql;
			}
		}
		// The callback boxes the update count, which is unboxed here as the return value.
		return ((Integer) exec(new UpdateStatementCallback())).intValue();

	}

	/**
	 * 插入一个流
	 * 
	 * @param sql
	 *            语句
	 * @param is
	 *            输入流
	 * @param length
	 *            输入流的长度
	 * @throws SQLException
	 * @return int
	 */
	public int execute(final String sql, final InputStream is, final int length)
			throws SQLException {
		// The stream is bound to the first placeholder only, and exec's result is discarded;
		// observers are not notified on this path.
		exec(sql, new PreparedStatementCallback() {
			public Object doInPreparedStatement(PreparedStatement pstm)
					throws SQLException {
				pstm.setBinaryStream(1, is, length);
				pstm.execute();
				return new Boolean(true);
			}
		});
		// Returns 1 whenever exec returns without an exception, whatever the statement affected.
		return 1;
	}

	/**
	 * 插入一个文件到数据库
	 * 
	 * @param sql
	 *            插入语句
	 * @param file
	 *            文件对象
	 * @throws SQLException
	 * @return int
	 */
	public int execute(String sql, File file) throws SQLException {
		// A missing file is reported as SQLException with the file name before any stream is
		// opened.
		if (!file.exists()) {
			throw new SQLException(file.getName() + "不存在");
		}
		InputStream is = null;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			return execute(sql, is, (int) file.length());
		} finally {
			// IOUtils.closeQuietly ignores null and swallows close errors, so the stream is
			// released after the statement ran or failed.
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * 以二进制流插入一段文本
	 * 
	 * @param sql
	 *            插入语句
	 * @param content
	 *            文本内容
	 * @throws SQLException
	 * @return int
	 */
	public int execute(String sql, String content) throws SQLException {
		// getBytes uses the platform default charset, and the length passed is the byte count, not
		// the character count; for "abc" both are 3.
		byte[] bytes = content.getBytes();
		InputStream is = new ByteArrayInputStream(bytes);
		return execute(sql, is, bytes.length);
	}

	/**
	 * 执行DML语句
	 */
	private int execute(final PreparedStatementCreator psc,
			final PreparedStatementSetter pss) throws SQLException {
		// Same shape as the prepared query path, but runs executeUpdate and returns the affected
		// row count.
		Integer result = (Integer) exec(psc, new PreparedStatementCallback() {
			public Object doInPreparedStatement(PreparedStatement ps)
					throws SQLException {
				try {
					if (pss != null) {
						pss.setValues(ps);
					}
					int rows = ps.executeUpdate();
					return new Integer(rows);
				} finally {
					if (pss instanceof ParameterDisposer) {
						((ParameterDisposer) pss).cleanupParameters();
					}
				}
			}
		});
		return result.intValue();
	}

	/**
	 * 执行DML语句
	 */
	private int execute(final String sql, final PreparedStatementSetter pss)
			throws SQLException {
		return execute(new SimplePreparedStatementCreator(sql), pss);
	}

	/**
	 * 执行DML语句
	 */
	public int execute(final String sql, final Object[] args)
			throws SQLException {
		// Unlike execute(String), this path neither notifies observers nor queues the SQL.
		return execute(sql, new ArgPreparedStatementSetter(args));
	}

	/**
	 * 批量执行SQL，参数为一个List对象
	 */
	public int[] batchUpdate(final List<String> sqlList) throws SQLException {
		// With auto-commit on, observers get the whole list at once; otherwise
		// StringUtil.composeList combines it with the pending list, and the result replaces that
		// list.
		if (isAutoCommit) {
			setChanged();
			notifyObservers(sqlList);
		} else {
			if (observerSqlList == null) {
				observerSqlList = new ArrayList<String>();
			}
			observerSqlList = StringUtil.composeList(observerSqlList, sqlList);
		}

		class BatchUpdateStatementCallback implements StatementCallback,
				SqlProvider {

			/**
			 * Every SQL string is concatenated with no separator, so for ["A", "B"] it reads "AB";
			 * exec prints it when a SQLException escapes.
			 */
			private String currSql = "";

			public Object doInStatement(Statement stmt) throws SQLException {
				int[] rowsAffected = new int[sqlList.size()];
				// With batch support, all statements go in one batch and the array from
				// executeBatch replaces the preallocated one; without it they run one by one.
				if (JdbcUtils.supportsBatchUpdates(stmt.getConnection())) {
					for (String sql : sqlList) {
						currSql += sql;
						stmt.addBatch(sql);
					}
					rowsAffected = stmt.executeBatch();
				} else {
					for (int i = 0; i < sqlList.size(); i++) {
						currSql += sqlList.get(i);
						// execute returns true when the first result is a ResultSet, so a query in
						// the list aborts with DataAccessException; statements that ran before it
						// are not undone here.
						if (stmt.execute(sqlList.get(i))) {

							throw new DataAccessException("错误的SQL: "
									+ sqlList.get(i));

						}
						// Each slot gets that statement's update count, in list order.
						rowsAffected[i] = stmt.getUpdateCount();
					}
				}
				return rowsAffected;
			}

			public String getSql() {
				return currSql;
			}
		}
		return (int[]) exec(new BatchUpdateStatementCallback());

	}

	/**
	 * 批量执行SQL，参数为一个数组
	 */
	public int[] batchUpdate(final String[] sql) throws SQLException {
		// Same logic as the List variant, but this one does not report to observers or queue the
		// SQL.
		class BatchUpdateStatementCallback implements StatementCallback,
				SqlProvider {

			private String currSql = "";

			public Object doInStatement(Statement stmt) throws SQLException {
				int[] rowsAffected = new int[sql.length];
				if (JdbcUtils.supportsBatchUpdates(stmt.getConnection())) {
					for (int i = 0; i < sql.length; i++) {
						currSql += sql[i];
						stmt.addBatch(sql[i]);
					}
					rowsAffected = stmt.executeBatch();
				} else {
					for (int i = 0; i < sql.length; i++) {
						currSql += sql[i];
						if (stmt.execute(sql[i])) {

							throw new DataAccessException("错误的SQL: " + sql[i]);

						}
						rowsAffected[i] = stmt.getUpdateCount();
					}
				}
				return rowsAffected;
			}

			public String getSql() {
				return currSql;
			}
		}
		return (int[]) exec(new BatchUpdateStatementCallback());

	}

	/**
	 * Create a new RowMapper for reading columns as key-value pairs.
	 * 
	 * @return the RowMapper to use
	 * @see ColumnMapRowMapper
	 */
	protected RowMapper getColumnMapRowMapper() {
		return new ColumnMapRowMapper();
	}

	/**
	 * Create a new RowMapper for reading columns as an array.
	 * 
	 * @return the RowMapper to use
	 * @see ColumnArrayRowMapper
	 */
	protected RowMapper getColumnArrayRowMapper() {
		return new ColumnArrayRowMapper();
	}

	/**
	 * Create a new RowMapper for reading result objects from a single column.
	 * 
	 * @param requiredType
	 *            the type that each result object is expected to match
	 * @return the RowMapper to use
	 * @see SingleColumnRowMapper
	 */
	protected RowMapper getSingleColumnRowMapper(Class requiredType) {
		return new SingleColumnRowMapper(requiredType);
	}

	/**
	 * 设置Statement的fetchSize和maxRows
	 */
	protected void applyStatementSettings(Statement stmt) throws SQLException {
		// Values come from the getters, so a subclass overriding getFetchSize or getMaxRows
		// changes what every statement receives.
		int fetchSize = getFetchSize();
		if (fetchSize > 0) {
			stmt.setFetchSize(fetchSize);
		}
		int maxRows = getMaxRows();
		if (maxRows > 0) {
			stmt.setMaxRows(maxRows);
		}
	}

	/**
	 * Returns null for any object that is not a SqlProvider.
	 */
	private static String getSql(Object sqlProvider) {
		if (sqlProvider instanceof SqlProvider) {
			return ((SqlProvider) sqlProvider).getSql();
		} else {
			return null;
		}
	}

	/**
	 * Prepares one fixed SQL string and, being a SqlProvider, lets exec print that SQL on failure.
	 */
	private static class SimplePreparedStatementCreator implements
			PreparedStatementCreator, SqlProvider {
		private final String sql;

		public SimplePreparedStatementCreator(String sql) {
			this.sql = sql;
		}

		public PreparedStatement createPreparedStatement(Connection con)
				throws SQLException {
			return con.prepareStatement(this.sql);
		}

		public String getSql() {
			return sql;
		}
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * @return the poolName
	 */
	public String getPoolName() {
		return poolName;
	}

	/**
	 * @param poolName
	 *            the poolName to set
	 */
	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	/**
	 * 要求结果集中只有一条记录并返回它
	 * 
	 * @throws DataAccessException
	 */
	private Object requiredSingleResult(Collection results)
			throws DataAccessException {
		// A null collection counts as empty and raises "size=0".
		int size = (results != null ? results.size() : 0);
		if (size == 0) {
			throw new DataAccessException("size=0");
		}
		if (results.size() > 1) {
			throw new DataAccessException("size>1");
		}
		// Only reached when exactly one element is present.
		return results.iterator().next();
	}

	/**
	 * @return the connection
	 */
	public Connection getConnection() {
		// Null until open() or setConnection() runs.
		return connection;
	}

	/**
	 * @param connection
	 *            the connection to set
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void open() {
		// A pool name takes precedence over the data source; the connection obtained replaces
		// whatever the field held.
		if (getPoolName() != null) {
			setConnection(ConnectionUtils.getConnection(getPoolName()));
		} else {
			setConnection(ConnectionUtils.getConnection(getDataSource()));
		}
	}

	public void close() {
		// Closes through ConnectionUtils; the field still references the closed connection
		// afterwards.
		ConnectionUtils.closeConnection(getConnection());
	}

	public void commit() {
		// Does nothing at all when auto-commit is on.
		if (!isAutoCommit) {
			ConnectionUtils.commit(getConnection());
			setChanged();
			// The list itself is passed and then cleared, so an observer that keeps the reference
			// sees it emptied; it is null if nothing was ever queued.
			notifyObservers(observerSqlList);
			if (observerSqlList != null) {
				observerSqlList.clear();
			}
		}

	}

	/**
	 * The pending observer list is emptied too, so a later commit() does not report the statements
	 * that were rolled back.
	 */
	public void rollback() {
		// Runs whatever the auto-commit flag says.
		ConnectionUtils.rollbackConnection(getConnection());
		if (observerSqlList != null) {
			observerSqlList.clear();
		}
	}

	/**
	 * @return the isAutoCommit
	 */
	public boolean isAutoCommit() {
		return isAutoCommit;
	}

	/**
	 * @param fetchSize
	 *            the fetchSize to set
	 */
	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	/**
	 * @return the fetchSize
	 */
	public int getFetchSize() {
		return fetchSize;
	}

	/**
	 * @param maxRows
	 *            the maxRows to set
	 */
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	/**
	 * @return the maxRows
	 */
	public int getMaxRows() {
		return maxRows;
	}

	/**
	 * @param isAutoCommit
	 *            the isAutoCommit to set
	 */
	public void setAutoCommit(boolean isAutoCommit) {
		try {
			this.isAutoCommit = isAutoCommit;
			// The flag is stored before the driver call, so it changes even when the connection's
			// setAutoCommit throws; that SQLException is printed, not rethrown.
			getConnection().setAutoCommit(isAutoCommit);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the preparedStatement
	 */
	public PreparedStatement getPreparedStatement() {
		return preparedStatement;
	}

	/**
	 * @param preparedStatement
	 *            the preparedStatement to set
	 */
	public void setPreparedStatement(PreparedStatement preparedStatement) {
		this.preparedStatement = preparedStatement;
	}

	public void prepareStatement(String sql) throws SQLException {
		// The SQL is queued for observers regardless of the auto-commit mode.
		setPreparedStatement(getConnection().prepareStatement(sql));
		if (observerSqlList == null) {
			observerSqlList = new ArrayList<String>();
		}
		observerSqlList.add(sql);
	}

	public int executeUpdate() throws SQLException {
		int num = 0;
		// With no prepared statement held, nothing runs and 0 is returned.
		if (preparedStatement != null) {
			num = preparedStatement.executeUpdate();
			// In auto-commit mode the whole pending list is reported and cleared; otherwise it
			// waits for commit().
			if (isAutoCommit) {
				setChanged();
				notifyObservers(observerSqlList);
				if (observerSqlList != null) {
					observerSqlList.clear();
				}
			}

		}
		return num;
	}

	/**
	 * @param index
	 * @param value
	 * @throws SQLException
	 */
	public void setString(int index, String value) throws SQLException {
		// Each set method writes to the statement from prepareStatement, which must have been
		// called first.
		preparedStatement.setString(index, value);
	}

	public void setBinaryStream(int index, InputStream is, int length)
			throws SQLException {
		preparedStatement.setBinaryStream(index, is, length);
	}

	/**
	 * @param index
	 * @param reader
	 * @param length
	 * @throws SQLException
	 */
	public void setCharacterStream(int index, Reader reader, int length)
			throws SQLException {
		preparedStatement.setCharacterStream(index, reader, length);
	}

	public void setInt(int index, int value) throws SQLException {
		preparedStatement.setInt(index, value);

	}

	public void setBoolean(int index, boolean value) throws SQLException {
		preparedStatement.setBoolean(index, value);

	}

	public void setDate(int index, Date value) throws SQLException {
		preparedStatement.setDate(index, value);

	}

	public void setLong(int index, long value) throws SQLException {
		preparedStatement.setLong(index, value);
	}

	public void setFloat(int index, float value) throws SQLException {
		preparedStatement.setFloat(index, value);
	}

	/**
	 * @param index
	 * @param value
	 * @throws SQLException
	 */
	public void setClob(int index, Clob value) throws SQLException {
		preparedStatement.setClob(index, value);
	}

	/**
	 * @param index
	 * @param value
	 * @throws SQLException
	 */
	public void setBlob(int index, Blob value) throws SQLException {
		preparedStatement.setBlob(index, value);
	}

	public void setObject(int index, Object value) throws SQLException {
		preparedStatement.setObject(index, value);
	}

	public void setTimestamp(int index, Timestamp value)
			throws SQLException {
		preparedStatement.setTimestamp(index, value);
	}

	public String getDbType() {
		// Prefers the live connection's product name and falls back to the configured dbType when
		// there is no connection or reading the metadata fails.
		if (connection != null) {
			try {
				return connection.getMetaData().getDatabaseProductName();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return dbType;
	}
	

	/**
	 * @param dbType the dbType to set
	 */
	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

}
