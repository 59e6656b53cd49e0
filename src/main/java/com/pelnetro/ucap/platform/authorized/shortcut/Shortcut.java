/*
 * Represents one shortcut entry inside a shortcut collection, linked by collectionUnid, with
 * getters and setters only and constants for its table, prefix and key column. It implements
 * IScopeRes rather than IAuthorizedRes. It exposes use and non-use scope strings and holds no tree
 * of children.
 */
package com.pelnetro.ucap.platform.authorized.shortcut;

import com.pelnetro.ucap.authorization.IScopeRes;

/**
 * <p>快捷方式</p><p>ucap_shortcut 表的一行；type 01/02/03(按钮)，content_Cn_ 只用于显示，不入库</p>
 */
public class Shortcut implements IScopeRes {

	private static final long serialVersionUID = 1L;

	/**
	 * PK_NAME repeats this prefix followed by "unid", giving "shortcut_unid"; keep the two in step
	 * when renaming.
	 */
	public static final String FIELD_PREFIX = "shortcut_";
	public static final String TABLE_NAME = "ucap_shortcut";
	public static final String PK_NAME = "shortcut_unid";

	private String unid;	// 主键
	private String collectionUnid;	// 所属快捷方式集
	private String name;	// 名称
	/**
	 * Kept as text with no check against the codes named on the class, so unknown codes are
	 * accepted.
	 */
	private String type;	// 类型
	private String content;	// 内容
	/**
	 * Filled separately from content and never recomputed here, so it can lag behind a changed
	 * content.
	 */
	private String content_Cn_;	// 内容的中文显示
	private String picturePath;	// 图片路径
	private String displayType;	// 显示方式
	private String tip;	// 提示
	private String interaction;	// 扩展接口
	/**
	 * A primitive int, so null cannot be stored. An unset shortcut sorts as 0 and ties with every
	 * other unset one.
	 */
	private int sort;	// 排序号
	private String useScopes;	// 使用范围
	private String unuseScopes;	// 非使用范围

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getCollectionUnid() {
		return collectionUnid;
	}

	public void setCollectionUnid(String collectionUnid) {
		this.collectionUnid = collectionUnid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_Cn_() {
		return content_Cn_;
	}

	public void setContent_Cn_(String content_Cn_) {
		this.content_Cn_ = content_Cn_;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getInteraction() {
		return interaction;
	}

	public void setInteraction(String interaction) {
		this.interaction = interaction;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getUseScopes() {
		return useScopes;
	}

	public void setUseScopes(String useScopes) {
		this.useScopes = useScopes;
	}

	public String getUnuseScopes() {
		return unuseScopes;
	}

	public void setUnuseScopes(String unuseScopes) {
		this.unuseScopes = unuseScopes;
	}
}
