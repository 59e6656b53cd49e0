package com.pelnetro.ucap.platform.cache.user;

import java.io.Serializable;

/**
 * 
 * <p>出差代理人</p>
 * <p>把代理人信息 开始到结束时间</p>
 */
public class OutProxy implements Serializable {

    private static final long serialVersionUID = 3175760746659230044L;
    
    /**
     * Copied as-is from column proxy_proxy_unids; nothing in this package splits it.
     */
    private String proxyUnids;
    
    private String userUnid;
    
    /**
     * OutProxyManager compares begin and end times with the current time as plain strings in
     * "yyyy-MM-dd HH:mm:ss" form. Stored values must therefore use that exact zero-padded pattern.
     */
    private String beginTime;
    
    private String endTime;
    
    private String exectionNote;

    /**
     * @return the beginTime
     */
    public String getBeginTime() {
        return beginTime;
    }

    /**
     * @param beginTime the beginTime to set
     */
    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * @return the endTime
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * @return the exectionNote
     */
    public String getExectionNote() {
        return exectionNote;
    }

    /**
     * @param exectionNote the exectionNote to set
     */
    public void setExectionNote(String exectionNote) {
        this.exectionNote = exectionNote;
    }

    /**
     * @return the proxyUnids
     */
    public String getProxyUnids() {
        return proxyUnids;
    }

    /**
     * @param proxyUnids the proxyUnids to set
     */
    public void setProxyUnids(String proxyUnids) {
        this.proxyUnids = proxyUnids;
    }

    /**
     * @return the userUnid
     */
    public String getUserUnid() {
        return userUnid;
    }

    /**
     * @param userUnid the userUnid to set
     */
    public void setUserUnid(String userUnid) {
        this.userUnid = userUnid;
    }

}
