package com.pelnetro.ucap.resourcecache.observer;

import java.util.List;

/**
 * Applies the add, update and remove items built from SQL statements, one at a time or as a list.
 */
public interface ICacheUpdater {

    /**
     * 更新缓存
     * @param beans
     */
    public void update(List<ResourceCacheUpdateBean> beans);

    /**
     * 更新缓存
     * @param bean
     */
    public void update(ResourceCacheUpdateBean bean);

}
