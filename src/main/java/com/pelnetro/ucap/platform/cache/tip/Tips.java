/*
 * Holds a tip resource's unid and its list of Tip entries, and finds a single entry by its number.
 */
package com.pelnetro.ucap.platform.cache.tip;

import com.pelnetro.ucap.resource.IResource;

import java.util.List;

/**
 * <p>提示信息资源</p>
 */
public class Tips implements IResource {

    private static final long serialVersionUID = 3465543324371968002L;
    private List<Tip> tips;
    private String unid;
    /**
     * @return the tips
     */
    @SuppressWarnings("rawtypes")
    public List getTips() {
        // Returns the stored field itself, typed as a raw List, so callers get the same list that
        // setTips received.
        return tips;
    }

    /**
     * @param tips the tips to set
     */
    public void setTips(List<Tip> tips) {
        this.tips = tips;
    }

    /**
     * @return the unid
     */
    public String getUnid() {
        return unid;
    }

    /**
     * @param unid the unid to set
     */
    public void setUnid(String unid) {
        this.unid = unid;
    }
    
    /**
     * Scans the whole list without stopping early, so when several entries share a number the last
     * match wins; null entries are skipped, and a null or empty list yields null.
     */
    public Tip getTipByNum(String num){
        Tip tip = null;
        if(this.tips != null && !this.tips.isEmpty()){
            for(int i=0;i<this.tips.size();i++){
                Tip openAppregistration = this.tips.get(i);
                if(openAppregistration != null && openAppregistration.getNum().equals(num)){
                    tip = this.tips.get(i);
                }
            }
        }
        return tip;
    }

}
