/*
 * Serializable holder of the session's UMC permission state: the user, manager flags, managed
 * departments, organisation role ids, a UMC-app flag and, per application unid, a string of child
 * department ids. The per-application map is created lazily on the first set, and reads before
 * that return an empty string.
 */
package com.pelnetro.ucap.umc.bean;

import com.pelnetro.ucap.platform.cache.user.User;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UMCSession implements Serializable {
	private static final long serialVersionUID = -5277808213535165567L;

	private Boolean canManagePost = false;
	
	private Boolean isManager = false;
	
	private Boolean isPlatFormManager = false;
	
	private User user=null;
	
	//管辖部门及其子组织
	private String manageDepts = "";
	
	private Boolean isUMCApp = false;

    private String orgRoleIds = "";

    /**
     * Stays null until setChildrenDeptsByAppUnid first runs; as a HashMap it is serialized with
     * the session.
     */
    private Map<String, String> userChildrenDeptMap = null;


    public String getOrgRoleIds() {
        return orgRoleIds;
    }

    public void setOrgRoleIds(String orgRoleIds) {
        this.orgRoleIds = orgRoleIds;
    }

    public Boolean getCanManagePost() {
		return canManagePost;
	}

	public Boolean getIsManager() {
		return isManager;
	}

	public Boolean getIsPlatFormManager() {
		return isPlatFormManager;
	}

	public String getManageDepts() {
		return manageDepts;
	}

	public void setCanManagePost(Boolean canManagePost) {
		this.canManagePost = canManagePost;
	}

	public void setIsManager(Boolean isManager) {
		this.isManager = isManager;
	}

	public void setIsPlatFormManager(Boolean isPlatFormManager) {
		this.isPlatFormManager = isPlatFormManager;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setManageDepts(String manageDepts) {
		this.manageDepts = manageDepts;
	}

    public Boolean getIsUMCApp() {
        return isUMCApp;
    }

    public void setIsUMCApp(Boolean isUMCApp) {
        this.isUMCApp = isUMCApp;
    }

	// 可管辖的部门
	private String roleChildrenDepts;

	public String getRoleChildrenDepts() {
		return roleChildrenDepts;
	}

	public void setRoleChildrenDepts(String roleChildrenDepts) {
		this.roleChildrenDepts = roleChildrenDepts;
	}

    public void setChildrenDeptsByAppUnid(String appUnid, String deptIds){
        if(userChildrenDeptMap==null){
            userChildrenDeptMap=new HashMap<String, String>();
        }
        // A later set for the same appUnid replaces the earlier ids, and HashMap accepts a null
        // appUnid as a key.
        userChildrenDeptMap.put(appUnid, deptIds);
    }

    /**
     * Before any set this gives an empty string; after one, an application never set gives null,
     * so callers can see both kinds of empty result.
     */
    public String getChildrenDeptsByAppUnid( String appUnid){
        if(userChildrenDeptMap==null){
            return "";
        }
        return userChildrenDeptMap.get(appUnid);
    }

}
