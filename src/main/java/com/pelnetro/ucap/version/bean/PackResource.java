/*
 * Holds one pack configuration record as plain text properties, together with static naming data
 * for the table it maps to. Every property is a String, including the times, version numbers,
 * default flag and state, so any format or value range is set by the code that fills it, not here.
 * Properties with several entries, such as packFiles, keep those entries in one delimited string,
 * the same "<>" form that MergePackResource.getPackFiles builds from a list.
 */
package com.pelnetro.ucap.version.bean;

public class PackResource {

	/**
	 * These constants are public static but not final, so they can be reassigned at run time.
	 * PK_NAME is computed once, when the class is initialised, so a later change to FIELD_PREFIX
	 * does not update it.
	 */
	public static String FIELD_PREFIX = "pres_";

	public static String TABLE_NAME = "ucap_pack_resource";

	/**
	 * Built from FIELD_PREFIX, giving "pres_unid". FIELD_PREFIX is not a compile-time constant, so
	 * it must stay declared above this line; otherwise it would still be null here and the name
	 * would become "nullunid".
	 */
	public static String PK_NAME = FIELD_PREFIX + "unid";

	/**
	 * Names three properties in one comma-separated string, using the field names without the
	 * pres_ prefix. Renaming packDesc, packFiles or unpackFiles means editing this text as well.
	 */
	public static String BLOB_NAME = "packDesc,packFiles,unpackFiles";

	private String appyOrgs;// 适应组织
	private String isDefaultCfg;// 是否为默认打包配方
	private String lastPackTime;// 上次打包时间
	private String lastPackVerb;// 上次打包版本号
	private String packDesc;// 打包内容描述
	private String packDir;// 更新打包文件路径名称
	private String packFiles;// 打包文件，分隔符<>
	private String packOtherRes;// 打包配置文件
	private String packState;// 打包状态
	private String packTime;// 打包时间
	private String packUser;// 打包人员ID
	private String packVerb;// 打包版本号
	private String rootDir;// 应用根节点

	/**
	 * Holds the value for the key column named by PK_NAME and, like every other property here, is
	 * kept as a String.
	 */
	private String unid;// 唯一索引
	private String unpackFiles; // 不打包文件
	private String unpackRes;// 不打包配置文件

	private String updateAftLogic;// 升级后执行的流程
	private String updateAftSql; // 升级后执行SQL
	private String updateBefLogic;// 升级前执行的流程
	private String updateBefSql; // 升级前执行SQL
	private String packRemoveRes;

	public String getAppyOrgs() {
		return appyOrgs;
	}

	public void setAppyOrgs(String appyOrgs) {
		this.appyOrgs = appyOrgs;
	}

	public String getIsDefaultCfg() {
		return isDefaultCfg;
	}

	public void setIsDefaultCfg(String isDefaultCfg) {
		this.isDefaultCfg = isDefaultCfg;
	}

	public String getLastPackTime() {
		return lastPackTime;
	}

	public void setLastPackTime(String lastPackTime) {
		this.lastPackTime = lastPackTime;
	}

	public String getLastPackVerb() {
		return lastPackVerb;
	}

	public void setLastPackVerb(String lastPackVerb) {
		this.lastPackVerb = lastPackVerb;
	}

	public String getPackDesc() {
		return packDesc;
	}

	public void setPackDesc(String packDesc) {
		this.packDesc = packDesc;
	}

	public String getPackDir() {
		return packDir;
	}

	public void setPackDir(String packDir) {
		this.packDir = packDir;
	}

	public String getPackFiles() {
		return packFiles;
	}

	public void setPackFiles(String packFiles) {
		this.packFiles = packFiles;
	}

	public String getPackOtherRes() {
		return packOtherRes;
	}

	public void setPackOtherRes(String packOtherRes) {
		this.packOtherRes = packOtherRes;
	}

	public String getPackState() {
		return packState;
	}

	public void setPackState(String packState) {
		this.packState = packState;
	}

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

	public String getRootDir() {
		return rootDir;
	}

	public void setRootDir(String rootDir) {
		this.rootDir = rootDir;
	}

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getUnpackFiles() {
		return unpackFiles;
	}

	public void setUnpackFiles(String unpackFiles) {
		this.unpackFiles = unpackFiles;
	}

	public String getUnpackRes() {
		return unpackRes;
	}

	public void setUnpackRes(String unpackRes) {
		this.unpackRes = unpackRes;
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

	public String getPackRemoveRes() {
		return packRemoveRes;
	}

	public void setPackRemoveRes(String packRemoveRes) {
		this.packRemoveRes = packRemoveRes;
	}

}
