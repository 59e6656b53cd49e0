/*
 * A plain holder pairing a row operation with the business object to be turned into a row; it has
 * no logic, and either field may be null.
 */
package com.pelnetro.ucap.pattern.bean;

/**
 * 待转换为ROW的业务对象及其行操作
 */
public class ObjectBean {
	/** 行操作，如INSERT、UPDATE、DELETE、SELECT */
	private String oper;
	/** 业务对象，按其自身声明的字段转换为ROW的ITEM */
	private Object obj;
	public ObjectBean(){}
	public ObjectBean(String oper,Object obj){
		this.oper = oper;
		this.obj = obj;
	}
	public String getOper() {
		return oper;
	}
	public void setOper(String oper) {
		this.oper = oper;
	}
	public Object getObj() {
		return obj;
	}
	public void setObj(Object obj) {
		this.obj = obj;
	}
}
