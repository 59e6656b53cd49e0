/*
 * Receives browser file uploads and answers the follow-up requests around them: progress polling,
 * cancelling, deleting a stored upload folder and finding a stored file's address. doPost routes
 * each request. A multipart body goes to one of four upload paths: a single file kept under
 * upload/<punid> in the web root, a style logo, an update package written inside a given folder,
 * or attachments saved to disk or the database and recorded through AttrManager or AttrCfgManager.
 * Every upload path first stores a fresh FileUploadStatus in BeanControler, keyed by the client's
 * remote address. FileUploadListener and the item loops update that bean, and a separate cancel
 * request sets a flag on it that the loops check before each item.
 */
package com.pelnetro.ucap.ajaxupload;

import com.pelnetro.ucap.attachment.Attr;
import com.pelnetro.ucap.attachment.AttrCfg;
import com.pelnetro.ucap.attachment.AttrCfgManager;
import com.pelnetro.ucap.attachment.AttrManager;
import com.pelnetro.ucap.attachment.FileManager;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.platform.cache.composeform.ComposeForm;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.formshow.FormShow;
import com.pelnetro.ucap.platform.cache.style.Style;
import com.pelnetro.ucap.platform.message.MessageResult;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.GlobalResource;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.Escape;
import com.pelnetro.ucap.util.FileOperate;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.util.UcapRequestWebManager;
import com.pelnetro.ucap.web.login.LoginActionWrapper;
import com.pelnetro.ucap.web.login.LoginResult;
import com.pelnetro.ucap.workflow.UcapWorkFlow;
import com.pelnetro.ucap.workflow.bean.flow.FlowNode;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.lang.StringUtils;

public class BackGroundService extends HttpServlet implements Servlet {

	private static final long serialVersionUID = -992397430743204365L;

	/**
	 * Appended to the context path in initStatusBean to give the status bean's base directory;
	 * e.g. context "/app" gives "/app/upload".
	 */
	public static final String UPLOAD_DIR = "/upload";

	/**
	 * Folder name under the web root that holds one subfolder per punid; upload, getFileName and
	 * deleteFile all build the same <root>/upload/<punid> path from it.
	 */
	public static final String ATT_DIR = "upload";

	public static final String DEFAULT_UPLOAD_FAILURE_URL = "../../plus/result.jsp";

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// GET is handled exactly like POST, so status, cancel, delete and lookup queries work with
		// either method.
		doPost(request, response);
	}
	
	/**
	 * 截取文件名
	 * @param str
	 * @return
	 */
	private String takeOutFileName(String str){
		// Keeps only the text after the last separator of the server's platform; pos > 0 leaves a
		// name whose only separator is at index 0 unchanged. On a Linux server a Windows client
		// path such as "C:\docs\a.pdf" passes through whole, which is why processFileUpload splits
		// again afterwards.
		int pos = str.lastIndexOf(File.separator);
		if (pos>0){
			str = str.substring(pos + 1);
		}
		return str;
	}

	public static FileUploadStatus getStatusBean(HttpServletRequest request) {
		// Status is keyed only by remote address, so two uploads from one address share and
		// overwrite one bean. Only responseStatusQuery and processCancelFileUpload test for null;
		// the other callers rely on initStatusBean having been saved first.
		BeanControler beanCtrl = BeanControler.getInstance();
		return beanCtrl.getUploadStatus(request.getRemoteAddr());
	}
	
	public static void saveStatusBean(HttpServletRequest request,	FileUploadStatus statusBean) {
		// The address is stamped here so the bean is stored under the same key that getStatusBean
		// reads.
		statusBean.setUploadAddr(request.getRemoteAddr());
		BeanControler beanCtrl = BeanControler.getInstance();
		beanCtrl.setUploadStatus(statusBean);
	}

	private void deleteUploadedFile(HttpServletRequest request, List<File> savedFiles) {
		FileUploadStatus satusBean = getStatusBean(request);
		// A null list is accepted by the loop condition, which the fixed-path upload methods use
		// because they do not track written files.
		for (int i = 0; savedFiles != null && i < savedFiles.size(); i++) {
			savedFiles.get(i).delete();
		}
		satusBean.getUploadFileUrlList().clear();
		satusBean.setStatus("删除已上传的文件");
		saveStatusBean(request, satusBean);
	}

	private void uploadExceptionHandle(HttpServletRequest request,String errMsg, List<File> savedFiles) throws ServletException, IOException {
		// Deletion comes first because it sets its own status text; the error message written
		// afterwards is what a status poll then shows.
		deleteUploadedFile(request, savedFiles);

		FileUploadStatus satusBean = getStatusBean(request);
		satusBean.setStatus(errMsg);
		saveStatusBean(request, satusBean);
	}

	private FileUploadStatus initStatusBean(HttpServletRequest request) {
		FileUploadStatus satusBean = new FileUploadStatus();
		satusBean.setStatus("正在准备处理");
		// Total size comes from the Content-Length header, which the Servlet API reports as -1
		// when unknown.
		satusBean.setUploadTotalSize(request.getContentLength());
		satusBean.setProcessStartTime(System.currentTimeMillis());
		satusBean.setBaseDir(new StringBuilder(String.valueOf(request.getContextPath())).append(UPLOAD_DIR).toString());
		return satusBean;
	}

	/**
	 * Synchronized on the servlet instance, so only one attachment upload runs at a time; the
	 * other upload methods are not synchronized. Without a "session" attribute it logs in with the
	 * user and pwd parameters and stores that session before reading the user. It writes no
	 * response body; the outcome reaches the client only through the status bean that uploadStatus
	 * queries read.
	 */
	private synchronized void processFileUpload(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Session session = (Session)request.getSession().getAttribute("session");
		if(session==null){
			//登录
			UcapRequest us_ucapRequest = UcapRequestWebManager.requestToUcap(request);
			String user = request.getParameter("user");
			String pwd  = request.getParameter("pwd");
			LoginResult loginResult = LoginActionWrapper.verifyUserNoEncrypt(us_ucapRequest, response, user, pwd, "");
			request.getSession().setAttribute("session", loginResult.getSession());
			session = (Session)request.getSession().getAttribute("session");
		}
		// doPost set this to utf-8 before dispatch, so multipart header file names are decoded as
		// UTF-8.
		String encoding = request.getCharacterEncoding();
		String docType = request.getParameter("docType");
		String punid = request.getParameter("punid");
		String captions = request.getParameter("captions");
		String splitStr = request.getParameter("split");
		String appUnid = request.getParameter("appUnid");
		
		String creator;
		creator = session.getUser().getUnid();
		
		String belongToNode = "";
		String belongToNodename ="";
		String docId = request.getParameter("docId");
		String instanceUnid = request.getParameter("instanceUnid");
		// 根据formId 查找moudleUnid
		String formType = request.getParameter("formType");
		String formId = request.getParameter("formId");
		
		if(StringUtils.isEmpty(splitStr)){
			splitStr = ",";
		}
		
		String types = request.getParameter("types");
		
		// Captions and types are matched to files by position, and String.split treats splitStr as
		// a regular expression; e.g. captions "a,b" with the default "," give ["a","b"] for the
		// first and second chosen file.
		captions = captions == null ? "" : Escape.unescape(captions);
		String [] caption = captions.split(splitStr);
		
		types = types == null ? "" : Escape.unescape(types);
		String [] s_type = types.split(splitStr);
				
		// 创建磁盘文件项目工厂
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// 10240 * 1000 = 10,240,000 bytes; smaller items stay in memory, larger ones spill into
		// the temp repository set below.
		factory.setSizeThreshold(10240 * 1000);
		
		String attrPath ="";
		String isSaveDb = null;
		List<Attr> listAttr = null;
		List<AttrCfg> listAttrCfg = null;
		// docType "0" selects ordinary attachments (Attr) whose path and DB flag come from the
		// global app data when appUnid is given, else from the session app; any other docType
		// selects config attachments (AttrCfg). Exactly one of listAttr and listAttrCfg becomes
		// non-null, and that choice decides which record type and manager are used later.
		if ("0".equals(docType)) {
			if (StringUtils.isNotEmpty(appUnid)) {
				GlobalResource globalApp = GlobalUtils.getApp(session.getRequest());
				if (globalApp != null) {
					attrPath = globalApp.getData(appUnid, "app_attr_path");
					isSaveDb = globalApp.getData(appUnid, "app_attr_is_save_db");
				}
			} else {
				attrPath = session.getApp().getAttrPath();
				isSaveDb = session.getApp().getAttrIsSaveDb();
			}
			listAttr = new ArrayList<Attr>();
		} else {
			attrPath = session.getApp().getAttrConfigPath();
			isSaveDb = session.getApp().getAttrCfgIsSaveDb();
			listAttrCfg = new ArrayList<AttrCfg>();
		}
		
		//无配置路径则采用默认路径
		if(StringUtils.isEmpty(attrPath)){
			// With no configured path, files go to WEB-INF/lwupload.
			attrPath = com.pelnetro.ucap.util.EnvironmentUtil.getInstance().getWebInfPath()+FileManager.FILESEQ+"lwupload";
		}
		
		// The temp folder is derived before the module subfolder is added, so all modules share
		// one temp folder.
		String tempPath = attrPath + FileManager.FILESEQ + "temp";
		
		// 用formId定位module位置
		String moudleUnid = getModulePathByFormId(formType, formId);
		// The trailing separator lets moudleUnid prefix the stored record file name (moudleUnid +
		// fileName); it stays "" when no module is found.
		if (StringUtils.isNotEmpty(moudleUnid)) {
			attrPath = attrPath + FileManager.FILESEQ + moudleUnid; 
			moudleUnid = moudleUnid + FileManager.FILESEQ;
		} 
		
		File tempPathFile = new File(tempPath);
		if (!tempPathFile.exists()) {
			tempPathFile.mkdirs();
		}
		
		// 设置临时目录
		factory.setRepository(tempPathFile);
		// 创建一个新的文件上传处理程序
		ServletFileUpload upload = new ServletFileUpload(factory);
		upload.setHeaderEncoding(encoding);
		// 设置最大上传大小
		String fileSizeMax = session.getApp().getAttrFileSizeMax(); 
		long fileMax = 10240;
		// StringUtils.isNumeric returns true for an empty string, so the isNotEmpty check is also
		// needed before parsing. The value is in megabytes: "20" gives 20 * 1024 * 1024 =
		// 20,971,520 bytes; the fallback is 10240 MB.
		if(StringUtils.isNumeric(fileSizeMax) && StringUtils.isNotEmpty(fileSizeMax)){
			fileMax = Long.parseLong(fileSizeMax);
		}
		//单个文件不允许超过这个大小		
		upload.setFileSizeMax(fileMax * 1024 * 1024);
		String sizeMax = session.getApp().getAttrSizeMax(); 
		long lSizeMax = 10240;
		if(StringUtils.isNumeric(sizeMax) && StringUtils.isNotEmpty(sizeMax)){
			lSizeMax = Long.parseLong(sizeMax);
		}
		//整个request的最大值,请求时的所有东西不允许超过这个大小    		
		upload.setSizeMax(lSizeMax * 1024 * 1024); 
		
		// 定义监听器来得到上传进度
		upload.setProgressListener(new FileUploadListener(request));
		// 初始化上传状态
		saveStatusBean(request, initStatusBean(request));
	
		String forwardURL = "";
		UNIDGenerate ug = new UNIDGenerate();
		List<File> savedFiles = new ArrayList<File>();
		try {
			@SuppressWarnings("unchecked")
			// 解析请求以得到表单项目的所有内容
			List items = upload.parseRequest(request);	
			for(int i=0;i<items.size();i++){
				FileItem item = (FileItem) items.get(i);
				if (item.isFormField()){
					forwardURL = item.getString();
					break;
				}
			}

			// count advances only for non-empty file parts, so the n-th chosen file takes the n-th
			// caption and type; missing entries become "".
			int count = 0;
			for (int i=0;i<items.size();i++) {
				FileItem item = (FileItem) items.get(i);
				// The cancel flag is set by a separate cancelUpload request and checked before
				// each item; on cancel, the files written so far are deleted and the remaining
				// items are skipped.
				if (getStatusBean(request).getCancel() == true) {
					deleteUploadedFile(request, savedFiles);
					break;
				}
				if (!item.isFormField()) {// 忽略表单内的其它普通字段
					if (item.getName().length() > 0) {// 忽略未选择文件的file表单
						String fileName = takeOutFileName(item.getName());// 避免上传IE全路径，截取文件名
						if(fileName.indexOf("/")>-1||fileName.indexOf("\\")>-1){      // 如果截取的是全路径根据路径分隔符截取文件名
							// Second cut on both "/" and "\" regardless of server platform;
							// "C:\docs\a.pdf" becomes "a.pdf".
							fileName = fileName.split("/|\\\\")[fileName.split("/|\\\\").length-1];
						}
						
						// Each file gets a new unid. The stored name is the unid plus the text
						// from the last dot, so "a.tar.gz" becomes unid + ".gz", while ".bashrc"
						// (dot at index 0) is stored as the bare unid.
						String unid = ug.getUnid();
						String isDocSave = request.getParameter("isDocSave");
						String newFileName = null;
						if (fileName != null && fileName.lastIndexOf(".") > 0){
							String suffixString = fileName.substring(fileName.lastIndexOf("."));
							newFileName = unid + suffixString;
							
						}else{
							newFileName = unid;
						}
						
						// 如果为非数据库存储，则存储到本地磁盘
						if (StringUtils.isEmpty(isSaveDb) || "0".equals(isSaveDb)) {     // 0为不存数据库，1为存数据库
							File uploadedFile = new File(attrPath + File.separator + newFileName);
							//如果文件父目录不存在则新建
							if (!uploadedFile.getParentFile().exists()) {
								uploadedFile.getParentFile().mkdirs();
							}
							item.write(uploadedFile);
							// Only files written to disk are tracked, so failure and cancel
							// handling can delete exactly those.
							savedFiles.add(uploadedFile);
						}
						
						FileUploadStatus satusBean = getStatusBean(request);
						// The status list receives the original file name, not the unid-based
						// stored name.
						satusBean.getUploadFileUrlList().add(fileName);
						saveStatusBean(request, satusBean);

						
						/*时间间隔*/
						Thread.sleep(500);
						
						//进行附件日志记录
						if(listAttr != null){
							Attr attr = new Attr();
							attr.setCaption(count < caption.length ? caption[count] : "");
							// The record keeps the module-relative original name; the link to the
							// file on disk is the unid, which matches the stored name minus its
							// extension.
							attr.setFileName(moudleUnid+fileName);
							attr.setPunid(punid);
							attr.setSize(item.getSize() + "");
							attr.setType(count < s_type.length ? s_type[count] : "");
							attr.setBelongToApp(appUnid);
							attr.setUnid(unid);
							attr.setCreator(creator);		
							// The current workflow node is looked up per file only when
							// instanceUnid is given; belongToNode and belongToNodename are
							// declared outside the loop and keep their last values.
							if(StringUtils.isNotEmpty(instanceUnid)){
								UcapRequest ucapRequest = UcapRequestWebManager.requestToUcap(request);
								Map map = new HashMap();
								map.put("request", ucapRequest);
								UcapWorkFlow ucWorkFlow = new UcapWorkFlow(map);
								FlowNode node = ucWorkFlow.getCurNodeApi(docId,instanceUnid);
								belongToNode = node.getId();
								belongToNodename = node.getName();
							}
							attr.setBelongToNode(belongToNode);
							attr.setBelongToNodename(belongToNodename);
							attr.setIsdocsave(isDocSave);
							
							if ("1".equals(isSaveDb)) {
								attr.setContents(item.getInputStream());
							}
							
							listAttr.add(attr);
						}else if(listAttrCfg != null){
							AttrCfg attr = new AttrCfg();
							attr.setCfgCaption(count < caption.length ? caption[count] : "");
							attr.setCfgFileName(moudleUnid+fileName);
							attr.setCfgPunid(punid);
							attr.setCfgSize(item.getSize() + "");
							attr.setCfgType(count < s_type.length ? s_type[count] : "");
							attr.setCfgBelongToApp(appUnid);
							attr.setCfgUnid(unid);
							attr.setCfgIsdocsave(isDocSave);
							
							if ("1".equals(isSaveDb)) {
								attr.setCfgContents(item.getInputStream());
							}
							
							listAttrCfg.add(attr);
						}
						count++;
					}
				}
			}
			
			// Records are inserted in one batch after all items are processed; the blob method is
			// chosen when contents were attached ("1"). Unlike AttrManager, the AttrCfgManager
			// insert receives no appUnid.
			if(listAttr != null){
				AttrManager am =new AttrManager();
				if ("1".equals(isSaveDb)) {
					am.doInsertByBlob(listAttr, session,appUnid);
				} else {
					am.doInsertByList(listAttr, session,appUnid);
				}
			}else if(listAttrCfg != null){
				AttrCfgManager am =new AttrCfgManager();
				if ("1".equals(isSaveDb)) {
					am.doInsertByBlob(listAttrCfg, session);
				} else {
					am.doInsertByList(listAttrCfg, session);
				}
			}
		} catch (FileUploadException e) {
			uploadExceptionHandle(request, "上传文件时发生错误:" + e.getMessage(), savedFiles);
			e.printStackTrace();
		}catch (Exception e) {
			uploadExceptionHandle(request, "保存上传文件时发生错误:" + e.getMessage(), savedFiles); 
			e.printStackTrace();
		}
	}
	
	/**
	 * 返回上传状态
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private void responseStatusQuery(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		response.setContentType("text/xml");
		response.setHeader("Cache-Control", "no-cache");
		FileUploadStatus satusBean = getStatusBean(request);
		/** 服务器编码*/
		response.setCharacterEncoding("UTF-8");
		
		// The body is the literal false when no bean exists for this address; otherwise it is the
		// bean's JSON.
		if(satusBean == null){
			response.getWriter().write("false");
		}else{
			response.getWriter().write(satusBean.toJSon());
		}
	}

	private void processCancelFileUpload(HttpServletRequest request,HttpServletResponse response) throws IOException {
		FileUploadStatus satusBean = getStatusBean(request);
		// The flag is stored on the bean shared by address, so an upload loop running in another
		// request sees it at its next item; the reply is the current status.
		if(satusBean != null){
			satusBean.setCancel(true);
			saveStatusBean(request, satusBean);
		}
		responseStatusQuery(request, response);
	}

	/**
	 * 执行上传的动作
	 */
	protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		// 设置请求和相应的编码为utf-8
		request.setCharacterEncoding("utf-8");
		response.setCharacterEncoding("utf-8");
		// 判断请求是否包含二进制数据

		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		// Multipart branches are exclusive and tested in the order upload, logoName,
		// upgradeFileName, then attachments. These getParameter calls happen before the body is
		// parsed, so their values are read from the query string.
		if(isMultipart){
			if(StringUtils.isNotEmpty(request.getParameter("upload"))){
				upload(request, response);
			}else if (StringUtils.isNotEmpty(request.getParameter("logoName"))) {//上传LOGO
				uploadLogo(request,response);
			}else if(StringUtils.isNotEmpty(request.getParameter("upgradeFileName"))){
				String fileName = request.getParameter("upgradeFileName");
				
				// Both the package name and the target folder arrive escaped. The folder is
				// created before the name is checked.
				fileName = Escape.unescape(fileName);
				String upgradePath = request.getParameter("upgradePath");
				upgradePath = Escape.unescape(upgradePath);
				File path  = new File(upgradePath);
				if(!path.exists()){
					path.mkdirs();
				}
				// 将 \ 转换成系统路径分隔符
				String upgradeFileName = fileName.replace("\\", File.separator);
				// 更新包只能写入所给的更新目录之内
				if (!FileOperate.isInsideFolder(upgradePath, upgradeFileName)) {
					throw new ServletException("upgradeFileName非法");
				}
				upload(request, response,upgradeFileName);
			}else{
				processFileUpload(request, response);
			}
		}else{
			// The non-multipart checks are independent ifs, so one request carrying several of
			// these parameters runs each handler in turn, all writing to the same response.
			if (request.getParameter("uploadStatus") != null){// 显示上传进度
				responseStatusQuery(request, response);
			}
			if (request.getParameter("cancelUpload") != null){// 取消文件上传
				processCancelFileUpload(request, response);
			}
			if(request.getParameter("delete") != null){// 删除文件
				deleteFile(request,response);
			}
			if(request.getParameter("getFileName")  != null){ //获取跟punid关联的文件名称
				getFileName(request,response);
			}
		}
	}

	/**
	 * 上传LOGO。
	 */
	private void uploadLogo(HttpServletRequest request,HttpServletResponse response)	throws ServletException, IOException {
		String logoName = request.getParameter("logoName");
		// The name is URL-decoded and FilenameUtils.getName then drops any directory part, so
		// "x/../logo.png" becomes "logo.png". It is written to <web root>/<style
		// path>/ucapimages/<name>, which needs a session attribute with a style.
		logoName = FilenameUtils.getName(URLDecoder.decode(logoName,"utf-8"));
		Session ucapSession = (Session)request.getSession().getAttribute("session");
		Style style = ucapSession.getStyle();
		
		String uploadedFilePath = getServletContext().getRealPath("/") + File.separator+style.getPath()+File.separator+"ucapimages"+File.separator+logoName;
		upload(request,response,uploadedFilePath);

	}
	
	private void getFileName(HttpServletRequest request,
			HttpServletResponse response) {
		String fileAddress="";
		String punid = request.getParameter("punid");
		if(StringUtils.isNotEmpty(punid)){
			// Looks in <web root>/upload/<punid> for names beginning with punid, which matches the
			// punid + extension names written by upload. File.list gives no fixed order, so with
			// several matches the one returned is arbitrary.
			File uploadDir = new File(getServletContext().getRealPath("/") + File.separator + ATT_DIR + File.separator + punid);
			if(uploadDir.isDirectory()){
				FilenameFilter filter = FileFilterUtils.prefixFileFilter(punid);
				String[] files = uploadDir.list(filter);
				if(files != null && files.length > 0){
					// The address is context-relative and joined with File.separator; on a miss,
					// fileAddress stays "" and that empty string is printed.
					fileAddress = request.getContextPath() + File.separator + ATT_DIR + File.separator + punid + File.separator + files[0];
				}
			}
		}
		JsonUtil.printJSONString(response, fileAddress);
	}

	private void deleteFile(HttpServletRequest request, HttpServletResponse response) {
		String result="false";
		String punid = request.getParameter("punid");
		// The web root plus a separator is passed because the static deleteFile appends ATT_DIR
		// directly to attrPath.
		String attrPath = this.getServletContext().getRealPath("/") + File.separator;
		result =deleteFile(attrPath, punid);
		JsonUtil.printJSONString(response, result);
	}

	/**
	 * 删除上传文件
	 * @param attrPath
	 * @param punid
	 */
	public static String deleteFile(String attrPath,String punid){
		String result="false";
		 // Gives "true" when the folder is removed or was already absent. It gives "false" for an
		 // empty or rejected punid, or when deleteDirectory throws IOException.
		 if(StringUtils.isNotEmpty(punid) && isSafePunid(punid)){
			File file = new File(attrPath + ATT_DIR + File.separator +punid);
			try {
				if(file.exists()){
					FileUtils.deleteDirectory(file);
					result="true";
				}else{
					result = "true";
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
		 }
		 return result;
	}

	private static boolean isSafePunid(String punid){
		// Rejects any punid containing "/", "\" or "..", so the upload/<punid> path built from it
		// cannot name another folder.
		return punid.indexOf("/") < 0 && punid.indexOf("\\") < 0 && punid.indexOf("..") < 0;
	}

	/**
	 * Keeps one file per punid, stored as punid + extension in <web root>/upload/<punid>. The
	 * response is the file's context-relative address, the JSON of a failed MessageResult, or
	 * "false" when punid is rejected or no file part was written. The per-file fallback here is
	 * 1024 MB, not the 10240 MB used in processFileUpload.
	 */
	private void upload(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String result="false";
		Session session = (Session)request.getSession().getAttribute("session");
		String punid = request.getParameter("punid");
		
		if (StringUtils.isNotEmpty(punid) && isSafePunid(punid)) {
			// 创建磁盘文件项目工厂
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(10240 * 1000);
			String tempPath = com.pelnetro.ucap.util.EnvironmentUtil.getInstance().getWebInfPath() + FileManager.FILESEQ + "lwupload"+ FileManager.FILESEQ + "temp";
			File tempPathFile = new File(tempPath);
			if (!tempPathFile.exists()) {
				tempPathFile.mkdirs();
			}
			// 设置临时目录
			factory.setRepository(tempPathFile);
			// 创建一个新的文件上传处理程序
			ServletFileUpload upload = new ServletFileUpload(factory);
			
			// 设置最大上传大小
			String fileSizeMax = session.getApp().getAttrFileSizeMax(); 
			long fileMax = 1024;
			if(StringUtils.isNumeric(fileSizeMax) && StringUtils.isNotEmpty(fileSizeMax)){
				fileMax = Long.parseLong(fileSizeMax);
			}
			//单个文件的最大值		
			upload.setFileSizeMax(fileMax * 1024 * 1024);
			String sizeMax = session.getApp().getAttrSizeMax(); 
			long lSizeMax = 10240;
			if(StringUtils.isNumeric(sizeMax) && StringUtils.isNotEmpty(sizeMax)){
				lSizeMax = Long.parseLong(sizeMax);
			}
			 //整个request的最大值  
			upload.setSizeMax(lSizeMax * 1024 * 1024); 
			// 定义监听器来得到上传进度
			upload.setProgressListener(new FileUploadListener(request));

			// 初始化上传状态
			saveStatusBean(request, initStatusBean(request));
			MessageResult mr = new MessageResult();
			
			try {
				// 解析请求以得到表单项目的所有内容
				@SuppressWarnings("rawtypes")
				List items = upload.parseRequest(request);	
				for (int i=0;i<items.size();i++) {
					FileItem item = (FileItem) items.get(i);
					
					//进行附件大小、类型校验
					mr = checkFileAvailability(item, request);
					if(!mr.isFlag()){
						break;
					}
					
					if (getStatusBean(request).getCancel()) {
						deleteUploadedFile(request, null);
						break;
					}
					
					if (!item.isFormField()) {// 忽略表单内的其它普通字段
						if (item.getName().length() > 0) {// 忽略未选择文件的file表单
							String fileName = takeOutFileName(item.getName());// 避免上传IE全路径，截取文件名
							String newFileName =null;
							if(StringUtils.isNotEmpty(fileName) && fileName.lastIndexOf(".") > 0){
								String suffixString = fileName.substring(fileName.lastIndexOf("."));
								newFileName = punid + suffixString;
							}else{
								newFileName = punid;
							}
							
							String attrPath = getServletContext().getRealPath("/") + File.separator + ATT_DIR + File.separator + punid;
							String uploadedFilePath = attrPath + File.separator + newFileName;
							File uploadedFile = new File(uploadedFilePath);
							// Deleting the whole punid folder before writing removes any earlier
							// upload, so getFileName then finds only this file.
							FileUtils.deleteDirectory(uploadedFile.getParentFile());   //创建文件夹时先删除原文件夹
							if (!uploadedFile.getParentFile().exists()) {
								uploadedFile.getParentFile().mkdirs();
							}
							item.write(uploadedFile);
							// Overwritten for each file written, so with several file parts the
							// response names the last one.
							result = request.getContextPath() + File.separator + ATT_DIR + File.separator + punid + File.separator + newFileName;
						}
					}
				}
				
				
			} catch(FileUploadBase.FileSizeLimitExceededException e){
				mr.setMessageResult(false, 4, "上传的文件大小不允许超过"+fileSizeMax +"M，请重新上传！");
			} catch(FileUploadBase.SizeLimitExceededException e){
				mr.setMessageResult(false, 5, "整个request的最大值不允许超过"+sizeMax +"M，请重新上传！");
			} catch (FileUploadException e) {
				mr.setMessageResult(false, 4, "上传文件时发生错误:" + e.getMessage());
			} catch (Exception e) {
				mr.setMessageResult(false, 4, "保存上传文件时发生错误:" + e.getMessage());
			}
			
			// A failed result replaces the body with its JSON; otherwise the body is the last
			// written address or "false".
			if(!mr.isFlag()){
				JSONObject json = JSONObject.fromObject(mr);
				result = json.toString();
			}
			
		}
		response.setContentType("text/html; charset=utf-8");
		response.getWriter().write(result);
	}
	
	
	/**
	 * 上传文件到指定路径
	 * @param request
	 * @param response
	 * @param uploadPath
	 * @throws ServletException
	 * @throws IOException
	 */
	public void upload(HttpServletRequest request, HttpServletResponse response,String uploadPath) throws ServletException, IOException {
		Session session = (Session)request.getSession().getAttribute("session");
		// 创建磁盘文件项目工厂
		DiskFileItemFactory factory = new DiskFileItemFactory();
		factory.setSizeThreshold(10240 * 1000);
		String tempPath = com.pelnetro.ucap.util.EnvironmentUtil.getInstance().getWebInfPath() + FileManager.FILESEQ + "lwupload"+ FileManager.FILESEQ + "temp";
		File tempPathFile = new File(tempPath);
		if (!tempPathFile.exists()) {
			tempPathFile.mkdirs();
		}
		// 设置临时目录
		factory.setRepository(tempPathFile);
		// 创建一个新的文件上传处理程序
		ServletFileUpload upload = new ServletFileUpload(factory);
		
		// 设置最大上传大小
		String fileSizeMax = session.getApp().getAttrFileSizeMax(); 
		long fileMax = 1024;
		if(StringUtils.isNumeric(fileSizeMax) && StringUtils.isNotEmpty(fileSizeMax)){
			fileMax = Long.parseLong(fileSizeMax);
		}
		//单个文件的最大值		
		 upload.setFileSizeMax(fileMax * 1024 * 1024);
		String sizeMax = session.getApp().getAttrSizeMax(); 
		long lSizeMax = 10240;
		if(StringUtils.isNumeric(sizeMax) && StringUtils.isNotEmpty(sizeMax)){
			lSizeMax = Long.parseLong(sizeMax);
		}
		//整个request的最大值  
		upload.setSizeMax(lSizeMax * 1024 * 1024); 
		// 定义监听器来得到上传进度
		upload.setProgressListener(new FileUploadListener(request));

		// 初始化上传状态
		saveStatusBean(request, initStatusBean(request));

		try {
			// 解析请求以得到表单项目的所有内容
			@SuppressWarnings("rawtypes")
			List items = upload.parseRequest(request);
			for (int i=0;i<items.size();i++) {
				FileItem item = (FileItem) items.get(i);
				if (getStatusBean(request).getCancel()) {
					// A null list is passed because this method does not track written files, so
					// cancel clears only the status list.
					deleteUploadedFile(request, null);
					break;
				}

				if (!item.isFormField()) {// 忽略表单内的其它普通字段
					if (item.getName().length() > 0) {// 忽略未选择文件的file表单
						File uploadedFile = new File(uploadPath);
						if (!uploadedFile.getParentFile().exists()) {
							uploadedFile.getParentFile().mkdirs();
						}
						item.write(uploadedFile);
					}
				}
			}
		} catch (FileUploadException e) {
			uploadExceptionHandle(request, "上传文件时发生错误:" + e.getMessage(), null);
			e.printStackTrace();
		} catch (Exception e) {
			uploadExceptionHandle(request, "保存上传文件时发生错误:" + e.getMessage(), null);
			e.printStackTrace();
		}

	}
	
	/***
	 * 类型与大小校验
	 * @param item
	 * @param request
	 * @return
	 */
	private MessageResult checkFileAvailability(FileItem item, HttpServletRequest request) {
		// The "source" parameter reads as "size,types", e.g. "2,.jpg.png". For "a.png", the text
		// from the last dot, ".png", is found by substring search in ".jpg.png", so the type
		// passes. The size becomes 2 * 1024 * 1024 = 2,097,152 bytes, and anything larger fails
		// with code 2. Fewer than two parts skip all checks, and an empty size part skips the size
		// check.
		MessageResult mr = new MessageResult();
		String condition = request.getParameter("source");
		if(item == null || item.isFormField() || StringUtils.isEmpty(condition)){
			return mr;
		}
		String[] conditions = condition.split(",");
		if(conditions == null || conditions.length <= 1){
			return mr;
		}
		try {
			
			String size = conditions[0];
			String type = conditions[1];
			String fileName = item.getName();
			int pos = fileName.lastIndexOf(".");
			long fileSize =1024 * 1024;//上传文件默认最大为1M
			// A name without a dot gives pos -1, so substring throws and the catch below returns
			// code 3.
			fileName = fileName.substring(pos);
			if(type.indexOf(fileName)<0){
				mr.setMessageResult(false, 1, "上传的文件格式不在"+type+"范围内，请重新上传！");
				return mr;
			}
			long length = item.getSize();
			if(StringUtils.isNotEmpty(size)){
				double doubleSize = Double.parseDouble(size);
				doubleSize = doubleSize * 1024 * 1024;
				// The cast to int saturates at Integer.MAX_VALUE, so sizes above about 2047.99 MB
				// all become that limit.
				int intSize = (int)doubleSize;
				fileSize = Long.parseLong(String.valueOf(intSize));	
				if(length > fileSize){
					mr.setMessageResult(false, 2, "上传的文件大小不允许超过"+size+"M，请重新上传!");
					return mr;
				}
			}
		}catch(Exception ex) {
			mr.setMessageResult(false, 3, "文件上传限制设置错误，请重新配置限制条件!");
		}
		return mr;
	}
	
	/***
	 * 通过FormId 查询出module Unid
	 * @param type
	 * @param formId
	 * @return
	 */
	private  String getModulePathByFormId(String type,String formId){
		String moduleUnid ="";
		ResourceContext rc = ResourceContext.newInstance();  			
		try {
			if ("01".equals(type) || "1".equals(type)) {
				ResourceCache cache = rc.getResourceCache("form");
				Form form = (Form) cache.getResource(formId);
				moduleUnid = form.getModuleUnid();
			} else if ("02".equals(type) || "2".equals(type)) {
				ResourceCache cache = rc.getResourceCache("formshow");
				FormShow fs = (FormShow)cache.getResource(formId);
				moduleUnid = fs.getModuleUnid();
			} else if ("03".equals(type) || "3".equals(type)){
				ResourceCache cache = rc.getResourceCache("composeform");
				ComposeForm cf = (ComposeForm)cache.getResource(formId);
				moduleUnid = cf.getModuleUnid();
			}
		} catch (ResourceException e) {
			e.printStackTrace();
		}

		if(StringUtils.isEmpty(moduleUnid)){
			moduleUnid ="";
		}
		return moduleUnid;
	}
	
}
