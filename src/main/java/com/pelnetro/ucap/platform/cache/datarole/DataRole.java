/*
 * Holds one data role's name, identifier, extension-interface reference, enabled flag and order as
 * plain serialisable state with no logic.
 */
package com.pelnetro.ucap.platform.cache.datarole;

import java.io.Serializable;

/**
 * <p>数据角色</p><p>ucap_data_role 表的一行</p>
 */
public class DataRole implements Serializable {

	private static final long serialVersionUID = 1L;

	private String unid;	// 主键
	private String name;	// 名称
	private String identify;	// 标识
	private String interaction;	// 扩展接口
	/**
	 * Text rather than boolean, and no accepted values are defined here.
	 */
	private String enable;	// 是否启用
	/**
	 * Unlike the int sort fields elsewhere, this is a String, so comparing it as text puts "10"
	 * before "9"; parse it first to order numerically.
	 */
	private String sort;	// 排序号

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

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getInteraction() {
		return interaction;
	}

	public void setInteraction(String interaction) {
		this.interaction = interaction;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}
}
