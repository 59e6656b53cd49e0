package com.pelnetro.ucap.element;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 外键字段配置(ucap_element_fk_cfg.xml中doc/table/field)
 */
public class FkField {
	private String fk;//外键字段名
	private String category;//二级分类字段名，为空时直接指定外键表
	private String tbName;//外键指定表名
	private String fieldName;//外键指定表字段
	private Map<String,FkSort> fkSortMap;//二级分类值对应的外键表
	/**
	 * @return the fk
	 */
	public String getFk() {
		return fk;
	}
	/**
	 * @param fk the fk to set
	 */
	public void setFk(String fk) {
		this.fk = fk;
	}
	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}
	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}
	/**
	 * @return the tbName
	 */
	public String getTbName() {
		return tbName;
	}
	/**
	 * @param tbName the tbName to set
	 */
	public void setTbName(String tbName) {
		this.tbName = tbName;
	}
	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}
	/**
	 * @param fieldName the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	/**
	 * @return the fkSortMap, null when no sort is configured
	 */
	public Map<String,FkSort> getFkSortMap() {
		return fkSortMap;
	}
	/**
	 * 添加二级分类，以分类值为键
	 * */
	public void addFkSort(FkSort s){
		if(fkSortMap==null){
			fkSortMap=new LinkedHashMap<String,FkSort>();
		}
		fkSortMap.put(s.getCategoryValue(), s);
	}
}
