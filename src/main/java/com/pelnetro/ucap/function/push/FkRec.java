/*
 * Holds one pushed record pair for foreign-key remapping: the source record with its application
 * and manager, the copy written in the target, the element configuration of its table, and details
 * for moving a form's primary key.
 */
package com.pelnetro.ucap.function.push;

import com.pelnetro.ucap.element.PushElement;

/**
 * 外键定义的数据库数据
 */
public class FkRec {
    private String mainAppUnid;
    private String mainManagerUnid;
    /**
     * Source record: row 0 holds column names and row 1 the values; foreign-key and category
     * values are read from here.
     */
    private String[][] mainRec;
    /**
     * Target copy in the same two-row layout; its primary-key value selects the row that gets
     * updated.
     */
    private String[][] subRec;
    /**
     * Target application: mapped keys are searched within it, and form primary-key changes run on
     * its database.
     */
    private String subAppUnid;
    private String subManagerUnid;
    /**
     * Its tab name selects the foreign-key configuration and, for forms, triggers primary-key
     * handling.
     */
    private PushElement xmlElement;
    /**
     * Copied into the form index record built for form pushes.
     */
    private boolean isInsert;
    /**
     * Unid of the form item that was the primary key before the push; the old key column name is
     * looked up from it.
     */
    private String oldPrimaryUnid;

    public String[][] getMainRec() {
        return mainRec;
    }

    public void setMainRec(String[][] mainRec) {
        this.mainRec = mainRec;
    }

    public String getSubAppUnid() {
        return subAppUnid;
    }

    public void setSubAppUnid(String subAppUnid) {
        this.subAppUnid = subAppUnid;
    }

    public String getSubManagerUnid() {
        return subManagerUnid;
    }

    public void setSubManagerUnid(String subManagerUnid) {
        this.subManagerUnid = subManagerUnid;
    }

    public String[][] getSubRec() {
        return subRec;
    }

    public void setSubRec(String[][] subRec) {
        this.subRec = subRec;
    }

    public PushElement getXmlElement() {
        return xmlElement;
    }

    public void setXmlElement(PushElement xmlElement) {
        this.xmlElement = xmlElement;
    }

    public String getMainAppUnid() {
        return mainAppUnid;
    }

    public void setMainAppUnid(String mainAppUnid) {
        this.mainAppUnid = mainAppUnid;
    }

    public String getMainManagerUnid() {
        return mainManagerUnid;
    }

    public void setMainManagerUnid(String mainManagerUnid) {
        this.mainManagerUnid = mainManagerUnid;
    }

    public boolean isInsert() {
        return isInsert;
    }

    public void setInsert(boolean insert) {
        isInsert = insert;
    }

    public String getOldPrimaryUnid() {
        return oldPrimaryUnid;
    }

    public void setOldPrimaryUnid(String oldPrimaryUnid) {
        this.oldPrimaryUnid = oldPrimaryUnid;
    }

}
