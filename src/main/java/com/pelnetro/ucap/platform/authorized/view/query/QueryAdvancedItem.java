package com.pelnetro.ucap.platform.authorized.view.query;

import java.io.Serializable;

/**
 * <p>Title: 系统平台-视图查询相关</p>
 * <p>Description: 查询高级项</p>
 */
public class QueryAdvancedItem implements Serializable {
	private static final long serialVersionUID = 6297355225597503713L;

	/**
	 * 表名外加下划线前缀
	 */
	public static String FIELD_PREFIX = "QSATEM_";

	/**
	 * 表名称
	 */
	public static String TABLE_NAME = "UCAP_VIEW_QUERYADVANCED_ITEM";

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
	 * 是否带“开始”
	 */
	private boolean hasBegin;
	/**
	 * 数据类型（文本、日期、html、xml、双精度、整型、文本列表）
	 */
	private String dataType;
	/**
	 * 数据来源（静态数据、动态数据）
	 */
	private String dataSource;
	/**
	 * 配置的值
	 */
	private String optionValue;
	/**
	 * 排序
	 */
	private int sort;
	private String columnMap;
	private String isSingle;
	//辅助字典类型
	private String dictionaryType;

	public String getColumnMap() {
		return columnMap;
	}
	public void setColumnMap(String columnMap) {
		this.columnMap = columnMap;
	}
	/**
	 * 是否返回单个
	 * @return 返回后是否后的是下拉列表的code还是name
	 */
	public String getIsSingle() {
		return isSingle;
	}
	/**
	 * 是否返回单个
	 * @param isSingle 返回后是否后的是下拉列表的code还是name
	 */
	public void setIsSingle(String isSingle) {
		this.isSingle = isSingle;
	}
	/**
	 * 辅助字典类型
	 * @return 字典类型
	 */
	public String getDictionaryType() {
		return dictionaryType;
	}
	/**
	 * 辅助字典类型
	 * @param dictionaryType 字典类型
	 */
	public void setDictionaryType(String dictionaryType) {
		this.dictionaryType = dictionaryType;
	}
	/**
	 * 是否带开始
	 * @return true：带 、 false：不带
	 */
	public boolean isHasBegin() {
		return hasBegin;
	}
	/**
	 * 是否带开始
	 * @param hasBegin true：带 、 false：不带
	 */
	public void setHasBegin(boolean hasBegin) {
		this.hasBegin = hasBegin;
	}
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
	 * 数据类型（文本、日期、html、xml、双精度、整型、文本列表）
	 * @return string
	 */
	public String getDataType() {
		return dataType;
	}
	/**
	 * 数据类型（文本、日期、html、xml、双精度、整型、文本列表）
	 * @param dataType
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	/**
	 * 配置的值
	 * @return 配置的值
	 */
	public String getOptionValue() {
		return optionValue;
	}
	/**
	 * 配置的值
	 * @param optionValue 配置的值
	 */
	public void setOptionValue(String optionValue) {
		this.optionValue = optionValue;
	}
	/**
	 * 数据来源（静态数据、动态数据）
	 * @return string
	 */
	public String getDataSource() {
		return dataSource;
	}
	/**
	 * 数据来源（静态数据、动态数据）
	 * @param dataSource
	 */
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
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
