/*
 * Holds the pieces linked together when a module and its menu are built: module items in a
 * string-keyed map, a leaf menu item, the root module item, the root module and a managers unid.
 * Every member is a plain getter or setter with no logic.
 */
package com.pelnetro.ucap.admin.build.bean;

import com.pelnetro.ucap.platform.authorized.menu.MenuItem;
import com.pelnetro.ucap.platform.authorized.module.Module;
import com.pelnetro.ucap.platform.authorized.module.ModuleItem;

import java.util.Map;

public class ModuleMenuRef {
	/**
	 * Exposed through getMap and setMap; the setter stores the map reference it is given.
	 */
	private Map<String, ModuleItem> viewMenuItemMap;
	
	private MenuItem menuLeaf;
	
	private ModuleItem moduleItemRoot;
	
	private Module moduleRoot;
	
	private String managersUnid;
	
	public String getManagersUnid() {
		return managersUnid;
	}
	public void setManagersUnid(String managersUnid) {
		this.managersUnid = managersUnid;
	}
	public Map<String, ModuleItem> getMap() {
		return viewMenuItemMap;
	}
	public MenuItem getMenuLeaf() {
		return menuLeaf;
	}
	public ModuleItem getModuleItemRoot() {
		return moduleItemRoot;
	}
	public Module getModuleRoot() {
		return moduleRoot;
	}
	public void setMap(Map<String, ModuleItem> map) {
		this.viewMenuItemMap = map;
	}
	public void setMenuLeaf(MenuItem menuLeaf) {
		this.menuLeaf = menuLeaf;
	}
	public void setModuleItemRoot(ModuleItem moduleItemRoot) {
		this.moduleItemRoot = moduleItemRoot;
	}
	public void setModuleRoot(Module moduleRoot) {
		this.moduleRoot = moduleRoot;
	}
}
