/*
 * Holds the portal definition, its column models and its channel records as one bean, which
 * UiPortalManager fills and serializes to JSON through the getters.
 */
package com.pelnetro.ucap.ui.portal;

import com.pelnetro.ucap.platform.authorized.scheme.Portal;

import java.util.List;

/**
 * @说明 	门户UI适应业务类
 */
public class UiPortal {

	
	/**
	 * One entry per portal column, in the order of the portal's column contents.
	 */
	private List<UiColumnChannel> channels; //返回到客户端的对象
	
	private Portal portal;
	List<UiChannelRecord> uiChannelRecords;
	
	
	public List<UiChannelRecord> getUiChannelRecords() {
		return uiChannelRecords;
	}
	public void setUiChannelRecords(List<UiChannelRecord> uiChannelRecords) {
		this.uiChannelRecords = uiChannelRecords;
	}
	public List<UiColumnChannel> getChannels() {
		return channels;
	}
	public void setChannels(List<UiColumnChannel> channels) {
		this.channels = channels;
	}
	public Portal getPortal() {
		return portal;
	}
	public void setPortal(Portal portal) {
		this.portal = portal;
	}
	
}
