package com.pelnetro.ucapx.redevelop.interfaces;

import com.pelnetro.ucapx.redevelop.RedevelopException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 二次开发接口动作：由二次开发分发Servlet调用
 */
public interface IRedevelopAction {

	/**
	 * 执行动作
	 * 
	 * @param req 请求
	 * @param resp 响应（动作可自行输出）
	 * @return 返回给客户端的结果，为null时表示动作已自行输出
	 * @throws RedevelopException
	 */
	Object execute(HttpServletRequest req, HttpServletResponse resp) throws RedevelopException;
}
