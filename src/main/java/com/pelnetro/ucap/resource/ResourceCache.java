/*
 * Wraps one BaseCache for a single configured resource and loads entries on demand. getResource
 * first reads the cache when memory caching is on. On a miss it instantiates the bean's manager
 * class, asks it for the object and stores the result. Keys are the resource unid, except for
 * single resources, where every entry goes under the bean's type. setBean and setCache must both
 * be called before use, as ResourceContext does.
 */
package com.pelnetro.ucap.resource;

import com.pelnetro.ucap.util.BaseCache;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>功能描述:
 * 1、资源缓存
 * </p>
 * 
 */
public class ResourceCache implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 日志记录器
	 */
	private final static Log LOG= LogFactory.getLog(ResourceCache.class);	
	private BaseCache cache;
	private ResourceBean bean;

	/**
	 * <p>功能描述:
	 * 1、添加一个IResource资源到缓存
	 * </p>
	 * @param res    需要缓存的对象资源
	 */
	public void addResource(IResource res) {
		if (res == null) {
			return;
		}
		// For single resources the unid is ignored, so adding any resource replaces whatever is
		// held under the type key.
		if (bean != null && bean.isSingle()) {
			cache.put(bean.getType(), res);
		} else {
			cache.put(res.getUnid(), res);
		}
	}
	/**
	 * <p>功能描述:
	 * 1、清除全部缓存资源
	 * </p>
	 */
	public void removeAllResource() {
		cache.removeAll();
	}
	/**
	 * <p>功能描述:
	 * 1、添加一个Object资源到缓存
	 * </p>
	 * 
	 * @param unid   资源标识
	 * @param obj    需要缓存的对象资源
	 */	
	public void addResource(String unid, Object obj) {
		if (bean.isSingle()) {
			cache.put(bean.getType(), obj);
		} else {
			// A null or empty unid is dropped here, so a lookup made without a unid is never
			// cached.
			if (StringUtils.isEmpty(unid)) {
				return;
			}
			cache.put(unid, obj);
		}
	}
	/**
	 * <p>功能描述:
	 * 1、移除一个IResource资源缓存
	 * </p>
	 * 
	 * @param res    需要移除的对象资源
	 */		
	public void removeResource(IResource res) {
		if (res == null) {
			return;
		}
		if (bean != null && bean.isSingle()) {
			cache.remove(bean.getType());
		} else {
			cache.remove(res.getUnid());
		}
	}
	/**
	 * <p>功能描述:
	 * 1、通过标识移除资源缓存
	 * </p>
	 * 
	 * @param unid    需要移除的对象标识
	 */		
	public void removeResourceById(String unid) {
		if (bean != null && bean.isSingle()) {
			cache.remove(bean.getType());
		} else {
			cache.remove(unid);
		}
	}
	/**
	 * <p>功能描述:
	 * 1、重新加载一个资源
	 * </p>
	 * 
	 * @param res    需要重新加载的对象资源
	 */		
	public void reloadResource(IResource res) {
		if (bean != null && bean.isSingle()) {
			cache.remove(bean.getType());
			cache.put(bean.getType(), res);
		} else {
			cache.remove(res.getUnid());
			cache.put(res.getUnid(), res);
		}
	}
	/**
	 * <p>功能描述:
	 * 1、重新加载一个资源
	 * </p>
	 * 
	 * @param unid    需要重新加载的对象标识
	 * @exception ResourceException
	 *                by此方法抛出
	 */			
	public void reloadResource(String unid) throws ResourceException {
		// Removes the entry, then calls getResource and discards its result; when memory caching
		// is on, that miss refills the cache.
		removeResourceById(unid);
		getResource(unid);
	}
	/**
	 * <p>功能描述:
	 * 1、获取一个资源
	 * </p>
	 * 
	 * @param unid    需要获取的对象标识
	 * @return obj    获取资源
	 * @exception ResourceException
	 *                by此方法抛出
	 */		
	public Object getResource(String unid) throws ResourceException {
		if (bean == null) {
			LOG.error("无法获取此资源类型的配置对象");
			throw new ResourceException("无法获取此资源类型的配置对象");
		}

		Object obj = null;
		try {
			if (bean.isMemoryCache()) {
				try {
					if (bean.isSingle()) {
						obj = cache.get(bean.getType());
					} else {
						// With no unid the cache is skipped, and the manager below is still called
						// with that null or empty value.
						if (unid == null || unid.equals("")) {
						} else {
							obj = cache.get(unid);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (obj == null) {
				// Manager type "1" selects doFindByPunid; any other value, including the default
				// "0", uses doFindByUnid. A fresh manager instance is created on every miss.
				if("1".equalsIgnoreCase(bean.getIManagerType())){
					IAuthorizedManager manager = (IAuthorizedManager) Class.forName(bean.getManager()).newInstance();
					obj = manager.doFindByPunid(unid);
				}else{
					IResourceManager manager = (IResourceManager) Class.forName(bean.getManager()).newInstance();
					obj = manager.doFindByUnid(unid);
				}
				if (bean.isMemoryCache()) {
					if (bean.isSingle()) {
						addResource(bean.getType(), obj);
					} else {
						addResource(unid, obj);
					}
				}
			}

			return obj;
		} catch (Exception e) {
			LOG.error(e);
			e.printStackTrace();
			throw new ResourceException(e);
		}
	}
	public ResourceBean getBean() {
		return bean;
	}

	public void setBean(ResourceBean bean) {
		this.bean = bean;
	}

	public BaseCache getCache() {
		return cache;
	}

	public void setCache(BaseCache cache) {
		this.cache = cache;
	}
}
