/*
 * Models one outgoing transition. Its raw list of Condition objects stays null until addCondition
 * or setCondition fills it. toString and getXml emit the conditions only when that list is
 * non-empty, so a transition without conditions gives just its three attributes.
 */
package com.pelnetro.ucap.workflow.bean.flow;

import com.pelnetro.ucap.workflow.bean.BeanResource;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: 流转</p>
 * <p>Description: 节点的出口。id 为目标节点ID；transitionType 为 "0" 时是普通流转，
 * 为 "1" 时转向子流程节点</p>
 */
public class Transition implements BeanResource {
	private static final long serialVersionUID = -6059283517472281164L;
	/**
	 * 目标节点ID
	 */
	private String id;
	/**
	 * 流转类型
	 */
	private String transitionType;
	/**
	 * 说明
	 */
	private String remark;
	/**
	 * 条件列表
	 */
	private List condition;

	public Transition() {}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTransitionType() {
		return transitionType;
	}

	public void setTransitionType(String transitionType) {
		this.transitionType = transitionType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return list of Condition, null when none was added
	 */
	public List getCondition() {
		return condition;
	}

	public void setCondition(List condition) {
		this.condition = condition;
	}

	/**
	 * 添加条件
	 * @param c
	 */
	public void addCondition(Condition c) {
		// The list is created lazily on the first add, so getCondition returns null until then.
		if (condition == null) {
			condition = new ArrayList();
		}
		condition.add(c);
	}

	@Override
	public String toString() {
		String str = "";
		str += "id=" + getId() + ";";
		str += "transitionType=" + getTransitionType() + ";";
		str += "remark=" + getRemark() + ";";
		if (condition != null && !condition.isEmpty()) {
			String conditions = "";
			for (int i = 0; i < condition.size(); i++) {
				conditions += "{" + condition.get(i) + "},";
			}
			// The trailing comma is cut off, so two conditions give "[{...},{...}]" appended right
			// after the remark part.
			str += "[" + conditions.substring(0, conditions.length() - 1) + "]";
		}
		return str;
	}

	/**
	 * Null attributes are written as empty strings; the conditions wrapper only when there are
	 * conditions.
	 */
	public String getXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<transition");
		// For example, id "n2", transitionType "0", a null remark and no conditions give
		// <transition id="n2" transitionType="0" remark=""></transition>.
		sb.append(" id=\"" + (getId() == null ? "" : getId()) + "\"");
		sb.append(" transitionType=\"" + (getTransitionType() == null ? "" : getTransitionType()) + "\"");
		sb.append(" remark=\"" + (getRemark() == null ? "" : getRemark()) + "\"");
		sb.append(">");
		if (condition != null && !condition.isEmpty()) {
			sb.append("<conditions>");
			for (int i = 0; i < condition.size(); i++) {
				// Elements are cast to Condition, so a list given to setCondition must hold only
				// Condition objects, or a ClassCastException is thrown.
				sb.append(((Condition) condition.get(i)).getXml());
			}
			sb.append("</conditions>");
		}
		sb.append("</transition>");
		return sb.toString();
	}
}
