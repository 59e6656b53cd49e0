/*
 * Holds the settings of one global resource type. These cover the table, key and display columns;
 * the selection-box values and display mode; the action, data-selection and handler class names; a
 * query condition; and application-category values. Every property is a plain field with a
 * matching getter and setter and no checks, so whatever a setter receives, including null, is
 * returned unchanged.
 */
package com.pelnetro.ucap.session;

/**
 * 
 * 全局缓存配置项，由Digester根据globalsession*.xml中的sessions/session元素创建，
 * 元素的属性通过同名setter设置
 */
public class GlobalConfigItem {

	private String name;	//全局名称
	private String tableName;	//表名
	private String pkName;	//主键字段名
	private String displayName;	//显示字段名
	private String introductions;	//说明
	private String selectBoxDictValue;	//选择框类型值
	private String selectBoxShowType;	//选择框显示方式
	private String rootName;	//根节点名称
	private String actionName;	//动作名称
	private String actionType;	//动作类型
	/**
	 * Only a class name is stored; nothing here loads or instantiates it.
	 */
	private String dataSelect;	//数据选择实现类
	private String belongToAppItemName;	//所属系统字段名
	/**
	 * Kept as raw condition text; nothing here checks or escapes it.
	 */
	private String sqlWhere;	//查询条件
	/**
	 * A String despite its name. It pairs with sortValue, which holds the value for this category
	 * name.
	 */
	private String sort;	//所属应用类别名称（日志范围）
	private String sortValue;	//所属应用类别值
	private String treatClassName;	//处理类名
	/**
	 * A primitive boolean, so it stays false until setContainAllFields(true) is called.
	 */
	private boolean containAllFields;	//是否包含全部字段

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getPkName() {
		return pkName;
	}

	public void setPkName(String pkName) {
		this.pkName = pkName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getIntroductions() {
		return introductions;
	}

	public void setIntroductions(String introductions) {
		this.introductions = introductions;
	}

	public String getSelectBoxDictValue() {
		return selectBoxDictValue;
	}

	public void setSelectBoxDictValue(String selectBoxDictValue) {
		this.selectBoxDictValue = selectBoxDictValue;
	}

	public String getSelectBoxShowType() {
		return selectBoxShowType;
	}

	public void setSelectBoxShowType(String selectBoxShowType) {
		this.selectBoxShowType = selectBoxShowType;
	}

	public String getRootName() {
		return rootName;
	}

	public void setRootName(String rootName) {
		this.rootName = rootName;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getDataSelect() {
		return dataSelect;
	}

	public void setDataSelect(String dataSelect) {
		this.dataSelect = dataSelect;
	}

	public String getBelongToAppItemName() {
		return belongToAppItemName;
	}

	public void setBelongToAppItemName(String belongToAppItemName) {
		this.belongToAppItemName = belongToAppItemName;
	}

	public String getSqlWhere() {
		return sqlWhere;
	}

	public void setSqlWhere(String sqlWhere) {
		this.sqlWhere = sqlWhere;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getSortValue() {
		return sortValue;
	}

	public void setSortValue(String sortValue) {
		this.sortValue = sortValue;
	}

	public String getTreatClassName() {
		return treatClassName;
	}

	public void setTreatClassName(String treatClassName) {
		this.treatClassName = treatClassName;
	}

	public boolean isContainAllFields() {
		return containAllFields;
	}

	public void setContainAllFields(boolean containAllFields) {
		this.containAllFields = containAllFields;
	}
}
