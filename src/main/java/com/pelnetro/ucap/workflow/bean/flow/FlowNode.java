package com.pelnetro.ucap.workflow.bean.flow;

import com.pelnetro.ucap.workflow.util.Utils;
import com.pelnetro.ucap.workflow.bean.BeanResource;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: 工作流程节点</p>
 * <p>Description: 工作流程节点</p>
 */
public class FlowNode implements BeanResource {
	/**
	 * Fixed serialVersionUID, so instances serialized earlier can still be read back; changing it
	 * makes those stored forms fail to deserialize.
	 */
	private static final long serialVersionUID = -4236592316992503163L;
	/**
	 * 节点ID
	 */
	private String id;
	/**
	 * 节点名称
	 */
	private String name;
	/**
	 * 节点绑定表单ID
	 */
	private String formid;
	/**
	 * free自由节点类型,当free=true时，节点可以在节点间的任意节点进行跳转
	 */
	private String free;
	/**
	 *  1 同意或不同意
	 *	2或签
	 *	3会签
	 */
	private String auditType;
	/**
	 * 多人审批模式(branchPattern与auditType共同起作用,该字段为"1"时 auditType只能为"2"或签，不能为"3"会签):
	 *	1 并行
	 *	2 串行合
	 */
	private String multipleParallel;
	/**
	 * 节点经办类型(顺序、并行、反馈）：
	 * 顺序：transactorType =1
	 * 并行：transactorType =2
	 * 反馈：transactorType =3
	 */
	private String transactorType;
	/**
	 * 到顺序自由节点时,退回选项生效
	 * 1 退回一步办理
	 * 2 退回第一步办理
	 */
	private String transferAction;

	/**
	 *  合并时的参数：1 或  2 与
	 *	分支时的参数：1 或
	 *	2 与
	 *	3 多选一
	 */
	private String branchPattern;
	/**
	 *  遇到汇合节点节点合并的方式
	 *	1 合并一步
	 *	2 回到经办人重新办理
	 *	3 在流转到下一节点时合并
	 */
	private String convergePattern;
	/**
	 * 遇到汇合节点时需要合并到的节点ID,即对应分支模式中转移方向中，指向汇合节点的那个节点
	 */
	private String convergeNodeId;
	/**
	 *  0 代办
	 *	1 传阅
	 *	2 是否归档
	 *	3 子流程
	 *	4 环节
	 */
	private String nodeType;

	/**
	 * 坐标
	 */
	private Coordinate coordinate;
	/**
	 * 子流程
	 */
	private SubFlow subFlow;
	
	/**
	 * 转移信息列表
	 */
	private List transitions;
	/**
	 * 参与者列表
	 */
	private List participants;
	/**
	 * 参与者之前，前驱节点或收件箱的待办可进行操作时的办理功能列表
	 */
	private List actions;
	
	/**
	 * 时限
	 */
	private Limit limit;
	
	/***
	 * 预警
	 */
	private Warning warning;
	/**
	 * 默认类型
	 */
	private DefaultType defaultType;
	/**
	 * 消息是否短信是否转发(0:否,1:是)
	 */
	private String toSms;
	/**
	 * 消息是否内部消息转发(0:否,1:是)
	 */
	private String toIms;
	/**
	 * 参与人类型
	 */
	private String participantType;
	/**
	 * @return the convergeNodeId
	 */
	public String getConvergeNodeId() {
		return convergeNodeId;
	}
	/**
	 * @param convergeNodeId the convergeNodeId to set
	 */
	public void setConvergeNodeId(String convergeNodeId) {
		// Routing rules are kept only in the field comments: this id points at the node whose
		// transition leads into the converge node. Nothing here checks that.
		this.convergeNodeId = convergeNodeId;
	}
	/**
	 * @return the transactorType
	 */
	public String getTransactorType() {
		return transactorType;
	}
	/**
	 * @param transactorType the transactorType to set
	 */
	public void setTransactorType(String transactorType) {
		this.transactorType = transactorType;
	}
	/**
	 * @return the actions
	 */
	public List getActions() {
		return actions;
	}
	/**
	 * @param actions the actions to set
	 */
	public void setActions(List actions) {
		this.actions = actions;
	}
	/**
	 * @return the auditType
	 */
	public String getAuditType() {
		return auditType;
	}
	/**
	 * @param auditType the auditType to set
	 */
	public void setAuditType(String auditType) {
		this.auditType = auditType;
	}
	/**
	 * @return the branchPattern
	 */
	public String getBranchPattern() {
		return branchPattern;
	}
	/**
	 * @param branchPattern the branchPattern to set
	 */
	public void setBranchPattern(String branchPattern) {
		this.branchPattern = branchPattern;
	}
	/**
	 * @return the convergePattern
	 */
	public String getConvergePattern() {
		return convergePattern;
	}
	/**
	 * @param convergePattern the convergePattern to set
	 */
	public void setConvergePattern(String convergePattern) {
		this.convergePattern = convergePattern;
	}
	/**
	 * @return the coordinate
	 */
	public Coordinate getCoordinate() {
		return coordinate;
	}
	/**
	 * @param coordinate the coordinate to set
	 */
	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}
	/**
	 * @return the defaultType
	 */
	public DefaultType getDefaultType() {
		return defaultType;
	}
	/**
	 * @param defaultType the defaultType to set
	 */
	public void setDefaultType(DefaultType defaultType) {
		this.defaultType = defaultType;
	}
	/**
	 * @return the formid
	 */
	public String getFormid() {
		return formid;
	}
	/**
	 * @param formid the formid to set
	 */
	public void setFormid(String formid) {
		this.formid = formid;
	}
	/**
	 * @return the free
	 */
	public String getFree() {
		return free;
	}
	/**
	 * @param free the free to set
	 */
	public void setFree(String free) {
		this.free = free;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the limit
	 */
	public Limit getLimit() {
		return limit;
	}
	/**
	 * @param limit the limit to set
	 */
	public void setLimit(Limit limit) {
		this.limit = limit;
	}
	/**
	 * @return the multipleParallel
	 */
	public String getMultipleParallel() {
		return multipleParallel;
	}
	/**
	 * @param multipleParallel the multipleParallel to set
	 */
	public void setMultipleParallel(String multipleParallel) {
		this.multipleParallel = multipleParallel;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the nodeType
	 */
	public String getNodeType() {
		return nodeType;
	}
	/**
	 * @param nodeType the nodeType to set
	 */
	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}
	/**
	 * @return the participants
	 */
	public List getParticipants() {
		return participants;
	}
	/**
	 * @param participants the participants to set
	 */
	public void setParticipants(List participants) {
		this.participants = participants;
	}
	/**
	 * @return the transferAction
	 */
	public String getTransferAction() {
		return transferAction;
	}
	/**
	 * @param transferAction the transferAction to set
	 */
	public void setTransferAction(String transferAction) {
		this.transferAction = transferAction;
	}
	/**
	 * @return the transitions
	 */
	public List getTransitions() {
		return transitions;
	}
	/**
	 * @param transitions the transitions to set
	 */
	public void setTransitions(List transitions) {
		this.transitions = transitions;
	}
	/**
	 * @return the warning
	 */
	public Warning getWarning() {
		return warning;
	}
	/**
	 * @param warning the warning to set
	 */
	public void setWarning(Warning warning) {
		this.warning = warning;
	}
	/**
	 * @return the subFlow
	 */
	public SubFlow getSubFlow() {
		return subFlow;
	}
	/**
	 * @param subFlow the subFlow to set
	 */
	public void setSubFlow(SubFlow subFlow) {
		this.subFlow = subFlow;
	}
	/**
	 * @return the toSms
	 */
	public String getToSms() {
		return toSms;
	}
	/**
	 * @param toSms the toSms to set
	 */
	public void setToSms(String toSms) {
		this.toSms = toSms;
	}
	/**
	 * @param toIms the toIms to set
	 */
	public void setToIms(String toIms) {
		this.toIms = toIms;
	}
	/**
	 * @return the toIms
	 */
	public String getToIms() {
		return toIms;
	}
	/**
	 * @return the participantType
	 */
	public String getParticipantType() {
		return participantType;
	}
	/**
	 * @param participantType the participantType to set
	 */
	public void setParticipantType(String participantType) {
		this.participantType = participantType;
	}
	/**
	 * 添加转移信息
	 * @param transition
	 */
	public void addTransition(Transition transition) {
		// The list is created only on the first add, so getTransitions returns null until a
		// transition is added or set. Nulls and duplicates are appended without any check.
		if (transitions==null) {
			transitions = new ArrayList();
		}
		transitions.add(transition);
	}
	/**
	 * 添加参与者
	 * @param participant
	 */
	public void addParticipant(Participant participant) {
		// Created on the first add, like the transitions list. Until then getParticipants returns
		// null.
		if (participants==null) {
			participants = new ArrayList();
		}
		participants.add(participant);
	}
	/**
	 * 添加办理功能
	 * @param action
	 */
	public void addAction(Action action) {
		// Created on the first add, like the other lists. Until then getActions returns null.
		if (actions==null) {
			actions = new ArrayList();
		}
		actions.add(action);
	}
	/**
	 * Scalar fields are written as name=value; pairs, with null printed as "null". The lists
	 * follow without a label, in the order transitions, participants, actions.
	 */
	@Override
	public String toString() {
		int len;
		String str = "";
		
		str += "id=" + getId() + ";";
		str += "name=" + getName() + ";";
		str += "formid=" + getFormid() + ";";
		str += "free=" + getFree() + ";";
		str += "auditType=" + getAuditType() + ";";
		str += "multipleParallel=" + getMultipleParallel() + ";";
		str += "transactorType=" + getTransactorType() + ";";
		str += "transferAction=" + getTransferAction() + ";";
		str += "branchPattern=" + getBranchPattern() + ";";
		str += "convergePattern=" + getConvergePattern() + ";";
		str += "convergeNodeId=" + getConvergeNodeId() + ";";
		str += "nodeType=" + getNodeType() + ";";
		str += "coordinate=" + getCoordinate() + ";";
		str += "subFlow=" + getSubFlow() + ";";
		str += "limit=" + getLimit() + ";";
		str += "warning=" + getWarning() + ";";
		str += "defaultType=" + getDefaultType() + ";";
		// This local shadows the field but reads it through the getter, so both refer to the same
		// list.
		List transitions = getTransitions();
		if (transitions!=null) {
			len = transitions.size();
			String transition = "";
			for (int i = 0; i < len; i++) {
				Transition t = (Transition) getTransitions().get(i);
				transition += "{" + t.toString() + "},";
			}
			// Each entry is written as {..}, followed by a comma, and the last comma is cut off.
			// Two entries "a" and "b" give "[{a},{b}]". An empty list adds nothing, not even "[]".
			if (transition.length()>0) {
				str += "[" + transition.substring(0, transition.length() - 1) + "]";
			}
		}
		
		List participants = getParticipants();
		if (participants!=null) {
			len = participants.size();
			String participant = "";
			for (int i = 0; i < len; i++) {
				Participant p = (Participant) getParticipants().get(i);
				participant += "{" + p.toString() + "},";
			}
			if (participant.length()>0) {
				str += "[" + participant.substring(0, participant.length() - 1) + "]";
			}
		}
		
		List actions = getActions();
		if (actions!=null) {
			len = actions.size();
			String action = "";
			for (int i = 0; i < len; i++) {
				Action n = (Action) getActions().get(i);
				action += "{" + n.toString() + "},";
			}
			if (action.length()>0) {
				str += "[" + action.substring(0, action.length() - 1) + "]";
			}
		}
		return str;
	}
	
	/**
	 * Builds the node element. A null string attribute is written as an empty value, not left out.
	 * The children come in a fixed order: subFlow, transitions, coordinate, participants, actions,
	 * time, defaultType. Keep this order when adding elements, because readers of this XML may
	 * expect it.
	 */
	public String getXml(){
		StringBuffer sb = new StringBuffer();
		sb.append("<node");
		sb.append(" id=\"" + (getId()==null?"":getId()) + "\"");
		sb.append(" name=\"" + (getName()==null?"":Utils.escapeXmlAttr(getName())) + "\"");
		sb.append(" formid=\"" + (getFormid()==null?"":getFormid()) + "\"");
		sb.append(" free=\"" + (getFree()==null?"":getFree()) + "\"");
		sb.append(" auditType=\"" + (getAuditType()==null?"":getAuditType()) + "\"");
		sb.append(" multipleParallel=\"" + (getMultipleParallel()==null?"":getMultipleParallel()) + "\"");
		sb.append(" transferAction=\"" + (getTransferAction()==null?"":getTransferAction()) + "\"");
		sb.append(" nodeType=\"" + (getNodeType()==null?"":getNodeType()) + "\"");
		sb.append(" convergePattern=\"" + (getConvergePattern()==null?"":getConvergePattern()) + "\"");
		sb.append(" branchPattern=\"" +(getBranchPattern()==null?"":getBranchPattern())+"\"");
		sb.append(" transactorType=\"" + (getTransactorType()==null?"":getTransactorType()) + "\"");
		sb.append(" convergeNodeId=\"" + (getConvergeNodeId()==null?"":getConvergeNodeId()) + "\"");
		sb.append(" toSms=\"" + (getToSms()==null?"":getToSms()) + "\"");
		sb.append(" toIms=\"" + (getToIms()==null?"":getToIms()) + "\"");
		sb.append(" participantType=\"" + (getParticipantType()==null?"":getParticipantType()) + "\"");
		sb.append(">");
		if(subFlow!=null){
			sb.append(subFlow.getXml());
		}
		// The wrapper element is written only when the list has at least one entry, so a null list
		// and an empty list give the same XML.
		if(transitions!=null&&!transitions.isEmpty()){
			sb.append("<transitions>");
			for (int i = 0; i < transitions.size(); i++) {
				Transition transition = (Transition)transitions.get(i);
				sb.append(transition.getXml());
			}
			sb.append("</transitions>");
		}
		if(coordinate!=null){
			sb.append(coordinate.getXml());
		}
		if(participants!=null&&!participants.isEmpty()){
			sb.append("<participants>");
			for (int i = 0; i < participants.size(); i++) {
				Participant participant = (Participant)participants.get(i);
				sb.append(participant.getXml());
			}
			sb.append("</participants>");
		}
		if(actions!=null&&!actions.isEmpty()){
			sb.append("<actions>");
			for (int i = 0; i < actions.size(); i++) {
				Action action = (Action)actions.get(i);
				sb.append(action.getXml());
			}
			sb.append("</actions>");
		}
		// limit and warning share one time wrapper, written only if at least one of them is
		// present. limit always comes before warning.
		if(limit!=null||warning!=null){
			sb.append("<time>");
			if(limit!=null){
				sb.append(limit.getXml());
			}
			if(warning!=null){
				sb.append(warning.getXml());
			}
			sb.append("</time>");
		}
		if(defaultType!=null){
			sb.append(defaultType.getXml());
		}
		sb.append("</node>");
		return sb.toString();
	
	}
}
