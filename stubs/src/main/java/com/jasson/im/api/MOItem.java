/*
 * Stand-in for an SMS gateway's Java client (com.jasson.im.api), which no package registry
 * serves. MOItem replaces the client's incoming ("mobile originated") message, which
 * im/sms/MobileSms copies into its SmsItem.
 */
package com.jasson.im.api;

/**
 * One message received from a mobile phone.
 */
public class MOItem {

	private String mobile;

	private String content;

	private String moTime;

	private int msgFmt;

	private long smID;

	MOItem() {
	}

	/** Number of the sending phone. */
	public String getMobile() {
		return mobile;
	}

	public String getContent() {
		return content;
	}

	/** Time of arrival as text. */
	public String getMoTime() {
		return moTime;
	}

	/** Encoding of the content. */
	public int getMsgFmt() {
		return msgFmt;
	}

	/** Id of the message it answers. */
	public long getSmID() {
		return smID;
	}
}
