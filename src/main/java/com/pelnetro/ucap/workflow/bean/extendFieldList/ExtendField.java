/*
 * Plain holder for one extended-field definition. num and length are kept as strings, so any
 * arithmetic needs them parsed first; num "3" with length "100" means three columns of 100
 * characters each.
 */
package com.pelnetro.ucap.workflow.bean.extendFieldList;

import com.pelnetro.ucap.workflow.bean.BeanResource;

/**
 * 扩展字段：doc/field 元素。实例表中名为 fieldName 的逻辑字段被拆成 num 个
 * fieldName_0 … fieldName_{num-1} 列，每列 length 个字符。
 */
public class ExtendField implements BeanResource {

	private static final long serialVersionUID = -4470217726158380318L;

	/**
	 * 逻辑字段名
	 */
	private String fieldName;

	/**
	 * 拆分的列数
	 */
	private String num;

	/**
	 * 每列长度
	 */
	private String length;

	public ExtendField()
	{
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}

	public String getNum()
	{
		return num;
	}

	public void setNum(String num)
	{
		this.num = num;
	}

	public String getLength()
	{
		return length;
	}

	public void setLength(String length)
	{
		this.length = length;
	}
}
