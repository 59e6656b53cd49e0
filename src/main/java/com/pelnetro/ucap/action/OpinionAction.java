/*
 * Returns the workflow opinions recorded for one document as a JSON array string. Only type
 * "getOpinion" with a non-empty unid is served, and anything else gives null. The query on
 * ucap_fw_opinion runs through the app's own database tool when JDBCTool.isHaveAppDB says one
 * exists, otherwise through the inherited template. The finally block releases whichever of the
 * two was opened. Each row becomes an Opinion whose transactor name is resolved to a display name,
 * and filterAtt drops workflow bookkeeping properties from the output.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.session.GlobalResource;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.workflow.tbl.opinion.Opinion;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OpinionAction extends ABaseManager implements IUcapAction{

	private static final Log LOG = LogFactory.getLog(OpinionAction.class);

	public Object execute(UcapRequest request) throws ActionException {
		Session session = request.getSession();
		String type = request.getParameter("type");
		String unid = request.getParameter("unid");
		// The session is bound to this request before the user style and resources are read from
		// it.
		session.setRequest(request);

		if (!"getOpinion".equalsIgnoreCase(type) || StringUtils.isEmpty(unid))
			return null;
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT opinion_name,opinion_content,opinion_transactor_id,opinion_tran_dept_name,opinion_transact_time,opinion_proxy_id,opinion_proxy_dept_name FROM ucap_fw_opinion ");
		// Single quotes are doubled, so a unid such as a'b becomes the literal 'a''b'.
		sql.append(" WHERE opinion_doc_id='").append(unid.replace("'", "''")).append("'");
		sql.append(" ORDER BY opinion_type ASC,opinion_transact_time DESC");
		List<Opinion> opinionList = null;
		String appPunid = session.getUserStyle().getAppPunid();
		boolean isHaveAppDB = JDBCTool.isHaveAppDB(appPunid);
		try {
			if (isHaveAppDB) {
				// jt is the field inherited from ABaseManager; it is replaced by the app tool,
				// opened, and set back to null in finally.
				jt = com.pelnetro.ucap.db.JDBCTool
						.getRealAppDBTool(appPunid);
				jt.open();
			} else {
				initJdbcTemplate();
			}
			String[][] result = jt.queryForArray(sql.toString());
			opinionList = new ArrayList<Opinion>();
			// Row 0 is skipped by the loop, so at least two rows means at least one opinion.
			if (result.length >= 2) {
				GlobalResource resource = GlobalUtils.getUser(request);
				for (int i = 1; i < result.length; i++) {
					String opinionTransactorId = result[i][2];
					String opinionTransactorDeptName = result[i][3];
					String proxyText = "";
					// Column indexes follow the SELECT list. When the transactor id (2) is empty,
					// the proxy id (5) and proxy dept (6) are used instead, and "(代)" is appended
					// to the name.
					if (StringUtils.isEmpty(opinionTransactorId)) {//若处理人id为空，表示此意见为委托代办生成，应取转代办相关字段的值
						opinionTransactorId = result[i][5];
						opinionTransactorDeptName = result[i][6];
						proxyText = "(代)";
					}
					Opinion opinion = new Opinion();
					opinion.setOpinionName(result[i][0]);
					opinion.setOpinionContent(result[i][1]);
					opinion.setTransactorName(resource.getDisplayName(opinionTransactorId)
							+ proxyText);
					opinion.setTransactorBelongName(opinionTransactorDeptName);
					// The transact time is stored with a leading space.
					opinion.setTransactTime(" " + result[i][4]);
					opinionList.add(opinion);
				}
			} else {
				// With no opinion rows, one placeholder Opinion carrying only a content text is
				// returned.
				Opinion opinion = new Opinion();
				opinion.setOpinionContent("暂无办理意见");
				opinionList.add(opinion);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LOG.error(e);
			// On a query failure the reply is null, and the finally block still releases the
			// connection.
			return null;
		} finally {
			if (isHaveAppDB) {
				jt.close();
				jt = null;
			} else {
				recycleJdbcTemplate();
			}
		}
		JsonConfig jsonConfig = new JsonConfig();
		filterAtt(jsonConfig);
		return JSONArray.fromObject(opinionList, jsonConfig).toString();
	}
	
	/**
	 * 过滤list json化时交集属性
	 * 
	 * @param jsonConfig
	 *            : 要过滤属性JsonConfig对象
	 */
	private void filterAtt(JsonConfig jsonConfig) {
		// These Opinion properties are left out of the serialized JSON.
		String exPro[] = { "unid", "instanceId", "docId", "flowId", "flowName","nodeId",
				"nodeName", "pflowId", "pflowName", "agentId", "agentName",
				"agentBelongId", "agentBelongName", "agentTime", "state",
				"isNew" };
		JsonUtil.excludesProperty(jsonConfig, exPro);
	}
}
