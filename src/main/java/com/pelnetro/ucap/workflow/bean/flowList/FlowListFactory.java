/*
 * Builds FlowList objects holding FlowBase entries, either from a named configuration file or from
 * rows of the ucap_config_flow table read through an IUcapWorkflowDBUtil. Each database method
 * takes the column list from getSql, appends WHERE conditions whose string values pass through
 * escapeSql, adds an ORDER BY, runs executeQuery, and maps the String[][] result (row 0 is the
 * header, later rows are data) through translateArrayToFlowBase. The version columns flow_punid,
 * flow_create_time and flow_flowno are selected, filtered and sorted on only when
 * FlowFieldContains reports them, so the same queries also run against tables without versioning.
 * The "FilterVersion" variants keep only rows whose punid is empty or equals their own unid.
 */
package com.pelnetro.ucap.workflow.bean.flowList;

import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflowDBUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 获取流程列表实体的工厂类
 */
public class FlowListFactory {
	
	/**
	 * 根据配置文件的名称来获取流程列表（该列表可能存在多个版本）
	 *
	 * @param fileName 配置文件的名称
	 * @return FlowList实体
	 */
	public static FlowList getFlowListByFileName (String fileName) {
		return new FlowList(fileName);
	}
	
	/**
	 * 根据配置文件的名称来获取流程列表（仅包含最新版本的流程列表）
	 *
	 * @param fileName 配置文件的名称
	 * @return FlowList实体
	 */
	public static FlowList getFlowListByFileNameFilterVersion (String fileName) {
		// The file-based variant loads every entry first and filters in memory, rather than in
		// SQL.
		FlowList flowList = new FlowList(fileName);
		if(flowList != null){
			List flowBaseList = flowList.getFlowBases();
			if(flowBaseList != null && !flowBaseList.isEmpty()){
				List vflowBaseList = null;
				Object flowBaseObj = null;
				FlowBase flowBase = null;
				// Null entries in the list are skipped, not copied.
				for(int i=0;i<flowBaseList.size();i++){
					flowBaseObj = flowBaseList.get(i);
					if(flowBaseObj == null){
						continue;
					}
					flowBase = (FlowBase)flowBaseObj;
					// This in-memory filter keeps entries with no punid or whose id equals their punid.
					// Entries with a null or empty punid are kept here, as in the database query.
					if(StringUtils.isEmpty(flowBase.getPunid()) || (flowBase.getId() != null && flowBase.getId().equals(flowBase.getPunid()))){
						if(vflowBaseList == null){
							vflowBaseList = new ArrayList();
						}
						vflowBaseList.add(flowBase);
					}
				}
				// If no entry passes the filter, vflowBaseList is still null, so flowBases becomes
				// null rather than an empty list. For example, entries (id "a", punid "") and (id
				// "b", punid "a") keep only the first, because "b" does not equal "a".
				flowList.setFlowBases(vflowBaseList);
			}
		}
		return flowList;
	}
	
	/**
	 * 根据数据库中流程配置表数据获取流程列表<p>
	 * 不存在流程版本信息（即列表呈现所有数据库中的流程数据）
	 *
	 * @param dbUtil 数据库DBUtil
	 * @return FlowList实体
	 */
	public static FlowList getFlowList (IUcapWorkflowDBUtil dbUtil) {
		FlowList flowList = new FlowList();
		String sql = getSql(dbUtil, null);
		sql += getOrderBy(dbUtil,null);
		String[][] rs = dbUtil.executeQuery(sql);
		// Row 0 of the result is the column header, so at least two rows are needed for one data
		// row. Otherwise the list's flowBases is left as the constructor set it.
		if (rs != null && rs.length >= 2) {
			flowList.setFlowBases(translateArrayToFlowBase(rs));
		}
		return flowList;
	}
	
	/**
	 * 根据数据库中流程配置表数据获取流程列表<p>
	 * 仅包含最新版本的流程信息
	 *
	 * @param dbUtil 数据库DBUtil
	 * @return FlowList实体
	 */
	public static FlowList getFlowListFilterVersion (IUcapWorkflowDBUtil dbUtil) {
		FlowList flowList = new FlowList();
		String sql = getSql(dbUtil, null);
		FlowFieldContains filedContains = FlowFieldContains.getInstance(dbUtil);
		// When the table has no flow_punid column, no WHERE clause is added and every row is
		// returned.
		if(filedContains.contains("flow_punid")){
			sql += " where (flow_punid is null or flow_punid='') or flow_punid=flow_unid";
		}
		// Only the name is used for ordering here, not getOrderBy, because filtered rows carry no
		// other versions to group.
		sql += " order by flow_name";
		String[][] rs = dbUtil.executeQuery(sql);
		if (rs != null && rs.length >= 2) {
			flowList.setFlowBases(translateArrayToFlowBase(rs));
		}
		return flowList;
	}

	/**
	 * 根据数据库中流程配置表数据获取指定应用的流程列表<p>
	 * 仅包含最新版本的流程信息
	 *
	 * @param dbUtil 数据库DBUtil
	 * @param belongToApp 应用编号
	 * @return FlowList实体
	 */
	public static FlowList getFlowListByAppFilterVersion (IUcapWorkflowDBUtil dbUtil, String belongToApp) {
		FlowList flowList = new FlowList();
		String sql = getSql(dbUtil, belongToApp) + " WHERE flow_belong_to_app = '" + escapeSql(belongToApp) + "'";
		FlowFieldContains filedContains = FlowFieldContains.getInstance(dbUtil);
		if(filedContains.contains("flow_punid")){
			// The outer parentheses keep the OR inside the AND with the app condition. Without
			// them, a row from another app whose punid equals its unid would also match.
			sql += " and ((flow_punid is null or flow_punid='') or flow_punid=flow_unid)";
		}
		sql += " order by flow_name";
		String[][] rs = dbUtil.executeQuery(sql);
		if (rs != null && rs.length >= 2) {
			flowList.setFlowBases(translateArrayToFlowBase(rs));
		}
		return flowList;
	}
	
	/**
	 * 根据数据库中流程配置表数据获取指定应用的流程列表<p>
	 * 存在流程版本信息（即列表呈现所有数据库中的流程数据）
	 *
	 * @param dbUtil 数据库DBUtil
	 * @param belongToApp 应用编号
	 * @return FlowList实体
	 */
	public static FlowList getFlowListByApp(IUcapWorkflowDBUtil dbUtil, String belongToApp) {
		FlowList flowList = new FlowList();
		String sql = getSql(dbUtil, belongToApp) + " WHERE flow_belong_to_app = '" + escapeSql(belongToApp) + "'";
		sql += getOrderBy(dbUtil,belongToApp);
		String[][] rs = dbUtil.executeQuery(sql);
		if (rs != null && rs.length >= 2) {
			flowList.setFlowBases(translateArrayToFlowBase(rs));
		}
		return flowList;
	}
	
	/**
	 * 根据数据库中流程配置表数据获取指定应用和指定模块的流程列表<p>
	 * 存在流程版本信息（即列表呈现所有数据库中的流程数据）
	 *
	 * @param dbUtil 数据库DBUtil
	 * @param belongToApp 应用编号
	 * @param belongToModule 应用模块编号
	 * @return FlowList实体
	 */
	public static FlowList getFlowListByAppAndModule(IUcapWorkflowDBUtil dbUtil, 
			String belongToApp,	String belongToModule) {
		FlowList flowList = new FlowList();
		String sql = getSql(dbUtil, belongToApp) + " WHERE flow_belong_to_app = '"
			+ escapeSql(belongToApp) + "'" + " AND flow_belong_to_module = '"
			+ escapeSql(belongToModule) + "'"; 
		sql += getOrderBy(dbUtil,belongToApp);
		String[][] rs = dbUtil.executeQuery(sql);
		if (rs != null && rs.length >= 2) {
			flowList.setFlowBases(translateArrayToFlowBase(rs));
		}
		return flowList;
	}
	
	/**
	 * 根据数据库中流程配置表数据获取指定适用部门的流程列表<p>
	 * 存在流程版本信息（即列表呈现所有数据库中的流程数据）
	 *
	 * @param dbUtil 数据库DBUtil
	 * @param belongToApp 应用编号
	 * @param depts 部门编号数组
	 * @return FlowList实体
	 */
	public static FlowList getFlowListByApp (IUcapWorkflowDBUtil dbUtil, String belongToApp, String[] depts) {
		FlowList flowList = new FlowList();
		String sql = getSql(dbUtil, belongToApp) + " WHERE flow_belong_to_app = '" + escapeSql(belongToApp) + "'";
		
		// Each department code becomes a substring LIKE test, and the tests are joined with OR.
		// For depts {"D1","D2"} this appends " and (flow_belong_dept like '%D1%' or
		// flow_belong_dept like '%D2%')". A code also matches any stored value that contains it,
		// such as "D10" for "D1". A null or empty array adds no department condition.
		if(depts != null && depts.length > 0){
			String tmpSql = "";
			for(int i=0;i<depts.length;i++){
				if(StringUtils.isEmpty(tmpSql)){
					tmpSql = "flow_belong_dept like '%" + escapeSql(depts[i]) + "%'";
				}else{
					tmpSql += " or " + " flow_belong_dept like '%" + escapeSql(depts[i]) + "%'";
				}
			}
			if(StringUtils.isNotEmpty(tmpSql)){
				sql += " and (" + tmpSql + ")";
			}
		}
		sql += getOrderBy(dbUtil,belongToApp);
		String[][] rs = dbUtil.executeQuery(sql);
		if (rs != null && rs.length >= 2) {
			flowList.setFlowBases(translateArrayToFlowBase(rs));
		}
		return flowList;
	}
	
	/**
	 * 根据数据库中流程配置表数据获取指定适用部门的流程列表<p>
	 * 存在流程版本信息（即列表呈现所有数据库中的流程数据）
	 *
	 * @param dbUtil 数据库DBUtil
	 * @param belongToApp 应用编号
	 * @param belongToModule 应用模块编号
	 * @param depts 部门编号数组
	 * @return FlowList实体
	 */
	public static FlowList getFlowListByAppAndModule (IUcapWorkflowDBUtil dbUtil, 
			String belongToApp, String belongToModule,String[] depts) {
		FlowList flowList = new FlowList();
		String sql = getSql(dbUtil, belongToApp) + " WHERE flow_belong_to_app = '"
				+ escapeSql(belongToApp) + "'" + " AND flow_belong_to_module = '"
				+ escapeSql(belongToModule) + "'";
		// This builds the same OR-joined department LIKE conditions as the app-only overload,
		// appended after the module condition.
		if(depts != null && depts.length > 0){
			String tmpSql = "";
			for(int i=0;i<depts.length;i++){
				if(StringUtils.isEmpty(tmpSql)){
					tmpSql = "flow_belong_dept like '%" + escapeSql(depts[i]) + "%'";
				}else{
					tmpSql += " or " + " flow_belong_dept like '%" + escapeSql(depts[i]) + "%'";
				}
			}
			if(StringUtils.isNotEmpty(tmpSql)){
				sql += " and (" + tmpSql + ")";
			}
		}
		
		sql += getOrderBy(dbUtil,belongToApp);
		String[][] rs = dbUtil.executeQuery(sql);
		if (rs != null && rs.length >= 2) {
			flowList.setFlowBases(translateArrayToFlowBase(rs));
		}
		return flowList;
	}

	/**
	 * 根据数据库中流程配置表数据获取指定id的流程列表（包含该流程的各个版本）
	 *
	 * @param dbUtil 数据库DBUtil
	 * @param belongToApp 应用编号
	 * @param punid 流程id
	 * @return FlowList实体
	 */
	public static FlowList getFlowListByPunid(IUcapWorkflowDBUtil dbUtil, String belongToApp, String punid) {
		FlowList flowList = new FlowList();
		String selectSql = getSql(dbUtil, belongToApp);
		FlowFieldContains filedContains = FlowFieldContains.getInstance(dbUtil);
		if(filedContains.contains("flow_punid")){
			// This matches the first version, stored with an empty punid and a unid equal to the
			// requested id, plus every row whose punid points back to that id. Together these are
			// all versions of one flow.
			selectSql += " where ((flow_punid is null or flow_punid='') and flow_unid='" + escapeSql(punid) + "') or flow_punid='" + escapeSql(punid) + "'"; 
		}else{
			// Without version columns, each flow is a single row found by its unid.
			selectSql += " where flow_unid='" + escapeSql(punid) + "'"; 
		}
		selectSql += getOrderBy(dbUtil,belongToApp);
		String[][] rs = dbUtil.executeQuery(selectSql);
		if (rs != null && rs.length >= 2) {
			flowList.setFlowBases(translateArrayToFlowBase(rs));
		}
		return flowList;
	}
	
	/**
	 * Nine fixed columns are always selected. The three version columns are appended together only
	 * when both flow_punid and flow_create_time are reported present. The belongToApp argument
	 * does not change the text.
	 */
	private static String getSql(IUcapWorkflowDBUtil dbUtil, String belongToApp){
		String sql = "SELECT flow_unid,flow_name,flow_use_scopes,flow_issubflow,flow_sort,flow_formid,"
			+ "flow_belong_dept,flow_belong_to_app,flow_belong_to_module";
		FlowFieldContains filedContains = FlowFieldContains.getInstance(dbUtil);
		if(filedContains.contains("flow_punid") && filedContains.contains("flow_create_time")){
			sql += ",flow_punid,flow_create_time,flow_flowno";
		}
		sql += " FROM ucap_config_flow";
		return sql;
	}

	/**
	 * 获取sql语句的order by部分
	 * @return order by子句
	 */
	private static String getOrderBy(IUcapWorkflowDBUtil dbUtil,String belongToApp) {
		String orderBy = " order by flow_name";
		FlowFieldContains filedContains = FlowFieldContains.getInstance(dbUtil);
		// With both columns present, the clause becomes " order by
		// flow_name,flow_punid,flow_flowno". Rows sharing a name and punid then sit together,
		// ordered by their flowno.
		if(filedContains.contains("flow_punid") && filedContains.contains("flow_flowno")){
			orderBy += ",flow_punid,flow_flowno";
		}
		return orderBy;
	}

	/**
	 * 转义sql字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubling quotes keeps a value inside its literal: "O'Neil" becomes "O''Neil".
		// StringUtils.replace returns null for null input, which the string concatenation in
		// callers turns into the text null.
		return StringUtils.replace(value, "'", "''");
	}
	
	/**
	 * 将二维数组转成FlowBase的List
	 *
	 * @param rs 二维数组
	 * @return 存放FlowBase对象的List
	 */
	private static List translateArrayToFlowBase (String[][] rs) {
		// Returns null when rs is null, empty or has only a header row. Callers only call it with
		// at least one data row.
		List flowBaseList = null;
		if (rs != null && rs.length >= 1) {
			// Columns are located by name in the header row, so their order in the SELECT does not
			// matter. A column absent from the result gives index -1, and its setter is skipped
			// below.
			int unidIndex = ArrayUtils.indexOf(rs[0], "flow_unid");
			int nameIndex = ArrayUtils.indexOf(rs[0], "flow_name");
			int useScopesIndex = ArrayUtils.indexOf(rs[0], "flow_use_scopes");
			int isSubFlowIndex = ArrayUtils.indexOf(rs[0], "flow_issubflow");
			int sortIndex = ArrayUtils.indexOf(rs[0], "flow_sort");
			int formIdIndex = ArrayUtils.indexOf(rs[0], "flow_formid");
			int belongDeptIndex = ArrayUtils.indexOf(rs[0], "flow_belong_dept");
			int belongToAppIndex = ArrayUtils.indexOf(rs[0], "flow_belong_to_app");
			int belongToModuleIndex = ArrayUtils.indexOf(rs[0], "flow_belong_to_module");
			int punidIndex = ArrayUtils.indexOf(rs[0], "flow_punid");
			int createTimeIndex = ArrayUtils.indexOf(rs[0], "flow_create_time");
			int flowNoIndex = ArrayUtils.indexOf(rs[0], "flow_flowno");
			// Data starts at row 1. With header {flow_unid, flow_name} and row {"u1","Leave"}, the
			// FlowBase gets id "u1" and name "Leave", and every other field stays unset.
			for (int i = 1; i < rs.length; i++) {
				FlowBase flowBase = new FlowBase();
				if (unidIndex >= 0) {
					flowBase.setId(rs[i][unidIndex]);
				}
				if (nameIndex >= 0) {
					flowBase.setName(rs[i][nameIndex]);
				}
				if (useScopesIndex >= 0) {
					flowBase.setUseScope(rs[i][useScopesIndex]);
				}
				if (isSubFlowIndex >= 0) {
					flowBase.setIsSubFlow(rs[i][isSubFlowIndex]);
				}
				if (sortIndex >= 0) {
					flowBase.setSort(rs[i][sortIndex]);
				}
				if (formIdIndex >= 0) {
					flowBase.setFormid(rs[i][formIdIndex]);
				}
				if (belongDeptIndex >= 0) {
					flowBase.setBelongDept(rs[i][belongDeptIndex]);
				}
				if (belongToAppIndex >= 0) {
					flowBase.setBelongToApp(rs[i][belongToAppIndex]);
				}
				if (belongToModuleIndex >= 0) {
					flowBase.setBelongToModule(rs[i][belongToModuleIndex]);
				}
				if (punidIndex >= 0) {
					flowBase.setPunid(rs[i][punidIndex]);
				}
				if (createTimeIndex >= 0) {
					flowBase.setCreateTime(rs[i][createTimeIndex]);
				}
				if (flowNoIndex >= 0) {
					flowBase.setFlowNo(rs[i][flowNoIndex]);
				}
				// The list is created on the first row, so a result with no data rows yields null,
				// not an empty list.
				if (flowBaseList == null) {
					flowBaseList = new ArrayList();
				}
				flowBaseList.add(flowBase);
			}
		}
		return flowBaseList;
	}
}
