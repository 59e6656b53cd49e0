/*
 * Builds an extension action by reflection from the class names in an Interaction configuration.
 * It pairs the action with a parameter object carrying the configuration, the session, the request
 * and the extra argument.
 */
package com.pelnetro.ucap.interactionimpl;

import com.pelnetro.ucap.platform.cache.interaction.Interaction;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;

/**
 * 用于创建扩展功能服务类
 */
public class InteractionFactoryImpl implements IInteractionFactory {
	public static final String DEFAULT_INTERACTION_PARAM_IMPL = "com.pelnetro.ucap.interactionimpl.InteractionParamImpl";
	
	/**
	 * 创建IInteraction的具体实现对象接口实现方法
	 * @param interaction 扩展功能配置对象，用于保存该扩展功能的服务类、参数类等
	 * @param session 当前操作者对应的session对象
	 * @param request 客户端请求的数据对象
	 * @param otherParam 除以上其他参数之外的一些参数，用于某些特殊需要使用的
	 * @return
	 * @throws InteractionException 创建对象出错时将会抛出该异常对象
	 */
	@Override
	public IInteraction produce(Interaction interaction, Session session,
			UcapRequest request, Object otherParam) throws InteractionException {
		if (interaction == null)
			throw new InteractionException("扩展功能配置对象为空，无法获取扩展功能的执行对象！");
		IInteraction action = null;
		//首先通过参数对象的配置信息获取执行该扩展功能的服务类，若获取到为空或空串则直接返回空对象
		String interactionCalss = interaction.getImplClass();
		// A blank or missing implementation class is not an error: null is returned, and callers
		// must handle it.
		if(interactionCalss==null || interactionCalss.trim().equals(""))
			return action;
		//其次通过参数对象的配置信息获取名称服务类需要的参数类，若获取到为空或空串则使用默认的参数类实现：InteractionParamImpl
		String implParam=DEFAULT_INTERACTION_PARAM_IMPL;
		if(interaction.getImplParam()!=null && !interaction.getImplParam().trim().equals(""))
			implParam=interaction.getImplParam();
		try {
			// Both classes need an accessible no-argument constructor. A class that does not
			// implement the expected interface fails with an unchecked ClassCastException, which
			// is not wrapped.
			action = (IInteraction)Class.forName(interactionCalss).newInstance();
			IInteractionParam param = (IInteractionParam)Class.forName(implParam).newInstance();
			// The parameter object is filled before the action receives it, so the action can read
			// the session and request from its own init onward.
			param.init(interaction, session, request, otherParam);
			action.init(param);
		} catch (InstantiationException e) {
			throw new InteractionException(e);
		} catch (IllegalAccessException e) {
			throw new InteractionException(e);
		} catch (ClassNotFoundException e) {
			throw new InteractionException(e);
		}
		return action;
	}

}
