/*
 * Plain bean describing one table-level element of an application for the copy function: its table
 * name and display name, a type code, the owning system and module, the key and parent-key
 * columns, the content to show, a field to refresh and a per-element copy condition. It has no
 * logic; every field is read and written through a matching getter and setter.
 */
package com.pelnetro.ucap.function.copy;

public class AppElement {
	/**
	 * 表格中文
	 */
	private String tabName_cn;
	/**
	 * 应用元素名
	 */
	private String tabName;
    /**
     * 表格类型
     * 01:应用    03:元数据      02:配置表
     */
    private String type;
	/**
	 * 应用元素标识
	 */
	private String sourceUnid;
	/**
	 * 应用元素关联模块
	 */
	private String belongModule;
	/**
	 * 应用元素所属系统
	 */
	private String sysUnid;
	
	/**
	 * 主键字段
	 */
	private String unid;
	/**
	 * 父主键
	 */
	private String paUnid;
	/**
	 * 显示内容
	 */
	private String content;
	private String relSource;
	
	/**
	 * 刷新内容
	 */
	private String flushField;
	/**
	 * 个性拷贝条件
	 */
	private String condition;

	

	public String getTabName_cn() {
		return tabName_cn;
	}

	/**
	 * The parameter name differs from the field, so the assignment works without this.
	 */
	public void setTabName_cn(String tabNameCn) {
		tabName_cn = tabNameCn;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSourceUnid() {
		return sourceUnid;
	}

	public void setSourceUnid(String sourceUnid) {
		this.sourceUnid = sourceUnid;
	}

	public String getBelongModule() {
		return belongModule;
	}

	public void setBelongModule(String belongModule) {
		this.belongModule = belongModule;
	}

	public String getSysUnid() {
		return sysUnid;
	}

	public void setSysUnid(String sysUnid) {
		this.sysUnid = sysUnid;
	}

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getPaUnid() {
		return paUnid;
	}

	public void setPaUnid(String paUnid) {
		this.paUnid = paUnid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRelSource() {
		return relSource;
	}

	public void setRelSource(String relSource) {
		this.relSource = relSource;
	}

	public String getFlushField() {
		return flushField;
	}

	public void setFlushField(String flushField) {
		this.flushField = flushField;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

}
