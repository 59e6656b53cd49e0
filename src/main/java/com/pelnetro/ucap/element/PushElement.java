/*
 * Holds one table's settings from the element configuration, with its sub-tables nested inside it
 * to form a tree. Digester fills the string fields through the setters from XML attributes with
 * the same names. It builds the tree by calling addSubElement on the parent.
 */
package com.pelnetro.ucap.element;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushElement {
	private String name;
	private String tabName;
	private String pk;
	private String punid;
	private String displayName;
	private String relUnid;
	private String relApp;
	private String belongToManager;
	private String belongApp;
	private String childrenOption;
	private String fk;
	
	/**
	 * Null until the first sub-table is added or a map is set, so readers must handle null.
	 */
	private Map<String,PushElement> subElement;//子表
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTabName() {
		return tabName;
	}
	public void setTabName(String tabName) {
		this.tabName = tabName;
	}
	public String getPk() {
		return pk;
	}
	public void setPk(String pk) {
		this.pk = pk;
	}
	public String getPunid() {
		return punid;
	}
	public void setPunid(String punid) {
		this.punid = punid;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getRelUnid() {
		return relUnid;
	}
	public void setRelUnid(String relUnid) {
		this.relUnid = relUnid;
	}
	public String getRelApp() {
		return relApp;
	}
	public void setRelApp(String relApp) {
		this.relApp = relApp;
	}
	
	public String getBelongApp() {
		return belongApp;
	}
	public void setBelongApp(String belongApp) {
		this.belongApp = belongApp;
	}
	public String getChildrenOption() {
		return childrenOption;
	}
	public void setChildrenOption(String childrenOption) {
		this.childrenOption = childrenOption;
	}
	public Map<String, PushElement> getSubElement() {
		return subElement;
	}
	/**
	 * Stores the given map itself, replacing any map built by addSubElement.
	 */
	public void setSubElement(Map<String, PushElement> subElement) {
		this.subElement = subElement;
	}
	/**
	 * 添加子表
	 * */
	public void addSubElement(PushElement e){
		// The map is created lazily and keeps insertion order, so sub-tables stay in file order. A
		// sub-table with the same table name replaces the earlier one, and a null table name
		// becomes a null key.
		if(subElement==null){
			subElement=new LinkedHashMap<String, PushElement>();
		}
		subElement.put(e.getTabName(), e);
	}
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
	 * @return the belongToManager
	 */
	public String getBelongToManager() {
		return belongToManager;
	}
	/**
	 * @param belongToManager the belongToManager to set
	 */
	public void setBelongToManager(String belongToManager) {
		this.belongToManager = belongToManager;
	}
	
}
