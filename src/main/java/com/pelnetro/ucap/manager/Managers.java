/*
 * Maps one row of the ucap_manager table to a bean of fourteen String properties, with public
 * static names for the table, the manager_ column prefix and the primary-key column. PK_NAME is
 * computed once at class load from FIELD_PREFIX, giving manager_unid. Because these statics are
 * not final, reassigning FIELD_PREFIX later leaves PK_NAME unchanged. funid holds the parent
 * item's unid, and the getters and setters copy values with no checks.
 */
package com.pelnetro.ucap.manager;

/**
 * <p>Title: Managers</p>
 * <p>Description: 管理项，对应表ucap_manager的一行</p>
 */
public class Managers {
    /**
     * 变量字段的前缀
     */
    public static String FIELD_PREFIX = "manager_";
    /**
     * 表名称
     */
    public static String TABLE_NAME = "ucap_manager";
    /**
     * 主键
     */
    public static String PK_NAME = FIELD_PREFIX + "unid";
    /**
     * 管理项标识
     */
    private String unid;
    /**
     * 上级管理项标识，顶层为空
     */
    private String funid;
    /**
     * 名称
     */
    private String name;
    /**
     * 英文名称
     */
    private String nameEn;
    /**
     * 排序号
     */
    private String sort;
    /**
     * 类型，"00"应用，"01"业务模块，"02"附属项
     */
    private String type;
    /**
     * 来源类型
     */
    private String sourceType;
    /**
     * 来源标识
     */
    private String sourceUnid;
    /**
     * 图标
     */
    private String picture;
    /**
     * 是否可编辑
     */
    private String edit;
    /**
     * 是否流程
     */
    private String isFlow;
    /**
     * 所属应用
     */
    private String belongApp;
    /**
     * 复制来源应用
     */
    private String relsourceApp;
    /**
     * 复制来源管理项
     */
    private String relsourceUnid;

    public String getUnid() {
        return this.unid;
    }

    public void setUnid(String unid) {
        this.unid = unid;
    }

    public String getFunid() {
        return this.funid;
    }

    public void setFunid(String funid) {
        this.funid = funid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return this.nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    /**
     * The sort number is a String, so a text comparison would place "10" before "9".
     */
    public String getSort() {
        return this.sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * The type code is stored as given; this class does not check it against the documented codes.
     */
    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSourceType() {
        return this.sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceUnid() {
        return this.sourceUnid;
    }

    public void setSourceUnid(String sourceUnid) {
        this.sourceUnid = sourceUnid;
    }

    public String getPicture() {
        return this.picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * edit and isFlow are Strings rather than booleans, so their true and false spellings are
     * whatever the caller stores.
     */
    public String getEdit() {
        return this.edit;
    }

    public void setEdit(String edit) {
        this.edit = edit;
    }

    public String getIsFlow() {
        return this.isFlow;
    }

    public void setIsFlow(String isFlow) {
        this.isFlow = isFlow;
    }

    public String getBelongApp() {
        return this.belongApp;
    }

    public void setBelongApp(String belongApp) {
        this.belongApp = belongApp;
    }

    /**
     * The two relsource properties are set independently; nothing keeps them consistent with each
     * other.
     */
    public String getRelsourceApp() {
        return this.relsourceApp;
    }

    public void setRelsourceApp(String relsourceApp) {
        this.relsourceApp = relsourceApp;
    }

    public String getRelsourceUnid() {
        return this.relsourceUnid;
    }

    public void setRelsourceUnid(String relsourceUnid) {
        this.relsourceUnid = relsourceUnid;
    }
}
