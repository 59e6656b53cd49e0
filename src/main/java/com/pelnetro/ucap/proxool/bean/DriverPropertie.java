/*
 * Holds one name/value pair of a data source's driver properties, filled through its setters.
 */
package com.pelnetro.ucap.proxool.bean;

/**
 * <p>类功能描述:数据源驱动属性(driver-properties/property)，如user、password
 */
public class DriverPropertie {

	/** 属性名*/
	private String name;
	/** 属性值*/
	private String value;

	/**属性名*/
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**属性值*/
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * Builds "name=x;value=y;". An unset field prints as the text null, because string
	 * concatenation renders null that way.
	 */
	@Override
	public String toString(){
		String str = "";
		str += "name="+getName()+";";
		str += "value="+getValue()+";";
		return str;
	}
}
