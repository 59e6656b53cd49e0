/*
 * Turns an Interaction configuration, or an id looked up in the "interaction" resource cache, into
 * a ready action object. It picks a factory class, either the configured one or
 * InteractionFactoryImpl by default, creates it by reflection and delegates to its produce. This
 * lets a configuration swap in its own factory.
 */
package com.pelnetro.ucap.interactionimpl;

import com.pelnetro.ucap.platform.cache.interaction.Interaction;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

import org.apache.commons.lang.StringUtils;

/**
 * 扩展功能接口包装类的实现
 */
public class InteractionWrapper {
	public static final String DEFAULT_INTERACTION_FACTORY_IMPL = "com.pelnetro.ucap.interactionimpl.InteractionFactoryImpl";
	
	public static IInteraction produce(Interaction interaction, Session session,UcapRequest request, Object args) throws InteractionException {
		if(interaction==null)
			throw new InteractionException("扩展功能配置对象为空，无法获取扩展功能的执行对象！");
		IInteraction action=null;
		String factoryImpl=DEFAULT_INTERACTION_FACTORY_IMPL;
		//如果接口类配置了Factory属性则使用该属性的值作为创建扩展功能执行对象的类
		if(interaction!=null && interaction.getFactory()!=null && !interaction.getFactory().trim().equals(""))
			factoryImpl=interaction.getFactory();
		try {
			IInteractionFactory iif=(IInteractionFactory)Class.forName(factoryImpl).newInstance();
			// An InteractionException thrown by the factory passes through unchanged; only
			// reflection failures are wrapped with the factory name. The result can be null, e.g.
			// when the default factory finds no implementation class.
			action=iif.produce(interaction,session, request, args);
		} catch (InstantiationException e) {
			throw new InteractionException("factory:"+factoryImpl,e);
		} catch (IllegalAccessException e) {
			throw new InteractionException("factory:"+factoryImpl,e);
		} catch (ClassNotFoundException e) {
			throw new InteractionException("factory:"+factoryImpl,e);
		}
		return action;
	}
	
	public static IInteraction produce(String interactionId, Session session,UcapRequest request, Object args) throws InteractionException {
		//如果是空字符则抛出异常
		if(StringUtils.isEmpty(interactionId))
			throw new InteractionException("扩展功能配置标识为空，无法获取扩展功能的执行对象！");
		ResourceContext rc=ResourceContext.newInstance();
		Interaction interaction=null;
		try {
			// A cache lookup failure is wrapped as the cause; a missing entry gives null and is
			// reported below with the id.
			ResourceCache cache=rc.getResourceCache("interaction");
			interaction=(Interaction)cache.getResource(interactionId);
		} catch (ResourceException e) {
			throw new InteractionException(e);
		}
		if(interaction==null)
			throw new InteractionException("无法根据扩展功能标识获取相应的扩展功能对象，其中扩展功能标识为：“"+interactionId+"”");
		return produce(interaction,session, request, args);
	}
}
