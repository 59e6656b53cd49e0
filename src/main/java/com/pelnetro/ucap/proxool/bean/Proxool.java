/*
 * Holds one data source's connection-pool settings, all kept as strings, plus a list of driver
 * property entries. Proxools fills it while parsing by calling the setters and addDriverPropertie
 * through Digester rules. Its toString renders the settings as semicolon-separated key=value
 * pairs, followed by a bracketed list of the properties. clone gives a copy whose property list
 * can be changed without touching the original.
 */
package com.pelnetro.ucap.proxool.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>类功能描述:数据源配置对象
 */
public class Proxool implements Cloneable {

	/** 数据源的别名*/
	private String alias;
	/** 连接实例，一般主机地址、端口号信息，不同类型数据库使用不同的连接实例*/
	private String driverUrl;
	/** jdbc连接类名*/
	private String driverClass;
	/** jdbc连接用户名和密码*/
	private List<DriverPropertie> driverProperties;
	/** 配置保持时间*/
	private String houseKeepingSleepTime;
	/** 同时可建立的最大新连接数（simultaneous-build-throttle）*/
	private String simultaneousBuildThrottle;
	/** 长期保持数据库连接*/
	private String prototypeCount;
	/**此值是指定连接池中允许的最大连接数*/
	private String maximumConnectionCount;
	/** 保持活动连接数*/
	private String minimumConnectionCount;
	
	/**数据源别名*/
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getDriverClass() {
		return driverClass;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}
	
	/**
	 * Returns a raw List, which stays null until a list is set or the first property is added.
	 */
	public List getDriverProperties() {
		return driverProperties;
	}
	public void setDriverProperties(List<DriverPropertie> driverProperties) {
		this.driverProperties = driverProperties;
	}

	/**连接实例，一般主机地址、端口号信息，不同类型数据库使用不同的连接实例*/
	public String getDriverUrl() {
		return driverUrl;
	}

	public void setDriverUrl(String driverUrl) {
		this.driverUrl = driverUrl;
	}

	/** 配置保持时间*/
	public String getHouseKeepingSleepTime() {
		return houseKeepingSleepTime;
	}

	public void setHouseKeepingSleepTime(String houseKeepingSleepTime) {
		this.houseKeepingSleepTime = houseKeepingSleepTime;
	}

	/**此值是指定连接池中允许的最大连接数*/
	public String getMaximumConnectionCount() {
		return maximumConnectionCount;
	}

	public void setMaximumConnectionCount(String maximumConnectionCount) {
		this.maximumConnectionCount = maximumConnectionCount;
	}

	/** 保持活动连接数*/
	public String getMinimumConnectionCount() {
		return minimumConnectionCount;
	}

	public void setMinimumConnectionCount(String minimumConnectionCount) {
		this.minimumConnectionCount = minimumConnectionCount;
	}

	/** 长期保持数据库连接*/
	public String getPrototypeCount() {
		return prototypeCount;
	}

	public void setPrototypeCount(String prototypeCount) {
		this.prototypeCount = prototypeCount;
	}
	
	/** 同时可建立的最大新连接数（simultaneous-build-throttle）*/
	public String getSimultaneousBuildThrottle() {
		return simultaneousBuildThrottle;
	}

	public void setSimultaneousBuildThrottle(String simultaneousBuildThrottle) {
		this.simultaneousBuildThrottle = simultaneousBuildThrottle;
	}
    
	/**添加驱动属性到列表中*/
	public void addDriverPropertie(DriverPropertie driverPropertie) {
		// The list is created lazily, so the first property added by the parser works even when no
		// list was set.
		if(driverProperties == null){
			driverProperties = new ArrayList<DriverPropertie>();
		}
		driverProperties.add(driverPropertie);
	}
	@Override
	public String toString(){
		// Every value is read through its getter, so a field that was never set shows as "null",
		// for example "alias=null;".
		String str = "";
		str += "alias="+getAlias()+";";
		str += "driverUrl="+getDriverUrl()+";";
		str += "driverClass="+getDriverClass()+";";
		str += "houseKeepingSleepTime="+getHouseKeepingSleepTime()+";";
		str += "simultaneousBuildThrottle="+getSimultaneousBuildThrottle()+";";
		str += "prototypeCount="+getPrototypeCount()+";";
		str += "maximumConnectionCount="+getMaximumConnectionCount()+";";
		str += "minimumConnectionCount="+getMinimumConnectionCount()+";";
		List list = getDriverProperties();
		// With no property list, the bracketed section is left out completely.
		if(list == null){
			return str;
		}
		int len = list.size();
		String dpStr = "";
		for(int i = 0;i<len;i++){
			DriverPropertie dp = (DriverPropertie)getDriverProperties().get(i);
			dpStr += "{"+dp.toString()+"},";
		}
		// This drops the trailing comma: two properties give "[{p1},{p2}]", while an empty list
		// adds nothing at all.
		if(dpStr.length()>0){
			str += "["+dpStr.substring(0,dpStr.length()-1)+"]";
		}
		return str;
	}
	/**复制对象*/
	@Override
	public Object clone(){
		Object o = null;
		try{
			// super.clone copies the fields shallowly, so the list is replaced by a new ArrayList.
			// Adding to or removing from the clone's list leaves the original alone, but both
			// lists still share the same DriverPropertie objects.
			o = super.clone();
			if(driverProperties != null){
				((Proxool)o).driverProperties = new ArrayList<DriverPropertie>(driverProperties);
			}
		}catch(CloneNotSupportedException ex){

		}
		// The class implements Cloneable, so super.clone does not throw here, and o is the copied
		// object.
		return o;
	}
}
