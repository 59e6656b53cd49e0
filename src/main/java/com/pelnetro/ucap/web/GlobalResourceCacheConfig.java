/*
 * Preloads the platform resource caches the first time GetInstance is called. GetInstance is
 * synchronized and creates the singleton, then runs initGlobalResourceCacheConfig; later calls
 * return that instance without loading again. The loader opens one platform JdbcTemplate and goes
 * through each cache type in turn. Some caches are warmed with an empty key; for the rest it
 * queries their ids and passes them to getResource, which asks the cache for each id. An exception
 * escaping any step skips the remaining types and is logged, and the connection is closed in
 * finally.
 */
package com.pelnetro.ucap.web;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.user.UserStyleManager;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.util.DateTime;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* 类名:全局资源缓存初始化配置
*/
public class GlobalResourceCacheConfig {
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(UserStyleManager.class);
	
    /** 单例实例*/
    private static GlobalResourceCacheConfig cacheConfig;

    /**
     *私有化构造方法
    */
    private GlobalResourceCacheConfig() {
    }

    /**
     *获取全局资源缓存配置实例，首次调用时初始化缓存
    */
    public static synchronized GlobalResourceCacheConfig GetInstance() {
    	// cacheConfig is assigned before loading starts, so the load runs at most once per class
    	// loader, even if it logged an error.
    	if (cacheConfig == null) {
    		cacheConfig = new GlobalResourceCacheConfig();
    		initGlobalResourceCacheConfig();
    	}
    	return cacheConfig;
    }
	
	/**
	 * 预加载全局资源缓存
	 * 
	 */
	private static void initGlobalResourceCacheConfig() {
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		String[][] punids = null;
		String sql = null;
		try {
			jt.open();
			ResourceContext rc = ResourceContext.newInstance();
			ResourceCache cache = null;
			// 样式资源
			cache = rc.getResourceCache("style");
			sql = "SELECT style_unid FROM ucap_style";
			punids = jt.queryForArray(sql);
			getResource(cache, punids);
			// 登陆页
			cache = rc.getResourceCache("login");
			// The login and tips caches are warmed with an empty key instead of a list of ids.
			cache.getResource("");
			// 小提示
			cache = rc.getResourceCache("tips");
			cache.getResource("");
			// 系统
			String[][] appPunids = null;
			// GROUP BY keeps each app id once, and this single result feeds both the scheme and
			// the navigation caches.
			sql = "SELECT app_punid FROM ucap_app GROUP BY app_punid";
			appPunids = jt.queryForArray(sql);
			// 主界面
			cache = rc.getResourceCache("scheme");
			punids = appPunids;
			getResource(cache, punids);
			// 应用菜单
			cache = rc.getResourceCache("menu");
			sql = "SELECT mroot_punid FROM ucap_menu_root GROUP BY mroot_punid";
			punids = jt.queryForArray(sql);
			getResource(cache, punids);
			// 系统导航菜单
			cache = rc.getResourceCache("navigation");
			punids = appPunids;
			getResource(cache, punids);
			// 系统快捷菜单
			cache = rc.getResourceCache("shortcut");
			sql = "SELECT shortcut_collection_unid FROM ucap_shortcut GROUP BY shortcut_collection_unid";
			punids = jt.queryForArray(sql);
			getResource(cache, punids);
			// 菜单项
			cache = rc.getResourceCache("menuitem");
			sql = "SELECT leaf_punid FROM ucap_menu_leaf GROUP BY leaf_punid ORDER BY leaf_punid";
			punids = jt.queryForArray(sql);
			getResource(cache, punids);
			// 图文模板
			cache = rc.getResourceCache("portletdisplay");
			sql = "SELECT display_unid FROM UCAP_CHANNEL_DISPALY";
			punids = jt.queryForArray(sql);
			getResource(cache, punids);
			// 门户
			cache = rc.getResourceCache("portlet");
			sql = "SELECT channel_unid FROM UCAP_CHANNEL";
			punids = jt.queryForArray(sql);
			getResource(cache, punids);
			// 模块
			cache = rc.getResourceCache("module");
			sql = "SELECT module_punid FROM ucap_module GROUP BY module_punid";
			punids = jt.queryForArray(sql);
			getResource(cache, punids);
			// 模块项
			cache = rc.getResourceCache("moduleitem");
			sql = "SELECT leaf_punid FROM ucap_module_leaf GROUP BY leaf_punid";
			punids = jt.queryForArray(sql);
			getResource(cache, punids);
		}catch (Exception e) {
			log.error(e);
			e.printStackTrace();
		} finally {
			jt.close();
		}
	}
	
	/**
	 * 按照PUNID集合更新指定资源
	 * @param cache
	 * @param punids
	 */
	private static void getResource(ResourceCache cache, String[][] punids) {
		// A null cache or a null id array makes this a no-op.
		if(cache == null || punids == null){
			return;
		}
		System.out.println("设置全局Resource缓存【"+cache.getBean().getCaption()+"】！"+DateTime.getNowDateTime());
		// The loop starts at index 1, so row 0 of the array is never requested; for each later
		// row, the id is taken from column 0.
		int i = 1;
		try {
			for (; i < punids.length; i++) {
				String punid = punids[i][0];
				cache.getResource(punid);
			}
		} catch (ResourceException e) {
			e.printStackTrace();
		}
	}
	
}
