/*
 * Data holder for one received text message: content, sender number, receive time, message format
 * code and message id, each set and read through plain accessors.
 */
package com.pelnetro.ucap.im.sms;

/**
 * 接收到的一条上行短信
 */
public class SmsItem {

	/** 短信内容 */
	private String content;

	/** 发送方手机号码 */
	private String mobile;

	/** 接收时间 */
	private String time;

	/** 短信编码格式 */
	private int msgFmt;

	/** 短信编号 */
	private long smID;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * msgFmt and smID are primitives, so an item that was never set reports 0 rather than null.
	 */
	public int getMsgFmt() {
		return msgFmt;
	}

	public void setMsgFmt(int msgFmt) {
		this.msgFmt = msgFmt;
	}

	public long getSmID() {
		return smID;
	}

	public void setSmID(long smID) {
		this.smID = smID;
	}
}
