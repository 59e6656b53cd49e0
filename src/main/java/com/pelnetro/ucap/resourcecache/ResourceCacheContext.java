/*
 * Builds one shared context that parses resourcescache.xml into a ResourceCacheConfig and answers
 * table and type lookups against it. newInstance creates the instance under a lock, and the
 * constructor runs configure. Digester turns each resources/resource element into a
 * ResourceCacheBean, fills its properties from same-named attributes, and adds it to the config.
 * getMainTable and getResType then map a table name or type to the configured entry, and
 * getResourceCache turns a type into a cache from the caches map. cleanUp empties every cache and
 * drops the map, after which getResourceCache throws.
 */
package com.pelnetro.ucap.resourcecache;

import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.util.BaseCache;
import com.pelnetro.ucap.util.EnvironmentUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

public class ResourceCacheContext {

    private final static Log LOG = LogFactory
            .getLog(ResourceCacheContext.class);

    /**
     * The single instance; it stays null while construction fails, so a later newInstance call
     * tries again.
     */
    private static ResourceCacheContext rc = null;

    /**
     * Keyed by the resource type as spelled in the config, since getResourceCache looks values up
     * with the normalized type; the LinkedHashMap keeps insertion order for cleanUp.
     */
    private HashMap caches = new LinkedHashMap();

    private static final String DEFAULT_CLASSPATH_CONFIGURATION_FILE = "/classes/resourcescache.xml";

    private ResourceCacheConfig cfg = null;

    private ResourceCacheContext()

    throws ResourceCacheException
    {
        initContext();
    }

    /**
     * 创建实例方法
     * @return
     */
    public static synchronized ResourceCacheContext newInstance()
    {
        // Synchronized so concurrent first calls build only one instance; a failed build is logged
        // and null is returned to the caller.
        if (rc == null) {
            try {
                rc = new ResourceCacheContext();
            } catch (ResourceCacheException e) {
                LOG.error("ResourceContext初始化失败，可能原因:" + e.getMessage());
            }
        }
        return rc;

    }

    public HashMap getAllResourceCache()
    {
        return caches;
    }

    /**
     * 
     * 
     * @param resType 资源类型
     * @return 资源缓存的类型
     * @throws ResourceCacheException
     */
    public ResourceCache getResourceCache(String resType)
            throws ResourceCacheException
    {
        ResourceCache cache = null;
        // caches is null only after cleanUp, so lookups made after cleanUp fail with this
        // exception instead of returning null.
        if (caches == null) {
            throw new ResourceCacheException(
                    "不能获取资源缓存，可能是缓存未被初始化[ResourceType" + resType + "]");
        }
        // Normalizes the argument to the type as written in the config, so "USER" and "user" reach
        // the same map key; an unknown type gives null.
        resType = getResType(resType);
        if (resType == null)
            return null;
        else if (caches.get(resType) == null)
            return null;
        else
            cache = (ResourceCache) caches.get(resType);
        return cache;
    }

    /**  
     * 清理缓存.
     */
    public void cleanUp()
    {
        if (caches == null) {
            return;
        }
        // Every value must be a BaseCache; each one is emptied with removeAll before the map
        // itself is cleared.
        for (Iterator itr = caches.keySet().iterator(); itr.hasNext();) {
            String key = (String) itr.next();
            BaseCache cache = (BaseCache) caches.get(key);
            cache.removeAll();
        }

        caches.clear();
        // With the map set to null, later cleanUp calls return at once and getResourceCache
        // throws.
        caches = null;
    }

    /**
     * 初始化
     *  
     * @throws ResourceCacheException 
     */
    private void initContext()

    throws ResourceCacheException
    {

        // configure leaves cfg null when parsing fails; that is turned into an exception here, so
        // the constructor fails and no instance is kept.
        configure();
        if (getCfg() == null) {
            throw new ResourceCacheException("资源缓存配置文件读取失败");
        }
    }

    /**
     * 配置xml
     */
    private void configure()
    {
        // 注入resourcecache配置文件
        ResourceCacheConfig cfg = new ResourceCacheConfig();
        // The path is the WEB-INF path plus "/classes/resourcescache.xml", opened as a plain file
        // rather than loaded as a classpath resource.
        String filename = EnvironmentUtil.getInstance().getWebInfPath() + DEFAULT_CLASSPATH_CONFIGURATION_FILE;
        File file = new File(filename);
        Digester digester = new Digester();
        digester.setValidating(false);
        // cfg is pushed as the root object, so the addSetNext rule below calls
        // addResourceCacheBean on it for each parsed resource element.
        digester.push(cfg);

        String xpathExpression = "resources/resource";

        digester.addObjectCreate(xpathExpression, ResourceCacheBean.class);
        // Each XML attribute is copied to the bean property of the same name; for example,
        // mainTable="ucap_user" calls setMainTable.
        digester.addSetProperties(xpathExpression);
        digester.addSetNext(xpathExpression, "addResourceCacheBean",
                ResourceCacheBean.class.getName());

        try {

            digester.parse(file);
            // cfg is set only after a successful parse; on a parse error it stays null and the
            // context is not created.
            setCfg(cfg);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

    }

    /** 
     * 按表名查找所属配置的主表
     * @param table
     * @return
     */
    public String getMainTable(String table)
    {
        String mainTable = null;
        // Null, empty or blank input returns null without scanning the entries.
        if (table == null || table.trim().equals(""))
            return mainTable;
        if (cfg == null || cfg.getResourceCacheBeans() == null)
            return mainTable;
        for (int i = 0; i < getCfg().getResourceCacheBeans().size(); i++) {
            ResourceCacheBean rb = cfg.getResourceCacheBeans()
                    .get(i);
            // This is a case-insensitive substring match against the comma list. With tables
            // "ucap_user,ucap_dept", both "UCAP_DEPT" and "dept" match, and the first matching
            // entry wins.
            if (rb != null && rb.getTables() != null
                    && rb.getTables().toLowerCase()
                    .indexOf(table.toLowerCase()) >= 0) {
                mainTable = rb.getMainTable();
                return mainTable;
            }
        }
        return mainTable;
    }

    /**  
     * 获得资源类型.
     *    
     * @return resType 资源类型
     */
    private String getResType(String type)
    {
        String cacheType = null;
        if (cfg == null || cfg.getResourceCacheBeans() == null)
            return cacheType;
        for (int i = 0; i < cfg.getResourceCacheBeans().size(); i++) {
            ResourceCacheBean rb = cfg.getResourceCacheBeans()
                    .get(i);
            if (rb == null)
                continue;
            // An exact type match returns the type as written in the config, not as passed in.
            // Entries are checked one at a time, so an earlier entry's table match beats a later
            // entry's type match.
            if (rb.getType().equalsIgnoreCase(type)) {
                cacheType = rb.getType();
                return cacheType;
            }
            // Otherwise the name must contain "ucap_" and appear inside the entry's tables.
            // "UCAP_DEPT" matches tables "ucap_user,ucap_dept" and returns that entry's type,
            // while "dept" does not.
            if (rb.getTables() != null && rb.getTables().toLowerCase()
                    .indexOf(type.toLowerCase()) >= 0 && type.toLowerCase().indexOf("ucap_")>=0) {
                cacheType = rb.getType();
                return cacheType;
            }
        }
        return cacheType;
    }

    /**
     * @return cfg
     */
    public ResourceCacheConfig getCfg()
    {
        return cfg;
    }

    /**
     * @param cfg 要设置的 cfg
     */
    public void setCfg(ResourceCacheConfig cfg)
    {
        this.cfg = cfg;
    }
}
