/*
 * Base for resource managers that opens a platform JdbcTemplate on demand and closes it only if
 * this instance opened it. Subclasses call initJdbcTemplate before database work and
 * recycleJdbcTemplate afterwards, with isNew linking the two.
 */
package com.pelnetro.ucap.resource;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;

/**
 * <p>功能描述:
 * 1、资源管理器基类
 * </p>
 * 
 */
public abstract class ABaseManager {
	/**
	 * jdbcTemplate数据源
	 */
	protected JdbcTemplate jt = null;
	/**
	 * 是否是新产生的
	 */
	protected boolean isNew = false;

	/**
	 * <p>功能描述:
	 * 1、JDBC模板初始化
	 * 如果没有则新建平台数据源，交给基类管理
	 * </p>
	 */
	protected void initJdbcTemplate() {
		if (jt != null) {
			return;
		}
		isNew = false;
		if (jt == null) {
			// 管理开启的链接
			jt = JDBCTool.getPlatformDBTool();
			jt.open();
			isNew = true;
		}
	}

	/**
	 * <p>功能描述:
	 * 1、回收JDBC模板
	 * 如果是方法调用期间新开启的JDBC链接则关闭
	 * </p>
	 */
	protected void recycleJdbcTemplate() {
		if (isNew) {
			if (jt != null) {
				jt.close();
			}
			jt = null;
		}
	}
}
