/*
 * Describes one system parameter as accessor-only state that implements IResource: its key, name
 * and type, plus an extension interface and a relation type. No lookup happens here; the type and
 * interaction fields only record how a value is to be obtained by other code.
 */
package com.pelnetro.ucap.platform.cache.param;

import com.pelnetro.ucap.resource.IResource;

/**
 * <p>系统参数</p><p>ucap_prar 表的一行：type 为 01 时取登录参数，否则通过 interaction 或 identify 取值</p>
 */
public class Param implements IResource {

	private static final long serialVersionUID = 1L;

	private String unid;	// 主键
	private String identify;	// 标识(para_en)
	private String name;	// 名称
	private String interaction;	// 扩展接口
	/**
	 * Plain text with no validation, so any code is stored exactly as given.
	 */
	private String type;	// 类型
	private String relationType;	// 关联类型

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInteraction() {
		return interaction;
	}

	public void setInteraction(String interaction) {
		this.interaction = interaction;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}
}
