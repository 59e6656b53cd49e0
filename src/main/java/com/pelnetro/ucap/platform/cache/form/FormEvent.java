package com.pelnetro.ucap.platform.cache.form;

import java.io.Serializable;

/**
 * 表单事件
 *
 */
public class FormEvent implements Serializable {

    /**
     * Keep this value unchanged for serialized compatibility. Sharing the number with Foreign does
     * not matter, since it is per class.
     */
    private static final long serialVersionUID = 7245647026318554307L;

    /** 唯一标识 */
    private String unid;

    /** 事件类型 */
    private String excType;

    /** 事件类型 */
    private String eType;

    /** 事件值 */
    private String eValue;

    /**
     * 获取事件类型
     *
     * @return 事件类型
     */
    public String getExcType() {
        // FormManager.getFormEvents fills excType from fevent_exc_type, eType from fevent_etype
        // and eValue from fevent_evalue. The two type fields are distinct columns.
        return excType;
    }

    /**
     * 设置事件类型
     *
     * @param excType
     *            事件类型
     */
    public void setExcType(String excType) {
        this.excType = excType;
    }

    /**
     * @return 事件唯一标识
     */
    public String getUnid() {
        return unid;
    }

    /**
     * @param unid 事件唯一标识
     */
    public void setUnid(String unid) {
        this.unid = unid;
    }

    /**
     * @return 事件类型
     */
    public String getEType() {
        return eType;
    }

    /**
     * @param type 事件类型
     */
    public void setEType(String type) {
        this.eType = type;
    }

    /**
     * @return 事件值
     */
    public String getEValue() {
        return eValue;
    }

    /**
     * @param value 事件值
     */
    public void setEValue(String value) {
        this.eValue = value;
    }

}
