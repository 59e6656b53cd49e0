/*
 * Holds one form record: its form id, its own id and a list of Item fields, with a lookup that
 * finds a field's value by its English name.
 */
package com.pelnetro.ucap.document;

import com.pelnetro.ucap.platform.cache.form.Item;

import java.util.List;

/**
 * 文档实体：一条表单记录及其字段值
 */
public class Document {

	/** 表单标识 */
	private String formId;

	/** 文档唯一标识 */
	private String unid;

	/** 字段列表，itemValue为数据库中的值 */
	private List<Item> itemList;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public List<Item> getItemList() {
		return itemList;
	}

	public void setItemList(List<Item> itemList) {
		this.itemList = itemList;
	}

	/**
	 * 根据字段英文名取字段值（不区分大小写）
	 * @param itemNameEn 字段英文名
	 * @return 字段值，无此字段时为null
	 */
	public String getItemValue(String itemNameEn) {
		if (itemList == null || itemNameEn == null) {
			return null;
		}
		for (Item item : itemList) {
			// Both names are trimmed and compared ignoring case, so " Title " matches "title";
			// null items and items with no English name are skipped.
			if (item != null && item.getNameEn() != null
					&& item.getNameEn().trim().equalsIgnoreCase(itemNameEn.trim())) {
				// When names repeat, the first match in list order wins.
				return item.getItemValue();
			}
		}
		return null;
	}
}
