/*
 * Holds one saved opinion text with its owner and its sort position, as a serializable bean read
 * and written only through plain accessors with no checks.
 */
package com.pelnetro.ucap.platform.cache.user;

import java.io.Serializable;

/**
 * <p>用户常用意见</p><p>ucap_opinion 表的一行</p>
 */
public class UserOpinion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String unid;	// 主键
	private String userUnid;	// 所属用户
	private String content;	// 意见内容
	/**
	 * A primitive int, so an unset sort is 0 rather than null.
	 */
	private int sort;	// 排序号

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getUserUnid() {
		return userUnid;
	}

	public void setUserUnid(String userUnid) {
		this.userUnid = userUnid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
