/*
 * Carries one tab of a composite form: its kind and content, its order, its scope strings and its
 * default flag. It is a serialisable bean with no logic of its own.
 */
package com.pelnetro.ucap.platform.cache.composeform;

import java.io.Serializable;

/**
 * <p>组合表单页签</p><p>ucap_compose_form_tab 表的一行：types 为页签类型(01 表单, 03 列表, 05 办理意见, 06 流程监控)，contents 为其内容标识</p>
 */
public class Tab implements Serializable {

	private static final long serialVersionUID = 1L;

	private String unid;	// 主键
	private String name;	// 页签名称
	/**
	 * Text with no check against the type codes listed on the class.
	 */
	private String types;	// 页签类型
	private String contents;	// 页签内容
	/**
	 * A primitive int defaulting to 0, so tabs without a set order all share position 0.
	 */
	private int sort;	// 排序号
	private String interaction;	// 是否显示的扩展接口
	private String useScopes;	// 使用范围
	private String unuseScopes;	// 非使用范围
	/**
	 * False unless setDefault(true) is called; nothing here stops several tabs of one form from
	 * all being marked default.
	 */
	private boolean isDefault;	// 是否默认页签

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getInteraction() {
		return interaction;
	}

	public void setInteraction(String interaction) {
		this.interaction = interaction;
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

	/**
	 * The isDefault/setDefault pair makes the JavaBean property name "default" (column tab_isdefault).
	 */
	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
