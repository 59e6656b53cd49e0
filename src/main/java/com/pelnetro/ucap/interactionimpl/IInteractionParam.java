package com.pelnetro.ucap.interactionimpl;

import com.pelnetro.ucap.platform.cache.interaction.Args;
import com.pelnetro.ucap.platform.cache.interaction.Interaction;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

import java.util.List;

/**
 * 调用方传递的参数集合
 */
public interface IInteractionParam {
	/**
	 * 初始化参数对象
	 * @param inter：扩展功能配置对象，用于保存该扩展功能的服务类、参数类等
	 * @param s： 当前操作者对应的session对象
	 * @param rq：客户端请求的数据对象
	 * @param obj：除以上其他参数之外的一些参数，用于某些特殊需要使用的
	 */
	public void init(Interaction inter, Session s, UcapRequest rq, Object obj);
	
	/**
	 * 获取传递过来的扩展功能配置对象，在该接口的实现类中无须缓存这个对象的实例
	 * @return
	 */
	public Interaction getInteraction();
	
	/**
	 * 获取传递过来的除以上其他参数之外的一些参数
	 * @return
	 */
	public Object getOtherParam();
	
	/**
	 * 用于获取当前操作的session对象，在该接口的实现类中无须缓存这个对象的实例
	 * @return
	 */
	public Session getSession();
	
	/**
	 * 获取客户端请求的数据对象
	 * @return
	 */
	public UcapRequest getRequest();
	
	/**
	 * 根据参数名获取扩展功能配置对象中该参数的值
	 * @param key
	 * @return
	 */
	public Args getInteractionArgs(String key);
	
	/**
	 * 用于获取扩展功能配置对象中所有参数集合
	 * @return
	 */
	public List<Args> getInteractionArgsList();
}
