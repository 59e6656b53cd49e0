/*
 * Keeps one flow cache per database helper key, each backed by a BaseCache named with that key,
 * and serves Flow objects by unid. getInstance finds or creates the instance for the helper's key,
 * using the interface's default key when the helper is null. getFlow fills the cache on a miss
 * through FlowFactory, load and reload force a fresh produce, and remove drops an entry.
 */
package com.pelnetro.ucap.workflow.cache;

import com.pelnetro.ucap.util.BaseCache;
import com.pelnetro.ucap.workflow.bean.flow.Flow;
import com.pelnetro.ucap.workflow.bean.flow.FlowFactory;
import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflowDBUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 流程缓存处理类
 */

public class FlowCache {

	private BaseCache baseCache = null;
	private IUcapWorkflowDBUtil dbUtil;
	/**
	 * This map is shared by all callers and created on the first getInstance call, and it is read
	 * and written only inside the synchronized getInstance.
	 */
	private static Map<String,FlowCache> cacheMap = null;
	
	private FlowCache(){
		
	}
	
	/**
	 * 私有构造函数，创建一个 FlowCache 实例
	 * @param dbUtil
	 */
	private FlowCache(IUcapWorkflowDBUtil dbUtil){
		String key = IUcapWorkflowDBUtil.IUCAPWORKFLOWDBUTIL_KEY;
		if (null != dbUtil)
			key = dbUtil.getKey();
		baseCache = new BaseCache(key);
		this.dbUtil = dbUtil;
	}
	
	private void setDbUtil(IUcapWorkflowDBUtil dbUtil){
		this.dbUtil = dbUtil;
	}

	/**
	 * 返回一个 FlowCache 实例
	 * @param dbUtil
	 * @return
	 */
	public static synchronized FlowCache getInstance(IUcapWorkflowDBUtil dbUtil) {
		FlowCache flowCache = null;
		String key = IUcapWorkflowDBUtil.IUCAPWORKFLOWDBUTIL_KEY;
		if (null != dbUtil)
			key = dbUtil.getKey();
		if (null != cacheMap){
			if (cacheMap.containsKey(key)){
				flowCache = cacheMap.get(key);
				// The cached instance keeps its BaseCache but takes the helper from this call, so
				// later produces use the newest helper for that key.
				flowCache.setDbUtil(dbUtil);
			}
		}
		if (null == flowCache){
			flowCache = new FlowCache(dbUtil);
			if (null == cacheMap){
				cacheMap = new HashMap<String, FlowCache>();
			}
			cacheMap.remove(key);
			cacheMap.put(key, flowCache);
		}
		
		return flowCache;
	}

	/**
	 * 通过流程的唯一标示unid从内存中取出flow
	 * 
	 * @param unid
	 *            String
	 * @return Flow
	 */
	public Flow getFlow(String unid) {
		Flow flow = null;

		if (StringUtils.isNotEmpty(unid)) {

			if(baseCache != null)
				flow = (Flow) baseCache.get(unid);

			// On a miss, whatever FlowFactory produces is stored under the unid, so later calls
			// skip the factory; an empty unid returns null without touching the cache.
			if (flow == null) {
				FlowFactory ff = new FlowFactory();
				flow = ff.produce(dbUtil, unid);
				baseCache.put(unid, flow);
			}

		}

		return flow;
	}

	/**
	 * 通过流程的唯一标示unid将flow保存到内存中
	 * 
	 * @param unid
	 *            String
	 * @return boolean
	 */
	public boolean load(String unid) {
		boolean result = true;

		if(baseCache != null){
			// The old entry is removed and a new one produced, and the method returns true whether
			// or not the unid was cached.
			baseCache.remove(unid);
			FlowFactory ff = new FlowFactory();
			Flow flow = ff.produce(dbUtil, unid);
			baseCache.put(unid, flow);
		}

		return result;
	}

	/**
	 * 通过流程的唯一标示unid重新将flow保存到内存中
	 * 
	 * @param unid
	 *            String
	 * @return boolean
	 */
	public boolean reload(String unid) {
		return load(unid);
	}

	/**
	 * 通过流程的唯一标示unid将flow从内存中撤出
	 * 
	 * @param unid
	 *            String
	 * @return boolean
	 */
	public boolean remove(String unid) {
		boolean result = true;

		if(baseCache != null){
			baseCache.remove(unid);
		}

		return result;
	}
	
}
