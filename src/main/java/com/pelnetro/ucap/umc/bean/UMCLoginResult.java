/*
 * Carries the outcome of a UMC login: the user, the manager and post-management flags, the managed
 * departments, organisation role ids and an error message.
 */
package com.pelnetro.ucap.umc.bean;

import com.pelnetro.ucap.platform.cache.user.User;

public class UMCLoginResult {

	/**
	 * Flags default to false and manageDepts and errorMsg to empty strings, so an unfilled result
	 * reads as a non-manager with no departments and no error.
	 */
	private Boolean isManager = false;
	
	private Boolean isPlatFormManager = false;

	private String manageDepts = "";
	
	private Boolean canManagePost = false;

	private User user;
	
	private String errorMsg = "";

    /**
     * Unlike the other strings, orgRoleIds starts null until set.
     */
    private String orgRoleIds;

	public Boolean getIsManager() {
		return isManager;
	}
	public void setIsManager(Boolean isManager) {
		this.isManager = isManager;
	}
	public String getManageDepts() {
		return manageDepts;
	}
	public void setManageDepts(String manageDepts) {
		this.manageDepts = manageDepts;
	}
	public Boolean getCanManagePost() {
		return canManagePost;
	}
	public void setCanManagePost(Boolean canManagePost) {
		this.canManagePost = canManagePost;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public Boolean getIsPlatFormManager() {
		return isPlatFormManager;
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

    public String getOrgRoleIds() {
        return orgRoleIds;
    }

    public void setOrgRoleIds(String orgRoleIds) {
        this.orgRoleIds = orgRoleIds;
    }
}
