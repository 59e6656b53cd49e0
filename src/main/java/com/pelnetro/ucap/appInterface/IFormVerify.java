package com.pelnetro.ucap.appInterface;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.session.Session;

import net.sf.json.JSONArray;

/**
 * 容器数据修改时，对指定表单进行验证
 *
 */
public interface IFormVerify {
	public static final String FormVerify = "com.pelnetro.ucap.web.form.FormVerify";
	
    /**
     * @param form 前台传过来的form对象
     * @param updateOrDeleteItems 做修改或删除的表单项目
     * @param jdbcTemplate JDBC连接模板
     * @param dataUnid 数据Unid
     * @param actType 操作类型（修改：update/删除：delete）
     * @param session 当前用户
     * @return 错误信息，若为空，则认为验证通过
     * @throws AppimplException
     */
	public String verify(Form form, JSONArray updateOrDeleteItems, JdbcTemplate jdbcTemplate, String dataUnid,
			String actType, Session session) throws AppimplException;
}
