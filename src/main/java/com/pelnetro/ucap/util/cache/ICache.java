package com.pelnetro.ucap.util.cache;

/**
 * 缓存实现接口，由caches.properties的implClass指定，BaseCache按缓存名称调用
 */
public interface ICache {

	/**
	 * 取缓存对象，未命中时返回null
	 * @param name 缓存名称
	 * @param key
	 * @return
	 */
	Object get(String name, String key);

	void put(String name, String key, Object value);

	void remove(String name, String key);

	/**
	 * 清空指定名称下的全部对象
	 * @param name 缓存名称
	 */
	void removeAll(String name);
}
