package com.pelnetro.ucap.workflow.message;

/**
 * 统一消息发送的常量
 */
public class MessageType {
	/** 发送短信类型*/
	public static final String SEND_SMS_TYPE = "1";
	/** 发送即时消息类型*/
	public static final String SEND_IMS_TYPE = "2";
}
