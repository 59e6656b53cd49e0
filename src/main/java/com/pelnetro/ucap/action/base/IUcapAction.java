package com.pelnetro.ucap.action.base;

import com.pelnetro.ucap.util.UcapRequest;

/**
* @description:该接口同IAction接口有所不同，主要是抛出相应的公用参数，而不是完全的HttpServletRequest
*
*/

public interface IUcapAction {
	/**
	* @description:所必须的实现的方法
	*
	* @param req 请求对象
	* @return:直接返回到页面进行输出的对象
	*/
	public Object execute(UcapRequest req) throws ActionException;

}
