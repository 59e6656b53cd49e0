/*
 * Holds a time limit and its timeout handling as eight independent strings, with no parsing or
 * checks here, so day, hour and min may be empty or non-numeric. Which of the other values matter
 * depends on actionType. toString and getXml both write all eight values in the same fixed order.
 */
package com.pelnetro.ucap.workflow.bean.flow;

import com.pelnetro.ucap.workflow.bean.BeanResource;

/**
 * <p>Title: 办理时限</p>
 * <p>Description: 流程或节点的 time/limit：期限（天、时、分）及超时后的处理。
 * actionType：1 执行事件（actionContent 为事件ID），2 发起流程（actionContent 为节点ID，
 * 附 auditType、transactorid、sendType），3 结束流程</p>
 */
public class Limit implements BeanResource {
	private static final long serialVersionUID = -1427394407513374806L;
	/**
	 * 天
	 */
	private String day;
	/**
	 * 小时
	 */
	private String hour;
	/**
	 * 分钟
	 */
	private String min;
	/**
	 * 超时处理类型
	 */
	private String actionType;
	/**
	 * 超时处理内容
	 */
	private String actionContent;
	/**
	 * 发起流程时的审批类型
	 */
	private String auditType;
	/**
	 * 发起流程时的办理人
	 */
	private String transactorid;
	/**
	 * 发起流程时的发送类型
	 */
	private String sendType;

	public Limit() {}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getActionContent() {
		return actionContent;
	}

	public void setActionContent(String actionContent) {
		this.actionContent = actionContent;
	}

	public String getAuditType() {
		return auditType;
	}

	public void setAuditType(String auditType) {
		this.auditType = auditType;
	}

	public String getTransactorid() {
		return transactorid;
	}

	public void setTransactorid(String transactorid) {
		this.transactorid = transactorid;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	@Override
	public String toString() {
		// Unset fields print as "null". For example, only day "2" set gives
		// "day=2;hour=null;min=null;..." through sendType.
		String str = "";
		str += "day=" + getDay() + ";";
		str += "hour=" + getHour() + ";";
		str += "min=" + getMin() + ";";
		str += "actionType=" + getActionType() + ";";
		str += "actionContent=" + getActionContent() + ";";
		str += "auditType=" + getAuditType() + ";";
		str += "transactorid=" + getTransactorid() + ";";
		str += "sendType=" + getSendType() + ";";
		return str;
	}

	/**
	 * Null attributes are written as empty strings.
	 */
	public String getXml() {
		// Every attribute is always present, and null becomes "". For example, day "1" and
		// actionType "3" with the rest unset give <limit day="1" hour="" min="" actionType="3"
		// actionContent="" auditType="" transactorid="" sendType=""/>.
		StringBuffer sb = new StringBuffer();
		sb.append("<limit");
		sb.append(" day=\"" + (getDay() == null ? "" : getDay()) + "\"");
		sb.append(" hour=\"" + (getHour() == null ? "" : getHour()) + "\"");
		sb.append(" min=\"" + (getMin() == null ? "" : getMin()) + "\"");
		sb.append(" actionType=\"" + (getActionType() == null ? "" : getActionType()) + "\"");
		sb.append(" actionContent=\"" + (getActionContent() == null ? "" : getActionContent()) + "\"");
		sb.append(" auditType=\"" + (getAuditType() == null ? "" : getAuditType()) + "\"");
		sb.append(" transactorid=\"" + (getTransactorid() == null ? "" : getTransactorid()) + "\"");
		sb.append(" sendType=\"" + (getSendType() == null ? "" : getSendType()) + "\"");
		sb.append("/>");
		return sb.toString();
	}
}
