/*
 * Department cache that turns a department id into a slash-separated path of ids by following
 * dept_belongto links upward.
 */
package com.pelnetro.ucap.session;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class GlobalDept extends GlobalResource implements IGlobalResource {
	private static final long serialVersionUID = 1L;

	public GlobalDept(String tableName, String pkName, String displayName)
			throws SessionException {
		super(tableName, pkName, displayName);
	}

	public GlobalDept(String tableName, String pkName, String displayName,
			ArrayList<String> tableFields) throws SessionException {
		super(tableName, pkName, displayName, tableFields);
	}
	
	@Override
	public void reset() throws SessionException {
		super.reset();
	}
	/**
	 * Example: C belongs to B, B belongs to A, and A's dept_belongto is empty; getFullName gives
	 * "/A/B/C" and this method returns "A/B/C".
	 */
	public String getFullNamesByDeptUnid(String deptUnid) {
		String fullDeptId = getFullName(deptUnid);
		if (fullDeptId != null && fullDeptId.startsWith("/")) {
			fullDeptId = StringUtils.substring(fullDeptId, 1);
		}
		return fullDeptId;
	}

	/**
	 * 有参递归
	 * 
	 * @param currentDeptID
	 * @return
	 */
	private String getFullName(String currentDeptID) {
		if (StringUtils.isEmpty(currentDeptID)) {
			return "";
		}
		String currentDeptUnid = currentDeptID;
		String supervisionDeptID = getData(currentDeptID, "dept_belongto");
		// When getData gives null for the parent, this department is left out along with
		// everything above it, so the path starts at its child.
		if (currentDeptUnid != null && supervisionDeptID != null) {
			String fullDeptId = getFullName(supervisionDeptID);
			return fullDeptId + "/" + currentDeptUnid;
		} else {
			return "";
		}
	}
}
