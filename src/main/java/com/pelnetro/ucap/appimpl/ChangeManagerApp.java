/*
 * Updates an application's display name and picture in UCAP_MANAGER. The input is the
 * interaction's other parameter: a JSON object with "unid" and an "item" array of {k, v} pairs.
 * Matching values are copied into a Managers bean, and BeanManager.getUpdateSql builds one UPDATE
 * keyed by manager_unid, with a comma-separated list of bean fields to leave out. The method
 * returns true on success or when there was nothing to update, false after a rollback, and null
 * when there is no interaction parameter.
 */
package com.pelnetro.ucap.appimpl;

import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.interactionimpl.ABaseInteraction;
import com.pelnetro.ucap.interactionimpl.IInteractionParam;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.manager.Managers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 修改应用的显示名称及图片<br>
 * 
 */
public class ChangeManagerApp extends ABaseInteraction{

	@Override
	public Object execute() {
		IInteractionParam iInteractionParam = super.getInteractionParam();
		if(iInteractionParam == null){
			return null;
		}
		JSONObject jObject = JSONObject.fromObject(iInteractionParam.getOtherParam());
		JdbcTemplate jdbcTemplate = new JdbcTemplate("proxool");
		try {
			jdbcTemplate.open();
			jdbcTemplate.setAutoCommit(false);
			String appUnid = (String)jObject.get("unid");
			List<String> sqlList = new ArrayList<String>();
			
			String appName = "";
			String appPic = null;
			JSONArray jsonArray = jObject.getJSONArray("item");
			Iterator<JSONObject> iter = jsonArray.iterator(); 
			while(iter.hasNext()){
				JSONObject itemObject = iter.next();
				// Items without a v key are skipped.
				if(itemObject.get("v") ==null){
					continue;
				}
				String itemName = itemObject.getString("k");
				String itemValue = itemObject.getString("v");
				if(itemName.equalsIgnoreCase("app_display_name")){
					appName = itemValue;
				}
				// When a key appears more than once, the last value wins because the loop never
				// breaks.
				if(itemName.equalsIgnoreCase("app_picture")){
					appPic = itemValue;
				}
			}
			Managers managers = new Managers();
			
			// 只更新有值的名称、图片字段，其余字段排除
			if(StringUtils.isNotEmpty(appName)){
				managers.setName(appName);
				if(appPic == null){
					sqlList.add(BeanManager.getUpdateSql(JSONObject.fromObject(managers), "manager_", "UCAP_MANAGER", "manager_unid", appUnid, "managers,unid,funid,sort,sourceType,sourceUnid,type,edit,picture"));
				}else{
					managers.setPicture(appPic);
					sqlList.add(BeanManager.getUpdateSql(JSONObject.fromObject(managers), "manager_", "UCAP_MANAGER", "manager_unid", appUnid, "managers,unid,funid,sort,sourceType,sourceUnid,type,edit"));
				}
			}else if(appPic != null){
				managers.setPicture(appPic);
				sqlList.add(BeanManager.getUpdateSql(JSONObject.fromObject(managers), "manager_", "UCAP_MANAGER", "manager_unid", appUnid, "managers,unid,funid,sort,sourceType,sourceUnid,type,edit,name"));
			}
			
			//有更新语句时批量执行并提交
			if (!sqlList.isEmpty()) {
				jdbcTemplate.batchUpdate(sqlList);
				jdbcTemplate.commit();
			}
		} catch (Exception e) {
			jdbcTemplate.rollback();
			e.printStackTrace();
			return false;
		} finally{
			jdbcTemplate.close();
		}
		return true;
	}

}
