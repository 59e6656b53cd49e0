/*
 * Serves column requests chosen by the "act" parameter, compared without case: reading the tree,
 * reading one column, saving, moving and deleting. Each call builds one ColumnsManager and passes
 * it the request's session where needed. Reads and save return JSON, with save returning the
 * refreshed tree. Move and delete return "true" or "false" as text, and any other act returns
 * null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.platform.columns.Columns;
import com.pelnetro.ucap.platform.columns.ColumnsManager;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 功能说明：栏目Action类
 */

public class ColumnsAction implements IUcapAction {

	@Override
	public Object execute(UcapRequest request) throws ActionException {
		// 获取请求的Action
		String act = request.getParameter("act");
		Session session = request.getSession();
		ColumnsManager dm = new ColumnsManager();
		JSONObject json = null;
		if ("getColumnsTree".equalsIgnoreCase(act)) {
			String unid = request.getParameter("unid");
			if (StringUtils.isEmpty(unid)) { // 如果是空则赋予空字符串
				unid = "";
			}
			// 获取数据库栏目树数据
			JSONArray jsonArray = dm.getTreeJsonByColumnsUnid(unid, session, request);
			if (jsonArray == null) {
				// A missing tree is reported as the literal text "null" rather than a Java null.
				return "null";
			}
			// Each element is read as a JSON object and its checked flag is overwritten in place,
			// so the returned array carries the change.
			for (int i = 0; i < jsonArray.size(); i++) { // 所有节点默认设为未选中
				JSONObject tmpJson = jsonArray.getJSONObject(i);
				tmpJson.put("checked", false);
			}
			// 返回树Json数据
			return jsonArray;
		} 
		else if ("getColumns".equalsIgnoreCase(act)) {
			String unid = request.getParameter("unid");
			// 根据UNID获取栏目对象
			Columns columns = dm.doFindByUnid(unid);
			// setCnValue runs before serialization, so whatever it sets on the column is included
			// in the JSON.
			dm.setCnValue(columns, request);
			// 获取栏目对象Json数据
			json = JsonUtil.objectToJSON(columns);
			return json;
		} 
		else if ("save".equalsIgnoreCase(act)) { // 新增或者修改操作
			// 获取栏目对象
			Columns columns = dm.doAction(session, request);
			// 获取栏目树Json数据
			json = dm.getTreeJson(columns);
			return json;
		} 
		else if ("move".equalsIgnoreCase(act)) { 
			// 移动操作
			boolean result=dm.move(request);
			return String.valueOf(result);
		}else if("delete".equalsIgnoreCase(act)){
			String unid = request.getParameter("unid");
			boolean result=dm.doDeleteByColumnsUnid(unid, request);
			return String.valueOf(result);
		}

		return null;
	}

}
