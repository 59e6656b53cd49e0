/*
 * Query helpers on the platform database that turn main-application unids into the unids of their
 * copies in a sub-application, matched through the relsource_unid columns.
 */
package com.pelnetro.ucap.function.push;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;

import java.sql.SQLException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class PushUtils {

	/**
	 * Opens and closes the platform connection on each call. Returns null when only the header row
	 * comes back, and wraps SQLException in a RuntimeException.
	 */
	public static String[][] getRecordBySql(String sql) {
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		String[][] recArray = null;
		try {
			jt.open();
			recArray = jt.queryForArray(sql);

			if (recArray != null) {
				if (recArray.length < 2) {
					return null;
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			jt.close();
		}
		return recArray;
	}
	
	/**
	 * content is a comma-separated list of main-app view unids. For example, "a,b" matches
	 * subAppUnid's views whose source is a or b and returns their unids joined as "v1,v2", or ""
	 * when none match.
	 */
	public static String getConvertViewUnid(String content, String subAppUnid) {
		String containView = "";
		if (StringUtils.isEmpty(content)) {
			return "";
		}
		String[] contentArr = content.split(",");
		String sql = "SELECT view_unid FROM ucap_view WHERE  view_belong_to_app='"
				+ StringEscapeUtils.escapeSql(subAppUnid) + "' AND ( ";
		sql += " (view_relsource_unid='"
				+ StringEscapeUtils.escapeSql(contentArr[0]) + "'" + ") ";
		for (int c = 1; c < contentArr.length; c++) {

			sql += " OR (view_relsource_unid='"
					+ StringEscapeUtils.escapeSql(contentArr[c]) + "') ";
		}
		sql += " )";
		String[][] resArr = getRecordBySql(sql);
		if (resArr != null && resArr.length >= 2) {
			for (int r = 1; r < resArr.length; r++) {
				containView += resArr[r][0] + ",";
			}
			return containView.substring(0, containView.length() - 1);
		}

		return containView;

	}
	
	/**
	 * Treats content as one module unid and returns the first matching sub-app module unid, or ""
	 * when none matches.
	 */
	public static String getConvertModuleUnid(String content, String subAppUnid) {
		String moduleUnid = "";
		if (StringUtils.isEmpty(content)) {
			return "";
		}
		String sql = "SELECT module_unid FROM ucap_module WHERE  module_belong_to_app='"
				+ StringEscapeUtils.escapeSql(subAppUnid) + "' AND  ";
		sql += " (module_relsource_unid='"
				+ StringEscapeUtils.escapeSql(content) + "'" + ") ";

		String[][] resArr = getRecordBySql(sql);
		if (resArr != null && resArr.length >= 2) {
			moduleUnid = resArr[1][0];
			return moduleUnid;
		}
		return moduleUnid;

	}
	
	
}
