package com.pelnetro.ucap.platform.authorized.view.query;

import java.io.Serializable;

/**
 * <p>Title: 系统平台-视图查询相关</p>
 * <p>Description: 查询简单项</p>
 */
public class QuerySimpleItem implements Serializable{
    private static final long serialVersionUID = 4814649751018218270L;

    /**
	 * 表名外加下划线前缀
	 */
	public static String FIELD_PREFIX = "QSITEM_";

	/**
	 * 表名称
	 */
	public static String TABLE_NAME = "UCAP_VIEW_QUERYSIMPLE_ITEM";

	/**
	 * 存储主键的字段名称
	 */
	public static String PK_NAME = FIELD_PREFIX + "unid";

	/**
	 * 主键ID
	 */
	private String unid;
	/**
	 * 查询ID
	 */
	private String queryUnid;
	/**
	 * 项ID
	 */
	private String itemUnid;
	/**
	 * 英文名
	 */
	private String itemNameEn;
	/**
	 * 中文名
	 */
	private String itemNameCn;
	/**
	 * 排序
	 */
	private int sort;
	/**
	 * 项中文名称
	 * @return string
	 */
	public String getItemNameCn() {
		return itemNameCn;
	}
	/**
	 * 项中文名称
	 * @param itemNameCn
	 */
	public void setItemNameCn(String itemNameCn) {
		this.itemNameCn = itemNameCn;
	}
	/**
	 * 项英文名称
	 * @return string
	 */
	public String getItemNameEn() {
		return itemNameEn;
	}
	/**
	 * 项英文名称
	 * @param itemNameEn
	 */
	public void setItemNameEn(String itemNameEn) {
		this.itemNameEn = itemNameEn;
	}
	/**
	 * 项主键ID
	 * @return string
	 */
	public String getItemUnid() {
		return itemUnid;
	}
	/**
	 * 项主键ID
	 * @param itemUnid
	 */
	public void setItemUnid(String itemUnid) {
		this.itemUnid = itemUnid;
	}
	/**
	 * 查询主键ID
	 * @return string
	 */
	public String getQueryUnid() {
		return queryUnid;
	}
	/**
	 * 查询主键ID
	 * @param queryUnid
	 */
	public void setQueryUnid(String queryUnid) {
		this.queryUnid = queryUnid;
	}
	/**
	 * unid主键ID
	 * @return string
	 */
	public String getUnid() {
		return unid;
	}
	/**
	 * unid主键ID
	 * @param unid
	 */
	public void setUnid(String unid) {
		this.unid = unid;
	}
	/**
	 * 排序
	 * @return int
	 */
	public int getSort() {
		return sort;
	}
	/**
	 * 排序
	 * @param sort
	 */
	public void setSort(int sort) {
		this.sort = sort;
	}
}
