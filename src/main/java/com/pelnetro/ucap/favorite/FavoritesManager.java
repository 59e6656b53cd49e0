/*
 * Loads a user's favorites for one application from the ucap_favorite table.
 * doFindByUserIdAndAppId checks both ids, runs the query, turns the result rows into Favorite
 * beans and wraps the list in a Favorites object. The query result is a string table whose first
 * row holds column names. The JDBC template is prepared before each query and released after it.
 */
package com.pelnetro.ucap.favorite;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 收藏夹管理类
 */
public class FavoritesManager extends ABaseManager {
	private static final Log log = LogFactory.getLog(FavoritesManager.class);

	public FavoritesManager() {

	}

	/**
	 * Stores the given template in the inherited jt field used by the queries.
	 */
	public FavoritesManager(JdbcTemplate jt) {
		this.jt = jt;
	}

	/**
	 * 根据用户标识和应用标识获取收藏夹对象
	 * 
	 * @param userId
	 *            用户标识
	 * @param appId
	 *            应用标识
	 * @return 返回收藏夹对象
	 */
	public Favorites doFindByUserIdAndAppId(String userId, String appId)
			throws ManageException {
		Favorites favorites = null;
		// Null or empty ids are rejected before any query runs.
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(appId)) {
			throw new ManageException("用户标识或者应用标识为空，无法获取收藏夹对象！");
		}
		// 获取收藏集合的信息
		String[][] rs = searchResource(userId, appId);
		// 将获取到的所有收藏夹数据放在列表中
		List<Favorite> favoritesInList = setBeanInFavorite(rs);
		// 将包含获取的所有收藏夹数据的列表放到收藏夹中
		favorites = setBean(favoritesInList);

		// Null when no rows match, since the row mapping yields null and setBean passes it on.
		return favorites;
	}

	/**
	 * 根据用户标识和应用标识获取获取收藏夹集合的信息
	 * 
	 * @param userId
	 *            用户标识
	 * @param appId
	 *            应用标识
	 * @return 返回收藏夹
	 */
	private String[][] searchResource(String userId, String appId)
			throws ManageException {
		// 创建查询语句，单引号转义以防止注入
		String sql = "SELECT * FROM ucap_favorite WHERE favorite_user_unid='"
				+ StringUtils.replace(userId, "'", "''")
				+ "' AND favorite_belong_to_app='"
				+ StringUtils.replace(appId, "'", "''") + "'";
		// 收藏夹集合的信息
		String[][] rs = null;
		// The template is released in finally even when the query fails. An SQLException is logged
		// and rethrown as a ManageException carrying the SQL text.
		try {
			// 初始化jdbc模板
			initJdbcTemplate();
			// 执行查询语句
			rs = jt.queryForArray(sql);
		} catch (SQLException e) {
			String errorClue = "查询失败，查询语句Sql:" + sql;
			log.error(errorClue, e);
			throw new ManageException(errorClue, e);
		} finally {
			// 回收资源
			recycleJdbcTemplate();
		}

		return rs;
	}

	/**
	 * 设置javabean
	 */
	private List<Favorite> setBeanInFavorite(String[][] rs) {
		List<Favorite> favorites = null;
		// A null result, or one holding only the header row, yields null rather than an empty
		// list.
		if (rs == null || rs.length < 2) {
			return favorites;
		}

		favorites = new ArrayList<Favorite>();
		Favorite favorite;// 收藏夹项
		String[] columnNames = rs[0];// 列别名（以第一行数据为列别名）
		int rowCount = rs.length;// 数据行数量
		// Column names must match exactly; a column missing from the header gives index -1, and
		// reading it then throws ArrayIndexOutOfBoundsException.
		int unidIndex = ArrayUtils.indexOf(columnNames, "favorite_unid");
		int titleIndex = ArrayUtils.indexOf(columnNames, "favorite_title");
		int belongToAppIndex = ArrayUtils.indexOf(columnNames,
				"favorite_belong_to_app");
		int timeIndex = ArrayUtils.indexOf(columnNames, "favorite_time");
		int urlIndex = ArrayUtils.indexOf(columnNames, "favorite_url");
		int userUnidIndex = ArrayUtils.indexOf(columnNames,
				"favorite_user_unid");

		// Row 0 is the header, so a result of 3 rows gives 2 Favorite objects.
		for (int valueRowIndex = 1; valueRowIndex < rowCount; valueRowIndex++) {
			favorite = new Favorite();

			favorite.setUnid(rs[valueRowIndex][unidIndex]);
			favorite.setTitle(rs[valueRowIndex][titleIndex]);
			favorite.setBelongToApp(rs[valueRowIndex][belongToAppIndex]);
			favorite.setTime(rs[valueRowIndex][timeIndex]);
			favorite.setUrl(rs[valueRowIndex][urlIndex]);
			favorite.setUserUnid(rs[valueRowIndex][userUnidIndex]);

			favorites.add(favorite);

		}

		return favorites;
	}

	/**
	 * 设置javabean
	 */
	private Favorites setBean(List<Favorite> favoritesInList) {
		Favorites favorites = null;
		if (favoritesInList == null) {
			return favorites;
		}

		favorites = new Favorites();
		favorites.setFavorites(favoritesInList);

		return favorites;
	}
}
