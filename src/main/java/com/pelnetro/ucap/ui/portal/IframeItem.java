/*
 * Bean for an embedded iframe panel that UiPortalManager places in a channel's items and
 * serializes to JSON; xtype is fixed and has no setter.
 */
package com.pelnetro.ucap.ui.portal;

/**
 * @说明 	内嵌Inframe元素
 */
public class IframeItem {

	private String xtype = "iframepanel";
	private boolean autoScroll = true;
	private String defaultSrc;
	/**
	 * Left at 0 when the channel has no positive height, and the portal JSON filter then drops it.
	 */
	private int height;
	
	public IframeItem(){
		
	}
	
	public boolean isAutoScroll() {
		return autoScroll;
	}
	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}
	public String getDefaultSrc() {
		return defaultSrc;
	}
	public void setDefaultSrc(String defaultSrc) {
		this.defaultSrc = defaultSrc;
	}
	public String getXtype() {
		return xtype;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	
	
}
