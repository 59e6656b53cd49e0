/*
 * Creates a fixed four-node workflow for a compose form that runs start, draft, approval, end. It
 * writes the flow as XML into the database as a blob and reloads it into the flow cache. Draft and
 * approval are assigned to the current user's departments. The node ids are generated up front, so
 * each transition can point at a node built later. The method returns the new flow's unid.
 */
package com.pelnetro.ucap.admin.build.wrapper;

import com.pelnetro.ucap.flow.interfaceImp.InterfaceDB;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.workflow.bean.flow.Action;
import com.pelnetro.ucap.workflow.bean.flow.Coordinate;
import com.pelnetro.ucap.workflow.bean.flow.Flow;
import com.pelnetro.ucap.workflow.bean.flow.FlowNode;
import com.pelnetro.ucap.workflow.bean.flow.Participant;
import com.pelnetro.ucap.workflow.bean.flow.Transition;
import com.pelnetro.ucap.workflow.cache.FlowCache;
import com.pelnetro.ucap.workflow.picServlet.PicServletUtil;
import com.pelnetro.ucap.workflow.util.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowBuild {

	/**
	 * cformUnid is stored as the flow's form id and pkUnid as its item title name; besides
	 * returning the unid, this inserts into the database, reloads the cache and sets a
	 * "belongToApp" request attribute.
	 */
	public String buildFlow(String flowName,String belongToApp,String moduleUnid,String cformUnid,String pkUnid,UcapRequest request){
		String buildFlowSql = "";
		//流程id定义
		UNIDGenerate ug = new UNIDGenerate();
		String flowUnid = ug.getUnid();
		//默认当前用户
		Session session =  request.getSession();
		//参与者默认为当前用户的部门
		String participantUnid = session.getUser().getDepts();
		String participantType = "1";
		
		//起草，审批，结束结点id
		String draftUnid = ug.getUnid();
		String approvalUnid = ug.getUnid();
		String endUnid = ug.getUnid();
		
		Flow flow = new Flow();
		flow.setId(flowUnid);
		flow.setName(flowName);
		flow.setIsSubFlow("0"); //非子流程
		flow.setItemTitleName(pkUnid);
		flow.setFormid(cformUnid);
		flow.setBelongToApp(belongToApp);
		flow.setCreateTime(Utils.getCurrentTime());
		flow.setUseScope("");
		flow.setBelongDept("");
		flow.setSort("");
		flow.setBelongToModule(moduleUnid);
		
		// Nodes are keyed by their id; the order of the flow comes from the transitions, not from
		// the map.
		Map<String,FlowNode> flowNodes = new HashMap<String,FlowNode>();
		//开始结点
		FlowNode beginNode = new FlowNode();
		// The begin node's id is fresh and nothing transitions to it, so it can only be the entry
		// point.
		beginNode.setId(ug.getUnid());
		beginNode.setName("开始");
		beginNode.setTransactorType("0");
		beginNode.setTransferAction("0");
		// Node types are "0" for begin, "1" for draft and approval, and "2" for end.
		beginNode.setNodeType("0");
		beginNode.setAuditType("0");
		beginNode.setMultipleParallel("1");
		Coordinate beginCoordinate = new Coordinate();
		// The diagram lays the nodes left to right at x 100, 200, 300 and 400, all on y 100.
		beginCoordinate.setX("100");
		beginCoordinate.setY("100");
		beginNode.setCoordinate(beginCoordinate);
		List<Transition> beginTransitionList = new ArrayList<Transition>();
		Transition beginTransition = new Transition();
		beginTransition.setId(draftUnid);
		beginTransition.setRemark("");
		beginTransition.setTransitionType("0");
		beginTransitionList.add(beginTransition);
		beginNode.setTransitions(beginTransitionList);
		flowNodes.put(beginNode.getId(), beginNode);
		
		//结束结点
	    FlowNode endNode = new FlowNode();
	    endNode.setId(endUnid);
		endNode.setName("结束");
		endNode.setTransactorType("0");
		endNode.setTransferAction("0");
		endNode.setNodeType("2");
		endNode.setAuditType("0");
		endNode.setMultipleParallel("1");
		Coordinate endCoordinate = new Coordinate();
		endCoordinate.setX("400");
		endCoordinate.setY("100");
		endNode.setCoordinate(endCoordinate);
		// The end node has no transitions, participants or actions.
		flowNodes.put(endNode.getId(), endNode);
		//起草结点
		FlowNode draftNode = new FlowNode();
		draftNode.setId(draftUnid);
		draftNode.setName("起草");
		draftNode.setTransactorType("0");
		draftNode.setTransferAction("0");
		draftNode.setNodeType("1");
		draftNode.setAuditType("0");
		draftNode.setMultipleParallel("1");
		List<Transition> draftTransistionList = new ArrayList<Transition>();
		Transition draftTransition = new Transition();
		draftTransition.setId(approvalUnid);
		draftTransition.setTransitionType("0");
		draftTransition.setRemark("");
		draftTransistionList.add(draftTransition);
		draftNode.setTransitions(draftTransistionList);
		Coordinate draftcoordinate = new Coordinate();
		draftcoordinate.setX("200");
		draftcoordinate.setY("100");
		draftNode.setCoordinate(draftcoordinate);
		List<Participant> draftParticipantList = new ArrayList<Participant>();
		Participant drafParticipant = new Participant();
		drafParticipant.setParticipantType(participantType);
		drafParticipant.setId(participantUnid);
		draftParticipantList.add(drafParticipant);
		draftNode.setParticipants(draftParticipantList);
		List<Action> draftActionList = new ArrayList<Action>();
		Action draftAction = new Action();
		// Draft offers only "send"; approval also offers "untread_front_node", which returns the
		// work to the previous node.
		draftAction.setId("send");
		draftAction.setName("发送");
		draftActionList.add(draftAction);
		draftNode.setActions(draftActionList);
		flowNodes.put(draftNode.getId(), draftNode);
		//审批节点
		FlowNode approvalNode = new FlowNode();
		approvalNode.setId(approvalUnid);
		approvalNode.setName("审批");
		approvalNode.setTransactorType("0");
		approvalNode.setTransferAction("0");
		approvalNode.setNodeType("1");
		approvalNode.setAuditType("0");
		approvalNode.setMultipleParallel("1");
		Coordinate approvalCoordinate = new Coordinate();
		approvalCoordinate.setX("300");
		approvalCoordinate.setY("100");
		approvalNode.setCoordinate(approvalCoordinate);
		List<Transition> approvalTransitionList = new ArrayList<Transition>();
		Transition apprivalTransition = new Transition();
		apprivalTransition.setId(endUnid);
		apprivalTransition.setTransitionType("0");
		approvalTransitionList.add(apprivalTransition);
		approvalNode.setTransitions(approvalTransitionList);
		List<Participant> approvalParticipantList = new ArrayList<Participant>();
		Participant approvalParticipant = new Participant();
		approvalParticipant.setParticipantType(participantType);
		approvalParticipant.setId(participantUnid);
		approvalParticipantList.add(approvalParticipant);
		approvalNode.setParticipants(approvalParticipantList);
		List<Action> approvalActionList = new ArrayList<Action>();
		Action firstApprovalAction = new Action();
		firstApprovalAction.setId("send");
		firstApprovalAction.setName("发送");
		Action secondApprovalAction = new Action();
		secondApprovalAction.setId("untread_front_node");
		secondApprovalAction.setName("退回上一节点");
		approvalActionList.add(firstApprovalAction);
		approvalActionList.add(secondApprovalAction);
		approvalNode.setActions(approvalActionList);
		flowNodes.put(approvalNode.getId(), approvalNode);
		//构建流程xml
		flow.setNodes(flowNodes);
		List<String> blobList = null;
		// The XML declaration is prepended to the flow's XML, and the same string is both stored
		// as the blob and used for its length.
		String flowContent = "<?xml version=\"1.0\" encoding=\"GBK\"?>"+flow.getXml();
		blobList=new ArrayList<String>();
		blobList.add(flowContent);
		
		//获得sql
		InterfaceDB dbUtil  = new InterfaceDB();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The request, carrying belongToApp, reaches dbUtil through init, which runs before dbUtil
        // is used to build the insert SQL and to execute it.
        request.setAttribute("belongToApp", belongToApp);
        map.put("request", request);
        dbUtil.init(map);
        buildFlowSql = PicServletUtil.getInsertSql(flowUnid,flow,belongToApp,dbUtil);
        //将xml插入库
        StringBuilder sb = new StringBuilder();
        sb.append(flowContent);
        ByteArrayInputStream stream = new ByteArrayInputStream(sb.toString().getBytes());
        // The length is taken from the same string with the same default encoding as the stream,
        // so it matches the bytes written.
        int contentLength = flowContent.getBytes().length;
        // The XML stream is bound as parameter 1 of the generated insert.
        dbUtil.executeBlob(buildFlowSql,1,stream,contentLength);
        //更新缓存
        FlowCache flowCache = FlowCache.getInstance(dbUtil);
        // Reloading by the new unid makes the flow available from the cache right after the
        // insert.
        flowCache.reload(flowUnid);
        
        return flowUnid;
	}
}
