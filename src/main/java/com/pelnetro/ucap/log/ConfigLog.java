package com.pelnetro.ucap.log;

/**
 *
 * <p>
 * Description: 配置日志类
 * </p>
 */
public class ConfigLog {
    /**
     * 变量字段的前缀
     */
    public final static String FIELD_PREFIX = "clog_";
    /**
     * 表名称
     */
    public final static String TABLE_NAME = "ucap_config_log";
    /**
     * 主键
     */
    public final static String PK_NAME = FIELD_PREFIX + "unid";
    /** 配置日志唯一id */
    private String unid;
    /** 配置人 */
    private String configUser;
    /** 配置结果 */
    private String configResult;
    /** 配置时间 */
    private String configTime;
    /** 配置所属应用 */
    private String configApp;
    /** 配置表 */
    private String configTable;
    /** 配置所属的对象 */
    private String applyTo;
    /** 标记 */
    private String mark;
    /** 范围详情*/
    private String scope;
    /** 范围值*/
    private String scopeValue;
    /**
     * 获取配置日志应用ID
     *
     * @return 应用唯一标识
     */

    public String getConfigApp() {
        return configApp;
    }

    /**
     * 设置配置日志应用ID
     *
     * @param configApp 应用唯一标识
     */
    public void setConfigApp(String configApp) {
        this.configApp = configApp;
    }

    /**
     * 获取配置人
     *
     * @return 配置人
     */
    public String getConfigUser() {
        return configUser;
    }

    /**
     * 设置配置人
     *
     * @param configUser 配置人
     */
    public void setConfigUser(String configUser) {
        this.configUser = configUser;
    }

    /**
     * 获取配置结果
     *
     * @return 配置结果
     */
    public String getConfigResult() {
        return configResult;
    }

    /**
     * 设置配置结果
     *
     * @param configResult 配置结果
     */
    public void setConfigResult(String configResult) {
        this.configResult = configResult;
    }

    /**
     * 获取配置表名
     *
     * @return 配置表名
     */
    public String getConfigTable() {
        return configTable;
    }

    /**
     * 设置表名
     *
     * @param configTable 配置表名
     */
    public void setConfigTable(String configTable) {
        this.configTable = configTable;
    }

    /**
     * 获取配置时间
     *
     * @return 配置时间
     */
    public String getConfigTime() {
        return configTime;
    }

    /**
     * 设置配置时间
     *
     * @param configTime 配置时间
     */
    public void setConfigTime(String configTime) {
        this.configTime = configTime;
    }

    /**
     * 获取配置日志唯一ID
     *
     * @return 配置日志唯一ID
     */
    public String getUnid() {
        return unid;
    }

    /**
     * 设置配置日志唯一ID
     *
     * @param unid 配置日志唯一ID
     */
    public void setUnid(String unid) {
        this.unid = unid;
    }

    /**
     * 获取配置的对象
     *
     * @return 配置的对象
     */
    public String getApplyTo() {
        return applyTo;
    }

    /**
     * 设置配置的对象
     *
     * @param applyTo 配置的对象
     */
    public void setApplyTo(String applyTo) {
        this.applyTo = applyTo;
    }

    /**
     * 获取标记
     *
     * @return 标记
     */
    public String getMark() {
        return mark;
    }

    /**
     * 设置标记
     *
     * @param mark 标记
     */
    public void setMark(String mark) {
        this.mark = mark;
    }

    /**
     * 获取范围
     *
     * @return 范围
     */
    public String getScope() {
        return scope;
    }

    /**
     * 设置范围
     *
     * @param scope 范围
     */
    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * 获取范围值
     *
     * @return 范围值
     */
    public String getScopeValue() {
        return scopeValue;
    }

    /**
     * 设置范围值
     *
     * @param scopeValue 范围值
     */
    public void setScopeValue(String scopeValue) {
        this.scopeValue = scopeValue;
    }
}
