/*
 * Gathers the parameters of one send action: the list of send targets, the message settings, the
 * next flow and its type, the end node and the converge node id. getActionIdByType turns the
 * numeric nextFlowType into an action name by indexing a fixed array. Unlike the other beans here,
 * this class does not implement BeanResource and is not Serializable.
 */
package com.pelnetro.ucap.workflow.bean;

import java.util.List;

public class SendParaBean {

	/**
	 * sendBeanList 发送对象集合
	 */
	private List sendBeanList;

	/**
	 * nextFlowUnid 下一个流程id
	 */
	private String nextFlowUnid;

	/**
	 * nextFlowType 下一个流程类型
	 */
	private String nextFlowType;

	/**
	 * endFlowNodeUnid 结束流程节点ID
	 */
	private String endFlowNodeUnid;

	/**
	 * messageBeanList 短信和即时消息提醒集合
	 */
	private List messageBeanList;
	/**
	 * isSendConvergeNodeId 是否切件发送汇聚节点，返回false其值是"",返回ture其值是汇聚节点id
	 */
	private String isSendConvergeNodeId;

	public String getIsSendConvergeNodeId() {
		return isSendConvergeNodeId;
	}

	public void setIsSendConvergeNodeId(String isSendConvergeNodeId) {
		this.isSendConvergeNodeId = isSendConvergeNodeId;
	}

	public String getEndFlowNodeUnid() {
		return endFlowNodeUnid;
	}

	public void setEndFlowNodeUnid(String endFlowNodeUnid) {
		this.endFlowNodeUnid = endFlowNodeUnid;
	}

	public String getNextFlowUnid() {
		return nextFlowUnid;
	}

	public void setNextFlowUnid(String nextFlowUnid) {
		this.nextFlowUnid = nextFlowUnid;
	}

	/**
	 * Raw List; this class neither reads its elements nor checks their type.
	 */
	public List getSendBeanList() {
		return sendBeanList;
	}

	public void setSendBeanList(List SendBeanList) {
		this.sendBeanList = SendBeanList;
	}

	public String getNextFlowType() {
		return nextFlowType;
	}

	public void setNextFlowType(String nextFlowType) {
		this.nextFlowType = nextFlowType;
	}

	public List getMessageBeanList() {
		return messageBeanList;
	}

	public void setMessageBeanList(List messageBeanList) {
		this.messageBeanList = messageBeanList;
	}

	/**
	 * 返回nextFlowType动作值
	 * 
	 * @return
	 */
	public String getActionIdByType() {
		String actionId = null;
		// Index 0 maps to the empty string. So nextFlowType "1" gives "send", "3" gives
		// "send_sub_flow" and "6" gives "transfer".
		String[] actionIds = { "", "send", "diffluence_send", "send_sub_flow",
				"change_flow", "untread", "transfer" };
		// Only null is screened, and null returns null. A non-numeric value throws
		// NumberFormatException from parseInt, and a number outside 0 to 6 throws
		// ArrayIndexOutOfBoundsException.
		if (nextFlowType != null) {
			actionId = actionIds[Integer.parseInt(nextFlowType)];
		}
		return actionId;
	}

}
