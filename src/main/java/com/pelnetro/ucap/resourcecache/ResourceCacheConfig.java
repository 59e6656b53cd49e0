/*
 * Holds the resource cache entries read from the configuration, in the order they were added, and
 * finds one by main table name, returning the first match.
 */
package com.pelnetro.ucap.resourcecache;

import java.util.ArrayList;
import java.util.List;

public class ResourceCacheConfig {

    private List<ResourceCacheBean> resourceCacheBeans;

    /**
     * @return resourceCacheBeans
     */
    public List<ResourceCacheBean> getResourceCacheBeans()
    {
        return resourceCacheBeans;
    }

    /**
     * @param resourceCacheBeans 要设置的 resourceCacheBeans
     */
    public void setResourceCacheBeans(List<ResourceCacheBean> resourceCacheBeans)
    {
        this.resourceCacheBeans = resourceCacheBeans;
    }

    /**
     * 添加一个资源缓存配置
     * @param resourceCacheBean
     */
    public void addResourceCacheBean(ResourceCacheBean resourceCacheBean)
    {
        // The list is created on the first add, so a config that never received an entry keeps a
        // null list and every lookup returns null.
        if (this.resourceCacheBeans == null) {
            this.resourceCacheBeans = new ArrayList<ResourceCacheBean>();
        }
        this.resourceCacheBeans.add(resourceCacheBean);
    }

    /**
     * 按主表名（忽略大小写）查找资源缓存配置
     * @param tableName
     * @return
     */
    public ResourceCacheBean getResourceCacheBean(String tableName)
    {
        if (resourceCacheBeans != null) {
            for (ResourceCacheBean rb : resourceCacheBeans) {
                // The match ignores case, so "UCAP_USER" finds an entry whose mainTable is
                // "ucap_user"; with no match the method returns null.
                if (rb.getMainTable().equalsIgnoreCase(tableName))
                    return rb;
            }
        }
        return null;
    }

}
