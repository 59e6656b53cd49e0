/*
 * Runs a before-hook or after-hook for an operation, reading the mode and implementation class
 * names from request parameters and creating the hook through OperationInterfaceFactory.
 */
package com.pelnetro.ucap.operationInterface;

import com.pelnetro.ucap.util.UcapRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OperationInterfaceWrapper
{
	private static final Log LOG = LogFactory.getLog(OperationInterfaceWrapper.class);
	
	/**
	 * <p>Title: execInterface<p>
	 * <p>Description: 对外进行包装对外的操作接口<p>
	 */
	public static void execInterface(UcapRequest request, Object args, String type)
	{
		// 如果是执行方式为无，直接返回
		String execMode = request.getParameter("interfaceMode");
		String impl = "";
		if (StringUtils.isEmpty(execMode) || "0".equals(execMode))
			return;

		// 根据类型和执行方式，取执行前或执行后的接口类
		if ("1".equals(type) && ("1".equals(execMode) || "3".equals(execMode)))
		{
			impl = request.getParameter("interfaceBefore");
		}
		else if ("2".equals(type) && ("2".equals(execMode) || "3".equals(execMode)))
		{
			impl = request.getParameter("interfaceAfter");
		}

		// 创建对应的类：如果没有配置任何类，直接返回
		if (StringUtils.isNotEmpty(impl))
		{
			try
			{
				IOperationInterface operInterface = OperationInterfaceFactory.produce(impl);
				if (operInterface != null)
				{
					operInterface.execute(request, args);
				}
			}
			catch (Exception ex)
			{
				// Exceptions thrown by the hook are logged and swallowed, so the calling operation
				// goes on regardless.
				LOG.error(ex);
			}
		}
	}
}
