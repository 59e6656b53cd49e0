/*
 * Checks running workflow instances against their flow and node time limits and warning times, and
 * fires the action each one configures. run reads instance rows, builds the flow and current node
 * for each, and calls dealLimit and then dealWarn for both the flow and the node. Due limits can
 * run an event through the interaction object, start an independent flow, or complete the
 * instance; due warnings can only run an event. nowTime, holiday, ucapWorkflow, interfaceWF,
 * action and dbTool are set by run, so the private methods work only when called from inside its
 * loop.
 */
package com.pelnetro.ucap.workflow.time;

import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.workflow.UcapWorkFlow;
import com.pelnetro.ucap.workflow.WorkFlowConstant;
import com.pelnetro.ucap.workflow.bean.SendBean;
import com.pelnetro.ucap.workflow.bean.SendParaBean;
import com.pelnetro.ucap.workflow.bean.flow.Flow;
import com.pelnetro.ucap.workflow.bean.flow.FlowFactory;
import com.pelnetro.ucap.workflow.bean.flow.FlowNode;
import com.pelnetro.ucap.workflow.bean.flow.Limit;
import com.pelnetro.ucap.workflow.bean.flow.Warning;
import com.pelnetro.ucap.workflow.interfaces.IUcapAction;
import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflow;
import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflowDBUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class TimeWrapper {

	/**
	 * Today's date from DateTime.getDateOnly, set once per run; begin times are compared with it
	 * as strings and counted against it in days.
	 */
	private String nowTime;

	/**
	 * Loaded once per run, and only when the query returned rows; when null, no holidays are
	 * subtracted from the elapsed days.
	 */
	private Holiday holiday;

	/**
	 * Replaced for each instance row in run; the deal and helper methods always use the engine of
	 * the row being processed.
	 */
	private UcapWorkFlow ucapWorkflow;

	/**
	 * interfaceWF, action and dbTool come from the first engine built in run and are reused for
	 * every row.
	 */
	private IUcapWorkflow interfaceWF;

	private IUcapAction action;

	private IUcapWorkflowDBUtil dbTool;

	/**
	 * 执行时间定时的逻辑
	 * 
	 * @param states-需要过滤的流转状态
	 */
	public void run(String states, Object args) {
		// The column order fixes the indexes read below: 0 instance, 1 document, 2 flow, 3 current
		// node, 5 receivers, 6 flow begin, 7 node begin, 8-15 flow limit, flow warning, node limit
		// and node warning (day, hour).
		String selectSql = "SELECT INSTANCE_UNID,INSTANCE_DOC_UNID,INSTANCE_FLOW_COFIGURE_UNID,INSTANCE_CURRENT_NODE_UNID,INSTANCE_DOC_CREATOR_ID,INSTANCE_NODE_TRANSACTOR_0,INSTANCE_DOC_CREATE_TIME,INSTANCE_NODE_TRANSACT_TIME";
		selectSql += ",INSTANCE_FLOW_LIMIT_DAY,INSTANCE_FLOW_LIMIT_HOUR,INSTANCE_FLOW_WARN_DAY,INSTANCE_FLOW_WARN_HOUR,INSTANCE_NODE_LIMIT_DAY,INSTANCE_NODE_LIMIT_HOUR,INSTANCE_NODE_WARN_DAY,INSTANCE_NODE_WARN_HOUR";
		selectSql += " FROM ucap_fw_flow_instance";
		// 查询条件
		selectSql += " where INSTANCE_STATE='' OR INSTANCE_STATE IS NULL";

		// With states "A,B" the clause gains " OR INSTANCE_STATE='A' OR INSTANCE_STATE='B'", so
		// rows with an empty, null or listed state are read; a null or blank states reads only the
		// empty or null ones.
		if (states != null && !states.trim().equals("")) {
			String[] sts = states.split(",");
			for (int i = 0; i < sts.length; i++) {
				// 单引号转义，防止SQL注入
				selectSql += " OR INSTANCE_STATE='" + sts[i].replace("'", "''") + "'";
			}
		}

		// This first engine only supplies the user bean, interface, interaction object and
		// database tool shared by the whole run.
		ucapWorkflow = new UcapWorkFlow(args, null);
		interfaceWF = ucapWorkflow.getInterfaceWF();
		ucapWorkflow.setUserBean(interfaceWF.getUserBean());
		
		//获取交互对象
		action = ucapWorkflow.getExpandAction();
		dbTool = ucapWorkflow.getDbUtil();
		String[][] rs = dbTool.executeQuery(selectSql);
		// A null result or no rows ends the run before holidays or the current date are loaded.
		if (rs == null || rs.length < 1) {
			return;
		}

		//查询节假日的数据
		holiday = Holiday.getInstance(ucapWorkflow);

		DateTime dt = new DateTime();
		nowTime = dt.getDateOnly();
		// 从1开始循环，0表示文档的字段名称
		for (int i = 1; i < rs.length; i++) {
			String flowBeginTime = rs[i][6];
			String nodeBeginTime = rs[i][7];

			String docId = rs[i][1];
			String instanceId = rs[i][0];

			String receiveIds = rs[i][5];

			String flowId = rs[i][2];
			String nodeId = rs[i][3];

			Flow flow = null;
			// A flow whose configuration cannot be built is reported and skipped, so one bad row
			// does not stop the others.
			try {
				flow = new FlowFactory().produce(dbTool, flowId);
			} catch (Exception e) {
				//此处出现异常表示流程内容有问题，不处理，直接跳过，接着处理下一条
				e.printStackTrace();
				continue;
			}

			if (flow == null) {
				continue;
			}

			FlowNode node = flow.getNodeById(nodeId);

			if (node == null) {
				continue;
			}

			// The node's form wins; a null or blank node form falls back to the flow's form, which
			// later selects the document title.
			String formId = node.getFormid();
			if (formId == null || formId.trim().equals("")) {
				formId = flow.getFormid();
			}

			// Each instance gets an engine of its own, as each request does: the engine keeps the
			// instances it has loaded, so a later completion would update an earlier document's.
			ucapWorkflow = new UcapWorkFlow(args, null);
			ucapWorkflow.setUserBean(interfaceWF.getUserBean());

			//流程时限处理
			dealLimit(docId, instanceId, formId, receiveIds, flowId, nodeId, flowBeginTime, NumberUtils.toInt(rs[i][8]), NumberUtils.toInt(rs[i][9]), 0);
			//节点时限处理
			dealLimit(docId, instanceId, formId, receiveIds, flowId, nodeId, nodeBeginTime, NumberUtils.toInt(rs[i][12]), NumberUtils.toInt(rs[i][13]), 1);

			//流程预警处理
			dealWarn(docId, instanceId, flowId, nodeId, formId, receiveIds, flowBeginTime, NumberUtils.toInt(rs[i][10]), NumberUtils.toInt(rs[i][11]), 0);
			//节点预警处理
			dealWarn(docId, instanceId, flowId, nodeId, formId, receiveIds, nodeBeginTime, NumberUtils.toInt(rs[i][14]), NumberUtils.toInt(rs[i][15]), 1);

		}
	}

	/**
	 * 超过时限后的处理
	 * 
	 * @param docId
	 * @param instanceId
	 * @param formId
	 * @param receiveIds
	 * @param flowId
	 * @param nodeId
	 * @param beginTime
	 * @param limitDay
	 * @param limitHour
	 * @param type 0 流程；1 节点
	 * @return
	 */
	private boolean dealLimit(String docId, String instanceId, String formId, String receiveIds, String flowId,
			String nodeId, String beginTime, int limitDay, int limitHour, int type) {
		// Returns true when nothing is due or nothing is configured; false comes only from an
		// event that returns false or no result, or from a failed send.
		boolean result = true;
		int count = 0;

		if (flowId == null || flowId.trim().equals("")) {
			return true;
		}

		if (type == 1 && (nodeId == null || nodeId.trim().equals(""))) {
			return true;
		}

		//未设置时限时不处理
		if (!toDeal(limitDay, limitHour)) {
			return true;
		}

		//开始时间和结束时间的比较
		if (beginTime.compareTo(nowTime) > 0) {
			return true;
		}

		DateTime dt = new DateTime();
		int intervals = dt.getIntervalDays(beginTime, nowTime);

		//查询相关的节假日时间
		if (holiday != null) {
			count = holiday.getHolidayCountByTimeRange(beginTime, nowTime);
		}

		// Example: intervals 6 and 2 holidays give 6 - 2 + 1 = 5; with limitDay 5 the check goes
		// on to the action, with limitDay 6 it returns here.
		if (intervals - count + 1 < limitDay) {
			return true;
		}

		//查询流程或者节点对应的配置信息
		Limit limit = null;
		// The flow is produced again from its id; type 0 keeps the flow's limit and any other type
		// takes the current node's limit.
		Flow flow = new FlowFactory().produce(dbTool, flowId);
		limit = flow.getLimit();
		if (type != 0) {
			FlowNode node = flow.getNodeById(nodeId);
			limit = node.getLimit();
		}

		if (limit.getActionType() != null) {
			if (limit.getActionType().trim().equals("1")) {
				// 执行事件
				if (limit.getActionContent() != null && !limit.getActionContent().trim().equals("")) {
					String eventId = limit.getActionContent();

					boolean isNodeTime = false;
					if (type == 1) {
						isNodeTime = true;
					}

					//事件需要的参数，交互对象内部执行的
					TimeInformation ti = this.getTimeInformation(docId, instanceId, nodeId, formId, flow, "1", nowTime, receiveIds, isNodeTime);
					// The event receives the current engine and a record built with type "1", and
					// its result is read back through fetchResult.
					action.doInteract(docId, instanceId, eventId, ucapWorkflow, ti);
					if (action.fetchResult() != null) {
						result = (Boolean) action.fetchResult();
					} else {
						result = false;
					}
				}
			} else if (limit.getActionType().trim().equals("2")) {
				// 发起流程
				if (limit.getActionContent() != null && !limit.getActionContent().trim().equals("")) {
					String nextNodeId = limit.getActionContent();
					String auditType = limit.getAuditType();
					String transactorId = limit.getTransactorid();
					String sendType = limit.getSendType();
					// Send type "1" forces the second approval type; otherwise a null or blank
					// audit type falls back to the first.
					if (sendType != null && sendType.trim().equals("1")) { //发单条件
						auditType = WorkFlowConstant.UCAP_APPRTYPE[1];
					}
					if (auditType == null || auditType.trim().equals("")) {
						auditType = WorkFlowConstant.UCAP_APPRTYPE[0];
					}

					transactorId = this.getTransactorIds(transactorId, auditType, sendType);

					//流程启动时的SendBean
					SendBean sb = new SendBean();
					sb.setAuditType(auditType);
					sb.setNextNodeUnid(nextNodeId);
					sb.setNodeTransactorids(transactorId);
					List<SendBean> sbList = new ArrayList<SendBean>();
					sbList.add(sb);
					//流程启动所需要的sendpara
					SendParaBean spb = new SendParaBean();
					spb.setSendBeanList(sbList);
					spb.setNextFlowUnid(flowId);
					spb.setNextFlowType("1"); //类型全部都是独立流程
					//流程标题的查询
					String docTitle = interfaceWF.getDocTitle(docId, formId, flow.getItemTitleName(), ucapWorkflow.getInterfaceArgs());
					result = ucapWorkflow.handleSendFlow(docId, instanceId, docTitle, spb, true);
				}
			} else if (limit.getActionType().trim().equals("3")) {
				// 结束流程
				//流程标题的查询
				String docTitle = interfaceWF.getDocTitle(docId, formId, flow.getItemTitleName(),
						ucapWorkflow.getInterfaceArgs());
				// Completes the instance with state "4"; the result is true whatever the
				// completion does.
				ucapWorkflow.completeFlow(docId, instanceId, docTitle, "4", "");
				result = true;
			}
		}
		return result;
	}

	/**
	 * 超过预警时间后的处理
	 * 
	 * @param docId
	 * @param instanceId
	 * @param flowId
	 * @param nodeId
	 * @param formId
	 * @param receiveIds
	 * @param beginTime
	 * @param warnDay
	 * @param warnHour
	 * @param type,0流程，1节点
	 * @return
	 */
	private boolean dealWarn(String docId, String instanceId, String flowId, String nodeId, String formId,
			String receiveIds, String beginTime, int warnDay, int warnHour, int type) {
		// Follows the same checks as dealLimit, but only action type "1" (run an event) is
		// handled; any other type leaves the result true.
		boolean result = true;
		int count = 0;

		//未设置预警时间时不处理
		if (!toDeal(warnDay, warnHour)) {
			return true;
		}

		if (flowId == null || flowId.trim().equals("")) {
			return true;
		}

		if (type == 1 && (nodeId == null || nodeId.trim().equals(""))) {
			return true;
		}

		//开始时间和当前时间的比较
		if (beginTime.compareTo(nowTime) > 0) {
			return true;
		}

		DateTime dt = new DateTime();
		int intervals = dt.getIntervalDays(beginTime, nowTime);

		//重新计算具体的节假日的时间
		if (holiday != null) {
			count = holiday.getHolidayCountByTimeRange(beginTime, nowTime);
		}

		// Same arithmetic as in dealLimit, using warnDay as the threshold.
		if (intervals - count + 1 < warnDay) {
			return true;
		}

		//查询流程/节点具体的内容
		Warning warn = null;
		Flow flow = new FlowFactory().produce(dbTool, flowId);
		warn = flow.getWarning();
		if (type != 0) {
			FlowNode node = flow.getNodeById(nodeId);
			warn = node.getWarning();
		}

		if (warn.getActionType() != null) {
			if (warn.getActionType().trim().equals("1")) {
				// 执行事件
				if (warn.getActionContent() != null && !warn.getActionContent().trim().equals("")) {
					String eventId = warn.getActionContent();

					boolean isNodeTime = false;
					if (type == 1) {
						isNodeTime = true;
					}

					//封装事件所需要的内容，该内容会自动向交互对象中自动出具体的执行代码中进行传递（接口层交互）
					TimeInformation ti = this.getTimeInformation(docId, instanceId, nodeId, formId, flow, "0", nowTime, receiveIds, isNodeTime);
					action.doInteract(docId, instanceId, eventId, ucapWorkflow, ti);
					if (action.fetchResult() != null) {
						result = (Boolean) action.fetchResult();
					} else {
						result = false;
					}
				}
			} 
		}
		return result;
	}

	/**
	 * 获取具体的预警或者是办理信息
	 *
	 * @param docId
	 * @param instanceId
	 * @param curNodeId
	 * @param formId
	 * @param flow
	 * @param type
	 * @param time
	 * @param receiveIds
	 * @return
	 */
	private TimeInformation getTimeInformation(String docId, String instanceId, String curNodeId, String formId,
			Flow flow, String type, String time, String receiveIds, boolean isNodeTime) {
		// Builds the message record handed to an event: a new unid, a text built around the
		// document title, the time, and receivers split into parallel id and type lists.
		String recIds = "";
		String recIdTypes = "";

		String[] recIdss = null;

		//获取存储预警或者是办理信息的具体的内容
		TimeInformation ti = new TimeInformation();
		UNIDGenerate ug = new UNIDGenerate();
		ti.setUnid(ug.getUnid());

		//获取标题
		String content = interfaceWF.getDocTitle(docId, formId, flow.getItemTitleName(),
				ucapWorkflow.getInterfaceArgs());
		// Only dealLimit passes "1"; any other value, including null, gives the warning wording.
		if (type != null && type.trim().equals("1")) {
			//表示需要进行办理一条消息
			ti.setName("预警");
			if (isNodeTime) {
				content = "“" + content + "”" + "文档，已经超过节点时限，请速办理！";
			} else {
				content = "“" + content + "”" + "文档，已经超过流程时限，请速办理！";
			}
		} else {
			ti.setName("催办");
			if (isNodeTime) {
				content = "“" + content + "”" + "文档，已经超过节点预警时间，请速办理！";
			} else {
				content = "“" + content + "”" + "文档，已经超过流程预警时间，请速办理！";
			}

		}
		ti.setContent(content);
		ti.setTime(time);

		//具体的接收信息的获取
		if (receiveIds != null) {
			recIdss = receiveIds.split(",");
			if (recIdss != null && recIdss.length > 0) {
				for (int i = 0; i < recIdss.length; i++) {
					String key = recIdss[i];

					String kt = "0";
					if (recIdss[i] != null && recIdss[i].endsWith("_DEPT")) {
						kt = "1"; //部门
						key = recIdss[i].substring(0, recIdss[i].length() - "_DEPT".length());
					}if (recIdss[i] != null && recIdss[i].endsWith("_ROL")) {
						kt = "2"; //角色
						key = recIdss[i].substring(0, recIdss[i].length() - "_ROL".length());
					}if (recIdss[i] != null && recIdss[i].endsWith("_POS")) {
						kt = "3"; //岗位
						key = recIdss[i].substring(0, recIdss[i].length() - "_POS".length());
					}

					if (recIdTypes != null && !recIdTypes.trim().equals("")) {
						recIdTypes = recIdTypes + "," + kt;
					} else {
						recIdTypes = kt;
					}

					if (recIds != null && !recIds.trim().equals("")) {
						recIds = recIds + "," + key;
					} else {
						recIds = key;
					}

				}
			}
		}

		//收信人
		ti.setReceiveIds(recIds);
		//收信人类型
		ti.setReceiveIdTypes(recIdTypes);

		ti.setType(type);
		//文档id
		ti.setDocId(docId);
		//流程id
		ti.setFlowId(flow.getId());
		//表单id
		ti.setFormId(formId);
		//节点id
		ti.setCurNodeId(curNodeId);
		//实例id
		ti.setInstanceId(instanceId);

		return ti;
	}

	/**
	 * Turns configured transactor entries, each ending in a three-character marker such as "(1)",
	 * into the comma list stored on the SendBean; null or blank input gives an empty string.
	 */
	private String getTransactorIds(String transactorIds, String auditType, String sendType) {
		String tsrId = "";
		if (transactorIds == null || transactorIds.trim().equals("")) {
			return tsrId;
		}
		String[] tsrIds = transactorIds.split(",");

		//如果是发单的情况下，不需要进行具体的接收人查询
		if (sendType != null && sendType.trim().equals("1")) {
			for (int i = 0; i < tsrIds.length; i++) {
				String key = "";
				if (tsrIds[i].endsWith("(1)")) {
					key = tsrIds[i].substring(0, tsrIds[i].length() - 3) + "_DEPT";
				}
				if (tsrIds[i].endsWith("(2)")) {
					key = tsrIds[i].substring(0, tsrIds[i].length() - 3) + "_ROL";
				}
				if (tsrIds[i].endsWith("(3)")) {
					key = tsrIds[i].substring(0, tsrIds[i].length() - 3) + "_POS";
				}
				if (tsrId != null && !tsrId.trim().equals("")) {
					tsrId += "," + key;
				} else {
					tsrId = key;
				}
			}

			return tsrId;
		}

		// Otherwise markers 1 to 3 are expanded to user ids through getPostRoleDeptUser with the
		// marker as the kind, "(4)" is resolved as a flow role, and "(0)" entries are kept whole,
		// marker included.
		for (int i = 0; i < tsrIds.length; i++) {
			String key = "";

			String[] keys = new String[1];
			if (tsrIds[i].endsWith("(1)")) {
				keys[0] = tsrIds[i].substring(0, tsrIds[i].length() - 3);
				key = StringUtils.join(interfaceWF.getPostRoleDeptUser(keys, "1", ucapWorkflow.getInterfaceArgs()), ",");
			}
			if (tsrIds[i].endsWith("(2)")) {
				keys[0] = tsrIds[i].substring(0, tsrIds[i].length() - 3);
				key = StringUtils.join(interfaceWF.getPostRoleDeptUser(keys, "2", ucapWorkflow.getInterfaceArgs()), ",");
			}
			if (tsrIds[i].endsWith("(3)")) {
				keys[0] = tsrIds[i].substring(0, tsrIds[i].length() - 3);
				key = StringUtils.join(interfaceWF.getPostRoleDeptUser(keys, "3", ucapWorkflow.getInterfaceArgs()), ",");
			}
			if (tsrIds[i].endsWith("(4)")) {
				key = ucapWorkflow.getUserIdByFlowRoleId(tsrIds[i].substring(0, tsrIds[i].length() - 3));
			}
			if (tsrIds[i].endsWith("(0)")) {
				key = tsrIds[i];
			}
			if (tsrId != null && !tsrId.trim().equals("")) {
				tsrId += "," + key;
			} else {
				tsrId = key;
			}
			// For the first audit type the list is cut back to its first id after each entry, so
			// the result holds one id: the first id of the first entry that produced any.
			if (auditType.trim().equals(WorkFlowConstant.UCAP_APPRTYPE[0])) {//单人办理
				if (tsrId != null && !tsrId.trim().equals("")) {
					tsrId = tsrId.split(",")[0];
				}
			}

		}

		return tsrId;
	}

	/**
	 * 初步判断是否需要进行下一步的具体的判断
	 *
	 * @param day
	 * @param hour
	 * @return
	 */
	private boolean toDeal(int day, int hour) {
		// False only when both values are zero or negative. Example: day 0 with hour 3 passes this
		// gate, and a day threshold of 0 is then met whenever the elapsed count is zero or more.
		boolean result = true;
		if (day <= 0 && hour <= 0) {
			result = false;
		}
		return result;
	}

}
