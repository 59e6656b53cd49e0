package com.pelnetro.ucap.platform.cache.plat;

import com.pelnetro.ucap.resource.IResource;

/**
 * <p>标题：平台缓存的平台对象。</p>
 * <p>描述：代表UCAP平台信息，该对象的存储位置为UCAP_PLATFORM表中的platform_开头的字段。</p>
 */
public class Platform implements IResource{
	/**
	 * <p>Description:用于序列化</p>
	 */
	private static final long serialVersionUID = -4636576382875486525L;
	
	private String unid;/*平台的唯一标识*/
	private String appConfigId;/*平台对应的应用配置id,UCAP_PLATFORM表中的platform_app_configid字段对应的值*/
	private String language;/*平台支持的语言*/
	private String attrPath;/*平台的专题路径*/
	private String recyclePath;/*平台的资源回收站*/
	
	/**
	 * @see com.pelnetro.ucap.resource.IResource#getUnid()
	 */
	public String getUnid() {
		return unid;
	}

	/**
	 * @see com.pelnetro.ucap.resource.IResource#setUnid(java.lang.String)
	 */
	public void setUnid(String unid) {
		this.unid = unid;
	}

	/**
	 * @return appConfigId - 平台对应的应用配置id,UCAP_PLATFORM表中的platform_app_configid字段对应的值.
	 * @see com.pelnetro.ucap.platform.cache.plat.Platform#appConfigId
	 */
	public String getAppConfigId() {
		return appConfigId;
	}

	/**
	 * @param appConfigId - 平台对应的应用配置id,UCAP_PLATFORM表中的platform_app_configid字段对应的值.
	 * @see com.pelnetro.ucap.platform.cache.plat.Platform#appConfigId
	 */
	public void setAppConfigId(String appConfigId) {
		this.appConfigId = appConfigId;
	}

	/**
	 * @return attrPath - 平台的专题路径
	 * @see com.pelnetro.ucap.platform.cache.plat.Platform#attrPath
	 */
	public String getAttrPath() {
		return attrPath;
	}

	/**
	 * @param attrPath - 平台的专题路径
	 * @see com.pelnetro.ucap.platform.cache.plat.Platform#attrPath
	 */
	public void setAttrPath(String attrPath) {
		this.attrPath = attrPath;
	}

	/**
	 * @return language - 平台支持的语言
	 * @see com.pelnetro.ucap.platform.cache.plat.Platform#language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @param language - 平台支持的语言
	 * @see com.pelnetro.ucap.platform.cache.plat.Platform#language
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	public String getRecyclePath() {
		return recyclePath;
	}

	/**
	 * <p>描述：设置平台的资源回收站</p>
	 * @param recyclePath
	 */
	public void setRecyclePath(String recyclePath) {
		this.recyclePath = recyclePath;
	}
	
}
