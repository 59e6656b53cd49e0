package com.pelnetro.ucap.element;

import java.util.ArrayList;
import java.util.List;

/**
 * 外键表配置(ucap_element_fk_cfg.xml中doc/table)
 */
public class FkTable {
	private String tabName;//表名
	private List<FkField> field=new ArrayList<FkField>();//外键字段，无配置时为空列表
	/**
	 * @return the tabName
	 */
	public String getTabName() {
		return tabName;
	}
	/**
	 * @param tabName the tabName to set
	 */
	public void setTabName(String tabName) {
		this.tabName = tabName;
	}
	/**
	 * @return the field
	 */
	public List<FkField> getField() {
		return field;
	}
	/**
	 * 添加外键字段
	 * */
	public void addField(FkField f){
		field.add(f);
	}
}
