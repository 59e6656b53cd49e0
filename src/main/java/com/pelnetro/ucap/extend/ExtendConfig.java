/*
 * Looks up extension implementation class names by key in extends.properties under the WEB-INF
 * path.
 */
package com.pelnetro.ucap.extend;

import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.PropertyBase;

import java.io.File;

public class ExtendConfig {

	private static final String PROPERTY_FILE_NAME="extends.properties";
	
	/**
	 * 流转办理人扩展实现类的KEY值
	 * */
	public static final String PROPERTY_FLOW_TRANSACTOR_KEY="flowTransactorExtendClass";
	/**
	 * 流转发送扩展实现类的KEY值
	 * */
	public static final String PROPERTY_FLOW_SEND_KEY="flowSendExtendClass";
	
	/**
	 * Rebuilds the path and asks PropertyBase for that file on every call; the key constants above
	 * are the expected arguments.
	 */
	public String getExtendClass(String extendImplClassKey){
		EnvironmentUtil eu = EnvironmentUtil.getInstance();
		String propertyFilePath = eu.getWebInfPath()+File.separator+PROPERTY_FILE_NAME;
		PropertyBase pb=PropertyBase.getInstance(propertyFilePath);
		return pb.getValue(extendImplClassKey);
	}
}
