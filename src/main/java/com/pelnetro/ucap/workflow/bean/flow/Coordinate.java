package com.pelnetro.ucap.workflow.bean.flow;

import com.pelnetro.ucap.workflow.bean.BeanResource;

/**
 * <p>Title: 节点坐标</p>
 * <p>Description: 节点在流程图中的位置，读自 node/coordinate 的 x、y 属性</p>
 */
public class Coordinate implements BeanResource {
	private static final long serialVersionUID = 2935370486183164412L;
	/**
	 * 横坐标
	 */
	private String x;
	/**
	 * 纵坐标
	 */
	private String y;

	public Coordinate() {}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	@Override
	public String toString() {
		return "x=" + getX() + ";" + "y=" + getY() + ";";
	}

	/**
	 * Writes an empty coordinate element; null values become empty attributes.
	 */
	public String getXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<coordinate");
		sb.append(" x=\"" + (getX() == null ? "" : getX()) + "\"");
		sb.append(" y=\"" + (getY() == null ? "" : getY()) + "\"");
		sb.append("/>");
		return sb.toString();
	}
}
