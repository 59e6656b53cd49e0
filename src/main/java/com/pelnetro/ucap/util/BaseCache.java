/*
 * Gives each named cache its own key space while one shared ICache does the storing. Every
 * instance keeps only its name and passes it along with each get, put, remove and removeAll call.
 */
package com.pelnetro.ucap.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.pelnetro.ucap.util.cache.ICache;

/**
 * 按名称区分的缓存，每个实例是一个独立的命名空间。
 * 存取交给caches.properties的implClass所指的实现，启动时读一次
 */
public class BaseCache {

	private static final Log LOG = LogFactory.getLog(BaseCache.class);

	/**
	 * Built once when the class loads. If the implementation can't be created, the
	 * IllegalStateException fails class initialisation and the class can't be used.
	 */
	private static final ICache IMPL = createImpl();

	private String name;

	public BaseCache(String name) {
		this.name = name;
	}

	private static ICache createImpl() {
		// A missing file or key makes implClass null, and Class.forName then throws, which ends up
		// in the same IllegalStateException.
		String implClass = PropertiesUtil.getInstance().getValueByID(
				EnvironmentUtil.getInstance().getWebInfPath() + "/classes/caches.properties", "implClass");
		LOG.info("缓存实现：" + implClass);
		try {
			// The named class needs a public no-argument constructor.
			return (ICache) Class.forName(implClass).newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("caches.properties implClass: " + implClass, e);
		}
	}

	/**
	 * 取缓存对象，未命中时返回null
	 * @param key
	 * @return
	 */
	public Object get(String key) {
		return IMPL.get(name, key);
	}

	public void put(String key, Object value) {
		IMPL.put(name, key, value);
	}

	public void remove(String key) {
		IMPL.remove(name, key);
	}

	/**
	 * 清空本缓存(只清除本名称下的对象)
	 */
	public void removeAll() {
		IMPL.removeAll(name);
	}
}
