/*
 * Builds INSERT, UPDATE and DELETE SQL text from a JSONObject of bean properties and runs it on
 * either an application-specific database or the inherited default template. The do* methods
 * resolve an application id, pick the connection through JDBCTool, and execute the built
 * statement. They then commit or roll back, and release the connection in finally.
 * getActionBlobSql does the building for every JSON-based statement. Blob properties become ?
 * placeholders, and their raw values are collected in a list for setBlob to bind in the same
 * order.
 */
package com.pelnetro.ucap.frame.util;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.recycle.RecycleManager;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BeanManager extends ABaseManager {

	/**
	 * Inserted before each upper-case letter when getStrToField turns a property name into a
	 * column name.
	 */
	private static String FIELD_SEP = "_";

	private static final Log log = LogFactory
			.getLog(RecycleManager.class);

	public BeanManager(JdbcTemplate jt) {
		this.jt = jt;
	}

	public BeanManager() {

	}

	/**
	 * Returns true whenever it returns normally. An SQLException is rolled back where this method
	 * commits, logged with the generated SQL, and rethrown as ManageException.
	 */
	public boolean doInsert(JSONObject json, String fieldPrefix,
			String tableName, String filterBeanNames, Session session,
			String appUnid) throws ManageException {
		boolean success = false;
		String sql = "";
		String sessionAppPunid = "";
		// Without a session, the explicit appUnid selects the application database; otherwise the
		// session's user style decides and appUnid is ignored.
		if (session == null) {
			sessionAppPunid = appUnid;
		} else {
			sessionAppPunid = session.getUserStyle().getAppPunid();
		}
		// 表数据库
		boolean isHaveAppDB = JDBCTool.isHaveAppDB(sessionAppPunid);
		try {
			// An application database gets its own template, which this method opens, commits and
			// closes; otherwise the shared template comes from initJdbcTemplate.
			if (isHaveAppDB) {
				jt = JDBCTool.getRealAppDBTool(sessionAppPunid);
				jt.open();
			} else {
				this.initJdbcTemplate();
			}
			sql = BeanManager.getInsertSql(json, fieldPrefix, tableName,
					filterBeanNames);
			jt.execute(sql);
			// Commits for an application database, which this call opened, or when the inherited
			// isNew flag is set; otherwise the shared template is left uncommitted here.
			if (isHaveAppDB || isNew) {
				jt.commit();
			}
			success = true;
		} catch (SQLException e) {
			if (isHaveAppDB || isNew) {
				jt.rollback();
			}
			String errorClue = new StringBuilder().append("插入失败，插入语句sql:").append(sql).toString();
			log.error(errorClue, e);
			throw new ManageException(errorClue, e);
		} finally {
			// jt is set to null after closing, so the closed application template is not reused by
			// a later call on this instance.
			if (isHaveAppDB) {
				jt.close();
				jt = null;
			} else {
				this.recycleJdbcTemplate();
			}
		}
		return success;
	}

	/**
	 * Uses the same connection, commit and error handling as doInsert, but builds an UPDATE that
	 * sets the accepted properties of json on the row whose pkName equals unid.
	 */
	public boolean doUpdate(JSONObject json, String fieldPrefix,
			String tableName, String pkName, String unid,
			String filterBeanNames, Session session, String appUnid)
			throws ManageException {
		boolean success = false;
		String sql = "";
		String sessionAppPunid = "";
		if (session == null) {
			sessionAppPunid = appUnid;
		} else {
			sessionAppPunid = session.getUserStyle().getAppPunid();
		}
		// 表数据库
		boolean isHaveAppDB = JDBCTool.isHaveAppDB(sessionAppPunid);
		try {
			if (isHaveAppDB) {
				jt = JDBCTool.getRealAppDBTool(sessionAppPunid);
				jt.open();
			} else {
				this.initJdbcTemplate();
			}
			sql = BeanManager.getUpdateSql(json, fieldPrefix, tableName,
					pkName, unid, filterBeanNames);
			jt.execute(sql);
			if (isHaveAppDB || isNew) {
				jt.commit();
			}
			success = true;
		} catch (SQLException e) {
			if (isHaveAppDB || isNew) {
				jt.rollback();
			}
			String errorClue = new StringBuilder().append("更新失败，更新语句sql:").append(sql).toString();
			log.error(errorClue, e);
			throw new ManageException(errorClue, e);
		} finally {
			if (isHaveAppDB) {
				jt.close();
				jt = null;
			} else {
				this.recycleJdbcTemplate();
			}
		}
		return success;
	}

	public boolean doDeleteAttr(String tableName, String pkName, String unid,
			Session session, String appUnid) throws ManageException {
		boolean success = false;
		String sql = "";
		String sessionAppPunid = "";
		// Unlike doInsert and doUpdate, a non-empty appUnid wins over the session here; the
		// session is used only when appUnid is empty.
		if (session == null || StringUtils.isNotEmpty(appUnid)) {
			sessionAppPunid = appUnid;
		} else {
			sessionAppPunid = session.getUserStyle().getAppPunid();
		}
		// 表数据库
		boolean isHaveAppDB = JDBCTool.isHaveAppDB(sessionAppPunid);
		JdbcTemplate appJt = null;
		try {
			// The default template is set up even when the delete runs on the application
			// database, because the config change log below is written through jt, not appJt.
			this.initJdbcTemplate();
			sql = BeanManager.getDeleteSql(tableName, pkName, unid);
			if (isHaveAppDB) {
				appJt = JDBCTool.getRealAppDBTool(sessionAppPunid);
				appJt.open();
				appJt.execute(sql);
			} else {
				jt.execute(sql);
			}
			// 记录配置修改日志
			ConfigLogManager clm = new ConfigLogManager();
			clm.getConfigSqls(session, sql, jt);
			// 非事务，提交
			if (isNew) {
				// The default template commits only under isNew, while the application template
				// opened by this call is always committed.
				jt.commit();
			}
			if (isHaveAppDB) {
				appJt.commit();
			}
			success = true;
		} catch (SQLException e) {
			// 非事务，回滚
			if (isNew) {
				jt.rollback();
			}
			if (isHaveAppDB) {
				appJt.rollback();
			}
			String errorClue = new StringBuilder().append("更新失败，更新语句sql:").append(sql).toString();
			log.error(errorClue, e);
			throw new ManageException(errorClue, e);
		} finally {
			if (isHaveAppDB) {
				appJt.close();
				appJt = null;
			}
			this.recycleJdbcTemplate();
		}
		return success;
	}

	/**
	 * Deletes through the default template only, with no application database routing, and records
	 * the SQL through ConfigLogManager before the commit.
	 */
	public boolean doDelete(String tableName, String pkName, String unid,
			Session session) throws ManageException {
		boolean success = false;
		String sql = "";
		try {
			try {
				this.initJdbcTemplate();
				sql = BeanManager.getDeleteSql(tableName, pkName, unid);
				jt.execute(sql);
				// 记录配置修改日志
				ConfigLogManager clm = new ConfigLogManager();
				clm.getConfigSqls(session, sql, jt);
				// 非事务，提交
				if (isNew) {
					jt.commit();
				}
			} catch (SQLException e) {
				// 非事务，回滚
				if (isNew) {
					jt.rollback();
				}
				String errorClue = new StringBuilder().append("更新失败，更新语句sql:").append(sql).toString();
				log.error(errorClue, e);
				throw new ManageException(errorClue, e);
			}
			success = true;
		} finally {
			this.recycleJdbcTemplate();
		}
		return success;
	}

	/**
	 * JSONObject转insert SQL,子项放一张表，请用下一方法
	 * 
	 * @param json
	 * @param fieldPrefix
	 * @param tableName
	 * @param filterBeanNames
	 *            不需要的属性名称(前端不需要保存或者后端自动生成)
	 * @return
	 */
	public static String getInsertSql(JSONObject json, String fieldPrefix,
			String tableName, String filterBeanNames) {
		return getActionBlobSql(json, fieldPrefix, tableName, "", "", 1,
				filterBeanNames, "", null);
	}

	/**
	 * JSONObject转insert SQL,是否保存关联属性，blobName关联的属性
	 * 
	 * @param json
	 * @param fieldPrefix
	 * @param tableName
	 * @param filterBeanNames
	 * @param blobName
	 *            关联的属性
	 * @return
	 */
	public static String getInsertSql(JSONObject json, String fieldPrefix,
			String tableName, String filterBeanNames, String blobName) {
		return getActionBlobSql(json, fieldPrefix, tableName, "", "", 1,
				filterBeanNames, blobName, null);
	}

	/**
	 * JSONObject转insert SQL,是否保存关联属性，blobName关联的属性
	 * 
	 * @param json
	 * @param fieldPrefix
	 * @param tableName
	 * @param filterBeanNames
	 * @param blobName
	 *            关联的属性
	 * @param blobList
	 *            传入关联保存的list
	 * @return
	 */
	public static String getInsertSql(JSONObject json, String fieldPrefix,
			String tableName, String filterBeanNames, String blobName,
			List<String> blobList) {
		return getActionBlobSql(json, fieldPrefix, tableName, "", "", 1,
				filterBeanNames, blobName, blobList);
	}

	/**
	 * 保存设置表或者视图关联的属性
	 * 
	 * @param appJt
	 * @param blobList
	 */
	public static void setBlob(JdbcTemplate appJt, List<String> blobList) throws SQLException {
		// Binds each collected value as a binary stream at parameter index i + 1, matching the
		// order in which getActionBlobSql appended the ? placeholders; a null or empty list binds
		// nothing.
		if (blobList != null && blobList.size() > 0) {
			for (int i = 0; i < blobList.size(); i++) {
				try {
					String blob = blobList.get(i);
					// 判断是否为空
					if(StringUtils.isEmpty(blob)){
						// A null or empty entry is replaced by a single space; the byte length
						// comes from getBytes() in the platform default charset.
						blob=" ";
					}
					InputStream is = new ByteArrayInputStream(blob.getBytes());
					appJt.setBinaryStream(i + 1, is, blob.getBytes().length);
				} catch (SQLException e) {
					throw e;
				}
			}
		}
	}

	/**
	 * JSONObject转update SQL
	 * 
	 * @param json
	 * @param fieldPrefix
	 * @param tableName
	 * @param pkName
	 * @param unid
	 * @param filterBeanNames
	 * @return
	 */
	public static String getUpdateSql(JSONObject json, String fieldPrefix,
			String tableName, String pkName, String unid,
			String filterBeanNames) {
		return getActionBlobSql(json, fieldPrefix, tableName, pkName, unid, 2,
				filterBeanNames, "", null);
	}
	public static String getUpdateSql(JSONObject json, String fieldPrefix,
			String tableName, String pkName, String unid,
			String filterBeanNames,String blobName) {
		return getActionBlobSql(json, fieldPrefix, tableName, pkName, unid, 2,
				filterBeanNames, blobName, null);
	}

	public static String getUpdateSql(JSONObject json, String fieldPrefix,
			String tableName, String pkName, String unid,
			String filterBeanNames, String blobName, List<String> blobList) {
		return getActionBlobSql(json, fieldPrefix, tableName, pkName, unid, 2,
				filterBeanNames, blobName, blobList);
	}

	/**
	 * 获取delete sql
	 * 
	 * @param tableName
	 * @param pkName
	 * @param unid
	 * @return
	 */
	public static String getDeleteSql(String tableName, String pkName,
			String unid) {
		// Example: getDeleteSql("t_user", "unid", "a'b") gives " DELETE FROM t_user WHERE
		// unid='a''b' "; table and key names are inserted as given.
		return new StringBuilder().append(" DELETE FROM ").append(tableName)
				.append(" WHERE ").append(pkName).append("=").append("'")
				.append(valueToSqlValue(unid)).append("' ").toString();
	}

	/**
	 * 获取delete sql
	 * 
	 * @param tableName
	 * @param pkName
	 * @param unid
	 * @param fkName
	 * @param fkUnid
	 * @return
	 */
	public static String getDeleteSqlByUnid(String tableName, String pkName,
			String unid, String fkName, String fkUnid) {
		return new StringBuilder().append(" DELETE FROM ").append(tableName)
				.append(" WHERE ").append(pkName).append("=").append("'")
				.append(valueToSqlValue(unid)).append("' AND  ").append(fkName).append("='")
				.append(valueToSqlValue(fkUnid)).append("'").toString();
	}

	/**
	 * JSONObject转SQL，sqltype为1生成insert语句，否则生成update语句
	 */
	public static String getActionBlobSql(JSONObject json, String fieldPrefix,
			String tableName, String pkName, String unid, int sqltype,
			String filterBeanNames, String blobBeanNames, List<String> blobList) {
		// Properties follow the JSONObject key set's iteration order, which also fixes the order
		// of columns, placeholders and blobList entries.
		Iterator iter = json.keySet().iterator();

		StringBuffer sql = new StringBuffer();

		StringBuffer fields = new StringBuffer();
		StringBuffer values = new StringBuffer();
		String v = "";

		StringBuffer sql_kv = new StringBuffer();

		if (StringUtils.isEmpty(filterBeanNames)) {
			filterBeanNames = "";
		}
		// filterBeanNames and blobBeanNames are comma-separated lists matched exactly against
		// property names, without trimming spaces.
		String[] filter = filterBeanNames.split(",");
		String[] blobBeanNameAtt = blobBeanNames.split(",");

		while (iter.hasNext()) {
			String fieldName = (String) iter.next();

			if (ArrayUtils.contains(filter, fieldName)) {
				continue;
			}

			// Keys that are not identifier-like, such as "2x" or "user-name", are skipped rather
			// than turned into column names.
			if (!isFieldName(fieldName)) {
				continue;
			}

			Object obj = json.get(fieldName);
			boolean isString = false;
			// Only String, Integer, Double, Boolean, Long and Float values are written; strings
			// and booleans are quoted, and numbers are written bare.
			if (obj instanceof String) {
				v = (String) obj;
				isString = true;
			} else if (obj instanceof Integer) {
				v = (Integer) obj + "";
			} else if (obj instanceof Double) {
				v = (Double) obj + "";
			} else if (obj instanceof Boolean) {
				v = StringUtil.valueOf((Boolean) obj);
				isString = true;
			} else if (obj instanceof Long) {
				v = (Long) obj + "";
			} else if (obj instanceof Float) {
				v = (Float) obj + "";
			} else {
				// Any other value, such as a nested object, an array or a JSON null, drops the
				// property from the statement.
				continue;
			}

			// BLOB 字段的值作为参数绑定，不做转义
			String blobValue = v;
			// Single quotes are doubled only for the literal form; blobValue keeps the original
			// text because it is bound as a parameter.
			v = valueToSqlValue(v);

			String fieldDbName = getStrToField(fieldPrefix, fieldName);

			// A value whose text is "null" in any letter case is omitted from both INSERT and
			// UPDATE, even for a blob property.
			if (v == null || "null".equalsIgnoreCase(v)) {
				continue;
			}

			if (sqltype == 1) {
				// On insert, an empty value leaves the column out of the statement; on update, an
				// empty string is written as =null instead.
				if (StringUtils.isEmpty(v)) {
					continue;
				}
				fields.append(fieldDbName).append(",");
				if (ArrayUtils.contains(blobBeanNameAtt, fieldName)) {
					values.append("?,");
					if (blobList != null) {
						blobList.add(blobValue);
					}
				} else {
					if (isString) {
						values.append("'").append(v).append("',");
					} else {
						values.append(v).append(",");
					}
				}
			} else {

				if (ArrayUtils.contains(blobBeanNameAtt, fieldName)) {
					sql_kv.append(fieldDbName).append("=?,");
					if (blobList != null) {
						blobList.add(blobValue);
					}
				} else {
					if (isString) {
						if (StringUtils.isEmpty(v)) {
							sql_kv.append(fieldDbName).append("=null")
									.append(",");
						} else {
							sql_kv.append(fieldDbName).append("='").append(v)
									.append("',");
						}
					} else {
						sql_kv.append(fieldDbName).append("=").append(v)
								.append(",");
					}
				}
			}
		}

		// Example with prefix "u_" and json {userName:"O'Neil", age:3, remark:""} in that key
		// order: insert gives INSERT INTO t(u_user_name,u_age) VALUES('O''Neil',3), and update
		// gives UPDATE t SET u_user_name='O''Neil',u_age=3,u_remark=null WHERE pk ='id'. The
		// substring calls strip the trailing comma.
		if (sqltype == 1) {
			sql.append("INSERT INTO ").append(tableName).append("(")
					.append(fields.toString().substring(0, fields.toString().length() - 1))
					.append(") VALUES(")
					.append(values.toString().substring(0, values.toString().length() - 1))
					.append(")");
		} else {
			sql.append("UPDATE ")
					.append(tableName)
					.append(" SET ")
					.append(sql_kv.toString().substring(0, sql_kv.toString().length() - 1))
					.append(" WHERE ").append(pkName).append(" ='")
					.append(valueToSqlValue(unid)).append("'");
		}
		return sql.toString();
	}

	/**
	 * Prefixes the name, puts FIELD_SEP before each ASCII capital and lowercases the whole result,
	 * prefix included: ("T_", "userName") gives "t_user_name".
	 */
	public static String getStrToField(String fieldPrefix, String str) {
		StringBuffer buf = new StringBuffer();
		buf.append(fieldPrefix);

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= 'A' && c <= 'Z') {
				buf.append(FIELD_SEP).append(c);
			} else {
				buf.append(c);
			}
		}

		return buf.toString().toLowerCase();
	}

	public static String valueToSqlValue(String v) {
		// Doubles each single quote, so O'Neil becomes O''Neil; StringUtils.replace returns null
		// for null input.
		return StringUtils.replace(v, "'", "''");
	}

	private static boolean isFieldName(String name) {
		// Accepts names that do not start with a digit and contain only letters, digits,
		// underscore or dollar.
		if (StringUtils.isEmpty(name) || Character.isDigit(name.charAt(0))) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
				return false;
			}
		}
		return true;
	}
}
