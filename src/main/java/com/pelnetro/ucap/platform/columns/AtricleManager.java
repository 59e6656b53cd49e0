/*
 * Reads and copies articles in ucap_article, scoped either to one column identifier or to that
 * identifier plus everything ColumnsManager.getColumnsIds returns for it. Listing methods build a
 * SQL string and pass it to doSelect, which wraps it with OracleDialect paging from the start and
 * limit fields and maps the result table through translateArrayToArticles. Count methods pass a
 * query through getCountString instead. Each method opens its own platform JdbcTemplate and closes
 * it in finally. Most print and swallow SQLException, so failures surface as null lists, null
 * articles or zero counts rather than exceptions.
 */
package com.pelnetro.ucap.platform.columns;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.OracleDialect;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class AtricleManager {
	/**
	 * Page size used by doSelect; 20 rows unless set through the two-argument constructor.
	 */
	private int limit = 20;
	/**
	 * Paging offset used by doSelect; 0 by default, which keeps the page end bound equal to limit.
	 */
	private int start;

	public AtricleManager() {
	}

	public AtricleManager(int start, int limit) {
		this.start = start;
		this.limit = limit;
	}

	/**
	 * 复制文章的方法
	 * 
	 * @param article
	 *            文章实体
	 */
	public boolean doCopy(Article article) {
		boolean result = false;
		JdbcTemplate jdbcTemplate = JDBCTool.getPlatformDBTool();
		try {
			jdbcTemplate.open();
			// Auto-commit is switched off so the insert takes effect only through the explicit
			// commit below and can be undone by rollback on any exception.
			jdbcTemplate.setAutoCommit(false);

			// The statement text comes from BeanManager.getActionBlobSql, fed the article as JSON,
			// with content named as the blob column.
			String sql = BeanManager.getActionBlobSql(JsonUtil
					.objectToJSON(article), Article.FIELD_PREFIX,
					Article.TABLE_NAME, "", "", 1, "", "content", null);
			jdbcTemplate.prepareStatement(sql);

			String blob = article.getContent();
			// Content is bound as bytes in the platform default charset; a null content throws
			// here, which lands in the catch, rolls back and returns false.
			byte[] bytes = blob.getBytes();
			InputStream is = new ByteArrayInputStream(bytes);
			jdbcTemplate.setBinaryStream(1, is, bytes.length);

			jdbcTemplate.executeUpdate();
			jdbcTemplate.commit();

			// True is reached only after commit succeeds.
			result = true;
		} catch (Exception e) {
			jdbcTemplate.rollback();
			e.printStackTrace();
		} finally {
			jdbcTemplate.close();
		}
		return result;
	}

	/**
	 * 获取单篇文章
	 * 
	 * @param unid
	 *            文章标识
	 * @return Article
	 */
	public Article getArticle(String unid) {
		Article article = null;
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		String selectSql = "select * from ucap_article where article_unid='"
				+ escapeSql(unid) + "'";
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			List<Article> list = translateArrayToArticles(rs);
			// Only the first matching row is returned; null when none match or the query fails.
			if (list != null && !list.isEmpty()) {
				article = list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			jt.close();
		}
		return article;
	}

	/**
	 * 获取一栏目下的所有文章
	 * 
	 * @param columnId
	 *            栏目标识
	 * @return List<Article>
	 */
	public List<Article> getArticleList(String columnId) {
		List<Article> list = null;
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		String selectSql = "select * from ucap_article where article_columns_unid='"
				+ escapeSql(columnId) + "'";
		try {
			jt.open();
			String[][] rs = jt.queryForArray(selectSql);
			// This path uses select * without doSelect, so every column including content is
			// filled and no paging is applied.
			list = translateArrayToArticles(rs);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			jt.close();
		}
		return list;
	}

	/**
	 * 根据排序号获取文章
	 * @param columnId
	 * @param orderBy
	 * @return
	 */
	public List<Article> getArticleOrderbySort(String columnId, String orderBy) {
		List<Article> list = null;
		// Any value other than desc, ignoring case and surrounding spaces, becomes asc, so only
		// those two words reach the order by clause.
		if (orderBy == null || !orderBy.trim().equalsIgnoreCase("desc")) {
			orderBy = "asc";
		}
		// Lists through getSql, so only its nine columns are filled in the returned articles.
		String selectSql = getSql()
				+ " where article_columns_unid='" + escapeSql(columnId) + "'"
				+ " order by article_sort " + orderBy;
		list = doSelect(selectSql);
		return list;
	}

	/**
	 * 根据排序号获取该栏目以及其所有子栏目所有文章
	 * @param columnId
	 * @param orderBy
	 * @return
	 */
	public List<Article> getAllArticleOrderbySort(String columnId,
			String orderBy) {
		List<Article> list = null;
		if (orderBy == null || !orderBy.trim().equalsIgnoreCase("desc")) {
			orderBy = "asc";
		}
		String selectSql = getAllArticleSql(columnId);
		// getAllArticleSql returns null when building the column list failed, and then this method
		// returns null without querying.
		if (selectSql != null) {
			selectSql += " order by article_sort " + orderBy;
			list = doSelect(selectSql);
		}
		return list;
	}

	/**
	 * 根据发布时间获取文章
	 * @param columnId
	 * @param orderBy
	 * @return
	 */
	public List<Article> getArticleOrderbyPublishtime(String columnId,
			String orderBy) {
		List<Article> list = null;
		if (orderBy == null || !orderBy.trim().equalsIgnoreCase("desc")) {
			orderBy = "asc";
		}
		String selectSql = getSql()
				+ " where article_columns_unid='" + escapeSql(columnId) + "'"
				+ " order by article_publishtime " + orderBy;
		list = doSelect(selectSql);
		return list;
	}

	/**
	 * 根据发布时间获取该栏目下以及其所有子栏目下的所有文章
	 * @param columnId
	 * @param orderBy
	 * @return
	 */
	public List<Article> getAllArticleOrderbyPublishtime(String columnId,
			String orderBy) {
		List<Article> list = null;
		if (orderBy == null || !orderBy.trim().equalsIgnoreCase("desc")) {
			orderBy = "asc";
		}
		String selectSql = getAllArticleSql(columnId);
		if (selectSql != null) {
			selectSql += " order by article_publishtime " + orderBy;
			list = doSelect(selectSql);
		}
		return list;
	}

	/**
	 * 根据创建时间获取文章
	 * @param columnId
	 * @param orderBy
	 * @return
	 */
	public List<Article> getArticleOrderbyCreatetime(String columnId,
			String orderBy) {
		List<Article> list = null;
		if (orderBy == null || !orderBy.trim().equalsIgnoreCase("desc")) {
			orderBy = "asc";
		}
		String selectSql = getSql()
				+ " where article_columns_unid='" + escapeSql(columnId) + "'"
				+ " order by article_createtime " + orderBy;
		list = doSelect(selectSql);
		return list;
	}

	/**
	 * 根据创建时间获取该栏目以及其所有子栏目所有文章
	 * @param columnId
	 * @param orderBy
	 * @return
	 */
	public List<Article> getAllArticleOrderbyCreatetime(String columnId,
			String orderBy) {
		List<Article> list = null;
		if (orderBy == null || !orderBy.trim().equalsIgnoreCase("desc")) {
			orderBy = "asc";
		}
		String selectSql = getAllArticleSql(columnId);
		if (selectSql != null) {
			selectSql += " order by article_createtime " + orderBy;
			list = doSelect(selectSql);
		}
		return list;
	}

	/**
	 * 根据给定的sql获取文章
	 * @param selectSql
	 * @return
	 */
	public List<Article> getArticleBySql(String selectSql) {
		List<Article> list = null;
		// The given text is run after doSelect adds the same paging as the other listing methods.
		list = doSelect(selectSql);
		return list;
	}

	/**
	 * 获取该栏目以及其所有子栏目下的文章总数
	 * @param columnsId 栏目标识
	 * @return
	 */
	public int getAllCount(String columnsId) {
		int count = 0;
		String selectSql = getAllArticleSql(columnsId);
		// A null query means the column lookup failed, reported as a count of 0.
		if (selectSql == null) {
			return count;
		}
		// The listing query is passed through OracleDialect.getCountString and its single integer
		// result read with queryForInt; no paging is applied to counts.
		OracleDialect od = new OracleDialect();
		selectSql = od.getCountString(selectSql);
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			count = jt.queryForInt(selectSql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			jt.close();
		}
		return count;
	}

	/**
	 * 获取某一栏目下的文章总数
	 * @param columnId 栏目标识
	 * @return int
	 */
	public int getCount(String columnId) {
		int count = 0;
		// Only article_unid is selected since the query serves just for counting.
		String selectSql = "select article_unid from ucap_article where article_columns_unid='"
				+ escapeSql(columnId) + "'";
		OracleDialect od = new OracleDialect();
		selectSql = od.getCountString(selectSql);
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			count = jt.queryForInt(selectSql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			jt.close();
		}
		return count;
	}

	/**
	 * 将二维数组转换为List<Article>
	 * @param rs 二维数组
	 * @return List<Article>
	 */
	public List<Article> translateArrayToArticles(String[][] rs) {
		List<Article> list = null;
		// Row 0 is the header of column names and rows 1 onward are data, so a table with only the
		// header yields null rather than an empty list.
		if ((rs != null) && (rs.length > 1)) {
			list = new ArrayList<Article>();
			String[] columnNames = rs[0];
			// Each index is looked up once per table; a column absent from the header gives -1 and
			// its setter is skipped for every row, as happens for content, type, keys and remark
			// when the query came from getSql.
			int unidIndex = ArrayUtils.indexOf(columnNames, "article_unid");
			int columnsUnidIndex = ArrayUtils.indexOf(columnNames,
					"article_columns_unid");
			int columnsNameIndex = ArrayUtils.indexOf(columnNames,
					"article_columns_name");
			int titleIndex = ArrayUtils.indexOf(columnNames, "article_title");
			int typeIndex = ArrayUtils.indexOf(columnNames, "article_type");
			int imgPathIndex = ArrayUtils.indexOf(columnNames,
					"article_imgpath");
			int introductionIndex = ArrayUtils.indexOf(columnNames,
					"article_introduction");
			int statusIndex = ArrayUtils.indexOf(columnNames, "article_status");
			int creatorIndex = ArrayUtils.indexOf(columnNames,
					"article_creator");
			int creatorUnidIndex = ArrayUtils.indexOf(columnNames,
					"article_creator_unid");
			int publishTimeIndex = ArrayUtils.indexOf(columnNames,
					"article_publishtime");
			int createTimeIndex = ArrayUtils.indexOf(columnNames,
					"article_createtime");
			int sortIndex = ArrayUtils.indexOf(columnNames, "article_sort");
			int remarkIndex = ArrayUtils.indexOf(columnNames, "article_remark");
			int keysIndex = ArrayUtils.indexOf(columnNames, "article_keys");
			int contentIndex = ArrayUtils.indexOf(columnNames,
					"article_content");
			int connColumnsIndex = ArrayUtils.indexOf(columnNames,
					"article_conn_columns");
			for (int i = 1; i < rs.length; i++) {
				Article article = new Article();
				if (unidIndex >= 0) {
					article.setUnid(rs[i][unidIndex]);
				}
				if (columnsUnidIndex >= 0) {
					article.setColumnsUnid(rs[i][columnsUnidIndex]);
				}
				if (columnsNameIndex >= 0) {
					article.setColumnsName(rs[i][columnsNameIndex]);
				}
				if (titleIndex >= 0) {
					article.setTitle(rs[i][titleIndex]);
				}
				if (typeIndex >= 0) {
					article.setType(rs[i][typeIndex]);
				}
				if (imgPathIndex >= 0) {
					article.setImgpath(rs[i][imgPathIndex]);
				}
				if (introductionIndex >= 0) {
					article.setIntroduction(rs[i][introductionIndex]);
				}
				if (statusIndex >= 0) {
					article.setStatus(rs[i][statusIndex]);
				}
				if (creatorIndex >= 0) {
					article.setCreator(rs[i][creatorIndex]);
				}
				if (creatorUnidIndex >= 0) {
					article.setCreatorUnid(rs[i][creatorUnidIndex]);
				}
				if (publishTimeIndex >= 0) {
					article.setPublishtime(rs[i][publishTimeIndex]);
				}
				if (createTimeIndex >= 0) {
					article.setCreatetime(rs[i][createTimeIndex]);
				}
				if (sortIndex >= 0) {
					// Sort text is converted to an int with StringUtil.parseInt.
					article.setSort(StringUtil.parseInt(rs[i][sortIndex]));
				}
				if (remarkIndex >= 0) {
					article.setRemark(rs[i][remarkIndex]);
				}
				if (keysIndex >= 0) {
					article.setKeys(rs[i][keysIndex]);
				}
				if (contentIndex >= 0) {
					article.setContent(rs[i][contentIndex]);
				}
				if (connColumnsIndex >= 0) {
					article.setConnColumns(rs[i][connColumnsIndex]);
				}
				list.add(article);
			}
		}
		return list;
	}

	/**
	 * 获取某一栏目以及其所属的所有栏目sql语句
	 * @param columnsId 栏目标识
	 * @return String sql
	 */
	private String getAllArticleSql(String columnsId) {
		String selectSql = null;
		String where = null;
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			// 获取该栏目所子栏目
			ColumnsManager cm = new ColumnsManager(jt);
			// ColumnsManager is built over the template already opened above, so the identifier
			// lookup shares this connection.
			List columnsList = cm.getColumnsIds(columnsId);
			if (columnsList != null && columnsList.size() > 0) {
				for (int i = 0; i < columnsList.size(); i++) {
					// Builds a quoted comma list: identifiers a and b give 'a then 'a','b, and the
					// closing quote appended below makes 'a','b'.
					if (where == null) {
						where ="'"+ columnsList.get(i).toString();
					} else {
						where += "','" + columnsList.get(i).toString();
					}
				}
			}
			if (where != null) {
				where += "'";
				selectSql = getSql()
						+ " where article_columns_unid in(" + where + ")";
			} else {
				// With no identifiers the query has no where clause and so covers every article in
				// the table.
				selectSql = getSql();
			}
		} catch (Exception e) {
			// An exception thrown before selectSql is assigned leaves it null, which callers treat
			// as no result.
			e.printStackTrace();
		} finally {
			jt.close();
		}
		return selectSql;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles single quotes so the value stays inside its quoted literal; null passes through
		// as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 返回sql
	 * 
	 * @return sql语句
	 */
	private String getSql() {
		// A fixed nine-column list without content, columns unid, columns name or keys, so
		// articles from doSelect-based lists lack those fields.
		return "select article_unid,article_title,article_imgpath,article_status,"
				+ "article_creator,article_creator_unid,article_publishtime,article_createtime,article_sort from ucap_article";
	}

	/**
	 * 执行查询操作
	 * 
	 * @param sql
	 *            sql语句
	 * @return List
	 */
	private List<Article> doSelect(String sql) {
		List<Article> list = null;
		OracleDialect od = new OracleDialect();
		// Second bound for getLimitString: limit when start is 0, otherwise start + limit - 1;
		// e.g. start 21 and limit 20 give 40, and 21 through 40 inclusive is 20 rows.
		int pageCount = limit;
		if (start > 0) {
			pageCount = limit + start - 1;
		}
		sql = od.getLimitString(sql, start, pageCount);
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(sql);
			list = translateArrayToArticles(rs);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			jt.close();
		}
		return list;
	}
}
