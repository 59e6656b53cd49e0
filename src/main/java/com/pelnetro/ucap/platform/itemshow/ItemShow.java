/*
 * Holds one form item's display, edit and validation settings as a serializable bean.
 * ItemShowManager fills it from a row of UCAP_FORM_ITEM_SHOW, with one column per field. Most
 * fields are raw strings copied as read. The read-only and Chinese flags are the exceptions: they
 * are booleans parsed from their column text. Getters and setters store and return values
 * unchanged, with no validation, so interpreting the codes is left to callers.
 */
package com.pelnetro.ucap.platform.itemshow;

import java.io.Serializable;

/**
 * 表单信息项展现类
 * 
 */
public class ItemShow implements Serializable {

	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Key of this settings row itself (column show_unid), distinct from itemUnid and formUnid,
	 * which point at the item and form it belongs to.
	 */
	private String unid;
	/** 验证字典类型 */
	private String dictionaryType;
	/** 验证类型 */
	private String valiateType;
	/** 验证范围 */
	private String validateScope;
	/** 验证信息 */
	private String validateMessage;
	/** 展现交互 */
	private String displayInteraction;
	/** "展现设计"使用类型代号（使用场合），例如“01-HTML”、“02-XML” ；多项用";"分开 */
	private String displayUseScopes;
	/** 验证是否允许为空 */
	private String validateEmpty;
	/** 展现给定条件 */
	private String displayGivenCondtion;
	/** 展现转换 */
	private String displayConversion;
	/** 是否强制只读 */
	private boolean isReadOnly;
	/** 是否中文 */
	private boolean isChinese;
	/** 自行设置的展现样式 */
	private String displayStyle;
	/** 验证提示信息 */
	private String tip;
	/** 编辑交互 */
	private String editInteraction;
	/** 编辑使用范围 */
	private String editUseScopes;
	/** 编辑给定条件 */
	private String editGivenCondtion;
	/** 外键所对应的表单信息项的UNID */
	private String itemUnid;
	/** 外键所对应表单的UNID */
	private String formUnid;

	/**
	 * Class-wide dictionary-type code; being static it is shared by every instance and is not
	 * written out when an instance is serialized.
	 */
	public static String DICT_TYPE_SELECT = "03";
	
	
	public String getDictionaryType() {
		return dictionaryType;
	}

	public void setDictionaryType(String dictionaryType) {
		this.dictionaryType = dictionaryType;
	}

	public String getDisplayConversion() {
		return displayConversion;
	}

	public void setDisplayConversion(String displayConversion) {
		this.displayConversion = displayConversion;
	}

	public String getDisplayGivenCondtion() {
		return displayGivenCondtion;
	}

	public void setDisplayGivenCondtion(String displayGivenCondtion) {
		this.displayGivenCondtion = displayGivenCondtion;
	}

	public String getDisplayInteraction() {
		return displayInteraction;
	}

	public void setDisplayInteraction(String displayInteraction) {
		this.displayInteraction = displayInteraction;
	}

	public String getDisplayStyle() {
		return displayStyle;
	}

	public void setDisplayStyle(String displayStyle) {
		this.displayStyle = displayStyle;
	}

	public String getEditGivenCondtion() {
		return editGivenCondtion;
	}

	public void setEditGivenCondtion(String editGivenCondtion) {
		this.editGivenCondtion = editGivenCondtion;
	}

	public String getEditInteraction() {
		return editInteraction;
	}

	public void setEditInteraction(String editInteraction) {
		this.editInteraction = editInteraction;
	}

	/**
	 * Stays false unless set; the manager sets it from StringUtil.parseBoolean of the
	 * show_read_only column.
	 */
	public boolean isReadOnly() {
		return isReadOnly;
	}

	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * Returns the row's own key, not the item key used when the manager builds its per-form map.
	 */
	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getValiateType() {
		return valiateType;
	}

	public void setValiateType(String valiateType) {
		this.valiateType = valiateType;
	}

	public String getValidateMessage() {
		return validateMessage;
	}

	public void setValidateMessage(String validateMessage) {
		this.validateMessage = validateMessage;
	}

	public String getValidateScope() {
		return validateScope;
	}

	public void setValidateScope(String validateScope) {
		this.validateScope = validateScope;
	}

	public String getFormUnid() {
		return formUnid;
	}

	public void setFormUnid(String formUnid) {
		this.formUnid = formUnid;
	}

	/**
	 * ItemShowManager.getItemShowMapByUnid uses this value as the map key, so two settings with
	 * the same itemUnid collapse to the later one.
	 */
	public String getItemUnid() {
		return itemUnid;
	}

	public void setItemUnid(String itemUnid) {
		this.itemUnid = itemUnid;
	}

	/**
	 * Returns the joined code string as stored; splitting on ";" is up to the caller.
	 */
	public String getDisplayUseScopes() {
		return displayUseScopes;
	}

	public void setDisplayUseScopes(String displayUseScopes) {
		this.displayUseScopes = displayUseScopes;
	}

	/**
	 * Like the read-only flag, defaults to false and is parsed from the show_chinese column text.
	 */
	public boolean isChinese() {
		return isChinese;
	}

	public void setChinese(boolean isChinese) {
		this.isChinese = isChinese;
	}

	public String getEditUseScopes() {
		return editUseScopes;
	}

	public void setEditUseScopes(String editUseScopes) {
		this.editUseScopes = editUseScopes;
	}

	/**
	 * Kept as raw column text rather than a boolean, unlike the read-only and Chinese flags, so
	 * callers decide what counts as allowing empty.
	 */
	public String getValidateEmpty() {
		return validateEmpty;
	}

	public void setValidateEmpty(String validateEmpty) {
		this.validateEmpty = validateEmpty;
	}
}
