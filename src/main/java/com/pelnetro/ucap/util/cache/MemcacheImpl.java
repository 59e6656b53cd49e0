/*
 * Implements ICache on memcached, keeping names apart through a per-name version counter on the
 * server. The constructor configures and initialises a socket pool from memcached.properties, and
 * every operation prefixes the key with the name and its current counter. removeAll does not
 * delete entries; it advances the counter so older keys are no longer addressed. For example, name
 * "user", version 3 and key "42" map to "user:3:42", and after removeAll("user") the same lookup
 * uses "user:4:42".
 */
package com.pelnetro.ucap.util.cache;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.PropertiesUtil;
import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

/**
 * memcached缓存实现，连接池按WEB-INF/classes/memcached.properties配置。
 * 每个缓存名称在服务器上有一个版本计数器，键为“名称:版本:键”，清空一个名称即把其版本加一。
 * 不能序列化的对象不存入，记日志，下次按未命中重新读取。
 */
public class MemcacheImpl implements ICache {

	private static final Log LOG = LogFactory.getLog(MemcacheImpl.class);

	private MemCachedClient client;

	@SuppressWarnings("unchecked")
	public MemcacheImpl() {
		// Every listed key is read without a default, so the configuration must define name,
		// servers, weights and all pool sizes and timeouts.
		Map<String, String> p = PropertiesUtil.getInstance().getAllValue(
				EnvironmentUtil.getInstance().getWebInfPath() + "/classes/memcached.properties");
		String poolName = p.get("name");
		SockIOPool pool = SockIOPool.getInstance(poolName);
		pool.setServers(p.get("servers").split(","));
		// One weight per server, in the same order as "servers"; values are trimmed before
		// parsing.
		String[] w = p.get("weights").split(",");
		Integer[] weights = new Integer[w.length];
		for (int i = 0; i < w.length; i++) {
			weights[i] = Integer.valueOf(w[i].trim());
		}
		pool.setWeights(weights);
		pool.setInitConn(Integer.parseInt(p.get("initConn")));
		pool.setMinConn(Integer.parseInt(p.get("minConn")));
		pool.setMaxConn(Integer.parseInt(p.get("maxConn")));
		pool.setMaxIdle(Integer.parseInt(p.get("maxIdle")));
		pool.setMaintSleep(Long.parseLong(p.get("maintSleep")));
		pool.setNagle(Boolean.parseBoolean(p.get("nagle")));
		pool.setSocketTO(Integer.parseInt(p.get("socketTO")));
		pool.setSocketConnectTO(Integer.parseInt(p.get("socketConnectTO")));
		// The pool must be initialised before a client is bound to the same pool name.
		pool.initialize();
		client = new MemCachedClient(poolName);
	}

	/**
	 * @return 名称当前版本下的键
	 */
	private String key(String name, String key) {
		// Each call makes a round trip to read the counter, so one put or get costs two server
		// requests.
		return name + ":" + client.getCounter(name) + ":" + key;
	}

	public Object get(String name, String key) {
		return client.get(key(name, key));
	}

	public void put(String name, String key, Object value) {
		String k = key(name, key);
		// memcached cannot store null, so the old value is deleted instead, and a later get also
		// returns null.
		if (value == null) {
			// memcached存不了null，删去旧值，取时同样得null
			client.delete(k);
		} else if (!client.set(k, value)) {
			LOG.warn("memcached未存入 " + name + " " + key + " ("
					+ value.getClass().getName() + ")，下次重新读取");
			// A failed set also deletes the key, so an older value is not returned later.
			client.delete(k);
		}
	}

	public void remove(String name, String key) {
		client.delete(key(name, key));
	}

	public void removeAll(String name) {
		// Raises the name's counter, creating it when absent, which switches every later key of
		// that name to a new version.
		client.addOrIncr(name, 1);
	}
}
