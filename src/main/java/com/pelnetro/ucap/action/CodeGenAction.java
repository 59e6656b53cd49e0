/*
 * Dispatches a code-generation request on its "action" parameter, compared without case, to one of
 * four branches. The branches list a module's linked forms as a JSON string, generate code through
 * CodeGenWrapper, or save an English name for an application or a business module. execute only
 * wraps doExecute, so an IllegalStateException from any branch reaches the caller as an
 * ActionException. An unknown or empty action, and a genCode run that succeeds, yield null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.ExceptionResponse;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucapx.app.AppApi;
import com.pelnetro.ucapx.businessmodule.BusinessModuleApi;
import com.pelnetro.ucapx.redevelop.codetool.module.ModuleFormUiManager;
import com.pelnetro.ucapx.redevelop.codetool.tool.CodeGenWrapper;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 功能说明：代码生成Action
 */

public class CodeGenAction implements IUcapAction {

	@Override
	public Object execute(UcapRequest request) throws ActionException {
		// Only the exception's message is carried into the ActionException; the original exception
		// is not attached as a cause.
		try {
			return doExecute(request);
		} catch (IllegalStateException e) {
			throw new ActionException(e.getMessage());
		}
	}

	private Object doExecute(UcapRequest request) {
		String action = request.getParameter("action");
		// A null or empty action skips every branch and returns nothing.
		if(StringUtils.isEmpty(action)){
			return null;
		}
		
		if(action.equalsIgnoreCase("formRelation")){//功能1：获取业务模块下所关联的表单信息数据
			String moduleId = request.getParameter("moduleId");
			ModuleFormUiManager mfm=new ModuleFormUiManager();
			JSONArray jsonArray = mfm.getJSONArry(moduleId);
			String json = "";
			// A null array from the manager becomes an empty string, so this branch always returns
			// a string.
			if(jsonArray!=null){
				json = jsonArray.toString();
			}
			
			return json;
		}else if(action.equalsIgnoreCase("genCode")){//功能2：生成功能模块代码
			ExceptionResponse er=null;
			JSONObject json = JsonUtil.readJsonFromRequest(request);
			String moduleId=json.getString("moduleId");
			String formIds=json.getString("formIds");
			// The request is refused only when both identifiers are empty; either one alone is
			// enough to go on to generation.
			if(StringUtils.isEmpty(moduleId)&&StringUtils.isEmpty(formIds)){
				er = new ExceptionResponse();
				er.setExceptionType("");
				er.setExceptionMsg("模块标识及表单标识列表均为空，无法生成代码！");
				return JSONObject.fromObject(er).toString();
			}
			
			CodeGenWrapper cgw = new CodeGenWrapper();
			boolean result = cgw.execute(moduleId,formIds,json);
			// A true result leaves this branch without a return, so a successful generation falls
			// through to the final null.
			if(!result){
				er = new ExceptionResponse();
				er.setExceptionType("");
				er.setExceptionMsg("代码生成失败，具体信息请查看日志记录（xxx.log）文件！");
				return JSONObject.fromObject(er).toString();
			}
		}else if(action.equalsIgnoreCase("saveApp")){//功能3：保存应用英文代码
			AppApi appApi=new AppApi();
			String nameEn = request.getParameter("nameEn");
			String appUnid = request.getParameter("appUnid");
			// The boolean outcome is returned as the text "true" or "false".
			boolean succes = appApi.saveNameEn(nameEn, appUnid);
			return String.valueOf(succes);
		}else if(action.equalsIgnoreCase("saveModule")){//功能4：保存业务模块英文代码
			BusinessModuleApi bmApi = new BusinessModuleApi();
			String nameEn = request.getParameter("nameEn");
			String moduleUnid = request.getParameter("moduleUnid");
			boolean succes=bmApi.saveNameEn(nameEn, moduleUnid);
			return String.valueOf(succes);
		}
		return null;
	}

}
