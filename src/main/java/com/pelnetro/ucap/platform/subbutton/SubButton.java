/*
 * Holds one row of the UCAP_SUB_BUTTON table as a serializable bean. SubButtonManager fills it
 * from columns named with the lower-case sbutton_ prefix. It then attaches the main Button and its
 * name from the button cache. For insert and update SQL, the manager serializes the bean to JSON
 * and passes FIELD_PREFIX, TABLE_NAME and PK_NAME alongside it.
 */
package com.pelnetro.ucap.platform.subbutton;

import com.pelnetro.ucap.platform.cache.button.Button;

import java.io.Serializable;

/**
 * 关联按钮
 */

public class SubButton implements Serializable {

	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Prefix joined to property names to form column names; PK_NAME is built from it once at class
	 * initialisation, so assigning a new prefix later does not change PK_NAME.
	 */
	public static String FIELD_PREFIX = "SBUTTON_";
	
	public static String TABLE_NAME = "UCAP_SUB_BUTTON";
	
	/**
	 * Evaluates to "SBUTTON_unid" and is passed as the key column when the manager builds update
	 * SQL.
	 */
	public static String PK_NAME = FIELD_PREFIX + "unid";
	/**
	 * 唯一ID
	 */
	private String unid;
	/**
	 * 按钮ID
	 */
	private String buttonUnid;
	/**
	 * 所属按钮ID
	 */
	private String belongUnid;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 名称拼音索引(名称全拼音)
	 */
	private String nameSpell;
	/**
	 * 具备的快捷功能描述
	 */
	private String tip;
	/**
	 * 按钮图片
	 */
	private String picture;
	/**
	 * 是否页面显示
	 */
	private boolean isDisplay;
	/**
	 * 使用范围，使用者可能是多个岗位，角色或个人，也可能是组织。使用英文逗号分开
	 */
	private String useScopes;
	
	/**
	 * 禁止范围
	 */
	private String unuseScopes;
	/**
	 * 交互表达式
	 */
	private String interaction;
	/**
	 * 执行js
	 */
	private String js;
	/**
	 * 快捷键
	 */
	private String altKey;
	/**
	 * 在二级按钮中显示
	 */
	private String menu;
	
	/**主表按钮信息**/
	private Button button;
	/**
	 * 排放顺序
	 */
	private int sort;
	/**
	 * 主表按钮名称
	 */
	private String buttonName;
	/**
	 * 显示位置
	 */
	private String displayPosition;
	
	
	public String getAltKey() {
		return altKey;
	}
	public void setAltKey(String altKey) {
		this.altKey = altKey;
	}
	public String getBelongUnid() {
		return belongUnid;
	}
	public void setBelongUnid(String belongUnid) {
		this.belongUnid = belongUnid;
	}
	public String getInteraction() {
		return interaction;
	}
	public void setInteraction(String interaction) {
		this.interaction = interaction;
	}
	/**
	 * The bean property these accessors expose is named display, which is the name JSON
	 * serialization of this bean sees.
	 */
	public boolean isDisplay() {
		return isDisplay;
	}
	public void setDisplay(boolean isDisplay) {
		this.isDisplay = isDisplay;
	}
	public String getJs() {
		return js;
	}
	public void setJs(String js) {
		this.js = js;
	}
	public String getMenu() {
		return menu;
	}
	public void setMenu(String menu) {
		this.menu = menu;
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
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public String getUnid() {
		return unid;
	}
	public void setUnid(String unid) {
		this.unid = unid;
	}
	public String getUnuseScopes() {
		return unuseScopes;
	}
	public void setUnuseScopes(String unuseScopes) {
		this.unuseScopes = unuseScopes;
	}
	/**
	 * Filled by the manager from the permission table as a comma-joined list of subject ids, or
	 * set to "" when the sub-button has no permission rows.
	 */
	public String getUseScopes() {
		return useScopes;
	}
	public void setUseScopes(String useScopes) {
		this.useScopes = useScopes;
	}
	public Button getButton() {
		return button;
	}
	public void setButton(Button button) {
		this.button = button;
	}
	public String getButtonUnid() {
		return buttonUnid;
	}
	public void setButtonUnid(String buttonUnid) {
		this.buttonUnid = buttonUnid;
	}
	/**
	 * Parsed from the sbutton_sort column; queries order by this column, so it sets the order of
	 * the returned lists.
	 */
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	/**
	 * Copied from the bound main Button; together with useScopes and unuseScopes, it is excluded
	 * from the generated insert and update SQL.
	 */
	public String getButtonName() {
		return buttonName;
	}
	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}
	public String getDisplayPosition() {
		return displayPosition;
	}
	public void setDisplayPosition(String displayPosition) {
		this.displayPosition = displayPosition;
	}
	
	
}
