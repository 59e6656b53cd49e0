package com.pelnetro.ucap.function.copy;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one copy configuration entry (doc/options) together with its options, keyed by tab name.
 */
public class Options {
    private String displayName;
    private String tabName;
    private String pk;
    private String punid;
    private String type;

    private Map<String,Object> option;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, Object> getOption() {
        return option;
    }

    /**
     * The map is created on the first add, so getOption returns null until then. It keeps
     * insertion order, and a duplicate tab name overwrites the earlier option.
     */
    public void addOption(Option o) {
        if(option==null){
            option = new LinkedHashMap<String,Object>();
        }
        option.put(o.getTabName(),o);
    }
}
