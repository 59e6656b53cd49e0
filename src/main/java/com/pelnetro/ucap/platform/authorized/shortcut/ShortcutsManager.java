/*
 * Reads and writes shortcut collections (rows of ucap_shortcuts) and the shortcuts inside them
 * (rows of Shortcut.TABLE_NAME) through a JdbcTemplate, turning raw String[][] results into
 * Shortcuts and Shortcut beans. On the read paths a query runs, its rows are converted (row 0
 * holds the column names), and each collection gets its shortcuts from the "shortcut" resource
 * cache after AuthorizationImpl filtering. On the write paths SQL is built from beans by
 * BeanManager, executed, recorded through ConfigLogManager, and then a cache is refreshed. Methods
 * that touch the database call initJdbcTemplate first and recycleJdbcTemplate in finally, either
 * themselves or through their caller. The newShortcuts field carries a freshly created collection
 * from getShortsActionSql back to saveShortcuts, so that call must come first.
 */
package com.pelnetro.ucap.platform.authorized.shortcut;

import com.pelnetro.ucap.authorization.AuthorizationImpl;
import com.pelnetro.ucap.authorization.IAuthorizedRes;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IAuthorizedManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.resourcecache.observer.ResourceCacheObserver;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.session.SessionException;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 快捷方式管理
 */
public class ShortcutsManager extends ABaseManager implements
		IAuthorizedManager {

	/**
	 * 声明log日志
	 */
	private static final Log log = LogFactory.getLog(ShortcutsManager.class);
	
	/**
	 * 添加一个新的新收藏夹
	 */
	private Shortcuts newShortcuts;
	
	/**
	 * 构造器
	 */
	public ShortcutsManager(JdbcTemplate jt) {
		super();
		// The supplied template is kept in the inherited jt field.
		this.jt = jt;
	}

	/**
	 * 空构造器
	 */
	public ShortcutsManager() {
		super();
	}
	
	/**
	 * 获取快捷方式集列表
	 * 注意权限过滤的使用
	 */
	public List<Shortcuts> getShortcutsList(Session session)throws ManageException {
		
		String selectSql="SELECT * FROM ucap_shortcuts";
		selectSql += " ORDER BY collection_punid";
		// The SQL that actually runs is the one filterUserSql returns, built from the base query
		// and the user and department column names.
		selectSql=AuthorizationImpl.filterUserSql(selectSql, session,"COLLECTION_BELONG_TO_USERS", "COLLECTION_BELONG_TO_DEPTS");//过滤权限
		String[][] rs=null;
		List<Shortcuts> shortcutsList=null,list=null;
		List<IAuthorizedRes> authorizedResList=null;
		try {
			initJdbcTemplate();
			rs = jt.queryForArray(selectSql);
			list=translateArrayToShortcuts(rs);
			// With no data rows the method returns null, not an empty list, because shortcutsList
			// has not been created yet.
			if(list==null||list.isEmpty()){
				return shortcutsList;
			}
			//获取资源列表
			Map<String,List> map=AuthorizationImpl.tranListToMap(list);
            //将资源列表对象授权
            authorizedResList =AuthorizationImpl.authorize(session, map);
			// Authorization may drop every resource, and then null is returned as well.
			if(authorizedResList==null||authorizedResList.isEmpty())return shortcutsList;
			if (shortcutsList == null)shortcutsList = new ArrayList<Shortcuts>();

			for(int i=0;i<authorizedResList.size();i++){
				// The cast assumes authorize returns the same Shortcuts objects that went into
				// tranListToMap.
				Shortcuts shortcuts=(Shortcuts)authorizedResList.get(i);
				//加载快捷方式集下方的快捷方式列表
				List<Shortcut> shortcutList = getShortcutList(shortcuts.getUnid(),session);
				//设置快捷方式到快捷方式集
				shortcuts.setShortcuts(shortcutList);
				// Only collections that pass authorization are returned, each already holding its
				// cached, scope-filtered shortcut list.
				shortcutsList.add(shortcuts);
			}
			
		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:"+selectSql,e);
			throw new ManageException("查询失败，查询语句Sql:"+selectSql,e);
		}finally{			
			recycleJdbcTemplate();
		}
		return shortcutsList;
	}

	/**
	 * 获取当前用户在当前应用下快捷方式集列表
	 */
	public List<Shortcuts> getUserShortcutsList(Session session)throws ManageException {
		
		//查询某个应用下的快捷方式集
		String selectSql="SELECT * FROM ucap_shortcuts WHERE collection_belong_to_app='"
							+session.getApp().getPunid()+"' ";
		//权限过滤
		selectSql=AuthorizationImpl.filterDeleteSql(selectSql, session,"COLLECTION_BELONG_TO_USERS", "COLLECTION_BELONG_TO_DEPTS");		
		try {
			initJdbcTemplate();
			//执行sql,转换结果集
			String[][] rs = jt.queryForArray(selectSql);
			// Shortcuts come back without their shortcut lists, and the result is null when the
			// query returns only the header row.
			return translateArrayToShortcuts(rs);
 
		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:"+selectSql,e);
			throw new ManageException("查询失败，查询语句Sql:"+selectSql,e);
		}finally{
			recycleJdbcTemplate();
		}
		
	}

	/**
	 * 根据快捷方式集unid查询对象
	 */
	public Shortcuts doFindByUnid(String unid, Session session)throws ManageException{
		// Single quotes are doubled to keep the value inside the SQL literal, so a'b becomes
		// 'a''b'.
		String selectSql="SELECT * FROM ucap_shortcuts WHERE collection_unid='"+StringUtils.replace(unid, "'", "''")+"'";
		Shortcuts shortcuts=null;
		List<Shortcuts> list=null;
		try {
			initJdbcTemplate();
			String[][] rs=jt.queryForArray(selectSql);
			list=translateArrayToShortcuts(rs);
			// Null means no collection has this unid.
			if(list==null||list.isEmpty())return shortcuts;
			// Only the first row is used if more than one matches.
			shortcuts=list.get(0);
			//获取快捷方式集下方的快捷方式列表
			List<Shortcut> shortcutList = getShortcutList(shortcuts.getUnid(),session);
			//设置快捷方式到快捷方式集
			shortcuts.setShortcuts(shortcutList);
		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:"+selectSql,e);
			throw new ManageException("查询失败，查询语句Sql:"+selectSql,e);
		}finally{
			if(null != jt)
				recycleJdbcTemplate();
		}
		return shortcuts;
	}

	/**
	 * 获取快捷方式json对象,包含快捷方式的基本类型、内容和名称
	 * @param shortUnid 快捷方式unid
	 * @param request 页面请求
	 * */
	public JSONObject getShortcutJson(String shortUnid,UcapRequest request){
		
		Shortcut cut = null;
		try {
			initJdbcTemplate();
			
			//获取快捷方式对象,对于类型为模块、视图、按钮的快捷方式,还会设置显示名称
			cut = getShortcutByUnid(shortUnid,request);
						
			// A null result covers both a missing shortcut and a failed query, because the catch
			// below also falls through to return null.
			if(cut == null) return null;
			return JsonUtil.objectToJSON(cut);
		
		} catch (ManageException e) {
			// A ManageException is printed and not rethrown, so callers only ever see null.
			e.printStackTrace();
		}finally{
			if(null != jt)
				recycleJdbcTemplate();
		}
		
		return null;
	}
	
	/**
	 * 根据快捷方式unid获取快捷方式实例
	 * @param unid 快捷方式unid
	 * */
	private Shortcut getShortcutByUnid(String unid,UcapRequest request)throws ManageException {
		
		// This method never initialises jt, so callers must have called initJdbcTemplate first, as
		// getShortcutJson, saveShortcut and move do.
		String selectSql="SELECT * FROM ucap_shortcut WHERE shortcut_unid='"+StringUtils.replace(unid, "'", "''")+"'";
		String[][] rs = null;
		try {
			
			rs = jt.queryForArray(selectSql);
		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:"+selectSql,e);
			throw new ManageException("查询失败，查询语句Sql:"+selectSql,e);
		}
		// Returns null when the query gives only the header row.
		List<Shortcut>list=translateArrayToShortcut(rs);			
		
		if(list == null || list.isEmpty())return null;
		
		//快捷键为模块、视图、按钮时获取快捷键名称
		Shortcut shortcut = list.get(0);
		// Display names are resolved only when there is content and a request; saveShortcut and
		// move pass null, so they get the raw record.
		if(StringUtils.isNotEmpty(shortcut.getContent()) 
				&& request != null){
			
			String cn = "";
			//模块
			if("01".equals(shortcut.getType())){
			// The stored content is the key passed to the lookup, and the resulting name goes into
			// content_Cn_. Types other than these three leave content_Cn_ unset.
			cn = GlobalUtils.getModule(request).getDisplayName(shortcut.getContent());
			shortcut.setContent_Cn_(cn);
			//视图
			}else if("02".equals(shortcut.getType())){
				cn = GlobalUtils.getView(request).getDisplayName(shortcut.getContent());
				shortcut.setContent_Cn_(cn);
			//按钮
			}else if("03".equals(shortcut.getType())){
				cn = GlobalUtils.getButton(request).getDisplayName(shortcut.getContent());
				shortcut.setContent_Cn_(cn);
			}
		}
		return shortcut;
	}
	
	/**
	 *根据快捷方式集unid获取快捷方式list
	 *@param unid 快捷方式集unid
	 */
	public List<Shortcut> getShortcutList(String unid,Session session)throws ManageException {
		//快捷方式list
		List<Shortcut> shortcutList = null;
		//快捷方式unid不能为空
		if(StringUtils.isEmpty(unid)){
			// An empty collection unid gives null without touching the cache.
			return null;
		}
		try{
			ResourceContext rc = ResourceContext.newInstance();
			// The "shortcut" cache is keyed by collection unid and returns the list of shortcuts
			// that collection holds.
			ResourceCache cache = rc.getResourceCache("shortcut");
			if(cache == null)return shortcutList;
			//查询并转换结果集
			List<Shortcut> list = (List<Shortcut>) cache.getResource(unid);
			//获取指定权限范围内的快捷方式（列表）
			list=(List<Shortcut>) AuthorizationImpl.authorizeScopes(session,list);
			// authorizeScopes narrows the cached list to shortcuts within the session's allowed
			// scopes.
			return list;
		}catch(Exception e){
			// Any failure is printed and swallowed, and null is returned.
			e.printStackTrace();
		}
		return shortcutList;
		
	}
 
	/**
	 * 保存快捷方式集对象
	 * @param request 页面请求
	 * */
	public Shortcuts saveShortcuts(UcapRequest request,Session session)throws ManageException {
		JSONObject json = JsonUtil.readJsonFromRequest(request);
		String unid = request.getParameter("unid");
		String flag = request.getParameter("flag");
		Shortcuts shortcuts = null;
		String sql = ""; 
		Shortcuts newShortcuts = null;
		String shortcutsUnid = "";
		try {
			// The flag parameter is required; any case of "new" takes the create branch.
			if(flag.equalsIgnoreCase("new")){
				shortcuts = (Shortcuts)JSONObject.toBean(json, Shortcuts.class);
				String belongToAppId = request.getParameter("belongToAppId");
				
				// An explicit belongToAppId parameter takes priority over the session's current
				// application.
				if(StringUtils.isNotEmpty(belongToAppId)){
					shortcuts.setBelongToApp(belongToAppId);
				}else{
					shortcuts.setBelongToApp(session.getApp().getPunid());
				}
				sql = getShortsActionSql(shortcuts, session, true);
				// This read only works after getShortsActionSql, which stores the new instance in
				// the field when it builds an insert.
				newShortcuts = getNewShortcuts();
				shortcutsUnid = newShortcuts.getUnid();
			}else{
				Shortcuts oldShortcuts = doFindByUnid(unid, session);
				// For an edit, the request JSON is merged over the stored record so that fields
				// left out of the request keep their saved values.
				JSONObject newJson = JsonUtil.getCombineJson(json, oldShortcuts);
				
				shortcuts = (Shortcuts)JSONObject.toBean(newJson, Shortcuts.class);
				sql = getShortsActionSql(shortcuts, session, false);
				shortcutsUnid = shortcuts.getUnid();
			}
 
			// The template is started only here, because doFindByUnid above opens and recycles its
			// own.
			initJdbcTemplate();
			jt.execute(sql);
			
			//针对功能插入SQL格式的配置日志
			ConfigLogManager clm = new ConfigLogManager();
			// The executed SQL is handed to the configuration log on the same template.
			clm.getConfigSqls(session, sql, jt);
			
			//刷新快捷方式集的全局缓存
			try{
				// A failed cache refresh is only logged, and the row written above stays in place.
				GlobalUtils.reset(request, "ucap_shortcuts", shortcutsUnid);
				
			}catch(SessionException e){
				log.error("刷新快捷方式集的全局缓存失败", e);
			}
			
		} catch (SQLException e) {
			jt.rollback();
			log.error("执行失败，语句sql："+sql,e);
			throw new ManageException("执行失败，语句sql："+sql,e);
		}finally{
			recycleJdbcTemplate();
		}	
		// Only the create branch fills newShortcuts, so an edit returns null.
		return newShortcuts;
	}
	
	/**
	 * 保存快捷方式对象
	 * @param request 页面请求
	 * */
	public Shortcut saveShortcut(UcapRequest request,Session session)throws ManageException {
		JSONObject json = JsonUtil.readJsonFromRequest(request);
		String unid = request.getParameter("unid");
		String flag = request.getParameter("flag");
		//获取快捷方式集unid
		String parentId = request.getParameter("parentId");
		Shortcut shortcut = null;
		String sql = "";
		try {
			// Initialised before the branch, because both the MAX query and getShortcutByUnid need
			// jt.
			initJdbcTemplate();
			if(flag.equalsIgnoreCase("new")){
				shortcut = (Shortcut)JSONObject.toBean(json, Shortcut.class);
				shortcut.setCollectionUnid(parentId);
				
				//查询当前快捷方式集的最大的序号
				String s = "SELECT MAX(shortcut_sort) FROM "+Shortcut.TABLE_NAME
						   +" WHERE  shortcut_collection_unid='"+StringUtils.replace(parentId, "'", "''")+"' ";
				
				int sort = jt.queryForInt(s);
				// A new shortcut goes to the end of its collection: if the highest sort is 4, it
				// gets 5.
				shortcut.setSort(sort+1);
			
				//新注册快捷方式
				sql = getShortcutActionSql(shortcut, true);
			}else{
				
				// A null request skips the display-name lookup, so only stored columns are merged.
				Shortcut oldShortcut = getShortcutByUnid(unid,null);
				JSONObject newJson = JsonUtil.getCombineJson(json, oldShortcut);
				
				shortcut = (Shortcut)JSONObject.toBean(newJson, Shortcut.class);
				
				sql = getShortcutActionSql(shortcut, false);
			}
 
			// Auto-commit is turned off so that the write and its configuration-log entry are
			// committed or rolled back together.
			jt.setAutoCommit(false);
			jt.execute(sql);
			
			//针对功能插入SQL格式的配置日志
			ConfigLogManager clm = new ConfigLogManager();
			clm.getConfigSqls(session, sql, jt);
			
			jt.commit();
			
			//新注册快捷方式
			if(flag.equalsIgnoreCase("new")){
				// A created shortcut is returned with its generated unid, and an edit returns
				// null.
				return shortcut;
			}else{
				return null;
			}
		} catch (SQLException e) {
			jt.rollback();
			log.error("执行失败，语句sql："+sql,e);
			throw new ManageException("执行失败，语句sql："+sql,e);
		}finally{
			recycleJdbcTemplate();
		}
		
	}
	/**
	 * 移动，上、下（即调整显示顺序）
	 */
	public boolean move(UcapRequest request){
		
		//获取当前所选快捷方式数据
		String unid = request.getParameter("unid");
		//获取目标快捷方式数据
		String posCutId = request.getParameter("posCutId"); 
		List<String> sqlList = new ArrayList<String>();
		try {
			initJdbcTemplate();
			Shortcut cut = null;
			//取得当前所选快捷方式对象
			cut = getShortcutByUnid(unid,null);
			// A missing source or target shortcut ends the move with false and no change.
			if(cut == null)return false;
			//取得目标快捷方式对象
			Shortcut posCut = null;			
			posCut = getShortcutByUnid(posCutId,null);
			if(posCut == null)return false;
			
			//将当前所选快捷方式的排序号调整为目标快捷方式排序号 (当前所选快捷方式要放在目标快捷方式原来所在的位置)
			cut.setSort(posCut.getSort());
			//将当前所选的快捷方式置入数据库表记录
			sqlList.add(getShortcutActionSql(cut, false));	
			
			//将目标快捷方式及其下面的所有快捷方式的排序号都加1
			String updateNo = " UPDATE "+Shortcut.TABLE_NAME+" SET shortcut_sort = shortcut_sort+1"
					+" WHERE shortcut_collection_unid = '"+StringUtils.replace(cut.getCollectionUnid(), "'", "''")+"'  AND shortcut_sort>= "+posCut.getSort()+" AND "+Shortcut.PK_NAME+"!='"+StringUtils.replace(cut.getUnid(), "'", "''")+"'";	
			// Example with A=1, B=2, C=3: moving C onto A gives C the sort 1, then A becomes 2 and
			// B becomes 3, so the order is C, A, B. Moving A onto C gives A the sort 3 and C
			// becomes 4, so the order is B, A, C.
			sqlList.add(updateNo);
		
			/**
			 * Auto-commit is disabled so that the batch is committed or rolled back as a unit.
			 */
			jt.setAutoCommit(false);
			/**
			 * 批量更新数据库表记录
			 * 当前所选的快捷方式置入数据库表记录，
			 * 并将目标快捷方式及其下面的所有快捷方式的排序号都加1
			 * */
			try {
				jt.batchUpdate(sqlList);
				
				//针对功能插入SQL格式的配置日志
				ConfigLogManager clm = new ConfigLogManager();
				// The whole batch is logged under the session taken from the request.
				clm.getConfigSqls(request.getSession(), sqlList, jt);
				
				
			} catch (SQLException e) {
				// A failed batch is rolled back and reported as false, not thrown.
				jt.rollback();
				log.error("执行失败，语句sql："+sqlList.toString(),e);
				return false;
			}
			jt.commit();
		} catch (ManageException e) {
			// Lookup failures from getShortcutByUnid also roll back and give false.
			jt.rollback();
			log.error("执行失败，语句sql："+sqlList.toString(),e);
			return false;
		}finally{
			recycleJdbcTemplate();
		}	
		return true;
		
	}
	
	
	/**
	 * 根据快捷方式集unid删除快捷方式集及其所有快捷方式
	 * @param shortCutsUnid 快捷方式集unid
	 * */
	public boolean doDeleteByShortCutsUnid(String shortCutsUnid,Session session){
	
		try {	
			initJdbcTemplate();
			
			// The collection row and all of its shortcuts are deleted in one batch, so both
			// deletes succeed or fail together.
			List<String> sqlList = new ArrayList<String>();
			//删除快捷方式集
			String sql = BeanManager.getDeleteSql(Shortcuts.TABLE_NAME, Shortcuts.PK_NAME, shortCutsUnid);
			
			sqlList.add(sql);
			
			//删除快捷方式
			sql =" DELETE FROM "+Shortcut.TABLE_NAME+" WHERE shortcut_collection_unid='"
				 +StringUtils.replace(shortCutsUnid, "'", "''")+"'";
			sqlList.add(sql);
			
			jt.setAutoCommit(false);
			jt.batchUpdate(sqlList);
			
			//针对功能插入SQL格式的配置日志
			ConfigLogManager clm = new ConfigLogManager();
			clm.getConfigSqls(session, sqlList, jt);
			
			jt.commit();
			
			// Auto-commit is turned back on after the commit.
			jt.setAutoCommit(true);

		} catch (SQLException e) {
			// On failure both deletes are rolled back and false is returned.
			jt.rollback();
			e.printStackTrace();
			return false;
		}
		finally{
			recycleJdbcTemplate();
		}		
		return true;
	}
	
	/**
	 *只删除快捷方式
	 * */
	public boolean doDeleteByShortCutUnid(String shortCutUnid,Session session){
		BeanManager bm=new BeanManager();
		try {
			// The shortcut is read before it is deleted, because its collectionUnid is needed
			// afterwards to reload the right cache entry.
			JSONObject cut = getShortcutJson(shortCutUnid, null);
			boolean result = bm.doDelete(Shortcut.TABLE_NAME, Shortcut.PK_NAME, shortCutUnid, session);
			//刷新所属快捷方式集的快捷方式缓存
			try{
				if(cut != null){
					// Reloads the cached list of the collection that held the deleted shortcut.
					ResourceContext.newInstance().getResourceCache("shortcut").reloadResource(cut.getString("collectionUnid"));
				}
			}catch(ResourceException e){
				log.error("刷新快捷方式的缓存失败", e);
			}
			return result;
		} catch (ManageException e) {
			// The error is printed and false is returned.
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 根据动作（新建、保存）组装执行sql
	 * */
	private String getShortsActionSql(Shortcuts shortcuts,Session session,boolean isInsert){
		boolean isNew = false;

		//权限校验
		isNew = AuthorizationImpl.isCreateDoc(shortcuts, session, isInsert);
		//要进行过滤的javabean属性名以","分隔
		String filterBeanNames = "shortcuts";

		if (isNew) {
			UNIDGenerate ug = new UNIDGenerate();
			// A new collection always gets a newly generated unid, replacing any unid that came
			// from the request.
			shortcuts.setUnid(ug.getUnid());
			if (StringUtils.isEmpty(shortcuts.getPunid())) {
				// With no punid given, punid is set to the collection's own unid, so doFindByPunid
				// can find a first version by that id.
				shortcuts.setPunid(shortcuts.getUnid());
			}
			JSONObject json = JSONObject.fromObject(shortcuts);
			//将实例对象赋值给全局变量
			setNewShortcuts(shortcuts);
			// filterBeanNames is passed as the bean property names to filter, here the nested
			// shortcuts list.
			return BeanManager.getInsertSql(json, Shortcuts.FIELD_PREFIX,
					Shortcuts.TABLE_NAME, filterBeanNames);
		} else {
			JSONObject json = JSONObject.fromObject(shortcuts);
			return BeanManager.getUpdateSql(json, Shortcuts.FIELD_PREFIX,
					Shortcuts.TABLE_NAME, Shortcuts.PK_NAME, shortcuts
							.getUnid(), filterBeanNames);
		}
	}
	
	/**
	 * 根据动作（新建、保存）组装快捷方式执行sql
	 * */
	private String  getShortcutActionSql(Shortcut shortcut,boolean isInsert){
		// leaf and content_Cn_ are passed as the filter names, content_Cn_ being the display name
		// filled in by getShortcutByUnid.
		String filterBeanNames = "leaf,content_Cn_";

		if (isInsert) {
			UNIDGenerate ug = new UNIDGenerate();
			// Inserts always take a fresh unid; unlike collections, no authorization check is made
			// here.
			shortcut.setUnid(ug.getUnid());
			JSONObject json = JSONObject.fromObject(shortcut);

			return BeanManager.getInsertSql(json, Shortcut.FIELD_PREFIX,
					Shortcut.TABLE_NAME, filterBeanNames);
		} else {
			JSONObject json = JSONObject.fromObject(shortcut);
			return BeanManager.getUpdateSql(json, Shortcut.FIELD_PREFIX,
					Shortcut.TABLE_NAME, Shortcut.PK_NAME, shortcut
							.getUnid(), filterBeanNames);
		}
	}
	
	/**
	 * 将查询结果集转换存放到Shortcuts实例对象
	 */
	private List<Shortcuts> translateArrayToShortcuts(String[][] rs){
		//返回的结果集合
		List<Shortcuts> shortcutsList = null;
		//第一行为列名，没有数据行时直接返回
		if(rs==null||rs.length<=1)return shortcutsList;
		int rowCount=rs.length;
		shortcutsList = new ArrayList<Shortcuts>();
		//取得列名数组
	 	String[] columnNames=rs[0];
	 	//获取各个列的序号
	 	int unidIndex=ArrayUtils.indexOf(columnNames, "collection_unid");
	 	// ArrayUtils.indexOf matches exactly, case included, and a column not found gives -1, so
	 	// its setter is skipped.
	 	int spellIndex=ArrayUtils.indexOf(columnNames, "collection_display_name_spell");
	 	int nameIndex=ArrayUtils.indexOf(columnNames, "collection_name");
	 	int displayNameIndex=ArrayUtils.indexOf(columnNames, "collection_display_name");
	 	int appIndex=ArrayUtils.indexOf(columnNames, "collection_belong_to_app");
	 	int userIndex=ArrayUtils.indexOf(columnNames, "collection_belong_to_users");
	 	int deptsIndex=ArrayUtils.indexOf(columnNames, "collection_belong_to_depts");
	 	int punidIndex=ArrayUtils.indexOf(columnNames, "collection_punid");
	
	 	//遍历所有行
	 	for(int i=1;i < rowCount;i++)
		{
			//创建注册实例,值类型的注册类
			Shortcuts shortcuts = new Shortcuts();

			//根据各个列的序号获取对应列的值，并赋值到注册实例中
			if(unidIndex>=0)shortcuts.setUnid(rs[i][unidIndex]);
			if(spellIndex>=0)shortcuts.setDisplayNameSpell(rs[i][spellIndex]);
			if(nameIndex>=0)shortcuts.setName(rs[i][nameIndex]);
			if(displayNameIndex>=0)shortcuts.setDisplayName(rs[i][displayNameIndex]);
			if(appIndex>=0)shortcuts.setBelongToApp(rs[i][appIndex]);
			if(userIndex>=0)shortcuts.setBelongToUsers(rs[i][userIndex]);
			if(deptsIndex>=0)shortcuts.setBelongToDepts(rs[i][deptsIndex]);
			if(punidIndex>=0)shortcuts.setPunid(rs[i][punidIndex]);	
			
			//将赋值后的注册实例加入集合
			shortcutsList.add(shortcuts);
		}
	 	
		// One Shortcuts bean per data row, in query order.
		return shortcutsList;
	}
	/**
	 * 将查询结果集转换存放到Shortcut实例对象
	 */
	private List<Shortcut> translateArrayToShortcut(String[][] rs){
		//返回的结果集合
		List<Shortcut> shortcutList = null;
		//第一行为列名，没有数据行时直接返回
		if(rs==null||rs.length<=1)return shortcutList;
		// Returns null when there is no data row.
		shortcutList = new ArrayList<Shortcut>();
		
		//遍历所有行
	 	for(int i=1;i < rs.length;i++){
			//创建注册实例,值类型的注册类
	 		Shortcut shortcut = new Shortcut();
	 		
	 		// Each cell is matched to a field by its header in row 0, ignoring case; columns with
	 		// no match are ignored.
	 		for(int j=0;j<rs[i].length;j++){
				
	 			//根据列名获取对应列的值，并赋值到注册实例中
				if(rs[0][j].equalsIgnoreCase("shortcut_unid")){
					shortcut.setUnid(rs[i][j]);
				}else if(rs[0][j].equalsIgnoreCase("shortcut_collection_unid")){
					shortcut.setCollectionUnid(rs[i][j]);
				}else if(rs[0][j].equalsIgnoreCase("shortcut_name")){
					shortcut.setName(rs[i][j]);
				}else if(rs[0][j].equalsIgnoreCase("shortcut_type")){
					shortcut.setType(rs[i][j]);
				}else if(rs[0][j].equalsIgnoreCase("shortcut_content")){
					shortcut.setContent(rs[i][j]);
				}else if(rs[0][j].equalsIgnoreCase("shortcut_picture_path")){
					shortcut.setPicturePath(rs[i][j]);
				}else if(rs[0][j].equalsIgnoreCase("shortcut_display_type")){
					shortcut.setDisplayType(rs[i][j]);
				}else if(rs[0][j].equalsIgnoreCase("shortcut_tip")){
					shortcut.setTip(rs[i][j]);
				}else if(rs[0][j].equalsIgnoreCase("shortcut_use_scopes")){
					shortcut.setUseScopes(rs[i][j]);
				}else if(rs[0][j].equalsIgnoreCase("shortcut_sort")){
					// An empty sort value keeps the bean's default; a non-numeric value makes
					// Integer.parseInt throw NumberFormatException.
					if(StringUtils.isNotEmpty(rs[i][j])){
						shortcut.setSort(Integer.parseInt(rs[i][j]));
					}
				}else if(rs[0][j].equalsIgnoreCase("shortcut_interaction")){
					shortcut.setInteraction(rs[i][j]);
				}else if(rs[0][j].equalsIgnoreCase("shortcut_unuse_scopes")){
					shortcut.setUnuseScopes(rs[i][j]);
				}	
	 		}
			//将赋值后的注册实例加入集合
	 		shortcutList.add(shortcut);
		}
	 	
		return shortcutList;
	}

	/**
	 * Returns the collection most recently built for insert by getShortsActionSql on this manager
	 * instance, or null if none has been.
	 */
	public Shortcuts getNewShortcuts() {
		return newShortcuts;
	}

	public void setNewShortcuts(Shortcuts newShortcuts) {
		this.newShortcuts = newShortcuts;
	}

	/**
	 * 根据快捷方式集punid查询所有版本的快捷方式集
	 */
	public Object doFindByPunid(String punid) throws ManageException {
		// The punid value is quoted the same way as in doFindByUnid.
		String selectSql = "SELECT * FROM ucap_shortcuts WHERE collection_punid='"+StringUtils.replace(punid, "'", "''")+"' ";
		try {
			initJdbcTemplate();
			//执行sql,转换结果集
			String[][] rs = jt.queryForArray(selectSql);
			// The result is a List of Shortcuts, or null with no data rows, returned as Object
			// without shortcut lists.
			return translateArrayToShortcuts(rs);
		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:" + selectSql, e);
			throw new ManageException("查询失败，查询语句Sql:" + selectSql, e);
		} finally {
			recycleJdbcTemplate();
		}
	}

	@Override
	protected void initJdbcTemplate() {
		// The parent sets up jt, and only after that can an observer be attached to it.
		super.initJdbcTemplate();
		ResourceCacheObserver rco = new ResourceCacheObserver();
		// A new ResourceCacheObserver is registered every time this manager initialises its
		// template.
		jt.addObserver(rco);
	}
}
