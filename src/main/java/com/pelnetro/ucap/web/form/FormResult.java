/*
 * Carries what a form document view needs as one object: the form definition, its show and compose
 * settings, UI items, sub buttons, document unid and flags, title, permission JSON, owning
 * application and the paths of custom HTML and extension scripts. It contains only getters and
 * setters with no checks, and every field starts out null.
 */
package com.pelnetro.ucap.web.form;

import com.pelnetro.ucap.platform.cache.composeform.ComposeForm;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.formshow.FormShow;
import com.pelnetro.ucap.platform.subbutton.SubButton;

import java.util.List;

import net.sf.json.JSONObject;

public class FormResult {
	/**
	 * Form definition the other settings belong to.
	 */
	private Form form;
	private FormShow formShow;
	private ComposeForm composeForm;
	private List<UiItem> uiItemList;
	private List<SubButton> subButtonList;
	private String unid;
	/**
	 * isNew and isRead are kept as strings with no conversion or validation.
	 */
	private String isNew;
	private String isRead;
	private String formDocTitle;
	/**
	 * Permission data is stored as the JSONObject handed to the setter.
	 */
	private JSONObject attrPopedom;
	private String belongAppUnid;
	/**
	 * Stays null when the form has no custom HTML page.
	 */
	private String formHtmlUrl; // 若表单使用HTML自定义样式的指向路径
	private String attrPath; // 描述该表单接口的扩展JS属性
	private String attrConfigPath; //表单接口的扩展绑定事件JS属性
	
	public JSONObject getAttrPopedom() {
		return attrPopedom;
	}

	public void setAttrPopedom(JSONObject attrPopedom) {
		this.attrPopedom = attrPopedom;
	}
	
	public Form getForm() {
		return form;
	}

	public void setForm(Form form) {
		this.form = form;
	}

	public List<SubButton> getSubButtonList() {
		return subButtonList;
	}

	public void setSubButtonList(List<SubButton> subButtonList) {
		this.subButtonList = subButtonList;
	}

	public List<UiItem> getUiItemList() {
		return uiItemList;
	}

	public void setUiItemList(List<UiItem> uiItemList) {
		this.uiItemList = uiItemList;
	}

	public FormShow getFormShow() {
		return formShow;
	}

	public void setFormShow(FormShow formShow) {
		this.formShow = formShow;
	}

	public ComposeForm getComposeForm() {
		return composeForm;
	}

	public void setComposeForm(ComposeForm composeForm) {
		this.composeForm = composeForm;
	}

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getFormDocTitle() {
		return formDocTitle;
	}

	public void setFormDocTitle(String formDocTitle) {
		this.formDocTitle = formDocTitle;
	}
	// 表单所属应用
	public String getBelongAppUnid() {
		return belongAppUnid;
	}

	public void setBelongAppUnid(String belongAppUnid) {
		this.belongAppUnid = belongAppUnid;
	}
	// 表单HTML路径
	public String getFormHtmlUrl() {
		return formHtmlUrl;
	}

	public void setFormHtmlUrl(String formHtmlUrl) {
		this.formHtmlUrl = formHtmlUrl;
	}
	// 描述该表单接口的扩展JS属性
	public String getAttrPath() {
		return attrPath;
	}

	public void setAttrPath(String attrPath) {
		this.attrPath = attrPath;
	}
	// 表单接口的扩展绑定事件JS属性
	public String getAttrConfigPath() {
		return attrConfigPath;
	}

	public void setAttrConfigPath(String attrConfigPath) {
		this.attrConfigPath = attrConfigPath;
	}
}
