/*
 * Plain bean for one shortcut as displayed, with a getter and setter for each field that store and
 * return values unchanged. What content holds depends on type, as the field comments describe, but
 * this class does not enforce that link.
 */
package com.pelnetro.ucap.ui.navigation;

/**
 * <p>Title: UI快捷方式</p>
 * <p>Description: 用于显示的快捷方式，按钮类型时内容为按钮代码</p>
 */
public class UiShortcut {

	/**
	 * 名称
	 */
	private String name;
	/**
	 * 显示方式
	 */
	private String displayType;
	/**
	 * 图片路径
	 */
	private String picturePath;
	/**
	 * 提示
	 */
	private String tip;
	/**
	 * 类型，"03"为按钮
	 */
	private String type;
	/**
	 * 内容；按钮类型时为按钮代码
	 */
	private String content;
	/**
	 * 按钮代码类型
	 */
	private String buttonType;

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayType() {
		return this.displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public String getPicturePath() {
		return this.picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public String getTip() {
		return this.tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getType() {
		return this.type;
	}

	/**
	 * type and buttonType are independent strings here; setting type to "03" does not fill in
	 * buttonType or content.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getButtonType() {
		return this.buttonType;
	}

	public void setButtonType(String buttonType) {
		this.buttonType = buttonType;
	}
}
