/*
 * Serves the setup wizard's requests: it reads the "action" parameter, hands the work to a new
 * SetupConfigUtil, and writes one plain-text line as the reply. GET requests are routed into
 * doPost, so both methods share the same dispatch. The "checkDirPath" action is handled first and
 * returns early. Every other action first builds one DBConnInfo from the shared connection
 * parameters. The order of the later actions (cache, log, flow, import, and finally the "setup"
 * flag) is up to the caller. An action string that matches no branch produces an empty reply.
 */
package com.pelnetro.ucap.setup.servlet;

import com.pelnetro.ucap.proxool.bean.Proxool;
import com.pelnetro.ucap.setup.bean.ConfigFilePath;
import com.pelnetro.ucap.setup.bean.DBConnInfo;
import com.pelnetro.ucap.setup.util.SetupConfigUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class SetupConfigServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Destruction of the servlet. <br>
     */
    public void destroy() {
        super.destroy();
    }

    /**
     * The doGet method of the servlet. <br>
     * 
     * This method is called when a form has its tag value method equals to get.
     * 
     * @param request
     *            the request send by the client to the server
     * @param response
     *            the response send by the server to the client
     * @throws ServletException
     *             if an error occurred
     * @throws IOException
     *             if an error occurred
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // Parameters can arrive in the query string or the form body, and both are handled the
        // same way.
        this.doPost(request, response);
    }

    /**
     * The doPost method of the servlet. <br>
     * 
     * This method is called when a form has its tag value method equals to
     * post.
     * 
     * @param request
     *            the request send by the client to the server
     * @param response
     *            the response send by the server to the client
     * @throws ServletException
     *             if an error occurred
     * @throws IOException
     *             if an error occurred
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // The content type is set before getWriter is called so that the writer encodes the UTF-8
        // messages written below; setting it after getWriter would not change the writer's
        // charset.
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        String action = request.getParameter("action");
        // A new helper is created for each request; its only shared state is its static
        // ServerConfigManager.
        SetupConfigUtil util = new SetupConfigUtil();
        // This check runs before the database parameters are read, so it needs neither "type" nor
        // any connection field.
        if ("checkDirPath".equalsIgnoreCase(action)) {
            String dirPath = request.getParameter("dirPath");
            boolean flag = util.checkedDirPath(dirPath);
            if (flag) {
                // "1" is the success token for the check actions; any other line is a failure
                // message.
                out.println("1");
            } else {

                out.println("您填写的路径有问题");
            }
            return;
        }

        // Every action after this point gets the same DBConnInfo, including the cache, log, flow
        // and setup actions, which never read it.
        String userName = request.getParameter("userName");
        String pwd = request.getParameter("pwd");
        String alias = request.getParameter("alias");
        String type = request.getParameter("type");
        String dbName = request.getParameter("dbName");
        String port = request.getParameter("port");
        String ipAddr = request.getParameter("ipAddr");
        String netName = request.getParameter("netName");

        DBConnInfo dbConnInfo = new DBConnInfo();
        dbConnInfo.setUserName(userName);
        dbConnInfo.setPassword(pwd);
        dbConnInfo.setAlias(alias);
        dbConnInfo.setIp(ipAddr);
        dbConnInfo.setPort(port);
        // This parse runs for every action except checkDirPath, so a missing or non-numeric "type"
        // throws NumberFormatException before any dispatch. The value later picks the import
        // dialect, for example 1 for Oracle in SetupConfigUtil.impData.
        dbConnInfo.setDbtype(Integer.parseInt(type));
        dbConnInfo.setDatabaseName(dbName);
        dbConnInfo.setPassword(pwd);
        dbConnInfo.setNetName(netName);

        boolean flag = false;
        if ("checkDBConn".equalsIgnoreCase(action)) {
            flag = util.checkDBConn(dbConnInfo);
            if (flag) {
                out.println("1");
            } else {

                out.println("连接数据库失败");
            }
            return;
        }

        // The DBConnInfo credentials are used to reach the database, while newUserName and newPwd
        // are the values passed on to be stored.
        if ("updateUserPwd".equalsIgnoreCase(action)) {
            String newUserName = request.getParameter("newUserName");
            String newPwd = request.getParameter("newPwd");
            flag = util.updateSysUserNameAndPwd(dbConnInfo, newUserName,
                    newPwd);
            if (flag) {
                out.println("1");
            } else {
                out.println("修改失败");
            }
            return;
        }
        if ("saveProxool".equalsIgnoreCase(action)) {
            // The map holds one entry, keyed by the submitted alias and built from the same
            // connection fields. A null alias is still a legal HashMap key.
            Map<String, Proxool> proxools = new HashMap<String, Proxool>();
            proxools.put(dbConnInfo.getAlias(), util
                    .getProxoolByParam(dbConnInfo));
            flag = util.writePoxoolFile(ConfigFilePath.PROXOOLPATH, proxools);
            if (!flag) {
                out.println("写连接池配置文件时出错!");
            } else {
                out.println("连接池文件配置成功!");
            }
            return;
        }
        // The earlier actions return on their own, while the actions from here on form one
        // if/else-if chain, so an unknown action falls through and writes nothing.
        if ("saveCacheConfig".equalsIgnoreCase(action)) {
            // 请求参数
            String cacheType = request.getParameter("cacheType");
            // A missing or empty cacheType is rejected before any file is touched.
            if (StringUtils.isEmpty(cacheType)) {
                out.println("缓存配置保存出错!");
                return;
            }
            Map<String, Object> mapCache = new HashMap<String, Object>();
            String cacheFilePath = null;
            flag = true;
            if ("OSCache".equalsIgnoreCase(cacheType)) {
                String OSCacheIsSaveMemoryCache = request
                        .getParameter("OSCacheIsSaveMemoryCache");
                String OSCachesaveDiskAddr = request
                        .getParameter("OSCachesaveDiskAddr");
                // The value is stored exactly as sent, and it is null if the parameter is absent.
                mapCache.put("cache.memory", OSCacheIsSaveMemoryCache);

                // The disk keys are added only when a disk path was given. The overflow flag is
                // stored as a Boolean, while the other values are Strings.
                if (StringUtils.isNotEmpty(OSCachesaveDiskAddr)) {
                    mapCache.put("cache.persistence.overflow.only", true);
                    mapCache.put("cache.path", OSCachesaveDiskAddr);
                }
                cacheFilePath = ConfigFilePath.OSCACHEFILEPATH;
            } else if ("MemCached".equalsIgnoreCase(cacheType)) {
                String MemcachedIPAndPort = request
                        .getParameter("MemcachedIPAndPort");
                String MemcachedWeight = request
                        .getParameter("MemcachedWeight");
                String MemcachedConnCount = request
                        .getParameter("MemcachedConnCount");
                String MemcachedConnMinCount = request
                        .getParameter("MemcachedConnMinCount");
                String MemcachedConnMaxCount = request
                        .getParameter("MemcachedConnMaxCount");
                String MemcachedMaxExcTime = request
                        .getParameter("MemcachedMaxExcTime");
                String MemcachedSleepTime = request
                        .getParameter("MemcachedSleepTime");
                String MemcachedNagleFlag = request
                        .getParameter("MemcachedNagleFlag");
                String MemcachedOverTime = request
                        .getParameter("MemcachedOverTime");

                // Every Memcached value except "name" and "socketConnectTO" is copied from the
                // request as a raw String without validation. "socketConnectTO" is always the
                // Integer 0.
                mapCache.put("name", "memcache");
                mapCache.put("servers", MemcachedIPAndPort);
                mapCache.put("weights", MemcachedWeight);
                mapCache.put("initConn", MemcachedConnCount);
                mapCache.put("minConn", MemcachedConnMinCount);
                mapCache.put("maxConn", MemcachedConnMaxCount);
                mapCache.put("maxIdle", MemcachedMaxExcTime);
                mapCache.put("maintSleep", MemcachedSleepTime);
                mapCache.put("nagle", MemcachedNagleFlag);
                mapCache.put("socketTO", MemcachedOverTime);
                mapCache.put("socketConnectTO", 0);
                cacheFilePath = ConfigFilePath.MEMCACHEDFILEPATH;
            } else {
                out.println("选择的缓存类型不正确!");
                return;
            }
            // There are two writes in order: the cache properties file first, then the
            // implementation file, but only if the first write succeeded. If the second write
            // fails, the first file stays updated.
            flag = util.updatePropertiesFile(cacheFilePath, mapCache);
            if (!flag) {
                if ("OSCache".equalsIgnoreCase(cacheType)) {
                    out.println("写oscache缓存配置文件时出错!");
                } else {
                    out.println("写MemCached缓存配置文件时出错!");
                }
            } else {
                // cacheImpl is a separate parameter and is not checked against cacheType. If it is
                // empty, writeCacheTypeFile returns false, so the reply reports an
                // implementation-file error after the cache file has already been written.
                String cacheImpl = request.getParameter("cacheImpl");
                flag = util.writeCacheTypeFile(cacheImpl);
                if (!flag) {
                    out.println("写缓存实现配置文件时出错!");
                } else {
                    out.println("缓存配置成功!");
                }
            }

        } else if ("saveLogConfig".equalsIgnoreCase(action)) {
            String logSaveAddress = request.getParameter("logSaveAddress");
            Map<String, Object> mapLog = new HashMap<String, Object>();
            // Only the file path of appender "R" is replaced; the other log settings are passed
            // through updatePropertiesFile untouched.
            mapLog.put("log4j.appender.R.File", logSaveAddress);
            flag = util.updatePropertiesFile(ConfigFilePath.LOGFILEPATH,
                    mapLog);
            if (!flag) {
                out.println("写日志配置文件时出错!");
            } else {
                out.println("日志文件配置成功!");
            }

        } else if ("saveFlowConfig".equalsIgnoreCase(action)) {
            String flowFileSaveType = request.getParameter("flowFileSaveType");
            String flowFileSaveAddress = request
                    .getParameter("flowFileSaveAddress");
            // Only the "local" save type is handled. Any other value, or a missing value, gives an
            // empty reply.
            if ("local".equalsIgnoreCase(flowFileSaveType)) {
                flag = util.setFlowSaveFilePath(flowFileSaveAddress);
                if (!flag) {
                    out.println("写流程配置文件时出错!");
                } else {
                    out.println("流程文件配置成功!");
                }
            }
        } else if ("dbimp".equalsIgnoreCase(action)) {
            String impDBFlag = request.getParameter("impDBFlag");
            // Unlike "action", this test is case-sensitive: only the exact string "true" triggers
            // the import, and anything else writes nothing.
            if ("true".equals(impDBFlag)) {
                // A true result means the data is already present, so the import is skipped and a
                // notice is written instead.
                flag = util.checkedDBIsImp(dbConnInfo);
                if (!flag) {
                    flag = util.impData(dbConnInfo);
                    if (!flag) {
                        out.println("导入数据库时，出错!");
                    } else {
                        out.println("数据库导入成功!");
                    }
                } else {
                    out.println("数据库已经存在，不需要在此导入!");
                }
            }
        } else if ("saveSetup".equalsIgnoreCase(action)) {
            Map<String, Object> mapSetup = new HashMap<String, Object>();
            // The setup flag is stored as the string "true", which checkedIsSetup in
            // SetupConfigUtil later parses.
            mapSetup.put("setup", "true");
            flag = util.updatePropertiesFile(ConfigFilePath.ISSETUPFILEPATH,
                    mapSetup);
            if (!flag) {
                out.println("写安装配置文件出错!");
            } else {
                out.println("安装成功!");
            }
        }
    }

}
