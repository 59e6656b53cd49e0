/*
 * Serves permission data for list-selection views. getLeafContent reads one ucap_module_leaf row
 * as JSON. getdatarole delegates to PermissionAction and turns any failure into an empty array.
 * Other actions return null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;

/**
 * @desc 列表选择视图权限数据源读取
 * */
public class SelectPermissionViewAction implements IUcapAction {

	@Override
	public Object execute(UcapRequest request) {
		String action = request.getParameter("action");
		if ("getLeafContent".equalsIgnoreCase(action)) {
			String unid = request.getParameter("leaf_unid");
			return getLeafContent(unid);
		}else if("getdatarole".equalsIgnoreCase(action)){
			PermissionAction pa=new PermissionAction();
			try {
				return (String)pa.execute(request);
			} catch (Exception e) {
				return "[]";
			}
		}
		return null;
	}

	/**
	 * 权限例数据查询
	 * */
	public String getLeafContent(String unid) {
		String sqlStr = "select t.leaf_unid,t.leaf_type,t.leaf_contents "
				+ " from ucap_module_leaf t where  leaf_unid ='"
				+ (unid == null ? null : unid.replace("'", "''")) + "'";
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(sqlStr);
			return queryArrayToJson(rs);
		} catch (Exception e) {
			e.printStackTrace();
			// Query errors are reported as an empty JSON array rather than thrown.
			return "[]";
		} finally {
			jt.close();
		}
	}

	/**
	 * 将二位数组的查询转换成json串
	 * */
	public String queryArrayToJson(String[][] result) {
		if (result == null)
			return "[]";
		String resultJson = "[";
		// Row 0 holds the column names and data starts at row 1, e.g.
		// {{"leaf_unid","leaf_type"},{"u1","2"}} gives [{"leaf_unid":"u1","leaf_type":"2"}], while
		// a header-only result gives [].
		for (int i = 1; i < result.length; i++) {
			resultJson += "{";
			for (int j = 0; j < result[i].length; j++) {
				if (j == 0)
					resultJson += "\"" + result[0][j] + "\":" + "\""
							+ JsonUtil.escapeJson(result[i][j]) + "\"";
				else
					resultJson += "," + "\"" + result[0][j] + "\":" + "\""
							+ JsonUtil.escapeJson(result[i][j]) + "\"";
			}
			resultJson += "}";
			// Adds a comma after each object except the last.
			if ((i + 1) != result.length)
				resultJson += ",";
		}
		resultJson += "]";
		return resultJson;
	}
}
