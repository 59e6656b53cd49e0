/*
 * Serializable value object for one foreign-key entry of a form: its own id, the id of the
 * foreign-key field and the related table name, filled row by row by FormManager.getForeigns from
 * UCAP_FORM_FOREIGN.
 */
package com.pelnetro.ucap.platform.cache.form;

import java.io.Serializable;

/**
 * 表单外键对象
 *
 */
public class Foreign implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable while the field set is unchanged.
     */
    private static final long serialVersionUID = 7245647026318554307L;

    /** 表单外键唯一标识 */
    private String unid;

    /** 表单外键字段唯一标识 */
    private String foreignUnid;

    /** 表单外键关联表名 */
    private String relationTable;

    /**
     * @return 表单外键字段唯一标识
     */
    public String getForeignUnid() {
        return foreignUnid;
    }

    /**
     * @param foreignUnid 表单外键字段唯一标识
     */
    public void setForeignUnid(String foreignUnid) {
        this.foreignUnid = foreignUnid;
    }

    /**
     * @return 表单外键关联表名
     */
    public String getRelationTable() {
        return relationTable;
    }

    /**
     * @param relationTable 表单外键关联表名
     */
    public void setRelationTable(String relationTable) {
        this.relationTable = relationTable;
    }

    /**
     * @return 外键唯一标识
     */
    public String getUnid() {
        return unid;
    }

    /**
     * @param unid 外键唯一标识
     */
    public void setUnid(String unid) {
        this.unid = unid;
    }

}
