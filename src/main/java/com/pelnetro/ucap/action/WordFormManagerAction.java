/*
 * Dispatches a form-library request on the "act" parameter. An empty act returns
 * WordFormManager.getForm, "1" and "2" return its source lookups, and "3" runs one transactional
 * update on the flow instance table of an application database. Any other act value returns null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.wordinfo.WordFormManager;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 方案库管理工具类
 */
public class WordFormManagerAction implements IUcapAction{
	
	public Object execute(UcapRequest request) throws ActionException {
		String act=request.getParameter("act");
		JSONArray json;
		WordFormManager wfm=new WordFormManager();
		// StringUtils.isEmpty treats both null and "" as empty, so a request with no act parameter
		// is handled here.
		if(StringUtils.isEmpty(act)){
			json=wfm.getForm(request);
			return json;
		}
	
		
		//根据表单ID获取方案和标签列表
		if("1".equals(act)){
			json=wfm.getFormSource(request);
			return json;
		}
		//根据表单fieldunid获取方案列表
		if("2".equals(act)){
			json=wfm.getFormOptionSource(request);
			return json;
		}
		//将处于状态0的流程实例置为状态2
		if("3".equals(act)){
			JSONObject resultJson = new JSONObject();
			String belongToApp = request.getParameter("belongToAppId");
			String instanceUnid = request.getParameter("instanceUnid");
			String unid = request.getParameter("unid");
			// When no app id is passed or it is blank, the app of the current platform session
			// chooses which database is used.
			if(belongToApp == null || belongToApp.trim().equals("")){
				Session session = request.getSession();
				belongToApp = session.getApp().getPunid();
			}
			JdbcTemplate jdbcTemplate = JDBCTool.getAppDBTool(belongToApp);
			try {
				jdbcTemplate.open();
				jdbcTemplate.setAutoCommit(false);
				StringBuilder flowUpdateSql =new StringBuilder("UPDATE ucap_fw_flow_instance SET ");
				// Quotes in unid and instanceUnid are doubled before being embedded, so o'k
				// becomes o''k inside the literal. Only rows still in state 0 move to state 2, so
				// a second call for the same instance matches no rows.
				flowUpdateSql.append("instance_state").append(" ='")
							 .append("2")
							 .append("' WHERE ").append("instance_doc_unid")
							 .append("='").append(StringUtils.replace(unid, "'", "''")).append("' AND ")
							 .append("instance_unid").append("='").append(StringUtils.replace(instanceUnid, "'", "''"))
							 .append("' AND ").append("instance_state")
							 .append("='")
							 .append("0")
							 .append("'");
				jdbcTemplate.execute(flowUpdateSql.toString());
				jdbcTemplate.commit();
				resultJson.put("result", true);
				return resultJson;
			} catch (Exception e) {
				// Any failure rolls back and returns result false instead of throwing. The finally
				// block closes the template on both the success and failure paths.
				jdbcTemplate.rollback();
				resultJson.put("result", false);
				e.printStackTrace();
				return resultJson;
			}finally{
				jdbcTemplate.close();
			}
		}
		return null;
	}


}
