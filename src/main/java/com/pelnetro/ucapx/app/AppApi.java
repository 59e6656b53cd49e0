/*
 * Reads and updates application records. getApp reads from the app resource cache through
 * AppManager. getAppListExceptPlat queries the ucap_app table and maps the rows to App beans.
 * saveNameEn updates one row and then reloads that entry in the "app" resource cache, so later
 * getApp calls see the new code. Each database method opens a platform JdbcTemplate and closes it
 * in finally.
 */
package com.pelnetro.ucapx.app;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 应用系统二次开发接口
 */
public class AppApi {

	private static final Log LOG = LogFactory.getLog(AppApi.class);

	/** 平台应用系统标识 */
	private static final String PLATFORM_APP_UNID = "475C4D7E257F5EAF7CCDF46AE0FE35BD";

	public AppApi() {
	}

	/**
	 * 根据应用系统标识获取应用系统（取自资源缓存app）
	 * 
	 * @param appUnid 应用系统标识
	 * @return 应用系统，找不到时为null
	 */
	public App getApp(String appUnid) {
		if (StringUtils.isEmpty(appUnid)) {
			return null;
		}
		return new AppManager().getAppByResourceUnid(appUnid);
	}

	/**
	 * 获取除平台外的所有应用系统
	 * 
	 * @return 应用系统列表，没有时为空列表
	 */
	public List<App> getAppListExceptPlat() {
		// The platform's own application is excluded by comparing against the fixed
		// PLATFORM_APP_UNID.
		String sql = "SELECT * FROM ucap_app WHERE app_unid<>'" + PLATFORM_APP_UNID + "'";
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			String[][] rs = jt.queryForArray(sql);
			// AppManager is given the already open template; a null result from setBean becomes an
			// empty list.
			List<App> list = new AppManager(jt).setBean(rs);
			return list == null ? new ArrayList<App>() : list;
		} catch (SQLException e) {
			LOG.error("查询失败，查询语句Sql:" + sql, e);
			return new ArrayList<App>();
		} finally {
			jt.close();
		}
	}

	/**
	 * 保存应用系统的英文代码，并刷新应用系统缓存
	 * 
	 * @param nameEn 英文代码
	 * @param appUnid 应用系统标识
	 * @return 是否保存成功
	 */
	public boolean saveNameEn(String nameEn, String appUnid) {
		if (StringUtils.isEmpty(appUnid) || StringUtils.isEmpty(nameEn)) {
			return false;
		}
		String sql = "UPDATE ucap_app SET app_name_en=? WHERE app_unid=?";
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		int count = 0;
		try {
			jt.open();
			// The name is trimmed before it is stored; appUnid is used as given.
			count = jt.execute(sql, new Object[] { nameEn.trim(), appUnid });
		} catch (SQLException e) {
			LOG.error("保存应用系统英文代码失败，Sql:" + sql, e);
			return false;
		} finally {
			jt.close();
		}
		// The cache is reloaded only when a row changed. A reload failure is logged, and the
		// method still returns true because the database update already took effect.
		if (count > 0) {
			try {
				ResourceContext.newInstance().getResourceCache("app").reloadResource(appUnid);
			} catch (ResourceException e) {
				LOG.error(e);
			}
		}
		return count > 0;
	}
}
