/*
 * Carries one portal channel's settings as String properties behind getters and setters, with
 * three constants naming its table, column prefix and key column. No value is parsed or checked
 * here. Counts and sizes such as column, columnWidth, pictureWidth and pictureHeight stay text, so
 * empty or non-numeric input passes through untouched to whatever reads it. useScopes and
 * unuseScopes are held side by side, with no rule here about how they combine. getPunid is the one
 * member with behaviour of its own: it returns a fixed value rather than a field.
 */
package com.pelnetro.ucap.platform.authorized.scheme;

import com.pelnetro.ucap.authorization.IAuthorizedRes;

/**
 * <p>栏目</p><p>ucap_channel 表的一行；sourceType 1 视图, 2 RSS, 3 web service, 5 快捷方式，source 为对应的来源</p>
 */
public class Portlet implements IAuthorizedRes {

	private static final long serialVersionUID = 1L;

	/**
	 * PK_NAME is built from the same text: "channel_" + "unid" = "channel_unid". Changing either
	 * constant means changing the other to match.
	 */
	public static final String FIELD_PREFIX = "channel_";
	public static final String TABLE_NAME = "ucap_channel";
	public static final String PK_NAME = "channel_unid";

	private String unid;	// 主键
	private String name;	// 名称
	private String nameSpell;	// 名称拼音
	private String style;	// 样式
	private String bgColor;	// 背景色
	private String bgPicture;	// 背景图片
	/**
	 * Stored as text with no check against the codes listed on the class, so any value is kept,
	 * including ones outside that list.
	 */
	private String sourceType;	// 来源类型
	private String source;	// 来源
	/**
	 * Text, not a number; callers that need an integer must parse it and handle null or malformed
	 * input themselves.
	 */
	private String column;	// 列数
	private String property;	// 属性
	private String columnWidth;	// 列宽
	private String pictureColumn;	// 图片列
	private String pictureWidth;	// 图片宽度
	private String pictureHeight;	// 图片高度
	private String shortcut;	// 快捷方式
	private String embellish;	// 修饰
	private String useScopes;	// 使用范围
	/**
	 * Kept separate from useScopes; nothing in this class resolves an overlap between the two.
	 */
	private String unuseScopes;	// 非使用范围
	private String interaction;	// 扩展接口
	private String belongToApp;	// 所属应用
	private String belongToDepts;	// 所属部门
	private String belongToUsers;	// 所属用户
	private String relsourceUnid;	// 同步时的源资源标识
	private String version;	// 版本号
	private String creator;	// 创建人
	private String modifier;	// 修改人
	/**
	 * Nothing in this class fills this in when other fields change; it changes only through
	 * setModified.
	 */
	private String modified;	// 修改时间

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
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

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getBgPicture() {
		return bgPicture;
	}

	public void setBgPicture(String bgPicture) {
		this.bgPicture = bgPicture;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(String columnWidth) {
		this.columnWidth = columnWidth;
	}

	public String getPictureColumn() {
		return pictureColumn;
	}

	public void setPictureColumn(String pictureColumn) {
		this.pictureColumn = pictureColumn;
	}

	public String getPictureWidth() {
		return pictureWidth;
	}

	public void setPictureWidth(String pictureWidth) {
		this.pictureWidth = pictureWidth;
	}

	public String getPictureHeight() {
		return pictureHeight;
	}

	public void setPictureHeight(String pictureHeight) {
		this.pictureHeight = pictureHeight;
	}

	public String getShortcut() {
		return shortcut;
	}

	public void setShortcut(String shortcut) {
		this.shortcut = shortcut;
	}

	public String getEmbellish() {
		return embellish;
	}

	public void setEmbellish(String embellish) {
		this.embellish = embellish;
	}

	public String getUseScopes() {
		return useScopes;
	}

	public void setUseScopes(String useScopes) {
		this.useScopes = useScopes;
	}

	public String getUnuseScopes() {
		return unuseScopes;
	}

	public void setUnuseScopes(String unuseScopes) {
		this.unuseScopes = unuseScopes;
	}

	public String getInteraction() {
		return interaction;
	}

	public void setInteraction(String interaction) {
		this.interaction = interaction;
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

	/**
	 * 栏目没有主标识，总是返回空串（同 PortletDisplay）
	 */
	public String getPunid() {
		// No punid field or setter backs this, so the value cannot be changed per instance and
		// every portlet reports the same one.
		return "";
	}
}
