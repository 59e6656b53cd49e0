/*
 * Holds one failed-login record as nine plain String properties with matching getters and setters:
 * id, client ip, time, user and user type, departments, browser, operating system and owning
 * application. No validation or defaults apply, so each property is null until set.
 */
package com.pelnetro.ucap.log;

/**
 *
 * <p>
 * Description: 登录错误日志类（表UCAP_LOGIN_ERROR_LOG，字段前缀log_）
 * </p>
 */
public class LoginErrorLog {
    /**
     * 日志唯一id
     */
    private String unid;
    /**
     * 客户端ip
     */
    private String ip;
    /**
     * 登录时间
     */
    private String time;
    /**
     * 登录用户
     */
    private String user;
    /**
     * 用户类型
     */
    private String userType;
    /**
     * 用户部门
     */
    private String depts;
    /**
     * 浏览器
     */
    private String browser;
    /**
     * 操作系统
     */
    private String os;
    /**
     * 所属应用
     */
    private String belongToApp;

    public String getUnid() {
        return this.unid;
    }

    public void setUnid(String unid) {
        this.unid = unid;
    }

    public String getIp() {
        return this.ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Time is kept as text in whatever format the caller supplies.
     */
    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUser() {
        return this.user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUserType() {
        return this.userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * This property is named depts, unlike the dept property of the other log records, so code
     * that maps by property name must use depts here.
     */
    public String getDepts() {
        return this.depts;
    }

    public void setDepts(String depts) {
        this.depts = depts;
    }

    public String getBrowser() {
        return this.browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getOs() {
        return this.os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getBelongToApp() {
        return this.belongToApp;
    }

    public void setBelongToApp(String belongToApp) {
        this.belongToApp = belongToApp;
    }
}
