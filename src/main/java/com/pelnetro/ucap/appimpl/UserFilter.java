/*
 * Filters a view's user rows, dropping each user whose unid appears in the unused-scope string of
 * the target application. The application is named by the belongToAppId request parameter, or else
 * by the session's application. The session's App object is reused when the ids match; otherwise
 * the App is loaded through AppManager. The filtered list is returned, or null when parameters,
 * data or the lookup fail.
 */
package com.pelnetro.ucap.appimpl;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.interactionimpl.ABaseInteraction;
import com.pelnetro.ucap.interactionimpl.IInteractionParam;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.viewimpl.InteractionParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 过滤人员
 */
public class UserFilter extends ABaseInteraction {

	public Object execute() {
		IInteractionParam iInteractionParam = super.getInteractionParam();
		if (iInteractionParam == null) {
			return null;
		}
		Session session = iInteractionParam.getSession();
		InteractionParams ips = (InteractionParams)iInteractionParam.getOtherParam();
		List<Map<String,String>> datas = null;
		if(ips != null){
			datas = ips.getDatas();
		}
		
		//获取应用ID
		UcapRequest request = getRequest();
		String belongToAppId=null;
		try {
			// If reading the parameter throws, the error is logged and null is returned.
			belongToAppId = request.getParameter("belongToAppId");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		// Missing data yields null, not an empty list.
		if(datas== null){
			return null;
		}
		
		List<Map<String,String>> returnDatas = new ArrayList<Map<String,String>>();
		//belongToAppId没有传进来的话，就以当前的ucap为准
		if(StringUtils.isEmpty(belongToAppId)){
			belongToAppId  = session.getApp().getPunid();
		}
		
		if(StringUtils.isNotEmpty(belongToAppId)){
			JdbcTemplate jt = JDBCTool.getPlatformDBTool();
			try {
				App app = null;
				jt.open();
				//先去当前的ucap里面找这个应用
				if(belongToAppId!=null && belongToAppId.equals(session.getApp().getPunid())){
					app = session.getApp();
				}
				//如果找不到新建个应用管理的类去找
				if(app==null){
					AppManager appManager  = new AppManager(jt);
					app = appManager.doFinByUnid(belongToAppId);
				}
				for(Map<String,String> map : datas){
					String unid = map.get("user_unid");
					// The test is a substring search in the scopes string, e.g. unid "u1" is
					// dropped when the string is "u1,u2". With no app or empty scopes, every row
					// is kept.
					if(app != null && !StringUtils.isEmpty(app.getUnuseScopes()) && app.getUnuseScopes().indexOf(unid)>=0){
						continue;
					}
					returnDatas.add(map);
				}
				// Returned from inside the try, so the finally block still closes the connection.
				return returnDatas;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally{
				jt.close();
				jt = null;
			}
		}else{
			// This branch runs only when no application id is known even after the session
			// fallback, and the rows pass through unfiltered.
			returnDatas = datas;
		}
			
		
		
		return returnDatas;
	}

}
