package com.pelnetro.ucap.appInterface;

import com.pelnetro.ucap.util.UcapRequest;

import java.util.Map;

/**
 * 复制应用时可选的实现类
 */
public interface IAppCopy {

	/**
	 * @param sourceAppUnid 原始应用unid
	 * @param targetAppUnid 目标应用unid
	 * @param reletiveTab 应用关联的各业务表   {"useratt":"UCAP_MANAGER_ITEM,UCAP_ROLE"}
	 * @throws AppimplException
	 */
	public void copyApp(UcapRequest req,String sourceAppUnid,String targetAppUnid,Map<String, String> reletiveTab) throws AppimplException;

}
