/*
 * Loads, filters and saves navigation records. Lookups for a session read the "navigation"
 * resource cache and narrow the result in two passes: first by use scopes, then by authorization.
 * The app-level finder then prefers records owned by the requested app and lets AuthorizationImpl
 * pick a single record. Saving turns request JSON into a Navigation, builds an insert or update
 * statement and runs it with a config-log step in one transaction. Each database-touching method
 * opens the template through the overridden initJdbcTemplate and releases it in a finally block.
 */
package com.pelnetro.ucap.platform.authorized.navigation;

import com.pelnetro.ucap.authorization.AuthorizationImpl;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IAuthorizedManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resourcecache.observer.ResourceCacheObserver;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NavigationManager extends ABaseManager implements IAuthorizedManager{
	private static final Log LOG = LogFactory.getLog(NavigationManager.class);
	private static final String UCAP_NAVIGATION = "UCAP_NAVIGATION";
	
	/**
	 * Keeps the given template; the no-arg constructor leaves jt unset here.
	 */
	public NavigationManager(JdbcTemplate jt){
		this.jt=jt;
	}
	/** 
	 * 无参构造
	 */
	public NavigationManager(){
	}
	
	/**
	 * Keeps only the records whose belongToApp equals appUnid. If none match, it passes the whole
	 * list on. For example, with owners "A", null and "B" and appUnid "A", only the first record
	 * reaches authorize; with appUnid "C", all three do.
	 */
	public Navigation doFindByAppUnidAndSession(String appUnid , Session session) throws ManageException{
		List<Navigation> list = doFindByPunid(appUnid,session);
		List<Navigation> authList = null;
		if(list!=null&&!list.isEmpty()){
			for (int i = 0; i < list.size(); i++) {
				Navigation navigation = list.get(i);
				if(null!=navigation.getBelongToApp()&&navigation.getBelongToApp().equals(appUnid)){
					 if(authList == null){
						 authList = new ArrayList<Navigation>();
					 }
					 authList.add(navigation);
				 }
			}
		}
		if(authList==null){
			authList = list;
		}
		return (Navigation) AuthorizationImpl.authorize(session, authList);
	}
	
	/**
	 * Returns true only after a commit; any SQLException rolls back and is rethrown as
	 * ManageException. The template must be initialised before autocommit is turned off, and the
	 * config-log step runs on the same template so it falls inside the transaction.
	 */
	public boolean save(UcapRequest request,Session session) throws ManageException{
		JSONObject json = JsonUtil.readJsonFromRequest(request);
		Navigation navigation = (Navigation) JSONObject.toBean(json, Navigation.class);
		String sql = getActionSql(navigation,session,false);
		try {
			initJdbcTemplate();
			jt.setAutoCommit(false);
			jt.execute(sql); 
			
			ConfigLogManager clm=new ConfigLogManager();
			clm.getConfigSqls(session,sql, jt);
			
			jt.commit();
		} catch (SQLException e) {
			jt.rollback();
			LOG.error("执行失败，语句sql："+sql, e);
			throw new ManageException("执行失败，语句sql："+sql, e);
		}finally{
			recycleJdbcTemplate();
		}
		return true;
	}
	/**
	 * <p>描述：获得新增/修改语句sql</p>
	 */
	private String getActionSql(Navigation navigation,Session session,boolean isInsert){
		// Insert or update is decided by AuthorizationImpl.isCreateDoc, not by whether unid is
		// empty.
		boolean isNew =AuthorizationImpl.isCreateDoc(navigation, session,isInsert);
		if(isNew){
			UNIDGenerate unidGen = new UNIDGenerate();
			navigation.setUnid(unidGen.getUnid());
			navigation.setBelongToApp(session.getApp().getUnid());
			navigation.setBelongToDepts(session.getUser().getEffectiveDept());
			// The JSON is built after the unid, app and dept setters run, so the insert carries
			// the generated values.
			JSONObject json = JSONObject.fromObject(navigation);
			return  BeanManager.getInsertSql(json, Navigation.FIELD_PREFIX, Navigation.TABLE_NAME,"displayMessage");
		}else{
			JSONObject json = JSONObject.fromObject(navigation);
			// The update is keyed on navigation_unid using the record's own unid.
			return BeanManager.getUpdateSql(json, Navigation.FIELD_PREFIX, Navigation.TABLE_NAME, Navigation.PK_NAME, navigation.getUnid(),"displayMessage");
		}
	}
	/**
	 * Returns an empty list when no "navigation" cache exists. Any exception from the cache or
	 * from authorization is wrapped in ManageException.
	 */
	private List<Navigation> doFindByPunid(String punid,Session session) throws ManageException{
		List<Navigation> list = new ArrayList<Navigation>();
		try {
			ResourceContext rc = ResourceContext.newInstance();
			ResourceCache cache = rc.getResourceCache("navigation");
			if(cache!=null){
				list = (List<Navigation>)cache.getResource(punid);
				//根据使用范围过滤
				list = (List<Navigation>)AuthorizationImpl.authorizeScopes(session, list);
				// The records are converted to a map for authorize, and the result is cast back to
				// a list through a raw List.
				list = (List<Navigation>)(List)AuthorizationImpl.authorize(session, AuthorizationImpl.tranListToMap(list));
			}
		} catch (Exception e) {
			LOG.error("获取导航失败，punid："+punid, e);
			throw new ManageException("获取导航失败，punid："+punid, e);
		}
		return list;
	}
	
	/**
	 * Row 0 holds column names, and each field is found by name; a column that is absent gives
	 * index -1, so that field stays null. With
	 * {{"navigation_unid","navigation_name"},{"u1","Home"}} the result is one record with unid
	 * "u1" and name "Home". A null array, or one with only the header row, gives an empty list.
	 */
	public List<Navigation> translateArrayToList(String[][] rs) {
		List<Navigation> list = new ArrayList<Navigation>();
		int totalRows=rs==null?0:rs.length;
		int unid=-1;
		if(rs!=null&&totalRows>1){
			 unid=ArrayUtils.indexOf(rs[0], "navigation_unid");
			 int name=ArrayUtils.indexOf(rs[0], "navigation_name");
			 int message=ArrayUtils.indexOf(rs[0], "navigation_message");
			 int messagePosition=ArrayUtils.indexOf(rs[0], "navigation_message_position");
			 int shortcutCondition=ArrayUtils.indexOf(rs[0], "navigation_shortcut_condition");
			 int shortcutPosition=ArrayUtils.indexOf(rs[0], "navigation_shortcut_position");
			 int useScopes=ArrayUtils.indexOf(rs[0], "navigation_use_scopes");
			 int unuseScopes=ArrayUtils.indexOf(rs[0], "navigation_unuse_scopes");
			 int interaction=ArrayUtils.indexOf(rs[0], "navigation_interaction");
			 int belongToApp=ArrayUtils.indexOf(rs[0], "navigation_belong_to_app");
			 int punid=ArrayUtils.indexOf(rs[0], "navigation_punid");
			 int belongToDepts=ArrayUtils.indexOf(rs[0], "navigation_belong_to_depts");
			 int belongToUsers=ArrayUtils.indexOf(rs[0], "navigation_belong_to_users");
			for(int i=1;i<totalRows;i++){
				Navigation navigation = new Navigation();
				if(unid>=0){
					navigation.setUnid(rs[i][unid]);
				}
				if(name>=0){
					navigation.setName(rs[i][name]);
				}
				if(message>=0){
					navigation.setMessage(rs[i][message]);
				}
				if(messagePosition>=0){
					navigation.setMessagePosition(rs[i][messagePosition]);
				}
				if(shortcutCondition>=0){
					navigation.setShortcutCondition(rs[i][shortcutCondition]);
				}
				if(shortcutPosition>=0){
					navigation.setShortcutPosition(rs[i][shortcutPosition]);
				}
				if(useScopes>=0){
					navigation.setUseScopes(rs[i][useScopes]);
				}
				if(unuseScopes>=0){
					navigation.setUnuseScopes(rs[i][unuseScopes]);
				}
				if(interaction>=0){
					navigation.setInteraction(rs[i][interaction]);
				}
				if(belongToApp>=0){
					navigation.setBelongToApp(rs[i][belongToApp]);
				}
				if(punid>=0){
					navigation.setPunid(rs[i][punid]);
				}
				if(belongToDepts>=0){
					navigation.setBelongToDepts(rs[i][belongToDepts]);
				}
				if(belongToUsers>=0){
					navigation.setBelongToUsers(rs[i][belongToUsers]);
				}
				list.add(navigation);
			}
		}
		return list;
	}
	
	/**
	 * Selects the rows owned by the app plus the rows with no owning app. Single quotes are
	 * doubled, so "a'b" becomes 'a''b' in the query. A null punid is concatenated as the text
	 * null.
	 */
	public Object doFindByPunid(String punid)throws ManageException{
		List<Navigation> list = new ArrayList<Navigation>();
		// 转义单引号，防止SQL注入
		String safePunid = punid==null?null:punid.replace("'", "''");
		String sql="SELECT * FROM "+UCAP_NAVIGATION+" WHERE navigation_belong_to_app = '"+safePunid+"' OR navigation_belong_to_app IS NULL";
		String[][] rs;
		try {
			initJdbcTemplate();
			rs = jt.queryForArray(sql);
			list = translateArrayToList(rs);
		} catch (SQLException e) {
			LOG.error(e);
			throw new ManageException("错误sql："+sql, e);
		}finally{
			recycleJdbcTemplate();
		}
		return list;
	}

	/**
	 * Runs on every open of the template and attaches a new ResourceCacheObserver to jt each time.
	 */
	@Override
	protected void initJdbcTemplate(){
		super.initJdbcTemplate();
		ResourceCacheObserver rco = new ResourceCacheObserver();
		jt.addObserver(rco);
	}
	
}
