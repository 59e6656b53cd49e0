/*
 * Holds one upgrade record: who packed and who applied a package, when, in what state, with which
 * files and log, and with which before and after SQL and flow text. It follows the same layout as
 * PackResource but uses the ures_ prefix. Every property is a plain String with no checks, so the
 * formats of times and states are set by callers.
 */
package com.pelnetro.ucap.version.bean;

public class UpgradeResource {

	/**
	 * This constant is not final, so reassigning FIELD_PREFIX after class initialisation leaves
	 * PK_NAME unchanged. PK_NAME also relies on this line staying above it, because a non-constant
	 * static read before its initialiser runs is still null.
	 */
	public static String FIELD_PREFIX = "ures_";

	public static String TABLE_NAME = "ucap_upgrade_resource";

	public static String PK_NAME = FIELD_PREFIX + "unid";

	/**
	 * Lists three properties by field name, without the ures_ prefix, in one comma-separated
	 * string. Renaming packageDesc, updateFiles or updateLog means updating this text too.
	 */
	public static String BLOB_NAME = "packageDesc,updateFiles,updateLog";

	private String packTime;// 打包时间
	private String packUser;// 打包人
	private String packVerb;// 打包版本号

	private String packageDesc;// 更新包描述
	private String unid;// 唯一索引
	private String updateAftLogic;// 升级后执行的流程
	private String updateAftSql; // 升级后执行SQL
	private String updateBefLogic;// 升级前执行的流程
	private String updateBefSql; // 升级前执行SQL
	private String updateFiles; // 更新的文件内容
	private String updateLog; // 更新产生日志，更新失败时日志
	private String updateState; // 更新状态
	private String updateTime; // 更新时间
	private String updateUser; // 更新人

	public String getPackTime() {
		return packTime;
	}

	public void setPackTime(String packTime) {
		this.packTime = packTime;
	}

	public String getPackUser() {
		return packUser;
	}

	public void setPackUser(String packUser) {
		this.packUser = packUser;
	}

	public String getPackVerb() {
		return packVerb;
	}

	public void setPackVerb(String packVerb) {
		this.packVerb = packVerb;
	}

	public String getPackageDesc() {
		return packageDesc;
	}

	public void setPackageDesc(String packageDesc) {
		this.packageDesc = packageDesc;
	}

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getUpdateAftLogic() {
		return updateAftLogic;
	}

	public void setUpdateAftLogic(String updateAftLogic) {
		this.updateAftLogic = updateAftLogic;
	}

	public String getUpdateAftSql() {
		return updateAftSql;
	}

	public void setUpdateAftSql(String updateAftSql) {
		this.updateAftSql = updateAftSql;
	}

	public String getUpdateBefLogic() {
		return updateBefLogic;
	}

	public void setUpdateBefLogic(String updateBefLogic) {
		this.updateBefLogic = updateBefLogic;
	}

	public String getUpdateBefSql() {
		return updateBefSql;
	}

	public void setUpdateBefSql(String updateBefSql) {
		this.updateBefSql = updateBefSql;
	}

	public String getUpdateFiles() {
		return updateFiles;
	}

	public void setUpdateFiles(String updateFiles) {
		this.updateFiles = updateFiles;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public String getUpdateState() {
		return updateState;
	}

	public void setUpdateState(String updateState) {
		this.updateState = updateState;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

}
