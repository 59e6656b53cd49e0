/*
 * Singleton holding two switches read from WEB-INF/classes/Integration.properties: whether the IM
 * server is started and whether IM messages are sent. The first getInstance call runs the
 * constructor, which sets the flags and a static map of the raw values. Later calls return the
 * same object, so later edits to the file do not change its flags.
 */
package com.pelnetro.ucap.im.ims;

import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.PropertyBase;
import com.pelnetro.ucap.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 此类是一个管理集成的类。
 * 此类读取文件Integration.properties,判断是否启动服务器，是否开启发送消息。
 *
 */
public class IntegrationManager {

	protected static IntegrationManager integrationManager = null;

	public static final String PROPERTY_FILE_NAME = "Integration.properties";

	public static Map<String, String> map = null;

	/**
	 * 构造方法
	 */
	private IntegrationManager() {
		// 获取项目的路径
		EnvironmentUtil eu = EnvironmentUtil.getInstance();
		String propertyFilePath = eu.getWebInfPath() + File.separator
				+ "classes" + File.separator + PROPERTY_FILE_NAME;
		// 文件不存在，不作处理
		File file = new File(propertyFilePath);
		// With no file, both flags keep their false defaults and map stays null.
		if (!file.exists()) {
			return;
		}

		// 读取Integration.Properties文件
		PropertyBase pb = PropertyBase.getInstance(propertyFilePath);
		if (map == null) {
			map = new HashMap<String, String>();
		}
		map.put("is_start_server", pb.getValue("is_start_server"));
		map.put("is_send", pb.getValue("is_send"));

		// Field initializers run before this constructor body, so these assignments are not
		// overwritten by the false defaults declared further down.
		isSend = StringUtil.parseBoolean(pb.getValue("is_send"));
		isStartServer = StringUtil.parseBoolean(pb.getValue("is_start_server"));
	}

	/**
	 * 此方法获取IntegrationManager对象。
	 * 
	 * @return {@link IntegrationManager}
	 */
	public static synchronized IntegrationManager getInstance() {
		if (integrationManager == null) {
			integrationManager = new IntegrationManager();
		}
		return integrationManager;
	}

	/** 是否发送IM消息 */
	private boolean isSend = false;

	/**
	 * 判断是否发送IM消息；服务器未启动时不发送。
	 * 
	 * @return 如果发送IM消息，则返回{@code true}；否则，返回{@code false}。
	 */
	public boolean getIsSend() {
		// The server flag gates sending: is_send=true with is_start_server=false still yields
		// false.
		if (!isStartServer) {
			return isStartServer;
		}
		return isSend;
	}

	/** 是否启动服务器 */
	private boolean isStartServer = false;

	/**
	 * 判断是否启动服务器。
	 * 
	 * @return 如果启动服务器，则返回{@code true}；否则，返回{@code false}。
	 */
	public boolean getIsStartServer() {
		return isStartServer;
	}
}
