/*
 * Answers the workflow engine's callbacks for organisation, form, role, opinion and message data.
 * Each answer is a GBK-declared XML string, a string array or a map, built from platform tables
 * and resource caches. Most public methods cast the untyped content argument to a HashMap that
 * carries the current UcapRequest under "request". They put ISUSERPLATFORMJT into that same map
 * before handing it to InterfaceDB.init, so the caller's map is shared state that keeps the flag
 * afterwards. Query results are String[][] with column names in row 0, so result loops start at
 * index 1. Form lookups first resolve a compose form or form show to its main form.
 */
package com.pelnetro.ucap.flow.interfaceImp;

import com.pelnetro.ucap.authorization.AuthorizationFilter;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.im.ims.IIms;
import com.pelnetro.ucap.im.ims.ImsFactory;
import com.pelnetro.ucap.im.sms.ISms;
import com.pelnetro.ucap.im.sms.SmsFactory;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.platform.cache.composeform.ComposeForm;
import com.pelnetro.ucap.platform.cache.dept.Dept;
import com.pelnetro.ucap.platform.cache.dept.DeptItems;
import com.pelnetro.ucap.platform.cache.dept.DeptManager;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.formshow.FormShow;
import com.pelnetro.ucap.platform.cache.user.OutProxy;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.platform.cache.user.UserManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.GlobalDept;
import com.pelnetro.ucap.session.GlobalResource;
import com.pelnetro.ucap.session.GlobalUser;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.umc.bean.UMCSession;
import com.pelnetro.ucap.umc.manager.UmcDeptManager;
import com.pelnetro.ucap.util.Dom4jUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.login.LoginActionWrapper;
import com.pelnetro.ucap.workflow.bean.UserBean;
import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflow;
import com.pelnetro.ucap.workflow.message.MessageBean;
import com.pelnetro.ucap.workflow.message.MessageSendResult;
import com.pelnetro.ucap.workflow.rule.ConditionItem;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * JB流程接口实现
 */
public class InterfaceWorkflow implements IUcapWorkflow {
	/**
	 * Map key set to true before most InterfaceDB.init calls. getConditionItem and docSave set it
	 * only when the form's app has no database of its own, so this key is how the connection
	 * choice travels through the content map.
	 */
	public static final String ISUSERPLATFORMJT = "isUsePlatformJt";
	
	/**
	 * 获取所有部门
	 * @return xml字符串
	 */
	public String getALLDeptXml(Object content){
		// content must be a HashMap holding the UcapRequest under "request"; any other type fails
		// with ClassCastException at this cast.
		HashMap map = ( HashMap)content;
		UcapRequest request = ( UcapRequest ) map.get( "request" );
		//获取应用id
		String belongToApp = request.getParameter("belongToApp");
		// Only unids are selected, in dept_sort order. Display names are looked up later from the
		// department resource, not from this query.
		String strSql = "SELECT dept_unid FROM ucap_dept  ORDER BY dept_sort";
		String[][] deptArray =null;
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		InterfaceDB bd = new InterfaceDB();
		//设置是否需要使用平台数据库连接信息
		map.put(ISUSERPLATFORMJT, true);
		// The flag is in the map before init receives it, and it stays in the caller's map after
		// this method returns.
		bd.init( map );
		// Row 0 of the returned array is the column-name row, which filterAllDept keeps and the
		// loop below skips.
		deptArray = bd.executeQuery(strSql);
		//平台应用不进行过滤
		if(!App.PLATFORM_APP_UNID.equalsIgnoreCase(belongToApp)){
			//过滤部门列表
			deptArray = filterAllDept(deptArray,belongToApp,request);
		}
		
		// An array holding only the header passes this check but the loop runs zero times, so the
		// result is an empty doc element.
		if (deptArray != null && deptArray.length > 0) {
			GlobalResource resource = null;
			// Names come from the department resource bound to this request, one lookup per unid
			// in the loop.
			resource=GlobalUtils.getDept(request);
			for (int i = 1; i < deptArray.length; i++) {
				xml.append("\r\n<item name=\"");
				xml.append(resource.getDisplayNamesString(deptArray[i][0]));
				xml.append("\"  id=\"");
				xml.append(deptArray[i][0]);
				xml.append("\">");
				xml.append("\r\n</item>");
			}
		}
		xml.append("\r\n</doc>");
		return xml.toString();
	}
	/**
	 * 按应用的使用范围过滤部门列表
	 * @param deptArray 部门查询结果，第一行为字段名
	 * @param belongToApp 应用id
	 * @param request 请求
	 * @return 过滤后的部门列表
	 */
	private String[][] filterAllDept(String[][] deptArray,String belongToApp, UcapRequest request) {
		// Null input, or input holding only the header row, is returned unchanged without opening
		// a connection.
		if(deptArray !=null && deptArray.length > 1 ){
			List<String> listDept = new ArrayList<String>();
			// The platform connection is used only to read the app; the finally block closes it on
			// every path, including the early return below.
			JdbcTemplate jt = JDBCTool.getPlatformDBTool();	
			String useScopes = "";
			try {
				jt.open();
				AppManager appManager = new AppManager(jt);
				// 获取当前的应用
				App app = appManager.doFinByUnid( belongToApp );
				// If the lookup throws or returns no app, the exception is printed and useScopes
				// stays empty. A non-empty path segment never occurs in an empty string, so such
				// departments are dropped below.
				useScopes = app.getUseScopes();
				// An app with no use scopes is unrestricted, so the original array is returned as
				// is.
				if(StringUtils.isNotEmpty(useScopes) == false){
					return deptArray;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				jt.close();
				jt = null;
			}
			
			// Each data row is kept when any segment of its "/"-separated effective department
			// path occurs in useScopes. Example: path "A/B/C" with useScopes "X,B" keeps the row
			// at segment B. indexOf is a substring test, so a segment also matches when it appears
			// inside a longer id in useScopes.
			for(int i=1;i<deptArray.length;i++){
				//部门全路径中任一部门在应用使用范围内即保留
				 String fullDept  = LoginActionWrapper.getEffectiveFullDeptDept(request, deptArray[i][0]);
				 //取不到全路径时使用部门unid本身
				 if(StringUtils.isEmpty(fullDept)){
					 fullDept = deptArray[i][0];
				 }
				 // When no full path is found, the unid itself is the only segment tested.
				 String[] deptArr =fullDept.split("/");
				 for(int k=0;k<deptArr.length;k++){
					//如果在使用范围内
					if (useScopes.indexOf(deptArr[k])!=-1) {
						// The break stops after the first matching segment, so each department is
						// added at most once.
						listDept.add(deptArray[i][0]);
						break;
					} 
				 }
			}
			// A one-column array is rebuilt with the original header at row 0, so callers can
			// still start at index 1. Example: two kept departments give three rows.
			String[][] att = new String[listDept.size()+1][1];
			att[0][0] = deptArray[0][0];
			int j=1;
			for(String deptUnid:listDept){
				att[j][0] = deptUnid;
				j++;
			}
			return att;
		}
		return deptArray;
	}

	/**
	 * 获取所有人员
	 * 
	 * @return xml字符串
	 */
	public String getALLUserXml(Object content) {
		HashMap map = (HashMap)content;
		// Base query. A WHERE clause restricting by department is appended below unless the
		// requested app is the platform app.
		String strSql = "SELECT user_unid, user_display_name FROM ucap_user";
		
		String[][] userArray =null;
		UcapRequest requestTemp = (UcapRequest)map.get("request");	
		String belongToApp=requestTemp.getParameter( "belongToApp" );
		Session session = requestTemp.getSession();
		// When the requested app is the session's own app, the session's App object is reused and
		// no lookup is made. This requires the session to hold an app.
		App app = null;
		//如果是获取自己的应用,则从session中获取
		if(belongToApp!=null && belongToApp.equals(session.getApp().getPunid())){
			app = session.getApp();
		}
		// Otherwise the app is looked up by unid. On ManageException app stays null and is passed
		// on as null.
		if(app==null){
			//获取应用
			AppManager appManager = new AppManager();
			try {
				app = appManager.doFinByUnid(belongToApp);
			} catch (ManageException e) {
				e.printStackTrace();
			}
		}
		//平台应用不进行过滤
		if(!App.PLATFORM_APP_UNID.equalsIgnoreCase(belongToApp)){
			// Departments allowed for the app and session are turned into OR-ed LIKE tests on
			// user_depts. Example: ids d1,d2 give "where(user_depts like '%d1%' or user_depts like
			// '%d2%')".
			List<String> deptIds = AuthorizationFilter.getDeptsCanUseScope(app,session);
			strSql+=" where(";
			if(deptIds!=null && !deptIds.isEmpty()){
				for(int i=0;i<deptIds.size();i++){
					String tmpDeptId = deptIds.get(i);
					if(!StringUtils.isEmpty(tmpDeptId)){
						if(i==0){
							// Each id is escaped before it is placed inside the quoted LIKE
							// pattern. Only the first index omits the leading "or".
							strSql+="user_depts"+" like '%"+escapeSql(tmpDeptId)+"%'";
						}else{
							strSql+=" or "+"user_depts"+" like '%"+escapeSql(tmpDeptId)+"%'";
						}
					}
						
				}
			}
			strSql+=")";
		}
		// The ordering is appended last, so it follows the optional WHERE clause.
		strSql+=" order by user_sort";
		
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		InterfaceDB bd = new InterfaceDB();
		//设置是否需要使用平台数据库连接信息
		map.put(ISUSERPLATFORMJT, true);
		bd.init(map);
		userArray = bd.executeQuery(strSql);
		if (userArray != null && userArray.length > 0) {
			// Column 1 is the display name and column 0 the unid, matching the SELECT order above.
			for (int i = 1; i < userArray.length; i++) {
				xml.append("\r\n<item name=\"");
				xml.append(userArray[i][1]);
				xml.append("\"  id=\"");
				xml.append(userArray[i][0]);
				xml.append("\">");
				xml.append("\r\n</item>");
			}
		}
		xml.append("\r\n</doc>");
		return xml.toString();
	}

	/**
	 * 获取下级部门
	 * 
	 * @param unid
	 *            部门id
	 * @return xml字符串
	 */
	public String getDeptXml(String unid, Object content) {
		StringBuffer xml = new StringBuffer();
		
		HashMap map = (HashMap) content;
		InterfaceDB bd = new InterfaceDB();
		//设置是否需要使用平台数据库连接信息
		map.put(ISUSERPLATFORMJT, true);
		bd.init(map);
	
		UcapRequest request = (UcapRequest) map.get("request");
		//获取应用id
		String belongToApp=request.getParameter( "belongToApp" );
		Session session = request.getSession();
		// A UMC session is created that wraps only the current user, for the department manager
		// calls below.
		UMCSession umcSession =new UMCSession();
		umcSession.setUser(session.getUser());
		UmcDeptManager dm = new UmcDeptManager();
		DeptItems deptItems = null;
		// An empty unid asks for the root departments visible to the user; otherwise the direct
		// children of unid are returned. Both calls pass belongToApp.
		if (StringUtils.isEmpty(unid)) {
			deptItems = dm.getDeptRootDeptItemsByUserSession(umcSession, request,false,belongToApp);
		} else {
			deptItems = dm.getCldDeptItemsByDeptUnid(umcSession, true, unid,
					request, false,belongToApp);
		}
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		// A null result or a null item list yields an empty doc.
		if (deptItems != null && deptItems.getDeptItems() != null) {
			for (Dept dept : deptItems.getDeptItems()) {
				xml.append("\r\n<item name=\"");
				xml.append(dept.getName());
				xml.append("\"  id=\"");
				xml.append(dept.getUnid());
				xml.append("\">");
				xml.append("\r\n</item>");
			}
		}
		xml.append("\r\n</doc>");
		return xml.toString();
	}

	/**
	 * 获取部门下人员
	 * 
	 * @param unid
	 *            部门id
	 * @return xml字符串
	 */
	public String getUserXml(String unid, Object content) {
		HashMap map = (HashMap) content;
		String[][] userArray = null;
		//为了获取数据库源

		InterfaceDB bd = new InterfaceDB();
		//设置是否需要使用平台数据库连接信息
		map.put(ISUSERPLATFORMJT, true);
		bd.init(map);
		UcapRequest request = (UcapRequest) map.get("request");
		Session session = request.getSession();
		//获取应用id
		String belongToApp=request.getParameter( "belongToApp" );
		
		UMCSession umcSession =new UMCSession();
		umcSession.setUser(session.getUser());
		UserManager um = new UserManager();
		// Users of the department come from UserManager, filtered by belongToApp. Items carry the
		// display name and the raw unid.
		List<User> userList = um.getUserListByDeptId(unid, request,belongToApp);
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("\r\n<doc>");
		if (userList != null) {
			for (User user : userList) {
				xml.append("\r\n<item name=\"");
				xml.append(user.getDisplayName());
				xml.append("\"  id=\"");
				xml.append(user.getUnid());
				xml.append("\">");
				xml.append("\r\n</item>");
			}
		}
		xml.append("\r\n</doc>");
		return xml.toString();
	}
	
	/**
	 * 获取部门下的人员及直接下级部门
	 * 
	 * @param unid 部门id
	 * @return xml字符串
	 */
	public String getDeptUserXml(String unid,Object content){
		// With an empty unid this delegates to getDeptXml's root listing, whose ids are
		// unprefixed. Otherwise users and child departments are mixed in one doc, with ids
		// prefixed "user_" and "dept_" so each kind can be told apart. Users are written before
		// departments.
		String result = "";
		if (StringUtils.isEmpty(unid)) {
			result = getDeptXml("", content);
		}else if(StringUtils.isNotEmpty(unid) ){
			HashMap map = (HashMap) content;
			InterfaceDB bd = new InterfaceDB();
			//设置是否需要使用平台数据库连接信息
			map.put(ISUSERPLATFORMJT, true);
			bd.init(map);
			
			UcapRequest request = (UcapRequest) map.get("request");
			Session session = request.getSession();
			//获取应用id
			String belongToApp=request.getParameter( "belongToApp" );
			
			UMCSession umcSession =new UMCSession();
			umcSession.setUser(session.getUser());
			UserManager um = new UserManager();
			List<User> userList = um.getUserListByDeptId(unid, request,belongToApp);
			StringBuffer xml = new StringBuffer();
			xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
			xml.append("\r\n<doc>");
			if (userList != null) {
				for (User user : userList) {
					xml.append("\r\n<item name=\"");
					xml.append(user.getDisplayName());
					xml.append("\"  id=\"");
					xml.append("user_"+user.getUnid());
					xml.append("\">");
					xml.append("\r\n</item>");
				}
			}
			
			UmcDeptManager  dm = new UmcDeptManager(); 
			// Child departments are requested with the same session, unid and app as the users
			// above.
			DeptItems deptItems = dm.getCldDeptItemsByDeptUnid(umcSession, true, unid,
					request, false,belongToApp);

			if (deptItems != null && deptItems.getDeptItems() != null) {
				for (Dept dept : deptItems.getDeptItems()) {
					xml.append("\r\n<item name=\"");
					xml.append(dept.getName());
					xml.append("\"  id=\"");
					xml.append("dept_"+dept.getUnid());
					xml.append("\">");
					xml.append("\r\n</item>");
				}
			}
			
			xml.append("\r\n</doc>");
			result = xml.toString();
		}
		return result;
	}

	/**
	 * 获取当前用户节点xml
	 * 
	 * @param content
	 *            用于参数传递
	 * @return xml字符串
	 */
	public String getCurrentUser(String unid, Object content) {
		HashMap map = (HashMap) content;
		UcapRequest request = (UcapRequest) map.get("request");
		// 获取用户信息
		User user = request.getSession().getUser();
		String isAdmin = "false";
		// isAdmin is "true" only for a user whose status is 0 or 1. With no session user nothing
		// but the empty doc is written.
		if (user != null && (0 == user.getUserStatus() || 1 == user.getUserStatus())) {
			isAdmin = "true";
		}
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");

		if (user != null) {
			xml.append("\r\n<item id=\"isAdmin\">");
			xml.append(isAdmin);
			xml.append("\r\n</item>");

			xml.append("\r\n<item id=\"userId\">");
			// Nine items are written for a logged-in user, each even when its value is empty, so
			// the item ids are the same in every such answer.
			if (StringUtils.isNotEmpty(user.getUnid()))
				xml.append(user.getUnid());

			xml.append("\r\n</item>");
			xml.append("\r\n<item id=\"userName\">");
			if (StringUtils.isNotEmpty(user.getDisplayName()))
				xml.append(user.getDisplayName());

			xml.append("\r\n</item>");
			xml.append("\r\n<item id=\"belongDeptIds\">");
			if (StringUtils.isNotEmpty(user.getEffectiveDept()))
				xml.append(user.getEffectiveDept());

			xml.append("\r\n</item>");
			xml.append("\r\n<item id=\"belongDeptNames\">");
			// belongDeptNames takes only the first "/"-separated segment of the full department
			// path. Example: "G1/G2/G3" gives "G1".
			if (StringUtils.isNotEmpty(user.getEffectiveFullDept()))
				xml.append(user.getEffectiveFullDept().split("/")[0]);

			xml.append("\r\n</item>");
			xml.append("\r\n<item id=\"positionIds\">");
			if (StringUtils.isNotEmpty(user.getPosts()))
				xml.append(user.getPosts());

			xml.append("\r\n</item>");
			xml.append("\r\n<item id=\"roleIds\">");
			if (StringUtils.isNotEmpty(user.getRoles()))
				xml.append(user.getRoles());

			xml.append("\r\n</item>");
			xml.append("\r\n<item id=\"superDeptIds\">");
			// superDeptIds carries the whole "/"-separated path unchanged.
			if (StringUtils.isNotEmpty(user.getEffectiveFullDept()))
				xml.append(user.getEffectiveFullDept());

			xml.append("\r\n</item>");
			xml.append("\r\n<item id=\"userProxyIds\">");
			if (StringUtils.isNotEmpty(user.getProxys()))
				xml.append(user.getProxys());

			xml.append("\r\n</item>");
			
		}
		xml.append("\r\n</doc>");
		return xml.toString();
	}

	/**
	 * 加载按钮xml
	 * 
	 * @param content
	 *            用于参数传递
	 * @return xml字符串
	 */
	public String getButtonXml(Object content) {
		// LIKE '%05%' selects buttons whose type string contains "05" anywhere.
		String strSql = "SELECT button_unid,button_name FROM ucap_button where button_type like '%05%'";
		String[][] buttyonArray = null;
		HashMap map = (HashMap) content;
		UcapRequest request = (UcapRequest) map.get("request");
		//获取应用id
		String belongToApp=request.getParameter( "belongToApp" );
		if(StringUtils.isNotEmpty(belongToApp)){
			// With an app id, the buttons kept are those of that app, those of the platform app,
			// and those with no app.
			strSql += " AND   (button_belong_to_app = '"+escapeSql(belongToApp)+"'  OR (button_belong_to_app = '"+App.PLATFORM_APP_UNID+"' or button_belong_to_app is null))";
		}
		InterfaceDB bd = new InterfaceDB();
		//设置是否需要使用平台数据库连接信息
		map.put(ISUSERPLATFORMJT, true);
		bd.init(map);
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		buttyonArray = bd.executeQuery(strSql);
		if (buttyonArray != null && buttyonArray.length > 0) {
			for (int i = 1; i < buttyonArray.length; i++) {
				xml.append("\r\n<item name=\"");
				xml.append(buttyonArray[i][1]);
				xml.append("\"  id=\"");
				xml.append(buttyonArray[i][0]);
				// The type attribute is always written empty.
				xml.append("\"  type=\"");
				xml.append("\">");
				xml.append("\r\n</item>");
			}
		}
		xml.append("\r\n</doc>");
		return xml.toString();
	}

	/**
	 * 获取属性表内容xml
	 * 
	 * @param content
	 *            用于参数传递
	 * @return xml字符串
	 */
	public String getConditionTransferXml(Object content) {
		// The condition transfer list is the same list of type-05 interactions that
		// getOperationHideXml returns.
		return getOperationHideXml(content);
	}

	/**
	 * 获取字段树xml
	 * 
	 * @param content
	 *            用于参数传递
	 * @return xml字符串
	 */
	public String getFieldXml(String unid,Object content) {
		HashMap map = (HashMap) content;
		UcapRequest request = (UcapRequest) map.get("request");
		String formUnid = "";
		GlobalResource resource=GlobalUtils.getForm(request);

		// If the form resource knows unid as a form, it is used directly. Otherwise it is resolved
		// first as a compose form, then as a form show.
		List<String> nameList = resource.getData(unid);
		if(nameList!=null && !nameList.isEmpty()){
			formUnid = unid;
		}else{
			ResourceContext rc = ResourceContext.newInstance();
			ResourceCache cache;
			try{
				// 先再复合表单中找，如果找不到，再到单表单或者表间表单中找
				cache = rc.getResourceCache("composeform");
				ComposeForm composeForm = (ComposeForm)cache.getResource( unid );
				if(composeForm != null){
					// Main form type "01" means the main form id is already a form unid. Any other
					// type means it is a form-show unid that must be mapped to its form.
					if("01".equals(composeForm.getMainFormType())){
						formUnid = composeForm.getMainFormId();
					}else{
						cache = rc.getResourceCache("formshow");
						FormShow mainFormShow = (FormShow)cache.getResource( composeForm.getMainFormId() );
						formUnid = mainFormShow.getFormUnid();
					}
				}else{
					cache = rc.getResourceCache("formshow");
					FormShow formShow = (FormShow)cache.getResource( unid );
					// If nothing resolves, or a cache lookup throws, formUnid stays empty and the
					// query below finds no fields.
					if(formShow != null){
						formUnid = formShow.getFormUnid();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Lists the items of the resolved form, with their Chinese names as item names.
		String strSql = "SELECT   fitem_unid,fitem_name_cn" +
				" FROM ucap_form_item" +
				" WHERE fitem_form_unid='" + escapeSql(formUnid)+"'";
		String[][] fieldArray = null;
		InterfaceDB bd = new InterfaceDB();
		//设置是否需要使用平台数据库连接信息
		map.put(ISUSERPLATFORMJT, true);
		bd.init(map);
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		fieldArray = bd.executeQuery(strSql);
		if (fieldArray != null && fieldArray.length > 0) {
			for (int i = 1; i < fieldArray.length; i++) {
				xml.append("\r\n<item name=\"");
				xml.append(fieldArray[i][1]);
				xml.append("\"  id=\"");
				xml.append(fieldArray[i][0]);
				xml.append("\">");
				xml.append("\r\n</item>");
			}
		}
		xml.append("\r\n</doc>");
		return xml.toString();
	}

	/**
	 * 获取事件xml
	 * 
	 * @param content
	 *            用于参数传递
	 * @return xml字符串
	 */
	public String getFlowEventXml(Object content) {
		return getOperationHideXml(content);
	}

	/**
	 * 获取时限设置xml
	 * 
	 * @param content
	 *            用于参数传递
	 * @return xml字符串
	 */
	public String getFlowRemindXml(Object content) {
		// Returns only an empty doc element; no time-limit settings are produced.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		xml.append("\r\n</doc>");
		return xml.toString();
	}

	/**
	 * 获取所有表单xml
	 * 
	 * @param content
	 *            用于参数传递
	 * @return xml字符串
	 */
	public String getFormXml(Object content) {
		// Three sources go into one doc: plain forms, form shows and compose forms. Each is
		// limited to the app when belongToApp is given, and all use the same item layout.
		String strSql = "SELECT   form_unid,form_name_cn,form_name_en  FROM ucap_form";
		String[][] formArray = null;
		HashMap map = (HashMap) content;
		UcapRequest request = (UcapRequest) map.get("request");
		//获取应用id
		String belongToApp=request.getParameter( "belongToApp" );
		if(StringUtils.isNotEmpty(belongToApp)){
			strSql +=" WHERE   form_belong_to_app = '"+escapeSql(belongToApp)+"'";
		}
		InterfaceDB bd = new InterfaceDB();
		//设置是否需要使用平台数据库连接信息
		map.put(ISUSERPLATFORMJT, true);
		bd.init(map);
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		formArray = bd.executeQuery(strSql);
		if (formArray != null && formArray.length > 0) {
			for (int i = 1; i < formArray.length; i++) {
				// Forms whose English name starts with "ucap_", in any case, are not listed.
				if (!formArray[i][2].toLowerCase().startsWith("ucap_")) {
					xml.append("\r\n<item name=\"");
					xml.append(formArray[i][1]);
					xml.append("\"  id=\"");
					xml.append(formArray[i][0]);
					xml.append("\">");
					xml.append("\r\n</item>");
				}
			}
		}
		// The second and third queries reuse the same InterfaceDB instance initialised above.
		strSql = "SELECT   sform_unid,sform_name FROM ucap_form_show";
		if(StringUtils.isNotEmpty(belongToApp)){
			strSql +=" WHERE   sform_belong_to_app = '"+escapeSql(belongToApp)+"'";
		}
		formArray = bd.executeQuery(strSql);
		if (formArray != null && formArray.length > 0) {
			for (int i = 1; i < formArray.length; i++) {
				xml.append("\r\n<item name=\"");
				xml.append(formArray[i][1]);
				xml.append("\"  id=\"");
				xml.append(formArray[i][0]);
				xml.append("\">");
				xml.append("\r\n</item>");
			}
		}
		
		strSql = "SELECT   cform_unid,cform_name  FROM ucap_compose_form";
		if(StringUtils.isNotEmpty(belongToApp)){
			strSql +=" WHERE   cform_belong_to_app = '"+escapeSql(belongToApp)+"'";
		}
		formArray = bd.executeQuery(strSql);
		if(formArray != null && formArray.length>0){
			for(int i=1;i<formArray.length;i++){
				xml.append("\r\n<item name=\"");
				xml.append(formArray[i][1]);
				xml.append("\"  id=\"");
				xml.append(formArray[i][0]);
				xml.append("\">");
				xml.append("\r\n</item>");
			}
		}
		xml.append("\r\n</doc>");
		return xml.toString();
	}

	/**
	 * 加载表单操作显隐xml
	 * 
	 * @param content
	 *            用于参数传递
	 * @return xml字符串
	 */
	public String getOperationHideXml(Object content) {
		// Only interactions of type '05'; the app filter is added with AND when an app id is
		// present.
		String strSql = "SELECT interaction_unid,interaction_name FROM ucap_interaction where interaction_type='05'";
		String[][] interactionArray = null;
		HashMap map = (HashMap) content;
		
		
		UcapRequest request = (UcapRequest) map.get("request");
		//获取应用id
		String belongToApp=request.getParameter( "belongToApp" );
		if(StringUtils.isNotEmpty(belongToApp)){
			strSql +=" AND   interaction_belong_to_app = '"+escapeSql(belongToApp)+"'";
		}
		
		
		InterfaceDB bd = new InterfaceDB();
		//设置是否需要使用平台数据库连接信息
		map.put(ISUSERPLATFORMJT, true);
		bd.init(map);
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		interactionArray = bd.executeQuery(strSql);
		if (interactionArray != null && interactionArray.length > 0) {
			for (int i = 1; i < interactionArray.length; i++) {
				xml.append("\r\n<item name=\"");
				xml.append(interactionArray[i][1]);
				xml.append("\"  id=\"");
				xml.append(interactionArray[i][0]);
				xml.append("\">");
				xml.append("\r\n</item>");
			}
		}
		xml.append("\r\n</doc>");
		return xml.toString();
	}

	/**
	 * 获取岗位下人员
	 * @param unid
	 *            岗位id
	 * @return xml字符串
	 */
	public String getPostXml(String unid, Object content) {
		HashMap map = (HashMap) content;
		InterfaceDB bd = new InterfaceDB();
		//设置是否需要使用平台数据库连接信息
		map.put(ISUSERPLATFORMJT, true);
		bd.init(map);
		// An empty unid lists all posts. Otherwise it lists the users whose user_posts column
		// contains the post id.
		StringBuffer xml = new StringBuffer();
	
		//未指定岗位时取所有岗位
		if (StringUtils.isEmpty(unid)) {
			xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
			xml.append("\r\n<doc>");
			String strSql = "SELECT post_unid,post_name  FROM ucap_post ";
			String[][] postArray = null;
			postArray = bd.executeQuery(strSql);
			if (postArray != null && postArray.length > 0) {
				for (int i = 1; i < postArray.length; i++) {
					xml.append("\r\n<item name=\"");
					xml.append(postArray[i][1]);
					xml.append("\"  id=\"");
					xml.append(postArray[i][0]);
					xml.append("\">");
					xml.append("\r\n</item>");
				}
			}
			xml.append("\r\n</doc>");
		//岗位下的人员
		} else if (StringUtils.isNotEmpty(unid)) {
			xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
			xml.append("\r\n<doc>");
			// The substring LIKE also matches rows where the post id appears inside a longer id in
			// user_posts.
			String strSql = "SELECT user_unid,user_display_name  FROM ucap_user WHERE user_posts like '%"+escapeSql(unid)+"%' ";

			String[][] fieldArray = null;
			fieldArray = bd.executeQuery(strSql);
			if (fieldArray != null && fieldArray.length > 0) {
				for (int i = 1; i < fieldArray.length; i++) {
					xml.append("\r\n<item name=\"");
					xml.append(fieldArray[i][1]);
					xml.append("\"  id=\"");
					xml.append(fieldArray[i][0]);
					xml.append("\">");
					xml.append("\r\n</item>");
				}
			}
			xml.append("\r\n</doc>");
		}
		return xml.toString();
	}

	/**
	 * 获取角色下人员
	 * @param unid
	 *            角色id
	 * @return xml字符串
	 */
	public String getRoleXml(String unid, Object content) {
		HashMap map = (HashMap) content;
		InterfaceDB bd = new InterfaceDB();
		//设置是否需要使用平台数据库连接信息
		map.put(ISUSERPLATFORMJT, true);
		bd.init(map);
		StringBuffer xml = new StringBuffer();
		//未指定角色时取所有角色
		if (StringUtils.isEmpty(unid)) {
			xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
			xml.append("\r\n<doc>");
			// Roles of type '1' are excluded. The explicit IS NULL test is what keeps roles with
			// no type, since != is not true for NULL in SQL.
			String strSql = "SELECT role_unid,role_name  FROM ucap_role WHERE (role_type is Null OR role_type!='1') ";
			// The app id comes from the request parameter and falls back to the session's app.
			String	belongToApp = getAppUnid((UcapRequest) map.get("request"));
			if(StringUtils.isNotEmpty(belongToApp)){
				strSql+="and role_belong_to_app = '"+escapeSql(belongToApp)+"'";
			}
			String[][] roleArray = null;
			roleArray = bd.executeQuery(strSql);
			if (roleArray != null && roleArray.length > 0) {
				for (int i = 1; i < roleArray.length; i++) {
					xml.append("\r\n<item name=\"");
					xml.append(roleArray[i][1]);
					xml.append("\"  id=\"");
					xml.append(roleArray[i][0]);
					xml.append("\">");
					xml.append("\r\n</item>");
				}
			}
			xml.append("\r\n</doc>");
		//角色下的人员
		} else if (StringUtils.isNotEmpty(unid)) {
			xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
			xml.append("\r\n<doc>");
			// Users whose user_roles contains the role id, as a substring match.
			String strSql = "SELECT user_unid,user_display_name  FROM ucap_user  WHERE user_roles like '%"+escapeSql(unid)+"%' ";
			String[][] fieldArray = null;
			fieldArray = bd.executeQuery(strSql);
			if (fieldArray != null && fieldArray.length > 0) {
				for (int i = 1; i < fieldArray.length; i++) {
					xml.append("\r\n<item name=\"");
					xml.append(fieldArray[i][1]);
					xml.append("\"  id=\"");
					xml.append(fieldArray[i][0]);
					xml.append("\">");
					xml.append("\r\n</item>");
				}
			}
			xml.append("\r\n</doc>");
		}
		return xml.toString();
	}
	
	/**
	 * 获取角色树的下一级角色
	 * @param unid 上级角色id，为空时取顶级角色
	 * @return xml字符串
	 */
	public String getRoleTreeXml(String unid, Object content) {
		HashMap map = (HashMap) content;
		InterfaceDB bd = new InterfaceDB();
		//设置是否需要使用平台数据库连接信息
		map.put(ISUSERPLATFORMJT, true);
		bd.init(map);
		StringBuffer xml = new StringBuffer();
			xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
			xml.append("\r\n<doc>");
			String strSql = "SELECT role_unid,role_name  FROM ucap_role WHERE (role_type is Null OR role_type!='1') ";
			String	belongToApp = getAppUnid((UcapRequest) map.get("request"));
			if(StringUtils.isNotEmpty(belongToApp)){
				strSql+="and role_belong_to_app = '"+escapeSql(belongToApp)+"' ";
			}
			// A parent unid selects roles whose role_funid equals it. An empty unid selects
			// top-level roles whose role_funid is null or empty.
			if(StringUtils.isNotEmpty(unid)){ //不为空
				strSql+="and role_funid = '"+escapeSql(unid)+"' ";
			} else { //为空
				strSql+="and (role_funid is Null OR role_funid = '') ";
			}
			String[][] roleArray = null;
			roleArray = bd.executeQuery(strSql);
			if (roleArray != null && roleArray.length > 0) {
				for (int i = 1; i < roleArray.length; i++) {
							// Items are written as self-closing elements here, unlike the other
							// tree methods.
							xml.append("\r\n<item name=\""+roleArray[i][1]+"\" id=\""+roleArray[i][0]+"\" />");
				}
			}
			xml.append("\r\n</doc>");

		return xml.toString();
	}
	
	
	/**
	 * Returns the "belongToApp" request parameter, or the session app's unid when the parameter is
	 * empty. It returns the parameter as given when no session or app is available.
	 */
	private String getAppUnid(UcapRequest request){
		String belongToApp=request.getParameter( "belongToApp" );
		if(StringUtils.isEmpty(belongToApp)){
			Session sess = request.getSession();
			if(sess != null){
				App app = sess.getApp();
				if(app != null){
					belongToApp = app.getUnid();
				}
			}
		}
		return belongToApp;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value 原值
	 * @return 转义后的值
	 */
	private String escapeSql(String value){
		// Doubles single quotes so a value stays inside a SQL string literal, e.g. O'Neil becomes
		// O''Neil. Null is returned as null, and string concatenation then writes the text "null".
		if(value == null){
			return null;
		}
		return value.replace("'", "''");
	}
	/**
	 * 获取当前登陆的用户的unid
	 * @param content 
	 * @return 用户unid
	 */
	public String getCurrentUserUnid(Object content){
		// Returns an empty string rather than null when the session has no user.
		HashMap map = (HashMap) content; 
		UcapRequest request = (UcapRequest) map.get("request");
		//获取session，获取userunid
		Session ucapSession=request.getSession();
		User user = ucapSession.getUser();
		if(user != null){
			return user.getUnid();
		}
		return "";
	}
	
	/**
	 * Loads every field value of the document through getConditionItem and returns the value whose
	 * item unid is docTitleUnid. It returns "" when no title item is given, no row matches, or the
	 * item is absent.
	 */
	public String getDocTitle(String unid, String formUnid, String docTitleUnid, Object content) {
		if(StringUtils.isNotEmpty(docTitleUnid)){
			Map realFieldMap = getConditionItem( unid, formUnid, content );
			if(realFieldMap != null){
				ConditionItem condItem = (ConditionItem)realFieldMap.get( docTitleUnid );
				if(condItem!=null){
					return condItem.getValue();
				}
			}
		}
		return "";
	}

	/**
	 * 返回<属性名,属性值>的map
	 * 如<user unid="user_1" text="张三">张三</user>   返回的就是<"user_1" ,张三>
	 * @param in 配置xml文件内容
	 * @param xpathExpression xpath格式
	 * @param attribute 属性名称
	 * @return map
	 */
	public Map getContentMapByAttribute(InputStream in,String xpathExpression,String attribute){
		// Builds a map from each attribute value to its element's text. Example: <item
		// type="0">u1</item> gives "0" -> "u1". Repeated attribute values overwrite earlier ones,
		// so the last element wins.
		SAXReader saxReader = new SAXReader();  
		Map<String,String> map=new HashMap<String,String>();
		try {  
		   // DOCTYPE declarations are refused. Such input fails to parse, the exception is printed
		   // and the map is returned empty.
		   saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		   Document document = saxReader.read(in);  
		   // A trailing slash is removed so that "/doc/item/" and "/doc/item" both become
		   // "/doc/item/@type".
		   if(xpathExpression.endsWith("/")){
			   xpathExpression = xpathExpression.substring( 0,xpathExpression.length() - 1 );
		   }
		   List attList=document.selectNodes(xpathExpression+"/@"+attribute);
		   for(Iterator iter = attList.iterator(); iter.hasNext();){
				   Attribute att=(Attribute) iter.next();
				   map.put(att.getValue(), att.getParent().getText());
		   }
		   // The stream is closed on both the success path and the failure path.
		   in.close();  
		} catch (Exception e) {
			try {
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		   e.printStackTrace();
		}  
		return map;
	}

	/**
	 * 删除意见
	 * @param userId 用户id
	 * @param opnId 意见id
	 * @param content 用于参数传递
	 * @return
	 */
	public String delOpinion(String userId, String opnId, Object content) {
		String[] sql = new String[1];
		// Deletes by opinion id alone.
		sql[0] = "" +
		"DELETE  FROM ucap_opinion" +
		" WHERE opinion_unid='"+escapeSql(opnId)+"'";
		HashMap map =  (HashMap)content;
		InterfaceDB bd = new InterfaceDB();
		//设置是否需要使用平台数据库连接信息
		map.put(ISUSERPLATFORMJT, true);
		bd.init(map);
		bd.executeUpdate(sql);
		// The result XML is built after executeUpdate returns and always carries the flag true.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<result>");
		xml.append("\r\n<flag>true");
		xml.append("\r\n</flag>");
		xml.append("\r\n</result>");
		return xml.toString();
	}

	/**
	 * 新增意见
	 * @param userId 用户id
	 * @param in 意见内容
	 * @param content 用于参数传递
	 * @return String
	 */
	public String addOpinion(String userId, InputStream in, Object content) {
		Document doc = null;
		SAXReader saxReader = new SAXReader();
		try {
			saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// Parse errors are printed and doc stays null before it is handed to addOption.
			doc = saxReader.read(in);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		 return addOption(userId, doc, content);
	}
	/**
	 * 新增意见
	 * @param userId 用户id
	 * @param in 意见内容
	 * @param content 用于参数传递
	 * @return String
	 */
	public String addOpinion(String userId, String in, Object content) {

		// The string variant parses through Dom4jUtil and shares addOption with the stream
		// variant.
		Document doc = Dom4jUtil.getInstance().getXmlDocByString(in);
		return addOption(userId, doc, content);
	}
	
	/**
	 * 保存意见
	 * @param userId 用户id
	 * @param doc 意见xml文档
	 * @param content 用于参数传递
	 * @return 结果xml
	 */
	private String addOption(String userId, Document doc, Object content) {
		String[] sql = new String[1];
		// The document must have a root with an "opinion" child; its text is the opinion content.
		String opinion = doc.getRootElement().element("opinion").getText();
		//去除CDATA标记
		if(opinion!=null){
			// Literal CDATA markers in the text are removed, e.g. "<![CDATA[agree]]>" becomes
			// "agree".
			opinion = opinion.replace("<![CDATA[", "").replace("]]>", "");
		}
		UNIDGenerate ug = new UNIDGenerate();
		// A freshly generated unid becomes the new opinion's key.
		String unid =ug.getUnid();
		sql[0] = "" +
		"INSERT INTO  ucap_opinion (opinion_unid,opinion_content,opinion_user_unid) " +
		" VALUES ('"+unid+"' ," +
					 "'"+escapeSql(opinion)+"' ,"+
					 "'"+escapeSql(userId)+"'"+
				")"; 
		HashMap map =  (HashMap)content;
		InterfaceDB bd = new InterfaceDB();
		//设置是否需要使用平台数据库连接信息
		map.put(ISUSERPLATFORMJT, true);
		bd.init(map);
		bd.executeUpdate(sql);
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<result>");
		xml.append("\r\n<flag>true");
		xml.append("\r\n</flag>");
		xml.append("\r\n</result>");
		return xml.toString();
	}
	
	/**
	 * 获取节假日
	 * @return 节假日xml
	 */
	public String getHolidayXml() {
		// Returns a fixed document naming weekend days 0 and 6 plus fixed holiday and exception
		// ranges. It reads no request, table or cache.
		StringBuilder holidayXml = new StringBuilder();
		holidayXml.append("<doc>");
		holidayXml.append("<weekend num=\"0,6\"/>");
		holidayXml.append("<holiday begin=\"2008-05-01\" end=\"2008-05-03\"/>");
		holidayXml.append("<holiday begin=\"2008-10-01\" end=\"2008-10-07\"/>");
		holidayXml.append("<exception begin=\"2008-10-08\" end=\"2008-10-09\"/>");
		holidayXml.append("/r/n</doc>");

		return holidayXml.toString();
	}
	
	/**
	 * 获取用户信息类
	 * @return UserBean对象
	 */
	public UserBean getUserBean() {
		// Returns a user bean with a fixed id and name; allIds is set to that same id.
		UserBean userBean = new UserBean();
		// 用户ID
		userBean.setUserId("457917F931B64E2A4A5D5090AEA1A854");
		// 办理人名
		userBean.setUserName("sysadmin");
		userBean.setAllIds(userBean.getUserId());
		return userBean;
	}
	
	/**
	 * 获取部门的上级部门或直接下级部门
	 * @param id 部门unid
	 * @param type -1取上级部门 1取直接下级部门
	 * @return 部门id ,隔开 如：G3,G4
	 */
	public String getBelongToDept(String id,String type,Object content) {
		if(StringUtils.isEmpty(id)){
		return "";
		}
		String result = "";
		HashMap map = (HashMap) content;
		ResourceContext rc = ResourceContext.newInstance();
		// Type "-1" returns the department's belongto value from the dept cache. Type "1" queries
		// direct children. Any other type returns "".
		if("-1".equals(type)){ 
			try{
				ResourceCache cache = rc.getResourceCache("dept");
				Dept dept = (Dept)cache.getResource( id );
				result = dept.getBelongto();
			}catch(ResourceException e){
				e.printStackTrace();
			}
		}else if("1".equals(type)){
			InterfaceDB bd = new InterfaceDB();
			//设置是否需要使用平台数据库连接信息
			map.put(ISUSERPLATFORMJT, true);
			bd.init(map);
			// Children are read in dept_sort order and joined with commas. Example: rows G3 and G4
			// give "G3,G4" after the trailing comma is cut.
			String strSql = "SELECT dept_unid FROM ucap_dept  WHERE  dept_belongto='"+escapeSql(id)+"'  ORDER BY dept_sort";
			String[][] resultArray =  null;
			resultArray = bd.executeQuery(strSql);
			if (resultArray != null && resultArray.length > 0) {
				for (int i = 1; i < resultArray.length; i++) {
					result+=(resultArray[i][0])+",";
				}
			}
			if(result.endsWith(",")){
				result = result.substring(0,result.length()-1);
			}
		}
		return result;
	}
	/**
	 * 转换unid到中文名
	 * @param unids
	 * @param type 角色-2人员-0部门1岗位3
	 * @param content
	 * @return
	 */
	public String[] getCn(String[] unids,String type,Object content) {
		if(unids ==null || unids.length==0){
			return null;
		}
		// type selects the name resource: "1" departments, "2" roles, "3" posts, "0" users. Any
		// other type leaves resource null.
		GlobalResource resource=null;
		// 将unid数组拼成","分隔的字符串
		String unidStr=StringUtils.join(unids,",");
		HashMap map =  (HashMap)content;
		UcapRequest request = (UcapRequest) map.get("request");
		if(type.equals("1")){
			resource=GlobalUtils.getDept(request);
		}else if(type.equals("2")){
			// Before the role lookup, the personal send-range placeholder id is replaced by a
			// fixed display label.
			unidStr = unidStr.replaceAll( "~role-person-send-range~", "\u4e2a\u4eba");//兼容个人角色
			resource=GlobalUtils.getRole(request);
		}else if(type.equals("3")){
			resource=GlobalUtils.getPost(request);
		}else if(type.equals("0")){
			// For type "0", if any unid contains "_DEPT", the suffix is stripped from the whole
			// joined list and every id is resolved as a department; otherwise every id is resolved
			// as a user.
			if(unidStr.indexOf("_DEPT")!=-1){
				unidStr = unidStr.replaceAll("_DEPT", "");
				resource=GlobalUtils.getDept(request);
			}else{
				resource=GlobalUtils.getUser(request);
			}
		}
		// The resource returns the names comma-joined, and they are split back into one entry per
		// name.
		String cn=resource.getDisplayNamesString(unidStr);
		if(StringUtils.isNotEmpty(cn)){
			String[] tmp=cn.split(",");
			if("0".equals(type)){
				GlobalDept globalDept=GlobalUtils.getDept( request);
				for(int i=0;i<tmp.length;i++){
					// Names are paired with unids by position. For each unid that is a user, the
					// display name of the user's main department is appended, e.g. "Li(Finance)".
					if(StringUtils.isNotEmpty(unids[i])){
						// 取主部门显示名称
						User user = UserManager.getUserByResourceUnid(unids[i]);
						if(user != null){
							String effectiveDept = user.getEffectiveDept();
							String deptDisplayName = globalDept.getDisplayNamesString(effectiveDept);
							if(StringUtils.isNotEmpty(deptDisplayName)){
								tmp[i]+="("+deptDisplayName+")";
							}
						}
					}
				}
			}
			return tmp;
		}else{
			return null;
		}
	}

	/**
	 * 返回属性表内容的map<unid,ConditionItem>
	 * @param docId 文档id
	 * @param formid 表单id
	 * @param content 用于参数传递
	 * @return map
	 */
	public Map getConditionItem(String docId, String formid, Object content) {
		// Resolves formid to its main form, selects every item column of that form's table for the
		// row whose primary column equals docId, and maps each item unid to a ConditionItem
		// holding that column's value.
		Map<String, ConditionItem> conditionItemMap = new HashMap<String, ConditionItem>();
		HashMap map =  (HashMap)content;
		Form form=null;
		ResourceContext rc = ResourceContext.newInstance();
		ResourceCache cache = null;
		try{
			// 先再复合表单中找，如果找不到，再到单表单或者表间表单中找
			cache = rc.getResourceCache("composeform");
			ComposeForm composeForm = (ComposeForm)cache.getResource( formid );
			String mainFormUnid = null;
			if(composeForm != null){
				// Same resolution order as getTable. A compose form leads to its main form, a form
				// show leads to its form, and any other id is taken as a form unid.
				if("01".equals(composeForm.getMainFormType())){
					mainFormUnid = composeForm.getMainFormId();
				}else{
					cache = rc.getResourceCache("formshow");
					FormShow mainFormShow = (FormShow)cache.getResource( composeForm.getMainFormId() );
					mainFormUnid = mainFormShow.getFormUnid();
				}
			}else{
				cache = rc.getResourceCache("formshow");
				FormShow formShow = (FormShow)cache.getResource( formid );
				if(formShow != null){
					mainFormUnid = formShow.getFormUnid();
				}else{
					mainFormUnid = formid;
				}
			}
				
			// The items read from this form decide both the SELECT column list and the order used
			// to pair columns with items below.
			cache = rc.getResourceCache("form");
			form = (Form)cache.getResource( mainFormUnid );
		}catch(ResourceException re){
			re.printStackTrace();
		}
		String table = form.getNameEn();
		String primary = form.getPrimary();
		List<Item> itemList = form.getItems();
		String primaryName = "";
		String itemName = "";
		if(itemList!=null && !itemList.isEmpty()){
			for(Item item :  itemList){
				itemName +=item.getNameEn()+",";
				// primary holds the unid of the key item; that item's English name becomes the
				// WHERE column.
				if(item.getUnid().equalsIgnoreCase( primary )){
					primaryName = item.getNameEn();
				}
				
			}
		}
		if(itemName.endsWith(",")){
			itemName = itemName.substring(0,itemName.length()-1);
		}
		String strSql=null;
		String[][] valueResult = null;

		InterfaceDB bd = new InterfaceDB();
		// 如果查询的数据库是子系统的私有数据库,用子系统的连接信息,不用平台
		if(!JDBCTool.isHaveAppDB(form.getBelongToApp())){
			//设置是否需要使用平台数据库连接信息
			map.put(ISUSERPLATFORMJT, true);
		}
		// When the form's app has its own database the flag is not set here, so the app connection
		// is meant to be used. Nothing here removes a flag that an earlier call already put into
		// the same map.
		bd.init(map);
		strSql =  
		"SElECT "+itemName+
		" FROM "+table+
		" WHERE "+primaryName+" ='"+escapeSql(docId)+"'" ;

		valueResult =bd.executeQuery(strSql);
		// Fewer than two rows means no document matched, and the caller gets null rather than an
		// empty map.
		if (valueResult.length<2){
			return null;
		}
		if (valueResult != null && valueResult.length > 0) {
			ConditionItem conditionItem=null;
			// Column i pairs with itemList.get(i) because the SELECT listed the items in that
			// order. Only row 1 is read, so when several rows match, the first one wins.
			for (int i = 0; i < valueResult[0].length; i++) {
				conditionItem=new ConditionItem();
				Item item=itemList.get(i);
				conditionItem.setId( item.getUnid() );
				conditionItem.setName( item.getNameEn() );
				String itemType = item.getType();
				// Item types "04" and "06" are marked as condition type "1"; all other types are
				// marked "0".
				if(StringUtils.isNotEmpty(itemType) && (itemType.equals("04") || itemType.equals("06"))){
					conditionItem.setType("1");
				}else{
					conditionItem.setType("0");
				}
				conditionItem.setValue(valueResult[1][i]);
				conditionItemMap.put(item.getUnid(), conditionItem);
			}
			return conditionItemMap;
		}
		return conditionItemMap;
	}

	/**
	 * 获取该文档字段对应的jsp页面url
	 * @param formid 表单id
	 * @param content
	 * @return url路径
	 */
	public String getFlowJsp(String formid,Object content) {
		ResourceContext rc = ResourceContext.newInstance();
		ResourceCache cache = null;
		try{
			// 先再复合表单中找，如果找不到，再到单表单或者表间表单中找
			cache = rc.getResourceCache("composeform");
			ComposeForm composeForm = (ComposeForm)cache.getResource( formid );
			// Lookup order is compose form, then form show, then form. A configured JSP or HTML
			// URL wins for compose forms and forms; otherwise the default document page is used
			// with type 03, 02 or 01.
			if(composeForm != null){
				if(StringUtils.isNotEmpty(composeForm.getJspUrl())){
					return composeForm.getJspUrl();
				}else{
					return "sys/jsp/document.jsp?type=" + "03" + "&formId="+formid;
				}
			}else{
				cache = rc.getResourceCache("formshow");
				FormShow formShow = (FormShow)cache.getResource( formid );
				// Form shows always get the default page. Example: formid X known only as a form
				// show gives "sys/jsp/document.jsp?type=02&formId=X".
				if(formShow != null){
					return "sys/jsp/document.jsp?type=" + "02" + "&formId="+formid;
				}else{
					cache = rc.getResourceCache("form");
					Form form = (Form)cache.getResource( formid );
					// An id unknown to all three caches, or any exception, yields "".
					if(form == null){
						return "";
					}
					if(StringUtils.isNotEmpty(form.getHtmlUrl())){
						return form.getHtmlUrl();
					}else{
						return "sys/jsp/document.jsp?type=" + "01" + "&formId="+formid;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 通过form获取表名
	 * @param formid 表单id
	 * @param content
	 * @return 表名
	 */
	public String getTable(String formid,Object content){
		ResourceContext rc = ResourceContext.newInstance();
		ResourceCache cache = null;
		Form form = null;
		try{
			// 先再复合表单中找，如果找不到，再到单表单或者表间表单中找
			cache = rc.getResourceCache("composeform");
			ComposeForm composeForm = (ComposeForm)cache.getResource( formid );
			String mainFormUnid = null;
			if(composeForm != null){
				if("01".equals(composeForm.getMainFormType())){
					mainFormUnid = composeForm.getMainFormId();
				}else{
					cache = rc.getResourceCache("formshow");
					FormShow mainFormShow = (FormShow)cache.getResource( composeForm.getMainFormId() );
					mainFormUnid = mainFormShow.getFormUnid();
				}
			}else{
				cache = rc.getResourceCache("formshow");
				FormShow formShow = (FormShow)cache.getResource( formid );
				if(formShow != null){
					mainFormUnid = formShow.getFormUnid();
				}else{
					mainFormUnid = formid;
				}
			}
				
			cache = rc.getResourceCache("form");
			form = (Form)cache.getResource( mainFormUnid );
		}catch(ResourceException re){
			re.printStackTrace();
		}
		// Returns the main form's English table name, or "" when no form was resolved.
		if(form !=null){
			return form.getNameEn();
		}
		return "";
	}
	/**
	 * 获取意见xml
	 * @param userId  用户unid
	 * @param content 用于参数传递
	 * @return 意见xml
	 */
	public String getOpinionXml(String userId, Object content) {
		// A null content returns null instead of XML.
		if(content == null){
			return null;
		}
		HashMap map =  (HashMap)content;
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		xml.append("\r\n<user>");
		
		InterfaceDB bd = new InterfaceDB();
		//设置是否需要使用平台数据库连接信息
		map.put(ISUSERPLATFORMJT, true);
		bd.init(map);
		 String[][] result = null;
		String sql = "SELECT  opinion_unid,opinion_content FROM ucap_opinion " +
		"WHERE opinion_user_unid='"+escapeSql(userId)+"'";
		result = bd.executeQuery(sql);
		//result的第一行是字段名 如opinion_unid,opinion_content
		if(result !=null && result.length>1){
			// Each of the user's stored opinions becomes an item carrying its unid as an attribute
			// and its content as text.
			for(int i=1;i<result.length;i++){
					xml.append("\r\n<item unid=\"");
					xml.append(result[i][0]);
					xml.append("\">");
					xml.append(result[i][1]);
					xml.append("\r\n</item>");
			}
		}
		// A fixed public block with constant semicolon-separated values follows the user's own
		// opinions.
		xml.append("\r\n</user>");
		//公共意见(固定的)
		xml.append("<pub><pubopinion>\u540c\u610f;\u9605</pubopinion><mood>\u8bf7;\u9009</mood> <action>\u9886\u5bfc;\u5404\u90e8\u95e8</action><mode>\u5ba1\u6279;\u7b7e\u53d1</mode> </pub>");
		xml.append("\r\n</doc>");
		return xml.toString();
	}
	
	/**
	 * 获取用户的unid
	 * @param unids 
	 * @param type 角色-0岗位-1部门-2
	 * @param content
	 * @return
	 */
	public String[] getPostRoleDeptUser( String[] unids, String type, Object content) {
		// Collects the unids of users matching any given id. Type "0" matches roles, "1" posts and
		// "2" departments, through substring LIKE tests.
		if(unids ==null || unids.length==0){
			return null;
		}
		HashMap map =  (HashMap)content;
		InterfaceDB bd = new InterfaceDB();
		//设置是否需要使用平台数据库连接信息
		map.put(ISUSERPLATFORMJT, true);
		bd.init(map);
		
		String result ="";
		String sql = "";
		if("0".equals(type)){
			// 个人选人范围取当前用户设置的人员
			if(unids[0] != null && unids[0].equalsIgnoreCase( "~role-person-send-range~" )){
				UcapRequest request = (UcapRequest) map.get( "request" );
				Session session = request.getSession();
				// When the first id is the personal send-range placeholder, the current user's
				// saved range is read instead of matching roles. This needs a session user.
				sql = "select range_user_ids from ucap_userrange where range_user_unid='" + escapeSql(session.getUser().getUnid()) + "'";
			}else{
				// Role matches are ordered by user_sort; post and department matches are not
				// ordered.
				sql = "SELECT user_unid  FROM ucap_user  WHERE "+getWhereSql( unids, "user_roles" )+"  order by user_sort asc";
			}
		}else if("1".equals(type)){
			sql = "SELECT user_unid  FROM ucap_user  WHERE "+getWhereSql( unids, "user_posts" );
		}else if("2".equals(type)){
			sql = "SELECT user_unid  FROM ucap_user  WHERE "+getWhereSql( unids, "user_depts" );
		}
		String[][] sqlResult = null;
		sqlResult = bd.executeQuery(sql);
		if (sqlResult != null && sqlResult.length>1) {
			for (int j = 1; j < sqlResult.length; j++) {
				result+=(sqlResult[j][0])+",";
			}
		}
		if(result.endsWith(",")){
			result = result.substring(0,result.length()-1);
		}
		// With no matching rows, "".split(",") gives a one-element array holding an empty string,
		// not an empty array.
		return result.split(",");
	}

	/**
	 * 拼接like查询条件
	 * @param unids
	 * @param name 字段名
	 * @return like参数
	 */
	private String getWhereSql( String[] unids, String name ) {
		// Example: ids r1,r2 with name user_roles give "user_roles like '%r1%' OR user_roles like
		// '%r2%' ". Each id is escaped.
		String whereSql = "";
		for (String unid : unids){
			whereSql+=name+" like '%"+escapeSql(unid)+"%' OR ";
		}
		//去除最后的" OR ";
		if(whereSql.endsWith("OR ")){
			// Cutting three characters removes the final "OR " and leaves the trailing space
			// before it.
			whereSql=whereSql.substring(0,whereSql.length()-3);
		}
		return whereSql;
	}

	/**
	 * 获取用户相关信息
	 * @param unids
	 * @param content
	 * @param type 获取类型：0代理人 1部门 11部门全路径 2角色 3岗位 4主部门上级部门 5分管领导 6所有上级部门
	 * @return 根据type类别对应的信息
	 */
	public String[] getUserInfo(String[] unids, String type, Object content) {
		// Builds one comma-separated string across all unids and splits it at the end. Java's
		// split drops trailing empty entries, so empty slots survive only before a non-empty
		// value.
		if(unids==null || unids.length==0 || ArrayUtils.isEmpty( unids )){
			return null;
		}
		ResourceContext rc = ResourceContext.newInstance();
		String result ="";
		try{
			ResourceCache cache = rc.getResourceCache("user");
			for (String unid : unids){
				if(StringUtils.isEmpty( unid )){
					continue;
				}
				// Empty unids are skipped. Users come from the user cache, and the full department
				// path is recomputed from the department resource and stored on the returned User.
				User user = (User)cache.getResource( unid );
				// 计算用户有效部门全路径
				if(user!=null && StringUtils.isNotEmpty( user.getEffectiveDept() )){
					user.setEffectiveFullDept( GlobalUtils.getDept( null ).getFullNamesByDeptUnid( user.getEffectiveDept() ) );
				}
				if(user==null){
					// An unid that is not a user contributes only for type "1" with a "_DEPT"
					// suffix, e.g. "G5_DEPT" adds "G5".
					if("1".equals(type) && unid.endsWith( "_DEPT")){
						result +=unid.replace( "_DEPT", "")+",";
					}
				}else{
					if("0".equals(type)){
						// Type "0" first refreshes the user's proxies from currently active
						// out-of-office entries or from the user table.
						user = updateRealProxyUnids(user, content);
						if(StringUtils.isEmpty(user.getProxys())){
							// A user without proxies adds a lone comma, keeping an empty position
							// for that user.
							result +=","; //空即展示页面的"无代理人",为了不让sql查询条件出bug则添加,
						}else{
							result +=user.getProxys()+",";
						}
					}else if("1".equals(type)){
						result +=user.getEffectiveDept()+",";
					}else if("11".equals(type)){
						result +=user.getEffectiveFullDept()+",";
						if(result != null){
							// The replacement runs over the whole accumulated string, so "G1/G2"
							// becomes "G1,G2," and earlier users' paths are already converted.
							result = result.replaceAll( "/", "," );
						}
					}else if("2".equals(type)){
						// Roles and posts are split on commas and re-added one by one, each
						// followed by a comma.
						String[] roleArr = user.getRoles().trim().split(",");
						if(roleArr != null && roleArr.length>0){
							for(int r = 0; r<roleArr.length;r++){
								result+=roleArr[r]+","; 
							}
						}
					}else if("3".equals(type)){
						String[] postArr = user.getPosts().trim().split(",");
						if(postArr != null && postArr.length>0){
							for(int r = 0; r<postArr.length;r++){
								result+=postArr[r]+","; 
							}
						}
					}else if("4".equals(type)){
						if(StringUtils.isNotEmpty( user.getEffectiveFullDept() )){
							String[] effectiveFullDept = user.getEffectiveFullDept().split("/");
							String effectiveDept = user.getEffectiveDept();
							// Type "4" takes the path entry just before the main department.
							// Example: path "G1/G2/G3" with main department G3 gives index 2 and
							// "G2". Index 0, or a department not on the path, adds an empty slot.
							int index = ArrayUtils.indexOf( effectiveFullDept, effectiveDept );
							if(index <= 0){
								result+=",";
							}else{
								result+=effectiveFullDept[index-1]+",";
							}
						}
					}else if("5".equals(type)){
						// Only the first comma-separated leader is used.
						result+=user.getLeaders().split( "," )[0]+","; //只取第一个领导
					}else if("6".equals( type )){
						if(StringUtils.isNotEmpty( user.getEffectiveFullDept() )){
							String[] effectiveFullDept = user.getEffectiveFullDept().split("/");
							String effectiveDept = user.getEffectiveDept();
							int index = ArrayUtils.indexOf( effectiveFullDept, effectiveDept );
							// Type "6" adds every path entry before the main department. Example:
							// "G1/G2/G3" with G3 gives "G1,G2". The isEmpty test decides the
							// separator over the whole result, not per user.
							if(index > 0){
								for (int j = 0; j <= index-1; j++) {
									if(StringUtils.isEmpty( result )){
										result = effectiveFullDept[j];
									}else{
										result+=","+effectiveFullDept[j];
									}
								}
							}
						}
					}
				}
			}
		}catch(Exception e){
			// An exception stops the loop, and the part of the result built so far is still
			// returned.
			e.printStackTrace();
		}
		//去除最后的,号
		if(result.endsWith(",")){
			// The trailing comma is cut before splitting.
			result = result.substring(0,result.length()-1);
		}
		return result.split(",");
	}
	
	/**
	 * 获取参与人的unid及名称
	 * @param content 用于传递参数
	 * @return 参与人的xml
	 */
	public String getParticipatorXml(InputStream in, Object content) {
		HashMap map =  (HashMap)content;
		UcapRequest request = (UcapRequest) map.get("request");
		int contentLength = 0;
		contentLength = request.getContentLength();
		// A request with no body content returns "" after printing a console message.
		if (contentLength <= 0) {
			System.out.println("\u6587\u4ef6\u5185\u5bb9\u4e3a\u7a7a\uff01");
			return "";
		}
		// Items are keyed by their type attribute, so two items with the same type keep only the
		// last one's text.
		Map unidMap = getContentMapByAttribute(in, "/doc/item", "type");
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		if(unidMap.size()!=0){
			Iterator iter = unidMap.entrySet().iterator();
			while (iter.hasNext()){
				Map.Entry entry = (Map.Entry)iter.next();
				String key = ((String)entry.getKey()).trim();
				// All whitespace is removed from the id list before it is split on commas.
				String value = StringUtils.deleteWhitespace( ( String ) entry.getValue() );
				String[] valueArray = value.split( "," );
				// The type must parse as an integer. Types 0–3 go to the user, department, role
				// and post name builders; other types are skipped.
				switch (Integer.parseInt( key )) {
					case 0:
						xml.append( getUserName( key, valueArray, request ) );// 人
						break;
					case 1:
						xml.append( getDeptName( key, valueArray, request ) );// 部门
						break;
					case 2:
						xml.append( getRoleName( key, valueArray, request ) );// 角色
						break;
					case 3:
						xml.append( getPostName( key, valueArray, request ) );// 岗位
						break;
					default:
						break;
				}
			}
		}
		xml.append("</doc>");
		return xml.toString();
	}
	/**
	 * 人员参与人姓名
	 * @param key
	 * @param valueArray
	 * @param request
	 * @return
	 */
	private StringBuffer getUserName(String key, String[] valueArray, UcapRequest request) {
		StringBuffer userUnids = new StringBuffer();
		StringBuffer userNames = new StringBuffer();
		// Empty ids and ids without a display name are dropped from both lists, keeping unids and
		// names aligned by position. Example: "u1,x,u2" with x unknown gives unids "u1,u2".
		for (int i = 0; i < valueArray.length; i++) {
			if(StringUtils.isEmpty( valueArray[i])){continue;}
			GlobalUser globalUser=GlobalUtils.getUser( request);
			String userName = globalUser.getDisplayName( valueArray[i]);
			if(StringUtils.isNotEmpty(userName)){
				userNames.append(userName+",");
				userUnids.append(valueArray[i]+",");
			}
		}
		// The trailing comma is cut from each list; an empty list stays "".
		String userUnidsXml = (userUnids.length() == 0 ? "" : userUnids.substring(0, userUnids.length()-1));
		String userNamesXml = (userNames.length() == 0 ? "" : userNames.substring(0, userNames.length()-1));
	
		StringBuffer xml = new StringBuffer();
		xml.append("\r\n<item type=\"");
		xml.append(key);
		xml.append("\">");
		xml.append("\r\n<unids>");
		xml.append(userUnidsXml);
		xml.append("\r\n</unids>");
		xml.append("\r\n<names>");
		xml.append(userNamesXml);
		xml.append("\r\n</names>");
		xml.append("\r\n</item>");
		return xml;
	}
	/**
	 * 岗位参与人姓名
	 * @param key
	 * @param valueArray
	 * @param request
	 * @return
	 */
	private StringBuffer getPostName(String key, String[] valueArray, UcapRequest request) {
		StringBuffer postUnids = new StringBuffer();
		StringBuffer postNames = new StringBuffer();
		// Same alignment rule as getUserName, resolved through the post resource.
		for (int i = 0; i < valueArray.length; i++) {
			if(StringUtils.isEmpty( valueArray[i])){continue;}
			GlobalResource globalPost=GlobalUtils.getPost( request );
			String oPostName = globalPost.getDisplayName( valueArray[i]);
			if(StringUtils.isNotEmpty(oPostName)){
				postNames.append(oPostName+",");
				postUnids.append(valueArray[i]+",");
			}
		}
		String postUnidsXml = (postUnids.length() == 0 ? "" : postUnids.substring(0, postUnids.length()-1));
		String postNamesXml = (postUnids.length() == 0 ? "" : postNames.substring(0, postNames.length()-1));
	
		StringBuffer xml = new StringBuffer();
		xml.append("\r\n<item type=\"");
		xml.append(key);
		xml.append("\">");
		xml.append("\r\n<unids>");
		xml.append(postUnidsXml);
		xml.append("\r\n</unids>");
		xml.append("\r\n<names>");
		xml.append(postNamesXml);
		xml.append("\r\n</names>");
		xml.append("\r\n</item>");
		return xml;
	}

	/**
	 * 角色参与人姓名
	 * @param key
	 * @param valueArray
	 * @param request
	 * @return
	 */
	private StringBuffer getRoleName(String key, String[] valueArray, UcapRequest request) {
		StringBuffer roleUnids = new StringBuffer();
		StringBuffer roleNames = new StringBuffer();
		// Same alignment rule as getUserName, resolved through the role resource.
		for (int i = 0; i < valueArray.length; i++) {
			if(StringUtils.isEmpty( valueArray[i])){continue;}
			GlobalResource globalRole=GlobalUtils.getRole( request );
			String oRoleName = globalRole.getDisplayName( valueArray[i]);
			if(StringUtils.isNotEmpty(oRoleName)){
				roleNames.append(oRoleName+",");
				roleUnids.append(valueArray[i]+",");
			}
		}
		String roleUnidsXml = (roleUnids.length() == 0 ? "" : roleUnids.substring(0, roleUnids.length()-1));
		String roleNamesXml = (roleUnids.length() == 0 ? "" : roleNames.substring(0, roleNames.length()-1));
	
		StringBuffer xml = new StringBuffer();
		xml.append("\r\n<item type=\"");
		xml.append(key);
		xml.append("\">");
		xml.append("\r\n<unids>");
		xml.append(roleUnidsXml);
		xml.append("\r\n</unids>");
		xml.append("\r\n<names>");
		xml.append(roleNamesXml);
		xml.append("\r\n</names>");
		xml.append("\r\n</item>");
		return xml;
	}

	/**
	 * 部门参与人姓名
	 * @param key
	 * @param valueArray
	 * @param request
	 * @return
	 */
	private StringBuffer getDeptName(String key, String[] valueArray, UcapRequest request) {
		StringBuffer deptUnids = new StringBuffer();
		StringBuffer deptNames = new StringBuffer();
		// Same alignment rule as getUserName, resolved through the department resource.
		for (int i = 0; i < valueArray.length; i++) {
			if(StringUtils.isEmpty( valueArray[i])){continue;}
			GlobalResource globalDept=GlobalUtils.getDept( request );
			String orgName = globalDept.getDisplayName( valueArray[i]);
			if(StringUtils.isNotEmpty(orgName)){
				deptNames.append(orgName+",");
				deptUnids.append(valueArray[i]+",");
			}
		}
		String deptUnidsXml = (deptUnids.length() == 0 ? "" : deptUnids.substring(0, deptUnids.length()-1));
		String deptNamesXml = (deptNames.length() == 0 ? "" : deptNames.substring(0, deptNames.length()-1));
	
		StringBuffer xml = new StringBuffer();
		xml.append("\r\n<item type=\"");
		xml.append(key);
		xml.append("\">");
		xml.append("\r\n<unids>");
		xml.append(deptUnidsXml);
		xml.append("\r\n</unids>");
		xml.append("\r\n<names>");
		xml.append(deptNamesXml);
		xml.append("\r\n</names>");
		xml.append("\r\n</item>");
		return xml;
	}
	
	/**
	 * 获取部门人员树展现属性
	 * @param content 用于参数传递
	 * @return 人部门展现xml字符串 
	 */
	public String getXTreeXml(String unid, Object content) {
		StringBuffer xml = new StringBuffer();
		
		HashMap map = (HashMap) content;
		InterfaceDB bd = new InterfaceDB();
		//设置是否需要使用平台数据库连接信息
		map.put(ISUSERPLATFORMJT, true);
		bd.init(map);
	
		UcapRequest request = (UcapRequest) map.get("request");
		Session session = request.getSession();
		//获取应用id
		String belongToAppId=request.getParameter( "belongToAppId" );
		
		UMCSession umcSession =new UMCSession();
		umcSession.setUser(session.getUser());
		UserManager um = new UserManager();
		// This method reads the "belongToAppId" parameter, not "belongToApp" as the other tree
		// methods do. Users become leaf nodes whose id is the raw unid.
		List<User> userList = um.getUserListByDeptId(unid, request,belongToAppId);
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("\r\n<tree>");
		if (userList != null && !userList.isEmpty()) {
			for (User user : userList) {
				xml.append("\r\n<tree text=\"");
				xml.append(user.getDisplayName());
				xml.append("\"  id=\"");
				xml.append(user.getUnid());
				xml.append("\">");
				xml.append("\r\n</tree>");
			}
		}
		
		UmcDeptManager dm = new UmcDeptManager();
		DeptItems deptItems = dm.getCldDeptItemsByDeptUnid(umcSession, true, unid,
				request, false,belongToAppId);
		
		// Departments get "DEPT_"-prefixed ids.
		if( deptItems != null && deptItems.getDeptItems() != null ) {
			String requestURL = String.valueOf(request.getRequestURL());
			for ( Dept dept: deptItems.getDeptItems() ) {
				xml.append("\r\n<tree text=\"" );
				xml.append( dept.getName() );
				xml.append( "\"  id=\"" );
				xml.append( "DEPT_"+dept.getUnid() );
				xml.append( "\"  src=\"" );
				// The src attribute re-invokes this request URL with ucapid=ucapXtree and the
				// department's unid. The ampersand is written as &amp; because it sits inside an
				// XML attribute.
				xml.append( requestURL + "?ucapid=ucapXtree&amp;unid=" + dept.getUnid() );
				xml.append( "\">" );
				xml.append( "\r\n</tree>" );
			}
		}
		xml.append("\r\n</tree>");
		return xml.toString();
	}
	
	/** 
	 *  文档保存
	 *  @param docId   文档UNID
	 *  @param formId 表单UNID
	 *  @param table  表名
	 *  @param map 字段map
	 *  @param context   用于参数传递
	 *  @return 是否保存成功
	 */
	public boolean docSave(String docId, String formId, String table, Map map, Object context) {
		// Column names come from the map keys and values from each ConditionItem, escaped and
		// quoted, in the map's iteration order so that columns and values stay aligned.
		Iterator iter = map.keySet().iterator();
		String fields = "";
		String values = "";
		String fieldName = "";
		while (iter.hasNext()){
			fieldName = (String)iter.next();
			fields+=fieldName+",";
			ConditionItem conditionItem = (ConditionItem)map.get(fieldName);
			// A null value goes through escapeSql as null and is written as the text 'null'; the
			// replaceAll below turns that into ''.
			values+="'"+escapeSql(conditionItem.getValue())+"',";
		}
		if(fields.endsWith(",")){
			fields = fields.substring( 0,fields.length()-1);
		}
		if(values.endsWith(",")){
			values = values.substring( 0,values.length()-1);
		}
		
		ResourceContext rc = ResourceContext.newInstance();
		try {
			ResourceCache cache = rc.getResourceCache( "form" );
			Form form = (Form)cache.getResource( formId );
			
			// The form is looked up directly by formId, without the compose-form or form-show
			// resolution the other methods use.
			String primaryKey=form.getPrimary();
			String primaryName = "";
			List<Item> itemList = form.getItems();
			if(itemList!=null && !itemList.isEmpty()){
				for(Item item :  itemList){
					if(item.getUnid().equalsIgnoreCase( primaryKey )){
						primaryName = item.getNameEn();
						break;
					}
				}
				String[] fieldsArr = fields.split( "," );
				// If the primary column is not among the given fields, it is prepended with docId
				// as its value. Example: fields "title,body" with primary "id" become
				// "id,title,body" and values "'D1','t','b'".
				if(StringUtils.isNotEmpty(primaryName) && ArrayUtils.indexOf( fieldsArr, primaryName )==-1){
					fields = primaryName+(fields.length()>0?",":"")+fields;
					values = "'"+escapeSql(docId)+"'"+(values.length()>0?",":"")+values;
				}
			}
			// table is placed in the statement as given.
			String sql = "INSERT INTO " +table+"("+fields+")" +
			" VALUES ("+values.replaceAll( "null", "" )+")"; 
			HashMap mapArr =  (HashMap)context;
			InterfaceDB bd = new InterfaceDB();
			// As in getConditionItem, the platform flag is set only when the form's app has no
			// database of its own.
			if(!JDBCTool.isHaveAppDB( form.getBelongToApp() )){
				mapArr.put(ISUSERPLATFORMJT, true);
			}
			bd.init(mapArr);
			// Splitting on "~!@#" turns the text into the statement array executeUpdate takes; a
			// statement without that marker gives one element.
			bd.executeUpdate(sql.split("~!@#"));
			// True is returned once executeUpdate returns. Any exception, including a missing
			// form, is printed and gives false.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 获取用户所处的第一个部门id,根据用户所属应用信息
	 * @param content
	 * @return
	 */
	public String getUserTopDeptId(Object content){
		String deptId = null;
		HashMap map = (HashMap) content;
		UcapRequest request = (UcapRequest) map.get("request");
		Session session = request.getSession();
		DeptManager dm = new DeptManager();
		// The first department visible to the session is preferred; the user's path is used only
		// when that list is empty.
		DeptItems deptItems = dm.getDeptItemsByUserSession(session, request);
		if(deptItems != null && deptItems.getDeptItems() != null && !deptItems.getDeptItems().isEmpty()){
			deptId = deptItems.getDeptItems().get( 0 ).getUnid();
		}else{
			User user = session.getUser();
			if(user.getEffectiveFullDept() != null){
				// Falls back to the user's "/"-separated path, indexed by the app's department
				// level and clamped to the last entry. Example: "G1/G2/G3" gives G2 at level 1, G3
				// at level 5 and G1 at level 0. Returns null when there is no path.
				String[] depts = user.getEffectiveFullDept().split( "/" );
				//看用户所属应用的部门显示级别
				if(session.getApp().getDeptLevel() > 0){
					if(session.getApp().getDeptLevel() < depts.length){
						deptId = depts[session.getApp().getDeptLevel()];
					}else{
						deptId = depts[depts.length-1];
					}
				}else{
					deptId = depts[0];
				}
			}
		}
		return deptId;
	}

	/**
	 * 发送消息(进行消息的类型控制)
	 * @param list 消息列表
	 * @param context
	 * @return
	 */
	public MessageSendResult sendMsg(List list, Object context) {
		MessageSendResult mr = new MessageSendResult();
		// A null or empty list fails with a fixed message, without sending anything.
		if (list == null || list.size() < 1) {
			mr.setFlag(false);
			mr.setMsg("\u6d88\u606f\u53d1\u9001\u5217\u8868\u4e0d\u80fd\u4e3a\u7a7a\uff01");
			return mr;
		}

		for (int i = 0; i < list.size(); i++) {
			MessageBean mb = (MessageBean) list.get(i);
			// Type "1" is sent as SMS and type "2" as IM. Other types count as success and only
			// set the flag on the current result object.
			if("1".equalsIgnoreCase(mb.getType())){
				mr = sendSms(mb, context);
			}else if("2".equalsIgnoreCase(mb.getType())){
				mr = sendIms(mb, context);
			}else{
				mr.setFlag(true);
			}
			// Sending stops at the first failure, and the last result is what the caller sees.
			if (mr.isFlag() == false) {
				break;
			}
		}
		return mr;
	}

	/**
	 * 发送短信
	 * @param mb 消息信息
	 * @param context
	 * @return
	 */
	private MessageSendResult sendSms(MessageBean mb, Object context) {
		MessageSendResult mr = new MessageSendResult();
		String mobiles = null;// 逗号分割
		String userIds = mb.getReceiver();
		String smsMsg = mb.getContent();
		if(StringUtils.isEmpty(userIds)){
			mr.setFlag(false);
			mr.setMsg("\u53d1\u9001\u7684\u7528\u6237\u5217\u8868\u4e3a\u7a7a\uff01");
			return mr;	
		}
		// Each receiver unid is escaped before StringUtil joins the ids into the IN list.
		String[] receiverIds = userIds.split(",");
		for (int i = 0; i < receiverIds.length; i++) {
			receiverIds[i] = escapeSql(receiverIds[i]);
		}
		String userId = StringUtil.toString(receiverIds,true);
		// 取手机号码
		String selectSql = "select user_mobile from ucap_user where user_unid in (" + userId + ")";
		// The content map doubles as the SMS sender's init parameters below.
		Map mapArr = (HashMap) context;
		InterfaceDB bd = new InterfaceDB();
		mapArr.put(ISUSERPLATFORMJT, true);
		bd.init((HashMap) mapArr);
		String[][] rs = bd.executeQuery(selectSql);
		// Mobile numbers are collected from data rows only, comma-joined without a trailing comma.
		if (rs != null && rs.length > 1) {
			for (int i = 1; i < rs.length; i++) {
				if (StringUtils.isEmpty(mobiles)) {
					mobiles = rs[i][0];
				} else {
					mobiles += (","+rs[i][0]);
				}
			}
		}
		// No numbers found gives a failure with a fixed message, and no sender is created.
		if (StringUtils.isNotEmpty(mobiles)) {
			ISms iSms = SmsFactory.produce();
			// A missing SMS sender is reported both on the console and in the result.
			if (iSms == null) {
				System.out.println("\u65e0\u6cd5\u8fdb\u884c\u77ed\u4fe1\u53d1\u9001\u3002\u539f\u56e0\uff1a\u65e0\u6cd5\u83b7\u53d6\u77ed\u4fe1\u53d1\u9001\u5bf9\u8c61\uff0c\u8bf7\u68c0\u67e5\u73af\u5883\u53c2\u6570\u7b49\u76f8\u5173\u914d\u7f6e\uff01");
				mr.setFlag(false);
				mr.setMsg("\u65e0\u6cd5\u8fdb\u884c\u77ed\u4fe1\u53d1\u9001\u3002\u539f\u56e0\uff1a\u65e0\u6cd5\u83b7\u53d6\u77ed\u4fe1\u53d1\u9001\u5bf9\u8c61\uff0c\u8bf7\u68c0\u67e5\u73af\u5883\u53c2\u6570\u7b49\u76f8\u5173\u914d\u7f6e\uff01");
				return mr;
			}
			try {
				// The sender is initialised with the same map that carries the request and the
				// platform flag. Any exception from the send sequence yields false.
				iSms.init(mapArr);
				boolean flag = iSms.send(mobiles, smsMsg, String.valueOf((int) Math.random()));
				iSms.release();
				mr.setFlag(flag);
			} catch (Exception ex) {
				mr.setFlag(false);
			}
		} else {
			mr.setFlag(false);
			mr.setMsg("\u53d1\u9001\u7684\u7528\u6237\u4eba\u5458\u6ca1\u6709\u624b\u673a\u53f7\u7801\uff0c\u77ed\u4fe1\u53d1\u9001\u5931\u8d25\uff01\u8bf7\u91cd\u65b0\u53d1\u9001\uff01");
		}
		return mr;
	}

	/**
	 * 发送IM
	 * @param mb 消息实体
	 * @param context
	 * @return
	 */
	private MessageSendResult sendIms(MessageBean mb, Object context) {
		MessageSendResult mr = new MessageSendResult();

		Map mapArr = (HashMap) context;
		InterfaceDB bd = new InterfaceDB();
		mapArr.put(ISUSERPLATFORMJT, true);
		bd.init((HashMap) mapArr);
		// The session comes from InterfaceDB after init, so init must run first; without a session
		// the send fails at once.
		Session session = bd.getSession();
		if (session == null) {
			mr.setFlag(false);
			mr.setMsg("\u83b7\u53d6\u4f1a\u8bdd\u5bf9\u8c61\u4e3a\u7a7a\uff01");
			return mr;
		}
		UcapRequest request = session.getRequest();
		// When the message has no sender, the current user's display name is filled in. The app
		// unid is set from the session only on that same path.
		if (StringUtils.isEmpty(mb.getSender())) {
			// 取得发送人姓名
			if(session.getUser() != null){
				String sender = session.getUser().getDisplayName();
				mb.setSender(sender);
				if(session.getApp() != null){
					mb.setAppUnid(session.getApp().getUnid());
				}
			}
		}

		ResourceContext rc = ResourceContext.newInstance();
		try {
			ResourceCache cache = rc.getResourceCache("user");
			// 转换用户登录名
			String[] userUnids = mb.getReceiver().split(",");
			// Receiver unids are replaced by the users' login names from the user cache. Example:
			// "u1,u2" becomes "name1,name2". A failed lookup or unknown unid aborts the send with
			// a fixed message.
			if(userUnids != null && userUnids.length>0){
				String users = "";
				for(int i = 0; i < userUnids.length; i++){
					User userBean = (User)cache.getResource( userUnids[i].toString() );
					if(i == 0){
						users = userBean.getName();
					}else{
						users +=","+userBean.getName();
					}
				}
				if(StringUtils.isNotEmpty( users )){
					mb.setReceiver(users);
				}
				
			}
		} catch (Exception ex) {
			System.out.println("\u6839\u636e\u7528\u6237unid\u83b7\u53d6\u76f8\u5e94\u7684\u7528\u6237\u767b\u5f55\u540d\u5931\u8d25\uff01");
			mr.setFlag(false);
			mr.setMsg("\u6839\u636e\u7528\u6237unid\u83b7\u53d6\u76f8\u5e94\u7684\u7528\u6237\u767b\u5f55\u540d\u5931\u8d25\uff01");
			return mr;
		}

		// The message URL gains the app unid and is encoded, so it can travel as a single
		// parameter.
		String url = mb.getUrl() + "&appUnid=" + mb.getAppUnid();
		url = StringUtil.encodeUrl(url);
		//域名
		String domain = "http://" + request.getLocalAddr() + ":" + request.getLocalPort() + request.getContextPath() + "/";
		//通过imLogin.jsp跳转到目标地址
		url = domain + "imLogin.jsp?appUnid=" + mb.getAppUnid() + "&url=" + url;
		mb.setUrl(url);
		// An empty receiver list fails without creating an IM sender.
		if (StringUtils.isNotEmpty(mb.getReceiver())) {
			 IIms ims = ImsFactory.produce();
			if (ims == null) {
				System.out.println("\u83b7\u53d6IM\u6d88\u606f\u53d1\u9001\u63a5\u53e3\u5931\u8d25!");
				mr.setFlag(false);
				mr.setMsg("\u83b7\u53d6IM\u6d88\u606f\u53d1\u9001\u63a5\u53e3\u5931\u8d25!");
				return mr;
			}
			boolean result = ims.send(mb);
			mr.setFlag(result);
		} else {
			mr.setFlag(false);
			mr.setMsg("IM\u53d1\u9001\u6ca1\u6709\u63a5\u6536\u4eba\uff0c\u53d1\u9001\u5931\u8d25\uff01");
		}
		return mr;
	}

	/**
	 * 更新用户对象的代理人属性(实时)
	 * @param user 用户对象
	 * @param content
	 * @return
	 */
	public User updateRealProxyUnids(User user,Object content){
		// Sets the user's proxys from the first out-of-office entry whose time window contains
		// now. When no entry is active, it falls back to the user_proxys column. The same User
		// object is returned.
		if(user != null){
			List<OutProxy> prxoyList = null;
			ResourceContext rc = ResourceContext.newInstance();
			try {
				ResourceCache cache = rc.getResourceCache( "userOutProxy" );
				prxoyList = (List<OutProxy>)cache.getResource( user.getUnid() );
			} catch (ResourceException e) {
				e.printStackTrace();
			}
			OutProxy outProxy = null;
			boolean isFlag = false;
			// The current time is formatted in the same pattern as the stored begin and end times,
			// so that plain string comparison orders them chronologically.
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    String mydateStr=myFormatter.format(new Date());
			if(prxoyList != null && prxoyList.size() > 0){
				for(int i=0;i<prxoyList.size();i++){
					outProxy = prxoyList.get(i);
					String endTime = outProxy.getEndTime();
					String beginTime = outProxy.getBeginTime();
					// A missing begin or end leaves that side of the window open; an entry with
					// neither is always active.
					if(StringUtils.isNotEmpty(endTime)){
						if(StringUtils.isNotEmpty( beginTime )){
							if(mydateStr.compareTo(beginTime)>=0 && mydateStr.compareTo(endTime)<=0){
								isFlag = true;
							}
						}else{
							if(mydateStr.compareTo(endTime)<=0){
								isFlag = true;
							}
						}
					}else{
						if(StringUtils.isNotEmpty( beginTime )){
							if(mydateStr.compareTo(beginTime)>=0){
								isFlag = true;
							}
						}else{
							isFlag = true;
						}
					}
					// The first active entry wins and stops the loop. An active entry without
					// proxy unids clears the user's proxies to "".
					if(isFlag){
						if(StringUtils.isNotEmpty(outProxy.getProxyUnids())){
							user.setProxys( outProxy.getProxyUnids());
						}else{
							user.setProxys("");
						}
						break;
					}
				}
			}
			// Reached when the cache had no list, the lookup threw, or no entry was active.
			if(!isFlag){
				// 数据库取
				HashMap map =  (HashMap)content;
				InterfaceDB bd = new InterfaceDB();
				//设置是否需要使用平台数据库连接信息
				map.put(ISUSERPLATFORMJT, true);
				bd.init(map);
				String selectSql = "select user_proxys from ucap_user where user_unid='"+escapeSql(user.getUnid())+"'";
				String[][] userResult = null;
				userResult = bd.executeQuery(selectSql);
				// Only the first data row is used; an empty or null column value sets proxys to
				// "".
				if(userResult !=null && userResult.length>1){
					if(StringUtils.isEmpty(userResult[1][0])){
						userResult[1][0] = "";
					}
					user.setProxys(userResult[1][0]);
				}
			}
		}
		return user;
	}
	
}
