/*
 * Answers view requests according to the "action" parameter. getViewName, getViewBelong, getItems
 * and getDictSelect are answered without loading a view. Every other action, including a missing
 * one, first loads the View by viewId and session from the platform database, and returns null if
 * no view results. getdata and getSqlAndTime pick an application connection for the view's data,
 * getCategory builds one level of the category tree, and any other action returns the view
 * definition JSON. Each branch that opens a JdbcTemplate closes it in its own finally block.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.frame.util.ViewUtils;
import com.pelnetro.ucap.interactionimpl.InteractionException;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.dict.DictionaryManager;
import com.pelnetro.ucap.platform.authorized.module.ModuleItem;
import com.pelnetro.ucap.platform.authorized.module.ModuleManager;
import com.pelnetro.ucap.platform.authorized.view.CategoryItem;
import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.platform.authorized.view.ViewItem;
import com.pelnetro.ucap.platform.authorized.view.ViewManager;
import com.pelnetro.ucap.platform.cache.dept.Dept;
import com.pelnetro.ucap.platform.cache.dept.DeptItems;
import com.pelnetro.ucap.platform.cache.dept.DeptManager;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.form.ItemManager;
import com.pelnetro.ucap.platform.cache.role.RoleManager;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.platform.subbutton.SubButton;
import com.pelnetro.ucap.platform.subbutton.SubButtonManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.GlobalResource;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.ui.tree.UiTreeNode;
import com.pelnetro.ucap.ui.view.UiView;
import com.pelnetro.ucap.umc.bean.UMCSession;
import com.pelnetro.ucap.umc.manager.UmcDeptManager;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.viewimpl.DataPermissionWrapper;
import com.pelnetro.ucap.viewimpl.DataRoleWrapper;
import com.pelnetro.ucap.viewimpl.DbQueryBuilder;
import com.pelnetro.ucap.viewimpl.ViewDataWrapper;
import com.pelnetro.ucap.viewimpl.ViewException;
import com.pelnetro.ucap.viewimpl.ViewPage;
import com.pelnetro.ucap.viewimpl.ViewVerifyResult;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 视图相关的action。
 *
 */
public class ViewAction implements IUcapAction {
	
	private static final Log LOG = LogFactory.getLog(ViewAction.class);

    /**
     * 视图数据执行入口。
     * @param request Http请求
     * @throws ActionException
     */
	public Object execute(final UcapRequest request) throws ActionException {
		// viewId is read before dispatch, but only getViewBelong and the view-loading path below
		// use it.
		String viewId = request.getParameter("viewId");
		Session session = request.getSession();
		
		//当action为getViewName时，获取视图名称;
		String action = request.getParameter("action");
		// Actions are matched after trimming and ignoring case. A null action skips every named
		// branch and ends in the view-definition branch at the bottom.
		if(action !=null && action.trim().equalsIgnoreCase("getViewName") ){
			String viewIds = request.getParameter("viewIds");
			// A missing or blank viewIds gives null without calling the manager.
			if(viewIds !=null && !viewIds.trim().equals("")){
				ViewManager vm = new ViewManager();
				return vm.getViewDisplayNames(viewIds);
			}
			return null;
		}
		
		//当action为getViewBelong时，获取视图的归属模块路径
		if(action !=null && action.trim().equalsIgnoreCase("getViewBelong") ){
			return this.getViewBelong(viewId, session);
		}
		
		//当action为getItems时，获取视图的字段列表
		if(action !=null && action.trim().equalsIgnoreCase("getItems") ){
			String formId = request.getParameter("formId");
			
			ItemManager im = new ItemManager();
			try {
				// The form's items are serialized as {"items": [...]}. A ManageException is logged
				// and yields null.
				List<Item> list = im.getItemsByFormId(formId);

				JSONArray arr = JSONArray.fromObject(list);
				JSONObject json = new JSONObject();
				json.put("items", arr);
				return json;
			} catch (ManageException e) {
				LOG.error(e);
				return null;
			}
		}
		//当action为getDictSelect时，获取数据字典下拉框
		if(action !=null && action.trim().equalsIgnoreCase("getDictSelect") ){
			String dictId = request.getParameter("dictId");
			
			DictionaryManager dm = new DictionaryManager();
			List<Map<String, String>> optionList = new ArrayList<Map<String,String>>();
			try {
				// Only the direct children of the dictionary tree root become options, each as a
				// {text, value} map. On a ManageException the list stays empty, so the reply is
				// still {"options": []} rather than null.
				UiTreeNode utn = dm.getTree("", dictId, session, -1, null);
				
				if(utn!=null && utn.getChildren()!= null){
					for(int i=0;i<utn.getChildren().size();i++){
						UiTreeNode tmpUtn = utn.getChildren().get(i);
						
						Map<String, String> map = new HashMap<String,String>();
						map.put("text", tmpUtn.getText());
						map.put("value", tmpUtn.getValue());
						
						optionList.add(map);
					}
				}
			} catch (ManageException e) {
				e.printStackTrace();
				LOG.error(e);
			}
			
			JSONArray arr = JSONArray.fromObject(optionList);
			JSONObject json = new JSONObject();
			json.put("options", arr);
			return json;
		}
        //首先获取视图对象
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		// This platform connection is used only to load the view and is closed in the finally
		// before any action branch runs. Later branches open their own connections.
		jt.open();
		View view = null;
		
		ViewManager vm = new ViewManager(jt);
		try {
			// A blank viewId returns null. Because the return is inside the try, the finally still
			// closes the connection.
			if(viewId == null || viewId.trim().equals(""))
			{
				return null;
			}
			// A ManageException here leaves view null, so the caller gets null below.
			view = vm.doFindByPunidAndSession(viewId, session, request);
		
	    } catch (ManageException e) {
			e.printStackTrace();
			LOG.error(e);
		}finally{
			jt.close();
			jt = null;
		}
		if(view == null){
			return null;
		}
		
        //当action为getData时，获取视图的数据;
		if(action !=null && action.trim().equalsIgnoreCase("getdata") ){
			
			// The category condition is ANDed onto the extra condition. For example, extracon "a"
			// with categorycon "b" becomes "(a)~!@AND@!~(b)". If only categorycon is given, it is
			// used alone without parentheses.
			String extraCon = request.getParameter("extracon");//扩展的查询条件
			String categorycon = request.getParameter("categorycon");//分类的条件;
    	    if(categorycon!=null && !categorycon.trim().equals("")){
    	    	if(extraCon!=null && !extraCon.trim().equals("")){
    	    		extraCon = "(" + extraCon + ")" + "~!@AND@!~" + "(" + categorycon + ")";
    	    	}else{
    	    		extraCon = categorycon;
    	    	}
    	    }
    	    
    	    // isAnd is always true on this path and is passed to both the page builder and the
    	    // JSON builders.
    	    boolean isAnd = true;

			String extraOrderBy = null;
			String sort = request.getParameter("sort");
			String dir = request.getParameter("dir");
			//排序字段只允许字母数字下划线，排序方向只允许asc/desc
			if(sort != null && !sort.trim().equals("") && sort.matches("[A-Za-z0-9_]+")){
				if(dir == null || !(dir.trim().equalsIgnoreCase("asc") || dir.trim().equalsIgnoreCase("desc"))){
					dir = "";
				}else{
					dir = dir.trim();
				}
				extraOrderBy = new StringBuilder("t.").append(sort).append(" ").append(dir).toString();
			}
			JdbcTemplate appJt = null;
			
			try {
				List<Item> items = ViewUtils.getFormItems(view);
				
				// This stays empty when the session has no user style, so the flow-log test below
				// then passes an empty id.
				String sessionAppPunid = "";
				if (session.getUserStyle()!=null){
					sessionAppPunid = session.getUserStyle().getAppPunid();
				}
				String viewBelongToAppUnid = view.getBelongToApp();	
				
				// 取form的数据源进行处理
				String newDataSourceUnid = "";
				// Only the form of the first item decides the data source; the forms of the other
				// items are not consulted.
				if(items != null && items.size() > 0 ){
					//取第一个字段所属form的数据源
					String formUnid = items.get(0).getFormUnid();
					
					ResourceContext rc = ResourceContext.newInstance();
					ResourceCache cache = rc.getResourceCache("form");
					
					Form form = (Form) cache.getResource(formUnid);
					
					newDataSourceUnid = form.getDataSourceUnid();
					
				}
				// Connection priority is: the form's data source if it is non-empty; else the
				// session app's database for the flow-log view; else the view's own app database.
				// If none applies, appJt stays null and null is passed on.
				if (StringUtils.isNotEmpty(newDataSourceUnid)){
					appJt = JDBCTool.getRealAppDBTool(newDataSourceUnid);
					appJt.open();
				}
				else if(JDBCTool.FLOWLOGVIEWUNID.equals(view.getUnid())
						&&JDBCTool.isHaveAppDB(sessionAppPunid)){
					
					appJt = JDBCTool.getRealAppDBTool(sessionAppPunid);
					appJt.open();
				}
				else if (JDBCTool.isHaveAppDB(viewBelongToAppUnid)){
					appJt = JDBCTool.getRealAppDBTool(viewBelongToAppUnid);
					appJt.open();
				}
				
       			//数据角色条件处理
			    String isHavDr = request.getParameter("isHavDr");
			    // The data-role condition is added only when isHavDr is exactly "1".
			    if(StringUtils.isNotEmpty(isHavDr) && "1".equalsIgnoreCase(isHavDr)){
			    	//获取条件where语句
			    	DataRoleWrapper drw = new DataRoleWrapper();
			    	String addCondition = drw.getConditionSql(viewId,items,session,request,null);
			    	
			    	extraCon = drw.addDataRoleCondition(extraCon,addCondition);
			    }
			    
				//数据权限处理
                String isHavDp = request.getParameter("isHavDp");
                // The data-permission condition is applied after the data-role one, so it receives
                // the already combined condition.
                if(StringUtils.isNotEmpty(isHavDp) && "1".equalsIgnoreCase(isHavDp)){
                      DataPermissionWrapper dpw = new DataPermissionWrapper();
                      
                      extraCon = dpw.addDataPermissionCodition(extraCon,view,request,session);
                }
				
				// The page is computed first with the same condition and connection, and is then
				// handed to whichever JSON builder is chosen below.
				ViewPage viewPage = ViewDataWrapper.getViewPage(view, items, session, request, extraCon, isAnd, appJt);
				Object json = null;
				//判断是哪种类型的页面,视图表单，视图列表或其他；
				String viewType = request.getParameter("viewType");
				
				// viewType getViewFormList selects the form-list JSON; any other value, or none,
				// selects the standard view data JSON.
				if(viewType != null && viewType.trim().equalsIgnoreCase("getViewFormList")){
					json = ViewDataWrapper.getViewFormListJson(view, items, viewPage, session, request, extraCon, isAnd, extraOrderBy, appJt);
				}else{
					json = ViewDataWrapper.getViewDataJson(view, items, viewPage, session, request, extraCon, isAnd, extraOrderBy, appJt);
				}
					
				return json;
			} catch (ManageException e) {
				// Unlike the other three catches, this one does not return. Control falls through
				// to the method's final line, which also returns null.
				e.printStackTrace();
				LOG.error(e);
			} catch (ViewException e) {
				e.printStackTrace();
				LOG.error(e);
				return null;
			} catch (ResourceException e) {
				e.printStackTrace();
				LOG.error(e);
				return null;
			}catch (InteractionException e) {
				e.printStackTrace();
				LOG.error(e);
				return null;
			}finally{
				// The application connection is closed on every exit from the try, including the
				// returns inside it.
				if(appJt != null){
					appJt.close();
					appJt = null;
				}
			}
		}else if(action !=null && action.trim().equalsIgnoreCase("getCategory") ){
			// itemName names the category item being expanded, and conn carries the condition used
			// to narrow the tree level.
			String itemName = request.getParameter("itemName");
			String extracon = request.getParameter("conn");
			
			return this.getCategoryTreeJson(view, session,request,itemName,extracon);
		}else if(action !=null && action.trim().equalsIgnoreCase("getSqlAndTime") ){
			// Chooses the connection the same way as getdata, except that a form data source is
			// not considered here.
			JdbcTemplate appJt = null;
			try {
				List<Item> items = ViewUtils.getFormItems(view);
				String viewBelongToAppUnid = view.getBelongToApp();
				
				String sessionAppPunid = "";
				if (session.getUserStyle()!=null){
					sessionAppPunid = session.getUserStyle().getAppPunid();
				}
				if(JDBCTool.FLOWLOGVIEWUNID.equals(view.getUnid())
						&&JDBCTool.isHaveAppDB(sessionAppPunid))
                {
					appJt = JDBCTool.getRealAppDBTool(sessionAppPunid);
					appJt.open();
                }
				else if (JDBCTool.isHaveAppDB(viewBelongToAppUnid)){
					appJt = JDBCTool.getRealAppDBTool(viewBelongToAppUnid);
					appJt.open();
				}
				
				// The SQL is built with no extra condition, isAnd false and no extra ORDER BY.
				String sql = ViewDataWrapper.getSelectSQL(view, items, session, request, null,false,null,appJt);
				
				return ViewVerifyResult.getJsonView(view, sql, session);
			} catch (Exception e){
				e.printStackTrace();
			}finally{
				if(appJt != null){
					appJt.close();
					appJt = null;
				}
			}
			
		}else{
			try {
				SubButtonManager sbm = new SubButtonManager();
				// Sub buttons are looked up by the view's punid and attached before serialization.
				// This is the only branch that turns a failure into an ActionException.
				List<SubButton> subButtonList = sbm.doFindByBelongUnid(view.getPunid(), session);
				
				view.setSubButtonList(subButtonList);
				
			} catch (ManageException e) {
				e.printStackTrace();
				throw new ActionException(e);
			}
			
			// For form type "03", the compose form's cform_jsp_url replaces the view's jsp url,
			// but only when it is non-empty.
			if ("03".equals(view.getFormType())){
				GlobalResource globalRes = GlobalUtils.getComposeForm(request);
				String jspUrl = globalRes.getData(view.getFormUnid(), "cform_jsp_url");
				
				if (StringUtils.isNotEmpty(jspUrl)){
					view.setJspUrl(jspUrl);
				}
			}
			
			UiView uiView = new UiView();
            // The definition JSON built here is rewritten below to add the "_key_" copies of
            // dictionary columns.
            String json = uiView.getJsonView(view);
    	    /*
    	     * 解决实例相同字典项目和数据库字段重复时展示问题
    	     * 处理思路：当字典明细跟数据库字段名重复时，数据库字段名前加标记_key_,和数据字典名称做区分，然后前台显示时，如果名字后加标记_key_,则显示名字去掉标记_key_
    	     * */
    	     json = getJsonContainDictKEY(vm,view, json);
		    return json;
			
		}
		return null;
	}
	/**
	 * 取视图中的目录树json串
	 * @param view View 视图信息
	 * @param session Session 当前会话对象
	 * @param request UcapRequest
	 * @param itemName String 字段名
	 * @param extracon String 扩展条件
	 * @return String
	 */
	private String getCategoryTreeJson(View view,Session session,UcapRequest request,String itemName,String extracon){
		// Builds a JSON array string for one level of the category tree. index is the position of
		// the level to build: when itemName matches category item i, index becomes i + 1, and
		// without a match or without an itemName it stays 0.
		String json = null;
		int index = 0;//引用字段序号;
		
		boolean isLeaf = false;
		
		//1. 首先获取引用字段，判断是第几级
		if(view.getCategoryItems() == null || view.getCategoryItems().isEmpty()){
			return json;
		}
		
		List<CategoryItem> categoryItems = view.getCategoryItems();
		CategoryItem tempCi = null;
		CategoryItem ci = null;
		Map<String, String> map = null;
		Map<String, String> deptsMap = null;
		// If itemName is given but matches nothing, tempCi is left as the last category item
		// rather than null, and index stays 0.
		if(itemName != null && !itemName.trim().equals("")){
			for(int i=0;i<categoryItems.size();i++){
				tempCi = categoryItems.get(i);
				if(itemName.trim().equals(tempCi.getItemNameEn())){
					index = i + 1; 
					break;
				}
			}
		}
		
		String itemType = null;
		// tempCi is null here only when itemName was blank. The first category item then stands in
		// as the root level.
		if(tempCi == null){
			tempCi = categoryItems.get(0); //根节点;
		}
		
		itemType = tempCi.getItemType();
		itemType = itemType.trim();
		// The department types 04, 05 and 06 are judged on the expanded item itself, not on the
		// next level. A department item therefore keeps expanding into sub-departments of the same
		// item.
		if(tempCi != null && (itemType.equals("04") || itemType.equals("05") || itemType.equals("06"))){//处理部门，权限部门，当前部门节点;
			ci = tempCi;
			//2. 获取下级部门目录树的值
			String deptUnid = request.getParameter("deptUnid");
			
			if(extracon != null && !extracon.trim().equals("")){
				// A non-blank extracon overrides the deptUnid parameter with the text after its
				// last "~!@CL@!~" and before the next "~!@E@!~". For example,
				// "x~!@CL@!~D1~!@E@!~y" gives "D1".
				extracon = extracon.substring(extracon.lastIndexOf("~!@CL@!~")+"~!@CL@!~".length());
				deptUnid = extracon.substring(0, extracon.indexOf("~!@E@!~"));
			}
			DeptManager dm = new DeptManager();
			boolean isAuth = itemType.equals("05") || itemType.equals("06");
			boolean isRoot = false;//是否是根部门
			
			DeptItems deptItems = null;
			List<Dept> displayDept = null;
			UMCSession umcSession = new UMCSession();
			umcSession.setUser(session.getUser());
			UmcDeptManager udm = new UmcDeptManager();
			String belongToAppId = request.getParameter("belongToAppId");
			// With no department, the user's root departments are listed; otherwise the children
			// of deptUnid are listed.
			if(StringUtils.isEmpty(deptUnid)){
				isRoot = true;
				deptItems = udm.getDeptRootDeptItemsByUserSession(umcSession, request, false ,belongToAppId);
			}else{
				deptItems =udm.getCldDeptItemsByDeptUnid(umcSession, true, deptUnid, request, false, belongToAppId);
			}
			
			if(deptItems!=null&&deptItems.getDeptItems()!=null){
				displayDept = deptItems.getDeptItems();
			}
			//按角色管理的部门过滤
			List<String> roleDeptIds = null;
			// Types 05 and 06 are limited to the departments managed by the user's roles, split by
			// managerDeptsSplit. At the root, the ids in the first group are looked up one by one,
			// and any id that finds no department is dropped. Below the root, the second group, or
			// an empty string if there is none, filters the child list.
			if(isAuth){
				roleDeptIds = this.getRoleDeptIds(session);
				if(roleDeptIds!=null&&!roleDeptIds.isEmpty()){
					List<String> splitResult = udm.managerDeptsSplit(StringUtil.toString(roleDeptIds, false));
					if(isRoot){
						//根部门取拆分结果的第一组部门id
						List<String> rootDeptIdList = Arrays.asList(splitResult.get(0).split(","));
						displayDept = new ArrayList<Dept>();
						for (String id : rootDeptIdList) {
							Dept d = dm.getDeptByResourceUnid(id);
							if(d!=null){
								displayDept.add(d);
							}
						}
					}else{
						String cldDeptIds = "";
						if(splitResult.size()>1){
							cldDeptIds = splitResult.get(1);
						}
						List<Dept> listDept = udm.filterDeptById(deptItems.getDeptItems(), cldDeptIds);
						displayDept = listDept;
					}
				}
			}
			// The maps are created only when a department list exists. LinkedHashMap keeps the
			// departments in their listed order.
			if(displayDept!=null){
				map = new LinkedHashMap<String, String>();
				deptsMap = new HashMap<String, String>();
			}
			//记录每个部门是否为叶子节点，用于树形图展开
			for (Dept dept : displayDept != null ? displayDept : new ArrayList<Dept>()) {
				// 处理业务部门时，只显示业务部门
				if (itemType.equals("06")
						&& (dept.getIsBusiness() == null || !(dept.getIsBusiness().equals("1")))) {
					continue;
				}
				map.put(dept.getUnid(), dept.getName());
				//没有子部门信息时查询是否为叶子部门
				if(dept.getChildrens() == null){
					boolean isDeptLeaf = udm.isLeaf(dept,true);
					if(isDeptLeaf){
						deptsMap.put(dept.getUnid(), "true");
					}else{
						deptsMap.put(dept.getUnid(), "false");
					}
				}else{
					deptsMap.put(dept.getUnid(), "false");
				}
			}
		}else{
			// Expanding the last category item leaves no further level, so null is returned.
			if(index >= categoryItems.size()){
				return null;
			}
			
			// Nodes of the last category level are built as leaves.
			if(index == categoryItems.size() - 1){ //到了最后一个引用字段，而是树的叶子节点;
				isLeaf = true;
			}
			
			ci = categoryItems.get(index);
			itemType = ci.getItemType();
			// Type 01 lists the distinct stored values of the item's column.
			if((itemType != null && itemType.equals("01"))){////字段引用表;
				String viewBelongToAppUnid = view.getBelongToApp();
				JdbcTemplate jt = null;
				if (JDBCTool.isHaveAppDB(viewBelongToAppUnid)){
					jt = JDBCTool.getRealAppDBTool(viewBelongToAppUnid);
				}else{
					jt = JDBCTool.getPlatformDBTool();
				}
				jt.open();
				try {
				// 2-->构建数据查询语句
				String selectSql = "select distinct ";
				String selectedName = null;//2-1 select过后的字段名称;
				// When beginIndex is below endIndex, only a substring of the column is selected.
				// For example, item CODE with begin 1 and end 4 selects fn(CODE,1,4), where fn is
				// the function name that getSqlSubstrByDbType returns for the database type.
				if(ci.getBeginIndex() >= ci.getEndIndex()){
					selectedName = ci.getItemNameEn();
				}else{
					selectedName = new StringBuilder(String.valueOf(JDBCTool.getSqlSubstrByDbType(jt.getDbType()))).append("(")
					.append(ci.getItemNameEn()).append(",").append(ci.getBeginIndex()).append(",").append(ci.getEndIndex()).append(")").toString();
				}
				
				selectSql += selectedName;
				
				// 3-2--》获取from子句
				DbQueryBuilder db = new DbQueryBuilder();
				String sql = null;
				Item curItem = null;
				try {
					// curItem is the form item whose name matches the category item ignoring case.
					// It is used for display names and may remain null.
					List<Item> items = ViewUtils.getFormItems(view);
					if(items != null && !items.isEmpty()){
						for(int i=0;i<items.size();i++){
							Item tmpItem = items.get(i);
							if(tmpItem!=null && tmpItem.getNameEn()!= null && tmpItem.getNameEn().equalsIgnoreCase(ci.getItemNameEn())){
								curItem = tmpItem;
								break;
							}
						}
					}
					
					// The condition is ANDed only when extracon is non-blank; otherwise the query
					// is built without one.
					if(extracon != null && !extracon.trim().equals("")){
		    	    
						sql = db.buildSelectSQL(view, items, session, request,extracon, true,null);
					}else{
						sql = db.buildSelectSQL(view, items, session, request,null, false,null);
					}
				} catch (ResourceException e) {
					e.printStackTrace();
					LOG.error(e);
					return null;
				} catch (ManageException e) {
					e.printStackTrace();
					LOG.error(e);
					return null;
				}catch (ViewException e) {
					e.printStackTrace();
					LOG.error(e);
					return null;
				}
				// The built query is reused from its first " from " onward. For example, "select *
				// from T t where x" becomes "select distinct CODE from T t where x".
				selectSql += sql.substring(sql.toLowerCase().indexOf(" from "));
				
					//去掉order by语句
					if(selectSql != null && selectSql.toLowerCase().indexOf("order by") > 0){
						selectSql = selectSql.substring(0,selectSql.toLowerCase().indexOf("order by"));
					}
					if(StringUtils.isNotEmpty(ci.getItemSort())){
						if (ci.getItemSort().equals("01")) {
							selectSql += " order  by   "
									+ selectedName + " asc";
						} else if (ci.getItemSort().equals("02")) {
							selectSql += " order  by   "
									+ selectedName + " desc";
						}
					}
					
					// Row 0 of the result is skipped, and rs.length > 1 means at least one row
					// after it. Each raw value becomes a key whose text is its display name
					// through curItem.
					String[][] rs = jt.queryForArray(selectSql);
					if(rs != null && rs.length > 1){
						map = new LinkedHashMap<String, String>();
						for(int i=1;i<rs.length;i++){
							map.put(rs[i][0], GlobalUtils.getDisplayName(curItem, request, rs[i][0], ","));
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
					LOG.error(e);
				}
				finally{
					jt.close();
					jt = null;
				}
			}else if(itemType !=null && itemType.equals("02")){////字段引用数据字典;
				// Type 02 builds its JSON directly from the dictionary's root children and returns
				// here, bypassing the common builder below. An empty dictionary gives null. A
				// ManageException falls through with map still null, which also gives null.
				String dictId = ci.getItemValue();
				
				DictionaryManager dm = new DictionaryManager();
				try {
					UiTreeNode utn = dm.getTree("", dictId, session, -1, null);
					
					if(utn!= null && utn.getChildren()!= null && !utn.getChildren().isEmpty()){
						json = "";
						for(int i=0;i<utn.getChildren().size();i++){
							UiTreeNode tmpUtn = utn.getChildren().get(i);
							if(json!=null && json.equals("")){
								json = "[" + tmpUtn.getJsonString(ci.getItemNameEn(), tmpUtn.isLeaf(), false);
							}else{
								json += "," + tmpUtn.getJsonString(ci.getItemNameEn(), tmpUtn.isLeaf(), false);
							}
						}
						json += "]";
					}
					return json;
				} catch (ManageException e) {
					e.printStackTrace();
					LOG.error(e);
				}
			}else{
				// Any other type uses the item value as a comma-separated list. Each entry is both
				// key and text, and duplicate entries collapse into one node.
				String val = ci.getItemValue();
				if(val == null || val.trim().equals("")){
					return null;
				}
				
				String[] tempVals = StringUtils.split(val, ",");
				
				 map = new LinkedHashMap<String, String>();
				for(int i=0;i<tempVals.length;i++){
					map.put(tempVals[i], tempVals[i]);
				}
			}
			
		}
		
		
		//构建json
		if(map == null || map.isEmpty()) return null;
		
		// Each key becomes a node with a freshly generated id, the map's text, class "file", the
		// key as its value, and a "name" attribute holding the item name.
		Iterator itr = map.keySet().iterator();
		while(itr.hasNext()){
			Object obj = itr.next();
			
			String value = "";
			//每个节点生成一个新的id
			UNIDGenerate ug = new UNIDGenerate();
			String id = ug.getUnid();
			
			if(obj != null) value = obj.toString();
			UiTreeNode utn = new UiTreeNode();
			utn.setId(id);
			utn.setText(map.get(value));
			utn.setCls("file");
			// For departments, each node's leaf flag comes from deptsMap. Otherwise the flag set
			// for the last level applies to all nodes.
			if(deptsMap!=null){
				String leaf = deptsMap.get(value);
				if(leaf!=null&&leaf.equalsIgnoreCase("true")){
					isLeaf = true;
				}else{
					isLeaf = false;
				}
			}
			
			// Business-department nodes (type 06) are always leaves.
			if(tempCi!=null&&itemType.equals("06")){
				isLeaf = true;
			}
			utn.setLeaf(isLeaf);
			
			utn.setValue(value);
			
			Map<String, String> amap = new HashMap<String,String>();
			amap.put("name", ci.getItemNameEn());
			utn.setAttributes(amap);
			// json is null on entry to this loop, so the first node opens the array with "[" and
			// each later node is appended after a comma.
			if(json!=null && !json.equals("[")){
				json += "," + utn.getJsonString(ci.getItemNameEn(), isLeaf, false);
			}else{
				json = "[" + utn.getJsonString(ci.getItemNameEn(), isLeaf, false);
			}
		}
		
		json += "]";
		
		return json;
	}
	
	/**
	 * 获取视图的归属模块信息
	 * @param viewId
	 * @param session
	 * @return
	 */
	private JSONObject getViewBelong(String viewId,Session session){
		// Finds the module item for the view and returns its belong JSON with viewId added. Any
		// exception is logged and json is returned as it stood, null if the lookup itself failed.
		JSONObject json = null;
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		jt.open();
		ModuleManager moduleManager = new ModuleManager(jt);
		try {
			ModuleItem moduleItem = moduleManager.getModuleItem(viewId, session);
			json = moduleManager.getModuleItemBelong(moduleItem,session);
			json.put("viewId", viewId);
		} catch (Exception e) {
			LOG.error(e);
			e.printStackTrace();
		} finally {
			jt.close();
			jt = null;
		}
		return json;
	}
	/***
	 * 根据用户的角色取出角色管理的部门id
	 * @param session
	 * @return
	 */
	private List<String> getRoleDeptIds(Session session){
		// The user's role string is passed to RoleManager. Without a session or user, the result
		// is null, and the caller then skips role filtering.
		List<String> deptIds =null;
		if(session!=null&&session.getUser()!=null){
			User user = session.getUser();
			String roleIds = user.getRoles();
			RoleManager rm = new RoleManager();
			deptIds = rm.getRoleManageDeptIds(roleIds);
			return deptIds;
		}
		return deptIds;
		
	}
	
	/*
	    * 解决实例相同字典项目和数据库字段重复时展示问题
	    * 处理思路：
	    * 当字典明细跟数据库字段名重复时，数据库字段名前加标记_key_,和数据字典名称做区分，
	    * 然后前台显示时，如果名字后加标记_key_,则显示名字去掉标记_key_
	    * */
	private String getJsonContainDictKEY(ViewManager vm , View view ,String json ){
		// viewItems is read from the serialized definition and, when it changes, written back. The
		// original JSON string is returned unchanged when the view has no dictionary items or no
		// viewItems.
		JSONObject jsonObj  = JSONObject.fromObject(json);
		List<Map> list= (List<Map>) jsonObj.get("viewItems");
       	List<Map> dictList = new ArrayList<Map>();
       	try {
			List<ViewItem> viList = vm.getDictViewItemsByViewId(view);
			if(viList==null||viList.size()==0){
				return json;
				}
			if(list==null||list.size()==0){
				return json;
			}
			// For each dictionary view item, the first viewItems entry that has its itemUnid among
			// its values is copied. In the copy, display, displaycn and statistics are set to
			// false and itemNameEn gets "_key_" appended, so "status" becomes "status_key_". Keys
			// are compared ignoring case, and every other value is turned into a string.
			for (int j = 0; j < viList.size(); j++) {
		   		for (int i = 0; i < list.size(); i++) {
		   		    Map map = list.get(i);
					ViewItem vi = viList.get(j);
					// A null dictionary item stops the inner scan, so no copy is made for it.
					if(vi==null) break;
					if(map.containsValue(vi.getItemUnid())){
						Map temMap = new HashMap();
						Iterator iter = map.entrySet().iterator();
						while(iter.hasNext()){
							Map.Entry entry = (Map.Entry)iter.next();
							if("display".toLowerCase().equals(entry.getKey().toString().toLowerCase())){
								temMap.put(entry.getKey().toString(), false);
							}else if("itemNameEn".toLowerCase().equals(entry.getKey().toString().toLowerCase())){
								temMap.put(entry.getKey().toString(), entry.getValue().toString() + "_key_");
							}else if("displaycn".toLowerCase().equals(entry.getKey().toString().toLowerCase())){
								temMap.put(entry.getKey().toString(), false);
							}else if("statistics".toLowerCase().equals(entry.getKey().toString().toLowerCase())){
								temMap.put(entry.getKey().toString(), false);
							}else{
								temMap.put(entry.getKey().toString(), entry.getValue().toString());
							}
						}
						dictList.add(temMap);
						break;
					}
				}
			}
		   	
		   	
		   	// The copies are appended after the original entries, which stay in place unchanged.
		   	for (int i = 0; i < dictList.size(); i++) {
		   		list.add(dictList.get(i));
		   	}
		    
		    jsonObj.put("viewItems", list);
		    return jsonObj.toString();
		} catch (ManageException e1) {
			e1.printStackTrace();
			// On a ManageException, the parsed, unmodified JSON is serialized again and returned.
			return jsonObj.toString();
		}
	}
	
}
