/*
 * Loads a class by name and instantiates it as an IOperationInterface, returning null instead of
 * throwing when the name is empty or when any step fails.
 */
package com.pelnetro.ucap.operationInterface;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: 操作接口类：前后台的接口统一逻辑处理<p>
 * <p>Description: 多种功能，如保存、删除等，前后台有相同的逻辑定义，需要统一<p>
 */
public class OperationInterfaceFactory
{
	private static final Log LOG = LogFactory.getLog(OperationInterfaceFactory.class);

	/**
	 * <p>Title: produce<p>
	 * <p>Description: 工厂方法，根据传递的类路径，创建对应的类<p>
	 * @param impl 实现类的类路径
	 * @return 创建的接口实例，失败时为null
	 */
	public static IOperationInterface produce(String impl)
	{
		IOperationInterface operInterface = null;
		if (StringUtils.isEmpty(impl))
		{
			return operInterface;
		}

		try
		{
			// Passing false defers static initialisation until instantiation, and the name is
			// resolved by this factory's own class loader.
			Class<?> clazz = Class.forName(impl, false, OperationInterfaceFactory.class.getClassLoader());
			// A class that doesn't implement the interface is logged and rejected before any
			// instance exists, so the cast below can't fail.
			if (!IOperationInterface.class.isAssignableFrom(clazz))
			{
				LOG.error(impl + " 未实现 " + IOperationInterface.class.getName());
				return operInterface;
			}
			// This needs an accessible no-arg constructor; each call creates a new instance and
			// nothing is cached.
			operInterface = (IOperationInterface) clazz.newInstance();
		}
		catch (Exception ex)
		{
			LOG.error(ex);
		}
		return operInterface;
	}

}
