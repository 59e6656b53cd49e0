/*
 * Exports, imports and replays configuration log records for the session's application. The
 * operation comes from the "action" parameter (EXPORT, IMPORT or EXCUTE, compared without case),
 * and its options come from the JSON request body. Every operation uses configLog.json under the
 * WEB-INF path and hands the work to ConfigLogManager. Branches answer with a JSON object holding
 * result and msg; an SQLException is logged and becomes a false result, and unmatched cases return
 * null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.io.File;
import java.sql.SQLException;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 配置日志管理
 */
public class ConfigLogAction implements IUcapAction {
	
	public static final String CONFIG_LOG_FILE_NAME = "configLog.json";//标准文件名称

	private static final Log LOG = LogFactory.getLog(ConfigLogAction.class);

	@Override
	public Object execute(UcapRequest request) throws ActionException {
		ConfigLogManager clm = new ConfigLogManager();
		String type = request.getParameter("action");
		String path = new StringBuilder(String.valueOf(EnvironmentUtil.getInstance().getWebInfPath())).append(File.separator).append(CONFIG_LOG_FILE_NAME).toString();
		JSONObject requestStr = JsonUtil.readJsonFromRequest(request);
		Session session = request.getSession();
		// The application id is passed to the SQL builders and to the application database lookup.
		String appUnid = session.getApp().getPunid();
		if(type!=null&&type.equalsIgnoreCase("EXPORT")) {
			// With exprange the export covers a range and time window; without it, the
			// comma-separated ids in unids.
			boolean hasKey = requestStr.has("exprange");
			if(hasKey){
				try {
					String content = requestStr.getString("exprange");
					String beginTime = requestStr.getString("beginTime");
					String endTime = requestStr.getString("endTime");
					// Day values are widened to whole days: a begin value D becomes "D 00:00:00"
					// and an end value D becomes "D 23:59:59". Blank values stay as they are.
					if(!beginTime.trim().equals("")){
						beginTime = new StringBuilder(beginTime).append(" 00:00:00").toString();
					}
					if(!endTime.trim().equals("")){
						endTime = new StringBuilder(endTime).append(" 23:59:59").toString();
					}
					String selSql = clm.getSelSql(content, beginTime, endTime, appUnid);
					boolean flag = clm.export(selSql,path);
					if(flag){
						return JSONObject.fromObject("{result:true,msg:'导出成功'}");
					}else{
						return JSONObject.fromObject("{result:false,msg:'导出失败'}");
					}
				} catch (SQLException e) {
					LOG.error(e);
					e.printStackTrace();
					return JSONObject.fromObject("{result:false,msg:'导出失败'}");
				}
			}else{
				String [] arrUnid = requestStr.getString("unids").split(",");
				try {
					clm.export(arrUnid, path);
					return JSONObject.fromObject("{result:true,msg:'导出成功'}");
				} catch (SQLException e) {
					LOG.error(e);
					e.printStackTrace();
					return JSONObject.fromObject("{result:false,msg:'导出失败'}");
				}
			}	

		}else if(type!=null&&type.equalsIgnoreCase("IMPORT")) {
			try{
				// excuted picks the import mode: "0" or empty imports only, and "1" also executes
				// for the application. Any other value falls through to the final null.
				String exe = requestStr.getString("excuted");
				if(exe!=null&&!exe.equals("")){
					if(exe.equals("0")){
						clm.imp(path);
						
						return JSONObject.fromObject("{result:true,msg:'导入成功！'}");
					}else if(exe.equals("1")){
						clm.impAndExecute(path,appUnid);
						return JSONObject.fromObject("{result:true,msg:'导入并执行成功'}");
					}	
				}else{
					clm.imp(path);
					return JSONObject.fromObject("{result:true,msg:'导入成功！'}");
				}
			}catch(SQLException e){
				LOG.error(e);
				e.printStackTrace();
				return JSONObject.fromObject("{result:false,msg:'导入失败！'}");
			}

		}else if(type!=null&&type.equalsIgnoreCase("EXCUTE")) {
			boolean hasKey = requestStr.has("exerange");
			if(hasKey){
				try {
					String content = requestStr.getString("exerange");
					String beginTime = requestStr.getString("beginTime");
					String endTime = requestStr.getString("endTime");
					String isDelete = requestStr.getString("deleted");
					JdbcTemplate appJt = JDBCTool.getAppDBTool(appUnid);
					JdbcTemplate ucapJt = JDBCTool.getPlatformDBTool();
					appJt.open();
					ucapJt.open();
					try {
						// Both templates have auto-commit turned off before any statement runs.
						appJt.setAutoCommit(false);
						ucapJt.setAutoCommit(false);
						// Rows are split by table name: tables prefixed UCAP_ or ucap_ go to the
						// platform database, and all others go to the application database.
						String appSelSql = "SELECT clog_config_result FROM ucap_config_log WHERE clog_config_table not like 'UCAP_%' and clog_config_table not like 'ucap_%'";
						String ucapSelSql = "SELECT clog_config_result FROM ucap_config_log WHERE (clog_config_table  like 'UCAP_%' or clog_config_table  like 'ucap_%')";
						String delSql = "DELETE FROM ucap_config_log";
						String whereSql=clm.buildWhere(content, beginTime, endTime,appUnid);
						if(whereSql!=null){
							// The leading " WHERE " from buildWhere becomes " AND " because the
							// selects already have a WHERE clause. The delete has none, so it
							// takes the clause unchanged.
							ucapSelSql = new StringBuilder(ucapSelSql).append(whereSql.replaceFirst(" WHERE ", " AND ")).toString();
							appSelSql = new StringBuilder(appSelSql).append(whereSql.replaceFirst(" WHERE ", " AND ")).toString();
							delSql = new StringBuilder(delSql).append(whereSql).toString();
						}
						// With deleted set to "1", application rows run first, then platform rows
						// together with delSql. Otherwise platform rows run first and delSql is
						// not passed.
						if(isDelete.equalsIgnoreCase("1")){
							clm.execute(appSelSql, appJt);
							clm.execute(ucapSelSql, delSql, ucapJt);
						}else{
							clm.execute(ucapSelSql, ucapJt);
							clm.execute(appSelSql, appJt);	
						}
						return JSONObject.fromObject("{result:true,msg:'执行成功！'}");
					} finally {
						ucapJt.close();
						appJt.close();
					}
				} catch (SQLException e) {
					LOG.error(e);
					e.printStackTrace();
					return JSONObject.fromObject("{result:false,msg:'执行失败！'}");
				}
			}else{
				// Without exerange, the manager executes the listed unids for this application.
				String [] arrUnid = requestStr.getString("unids").split(",");
				try {	
					clm.execute(arrUnid, appUnid);
					return JSONObject.fromObject("{result:true,msg:'执行成功!'}");
				} catch (SQLException e) {
					LOG.error(e);
					e.printStackTrace();
					return JSONObject.fromObject("{result:false,msg:'执行失败！'}");
				}
			}	

		}
		return null;
	}

}
