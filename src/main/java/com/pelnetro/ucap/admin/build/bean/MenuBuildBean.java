package com.pelnetro.ucap.admin.build.bean;

import java.util.List;
import java.util.Map;

/**
 * Result of a menu build: the SQL statements to run and the unids whose caches must be
 * refreshed, keyed by cache type (cacheModuleUnids, cacheMenuItemUnids, ...).
 */
public class MenuBuildBean {
	private List<String> sqlList;
	
	private Map<String, String> typeUnids;
	
	public List<String> getSqlList() {
		return sqlList;
	}
	public void setSqlList(List<String> sqlList) {
		this.sqlList = sqlList;
	}
	public Map<String, String> getTypeUnids() {
		return typeUnids;
	}
	public void setTypeUnids(Map<String, String> typeUnids) {
		this.typeUnids = typeUnids;
	}
}
