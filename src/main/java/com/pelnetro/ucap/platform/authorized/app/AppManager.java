/*
 * Loads application-system records from the ucap_app table and turns them into App objects,
 * optionally narrowed to what a session may see. Each query method builds SQL and runs it through
 * the inherited jt, between calls to initJdbcTemplate and recycleJdbcTemplate. The resulting
 * String[][] goes to setBean, where row 0 holds column names and each later row holds one record.
 * Session-based methods first let AuthorizationImpl add conditions to the SQL, then run
 * AuthorizationImpl.authorize over the built objects. getAppByResourceUnid skips the database and
 * reads the "app" resource cache instead.
 */
package com.pelnetro.ucap.platform.authorized.app;

import com.pelnetro.ucap.authorization.AuthorizationImpl;
import com.pelnetro.ucap.authorization.IAuthorizedRes;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IAuthorizedManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 应用系统对象操作类
 */
public class AppManager extends ABaseManager implements IAuthorizedManager,
		IResourceManager {

	private static final Log log = LogFactory.getLog(AppManager.class);

	/**
	 * Keeps the given template in the inherited jt field that the query methods here read.
	 */
	public AppManager(JdbcTemplate jt) {
		super.jt = jt;
	}

	public AppManager() {
	}

	/**
	 * 通过应用资源Unid获得应用系统对象
	 * 
	 * @param unid
	 *            应用系统资源unid
	 * @return 应用系统对象
	 */
	public App getAppByResourceUnid(String unid) {

		// Reads from the "app" resource cache rather than the table; any ResourceException is
		// printed and turned into null, so a failure also yields a null result.
		ResourceContext rc = ResourceContext.newInstance();
		try {
			ResourceCache cache = rc.getResourceCache("app");
			return (App) cache.getResource(unid);
		} catch (ResourceException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 通过unid查询应用系统信息
	 * 
	 * @param unid
	 * @return 应用系统对象
	 * @throws ManageException
	 */
	public App doFinByUnid(String unid) throws ManageException {
		// For example, unid a'b becomes WHERE app_unid='a''b'; only the first mapped row is
		// returned, and null when no row matches.
		App app = null;
		// 生成sql语句（转义单引号）
		StringBuilder strSQL = new StringBuilder(
				"SELECT * FROM ucap_app WHERE app_unid='").append(
				StringUtils.replace(unid, "'", "''")).append("'");
		try {
			// The template is taken before the query and released in finally, so it is recycled on
			// both success and SQLException.
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(strSQL.toString());
			List<App> appList = setBean(rs);
			if (appList != null && appList.size() > 0) {
				app = appList.get(0);
			}
		} catch (SQLException e) {
			log.error(e);
			// The failing SQL text is carried in the message so the caller can see which query
			// broke.
			throw new ManageException("错误sql：" + strSQL.toString(), e);
		} finally {
			recycleJdbcTemplate();
		}
		return app;
	}

	/**
	 * 通过全局标识，查询应用系统信息
	 * 
	 * @param unid---应用系统unid
	 * @return 应用系统对象
	 * @throws ManageException
	 */
	public App doFindByUnid(String unid) throws ManageException {
		// Same lookup under a second name; it delegates without adding anything.
		return doFinByUnid(unid);
	}

	/**
	 * 获取权限验证后的应用系统对象
	 * 
	 * @param punid
	 * @param session
	 * @return
	 * @throws ManageException
	 */
	public App doFinByPunidAndSession(String punid, Session session)
			throws ManageException {

		App app = null;
		List<App> apps = null;
		// A non-empty parent unid and a session are both required; otherwise a ManageException is
		// thrown before any query runs.
		if (!StringUtils.isEmpty(punid) && session != null) {
			// 调用资源查询方法，获得从数据库查询出来的二维数组
			String[][] rs = searchResource(punid, session);
			// setBean yields null when the query has no data rows, and that list is handed to
			// authorize as is; the object authorize returns is cast to App.
			apps = setBean(rs);
			// 调用权限检查方法获得当前用户的权限
			app = (App) AuthorizationImpl.authorize(session, apps);
		} else {
			throw new ManageException("应用系统源资源标识为空，无法获取应用系统对象！");
		}
		return app;
	}

	/**
	 * 通过数据库返回的数组结果集获取List<App>
	 * 
	 * @param rs--------------二维数组
	 * @return 应用系统列表
	 */
	public List<App> getAppByArray(String[][] rs) {
		List<App> appList = setBean(rs);
		// setBean only returns a non-null list when at least one data row exists, so this returns
		// null instead of an empty list.
		if (appList != null && appList.size() > 0) {
			return appList;
		}
		return null;
	}

	/**
	 * 获取当前用户有权限的应用系统列表
	 * 
	 * @param session
	 * @return
	 */
	public List<App> getAppBySession(Session session) throws ManageException {
		List<App> list = new ArrayList<App>();
		List<App> appList = null;
		String sql = "SELECT * FROM ucap_app";

		// 增加应用系统过滤条件
		sql = AuthorizationImpl.filterSql(sql, session, "app_use_scopes",
				"app_unuse_scopes");
		
		// 用户数据权限处理条件
		sql = AuthorizationImpl.filterUserSql(sql, session, null,"APP_BELONG_TO_DEPTS");
		
		// By this point AuthorizationImpl has rewritten the SQL with conditions built from the
		// session, the use/unuse scope columns and APP_BELONG_TO_DEPTS.
		try {
			initJdbcTemplate();
			// 返回二维数组
			String[][] rs = jt.queryForArray(sql.toString());
			list = setBean(rs);
			// Rows are grouped into a map for authorize, which returns the resources the session
			// is allowed; each is cast back to App.
			Map<String, List> map = AuthorizationImpl.tranListToMap(list);
			List<IAuthorizedRes> iAuthorizedList = AuthorizationImpl
					.authorize(session, map);
			// appList is created before the check, so when nothing is authorized the method
			// returns an empty list, not null.
			appList = new ArrayList<App>();
			if (iAuthorizedList != null && !iAuthorizedList.isEmpty()) {
				for (IAuthorizedRes res : iAuthorizedList) {
					appList.add((App) res);
				}
				return appList;
			}
		} catch (SQLException e) {
			log.error(e);
			throw new ManageException("错误sql：" + sql.toString(), e);
		} finally {
			recycleJdbcTemplate();
		}
		return appList;
	}
	
	/**
	 * 查询系统管理员权限的应用系统（即：没有父应用系统）
	 * @return
	 * @throws ManageException
	 */
	public List<App> getAssignApp() throws ManageException{
		List<App> list = null;
		// Selects top-level apps, whose related source is itself, null or empty, and excludes the
		// platform app by its fixed unid; no session filtering is applied.
		String sql = "SELECT * FROM ucap_app where (app_unid=app_relsource_unid or app_relsource_unid is null or app_relsource_unid='')";
		sql += " and app_unid!='" + App.PLATFORM_APP_UNID + "'";
		initJdbcTemplate();
		try{
			String[][] rs = jt.queryForArray(sql);
			// setBean returns null when only the header row comes back, so callers may receive
			// null here.
			list = setBean(rs);
		}catch(SQLException e){
			log.error(e);
			throw new ManageException("错误sql：" + sql.toString(), e);
		}finally{
			recycleJdbcTemplate();
		}
		return list;
	}

	/**
	 * 根据父资源标识和当前用户查询应用系统列表
	 * 
	 * @param punid---所属父应用系统
	 * @param session---当前用户
	 * @return
	 * @throws ManageException
	 */
	private String[][] searchResource(String punid, Session session)
			throws ManageException {

		// 生成sql语句（转义单引号）
		String sql = "SELECT * FROM ucap_app WHERE app_punid='"
				+ StringUtils.replace(punid, "'", "''") + "'";

		// Adds the session's use/unuse scope conditions; unlike getAppBySession, no department
		// data-permission filter is added.
		sql = AuthorizationImpl.filterSql(sql, session, "app_use_scopes",
				"app_unuse_scopes");

		String[][] rs = null;
		try {
			initJdbcTemplate();
			// 返回二维数组
			rs = jt.queryForArray(sql);
		} catch (SQLException e) {
			// 记录日志
			String errorClue = "查询失败，查询语句Sql:" + sql;
			log.error(errorClue, e);
			throw new ManageException(errorClue, e);
		} finally {
			recycleJdbcTemplate();
		}
		return rs;
	}

	/**
	 * Maps a query result into App objects, with row 0 as column names and each later row as one
	 * record; returns null when rs is null or holds only a header row.
	 */
	public List<App> setBean(String[][] rs) {

		// 初始化应用系统实例对象
		List<App> apps = null;

		if (rs != null && rs.length >= 2) {
			apps = new ArrayList<App>();
			// 返回的字段(如：type_unid)
			String[] columnNames = rs[0];
			// 查询的行数
			int rowCount = rs.length;
			// Each column is located by name, so column order does not matter; a missing column
			// gives -1, and its setter is then skipped, leaving that App field at its default.
			int unidIndex = ArrayUtils.indexOf(columnNames, "app_unid");
			int adminsIndex = ArrayUtils.indexOf(columnNames, "app_admins");
			int belongToDeptsIndex = ArrayUtils.indexOf(columnNames,
					"app_belong_to_depts");
			int copyrightIndex = ArrayUtils.indexOf(columnNames,
					"app_copyright");
			int desplayNameIndex = ArrayUtils.indexOf(columnNames,
					"app_display_name");
			int displayNameSpellIndex = ArrayUtils.indexOf(columnNames,
					"app_display_name_spell");
			int editDeptsIndex = ArrayUtils.indexOf(columnNames,
					"app_edit_depts");
			int editUsersIndex = ArrayUtils.indexOf(columnNames,
					"app_edit_users");
			int isForbitIndex = ArrayUtils.indexOf(columnNames, "app_forbid");
			int loginLogIndex = ArrayUtils
					.indexOf(columnNames, "app_login_log");
			int nameIndex = ArrayUtils.indexOf(columnNames, "app_name");
			int operateLogIndex = ArrayUtils.indexOf(columnNames,
					"app_operate_log");
			int punidIndex = ArrayUtils.indexOf(columnNames, "app_punid");
			int recycleIndex = ArrayUtils.indexOf(columnNames, "app_recycle");
			int uneditUsersIndex = ArrayUtils.indexOf(columnNames,
					"app_unedit_users");
			int unuseScopesIndex = ArrayUtils.indexOf(columnNames,
					"app_unuse_scopes");
			int useScopesIndex = ArrayUtils.indexOf(columnNames,
					"app_use_scopes");
			int attrPathIndex = ArrayUtils.indexOf(columnNames,
					"app_attr_path");
			int attrConfigPathIndex = ArrayUtils.indexOf(columnNames,
					"app_attr_config_path");
			int recyclePathIndex = ArrayUtils.indexOf(columnNames,
					"app_recycle_path");
			int attrFileSizeMaxIndex = ArrayUtils.indexOf(columnNames,
					"app_attr_file_size_max_index");
			int attrSizeMaxIndex = ArrayUtils.indexOf(columnNames,
					"app_attr_size_max");
			int deptLevelIndex = ArrayUtils.indexOf(columnNames,
					"app_dept_level");
			int relSourceIndex = ArrayUtils.indexOf(columnNames,
					"app_relsource_unid");
			int copyInterfaceIndex = ArrayUtils.indexOf(columnNames,
					"app_copy_interface");
			int attrIsSaveDb = ArrayUtils.indexOf(columnNames,
					"app_attr_is_save_db");
			int attrCfgIsSaveDb = ArrayUtils.indexOf(columnNames,
					"app_attr_cfg_is_save_db");
			int formhtmlpath = ArrayUtils.indexOf(columnNames,
			"app_form_html_path");
			int nameEnIndex = ArrayUtils.indexOf(columnNames, "app_name_en");

			// i = 1，循环是从实际数据的第1行开始
			for (int i = 1; i < rowCount; i++) {
				// For rs = {{"app_unid","app_name"},{"u1","A"}}, one App is built with unid u1 and
				// name A, and every other setter is skipped.
				App app = new App();
				if (unidIndex >= 0) {
					app.setUnid(rs[i][unidIndex]);
				}
				if (adminsIndex >= 0) {
					app.setAdmins(rs[i][adminsIndex]);
				}
				if (belongToDeptsIndex >= 0) {
					app.setBelongToDepts(rs[i][belongToDeptsIndex]);
				}
				// Flag columns go through StringUtil.parseBoolean and app_dept_level through
				// StringUtil.parseInt; all other columns are stored as raw strings.
				if (copyrightIndex >= 0) {
					app.setCopyright(StringUtil
							.parseBoolean(rs[i][copyrightIndex]));
				}
				if (desplayNameIndex >= 0) {
					app.setDisplayName(rs[i][desplayNameIndex]);
				}
				if (displayNameSpellIndex >= 0) {
					app.setDisplayNameSpell(rs[i][displayNameSpellIndex]);
				}
				if (editDeptsIndex >= 0) {
					app.setEditDepts(rs[i][editDeptsIndex]);
				}
				if (editUsersIndex >= 0) {
					app.setEditUsers(rs[i][editUsersIndex]);
				}
				if (isForbitIndex >= 0) {
					app.setForbid(StringUtil.parseBoolean(rs[i][isForbitIndex]));
				}
				if (loginLogIndex >= 0) {
					app.setLoginLog(StringUtil.parseBoolean(rs[i][loginLogIndex]));
				}
				if (nameIndex >= 0) {
					app.setName(rs[i][nameIndex]);
				}
				if (operateLogIndex >= 0) {
					app.setOperateLog(StringUtil.parseBoolean(rs[i][operateLogIndex]));
				}
				if (punidIndex >= 0) {
					app.setPunid(rs[i][punidIndex]);
				}
				if (recycleIndex >= 0) {
					app.setRecycle(StringUtil.parseBoolean(rs[i][recycleIndex]));
				}
				if (uneditUsersIndex >= 0) {
					app.setUneditUsers(rs[i][uneditUsersIndex]);
				}
				if (unuseScopesIndex >= 0) {
					app.setUnuseScopes(rs[i][unuseScopesIndex]);
				}
				if (useScopesIndex >= 0) {
					app.setUseScopes(rs[i][useScopesIndex]);
				}
				if (attrPathIndex >= 0) {
					app.setAttrPath(rs[i][attrPathIndex]);
				}
				if (attrConfigPathIndex >= 0) {
					app.setAttrConfigPath(rs[i][attrConfigPathIndex]);
				}
				if (recyclePathIndex >= 0) {
					app.setRecyclePath(rs[i][recyclePathIndex]);
				}
				if (attrFileSizeMaxIndex >= 0) {
					app.setAttrFileSizeMax(rs[i][attrFileSizeMaxIndex]);
				}
				if (attrSizeMaxIndex >= 0) {
					app.setAttrSizeMax(rs[i][attrSizeMaxIndex]);
				}
				if (deptLevelIndex >= 0) {
					app.setDeptLevel(StringUtil.parseInt(rs[i][deptLevelIndex]));
				}
				if (relSourceIndex >= 0) {
					app.setRelsourceUnid(rs[i][relSourceIndex]);
				}
				if (copyInterfaceIndex >= 0) {
					app.setCopyInterface(rs[i][copyInterfaceIndex]);
				}
				if (attrIsSaveDb >= 0) {
					app.setAttrIsSaveDb(rs[i][attrIsSaveDb]);
				}
				if (attrCfgIsSaveDb >= 0) {
					app.setAttrCfgIsSaveDb(rs[i][attrCfgIsSaveDb]);
				}
				if (formhtmlpath >= 0) {
					app.setFormHtmlPath(rs[i][formhtmlpath]);
				}
				if (nameEnIndex >= 0) {
					app.setNameEn(rs[i][nameEnIndex]);
				}
				// Apps are appended in result order, so the list follows the query's row order.
				apps.add(app);
			}
			return apps;
		}
		return apps;
	}

	/**
	 * 通过父ID获取所下属的应用（不进行权限检查）
	 * 
	 * @param punid
	 * @return
	 * @throws ManageException
	 */
	public Object doFindByPunid(String punid) throws ManageException {
		List<App> appList = null;
		// 生成sql语句（转义单引号）
		String strSQL = "SELECT * FROM ucap_app WHERE app_punid='"
				+ StringUtils.replace(punid, "'", "''") + "'";

		String[][] rs = null;
		try {
			initJdbcTemplate();
			// 返回二维数组
			rs = jt.queryForArray(strSQL);
		} catch (SQLException e) {
			// 记录日志
			String errorClue = "查询失败，查询语句Sql:" + strSQL;
			log.error(errorClue, e);
			throw new ManageException(errorClue, e);
		} finally {
			recycleJdbcTemplate();
		}
		// No authorization is applied here; null is returned when only the header row comes back,
		// otherwise the full list typed as Object.
		if (rs != null && rs.length > 1) {
			appList = setBean(rs);
			return appList;
		}
		return appList;
	}

}
