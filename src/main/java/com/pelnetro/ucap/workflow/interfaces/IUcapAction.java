package com.pelnetro.ucap.workflow.interfaces;

import com.pelnetro.ucap.workflow.UcapWorkFlow;

/**
 * UCAP工作流外部动作接口
 */
public interface IUcapAction {
	/**
	 * 外部接口调用的入口
	 * @param actionType action的类型 
	 * @param instancdUnid 流程实例化编号
	 * @param actionClassName action类名
	 * @param ucapWorkFlow
	 * @param interfaceArgs 接口参数，如虚拟机码等
	 */
	void doInteract(String actionType, String instancdUnid, String actionClassName, UcapWorkFlow ucapWorkFlow, Object interfaceArgs);
	/**
	 * 取执行action后返回的结果，由外部接口实现返回什么类型,可以有Map,List，String等，由外部接口置结果
	 * @return
	 */
	Object fetchResult();

}
