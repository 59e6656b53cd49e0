/*
 * Serves select boxes, and the action parameter picks the response, each wrapped as {"items":
 * [...]}. getTypes and getShowType look up each comma-separated select type in the GlobalConfig
 * singleton and describe it. query decodes a search text, opens a platform JdbcTemplate and
 * collects matching users, departments, roles or rows from a configured IDataSelect. With no
 * recognized action, type 999 lists workflows and any other type loads its whole list through an
 * IDataSelect, created by reflection from the class name on the GlobalConfigItem or from
 * ListDataSelect when none is set.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.flow.action.UcapFlowAction;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.dept.DeptManager;
import com.pelnetro.ucap.platform.cache.role.Role;
import com.pelnetro.ucap.platform.cache.user.UserManager;
import com.pelnetro.ucap.select.IDataSelect;
import com.pelnetro.ucap.session.GlobalConfig;
import com.pelnetro.ucap.session.GlobalConfigItem;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.umc.manager.UmcRoleManager;
import com.pelnetro.ucap.util.UcapRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ListSelectAction implements IUcapAction {
    private static final Log LOG = LogFactory.getLog(ListSelectAction.class); // 日志
    /**
     * Class used when a GlobalConfigItem names no data-select class; it must implement IDataSelect
     * and have a public no-argument constructor.
     */
    private static final String DEFAULT_DATA_SELECT = "com.pelnetro.ucap.select.ListDataSelect";
    
    public Object execute(UcapRequest request) throws ActionException {
       String type = request.getParameter("selecttype");
       String action = request.getParameter("action");
       GlobalConfig gc = GlobalConfig.GetInstance();
       // getTypes returns a type/name pair per requested type; types unknown to GlobalConfig are
       // skipped, so the result can be shorter than the input.
       if(action != null && action.equalsIgnoreCase("getTypes")){
       	if(type == null||type.trim().equals("")){
       		return null;
       	}
       	String[] types = type.split(",");
       	List<Map> list = new ArrayList<Map>();
       	for(int i= 0 ; i < types.length; i++){
       		String tmpType = types[i];
           	// Two-character codes without a leading 2 are widened to the three-digit form, e.g.
           	// "01" becomes "201", while "21" or "203" stay as they are.
           	if(!tmpType.startsWith("2") && tmpType.length() == 2){
           		tmpType = "2" + tmpType;
           	}
           	Map<String,String> map = new HashMap<String,String>();
           	// 999 is not looked up in GlobalConfig; it gets a fixed name for the workflow list.
           	if("999".equals(tmpType)){
           		map.put("type", tmpType);
           		map.put("name", "流程列表");
           	}else{
               	GlobalConfigItem gci = gc.getGlobalConfigItem(tmpType);
               	if(gci == null) continue;
               	map.put("type", gci.getSelectBoxDictValue());
           		map.put("name", gci.getIntroductions());
           	}
       		list.add(map);
       	}
       	JSONArray arr = JSONArray.fromObject(list);
       	JSONObject json = new JSONObject();
       	json.put("items", arr);
   		return json;
       }else if(action != null && action.equalsIgnoreCase("getShowType")){
       	if(type == null||type.trim().equals("")){
       		return null;
       	}
       	String[] types = type.split(",");
       	List<Map> list = new ArrayList<Map>();
       	for(int i= 0 ; i < types.length; i++){
       		String tmpType = types[i];
           	if(!tmpType.startsWith("2") && tmpType.length() == 2){
           		tmpType = "2" + tmpType;
           	}
           	GlobalConfigItem gci = gc.getGlobalConfigItem(tmpType);
           	if(gci != null){
	           	Map<String,String> map = new HashMap<String,String>();
	           	map.put("type", gci.getSelectBoxDictValue());
	           	map.put("showType", gci.getSelectBoxShowType());
	           	map.put("rootName", gci.getRootName());
				map.put("actionName", gci.getActionName());
				map.put("actionType", gci.getActionType());
	           	list.add(map);
           	}
       	}
       	JSONArray arr = JSONArray.fromObject(list);
       	JSONObject json = new JSONObject();
       	json.put("items", arr);
    	return json;
       }else if(action != null && action.equalsIgnoreCase("query")){
        	if(type == null||type.trim().equals("")){
        		return null;
        	}
        	String queryText = request.getParameter("queryText");
        	try {
				// The search text arrives URL-encoded in UTF-8; an UnsupportedEncodingException is
				// caught at the end of this branch and makes the method return null.
				queryText = URLDecoder.decode(queryText, "utf-8");
				List<Map> list = new ArrayList<Map>();
				String belongToAppId = request.getParameter("belongToAppId");
				JdbcTemplate jt = JDBCTool.getPlatformDBTool();
				try {
					// Opened here and closed in the finally block, so every branch below releases
					// the template, including those that throw.
					jt.open();
					// Without an explicit belongToAppId the search is scoped to the application
					// held in the caller's platform session.
					if(StringUtils.isEmpty(belongToAppId)){
						Session ucapSession = request.getSession();
						belongToAppId= ucapSession.getApp().getPunid();
					}
					// 为设置用户提供
					if (type.equals("200")) {
						// Types 200 and 201 leave matching and scoping to the user and department
						// managers; their results get no further filtering here.
						UserManager userManager = new UserManager(jt);

						list =userManager.queryUser( belongToAppId ,queryText , request );
					}else if(type.equals("201")){
						DeptManager deptManager = new DeptManager(jt);
							// 获取当前应用下的部门并进行检索
						list = deptManager.queryDept( belongToAppId,queryText,request);
					}else if(type.equals("203")){
						UmcRoleManager umcRoleManager= new UmcRoleManager(jt);
						Session ucapSession = request.getSession();
						// listRoleAll is the same list object as listRole, so child roles added in
						// this loop are appended to listRole itself, are visited by this loop too
						// and are mapped by the next one.
						List<Role> listRole =umcRoleManager.getRoleRootListByAppUnid(ucapSession, belongToAppId);
						List<Role> listRoleAll = listRole;
						for (int i = 0; i < listRole.size(); i++) {
							if (listRole.get(i) != null){
								List<Role> listRoleTemp = umcRoleManager.getRoleListByBelongTo(listRole.get(i)
										.getUnid());
								if (listRoleTemp != null && listRoleTemp.size() > 0)
									listRoleAll.addAll(listRoleTemp);
							}
						}
						for (int i = 0; i < listRole.size(); i++) {
							if(listRole.get(i) != null){
								Map<String,String> map = new HashMap<String,String>();
								map.put("id", listRole.get(i).getUnid());
								map.put("name", listRole.get(i).getName());
								list.add(map);
							}
						}
						if(list != null){
							List<Map> tempList = new ArrayList<Map>();
							// A row is kept when any of its values contains the search text,
							// case-sensitively; e.g. queryText "Li" keeps {id: "r1", name: "Li
							// Lei"} but not {name: "li"}, and the break adds a row only once.
							for(int i= 0 ; i < list.size(); i++){
								Map map =list.get(i);
								Iterator it = map.keySet().iterator();
								while(it.hasNext()){
									String key = (String) it.next();
									String value = map.get(key).toString();
									if(value.indexOf(queryText) > -1){
										tempList.add(map);
										break;
									}
								}
							}
							list = tempList;
						}
					} else {
						// Any other query type must exist in GlobalConfig; an unknown one fails as
						// an ActionException wrapping IllegalArgumentException.
						GlobalConfigItem gci = gc.getGlobalConfigItem(type);
						if (gci == null) {
							throw new ActionException(new IllegalArgumentException("selecttype: " + type));
						}
						String dataSelect = gci.getDataSelect();
						if(dataSelect == null || StringUtils.isEmpty(dataSelect.trim())){
							dataSelect = DEFAULT_DATA_SELECT;
						}
				        try {
							IDataSelect ids = (IDataSelect) Class.forName(dataSelect).newInstance();
							list = ids.getListData(type,queryText,request);
							List<Map> tempList = new ArrayList<Map>();
							// Same any-value substring filter as for roles, applied to the
							// IDataSelect result; a null list gives an empty result.
							for(int i= 0 ; list != null && i < list.size(); i++){
								Map map =list.get(i);
								Iterator it = map.keySet().iterator();
								while(it.hasNext()){
									String key = (String) it.next();
									String value = map.get(key).toString();
									if(value.indexOf(queryText) > -1){
										tempList.add(map);
										break;
									}
								}
							}
							list = tempList;
						} catch (Exception ex) {
							LOG.error(ex.getMessage(), ex);
							throw new ActionException(ex);
						}
					}
				} catch (ActionException e) {
					// Rethrown as is so the generic handler below does not wrap it a second time.
					throw e;
				} catch (Exception e) {
					LOG.error(e);
					throw new ActionException(e);
				} finally {
					jt.close();
				}
		        JSONArray arr = JSONArray.fromObject(list);
		        JSONObject json = new JSONObject();
		        json.put("items", arr);
		    	return json;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	return null;
        }else if("999".equals(type)){
        	UcapFlowAction uf = new UcapFlowAction();
        	List<Map> list = uf.getAllFlowList(request);
        	JSONArray arr = JSONArray.fromObject(list);
        	JSONObject json = new JSONObject();
        	json.put("items", arr);
        	return json;
        }else{
        	// Default path: after the same widening, conval is passed as the filter value to the
        	// type's IDataSelect and its list is returned without the substring filtering used by
        	// query.
        	if(!type.startsWith("2") && type.length() == 2){
        		type = "2" + type;
        	}
        	GlobalConfigItem gci = gc.getGlobalConfigItem(type);
            String colValue = request.getParameter("conval");
            String dataSelect = gci.getDataSelect();
            if(dataSelect == null || dataSelect.trim().equals("")){
            	dataSelect = DEFAULT_DATA_SELECT;
            }
            try {
				IDataSelect ids = (IDataSelect) Class.forName(dataSelect).newInstance();
				List<Map> list = ids.getListData(type, colValue, request);
				JSONArray arr = JSONArray.fromObject(list);
	            JSONObject json = new JSONObject();
	            json.put("items", arr);
	            return json;
			} catch (InstantiationException e) {
				// Reflection failures for the configured class name are logged and surfaced as
				// ActionException.
				e.printStackTrace();
			    LOG.error(e);
			    throw new ActionException(e);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				LOG.error(e);
			    throw new ActionException(e);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				LOG.error(e);
			    throw new ActionException(e);
			}
        }
    }
}
