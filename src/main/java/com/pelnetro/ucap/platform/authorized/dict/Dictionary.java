/*
 * Holds one dictionary entry as an authorized resource: a name and its spelling, a value, parent
 * and tree ids, editors, a sort key, and the app, departments and users it belongs to. The static
 * fields name the table, the column prefix and the key column.
 */
package com.pelnetro.ucap.platform.authorized.dict;

import com.pelnetro.ucap.authorization.IAuthorizedRes;

public class Dictionary implements IAuthorizedRes{
	public static String FIELD_PREFIX = "dictionary_";
	public static String TABLE_NAME = "ucap_dictionary";
	/**
	 * Computed once when the class loads, giving dictionary_unid. These statics are not final, so
	 * reassigning FIELD_PREFIX later does not change PK_NAME.
	 */
	public static String PK_NAME = FIELD_PREFIX+"unid";
	private String unid;

	private String name;

	private String nameSpell;

	private String value;

	private String funid;
	
	private String allFunid;

	private String punid;
	
	private String editors;

	/**
	 * A plain int, so an entry whose sort was never set has the value 0. DictionaryCompare orders
	 * entries by this value.
	 */
	private int sort;
	
	private String belongToApp;
	
	private String belongToDepts;
	
	/**
	 * Unlike the other resource fields, this one is stored and returned by the IAuthorizedRes
	 * accessors below.
	 */
	private String belongToUsers;

	/**
	 * @return the unid
	 */
	public String getUnid() {
		return unid;
	}
	public void setUnid(String unid) {
		this.unid = unid;
	}
	
	/**
	 * @return the allFunid
	 */
	public String getAllFunid() {
		return allFunid;
	}

	/**
	 * @param allFunid the allFunid to set
	 */
	public void setAllFunid(String allFunid) {
		this.allFunid = allFunid;
	}

	/**
	 * @return the belongToApp
	 */
	public String getBelongToApp() {
		return belongToApp;
	}

	/**
	 * @param belongToApp the belongToApp to set
	 */
	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}

	/**
	 * @return the belongToDepts
	 */
	public String getBelongToDepts() {
		return belongToDepts;
	}

	/**
	 * @param belongToDepts the belongToDepts to set
	 */
	public void setBelongToDepts(String belongToDepts) {
		this.belongToDepts = belongToDepts;
	}

	/**
	 * @return the belongToUsers
	 */
	public String getBelongToUsers() {
		return belongToUsers;
	}

	/**
	 * @param belongToUsers the belongToUsers to set
	 */
	public void setBelongToUsers(String belongToUsers) {
		this.belongToUsers = belongToUsers;
	}

	public String getEditors() {
		return editors;
	}

	public void setEditors(String editors) {
		this.editors = editors;
	}

	public String getFunid() {
		return funid;
	}

	public void setFunid(String funid) {
		this.funid = funid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameSpell() {
		return nameSpell;
	}

	public void setNameSpell(String nameSpell) {
		this.nameSpell = nameSpell;
	}

	public String getPunid() {
		return punid;
	}

	public void setPunid(String punid) {
		this.punid = punid;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	



}
