/*
 * Applies ResourceCacheUpdateBean requests to the resource caches of a ResourceContext. The verb
 * picks the action: remove evicts the entry with that id, while add and update both evict it and
 * then request it again with getResource. Beans with an empty type or id, or an unrecognised verb,
 * do nothing, and a ResourceException is printed without stopping the remaining beans.
 */
package com.pelnetro.ucap.resourcecache.observer;

import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ResourceCacheUpdater implements ICacheUpdater {

    /**
     * Obtained when the first bean arrives and kept for this updater's lifetime; the private
     * helpers rely on it being set.
     */
    private ResourceContext rc = null;

    public void update(ResourceCacheUpdateBean bean) {
        if (rc == null) {
            rc = ResourceContext.newInstance();
        }
        String type = bean.getType();
        String punid = bean.getPunid();
        String verb = bean.getVerb();
        if (ResourceCacheUpdateVerb.VERB_ADD.equalsIgnoreCase(verb)) {
            add(type, punid);
        } else if (ResourceCacheUpdateVerb.VERB_REMOVE.equalsIgnoreCase(verb)) {
            remove(type, punid);
        } else if (ResourceCacheUpdateVerb.VERB_UPDATE.equalsIgnoreCase(verb)) {
            update(type, punid);
        }
    }

    /**
     * A null list is ignored; beans run in list order, so for the same id a later remove undoes an
     * earlier add.
     */
    public void update(List<ResourceCacheUpdateBean> list) {
        if (list == null) {
            return;
        }
        for (ResourceCacheUpdateBean bean : list) {
            update(bean);
        }
    }


    private void update(String type, String punid) {
        try {
            if (StringUtils.isNotEmpty(type) && StringUtils.isNotEmpty(punid)) {
                rc.getResourceCache(type).removeResourceById(punid);
                rc.getResourceCache(type).getResource(punid);
            }
        } catch (ResourceException e) {
            e.printStackTrace();
        }
    }

    private void remove(String type, String punid) {
        try {
            if (StringUtils.isNotEmpty(type) && StringUtils.isNotEmpty(punid)) {
                rc.getResourceCache(type).removeResourceById(punid);
            }
        } catch (ResourceException e) {
            e.printStackTrace();
        }

    }

    private void add(String type, String punid) {
        try {
            if (StringUtils.isNotEmpty(type) && StringUtils.isNotEmpty(punid)) {
                rc.getResourceCache(type).removeResourceById(punid);
                rc.getResourceCache(type).getResource(punid);
            }
        } catch (ResourceException e) {
            e.printStackTrace();
        }
    }

}
