package com.pelnetro.ucap.resource;

/**
 * <p>功能描述:
 * 1、资源管理器接口，必须实现该接口，才能由缓存管理
 * </p>
 * 
 */
public interface IResourceManager {
	/**
	 * <p>功能描述:
	 * 1、根据统一资源唯一识别号返回资源对象
	 * </p>
	 * 
	 * @param unid    统一资源唯一识别号
	 * @return obj    资源定位的对象
	 * @exception ManageException
	 *                by此方法抛出
	 */
	public Object doFindByUnid(String unid) throws ManageException;
}
