package com.pelnetro.ucap.interactionimpl;

/**
 * 扩展功能的服务接口（核心接口）
 */
public interface IInteraction {
	/**
	 * 初始化该扩展功能的服务类
	 * @param ip：执行该扩展功能的前置参数
	 */
	public void init(IInteractionParam ip);
	/**
	 * 执行扩展功能
	 * @return
	 */
	public Object execute();
	
	/**
	 * 获取该扩展功能的上下文参数
	 * @return
	 */
	public IInteractionParam getInteractionParam();

}
