/*
 * Serves the workflow designer's configuration reads and writes through one handler that
 * dispatches on the id parameter. Reads return XML text, taken from files under the flow
 * configuration folder or, when ucap_flowlist.xml is absent there, from the database through
 * InterfaceDB; the same check decides whether flow saves and deletes go to files or to database
 * rows. Any id that matches no read or delete branch falls through to saveOperate, which stores
 * the request body. Flow saves reload the FlowCache entry, and flow saves and deletes write an
 * operate log through saveOperateLog.
 */
package com.pelnetro.ucap.flow.servlet;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.flow.interfaceImp.InterfaceDB;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.OperateLog;
import com.pelnetro.ucap.log.OperateLogManager;
import com.pelnetro.ucap.log.OperateLogWrapper;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.FileOperate;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.util.UcapRequestWebManager;
import com.pelnetro.ucap.util.XmlDAO;
import com.pelnetro.ucap.webservice.client.AuditClient;
import com.pelnetro.ucap.webservice.wrapper.LogServiceWrapper;
import com.pelnetro.ucap.workflow.bean.flow.Flow;
import com.pelnetro.ucap.workflow.bean.flowList.FlowFieldContains;
import com.pelnetro.ucap.workflow.bean.flowList.FlowList;
import com.pelnetro.ucap.workflow.bean.flowList.FlowListFactory;
import com.pelnetro.ucap.workflow.bean.formsMap.FormRelationFactory;
import com.pelnetro.ucap.workflow.bean.formsMap.FormsMap;
import com.pelnetro.ucap.workflow.bean.formsMap.FormsMaps;
import com.pelnetro.ucap.workflow.bean.formsMap.ItemsMap;
import com.pelnetro.ucap.workflow.cache.FlowCache;
import com.pelnetro.ucap.workflow.picServlet.PicServletUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class PicServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	String filepath;

	String read = "";

	String readStr = "";


	/**
	 * 获取工作流设计的页面信息
	 */
	public void doGet(HttpServletRequest httpRequest, 
			HttpServletResponse response) 
	throws ServletException, IOException {

		// An Expires date of 0 marks the reply as already expired, so the designer fetches fresh
		// configuration on each call.
		response.setDateHeader("Expires", 0);
		String path = "";
		// Default file returned when no id is given; savePara writes to the same file.
		String paraInterfaceConfigure = PicServletUtil.getUcapParaInterfaceConfigure();
		// 取请求ID
		String id = httpRequest.getParameter("id");
		// 把servletRequest转换为UcapRequest
		UcapRequest request = UcapRequestWebManager.requestToUcap(httpRequest,"GBK");  
		// AppManager, FlowList filtering and saveOperateLog read the session from the UcapRequest,
		// so it is copied here from the HTTP session attribute "session".
		request.setSession(httpRequest.getSession().getAttribute("session"));
		String getFile = request.getParameter("getFile");
		String info = "";
		// getFile takes precedence over id: when it is present only fileName is used, and an empty
		// fileName leaves info empty, so the reply body is empty.
		if (StringUtils.isNotEmpty(getFile)) {
			String fileName = request.getParameter("fileName");
			if (StringUtils.isNotEmpty(fileName)) {
				// 只读取流程配置目录之内的文件
				if (!FileOperate.isInsideFolder(PicServletUtil.getConfigFile(), fileName))
					throw new ServletException("fileName非法");
				info = PicServletUtil.printFile(fileName);
			}
		} else {

			if (StringUtils.isEmpty(id)) {
				// 如果id为空，则读paraInterfaceConfigure
				path = paraInterfaceConfigure;
				info = PicServletUtil.printFile(path);
			} else {
				String flowPath = PicServletUtil.getConfigFile();
				// Ids are compared ignoring case, so "READFLOW" also selects this branch.
				if ("readFlow".equalsIgnoreCase(id)) {
					// 如果id等于readFlow，则读取相对应的Flow,如果传入的参数unid(流程的ID)为空则抛出异常，否则
					// 读取该ID对应的流程
					if (StringUtils.isEmpty(request.getParameter("unid")))
						throw new ServletException("unid为空");
					// 首先验证是否存在ucap_flowlist.xml这个文件，如果存在，则说明有部分文件操作，否则全部为数据库操作
					String flowListPath = PicServletUtil.getFileFullPath(flowPath, "ucap_flowlist.xml");
					File flowList = new File(flowListPath);
					if (flowList.exists()) {
						// unid becomes part of a file name, so a value containing a slash, a
						// backslash or ".." is rejected before the path is built.
						if (!isSafeName(request.getParameter("unid")))
							throw new ServletException("unid非法");
						path = PicServletUtil.getFileFullPath(flowPath, request.getParameter("unid") + ".xml");
						info = PicServletUtil.printFile(path);
					} else {
						response.setContentType("text/html; charset=GBK");
						InterfaceDB dbUtil=new InterfaceDB();
						HashMap<String,Object> map=new HashMap<String,Object>();
						String belongToApp = request.getParameter("belongToApp");
						// InterfaceDB gets the request through the map under "request", so
						// attributes set on it before init travel with it.
						request.setAttribute("belongToApp",belongToApp);					
						map.put("request", request);
						dbUtil.init(map);
						info=PicServletUtil.getFlowConfig(dbUtil, request.getParameter("unid"));	
					}
				} else if ("readFlowAction".equalsIgnoreCase(id)) {
					path = PicServletUtil.getFileFullPath(flowPath, "ucap_flow_action_configure.xml");
					info = PicServletUtil.printFile(path);
				}else if("readAppList".equalsIgnoreCase(id)){
					AppManager am = new AppManager();
					// 定义返回的xml字符串
					StringBuilder xmlStr = new StringBuilder();					
					List<App> appList = null;
					try {
						// On failure the error is only printed and appList stays null, so the
						// reply is just <doc></doc>.
						appList = am.getAppBySession(request.getSession());
					} catch (Exception e) {
						System.out.println("PicServlet.java中，读取应用系统列表出错");
					}
					xmlStr.append("<doc>");
					  if(appList != null){
						  for(App app : appList){
							  // One element per app, e.g. <system name="A" id="1"/>.
							  xmlStr.append("<system name=\"").append(app.getName()).append("\" id=\"").append(app.getUnid()).append("\"/>");
						  }
					  }
					xmlStr.append("</doc>");
					
					info = xmlStr.toString();
				} else if ("readFlowList".equalsIgnoreCase(id)) {
					path = PicServletUtil.getFileFullPath(flowPath, "ucap_flowlist.xml");
					File flowList = new File(path);
					if (flowList.exists()) {
						info = PicServletUtil.printFile(path);
					} else {
						//从数据库读取数据						
						InterfaceDB dbUtil=new InterfaceDB();
						HashMap<String,Object> map=new HashMap<String,Object>();
						String belongToApp = request.getParameter("belongToApp");
						String belongToModule = request.getParameter("belongToModule");
						String punid = request.getParameter("punid");
						request.setAttribute("belongToApp",belongToApp);	
						request.setAttribute("belongToModule",belongToModule);
						Session session = request.getSession();
						map.put("request", request);
						dbUtil.init(map);
						FlowList fList = null;
						// With a punid, flows are looked up by app and punid only; otherwise by
						// app, narrowed by module when one is given, and by departments.
						if(StringUtils.isEmpty(punid)){
							String[] depts = null;
							// Departments filter only users whose status is not 1 and who have
							// departments; e.g. "d1,d2" becomes ["d1","d2"]. For status 1, depts
							// stays null.
							if(session.getUser().getUserStatus() !=1 && session.getUser().getDepts() != null){
								depts = session.getUser().getDepts().split(",");
							}
							if(StringUtils.isEmpty(belongToModule)){
								fList = FlowListFactory.getFlowListByApp(dbUtil,belongToApp,depts);
							}else{
								fList = FlowListFactory.getFlowListByAppAndModule(dbUtil,belongToApp,belongToModule,depts);
							}
						}else{
							fList = FlowListFactory.getFlowListByPunid(dbUtil,belongToApp,punid);
						}						
						info = fList.getXml();						
					}
				} else if ("readFlowRole".equalsIgnoreCase(id)) {
					path = PicServletUtil.getFileFullPath(flowPath, "ucap_flowRoleList.xml");
					info = PicServletUtil.printFile(path);
				} else if ("readDynamicRole".equalsIgnoreCase(id)) {
					path = PicServletUtil.getFileFullPath(flowPath, "ucap_dynamicRoleList.xml");
					info = PicServletUtil.printFile(path);
				} else if ("readFormsRelation".equalsIgnoreCase(id)) {
					path = PicServletUtil.getFileFullPath(flowPath, "formrelation"+File.separator+"form_relation.xml");
					info = PicServletUtil.printFile(path);
				} else if ("readItemsRelation".equalsIgnoreCase(id)) {

					String targetId = request.getParameter("targetFormId");
					String sourceId = request.getParameter("sourceFormId");
					// isSafeName accepts null, so a missing id passes this check.
					if (!isSafeName(targetId) || !isSafeName(sourceId))
						throw new ServletException("表单ID非法");
					// The two ids are joined with nothing between them, e.g. target A1 and source
					// B2 give formrelation/A1B2.xml.
					path = PicServletUtil.getFileFullPath(flowPath, "formrelation"+File.separator+targetId+sourceId+".xml");
					info = PicServletUtil.printFile(path);
				} else if ("deleteFlow".equalsIgnoreCase(id)) {
					File flowList = new File(PicServletUtil.getFileFullPath(flowPath,"ucap_flowlist.xml"));
					InterfaceDB dbUtil=new InterfaceDB();
					HashMap<String,Object> map=new HashMap<String,Object>();
					map.put("request", request);
					dbUtil.init(map);
					// The flow is loaded before its deletion so that its name is still available
					// for the log entry written afterwards.
					FlowCache fc = FlowCache.getInstance(dbUtil);
					String unid = request.getParameter("unid");
					Flow flow;
					try {
						flow = fc.getFlow(unid);
					} catch (RuntimeException e) {
						// a flow whose stored definition does not parse can still be deleted
						flow = new Flow();
					}
					if (flowList.exists()) {
						// 如果存在ucap_flowlist.xml,则通过文件删除
						info = PicServletUtil.deleteOperate(flowPath, request); 
					} else {
						// 否则通过删除数据库中的数据
						info = PicServletUtil.deleteOperateDb(request, dbUtil);
					}	
					// An empty isNew selects the delete wording in saveOperateLog.
					saveOperateLog(flow, "", request);
				} else {
					// 默认是用户保存的操作
					info = saveOperate(flowPath, request);
				}
			}
		}
		// Every branch replies as GBK text/html; a branch that sets no info sends an empty body.
		response.setContentType("text/html; charset=GBK");
		response.getWriter().write(info);
	}

	/**
	 * 保存操作
	 * 
	 * @param flowPath
	 * @param request
	 * @throws IOException
	 * @throws ServletException
	 */
	private static String saveOperate(String flowPath, UcapRequest request) throws IOException, ServletException {
		String info = "";
		// 取请求ID
		String id = request.getParameter("id");
		boolean results = false;
		// contentLength是浏览器提交的数据的字节数
		int contentLength = 0;
		contentLength = request.getContentLength();
		// Every save needs a body; only deleteItemsRelation may arrive without one. A length of
		// zero or less is rejected.
		if (contentLength <= 0 && !"deleteItemsRelation".equalsIgnoreCase(id)) {
			info = "文件内容为空！";
			throw new ServletException("文件内容为空！");
		}
		// 用这个创建文件或者目录
		String configPath = "";

		if ("saveFlow".equalsIgnoreCase(id)) {
			// 如果是保存流程，则首先获取流程的ID号
			String unid = request.getParameter("unid");
			if (StringUtils.isEmpty(unid)) {
				info = "请传入流程的unid！";
				throw new ServletException("请传入流程的unid");
			}
			// unid is used as a file name below, so path separators and ".." are refused.
			if (!isSafeName(unid)) {
				throw new ServletException("unid非法");
			}
			// 流程xml文件路径
			String flowXML = PicServletUtil.getFileFullPath(flowPath, unid+ ".xml");
			// Flow列表文件
			String flowListXML = PicServletUtil.getFileFullPath(flowPath, "ucap_flowlist.xml");
			File flowList = new File(flowListXML);
			// 是否另存为新版本
			String saveAsNewVersion = request.getParameter("saveAsNewVersion");
			// The body text is encoded as GBK bytes so that Flow can parse it from a stream.
			InputStream inputStream = new ByteArrayInputStream(request.getInputStream().getBytes("GBK"));
			Flow configFlow = new Flow(inputStream);
			//第一次创建为空值，或者另存为新版本都需要设置对应的创建时间
			if(StringUtils.isEmpty(configFlow.getCreateTime()) 
					||(saveAsNewVersion != null && saveAsNewVersion.equalsIgnoreCase("true"))){
				DateTime dt = new DateTime();
				configFlow.setCreateTime(dt.getNowTime());
			}			
			//用于日志保存的字符串，标识新建还是修改
			String isNew = "0";

			if (flowList.exists()) {		
				
				configFlow.setPunid(configFlow.getId());							
				XmlDAO xd = new XmlDAO();
				// The request body is replaced with the flow's regenerated XML and a gb2312
				// header, so later steps that take the request work from the updated content.
				request.setInputStream(xd.addXmlHeader(configFlow.getXml(),"gb2312"));
				// 确保流程文件所在目录存在
				File dir = new File(flowXML).getParentFile();
				if (dir != null && !dir.exists())
					dir.mkdirs();
				File flow = new File(flowXML);
				// 首先删除文件
				if (flow.exists()) {
					boolean result = flow.delete();
					if (!result) {
						info = flowXML + "更新失败";
						throw new ServletException(flowXML + "更新失败");
					}
					// 首先从文件中删除
					int returnValue = PicServletUtil.deleteByUnid(flowListXML, unid);
					if (returnValue == 0) {
						info = flowListXML + "更新失败";
						throw new ServletException(flowListXML + "更新失败");
					}
				} else {
					isNew = "1"; //设置为新建标识
				}
				PicServletUtil.writeFile(flow, request);
				// 修改flowlist Xml
				File flowlist = new File(flowListXML);
				// Both cases call updateByUnid; only the failure message differs, reporting an
				// update or a creation.
				if (flowlist.exists()) {
					// 对flowlist进行修改
					int returnValue = PicServletUtil.updateByUnid(flowListXML,unid);
					if (returnValue == 0) {
						info = flowListXML + "更新失败";
						throw new ServletException(flowListXML + "更新失败");
					}
				} else {
					// 对flowlist进行创建
					int returnValue = PicServletUtil.updateByUnid(flowListXML,unid);
					if (returnValue == 0) {
						info = flowListXML + "创建失败";
						throw new ServletException(flowListXML + "创建失败");
					}
				}
				// 重新加载该流程的缓存
				FlowCache flowCache = FlowCache.getInstance(null);
				flowCache.reload(unid);
			} else {
				// Missing app and module become empty strings before they are set as request
				// attributes.
				String belongToApp = configFlow.getBelongToApp();
				if(StringUtils.isEmpty(belongToApp)){
					belongToApp = ""; //默认为空
				}					
				String belongToModule = configFlow.getBelongToModule();
				if(StringUtils.isEmpty(belongToModule)){
					belongToModule = "";					
				}				
				InterfaceDB dbUtil=new InterfaceDB();
				HashMap<String,Object> map=new HashMap<String,Object>();
				request.setAttribute("belongToApp",belongToApp);	
				request.setAttribute("belongToModule",belongToModule);						
				map.put("request", request);
				dbUtil.init(map);
				FlowFieldContains filedContains = FlowFieldContains.getInstance(dbUtil);
				//如果有flow_punid,flow_create_time字段,并且flow_punid为空则需要设置
				if(filedContains.contains("flow_punid") && filedContains.contains("flow_create_time")
						&&StringUtils.isEmpty(configFlow.getPunid())){
					configFlow.setPunid(configFlow.getId());								
					configFlow.setFlowNo(PicServletUtil.getFlowVersion(configFlow.getPunid(),dbUtil));
				}
				
				// A save as a new version always fetches a fresh version number, even when one was
				// set just above.
				if(saveAsNewVersion != null && saveAsNewVersion.equalsIgnoreCase("true")){
					configFlow.setFlowNo(PicServletUtil.getFlowVersion(configFlow.getPunid(),dbUtil));
				}
				XmlDAO xd = new XmlDAO();
				request.setInputStream(xd.addXmlHeader(configFlow.getXml(),"gb2312"));
				String sql = PicServletUtil.getDeleteSql(unid);

				// getDeleteSql may return several statements joined by "~!@#"; they are split and
				// run together.
				int[] iCount = dbUtil.executeUpdate(sql.split("~!@#"));

				// Only the first statement's count is checked: if it removed no row, the save is
				// logged as new unless it was a save as a new version; otherwise isNew stays "0".
				if(iCount!=null&&iCount.length>0){
					int i = iCount[0];
					if (i< 1) {
						//如果是=true, 则是另存为新版本,否则是新建
						if(saveAsNewVersion != null && saveAsNewVersion.equalsIgnoreCase("true")){
							isNew = "0";
						}else{						
							isNew = "1";
						}						
					}
				}
				sql = PicServletUtil.getInsertSql(unid,configFlow,belongToApp,dbUtil);

				byte[] newContent = request.getInputStream().getBytes();
				// The regenerated XML is bound as a blob to parameter 1 of the insert, using the
				// default-charset bytes of the body and their length.
				dbUtil.executeBlob(sql,1,new ByteArrayInputStream(newContent),newContent.length);
				// The cache entry is reloaded after the insert so later reads see the saved flow.
				FlowCache flowCache = FlowCache.getInstance(dbUtil);
				flowCache.reload(unid);


			}
			//写入操作日志
			saveOperateLog(configFlow, isNew, request);
		} else if ("saveItemsRelation".equalsIgnoreCase(id)) {

			// 获取目标表单和源表单ID
			String targetFormId = request.getParameter("targetFormId");
			String sourceFormId = request.getParameter("sourceFormId");
			if (!isSafeName(targetFormId) || !isSafeName(sourceFormId)) {
				throw new ServletException("表单ID非法");
			}
			FormRelationFactory frf = new FormRelationFactory();
			// 生成表单关联对象
			FormsMaps fms = frf.produce(flowPath);
			// 判断是否存在
			boolean isExist = fms.isExist(targetFormId, sourceFormId);

			// 生成字段关联对象
			File fmsFile = new File(flowPath + File.separator + "formrelation" + File.separator + targetFormId + sourceFormId + ".xml");
			// The per-pair mapping file is overwritten with the body every time, whether or not
			// the pair is already listed.
			PicServletUtil.writeFile(fmsFile, request);

			// The index form_relation.xml is rewritten only for a new pair, with the form names
			// taken from the ItemsMap built after the mapping file is written.
			if (!isExist) {
				ItemsMap ism = frf.produce(flowPath, targetFormId, sourceFormId);
				FormsMap fm = new FormsMap();
				fm.setTargetFormId(targetFormId);
				fm.setSourceFormId(sourceFormId);
				fm.setTargetFormName(ism.getTargetFormName());
				fm.setSourceFormName(ism.getSourceFormName());
				fms.addFormsMap(fm);
				FileOperate fo = new FileOperate(flowPath + File.separator + "formrelation" + File.separator + "form_relation.xml");
				fo.writeFile("<?xml version=\"1.0\" encoding=\"GBK\"?>" + fms.getXml());
			}

		} else if ("deleteItemsRelation".equalsIgnoreCase(id)) {

			String targetFormId = request.getParameter("targetFormId");
			String sourceFormId = request.getParameter("sourceFormId");
			if (!isSafeName(targetFormId) || !isSafeName(sourceFormId)) {
				throw new ServletException("表单ID非法");
			}

			FormRelationFactory frf = new FormRelationFactory();
			// 生成表单关联对象
			FormsMaps fms = frf.produce(flowPath);
			// 判断是否存在
			boolean isExist = fms.isExist(targetFormId, sourceFormId);

			// 删除
			if (isExist) {
				fms.removeFormsMap(targetFormId, sourceFormId);
				FileOperate fo = new FileOperate(flowPath + File.separator + "formrelation" + File.separator + "form_relation.xml");
				fo.writeFile("<?xml version=\"1.0\" encoding=\"GBK\"?>" + fms.getXml());
			}

			// 删除文件
			File fmsFile = new File(flowPath + File.separator + "formrelation" + File.separator + targetFormId + sourceFormId + ".xml");
			// The mapping file is deleted even when the pair was not listed in the index.
			fmsFile.delete();
		} else {
			// savePara writes the parameter interface file; the role and action ids write fixed
			// files in the flow folder after pathFilter.
			if ("savePara".equalsIgnoreCase(id)) {

				// 如果是保存Para，则保存参数
				configPath = PicServletUtil.getUcapParaInterfaceConfigure();
			} else if ("saveFlowRole".equalsIgnoreCase(id)) {
				try {
					// If pathFilter throws, its message is kept in info and the unfiltered
					// flowPath is used.
					flowPath = PicServletUtil.pathFilter(flowPath);
				} catch (Exception e) {
					info = e.getMessage();
				}
				configPath = PicServletUtil.getFileFullPath(flowPath, "ucap_flowRoleList.xml");
			} else if ("saveDynamicRole".equalsIgnoreCase(id)) {
				try {
					flowPath = PicServletUtil.pathFilter(flowPath);
				} catch (Exception e) {
					info = e.getMessage();
				}
				configPath = PicServletUtil.getFileFullPath(flowPath, "ucap_dynamicRoleList.xml");
			} else if ("saveFlowAction".equalsIgnoreCase(id)) {
				try {
					flowPath = PicServletUtil.pathFilter(flowPath);
				} catch (Exception e) {
					info = e.getMessage();
				}
				configPath = PicServletUtil.getFileFullPath(flowPath, "ucap_flow_action_configure.xml");
			}

			// 通过获取的配置信息的路径名创建文件
			File config = new File(configPath);
			// 首先删除文件
			if (config.exists()) {
				// The old file is deleted before writing; a failed delete aborts the save with an
				// exception.
				boolean result = config.delete();
				if (!result) {
					info = configPath + "更新失败";
					throw new ServletException(configPath + "更新失败");
				}
			}
			// 向文件中写入信息
			PicServletUtil.writeFile(config, request);
		}
		// Reaching this line means nothing was thrown, so the result XML reports success, with
		// info as its message.
		results = true;
		return PicServletUtil.getResultXml(results, info);
	}

	/**
	 * 传入post方式与get方式相同
	 */
	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			IOException {
		doGet(request, response);
	}

	/**
	 * 判断名称中是否不含路径分隔符及上级目录
	 */
	private static boolean isSafeName(String name) {
		// e.g. "abc" and "a.b" pass, while "../x", "a/b", "a\b" and "a..b" fail; null also passes.
		return name == null || (name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf("..") < 0);
	}

	
	/**
	 * Writes one designer log entry for a flow save or delete and returns {1} on success, or {0}
	 * when the local save throws ManageException. An isNew of "1" logs a creation, "0" a
	 * modification and any other value a deletion, each message naming the flow. The entry is sent
	 * to the web service when that is enabled, and stored in the platform database only when local
	 * saving is on; otherwise {1} is returned at once.
	 */
	private static int[] saveOperateLog(Flow configFlow, String isNew, UcapRequest request) {
		String operResult = request.getInputStream();
		String unid = request.getParameter("unid");		
		String operObject ="流程设计器";
		String operName = "修改";
		if("1".equalsIgnoreCase(isNew)){
			operName = "新建";
			operResult = "新建流程 -->"+ configFlow.getName();
		}else if("0".equalsIgnoreCase(isNew)){			
			operName = "修改";
			operResult = "修改流程 -->"+ configFlow.getName();
		}else{			
			operName = "删除";
			operResult = "删除流程 -->"+ configFlow.getName();
		}
		Session session = request.getSession(); 
		OperateLog ol =  OperateLogWrapper.genOperateLog(session, operObject, operName, operResult, unid, "1");
		if(LogServiceWrapper.isSaveByWebservice()){
			AuditClient.saveOperateLogByWebservice("1", ol);
		}
		if(!LogServiceWrapper.isSaveLocal()){
			return new int[]{1};
		}
		int result[] = new int[1];
		JdbcTemplate jt = JDBCTool.getPlatformDBTool(); 
		try {

			jt.open();
			OperateLogManager om = new OperateLogManager(jt);
			om.doSave(ol);
			result[0] = 1;	
		} catch (ManageException e) {
			e.printStackTrace();
			return result;

		}finally{
			// The connection is closed on both success and failure.
			jt.close();
		}	
		
		return result;

	}

}
