/*
 * Tree node bean for an Ext tree, either handed whole to json-lib or turned into JSON text one
 * node at a time by getJsonString. The one-argument getJsonString delegates to the three-argument
 * form with no name and the node's own leaf flag. The text form writes only this node and leaves
 * out its children.
 */
package com.pelnetro.ucap.ui.tree;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.util.JSONUtils;

/**
 * <p>Title: Ext树节点</p>
 * <p>Description: 树节点对象，可由json-lib序列化，也可由getJsonString生成单个节点的json文本</p>
 */
public class UiTreeNode {

	/**
	 * 节点标识
	 */
	private String id;
	/**
	 * 显示文本
	 */
	private String text;
	/**
	 * 节点值
	 */
	private String value;
	/**
	 * 是否为叶子节点
	 */
	private boolean leaf;
	/**
	 * 节点样式，如"file"
	 */
	private String cls;
	/**
	 * 是否选中；只在getJsonString带复选框时输出，无getter，json-lib序列化时不输出，
	 * 以免Ext为每个节点显示复选框
	 */
	private boolean checked;
	/**
	 * 节点的其他属性，getJsonString时作为节点的属性输出
	 */
	private Map<String, String> attributes;
	/**
	 * 子节点
	 */
	private List<UiTreeNode> children;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isLeaf() {
		return this.leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public String getCls() {
		return this.cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public Map<String, String> getAttributes() {
		return this.attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public List<UiTreeNode> getChildren() {
		return this.children;
	}

	public void setChildren(List<UiTreeNode> children) {
		this.children = children;
	}

	/**
	 * 生成本节点的Ext树节点json文本（使用节点自身的leaf）
	 * @param hasChecked 是否显示复选框（输出checked属性）
	 * @return json文本，如{"id":"..","text":"..","value":"..","leaf":true}
	 */
	public String getJsonString(boolean hasChecked) {
		return getJsonString(null, this.leaf, hasChecked);
	}

	/**
	 * 生成本节点的Ext树节点json文本
	 * @param name 节点对应的字段名称，不为null时作为name属性输出
	 * @param isLeaf 是否为叶子节点
	 * @param hasChecked 是否显示复选框（输出checked属性）
	 * @return json文本；attributes中的属性也作为节点属性输出
	 */
	public String getJsonString(String name, boolean isLeaf, boolean hasChecked) {
		// text is always written first; id, value and cls appear only when non-null, and leaf
		// comes from the isLeaf argument, not from the field.
		StringBuffer buf = new StringBuffer("{");
		buf.append("\"text\":").append(JSONUtils.quote(this.text));
		if (this.id != null) {
			buf.append(",\"id\":").append(JSONUtils.quote(this.id));
		}
		if (this.value != null) {
			buf.append(",\"value\":").append(JSONUtils.quote(this.value));
		}
		if (this.cls != null) {
			buf.append(",\"cls\":").append(JSONUtils.quote(this.cls));
		}
		buf.append(",\"leaf\":").append(isLeaf);
		if (hasChecked) {
			buf.append(",\"checked\":").append(this.checked);
		}
		// A "name" key in attributes takes precedence over the name argument, so the key is not
		// written twice. With name "title", no attributes, text "A", id "1", isLeaf true and
		// hasChecked false, the result is {"text":"A","id":"1","leaf":true,"name":"title"}.
		if (name != null && (this.attributes == null || !this.attributes.containsKey("name"))) {
			buf.append(",\"name\":").append(JSONUtils.quote(name));
		}
		if (this.attributes != null) {
			// Attributes follow in the map's iteration order, and each key and value is quoted, so
			// values always come out as JSON strings, never as numbers or booleans.
			Iterator<Map.Entry<String, String>> it = this.attributes.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				buf.append(",").append(JSONUtils.quote(entry.getKey())).append(":")
						.append(JSONUtils.quote(entry.getValue()));
			}
		}
		buf.append("}");
		return buf.toString();
	}
}
