/*
 * Bean for a nested copy option holding a name, table, key columns and a form id; Option stores
 * instances keyed by their table name, so the table name should be set before addSubOption is
 * called.
 */
package com.pelnetro.ucap.function.copy;

public class SubOption {
    private String name;
    private String tabName;
    private String pk;
    private String punid;
    private String fk;
    private String formId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getPunid() {
        return punid;
    }

    public void setPunid(String punid) {
        this.punid = punid;
    }

    public String getFk() {
        return fk;
    }

    public void setFk(String fk) {
        this.fk = fk;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
