/*
 * Builds a version package and stores its settings. saveOrDoPack first has doFileAct export the
 * change log between the last and the current pack time, copy the listed files into a time_version
 * folder under the pack directory, write packConfig.json there and zip the folder. Only after the
 * zip succeeds are the pack row, and the default-configuration row when requested, written in one
 * transaction. Every query brackets the shared jt with initJdbcTemplate and recycleJdbcTemplate,
 * and each maps a single row through translateArrayToPackResource. The pack unid written to
 * packConfig.json is a hash of the previous pack's time_version, which
 * UpgradeResourceManager.getCfgUpgradeInfo recomputes to enforce install order.
 */
package com.pelnetro.ucap.version.manager;

import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.version.util.PackResourceUtil;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.Zip;
import com.pelnetro.ucap.version.bean.PackResource;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * PackResourceManager.java
 * 
 * @package com.pelnetro.ucap.version.manager
 * @description 打包管理Manager
 */
public class PackResourceManager extends ABaseManager{
	
	public PackResourceManager(JdbcTemplate jt) {
		this.jt = jt;
	}
	
	public PackResourceManager(){
	}
	
	/**
	 * 根据UNID查打包资源
	 * @param unid
	 * @return
	 */
	public PackResource getPackResourceByUnid(String unid) {
		// An empty or null unid returns null without touching the database.
		if(StringUtils.isEmpty(unid))
			return null;
		// Single quotes are doubled, so a'b is sent as 'a''b' inside the literal.
		String sql = new StringBuilder(" SELECT * FROM ")
						.append(PackResource.TABLE_NAME)
						.append(" WHERE ")
						.append(PackResource.PK_NAME)
						.append(" ='")
						.append(unid.replace("'", "''"))
						.append("'")
						.toString();
		try {
			initJdbcTemplate();
			// Row 0 of the result holds column names and row 1 the first data row; fewer than two
			// rows maps to null.
			String[][] res = jt.queryForArray(sql);
			return translateArrayToPackResource(res);
		} catch (SQLException e) {
			// A query failure reaches the caller as null, the same as "no such row".
			e.printStackTrace();
			return null;
		}finally{
			recycleJdbcTemplate();
		}
		
	}

	/**
	 * 取默认打包配置
	 * @return
	 */
	public PackResource getDefault() {
		// The default configuration is the row flagged '1'; if several match, only the first
		// returned row is mapped.
		String sql = new StringBuilder(" SELECT * FROM ")
						.append(PackResource.TABLE_NAME)
						.append(" WHERE pres_is_default_cfg='1' ")
						.toString();
		try {
			initJdbcTemplate();
			String[][] res = jt.queryForArray(sql);
			return translateArrayToPackResource(res);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}finally{
			recycleJdbcTemplate();
		}
		
	}

	
	/**
	 * 取上一次打包配置信息
	 * @return
	 */
	public PackResource getLastPackResource(){
		// Only non-default rows, whose flag is empty or null, with the newest pack time first.
		String sql = new StringBuilder(" SELECT * FROM ").append(PackResource.TABLE_NAME).append(" WHERE pres_is_default_cfg ='' OR pres_is_default_cfg is null ")
						.append("ORDER BY pres_pack_time DESC ").toString();
		try {
			initJdbcTemplate();
			Dialect dialect = DialectFactory.getDialect(jt.getDbType());
			// getLimitString(sql, 1, 1) narrows the ordered query to its first row, in the syntax
			// of the current database type.
			sql = dialect.getLimitString(sql, 1, 1);
			String[][] res = jt.queryForArray(sql);
			return translateArrayToPackResource(res);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}finally{
			recycleJdbcTemplate();
		}
		
	}
	
	/**
	 * 保存或进行打包操作，成功返回地址错误返回描述
	 * @param jsonObj
	 * @param unid
	 * @param appUnid
	 * @param rootDir
	 */
	public String saveOrDoPack(JSONObject jsonObj,String unid,String appUnid,String rootDir){
		String error = "";
		PackResource packRes =(PackResource)JSONObject.toBean(jsonObj, PackResource.class);
		error = doFileAct(packRes,appUnid,rootDir);
		// doFileAct returns the zip path on success. A result containing .zip counts as success
		// unless it is the compression-failure text, which also embeds the zip name. Any other
		// non-empty text aborts before any database write.
		if(StringUtils.isNotEmpty(error) && (error.indexOf(".zip")<0 || error.startsWith("不能压缩文件夹")))return error;
		String sql = "";
		List<String> blobList = new ArrayList<String>();
		// A request flagged as the default configuration also inserts or updates the single
		// default row, ahead of the pack row and in the same transaction.
		if("1".equals(jsonObj.getString("isDefaultCfg"))){//如果是默认配置，先更新或插入
			sql = this.getDefaultSql(jsonObj,unid,blobList);
		}
		
		try {
			initJdbcTemplate();
			// Auto-commit is off so that the default-row write and the pack-row write commit
			// together at the end, or both roll back.
			jt.setAutoCommit(false);
			if(StringUtils.isNotEmpty(sql)){
				jt.prepareStatement(sql);
				BeanManager.setBlob(jt, blobList);
				jt.executeUpdate();//先执行更新动作
				// getActSql fills blobList again, so a new list keeps the first statement's blob
				// values out of the second statement.
				blobList = new ArrayList<String>();//重置blob列表
			}
			//更新PackReource
			sql = this.getActSql(jsonObj,unid,blobList);
			initJdbcTemplate();
			jt.setAutoCommit(false);
			jt.prepareStatement(sql);
			BeanManager.setBlob(jt, blobList);
			jt.executeUpdate();
			jt.commit();
		} catch (SQLException e) {
			// Rolls back the default-row write as well when the pack-row write fails.
			jt.rollback();
			e.printStackTrace();
			return new StringBuilder("保存打包信息失败：").append(e.getMessage()).toString();
		}finally{
			recycleJdbcTemplate();
		}
		// On success this is still doFileAct's result, which is the zip path.
		return error;
	}
	
	private String doFileAct(PackResource packRes,String appUnid,String rootDir){
		boolean updateFlag = false;//是否有更新
		String error = "";
		String zipPath = packRes.getPackDir();//取zip文件存放地点，例如：c:\\ver\\  
		File zipDir = new File(zipPath);//取目录c:\\ver\\
		if(!zipDir.exists()){
			zipDir.mkdirs();//如果该目录不存在
		}
		// Example: pack time 12:30 and version 5 give the folder name 12-30_5, the folder
		// packDir/12-30_5 and the zip file packDir/12-30_5.zip.
		String timeVersion = new StringBuilder(packRes.getPackTime().replace(":", "-")).append("_").append(packRes.getPackVerb()).toString();
		String applyRootDir = new StringBuilder(zipPath).append(File.separator).append(timeVersion).toString();//根目录取c:\\ver\\时间_版本
		File applyDir = new File(applyRootDir);
		if(!applyDir.exists()){
			applyDir.mkdirs();//时间_版本目录
		}
		ConfigLogManager clm = new ConfigLogManager();
		String content = null;
		String beginTime = packRes.getLastPackTime();//上次版本时间
		String endTime = packRes.getPackTime();//本次版本时间
		//导出log日志
		try{
			// Exports the config log for appUnid between the two pack times into the
			// database-specific record file inside the folder. The boolean it returns marks
			// whether anything changed.
			updateFlag = clm.export(content, beginTime, endTime, appUnid, new UpgradeResourceManager().getRecordJson(new StringBuilder()
					.append(applyRootDir).append(File.separator).toString()));
		}catch(SQLException e){
			e.printStackTrace();
			// A failed export stops packing before any file is copied.
			return new StringBuilder("导出变更记录失败：").append(e.getMessage()).toString();
		}
		//复制文件
		if(StringUtils.isNotEmpty(packRes.getPackFiles())){
			PackResourceUtil pu = new PackResourceUtil();
			error = pu.copyFile(packRes.getPackFiles(), rootDir, applyRootDir);
			if(StringUtils.isNotEmpty(error))
				return error;
			error = pu.copyJarFile(packRes.getPackFiles(), rootDir, applyRootDir);
			if(StringUtils.isNotEmpty(error))
				return error;
			updateFlag =true;
		}
		//检查是否有内容需要更新
		if((updateFlag==false)&&(StringUtils.isEmpty(packRes.getUpdateAftLogic())
			&&StringUtils.isEmpty(packRes.getUpdateAftSql())&&StringUtils.isEmpty(packRes.getUpdateBefLogic())
			&& StringUtils.isEmpty(packRes.getUpdateBefSql()))){
			// Nothing was exported or copied, and no before/after SQL or logic is set. This text
			// contains no .zip, so saveOrDoPack returns it without saving.
			error = "没有找到要更新的资源，无需打包！";
			return error;
		}
		// The unid becomes hashBase64 of the previous pack's time_version; for example, time 11:00
		// and version 4 hash "11-00_4". With no previous pack, the unid from the request is kept.
		// This value goes only into packConfig.json, because getActSql rebuilds its bean from the
		// request JSON.
		PackResource lastPres = getLastPackResource();
		if(lastPres != null){
			//根据上一次打包的时间和版本生成包的UNID
			String oldVersion = new StringBuilder(lastPres.getPackTime().replace(":", "-")).append("_").append(lastPres.getPackVerb()).toString();
			packRes.setUnid(StringUtil.hashBase64(oldVersion));
		}
		// packConfig.json is written inside the folder so that it travels in the zip; the upgrade
		// side reads it from the unpacked folder.
		JsonUtil.writeJsonToFile(new StringBuilder().append(applyRootDir).append(File.separator).append("packConfig.json").toString(), 
				JSONObject.fromObject(packRes).toString(), "");
		String zipFileName = new StringBuilder(zipPath).append(File.separator).append(timeVersion).append(".zip").toString();
		File zipFile = new File(zipFileName);
		File applyRootDirFile = new File(applyRootDir);
		List<File> fileList = new ArrayList<File>();
		fileList.add(applyRootDirFile);
		try{
			Zip zip = new Zip();
			zip.zip(fileList,zipFile);
		} catch (IOException e) {
			error = new StringBuilder("不能压缩文件夹").append(zipFileName).toString();
			e.printStackTrace();
			return error;
		}
		return zipFileName;
	}
	/**
	 * 返回pack的insrt或者update的sql语句
	 * @param jsonObj
	 * @return
	 */
	private String getActSql(JSONObject jsonObj,String unid, List<String> blobList){
		String sql="";
		PackResource packRes =(PackResource)JSONObject.toBean(jsonObj, PackResource.class);
		
		// The stored pack row is always non-default with state 01. A blank unid inserts a new row
		// under a fresh unid; otherwise the request fields are merged over the stored row and that
		// row is updated.
		packRes.setIsDefaultCfg("");
		packRes.setPackState("01");
		jsonObj = JsonUtil.objectToJSON(packRes);
		
		if(StringUtils.isEmpty(unid)){
			UNIDGenerate ug = new UNIDGenerate();
			packRes.setUnid(ug.getUnid());
			JSONObject newJson = JSONObject.fromObject(packRes);
			sql = BeanManager.getInsertSql(newJson, PackResource.FIELD_PREFIX,PackResource.TABLE_NAME,"",PackResource.BLOB_NAME, blobList);
		}else{
			PackResource oldPackRes = this.getPackResourceByUnid(unid);
			// unid is dropped before merging, and the row is addressed by the unid argument
			// instead.
			jsonObj.remove("unid");
			JSONObject newJson = JsonUtil.getCombineJson(jsonObj, oldPackRes);
			sql = BeanManager.getUpdateSql(newJson, PackResource.FIELD_PREFIX,PackResource.TABLE_NAME,
					PackResource.PK_NAME,unid,"",PackResource.BLOB_NAME, blobList);
		}
		return sql;
	}
	
	/**
	 * 返回默认的insrt或者update的sql语句
	 * @param jsonObj
	 * @return
	 */
	private String getDefaultSql(JSONObject jsonObj,String unid, List<String> blobList){
		PackResource packRes =(PackResource)JSONObject.toBean(jsonObj, PackResource.class);		
		jsonObj = JsonUtil.objectToJSON(packRes);
		PackResource defaultRes = this.getDefault();
		String sql="";
		// With no default row yet, a copy is inserted under a fresh unid. Otherwise the existing
		// default row, addressed by its own unid rather than the argument, is updated with the
		// merged fields.
		if(defaultRes==null){
			String oldUnid = packRes.getUnid();
			UNIDGenerate ug = new UNIDGenerate();
			packRes.setUnid(ug.getUnid());
			JSONObject newJson = JSONObject.fromObject(packRes);
			// packRemoveRes is removed from the column set in both branches.
			if(newJson.containsKey("packRemoveRes"))
				newJson.remove("packRemoveRes");
			sql = BeanManager.getInsertSql(newJson, PackResource.FIELD_PREFIX,PackResource.TABLE_NAME,"",PackResource.BLOB_NAME, blobList);
			packRes.setUnid(oldUnid);
		}else{
			jsonObj.remove("unid");
			JSONObject newJson = JsonUtil.getCombineJson(jsonObj, defaultRes);
			if(newJson.containsKey("packRemoveRes"))
				newJson.remove("packRemoveRes");
			sql = BeanManager.getUpdateSql(newJson, PackResource.FIELD_PREFIX,PackResource.TABLE_NAME,
					PackResource.PK_NAME,defaultRes.getUnid(),"",PackResource.BLOB_NAME, blobList);
		}
		return sql;
	}
	
	/**
	 * 将Array数组转换为PackResource对象
	 * @param res
	 * @return
	 */
	private PackResource translateArrayToPackResource(String[][] res)
	{
		// A header row plus at least one data row is required, and only res[1] is mapped. Each
		// column is found by name in res[0]; a missing column gives index -1 and therefore an
		// ArrayIndexOutOfBoundsException.
		if(res!=null && res.length>=2){
			PackResource packRes = new PackResource();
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
		}else{
           return null;
		}		
	}
	
	
}
