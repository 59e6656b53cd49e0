/*
 * Saves and reads portlet (channel) records. getActionSql chooses between insert and update SQL
 * for a Portlet, and on insert it keeps the generated key in newUnid so that getNewUnid can return
 * it afterwards. getPortletById reads from the resource cache named "portlet", while doFindByUnid
 * queries UCAP_CHANNEL and maps the first result row into a Portlet. Database access is bracketed
 * by initJdbcTemplate, which also attaches a cache observer, and by recycleJdbcTemplate in a
 * finally block.
 */
package com.pelnetro.ucap.platform.authorized.scheme;

import com.pelnetro.ucap.authorization.AuthorizationImpl;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resourcecache.observer.ResourceCacheObserver;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UNIDGenerate;

import java.sql.SQLException;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: 频道管理器</p>
 * <p>Description: 频道管理器</p>
 */
public class PortletManager extends ABaseManager implements IResourceManager {
	
	/** 记录Log日志的日志器 */
	private static final Log log = LogFactory.getLog(PortletManager.class);
	
	/** 当前操作的记录主键 */
	private String newUnid;
	
	/**
	 * 构造函数，获得JdbcTemplate实例
	 */
	public PortletManager(JdbcTemplate jt) {
		this.jt = jt;
	}
	
	public PortletManager() {
	}
	
	/**
	 * 获得执行条件的Sql语句
	 * 
	 * @param portlet
	 *            条件Portlet对象
	 * @param session
	 *            系统会话session对象
	 * @param isCreate
	 *            表明要生成新的主键的情况：true表明主动生成;false表明被动生成
	 * @return 操作Portlet的sql字符串
	 */
	public String getActionSql(Portlet portlet, Session session, boolean isCreate) {
		// The caller's isCreate flag is passed to AuthorizationImpl.isCreateDoc, which decides
		// whether the portlet counts as new.
		boolean isNew = AuthorizationImpl.isCreateDoc(portlet, session, isCreate);
		// An empty owning app forces an insert and takes the app from the session's app punid, so
		// a portlet without an app is never updated in place.
		if (StringUtils.isEmpty(portlet.getBelongToApp())) {
			isNew = true;
			portlet.setBelongToApp(session.getApp().getPunid());
		}
		if (isNew) {
			UNIDGenerate ug = new UNIDGenerate();
			String unid = ug.getUnid();
			// The key is stored before the SQL is built, so getNewUnid returns it after this call.
			// The update branch leaves newUnid holding whatever the last insert set.
			this.setNewUnid(unid);
			portlet.setUnid(unid);
			// The JSON is built after setUnid, so the insert carries the new key.
			JSONObject json = JSONObject.fromObject(portlet);
			return BeanManager.getInsertSql(json, Portlet.FIELD_PREFIX,
					Portlet.TABLE_NAME, "punid");
		} else {
			JSONObject json = JSONObject.fromObject(portlet);
			// The update targets the row whose PK_NAME column equals the portlet's current unid.
			return BeanManager.getUpdateSql(json, Portlet.FIELD_PREFIX,
					Portlet.TABLE_NAME, Portlet.PK_NAME, portlet.getUnid(), "punid");
		}
	}
	
	/**
	 * 通过频道id从缓存中获取频道对象
	 * 
	 * @param unid
	 *            频道id
	 * @return Portlet对象
	 * @throws ManageException
	 *             管理模块异常
	 */
	public Portlet getPortletById(String unid) throws ManageException {
		Portlet portlet = null;
		// A null or empty id is rejected before any cache lookup.
		if (StringUtils.isEmpty(unid)) {
			throw new ManageException("频道标识为空，无法获取频道对象！" + unid);
		}
		try {
			ResourceContext rc = ResourceContext.newInstance();
			ResourceCache cache = rc.getResourceCache("portlet");
			// When no "portlet" cache is registered, null is returned instead of an exception, so
			// a null result does not tell a missing cache apart from a missing entry.
			if(cache == null)
			{
				return portlet;
			}
			portlet = (Portlet)cache.getResource(unid);
		} catch (Exception e) {
			String errorClue = "从缓存获取频道对象失败！" + unid;
			log.error(errorClue, e);
			throw new ManageException(errorClue, e);
		}
		return portlet;
	}
	
	/**
	 * 获取新纪录的主键
	 * 
	 * @return 主键
	 */
	public String getNewUnid() {
		return newUnid;
	}
	
	/**
	 * 设置新纪录的主键
	 * 
	 * @param newUnid
	 *            主键
	 */
	public void setNewUnid(String newUnid) {
		this.newUnid = newUnid;
	}
	
	/**
	 * 根据频道主键查询数据
	 * 
	 * @param unid
	 *            频道主键
	 * @return 频道对象
	 * @throws ManageException
	 *             管理异常
	 */
	public Portlet doFindByUnid(String unid) throws ManageException {
		Portlet portlet = null;
		// Single quotes in unid are doubled, so O'Brien becomes 'O''Brien' inside the literal. A
		// null unid stays null through replace and is concatenated as the text null.
		String sql = "SELECT * FROM UCAP_CHANNEL where channel_unid='" + StringUtils.replace(unid, "'", "''") + "'";
		String[][] rs = null;
		try {
			// The template is opened inside try, so the finally block recycles it even when the
			// query fails.
			initJdbcTemplate();
			rs = jt.queryForArray(sql);
		} catch (SQLException e) {
			String errorClue = "查询失败，查询语句Sql:" + sql;
			log.error(errorClue, e);
			throw new ManageException(errorClue, e);
		} finally {
			recycleJdbcTemplate();
		}
		// Row 0 holds the column names, so a length above 1 means at least one data row. With no
		// data row the result is null.
		if (rs != null && rs.length > 1) {
			portlet = translateArrayToPortlet(rs);
		}
		return portlet;
	}

	/**
	 * 将查询结果View的第一条记录转换为portlet对象
	 * 
	 * @param rs
	 *            查询结果view
	 * @return portlet对象
	 */
	private Portlet translateArrayToPortlet(String[][] rs) {
		// Each value is found by looking up its column name in header row rs[0] and reading data
		// row rs[1] at that index. For example, header ["channel_unid","channel_name"] with row
		// ["a1","News"] gives unid a1 and name News. Names must match exactly, and a missing
		// column gives index -1, which makes the read throw.
		Portlet portlet = null;
		if (rs != null && rs.length > 1) {
			portlet = new Portlet();
			portlet.setUnid(rs[1][ArrayUtils.indexOf(rs[0], "channel_unid")]);
			portlet.setName(rs[1][ArrayUtils.indexOf(rs[0], "channel_name")]);
			portlet.setNameSpell(rs[1][ArrayUtils.indexOf(rs[0], "channel_name_spell")]);
			portlet.setStyle(rs[1][ArrayUtils.indexOf(rs[0], "channel_style")]);
			portlet.setBgColor(rs[1][ArrayUtils.indexOf(rs[0], "channel_bg_color")]);
			portlet.setBgPicture(rs[1][ArrayUtils.indexOf(rs[0], "channel_bg_picture")]);
			portlet.setSourceType(rs[1][ArrayUtils.indexOf(rs[0], "channel_source_type")]);
			portlet.setSource(rs[1][ArrayUtils.indexOf(rs[0], "channel_source")]);
			portlet.setColumn(rs[1][ArrayUtils.indexOf(rs[0], "channel_column")]);
			portlet.setProperty(rs[1][ArrayUtils.indexOf(rs[0], "channel_property")]);
			portlet.setColumnWidth(rs[1][ArrayUtils.indexOf(rs[0], "channel_column_width")]);
			portlet.setPictureColumn(rs[1][ArrayUtils.indexOf(rs[0], "channel_picture_column")]);
			portlet.setPictureWidth(rs[1][ArrayUtils.indexOf(rs[0], "channel_picture_width")]);
			portlet.setPictureHeight(rs[1][ArrayUtils.indexOf(rs[0], "channel_picture_height")]);
			portlet.setShortcut(rs[1][ArrayUtils.indexOf(rs[0], "channel_shortcut")]);
			portlet.setUseScopes(rs[1][ArrayUtils.indexOf(rs[0], "channel_use_scopes")]);
			portlet.setUnuseScopes(rs[1][ArrayUtils.indexOf(rs[0], "channel_unuse_scopes")]);
			portlet.setInteraction(rs[1][ArrayUtils.indexOf(rs[0], "channel_interaction")]);
			portlet.setBelongToApp(rs[1][ArrayUtils.indexOf(rs[0], "channel_belong_to_app")]);
			portlet.setBelongToDepts(rs[1][ArrayUtils.indexOf(rs[0], "channel_belong_to_depts")]);
			portlet.setBelongToUsers(rs[1][ArrayUtils.indexOf(rs[0], "channel_belong_to_users")]);
			// Only this column is checked first, so a result without channel_embellish leaves
			// embellish unset instead of throwing.
			if(ArrayUtils.indexOf(rs[0], "channel_embellish") >= 0){		// 结果中可能没有embellish列
				portlet.setEmbellish(rs[1][ArrayUtils.indexOf(rs[0], "channel_embellish")]);
			}

			portlet.setRelsourceUnid(rs[1][ArrayUtils.indexOf(rs[0], "channel_relsource_unid")]);
			portlet.setVersion(rs[1][ArrayUtils.indexOf(rs[0], "channel_version")]);
			portlet.setCreator(rs[1][ArrayUtils.indexOf(rs[0], "channel_creator")]);
			portlet.setModifier(rs[1][ArrayUtils.indexOf(rs[0], "channel_modifier")]);
			portlet.setModified(rs[1][ArrayUtils.indexOf(rs[0], "channel_modified")]);
		}
		return portlet;
	}
	
	/**
	 * 初始化jdbcTemplate对象，为缓存机制增加观察者
	 */
	@Override
	protected void initJdbcTemplate() {
		// The base setup must run first so that jt exists before a new ResourceCacheObserver is
		// added on each call.
		super.initJdbcTemplate();
		ResourceCacheObserver rco = new ResourceCacheObserver();
		jt.addObserver(rco);
	}
}
