/*
 * Groups selectable channel displays into user-owned, department and system lists for one session.
 */
package com.pelnetro.ucap.platform.authorized.scheme;

import java.util.List;

public class PortletDisplaySelectItems {
	/**
	 * getDisItems sets each of these lists only when it has entries, so an empty group stays null
	 * and is absent from the JSON.
	 */
	private List<PortletDisplaySelectItem> userItems;
	private List<PortletDisplaySelectItem> deptItems;
	private List<PortletDisplaySelectItem> systemItems;
	public List<PortletDisplaySelectItem> getDeptItems() {
		return deptItems;
	}
	public void setDeptItems(List<PortletDisplaySelectItem> deptItems) {
		this.deptItems = deptItems;
	}
	public List<PortletDisplaySelectItem> getSystemItems() {
		return systemItems;
	}
	public void setSystemItems(List<PortletDisplaySelectItem> systemItems) {
		this.systemItems = systemItems;
	}
	public List<PortletDisplaySelectItem> getUserItems() {
		return userItems;
	}
	public void setUserItems(List<PortletDisplaySelectItem> userItems) {
		this.userItems = userItems;
	}
}
