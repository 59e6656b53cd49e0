/*
 * Holds one resource entry from resources.xml. Digester creates one per resources/resource element
 * and fills its properties from the element's attributes. ResourceContext then wraps each one in a
 * ResourceCache keyed by its type.
 */
package com.pelnetro.ucap.resource;

/**
 * 
 * Bean实体
 */
public class ResourceBean {
	
	/**
	 * Fully qualified class name that ResourceCache.getResource instantiates with a no-argument
	 * constructor on every cache miss.
	 */
	private String    manager;
	private String    bean;
	private String    type;
	private String    caption;
	private String    tables;
	private String	  mainTable;		//主表名
	/**
	 * When true, ResourceCache keys every entry by type instead of unid, so at most one object is
	 * held for this resource.
	 */
	private boolean   single;
	/**
	 * Defaults to true, so getResource reads and fills the cache unless the configuration turns it
	 * off.
	 */
	private boolean   memoryCache = true;
	//接口类型0：IResourceManager，1:IAuthorizedManager,默认为0
	private String    iManagerType="0";

	public String getBean() {
		return bean;
	}

	public void setBean(String bean) {
		this.bean = bean;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public boolean isMemoryCache() {
		return memoryCache;
	}

	public void setMemoryCache(boolean memoryCache) {
		this.memoryCache = memoryCache;
	}

	public boolean isSingle() {
		return single;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTables() {
		return tables;
	}

	public void setTables(String tables) {
		this.tables = tables;
	}

	public String getMainTable() {
		return mainTable;
	}

	public void setMainTable(String mainTable) {
		this.mainTable = mainTable;
	}

	public String getIManagerType() {
		return iManagerType;
	}

	public void setIManagerType(String managerType) {
		iManagerType = managerType;
	}	
}
