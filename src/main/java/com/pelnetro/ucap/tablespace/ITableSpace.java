package com.pelnetro.ucap.tablespace;

/**
 * 表空间接口：在指定数据库服务器上创建表空间（或数据库）及其用户。
 * 实现类名为"com.pelnetro.ucap.tablespace." + 数据库类型 + "CreateSpace"，由TableSpaceFactory创建
 */
public interface ITableSpace {

	/**
	 * 创建表空间
	 * 
	 * @param serverAddress 服务器地址
	 * @param createUserName 数据库连接用户名
	 * @param createPassWord 数据库连接密码
	 * @param tablespaceName 表空间名称
	 * @param savePath 存放地址
	 * @param dataSize 标准文件大小
	 * @param dataMaxSize 最大文件大小
	 * @param dataFileGrowth 文件增长大小
	 * @param logSize 日志文件大小
	 * @param logMaxSize 日志最大文件大小
	 * @param logFileGrowth 日志文件增长大小
	 * @param userName 目标用户
	 * @param passWord 目标用户密码
	 * @return 0 创建失败，1 创建成功，2 表空间已存在，3 用户已存在
	 */
	public int createTableSpace(String serverAddress, String createUserName,
			String createPassWord, String tablespaceName, String savePath,
			String dataSize, String dataMaxSize, String dataFileGrowth,
			String logSize, String logMaxSize, String logFileGrowth,
			String userName, String passWord);
}
