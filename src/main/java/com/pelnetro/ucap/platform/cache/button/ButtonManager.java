/*
 * Loads button definitions from the ucap_button table and turns the result rows into Button
 * objects. Each finder builds one SQL string with caller values passed through escapeSql, then
 * calls initJdbcTemplate and runs the query on the inherited jt. recycleJdbcTemplate then runs in
 * a finally block, whether the query succeeds or throws. Results arrive as a String matrix whose
 * first row holds column names, and setBean maps each later row to a Button. An SQLException is
 * wrapped in a ManageException, and no matching row yields null, not an empty list.
 */
package com.pelnetro.ucap.platform.cache.button;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: 系统平台-工作组</p>
 * <p>Description: 提供了按钮资源管理的各种方法</p>
 */

public class ButtonManager extends ABaseManager implements IResourceManager{
	/**
	 * Used only by searchResource, which logs the failing SQL before it rethrows.
	 */
	private static final Log log = LogFactory.getLog(ButtonManager.class);

	public ButtonManager(JdbcTemplate jt){
		this.jt = jt;
	}

	public ButtonManager(){
	}

	/**
	 * 根据按钮的标识获得一个按钮对象的信息；
	 * @param unid String类型
	 * @return Button 如果按钮的标识有效则返回一个按钮的实例对象，否则返回null。
	 * @throws ManageException 主要包括查询异常
	 */
	public Button doFindByUnid(String unid) throws ManageException{
		Button button = null;
		// StringUtils.isEmpty rejects only null and ""; a blank string such as " " passes and is
		// looked up as it is.
		if (StringUtils.isEmpty(unid)) {
			throw new ManageException("按钮的标识为空，无法获取按钮对象！");
		}
		String[][] rs = searchResource(unid);
		List<Button> list = setBean(rs);
		// setBean returns null when no data row came back, which leaves button null here; when
		// several rows share the unid, the first one wins.
		if (list == null || list.isEmpty()) {
		} else {
			button = list.get(0);
		}
		return button;
	}
	/***********************************************************************
	 * 根据按钮的类型获取按钮列表信息；
	 * @param, type String 按钮类型
	 * @return List 如果按钮类型有效则返回一个按钮实例的集合，否则返回null
	 * @throws ManageException 主要包括查询异常
	 */
	public List<Button> doFindByType(String type) throws ManageException{
		List<Button> list = null;
		String sql = "SELECT * FROM ucap_button";
		// A null or blank type adds neither a WHERE nor an ORDER BY, so every button comes back in
		// database order. Otherwise type is matched as a substring: "menu" matches any button_type
		// that contains menu.
		if (type != null && !type.trim().equals("")) {
			sql += " where button_type like '%" + StringEscapeUtils.escapeSql(type) + "%' "
					+ " ORDER BY button_name";
		}
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(sql);
			list = setBean(rs);
		} catch (SQLException e) {
			throw new ManageException(e);
		}finally{
			// Runs after success and failure alike, so each initJdbcTemplate call is matched by
			// one recycle.
			recycleJdbcTemplate();
		}
		return list;
	}

	/***********************************************************************
	 * 根据按钮的类型以及应用标识获取按钮列表信息
	 * @param, type String 按钮类型
	 * @return List 如果按钮类型和应用标识有效则返回一个按钮实例的集合，否则返回null
	 * @throws ManageException 主要包括查询异常
	 */
	public List<Button> doFindByType(String type, String belongToAppId)
			throws ManageException{
		List<Button> list = null;
		String sql = "SELECT * FROM ucap_button";
		// belongToAppId takes effect only when type is non-blank; otherwise all buttons are
		// returned. The filter keeps buttons owned by that app, buttons with no owning app (NULL
		// or empty), and buttons owned by the platform app.
		if (type != null && !type.trim().equals("")) {
			sql += " where button_type like '%" + StringEscapeUtils.escapeSql(type) + "%' "
			+ "and (button_belong_to_app='" + StringEscapeUtils.escapeSql(belongToAppId)
			+ "'" + " OR button_belong_to_app IS NULL OR button_belong_to_app='' "
			+ "OR button_belong_to_app='"
			+ App.PLATFORM_APP_UNID
			+ "')" + " ORDER BY button_name";
		}
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(sql);
			list = setBean(rs);
		} catch (SQLException e) {
			throw new ManageException(e);
		}finally{
			recycleJdbcTemplate();
		}
		return list;
	}

	/**
	 * 根据按钮的类型以及应用标识获取按钮列表信息
	 * @param, type String 按钮类型
	 * @return List 如果按钮类型和应用标识有效则返回一个按钮实例的集合，否则返回null
	 * @throws ManageException 主要包括查询异常
	 */
	public List<Button> doFindByTypeModuleId(String
			type, String belongToModuleId, String belongToAppId)
			throws ManageException{
		List<Button> list = null;
		String sql = "SELECT * FROM ucap_button";
		if (type != null && !type.trim().equals("")) {
			// The parentheses group ((app matches or is unset) AND (module matches, is unset, or
			// button_is_module_public = '1')) OR platform app, and the type LIKE is ANDed onto
			// that whole group. For example, when asking for app X and module M, a button of app X
			// in module N with public '0' is dropped, but the same button with public '1' is kept.
			// A platform-app button is kept for any module if its type matches.
			sql += " where (((button_belong_to_app='" + StringEscapeUtils.escapeSql(belongToAppId) + "'"
			+ " OR button_belong_to_app IS NULL OR button_belong_to_app='')"
			+ " AND (button_module_unid='" + StringEscapeUtils.escapeSql(belongToModuleId) + "'"
			+ " OR button_module_unid IS NULL OR button_module_unid='' OR button_is_module_public = '1'))"
			+ " OR button_belong_to_app='"
			+ App.PLATFORM_APP_UNID
			+ "' ) "
			+ " AND button_type like '%" + StringEscapeUtils.escapeSql(type) + "%' ORDER BY button_name";
		}
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(sql);
			list = setBean(rs);
		} catch (SQLException e) {
			throw new ManageException(e);
		}finally{
			recycleJdbcTemplate();
		}
		return list;
	}

	/**
	 * 根据标识查询详细信息
	 * @param unid String
	 * @return String[][] 二维数组信息存放矩阵 如果信息不存在或无效将返回null
	 */
	private String[][] searchResource(String unid) throws ManageException{
		// escapeSql doubles single quotes, so an unid that contains ' still forms one string
		// literal.
		String sql = "SELECT * FROM ucap_button WHERE button_unid='" + StringEscapeUtils.escapeSql(unid) + "'";

		String[][] rs = null;
		try {
			initJdbcTemplate();
			rs = jt.queryForArray(sql);
		} catch (SQLException e) {
			String errorClue = "查询失败，查询语句Sql:"+sql;
			log.error(errorClue, e);
			throw new ManageException(errorClue, e);
		}finally{
			recycleJdbcTemplate();
		}
		return rs;
	}
	/**
	 * 封装javabean
	 * @param rs String[][] ：查询到的结果集
	 * @return List
	 */
	private List<Button> setBean(String[][] rs) {
		// Needs the header row plus at least one data row; a null or header-only matrix gives
		// null. For example, a 3-row matrix yields 2 buttons.
		if (rs != null && rs.length >= 2) {
			List<Button> list = new ArrayList<Button>();
			String[] pns = rs[0]; //获取参数名
			// ArrayUtils.indexOf matches names exactly and gives -1 when a column is absent; each
			// -1 skips the matching setter below and leaves that field null.
			int unid            = ArrayUtils.indexOf(pns, "button_unid");
			int belongtoapp     = ArrayUtils.indexOf(pns, "button_belong_to_app");
			int code            = ArrayUtils.indexOf(pns, "button_code");
			int codeType        = ArrayUtils.indexOf(pns, "button_code_type");
			int interaction     = ArrayUtils.indexOf(pns, "button_interaction");
			int name            = ArrayUtils.indexOf(pns, "button_name");
			int nameSpell       = ArrayUtils.indexOf(pns, "button_name_spell");
			int type            = ArrayUtils.indexOf(pns, "button_type");
			int unuseScopes     = ArrayUtils.indexOf(pns, "button_unuse_scopes");
			int useScopes       = ArrayUtils.indexOf(pns, "button_use_scopes");
			int isModulePublic  = ArrayUtils.indexOf(pns, "button_is_module_public");
			int relsourceUnid   = ArrayUtils.indexOf(pns, "button_relsource_unid");
			int relsourceApp    = ArrayUtils.indexOf(pns, "button_relsource_app");
			int relsourceModule = ArrayUtils.indexOf(pns, "button_relsource_module");
			int moduleUnid      = ArrayUtils.indexOf(pns, "button_module_unid");
			int picture      = ArrayUtils.indexOf(pns, "button_picture");

			// Starts at 1 to skip the header row, so matrix row i becomes list element i-1.
			for (int i = 1; i < rs.length; i++) {
				Button button = new Button();
				int vIndex = i; //记录值所在行号
				if (unid >= 0) {
					button.setUnid(rs[vIndex][unid]);
				}
				if (belongtoapp >= 0) {
					button.setBelongToApp(rs[vIndex][belongtoapp]);
				}
				if (code >= 0) {
					button.setCode(rs[vIndex][code]);
				}
				if (codeType >= 0) {
					button.setCodeType(rs[vIndex][codeType]);
				}
				if (interaction >= 0) {
					button.setInteraction(rs[vIndex][interaction]);
				}
				if (name >= 0) {
					button.setName(rs[vIndex][name]);
				}
				if (nameSpell >= 0) {
					button.setNameSpell(rs[vIndex][nameSpell]);
				}
				if (type >= 0) {
					button.setType(rs[vIndex][type]);
				}
				if (unuseScopes >= 0) {
					button.setUnuseScopes(rs[vIndex][unuseScopes]);
				}
				if (useScopes >= 0) {
					button.setUseScopes(rs[vIndex][useScopes]);
				}
				if (isModulePublic >= 0) {
					button.setIsModulePublic(rs[vIndex][isModulePublic]);
				}
				if (relsourceUnid >= 0) {
					button.setRelsourceUnid(rs[vIndex][relsourceUnid]);
				}
				if (relsourceApp >= 0) {
					button.setRelsourceApp(rs[vIndex][relsourceApp]);
				}
				if (relsourceModule >= 0) {
					button.setRelsourceModule(rs[vIndex][relsourceModule]);
				}
				if (moduleUnid >= 0) {
					button.setModuleUnid(rs[vIndex][moduleUnid]);
				}
				if (picture >= 0) {
					button.setPicture(rs[vIndex][picture]);
				}
				list.add(button);
			}
			return list;
		} else {
			return null;
		}
	}
}
