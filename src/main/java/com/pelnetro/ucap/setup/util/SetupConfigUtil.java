/*
 * Gives the setup servlet one entry point per setup step, passing each call to a database, XML or
 * properties-file manager. Each method creates a new manager instance per call, except the static
 * ServerConfigManager, which all instances share. Target files come from ConfigFilePath constants
 * unless the caller passes a path. Most methods return a boolean success flag and return false on
 * an empty path or a null argument before any manager is created.
 */
package com.pelnetro.ucap.setup.util;

import com.pelnetro.ucap.proxool.bean.Proxool;
import com.pelnetro.ucap.setup.bean.ConfigFilePath;
import com.pelnetro.ucap.setup.bean.DBConnInfo;
import com.pelnetro.ucap.setup.bean.ServerConfigInfo;
import com.pelnetro.ucap.setup.manager.DBManager;
import com.pelnetro.ucap.setup.manager.OperXmlManager;
import com.pelnetro.ucap.setup.manager.PropertiesFileManager;
import com.pelnetro.ucap.setup.manager.ServerConfigManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SetupConfigUtil {

    /**
     * This instance is created once when the class is loaded and is shared by every
     * SetupConfigUtil and every request thread.
     */
    static ServerConfigManager scm = new ServerConfigManager();

    public SetupConfigUtil() {

    }

    public ServerConfigInfo getServerConfigInfo() {
        return scm.getServerConfigInfo();
    }

    public boolean checkDBConn(DBConnInfo dbConnInfo) {
        DBManager db = new DBManager();
        return db.checkedDBConn(dbConnInfo);
    }

    public Proxool getProxoolByParam(DBConnInfo dbConnInfo) {
        DBManager db = new DBManager();
        return db.getProxoolByParam(dbConnInfo);
    }

    public boolean setFlowSaveFilePath(String saveFilePath) {
        OperXmlManager xml = new OperXmlManager();
        return xml.setFlowSavePath(saveFilePath, ConfigFilePath.FLOWFILEPATH);
    }

    /**
     * An empty or null path returns false without creating a manager; otherwise the result is
     * whatever updateConfigFile reports.
     */
    public boolean updatePropertiesFile(String filePath,
            Map<String, Object> map) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        PropertiesFileManager properties = new PropertiesFileManager();
        return properties.updateConfigFile(filePath, map);
    }

    /**
     * This has the same empty-path guard as updatePropertiesFile but calls writeConfigFile instead
     * of updateConfigFile.
     */
    public boolean writePropertiesFile(String filePath, Map<String, Object> map) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        PropertiesFileManager properties = new PropertiesFileManager();
        return properties.writeConfigFile(filePath, map);
    }

    /**
     * 传入配置文件绝对地址，读取配置文件的信息
     * 
     * @param filePath
     * @return
     */
    public Map<String, Object> readPropertiesFile(String filePath) {
        // An empty path gives null here rather than an empty map, so callers must handle null.
        if (StringUtils.isEmpty(filePath)) {
            return null;
        }
        PropertiesFileManager properties = new PropertiesFileManager();
        return properties.getConfigFileKeyValues(filePath);
    }

    /**
     * 配置缓存类型
     * 
     * @param cacheType
     *            缓存类型
     * @return
     */
    public boolean writeCacheTypeFile(String cacheType) {
        if (StringUtils.isEmpty(cacheType)) {
            return false;
        }
        // The implementation file is written with writePropertiesFile, not updatePropertiesFile,
        // under the single key "implClass".
        String key = "implClass";
        Map<String, Object> newMap = new HashMap<String, Object>();
        newMap.put(key, cacheType);
        return writePropertiesFile(ConfigFilePath.CACAHEIMPLFILEPATH, newMap);
    }

    public boolean impData(DBConnInfo dbConnInfo) {
        DBManager db = new DBManager();
        // The dbtype codes map to import routines: 1 for Oracle, 2 for SQL Server, 3 for MySQL.
        // Any other code returns false without importing.
        if (dbConnInfo.getDbtype() == 1) {
            return db.impOracleData(dbConnInfo,
                    ConfigFilePath.ORACLEDATAFILEPATH);
        } else if (dbConnInfo.getDbtype() == 2) {
            return db.impSqlServerData(dbConnInfo,
                    ConfigFilePath.SQLSERVERDATAFILEPATH);
        } else if (dbConnInfo.getDbtype() == 3) {
            return db.impmysqlData(dbConnInfo,
                    ConfigFilePath.SQLSERVERDATAFILEPATH);
        }
        return false;
    }

    /**
     * 改变系统用户登录的用户名和密码
     * 
     * @param dbConnInfo
     * @param newUserName
     * @param newPwd
     * @return
     */
    public boolean updateSysUserNameAndPwd(DBConnInfo dbConnInfo,
            String newUserName, String newPwd) {
        DBManager db = new DBManager();
        return db.updateUserPwd(dbConnInfo, newUserName, newPwd);

    }

    public boolean checkedDBIsImp(DBConnInfo dbConnInfo) {
        // A null argument reports "not imported" instead of querying the database.
        if (dbConnInfo == null) {
            return false;
        }
        DBManager db = new DBManager();
        return db.checkedDBIsImp(dbConnInfo);
    }

    /**
     * 将更改后的proxool保存到proxool.xml文件
     * 
     * @param filePath
     * @param map
     * @return
     */
    public boolean writePoxoolFile(String filePath, Map<String, Proxool> map) {
        // A null map or an empty path returns false before any XML is written.
        if (StringUtils.isEmpty(filePath) || map == null) {
            return false;
        }
        OperXmlManager xml = new OperXmlManager();
        return xml.writProxoolConfigFile(filePath, map);
    }

    /**
     * 检查目录是否存在，不存在则尝试创建
     * 
     * @return
     */

    public boolean checkedDirPath(String dirPath) {
        System.out.println(dirPath);
        // new File throws NullPointerException for a null path, and this call sits outside the try
        // block.
        File file = new File(dirPath);
        // An existing directory passes as it is. Otherwise mkdirs creates the directory with any
        // missing parents. For example, "/data/flow" with only "/data" present is created and
        // gives true, while a path naming an existing regular file gives false.
        if (file.isDirectory()) {
            return true;
        } else {
            try {
                return file.mkdirs();
            } catch (Exception e) {
                return false;
            }
        }
    }

    public boolean checkedIsSetup() {
        Map<String, Object> map = readPropertiesFile(ConfigFilePath.ISSETUPFILEPATH);
        // parseBoolean returns true only for "true" in any case, so a value like "yes" counts as
        // not set up.
        return Boolean.parseBoolean(map.get("setup").toString());
    }

}
