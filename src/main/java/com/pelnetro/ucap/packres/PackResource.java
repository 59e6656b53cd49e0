/*
 * Plain bean for one resource packing scheme, whose properties are all held as Strings. Static
 * fields describe its table: the name, the column prefix, the primary key column, and which
 * properties are large text. Setters store values as given and getters return them unchanged, with
 * no parsing or validation of times, flags or lists.
 */
package com.pelnetro.ucap.packres;

/**
 * <p>Title: PackResource</p>
 * <p>Description: 存储资源打包方案对象</p>
 */
public class PackResource
{
	/**
	 * These static fields aren't final, so other code can reassign them.
	 */
	public static String FIELD_PREFIX = "pres_";
	public static String TABLE_NAME = "ucap_pack_resource";
	/**
	 * Computed once when the class initialises, giving "pres_unid". Reassigning FIELD_PREFIX later
	 * does not update this value.
	 */
	public static String PK_NAME = FIELD_PREFIX + "unid";
	/**
	 * A comma-separated list of bean property names, not prefixed column names, marking which
	 * properties are stored as large objects.
	 */
	public static String BLOB_NAME = "packDesc,packFiles,unpackFiles";

	/**
	 * The property name appyOrgs is spelled exactly this way, so any reflective or bean-based
	 * mapping must use it as it stands.
	 */
	private String appyOrgs;
	private String isDefaultCfg;
	private String lastPackTime;
	private String lastPackVerb;
	private String packDesc;
	private String packDir;
	private String packFiles;
	private String packOtherRes;
	private String packState;
	private String packTime;
	private String packUser;
	private String packVerb;
	private String rootDir;
	private String unid;
	private String unpackFiles;
	private String unpackRes;
	private String updateAftLogic;

	/**
	 * The before and after update logic and SQL are kept here only as text, and nothing in this
	 * class runs them.
	 */
	private String updateAftSql;
	private String updateBefLogic;

	private String updateBefSql;

	public String getAppyOrgs()
	{
		return appyOrgs;
	}

	public void setAppyOrgs(String appyOrgs)
	{
		this.appyOrgs = appyOrgs;
	}

	public String getIsDefaultCfg()
	{
		return isDefaultCfg;
	}

	public void setIsDefaultCfg(String isDefaultCfg)
	{
		this.isDefaultCfg = isDefaultCfg;
	}

	public String getLastPackTime()
	{
		return lastPackTime;
	}

	public void setLastPackTime(String lastPackTime)
	{
		this.lastPackTime = lastPackTime;
	}

	public String getLastPackVerb()
	{
		return lastPackVerb;
	}

	public void setLastPackVerb(String lastPackVerb)
	{
		this.lastPackVerb = lastPackVerb;
	}

	public String getPackDesc()
	{
		return packDesc;
	}

	public void setPackDesc(String packDesc)
	{
		this.packDesc = packDesc;
	}

	public String getPackDir()
	{
		return packDir;
	}

	public void setPackDir(String packDir)
	{
		this.packDir = packDir;
	}

	public String getPackFiles()
	{
		return packFiles;
	}

	public void setPackFiles(String packFiles)
	{
		this.packFiles = packFiles;
	}

	public String getPackOtherRes()
	{
		return packOtherRes;
	}

	public void setPackOtherRes(String packOtherRes)
	{
		this.packOtherRes = packOtherRes;
	}

	public String getPackState()
	{
		return packState;
	}

	public void setPackState(String packState)
	{
		this.packState = packState;
	}

	public String getPackTime()
	{
		return packTime;
	}

	public void setPackTime(String packTime)
	{
		this.packTime = packTime;
	}

	public String getPackUser()
	{
		return packUser;
	}

	public void setPackUser(String packUser)
	{
		this.packUser = packUser;
	}

	public String getPackVerb()
	{
		return packVerb;
	}

	public void setPackVerb(String packVerb)
	{
		this.packVerb = packVerb;
	}

	public String getRootDir()
	{
		return rootDir;
	}

	public void setRootDir(String rootDir)
	{
		this.rootDir = rootDir;
	}

	public String getUnid()
	{
		return unid;
	}

	public void setUnid(String unid)
	{
		this.unid = unid;
	}

	public String getUnpackFiles()
	{
		return unpackFiles;
	}

	public void setUnpackFiles(String unpackFiles)
	{
		this.unpackFiles = unpackFiles;
	}

	public String getUnpackRes()
	{
		return unpackRes;
	}

	public void setUnpackRes(String unpackRes)
	{
		this.unpackRes = unpackRes;
	}

	public String getUpdateAftLogic()
	{
		return updateAftLogic;
	}

	public void setUpdateAftLogic(String updateAftLogic)
	{
		this.updateAftLogic = updateAftLogic;
	}

	public String getUpdateAftSql()
	{
		return updateAftSql;
	}

	public void setUpdateAftSql(String updateAftSql)
	{
		this.updateAftSql = updateAftSql;
	}

	public String getUpdateBefLogic()
	{
		return updateBefLogic;
	}

	public void setUpdateBefLogic(String updateBefLogic)
	{
		this.updateBefLogic = updateBefLogic;
	}

	public String getUpdateBefSql()
	{
		return updateBefSql;
	}

	public void setUpdateBefSql(String updateBefSql)
	{
		this.updateBefSql = updateBefSql;
	}

}
