/*
 * Builds insert SQL that copies a main application's manager records into a sub-application under
 * new unids. getManagerSql walks three levels: the record with the given unid, the records whose
 * manager_funid is that unid, then the records under each of those. For each level, getModuleSql
 * rewrites each row's keys and appends its insert to the caller's sqlList. One map shared across
 * the levels records old-to-new unids, so a child's manager_funid becomes its parent's new unid.
 * This lookup only works because the levels run in this order.
 */
package com.pelnetro.ucap.function.push;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.manager.Managers;
import com.pelnetro.ucap.manager.ManagersManager;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class ManagerImplement {

	/**
	 * 获得功能sql
	 * @param jt
	 * @param sqlList
	 * @param subAppUnid
	 * @param mainAppUnid
	 * @param unid
	 * @return
	 */
	public String getManagerSql(JdbcTemplate jt, List<String> sqlList,
			String subAppUnid, String mainAppUnid, String unid) {
		Map<String, String> unidMap = new HashMap<String, String>();

		//子应用业务模块unid
		String subBModuleUnid = getBusinessModuleUnid(unid, subAppUnid, jt);

		//UI门户，业务模块
		String[][] moduleRel = getMainAppRecordInfo("ucap_manager", unid, jt,
				"manager_unid");
		String moduleUnid = getModuleSql(jt, sqlList, unidMap, mainAppUnid,
				subAppUnid, subBModuleUnid, moduleRel, "module");

		//UI功能
		String[][] designRel = getMainAppRecordInfo("ucap_manager", unid, jt,
				"manager_funid");
		// The list is built before getModuleSql overwrites designRel's unid column, and each
		// entry's unid is used to query its children.
		List<Managers> uiManagersList = designRel == null ? new ArrayList<Managers>() : ManagersManager
				.translateArrayToList(designRel);
		getModuleSql(jt, sqlList, unidMap, mainAppUnid, subAppUnid, "",
				designRel, "design");

		//UI元素
		for (int j = 0; j < uiManagersList.size(); j++) {
			Managers m = uiManagersList.get(j);
			String eleFK = m.getUnid();
			String[][] elementsRel = getMainAppRecordInfo("ucap_manager",
					eleFK, jt, "manager_funid");
			if (elementsRel != null && elementsRel.length > 1) {
				for (int d = 1; d < elementsRel.length; d++) {
					String[][] result = covertArray(elementsRel, d);
					getModuleSql(jt, sqlList, unidMap, mainAppUnid, subAppUnid,
							"", result, "elements");
				}
			}

		}
		return moduleUnid;
	}

	/**
	 * Row 0 of unidRel holds column names, and each later row is one record, changed in place. For
	 * "module" rows, the parent column becomes subBModuleUnid. For other rows, the parent is
	 * mapped through unidMap, and an unseen parent gets a fresh unid that is stored so its
	 * siblings share it. Returns the last module row's new unid, else "".
	 */
	private String getModuleSql(JdbcTemplate jt, List<String> sqlList,
			Map<String, String> unidMap, String mainAppUnid,
			String subAppUnid, String subBModuleUnid, String[][] unidRel,
			String type) {
		UNIDGenerate ug = new UNIDGenerate();
		PushManager push = new PushManager();
		String returnStr = "";
		if (unidRel != null && unidRel.length > 1) {
			String[] columnNames = unidRel[0];
			// indexOf returns -1 for a missing column name, and indexing a row with -1 throws.
			int unidIndex = ArrayUtils.indexOf(columnNames, "manager_unid");
			int fUnidIndex = ArrayUtils.indexOf(columnNames, "manager_funid");
			int relAppUnidIndex = ArrayUtils.indexOf(columnNames,
					"manager_relsource_app");
			int relUnidIndex = ArrayUtils.indexOf(columnNames,
					"manager_relsource_unid");
			int belongToAppIndex = ArrayUtils.indexOf(columnNames,
					"manager_belong_app");

			for (int j = 1; j < unidRel.length; j++) {
				String oldUnid = unidRel[j][unidIndex];
				String newPkUnid = ug.getUnid();
				unidRel[j][unidIndex] = newPkUnid;
				unidMap.put(oldUnid, newPkUnid);

				String oldFUnid = unidRel[j][fUnidIndex];
				if (type.equalsIgnoreCase("module")) {
					unidRel[j][fUnidIndex] = subBModuleUnid;
					unidMap.put(oldFUnid, subBModuleUnid);
					returnStr = newPkUnid;
				} else {
					if (unidMap.containsKey(oldFUnid)) {
						unidRel[j][fUnidIndex] = unidMap.get(oldFUnid);
					} else {
						String newFunid = ug.getUnid();
						unidRel[j][fUnidIndex] = newFunid;
						unidMap.put(oldFUnid, newFunid);
					}
				}

				// Each copied row records the main app and its old unid as its source, and the
				// sub-app as its owner.
				unidRel[j][relAppUnidIndex] = mainAppUnid;
				unidRel[j][relUnidIndex] = oldUnid;
				unidRel[j][belongToAppIndex] = subAppUnid;

				String[][] result = covertArray(unidRel, j);
				push.getInsertSql("ucap_manager", sqlList, result, jt);

			}

			return returnStr;
		}
		return returnStr;
	}

	/**
	 * 获取子应用中业务模块的unid
	 * @param mUnid
	 * @param subAppUnid
	 * @param jt
	 * @return
	 */
	private String getBusinessModuleUnid(String mUnid, String subAppUnid,
			JdbcTemplate jt) {
		// Finds the sub-app record whose source unid is the manager_funid of mUnid. Returns the
		// first match's unid, or "" when only the header row comes back.
		String sql = "SELECT manager_unid FROM ucap_manager WHERE manager_relsource_unid IN(SELECT manager_funid FROM ucap_manager WHERE manager_unid='"
				+ StringEscapeUtils.escapeSql(mUnid)
				+ "') AND  manager_belong_app='"
				+ StringEscapeUtils.escapeSql(subAppUnid)
				+ "'";

		String[][] rel = null;
		try {
			rel = jt.queryForArray(sql);
			if (rel != null) {
				if (rel.length < 2) {
					return "";
				}
			}

		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return rel[1][0];
	}

	/**
	 * 取数据库中与主应用相关的记录
	 * @param tabName
	 * @param unid
	 * @param jt
	 * @param pk
	 * @return
	 */
	public String[][] getMainAppRecordInfo(String tabName, String unid,
			JdbcTemplate jt, String pk) {
		// Only the unid value is escaped. The result is null when there are no data rows, and
		// SQLException is rethrown unchecked.
		String sql = "SELECT * FROM " + tabName + " WHERE " + pk + "='"
				+ StringEscapeUtils.escapeSql(unid) + "'";

		String[][] rel = null;
		try {
			rel = jt.queryForArray(sql);
			if (rel != null) {
				if (rel.length == 1) {
					return null;
				}
			} else {
				return null;
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return rel;
	}

	/**
	 * Builds a header-plus-one-row array whose rows are the same arrays held in selRel.
	 */
	private String[][] covertArray(String[][] selRel, int i) {
		String[][] result = new String[2][];
		result[0] = selRel[0];
		result[1] = selRel[i];
		return result;
	}

}
