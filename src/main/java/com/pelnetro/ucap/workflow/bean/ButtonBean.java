package com.pelnetro.ucap.workflow.bean;

/**
 * Flow button offered on the form: type 1 is a flow-defined JS button whose code is run, type 2
 * a configured button looked up in the "button" resource cache by id.
 */
public class ButtonBean implements BeanResource {
	private static final long serialVersionUID = -1581652870416234913L;

	/**
	 * id 按钮（动作）ID
	 */
	private String id;

	/**
	 * name 按钮名称
	 */
	private String name;

	/**
	 * code 按钮代码
	 */
	private String code;

	/**
	 * picture 按钮图片
	 */
	private String picture;

	/**
	 * type 按钮类型（1：流程按钮 2：配置按钮）
	 */
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
