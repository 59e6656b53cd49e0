/*
 * Holds one operation log record as fourteen plain String properties with getters and setters: id,
 * client ip, time, operator with type and department, browser, operating system, owning
 * application, and the operation's object, name, result, target data id and content. No validation
 * or defaults apply, so every property is null until set.
 */
package com.pelnetro.ucap.log;

/**
 *
 * <p>
 * Description: 操作日志类（表UCAP_OPERATE_LOG，字段前缀log_）
 * </p>
 */
public class OperateLog {
    /**
     * 日志唯一id
     */
    private String unid;
    /**
     * 客户端ip
     */
    private String ip;
    /**
     * 操作时间
     */
    private String time;
    /**
     * 操作人
     */
    private String user;
    /**
     * 用户类型
     */
    private String userType;
    /**
     * 操作人部门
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
     * 操作对象
     */
    private String operObject;
    /**
     * 操作名称
     */
    private String operName;
    /**
     * 操作结果
     */
    private String operResult;
    /**
     * 操作数据标识
     */
    private String operUnid;
    /**
     * 操作内容，不为空时以blob方式保存
     */
    private String operContent;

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
     * Time is held as text in the caller's format.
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

    public String getOperObject() {
        return this.operObject;
    }

    public void setOperObject(String operObject) {
        this.operObject = operObject;
    }

    public String getOperName() {
        return this.operName;
    }

    public void setOperName(String operName) {
        this.operName = operName;
    }

    /**
     * The result is free text with no enforced values.
     */
    public String getOperResult() {
        return this.operResult;
    }

    public void setOperResult(String operResult) {
        this.operResult = operResult;
    }

    /**
     * operUnid identifies the data the operation touched and is distinct from unid, which is the
     * id of the log record itself.
     */
    public String getOperUnid() {
        return this.operUnid;
    }

    public void setOperUnid(String operUnid) {
        this.operUnid = operUnid;
    }

    public String getOperContent() {
        return this.operContent;
    }

    /**
     * Content is kept as a String here. An empty or null value is stored as given, and this setter
     * does none of the blob handling that the field note describes.
     */
    public void setOperContent(String operContent) {
        this.operContent = operContent;
    }
}
