/*
 * Singleton that reads resources.xml under the WEB-INF path with Digester and builds one
 * ResourceCache per configured resource, keyed by its type. The constructor runs configure, which
 * sets cfg, and then initContext, which fills caches from cfg's beans. Callers look up a cache by
 * type or table name through getResourceCache, which resolves the key with getResType. cleanUp
 * empties every cache and discards the map.
 */
package com.pelnetro.ucap.resource;

import com.pelnetro.ucap.util.BaseCache;
import com.pelnetro.ucap.util.EnvironmentUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * <p>功能描述:
 * 1、资源缓存管理
 * </p>
 * 
 */
@SuppressWarnings("unchecked")
public class ResourceContext {
	/**
	 * 日志记录器
	 */
	private final static Log LOG= LogFactory.getLog(ResourceContext.class);
	/**
	 * 单例
	 */	
	private static ResourceContext rc = null;
	/**
	 * LinkedHashMap keeps caches in configuration order. A repeated type replaces the earlier
	 * cache but keeps the earlier position.
	 */
	private HashMap caches = new LinkedHashMap();

	private static final String DEFAULT_CLASSPATH_CONFIGURATION_FILE = "/classes/resources.xml";

	private ResourceConfig  cfg = null;
	
	private ResourceContext() throws ResourceException {
		initContext();
	}
	/**
	 * <p>功能描述:
	 * 1、获取资源缓存上下文
	 * </p>
	 * 
	 * @return ResourceContext    资源缓存上下文
	 */		
	public static synchronized ResourceContext newInstance() {
		// If construction throws ResourceException, the error is logged, rc stays null and null is
		// returned, so the next call tries again.
		if (rc == null) {
			try {
				rc = new ResourceContext();
			} catch (ResourceException e) {
				LOG.error("ResourceContext初始化失败，可能原因:"+e.getMessage());
			}
		}
		return rc;
	}
	/**
	 * <p>功能描述:
	 * 1、获取全部资源缓存
	 * </p>
	 * @return HashMap    资源类型与资源缓存的映射
	 */		
	public HashMap getAllResourceCache() {
		return caches;
	}
	/**
	 * <p>功能描述:
	 * 1、获取缓存
	 * </p>
	 * 
	 * @param resType    资源类型
	 * @return ResourceCache    资源缓存
	 * @exception ResourceException
	 *                by此方法抛出
	 */		
	public ResourceCache getResourceCache(String resType)
			throws ResourceException {
		ResourceCache cache = null;
		if (caches == null) {
			throw new ResourceException("不能获取资源缓存，可能是缓存未被初始化" + "[ResourceType"
					+ resType + "]");
		}
		// Turns a type or table name into the configured type, so "USER" and "user" reach the same
		// cache when a bean has type "user".
		resType = getResType(resType);
		if (resType == null) {
			return null;
		}
		if (caches.get(resType) == null) {
			return null;
		}
		cache = (ResourceCache) caches.get(resType);
		return cache;
	}
	/**
	 * <p>功能描述:
	 * 1、清理资源缓存环境
	 * </p>
	 */
	public void cleanUp() {
		if (caches == null) {
			return;
		}
		Iterator itr = caches.keySet().iterator();
		while (itr.hasNext()) {
			String key = (String) itr.next();
			ResourceCache cache = (ResourceCache) caches.get(key);
			cache.removeAllResource();
		}
		caches.clear();
		// After this, caches is null, so getResourceCache throws ResourceException and later
		// cleanUp calls return at once.
		caches = null;
	}
	/**
	 * <p>功能描述:
	 * 初始化上下文
	 * </p>
	 * @exception ResourceException
	 *                by此方法抛出
	 */
	private void initContext() throws ResourceException {
		configure();

		// cfg is still null when parsing failed, which leaves caches empty rather than failing
		// construction.
		if (cfg == null) {
			return;
		}
		List list = cfg.getResourceBeans();
		if (list == null || list.isEmpty()) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			ResourceBean rb = (ResourceBean) list.get(i);
			BaseCache cache = new BaseCache(rb.getType());
			ResourceCache rcache = new ResourceCache();
			rcache.setBean(rb);
			rcache.setCache(cache);
			caches.put(rb.getType(), rcache);
		}
	}
	/**
	 * <p>功能描述:
	 * 载入resources.xml配置文件
	 * </p>
	 */
	private void configure()  {
		ResourceConfig cfg = new ResourceConfig();
		// The file path is the WEB-INF path followed by "/classes/resources.xml".
		String filename =EnvironmentUtil.getInstance().getWebInfPath()
				+ DEFAULT_CLASSPATH_CONFIGURATION_FILE;
		File file = new File(filename);
		Digester digester = new Digester();
		digester.setValidating(false);
		// 禁止解析外部实体
		try {
			digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
			digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			digester.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			LOG.warn(e);
		}
		// cfg sits at the bottom of the Digester stack, so the addSetNext rule passes each new
		// ResourceBean to cfg.addResourceBean.
		digester.push(cfg);
		String xpathExpression = "resources/resource";
		digester.addObjectCreate(xpathExpression, ResourceBean.class);
		digester.addSetProperties(xpathExpression);
		digester.addSetNext(xpathExpression, "addResourceBean",
				ResourceBean.class.getName());
		try {
			digester.parse(file);
			// Reached only after a successful parse, so an IO or SAX error leaves cfg unset.
			setCfg(cfg);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	/**
	 * <p>功能描述:
	 * 根据表名称得到主表
	 * </p>
	 */
	public String getMainTable(String table) {
		String mainTable = null;
		if (table == null || table.trim().equals("")) {
			return mainTable;
		}
		if (cfg == null || cfg.getResourceBeans() == null) {
			return mainTable;
		}
		for (int i = 0; i < getCfg().getResourceBeans().size(); i++) {
			ResourceBean rb = cfg
					.getResourceBeans().get(i);
			if (rb == null) {
				continue;
			}
			if(rb.getTables()==null){
				continue;
			}
			// This is a case-insensitive substring test, and the first matching bean wins. For
			// example, "user" matches a tables value of "ucap_user,ucap_user_ext".
			if (rb.getTables().toLowerCase().indexOf(table.toLowerCase()) >= 0) {
				mainTable = rb.getMainTable();
				return mainTable;
			}
		}
		return mainTable;
	}
	/**
	 * <p>功能描述:
	 * 根据类型得到资源类型
	 * </p>
	 */
	private String getResType(String type) {
		String cacheType = null;
		if (cfg == null || cfg.getResourceBeans() == null) {
			return cacheType;
		}
		for (int i = 0; i < cfg.getResourceBeans().size(); i++) {
			ResourceBean rb = cfg.getResourceBeans().get(i);
			if (rb == null) {
				continue;
			}
			// An exact type match, ignoring case, takes priority over the table match below.
			if (rb.getType().equalsIgnoreCase(type)) {
				cacheType = rb.getType();
				return cacheType;
			}
			// This branch matches a table name only when it appears in the bean's tables and
			// itself contains "ucap_". For example, "UCAP_DEPT" matches tables "ucap_dept", but
			// "dept" matches only through a type.
			if (rb.getTables() != null
					&& rb.getTables().toLowerCase().indexOf(type.toLowerCase()) >= 0
					&& type.toLowerCase().indexOf(IResource.RESOURCE_PREFIX) >= 0) {
				cacheType = rb.getType();
				return cacheType;
			}

		}
		return cacheType;
	}
	public  ResourceConfig getCfg() {
		return cfg;
	}

	public void setCfg(ResourceConfig cfg) {
		this.cfg = cfg;
	}
}
