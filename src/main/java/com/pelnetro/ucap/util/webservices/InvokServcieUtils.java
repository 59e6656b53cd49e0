package com.pelnetro.ucap.util.webservices;

import java.net.URL;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

/**
 * Web服务客户端调用工具(Axis)。
 * 配置的服务地址形如 http://host:port/app/services/LogServices/getAdminLoginLog ，
 * 最后一段为操作名，其前为服务地址。
 */
public class InvokServcieUtils {

	/**
	 * @param address 配置的服务地址
	 * @return 操作名(最后一个"/"之后的部分)
	 */
	public static String getMethodName(String address) {
		if (address == null) {
			return null;
		}
		String s = address.trim();
		int pos = s.lastIndexOf('/');
		return pos >= 0 ? s.substring(pos + 1) : s;
	}

	/**
	 * @param address 配置的服务地址
	 * @return 服务地址(最后一个"/"之前的部分)
	 */
	public static String getServiceUrl(String address) {
		if (address == null) {
			return null;
		}
		String s = address.trim();
		int pos = s.lastIndexOf('/');
		return pos >= 0 ? s.substring(0, pos) : s;
	}

	/**
	 * 调用Web服务的操作
	 * @param url 服务地址
	 * @param args 参数
	 * @param returnTypes 返回值类型
	 * @param method 操作名
	 * @return 返回值数组
	 * @throws Exception 调用失败
	 */
	@SuppressWarnings("rawtypes")
	public static Object[] invokServices(String url, Object[] args, Class[] returnTypes, String method)
			throws Exception {
		Service service = new Service();
		Call call = (Call) service.createCall();
		call.setTargetEndpointAddress(new URL(url));
		call.setOperationName(new QName(method));
		if (returnTypes != null && returnTypes.length > 0 && returnTypes[0] != null) {
			call.setReturnClass(returnTypes[0]);
		}
		Object result = call.invoke(args);
		return new Object[] { result };
	}
}
