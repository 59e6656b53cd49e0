package com.pelnetro.ucap.setup.bean;

import com.pelnetro.ucap.util.EnvironmentUtil;

/***************************************************************************************************
 * 配置文件路径常量
 **************************************************************************************************/
public class ConfigFilePath {
	
	/**
	 * proxool数据库连接池配置文件路径
	 */
	public static final String PROXOOLPATH = EnvironmentUtil.getInstance()
			.getWebInfPath()
			+ "/proxool.xml";

	/**
	 * osache 缓存的配置文件路径
	 */
	public static final String OSCACHEFILEPATH = EnvironmentUtil.getInstance()
			.getWebInfPath()
			+ "/classes/oscache.properties";

	/**
	 * 分布式缓存配置文件路径
	 */
	public static final String MEMCACHEDFILEPATH = EnvironmentUtil.getInstance()
	        .getWebInfPath()
	        + "/classes/memcached.properties";

	/**
	 * 日志输出的配置文件路径
	 */
	public static final String LOGFILEPATH = EnvironmentUtil.getInstance()
			.getWebInfPath()
			+ "/classes/log4j.properties";

	/**
	 * UCAP业务接口基础库配置文件路径
	 */
	public static final String FLOWFILEPATH = EnvironmentUtil.getInstance()
			.getWebInfPath()
			+ "/ucap_para_interface_configure.xml";

	/**
	 * ORACLE数据文件路径
	 */
	public static final String ORACLEDATAFILEPATH = EnvironmentUtil
			.getInstance().getAppPath()
			+ "Setup/data/ucap.dmp";

	/**
	 * SQLSERVER数据文件路径
	 */
	public static final String SQLSERVERDATAFILEPATH = EnvironmentUtil
			.getInstance().getAppPath()
			+ "Setup/data/ucap.bak";
	/**
	 * 缓存的实现类型配置文件路径
	 */
	public static final String CACHETYPEFILEPATH = EnvironmentUtil
			.getInstance().getWebInfPath()
			+ "/classes/cacheType.properties";
	/**
	 * 缓存的实现类配置文件路径
	 */
	public static final String CACAHEIMPLFILEPATH = EnvironmentUtil
			.getInstance().getWebInfPath()
			+ "/classes/caches.properties";
	/**
	 * 判断平台是否安装过的配置文件
	 */
	public static final String ISSETUPFILEPATH = EnvironmentUtil.getInstance()
			.getWebInfPath()
			+ "/classes/setup.properties";

	/**
	 * 国际化语言的配置文件路径
	 */
	public static final String DEFAULT_CLASSPATH_CONFIGURATION_FILE = EnvironmentUtil
			.getInstance().getWebInfPath()
			+ "/classes/resources.xml";

	/**
	 * 简体中文的配置文件路径
	 */
	public static final String DEFAULT_MESSAGE_XML_ATTR_TRANS = EnvironmentUtil
			.getInstance().getWebInfPath()
			+ "/classes/message_zh.properties";

	/**
	 * 资源Cache配置文件路径
	 */
	public static final String RESOURCESCACHEFILEPATH = EnvironmentUtil
			.getInstance().getWebInfPath()
			+ "/classes/resourcescache.xml";
}
