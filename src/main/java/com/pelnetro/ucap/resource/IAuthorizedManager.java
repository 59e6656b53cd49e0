package com.pelnetro.ucap.resource;

/**
 * <p>功能描述:
 * 需要加载权限的资源管理器接口
 * </p>
 * 
 */
public interface IAuthorizedManager {
	/**
	 * <p>功能描述:
	 * 根据业务资源返回业务对象
	 * </p>
	 * 
	 * @param punid    业务资源
	 * @return rObj    业务资源对象
	 * @exception ManageException
	 *                by此方法抛出
	 */
	public Object doFindByPunid(String punid) throws ManageException;
}
