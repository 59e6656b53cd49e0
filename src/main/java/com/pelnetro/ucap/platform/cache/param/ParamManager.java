/*
 * Reads parameter rows from the UCAP_PRAR table and turns them into Param objects. Each query
 * method builds its SQL by concatenation, doubling single quotes in caller-supplied values. It
 * runs the query between initJdbcTemplate and a finally-block recycleJdbcTemplate and passes the
 * resulting string matrix (row 0 holds the column names) to translateArrayToList. Single-result
 * lookups take the first converted row or return null. The list methods return
 * translateArrayToList's result, which is null rather than empty when no data rows match. SQL
 * failures are logged and rethrown as ManageException carrying the SQL text.
 */
package com.pelnetro.ucap.platform.cache.param;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 参数加载manager
 */
public class ParamManager extends ABaseManager implements IResourceManager {
	private static final Log LOG = LogFactory.getLog(ParamManager.class);
	private static final String UCAP_PRAR = "UCAP_PRAR";
	
	/**
	 * Stores the given template in the jt field inherited from ABaseManager.
	 */
	public ParamManager(JdbcTemplate jt){
		this.jt = jt;
	}
	public ParamManager() {
	}

	/**
	 * Returns the first row whose para_unid matches, or null when none match. For example, unid
	 * a'b becomes the literal 'a''b' in the WHERE clause.
	 */
	public Param doFindByUnid(String unid) throws ManageException {
		Param param = null;
		// 单引号转义，防止SQL注入
		String sql = "SELECT * FROM " + UCAP_PRAR + " WHERE para_unid = '"
				+ StringUtils.replace(unid, "'", "''") + "'";
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(sql);
			List<Param> list = translateArrayToList(rs);
			if(list!=null&&!list.isEmpty()){
				param = list.get(0);
			}
		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException("错误sql：" + sql, e);
		} finally {
			recycleJdbcTemplate();
		}
		return param;
	}
	
	/**
	 * 获取所有有效参数
	 * @return参数列表
	 * @throws ManageException
	 */
	public List<Param> doFind() throws ManageException {
		List<Param> list = new ArrayList<Param>();
		String sql = "SELECT * FROM " + UCAP_PRAR;
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(sql);
			// On an empty table this replaces the initial empty list with null.
			list = translateArrayToList(rs);
		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException("错误sql：" + sql, e);
		} finally {
			recycleJdbcTemplate();
		}
		return list;
	}
	
	/**
	 * 根据参数类型
	 * @param type 参数类型
	 * @return
	 * @throws ManageException
	 */
	public List<Param> doFindPara(String type) throws ManageException{
		List<Param> list = new ArrayList<Param>();
		String sql = "";
		// A null or empty type drops the filter and returns every row, the same as doFind.
		if(StringUtils.isNotEmpty(type)){
			sql = "SELECT * FROM " + UCAP_PRAR + " WHERE para_type = '" + StringUtils.replace(type, "'", "''") + "'";
		}else{
			sql = "SELECT * FROM " + UCAP_PRAR;
		}
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(sql);
			list = translateArrayToList(rs);
		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException("错误sql：" + sql, e);
		} finally {
			recycleJdbcTemplate();
		}
		return list;
	}
	
	/**
	 * 根据所属应用id获取应用下的参数
	 * @param belongToAppId 应用id
	 * @return
	 * @throws ManageException
	 */
	public List<Param> doFindPara(Session session, String belongToAppId) throws ManageException{
		List<Param> list = new ArrayList<Param>();
		String sql = "";
		if(StringUtils.isNotEmpty(belongToAppId)){
			sql = "SELECT * FROM " + UCAP_PRAR + " WHERE para_belong_to_app is null OR  para_belong_to_app='' OR para_belong_to_app='" + StringUtils.replace(belongToAppId, "'", "''") + "'";
		}else{
		    String appUnid = StringUtils.replace(session.getApp().getPunid(), "'", "''");
		    String sourceApp = StringUtils.replace(session.getApp().getRelsourceUnid(), "'", "''");
			sql = "SELECT * FROM " + UCAP_PRAR + " WHERE para_belong_to_app is null OR para_belong_to_app='"+ appUnid +"' OR  para_belong_to_app='' OR para_belong_to_app='" + sourceApp + "'";
		}
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(sql);
			list = translateArrayToList(rs);
		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException("错误sql：" + sql, e);
		} finally {
			recycleJdbcTemplate();
		}
		return list;
	}
	/**
	 * 根据所属应用id获取应用下的参数
	 * @param belongToAppId 应用id
	 * @return
	 * @throws ManageException
	 */
	public List<Param> doFindParaByAppUnid(String belongToAppId) throws ManageException{
		List<Param> list = new ArrayList<Param>();
		String sql = "";
		// Unlike the session variant, a given app id matches only rows bound to that exact app. An
		// empty id returns only the unbound rows (null or empty para_belong_to_app).
		if(StringUtils.isNotEmpty(belongToAppId)){
			sql = "SELECT * FROM " + UCAP_PRAR + " WHERE  para_belong_to_app='" + StringUtils.replace(belongToAppId, "'", "''") + "'";
		}else{
			sql = "SELECT * FROM " + UCAP_PRAR + " WHERE para_belong_to_app is null OR para_belong_to_app=''";
		}
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(sql);
			list = translateArrayToList(rs);
		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException("错误sql：" + sql, e);
		} finally {
			recycleJdbcTemplate();
		}
		return list;
	}
	
	/**
	 * array 转换
	 * @param rs
	 * @return
	 */
	public List<Param> translateArrayToList(String[][] rs) {
		List<Param> list = null;
		// A null result or a header-only result returns null, so callers of every list method can
		// receive null.
		if(rs ==null || rs.length <=1)
			return list;
		list = new ArrayList<Param>();	
		String[] columnNames =rs[0];
		// Index lookups are exact and case-sensitive; an absent column gives -1 and leaves that
		// Param field unset on every row.
		int unidIndex = ArrayUtils.indexOf(columnNames,"para_unid");
		int enIndex = ArrayUtils.indexOf(columnNames,"para_en");
		int nameIndex = ArrayUtils.indexOf(columnNames,"para_name");
		int interactionIndex = ArrayUtils.indexOf(columnNames,"para_interaction");
		int typeIndex = ArrayUtils.indexOf(columnNames,"para_type");
		int relationTypeIndex = ArrayUtils.indexOf(columnNames,"para_relation_type");
		
		// Starts at 1 to skip the header row. For example, a header plus three rows yields three
		// Params in result order.
		for (int i = 1; i < rs.length; i++) {
			Param param = new Param();
			if (unidIndex >= 0) {
				param.setUnid(rs[i][unidIndex]);
			}
			if (enIndex >= 0) {
				// The para_en column is stored as identify, the same column getParamByIndentify
				// filters on.
				param.setIdentify(rs[i][enIndex]);
			}
			if (nameIndex >= 0) {
				param.setName(rs[i][nameIndex]);
			}
			if (interactionIndex >= 0) {
				param.setInteraction(rs[i][interactionIndex]);
			}
			if (typeIndex >= 0) {
				param.setType(rs[i][typeIndex]);
			}
			if (relationTypeIndex >= 0) {
				param.setRelationType(rs[i][relationTypeIndex]);
			}
			list.add(param);
		}	
		return list;
	}
	
	/**
	 * 根据参数标识获取参数
	 * @param identify 参数标识
	 * @throws ManageException 
	 */
	public Param getParamByIndentify(String identify) throws ManageException{
		Param param = null;
		// An empty or null identify returns null without touching the database.
		if(StringUtils.isEmpty(identify))
		return param;
		// Writes the table name as a literal instead of using UCAP_PRAR, so renaming the table
		// means changing both places.
		String selectSql = "select * from UCAP_PRAR where para_en='"+ StringUtils.replace(identify, "'", "''") +"'";
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(selectSql);
			List<Param> list = translateArrayToList(rs);
			// When several rows share the identifier, the first one returned by the database is
			// used.
			if(list!=null && !list.isEmpty())
	           param = list.get(0);
		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException("错误sql：" + selectSql, e);
		} finally {
			recycleJdbcTemplate();
		}
		return param;
	}
	
}
