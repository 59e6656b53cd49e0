/*
 * Holds one ucap_columns record as plain properties, with the table name, column prefix and
 * primary key name exposed as static strings. Instances carry a child list and parent identifiers
 * that callers can use to assemble a tree, but nothing here links them. Each getter returns
 * exactly what its setter stored.
 */
package com.pelnetro.ucap.platform.columns;

import java.util.List;

public class Columns {
	/**
	 * Prefix shared by the table's column names, as in columns_unid.
	 */
	public static String FIELD_PREFIX = "columns_";
	public static String TABLE_NAME = "ucap_columns";
	/**
	 * Computed from FIELD_PREFIX once at class initialization, giving columns_unid; reassigning
	 * FIELD_PREFIX later does not change it.
	 */
	public static String PK_NAME = FIELD_PREFIX + "unid";
	/**
	 * 栏目标识
	 */
	private String unid;
	/**
	 * 创建时间
	 */
	private String createtime;
	/**
	 * 父栏目 
	 */
	private String funid;
	/**
	 * 图片快照路径 
	 */
	private String imgpath;
	/**
	 * 栏目名称
	 */
	private String name;
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * 该栏目所有父亲栏目集合
	 */
	private String allFunids;
	/**
	 * 排序号
	 */
	private int sort;
	/**
	 * 栏目类型：图文栏目，图文索引栏目 news,newsList
	 */
	private String type;
	/**
	 * 栏目跳转地址
	 */
	private String url;
	/**
	 * 是否启用
	 */
	private boolean useable;
	/**
	 * 关联栏目
	 */
	private String connColumns;
	/**
	 * 引用的复制栏目
	 */
	private String copyColumns;
	/**
	 * 栏目复制状态
	 */
	private String copyState;
	/**
	 * rss条数
	 */
	private int rssNum;
	/**
	 * 所属应用unid
	 */
	private String belongToApp;
	/**
	 * 是否为叶子栏目
	 */
	private boolean leaf;
	/**
	 * Held by reference: getChildrens returns the same list object passed to setChildrens, or null
	 * if none was set.
	 */
	private List<Columns> childrens;
	/**
	 * Set only through setFunid_Cn_; nothing in this class derives it from funid.
	 */
	private String funid_Cn_;

	public String getUnid() {
		return this.unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getCreatetime() {
		return this.createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getFunid() {
		return this.funid;
	}

	public void setFunid(String funid) {
		this.funid = funid;
	}

	public String getImgpath() {
		return this.imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAllFunids() {
		return this.allFunids;
	}

	public void setAllFunids(String allFunids) {
		this.allFunids = allFunids;
	}

	/**
	 * sort and rssNum stay 0, and useable and leaf stay false, until their setters run.
	 */
	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isUseable() {
		return this.useable;
	}

	public void setUseable(boolean useable) {
		this.useable = useable;
	}

	public String getConnColumns() {
		return this.connColumns;
	}

	public void setConnColumns(String connColumns) {
		this.connColumns = connColumns;
	}

	public String getCopyColumns() {
		return this.copyColumns;
	}

	public void setCopyColumns(String copyColumns) {
		this.copyColumns = copyColumns;
	}

	public String getCopyState() {
		return this.copyState;
	}

	public void setCopyState(String copyState) {
		this.copyState = copyState;
	}

	public int getRssNum() {
		return this.rssNum;
	}

	public void setRssNum(int rssNum) {
		this.rssNum = rssNum;
	}

	public List<Columns> getChildrens() {
		return this.childrens;
	}

	public String getBelongToApp() {
		return this.belongToApp;
	}

	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}

	public void setChildrens(List<Columns> childrens) {
		this.childrens = childrens;
	}

	/**
	 * leaf is an independent flag, not computed from childrens.
	 */
	public boolean isLeaf() {
		return this.leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public String getFunid_Cn_() {
		return this.funid_Cn_;
	}

	public void setFunid_Cn_(String funid_Cn_) {
		this.funid_Cn_ = funid_Cn_;
	}
}
