/*
 * One portal column, holding its width as a fraction of the total and its blocks in list order;
 * with three equal columns each width is 0.3333.
 */
package com.pelnetro.ucap.ui.portal;

import java.util.List;

/**
 * @说明 	门户的一列（列模型），包括列宽及该列的板块
 */
public class UiColumnChannel {

	/**
	 * 列宽，占总宽度的比例（如0.3333）
	 */
	private double columnWidth;
	/**
	 * 该列中的板块
	 */
	private List<Channel> items;

	public double getColumnWidth() {
		return this.columnWidth;
	}

	public void setColumnWidth(double columnWidth) {
		this.columnWidth = columnWidth;
	}

	public List<Channel> getItems() {
		return this.items;
	}

	public void setItems(List<Channel> items) {
		this.items = items;
	}
}
