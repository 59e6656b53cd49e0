package com.pelnetro.ucap.workflow.message;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * 统一消息：流程发送时随路由配置的短信或即时消息（type 见 MessageType）
 */
public class MessageBean {
	/** 消息类型*/
	private String type;
	/** 标题*/
	private String title;
	/** 内容*/
	private String content;
	/** 链接地址*/
	private String url;
	/** 发送人*/
	private String sender;
	/** 接收人，逗号分隔*/
	private String receiver;
	/** 所属应用*/
	private String appUnid;
	/** 创建时间*/
	private Date published = new Date();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getAppUnid() {
		return appUnid;
	}

	public void setAppUnid(String appUnid) {
		this.appUnid = appUnid;
	}

	/**
	 * @return the receivers as an array, split from the comma-separated receiver
	 */
	public String[] getReceivers() {
		return StringUtils.split(receiver, ",");
	}

	/**
	 * @return the time the message was created
	 */
	public Date getPublished() {
		return published;
	}

	/**
	 * A message is not edited after it is built, so it was last updated when published.
	 */
	public Date getUpdated() {
		return published;
	}
}
