/*
 * Holds one cache refresh request: the cache type, the entry id (punid) and a verb from
 * ResourceCacheUpdateVerb, which ResourceCacheUpdater matches ignoring case.
 */
package com.pelnetro.ucap.resourcecache.observer;

public class ResourceCacheUpdateBean {

    private String type;

    private String punid;

    private String verb;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPunid() {
        return punid;
    }

    public void setPunid(String punid) {
        this.punid = punid;
    }

    public String getVerb() {
        return verb;
    }

    public void setVerb(String verb) {
        this.verb = verb;
    }
}
