package com.pelnetro.ucap.action.base;

import com.pelnetro.ucap.util.UcapRequest;

import javax.servlet.http.HttpServletResponse;

/**
* @description:所有Action控制层需要继承的接口
*
*/

public interface IAction {
	/**
	* @description:所必须的实现的方法
	*
	* @param req 请求对象
	* @param res 请求对象的响应对象
	* @return:直接返回到页面进行输出的对象
	*/
	public Object execute(UcapRequest req, HttpServletResponse res) throws ActionException;

}
