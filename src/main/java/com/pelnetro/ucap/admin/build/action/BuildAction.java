/*
 * Dispatches an admin build request on its "act" parameter to one of four handlers. "buildView"
 * passes the JSON body to ViewBuild.buildAll, and "buildPoral" passes the body's viewIds to
 * PortalBuild.build; both return their string result. "getFormItemEnCn" lists a form's fields, and
 * "getViewItemsCfg" returns the items of the view built for a form, with display names for their
 * interactions. The last two return JSON rather than a string.
 */
package com.pelnetro.ucap.admin.build.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.admin.build.wrapper.PortalBuild;
import com.pelnetro.ucap.admin.build.wrapper.ViewBuild;
import com.pelnetro.ucap.admin.module.ViewWrapper;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.platform.authorized.view.View;
import com.pelnetro.ucap.platform.authorized.view.ViewItem;
import com.pelnetro.ucap.platform.authorized.view.ViewManager;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.GlobalResource;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BuildAction  implements IUcapAction  {

	private final static Log log = LogFactory.getLog(BuildAction.class);
	
	/**
	 * Matching on act ignores case; an empty or unknown act, or a getViewItemsCfg form with no
	 * view row, falls through to the empty string.
	 */
	public Object execute(UcapRequest request) throws ActionException {
		String act = request.getParameter("act");
		String result = "";
		if(StringUtils.isNotEmpty(act)){
			
			if("buildView".equalsIgnoreCase(act)){
				JSONObject json = JsonUtil.readJsonFromRequest(request);
				ViewBuild vb = new ViewBuild();
				result = vb.buildAll(json,request);
			}
			else if("buildPoral".equalsIgnoreCase(act)){
				PortalBuild pb = new PortalBuild();
				JSONObject json = JsonUtil.readJsonFromRequest(request);
				String viewIds = "";
				// viewIds stays an empty string when the body is absent or lacks the key;
				// otherwise the value's toString form is passed on.
				if(json != null && json.containsKey("viewIds"))
					viewIds = json.get("viewIds").toString();
				result = pb.build(viewIds,request);
			}
			else if("getFormItemEnCn".equalsIgnoreCase(act)){ //获取表单字段， 包括流程字段
				String formUnid = request.getParameter("formUnid");
				String isFlowStr = request.getParameter("isFlow");
				boolean isFlow = false;
				// Only "1", in any case, turns on flow fields; any other value or a missing
				// parameter leaves isFlow false.
				if(isFlowStr != null && isFlowStr.equalsIgnoreCase("1")){
					isFlow = true;
				}
				List<Item> resultList = null;
				try{
					resultList = ViewWrapper.getFormItemList(formUnid, isFlow);
				}
				catch(ManageException e){
					log.error(e);
				}
				return JSONArray.fromObject(resultList);
			}
			else if("getViewItemsCfg".equalsIgnoreCase(act)){ //界面列表字段
				String formUnid = request.getParameter("formUnid");
				com.pelnetro.ucap.admin.build.wrapper.ViewBuild vb = new com.pelnetro.ucap.admin.build.wrapper.ViewBuild();
				String[][] rs = vb.getViewByFormId(formUnid);
				// The code reads row 1, so it needs at least two rows; row 0 is skipped and the
				// first column of row 1 is taken as the view unid.
				if(rs!=null && rs.length>1){
					ViewManager vm= new ViewManager();
					Session session = request.getSession();
					View view = null;
					try {
						String unid = rs[1][0];
						
						view = vm.doFindByPunidAndSession(unid, session,request);
						
					} catch (ManageException e) {
						e.printStackTrace();
					}
					List<ViewItem> viewItemList = view != null ? view.getViewItems() : null;
					JSONObject json = new JSONObject();
					List<ViewItem> newViewItemList = new ArrayList<ViewItem>();
					// The "globalInteraction" resource gives a list of field names plus data rows
					// looked up by interaction id, and the two line up by position.
					GlobalResource itnGlobalItem = (GlobalResource)(Object)GlobalUtils.getResource(request, "globalInteraction");
					List<String> itnTableFields = itnGlobalItem.getTableFields();
					if(viewItemList != null){
						for(int i=0 ; i < viewItemList.size(); i++){
							ViewItem vi=viewItemList.get(i);
							// Position of the name column in each row; for example, fields [id,
							// interaction_name] give 1, so itnDatas.get(1) becomes the display
							// name.
							int intIndex=itnTableFields.indexOf("interaction_name");
							// Items with a blank or null converse interaction, or whose id has no
							// data row, are kept without a display name.
							if(vi.getConverseInteraction() != null && !vi.getConverseInteraction().trim().equals("")){
								List<String> itnDatas = itnGlobalItem.getData(vi.getConverseInteraction());
								if(itnDatas != null && !itnDatas.isEmpty()){
									vi.setConverseInteraction_Cn_(itnDatas.get(intIndex));
								}
							}
							// Every item is kept in its original order, whether or not a name was
							// filled in.
							newViewItemList.add(vi);
						}
					}
					JSONArray arr = JSONArray.fromObject(newViewItemList);
					// The response shape is {"viewItems": [...]}.
					json.put("viewItems", arr);
					return json; 
				}
				
			}
		}
		return result;
	}

	
	
}
