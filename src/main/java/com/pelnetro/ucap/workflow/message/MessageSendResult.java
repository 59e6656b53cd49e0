/*
 * Holds the outcome of a send as a success flag and a message; the flag starts as true, so a
 * result counts as successful until setFlag(false) is called.
 */
package com.pelnetro.ucap.workflow.message;

/**
 * 消息发送结果
 */
public class MessageSendResult {
	/** 是否发送成功*/
	private boolean flag = true;
	/** 结果信息*/
	private String msg;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
