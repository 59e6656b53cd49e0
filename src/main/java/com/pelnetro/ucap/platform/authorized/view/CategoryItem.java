/*
 * Describes one categorisation field of a view: which item it groups by, how the value is typed
 * and sorted, and an optional substring window on the field value. It is a serialisable bean with
 * no logic; table, prefix and key-column constants sit beside the fields.
 */
package com.pelnetro.ucap.platform.authorized.view;

import java.io.Serializable;

/**
 * <p>视图分类字段</p><p>ucap_view_categories_item 表的一行；itemNameEn 只用于显示，不入库</p>
 */
public class CategoryItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * PK_NAME is this prefix plus "unid", giving "view_categories_unid"; renaming one means
	 * renaming the other.
	 */
	public static final String FIELD_PREFIX = "view_categories_";
	public static final String TABLE_NAME = "ucap_view_categories_item";
	public static final String PK_NAME = "view_categories_unid";

	private String unid;	// 主键
	private String viewUnid;	// 所属视图
	private String itemUnid;	// 分类字段标识
	private String itemCn;	// 字段中文名
	private String itemType;	// 类型：01 字段, 02 字典, 04/05/06 部门
	private String itemValue;	// 类型为字典时的字典标识
	private String itemSort;	// 01 升序, 02 降序
	/**
	 * beginIndex and endIndex are primitives that default to 0. An item whose window was never set
	 * therefore has end equal to begin and falls in the whole-field case noted on endIndex.
	 * Setting begin 2 and end 5 is an example where end exceeds begin.
	 */
	private int beginIndex;	// 截取开始位置
	private int endIndex;	// 截取结束位置，不大于开始位置时取整个字段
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

	public String getItemUnid() {
		return itemUnid;
	}

	public void setItemUnid(String itemUnid) {
		this.itemUnid = itemUnid;
	}

	public String getItemCn() {
		return itemCn;
	}

	public void setItemCn(String itemCn) {
		this.itemCn = itemCn;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getItemValue() {
		return itemValue;
	}

	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}

	public String getItemSort() {
		return itemSort;
	}

	public void setItemSort(String itemSort) {
		this.itemSort = itemSort;
	}

	public int getBeginIndex() {
		return beginIndex;
	}

	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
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
