/*
 * Holds a form Item together with its list of value maps and a dictionary tree node for a field on
 * a list page. It has only getters and setters, with no logic.
 */
package com.pelnetro.ucap.web.form;

import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.ui.tree.UiTreeNode;

import java.util.List;
import java.util.Map;

/**
 * 列表页面字段实体类
 */
public class UiItem {

	private Item item;
	private List<Map> uiItemValueList;
	private UiTreeNode dictTree;
	public Item getItem() {
		return item;
	}
	public void setItem(Item item) {
		this.item = item;
	}
	public UiTreeNode getDictTree() {
		return dictTree;
	}
	public void setDictTree(UiTreeNode dictTree) {
		this.dictTree = dictTree;
	}
	public List<Map> getUiItemValueList() {
		return uiItemValueList;
	}
	public void setUiItemValueList(List<Map> uiItemValueList) {
		this.uiItemValueList = uiItemValueList;
	}
}
