package com.pelnetro.ucap.resource;

import java.io.Serializable;

/**
 * <p>功能描述:
 * 1、统一资源定位
 * </p>
 * 
 */
public interface IResource extends Serializable {
	/**
	 * 全局前缀
	 */
	public final static String RESOURCE_PREFIX="ucap_"; 
	/**
	 * <p>功能描述:
	 * 设置资源唯一识别号
	 * </p>
	 * 
	 * @param unid    设置资源唯一识别号
	 */
	public void setUnid(String unid);
	/**
	 * <p>功能描述:
	 * 获得资源唯一识别号
	 * </p>
	 * 
	 * @return 获取资源唯一识别号
	 */
	public String getUnid();
}
