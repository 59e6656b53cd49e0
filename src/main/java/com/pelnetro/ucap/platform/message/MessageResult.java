package com.pelnetro.ucap.platform.message;

/**
 * 操作结果
 */
public class MessageResult {

	// 执行结果
	private boolean flag;
	
	// 提示信息
	private MessageTip messageTip;
	
	public MessageResult() {
		this.flag = true;
	}
	
	/**
	 * 
	 * 构造方法
	 * @param flag
	 * @param type
	 * @param tip
	 */
	public MessageResult(boolean flag,int type,String tip) {
		this.flag = flag;
		this.messageTip = new MessageTip(type,tip);
	}
	
	/**
	 * 构造方法
	 * @param type
	 * @param tip
	 */
	public MessageResult(int type,String tip) {
		this.messageTip = new MessageTip(type,tip);
	}
	
	
	/**
	 * 构造方法
	 * @param flag
	 */
	public MessageResult(boolean flag) {
		this.flag = flag;
	}
	/**
	 * @return the flag
	 */
	public boolean isFlag() {
		return flag;
	}
	/**
	 * @param flag the flag to set
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	/**
	 * @return the messageTip
	 */
	public MessageTip getMessageTip() {
		return messageTip;
	}

	/**
	 * @param messageTip the messageTip to set
	 */
	public void setMessageTip(MessageTip messageTip) {
		this.messageTip = messageTip;
	}

	/**
	 * 方法：setMessageResult
	 * 参数：flag-执行结果，type-消息类型，tip-消息
	 * 描述：设置执行结果和提示信息
	 */
	public void setMessageResult(boolean flag,int type,String tip){
		this.flag = flag;
		this.messageTip = new MessageTip(type,tip);
	}
	
	
}
