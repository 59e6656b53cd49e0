/*
 * Builds and runs the SQL that creates, updates and deletes channel display records, and keeps the
 * linked channel (portlet) record and the portal's column layout string in step. The request
 * handlers read the unid and portalId parameters and a JSON body, ask each manager for an insert
 * or update statement, and then run all of them as one batch with auto-commit off, hand them to
 * ConfigLogManager and commit, rolling back on SQLException. getActionSql stores any freshly
 * generated display unid in the newUnid field, and the handlers read it to decide whether the
 * portal's column contents must be rewritten. Lookups use the "portletdisplay" resource cache, or,
 * in doFindByUnid, a direct query whose header row maps column names to fields.
 */
package com.pelnetro.ucap.platform.authorized.scheme;

import com.pelnetro.ucap.authorization.AuthorizationImpl;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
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

public class PortletDisplayManager extends ABaseManager implements
		IResourceManager {
	private static final Log log = LogFactory
			.getLog(PortletDisplayManager.class);
	/**
	 * Unid assigned by the most recent getActionSql call that produced an insert; it is null until
	 * then and is not cleared afterwards, so handlers read it right after building the display
	 * statement.
	 */
	private String newUnid;

	public PortletDisplayManager(JdbcTemplate jt) {
		this.jt = jt;
	}
	public PortletDisplayManager() {
		super();
	}


	/**
	 * 
	 * 功能说明: 修改频道信息
	 * @param request
	 * @param session
	 * @return
	 */
	public boolean updateChannel(UcapRequest request, Session session) {
		String unid = request.getParameter("unid");//频道显示的unid
		String portalId = request.getParameter("portalId");//门户ID
		JSONObject json = JsonUtil.readJsonFromRequest(request);
		// isCreate stays false for all three statements; an insert can still result when
		// AuthorizationImpl.isCreateDoc says so or the display has no owning app.
		PortletManager pm = new PortletManager();
		boolean isCreate = false;
		try {
			PortletDisplay oldDis = getPortletDisplayById(unid);
			Portlet oldPortlet = pm.getPortletById(oldDis.getChannelUnid());
			//频道显示属性
			JSONObject newJson = JsonUtil.getCombineJson(json, oldDis);
			// The request JSON is combined with the cached display and converted back into a new
			// PortletDisplay bean, so the statement is built from that combined state.
			PortletDisplay portletDisplay = (PortletDisplay) JSONObject
					.toBean(newJson,PortletDisplay.class);
			//频道属性
			newJson = JsonUtil.getCombineJson(json, oldPortlet);
			Portlet portlet = (Portlet) JSONObject.toBean(newJson, Portlet.class);
			
			List<String> sqlList = new ArrayList<String>();
			// The channel statement is built first because, if it becomes an insert, its new unid
			// must be copied into the display before the display statement is generated.
			sqlList.add(pm.getActionSql(portlet,session,isCreate));
			//更改频道显示表的频道属性id
			if(StringUtils.isNotEmpty(pm.getNewUnid()))portletDisplay.setChannelUnid(pm.getNewUnid());
			sqlList.add(getActionSql(portletDisplay,session,isCreate));
			//检查是否有新的频道显示记录生成，如果有则更改门户表
			if(StringUtils.isNotEmpty(getNewUnid())){
				PortalManager portalMa= new PortalManager();
				Portal portal =portalMa.getPortalByPortalId(portalId);
				// StringUtils.replace swaps every occurrence, so with column contents "a;b;c",
				// unid "b" and new unid "x" the portal ends up with "a;x;c" and points at the new
				// display row instead of the old one.
				portal.setColumnContents(StringUtils.replace(portal.getColumnContents(), unid, getNewUnid()));
				sqlList.add(portalMa.getActionSql(portal, session, isCreate));
			}
			
			try {
				initJdbcTemplate();
				// With auto-commit off, the batch and the ConfigLogManager call on the same
				// template are committed together, or undone by the rollback below.
				jt.setAutoCommit(false);
				jt.batchUpdate(sqlList);
				ConfigLogManager clm = new ConfigLogManager();
				clm.getConfigSqls(session, sqlList, jt);
				jt.commit();
				jt.setAutoCommit(true);
			} catch (SQLException e) {
				jt.rollback();
				log.error("执行失败，语句sql：" + sqlList.toString(), e);
				throw new ManageException("执行失败，语句sql：" + sqlList.toString(), e);
			} finally {
				recycleJdbcTemplate();
			}
			return true;
		} catch (ManageException e) {
			// Any ManageException, including the one rethrown from a failed batch, is printed and
			// turned into false, so callers only see a boolean.
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 
	 * 功能说明: 添加新频道
	 * @param request
	 * @param session
	 * @return
	 */
	public boolean addChannel(UcapRequest request, Session session) {
		String unid = request.getParameter("unid");//频道显示的unid
		String portalId = request.getParameter("portalId");//门户ID
		JSONObject json = JsonUtil.readJsonFromRequest(request);
		try {
			// The same JSON body is mapped onto both beans, so the display and the channel take
			// their matching properties from one request.
			PortletDisplay portletDisplay = (PortletDisplay) JSONObject
					.toBean(json,PortletDisplay.class);
			Portlet portlet = (Portlet) JSONObject.toBean(json, Portlet.class);
			
			portlet.setName(portletDisplay.getChannelName());//获取新频道name
			
			List<String> sqlList = new ArrayList<String>();
			//生成频道属性表记录sql
			PortletManager pm = new PortletManager();
			// isCreate is true here so the channel and the display are requested as new records.
			sqlList.add(pm.getActionSql(portlet,session,true));
			//更改频道显示表的频道属性id
			if(StringUtils.isNotEmpty(pm.getNewUnid()))portletDisplay.setChannelUnid(pm.getNewUnid());
			sqlList.add(getActionSql(portletDisplay,session,true));
			//检查是否有新的频道显示记录生成，如果有则更改门户表
			if(StringUtils.isNotEmpty(getNewUnid())){
				PortalManager portalMa= new PortalManager();
				Portal portal =portalMa.getPortalByPortalId(portalId);
				// The new display is inserted right after the one it was added beside: "a;b;c"
				// with unid "b" and new unid "x" becomes "a;b;x;c".
				portal.setColumnContents(StringUtils.replace(portal.getColumnContents(), unid, unid+";"+getNewUnid()));
				sqlList.add(portalMa.getActionSql(portal, session, false));
			}
			
			try {
				initJdbcTemplate();
				jt.setAutoCommit(false);
				jt.batchUpdate(sqlList);
				ConfigLogManager clm = new ConfigLogManager();
				clm.getConfigSqls(session, sqlList, jt);
				jt.commit();
				jt.setAutoCommit(true);
			} catch (SQLException e) {
				jt.rollback();
				log.error("执行失败，语句sql：" + sqlList.toString(), e);
				throw new ManageException("执行失败，语句sql：" + sqlList.toString(), e);
			} finally {
				recycleJdbcTemplate();
			}
			return true;
		} catch (ManageException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 
	 * 功能说明: 添加已有的频道到门户配置里
	 * @param request
	 * @param session
	 * @return
	 */
	public boolean addSelectChannel(UcapRequest request, Session session) {
		// newUnid names an existing display chosen by the user; only the portal's column contents
		// are written, no display or channel rows.
		String unid = request.getParameter("unid");
		String newUnid = request.getParameter("newUnid");
		String portalId = request.getParameter("portalId");
		Portal portal=null;
		PortalManager portalMa= new PortalManager();
		try {
			portal =portalMa.getPortalByPortalId(portalId);
		} catch (ManageException e1) {
			e1.printStackTrace();
			return false;
		}
		portal.setColumnContents(StringUtils.replace(portal.getColumnContents(), unid, unid+";"+newUnid));
		String sql = portalMa.getActionSql(portal, session, false);
		try {
			initJdbcTemplate();		
			// A single statement run through execute, without changing auto-commit.
			jt.execute(sql);
			ConfigLogManager clm = new ConfigLogManager();
			clm.getConfigSqls(session, sql, jt);
		} catch (SQLException e) {
			jt.rollback();
			log.error("执行失败，语句sql：" + sql, e);
			// The exception is built and caught at once so the method reports failure as false
			// rather than throwing.
			try {
				throw new ManageException("执行失败，语句sql：" + sql, e);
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
	 * Reads from the "portletdisplay" resource cache rather than the database; an empty unid
	 * throws, and a ResourceException is logged and wrapped in a ManageException.
	 */
	public PortletDisplay getPortletDisplayById(String unid)throws ManageException{
		PortletDisplay portletDisplay = null;
		if (StringUtils.isEmpty(unid)) {
			throw new ManageException("频道显示标识为空，无法获取频道显示标识对象！");
		}else{
			ResourceContext rc = ResourceContext.newInstance();
			try {
				ResourceCache cache = rc.getResourceCache("portletdisplay");
				portletDisplay = (PortletDisplay) cache.getResource(unid);
			} catch (ResourceException e) {
				log.error(e);
		        e.printStackTrace();
		        throw new ManageException("获取频道显示对象失败！", e);
			}
		}
		return portletDisplay;
	}
	/**
	 * 
	 * 功能说明:删除频道显示
	 * @param deleteUnid
	 * @param session
	 * @param type
	 * @return
	 */
	public boolean deletePortletDisplayByUnid(String deleteUnid,
			Session session, int type) {
		try {
			// A null list means there is nothing this session may delete, which counts as success.
			List<String> sql = getDeleteSql(session, deleteUnid);
			if(sql==null)return true;
			try {
				initJdbcTemplate();
				jt.setAutoCommit(false);
				jt.batchUpdate(sql);
				ConfigLogManager clm = new ConfigLogManager();
				clm.getConfigSqls(session, sql, jt);
				jt.commit();
				jt.setAutoCommit(true);
			} catch (SQLException e) {
				jt.rollback();
				log.error("删除失败，语句Sql:" + sql.toString(), e);
				e.printStackTrace();
				return false;
			} finally {
				recycleJdbcTemplate();
			}
			return true;
		} catch (ManageException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Chooses between an insert and an update for the display; on insert it also records the new
	 * unid in newUnid for the caller.
	 */
	public String getActionSql(PortletDisplay portletDisplay, Session session,
			boolean isCreate) {
		boolean isNew = AuthorizationImpl.isCreateDoc(portletDisplay, session,
				isCreate);
		// A display with no owning app is always treated as new, whatever isCreateDoc returned,
		// and is stamped with the session app's punid.
		if (StringUtils.isEmpty(portletDisplay.getBelongToApp())){
			isNew=true;
			portletDisplay.setBelongToApp(session.getApp().getPunid());
		}
		if (isNew) {
			// A fresh unid replaces the bean's key so the insert never reuses the old record's
			// identity.
			UNIDGenerate ug = new UNIDGenerate();
			String unid = ug.getUnid();
			setNewUnid(unid);
			portletDisplay.setUnid(unid);
			JSONObject json = JSONObject.fromObject(portletDisplay);
			return BeanManager.getInsertSql(json, PortletDisplay.FIELD_PREFIX,
					PortletDisplay.TABLE_NAME, "");
		} else {
			JSONObject json = JSONObject.fromObject(portletDisplay);
			// The update is keyed by PK_NAME with the display's current unid.
			return BeanManager.getUpdateSql(json, PortletDisplay.FIELD_PREFIX,
					PortletDisplay.TABLE_NAME, PortletDisplay.PK_NAME,
					portletDisplay.getUnid(), "");
		}
	}

	public List<String> getDeleteSql(Session session, String unid)
			throws ManageException {
		PortletDisplay portletDisplay = getPortletDisplayById(unid);
		PortletManager pm = new PortletManager();
		// The channel is looked up before either check, so a failing channel lookup throws even
		// when nothing would be deleted.
		Portlet portlet = pm.getPortletById(portletDisplay.getChannelUnid());
		// isCreateDoc with isCreate false decides whether the display row may be deleted; when it
		// returns true no statements are produced.
		boolean isNew=AuthorizationImpl.isCreateDoc(portletDisplay, session,false);
		if(isNew){
			return null;
		}else{
			List<String> sql = new ArrayList<String>();
			sql.add(BeanManager.getDeleteSql(PortletDisplay.TABLE_NAME, PortletDisplay.PK_NAME, unid));
			//删除频道属性
			isNew = AuthorizationImpl.isCreateDoc(portlet, session, true);
			if(!isNew){
				sql.add(BeanManager.getDeleteSql(Portlet.TABLE_NAME,
					Portlet.PK_NAME, portlet.getUnid()));
			}
			
			return sql;
		}
	}

	public String getNewUnid() {
		return newUnid;
	}

	public void setNewUnid(String newUnid) {
		this.newUnid = newUnid;
	}


	/**
	 * rs is one data row and field the header row; each value is located by column name, so every
	 * listed column must be present in field. A null or empty row yields null.
	 */
	public PortletDisplay translateArrayToPortletDisplay(String[] rs,
			String[] field) {
		PortletDisplay portletDisplay = null;
		if (rs != null && rs.length > 0) {
			portletDisplay = new PortletDisplay();
			portletDisplay.setUnid(rs[ArrayUtils.indexOf(field, "display_unid")]);
			portletDisplay.setChannelName(rs[ArrayUtils.indexOf(field, "display_channel_name")]);
			portletDisplay.setChannelUnid(rs[ArrayUtils.indexOf(field, "display_channel_unid")]);
			// Boolean and numeric columns are converted through StringUtil; the rest are copied as
			// strings.
			portletDisplay.setRoll(StringUtil.parseBoolean(rs[ArrayUtils.indexOf(field, "display_roll")]));
			portletDisplay.setRollSpeed(rs[ArrayUtils.indexOf(field, "display_roll_speed")]);
			portletDisplay.setRollType(rs[ArrayUtils.indexOf(field, "display_roll_type")]);
			portletDisplay.setChannelHeight(StringUtil.parseInt(rs[ArrayUtils.indexOf(field, "display_channel_height")]));
			portletDisplay.setNewline(StringUtil.parseBoolean(rs[ArrayUtils.indexOf(field, "display_newline")]));
			portletDisplay.setTitlePicture(rs[ArrayUtils.indexOf(field, "display_title_picture")]);
			portletDisplay.setDataPicture(rs[ArrayUtils.indexOf(field, "display_data_picture")]);
			portletDisplay.setRowNum(StringUtil.parseInt(rs[ArrayUtils.indexOf(field, "display_row_num")]));
			portletDisplay.setUseScopes(rs[ArrayUtils.indexOf(field, "display_use_scopes")]);
			portletDisplay.setUnuseScopes(rs[ArrayUtils.indexOf(field, "display_unuse_scopes")]);
			portletDisplay.setInteraction(rs[ArrayUtils.indexOf(field, "display_interaction")]);
			portletDisplay.setBelongToApp(rs[ArrayUtils.indexOf(field, "display_belong_to_app")]);
			portletDisplay.setBelongToDepts(rs[ArrayUtils.indexOf(field, "display_belong_to_depts")]);
			portletDisplay.setBelongToUsers(rs[ArrayUtils.indexOf(field, "display_belong_to_users")]);
			portletDisplay.setViewDocOpenType(rs[ArrayUtils.indexOf(field, "display_view_doc_open_type")]);
			portletDisplay.setIsShowBorder(rs[ArrayUtils.indexOf(field, "display_is_show_border")]);
			portletDisplay.setIsShowTitle(rs[ArrayUtils.indexOf(field, "display_is_show_title")]);
			portletDisplay.setRelsourceUnid(rs[ArrayUtils.indexOf(field, "display_relsource_unid")]);
			portletDisplay.setVersion(rs[ArrayUtils.indexOf(field, "display_version")]);
			portletDisplay.setCreator(rs[ArrayUtils.indexOf(field, "display_creator")]);
			portletDisplay.setModifier(rs[ArrayUtils.indexOf(field, "display_modifier")]);
			portletDisplay.setModified(rs[ArrayUtils.indexOf(field, "display_modified")]);
		}
		return portletDisplay;
	}

	/**
	 * 
	 * 功能说明:通过文档主键获取频道显示属性
	 * @param unid
	 * @return
	 * @throws ManageException
	 */
	public PortletDisplay doFindByUnid(String unid) throws ManageException {
		PortletDisplay portletDisplay = null;
		if (StringUtils.isEmpty(unid)) {
			throw new ManageException("频道显示标识为空，无法获取频道显示标识对象！");
		}
		// 转义单引号，防止拼接的SQL被注入
		String selectSql = "SELECT * FROM UCAP_CHANNEL_DISPALY WHERE display_unid='"
				+ StringUtils.replace(unid, "'", "''") + "'";
		try {
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(selectSql);
				// queryForArray returns the header at index 0 and data rows after it, so fewer
				// than two rows means no match; only the first match is used.
				if (rs.length < 2) {
					return null;
				} else {
					portletDisplay = translateArrayToPortletDisplay(rs[1],rs[0]);
				}
		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:" + selectSql, e);
			throw new ManageException("查询失败，查询语句Sql:" + selectSql, e);
		} finally {
			recycleJdbcTemplate();
		}
		return portletDisplay;
	}
	@Override
	protected void initJdbcTemplate() {
		// The base setup runs first because jt must exist before the observer can be added; each
		// call attaches a new ResourceCacheObserver.
		super.initJdbcTemplate();
		// 获得观察者对象
		ResourceCacheObserver rco = new ResourceCacheObserver();
		// 添加观察者
		jt.addObserver(rco);
	}
}
