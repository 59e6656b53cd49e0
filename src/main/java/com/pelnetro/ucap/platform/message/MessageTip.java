package com.pelnetro.ucap.platform.message;

/**
 * 消息提示对象
 */
public class MessageTip {

	// 提示类型
	private int type;
	
	// 提示信息
	private String tip;

	/**
	 * 
	 * 构造方法
	 * @param type
	 * @param tip
	 */
	public MessageTip(int type,String tip) {
		this.type = type;
		this.tip = tip;
	}
	
	/**
	 * 方法：setType
	 * 参数：type-提示类型
	 * 描述：设置提示类型
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 方法：getType
	 * 返回值：int
	 * 描述：获取提示类型
	 */
	public int getType() {
		return type;
	}

	/**
	 * <p/>方法: setTip <p/>功能: 设置提示信息
	 */
	public void setTip(String tip) {
		this.tip = tip;
	}

	/** 
	 * <p/>方法: getTip <p/>功能: 获取提示信息
	 */
	public String getTip() {
		return tip;
	}
	
	
}
