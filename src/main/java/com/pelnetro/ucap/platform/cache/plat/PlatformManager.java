/*
 * Loads the platform record. doFindByUnid runs a SELECT over UCAP_PLATFORM through the inherited
 * JdbcTemplate and hands the resulting string table to translateArrayToPlatform, which maps the
 * first data row onto a Platform. Row 0 of that table holds the column names and the later rows
 * hold values. Columns are found by exact name, so a missing column just leaves its property null.
 * initJdbcTemplate is called before the query, and recycleJdbcTemplate runs in finally.
 */
package com.pelnetro.ucap.platform.cache.plat;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;

import java.sql.SQLException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>标题：平台缓存管理器</p>
 * <p>描述：通过数据库操作获取平台的应用对象。</p>
 */
public class PlatformManager extends ABaseManager implements IResourceManager {

	private static final Log log = LogFactory.getLog(PlatformManager.class);
  
	public PlatformManager(JdbcTemplate jt){  
		this.jt = jt;
	}
	
	public PlatformManager(){
		
	}
	
	/**
	 * @see com.pelnetro.ucap.resource.IResourceManager#doFindByUnid(java.lang.String)
	 */
	public Platform doFindByUnid(String unid) throws ManageException{
		Platform platform = null;
		
		// The query has no WHERE clause, and only the first data row of its result is used.
		final String selectSql = "SELECT * FROM UCAP_PLATFORM";
		String[][] rs = null;
		try{
			initJdbcTemplate();
			rs = jt.queryForArray(selectSql);
			platform = translateArrayToPlatform(rs);
		}catch(SQLException e) {
			log.error("\u67e5\u8be2\u5931\u8d25\uff0c\u67e5\u8be2\u8bed\u53e5Sql:" + selectSql,e);
			throw new ManageException("\u67e5\u8be2\u5931\u8d25\uff0c\u67e5\u8be2\u8bed\u53e5Sql:" + selectSql, e);
		}finally {
			// Runs whether or not the query threw, so the template is recycled on both the success
			// and the error path.
			recycleJdbcTemplate();
		}
		
		return platform;
	}

	/**
	 * <p>描述：将查询的结果（rs）转换成Platform对象</p>
	 * @param rs
	 */
	public Platform translateArrayToPlatform(String[][] rs){
		Platform platform = null;
		
		//无数据，则直接返回null
		if(rs == null || rs.length < 2){
			// Fewer than two rows means only the header row, or nothing at all, came back.
			return platform;
		}
		
		platform = new Platform();
		
		//字段名行
		String[] columnNames = rs[0];
		
		//获取列index
		final int CONFIG_ID_INDEX = ArrayUtils.indexOf(columnNames, "platform_app_configid");
		// ArrayUtils.indexOf returns -1 when the name is absent. It matches with equals, so the
		// column names must match in exact case.
		final int LANGUAGE_INDEX = ArrayUtils.indexOf(columnNames, "platform_language");
		final int ATTPATH_INDEX = ArrayUtils.indexOf(columnNames, "platform_attr_path");
		final int RECYCLEPATH_INDEX = ArrayUtils.indexOf(columnNames, "platform_recycle_path");
		
		//设置值
		if(CONFIG_ID_INDEX >= 0){
			platform.setAppConfigId(rs[1][CONFIG_ID_INDEX]);
		}
		
		if(LANGUAGE_INDEX >= 0){
			platform.setLanguage(rs[1][LANGUAGE_INDEX]);
		}
		
		if(ATTPATH_INDEX >= 0){
			platform.setAttrPath(rs[1][ATTPATH_INDEX]);
		}
		
		if(RECYCLEPATH_INDEX >= 0){
			platform.setRecyclePath(rs[1][RECYCLEPATH_INDEX]);
		}
		
		
		return platform;
	}
	

}
