package com.pelnetro.ucap.interactionimpl;

import com.pelnetro.ucap.platform.cache.interaction.Interaction;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

/**
 * 用于创建扩展功能服务类
 */
public interface IInteractionFactory {
	/**
	 * 创建IInteraction的具体实现对象接口
	 * @param interaction 扩展功能配置对象，用于保存该扩展功能的服务类、参数类等
	 * @param session 当前操作者对应的session对象
	 * @param request 客户端请求的数据对象
	 * @param args 除以上其他参数之外的一些参数，用于某些特殊需要使用的
	 * @return
	 * @throws InteractionException 创建对象出错时将会抛出该异常对象
	 */
	public IInteraction produce(Interaction interaction, 
			 Session session, 
			 UcapRequest request, 
			 Object args) throws InteractionException ;
}
