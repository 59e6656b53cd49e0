/*
 * Reads and saves resource-pack configurations through the inherited JdbcTemplate and builds the
 * pack archive on disk. Each query method brackets its work with initJdbcTemplate and
 * recycleJdbcTemplate, and turns the result array into a PackResource or null. saveOrDoPack first
 * runs doFileAct, which creates a folder named after the pack time and version, exports change
 * records, copies files and jars, writes packConfig.json and zips the folder. It then saves the
 * default configuration row when asked and inserts or updates the pack row itself, in one
 * transaction.
 */
package com.pelnetro.ucap.packres;

import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.Zip;
import com.pelnetro.ucap.version.util.PackResourceUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class PackResourceManager extends ABaseManager
{

	public PackResourceManager(JdbcTemplate jt)
	{
		this.jt = jt;
	}

	public PackResourceManager()
	{
	}

	/**
	 * Returns null for an empty unid, no matching row, or a SQLException, which is printed rather
	 * than thrown.
	 */
	public PackResource getPackResourceByUnid(String unid)
	{
		if (StringUtils.isEmpty(unid))
			return null;

		// Single quotes in unid are doubled so the value stays one SQL literal: a'b becomes
		// 'a''b'.
		String sql = new StringBuilder(" SELECT * FROM ").append(PackResource.TABLE_NAME)
				.append(" WHERE ").append(PackResource.PK_NAME).append(" ='").append(unid.replace("'", "''")).append("'")
				.toString();
		try
		{
			this.initJdbcTemplate();
			String[][] res = jt.queryForArray(sql);
			return translateArrayToPackResource(res);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			recycleJdbcTemplate();
		}
		return null;
	}

	/* 
	 *@Description返回默认的资源配置<br/>
	 *@return PackResource 配置信息
	 */
	public PackResource getDefault()
	{
		// Matches rows whose flag is '1'; if several match, only the first data row is turned into
		// a bean.
		String sql = new StringBuilder(" SELECT * FROM ").append(PackResource.TABLE_NAME).append(" WHERE ")
				.append("pres_is_default_cfg").append("='1' ").toString();
		try
		{
			this.initJdbcTemplate();
			String[][] res = jt.queryForArray(sql);
			return translateArrayToPackResource(res);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			recycleJdbcTemplate();
		}
		return null;
	}

	/* 
	 *@Description返回最后打包的文件方案<br/>
	 *@return PackResource 配置信息
	 */
	public PackResource getLastPackResource()
	{

		// Only rows with an empty or null default flag count, newest pack_time first, so default
		// configuration rows never come back here.
		String sql = new StringBuilder(" SELECT * FROM ").append(PackResource.TABLE_NAME).append(" WHERE ")
				.append("pres_is_default_cfg").append(" ='' OR pres_is_default_cfg is null ")
				.append("ORDER BY ").append("pres_pack_time").append(" DESC ").toString();
		try
		{
			this.initJdbcTemplate();
			Dialect dialect = DialectFactory.getDialect(jt.getDbType());
			// The dialect for the template's database type rewrites the query for paging;
			// translateArrayToPackResource reads only the first data row in any case.
			sql = dialect.getLimitString(sql, 1, 1);
			String[][] res = jt.queryForArray(sql);
			return translateArrayToPackResource(res);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			recycleJdbcTemplate();
		}
		return null;
	}

	/* 
	 *@Description执行打包或者提交到表中<br/>
	 *@param jsonObj 包含需要保存的信息
	 *@param appUnid 应用unid
	 *@param rootDir 查找资源的默认根目录
	 *@return String 错误信息
	 */
	public String saveOrDoPack(JSONObject jsonObj, String unid, String appUnid, String rootDir)
	{
		String error = "";
		PackResource packRes = (PackResource) JSONObject.toBean(jsonObj, PackResource.class);
		// 判断是否需要执行打包操作
		error = doFileAct(packRes, appUnid, rootDir);
		// doFileAct returns the zip path on success. A message therefore counts as an error when
		// it lacks .zip or starts with the zip-failure prefix, because that failure text also
		// contains a .zip name.
		if (StringUtils.isNotEmpty(error) && (error.indexOf(".zip") < 0 || error.startsWith("不能压缩文件夹")))
			// 有错误信息，直接返回
			return error;

		List<String> blobList = new ArrayList<String>();
		String sql = "";

		// The default configuration row is written only when isDefaultCfg is "1", and it is
		// written before the pack row.
		if ("1".equals(jsonObj.getString("isDefaultCfg")))
		{
			sql = getDefaultSql(jsonObj, unid, blobList);
		}

		try
		{
			this.initJdbcTemplate();
			// Autocommit is off so the default-row and pack-row updates commit together at the end
			// or roll back together.
			jt.setAutoCommit(false);

			if (StringUtils.isNotEmpty(sql))
			{
				jt.prepareStatement(sql);
				BeanManager.setBlob(jt, blobList);
				jt.executeUpdate();
				// A fresh list keeps the first statement's blob values from being bound to the
				// second statement.
				blobList = new ArrayList<String>();
			}

			// getActSql may query through getPackResourceByUnid, which recycles the template. The
			// template is therefore initialized again, and autocommit turned off again, before the
			// second statement.
			sql = getActSql(jsonObj, unid, blobList);

			this.initJdbcTemplate();
			jt.setAutoCommit(false);

			jt.prepareStatement(sql);
			// 设置大字段字段对应值
			BeanManager.setBlob(jt, blobList);
			jt.executeUpdate();
			jt.commit();
		}
		catch (SQLException e)
		{
			jt.rollback();
			e.printStackTrace();
			error = new StringBuilder("保存打包信息失败：").append(e.getMessage()).toString();
		}
		finally
		{
			recycleJdbcTemplate();
		}

		// On success this still holds doFileAct's result, so callers get the zip file path rather
		// than an empty string.
		return error;
	}

	/* 
	 *@Description根据需要处理打包或者其他信息
	 *@param packRes 资源打包信息
	 *@param appUnid 应用
	 *@param rootDir 资源根路径
	 *@return String 返回结果或压缩文件
	 */
	private String doFileAct(PackResource packRes, String appUnid, String rootDir)
	{
		boolean updateFlag = false;
		String error = "";
		String zipPath = packRes.getPackDir();
		File zipDir = new File(zipPath);
		if (!zipDir.exists())
		{
			zipDir.mkdirs();
		}
		// This builds the folder and zip name: colons in packTime become dashes, followed by _ and
		// the version, so packTime 10:30 with version v2 gives 10-30_v2.
		String timeVersion = new StringBuilder(packRes.getPackTime().replace(":", "-")).append("_")
				.append(packRes.getPackVerb()).toString();
		String applyRootDir = new StringBuilder(zipPath).append(File.separator).append(timeVersion)
				.toString();
		File applyDir = new File(applyRootDir);
		if (!applyDir.exists())
		{
			applyDir.mkdirs();
		}
		//创建配置日志对象
		ConfigLogManager clm = new ConfigLogManager();
		String content = null;
		String beginTime = packRes.getLastPackTime();
		//获取变更库相应的时间段数据
		String endTime = packRes.getPackTime();
		try
		{
			// Change records between the last pack time and this pack time are exported to
			// record.json in the folder, with null content; the returned flag seeds updateFlag.
			updateFlag = clm.export(content, beginTime, endTime, appUnid,
					new StringBuilder(applyRootDir).append(File.separator).append("record.json")
							.toString());
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return new StringBuilder("导出变更记录失败：").append(e.getMessage()).toString();
		}
		if (StringUtils.isNotEmpty(packRes.getPackFiles()))
		{
			PackResourceUtil pu = new PackResourceUtil();
			//拷贝普通文件到指定目录
			error = pu.copyFile(packRes.getPackFiles(), rootDir, applyRootDir);
			if (StringUtils.isNotEmpty(error))
				return error;
			//拷贝jar文件到指定目录
			error = pu.copyJarFile(packRes.getPackFiles(), rootDir, applyRootDir);
			if (StringUtils.isNotEmpty(error))
				return error;
			updateFlag = true;
		}
		// Nothing is packed when no change was exported, no files were listed, and all four before
		// and after logic and SQL fields are empty.
		if (!updateFlag && StringUtils.isEmpty(packRes.getUpdateAftLogic())
				&& StringUtils.isEmpty(packRes.getUpdateAftSql())
				&& StringUtils.isEmpty(packRes.getUpdateBefLogic())
				&& StringUtils.isEmpty(packRes.getUpdateBefSql()))
		{
			error = "没有找到要更新的资源，无需打包！";
			return error;
		}

		PackResource lastPres = getLastPackResource();
		if (lastPres != null)
		{
			// 修改对应的版本信息
			String oldVersion = new StringBuilder(lastPres.getPackTime().replace(":", "-")).append("_")
					.append(lastPres.getPackVerb()).toString();
			
			// The unid becomes the hash of the previous pack's time_version name. This change
			// reaches only what is written into packConfig.json, because saveOrDoPack rebuilds its
			// beans from the JSON.
			String hashBase = StringUtil.hashBase64(oldVersion);
			
			packRes.setUnid(hashBase);
		}

		// 保存json对象到文件中
		JsonUtil.writeJsonToFile(new StringBuilder(applyRootDir).append(File.separator)
				.append("packConfig.json").toString(), JSONObject.fromObject(packRes).toString(), "");
		String zipFileName = new StringBuilder(zipPath).append(File.separator).append(timeVersion)
				.append(".zip").toString();
		File zipFile = new File(zipFileName);
		
		File applyRootDirFile = new File(applyRootDir);
		List<File> fileList = new ArrayList<File>();
		// The folder itself is the only list entry passed to Zip, and the archive goes beside it
		// in the pack directory as time_version.zip.
		fileList.add(applyRootDirFile);
		try
		{
			Zip zip = new Zip();
			zip.zip(fileList, zipFile);
			return zipFileName;
		}
		catch (IOException e)
		{
			error = new StringBuilder("不能压缩文件夹").append(zipFileName).toString();
			e.printStackTrace();
			return error;
		}
	}

	/**
	 * 提取执行的sql语句,并支持大字段
	 * 
	 * @param jsonObj
	 *            页面的属性值
	 * @param unid
	 *            打包资源列表的unid
	 * @param blobList
	 *            大字段对应值
	 * @return sql语句
	 */
	private String getActSql(JSONObject jsonObj, String unid, List<String> blobList)
	{
		String sql = "";
		PackResource packRes = (PackResource) JSONObject.toBean(jsonObj, PackResource.class);
		// The pack row always gets an empty default flag and state "01", which is what lets
		// getLastPackResource find it later.
		packRes.setIsDefaultCfg("");
		packRes.setPackState("01");
		jsonObj = JsonUtil.objectToJSON(packRes);
		
		// An empty unid inserts a row under a newly generated unid; otherwise the stored row is
		// merged with the submitted values and updated.
		if (StringUtils.isEmpty(unid))
		{
			// 数据库插入操作
			UNIDGenerate ug = new UNIDGenerate();
			packRes.setUnid(ug.getUnid());
			JSONObject newJson = JSONObject.fromObject(packRes);
			sql = BeanManager.getInsertSql(newJson, PackResource.FIELD_PREFIX, PackResource.TABLE_NAME,
					"", PackResource.BLOB_NAME, blobList);
		}
		else
		{
			PackResource oldPackRes = getPackResourceByUnid(unid);
			// unid is dropped from the submitted values, and the update is keyed by the unid
			// parameter instead.
			jsonObj.remove("unid");
			// 数据库更新操作
			JSONObject newJson = JsonUtil.getCombineJson(jsonObj, oldPackRes);
			sql = BeanManager.getUpdateSql(newJson, PackResource.FIELD_PREFIX, PackResource.TABLE_NAME,
					PackResource.PK_NAME, unid, "", PackResource.BLOB_NAME, blobList);
		}
		return sql;
	}

	/*
	 *@Description生成保存默认配置的sql语句<br/>
	 *@param jsonObj 提交的属性信息
	 *@param unid 主键标识
	 *@param blobList 大字段类型
	 *@return String sql信息
	 */
	private String getDefaultSql(JSONObject jsonObj, String unid, List<String> blobList)
	{
		PackResource packRes = (PackResource) JSONObject.toBean(jsonObj, PackResource.class);
		jsonObj = JsonUtil.objectToJSON(packRes);
		PackResource defaultRes = getDefault();
		String sql = "";
		// With no default row yet, one is inserted under a new unid. Otherwise the existing
		// default row is updated under its own unid, whatever unid was submitted.
		if (defaultRes == null)
		{
			// 数据库插入操作
			String oldUnid = packRes.getUnid();
			UNIDGenerate ug = new UNIDGenerate();
			packRes.setUnid(ug.getUnid());
			JSONObject newJson = JSONObject.fromObject(packRes);
			sql = BeanManager.getInsertSql(newJson, PackResource.FIELD_PREFIX, PackResource.TABLE_NAME,
					"", PackResource.BLOB_NAME, blobList);
			packRes.setUnid(oldUnid);
		}
		else
		{
			jsonObj.remove("unid");
			// 数据库更新操作
			JSONObject newJson = JsonUtil.getCombineJson(jsonObj, defaultRes);
			sql = BeanManager.getUpdateSql(newJson, PackResource.FIELD_PREFIX, PackResource.TABLE_NAME,
					PackResource.PK_NAME, defaultRes.getUnid(), "", PackResource.BLOB_NAME, blobList);
		}
		return sql;
	}

	/**
	 * 取出第一行中的字段，按照固定命名规则取得对应的字段值
	 */
	private PackResource translateArrayToPackResource(String[][] res)
	{
		// res[0] is the header of column names and res[1] is the first data row. Fewer than two
		// rows means no data and gives null, and any later rows are ignored.
		if (res == null || res.length < 2)
			return null;
		PackResource packRes = new PackResource();
		// Each column is found by an exact, case-sensitive name match in the header. A name
		// missing from the header gives index -1, and the array access then throws
		// ArrayIndexOutOfBoundsException.
		packRes.setAppyOrgs(res[1][ArrayUtils.indexOf(res[0], "pres_appy_orgs")]);
		packRes.setIsDefaultCfg(res[1][ArrayUtils.indexOf(res[0], "pres_is_default_cfg")]);
		packRes.setLastPackTime(res[1][ArrayUtils.indexOf(res[0], "pres_last_pack_time")]);
		packRes.setLastPackVerb(res[1][ArrayUtils.indexOf(res[0], "pres_last_pack_verb")]);
		packRes.setPackDesc(res[1][ArrayUtils.indexOf(res[0], "pres_pack_desc")]);
		packRes.setPackDir(res[1][ArrayUtils.indexOf(res[0], "pres_pack_dir")]);
		packRes.setPackFiles(res[1][ArrayUtils.indexOf(res[0], "pres_pack_files")]);
		packRes.setPackOtherRes(res[1][ArrayUtils.indexOf(res[0], "pres_pack_other_res")]);
		packRes.setPackState(res[1][ArrayUtils.indexOf(res[0], "pres_pack_state")]);
		packRes.setPackTime(res[1][ArrayUtils.indexOf(res[0], "pres_pack_time")]);
		packRes.setPackUser(res[1][ArrayUtils.indexOf(res[0], "pres_pack_user")]);
		packRes.setPackVerb(res[1][ArrayUtils.indexOf(res[0], "pres_pack_verb")]);
		packRes.setRootDir(res[1][ArrayUtils.indexOf(res[0], "pres_root_dir")]);
		packRes.setUnid(res[1][ArrayUtils.indexOf(res[0], "pres_unid")]);
		packRes.setUnpackFiles(res[1][ArrayUtils.indexOf(res[0], "pres_unpack_files")]);
		packRes.setUnpackRes(res[1][ArrayUtils.indexOf(res[0], "pres_unpack_res")]);
		packRes.setUpdateAftLogic(res[1][ArrayUtils.indexOf(res[0], "pres_update_aft_logic")]);
		packRes.setUpdateAftSql(res[1][ArrayUtils.indexOf(res[0], "pres_update_aft_sql")]);
		packRes.setUpdateBefLogic(res[1][ArrayUtils.indexOf(res[0], "pres_update_bef_logic")]);
		packRes.setUpdateBefSql(res[1][ArrayUtils.indexOf(res[0], "pres_update_bef_sql")]);
		return packRes;
	}
}
