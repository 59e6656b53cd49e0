/*
 * Describes one selectable style as accessor-only state implementing IResource: its name and
 * description, the directory holding its files, and a preview picture.
 */
package com.pelnetro.ucap.platform.cache.style;

import com.pelnetro.ucap.resource.IResource;

/**
 * <p>样式</p><p>ucap_style 表的一行，path 为 web 根下的样式目录名</p>
 */
public class Style implements IResource {

	private static final long serialVersionUID = 1L;

	private String unid;	// 主键
	private String name;	// 名称
	private String description;	// 描述
	/**
	 * Stored as given, with no check here that the directory exists or that the text forms a valid
	 * path.
	 */
	private String path;	// 样式目录
	private String picture;	// 预览图片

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
