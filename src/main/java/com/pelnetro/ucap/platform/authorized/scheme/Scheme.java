package com.pelnetro.ucap.platform.authorized.scheme;

import com.pelnetro.ucap.authorization.IAuthorizedRes;

/**
 * <p>Title: 界面方案资源对象</p>
 * <p>Description: 界面方案资源对象</p>
 */
public class Scheme implements IAuthorizedRes {

	/** 字段前缀 */
	public static String FIELD_PREFIX = "scheme_";
	
	/** 表名称 */
	public static String TABLE_NAME = "ucap_scheme";
	
	/** 主键名称 */
	public static String PK_NAME = FIELD_PREFIX + "unid";

	/** 界面方案主键 */
	private String unid;
	
	/** 界面方案名称 */
	private String name;
	
	/** 界面方案名称拼音 */
	private String nameSpell;
	
	/** 是否显示logo*/
	private boolean displayLogo;
	
	/** 界面方案风格*/
	private String style;
	
	/** 界面方案图片*/
	private String picture; 
	
	/** 版权信息 */
	private String copyright;
	
	/** 界面方案动画*/
	private String flash;
	
	/** 菜单风格*/
	private String menuStyle;
	
	/** 菜单主键*/
	private String menuUnid;
	
	/** 菜单位置*/
	private String menuPosition;
	
	/** 导航风格*/
	private String navigationType;
	
	/** 使用范围*/
	private String useScopes;
	
	/** 不使用范围*/
	private String unuseScopes;
	
	/** 门户宽度*/
	private int width;
	
	/** 门户打开风格*/
	private String openStyle;

	/** 门户风格*/
	private String indexType;

	/** 门户URL*/
	private String index;
	
	/** 门户新增打开风格 */
	private String newdocType;
	
	/** 门户查看打开风格 */
	private String opendocType;
	
	/** 界面方案属于应用系统*/
	private String belongToApp;
	
	/** 父资源（app）的标识*/
	private String punid;
	
	/** 属于部门*/
	private String belongToDepts;
	
	/** 属于人员*/
	private String belongToUsers;
	
	/**
	 * 返回界面方案主键
	 * @return 界面方案主键
	 */
	public String getUnid() {
		return unid;
	}

	/**
	 * 设置界面方案主键
	 * @param unid 界面方案主键
	 */
	public void setUnid(String unid) {
		this.unid = unid;
	}

	/**
	 * 返回版权信息
	 * @return 版权信息
	 */
	public String getCopyright() {
		return copyright;
	}

	/**
	 * 设置版权信息 
	 * @param copyright 版权信息 
	 */
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	/**
	 * 返回所属应用系统
	 * @return 所属应用系统
	 */
	public String getBelongToApp() {
		return belongToApp;
	}

	/**
	 * 设置所属应用系统
	 * @param belongToApp 所属应用系统
	 */
	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}

	/**
	 * 返回所属部门信息
	 * @return 所属部门信息
	 */
	public String getBelongToDepts() {
		return belongToDepts;
	}

	/**
	 * 设置所属部门信息
	 * @param belongToDepts 所属部门信息
	 */
	public void setBelongToDepts(String belongToDepts) {
		this.belongToDepts = belongToDepts;
	}

	/**
	 * 返回所属用户信息
	 * @return 所属用户信息
	 */
	public String getBelongToUsers() {
		return belongToUsers;
	}

	/**
	 * 设置所属用户信息
	 * @param belongToUsers 所属用户信息
	 */
	public void setBelongToUsers(String belongToUsers) {
		this.belongToUsers = belongToUsers;
	}

	/**
	 * 返回动画信息
	 * @return 动画信息
	 */
	public String getFlash() {
		return flash;
	}

	/**
	 * 设置动画信息
	 * @param flash 动画信息 
	 */
	public void setFlash(String flash) {
		this.flash = flash;
	}

	/**
	 * 返回门户URL
	 * @return 门户URL
	 */
	public String getIndex() {
		return index;
	}

	/**
	 * 设置门户URL
	 * @param index 门户URL
	 */
	public void setIndex(String index) {
		this.index = index;
	}

	/**
	 * 返回门户风格
	 * @return 门户风格
	 */
	public String getIndexType() {
		return indexType;
	}

	/**
	 * 设置门户风格
	 * @param indexType 门户风格
	 */
	public void setIndexType(String indexType) {
		this.indexType = indexType;
	}

	/**
	 * 判断是否显示logo
	 * @return true显示，false不显示
	 */
	public boolean isDisplayLogo() {
		return displayLogo;
	}

	/**
	 * 设置是否显示logo
	 * @param displayLogo true显示，false不显示
	 */
	public void setDisplayLogo(boolean displayLogo) {
		this.displayLogo = displayLogo;
	}

	/**
	 * 返回导航类型
	 * @return 导航类型
	 */
	public String getNavigationType() {
		return navigationType;
	}

	/**
	 * 设置导航类型
	 * @param navigationType 导航类型
	 */
	public void setNavigationType(String navigationType) {
		this.navigationType = navigationType;
	}

	/**
	 * 返回菜单位置
	 * @return 菜单位置
	 */
	public String getMenuPosition() {
		return menuPosition;
	}

	/**
	 * 设置菜单位置
	 * @param menuPosition 菜单位置
	 */
	public void setMenuPosition(String menuPosition) {
		this.menuPosition = menuPosition;
	}

	/**
	 * 返回菜单风格
	 * @return 菜单风格
	 */
	public String getMenuStyle() {
		return menuStyle;
	}

	/**
	 * 设置菜单风格
	 * @param menuStyle 菜单风格
	 */
	public void setMenuStyle(String menuStyle) {
		this.menuStyle = menuStyle;
	}

	/**
	 * 返回菜单主键
	 * @return 菜单主键
	 */
	public String getMenuUnid() {
		return menuUnid;
	}

	/**
	 * 设置菜单主键
	 * @param menuUnid 菜单主键
	 */
	public void setMenuUnid(String menuUnid) {
		this.menuUnid = menuUnid;
	}

	/**
	 * 返回界面风格名称
	 * @return 界面风格名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置界面风格名称 
	 * @param name 界面风格名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 返回界面风格名称拼音 
	 * @return 界面风格名称拼音 
	 */
	public String getNameSpell() {
		return nameSpell;
	}

	/**
	 * 设置界面风格名称拼音
	 * @param nameSpell 界面风格名称拼音
	 */
	public void setNameSpell(String nameSpell) {
		this.nameSpell = nameSpell;
	}

	/**
	 * 返回打开页面风格
	 * @return 打开页面风格
	 */
	public String getOpenStyle() {
		return openStyle;
	}

	/**
	 * 设置打开页面风格
	 * @param openStyle 打开页面风格
	 */
	public void setOpenStyle(String openStyle) {
		this.openStyle = openStyle;
	}

	/**
	 * 返回界面风格截图
	 * @return 界面风格截图
	 */
	public String getPicture() {
		return picture;
	}

	/**
	 * 设置界面风格截图 
	 * @param picture 界面风格截图
	 */
	public void setPicture(String picture) {
		this.picture = picture;
	}

	/**
	 * 返回界面风格样式
	 * @return 界面风格样式
	 */
	public String getStyle() {
		return style;
	}

	/**
	 * 设置界面风格样式
	 * @param style 界面风格样式
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * 返回不使用该门户的用户
	 * @return 不使用该门户的用户
	 */
	public String getUnuseScopes() {
		return unuseScopes;
	}

	/**
	 * 设置不使用该门户的用户 
	 * @param unuseScopes 不使用该门户的用户 
	 */
	public void setUnuseScopes(String unuseScopes) {
		this.unuseScopes = unuseScopes;
	}

	/**
	 * 返回使用该门户的用户
	 * @return 使用该门户的用户
	 */
	public String getUseScopes() {
		return useScopes;
	}

	/**
	 * 设置使用该门户的用户
	 * @param useScopes 使用该门户的用户 
	 */
	public void setUseScopes(String useScopes) {
		this.useScopes = useScopes;
	}

	/**
	 * 返回页面宽度
	 * @return 页面宽度
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 设置页面宽度 
	 * @param width 页面宽度 
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * 返回门户新增打开风格
	 * @return 门户新增打开风格
	 */
	public String getNewdocType() {
		return newdocType;
	}

	/**
	 * 设置门户新增打开风格
	 * @param newdocType 门户新增打开风格
	 */
	public void setNewdocType(String newdocType) {
		this.newdocType = newdocType;
	}

	/**
	 * 返回门户查看打开风格
	 * @return 门户查看打开风格
	 */
	public String getOpendocType() {
		return opendocType;
	}

	/**
	 * 设置门户查看打开风格
	 * @param opendocType 门户查看打开风格
	 */
	public void setOpendocType(String opendocType) {
		this.opendocType = opendocType;
	}

	/**
	 * 返回父资源（app）的标识
	 * @return 父资源（app）的标识
	 */
	public String getPunid() {
		return punid;
	}

	/**
	 * 设置父资源（app）的标识
	 * @param punid 父资源（app）的标识
	 */
	public void setPunid(String punid) {
		this.punid = punid;
	}
	
}
