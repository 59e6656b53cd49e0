/*
 * Static helpers for a workflow designer servlet that save, delete and read flow definitions and
 * related configuration. A flow is kept either as `<unid>.xml` in a flow directory indexed by
 * `ucap_flowlist.xml`, or, when that index file is absent, as a row of `ucap_config_flow` whose
 * `flow_content` column is bound as a stream. The save and delete operations check request
 * parameters, change the files or rows, keep the flow list and `FlowCache` in step, and report
 * through `getResultXml`. The SQL builders, path helpers and the file reader/writer serve those
 * operations.
 */
package com.pelnetro.ucap.workflow.picServlet;

import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.FileOperate;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.workflow.bean.flow.Flow;
import com.pelnetro.ucap.workflow.bean.flowList.FlowBase;
import com.pelnetro.ucap.workflow.bean.flowList.FlowFieldContains;
import com.pelnetro.ucap.workflow.bean.flowList.FlowList;
import com.pelnetro.ucap.workflow.bean.flowList.FlowListFactory;
import com.pelnetro.ucap.workflow.bean.formsMap.FormRelationFactory;
import com.pelnetro.ucap.workflow.bean.formsMap.FormsMap;
import com.pelnetro.ucap.workflow.bean.formsMap.FormsMaps;
import com.pelnetro.ucap.workflow.bean.formsMap.ItemsMap;
import com.pelnetro.ucap.workflow.bean.paraInterface.ParaInterfaceCfgMap;
import com.pelnetro.ucap.workflow.cache.FlowCache;
import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflowDBUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class PicServletUtil {
	/**
	 * 获取参数配置文件的路径
	 */
	public static  String getUcapParaInterfaceConfigure(){
		// Joins the WEB-INF path and the file name with the platform separator, e.g.
		// "/srv/app/WEB-INF" gives "/srv/app/WEB-INF/ucap_para_interface_configure.xml" on Unix.
		return new StringBuilder(String.valueOf(EnvironmentUtil.getInstance().getWebInfPath())).append(File.separator)
		.append("ucap_para_interface_configure.xml").toString();
	}
	public static String getFileFullPath(String flowPath,String fileName){
		// `String.valueOf` turns a null `flowPath` into "null" instead of throwing; ("/srv/flow",
		// "a.xml") gives "/srv/flow/a.xml" on Unix.
		return new StringBuilder(String.valueOf(flowPath)).append(File.separator).append(fileName).toString();
	}
	/**
	 * 判断文件名是否为单一文件名（不含目录分隔符）
	 */
	private static boolean isPlainFileName(String fileName){
		// Rejects any forward slash, backslash or NUL character, so "a.xml" passes and "../a.xml"
		// or "sub\\a.xml" fail. Callers run this before building a `File` under the flow
		// directory.
		return fileName.indexOf('/') < 0 && fileName.indexOf('\\') < 0
				&& fileName.indexOf('\0') < 0;
	}
	/**
	 * 文件删除
	 * @param request
	 * @throws IOException
	 * @throws ServletException
	 */
	public static String deleteOperate(String flowPath,
			UcapRequest request) throws IOException, ServletException {
		String info = StringUtils.EMPTY;
		// 删除原来的文件
		boolean result = false;
		String unid = request.getParameter("unid");
		if(StringUtils.isEmpty(unid)){
			info = "请传入流程的unid！";
			throw new ServletException("请传入流程的unid");
		}
		// The check runs on the full file name `unid + ".xml"`, so a unid with a separator is
		// refused before any file is touched.
		if(!isPlainFileName(new StringBuilder(unid).append(".xml").toString())){
			info = "流程的unid不合法！";
			throw new ServletException("流程的unid不合法");
		}
		File flow = new File(PicServletUtil.getFileFullPath(flowPath,new StringBuilder(unid).append(".xml").toString()));
		if (!flow.exists()) {
			info = new StringBuilder(PicServletUtil.getFileFullPath(flowPath,new StringBuilder(unid).append(".xml").toString())).append("不存在").toString();
			throw new ServletException(new StringBuilder(PicServletUtil.getFileFullPath(flowPath,new StringBuilder(unid).append(".xml").toString())).append("不存在").toString());
		}
		// Steps run in order: delete the flow file, then drop its entry from `ucap_flowlist.xml`,
		// then evict the cache. A `ServletException` at any step skips the later ones, so the
		// response XML is only built when all succeed.
		result = flow.delete();
		if(!result){
			info = new StringBuilder(PicServletUtil.getFileFullPath(flowPath,new StringBuilder(unid).append(".xml").toString())).append("删除失败").toString();
			throw new ServletException(new StringBuilder(PicServletUtil.getFileFullPath(flowPath,new StringBuilder(unid).append(".xml").toString())).append("删除失败").toString());
		}
		
		int returnValue = 0;
		returnValue = deleteByUnid(new StringBuilder(String.valueOf(flowPath)).append(File.separator).append("ucap_flowlist.xml").toString(),unid);
		if(returnValue == 0){
			info = new StringBuilder(PicServletUtil.getFileFullPath(flowPath,"ucap_flowlist.xml")).append("更新失败").toString();
			throw new ServletException(new StringBuilder(PicServletUtil.getFileFullPath(flowPath,"ucap_flowlist.xml")).append("更新失败").toString());
		}
		// File-based mode gets the cache with a null db helper, while `deleteOperateDb` passes its
		// `dbUtil`.
		FlowCache flowCache = FlowCache.getInstance(null);
		flowCache.remove(unid);
		return getResultXml(result,info);
	}
	/**
	 * 从数据库删除流程
	 * @param request
	 * @param dbUtil
	 * @throws IOException
	 * @throws ServletException
	 */
	public static String deleteOperateDb(UcapRequest request,IUcapWorkflowDBUtil dbUtil) throws IOException, ServletException {
		String info = StringUtils.EMPTY;
		boolean results = false;
		String unid = request.getParameter("unid");
		if(StringUtils.isEmpty(unid)){
			info = "请传入流程的unid！";
			throw new ServletException("请传入流程的unid");
		}
		String sql=getDeleteSql(unid);
		// 多条sql以~!@#分隔
		int [] result = dbUtil.executeUpdate(sql.split("~!@#"));
		// Only a null update result counts as failure. In that case the cached flow is left in
		// place and the response reports false.
		if(result!=null){
			results = true;
			FlowCache flowCache = FlowCache.getInstance(dbUtil);
			flowCache.remove(unid);
		}else{
			results = false;
		}
		return  getResultXml(results,info);
	}
	/**
	 * 根据流程unID从数据库中获取流程文件内容
	 * @param dbUtil
	 * @param unid
	 * @return
	 */
	public static String getFlowConfig(IUcapWorkflowDBUtil dbUtil,String unid){
		String xml = "";
		//这里可能有个容错性问题，目前认为流程的unid有唯一性
		String sql = "SELECT flow_content FROM ucap_config_flow WHERE flow_unid ='"+StringEscapeUtils.escapeSql(unid)+"'";
		/*
		 * 结果第一行为列名，仅在恰有一条记录时取值
		 */
		String[][] rs = dbUtil.executeQuery(sql);
		// Row 0 of the result holds the column names, so a length of 2 means exactly one matching
		// row. No row or several rows leave the empty string.
		if(rs.length == 2){
			xml = rs[1][0];
		}		
		return xml;
	}
	/**
	 * 获取流程配置
	 * @param dbUtil 数据库工具类
	 * @param unid 流程unid
	 * @return
	 */
	public static Flow getFlowConfigs(IUcapWorkflowDBUtil dbUtil,String unid){
		Flow flow = null;
		String flowPath = getConfigFile();
		String flowListPath = getFileFullPath(flowPath,"ucap_flowlist.xml");
		
		File flowList = new File(flowListPath);
		// The presence of `ucap_flowlist.xml` selects file mode, where `Flow` is built from the
		// unid. Otherwise the content is read from the database, and the result stays null unless
		// exactly one row matches.
		if(flowList.exists()){
			 flow = new Flow(unid);
		}else{
		    String sql = "SELECT flow_content FROM ucap_config_flow WHERE flow_unid ='"+StringEscapeUtils.escapeSql(unid)+"'";
			String[][] rs = dbUtil.executeQuery(sql);
			if(rs.length == 2){
				String xml = rs[1][0];
				// `getBytes()` without a charset encodes with the platform default charset before
				// `Flow` parses the stream.
				InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
				flow = new Flow(inputStream);
			}		
		}
		return flow;
	}
	/**
	 * 获取删除流程的sql
	 * @param unid
	 * @return
	 */
	public static String getDeleteSql(String unid){
		// The unid passes through `escapeSql`, which doubles single quotes, so "a'b" becomes
		// `flow_unid='a''b'`.
		return "DELETE FROM ucap_config_flow WHERE flow_unid='"+StringEscapeUtils.escapeSql(unid)+"'";
	}
	/**
	 * 保存配置
	 * 
	 * @param request
	 * @throws IOException
	 * @throws ServletException
	 */
	public static String saveOperate(String flowPath,UcapRequest request,IUcapWorkflowDBUtil dbUtil)
			throws IOException,ServletException {
		String info = StringUtils.EMPTY;
		String id = request.getParameter("id");
		boolean results = false;
		/*
		 * 	取保存参数配置： id:savePara
		 *  保存关联关系： id:saveItemsRelation
		 */
		int contentLength = 0;
		contentLength = request.getContentLength();
		// `deleteItemsRelation` carries no body, so it is the only id allowed through with a zero
		// or unknown content length.
		if (contentLength <= 0 && !"deleteItemsRelation".equalsIgnoreCase(id)) {
			info = "文件内容为空！";
			throw new ServletException("文件内容为空！");
		}
		String configPath = "";
		// The request parameter `id` selects the action: saveFlow, saveItemsRelation,
		// deleteItemsRelation, and otherwise a whole-file replace of the configuration file that
		// `id` names.
		if("saveFlow".equalsIgnoreCase(id)){
			/**
			 * 保存流程定义，文件的unid为流程的unid
			 * */
			String unid = request.getParameter("unid");
			if(StringUtils.isEmpty(unid)){
				info = "请传入流程的unid！";
				throw new ServletException("请传入流程的unid");
			}
			boolean result;
			String flowXML = PicServletUtil.getFileFullPath(flowPath,new StringBuilder(unid).append(".xml").toString());
			String flowListXML =  PicServletUtil.getFileFullPath(flowPath,"ucap_flowlist.xml");
			
			int returnValue = 0;
			File flowList = new  File(flowListXML);
			// As with reads, an existing `ucap_flowlist.xml` means file mode; without it the flow
			// is written to the database.
			if(flowList.exists()){
				if(!isPlainFileName(new StringBuilder(unid).append(".xml").toString())){
					info = "流程的unid不合法！";
					throw new ServletException("流程的unid不合法");
				}
				File dir = new File(flowXML);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File flow = new File(flowXML);
				// An existing flow is removed from both the directory and the list before it is
				// rewritten, so the following `updateByUnid` re-creates its list entry from the
				// new file.
				if (flow.exists()) {
					result = flow.delete();
					if(!result){
						info = new StringBuilder(flowXML).append("更新失败").toString();
						throw new ServletException(new StringBuilder(flowXML).append("更新失败").toString());
					}
					
					returnValue = deleteByUnid(flowListXML,unid);
					if(returnValue == 0){
						info = new StringBuilder(flowListXML).append("更新失败").toString();
						throw new ServletException(new StringBuilder(flowListXML).append("更新失败").toString());
					}
				}
				
				
				// Writes the request body as the new `<unid>.xml`; `updateByUnid` reads it back
				// through `new Flow(unid)`, so this write must come first.
				writeFile(flow, request);
				File flowlist = new  File(flowListXML);
				// Both branches call `updateByUnid`, which creates or updates the entry; they
				// differ only in the error message.
				if(flowlist.exists()){
					returnValue = updateByUnid(flowListXML,unid);
					if(returnValue == 0){
						info = new StringBuilder(flowListXML).append("更新失败").toString();
						throw new ServletException(new StringBuilder(flowListXML).append("更新失败").toString());
					}
				}else{
					returnValue = updateByUnid(flowListXML,unid);
					if(returnValue == 0){
						info = new StringBuilder(flowListXML).append("创建失败").toString();
						throw new ServletException(new StringBuilder(flowListXML).append("创建失败").toString());
					}
				}
				FlowCache flowCache = FlowCache.getInstance(null);
				// Reloading after the list update lets the cache pick up the new definition.
				flowCache.reload(unid);
			}else{
				/**
				 * 没有流程列表文件时，流程保存到数据库
				 */
				String sql =  getDeleteSql(unid);
				dbUtil.executeUpdate(sql.split("~!@#"));
				StringBuilder sb = new StringBuilder();
				sb.append(request.getInputStream());
				// The request body is taken as a string and turned into bytes once; both streams
				// read the same array.
				byte[] content = sb.toString().getBytes();
				ByteArrayInputStream stream = new ByteArrayInputStream(content); // 第1个输入流
				ByteArrayInputStream stream2 = new ByteArrayInputStream(content); //第2个输入流
				// `Flow` consumes the first stream while parsing, so the second stream is kept
				// untouched for the blob insert below.
				Flow flow = new Flow(stream);
				//如果没有所属应用系统设置为空字符防止空指针
				String belongToApp = flow.getBelongToApp();
				// Empty app and module values are set to "" so the INSERT holds '' rather than
				// passing null to `escapeSql`.
				if(StringUtils.isEmpty(belongToApp)){
					flow.setBelongToApp("");
					belongToApp = "";
				}
				//如果没有所属模块设置为空字符防止空指针
				String belongToModule = flow.getBelongToModule();
				if(StringUtils.isEmpty(belongToModule)){
					flow.setBelongToModule("");
				}
				sql = getInsertSql(unid,flow,belongToApp,dbUtil);
				// The INSERT has a single `?` for `flow_content`, so parameter 1 is bound to the
				// second stream with its full byte length.
				dbUtil.executeBlob(sql, 1, stream2, content.length);
				//重新初始化缓存
				FlowCache flowCache = FlowCache.getInstance(dbUtil);
				flowCache.reload(unid);
			}

		} else if("saveItemsRelation".equalsIgnoreCase(id)){
			/**
			 * 保存关联关系
			 */
			String targetFormId = request.getParameter("targetFormId");
			String sourceFormId = request.getParameter("sourceFormId");
			
			FormRelationFactory frf = new FormRelationFactory();
			FormsMaps fms = frf.produce(flowPath);
			// Existence is read before the relation file is written, so only a new target/source
			// pair is added to `form_relation.xml`.
			boolean isExist = fms.isExist(targetFormId,sourceFormId);
			if(!isPlainFileName(targetFormId + sourceFormId + ".xml")){
				info = "表单id不合法！";
				throw new ServletException("表单id不合法");
			}
			// The relation file is named by concatenating the two ids, e.g. "T1" and "S2" give
			// `formrelation/T1S2.xml`.
			File fmsFile = new File(flowPath + File.separator + "formrelation" + File.separator
				+ targetFormId + sourceFormId + ".xml");
			writeFile(fmsFile, request);
			if (!isExist) {
				// The mapping just written is read back to obtain the two form names for the new
				// index entry.
				ItemsMap ism = frf.produce(flowPath,targetFormId, sourceFormId);
				FormsMap fm = new FormsMap();
				fm.setTargetFormId(targetFormId);
				fm.setSourceFormId(sourceFormId);
				fm.setTargetFormName(ism.getTargetFormName());
				fm.setSourceFormName(ism.getSourceFormName());
				
				fms.addFormsMap(fm);
				
				FileOperate fo = new FileOperate(flowPath + File.separator + "formrelation" + File.separator
					+ "form_relation.xml");
				// The whole index is rewritten with a GBK XML declaration in front of `getXml()`.
				fo.writeFile(new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?>").append(fms.getXml()).toString());
			}
		} else if("deleteItemsRelation".equalsIgnoreCase(id)){
			/**
			 * 删除关联关系
			 */
			String targetFormId = request.getParameter("targetFormId");
			String sourceFormId = request.getParameter("sourceFormId");
			
			if(!isPlainFileName(targetFormId + sourceFormId + ".xml")){
				info = "表单id不合法！";
				throw new ServletException("表单id不合法");
			}
			FormRelationFactory frf = new FormRelationFactory();
			FormsMaps fms = frf.produce(flowPath);
			boolean isExist =  fms.isExist(targetFormId,sourceFormId);
			// 删除FormsMap并更新form_relation.xml
			if(isExist){
				fms.removeFormsMap(targetFormId, sourceFormId);
				FileOperate fo = new FileOperate(flowPath + File.separator + "formrelation" + File.separator
						+ "form_relation.xml");
					fo.writeFile(new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?>").append(fms.getXml()).toString());
			}
			// 删除关联关系文件
			File fmsFile = new File(flowPath + File.separator + "formrelation" + File.separator
				+ targetFormId + sourceFormId + ".xml");
			fmsFile.delete();
		} else{
			// These ids each map to one configuration file. `savePara` uses the file under
			// WEB-INF, and the others use a file in the flow directory after any trailing
			// separator is removed.
			if("savePara".equalsIgnoreCase(id)){
				configPath = getUcapParaInterfaceConfigure();
			} else if("saveFlowRole".equalsIgnoreCase(id)){
				try {
					flowPath = pathFilter(flowPath);
				} catch (Exception e) {
					// A `pathFilter` failure is kept as the response text and the save continues
					// with the unchanged path.
					info = e.getMessage();
				}
				configPath = getFileFullPath(flowPath,"ucap_flowRoleList.xml");
			} else if("saveDynamicRole".equalsIgnoreCase(id)){
				try {
					flowPath = pathFilter(flowPath);
				} catch (Exception e) {
					info = e.getMessage();
				}
				configPath = getFileFullPath(flowPath,"ucap_dynamicRoleList.xml");
			} else if("saveFlowAction".equalsIgnoreCase(id)){
				try {
					flowPath = pathFilter(flowPath);
				} catch (Exception e) {
					info = e.getMessage();
				}
				configPath = getFileFullPath(flowPath,"ucap_flow_action_configure.xml");
			}
			File config =  new File(configPath);
			boolean result;
			// An existing file is deleted first so the body is written to a new file. A failed
			// delete aborts before anything is written.
			if(config.exists()){
				result = config.delete();
				if(!result){
					info = new StringBuilder(configPath).append("更新失败").toString();
					throw new ServletException(new StringBuilder(configPath).append("更新失败").toString());
				}
			}
			
			writeFile(config, request);
		}
		// Reached only when no branch threw, so a response with result "true" may still carry text
		// set in `info` by a `pathFilter` failure.
		results = true;
		return getResultXml(results,info);
	}

	/**
	 * 获取新增流程配置
	 * @param flowRel 消息字符二维数组
	 * @param k ，从1开始
	 * @return INSERT INTO TABLE(xxx,xxx) VALUES(xx,xx)
	 */
	public static String getInsertSql(String[][] flowRel, int k) {
		String insertSql = "";
		// Column order is fixed, with `flow_content` tenth; its value is the `?` placeholder bound
		// later as a stream.
		insertSql = "INSERT INTO  ucap_config_flow (flow_unid,flow_name,flow_use_scopes,flow_issubflow," +
				"flow_sort,flow_formid,flow_belong_dept,flow_belong_to_app," +
				"flow_belong_to_module,flow_content";	
		// Row 0 of `flowRel` is the header. Each column's position is looked up by name, and every
		// one of the nine base columns must be present, since a missing one gives index -1.
		int unidIndex = ArrayUtils.indexOf(flowRel[0], "flow_unid");
		int nameIndex = ArrayUtils.indexOf(flowRel[0], "flow_name");
		int useScopesIndex = ArrayUtils.indexOf(flowRel[0], "flow_use_scopes");
		int isSubFlowIndex = ArrayUtils.indexOf(flowRel[0], "flow_issubflow");
		int sortIndex = ArrayUtils.indexOf(flowRel[0], "flow_sort");
		int formIdIndex = ArrayUtils.indexOf(flowRel[0], "flow_formid");
		int belongDeptIndex  = ArrayUtils.indexOf(flowRel[0], "flow_belong_dept");
		int belongToAppIndex = ArrayUtils.indexOf(flowRel[0], "flow_belong_to_app");
		int belongToModuleIndex = ArrayUtils.indexOf(flowRel[0], "flow_belong_to_module");
		int punidIndex = ArrayUtils.indexOf(flowRel[0], "flow_punid");
		int createTimeIndex = ArrayUtils.indexOf(flowRel[0], "flow_create_time");
		boolean contains = false;
		// The two optional columns are added only when both appear in the header; with one of them
		// alone, neither is inserted.
		if(punidIndex >= 0 && createTimeIndex >= 0){
			contains = true;
		}
		// 如果不包含flow_punid与flow_create_time取消此配置
		if(contains){
			insertSql += ",flow_punid,flow_create_time";
		}
			// Values come from data row `k`, each escaped and quoted in the same order as the
			// column list.
			insertSql +=")" +
				" VALUES('"+StringEscapeUtils.escapeSql(flowRel[k][unidIndex])+"','"+StringEscapeUtils.escapeSql(flowRel[k][nameIndex])+"','"+StringEscapeUtils.escapeSql(flowRel[k][useScopesIndex])+"','"+
						StringEscapeUtils.escapeSql(flowRel[k][isSubFlowIndex])+"','"+StringEscapeUtils.escapeSql(flowRel[k][sortIndex])+"','"+StringEscapeUtils.escapeSql(flowRel[k][formIdIndex])+"','"+
						StringEscapeUtils.escapeSql(flowRel[k][belongDeptIndex])+"','"+StringEscapeUtils.escapeSql(flowRel[k][belongToAppIndex])+"','"+StringEscapeUtils.escapeSql(flowRel[k][belongToModuleIndex])+"'";
		// The placeholder takes the `flow_content` slot, so it is the only parameter and is bound
		// as index 1.
		insertSql +=",?";
		if(contains){
			insertSql += ",'"+StringEscapeUtils.escapeSql(flowRel[k][punidIndex])+"','"+StringEscapeUtils.escapeSql(flowRel[k][createTimeIndex])+"'";
		}
		insertSql +=")";
		return insertSql;
	}
	
	/**
	 * 获取新增流程配置
	 * @param unid 流程unid
	 * @param flow 流程定义
	 * @param belongToApp 所属应用系统
	 * @param dbUtil 数据库工具类
	 * @return INSERT INTO TABLE(xxx,xxx) VALUES(xx,xx)
	 */
	public static String getInsertSql(String unid,Flow flow,String belongToApp,
			IUcapWorkflowDBUtil dbUtil) {
		String insertSql = "";
		insertSql = "INSERT INTO  ucap_config_flow (flow_unid,flow_name,flow_use_scopes,flow_issubflow," +
				"flow_sort,flow_formid,flow_belong_dept,flow_belong_to_app," +
				"flow_belong_to_module,flow_content";
		// Instead of a header row, this version asks `FlowFieldContains` which columns the table
		// has.
		FlowFieldContains filedContains = FlowFieldContains.getInstance(dbUtil);
		boolean contains = false;
		if(filedContains.contains("flow_punid")&&filedContains.contains("flow_create_time")){
			// When both `flow_punid` and `flow_create_time` exist, `flow_flowno` is also written,
			// giving three extra columns after the placeholder.
			insertSql += ",flow_punid,flow_create_time,flow_flowno";
			contains = true;
		}
			insertSql +=")" +
				" VALUES('"+StringEscapeUtils.escapeSql(unid)+"','"+StringEscapeUtils.escapeSql(flow.getName())+"','"+StringEscapeUtils.escapeSql(flow.getUseScope())+"','"+
				StringEscapeUtils.escapeSql(flow.getIsSubFlow())+"','"+StringEscapeUtils.escapeSql(flow.getSort())+"','"+StringEscapeUtils.escapeSql(flow.getFormid())+"','"+
				StringEscapeUtils.escapeSql(flow.getBelongDept())+"','"+StringEscapeUtils.escapeSql(belongToApp)+"','"+StringEscapeUtils.escapeSql(flow.getBelongToModule())+"'";
		insertSql +=",?";
		if(contains){
			insertSql += ",'"+StringEscapeUtils.escapeSql(flow.getPunid())+"','"+StringEscapeUtils.escapeSql(flow.getCreateTime())+"','"+StringEscapeUtils.escapeSql(flow.getFlowNo())+"'";
		}
		insertSql +=")";
		return insertSql;
	}
	
	/**
	 * 文件写入
	 * 
	 * @param config
	 * @param request
	 */
	public static void writeFile(File config, UcapRequest request) throws IOException {
		FileOutputStream fo = null;
		try {
			// `createNewFile` leaves an existing file alone, and the stream below truncates it
			// anyway.
			config.createNewFile();
			fo = new FileOutputStream(config);
			// The body arrives as a string and is encoded as GBK, matching the encoding declared
			// in the written XML and used by `printFile`.
			fo.write(request.getInputStream().getBytes("GBK"));
			fo.flush();
			fo.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The finally block closes the stream again after the normal close; a second close of
			// a `FileOutputStream` has no effect.
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

	}

	/**
	 * 读入并输出文件内容
	 * 
	 * @param path
	 * @return
	 */
	public static String printFile(String path) {
		// 读入并输出文件内容
		BufferedReader bufread = null;
		InputStreamReader fileread = null;
		try {
			File pathXml = new File(path);
			if (!pathXml.exists()) {
				throw new Exception(new StringBuilder(path).append("不存在").toString());
			}
			String readStr = "";
			String read = "";
			// The file is read as GBK to match `writeFile`.
			fileread = new InputStreamReader(new FileInputStream(pathXml), "GBK");
			bufread = new BufferedReader(fileread);
			while ((read = bufread.readLine()) != null) {
				// Each line gets " \r\n " appended, so lines "a" and "b" yield "a \r\n b \r\n ".
				read = new StringBuilder(read).append(" \r\n ").toString();
				readStr = new StringBuilder(readStr).append(read).toString();
			}
			bufread.close();
			fileread.close();
			return readStr;
		} catch (Exception e) {
			try {
				if (bufread != null) {
					bufread.close();
				}
				if (fileread != null) {
					fileread.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return "";
		}
	}

	/*
	 * 初始化配置文件
	 * 文件的路径在PARA_INTERFACE_CONFIGURE.xml中配置，未配置时取web目录下的flow目录
	 */
	public static String getConfigFile(){
		// 解析配置文件
		ParaInterfaceCfgMap cfgMap = new ParaInterfaceCfgMap();
		// The configured "file" entry takes priority; the web-root fallback is used only when it
		// is empty.
		String flowXMLPath = cfgMap.getParaInterfaceConfigureById("file").getContent();
		if(StringUtils.isEmpty(flowXMLPath)){
			String webPath = EnvironmentUtil.getInstance().getWebInfPath();
			// Expects the WEB-INF path to end in "WEB-INF": "/srv/app/WEB-INF" loses 7 characters
			// to "/srv/app/" and becomes "/srv/app/flow".
			flowXMLPath = webPath.substring(0,webPath.length() - "WEB-INF".length());
			flowXMLPath =   new StringBuilder(flowXMLPath).append("flow").toString();
		}
		try{
			// Any trailing separator is removed so later joins with `File.separator` do not double
			// it.
			flowXMLPath = pathFilter(flowXMLPath);
		}catch(Exception e){
			e.printStackTrace();
		}
		return flowXMLPath;
	}
	
	/**
	 * 从流程列表中删除流程
	 * 
	 * @param filename
	 *            配置流程列表的filename
	 * @param unid
	 *            流程的unid
	 * @return
	 */
	public static int deleteByUnid(String filename, String unid) {
		int returnValue = 0;
		FlowList flowList = FlowListFactory.getFlowListByFileName(filename);
		List flowBases = flowList.getFlowBases();
		// An empty or missing list counts as success and leaves the file unwritten.
		if (flowBases == null || flowBases.isEmpty()) {
			// 从flowlist里面找不到流程定义直接返回
			return 1;
		} else {

			// The matching entry is removed from the live list returned by `getFlowBases`, and the
			// list is written back as GBK.
			FlowBase flowBase = flowList.getFlowBaseById(unid);
			flowBases.remove(flowBase);
			FileOperate.writeStringToFile(filename, flowList.getXml(), "GBK");
			returnValue = 1;
		}

		return returnValue;

	}

	/**
	 * 在流程列表中更新属性，若存在，则更新，若不存在，则创建
	 * 
	 * @param filename
	 *            配置流程列表的filename
	 * @param unid
	 *            流程的unid
	 * @return
	 */
	public static int updateByUnid(String filename, String unid) {
		int returnValue = 0;
		FlowList flowList = FlowListFactory.getFlowListByFileName(filename);
		List flowBases = flowList.getFlowBases();
		// A missing list is replaced and attached to `flowList`, so an added entry ends up in
		// `getXml()`.
		if (flowBases == null) {
			flowBases = new ArrayList<FlowBase>();
			flowList.setFlowBases(flowBases);
		}
		FlowBase flowBase = null;
		// A new `FlowBase` goes into the list before it is filled; the setters below then fill it
		// like an existing entry.
		if (flowList.getFlowBaseById(unid) == null) {
			flowBase = new FlowBase();
			flowBases.add(flowBase);
		} else {
			flowBase = flowList.getFlowBaseById(unid);
		}
		// Reads the flow just saved; `saveOperate` writes `<unid>.xml` before calling this.
		Flow flow = new Flow(unid);
		// Only non-empty values overwrite, so a field cleared in the flow keeps its old value in
		// the list.
		if (StringUtils.isNotEmpty(flow.getBelongDept())) {
			flowBase.setBelongDept(flow.getBelongDept());
		}
		if (StringUtils.isNotEmpty(flow.getFormid())) {
			flowBase.setFormid(flow.getFormid());
		}
		if (StringUtils.isNotEmpty(flow.getId())) {
			flowBase.setId(flow.getId());
		}
		if (StringUtils.isNotEmpty(flow.getIsSubFlow())) {
			flowBase.setIsSubFlow(flow.getIsSubFlow());
		}
		if (StringUtils.isNotEmpty(flow.getName())) {
			flowBase.setName(flow.getName());
		}
		if (StringUtils.isNotEmpty(flow.getSort())) {
			flowBase.setSort(flow.getSort());
		}
		if (StringUtils.isNotEmpty(flow.getUseScope())) {
			flowBase.setUseScope(flow.getUseScope());
		}

		// Always writes the list and returns 1; a write failure is not turned into 0 here.
		FileOperate.writeStringToFile(filename, flowList.getXml(), "GBK");
		returnValue = 1;
		return returnValue;
	}

	/**
     * 获取返回生成值
     * @param results
     * @param info
     * @return
     */
	public static String getResultXml(boolean results,String info) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		sb.append("<response");
		sb.append(" result=\"");
		// The boolean is written as the text "true" or "false", e.g. (true, "") gives `<response
		// result="true"></response>` after the declaration.
		sb.append(results);	
		sb.append("\">");
		// `info` is appended as-is between the tags; a null adds nothing.
		if(null!=info){
			sb.append(info);
		}
		
		sb.append("</response>\r\n");
		
		return sb.toString();
	}
	public static String pathFilter (String path) throws Exception {
		/*去掉流程配置文件夹路径字符串末尾的/或\字符*/
		if(path != null && !path.trim().equals("") && 
				(path.endsWith(File.separator) || path.endsWith("/"))){
			// Only one trailing character is removed: "/srv/flow/" becomes "/srv/flow", while
			// "/srv/flow//" becomes "/srv/flow/".
			path = path.substring(0,path.length()-1);
		}
		return path;
	}
	/**
	 * 获取流程版本，取最大版本号加一并补足4位
	 * @return
	 */
	public static String getFlowVersion(String punid,IUcapWorkflowDBUtil dbUtil){
 		String version = StringUtils.EMPTY;
		String selectSql = new StringBuilder("select flow_flowno from ucap_config_flow where flow_punid='")
		.append(StringEscapeUtils.escapeSql(punid)).append("' order by flow_flowno desc").toString();
		// Rows are sorted by `flow_flowno` descending, so row 1 holds the first value in that
		// order.
		String rs[][] = dbUtil.executeQuery(selectSql);
		// A null result or a result with only the header row gives the first version, "0001".
		if(rs != null && rs.length > 1){
			String oldVersion = rs[1][0];
			// A non-numeric stored value leaves the version empty.
			if(StringUtils.isNumeric(oldVersion)){
				int intVersion = StringUtil.parseInt(oldVersion) + 1;
				version = String.valueOf(intVersion);
				int count = version.length();
				// Pads the incremented value on the left to 4 digits: "0007" gives 8 and then
				// "0008". A value of 5 or more digits is returned unpadded, e.g. "12345" gives
				// "12346".
				for(int i = 0 ; i < 4 - count ;i++){
					version = new StringBuilder("0").append(version).toString();
				}
			}
		}else{
			version = "0001";
		}
		return version;
	}
 	public static void main(String[] args) {
		// 复制文件特例
		try {
			File f = new File("E:\\example\\docs\\系统平台研发\\示例系统配置框架需求说明文档v1.5.doc");
			FileOutputStream fo = new FileOutputStream("c:/aa.xml");
			InputStream is = new FileInputStream(f);
			byte bss[] = new byte[4096];
			int i = -1;
			// Copies a fixed file to another path in 4096-byte blocks; the loop ends once `read`
			// returns no more than zero.
			while ((i = is.read(bss, 0, 4096)) > 0) {
				fo.write(bss, 0, i);
			}
			fo.flush();
			fo.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
