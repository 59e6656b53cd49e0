/*
 * Models one button of a node and writes it out as text or XML. Events, conditions and
 * participants stay null until the first add call creates their list. toString and getXml treat a
 * null list and an empty list alike and leave that part out. getXml nests events, conditions and
 * participants in that fixed order and hands each element to its own getXml.
 */
package com.pelnetro.ucap.workflow.bean.flow;

import com.pelnetro.ucap.workflow.bean.BeanResource;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: 节点办理功能</p>
 * <p>Description: 节点上的按钮（如 send、untread_front_node），带可选的事件、条件和参与者</p>
 */
public class Action implements BeanResource {
	private static final long serialVersionUID = 3772901384650259214L;
	/**
	 * 按钮ID
	 */
	private String id;
	/**
	 * 按钮名称
	 */
	private String name;
	/**
	 * 事件列表
	 */
	private List<Event> events;
	/**
	 * 条件列表，没有条件时为null
	 */
	private List conditions;
	/**
	 * 参与者列表，没有参与者时为null
	 */
	private List participants;

	public Action() {}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Event> getEvents() {
		return events;
	}

	public void setEvents(List<Event> events) {
		this.events = events;
	}

	public List getConditions() {
		return conditions;
	}

	public void setConditions(List conditions) {
		this.conditions = conditions;
	}

	public List getParticipants() {
		return participants;
	}

	public void setParticipants(List participants) {
		this.participants = participants;
	}

	/**
	 * 添加事件
	 * @param event
	 */
	public void addEvent(Event event) {
		// Because of this lazy creation, an action with no events keeps events null, and getEvents
		// then returns null rather than an empty list.
		if (events == null) {
			events = new ArrayList<Event>();
		}
		events.add(event);
	}

	/**
	 * 添加条件
	 * @param condition
	 */
	public void addCondition(Condition condition) {
		if (conditions == null) {
			conditions = new ArrayList();
		}
		conditions.add(condition);
	}

	/**
	 * 添加参与者
	 * @param participant
	 */
	public void addParticipant(Participant participant) {
		if (participants == null) {
			participants = new ArrayList();
		}
		participants.add(participant);
	}

	@Override
	public String toString() {
		// The list parts follow with no separator. For example, id "a", name "b" and one event
		// give "id=a;name=b;[{id=e;name=n;execute=0;}]".
		String str = "";
		str += "id=" + getId() + ";";
		str += "name=" + getName() + ";";
		str += listString(events);
		str += listString(conditions);
		str += listString(participants);
		return str;
	}

	/**
	 * "[{a},{b}]" for a non-empty list, "" otherwise.
	 */
	private String listString(List list) {
		if (list == null || list.isEmpty()) {
			return "";
		}
		String str = "";
		for (int i = 0; i < list.size(); i++) {
			str += "{" + list.get(i) + "},";
		}
		// The empty check above guarantees at least one trailing comma to cut.
		return "[" + str.substring(0, str.length() - 1) + "]";
	}

	/**
	 * Writes the action with its events, conditions and participants; empty lists are left out.
	 */
	public String getXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<action");
		// A null id or name is written as an empty attribute. Other values are written as they
		// stand.
		sb.append(" id=\"" + (getId() == null ? "" : getId()) + "\"");
		sb.append(" name=\"" + (getName() == null ? "" : getName()) + "\"");
		sb.append(">");
		if (events != null && !events.isEmpty()) {
			sb.append("<events>");
			for (int i = 0; i < events.size(); i++) {
				sb.append(events.get(i).getXml());
			}
			sb.append("</events>");
		}
		if (conditions != null && !conditions.isEmpty()) {
			sb.append("<conditions>");
			for (int i = 0; i < conditions.size(); i++) {
				// The raw lists are cast element by element, so a list given to setConditions or
				// setParticipants must hold only Condition or Participant objects, or a
				// ClassCastException is thrown here.
				sb.append(((Condition) conditions.get(i)).getXml());
			}
			sb.append("</conditions>");
		}
		if (participants != null && !participants.isEmpty()) {
			sb.append("<participants>");
			for (int i = 0; i < participants.size(); i++) {
				sb.append(((Participant) participants.get(i)).getXml());
			}
			sb.append("</participants>");
		}
		sb.append("</action>");
		return sb.toString();
	}
}
