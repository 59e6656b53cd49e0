/*
 * Holds a warning deadline as day, hour and minute strings plus an action type and content, and
 * turns itself into text in two ways: toString as name=value pairs and getXml as a single
 * self-closing warning element. The values are stored as given, with no parsing or range check, so
 * a non-numeric day passes through unchanged.
 */
package com.pelnetro.ucap.workflow.bean.flow;

import com.pelnetro.ucap.workflow.bean.BeanResource;

/**
 * <p>Title: 预警时限</p>
 * <p>Description: 流程或节点的 time/warning：预警期限（天、时、分）及到期后的处理，
 * actionType 为 1 时执行 actionContent 指定的事件</p>
 */
public class Warning implements BeanResource {
	private static final long serialVersionUID = 6470265213879401358L;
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
	 * 预警处理类型
	 */
	private String actionType;
	/**
	 * 预警处理内容
	 */
	private String actionContent;

	public Warning() {}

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

	@Override
	public String toString() {
		// Null fields print here as the word null, unlike in getXml.
		String str = "";
		str += "day=" + getDay() + ";";
		str += "hour=" + getHour() + ";";
		str += "min=" + getMin() + ";";
		str += "actionType=" + getActionType() + ";";
		str += "actionContent=" + getActionContent() + ";";
		return str;
	}

	/**
	 * Null attributes are written as empty strings.
	 */
	public String getXml() {
		// Each value is inserted as it is between double quotes, in the fixed order day, hour,
		// min, actionType, actionContent. Example: day "2" with everything else null gives
		// <warning day="2" hour="" min="" actionType="" actionContent=""/>.
		StringBuffer sb = new StringBuffer();
		sb.append("<warning");
		sb.append(" day=\"" + (getDay() == null ? "" : getDay()) + "\"");
		sb.append(" hour=\"" + (getHour() == null ? "" : getHour()) + "\"");
		sb.append(" min=\"" + (getMin() == null ? "" : getMin()) + "\"");
		sb.append(" actionType=\"" + (getActionType() == null ? "" : getActionType()) + "\"");
		sb.append(" actionContent=\"" + (getActionContent() == null ? "" : getActionContent()) + "\"");
		sb.append("/>");
		return sb.toString();
	}
}
