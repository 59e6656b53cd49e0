/*
 * Writes a business module's English code to ucap_manager, limited to rows with manager_type '01',
 * and reports whether any row changed. A unid that names a manager of another type updates nothing
 * and yields false.
 */
package com.pelnetro.ucapx.businessmodule;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;

import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 业务模块（管理项中类型为01的项）二次开发接口
 */
public class BusinessModuleApi {

	private static final Log LOG = LogFactory.getLog(BusinessModuleApi.class);

	public BusinessModuleApi() {
	}

	/**
	 * 保存业务模块的英文代码
	 * 
	 * @param nameEn 英文代码
	 * @param moduleUnid 业务模块标识
	 * @return 是否保存成功
	 */
	public boolean saveNameEn(String nameEn, String moduleUnid) {
		if (StringUtils.isEmpty(moduleUnid) || StringUtils.isEmpty(nameEn)) {
			return false;
		}
		String sql = "UPDATE ucap_manager SET manager_name_en=? WHERE manager_unid=? AND manager_type='01'";
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		try {
			jt.open();
			// The name is trimmed. An SQL error is logged and reported as false, and the template
			// is closed in finally in either case.
			return jt.execute(sql, new Object[] { nameEn.trim(), moduleUnid }) > 0;
		} catch (SQLException e) {
			LOG.error("保存业务模块英文代码失败，Sql:" + sql, e);
			return false;
		} finally {
			jt.close();
		}
	}
}
