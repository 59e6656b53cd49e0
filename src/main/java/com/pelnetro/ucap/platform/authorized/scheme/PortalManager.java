/*
 * Reads and writes portal layout rows of the ucap_layout table and turns them into Portal objects.
 * Queries run on the inherited jt template, and each is wrapped in initJdbcTemplate and
 * recycleJdbcTemplate. Result sets arrive as String arrays whose row 0 holds column names, and
 * translateArrayToPortalList and translateArrayToPortal map them to Portal fields by name. Writes
 * build their SQL through getActionSql, which picks insert or update and, for an insert, stores
 * the new Portal in the newPortal field that savePortal then returns. changeLayOut reshapes a
 * stored portal's column contents to a new column count before saving it the same way.
 */
package com.pelnetro.ucap.platform.authorized.scheme;

import com.pelnetro.ucap.authorization.AuthorizationImpl;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.cache.role.Role;
import com.pelnetro.ucap.platform.cache.role.RoleManager;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IAuthorizedManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortalManager extends ABaseManager implements IAuthorizedManager{	
	/**
	 * Set only by the insert branch of getActionSql and read by savePortal after the commit, so
	 * this instance carries state from one call to the next.
	 */
	private Portal newPortal;
	
	private static final Log log=LogFactory.getLog(PortalManager.class);
	/**
	 * Stores the given template in the inherited jt field.
	 */
	public PortalManager(JdbcTemplate jt) {
		this.jt=jt;
	}
	public PortalManager(){
		
	}
	/**
	 * Escapes the unid with escapeSql before quoting it into the SQL, and returns the first
	 * matching Portal, or null when only the header row comes back.
	 */
	public Object doFindByUnid(String unid) throws ManageException{
		Portal portal=null;
		 String sql="SELECT * FROM  UCAP_LAYOUT  WHERE  LAYOUT_UNID = '"+StringEscapeUtils.escapeSql(unid)+"'";
		 try {
			 initJdbcTemplate();		
			 String[][] rs = jt.queryForArray(sql);		
			 List<Portal> list = translateArrayToPortalList(rs);	
			 // translateArrayToPortalList returns null, not an empty list, when there is no data
			 // row, so both checks are needed.
			 if(list!=null&&!list.isEmpty()) {
				portal = list.get(0);
			 }	  		
		} catch (SQLException e) {
			log.error(e);	
			throw new ManageException("错误sql："+sql, e);
		} finally {
			recycleJdbcTemplate();
		}		
		return portal;
	}
	/**
	 * Turns the JSON into a Portal and builds one insert or update for it. The statement runs with
	 * auto-commit off, so it and the config log written by ConfigLogManager commit or roll back
	 * together.
	 */
	public Portal savePortal(JSONObject json, Session session,String deleteUnid) throws ManageException {
		Portal portal=(Portal) JSONObject.toBean(json, Portal.class);
		List<String> sqlList = new ArrayList<String>();
		sqlList.add(getActionSql(portal,session,false));
		try {		
			initJdbcTemplate();
			jt.setAutoCommit(false);
			jt.batchUpdate(sqlList);
			ConfigLogManager clm = new ConfigLogManager();
			clm.getConfigSqls(session, sqlList, jt);
			jt.commit();
			// getNewPortal is set only when getActionSql inserts, so after an update this returns
			// the value left by an earlier insert on this instance, or null.
			return this.getNewPortal();
		} catch (SQLException e) {
			jt.rollback();		
			log.error("执行失败，语句sql："+sqlList.toString(), e);	
			throw new ManageException("执行失败，语句sql："+sqlList.toString(), e);
		} finally {
			recycleJdbcTemplate();
		}	
	}
	/**
	 * With a non-empty "lid" request parameter, reads that one layout. Otherwise it filters the
	 * app's layouts by the user's ownership and scope and limits the result to one row. When that
	 * yields no data row it falls back to layouts with no app, and it returns null if those are
	 * missing too. The rows that remain pass through AuthorizationImpl.authorize, whose result is
	 * returned.
	 */
	public Portal getPortalByAppUnid(String appUnid,Session session,UcapRequest request)
			throws ManageException {
		Portal portal=null;	
		// An empty appUnid is replaced with the session app's unid.
		if(StringUtils.isEmpty(appUnid)){
			App app=session.getApp();
			appUnid=app.getUnid();//获取默认值
		}
		String selectSql = "";	
		if(request!=null&&StringUtils.isNotEmpty(request.getParameter("lid"))){
			initJdbcTemplate();
			String lid=request.getParameter("lid");			
			if(StringUtils.isNotEmpty(lid.trim())){
				selectSql = "SELECT * FROM ucap_layout where layout_unid='"+StringEscapeUtils.escapeSql(lid)+"'";
			}
		}else{
			//按照资源使用范围及当前用户的授权点进行筛选
			selectSql="SELECT * FROM ucap_layout where layout_belong_to_app='"+StringEscapeUtils.escapeSql(appUnid)+"' ";
			// filterUserSql adds conditions on the owner-user and owner-department columns for the
			// session user.
			selectSql=AuthorizationImpl.filterUserSql(selectSql,session,"LAYOUT_BELONG_TO_USERS", "LAYOUT_BELONG_TO_DEPTS");

			//仅取当前应用的一个门户
			selectSql+=" AND LAYOUT_USE_SCOPES IS NULL  ";
			selectSql+=" OR ((" + AuthorizationImpl.getWhereSql(session.getUser(),
					" like ","LAYOUT_USE_SCOPES") + " ) AND layout_belong_to_app='"+StringEscapeUtils.escapeSql(appUnid)+"'  )";
			// The row that comes first in this order is the only one kept by the limit below.
			// Rows that carry a user, then a department, then scopes come first: NULL and '' sort last on Oracle, first on MySQL.
			selectSql+=" order by  case when LAYOUT_BELONG_TO_USERS is null or LAYOUT_BELONG_TO_USERS='' then 1 else 0 end,LAYOUT_BELONG_TO_USERS asc,"
					+ "case when LAYOUT_BELONG_TO_DEPTS is null or LAYOUT_BELONG_TO_DEPTS='' then 1 else 0 end,LAYOUT_BELONG_TO_DEPTS  asc,"
					+ "case when LAYOUT_USE_SCOPES is null or LAYOUT_USE_SCOPES='' then 1 else 0 end,LAYOUT_USE_SCOPES asc";

			initJdbcTemplate();
			Dialect dialect = DialectFactory.getDialect(jt.getDbType());
			// The dialect is chosen from jt's database type, so the row-limiting syntax matches
			// the connected database.
			selectSql = dialect.getLimitString(selectSql, 1, 1);//仅取一条数据	
		}	
		 try {			 
			 //判断获取不到默认值
			 String[][] rs=jt.queryForArray(selectSql); 
			 // rs[0] holds the column names, so fewer than 2 rows means no layout matched.
			 if(rs.length<2){
				selectSql = "SELECT * FROM ucap_layout where layout_belong_to_app IS NULL ";
				rs=jt.queryForArray(selectSql);
			 }
			 if(rs.length<2){
				log.error("查询失败，没有默认的界面布局 SQL语句:"+selectSql);
				return null;
		     } 
			 List list = translateArrayToPortalList(rs);				 
			 // authorize picks from the candidate list, and its result is cast to Portal.
			 portal=(Portal) AuthorizationImpl.authorize(session,list);			
			} catch (SQLException e) {
				log.error("查询失败，查询语句Sql:"+selectSql, e);		
				throw new ManageException("查询失败，查询语句Sql:"+selectSql, e);
			}finally {
				recycleJdbcTemplate();
			}
		return portal;
	}
	/**
	 * Lists the app's layouts that have use scopes but no owner user or department, and returns an
	 * empty list, never null, when none exist.
	 */
	public List<Portal> getPortalList(UcapRequest request,String appUnid) throws ManageException {
		List<Portal> list = null;		
		 String selectSql = "select * from ucap_layout where LAYOUT_BELONG_TO_APP='"+StringEscapeUtils.escapeSql(appUnid)+"' " +
		 		" and  LAYOUT_BELONG_TO_USERS is null  and LAYOUT_BELONG_TO_DEPTS is null " +
		 		" AND  LAYOUT_USE_SCOPES  IS NOT NULL";
		 try {			
			initJdbcTemplate();
			String[][] rs=jt.queryForArray(selectSql);		 
			// list is still null at this point, so this always sets the empty default that remains
			// when rs holds only the header row.
			if(list == null){		
				list = new ArrayList<Portal>();							
			}
			if(rs.length>1){
				list = this.translateArrayToPortalList(rs);
			}
		} catch (SQLException e) {
			log.error("查询失败，查询语句Sql:"+selectSql, e);		
			throw new ManageException("查询失败，查询语句Sql:"+selectSql, e);
		}finally {
			recycleJdbcTemplate();
		}	
		return list;
	}
	/**
	 * Updates the name and both scope columns of one layout. Any exception is logged, not thrown,
	 * so callers see only the string "false".
	 */
	public String savePortalBaseInfo(String uind, String name,String useScopes,String unuseScopes) {		
		String resultStr="false";
		 String sql="update  ucap_layout SET layout_name='"+StringEscapeUtils.escapeSql(name)+"',layout_unuse_scopes='"+StringEscapeUtils.escapeSql(unuseScopes)+"',layout_use_scopes='"+StringEscapeUtils.escapeSql(useScopes)+"'  where  layout_unid ='"+StringEscapeUtils.escapeSql(uind)+"'"
		  ;
		 try {
			 initJdbcTemplate();
			 jt.execute(sql);
			 resultStr="true";
		} catch (Exception e) {		
			log.error("查询失败，查询语句Sql:"+sql, e);					
		}finally {
			recycleJdbcTemplate();
		}				
		return resultStr;
	}
	/**
	 * Deletes one layout by unid and reports success the same way as savePortalBaseInfo.
	 */
	public String deletePortalByUnid(String unid) {
		String resultStr="false";
		 String sql="delete from ucap_layout where layout_unid='"+StringEscapeUtils.escapeSql(unid)+"'";
		 try {
			 initJdbcTemplate();
			 jt.execute(sql);
			 resultStr="true";
		} catch (Exception e) {		
			log.error("查询失败，查询语句Sql:"+sql, e);					
		}finally {
			recycleJdbcTemplate();
		}				
		return resultStr;
	}
	/**
	 * Copies a layout. It loads the layout by unid and appends name to its name. It fills empty
	 * use scopes from the role of the session app's parent unid, then inserts the result as a new
	 * row with isInsert true. Returns the copy as JSON, or "false" when any step throws.
	 */
	public String copyPortal(String unid, String name,Session session) {
		String resultStr="false";
		// A separate platform template is opened and closed here, while doFindByUnid and
		// getActionSql use the inherited jt.
		JdbcTemplate jt=JDBCTool.getPlatformDBTool();
		String sql="";
		try {
			jt.open();	
			Portal poral=(Portal) this.doFindByUnid(unid);
			poral.setName(poral.getName()+name);
			// The double negative means this block runs when the use scopes are empty.
			if(!StringUtils.isNotEmpty(poral.getUseScopes())){
				RoleManager rm=new RoleManager();
				Role role=rm.getRolebyAppId(session.getApp().getPunid());				
				if(role!=null){
				poral.setUseScopes(role.getUnid());
				}
			}
			sql=getActionSql(poral,session,true);
			jt.execute(sql);
			JSONObject json=JSONObject.fromObject(poral);
			resultStr=json.toString();
		} catch (Exception e) {		
			log.error("查询失败，查询语句Sql:"+sql, e);					
		}finally {
			jt.close();
		}				
		return resultStr;
	}
	/**
	 * Throws for an empty id; otherwise treats rs[0] as the column names and rs[1] as the layout
	 * row.
	 */
	public Portal getPortalByPortalId(String portalId) throws ManageException {
		Portal portal = null;
		if(StringUtils.isEmpty(portalId)){		
			throw new ManageException("界面布局标识为空，无法获取界面布局对象！");
		}else{
			String selectSql = "SELECT * FROM ucap_layout where layout_unid='"+StringEscapeUtils.escapeSql(portalId)+"'";	
			 try {			
				 initJdbcTemplate();
				 String[][] rs=jt.queryForArray(selectSql);		 		
				 portal = this.translateArrayToPortal(rs[1],rs[0]);
			} catch (SQLException e) {
				log.error("查询失败，查询语句Sql:"+selectSql, e);		
				throw new ManageException("查询失败，查询语句Sql:"+selectSql, e);
			}
			finally {
				recycleJdbcTemplate();
			}		
		}		
		return portal;
	}
	/**
	 * Row 0 is the header and each later row becomes one Portal, so a 3-row rs yields 2 Portals. A
	 * null or header-only rs gives null.
	 */
	public List<Portal> translateArrayToPortalList(String[][] rs){
		List<Portal>	list=null;	
		if(rs!=null&&rs.length>1){
			list=new ArrayList<Portal>();
			for(int i=1;i<rs.length;i++){
				list.add(translateArrayToPortal(rs[i],rs[0]));
			}
		return list;
		}else{
			return list;
		}
	}
	/**
	 * isCreateDoc makes the first choice between insert and update. An empty owner app forces an
	 * insert and sets the app to the session app's parent unid. Use scopes are cleared for any
	 * user whose status is not 1.
	 */
	public String getActionSql(Portal portal,
			Session session,boolean isInsert) {
		boolean isNew = AuthorizationImpl.isCreateDoc(portal,session,isInsert);
		if(StringUtils.isEmpty(portal.getBelongToApp())){
			portal.setBelongToApp(session.getApp().getPunid());
			isNew=true;
		}
		User user=session.getUser();
		int status=user.getUserStatus();	
		if(status!=1){
			portal.setUseScopes("");
		}
		
	
		if(isNew){
			UNIDGenerate ug = new UNIDGenerate();
			portal.setUnid(ug.getUnid());
			// The JSON is built after setUnid, so the generated unid goes into the insert.
			JSONObject json = JSONObject.fromObject(portal);
			this.setNewPortal(portal);
			return BeanManager.getInsertSql(json, Portal.FIELD_PREFIX, Portal.TABLE_NAME
					,"");
		}else{
			JSONObject json = JSONObject.fromObject(portal);
			return BeanManager.getUpdateSql(json, Portal.FIELD_PREFIX, Portal.TABLE_NAME
					, Portal.PK_NAME , portal.getUnid(),"");
		}
	}

	/**
	 * Returns a delete statement only when isCreateDoc reports the portal is not new, and an empty
	 * string otherwise.
	 */
	public String getDeleteSql(Portal portal,
			Session session) {
		boolean isNew = AuthorizationImpl.isCreateDoc(portal,session,false);
		String sql = "";
		if(!isNew){
			sql = BeanManager.getDeleteSql( Portal.TABLE_NAME, Portal.PK_NAME
					, portal.getUnid());
		}
		return sql;
	}

	/**
	 * Loads the layout, maps the style code to a column count and widths, redistributes the column
	 * contents and saves through getActionSql. When the lookup fails, the error is printed and the
	 * method returns without saving.
	 */
	public void changeLayOut(String portalId,JSONObject json,Session session) throws ManageException
	{
		Portal portal = null;
		try {
			portal = this.getPortalByPortalId(portalId);
		} catch (ManageException e) {			
			e.printStackTrace();
		}
		if(portal == null){
			return;
		}
		String style = json.getString("layoutStyle");
		//布局转换 显示栏目数
		int iNewColumn = 0;
		//新栏目栏宽
		String newColumnWidth = "";
		//转换为新布局的处理 
		if(style.equals("1"))
		{
			iNewColumn = 3;
			newColumnWidth = "33,34,33";
		}else if(style.equals("2"))
		{
			iNewColumn = 2;
			newColumnWidth = "50,50";
		}else if(style.equals("3"))
		{
			iNewColumn = 2;
			newColumnWidth = "25,75";
		}else if(style.equals("4"))
		{
			iNewColumn = 2;
			newColumnWidth = "66,34";
		}else if(style.equals("5"))
		{
			iNewColumn = 2;
			newColumnWidth = "75,25";
		}else if(style.equals("6"))
		{
			iNewColumn = 2;
			newColumnWidth = "34,66";
		}else if(style.equals("7"))
		{
			iNewColumn = 3;
			newColumnWidth = "25,50,25";
		}else if(style.equals("18"))//自定义布局
		{
			iNewColumn = Integer.parseInt(json.getString("column"));
			newColumnWidth = json.getString("columnWidth");
		}
		
		//如果转换前后显示栏目数一致，则不需要执行以下操作，否则需要执行以下转换。
		
		
		//分配栏目内容
		int iColumn = Integer.parseInt(portal.getColumn());
		String newContens = portal.getColumnContents();
		// When columns are added, each new one gets a "*" entry, so "a,b" going from 2 to 3
		// columns becomes "a,b,*".
		if(iNewColumn > iColumn)
		{
			for(int i=iColumn;i<iNewColumn;i++){
				newContens += ",*";
			}
		}
		// When columns are removed, the first iNewColumn entries stay. Each dropped entry joins
		// the last kept one with ";", or replaces it if that one is empty. So "a,b,c,d" going to 2
		// columns becomes "a,b;c;d".
		if(iNewColumn < iColumn)
		{
			// A limit of -1 keeps trailing empty entries, so array positions still match column
			// indexes.
			String[] unids = newContens.split(",", -1);
			String[] newUnids = new String[iNewColumn];
			newUnids[0] = unids[0];
			for(int i=1;i<iNewColumn;i++){
				newUnids[i] = unids[i];
			}
			for(int i=iNewColumn;i<iColumn;i++){ 
				if(StringUtils.isEmpty(newUnids[newUnids.length-1])){
					newUnids[newUnids.length-1] = unids[i];
				}else{
					int lastIndex = newUnids.length-1;
					String lastUnid = newUnids[lastIndex];
					newUnids[lastIndex] = lastUnid + ";" +unids[i]; 
				}
			}
			newContens = newUnids[0];
			for(int i=1;i<newUnids.length;i++){
				newContens += ("," + newUnids[i]);
			}
		}		
		
		portal.setColumn(iNewColumn+"");
		portal.setColumnContents(newContens);
		portal.setColumnWidth(newColumnWidth);
		portal.setType(style);
		

		//转换后的事务处理 
		String sql = this.getActionSql(portal, session, false);
		try {		
			initJdbcTemplate();
			jt.execute(sql);
		
			ConfigLogManager clm = new ConfigLogManager();
			// The config log records the statement only after it has run.
			clm.getConfigSqls(session, sql, jt);
			
		} catch (SQLException e) {
			jt.rollback();
			log.error("执行失败，语句sql："+sql, e);	
			throw new ManageException("执行失败，语句sql："+sql, e);
		} finally {
			recycleJdbcTemplate();
		}	
		
	}
	public Portal getNewPortal() {
		return newPortal;
	}

	public void setNewPortal(Portal newPortal) {
		this.newPortal = newPortal;
	}
	/**
	 * Maps one data row to a Portal by finding each lower-case column name in the header row.
	 * Eight columns are read without a check, while name and both scope fields are set only when
	 * their column is present. Returns null for a null or empty row.
	 */
	private Portal translateArrayToPortal(String[] rs,String [] field) {
		Portal portal=null;
		if(rs!=null&&rs.length>0){
			portal = new Portal();		
			portal.setUnid(rs[ArrayUtils.indexOf(field,"layout_unid")]);
			portal.setBelongToApp(rs[ArrayUtils.indexOf(field,"layout_belong_to_app")]);
			portal.setColumn(rs[ArrayUtils.indexOf(field,"layout_column")]);
			portal.setColumnWidth(rs[ArrayUtils.indexOf(field,"layout_column_width")]);
			portal.setColumnContents(rs[ArrayUtils.indexOf(field,"layout_column_contents")]);
			portal.setType(rs[ArrayUtils.indexOf(field,"layout_type")]);
			portal.setBelongToDepts(rs[ArrayUtils.indexOf(field,"layout_belong_to_depts")]);
			portal.setBelongToUsers(rs[ArrayUtils.indexOf(field,"layout_belong_to_users")]);
			if(ArrayUtils.indexOf(field,"layout_name")>-1){
				portal.setName(rs[ArrayUtils.indexOf(field,"layout_name")]);
			}
			if(ArrayUtils.indexOf(field,"layout_use_scopes")>-1){
				portal.setUseScopes(rs[ArrayUtils.indexOf(field,"layout_use_scopes")]);
			}
			if(ArrayUtils.indexOf(field,"layout_unuse_scopes")>-1){
				portal.setUnuseScopes(rs[ArrayUtils.indexOf(field,"layout_unuse_scopes")]);
			}	
		}		
		return portal;
	}
	/**
	 * Returns every layout of the given app, or null when there are none. A query failure is
	 * logged and rethrown as ManageException.
	 */
	@Override
	public Object doFindByPunid(String punid) throws ManageException 
	{
		List<Portal> list = null;
		String sql = "SELECT * FROM ucap_layout WHERE layout_belong_to_app='"+StringEscapeUtils.escapeSql(punid)+"'";
		String[][] rs = null;
		try {			
			 initJdbcTemplate();		
			 rs = jt.queryForArray(sql);
		} catch (SQLException e) {
			String errorClue = "查询失败，查询语句Sql:"+sql;
			log.error(errorClue, e);				
			throw new ManageException(errorClue, e);
		}finally {
			recycleJdbcTemplate();
		}
		if(rs!=null&&rs.length>1)
		{
			list = this.translateArrayToPortalList(rs);
		}

		return list;
	}
	


}
