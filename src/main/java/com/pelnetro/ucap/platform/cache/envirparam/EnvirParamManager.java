/*
 * Looks up environment parameter records in ucap_envir_param, by unique id or by identifier, and
 * maps the String[][] result into EnvirParam objects through translateArrayToList; row 0 of that
 * result is the column header. Each lookup runs between initJdbcTemplate and a recycleJdbcTemplate
 * in finally. Each keeps only the first record and returns null when nothing matches. SQL failures
 * are logged and rethrown as ManageException carrying the SQL text.
 */
package com.pelnetro.ucap.platform.cache.envirparam;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 环境参数管理者
 *
 */
public class EnvirParamManager extends ABaseManager implements
		IResourceManager {

	private final static Log LOG = LogFactory.getLog(EnvirParamManager.class);

	private static final String UCAP_ENVIR_PARAM = "ucap_envir_param";

	/**
	 * 构造函数
	 */
	public EnvirParamManager() {
	}

	/**
	 * 构造函数
	 *
	 * @param jt
	 *            JdbcTemplate
	 */
	public EnvirParamManager(JdbcTemplate jt) {
		this.jt = jt;
	}

	/**
	 * 根据唯一标识查询
	 *
	 * @param unid
	 *            String
	 * @return ep EnvirParam
	 * @throws ManageException
	 *             ManageException
	 */
	public Object doFindByUnid(String unid) throws ManageException {
		EnvirParam ep = null;

		StringBuilder sql_sb = new StringBuilder();
		sql_sb.append("SELECT * FROM ").append(UCAP_ENVIR_PARAM);
		// escapeSql doubles single quotes, so an id a'b is sent as 'a''b' and stays one literal.
		sql_sb.append(" WHERE ep_unid = '").append(
				StringEscapeUtils.escapeSql(unid)).append("'");

		String sql = sql_sb.toString();

		try {
			// Calling init inside the try means the finally recycles the template on every exit,
			// including a thrown SQLException.
			this.initJdbcTemplate();
			String[][] rs = jt.queryForArray(sql);

			List<EnvirParam> list = this.translateArrayToList(rs);
			// translateArrayToList gives null, not an empty list, when there are no records; if
			// several rows match, only the first is returned.
			if (list != null && !list.isEmpty()) {
				ep = list.get(0);
			}

		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException("错误sql：" + sql_sb.toString(), e);
		} finally {
			this.recycleJdbcTemplate();
		}

		return ep;
	}

	/**
	 * 根据标识查询
	 *
	 * @param identify
	 *            String
	 * @return ep EnvirParam
	 * @throws ManageException
	 *             ManageException
	 */
	public EnvirParam getEnvirParamByIdentify(String identify)
			throws ManageException {
		EnvirParam ep = null;
		// A null or empty identify returns null without querying.
		if (StringUtils.isEmpty(identify)) {
			return ep;
		}

		StringBuilder sql = new StringBuilder();
		sql.append("select * from ").append(UCAP_ENVIR_PARAM).append(
				" where ep_identify='").append(
				StringEscapeUtils.escapeSql(identify)).append("'");
		String selectSql = sql.toString();
		try {
			this.initJdbcTemplate();
			String[][] rs = jt.queryForArray(selectSql);

			List<EnvirParam> list = this.translateArrayToList(rs);
			if (list != null && !list.isEmpty()) {
				ep = list.get(0);
			}

		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException("错误sql：" + selectSql, e);
		} finally {
			this.recycleJdbcTemplate();
		}
		return ep;
	}

	/**
	 * 将二维数组转换为环境参数列表
	 *
	 * @param rs
	 *            String[][]
	 * @return list List<EnvirParam>
	 */
	public List<EnvirParam> translateArrayToList(String[][] rs) {
		List<EnvirParam> list = null;
		// A length of 1 means a header with no records; that case and a null array both yield
		// null, never an empty list.
		if (rs == null || rs.length <= 1) {
			return list;
		}

		list = new ArrayList<EnvirParam>();

		String[] columnNames = rs[0];

		// Lookups are exact and case-sensitive, and an absent column gives -1 and leaves that
		// property unset. A header {ep_unid, ep_value} gives unidIndex 0, valueIndex 1 and -1 for
		// the other two. The name is read from column en_name.
		int unidIndex = ArrayUtils.indexOf(columnNames, "ep_unid");
		int nameIndex = ArrayUtils.indexOf(columnNames, "en_name");
		int identifyIndex = ArrayUtils.indexOf(columnNames, "ep_identify");
		int valueIndex = ArrayUtils.indexOf(columnNames, "ep_value");

		for (int i = 1; i < rs.length; i++) {
			EnvirParam ep = new EnvirParam();
			if (unidIndex >= 0) {
				ep.setUnid(rs[i][unidIndex]);
			}
			if (nameIndex >= 0) {
				ep.setName(rs[i][nameIndex]);
			}
			if (identifyIndex >= 0) {
				ep.setIdentify(rs[i][identifyIndex]);
			}
			if (valueIndex >= 0) {
				ep.setValue(rs[i][valueIndex]);
			}
			list.add(ep);
		}
		return list;
	}

}
