/*
 * Holds one message entry, a number and the text shown for it, as serialisable accessor-only
 * state; no lookup or formatting is done in this class.
 */
package com.pelnetro.ucap.platform.cache.tip;

import java.io.Serializable;

/**
 * <p>提示信息</p><p>ucap_tip 表的一行：按编号取提示内容</p>
 */
public class Tip implements Serializable {

	private static final long serialVersionUID = 1L;

	private String unid;	// 主键
	private String num;	// 编号
	private String content;	// 提示内容

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
