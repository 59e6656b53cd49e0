package com.pelnetro.ucap.platform.cache.form;

import com.pelnetro.ucap.platform.itemshow.ItemShow;
import com.pelnetro.ucap.resource.IResource;

import java.util.List;

public class Item implements IResource {
	private static final long serialVersionUID = 6887524016370707426L;

	/** 表名 */
	public static String TABLE_NAME = "ucap_form_item";
	/** 表前缀 */
	public static String FIELD_PREFIX = "fitem_";
	/** 表主键 */
	public static String PK_NAME = FIELD_PREFIX + "unid";
	/** 字符类型 */
	public static String TYPE_TEXT = "01";
	/** 日期类型 */
	public static String TYPE_DATE = "02";
	/** 时间类型 */
	public static String TYPE_DATETIME = "03";
	/** 数字类型 */
	public static String TYPE_NUMBER = "04";
	/** 大文本类型 */
	public static String TYPE_BIG_TEXT = "05";
	/** 浮点类型 */
	public static String TYPE_DOUBLE = "06";
	/**
	 * 唯一id
	 */
	private String unid;
	/**
	 * 所属表单id
	 */
	private String formUnid;
	/**
	 * 中文名称
	 */
	private String nameCn;
	/**
	 * 英文名称
	 */
	private String nameEn;
	/**
	 * 中文名称拼音码
	 */
	private String nameCnSpell;
	/**
	 * 长度
	 */
	private int length;
	/**
	 * 是否为索引字段
	 */
	private boolean isIndex;
	/**
	 * 类型
	 */
	private String type;
	/**
	 * 小数位长度
	 */
	private int decimalLength;
	/**
	 * 数据来源类型
	 */
	private String sourceType;
	/**
	 * 数据来源
	 */
	private String source;
	/**
	 * 列映射
	 */
	private String columnMap;
	/**
	 * 默认值类型
	 */
	private String defaultType;
	/**
	 * 默认值
	 */
	private String defaultValue;
	
	private String isSingle;

	/**
	 * 表单项
	 */
	private ItemShow itemShow;
	/**
	 * 表单项事件
	 */
	private List<ItemEvent> itemEvents;
	/**
	 * 表单项值
	 */
	private String itemValue;
	/**
	 * 字典数据源
	 */
	public static final String DICT_SOURCE_TYPE = "03";

	/**
	 * 扩展字典数据源
	 */
	public static final String EXTEN_DICT_SOURCE_TYPE = "10";

	/**
	 * 公共数据源
	 */
	public static final String COMMONSELECT_SOURCE_TYPE = "20";

	/** 参数类型的默认值 */
	public static final String PARAM_DEFAULT_TYPE = "02";
	/** 视图的源类型 */
	public static final String VIEW_SOURCE_TYPE = "02";
	/** 日期数据源 */
	public static final String DATE_SOURCE_TYPE = "04";
	/** 日期时间数据源 */
	public static final String DATETIME_SOURCE_TYPE = "05";
	
	/** 手动输入数据源 */
	public static final String INPUT_SOURCE_TYPE = "01";
	
	public Item() {
	}

	/**
	 * @return 列映射
	 */
	public String getColumnMap() {
		return columnMap;
	}

	/**
	 * @param columnMap
	 *            列映射
	 */
	public void setColumnMap(String columnMap) {
		this.columnMap = columnMap;
	}

	/**
	 * @return 小数位长度
	 */
	public int getDecimalLength() {
		return decimalLength;
	}

	/**
	 * @param decimalLength
	 *            小数位长度
	 */
	public void setDecimalLength(int decimalLength) {
		this.decimalLength = decimalLength;
	}

	/**
	 * @return 默认值类型
	 */
	public String getDefaultType() {
		return defaultType;
	}

	/**
	 * @param defaultType
	 *            默认值类型
	 */
	public void setDefaultType(String defaultType) {
		this.defaultType = defaultType;
	}

	/**
	 * @return 默认值
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @param defaultValue
	 *            默认值
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @return 所属表单id
	 */
	public String getFormUnid() {
		return formUnid;
	}

	/**
	 * @param formUnid
	 *            所属表单id
	 */
	public void setFormUnid(String formUnid) {
		this.formUnid = formUnid;
	}

	/**
	 * @return 是否为索引字段
	 */
	public boolean isIndex() {
		return isIndex;
	}

	/**
	 * @param isIndex
	 *            是否为索引字段
	 */
	public void setIndex(boolean isIndex) {
		this.isIndex = isIndex;
	}

	/**
	 * @return 长度
	 */
	public int getLength() {
		return length;
	}

	/**
	 * @param length
	 *            长度
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * @return 中文名称
	 */
	public String getNameCn() {
		return nameCn;
	}

	/**
	 * @param nameCn
	 *            中文名称
	 */
	public void setNameCn(String nameCn) {
		this.nameCn = nameCn;
	}

	/**
	 * @return 中文名称拼音码
	 */
	public String getNameCnSpell() {
		return nameCnSpell;
	}

	/**
	 * @param nameCnSpell
	 *            中文名称拼音码
	 */
	public void setNameCnSpell(String nameCnSpell) {
		this.nameCnSpell = nameCnSpell;
	}

	/**
	 * @return 英文名称
	 */
	public String getNameEn() {
		return nameEn;
	}

	/**
	 * @param nameEn
	 *            英文名称
	 */
	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

	/**
	 * @return 数据来源
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @param source
	 *            数据来源
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * @return 数据来源类型
	 */
	public String getSourceType() {
		return sourceType;
	}

	/**
	 * @param sourceType
	 *            数据来源类型
	 */
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * @return 类型
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            类型
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return 唯一id
	 */
	public String getUnid() {
		return unid;
	}

	/**
	 * @param unid
	 *            唯一id
	 */
	public void setUnid(String unid) {
		this.unid = unid;
	}

	/**
	 * 获取是否单选
	 * @return 是否单选
	 */
	public String getIsSingle() {
		return isSingle;
	}
	
	/**
	 * 设置是否单选
	 * @param isSingle 是否单选
	 */
	public void setIsSingle(String isSingle) {
		this.isSingle = isSingle;
	}
	
	/**
	 * 获取表单项
	 * @return 表单项
	 */
	public ItemShow getItemShow() {
		return itemShow;
	}
	
	/**
	 * 设置表单项
	 * @param itemShow 表单项
	 */
	public void setItemShow(ItemShow itemShow) {
		this.itemShow = itemShow;
	}

	/**
	 * 获取表单项事件
	 * @return 表单项事件
	 */
	public List<ItemEvent> getItemEvents() {
		return itemEvents;
	}
	
	/**
	 * 设置表单项事件
	 * @param itemEvents 表单项事件
	 */
	public void setItemEvents(List<ItemEvent> itemEvents) {
		this.itemEvents = itemEvents;
	}
	
	/**
	 * 获取表单项值
	 * @return 表单项值
	 */
	public String getItemValue() {
		return itemValue;
	}
	
	/**
	 * 设置表单项值
	 * @param itemValue 表单项值
	 */
	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}
}
