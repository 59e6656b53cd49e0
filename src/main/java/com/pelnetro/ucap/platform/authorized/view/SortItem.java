/*
 * Records one sort key of a view as a serialisable bean without logic: the item to order by, its
 * direction code, and its position among the view's sort keys.
 */
package com.pelnetro.ucap.platform.authorized.view;

import java.io.Serializable;

/**
 * <p>视图排序字段</p><p>ucap_view_sort_item 表的一行；sortType 02 为降序，itemNameEn 只用于显示，不入库</p>
 */
public class SortItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * PK_NAME equals this prefix with "unid" appended, giving "view_sort_unid".
	 */
	public static final String FIELD_PREFIX = "view_sort_";
	public static final String TABLE_NAME = "ucap_view_sort_item";
	public static final String PK_NAME = "view_sort_unid";

	private String unid;	// 主键
	private String viewUnid;	// 所属视图
	private String sortItem;	// 排序字段标识
	private String sortType;	// 排序方式
	/**
	 * Defaults to 0 when unset, so unset keys share one position and their relative order is left
	 * to whoever sorts them.
	 */
	private int sort;	// 排序号
	private String itemNameEn;	// 字段英文名

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getViewUnid() {
		return viewUnid;
	}

	public void setViewUnid(String viewUnid) {
		this.viewUnid = viewUnid;
	}

	public String getSortItem() {
		return sortItem;
	}

	public void setSortItem(String sortItem) {
		this.sortItem = sortItem;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getItemNameEn() {
		return itemNameEn;
	}

	public void setItemNameEn(String itemNameEn) {
		this.itemNameEn = itemNameEn;
	}
}
