/*
 * Base for extension actions that keeps the parameter object passed to init and answers session
 * and request lookups through it. init must run first, because before it param is null and
 * getSession and getRequest throw NullPointerException.
 */
package com.pelnetro.ucap.interactionimpl;

import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

/**
 * 该类用于方便用户实现其扩展功能，用户只需继承该抽象类即可。
 */
public abstract class ABaseInteraction implements IInteraction{
	//添加一个属性，用于保存执行该扩展功能需要的前置参数
	private IInteractionParam param;
	
	public void init(IInteractionParam ip){
		param=ip;
	}
	
	/**
	 * 用于获取当前操作的session对象
	 * @return
	 */
	public Session getSession(){
		return param.getSession();
	}
	
	/**
	 * 获取客户端请求的数据对象
	 * @return
	 */
	public UcapRequest getRequest(){
		return param.getRequest();
	}
	
	/**
	 * 用于获取调用方传递的参数集合
	 * @return
	 */
	public IInteractionParam getInteractionParam(){
		return param;
	}

}
