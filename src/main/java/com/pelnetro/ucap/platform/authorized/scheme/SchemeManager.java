/*
 * Saves and reads interface schemes stored in ucap_scheme. setScheme merges the submitted JSON
 * with the session's current scheme, gets insert or update SQL from getActionSql, and runs it in
 * one transaction with the config log SQL. The session scheme is replaced only after commit.
 * getSchemeByAppId applies scope and owner filters, falls back to schemes with no app, and lets
 * AuthorizationImpl.authorize choose one scheme. The lookups by key and by punid map rows through
 * translateArrayToSchemeList. Each query pairs initJdbcTemplate, whose override attaches a
 * ResourceCacheObserver, with recycleJdbcTemplate in finally.
 */
package com.pelnetro.ucap.platform.authorized.scheme;

import com.pelnetro.ucap.authorization.AuthorizationImpl;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IAuthorizedManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resourcecache.observer.ResourceCacheObserver;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: 界面方案管理器</p>
 * <p>Description: 界面方案管理器</p>
 */
public class SchemeManager extends ABaseManager implements IAuthorizedManager {

	/** 记录Log日志的日志器 */
	private static final Log log = LogFactory.getLog(SchemeManager.class);

	/**
	 * 构造函数，获得JdbcTemplate实例
	 */
	public SchemeManager(JdbcTemplate jt) {
		this.jt = jt;
	}
	
	/**
	 * 构造函数
	 */
	public SchemeManager() {
	}
	
	/**
	 * 根据Json创建、保存或修改界面方案
	 * @param request ucap请求对象
	 * @param session 系统会话session对象
	 * @return true设置成功，false设置失败
	 */
	public boolean setScheme(UcapRequest request, Session session) {
		// Fields from the request JSON are combined with the session's scheme by
		// JsonUtil.getCombineJson, and the result is turned back into a new Scheme bean.
		JSONObject json = JsonUtil.readJsonFromRequest(request);
		Scheme userScheme = session.getScheme();
		//将提交的json对象与会话中的界面方案合并成一个新的json对象。
		JSONObject newJson = JsonUtil.getCombineJson(json, userScheme);
		Scheme scheme = (Scheme)JSONObject.toBean(newJson, Scheme.class);
		// Passing false means an insert happens only when isCreateDoc decides so or when
		// belongToApp is empty.
		String sql = getActionSql(scheme, session, false);
		try {
			initJdbcTemplate();
			// Auto-commit is turned off so that the scheme write and the config log statements
			// built from the same sql and template commit or roll back together.
			jt.setAutoCommit(false);
			jt.execute(sql);
			// 创建配置日志
			ConfigLogManager clm = new ConfigLogManager();
			clm.getConfigSqls(session, sql, jt);
			jt.commit();
			// The session is updated only after a successful commit, so a failed save leaves the
			// session scheme unchanged.
			session.setScheme(scheme);
		} catch (SQLException e) {
			// On an SQL failure the transaction is rolled back and logged, and the method returns
			// false instead of throwing. Other exceptions still propagate, and the finally block
			// recycles the template.
			jt.rollback();
			log.error("执行失败，语句sql：" + sql, e);
			try {
				throw new ManageException("执行失败，语句sql："
						+ sql, e);
			} catch (ManageException e1) {
				e1.printStackTrace();
				return false;
			}
		} finally {
			recycleJdbcTemplate();
		}
		return true;
	}
	
	/**
	 * 获得执行条件的Sql语句
	 * 
	 * @param scheme
	 *            条件Scheme对象
	 * @param session
	 *            系统会话session对象
	 * @param isInsert
	 *            表明要生成新的主键的情况：true表明主动生成;false表明被动生成
	 * @return 操作Scheme的sql字符串
	 */
	public String getActionSql(Scheme scheme, Session session, boolean isInsert) {
		// An empty belongToApp forces an insert. The request parameter belongToAppId is preferred,
		// and the session app's punid is used when that parameter is empty or when reading the
		// request throws.
		boolean isNew = AuthorizationImpl.isCreateDoc(scheme, session, isInsert);
		if (StringUtils.isEmpty(scheme.getBelongToApp())) {
			isNew = true;
			try {
				String belongToAppId = session.getRequest().getParameter("belongToAppId");
				if (StringUtils.isNotEmpty(belongToAppId)) {
					scheme.setBelongToApp(belongToAppId);
				} else {
					scheme.setBelongToApp(session.getApp().getPunid());
				}
			} catch (Exception e) {
				scheme.setBelongToApp(session.getApp().getPunid());
			}
		}
		if (isNew) {
			UNIDGenerate ug = new UNIDGenerate();
			// The new key is set only on the scheme object and is not kept in a field as
			// PortletManager does. The caller reads it from the scheme.
			scheme.setUnid(ug.getUnid());
			JSONObject json = JSONObject.fromObject(scheme);
			return BeanManager.getInsertSql(json, Scheme.FIELD_PREFIX,
					Scheme.TABLE_NAME, "");
		} else {
			JSONObject json = JSONObject.fromObject(scheme);
			return BeanManager.getUpdateSql(json, Scheme.FIELD_PREFIX,
					Scheme.TABLE_NAME, Scheme.PK_NAME, scheme.getUnid(), "");
		}
	}
	
	/**
	 * 获得删除界面方案的Sql语句
	 * 
	 * @param scheme
	 *            条件Scheme对象
	 * @param session
	 *            系统会话session对象
	 * @return 删除Scheme的sql字符串，不可删除时为空串
	 */
	public String getDeleteSql(Scheme scheme, Session session) {
		// The result is an empty string when isCreateDoc treats the scheme as new. Otherwise
		// BeanManager builds a delete by key, given the belong_to_users column and the current
		// user's unid.
		boolean isNew = AuthorizationImpl.isCreateDoc(scheme, session, false);
		String sql = "";
		if (!isNew) {
			sql = BeanManager.getDeleteSqlByUnid(Scheme.TABLE_NAME,
					Scheme.PK_NAME, scheme.getUnid(), Scheme.FIELD_PREFIX
							+ "belong_to_users", session.getUser().getUnid());
		}
		return sql;
	}
	
	/**
	 * 根据应用系统id获取界面方案对象
	 * @param appid 应用系统id
	 * @param session
	 *            系统会话session对象
	 * @return 界面方案对象
	 */
	public Scheme getSchemeByAppId(String appid, Session session) throws ManageException {
		if (StringUtils.isEmpty(appid)) {
			throw new ManageException("应用系统标识为空，无法获取界面方案对象！");
		}
		Scheme scheme = null;
		// Quotes in appid are doubled before it goes into the literal.
		String selectSql = "SELECT * FROM "+Scheme.TABLE_NAME+" WHERE "+Scheme.FIELD_PREFIX+"belong_to_app='"
				+ StringUtils.replace(appid, "'", "''") + "'";
		// Scope conditions use lowercase column names, while the owner conditions for users and
		// departments use uppercase ones. Both rewrites depend on the session.
		selectSql = AuthorizationImpl.filterSql(selectSql, session, Scheme.FIELD_PREFIX+"use_scopes", Scheme.FIELD_PREFIX+"unuse_scopes");
		selectSql = AuthorizationImpl.filterUserSql(selectSql, session, Scheme.FIELD_PREFIX.toUpperCase()+"BELONG_TO_USERS",
				Scheme.FIELD_PREFIX.toUpperCase()+"BELONG_TO_DEPTS");
		
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(selectSql);
			// A length below 2 means only the header row came back. The fallback query for schemes
			// with a null app is not run through the scope or owner filters.
			if (rs.length < 2) {
				selectSql = "SELECT * FROM "+Scheme.TABLE_NAME+" WHERE "+Scheme.FIELD_PREFIX+"belong_to_app IS NULL ";	// 没有可用的界面方案时取默认方案
				rs = jt.queryForArray(selectSql);
				// With neither an app scheme nor a default scheme, null is returned after logging,
				// and finally still recycles the template.
				if (rs.length < 2) {
					log.error("查询失败，没有默认的界面方案 SQL语句:" + selectSql);
					return null;
				}
			}
			List list = translateArrayToSchemeList(rs);
			// AuthorizationImpl.authorize picks the single scheme for the session from all
			// candidate rows.
			scheme = (Scheme)AuthorizationImpl.authorize(session, list);
		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:" + selectSql, e);
			throw new ManageException("查询失败，查询语句Sql:" + selectSql, e);
		} finally {
			recycleJdbcTemplate();
		}
		return scheme;
	}
	
	/**
	 * 根据界面方案id获取界面方案对象
	 * @param schemeUnid 界面方案id
	 * @param session
	 *            系统会话session对象
	 * @return 界面方案对象
	 */
	public Scheme getSchemeBySchemeUnid(String schemeUnid, Session session) throws ManageException {
		if (StringUtils.isEmpty(schemeUnid)) {
			throw new ManageException("界面方案标识为空，无法获取界面方案对象！");
		}
		Scheme scheme = null;
		// This lookup by primary key applies no scope or owner filtering.
		String selectSql = "SELECT * FROM "+Scheme.TABLE_NAME+" WHERE "+Scheme.PK_NAME+"='" + StringUtils.replace(schemeUnid, "'", "''") + "'";
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(selectSql);
			List list = translateArrayToSchemeList(rs);
			// Only the first matching row is used. The list is null when there is no data row, so
			// the result is null.
			if (list != null && list.size() > 0) {
				scheme = (Scheme)list.get(0);
			}
		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:" + selectSql, e);
			throw new ManageException("查询失败，查询语句Sql:" + selectSql, e);
		} finally {
			recycleJdbcTemplate();
		}
		return scheme;
	}
	
	/**
	 * 将查询结果View转换为界面方案列表
	 * 
	 * @param rs
	 *            查询结果view
	 * @return 界面方案列表
	 */
	public List<Scheme> translateArrayToSchemeList(String[][] rs) {
		// The result is null, not an empty list, when rs is null or holds only the header. Row 0
		// gives the column positions, and every data row from index 1 becomes one Scheme. For
		// example, a width value of "800" becomes 800 through StringUtil.parseInt, and
		// display_logo goes through StringUtil.parseBoolean. Every column looked up must be
		// present, because a missing name gives index -1.
		List<Scheme> list = null;
		if (rs != null && rs.length > 1) {
			list = new ArrayList<Scheme>();
			for (int i = 1; i < rs.length; i++) {
				Scheme scheme = new Scheme();
				scheme.setUnid(rs[i][ArrayUtils.indexOf(rs[0], Scheme.PK_NAME)]);
				scheme.setName(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "name")]);
				scheme.setNameSpell(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "name_spell")]);
				scheme.setDisplayLogo(StringUtil.parseBoolean(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "display_logo")]));
				scheme.setStyle(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "style")]);
				scheme.setPicture(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "picture")]);
				scheme.setFlash(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "flash")]);
				scheme.setMenuStyle(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "menu_style")]);
				scheme.setMenuUnid(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "menu_unid")]);
				scheme.setMenuPosition(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "menu_position")]);
				scheme.setNavigationType(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "navigation_type")]);
				scheme.setUseScopes(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "use_scopes")]);
				scheme.setUnuseScopes(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "unuse_scopes")]);
				scheme.setWidth(StringUtil.parseInt(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "width")]));
				scheme.setOpenStyle(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "open_style")]);
				scheme.setIndexType(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "index_type")]);
				scheme.setIndex(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "index")]);
				scheme.setNewdocType(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "newdoc_type")]);
				scheme.setOpendocType(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "opendoc_type")]);
				scheme.setBelongToApp(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "belong_to_app")]);
				scheme.setPunid(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "punid")]);
				scheme.setBelongToDepts(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "belong_to_depts")]);
				scheme.setBelongToUsers(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "belong_to_users")]);
				scheme.setCopyright(rs[i][ArrayUtils.indexOf(rs[0], Scheme.FIELD_PREFIX + "copyright")]);
				list.add(scheme);
			}
		}
		return list;
	}
	
	/**
	 * 根据appUnid查询数据
	 *
	 * @param punid 应用系统标识
	 * @return 界面方案列表
	 * @throws ManageException 管理异常
	 */
	public Object doFindByPunid(String punid) throws ManageException {
		// All schemes of the app are returned without authorization filtering, typed as Object.
		// The result is null when there are none, and a null punid is matched as the text null.
		List<Scheme> schemeList = null;
		String sql = "SELECT * FROM "+Scheme.TABLE_NAME+" WHERE "+Scheme.FIELD_PREFIX+"belong_to_app='"
		+ StringUtils.replace(punid, "'", "''") + "'";
		String[][] rs = null;
		try {
			initJdbcTemplate();
			rs = jt.queryForArray(sql);
		} catch (SQLException e) {
			String errorClue = "查询失败，查询语句Sql:" + sql;
			log.error(errorClue, e);
			throw new ManageException(errorClue, e);
		} finally {
			recycleJdbcTemplate();
		}
		if (rs != null && rs.length > 1) {
			schemeList = translateArrayToSchemeList(rs);
		}
		return schemeList;
	}
	
	/**
	 * 初始化jdbcTemplate对象，为缓存机制增加观察者
	 */
	@Override
	protected void initJdbcTemplate() {
		// The base template must exist before a new ResourceCacheObserver is attached on each
		// call.
		super.initJdbcTemplate();
		ResourceCacheObserver rco = new ResourceCacheObserver();
		jt.addObserver(rco);
	}
}
