/*
 * Implements ICache on OSCache: each name is an OSCache group, and keys carry the name as a
 * prefix. removeAll flushes the whole group.
 */
package com.pelnetro.ucap.util.cache;

import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;

/**
 * OSCache缓存实现，按classpath上的oscache.properties配置；每个缓存名称是一个组，键前加名称
 */
public class OscacheImpl implements ICache {

	private GeneralCacheAdministrator admin = new GeneralCacheAdministrator();

	public Object get(String name, String key) {
		String k = name + ":" + key;
		try {
			return admin.getFromCache(k);
		} catch (NeedsRefreshException e) {
			// 未命中或已清除：取消本线程的更新锁
			admin.cancelUpdate(k);
			return null;
		}
	}

	public void put(String name, String key, Object value) {
		// Tagging the entry with the name as its group is what lets removeAll flush every key of
		// that name at once.
		admin.putInCache(name + ":" + key, value, new String[] { name });
	}

	public void remove(String name, String key) {
		admin.removeEntry(name + ":" + key);
	}

	public void removeAll(String name) {
		admin.flushGroup(name);
	}
}
