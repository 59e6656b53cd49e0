/*
 * Carries one article record as mutable fields with plain accessors, without validation or derived
 * values. The two public static strings name the table and the column prefix; because they belong
 * to the class and are not final, assigning one changes it for every user of the class at once.
 * Every field except sort is a String, so the publish and create times travel as unparsed text.
 */
package com.pelnetro.ucap.platform.columns;

/**
 * Article entity, one row of ucap_article. When never set, sort defaults to 0.
 */
public class Article {
	/**
	 * Column prefix and table name used by BeanManager; not final, like Columns.
	 */
	public static String FIELD_PREFIX = "article_";
	/**
	 * Reassigning this at runtime changes the table name for every later reader of the field.
	 */
	public static String TABLE_NAME = "ucap_article";
	/**
	 * 文章标识
	 */
	private String unid;
	/**
	 * 所属栏目unid
	 */
	private String columnsUnid;
	/**
	 * 所属栏目名称
	 */
	private String columnsName;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 文章类型
	 */
	private String type;
	/**
	 * 图片路径
	 */
	private String imgpath;
	/**
	 * 简介
	 */
	private String introduction;
	/**
	 * 状态
	 */
	private String status;
	/**
	 * 创建人
	 */
	private String creator;
	/**
	 * 创建人unid
	 */
	private String creatorUnid;
	/**
	 * 发布时间
	 */
	private String publishtime;
	/**
	 * 创建时间
	 */
	private String createtime;
	/**
	 * 排序号
	 */
	private int sort;
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * 关键字
	 */
	private String keys;
	/**
	 * 正文内容，以blob方式保存
	 */
	private String content;
	/**
	 * 关联栏目
	 */
	private String connColumns;

	public String getUnid() {
		return this.unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getColumnsUnid() {
		return this.columnsUnid;
	}

	public void setColumnsUnid(String columnsUnid) {
		this.columnsUnid = columnsUnid;
	}

	public String getColumnsName() {
		return this.columnsName;
	}

	public void setColumnsName(String columnsName) {
		this.columnsName = columnsName;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImgpath() {
		return this.imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public String getIntroduction() {
		return this.introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreator() {
		return this.creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreatorUnid() {
		return this.creatorUnid;
	}

	public void setCreatorUnid(String creatorUnid) {
		this.creatorUnid = creatorUnid;
	}

	public String getPublishtime() {
		return this.publishtime;
	}

	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}

	public String getCreatetime() {
		return this.createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * Because sort is primitive, getSort never returns null; no ordering is applied here.
	 */
	public int getSort() {
		return this.sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getKeys() {
		return this.keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	/**
	 * The body text is held as a String; this class does no blob reading or writing.
	 */
	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Kept as one string, with no splitting or parsing here.
	 */
	public String getConnColumns() {
		return this.connColumns;
	}

	public void setConnColumns(String connColumns) {
		this.connColumns = connColumns;
	}
}
