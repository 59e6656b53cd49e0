/*
 * Holds one selectable channel display, its name and unid, as produced for each row found by
 * getDisItems.
 */
package com.pelnetro.ucap.platform.authorized.scheme;

public class PortletDisplaySelectItem {
	private String channelName;
	private String unid;
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getUnid() {
		return unid;
	}
	public void setUnid(String unid) {
		this.unid = unid;
	}
	
}
