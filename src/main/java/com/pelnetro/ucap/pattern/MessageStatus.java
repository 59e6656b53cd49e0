/*
 * Pairs each result code string sent back in a reply with its readable message text; the codes are
 * the messageType values listed on DataUtils.getResultData, and each *_RESULT constant is the text
 * for the code declared just above it.
 */
package com.pelnetro.ucap.pattern;

/** 回传消息状态
 */
public class MessageStatus {

	/**操作成功
	 * */
	public static final String ZERO="0";
	public static final String ZERO_RESULT="操作成功";
	/**企业服务总线接收数据错误，收到的数据为空
	 * */
	public static final String ONE="1";
	public static final String ONE_RESULT="企业服务总线接收数据错误，收到的数据为空";
	/**企业服务总线找不到指定的接收系统
	 * */
	public static final String TW0="2";
	public static final String TW0_RESULT="企业服务总线找不到指定的接收系统";
	/**企业服务总线连接接收系统失败
	 * */
	public static final String THREE="3";
	public static final String THREE_RESULT="企业服务总线连接接收系统失败";
	/**企业服务总线连接接收系统失败
	 * */
	public static final String FOUR="4";
	public static final String FOUR_RESULT="企业服务总线连接接收系统失败";
	/**图片接收错误
	 * */
	public static final String FIVE="5";
	public static final String FIVE_RESULT="图片接收错误";
	/**其他错误
	 * */
	public static final String SIX="6";
	public static final String SIX_RESULT="其他错误";
}
