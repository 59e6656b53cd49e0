package com.pelnetro.ucap.im.sms;

import java.util.List;
import java.util.Map;

/**
 * 
 * <ul>
 * <li>短信发送接口</li>
 * </ul>
 */
public interface ISms {

	
	/**
	 * 发送消息<br>
	 * 说明：发送消息接口，这里是服务提供者参照json等格式自行定制，这里只简单实现了一种调用接口方式，请服务提供者按照实际情况处理
	 * @param content 短信内容
	 * @param unid 惟一标识
	 * @param recvPhone 发给目标的电话号码
	 */
	public boolean send(String recvPhone,String content,String unid);
	
	/**
	 * 发送消息<br>
	 * 说明：发送消息接口，这里是服务提供者参照json等格式自行定制，这里只简单实现了一种调用接口方式，请服务提供者按照实际情况处理
	 * @param content 短信内容
	 * @param unid 惟一标识
	 * @param recvPhone 发给目标的电话号码
	 */
	public boolean send(String recvPhone,String content,String sendTime,String unid);
	
	/**
	 * 发送消息<br>
	 * 说明：发送消息接口，这里是服务提供者参照json等格式自行定制，这里只简单实现了一种调用接口方式，请服务提供者按照实际情况处理<br>
	 * returnValue数组的长度及顺序与revPhones对应，说明每一个对应接收者的发送结果<br>
	 * @param content 短信内容
	 * @param unid 惟一标识
	 * @param revPhones 发给目标的电话号码
	 * @return int[]发送结果集，当为null，表示消息发送错误
	 */
	public int[] groupSend(String[] revPhones,String content,String unid);
	
	/**
	 * 群发消息<br>
	 * 说明：发送消息接口，这里是服务提供者参照json等格式自行定制，这里只简单实现了一种调用接口方式，请服务提供者按照实际情况处理
	 * @param content 短信内容
	 * @param unid 惟一标识
	 * @param revPhones 短信接收者
	 * @return 发送结果
	 */
	public int[] groupSend(String[] revPhones,String content,String sendTime,String unid);
	
	/**
	 * 发送消息<br>
	 * 说明：发送消息接口，这里是服务提供者参照json等格式自行定制，这里只简单实现了一种调用接口方式，请服务提供者按照实际情况处理
	 * @param content 短信内容
	 * @param unid 惟一标识
	 * @param revPhones 发给目标的电话号码
	 */
	public int[] groupSend(List<String> revPhones,String content,String unid);
	
	
	/**
	 * 接收短信机，获取短信者列表<br>
	 * 说明：服务提供者参照json等格式自行定制，这里只简单实现了一种调用接口方式，请服务提供者按照实际情况处理
	 * @return 接收到的短信信息的列表
	 */
	public List<SmsItem> receive();
	
	/**
	 * 释放对象等资源<br>
	 * 说明：释放相关资源
	 */
	public void release();
	
	/**
	 * 初始化短信机 <br>
	 * 说明：初始化短信机接口，可用于适配器之类的初始化
	 * @param info 短信机基本参数信息
	 * @return 返回值：0：表示成功
	 */
	public int init(Map info);
	
}
