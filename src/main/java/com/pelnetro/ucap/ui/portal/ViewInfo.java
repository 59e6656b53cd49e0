/*
 * Bean of view details attached to the channel record of a view-sourced channel;
 * UiChannelRecordManager fills it from the view wrapper's form info JSON.
 */
package com.pelnetro.ucap.ui.portal;

/**
 * @说明 	视图相关信息
 */
public class ViewInfo {

	/**
	 * UiChannelRecordManager sets both unid and viewId to the same view id.
	 */
	private String unid;  //视图Unid
	private String messageType; //消息视图类型
	private String formType;    //消息表单类型
	private String formUnid;    //消息表单标识
	/**
	 * Exposed as the bean property flowItem through isFlowItem and setFlowItem.
	 */
	private boolean isFlowItem; //是否包含流程
	private String openJs;   //打开方式js
	/**
	 * Holds the string read with getString from the form info's totalCount key.
	 */
	private String totalCount; //总记录条数
	private String viewId;   //视图id
	public ViewInfo(){
		
	}
	
	public String getViewId() {
	    return viewId;
    }
	public void setViewId(String viewId) {
	    this.viewId = viewId;
    }
	public String getTotalCount() {
	    return totalCount;
    }
	public void setTotalCount(String totalCount) {
	    this.totalCount = totalCount;
    }
	public String getFormType() {
	    return formType;
    }
	public void setFormType(String formType) {
	    this.formType = formType;
    }
	public String getFormUnid() {
	    return formUnid;
    }
	public void setFormUnid(String formUnid) {
	    this.formUnid = formUnid;
    }
	public boolean isFlowItem() {
	    return isFlowItem;
    }
	public void setFlowItem(boolean isFlowItem) {
	    this.isFlowItem = isFlowItem;
    }
	public String getMessageType() {
	    return messageType;
    }
	public void setMessageType(String messageType) {
	    this.messageType = messageType;
    }
	public String getUnid() {
	    return unid;
    }
	public void setUnid(String unid) {
	    this.unid = unid;
    }
	public String getOpenJs() {
		return openJs;
	}
	public void setOpenJs(String openJs) {
		this.openJs = openJs;
	}
	
}
