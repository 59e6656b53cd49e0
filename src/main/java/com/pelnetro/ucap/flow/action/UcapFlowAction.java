/*
 * Lists the workflows of one application as id and name maps. The application comes from the
 * belongToAppId request parameter or, when that is blank, from the current session.
 */
package com.pelnetro.ucap.flow.action;

import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.workflow.UcapWorkFlow;
import com.pelnetro.ucap.workflow.bean.flowList.FlowBase;
import com.pelnetro.ucap.workflow.bean.flowList.FlowList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UcapFlowAction {
	public List<Map> getAllFlowList(UcapRequest request){
		// init map
		HashMap<String, Object> mapObj = new HashMap<String, Object>();
		mapObj.put("request", request);
		//belongToAppId
		String belongToApp=request.getParameter("belongToAppId");
		if(belongToApp==null || belongToApp.trim().equals("")){
			Session session = request.getSession();		
			belongToApp = session.getApp().getPunid();
		}
		mapObj.put("belongToApp",belongToApp);
    	UcapWorkFlow uw = new UcapWorkFlow(mapObj);
    	
		// Returns null when the workflow layer gives no list and an empty list when it has no
		// flows. Otherwise each FlowBase becomes a map with keys id and name, in the same order.
		FlowList flowList = uw.getAllFlowList(1);
		if(flowList==null){
			return null;
		}
		List<FlowBase> flowBaseList = flowList.getFlowBases();
		List<Map> list = new ArrayList<Map>();
		if(flowBaseList==null||flowBaseList.isEmpty())
			return list;
		for (int i = 0; i < flowBaseList.size(); i++) {
			FlowBase flowBase = flowBaseList.get(i);
			Map<String,String> map = new HashMap<String,String>();
			map.put("id", flowBase.getId());
			map.put("name", flowBase.getName());
			list.add(map);
		}
		return list;
	}
}
