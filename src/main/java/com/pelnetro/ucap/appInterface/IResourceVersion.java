package com.pelnetro.ucap.appInterface;

import com.pelnetro.ucap.util.UcapRequest;

/**
 * 获取资源文件版本<br/>
 * <p>
 * 主要使用方式:<br/>
 * 使用本地化或获取最新版本资源文件<br/>
 * </p>
 */
public interface IResourceVersion {
	
	/**
	 * 执行
	 * @param req 请求对象
	 * @return
	 * @throws AppimplException
	 */
	public Object execute(UcapRequest req) throws AppimplException;

}
