/*
 * Reads styles from UCAP_STYLE either singly by identifier or all at once, turning each result row
 * into a Style. Both lookups share the base query from getSql, acquire jt with initJdbcTemplate
 * and release it with recycleJdbcTemplate in finally. Each reads queryForArray output whose first
 * row holds column names. doFindByUnid rethrows SQL failures as ManageException, while doFindAll
 * logs them and returns null.
 */
package com.pelnetro.ucap.platform.cache.style;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 样式管理的Manager.
 * 
 */
public class StyleManager extends ABaseManager implements IResourceManager {

	private static final Log log = LogFactory.getLog(StyleManager.class);

	public StyleManager(JdbcTemplate jt) {
		this.jt = jt;
	}

	public StyleManager() {

	}

	/**
	 * 根据给定的标识unid，查找出对应的样式.
	 * 
	 * @param unid
	 *            标识
	 * @return Style对象
	 * @throws ManageException
	 *             管理异常
	 */
	public Style doFindByUnid(String unid) throws ManageException {
		Style style = null;
		// Null or whitespace-only identifiers throw before the template is acquired, so no recycle
		// is needed on that path.
		if (unid == null || unid.trim().equals("")) {
			throw new ManageException("标识为空，无法获取对象！");
		}
		// 转义单引号，防止SQL注入
		String selectSql = new StringBuilder(this.getSql())
				.append(" WHERE style_unid='").append(unid.replace("'", "''")).append("'")
				.toString();
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(selectSql);
			// Yields null when no row matches; otherwise only the first data row becomes the
			// Style.
			style = translateArrayToStyle(rs);
		} catch (SQLException e) {
			log.error(new StringBuilder("查询失败，查询语句Sql:").append(selectSql)
					.toString(), e);
			throw new ManageException(new StringBuilder("查询失败，查询语句Sql:")
					.append(selectSql).toString(), e);
		} finally {
			// 回收资源占用
			recycleJdbcTemplate();
		}
		return style;
	}

	/**
	 * 查询所有资源.
	 * 
	 * @return 资源集合
	 */
	public List<Style> doFindAll() {
		// Stays null if the query fails, so callers get null rather than an exception.
		List<Style> list = null;
		String selectSql = this.getSql();
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(selectSql);
			list = translateArrayToResouces(rs);
		} catch (SQLException e) {
			// Only the exception is logged, without the SQL text.
			log.error(e);
		} finally {
			// 回收资源占用
			recycleJdbcTemplate();
		}
		return list;
	}

	/**
	 * 将Array格式的查询结果集转换为Style对象集合.
	 * 
	 * @param rs
	 *            Array格式的查询结果集
	 * @return Style对象集合
	 */
	public List<Style> translateArrayToResouces(String[][] rs) {
		// Null, not an empty list, is returned when there are no data rows, e.g. when rs holds
		// just the header.
		List<Style> list = null;
		// 数据集第一个元素为整个数据集的字段名
		if (rs == null || rs.length <= 1) {
			return list;
		}
		list = new ArrayList<Style>();
		// Column positions are looked up once from the header and reused for every row; a missing
		// column gives -1 and that setter is skipped.
		String[] columnNames = rs[0];
		int unidIndex = ArrayUtils.indexOf(columnNames, "style_unid");
		int nameIndex = ArrayUtils.indexOf(columnNames, "style_name");
		int descriptionIndex = ArrayUtils.indexOf(columnNames,
				"style_description");
		int pathIndex = ArrayUtils.indexOf(columnNames, "style_path");
		int pictureIndex = ArrayUtils.indexOf(columnNames, "style_picture");
		Style style = null;
		// Starts at 1 to skip the header: a 3-row array gives 2 styles, in row order.
		for (int i = 1; i < rs.length; i++) {
			style = new Style();
			if (unidIndex >= 0) {
				style.setUnid(rs[i][unidIndex]);
			}
			if (nameIndex >= 0) {
				style.setName(rs[i][nameIndex]);
			}
			if (descriptionIndex >= 0) {
				style.setDescription(rs[i][descriptionIndex]);
			}
			if (pathIndex >= 0) {
				style.setPath(rs[i][pathIndex]);
			}
			if (pictureIndex >= 0) {
				style.setPicture(rs[i][pictureIndex]);
			}
			list.add(style);
		}
		return list;
	}

	/**
	 * 将Array转换为Style对象.
	 * 
	 * @param rs
	 *            Array形式的结果集
	 * @return Style对象
	 */
	public Style translateArrayToStyle(String[][] rs) {
		// Reads only the header and rs[1], mapping columns by the same names as
		// translateArrayToResouces; keep both name lists in step when columns change.
		Style style = null;
		// 数据集第一个元素为整个数据集的字段名
		if (rs == null || rs.length < 2) {
			return style;
		}
		String[] columnNames = rs[0];
		int unidIndex = ArrayUtils.indexOf(columnNames, "style_unid");
		int nameIndex = ArrayUtils.indexOf(columnNames, "style_name");
		int descriptionIndex = ArrayUtils.indexOf(columnNames,
				"style_description");
		int pathIndex = ArrayUtils.indexOf(columnNames, "style_path");
		int pictureIndex = ArrayUtils.indexOf(columnNames, "style_picture");
		style = new Style();
		if (unidIndex >= 0) {
			style.setUnid(rs[1][unidIndex]);
		}
		if (nameIndex >= 0) {
			style.setName(rs[1][nameIndex]);
		}
		if (descriptionIndex >= 0) {
			style.setDescription(rs[1][descriptionIndex]);
		}
		if (pathIndex >= 0) {
			style.setPath(rs[1][pathIndex]);
		}
		if (pictureIndex >= 0) {
			style.setPicture(rs[1][pictureIndex]);
		}
		return style;
	}

	/**
	 * 获取查询sql.
	 * 
	 * @return sql
	 */
	private String getSql() {
		// Base query without a condition; doFindByUnid appends its WHERE clause directly after it,
		// so this must stay a plain SELECT ending in the table name.
		return "SELECT * FROM UCAP_STYLE";
	}

}
