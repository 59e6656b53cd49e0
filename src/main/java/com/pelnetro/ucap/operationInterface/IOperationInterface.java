/*
 * Hook contract that OperationInterfaceWrapper calls with the request and the operation's
 * arguments.
 */
package com.pelnetro.ucap.operationInterface;

import com.pelnetro.ucap.util.UcapRequest;

public interface IOperationInterface
{
	/**
	 * <p>Title: execute<p>
	 * <p>Description: 方法定义，需要实现此方法<p>
	 */
	public Object execute(UcapRequest request, Object args);
}
