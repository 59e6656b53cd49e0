/*
 * Applies packages built by PackResourceManager to the running application. Callers unzip uploads
 * with upZip, upZips or getBatchVersion, then check order through getCfgUpgradeInfo or the
 * enable/missing/disabled map from getBatchVersion. A single package then runs through execRenew;
 * several are combined by findMergeFiles and merge and run through batchExecRenew. Both run paths
 * back up the target files, copy new files, run before-SQL and before-logic, execute the
 * database-specific config log, insert upgrade records, run after-SQL and after-logic, and copy
 * jars last, restoring files from the backup when a later step fails. lastQueryFailed is instance
 * state that getLastUpgradeRes sets and the caller reads right after it.
 */
package com.pelnetro.ucap.version.manager;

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
import com.pelnetro.ucap.version.bean.MergePackResource;
import com.pelnetro.ucap.version.bean.PackResource;
import com.pelnetro.ucap.version.bean.UpgradeResource;
import com.pelnetro.ucap.version.bean.VersionResource;
import com.pelnetro.ucap.version.util.PackResourceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 解析并执行更新包内容
 */
public class UpgradeResourceManager extends ABaseManager {
	
	/**
	 * Separator between entries in a pack's packFiles and packOtherRes strings.
	 */
	private static String split = "<>";
	/**
	 * Written by merge into the unzip folder, and read back by batchExecRenew and
	 * getMergeFileInfo.
	 */
	private static String mergeFileName = "mergeConfig.json"; 

	//最近一次查询最新更新信息是否出错
	private boolean lastQueryFailed = false;

	/**
	 * 日志
	 */
	private final static Log log = LogFactory.getLog(UpgradeResourceManager.class);

	public UpgradeResourceManager(JdbcTemplate jt) {
		this.jt = jt;
	}

	public UpgradeResourceManager() {

	}

	/**
	 * 按主键取得已更新过的更新记录
	 * 
	 * @param unid
	 * @return
	 */
	public UpgradeResource getUpgradeResourceByUnid(String unid) {
		// An empty or null unid returns null without querying.
		if (StringUtils.isEmpty(unid)) {
			return null;
		}
		// Quotes are doubled, as in PackResourceManager, so a'b is sent as 'a''b'.
		String sql = new StringBuilder(" SELECT * FROM ")
				.append(UpgradeResource.TABLE_NAME).append(" WHERE ")
				.append(UpgradeResource.PK_NAME).append(" ='").append(unid.replace("'", "''"))
				.append("'").toString();
		try {
			initJdbcTemplate();
			String[][] res = jt.queryForArray(sql);
			return translateArrayToUpgradeResource(res);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			recycleJdbcTemplate();
		}
	}
	
	
	
	/**
	 * 解压更新包压缩文件 得到packConfig.json配置文件
	 * @param fileName:更新包的文件名
	 * @param zipPath:更新包解压路径
	 * @throws IOException 
	 */
	public void upZip(String fileName, String zipPath) throws IOException {
		// 解压
		File zipFile = new File(fileName);
		Zip zip = new Zip();
		// Extracts into zipPath. An IOException propagates to the caller.
		zip.unZip(zipFile, zipPath);
	}
	
	
	
	/***
	 * 批量解压更新包
	 * @param fileNames 更新包文件全路径
	 * @param zipPath   解压路径
	 * @return 解压出错时返回错误信息，否则返回空串
	 */
	 public String upZips(List<String> fileNames, String zipPath){
		 // A null list returns an empty string. The first failing file stops the loop, and
		 // packages already extracted stay on disk.
		 if (fileNames != null) {

             for(String fileName:fileNames){
                             try {
                                             upZip(fileName, zipPath);
                             } catch (IOException e) {
                                             e.printStackTrace();
                                             return "无法正确把更新包文件:" + fileName + "解压到" + zipPath + "，请确认路径是否正确！";
                             }
             }
     } else {
                     return "";
     }
	return "";
	 }
	 
	 /**
	  * 删除不需要的文件(文件夹)
	  * @param filePath
	  */
	public void deleteFiles(String filePath) {
		// Depth-first, so a directory is emptied before its own delete at the end. A path that
		// does not exist is ignored.
		File file = new File(filePath);
		if(!file.exists()) return;
		
		if(file.isDirectory()){
			String[] childFiles = file.list();
			for(String childFilePath:childFiles){
				deleteFiles(filePath + "/" + childFilePath);
			}
		}
		
		file.delete();  //删除文件或已清空的文件夹
	}
	/**
	 * 	批量删除不需要的文件
	 */
	public void deleteAllFiles(List<String> filePaths) {
		// A null list is a no-op.
		if(filePaths != null) {
			for(String filePath:filePaths) {
				deleteFiles(filePath);
			}
		}
	}
	/**
	 * 解压每个更新包，得到配置文件中内容
	 * 
	 * @param fileName
	 */
	public String getCfgUpgradeInfo(String fileName, String zipPath) {
		// Returns the raw packConfig.json text on success and a message otherwise, so both
		// outcomes arrive as a string.
		try {
			// 解压
			File zipFile = new File(fileName);
			Zip zip = new Zip();
			zip.unZip(zipFile, zipPath);
		} catch (IOException e) {
			e.printStackTrace();
			return "无法正确把更新包文件:" + fileName + "解压到" + zipPath
					+ "，请确认路径是否正确！";
		}
		// The name is cut at the last '/', lowercased and stripped of .zip to find the folder the
		// zip unpacked into. For example, .../12-30_5.ZIP gives 12-30_5.
		String relName = StringUtils.substringAfterLast(fileName, "/");
		String upgradePath = zipPath + File.separator
				+ relName.toLowerCase().replace(".zip", "");

		// 更新配置文件
		String cfgFile = upgradePath + File.separator + "packConfig.json";
		// 解析文件里面的内容
		ConfigLogManager clm = new ConfigLogManager();
		String str = clm.ReadFile(cfgFile);

		PackResource packRes = (PackResource) JSONObject.toBean(
				JSONObject.fromObject(str), PackResource.class);
		// 判断版本号是否有空
		if (StringUtils.isEmpty(packRes.getPackVerb())) {
			return "更新包的格式不对，请与系统平台接口人员联系！";
		}
		// A non-numeric version throws NumberFormatException here, which is not caught.
		int verb = Integer.parseInt(packRes.getPackVerb());
		UpgradeResource ur = getLastUpgradeRes();
		// A null ur means either "never upgraded" or "query failed", so the flag must be read
		// before ur is trusted.
		if (lastQueryFailed) {
			return "查询本应用系统更新记录时出错，请稍后重试！";
		}
		// 版本号为1的时候，不用判断
		if (verb != 1) {
			if (ur == null) {
				return "本应用系统从未更新过，请从第一个版本开始进行更新操作，当前要更新的版本号是："
						+ verb;
			}
			String key = packRes.getUnid();
			String timeVersion = ur.getPackTime().replace(":", "-") + "_"
					+ ur.getPackVerb();
			String curKey = StringUtil.hashBase64(timeVersion);
			if (! key.equals(curKey)) {
				return "当前要更新包的版本号是："
						+ verb
						+ "，而本应用系统最新版本号是："
						+ ur.getPackVerb()
						+ "，请先更新之前版本包！";
			}
		}else{
			//说明是第一个版本，查看以前是否进行过第一个版本更新操作
			if(ur!=null && packRes.getPackVerb().equals(ur.getPackVerb()) && packRes.getPackTime().equals(ur.getPackTime()) ){
				return "当前要更新包，已经在本应用系统更新过了，无需再更新！";
			}
		}
		return str;
	}



	/**
	 * 判断是否要更新，在版本列表中给出标识：可更新、缺失、不可用
	 * 
	 * @param fileName
	 * @param zipPath
	 * @param lastVerb
	 * @return
	 */
	public String getBatchVersion(final String fileName, final String zipPath,
			final String lastVerb){
		// Unzips the given file and every name in zipPath containing both .zip and _, then
		// classifies folder versions above lastVerb and returns the VersionResource as JSON.
		VersionResource vr = new VersionResource();
		// 设置有序结构
		Map<String, String> map = new TreeMap<String, String>(
				new Comparator<String>() {
					// Keys compare as integers in ascending order, so the JSON lists 9 before 10.
					public int compare(String obj1, String obj2) {
						// 升序排序
						if (Integer.parseInt(obj1) > Integer.parseInt(obj2)) {
							return 1;
						} else {
							return -1;
						}

					}
				});
		vr.setVersionInfo(map);
		File file = new File(zipPath);
		// A missing zipPath returns error JSON before any unzip.
		if (!file.exists()) {
			return "{\"errorMessage\":\"无可更新版本号，请上传更新包\"}";

		}
		Zip zip = new Zip();
		try {
			if (StringUtils.isNotEmpty(fileName)) {
				// 解压
				File zipFile = new File(fileName);
				zip.unZip(zipFile, zipPath);
			}
			// 对目录下面所有压缩包进行解压
			for (String name : file.list()) {
				// indexOf > 0 also excludes names that start with .zip or _.
				if ((name.indexOf(".zip") > 0) && (name.indexOf("_") > 0)) {
					File childFile = new File(zipPath + File.separator + name);
					zip.unZip(childFile, zipPath);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			return "{\"errorMessage\":\"解压出错，请确定压缩包无误\"}";
		}

		// 判断获得目录下面所有文件名
		List<Integer> existVersionList = new ArrayList<Integer>(); // 已存在状态
		List<Integer> fullVersionList = new ArrayList<Integer>(); // 完全合法状态
		List<Integer> lostVersionList = null; // 缺失状态
		List<Integer> enableVersionList = null; // 可用状态
		List<Integer> disableVersionList = new ArrayList<Integer>(); // 不可用状态
		for (String name : file.list()) {
			try {
				// Only non-zip entries are read, and the version is the second _ field, so 12-30_7
				// gives 7. Entries whose fields are not numeric are skipped by the empty catch.
				if ((name.indexOf("_") > 0) && (name.indexOf(".zip") < 0)) {
					String[] array = name.split("_");
					if (array.length > 1) {
						String curVersion = name.split("_")[1];
						// 获取新的更新包
						if ((Integer.parseInt(curVersion) - Integer
								.parseInt(lastVerb)) > 0) {
							existVersionList.add(Integer.parseInt(curVersion));
						}
					}
				}
			} catch (Exception ex) {
			}
		}

		// 将版本号从高到低进行排序，好比较
		Collections.sort(existVersionList, new Comparator<Integer>() {
			@Override
			public int compare(Integer pre, Integer suf) {
				return (pre - suf) > 0 ? -1 : 1;
			}
		});

		// 判断是否重复，是否有缺失,从所应该有的版本中减去实际存在的就是缺失的
		if (existVersionList.size() > 0) {
			// Example: lastVerb 3 with folders 7, 6 and 4. The full range 4..7 minus the existing
			// versions leaves 5 missing, so 6 and 7 become disabled and only 4 stays enabled.
			int maxVersion = existVersionList.get(0); // 获取最大版本号
			int minVersion = Integer.parseInt(lastVerb) + 1; // 获取当前的版本号
			for (int i = minVersion; i <= maxVersion; i++) {
				fullVersionList.add(i);
			}
			fullVersionList.removeAll(existVersionList);
			lostVersionList = fullVersionList;
			// 设置不可用状态
			if (lostVersionList.size() > 0) {
				int minV = lostVersionList.get(0);
				// Walks backward so that removing an element does not shift indexes still to be
				// visited.
				for (int index = (existVersionList.size() - 1); index >= 0; index--) {
					if (existVersionList.get(index) > minV) {
						disableVersionList.add(existVersionList.get(index));
						existVersionList.remove(index);
					}
				}
			}

			enableVersionList = existVersionList;

			// 可用版本
			for (int existNum : enableVersionList) {
				vr.addVersionInfo(String.valueOf(existNum), "enable");
			}

			// 缺失版本
			for (int lostNum : lostVersionList) {
				vr.addVersionInfo(String.valueOf(lostNum), "missing");
			}

			// 不可用版本
			for (int disableNum : disableVersionList) {
				vr.addVersionInfo(String.valueOf(disableNum), "disabled");
			}
			// The lost message is set only when nothing remains enabled but some versions were
			// disabled.
			if (enableVersionList.size() == 0 && disableVersionList.size() > 0) {
				vr.setLostMessage("版本缺失，无可用更新包，请上传缺失更新包");
			}
		} else {
			// No folder above lastVerb was found, including when lastVerb itself is not numeric.
			vr.setErrorMessage("无可更新版本号，请上传更新包");
		}
		return JSONObject.fromObject(vr).toString();
	}


	/**
	 * 执行更新操作
	 * 
	 * @param jsonParm
	 * @param packPath
	 * @param request
	 * @return
	 */
	public String execRenew(JSONObject jsonParm, String packPath,
			UcapRequest request) {
		JSONObject jsonObj = JSONObject.fromObject(jsonParm);
		UpgradeResource ur = (UpgradeResource) JSONObject.toBean(jsonObj,
				UpgradeResource.class);
		// 获取文件的名称
		String fileListNames = ur.getUpdateFiles();
		// The application path with '/' turned into the platform separator, plus a trailing
		// separator.
		String applyRootDir = EnvironmentUtil.getInstance().getAppPath()
				.replace("/", File.separator);
		applyRootDir = applyRootDir + File.separator;
		// packPath gets a trailing separator, so backups land in packPath/back/ and getRecordJson
		// can append the file name directly.
		packPath = packPath + File.separator;
		// 文件备份路径的确定
		String backPath = packPath + "back" + File.separator;
		// 为true表示有拷贝成功
		boolean haveFile = false;
		
		// 拷贝文件类
		PackResourceUtil pu = new PackResourceUtil();

		// File steps run only when the package lists files. The current application files are
		// saved into the back folder before anything is overwritten.
		if (StringUtils.isNotEmpty(fileListNames)) {
			// 备份文件
			System.out.println("------开始备份文件------");
			File backFile = new File(backPath);
			if (!backFile.exists()) {
				backFile.mkdirs();
			}
			String error = pu.copyFile(fileListNames, applyRootDir, backPath);

			if (StringUtils.isNotEmpty(error)) {
				return "文件备份失败，请重试！";
			} else {
				System.out.println("------文件备份成功------");
			}
			// 备份jar文件
			System.out.println("------开始备份jar文件------");
			error = pu.copyJarFile(fileListNames, applyRootDir, backPath);
			if (StringUtils.isNotEmpty(error)) {
				return "jar文件备份失败，请重试！";
			}
			System.out.println("------jar文件备份成功------");

			// Set only after both backups succeed; every later restore depends on it.
			haveFile = true;

			// 更新文件
			System.out.println("------开始更新JSP、JavaScript、图片等资源------");
			// Copies the unpacked package files over the application root. On error the backup is
			// copied back.
			error = pu.copyFile(fileListNames, packPath, applyRootDir);
			if (StringUtils.isNotEmpty(error)) {
				if (haveFile) {
					// 存在错误，则数据还原
					pu.copyFile(fileListNames, backPath, applyRootDir);
				}
				return "更新文件出错，已经将文件还原，请检查更新包是否正确。";
			}
			System.out.println("------JSP、JavaScript、图片等资源更新成功！------");
		}
		
		boolean isRenewFile = false;
		// 更新前需要进行SQL操作
		if (StringUtils.isNotEmpty(ur.getUpdateBefSql())) {
			System.out.println("------开始进行更新前sql的操作------");
			try {
				initJdbcTemplate();
				// The whole before-SQL text goes in one execute call. On failure, only non-jar
				// files are restored; jars are not copied until the end, so they are still the
				// originals.
				jt.execute(ur.getUpdateBefSql());
			} catch (SQLException e) {
				jt.rollback();
				isRenewFile = true;
				e.printStackTrace();
			} finally {
				recycleJdbcTemplate();
			}
			if (isRenewFile) {
				// 存在错误，则数据还原
				if (haveFile) {
					pu.copyFile(fileListNames, backPath, applyRootDir);
				}
				return "执行更新前的SQL操作出错!，已经将文件还原，请检查更新前SQL语句是否正确。";
			}
			System.out.println("------执行更新前的SQL操作成功------");
		}
		
		// 更新前需要进行编辑操作，校验器、解析器等
		if (StringUtils.isNotEmpty(ur.getUpdateBefLogic())) {
			System.out.println("------开始进行更新前逻辑的操作------");
			// doAction loads and runs the named class, and a false result restores files and
			// aborts.
			boolean succ = doAction (ur.getUpdateBefLogic(), request);
			if (!succ) {
				isRenewFile = true;
				// 存在错误，则数据还原
				if (haveFile) {
					pu.copyFile(fileListNames, backPath, applyRootDir);
				}
				return "执行更新前的逻辑出错!，已经将文件还原，请检查更新前SQL语句是否正确。";
			}
			System.out.println("------更新前逻辑的操作成功------");
		}
		
		// 得到不同数据库类型的文件
		String recordJson = getRecordJson(packPath);
		// 判断recordJson是文件还是目录
		File recordFile = new File(recordJson);
		// 存在配置日志时执行
		if (recordFile.isFile()) {
			System.out.println("------开始执行配置日志------");
			ConfigLogManager cm = new ConfigLogManager();
			try {
				// The config log is imported under the application unid taken from the session.
				Session session = request.getSession();
				String appUnid = session.getApp().getPunid();
				cm.impAndExecute(recordJson, appUnid);
			} catch (SQLException e) {
				e.printStackTrace();
				if (haveFile) {
					// 存在错误，则数据还原
					pu.copyFile(fileListNames, backPath, applyRootDir);
				}
				isRenewFile = true;
				return "配置日志时出错!，已经将文件还原，请检查配置日志中的SQL语句是否正确。";
			}
			System.out.println("------执行配置日志成功------");
		}

		// 保存更新记录
		if (StringUtils.isEmpty(ur.getUnid())) {
			System.out.println("------开始保存更新记录------");
			UNIDGenerate ug = new UNIDGenerate();
			ur.setUnid(ug.getUnid());
			ur.setUpdateTime(DateTime.getNowDateTime());
			ur.setUpdateState("01");
			ur.setUpdateLog("更新成功！");
			// 将更新信息插入到数据库
			JSONObject newJson = JSONObject.fromObject(ur);
			List<String> blobList = new ArrayList<String>();
			String sql = BeanManager.getInsertSql(newJson,
					UpgradeResource.FIELD_PREFIX, UpgradeResource.TABLE_NAME,
					"", UpgradeResource.BLOB_NAME, blobList);
			try {
				initJdbcTemplate();
				// Auto-commit is off so that the insert commits alone or rolls back.
				jt.setAutoCommit(false);
				jt.prepareStatement(sql);
				BeanManager.setBlob(jt, blobList);
				jt.executeUpdate();
				jt.commit();

			} catch (SQLException e) {
				jt.rollback();
				e.printStackTrace();
				if (haveFile) {
					// 存在错误，则数据还原
					pu.copyFile(fileListNames, backPath, applyRootDir);
				}
				return "保存更新记录时出错！，已经将文件还原，请检查保存更新记录的SQL语句是否正确。";
			} finally {
				recycleJdbcTemplate();
			}
			System.out.println("------更新记录保存成功------");
		}

		// 更新后需要进行SQL操作
		if (StringUtils.isNotEmpty(ur.getUpdateAftSql())) {
			System.out.println("------开始进行更新后的SQL操作------");
			try {
				initJdbcTemplate();
				// The upgrade record is already committed at this point, so a failure here still
				// restores files but leaves the record in place.
				jt.execute(ur.getUpdateAftSql());
			} catch (SQLException e) {
				jt.rollback();
				isRenewFile = true;
				e.printStackTrace();
			} finally {
				recycleJdbcTemplate();
			}
			if (isRenewFile) {
				if (haveFile) {
					// 存在错误，则数据还原
					pu.copyFile(fileListNames, backPath, applyRootDir);
				}
				return "更新成功，但在执行更新后的SQL操作出错!，已经将文件还原，请检查执行更新后的SQL语句是否正确。";
			}
			System.out.println("------更新后的SQL操作成功------");
		}
		
		// 更新后需要进行编辑操作，校验器、解析器等
		if (StringUtils.isNotEmpty(ur.getUpdateAftLogic())) {
			System.out.println("------开始进行更新后的逻辑操作------");
			boolean succ = doAction (ur.getUpdateAftLogic(), request);
			if (!succ) {
				if (haveFile) {
					// 存在错误，则数据还原
					pu.copyFile(fileListNames, backPath, applyRootDir);
				}
				return "更新成功，但在执行更新后的逻辑出错!，已经将文件还原，请检查执行更新后的逻辑是否正确。";
			}
			System.out.println("------更新后的逻辑操作成功------");
		}

		// 更新jar包
		System.out.println("------开始更新jar包...");
		// Jars are copied last, after every database step has passed.
		String error1 = pu.copyJarFile(fileListNames, packPath, applyRootDir);
		if (!"".equals(error1) && haveFile) {
			// 存在错误，则数据还原
			pu.copyFile(fileListNames, backPath, applyRootDir);
			pu.copyJarFile(fileListNames, backPath, applyRootDir);
			return "jar包更新出错!已经将文件还原，请检查更新包中的jar包是否正确。";
		}
		System.out.println("------jar包更新成功!------");
		return "";
	}

	/**
	 * Loads a class by its fully qualified name, creates it with its no-arg constructor and calls
	 * execute(request). Only the four listed exceptions turn into false; others, such as a
	 * ClassCastException, propagate.
	 */
	private boolean doAction(String resourceVersionStr,UcapRequest request) {
		try {
			Class<?> detailClass = Class.forName(resourceVersionStr);
			IResourceVersion rv =  (IResourceVersion) detailClass.newInstance();
			rv.execute(request);
			return true;
		} catch (AppimplException e1) {
			e1.printStackTrace();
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
	}

	/**
	 * @description 查询最近已更新的包
	 * @return
	 */
	private UpgradeResource getLastUpgradeRes() {
		// Only state 01, which both run paths write on success, is considered, ordered by newest
		// pack time.
		String sql = new StringBuilder(" SELECT * FROM ").append(
				UpgradeResource.TABLE_NAME).append(
				" WHERE ures_update_state='01' ORDER BY ures_pack_time DESC ")
				.toString();
		try {
			initJdbcTemplate();
			// Reset before the query so that an earlier failure does not linger; set again on
			// SQLException.
			lastQueryFailed = false;
			Dialect dialect = DialectFactory.getDialect(jt.getDbType());
			sql = dialect.getLimitString(sql, 1, 1);
			String[][] res = jt.queryForArray(sql);
			return translateArrayToUpgradeResource(res);
		} catch (SQLException e) {
			lastQueryFailed = true;
			e.printStackTrace();
			return null;
		} finally {
			recycleJdbcTemplate();
		}

	}

	/**
	 * @param res
	 * @return UpgradeResource
	 */
	private UpgradeResource translateArrayToUpgradeResource(String[][] res) {
		// Same layout as the pack mapper: res[0] holds column names, res[1] is the only row read,
		// and fewer than two rows gives null.
		if (res != null && res.length >= 2) {
			UpgradeResource upgradeRes = new UpgradeResource();
			upgradeRes.setPackageDesc(res[1][ArrayUtils.indexOf(res[0],
					"ures_package_desc")]);
			upgradeRes.setPackTime(res[1][ArrayUtils.indexOf(res[0],
					"ures_pack_time")]);
			upgradeRes.setPackUser(res[1][ArrayUtils.indexOf(res[0],
					"ures_pack_user")]);
			upgradeRes.setPackVerb(res[1][ArrayUtils.indexOf(res[0],
					"ures_pack_verb")]);
			upgradeRes.setUnid(res[1][ArrayUtils.indexOf(res[0], "ures_unid")]);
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
		} else {
			return null;
		}

	}

	/**
	 * 根据数据库类型，在升级包中应该要更新的数据库，或返回null
	 * 
	 * @param packPath
	 * @return
	 */
	String getRecordJson(String packPath) {
		// 数据库类型
		String recordJson = null;
		// Package-private so that PackResourceManager can name its export file. The type name is
		// matched case-insensitively and the file name is appended straight to packPath, so
		// packPath must end with a separator. Unknown types yield null.
		initJdbcTemplate();
		String dataBaseType = jt.getDbType();
		// 根据不同的数据库名加载不同的配置日志
		if (dataBaseType.equalsIgnoreCase("Oracle")) {
			recordJson = packPath + "oracle_record.json";
		} else if (dataBaseType.equalsIgnoreCase("Microsoft SQL Server")) {
			recordJson = packPath + "sqlServer_record.json";
		} else if (dataBaseType.equalsIgnoreCase("MySQL")) {
			recordJson = packPath + "mySql_record.json";
		} else if (dataBaseType.equalsIgnoreCase("KingbaseES")) {
			recordJson = packPath + "kingBase_record.json";
		} else if (dataBaseType.equalsIgnoreCase("GBase")) {
			recordJson = packPath + "gBase_record.json";
		} else if (dataBaseType.equalsIgnoreCase("OSCAR")) {
			recordJson = packPath + "oscar_record.json";
		}
		recycleJdbcTemplate();
		return recordJson;
	}
	
	
	/**
	 * 组合合并信息
	 * @return
	 */
	private MergePackResource setMergePackResource(Map<String, PackResource> map) {
		// Returns null for a null or empty map. Entries are visited in the map's order, which from
		// merge is highest version first.
		if(map == null || map.size() < 1) return null;
		MergePackResource mergeRe = new MergePackResource();
		List<PackResource> list = new ArrayList<PackResource>();
		List<String> mergeFilesList = new ArrayList<String>();
		List<String> existMergeFilesList = new ArrayList<String>();
		List<String> mergeReFilesList = new ArrayList<String>();
		List<String> existMergeReFilesList = new ArrayList<String>();
		List<String> updateBefSqlList = new ArrayList<String>();
		List<String> updateBefLogicList = new ArrayList<String>();
		List<String> updateAftSqlList = new ArrayList<String>();
		List<String> updateAftLogicList = new ArrayList<String>();
		List<String> upgradeDirRootList = new ArrayList<String>();
		for(Map.Entry entry: map.entrySet()) {
			String fileName = entry.getKey().toString();
			PackResource pr = (PackResource) entry.getValue();
			//应用单位为实际需要的，所以需要将之前的追加到后面
			mergeRe.setMergeAppyOrgs(pr.getAppyOrgs() + mergeRe.getMergeAppyOrgs());
			mergeRe.setMergePackVerb(pr.getPackVerb() + mergeRe.getMergePackVerb());
			mergeRe.setMergePackDesc(mergeRe.getMergePackDesc() + "版本" +  pr.getPackVerb() + "：" + "\n\r" + pr.getPackDesc() + "\n\r" + "\n\r");
			String packFile = pr.getPackFiles();
			// Files are split on "<>" and deduplicated on first sight. Because the newest pack is
			// visited first, a file present in several packs is taken from the newest pack's
			// folder, for example 12-30_7/js/a.js.
			String[] packFiles = packFile.split(split);
			if(packFiles != null && packFiles.length > 0) {
				for(String s: packFiles){
					if(!existMergeFilesList.contains(s)){
						existMergeFilesList.add(s);
						s = fileName + File.separator + s;
						mergeFilesList.add(s);
					}
				}
			}
			
			//其它资源进行合并
	        String packReFile = pr.getPackOtherRes();
	        String[] packReFiles = packReFile.split(split);
	        if (packReFiles != null && packReFiles.length > 0) {
	        	for(String s: packReFiles){
	        		if(!existMergeReFilesList.contains(s)){
	        			existMergeReFilesList.add(s);
	        			s = fileName + File.separator + s;
	        			mergeReFilesList.add(s);
	        		}
	        	}
	        }
	        
			//更新前sql合并
			if(StringUtils.isNotEmpty(pr.getUpdateBefSql())) {
				// Appends in visiting order, so these lists run from high to low version.
				// batchExecRenew reverses them before running.
				updateBefSqlList.add(updateBefSqlList.size(), pr.getUpdateBefSql());
			}
			//更新前逻辑合并
			if(StringUtils.isNotEmpty(pr.getUpdateBefLogic())) {
				updateBefLogicList.add(updateBefLogicList.size(), pr.getUpdateBefLogic());
			}
			//更新后sql合并
			if(StringUtils.isNotEmpty(pr.getUpdateAftSql())) {
				updateAftSqlList.add(updateAftSqlList.size(), pr.getUpdateAftSql());
			}
			//更新后逻辑合并
			if(StringUtils.isNotEmpty(pr.getUpdateAftLogic())) {
				updateAftLogicList.add(updateAftLogicList.size(), pr.getUpdateAftLogic());
			}
			
			// Also from high to low; createBackupPath takes the first element as the highest
			// version and the last as the lowest.
			if(StringUtils.isNotEmpty(fileName)){
				//记录更新包的路径如version_497_498
				upgradeDirRootList.add(upgradeDirRootList.size(), fileName);
			}
			list.add(pr);
		}
		//将所有包的信息合并
		mergeRe.setPackResourceList(list);
		//更新文件路径集合
		mergeRe.setPackFilesList(mergeFilesList);
		//其它资源文件路径集合
		mergeRe.setPackOtherResList(mergeReFilesList);
		//更新前sql集合
		mergeRe.setUpdateBefSqlList(updateBefSqlList);
		//更新前逻辑集合
		mergeRe.setUpdateBefLogicList(updateBefLogicList);
		//更新后sql集合
		mergeRe.setUpdateAftSqlList(updateAftSqlList);
		//更新后逻辑集合
		mergeRe.setUpdateAftLogicList(updateAftLogicList);
		//配置文件所在包路径集合
		mergeRe.setUpgradeDirRootList(upgradeDirRootList);
		
		return mergeRe;
	}
	
	/**
	 * 读取SQL文件，按分隔符拆分后批量执行，有错误语句则全部回滚
	 * 
	 * @param fileName
	 * @param splitStr
	 * @return 成功时返回 1 ，失败时返回 0
	 */
	private int batchExecuSqlFile(String fileName, String splitStr) {
		// Splits the file on splitStr, which String.split treats as a regex, and drops empty
		// pieces. Everything then runs as one batch with one commit. Returns 1 only after a
		// commit; an empty file or any failure returns 0.
		int result = 0;
		List<String> sqlList = new ArrayList<String>();
		ConfigLogManager cm = new ConfigLogManager();
		// 从文件中读取数据
		String sqlString = cm.ReadFile(fileName);
		// 获得文件中的SQL语句
		String[] sqlRs = sqlString.split(splitStr);
		if (sqlRs != null && sqlRs.length >= 1) {
			for (String s : sqlRs) {
				// 跳过空语句
				if (StringUtils.isNotEmpty(s)) {
					sqlList.add(s);
				}
			}
			if (sqlList != null && sqlList.size() >= 1) {
				try {
					initJdbcTemplate();
					jt.setAutoCommit(false);
					jt.batchUpdate(sqlList);
					jt.commit();
					result = 1;
				} catch (Exception ex) {
					jt.rollback();
					ex.printStackTrace();
					return result;
				} finally {
					recycleJdbcTemplate();
				}
			}
		}
		return result;
	}
	
	public UpgradeResource getLastUpgradeResource() {
		initJdbcTemplate();
		String dataBaseType = jt.getDbType();
		String sql = null;
		// Picks the record or records with the highest numeric pack version in any state. The text
		// version is converted with convert(..., signed) on GBase or MySQL and with to_number
		// elsewhere; when several rows share that version, only the first is mapped.
		if (dataBaseType != null && (dataBaseType.equalsIgnoreCase("GBase") || dataBaseType.equalsIgnoreCase("MySQL"))){
			sql = new StringBuilder("select * from ").append(UpgradeResource.TABLE_NAME)
		 			.append(" u1,(select max(convert(ures_pack_verb,signed)) ")
		 			.append("as maxVerb from ")
		 			.append(UpgradeResource.TABLE_NAME)
		 			.append(") u2 where u1.ures_pack_verb=u2.maxVerb").toString();
		} else {
			sql = new StringBuilder("select * from ").append(UpgradeResource.TABLE_NAME)
		 			.append(" u1,(select max(to_number(ures_pack_verb)) ")
		 			.append("as maxVerb from ")
		 			.append(UpgradeResource.TABLE_NAME)
		 			.append(") u2 where u1.ures_pack_verb=u2.maxVerb").toString();
		}
			
		try {
			initJdbcTemplate();
			String[][] res = jt.queryForArray(sql);
			return translateArrayToUpgradeResource(res);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			recycleJdbcTemplate();
		}
	
	}
	
	
	/**
	 * 合并多个zip包得到一个合并的mergeConfig文件，
	 * 同时将合并信息以json字符串的形式返回给前台
	 * @param fileNames
	 * @param zipPath
	 * @return
	 */
	public String merge(List<String> fileNames, final String zipPath) {
		// Orders keys by the number after the last '_', highest first, so 12-30_7 sorts before
		// 11-00_6.
		Map<String, PackResource> map = new TreeMap<String, PackResource>(new Comparator<String>() {
				@Override
				public int compare(String left, String right) {
					int index0 = left.lastIndexOf("_");
					int index1 = right.lastIndexOf("_");
					left = left.substring(index0 + 1);
					right = right.substring(index1 + 1);
					int firstVerb = Integer.parseInt(left);
					int secondVerb = Integer.parseInt(right);
					if (secondVerb > firstVerb) {
						return 1;
					}
					return -1;
				}
		});
		for(String fileName: fileNames){
			// Paths are cut at '/', which findMergeFiles uses when it builds them. Its folder
			// names carry no .zip, so the replace leaves them unchanged.
			String relName = StringUtils.substringAfterLast(fileName, "/");
			
			String upgradePath = zipPath + File.separator + 
					relName.toLowerCase().replace(".zip", "");
			
			String cfgFile = upgradePath + File.separator + "packConfig.json";
			ConfigLogManager clm = new ConfigLogManager();
			String str = clm.ReadFile(cfgFile);
			
			PackResource packRes = (PackResource) JSONObject.toBean(
					JSONObject.fromObject(str), PackResource.class);
			
			map.put(relName.replace(".zip", ""), packRes);
		}
		MergePackResource mpr = setMergePackResource(map);
      JSONObject json = JSONObject.fromObject(mpr);
      // The merged JSON is saved as mergeConfig.json in zipPath and also returned for display.
      writeFile(mergeFileName, zipPath, json.toString());
      return json.toString();
	}
	/**
	 * 将合并的信息写入文件
	 * @param fileName
	 * @param zipPath
	 * @param content
	 */
	private void writeFile(String fileName, String zipPath, String content) {
		PrintWriter pw = null;
			try {
				// UTF-8, replacing any existing file. Failures are only printed, so merge still
				// returns its JSON.
				pw = new PrintWriter(zipPath + File.separator + fileName, "UTF-8");
				pw.println(content);
				pw.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} finally {
				if (pw != null) {
					pw.close();
				}
			}
	}
	public String batchExecRenew(String packPath, UcapRequest request) {
		String cfgFile = packPath + File.separator + mergeFileName;
		// 解析文件里面的内容
		ConfigLogManager clm = new ConfigLogManager();
		String str = clm.ReadFile(cfgFile);
		Map<String, Class> classMap = new HashMap<String, Class>();
		// Makes the elements of packResourceList PackResource beans rather than plain maps.
		classMap.put("packResourceList", PackResource.class);
		MergePackResource mpr = (MergePackResource) JSONObject.toBean(
				JSONObject.fromObject(str), MergePackResource.class, classMap);
		if(mpr == null) return "";
		// 合并列表按版本从高到低排列，执行时需从低版本开始
		if (mpr.getUpdateBefSqlList() != null) Collections.reverse(mpr.getUpdateBefSqlList());
		if (mpr.getUpdateBefLogicList() != null) Collections.reverse(mpr.getUpdateBefLogicList());
		if (mpr.getUpdateAftSqlList() != null) Collections.reverse(mpr.getUpdateAftSqlList());
		if (mpr.getUpdateAftLogicList() != null) Collections.reverse(mpr.getUpdateAftLogicList());
		
		String fileListNames = mpr.getPackFiles();
		String applyRootDir = EnvironmentUtil.getInstance().getAppPath()
				.replace("/", File.separator);
		applyRootDir = applyRootDir + File.separator;
		// packPath now ends with a separator. The backup folder is named after the version range,
		// for example backup/version_6_9.
		packPath = packPath + File.separator;
		// 文件备份路径的确定，如backup/version_497_498
		String backPath = createBackupPath(mpr.getUpgradeDirRootList(), packPath);

		// 为true表示有拷贝成功
		boolean haveFile = false;
		// 拷贝文件类
		PackResourceUtil pu = new PackResourceUtil();
		if (StringUtils.isNotEmpty(fileListNames)) {
			// 备份文件
			System.out.println("------开始备份文件------");
			File backFile = new File(backPath);
			if (!backFile.exists()) {
				backFile.mkdirs();
			}
			String error = pu.copyFile(fileListNames, applyRootDir, backPath, "1");
			if (StringUtils.isNotEmpty(error)) {
				return "文件备份失败，请重试！";
			}
			System.out.println("------文件备份成功------");
			// 备份jar文件
			System.out.println("------开始备份jar文件------");
			error = pu.copyJarFile(fileListNames, applyRootDir, backPath, "1");
			if (StringUtils.isNotEmpty(error)) {
				return "jar文件备份失败，请重试！";
			}
			System.out.println("------jar文件备份成功------");
			haveFile = true;
			// 更新文件
			System.out.println("------开始更新JSP、JavaScript、图片等资源------");
			// Copies everything except web.xml, which is copied on its own as the very last step.
			error = pu.copyExceptWebXMLFile(fileListNames, packPath, applyRootDir,"2");
			if (StringUtils.isNotEmpty(error)) {
					// 存在错误，则数据还原
					pu.copyFile(fileListNames, backPath, applyRootDir,"1");
				
				return "更新文件出错，已经将文件还原，请检查更新包是否正确。";
			}
			System.out.println("------JSP、JavaScript、图片等资源更新成功！------");
		}
		
	
		
		
		boolean isRenewFile = false;
		// 更新前需要进行SQL操作,批量执行
		if (mpr.getUpdateBefSqlList() != null && mpr.getUpdateBefSqlList().size() > 0) {
			System.out.println("------开始进行更新前sql的操作------");
			try {
				initJdbcTemplate();
				// Each list entry is one pack's whole before-SQL text, and all of them run in one
				// batch.
				jt.batchUpdate(mpr.getUpdateBefSqlList());
			} catch (SQLException e) {
				jt.rollback();
				isRenewFile = true;
				e.printStackTrace();
			} finally {
				recycleJdbcTemplate();
			}
			if (isRenewFile) {
				// 存在错误，则数据还原
				if (haveFile) {
					pu.copyFile(fileListNames, backPath, applyRootDir,"1");
				}
				return "执行更新前的SQL操作出错!，已经将文件还原，请检查更新前SQL语句是否正确。";
			}
			System.out.println("------执行更新前的SQL操作成功------");
		}
		
		// 更新前需要进行编辑操作，校验器、解析器等
		if (mpr.getUpdateBefLogicList() != null && mpr.getUpdateBefLogicList().size() > 0) {
			System.out.println("------开始进行更新前逻辑的操作------");
			boolean succ = false;
			// Runs in ascending version order and stops at the first failure. succ starts false,
			// but the list is non-empty, so the loop always sets it.
			for (int i = 0; i< mpr.getUpdateBefLogicList().size(); i++) {
				String logicStr = mpr.getUpdateBefLogicList().get(i);
				 succ = doAction (logicStr, request);
				if (!succ) {
					break;
				}
			}
			if (!succ) {
				isRenewFile = true;
				// 存在错误，则数据还原
				if (haveFile) {
					pu.copyFile(fileListNames, backPath, applyRootDir, "1");
				}
				return "执行更新前的逻辑出错!，已经将文件还原，请检查更新前SQL语句是否正确。";
			}
			System.out.println("------更新前逻辑的操作成功------");
		}
		
		// 执行配置日志
		if (mpr.getUpgradeDirRootList() != null &&  mpr.getUpgradeDirRootList().size() > 0) {
			System.out.println("------开始执行配置日志------");
			// Backward over a high-to-low list, so the lowest version's config log runs first.
			// Each pack's record file sits in its own folder under packPath.
			for (int i = mpr.getUpgradeDirRootList().size() - 1; i >= 0; i--) {
				String verbRoot =  mpr.getUpgradeDirRootList().get(i);
				String recordJson = getRecordJson(packPath + verbRoot + File.separator);
				File recordFile = new File(recordJson);
				if (recordFile.isFile()) {
					ConfigLogManager cm = new ConfigLogManager();
					try {
						Session session = request.getSession();
						String appUnid = session.getApp().getPunid();
						cm.impAndExecute(recordJson, appUnid);
					} catch (SQLException e) {
						e.printStackTrace();
						if (haveFile) {
							// 存在错误，则数据还原
							pu.copyFile(fileListNames, backPath, applyRootDir, "1");
						}
						return "配置日志时出错!，已经将文件还原，请检查配置日志中的SQL语句是否正确。";
					}
				}
			}
			System.out.println("------执行配置日志成功------");
		}
		
		// 保存更新记录
		if (mpr.getPackResourceList() != null  && mpr.getPackResourceList().size() > 0) {
			System.out.println("------开始保存更新记录------");
			//更新的用户
			Session session = request.getSession();
			// One upgrade record is inserted per merged pack, each with its own commit. A failure
			// part way leaves the earlier records committed.
			for (int i = 0 ;i < mpr.getPackResourceList().size(); i++) {
				PackResource pr = mpr.getPackResourceList().get(i);
				UpgradeResource ur = new UpgradeResource();
				UNIDGenerate ug = new UNIDGenerate();
				ur.setUnid(ug.getUnid());
				ur.setUpdateTime(DateTime.getNowDateTime());
				ur.setUpdateState("01");
				ur.setUpdateLog("更新成功！");
				ur.setPackUser(pr.getPackUser());
				ur.setPackTime(pr.getPackTime());
				ur.setPackVerb(pr.getPackVerb());
				ur.setPackageDesc(pr.getPackDesc());
				ur.setUpdateBefSql(pr.getUpdateBefSql());
				ur.setUpdateBefLogic(pr.getUpdateBefLogic());
				ur.setUpdateAftSql(pr.getUpdateAftSql());
				ur.setUpdateAftLogic(pr.getUpdateAftLogic());
				ur.setUpdateFiles(pr.getPackFiles());
				ur.setUpdateUser(session.getUser().getUnid());
				// 将更新信息插入到数据库
				JSONObject newJson = JSONObject.fromObject(ur);
				List<String> blobList = new ArrayList<String>();
				String sql = BeanManager.getInsertSql(newJson,
						UpgradeResource.FIELD_PREFIX, UpgradeResource.TABLE_NAME,
						"", UpgradeResource.BLOB_NAME, blobList);
				try {
					initJdbcTemplate();
					jt.setAutoCommit(false);
					jt.prepareStatement(sql);
					BeanManager.setBlob(jt, blobList);
					jt.executeUpdate();
					jt.commit();

				} catch (SQLException e) {
					jt.rollback();
					e.printStackTrace();
					if (haveFile) {
						// 存在错误，则数据还原
						pu.copyFile(fileListNames, backPath, applyRootDir);
					}
					return "保存更新记录时出错！，已经将文件还原，请检查保存更新记录的SQL语句是否正确。";
				} finally {
					recycleJdbcTemplate();
				}
			}
			System.out.println("------更新记录保存成功------");
		}
		// 更新后需要进行SQL操作
		if (mpr.getUpdateAftSqlList() != null && mpr.getUpdateAftSqlList().size() > 0) {
			System.out.println("------开始进行更新后的SQL操作------");
			try {
				initJdbcTemplate();
				// As with before-SQL, each entry is one pack's after-SQL text and all run in one
				// batch.
				jt.batchUpdate(mpr.getUpdateAftSqlList());
			} catch (SQLException e) {
				jt.rollback();
				isRenewFile = true;
				e.printStackTrace();
			} finally {
				recycleJdbcTemplate();
			}
			if (isRenewFile) {
				if (haveFile) {
					// 存在错误，则数据还原
					pu.copyFile(fileListNames, backPath, applyRootDir, "1");
				}
				return "更新成功，但在执行更新后的SQL操作出错!，已经将文件还原，请检查执行更新后的SQL语句是否正确。";
			}
			System.out.println("------更新后的SQL操作成功------");
		}
		
		// 更新后需要进行编辑操作，校验器、解析器等
		if (mpr.getUpdateAftLogicList() != null && mpr.getUpdateAftLogicList().size() > 0) {
			System.out.println("------开始进行更新后的逻辑操作------");
			boolean succ = false;
			for (int i = 0; i < mpr.getUpdateAftLogicList().size(); i++) {
				String logicStr = mpr.getUpdateAftLogicList().get(i);
				succ = doAction (logicStr, request);
				if (!succ) {
					break;
				}
			}
			if (!succ) {
				if (haveFile) {
					// 存在错误，则数据还原
					pu.copyFile(fileListNames, backPath, applyRootDir, "1");
				}
				return "更新成功，但在执行更新后的逻辑出错!，已经将文件还原，请检查执行更新后的逻辑是否正确。";
			}
			System.out.println("------更新后的逻辑操作成功------");
		}

		// 更新jar包
		System.out.println("------开始更新jar包...");
		String error1 = pu.copyJarFile(fileListNames, packPath, applyRootDir, "2");
	    if (!"".equals(error1)) {
	    	if (haveFile) {
	             // 存在错误，则数据还原
	             pu.copyFile(fileListNames, backPath, applyRootDir);
	             pu.copyJarFile(fileListNames, backPath, applyRootDir);
	    	}
	        return "jar包更新出错!已经将文件还原，请检查更新包中的jar包是否正确。";
	     }
		System.out.println("------jar包更新成功!------");

		// 更新web.xml文件,单独对其进行处理
		System.out.println("------开始更新web.xml文件------");
		// The result of this copy is not checked, and the method reports success.
		pu.copyWebXMLFile(fileListNames, packPath, applyRootDir, "2");
		System.out.println("------web.xml文件更新成功！------");
		
		return "";
	}

	private String createBackupPath(List<String> upgradeDirRootList,
			String packPath) {
	    	String packupName = null;
	        // Example: ["a_7"] gives version_6_7, and ["a_9", "a_8", "a_7"] gives version_6_9; the
	        // lower bound is one below the lowest version. The result sits under packPath/backup;
	        // an empty or null list returns null.
	        if (upgradeDirRootList == null  ||upgradeDirRootList.size() == 0) {
	                	return null;
	        } else if (upgradeDirRootList.size() == 1) {
	                    String versionString = StringUtils.substringAfterLast(upgradeDirRootList.get(0), "_");
	                    int version = Integer.parseInt(versionString);
	                    packupName = new StringBuilder("version_").append(version - 1).append("_").append(version).toString();
	        } else {
	            //如version_489_502
	            String begin = upgradeDirRootList.get(upgradeDirRootList.size() - 1);
	            begin = StringUtils.substringAfterLast(begin,"_");
	            String end = upgradeDirRootList.get(0);
	            end = StringUtils.substringAfterLast(end, "_");
	            packupName = new StringBuilder("version_").append(Integer.parseInt(begin) - 1 ).append("_").append(end).toString();
        }
         return packPath + File.separator + "backup" + File.separator + packupName;
	}

	/**
	 * 根据开始版本和结束版本，在版本目录中找出要合并的更新包
	 * @param fileNames
	 * @param lastVerb
	 * @param currentVerb
	 * @param upgradePath
	 * @return
	 */
	public String findMergeFiles(List<String> fileNames, int lastVerb,
			int currentVerb, String upgradePath) {
		// Creates the folder if it is missing, using a single-level mkdir. Versions from
		// currentVerb down to lastVerb+1 are matched against the second _ field of each non-zip
		// entry, so with lastVerb 5 and currentVerb 7, folders for 7 are added before those for 6.
		// The return value is always an empty string; the matches go into fileNames.
		String result ="";
		File file = new File(upgradePath);
		if(!file.exists()) {
			file.mkdir();
		}
		List<String> allFile = Arrays.asList(file.list());
		for (int tempVerb = currentVerb; tempVerb > lastVerb; tempVerb--) {
			String str = String.valueOf(tempVerb); 
			for (String fullName: allFile) {
				if (fullName.indexOf(".zip") > 0) continue;
				String[] versionArray = fullName.split("_");
				if (versionArray.length < 2) continue;
				String version = versionArray[1];
				if (StringUtils.equals(version, str)) {
					fileNames.add(new StringBuilder(upgradePath)
							.append("/")
							.append(fullName)
							.toString());
				}
			}
		}
		return result;
	}

	public String getMergeFileInfo(String upgradePath) {
		String cfgFile = upgradePath + File.separator + mergeFileName;
		// 解析文件里面的内容
		ConfigLogManager clm = new ConfigLogManager();
		String str = clm.ReadFile(cfgFile);
		// Reads the merged configuration back and re-serializes it as JSON.
		return JSONObject.fromObject(str).toString();
	}

	public void deleteMergeZipFile(String upgradePath) {
		File file = new File(upgradePath);
		if(file.exists()) {
			// Deletes only direct children whose name contains .zip after the first character;
			// unpacked folders remain.
			for (String name : file.list()) {
				if ((name.indexOf(".zip") > 0)) {
					File childFile = new File(upgradePath + File.separator + name);
					childFile.delete();
				}
			}
		}
	}
}
