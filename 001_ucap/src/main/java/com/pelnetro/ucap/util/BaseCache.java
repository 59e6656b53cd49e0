package com.pelnetro.ucap.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 按名称区分的内存缓存，每个实例是一个独立的命名空间
 */
public class BaseCache {

	private String name;

	private Map<String, Object> cache = Collections.synchronizedMap(new HashMap<String, Object>());

	public BaseCache(String name) {
		this.name = name;
	}

	/**
	 * 取缓存对象，未命中时返回null
	 * @param key
	 * @return
	 */
	public Object get(String key) {
		return cache.get(key);
	}

	public void put(String key, Object value) {
		cache.put(key, value);
	}

	public void remove(String key) {
		cache.remove(key);
	}

	/**
	 * 清空本缓存(只清除本名称下的对象)
	 */
	public void removeAll() {
		cache.clear();
	}
}
