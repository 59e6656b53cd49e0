/*
 * Carries one data view record to push, its unid, and a deletion flag that makes DbviewImplement
 * skip table creation.
 */
package com.pelnetro.ucap.function.push;

public class DbViewPush {
    private  String[][] viewRec;
    private  String unid;
    private boolean isDelete;

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public String[][] getViewRec() {
        return viewRec;
    }

    public void setViewRec(String[][] viewRec) {
        this.viewRec = viewRec;
    }

    public String getUnid() {
        return unid;
    }

    public void setUnid(String unid) {
        this.unid = unid;
    }
}
