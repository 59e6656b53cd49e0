/*
 * Records each configuration SQL statement as a row in ucap_config_log, exports selected rows to a
 * UTF-8 JSON file, imports such files back, and replays recorded statements against the databases.
 * The getConfigSqls overloads find the table name with getTableName and its scope with appElement,
 * fill a ConfigLog bean and turn its JSON form into an insert through BeanManager. The export
 * methods map each result row by its header row into a JSONArray and write it with createFile; imp
 * and impAndExecute read the file back through ReadFile. Replay sends statements on ucap_ tables
 * to the inherited jt and all others to the application database, with doExcute ordering the
 * batches. Methods that call initJdbcTemplate release it in a finally block through
 * recycleJdbcTemplate.
 */
package com.pelnetro.ucap.log;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.menu.MenuManager;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.session.GlobalConfig;
import com.pelnetro.ucap.session.GlobalConfigItem;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: 配置日志 业务处理类</p>
 * <p>Description: 配置日志</p>
 */
public class ConfigLogManager extends ABaseManager {

	/**
	 * Supplies the unid given to each new log row by both recording paths; one generator serves
	 * the whole instance.
	 */
	UNIDGenerate ug = new UNIDGenerate();
	
	private static final Log LOG = LogFactory.getLog(ConfigLogManager.class);  
	
	public ConfigLogManager() {
	}

	/**
	 * Stores the given template in the inherited jt field that the query and replay methods use.
	 */
	public ConfigLogManager(JdbcTemplate jt) {
		this.jt = jt;
	}

	/**
	 * 统一、单个，对配置日志的记录
	 * @param session
	 * @param sql
	 * @param jt	 
	 */
	public void getConfigSqls(Session session,
			String sql,JdbcTemplate jt) {
			// Holds at most one insert here; it is a list only because batchUpdate takes a list.
			List<String> insSql = new ArrayList<String>();
			//对于数据库操作的sql，记录日志
			String tabName = getTableName(sql);
			// Statements whose table name can't be found are not logged, and inserts into the log
			// table itself are skipped, so the recorder never logs its own writes.
			if(tabName != null && !tabName.toLowerCase().equals("ucap_config_log")){
				String userNmae = session.getUser().getDisplayName();
				String appName = session.getApp().getPunid();
				//获取该sql所操作的类型
				Map<String,String> scopeMap = appElement(tabName);
				String scope = scopeMap.get("Scope");
				String scopeVal = scopeMap.get("ScopeVal");
				//封装配置日志数据bean
				ConfigLog cl = new ConfigLog();
				cl.setUnid(ug.getUnid());
				cl.setConfigUser(userNmae);
				cl.setConfigResult(sql);
				cl.setConfigTime(DateTime.getNowDateTime());
				cl.setConfigApp(appName);
				// Mark "1" flags rows written by this recorder; execute(String[],String) does not
				// replay rows carrying this mark.
				cl.setMark("1");
				cl.setConfigTable(tabName);
				cl.setScope(scope);
				cl.setScopeValue(scopeVal);
				JSONObject json = JSONObject.fromObject(cl);
				// imp later passes an empty prefix instead, because its JSON keys are exported
				// column headers such as clog_config_result.
				String insertSql = BeanManager.getInsertSql(json, "clog_",
						"ucap_config_log", "");
				insSql.add(insertSql);
				// A failed log insert is printed and logged but not rethrown, so the caller's own
				// database work goes on unaffected.
				try {	
					jt.batchUpdate(insSql);	
				} catch (SQLException e) {
					e.printStackTrace();
					LOG.error(e);
				}
			}else{
				return ;
			}
	}
	
	/**
	 * 统一、多个，对配置日志的记录
	 * @param session
	 * @param sqls
	 * @param jt	 
	 */
	public void getConfigSqls(Session session,
			List<String> sqls,JdbcTemplate jt) {
		// Logs against the session's current application; the four-argument overload lets a caller
		// name another application.
		String appUnid = session.getApp().getPunid();
		//记录配置日志
		getConfigSqls(appUnid,session,sqls,jt);

	}
	/**
	 * 统一、多个，对配置日志的记录
	 * @param appUnid
	 * @param session
	 * @param sqls
	 * @param jt	 
	 */
	public void getConfigSqls(String appUnid,
			Session session, List<String> sqls,JdbcTemplate jt) {
		List<String> insSql = new ArrayList<String>();
		//对于数据库操作的sql，记录日志
		String userNmae = session.getUser().getDisplayName();
		String insertSql = null;
		// Each statement gets its own log row, unid and timestamp, in list order; the fingerprint
		// table is excluded here as well as the log table.
		for (int i = 0; i < sqls.size(); i++) {
			String tabName = getTableName(sqls.get(i));	
			if(tabName != null && !tabName.toLowerCase().equals("ucap_config_log") && !tabName.toLowerCase().equals("ucap_user_fingerprint")){//不记录日志表和指纹表
				Map<String,String> scopeMap = appElement(tabName);
				String scope = scopeMap.get("Scope");
				String scopeVal = scopeMap.get("ScopeVal");
				//封装配置日志数据bean
				ConfigLog cl = new ConfigLog();
				cl.setUnid(ug.getUnid());
				cl.setConfigUser(userNmae);
				cl.setConfigResult(sqls.get(i));
				cl.setConfigTime(DateTime.getNowDateTime());
				cl.setConfigApp(appUnid);                     
				cl.setMark("1");
				cl.setConfigTable(tabName);
				cl.setScope(scope);
				cl.setScopeValue(scopeVal);
				JSONObject json = JSONObject.fromObject(cl);
				insertSql = BeanManager.getInsertSql(json, "clog_",
						"ucap_config_log", "");
				insSql.add(insertSql);
			}
		}
		// batchUpdate is called even when every statement was filtered out and insSql is empty;
		// errors are logged with the user and the built inserts and are not rethrown.
		try {	
			jt.batchUpdate(insSql);	
		} catch (SQLException e) {
			e.printStackTrace();
			LOG.error("配置日志保存出错。操作用户为："+session.getUser().getDisplayName()+"，出错的SQL语句："+insSql, e);
			
		} 
	}

	/**
	 * 导出日志
	 * 
	 * @param unids 日志的UNID列表
	 * @param path 文件地址全路径
	 * @throws SQLException
	 */
	public void export(String[] unids, String path) throws SQLException {
		StringBuffer sbSql = new StringBuffer();
		initJdbcTemplate();
		sbSql.append("SELECT * FROM ucap_config_log WHERE ");
		for (int i = 0; i < unids.length; i++) {
			// Each unid is escaped, quoted and followed by " OR "; the substring below removes the
			// final four characters. Example: unids a and b give "clog_unid='a' OR clog_unid='b'".
			sbSql.append("clog_unid='" + escapeSql(unids[i]) + "' OR ");
		}
		try {
			String selSql = sbSql.toString().substring(0, sbSql.length() - 4)+" ORDER BY clog_config_time";//查询SQL
			String[][] relExport = jt.queryForArray(selSql);//执行
				List<Map<String, String>> infoMap = new ArrayList<Map<String, String>>();
				//封装数据结构
				for(int j = 1; j < relExport.length; j++) {
					Map<String,String> map = new HashMap<String, String>();
					for(int z = 0; z < relExport[0].length; z++) {
						map.put(relExport[0][z], relExport[j][z]);
					}
					infoMap.add(map);
				}
				//转成JSON数组
				JSONArray jarr = JSONArray.fromObject(infoMap);
				//生成JSON文件
				createFile(jarr,path);
		} catch (SQLException e) {
			throw e;
		}finally{
			// Releases the template taken by initJdbcTemplate whether the query succeeded or
			// failed.
			recycleJdbcTemplate();
		}
	}

	/**
	 * 生成JSON文件
	 * 
	 * @param jarr
	 * @param path
	 */
	private void createFile(JSONArray jarr,String path) throws SQLException {
		// Writes the array's JSON text as UTF-8 on a single line, replacing any existing file
		// content; an IOException is rethrown as SQLException so export callers handle one
		// exception type.
		Writer out = null;
		try {
			File file = new File(path);//新建对象
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path),"UTF-8"));
			out.write(jarr.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		    LOG.error(e);
		    throw new SQLException(e.getMessage(), e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {}
			}
		}
    }
	
	/**
	 * 导出全部日志
	 * @param sql 查询语句
	 * @param path 文件地址名称
	 * @return false导出时无数据
	 */
	public boolean export(String sql, String path) throws SQLException{
		initJdbcTemplate();
		boolean flag = true;
		try {
			String[][] relExport = jt.queryForArray(sql);//执行
			// A null result, or one holding only the header row, means nothing matched; no file is
			// written and false is returned.
			if (relExport != null && relExport.length > 1) {
				JSONArray jarr = getExportData(relExport);
				//生成JSON文件
				createFile(jarr,path);
			}else{
				flag = false;
			}
		} catch (SQLException e) {
			throw e;
		}finally{
			recycleJdbcTemplate();
		}
		return flag;
	}

	/**
	 * 过滤后导出日志
	 * 
	 * @param content
	 * @param beginTime
	 * @param endTime
	 * @param appUnid
	 * @param path 文件地址名称
	 * @return false导出时无数据
	 */
	public boolean export(String content, String beginTime, String endTime, String appUnid, String path) throws SQLException{
		//拼装查询SQL
		String sql = getSelSql(content,beginTime,endTime,appUnid);
		// Builds the filtered SELECT through getSelSql and buildWhere, then shares the full-export
		// path, including its false result when nothing matches.
		return export(sql,path);
	}

	/**
	 * 数据格式封装
	 * @param relExport 查询结果
	 * @return
	 */
	private JSONArray getExportData(String[][] relExport){
		// Same header-keyed mapping as export(String[],String): one map per data row, with keys
		// taken from row 0.
		List<Map<String, String>> infoMap = new ArrayList<Map<String, String>>();
		for(int j = 1; j < relExport.length; j++) {
			Map<String,String> map = new HashMap<String, String>();
			for(int z = 0; z < relExport[0].length; z++) {
				map.put(relExport[0][z], relExport[j][z]);
			}
			infoMap.add(map);
		}
		//转成JSON数组
		return JSONArray.fromObject(infoMap);
	}

	/**
	 * 导入日志 临时记录
	 * 
	 * @param fileName
	 *            文件存放地址
	 * @throws SQLException 
	 */
	public void imp(String fileName) throws SQLException {
		initJdbcTemplate();
		String sets = ReadFile(fileName);
		JSONArray jarr = JSONArray.fromObject(sets);
		List<String> insSql = new ArrayList<String>();
		// Expects the array written by createFile; each object becomes an insert into
		// ucap_config_log keyed by its own column names.
		for (int i = 0; i < jarr.size(); i++) {
			JSONObject json = jarr.getJSONObject(i);
			insSql.add(BeanManager.getInsertSql(json, "",
					"ucap_config_log", ""));
		}	
		// All inserts run in one transaction: every row is stored, or on failure the batch is
		// rolled back and the exception rethrown.
		try{
			jt.setAutoCommit(false);
			jt.batchUpdate(insSql);
			jt.commit();
		}catch(SQLException e){
			jt.rollback();
			throw e;
		}finally{
			recycleJdbcTemplate();
		}
	}

	/**
	 * 导入并执行脚本sql
	 * 
	 * @param fileName
	 *            文件存放地址
	 * @param appUnid 如果执行的是应用表的语句就需要该参数使用
	 * @throws SQLException 
	 */
	public void impAndExecute(String fileName,String appUnid) throws SQLException {
		initJdbcTemplate();
		String sets = ReadFile(fileName); 	
		JSONArray jarr = JSONArray.fromObject(sets); 
		List<String> ucapSql = new ArrayList<String>();
		List<String> appSql = new ArrayList<String>();
		// For each record, both a log insert and the recorded statement are collected; the log
		// insert always joins the ucap_ batch, so imported log rows commit together with the ucap_
		// statements.
		for (int i = 0; i < jarr.size(); i++) {
			JSONObject json = jarr.getJSONObject(i);
			ucapSql.add(BeanManager.getInsertSql(json, "",
					"ucap_config_log", ""));
			String sqlStr = json.getString("clog_config_result");//sql语句
			String sourceTab =  json.getString("clog_config_table").trim().toLowerCase();// 表名
			// Tables named with the ucap_ prefix run on the main template; all others run on the
			// application database chosen by appUnid.
			if (sourceTab.startsWith("ucap_")) {
				ucapSql.add(sqlStr);
			} else {
				appSql.add(sqlStr);
			}
		}
		// The ucap_ batch commits and its connection closes before the application batch starts,
		// so a failure in the application batch leaves the committed ucap_ work in place.
		if (ucapSql != null && ucapSql.size() > 0) {
			try {
				jt.setAutoCommit(false);;
				doExcute(ucapSql,jt);
				jt.commit();
			} finally {
				jt.close();
			}
		}
		if (appSql != null && appSql.size() > 0) {
			// The application template is opened here and closed in the finally block even if its
			// batch fails.
			JdbcTemplate curJt = JDBCTool.getAppDBTool(appUnid);
			curJt.open();
			try {
				curJt.setAutoCommit(false);
				doExcute(appSql,curJt);
				curJt.commit();
			} finally {
				curJt.close();
			}
		}
	}
	
	/**
	 * 读取一个指定文件
	 * @param path 路径
	 * @return
	 */
	public String ReadFile(String path) {
		// Lines are joined with no separators, which keeps the single-line JSON from createFile
		// intact. On an IOException the trace is printed and whatever was read so far, possibly an
		// empty string, is returned.
		String laststr = "";
		FileInputStream fin = null;
		InputStreamReader fileIn = null;
		try {
			String s = "";
			fin = new FileInputStream(path);// 读取文件
			fileIn = new InputStreamReader(fin,"UTF-8");
			BufferedReader infm = new BufferedReader(fileIn);
			while ((s = infm.readLine()) != null) {
				laststr += s;
			}
		} catch (IOException e) {
			e.printStackTrace();

		}finally{
        	// Both the byte stream and its reader are closed separately, each ignoring close
        	// errors.
        	if (fin != null) {
        		try {
        			fin.close();
        		} catch (IOException e) {}
			}
        	if (fileIn != null) {
        		try {
        			fileIn.close();
        		} catch (IOException e) {}
			}
		}
		return laststr;
	}

	/**
	 * 执行一次或者多次日志
	 * @param unids 日志的UNID列表
	 * @param appUnid 如果执行的是应用表的语句就需要该参数使用
	 * @throws SQLException 
	 */
	public void execute(String[] unids, String appUnid) throws SQLException{

		StringBuffer sbSql = new StringBuffer();
		initJdbcTemplate();
		String unidStr = null;
		sbSql
				.append("SELECT clog_config_Result,clog_config_table,clog_mark FROM ucap_config_log WHERE ");	
		// Builds a quoted, escaped IN list. Example: unids a and b give "clog_unid in('a','b')";
		// ordering by time replays statements in recorded order within each batch.
		for (int i = 0; i < unids.length; i++) {
			if (unidStr == null) {
				unidStr = "'"+escapeSql(unids[i])+"'";
			} else {
				unidStr += ",'"+ escapeSql(unids[i])+"'";
			}
		}
		sbSql.append("clog_unid in("+unidStr+")" + " order by CLOG_CONFIG_TIME");
		try {
			String[][] relExport = jt.queryForArray(sbSql.toString());//执行
			List<String> ucapSql = new ArrayList<String>();
			List<String> appSql = new ArrayList<String>();
			for (int j = 1; j < relExport.length; j++) {
				String sqlMark = relExport[j][2].trim();
				// Rows marked "1", as written by getConfigSqls, are not run again; only rows with
				// another mark are replayed.
				if(sqlMark == null || !"1".equals(sqlMark)){
					String sqlStr = relExport[j][0].trim();
					String sourceTab = relExport[j][1].trim().toLowerCase();
					// Same routing as impAndExecute: ucap_ tables go to jt, everything else to the
					// application database.
					if (sourceTab.startsWith("ucap_")) {
						ucapSql.add(sqlStr);
					} else {
						appSql.add(sqlStr);
					}
				}
			}
			// The ucap_ batch runs on jt, which is closed right after it.
			if (ucapSql != null && ucapSql.size() > 0) {
					doExcute(ucapSql,jt);
					jt.close();
			}
			if (appSql != null && appSql.size() > 0) {
				JdbcTemplate curJt = JDBCTool.getAppDBTool(appUnid);
				curJt.open();
				try {
					curJt.setAutoCommit(false);
					doExcute(appSql,curJt);
					curJt.commit();
				} finally {
					curJt.close();
				}
			}
		} catch (SQLException e) {
			// On failure jt is rolled back; when the error came from a doExcute batch, that
			// batch's template has already been rolled back there.
			jt.rollback();
			throw e;
	
		} finally {
			recycleJdbcTemplate();
		}
	}
	
	/**
	 * 根据语句类型分批执行，出错时回滚
	 * @param sqlList SQL语句的集合
	 * @param curJt 数据源操作对象
	 */
	private void doExcute(List<String> sqlList,JdbcTemplate curJt) throws SQLException {
		List<String> exeSql = new ArrayList<String>();
		List<String> commentSql = new ArrayList<String>();
		List<String> dropTempSql = new ArrayList<String>();
		// Statements starting with "commnet" or "COMMENT" form one batch, statements containing
		// both "drop" and "ucap_temp" another, and all others a third. The match is
		// case-sensitive: "DROP TABLE ucap_temp_x" has no lowercase "drop", so it lands in the
		// main batch.
		for (Iterator it = sqlList.iterator(); it.hasNext();) {
			String sqlStr = (String)it.next();
			if(sqlStr.startsWith("commnet") || sqlStr.startsWith("COMMENT")){
				commentSql.add(sqlStr);
			}else if(sqlStr.indexOf("drop")>-1 && sqlStr.indexOf("ucap_temp")>-1){
				dropTempSql.add(sqlStr);
			}else{
			exeSql.add(sqlStr);
			}
		}
		// The main batch runs first, comments second and temp-table drops last. No commit happens
		// here; callers commit, and on failure curJt is rolled back before rethrowing.
		try {
			if(exeSql!=null && exeSql.size()>0)
				curJt.batchUpdate(exeSql);
			if(commentSql!=null && commentSql.size()>0)
				curJt.batchUpdate(commentSql);
			if(dropTempSql!=null && dropTempSql.size()>0)
				curJt.batchUpdate(dropTempSql);
		} catch (SQLException e) {
			curJt.rollback();
			throw e;
		}
	}

	/**
	 * 执行日志，并附带执行给定的语句后提交
	 * @param sql
	 * @param delSql
	 * @param curJt
	 */
	public void execute(String sql, String delSql, JdbcTemplate curJt) throws SQLException {
		initJdbcTemplate();
		try {
			String[][] relExport = jt.queryForArray(sql);//执行
				List<String> exeSql = new ArrayList<String>();
				List<String> commentSql = new ArrayList<String>();
				List<String> dropTempSql = new ArrayList<String>();
				// The query runs on jt and its first column holds the statements; they are sorted
				// into the same three batches as in doExcute, while writes go to curJt.
				for (int j = 1; j < relExport.length; j++) {
					String sqlStr = relExport[j][0].trim();
					if(sqlStr.startsWith("commnet") || sqlStr.startsWith("COMMENT")){
						commentSql.add(sqlStr);
					}else if(sqlStr.indexOf("drop")>-1 && sqlStr.indexOf("ucap_temp")>-1){
						dropTempSql.add(sqlStr);
					}else{
						exeSql.add(sqlStr);
					}
				}
				// delSql joins the comment batch, so it runs after the replayed statements and
				// commits in the same transaction; all three batches are sent even when empty.
				commentSql.add(delSql);
				curJt.batchUpdate(exeSql);
				curJt.batchUpdate(commentSql);
				curJt.batchUpdate(dropTempSql);
				curJt.commit();
		} catch (SQLException e) {
			curJt.rollback();
			throw e;
		} finally {
			recycleJdbcTemplate();
		}
		
	}

	/**
	 * 执行日志
	 * 
	 * @param sql
	 * @param curJt
	 * @throws SQLException 
	 */
	public void execute(String sql, JdbcTemplate curJt) throws SQLException {	
		initJdbcTemplate();
		try {
			String[][] relExport = jt.queryForArray(sql);//执行
			// Nothing is executed or committed unless the query returns at least one data row
			// below the header.
			if (relExport != null && relExport.length >= 2) {
			List<String> exeSql = new ArrayList<String>();
			List<String> commentSql = new ArrayList<String>();
			List<String> dropTempSql = new ArrayList<String>();
				for (int j = 1; j < relExport.length; j++) {
					String sqlStr = relExport[j][0].trim();
					if(sqlStr.startsWith("commnet") || sqlStr.startsWith("COMMENT")){
						commentSql.add(sqlStr);
					}else if(sqlStr.indexOf("drop")>-1 && sqlStr.indexOf("ucap_temp")>-1){
						dropTempSql.add(sqlStr);
					}else{
						exeSql.add(sqlStr);
					}
				}
					curJt.batchUpdate(exeSql);
					curJt.batchUpdate(commentSql);
					curJt.batchUpdate(dropTempSql);
					curJt.commit();
			}
		} catch (SQLException e) {
			curJt.rollback();
			throw e;
		} finally {
			recycleJdbcTemplate();
		}
	}
	
	/**
	 * Columns are found by exact name in the header row, and any column that is absent leaves that
	 * field unset. Returns null, not an empty list, when there are no data rows.
	 */
	private List<ConfigLog> translateArrayToList(String[][] rs) {
		List<ConfigLog> list = null;
		int rowCount = rs.length;
		if(rs != null && rowCount>1){
			list = new ArrayList<ConfigLog>();
			String[] columnNames =rs[0];
			int unidIndex = ArrayUtils.indexOf(columnNames,"clog_unid");
			int userIndex = ArrayUtils.indexOf(columnNames,"clog_configUser");
			int cResultIndex = ArrayUtils.indexOf(columnNames,"clog_configResult");
			int cTimeIndex = ArrayUtils.indexOf(columnNames,"clog_configTime");
			int appIndex = ArrayUtils.indexOf(columnNames,"clog_configApp");
			int tableIndex = ArrayUtils.indexOf(columnNames,"clog_configTable");
			int applyToIndex = ArrayUtils.indexOf(columnNames,"clog_applyTo");
			int markIndex = ArrayUtils.indexOf(columnNames,"clog_mark");
			int scopeIndex = ArrayUtils.indexOf(columnNames, "clog_scope");
			int scopeValIndex = ArrayUtils.indexOf(columnNames, "clog_scope_value");
			for(int i=1;i < rs.length;i++){
				ConfigLog cl = new ConfigLog();
				if(unidIndex >= 0 ){
					cl.setUnid(rs[i][unidIndex]);
				}
				if(userIndex >= 0 ){
					cl.setConfigUser(rs[i][userIndex]);
				}
				if(cResultIndex >= 0 ){
					cl.setConfigResult(rs[i][cResultIndex]);		
				}
				if(cTimeIndex >= 0 ){
					cl.setConfigTime(rs[i][cTimeIndex]);
				}
				if(appIndex >= 0 ){
					cl.setConfigApp(rs[i][appIndex]);
				}
				if(tableIndex >= 0 ){
					cl.setConfigTable(rs[i][tableIndex]);
				}
				if(applyToIndex >= 0 ){
					cl.setApplyTo(rs[i][applyToIndex]);
				}
				if(markIndex >= 0 ){
					cl.setMark(rs[i][markIndex]);
				}
				if(scopeIndex>=0){
					cl.setScope(rs[i][scopeIndex]);
				}
				if(scopeValIndex>=0){
				    cl.setScopeValue(rs[i][scopeValIndex]);
				}
				list.add(cl);
			}
		}
		return list;
	}
	
    /**
     * 根据数据表获取所属应用类别
     * @param tabName
     * @return
     */
    private Map<String,String> appElement(String tabName){
		Map<String,String> scopeMap = new HashMap<String,String>();
		List<GlobalConfigItem> gciLst = GlobalConfig.GetInstance().getGlobalConfigItems();
		// Compares tabName with each global config item's table name, ignoring case; if several
		// items match, the last one wins.
		for (GlobalConfigItem globalConfigItem : gciLst) {
			if(tabName !=null && tabName.equalsIgnoreCase(globalConfigItem.getTableName())){
				scopeMap.put("Scope", globalConfigItem.getSort());
				scopeMap.put("ScopeVal", globalConfigItem.getSortValue());
			}
		}
		//非应用表归为其他类
		if(scopeMap==null || scopeMap.size()==0){
			// Tables matched by no item fall back to this fixed scope and value pair.
			scopeMap.put("Scope", "其他");
			scopeMap.put("ScopeVal", "06");
		}
    	return scopeMap;
    }

    /**
     * 根据sql语句获取表名
     * @param str
     * @return
     */
	private String getTableName(String str) {
		String tabName = null;
		if(str == null){
			return null;
		}
		int sIndex = 0;//表名开始位置
		int sEnd =0;//截取表名的结束位置
		String strUpper = str.toUpperCase();
		sIndex = strUpper.indexOf("UCAP_");
		// For non-CREATE statements containing UCAP_, the name runs from UCAP_ to the first "(" in
		// inserts or to the next space otherwise. Example: "UPDATE ucap_menu SET x=1" gives 7 to
		// 16, "ucap_menu"; "INSERT INTO ucap_app(a) VALUES(1)" gives 12 to 20, "ucap_app".
		if(sIndex >=0&& !strUpper.startsWith("CREATE")){//非创建表的sql语句中查询sql表名
			if(strUpper.indexOf("INSERT") >-1){//insert语句
				// Indexes found in strUpper are applied to str, which holds because uppercasing
				// keeps the length of ASCII text.
				sEnd= str.indexOf("(",sIndex);
			}else{//其他语句
				sEnd = str.indexOf(" ",sIndex);
			}
		}else if(strUpper.indexOf(" TABLE ") >=0){//create table语句
			sIndex = strUpper.indexOf(" TABLE ") + " TABLE ".length();
			sEnd= str.indexOf(" ",sIndex);
		}
		// If no terminator is found (indexOf returns -1) or no branch applies, the result is null
		// and the recorders skip the statement.
		if(sEnd > 0){
			tabName = str.substring(sIndex, sEnd);
		}
		return tabName;
	}
	/**
	 * 从页面获取的过滤条件组装where条件语句
	 * @param content
	 * @param beginTime
	 * @param endTime
	 * @param appUnid
	 * @return
	 */
	public String buildWhere(String content,String beginTime,String endTime,String appUnid){
		// beginTime and endTime must be non-null; an empty string means no bound on that side.
		// Both are compared as strings against clog_config_time.
		String whereSql = null;
    	String[] typeArr = null;
    	if(content != null){
    		typeArr= content.split(",");
		}
    	String arrs = null;
    	if(typeArr !=null){
    		// Each comma-separated scope value from content becomes an entry of the IN list
    		// filtering clog_scope_value.
    		arrs = StringUtil.toString(typeArr,true);   // 拼成许多单引号括起来并以逗号分隔的字符串 
    	}
    	//拼装where语句
    	if(!beginTime.equals("") && !endTime.equals("")){
    		whereSql =" WHERE clog_config_time >='"+escapeSql(beginTime)+"' AND  clog_config_time<='"+escapeSql(endTime)+"'";
		}else if(!beginTime.equals("") && endTime.equals("")){
			whereSql = " WHERE clog_config_time >= '"+escapeSql(beginTime)+"'";
		}else if(beginTime.equals("") && !endTime.equals("")){		
			whereSql = " WHERE clog_config_time <= '"+escapeSql(endTime)+"'";
		}
		if(arrs!=null){
			if (whereSql != null && !whereSql.trim().equals("")) {
				whereSql+= " AND clog_scope_value"+" in ("+arrs+")";
			}else{
			    whereSql=" WHERE clog_scope_value"+" in ("+arrs+")";
			}
		}
		// The application filter is always added, so the result is never null and always ends with
		// ORDER BY. Example: both times empty and content null give " WHERE  clog_config_app ='x'
		// ORDER BY clog_config_time" for appUnid x.
		if (whereSql != null && !whereSql.trim().equals("")) {
			whereSql += " AND clog_config_app ='" + escapeSql(appUnid) + "'";
		} else {
			whereSql = " WHERE  clog_config_app ='"+escapeSql(appUnid)+"'";
		}
		whereSql += " ORDER BY clog_config_time";
		return whereSql;
	}
	
	/**
	 * 获取查询语句
	 * @param content
	 * @param beginTime
	 * @param endTime
	 * @param appUnid
	 * @return
	 */
	public String getSelSql(String content,String beginTime,String endTime,String appUnid){
		// Appends buildWhere's clause, which also carries the ORDER BY, to a SELECT of every
		// column of the log table.
		String selSql = "SELECT * FROM ucap_config_log";
		//拼装where语句
		String whereSql = buildWhere(content,beginTime,endTime,appUnid);
		if(whereSql !=null){
			selSql+=whereSql;
		}
	    return selSql;
	}

	/**
	 * 转义单引号，用于拼入SQL字符串常量
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside a quoted SQL literal: "it's" becomes
		// "it''s". Null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
