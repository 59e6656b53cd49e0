/*
 * Looks up one numbering sequence by its identifier in UCAP_SEQUENCE and maps the row onto a
 * Sequence. doFindByUnid builds the query, acquires the inherited jt with initJdbcTemplate and
 * runs queryForArray. It passes the resulting array to translateArrayToSequence; the array is a
 * header row of column names followed by data rows. recycleJdbcTemplate runs in finally, so it
 * follows every query whether it succeeds or fails.
 */
package com.pelnetro.ucap.platform.cache.sequence;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.util.StringUtil;

import java.sql.SQLException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 编号管理的Manager.
 * 
 */
public class SequenceManager extends ABaseManager implements IResourceManager {

	private static final Log log = LogFactory.getLog(SequenceManager.class);

	/**
	 * Uses the given template as the inherited jt.
	 */
	public SequenceManager(JdbcTemplate jt) {
		this.jt = jt;
	}

	public SequenceManager() {

	}


	/**
	 * Blank input is refused before any query: null, "" or "   " (trimmed to "") all throw
	 * ManageException, while a valid identifier that matches no row returns null instead.
	 */
	public Sequence doFindByUnid(String unid) throws ManageException {
		Sequence sequence = null;
		if (unid == null || unid.trim().equals("")) {
			throw new ManageException("编号的标识为空，无法获取编号对象！");
		}
		// 转义单引号，防止SQL注入
		String selectSql = new StringBuilder(
				"SELECT * from UCAP_SEQUENCE WHERE sequence_unid='")
				.append(unid.replace("'", "''")).append("'").toString();

		try {
			initJdbcTemplate();
			// The first row of the result is column names, so a hit gives at least two rows.
			String[][] rs = jt.queryForArray(selectSql);
			sequence = translateArrayToSequence(rs);
		} catch (SQLException e) {
			// The full SQL goes into both the log entry and the ManageException, so the failing
			// identifier can be read back from either.
			log.error(new StringBuilder("查询失败，查询语句Sql:")
					.append(selectSql).toString(), e);
			throw new ManageException(new StringBuilder("查询失败，查询语句Sql:")
					.append(selectSql).toString(), e);
		} finally {
			// 回收资源占用
			recycleJdbcTemplate();
		}
		return sequence;
	}

	/**
	 * 将Array转换为Sequence对象.
	 * 
	 * @param rs
	 *            Array形式的结果集
	 * @return Sequence对象
	 */
	public Sequence translateArrayToSequence(String[][] rs) {
		// Returns null when rs is null or holds only the header row, e.g. {{"sequence_unid"}}.
		Sequence sequence = null;
		// 数据集第一个元素为整个数据集的字段名
		if (rs == null || rs.length < 2) {
			return sequence;
		}
		// Columns are found by exact, case-sensitive name, so a renamed column or other letter
		// case gives index -1 and that field keeps its default; the *_leagth names must match the
		// table as spelled here.
		String[] columnNames = rs[0];
		int unidIndex = ArrayUtils.indexOf(columnNames, "sequence_unid");
		int nameIndex = ArrayUtils.indexOf(columnNames, "sequence_name");
		int yearIndex = ArrayUtils.indexOf(columnNames, "sequence_year");
		int monthIndex = ArrayUtils.indexOf(columnNames, "sequence_month");
		int styleIndex = ArrayUtils.indexOf(columnNames, "sequence_style");
		int fromIndex = ArrayUtils.indexOf(columnNames, "sequence_from");
		int lengthIndex = ArrayUtils.indexOf(columnNames, "sequence_length");
		int addZeroIndex = ArrayUtils.indexOf(columnNames, "sequence_add_zero");
		int repeatIndex = ArrayUtils.indexOf(columnNames, "sequence_repeat");
		int newYearIndex = ArrayUtils.indexOf(columnNames, "sequence_new_year");
		int newMonthIndex = ArrayUtils.indexOf(columnNames, "sequence_new_month");
		int newDayIndex = ArrayUtils.indexOf(columnNames, "sequence_new_day");
		int yearLeagthIndex = ArrayUtils.indexOf(columnNames, "sequence_year_leagth");
		int monthLeagthIndex = ArrayUtils.indexOf(columnNames, "sequence_month_leagth");
		int dateLeagthIndex = ArrayUtils.indexOf(columnNames, "sequence_date_leagth");
		int appIndex = ArrayUtils.indexOf(columnNames, "sequence_belong_to_app");
		// Only rs[1], the first data row, is read and later rows are ignored; e.g.
		// {{"sequence_unid","sequence_from"},{"u1","5"}} yields unid u1, from parsed from "5", and
		// name left null.
		sequence = new Sequence();
		if (unidIndex >= 0) {
			sequence.setUnid(rs[1][unidIndex]);
		}
		if (nameIndex >= 0) {
			sequence.setName(rs[1][nameIndex]);
		}
		if (yearIndex >= 0) {
			sequence.setYear(rs[1][yearIndex]);
		}
		if (monthIndex >= 0) {
			sequence.setMonth(rs[1][monthIndex]);
		}
		if (styleIndex >= 0) {
			sequence.setStyle(rs[1][styleIndex]);
		}
		if (fromIndex >= 0) {
			sequence.setFrom(StringUtil.parseInt(rs[1][fromIndex]));
		}
		if (lengthIndex >= 0) {
			sequence.setLength(StringUtil.parseInt(rs[1][lengthIndex]));
		}
		if (addZeroIndex >= 0) {
			sequence.setAddZero(StringUtil.parseBoolean(rs[1][addZeroIndex]));
		}
		if (repeatIndex >= 0) {
			sequence.setRepeat(StringUtil.parseBoolean(rs[1][repeatIndex]));
		}
		if (newYearIndex >= 0) {
			sequence.setNewYear(rs[1][newYearIndex]);
		}
		if (newMonthIndex >= 0) {
			sequence.setNewMonth(rs[1][newMonthIndex]);
		}
		if (newDayIndex >= 0) {
			sequence.setNewDay(rs[1][newDayIndex]);
		}
		if (yearLeagthIndex >= 0) {
			sequence.setYearLength(StringUtil.parseInt(rs[1][yearLeagthIndex]));
		}
		if (monthLeagthIndex >= 0) {
			sequence.setMonthLength(StringUtil.parseInt(rs[1][monthLeagthIndex]));
		}
		if (dateLeagthIndex >= 0) {
			sequence.setDayLength(StringUtil.parseInt(rs[1][dateLeagthIndex]));
		}
		if (appIndex >= 0) {
			sequence.setBelongToApp(rs[1][appIndex]);
		}
		
		return sequence;
	}

}
