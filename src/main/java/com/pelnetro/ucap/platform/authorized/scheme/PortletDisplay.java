/*
 * Holds the display settings of one portal channel as a plain bean: scrolling, height, line break,
 * pictures, row count and title and border flags. It also carries ownership, scope and audit
 * fields. The static constants give the column prefix, the table name and the key column.
 */
package com.pelnetro.ucap.platform.authorized.scheme;

import com.pelnetro.ucap.authorization.IAuthorizedRes;

public class PortletDisplay implements IAuthorizedRes {
	/**
	 * These are static but not final, so they can be reassigned. PK_NAME is computed once, when
	 * the class loads, from the prefix at that moment ("display_unid"), so a later prefix change
	 * does not alter it.
	 */
	public static String FIELD_PREFIX="display_";
	public static String TABLE_NAME = "ucap_channel_dispaly";
	public static String PK_NAME = PortletDisplay.FIELD_PREFIX+"unid";
	private String unid;
	private String channelName;//导航名称
	private String channelUnid;//导航标识
	
	/**
	 * roll, newline, channelHeight and rowNum are primitives that default to false or 0, so an
	 * unset value cannot be told apart from an explicit false or 0.
	 */
	private boolean roll;//是否滚动
	private String rollSpeed;//滚动速度
	private String rollType;//动态类型
	private int channelHeight;//栏目高度
	private boolean newline;//是否换行
	private String titlePicture;//菜单前说明图
	private String dataPicture;//文档图片
	private int rowNum;//首页文档显示数目
	private String useScopes;//使用范围
	private String unuseScopes;//不使用范围
	private String interaction;//交互场景
	
	private String belongToApp;//所属应用标识
	private String belongToDepts;//所属部门标识
	private String belongToUsers;//所属人员
	//发表文档打开方式
	private String viewDocOpenType;
	//是否显示标题
	private String isShowTitle;
	//是否显示边框
	private String isShowBorder;
	//关联资源标识
	private String relsourceUnid;

	/**
	 * The audit fields are plain strings with no parsing or checks.
	 */
	private String version;
	private String creator;
	private String modifier;
	private String modified;
	
	/**
	 * Leaves every field at its default: null for strings, and 0 or false for primitives.
	 */
	public PortletDisplay()
	{
	}

	public String getRelsourceUnid() {
		return relsourceUnid;
	}

	public void setRelsourceUnid(String relsourceUnid) {
		this.relsourceUnid = relsourceUnid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	
	
	
	public int getChannelHeight() {
		return channelHeight;
	}

	public void setChannelHeight(int channelHeight) {
		this.channelHeight = channelHeight;
	}

	public String getInteraction() {
		return interaction;
	}

	public void setInteraction(String interaction) {
		this.interaction = interaction;
	}

	public boolean isNewline() {
		return newline;
	}

	public void setNewline(boolean newline) {
		this.newline = newline;
	}

	public boolean isRoll() {
		return roll;
	}

	public void setRoll(boolean roll) {
		this.roll = roll;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelUnid() {
		return channelUnid;
	}

	public void setChannelUnid(String channelUnid) {
		this.channelUnid = channelUnid;
	}

	public String getDataPicture() {
		return dataPicture;
	}

	public void setDataPicture(String dataPicture) {
		this.dataPicture = dataPicture;
	}

	public String getRollSpeed() {
		return rollSpeed;
	}

	public void setRollSpeed(String rollSpeed) {
		this.rollSpeed = rollSpeed;
	}

	public String getRollType() {
		return rollType;
	}

	public void setRollType(String rollType) {
		this.rollType = rollType;
	}

	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public String getTitlePicture() {
		return titlePicture;
	}

	public void setTitlePicture(String titlePicture) {
		this.titlePicture = titlePicture;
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

	public String getUseScopes() {
		return useScopes;
	}
	public void setUseScopes(String useScopes) {
		this.useScopes = useScopes;
	}

	public String getBelongToApp() {
		return belongToApp;
	}
	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}

	public String getBelongToDepts() {
		return belongToDepts;
	}

	public void setBelongToDepts(String belongToDepts) {
		this.belongToDepts = belongToDepts;
	}

	public String getBelongToUsers() {
		return belongToUsers;
	}

	public void setBelongToUsers(String belongToUsers) {
		this.belongToUsers = belongToUsers;
	}

	/**
	 * Ignores every field and returns an empty string, whatever belongToApp holds.
	 */
	public String getPunid() {
		return "";
	}
	
	/**
	 * 发表文档打开方式
	 */
	public String getViewDocOpenType() {
		return viewDocOpenType;
	}

	public void setViewDocOpenType(String viewDocOpenType) {
		this.viewDocOpenType = viewDocOpenType;
	}

	/**
	 * Because the field is a String and not a boolean, the getter is named getIsShowTitle and the
	 * bean property is isShowTitle.
	 */
	public String getIsShowTitle() {
		return isShowTitle;
	}

	public void setIsShowTitle(String isShowTitle) {
		this.isShowTitle = isShowTitle;
	}

	public String getIsShowBorder() {
		return isShowBorder;
	}

	public void setIsShowBorder(String isShowBorder) {
		this.isShowBorder = isShowBorder;
	}

}
