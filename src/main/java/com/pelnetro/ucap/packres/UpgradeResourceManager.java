/*
 * Checks and applies upgrade packages to the running application and records each successful one
 * in the upgrade table. getCfgUpgradeInfo unzips a package, reads its packConfig.json and checks
 * it against the newest successful record from getLastUpgradeRes. It returns either an error
 * message or the JSON text. execRenew then backs up and replaces files, runs the before-SQL and
 * before-logic, imports the record file for the current database type, inserts a record with state
 * "01", and finally runs the after-SQL, after-logic and jar copy. Each query step opens and
 * releases the inherited jt through initJdbcTemplate and recycleJdbcTemplate.
 */
package com.pelnetro.ucap.packres;

import com.pelnetro.ucap.appInterface.AppimplException;
import com.pelnetro.ucap.appInterface.IResourceVersion;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.util.Zip;
import com.pelnetro.ucap.version.bean.UpgradeResource;
import com.pelnetro.ucap.version.util.PackResourceUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class UpgradeResourceManager extends ABaseManager {
	
	//最近一次查询最新更新信息是否出错
	private boolean lastQueryFailed = false;
	
	public UpgradeResourceManager(JdbcTemplate jt) {
		this.jt = jt;
	}
	
	public UpgradeResourceManager(){
		
	}
	/**
	 * Returns null for an empty unid, when no row matches, and after an SQLException, which is
	 * only printed; the template is released on every path.
	 */
	public UpgradeResource getUpgradeResourceByUnid(String unid){
		if(StringUtils.isEmpty(unid)){
			return null;
		}
		
		//转义单引号，防止SQL注入
		String sql = new StringBuilder(" SELECT * FROM ").append(UpgradeResource.TABLE_NAME)
					 .append(" WHERE ").append(UpgradeResource.PK_NAME)
					 .append(" ='").append(unid.replace("'", "''")).append("'").toString();
		try {
			this.initJdbcTemplate();
			String[][] res = this.jt.queryForArray(sql);
			return translateArrayToUpgradeResource(res);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.recycleJdbcTemplate();
		}
		
		return null;
	}
	
	/**
	 * 获取配置升级信息
	 * 
	 * @param fileName 
	 * 			上传更新的文件全名(zip 文件)
	 * @param zipPath 
	 * 			解压存放的路径
	 * @return
	 */
	public String getCfgUpgradeInfo(String fileName, String zipPath)  {
		try {
			File zipFile = new File(fileName);
			Zip zip = new Zip();
			zip.unZip(zipFile, zipPath);
		} catch (IOException e) {
			e.printStackTrace();
			return new StringBuilder("无法正确把更新包文件:").append(fileName)
				   .append("解压到").append(zipPath).append("，请确认路径是否正确！").toString();
		}
		
		// For fileName "/up/Pack_3.ZIP" and zipPath "/data", relName is "Pack_3.ZIP" and
		// upgradePath becomes "/data" + separator + "pack_3", the folder the archive is expected
		// to unpack into.
		String relName = StringUtils.substringAfterLast(fileName, "/");
		String upgradePath = new StringBuilder(String.valueOf(zipPath)).append(File.separator)
				 			 .append(relName.toLowerCase().replace(".zip", "")).toString();
		
		String cfgFile = new StringBuilder(upgradePath).append(File.separator)
						 .append("packConfig.json").toString();
		ConfigLogManager clm = new ConfigLogManager();
		String str = clm.ReadFile(cfgFile);
		
		// The JSON text is kept in str as well as mapped to a bean, because on success the text
		// itself is what this method returns.
		PackResource packRes = (PackResource)JSONObject.toBean(JSONObject.fromObject(str), PackResource.class);
		
		if(StringUtils.isEmpty(packRes.getPackVerb())){
			return "更新包的格式不对，请与系统平台接口人员联系！";
		}
		
		// A packVerb that is not numeric throws NumberFormatException out of this method rather
		// than returning a message.
		int verb = Integer.parseInt(packRes.getPackVerb());
		
		// A null result alone cannot tell "no record yet" from a failed query, so the
		// lastQueryFailed field set inside getLastUpgradeRes must be read right after this call.
		UpgradeResource ur = getLastUpgradeRes();
		if(lastQueryFailed){
			return "查询本应用系统更新记录时出错，请稍后重试！";
		}
		if(verb != 1){
			if(ur == null){
				return new StringBuilder("本应用系统从未更新过，请从第一个版本开始进行更新操作，当前要更新的版本号是：")
					   .append(verb).toString();
			}
			String key = packRes.getUnid();
			// A later version must carry as its unid the hash of the last applied package: pack
			// time P and version 2 give the text P with colons turned into dashes, then "_2", and
			// that text's hashBase64 value must equal packRes.getUnid().
			String timeVersion = new StringBuilder(ur.getPackTime().replace(":", "-")).append("_")
								 .append(ur.getPackVerb()).toString(); 
			String curKey = StringUtil.hashBase64(timeVersion);
			
			if(!key.equals(curKey)){
				return new StringBuilder("当前要更新包的版本号是：").append(verb)
					   .append("，而本应用系统最新版本号是：").append(ur.getPackVerb()).append("，请先更新之前版本包！").toString();
			}
		}else{
			// Version 1 has no predecessor and is refused only when both its version and its pack
			// time equal the newest record's.
			if(ur != null && packRes.getPackVerb().equals(ur.getPackVerb())
				&& packRes.getPackTime().equals(ur.getPackTime())){
				return "当前要更新包，已经在本应用系统更新过了，无需再更新！";
			}
		}
		
		// On success the config JSON is returned in the same String as the error messages above.
		return str;
	}

   /**
	* 执行更新包
	* 
	* @param jsonParm 更新的原生态资源信息(来自于执行解压缩后之后解析 packconfig.json 原生态资源信息)
	* @param packPath 更新包路径
	* @param request   
	* @return  执行更新成功，返回空字符串,否则返回失败的原因
	*/
	public String execRenew(JSONObject jsonParm, String packPath, UcapRequest request) {
		JSONObject jsonObj = JSONObject.fromObject(jsonParm);
		
		UpgradeResource ur = (UpgradeResource)JSONObject.toBean(jsonObj, UpgradeResource.class);
		
		String fileListNames = ur.getUpdateFiles();
		
		// The app path gets platform separators and a trailing separator, so file names from the
		// list can be appended directly.
		String applyRootDir = EnvironmentUtil.getInstance().getAppPath().replace("/", File.separator);
		applyRootDir += File.separator;
		
		packPath += File.separator;
		// Backups go into a "back" folder inside the package folder, which is the source used for
		// every restore below.
		String backPath = new StringBuilder(packPath).append("back").append(File.separator).toString();
		
		//是否含有替换文件
		boolean haveFile = false;
		
		PackResourceUtil pu =  new PackResourceUtil();
		
		// Originals are copied to the backup folder before anything is overwritten, so later
		// failures can copy them back. Jars are only backed up here; the new jars are copied at
		// the very end.
		if(StringUtils.isNotEmpty(fileListNames)){
			File backFile = new File(backPath);
			if(!backFile.exists()){
				backFile.mkdirs();
			}
			//备份原有的资源文件
			String error = pu.copyFile(fileListNames,applyRootDir,backPath);
			if(StringUtils.isNotEmpty(error)){
				return error;
			}
			error = pu.copyJarFile(fileListNames,applyRootDir,backPath);
			if(StringUtils.isNotEmpty(error)){
				return error;
			}
			haveFile = true;
			//替换新的文件
			error = pu.copyFile(fileListNames, packPath, applyRootDir);
			if(StringUtils.isNotEmpty(error)){
				return error;
			}
		}
		
		//执行更新前的SQL
		boolean isRenewFile = false;
		// A failing before-SQL is rolled back, and any replaced files are restored before
		// returning.
		if(StringUtils.isNotEmpty(ur.getUpdateBefSql())){
			try {
				this.initJdbcTemplate();
				jt.execute(ur.getUpdateBefSql());
			} catch (SQLException e) {
				jt.rollback();
				isRenewFile = true;
				e.printStackTrace();
			}finally{
				this.recycleJdbcTemplate();
			}
			if(isRenewFile){
				// The restore's own error result is not checked; the method returns the SQL
				// message either way.
				if(haveFile){
					//如果出错则从备份文件中恢复
					pu.copyFile(fileListNames,backPath,applyRootDir);
				}
				return "执行更新前的SQL操作出错!";
			}
		}
		
		//执行更新前的逻辑
		if(StringUtils.isNotEmpty(ur.getUpdateBefLogic())){
			// The before-logic runs after the files are replaced, so the class it names can
			// already be a new one from the package.
			boolean succ = doAction(ur.getUpdateBefLogic(), request);
			if(!succ){
				isRenewFile = true;
				if(haveFile){
					//如果出错则从备份文件中恢复
					pu.copyFile(fileListNames,backPath,applyRootDir);
				}
				return "执行更新前的逻辑出错!";
			}
		}
		
		// packPath already ends with a separator here, which getRecordJson relies on when it
		// appends the file name.
		String recordJson = getRecordJson(packPath);
		
		//不支持的数据库类型没有对应的记录文件
		if(recordJson != null && new File(recordJson).isFile()){
			//导入record 表记录
			ConfigLogManager cm = new ConfigLogManager();
			try {
				// The record import is tied to the punid of the session's current app.
				Session session = request.getSession();
				String appUnid=session.getApp().getPunid();
				cm.impAndExecute(recordJson,appUnid);
			} catch (SQLException e) {
				e.printStackTrace();
				if(haveFile){
					//如果出错则从备份文件中恢复
					pu.copyFile(fileListNames, backPath, applyRootDir);
				}
				isRenewFile = true;
				return "进行记录更新时出错!";
			}
		}
		
		//根据情况 判断是否新增更新记录
		if(StringUtils.isEmpty(ur.getUnid())){
			// A record is inserted only when the package carries no unid. Its state "01" is
			// exactly what getLastUpgradeRes filters on, so this row becomes the base for the next
			// package's key check.
			UNIDGenerate ug = new UNIDGenerate();
			ur.setUnid(ug.getUnid());
			ur.setUpdateTime(DateTime.getNowDateTime());
			ur.setUpdateState("01");
			ur.setUpdateLog("更新成功！");
			
			JSONObject newJson = JSONObject.fromObject(ur);
			List<String> blobList = new ArrayList<String>();
			String sql = BeanManager.getInsertSql(newJson, UpgradeResource.FIELD_PREFIX, 
				 		 UpgradeResource.TABLE_NAME, "", UpgradeResource.BLOB_NAME, blobList);
			try {
				this.initJdbcTemplate();
				// Auto-commit is turned off so the insert and its blob values are committed
				// together, or rolled back together on error.
				jt.setAutoCommit(false);
				jt.prepareStatement(sql);
				BeanManager.setBlob(jt, blobList);
				jt.executeUpdate();
				jt.commit();
			} catch (SQLException e) {	
				jt.rollback();
				e.printStackTrace();
				if(haveFile){
					//如果出错则从备份文件中恢复
					pu.copyFile(fileListNames,backPath,applyRootDir);
				}
				return "保存更新记录时出错！";
			}finally{
				this.recycleJdbcTemplate();
			}
		}
		
		//执行成功后的更新SQL
		if(StringUtils.isNotEmpty(ur.getUpdateAftSql())){
			// From here on the upgrade record is saved, so later failures no longer restore files
			// and report the update as done.
			try {
				this.initJdbcTemplate();
				jt.execute(ur.getUpdateAftSql());
			} catch (SQLException e) {
				jt.rollback();
				isRenewFile = true;
				e.printStackTrace();
			}finally{
				this.recycleJdbcTemplate();
			}
			if(isRenewFile){
				return "更新成功，但在执行更新后的SQL操作出错!";
			}
		}
		//执行成功后的逻辑
		if(StringUtils.isNotEmpty(ur.getUpdateAftLogic())){
			boolean succ = doAction(ur.getUpdateAftLogic(),request);
			if(!succ){
				return "更新成功，但在执行更新后的逻辑出错!";
			}
		}
		
		// The jar copy is compared with "", so any result other than an empty string, null
		// included, returns the manual-jar message.
		if(!"".equals(pu.copyJarFile(fileListNames, packPath, applyRootDir))){
			return "更新成功,但在执行jar更新时出错,请手工更新所有jar";
		}
		return "";
	}

    /**
	 * @param resourceVersionStr 
	 * 			要执行的 IResourceVersion 实现类的全名
	 * @param request   
	 * @return  执行 成功，返回 true,否则返回 false
	 */
	private boolean doAction(
			String resourceVersionStr, UcapRequest request){
		// Loads the named class by its full name through its no-argument constructor. An
		// AppimplException from execute, or any of the three reflection errors, prints the trace
		// and yields false.
		try {
			IResourceVersion rv = (IResourceVersion)Class
								  .forName(resourceVersionStr).newInstance();
			rv.execute(request);
		} catch (AppimplException e) {
			e.printStackTrace();
			return false;
		} catch (InstantiationException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return false;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return false;			
		}
		return true;
	}
	
	/**
	 * 获取最新更新的信息
	 * @return
	 */
	private UpgradeResource getLastUpgradeRes(){
		// Only successful rows (state "01") are read, newest pack time first, so the first row is
		// the latest applied package.
		String sql = new StringBuilder(" SELECT * FROM ").append(UpgradeResource.TABLE_NAME)
	 				 .append(" WHERE ures_update_state='01' ORDER BY ures_pack_time DESC ").toString();
	 	
		try {
			this.initJdbcTemplate();
			// The flag is reset on every call, so it always describes only the most recent query.
			lastQueryFailed = false;
			Dialect dialect = DialectFactory.getDialect(jt.getDbType());
			// Offset 1 with limit 1 asks the dialect for the first row only; the KingbaseES
			// dialect, for example, appends " limit 1 offset 0".
			sql = dialect.getLimitString(sql, 1, 1);
			
			String[][] res = this.jt.queryForArray(sql);
			return translateArrayToUpgradeResource(res);
		} catch (SQLException e) {
			lastQueryFailed = true;
			e.printStackTrace();
		} finally {
			this.recycleJdbcTemplate();
		}
		
		return null;
	}
	
	/**
	 * 将二维数组信息转换为UpgradeResource实体
	 * @param res
	 * @return
	 */
	private UpgradeResource translateArrayToUpgradeResource(String[][] res){
		// Row 0 holds the column names and row 1 the first data row, so fewer than two rows means
		// there is no data.
		if(res == null || res.length < 2){
			return null;
		}
		
		UpgradeResource upgradeRes = new UpgradeResource();
		
		// Each value is looked up by its exact lowercase column name in row 0; a name that is
		// missing gives index -1 and raises ArrayIndexOutOfBoundsException.
		upgradeRes.setPackageDesc(res[1][ArrayUtils.indexOf(res[0], 
								  "ures_package_desc")]);
		upgradeRes.setPackTime(res[1][ArrayUtils.indexOf(res[0], 
							   "ures_pack_time")]);
		upgradeRes.setPackUser(res[1][ArrayUtils.indexOf(res[0], 
				               "ures_pack_user")]);
		upgradeRes.setPackVerb(res[1][ArrayUtils.indexOf(res[0], 
				               "ures_pack_verb")]);
		upgradeRes.setUnid(res[1][ArrayUtils.indexOf(res[0], 
				           "ures_unid")]);
		upgradeRes.setUpdateAftLogic(res[1][ArrayUtils.indexOf(res[0], 
		  					         "ures_update_aft_logic")]);
		upgradeRes.setUpdateAftSql(res[1][ArrayUtils.indexOf(res[0], 
				                   "ures_update_aft_sql")]);
		upgradeRes.setUpdateBefLogic(res[1][ArrayUtils.indexOf(res[0], 
	                                 "ures_update_bef_logic")]);
		upgradeRes.setUpdateBefSql(res[1][ArrayUtils.indexOf(res[0], 
				                   "ures_update_bef_sql")]);
		upgradeRes.setUpdateFiles(res[1][ArrayUtils.indexOf(res[0], 
				                  "ures_update_files")]);
		upgradeRes.setUpdateLog(res[1][ArrayUtils.indexOf(res[0], 
				                "ures_update_log")]);
		upgradeRes.setUpdateState(res[1][ArrayUtils.indexOf(res[0], 
								  "ures_update_state")]);
		upgradeRes.setUpdateTime(res[1][ArrayUtils.indexOf(res[0], 
								 "ures_update_time")]);
		upgradeRes.setUpdateUser(res[1][ArrayUtils.indexOf(res[0], 
								 "ures_update_user")]);
		
		return upgradeRes;
	}

	/**
	 * 获取与当前数据库类型对应的记录文件路径
	 * @param packPath
	 * @return
	 */
	private String getRecordJson(String packPath) {
		// Database type names are compared ignoring case. Any type not listed leaves the result
		// null, and execRenew then skips the record import.
		String recordJson = null;
		this.initJdbcTemplate();
		String dataBaseType = jt.getDbType();
		if(dataBaseType.equalsIgnoreCase("Oracle")){
			recordJson = new StringBuilder(packPath).append("oracle_record.json").toString();
		}else if(dataBaseType.equalsIgnoreCase("Microsoft SQL Server")){
	        recordJson = new StringBuilder(packPath).append("sqlServer_record.json").toString();
		}else if(dataBaseType.equalsIgnoreCase("MySQL")){
			recordJson = new StringBuilder(packPath).append("mySql_record.json").toString();
		}else if(dataBaseType.equalsIgnoreCase("KingbaseES")){
			recordJson = new StringBuilder(packPath).append("kingBase_record.json").toString();
		}else if(dataBaseType.equalsIgnoreCase("GBase")){
			recordJson = new StringBuilder(packPath).append("gBase_record.json").toString();
		} else if(dataBaseType.equalsIgnoreCase("OSCAR")){
			recordJson = new StringBuilder(packPath).append("oscar_record.json").toString();
		}
		this.recycleJdbcTemplate();
		return recordJson;
	}

}
