package com.pelnetro.ucap.element;

public class FkSort {
	private String categoryValue;
	private String tbName;
	private String fieldName;
	/**
	 * @return the categoryValue
	 */
	public String getCategoryValue() {
		return categoryValue;
	}
	/**
	 * @param categoryValue the categoryValue to set
	 */
	public void setCategoryValue(String categoryValue) {
		this.categoryValue = categoryValue;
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
}
