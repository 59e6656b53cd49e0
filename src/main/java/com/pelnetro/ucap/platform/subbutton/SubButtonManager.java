/*
 * Reads the sub-buttons that belong to a main button, either by SQL or, for the session overload,
 * from the "subButton" resource cache. Query rows become SubButton beans, with the first row taken
 * as column names. Use scopes come from a second permission query, and the main Button is bound
 * from the "button" cache. The session path then drops buttons the session may not access or whose
 * interaction expression fails. Each database method calls initJdbcTemplate before using jt and
 * recycleJdbcTemplate in a finally block.
 */
package com.pelnetro.ucap.platform.subbutton;

import com.pelnetro.ucap.appInterface.IAuthorize;
import com.pelnetro.ucap.authorization.AuthorizationException;
import com.pelnetro.ucap.authorization.AuthorizationFilter;
import com.pelnetro.ucap.authorization.SubButtonAuthorizeImpl;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.button.Button;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IAuthorizedManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 关联按钮管理类
 */
public class SubButtonManager extends ABaseManager implements IAuthorizedManager  {
	
	/** 日志 */
    private final static Log LOG = LogFactory.getLog(SubButtonManager.class);
    
    /**
     * 关联按钮表名
     */
    private final static String UCAP_SUB_BUTTON = "UCAP_SUB_BUTTON";
	
	
	public SubButtonManager(){
		
	}

	/**
	 * Uses the given template for the inherited jt field.
	 */
	public SubButtonManager(JdbcTemplate jt) {
		this.jt = jt;
	}
	
	/**
	 * <p/>方法: doFindByUnid <p/>功能: 获取单个SubButton实例
	 */
	public SubButton doFindByUnid(String unid) throws ManageException {
		// Stays null when no row matches the unid.
		SubButton sb = null;
		// 转义单引号，防止SQL注入
		String sql = "SELECT * FROM "+UCAP_SUB_BUTTON+" WHERE sbutton_unid = '"+StringUtils.replace(unid, "'", "''")+"'";
		String[][] rs;
		try {
			initJdbcTemplate();
			rs = jt.queryForArray(sql);
			// Only the main button is bound here; use scopes are not reloaded, so useScopes keeps
			// the raw column value.
			List<SubButton> list = this.translateArrayToResouces(rs, this.jt);
			list = bindButton(list);
			if(list != null && !list.isEmpty()){
				sb = list.get(0);
			}
		} catch (SQLException e) {
			LOG.error(e);
			// The failing SQL text is put into the exception message.
			throw new ManageException("错误sql："+sql, e);
		}finally {
			recycleJdbcTemplate();
		}
		return sb;
	}
	
	/**
	 * <p/>方法: doFindByPunid <p/>功能: 根据主按钮unid获取关联按钮集合
	 * @param punid 主按钮unid
	 */
	public List<SubButton> doFindByPunid(String punid) throws ManageException {
		return doFindByBelongUnid(punid);
	}
	
	/**
	 * 根据所属按钮ID
	 * <p/>方法: doFindByBelongUnid <p/>功能: 
	 * @param belongUnid
	 * 		所属按钮ID
	 */
	public List<SubButton> doFindByBelongUnid(String belongUnid) throws ManageException {
		List<SubButton> list = new ArrayList<SubButton>();
		// 转义单引号，防止SQL注入
		String sql = "SELECT * FROM "+UCAP_SUB_BUTTON+" WHERE sbutton_belong_unid = '"+StringUtils.replace(belongUnid, "'", "''")+"'";
		// Sorting here fixes the list order, and the later steps keep that order.
		sql += " order by SBUTTON_SORT";
		String[][] rs;
		try {
			initJdbcTemplate();
			rs = jt.queryForArray(sql);
			list = this.translateArrayToResouces(rs, this.jt);
			// Replaces each useScopes with the subject ids found in the permission table.
			list = this.setSubButtonsScope(list);
			list = this.bindButton(list);
		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException("错误sql："+sql, e);
		}finally {
			recycleJdbcTemplate();
		}
		return list;
	}
	
	/**
	 * <p/>方法: doFindByBelongUnid <p/>功能: 根据所属按钮id和session筛选二级按钮
	 * @param belongUnid
	 * 		所属按钮id
	 * @param session
	 * 		session信息
	 */
	public List<SubButton> doFindByBelongUnid(String belongUnid,Session session) throws ManageException {
		// Unlike the one-argument overload, this reads the cached list instead of querying the
		// table.
		List<SubButton> list = new ArrayList<SubButton>();
		try {
			initJdbcTemplate();
			ResourceContext rc = ResourceContext.newInstance();
			ResourceCache cache = rc.getResourceCache("subButton");
			list = (List<SubButton>) cache.getResource(belongUnid);
			// bindButton returns null for a null or empty list, which skips the permission block
			// below.
			list = this.bindButton(list);
			// 根据二级按钮权限设置筛选二级按钮
			String subButtonIds = null;
			SubButton sb;
			List<SubButton> newSubButtonList = new ArrayList<SubButton>();
			if(list != null && !list.isEmpty()){
				// Joins the unids with commas, e.g. "a" and "b" give "a,b", for the permission
				// lookups.
				for (int i = 0; i < list.size(); i++) {
					sb = list.get(i);
					if(StringUtils.isEmpty(subButtonIds)){
						subButtonIds = sb.getUnid();
					}else{
						subButtonIds += ","+sb.getUnid();
					}
				}
				SubButtonAuthorizeImpl sai = new SubButtonAuthorizeImpl();
				String permissions = sai.getPermissions(subButtonIds);
				// When none of these buttons has permissions configured, every one is kept.
				if( StringUtils.isEmpty(permissions)){
					newSubButtonList = list;
				}else{
					// Otherwise only buttons whose unid appears in the returned list survive, in
					// their original order; a null result leaves the list empty.
					List<String> subButtonIdList = sai.filterResources(subButtonIds, session, IAuthorize.ACCESS_TYPE);
					if(subButtonIdList != null){
						for (int i = 0; i < list.size(); i++) {
							if(subButtonIdList.contains(list.get(i).getUnid())){
								newSubButtonList.add(list.get(i));
							}
						}
					}
				}
			}
			// The session must not be null, since its request is read here; filter returns null
			// when nothing passes, so this method can return null.
			list = this.filter(newSubButtonList, session, session.getRequest());
		} catch (ResourceException e) {
			LOG.error(e);
			throw new ManageException("获取关联按钮失败："+belongUnid, e);
		}finally {
			recycleJdbcTemplate();
		}
		return list;
	}
	
	/**
	 * <p/>方法: translateArrayToResouces <p/>功能: 将查詢出的结果集整理成实例数组
	 * @param jt
	 * 		JdbcTemplate实例
	 * @param rs
	 * 		jdbc返回的查询结果二维表达
	 */
	public List<SubButton> translateArrayToResouces(String[][] rs, JdbcTemplate jt) throws ManageException {
		List<SubButton> list = new ArrayList<SubButton>();
		// Row 0 holds the column names, so a table of length one or less has no data rows and
		// yields an empty list.
		if (rs == null || rs.length <= 1) {
			return list;
		}
		String[] columnNames = rs[0];
		// indexOf gives -1 for a column name that is absent (the match is exact and
		// case-sensitive), and that property then keeps its default.
		int unidIndex = ArrayUtils.indexOf(columnNames, "sbutton_unid"); 
		int buttonUnidIndex = ArrayUtils.indexOf(columnNames, "sbutton_button_unid"); 
		int belongUnidIndex = ArrayUtils.indexOf(columnNames, "sbutton_belong_unid"); 
		int nameIndex = ArrayUtils.indexOf(columnNames, "sbutton_name"); 
		int nameSpellIndex = ArrayUtils.indexOf(columnNames, "sbutton_name_spell"); 
		int tipIndex = ArrayUtils.indexOf(columnNames, "sbutton_tip"); 
		int pictureIndex = ArrayUtils.indexOf(columnNames, "sbutton_picture"); 
		int displayIndex = ArrayUtils.indexOf(columnNames, "sbutton_display"); 
		int useScopesIndex = ArrayUtils.indexOf(columnNames, "sbutton_use_scopes"); 
		int unuseScopesIndex = ArrayUtils.indexOf(columnNames, "sbutton_unuse_scopes"); 
		int interactionIndex = ArrayUtils.indexOf(columnNames, "sbutton_interaction"); 
		int jsIndex = ArrayUtils.indexOf(columnNames, "sbutton_js"); 
		int altKeyIndex = ArrayUtils.indexOf(columnNames, "sbutton_alt_key"); 
		int menuIndex = ArrayUtils.indexOf(columnNames, "sbutton_menu"); 
		int sortIndex = ArrayUtils.indexOf(columnNames, "sbutton_sort"); 
		int displayPosIndex = ArrayUtils.indexOf(columnNames, "sbutton_display_position"); 
		SubButton sButton;
		// Each data row from index 1 on becomes one bean.
		for (int i = 1; i < rs.length; i++) {
			sButton = new SubButton();
			if (unidIndex >= 0) {
				sButton.setUnid(rs[i][unidIndex]);
			}
			if (buttonUnidIndex >= 0) {
				sButton.setButtonUnid(rs[i][buttonUnidIndex]);
			}
			if (belongUnidIndex >= 0) {
				sButton.setBelongUnid(rs[i][belongUnidIndex]);
			}
			if (nameIndex >= 0) {
				sButton.setName(rs[i][nameIndex]);
			}
			if (nameSpellIndex >= 0) {
				sButton.setNameSpell(rs[i][nameSpellIndex]);
			}
			if (tipIndex >= 0) {
				sButton.setTip(rs[i][tipIndex]);
			}
			if (pictureIndex >= 0) {
				sButton.setPicture(rs[i][pictureIndex]);
			}
			if (displayIndex >= 0) {
				sButton.setDisplay(StringUtil.parseBoolean(rs[i][displayIndex]));
			}
			if (useScopesIndex >= 0) {
				sButton.setUseScopes(rs[i][useScopesIndex]);
			}
			if (unuseScopesIndex >= 0) {
				sButton.setUnuseScopes(rs[i][unuseScopesIndex]);
			}
			if (interactionIndex >= 0) {
				sButton.setInteraction(rs[i][interactionIndex]);
			}
			if (jsIndex >= 0) {
				sButton.setJs(rs[i][jsIndex]);
			}
			if (altKeyIndex >= 0) {
				sButton.setAltKey(rs[i][altKeyIndex]);
			}
			if (menuIndex >= 0) {
				sButton.setMenu(rs[i][menuIndex]);
			}
			if (sortIndex >= 0) {
				sButton.setSort(StringUtil.parseInt(rs[i][sortIndex]));
			}
			if (displayPosIndex >= 0) {
				sButton.setDisplayPosition(rs[i][displayPosIndex]);
			}
			list.add(sButton);
		}
		return list;
	}

	/**
	 * 根据交互表达式和session信息筛选二级按钮
	 * <p/>方法: filter <p/>功能: 
	 * @param list 
	 * 		子按钮集合
	 * @param session
	 * 		session信息
	 * @param request
	 * 		UcapRequest实例
	 */
	private List<SubButton> filter(List<SubButton> list,Session session,UcapRequest request) {
		// Created only when the first button is kept, so an empty input or a fully filtered list
		// yields null, not an empty list.
		List<SubButton> flist = null;
		if(list != null && !list.isEmpty()){
			for (int i = 0; i < list.size(); i++) {
				SubButton sb = list.get(i);
				if(sb != null){
					// A button with no interaction expression is always kept; otherwise
					// AuthorizationFilter.filter must return true.
					if(!StringUtils.isEmpty(sb.getInteraction())){
						try {
							boolean result = AuthorizationFilter.filter(sb.getInteraction(), session, request);
							if(!result){
								continue;
							}
						} catch (AuthorizationException e) {
							// An expression that throws is printed and its button is dropped.
							e.printStackTrace();
							continue;
						}
					}
					if(flist == null){
						flist = new ArrayList<SubButton>();
					}
					flist.add(sb);
				}
			}
		}
		return flist;
	}
	
	/**
	 * 获得关联按钮新增或更新的SQL语句
	 * <p/>方法: getSubButtonActionSql <p/>功能: 
	 * @param subButton 
	 * 		关联按钮对象
	 * @param session
	 * 		session信息
	 * @param isNew
	 * 		是否为新增，true为新增
	 */
	public String getSubButtonActionSql(SubButton subButton, Session session,
			boolean isNew) {
		// A new record always gets a freshly generated unid, overwriting any value already set on
		// the passed object.
		if(isNew){
			UNIDGenerate ug = new UNIDGenerate();
			subButton.setUnid(ug.getUnid());
			JSONObject json = JSONObject.fromObject(subButton);
			
			// buttonName, useScopes and unuseScopes are excluded from the generated SQL.
			return BeanManager.getInsertSql(json, SubButton.FIELD_PREFIX, SubButton.TABLE_NAME,"buttonName,useScopes,unuseScopes");
		}else{
			JSONObject json = JSONObject.fromObject(subButton);
			// The update is keyed by PK_NAME with the bean's current unid.
			return BeanManager.getUpdateSql(json, SubButton.FIELD_PREFIX, SubButton.TABLE_NAME, SubButton.PK_NAME, subButton.getUnid(), "buttonName,useScopes,unuseScopes");
		}
	}
	
	/**
	 * 绑定主按钮对象
	 * @param subButtonList
	 * 		子按钮集合
	 */
	private List<SubButton> bindButton(List<SubButton> subButtonList){
		// Null or empty input returns null rather than an empty list.
		List<SubButton> newSubButtonList = null;
		if(subButtonList != null && !subButtonList.isEmpty()){
			newSubButtonList = new ArrayList<SubButton>();
			ResourceContext rc = ResourceContext.newInstance();
			try {
				ResourceCache cache = rc.getResourceCache("button");
				SubButton sb;
				for (int i = 0; i < subButtonList.size(); i++) {
					sb = subButtonList.get(i);
					// A sub-button without a main button is kept as it is; the cache refuses an empty id.
					Button button = StringUtils.isEmpty(sb.getButtonUnid()) ? null : (Button)cache.getResource(sb.getButtonUnid());
					if(button != null){
						sb.setButton(button);
						sb.setButtonName(button.getName());
						// The main button's picture is used only when the sub-button has none of
						// its own.
						if(StringUtils.isEmpty(sb.getPicture())){
							sb.setPicture(button.getPicture());
						}
					}
					newSubButtonList.add(sb);
				}
			} catch (ResourceException e) {
				// Cache failures are rethrown unchecked, so callers that catch only SQLException
				// or ResourceException do not handle them.
				throw new IllegalStateException("绑定主按钮失败", e);
			}
		}
		return newSubButtonList;
	}
	
	/**
	 * 设置子按钮的使用范围
	 * @param subButtons
	 */
	private List<SubButton> setSubButtonsScope(List<SubButton> subButtons){
		List<SubButton> newSubButtons = null;
		// Null or empty input is returned unchanged.
		if(subButtons == null || subButtons.isEmpty()){
			return subButtons;
		}
		newSubButtons = new ArrayList<SubButton>();
		String subButtonUnids = null;
		for (int i = 0; i < subButtons.size(); i++) {
			SubButton sb = subButtons.get(i);
			if(StringUtils.isEmpty(subButtonUnids)){
				subButtonUnids = sb.getUnid();
			}else{
				subButtonUnids += ","+ sb.getUnid();
			}
		}
		// Ordering by sp_objectid keeps all rows for one sub-button adjacent, which the grouping
		// loop below depends on.
		String selectSql = "select sp_objectid,sp_subjectid from ucap_subbutton_pemission where sp_objectid in ("+StringUtil.toString(subButtonUnids.split(","), true)+")";
		selectSql += " order by sp_objectid";
		Map<String,String> map = new HashMap<String,String>();
		String[][] rs;
		try {
			initJdbcTemplate();
			rs = jt.queryForArray(selectSql);
			
			// With no permission rows, every sub-button gets an empty use scope.
			if (rs == null || rs.length <= 1) {
				for (int i = 0; i < subButtons.size(); i++) {
					SubButton sb = subButtons.get(i);
					sb.setUseScopes("");
					newSubButtons.add(sb);
				}
				return newSubButtons;
			}
			String tmpSubjectid = null;
			String tmpObjectid = null;
			// Groups adjacent rows by object id: rows (A,s1), (A,s2), (B,s3) store A as "s1,s2"
			// when B starts, and B as "s3" after the loop.
			for (int i = 1; i < rs.length; i++) {
				if(tmpObjectid == null || !tmpObjectid.equals(rs[i][0])){
					if(StringUtils.isNotEmpty(tmpObjectid)){
						map.put(tmpObjectid, tmpSubjectid);
					}
					tmpObjectid = rs[i][0];
					tmpSubjectid = "";
				}
				if(StringUtils.isEmpty(tmpSubjectid)){
					tmpSubjectid = rs[i][1];
				}else{
					tmpSubjectid += ","+rs[i][1];
				}
			}
			// Stores the last group, which no later object id change would flush.
			if(StringUtils.isNotEmpty(tmpObjectid)){
				map.put(tmpObjectid, tmpSubjectid);
			}
			// Sub-buttons with no permission rows get "" so an old scope value never survives.
			for (int i = 0; i < subButtons.size(); i++) {
				SubButton sb = subButtons.get(i);
				if(map.containsKey(sb.getUnid())){
					sb.setUseScopes(map.get(sb.getUnid()));
				}else{
					sb.setUseScopes("");
				}
				newSubButtons.add(sb);
			}
		}catch (SQLException e) {
			// Query failures are rethrown unchecked with the SQL text.
			throw new IllegalStateException("查询关联按钮使用范围失败："+selectSql, e);
		} finally {
			recycleJdbcTemplate();
		}
		return newSubButtons;
	}
}
