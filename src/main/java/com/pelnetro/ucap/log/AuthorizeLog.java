/*
 * Holds one authorization log record as plain String properties: log id, client ip, time, the
 * acting user with type and department, browser and operating system, owning application id and
 * display name, and the authorized object, name, result, subject and content. Every property is
 * read and written through a getter and setter with no validation, trimming or conversion, so each
 * starts null until set. Nothing here generates the id or fills in the time.
 */
package com.pelnetro.ucap.log;

/**
 *
 * <p>
 * Description: 授权日志类（表UCAP_AUTHORIZE_LOG，字段前缀log_）
 * </p>
 */
public class AuthorizeLog {
    /**
     * 日志唯一id
     */
    private String unid;
    /**
     * 客户端ip
     */
    private String ip;
    /**
     * 授权时间
     */
    private String time;
    /**
     * 授权人
     */
    private String user;
    /**
     * 用户类型
     */
    private String userType;
    /**
     * 授权人部门
     */
    private String dept;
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
    /**
     * 所属应用名称
     */
    private String belongToAppCn;
    /**
     * 授权对象
     */
    private String authorizeObject;
    /**
     * 授权名称
     */
    private String authorizeName;
    /**
     * 授权结果，以blob方式保存
     */
    private String authorizeResult;
    /**
     * 授权主体
     */
    private String authorizeSubject;
    /**
     * 授权内容
     */
    private String authorizeContent;

    public String getUnid() {
        return this.unid;
    }

    /**
     * The id is stored exactly as given; nothing checks it for emptiness or uniqueness.
     */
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
     * Time is kept as text, so its format is whatever the caller set; no parsing happens here.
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

    public String getDept() {
        return this.dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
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

    /**
     * The application id and display name are separate fields, and setting one leaves the other
     * unchanged.
     */
    public String getBelongToAppCn() {
        return this.belongToAppCn;
    }

    public void setBelongToAppCn(String belongToAppCn) {
        this.belongToAppCn = belongToAppCn;
    }

    public String getAuthorizeObject() {
        return this.authorizeObject;
    }

    public void setAuthorizeObject(String authorizeObject) {
        this.authorizeObject = authorizeObject;
    }

    public String getAuthorizeName() {
        return this.authorizeName;
    }

    public void setAuthorizeName(String authorizeName) {
        this.authorizeName = authorizeName;
    }

    public String getAuthorizeResult() {
        return this.authorizeResult;
    }

    /**
     * The result is held as an ordinary String here; the setter does no encoding toward the blob
     * storage that the field note mentions.
     */
    public void setAuthorizeResult(String authorizeResult) {
        this.authorizeResult = authorizeResult;
    }

    public String getAuthorizeSubject() {
        return this.authorizeSubject;
    }

    public void setAuthorizeSubject(String authorizeSubject) {
        this.authorizeSubject = authorizeSubject;
    }

    /**
     * Content is returned as set, with no length limit applied by this class.
     */
    public String getAuthorizeContent() {
        return this.authorizeContent;
    }

    public void setAuthorizeContent(String authorizeContent) {
        this.authorizeContent = authorizeContent;
    }
}
