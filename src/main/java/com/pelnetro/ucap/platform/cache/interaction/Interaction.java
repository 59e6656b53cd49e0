/*
 * Holds one interaction record as String properties plus its list of Args.
 * InteractionManager.translateArrayToList fills the properties from interaction_* columns and then
 * sets argsList from a second query keyed by this record's unid.
 */
package com.pelnetro.ucap.platform.cache.interaction;

import com.pelnetro.ucap.resource.IResource;

import java.util.List;

/**
 * Interaction
 */
public class Interaction implements IResource {

	private static final long serialVersionUID = 7592056972442155206L;

	private String unid;

	private String name;

	private String implClass;

	private String resultClass;

	private String factory;

	private String type;

	private String executeType;

	private String implParam;

	private String belongToApp;

	/**
	 * When loaded through InteractionManager, this is the list from getArgs, which is empty rather
	 * than null if no argument rows exist. Otherwise it is null until set.
	 */
	private List<Args> argsList;

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getImplClass() {
		return implClass;
	}

	public void setImplClass(String implClass) {
		this.implClass = implClass;
	}

	public String getBelongToApp() {
		return belongToApp;
	}

	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}

	public String getExecuteType() {
		return executeType;
	}

	public void setExecuteType(String executeType) {
		this.executeType = executeType;
	}

	public String getFactory() {
		return factory;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	public String getImplParam() {
		return implParam;
	}

	public void setImplParam(String implParam) {
		this.implParam = implParam;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResultClass() {
		return resultClass;
	}

	public void setResultClass(String resultClass) {
		this.resultClass = resultClass;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the stored list itself, so callers changing it change this object's arguments.
	 */
	public List<Args> getArgsList() {
		return argsList;
	}

	public void setArgsList(List<Args> argsList) {
		this.argsList = argsList;
	}

}
