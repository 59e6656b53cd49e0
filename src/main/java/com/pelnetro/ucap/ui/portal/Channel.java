/*
 * Bean for one portal block as sent to the page: its identity and title, where its content comes
 * from, display style, picture and scrolling settings, layout sizes and an optional embedded
 * frame. Each field has a plain getter and setter that copy the value in and out without checks or
 * defaults. Most settings are held as strings and passed through as given. Only roll, height and
 * rowNum are primitives, and they start as false, 0 and 0.
 */
package com.pelnetro.ucap.ui.portal;

/**
 * @说明 	门户板块，由UiPortalManager根据板块显示及板块生成，以json输出到门户界面
 */
public class Channel {

	/**
	 * 板块显示标识
	 */
	private String id;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 板块名称
	 */
	private String channelName;
	/**
	 * 板块来源（URL样式时为地址）
	 */
	private String source;
	/**
	 * 样式，"09"为URL框架样式
	 */
	private String style;
	/**
	 * 来源类型
	 */
	private String sourceType;
	/**
	 * 修饰
	 */
	private String embellish;
	/**
	 * 视图文档打开方式
	 */
	private String viewDocOpenType;
	/**
	 * 标题图片
	 */
	private String titlePicture;
	/**
	 * 普通html板块时为"*"
	 */
	private String html;
	/**
	 * 竖滚动图片
	 */
	private String dataPicture;
	/**
	 * 是否滚动（单板块滚动）
	 */
	private boolean roll;
	/**
	 * 滚动速度
	 */
	private String rollSpeed;
	/**
	 * 滚动类型
	 */
	private String rollType;
	/**
	 * 图片列
	 */
	private String pictureColumn;
	/**
	 * 图片高度
	 */
	private String pictureHeight;
	/**
	 * 图片宽度
	 */
	private String pictureWidth;
	/**
	 * 列数
	 */
	private String column;
	/**
	 * 高度，0时不输出
	 */
	private int height;
	/**
	 * 刷新数据默认总量
	 */
	private int rowNum;
	/**
	 * URL框架样式时的内嵌iframe元素
	 */
	private IframeItem items;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getChannelName() {
		return this.channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getSource() {
		return this.source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getStyle() {
		return this.style;
	}

	/**
	 * Nothing here ties style to other fields; setting "09" does not fill source or items, so a
	 * caller building a URL frame block must set those as well.
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	public String getSourceType() {
		return this.sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getEmbellish() {
		return this.embellish;
	}

	public void setEmbellish(String embellish) {
		this.embellish = embellish;
	}

	public String getViewDocOpenType() {
		return this.viewDocOpenType;
	}

	public void setViewDocOpenType(String viewDocOpenType) {
		this.viewDocOpenType = viewDocOpenType;
	}

	public String getTitlePicture() {
		return this.titlePicture;
	}

	public void setTitlePicture(String titlePicture) {
		this.titlePicture = titlePicture;
	}

	public String getHtml() {
		return this.html;
	}

	/**
	 * The "*" marker is only stored; this class does not interpret html in any way.
	 */
	public void setHtml(String html) {
		this.html = html;
	}

	public String getDataPicture() {
		return this.dataPicture;
	}

	public void setDataPicture(String dataPicture) {
		this.dataPicture = dataPicture;
	}

	/**
	 * Because the accessor is named isRoll, bean introspection and JSON serialisers see this
	 * property as "roll".
	 */
	public boolean isRoll() {
		return this.roll;
	}

	public void setRoll(boolean roll) {
		this.roll = roll;
	}

	public String getRollSpeed() {
		return this.rollSpeed;
	}

	public void setRollSpeed(String rollSpeed) {
		this.rollSpeed = rollSpeed;
	}

	public String getRollType() {
		return this.rollType;
	}

	public void setRollType(String rollType) {
		this.rollType = rollType;
	}

	public String getPictureColumn() {
		return this.pictureColumn;
	}

	/**
	 * pictureColumn, pictureHeight, pictureWidth and column are strings, so a size such as 120
	 * arrives as "120" and is not validated.
	 */
	public void setPictureColumn(String pictureColumn) {
		this.pictureColumn = pictureColumn;
	}

	public String getPictureHeight() {
		return this.pictureHeight;
	}

	public void setPictureHeight(String pictureHeight) {
		this.pictureHeight = pictureHeight;
	}

	public String getPictureWidth() {
		return this.pictureWidth;
	}

	public void setPictureWidth(String pictureWidth) {
		this.pictureWidth = pictureWidth;
	}

	public String getColumn() {
		return this.column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public int getHeight() {
		return this.height;
	}

	/**
	 * height is an int with no range check, so a negative value is stored as given.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public int getRowNum() {
		return this.rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	/**
	 * items holds one IframeItem rather than a collection, and it stays null unless set.
	 */
	public IframeItem getItems() {
		return this.items;
	}

	public void setItems(IframeItem items) {
		this.items = items;
	}
}
