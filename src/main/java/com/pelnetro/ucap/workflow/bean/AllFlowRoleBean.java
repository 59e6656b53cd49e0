package com.pelnetro.ucap.workflow.bean;

import java.util.List;

/**
 * Flow roles resolved for a node: user groups (WfFlowRoleBean) plus the department, post and
 * role ids the roles output. Id lists are comma-separated, "" when empty.
 */
public class AllFlowRoleBean implements BeanResource {
	private static final long serialVersionUID = -2793150316240458766L;

	/**
	 * wfFlowRoleBeanList WfFlowRoleBean 列表
	 */
	private List wfFlowRoleBeanList;

	/**
	 * deptIds 部门id,部门id,...
	 */
	private String deptIds;

	/**
	 * postIds 岗位id,岗位id,...
	 */
	private String postIds;

	/**
	 * roleIds 角色id,角色id,...
	 */
	private String roleIds;

	public List getWfFlowRoleBeanList() {
		return wfFlowRoleBeanList;
	}

	public void setWfFlowRoleBeanList(List wfFlowRoleBeanList) {
		this.wfFlowRoleBeanList = wfFlowRoleBeanList;
	}

	public String getDeptIds() {
		return deptIds;
	}

	public void setDeptIds(String deptIds) {
		this.deptIds = deptIds;
	}

	public String getPostIds() {
		return postIds;
	}

	public void setPostIds(String postIds) {
		this.postIds = postIds;
	}

	public String getRoleIds() {
		return roleIds;
	}

	public void setRoleIds(String roleIds) {
		this.roleIds = roleIds;
	}
}
