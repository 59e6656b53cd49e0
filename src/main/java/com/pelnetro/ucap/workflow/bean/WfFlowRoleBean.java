package com.pelnetro.ucap.workflow.bean;

/**
 * Users resolved from one flow role or dynamic role, shown as a group in the participant dialog.
 */
public class WfFlowRoleBean implements BeanResource {
	private static final long serialVersionUID = 5240683179402861437L;

	/**
	 * cfgId 配置ID（UCAPFLOW_ 加角色ID）
	 */
	private String cfgId;

	/**
	 * cfgName 角色名称
	 */
	private String cfgName;

	/**
	 * userIds 人员id,人员id,...
	 */
	private String userIds;

	/**
	 * userNames 人员名称,人员名称,...
	 */
	private String userNames;

	public String getCfgId() {
		return cfgId;
	}

	public void setCfgId(String cfgId) {
		this.cfgId = cfgId;
	}

	public String getCfgName() {
		return cfgName;
	}

	public void setCfgName(String cfgName) {
		this.cfgName = cfgName;
	}

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public String getUserNames() {
		return userNames;
	}

	public void setUserNames(String userNames) {
		this.userNames = userNames;
	}
}
