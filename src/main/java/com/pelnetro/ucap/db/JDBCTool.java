/*
 * Hands out JdbcTemplate objects bound to connection-pool aliases, and wraps one-shot queries and
 * updates that always run on the platform pool. Pool choice for an application goes through the
 * Proxools configuration read from its default file: an alias found there is used, otherwise the
 * platform alias "proxool" is the fallback. Each doSQL method builds its own template, opens it,
 * runs the statement and closes it in finally, so callers never hold a connection. The remaining
 * helpers pick a substring function name per database type and test whether a JDBC connection can
 * be opened.
 */
package com.pelnetro.ucap.db;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.proxool.bean.Proxool;
import com.pelnetro.ucap.proxool.bean.Proxools;
import com.pelnetro.ucap.session.Session;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JDBC工具类
 */
public class JDBCTool {

    /** 日志对象 */
    private static final Log LOG = LogFactory.getLog(JDBCTool.class);
    
    /**
     * 工作流高级查询视图
     */
    public final static String FLOWLOGVIEWUNID = "5BAB66BDE9E95D6B55194D22A6FEA7C1";

    /**
     * 平台默认数据库连接池别名
     */
    public static final String PLATFORMALIAS = "proxool";

    /**
     * 平台用户(包括单位、角色等)表数据库连接池别名
     */
    private static final String USERALIAS = "ucapUser";

    /**
     * 获得用户数据库工具
     *
     * @return
     */
    public static JdbcTemplate getUserDBToolsss() {
    	// A fresh template per call, not yet opened; shown callers pair open() with close() around
    	// its use, as doSQLQuery does.
    	return new JdbcTemplate(USERALIAS);
    }

    /**
     * 获取平台默认数据库连接池别名
     */
    public static JdbcTemplate getPlatformDBTool() {
    	return new JdbcTemplate(PLATFORMALIAS);
    }

    /**
     * 取得应用连接池
     */
    public static JdbcTemplate getAppDBTool(Session s) {
        JdbcTemplate jt = null;
        Proxool proxool = null;
        
        // The pool configuration is fetched on every call and searched by alias.
        Proxools proxools = Proxools.getInstance(Proxools.DEFAULT_FILE_NAME);
        if (s != null) {
            String belongToApp = "";
            if (s.getRequest() != null){
                // A non-empty belongToApp request parameter takes precedence over the session's
                // app: with belongToApp=X and session app Y, only X is looked up, and if X has no
                // pool the result is the platform pool, not Y's.
                belongToApp = s.getRequest().getParameter("belongToApp");
            }
            if(StringUtils.isNotEmpty(belongToApp)){
                proxool = proxools.getProxoolByAlias(belongToApp);
            }else if(s.getApp() != null){
                proxool = proxools.getProxoolByAlias(s.getApp().getUnid());
            }
        }
        
        // Reached with a null session, a session with neither parameter nor app, or an alias not
        // present in the configuration.
        if (proxool == null) {
            jt = new JdbcTemplate(PLATFORMALIAS);
        } else {
            jt = new JdbcTemplate(proxool.getAlias());
        }

        return jt;
    }

    /**
     * 取得应用连接池
     */
    public static JdbcTemplate getAppDBTool(String unid) {
        JdbcTemplate jt = null;
        
        Proxools proxools = Proxools.getInstance(Proxools.DEFAULT_FILE_NAME);
        Proxool proxool = proxools.getProxoolByAlias(unid);
        if (proxool == null) {
            jt = new JdbcTemplate(PLATFORMALIAS);
        } else {
            // The unid itself is the alias here, since it was just found under that alias.
            jt = new JdbcTemplate(unid);
        }

        return jt;
    }
    
    /**
     * 取得真正应用连接池（注意特殊符合处理）
     */
    public static JdbcTemplate getRealAppDBTool(String unid) {
        JdbcTemplate jt =null;
        //应用标识为475C4D7E257F5EAF7CCDF46AE0FE35BD时，实际数据库连接池的别名为proxool
        if (App.PLATFORM_APP_UNID.equalsIgnoreCase(unid)) {
            jt = getPlatformDBTool();
        } else {
            // No configuration check is made, so any other unid is used as an alias as given; the
            // platform unid is matched case-insensitively.
            jt = new JdbcTemplate(unid);
        }
        return jt;
    }

    /**
     * 判断应用连接池
     */
    public static boolean isHaveAppDB(String unid) {
        // True only when the configuration has an entry under unid, the same test
        // getAppDBTool(String) uses to decide against the platform fallback.
        boolean result = false;
        Proxools proxools = Proxools.getInstance(Proxools.DEFAULT_FILE_NAME);
        Proxool proxool = proxools.getProxoolByAlias(unid);
        
        if (proxool != null) {
            result = true;
        }

        return result;
    }

    /**
     * 执行SQL查询
     *
     * @param sql
     * @return
     */
    public static String[][] doSQLQuery(String sql) throws SQLException {
        String[][] array = null;

        // Always the platform pool, whatever application the SQL belongs to.
        JdbcTemplate jt = new JdbcTemplate(PLATFORMALIAS);

        // A query failure is logged and rethrown. The template is closed either way.
        try {
            jt.open();
            array = jt.queryForArray(sql);
        } catch (SQLException e) {
            //这里进行异常处理
            LOG.error(e);
            e.printStackTrace();
            throw e;
        } finally {
            jt.close();
        }

        return array;
    }

    /**
     * SQL查询，适用于取一行多列的情况
     *
     * @param sql
     * @return
     */
    public static List doSQLQueryList(String sql) throws SQLException {
        List list = null;
        JdbcTemplate jt = new JdbcTemplate(PLATFORMALIAS);

        // As in doSQLQuery, a failure is logged and rethrown.
        try {
            jt.open();
            list = jt.queryForList(sql);
        } catch (SQLException e) {
            //这里进行异常处理
            LOG.error(e);
            e.printStackTrace();
            throw e;
        } finally {
            jt.close();
        }

        return list;
    }

    /**
     * 执行SQL更新
     *
     * @param sql
     * @throws SQLException
     * @return int
     */
    public static int doSQLUpdate(String sql) throws SQLException {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(PLATFORMALIAS);
        int i=0;

        // Any exception is logged and rethrown as an SQLException.
        try {
            jdbcTemplate.open();
            i=jdbcTemplate.execute(sql);
        } catch (Exception e) {
            //这里进行异常处理
            LOG.error(e);
            e.printStackTrace();
            // An SQLException passes through as is; any other exception, such as a
            // RuntimeException from execute, is wrapped so the method only ever throws
            // SQLException.
            throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
        } finally {
            jdbcTemplate.close();
        }

        return i;
    }

    /**
     * 批量SQL更新
     *
     * @param sql String[]
     */
    public static int[] doSQLUpdate(String[] sql) throws SQLException {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(PLATFORMALIAS);
        int []i=null;
        try {
            jdbcTemplate.open();
            // Auto-commit is off so the whole batch commits or rolls back as one. After a rollback
            // the exception is rethrown as an SQLException.
            jdbcTemplate.setAutoCommit(false);
            i=jdbcTemplate.batchUpdate(sql);
            jdbcTemplate.commit();

        } catch (Exception e) {
            // Rollback runs before logging; if rollback itself throws, that exception leaves the
            // method in place of e, and finally still closes the template.
            jdbcTemplate.rollback();
            //这里进行异常处理
            LOG.error(e);
            e.printStackTrace();
            throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
        } finally {
            jdbcTemplate.close();
        }

        return i;
    }
    
    public static String getSqlSubstrByDbType(String dbType) {
        String funct = "SUBSTR";
        // Null or empty dbType gives "SUBSTR".
        if (StringUtils.isEmpty(dbType)) {
            return funct;
        }
        // Matching is exact and case-sensitive: "Microsoft SQL Server" gives "SUBSTRING", while
        // "microsoft sql server" or any other value keeps "SUBSTR".
        if (dbType.equals("mssqlserver2000") || dbType.equals("Microsoft SQL Server")) {
            funct = "SUBSTRING";
        }
        return funct;
    }
    
    /**
     * 测试数据库是否可连接  
     * @param driverClass 数据库驱动类
     * @param url 数据库URL
     * @param userName 数据库用户名
     * @param password 数据库密码
     * @return true ：表示主机可连接   ,false表示主机不可连接
     */
    public static boolean verifyConnect(String driverClass, String url,String userName, String password) {
        boolean result = false;
        // 加载驱动程序
        try {
            // Loading the driver class runs its static initializer, which is how drivers register
            // with DriverManager.
            Class.forName(driverClass);
            Connection  conn = DriverManager.getConnection(url, userName, password);
                // Set as soon as getConnection returns; a ClassNotFoundException or SQLException
                // skips it, so the result stays false after the stack trace is printed.
                result = true;
            
            if (conn != null) {//关闭连接，销毁资源
                // The connection exists only for the test and is closed at once.
                conn.close();
                conn = null;
            }
           
        } catch (ClassNotFoundException e) {          
            e.printStackTrace();          
        } catch (SQLException e) {               
            e.printStackTrace();
        }
        
        return result;
    }
}
