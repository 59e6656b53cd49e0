/*
 * Holds one job position's key, name and name spelling as accessor-only state implementing
 * IResource. Nothing is derived or checked when values are set, so each field may stay null.
 */
package com.pelnetro.ucap.platform.cache.post;

import com.pelnetro.ucap.resource.IResource;

/**
 * <p>职位</p><p>ucap_post 表的一行</p>
 */
public class Post implements IResource {

	private static final long serialVersionUID = 1L;

	private String unid;	// 主键
	private String name;	// 职位名称
	private String nameSpell;	// 名称拼音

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

	public String getNameSpell() {
		return nameSpell;
	}

	public void setNameSpell(String nameSpell) {
		this.nameSpell = nameSpell;
	}
}
