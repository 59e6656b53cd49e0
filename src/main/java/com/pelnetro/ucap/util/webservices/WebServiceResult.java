/*
 * Holds the status code and message text that XmlUtils parses out of a web service reply; a
 * messageType of "0" means the operation succeeded.
 */
package com.pelnetro.ucap.util.webservices;

/**
 * Web服务调用的返回结果
 */
public class WebServiceResult {

	/** 消息状态，"0"为操作成功 */
	private String messageType;

	/** 消息内容 */
	private String messageInfo;

	public WebServiceResult() {
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageInfo() {
		return messageInfo;
	}

	public void setMessageInfo(String messageInfo) {
		this.messageInfo = messageInfo;
	}
}
