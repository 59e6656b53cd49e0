/*
 * Bean for one top-level copy option: its name, table and key columns, plus sub-options keyed by
 * table name, which addSubOption fills one child at a time in insertion order.
 */
package com.pelnetro.ucap.function.copy;

import java.util.LinkedHashMap;
import java.util.Map;

public class Option {
    private String name;
    private String tabName;
    private String pk;
    private String punid;
    private String fk;
    private String main;

    /**
     * Null until a sub-option is added or a map is set; values are SubOption objects keyed by
     * their table name.
     */
    private Map<String,Object> subOption;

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

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public Map<String, Object> getSubOption() {
        return subOption;
    }

    public void setSubOption(Map<String, Object> subOption) {
        this.subOption = subOption;
    }

    /**
     * The map is created on first use; a second sub-option with the same table name replaces the
     * first but keeps its position.
     */
    public void addSubOption(SubOption o) {
        if(subOption==null){
            subOption = new LinkedHashMap<String,Object>();
        }
        subOption.put(o.getTabName(),o);
    }
}
