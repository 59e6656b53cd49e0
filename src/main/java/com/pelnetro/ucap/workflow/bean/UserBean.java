package com.pelnetro.ucap.workflow.bean;

/**
 * User identity plus department, position and role data. Each ...Ids field is a single String that
 * this class never splits, trims or checks.
 */
public class UserBean implements BeanResource {

	/**
	 * Changing this value makes previously serialized UserBean data fail to deserialize.
	 */
	private static final long serialVersionUID = 3681431183802866263L;

	/**
	 * 用户Id
	 */
	private String userId;

	/**
	 * 用户名称
	 */
	private String userName;

	/**
	 * 归属部门Id
	 */
	private String belongDeptIds;

	/**
	 * 归属部门名称
	 */
	private String belongDeptName;

	/**
	 * 职务Id
	 */
	private String positionIds;

	/**
	 * 角色Id
	 */
	private String roleIds;

	/**
	 * 上级部门Id
	 */
	private String superDeptIds;

	/**
	 * 所有部门Id
	 */
	private String allIds;
	
	/**
	 * 用户代理Id
	 */
	private String userProxyIds;
	
	/**
	 * 完整生效部门
	 */
	private String effectiveFullDept;
	 
	/**
	 * @return allIds 所有部门Id
	 */
	public String getAllIds() {
		return allIds;
	}

	/**
	 * @param allIds
	 *            所有部门Id
	 */
	public void setAllIds(String allIds) {
		this.allIds = allIds;
	}

	/**
	 * @return 归属部门Id
	 */
	public String getBelongDeptIds() {
		return belongDeptIds;
	}

	/**
	 * @param belongDeptIds
	 *            归属部门Id
	 */
	public void setBelongDeptIds(String belongDeptIds) {
		this.belongDeptIds = belongDeptIds;
	}

	/**
	 * @return 职务Id
	 */
	public String getPositionIds() {
		return positionIds;
	}

	/**
	 * @param positionIds
	 *            职务Id
	 */
	public void setPositionIds(String positionIds) {
		this.positionIds = positionIds;
	}

	/**
	 * @return 角色Id
	 */
	public String getRoleIds() {
		return roleIds;
	}

	/**
	 * @param roleIds
	 *            角色Id
	 */
	public void setRoleIds(String roleIds) {
		this.roleIds = roleIds;
	}

	/**
	 * @return 上级部门Id
	 */
	public String getSuperDeptIds() {
		return superDeptIds;
	}

	/**
	 * @param superDeptIds
	 *            上级部门Id
	 */
	public void setSuperDeptIds(String superDeptIds) {
		this.superDeptIds = superDeptIds;
	}

	/**
	 * @return 用户Id
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            用户Id
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return 归属部门名称
	 */
	public String getBelongDeptName() {
		return belongDeptName;
	}

	/**
	 * @param belongDeptName
	 *            归属部门名称
	 */
	public void setBelongDeptName(String belongDeptName) {
		this.belongDeptName = belongDeptName;
	}

	/**
	 * @return 用户名称
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            用户名称
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return 用户代理Id
	 */
	public String getUserProxyIds() {
		// Returns the stored String as set, or null if never set.
		return this.userProxyIds;
	}

	/**
	 * @param userProxyIds 用户代理Id 
	 */
	public void setUserProxyIds(String userProxyIds) {
		this.userProxyIds = userProxyIds;
	}
	/**
	 * @return the effectiveFullDept
	 */
	public String getEffectiveFullDept() {
		return effectiveFullDept;
	}

	/**
	 * @param effectiveFullDept the effectiveFullDept to set
	 */
	public void setEffectiveFullDept(String effectiveFullDept) {
		this.effectiveFullDept = effectiveFullDept;
	}

}
