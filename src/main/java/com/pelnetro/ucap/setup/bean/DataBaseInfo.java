package com.pelnetro.ucap.setup.bean;

/**
 * <pre>
 *  数据库信息类
 * </pre>
 */
public class DataBaseInfo {
	/**
	 * 数据库名称
	 */
	private String dataBaseName;

	/**
	 * 数据库保存路径
	 */
	private String saveFilePath;

	/**
	 * 数据库空间初始大小
	 */
	private int dataFileSize;

	/**
	 * 数据库空间增量大小
	 */
	private int dataFileAugmenter;

	/**
	 * 数据库日志文件大小
	 */
	private int logFileSize;

	/**
	 * 数据库日志增量大小
	 */
	private int logFileAugmenter;

	/**
	 * 登录用户名
	 */
	private String userName;

	/**
	 * 登录密码
	 */
	private String password;

	/**
	 * 是否创建数据库
	 */
	private boolean isCreateDB;

	/**
	 * 是否创建用户
	 */
	private boolean isCreateUser;

	/**
	 * 是否倒入数据
	 */
	private boolean isImpData;

	/**
	 * @return the dataBaseName
	 */
	public String getDataBaseName() {
		return dataBaseName;
	}

	/**
	 * @param dataBaseName
	 *            the dataBaseName to set
	 */
	public void setDataBaseName(String dataBaseName) {
		this.dataBaseName = dataBaseName;
	}

	/**
	 * @return the saveFilePath
	 */
	public String getSaveFilePath() {
		return saveFilePath;
	}

	/**
	 * @param saveFilePath
	 *            the saveFilePath to set
	 */
	public void setSaveFilePath(String saveFilePath) {
		this.saveFilePath = saveFilePath;
	}

	/**
	 * @return the dataFileSize
	 */
	public int getDataFileSize() {
		return dataFileSize;
	}

	/**
	 * @param dataFileSize
	 *            the dataFileSize to set
	 */
	public void setDataFileSize(int dataFileSize) {
		this.dataFileSize = dataFileSize;
	}

	/**
	 * @return the dataFileAugmenter
	 */
	public int getDataFileAugmenter() {
		return dataFileAugmenter;
	}

	/**
	 * @param dataFileAugmenter
	 *            the dataFileAugmenter to set
	 */
	public void setDataFileAugmenter(int dataFileAugmenter) {
		this.dataFileAugmenter = dataFileAugmenter;
	}

	/**
	 * @return the logFileSize
	 */
	public int getLogFileSize() {
		return logFileSize;
	}

	/**
	 * @param logFileSize
	 *            the logFileSize to set
	 */
	public void setLogFileSize(int logFileSize) {
		this.logFileSize = logFileSize;
	}

	/**
	 * @return the logFileAugmenter
	 */
	public int getLogFileAugmenter() {
		return logFileAugmenter;
	}

	/**
	 * @param logFileAugmenter
	 *            the logFileAugmenter to set
	 */
	public void setLogFileAugmenter(int logFileAugmenter) {
		this.logFileAugmenter = logFileAugmenter;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the isCreateDB
	 */
	public boolean isCreateDB() {
		return isCreateDB;
	}

	/**
	 * @param isCreateDB
	 *            the isCreateDB to set
	 */
	public void setCreateDB(boolean isCreateDB) {
		this.isCreateDB = isCreateDB;
	}

	/**
	 * @return the isCreateUser
	 */
	public boolean isCreateUser() {
		return isCreateUser;
	}

	/**
	 * @param isCreateUser
	 *            the isCreateUser to set
	 */
	public void setCreateUser(boolean isCreateUser) {
		this.isCreateUser = isCreateUser;
	}

	/**
	 * @return the isImpData
	 */
	public boolean isImpData() {
		return isImpData;
	}

	/**
	 * @param isImpData
	 *            the isImpData to set
	 */
	public void setImpData(boolean isImpData) {
		this.isImpData = isImpData;
	}
}
