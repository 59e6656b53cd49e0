/*
 * Loads a user's style records from ucap_user_style by user identifier and turns the raw result
 * table into UserStyle objects. doFindByPunid first rejects a blank key and builds the query with
 * quotes doubled by escapeSql. It then acquires the template through initJdbcTemplate and hands
 * the string table to translateArrayToUserStyleList. recycleJdbcTemplate runs in finally, so it
 * runs on both success and failure.
 */
package com.pelnetro.ucap.platform.cache.user;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IAuthorizedManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 用户样式管理类
 */
public class UserStyleManager extends ABaseManager implements
		IAuthorizedManager {
	private static final Log log = LogFactory.getLog(UserStyleManager.class);

	/**
	 * 使用指定的JdbcTemplate构造
	 */
	public UserStyleManager(JdbcTemplate jt) {
		// The inherited jt field is what doFindByPunid queries through; this constructor supplies
		// it directly.
		this.jt = jt;
	}

	public UserStyleManager() {

	}

	/**
	 * 根据用户Unid获取用户样式信息
	 * @param userUnid 用户Unid
	 * @return 用户样式集合
	 */
	public Object doFindByPunid(String userUnid) throws ManageException {
		List<UserStyle> userStyleList = null;
		// A null, empty or whitespace-only identifier is rejected before any SQL is built, so
		// callers get a ManageException rather than an empty result.
		if ((userUnid == null) || (userUnid.trim().equals(""))) {
			throw new ManageException("标识为空，无法获取对象！");
		}
		String selectSql="";
		// Rows come newest login first because of the DESC order on ustyle_login_time.
		selectSql = new StringBuilder("SELECT * FROM ucap_user_style WHERE ustyle_user_unid='").append(escapeSql(userUnid))
				.append("' ORDER BY ustyle_login_time DESC").toString();
		try {
			this.initJdbcTemplate();
			String[][] rs = jt.queryForArray(selectSql);
			userStyleList = translateArrayToUserStyleList(rs);
		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:" + selectSql,e);
			throw new ManageException("查询失败，查询语句Sql:" + selectSql, e);
		} finally {
			this.recycleJdbcTemplate();
		}
		// Null, not an empty list, when the query returns only the header row or nothing.
		return userStyleList;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside the quoted literal, e.g. O'Hara
		// becomes O''Hara; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 将查询结果转换为用户样式集合
	 * 
	 * @param rs
	 *            查询结果集
	 * @return 用户样式集合
	 */
	private List<UserStyle> translateArrayToUserStyleList(String[][] rs) {
		List<UserStyle> userStyleList = null;
		if ((rs != null) && (rs.length > 1)) {
			userStyleList = new ArrayList<UserStyle>();
			// Row 0 of the array holds column names and data starts at row 1; a column missing
			// from the header gives index -1 and its setter is skipped for every row, leaving that
			// field at its default.
			String[] columnNames = rs[0];
			int unidIndex = ArrayUtils.indexOf(columnNames, "ustyle_unid");
			int styleUnidIndex = ArrayUtils.indexOf(columnNames,
					"ustyle_style_unid");
			int appUnidIndex = ArrayUtils.indexOf(columnNames,
					"ustyle_app_unid");
			int userUnidIndex = ArrayUtils.indexOf(columnNames,
					"ustyle_user_unid");
			int loginTimeIndex = ArrayUtils.indexOf(columnNames,
					"ustyle_login_time");
			int defaultIndex = ArrayUtils.indexOf(columnNames,
					"ustyle_default");
			for (int i = 1; i < rs.length; i++) {
				UserStyle userStyle = new UserStyle();
				if (unidIndex >= 0) {
					userStyle.setUnid(rs[i][unidIndex]);
				}
				if (styleUnidIndex >= 0) {
					userStyle.setStyleUnid(rs[i][styleUnidIndex]);
				}
				if (appUnidIndex >= 0) {
					userStyle.setAppPunid(rs[i][appUnidIndex]);
				}
				if (userUnidIndex >= 0) {
					userStyle.setUserUnid(rs[i][userUnidIndex]);
				}
				if (loginTimeIndex >= 0) {
					userStyle.setLoginTime(rs[i][loginTimeIndex]);
				}
				if (defaultIndex >= 0) {
					// The default flag text is turned into a boolean by StringUtil.parseBoolean.
					userStyle.setDefault(StringUtil.parseBoolean(rs[i][defaultIndex]));
				}
				userStyleList.add(userStyle);
			}
		}
		return userStyleList;
	}
}
