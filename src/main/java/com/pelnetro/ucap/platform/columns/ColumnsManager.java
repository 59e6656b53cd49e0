/*
 * Manages a tree of column records kept in one table: it loads rows by id into Columns beans,
 * builds insert and update SQL from beans, creates, edits, moves and deletes records, and renders
 * lists as tree JSON. Each record stores its parent id in columns_funid (ROOT_ID at top level) and
 * a comma-joined path in columns_all_funids, which runs from its top ancestor to its own id;
 * create and move rebuild that path. Methods that write run their SQL on jt between
 * initJdbcTemplate and recycleJdbcTemplate, then log through ConfigLogManager and call
 * GlobalUtils.reset or remove with the table name and the affected ids. Reads go through
 * searchResource and then setBean, and list reads also mark each item's leaf state through isLeaf.
 */
package com.pelnetro.ucap.platform.columns;

import com.pelnetro.ucap.frame.util.BeanManager;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.log.ConfigLogManager;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.session.GlobalResourceType;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.session.SessionException;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
* <p>Description: 栏目信息管理器 </p>
 */
public class ColumnsManager extends ABaseManager{

	
	private static final Log log = LogFactory.getLog(ColumnsManager.class);
		/**
	 * 根目录标识
	 */
	private static final String ROOT_ID = "PELNETRO";
	
	/**
	 * 构造器。
	 */
	public ColumnsManager(JdbcTemplate jt) {
		//初始化数据库连接
		this.jt = jt;
	}
	
	public ColumnsManager() {
	}

	/**
	 * 根据栏目的标识完成栏目对象的装载。
	 */
	public Columns doFindByUnid(String unid){
		Columns columns = null;
		/*过滤API的参数 */
		if(StringUtils.isEmpty(unid)){
			// An empty id only prints a stack trace and does not stop the method, so the lookup
			// still runs with the empty id.
			try {
				throw new ManageException("栏目的标识为空，无法获取栏目对象！");
			} catch (ManageException e) {
				e.printStackTrace();
			}
		}
		String rs[][] = null;
		try {
			// A failed query is printed and leaves rs null, so setBean returns null; callers
			// cannot tell "not found" from "query failed".
			rs = searchResource(unid);
		} catch (ManageException e) {
			e.printStackTrace();
		}
		// Row 1 is the first data row because row 0 holds the column names; if several rows match,
		// only the first is loaded.
		columns=setBean(unid,rs,1);
		return columns;
	}

	/**
	 * 
	 *通过按种类的Unid获取easyui需要的Json
	 * @param unid 栏目的标识
	 * @param session   用户session
	 * @return
	 * @see
	 */
	public JSONArray getTreeJsonByColumnsUnid(String unid,Session session,UcapRequest request){
		// Returns null when nothing is found; an empty unid lists the top-level columns of the
		// session's app instead of the children of one column.
		List<Columns> columnsList = getColumnsListByColumnsId(unid,request,session);
		if(columnsList == null){
			return null;
		}else{
			//转为EasyUI的Json格式。
			return getTreeJsonArray(columnsList);
		}

	}
	
	/**
	 * 新建或编辑栏目。
	 */
	public Columns doAction(Session session,UcapRequest request){
		// Field values come from the request's JSON body, while the id, parent id and create/edit
		// flag come from request parameters.
		JSONObject newjson = JsonUtil.readJsonFromRequest(request);
		String unid=request.getParameter("unid");
		String funid = request.getParameter("funid");
		String flag = request.getParameter("flag");
		// The flag parameter must be present; only "true" in any letter case means create, and
		// every other value means edit.
		boolean isNew = flag.equalsIgnoreCase("true")?true:false;
		String sql=null;
		Columns columns = null;

		
		try {
			//父级Columns
			Columns fColumns = null;
			// The parent is loaded first so that a new record can extend the parent's stored path.
			if(StringUtils.isNotEmpty(funid)){
				//更新所有父级(funids字段)信息
				fColumns = doFindByUnid(funid);
			}
			
			/*更新(编辑)时的代码段 */
			if(!isNew){
				if(StringUtils.isNotEmpty(unid)){
					Columns oldColumns = doFindByUnid(unid);
					// An edit merges the request JSON with the stored record before bean
					// conversion, so the merged result supplies the values written back.
					newjson = JsonUtil.getCombineJson(newjson, oldColumns);
				}
			}

			initJdbcTemplate();
			columns = (Columns)JSONObject.toBean(newjson,Columns.class);
			if(isNew){
				UNIDGenerate ug = new UNIDGenerate();
				// The id is assigned here, so getActionSql sees a non-empty unid and keeps it.
				columns.setUnid(ug.getUnid());
				String funids  = columns.getUnid();
	            if(fColumns!=null){
	            	// Example: parent path "A,B" and new id "C" give "A,B,C"; with no parent the
	            	// path is just "C".
	            	funids = fColumns.getAllFunids() + "," + funids;
	            }
	            columns.setAllFunids(funids);
				if(StringUtils.isNotEmpty(funid)){
					columns.setFunid(funid);
				}else{
					columns.setFunid(ROOT_ID);
				}
				columns.setBelongToApp(session.getApp().getPunid());
				// A new record goes after its last sibling: if the siblings under the same parent
				// have sort values 1, 2 and 5, the new sort is 6. If this query fails, the sort
				// keeps whatever the JSON held.
				String s = new StringBuilder().append("SELECT MAX(columns_sort) FROM ").append(Columns.TABLE_NAME).append(" WHERE  columns_funid='").append(StringEscapeUtils.escapeSql(columns.getFunid())).append("' ").toString();
				try {
					int maxSort = this.jt.queryForInt(s);
					columns.setSort(maxSort+1);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// Edits keep the path and sort from the merged JSON, because only new records get
			// those values recomputed above.
			sql = getActionSql(columns, isNew);
			jt.execute(sql);			
			/**
			 *插入日志代码段
			 */ 
			ConfigLogManager clm = new ConfigLogManager();
			// Logging receives the same statement that was just executed.
			clm.getConfigSqls(session, sql, jt);
			GlobalUtils.reset(request, Columns.TABLE_NAME, columns.getUnid());
		} catch (SessionException e) {
			log.error(e);
		} catch (SQLException e) {
			String errorClue = new StringBuilder().append("执行失败，语句Sql:").append(sql).toString();
			log.error(errorClue,e);
			// A SQL failure makes the method return null, while a SessionException is only logged
			// and the built bean is still returned.
			columns = null;
		} finally{
			recycleJdbcTemplate();
		}
		return columns;
	}
	
	/**
	 * 
	 *处理栏目对象的插入或者编辑的Sql问题
	 * @param columns  栏目对象
	 * @param isNew      true代表新增和插入，false代表更新和编辑
	 * @return 
	 * @see
	 */
	private String getActionSql(Columns columns ,boolean isNew){
		// These bean property names are passed to BeanManager as its filter list. They are the
		// tree-display fields and the display name that setCnValue fills.
		String filterBeanNames = "leaf,childrens,funid_Cn_";
		String sql="";
		if(isNew){
			// This guard covers callers that pass a new bean without an id; doAction has already
			// set one.
			if(StringUtils.isEmpty(columns.getUnid())){
				UNIDGenerate ug = new UNIDGenerate();
				columns.setUnid(ug.getUnid());
			}
			JSONObject json = JSONObject.fromObject(columns);
			sql = BeanManager.getInsertSql(json, columns.FIELD_PREFIX, columns.TABLE_NAME, filterBeanNames);
		}else{
			JSONObject json = JSONObject.fromObject(columns);
			// The update is keyed on the primary-key column, matched against the bean's unid.
			sql = BeanManager.getUpdateSql(json, columns.FIELD_PREFIX, columns.TABLE_NAME, columns.PK_NAME, columns.getUnid(), filterBeanNames);
		}
		return sql;
	}

	public boolean move(UcapRequest request){
		String unid =  request.getParameter("unid");
		String newParentId =  request.getParameter("newParentId");
		String posColumnsId =  request.getParameter("posColumnsId");
		List<String> sqlList = new ArrayList<String>();
		Columns columns = doFindByUnid(unid);
		if(columns == null){
			return false;
		}
		// The old path is saved before the bean changes, because descendants are rewritten by
		// replacing it later.
		String oldSubAllFunid = columns.getAllFunids();
		if(StringUtils.isNotEmpty(newParentId)){
			Columns newPColumns = doFindByUnid(newParentId);
			if(newPColumns==null){
				return false;
			}
			columns.setFunid(newPColumns.getUnid());
			// Example: new parent path "A,B" and moved id "C" give "C" the path "A,B,C".
			columns.setAllFunids(newPColumns.getAllFunids() + "," + columns.getUnid());
		}else{
			// An empty newParentId moves the record to the top level, where its path is just its
			// own id.
			columns.setFunid(ROOT_ID);
			columns.setAllFunids(columns.getUnid());
		}
		String subNewAllFunid = columns.getAllFunids();
		
		// posColumnsId is required. The moved record takes that sibling's sort, and the statement
		// below shifts that sibling and every later sibling under the new parent up by one.
		// Example: with a target sort of 3, the moved record gets 3 and siblings at 3 and 4 become
		// 4 and 5. The moved record is excluded from the shift.
		Columns posColumns = doFindByUnid(posColumnsId);
		if(posColumns == null){
			return false;
		}
		columns.setSort(posColumns.getSort());
		sqlList.add(getActionSql(columns, false));
		String updateNo =new StringBuilder(" UPDATE  ").append("ucap_columns").append(" SET columns_sort = columns_sort+1 ")
		.append("WHERE columns_funid = '").append(columns.getFunid()).append("'  ")
		.append("AND columns_sort>= ").append(posColumns.getSort()).append(" AND ").append(columns.PK_NAME).append("!='").append(columns.getUnid()).append("'").toString();
		sqlList.add(updateNo);

		// Descendants are rewritten only when the path changed. The REPLACE swaps the old path for
		// the new one: with old "A,C" and new "B,C", a descendant's "A,C,D" becomes "B,C,D". The
		// moved record is excluded because its own update already sets its path.
		if(!subNewAllFunid.equalsIgnoreCase(oldSubAllFunid)){
			//更新子栏目funids
			String boyWhere = new StringBuilder(" ( ")
				.append("columns_all_funids LIKE '%").append(oldSubAllFunid).append("%' AND ")
				.append(columns.PK_NAME).append("!='").append(unid).append("' )").toString();
			String sql = new StringBuilder(" UPDATE  ").append(Columns.TABLE_NAME).append(" SET ")
			.append("columns_all_funids =REPLACE(columns_all_funids,'")
			.append(oldSubAllFunid).append("','").append(subNewAllFunid).append("') ")
			.append("WHERE ").append(boyWhere).toString();
			
			sqlList.add(sql);
		}     

		try {
			initJdbcTemplate();
			// The update, the shift and the path rewrite commit together, after logging. A SQL
			// failure rolls them back and returns false, while a SessionException is only logged
			// and the method still returns true.
			jt.setAutoCommit(false);
			jt.batchUpdate(sqlList);
			/**
			 *插入日志代码段
			 */ 
			ConfigLogManager clm = new ConfigLogManager();
			clm.getConfigSqls(request.getSession(), sqlList, jt);
			jt.commit();
			GlobalUtils.reset(request, Columns.TABLE_NAME, unid);
		} catch (SessionException e) {
			log.error(e);
		} catch (SQLException e) {
				jt.rollback();
				log.error(new StringBuilder().append("执行失败，语句sql：").append(sqlList.toString()).toString(),e);
				return false;
		}finally{
			recycleJdbcTemplate();
		}
		return true;
	}
	
	/**
	 * 通过栏目unid删除栏目信息
	 * @param unid
	 * @param request
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public boolean doDeleteByColumnsUnid(String unid,UcapRequest request){
		List<String> sqlList = new ArrayList<String>();
		try {   
			Columns Columns = doFindByUnid(unid);
			List<String> idsList = new ArrayList<String>();
			// jt is prepared before isLeaf and getColumnsIds run, because both query jt directly.
			initJdbcTemplate();
			if(Columns == null){
				return false;
			}
			boolean isLeaf = isLeaf(Columns);
			// Descendant ids are gathered only when children exist, and the column's own id is
			// appended after them.
			if(!isLeaf){
				idsList = getColumnsIds(unid);
			}
			idsList.add(unid);

			// 删除栏目树
			sqlList.add(getDeletColumnsIdsByList(idsList));
			// 删除栏目树上的文章
			setDeletUserIdsByList(idsList,sqlList);

			// The deletion of the columns, the deletion of their articles and the article
			// reference updates commit as one transaction, and auto-commit is switched back on
			// afterwards.
			jt.setAutoCommit(false);
			jt.batchUpdate(sqlList);
			/**
			 *插入日志代码段
			 */ 
			ConfigLogManager clm = new ConfigLogManager();
			clm.getConfigSqls(request.getSession(), sqlList, jt);
			jt.commit();
			jt.setAutoCommit(true);
			// Removal is keyed by the deleted ids joined into one string.
			GlobalUtils.remove(Columns.TABLE_NAME, StringUtil.toString(idsList, false));
		} catch (SQLException e) {
			jt.rollback();
			log.error(new StringBuilder().append("执行失败，语句sql：").append(sqlList.toString()).toString(),e);
			return false;
		}finally{
			recycleJdbcTemplate();
		}	
		return true;
	}

	
	
	/**
	 * 获取该栏目下的所有子栏目ID
	 * @param columnsUnid
	 * @return list集合
	 */
	@SuppressWarnings("unchecked")
	public List<String> getColumnsIds(String columnsUnid){
		// Collects descendant ids depth first, adding each child after its own descendants.
		List<String> list = new ArrayList<String>();
		String sql = new StringBuilder().append("SELECT ").append(Columns.PK_NAME)
		.append(" FROM ").append(Columns.TABLE_NAME)
		.append(" WHERE columns_funid = '").append(columnsUnid).append("'").toString();
		String[][] rs = null;
		try {
			// jt is used without initJdbcTemplate, so the caller must have prepared it, as
			// doDeleteByColumnsUnid does.
			rs = jt.queryForArray(sql);
			if(rs!=null&&rs.length>1){
				List<String> subList = new ArrayList<String>();
				for(int i=1; i<rs.length; i++){
					subList = getColumnsIds(rs[i][0]);//递归找出该栏目下是否有子栏目
					if(subList!=null&&subList.size()>0){
						for(int j=0; j<subList.size(); j++ ){
							list.add(subList.get(j));
						}
					}
					list.add(rs[i][0]);
				}
			}else{
				// A column without children yields a list holding just its own id, and the caller
				// loop then adds the same child again. Example: parent P with a leaf X and a child
				// Y that has a leaf Z gives [X, X, Z, Z, Y]; the IN list in the delete accepts the
				// repeats.
				list.add(columnsUnid);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * 通过栏目ID获取删除该栏目数据语句
	 * @return
	 */
	private String getDeletColumnsIdsByList(List<String> idsList){
		StringBuffer sb = new StringBuffer();
		// The ids joined by StringUtil form the IN list.
		String ids = StringUtil.toString(idsList, true);
		sb.append(" DELETE FROM ").append(Columns.TABLE_NAME).append(" WHERE ")
		.append(Columns.PK_NAME).append(" IN (").append(ids).append(")");
		return sb.toString();
	}
	
	/**
	 * 通过栏目ID获取删除该栏目下的所有文章语句
	 * @return
	 */
	private void setDeletUserIdsByList(List<String> idsList,List<String> sqlList){
		// Articles whose column id equals one of the deleted ids are deleted first. In the
		// remaining articles, each id is then stripped from article_columns_unid, first as "id,"
		// and then alone. Example: removing B from "A,B,C" leaves "A,C"; removing C from "A,B,C"
		// leaves "A,B,".
		StringBuffer sb = new StringBuffer();
		String ids = StringUtil.toString(idsList, true);
		sb.append(" DELETE FROM ").append("ucap_article").append(" WHERE ")
		.append("article_columns_unid").append(" IN (").append(ids).append(")");
		sqlList.add(sb.toString());
		for(int i=0 ;i<idsList.size();i++){
			String sql = new StringBuilder().append(" UPDATE  ").append("ucap_article").append(" SET ")
			.append("article_columns_unid = REPLACE(article_columns_unid,'")
			.append(idsList.get(i)).append(",','')").toString();
			sqlList.add(sql);
			sql = new StringBuilder().append(" UPDATE  ").append("ucap_article").append(" SET ")
			.append("article_columns_unid = REPLACE(article_columns_unid,'")
			.append(idsList.get(i)).append("','')").toString();
			sqlList.add(sql);
		}
	}
	
	/**
	 * 根据栏目id获取所有栏目,以list返回
	 * @param columnsId
	 * @param request
	 * @param session
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Columns> getColumnsListByColumnsId(String columnsId,UcapRequest request,Session session){
		List<Columns> listColumns = null;
		try {
			initJdbcTemplate();
			// An empty id means the top-level columns of the session's app. getAllColumns never
			// returns null, so the size check is safe.
			if(StringUtils.isEmpty(columnsId)){//栏目id为空，则查询出所有根栏目
				listColumns = getAllColumns(session);
				
				if(listColumns.size()==0){//当前应用下没有任何栏目
					return null;
				}
			}else{//栏目id不为空
				// A non-empty id returns the direct children of that column, or null when it has
				// none.
				listColumns = getColumnsByColumns(columnsId,request);
			}
			if(listColumns == null || listColumns.size() == 0){
				return null;
			}
		}finally {
			recycleJdbcTemplate();
		}
		return listColumns;
	}
	
	/**
	 * 栏目bean转为json
	 * 
	 * @param columnsItems
	 * @return
	 */
	public JSONArray getTreeJsonArray(Object columnsItems) {
		// Renames name and unid to text and id for the tree widget and drops the listed
		// properties; getTreeJson uses the same settings and should be changed in step with this
		// method.
		JsonConfig jscfg = new JsonConfig();
		String[] name = { "name", "unid" };
		String[] newName = { "text", "id" };
		String[] exPro = {"createtime","rssNum","sort","type","useable"};
		JsonUtil.filterProperty(jscfg);
		JsonUtil.excludesProperty(jscfg,exPro );
		JsonUtil.registerJsonPropertyName(jscfg, Columns.class, name,
				newName);
		return JSONArray.fromObject(columnsItems, jscfg);
	}


	/**
	 * 栏目bean转为json
	 * 
	 * @param columns
	 * @return
	 */
	public JSONObject getTreeJson(Object columns) {
		// Same renaming and exclusions as getTreeJsonArray, applied to a single bean.
		JsonConfig jscfg = new JsonConfig();
		String[] name = { "name", "unid" };
		String[] newName = { "text", "id" };
		String[] exPro = {"createtime","rssNum","sort","type","useable"};
		JsonUtil.filterProperty(jscfg);
		JsonUtil.excludesProperty(jscfg,exPro );
		JsonUtil.registerJsonPropertyName(jscfg, Columns.class, name,
				newName);
		return JSONObject.fromObject(columns, jscfg);
	}
	
	/**
	 * 通过父栏目id获得子栏目。
	 * @param columnsUnid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<Columns> getColumnsByColumns(String columnsUnid,UcapRequest request) {
		// Children come back in ascending sort order.
		String sql = new StringBuilder().append("SELECT * FROM ").append(Columns.TABLE_NAME)
		.append(" WHERE columns_funid='").append(columnsUnid).append("'")
		.append(" ORDER BY columns_sort ASC ").toString();
		
		List<Columns> subColumnsItems = null;
		try {
			initJdbcTemplate();
			String rs[][] = jt.queryForArray(sql);
			// Returns null rather than an empty list when only the header row comes back.
			if (rs != null && rs.length >= 2) {
				Columns subColumns;
				subColumnsItems = new ArrayList<Columns>();
				for (int i = 1; i < rs.length; i++) {
					// Each child's id is read from the primary-key column, which is located by
					// name in the header row.
					subColumns = setBean(rs[i][ArrayUtils.indexOf(rs[0],
							Columns.PK_NAME)], rs, i);
				
					// Every child costs one extra query to decide its leaf state.
					subColumns.setLeaf(isLeaf(subColumns));//标记是否为叶节点
					subColumnsItems.add(subColumns);// 将每个栏目实例放到列表中
				}
			}
			return subColumnsItems;
		} catch (SQLException e) {
			String errorClue = new StringBuilder().append("查询失败，查询语句Sql:").append(sql).toString();
			// On failure the template is recycled here and null is returned.
			recycleJdbcTemplate();
			log.error(errorClue, e);
		}
		return subColumnsItems;
	}

	/**
	 * 判断栏目是否为叶节点
	 * 
	 * @return
	 */
	private boolean isLeaf(Columns columns) {
		String sql = new StringBuilder().append("SELECT  ").append(Columns.PK_NAME).append(" FROM ").append(Columns.TABLE_NAME)
				.append(" WHERE columns_funid ='").append(columns.getUnid()).append("'").toString();
		try {
			String rs[][] = jt.queryForArray(sql);			
			// A column is a leaf when no row names it as a parent; a failed query also counts as a
			// leaf.
			if (rs == null || rs.length < 2)
				return true;
			else {
				return false;
			}
		} catch (SQLException e) {
			String errorClue = new StringBuilder().append("查询失败，查询语句Sql:").append(sql).toString();
			log.error(errorClue, e);
			return true;
		}
	}
	
	/**
	 * 获得当前应用下的所有根栏目。
	 * @return 栏目列表。
	 */
	
	private List<Columns> getAllColumns(Session session) {
		List<Columns> listColumns = new ArrayList<Columns>();
		// Selects the top-level columns of the session's app; unlike the child query, this one has
		// no ORDER BY on sort. It returns an empty list when there are none or when the query
		// fails.
		String sql = new StringBuilder().append("SELECT * FROM ").append("ucap_columns").append(" WHERE columns_funid ='").append(ROOT_ID).append("' ")
		.append(" AND ( columns_belong_to_app='").append(session.getApp().getPunid()).append("')").toString();
		try {
			String rs[][] = jt.queryForArray(sql);			
			if (rs != null && rs.length >= 2) {
				Columns columns;
				for(int i = 1; i < rs.length; i++){
					columns=setBean(rs[i][ArrayUtils.indexOf(rs[0], Columns.PK_NAME)],rs,i);
					columns.setLeaf(isLeaf(columns));
					listColumns.add(columns);//将每个栏目实例放到列表中
				}
			}
		} catch (SQLException e) {
			String errorClue = new StringBuilder().append("查询失败，查询语句Sql:").append(sql).toString();
			log.error(errorClue,e);
		}
		return listColumns;
	}

	/**
	 * 通过栏目ID获取所有栏目字符串数组。
	 * @param unid 栏目标识。
	 * @return 字符串数组，栏目不存在时返回null。
	 * @throws ManageException 
	 */
	private String[][] searchResource(String unid) throws ManageException {
		String sql = new StringBuilder().append("SELECT * FROM ").append("ucap_columns")
		.append(" WHERE ").append("columns_unid").append("='").append(StringEscapeUtils.escapeSql(unid)).append("'").toString();
		String[][] rs = null;
		try {
			// The result has a header row followed by matching rows; a SQL failure is logged and
			// rethrown as ManageException.
			initJdbcTemplate();
			rs = jt.queryForArray(sql);
		} catch (SQLException e) {
			String errorClue = new StringBuilder().append("查询失败，查询语句Sql:").append(sql).toString();
			log.error(errorClue,e);
			throw new ManageException(errorClue,e);
		}finally{
			recycleJdbcTemplate();
		}

		return rs;
	}

	/**
	 * 将栏目字符串数组的数据装载到对象中。
	 * @param unid 栏目标识。
	 * @param rs   字符串数组，第一行是列名
	 * @param valueRowIndex 取数据的行索引
	 * @return
	 */
	private Columns setBean(String unid,String rs[][],int valueRowIndex){
		Columns columns = null;
		// Returns null when there is no data row.
		if(rs == null || rs.length < 2) return columns;
		int connColumnsIndex,copyColumnsIndex,copyStateIndex,createTimeIndex,funidIndex,imgPathIndex,
		nameIndex,remarkIndex,allFunidsIndex,rssNumIndex,typeIndex,urlIndex,useAbleIndex,sortIndex
		,appIndex;
		columns = new Columns();	
		// Each field is found by its column name in the header row, so column order does not
		// matter, and a missing column leaves that bean field unset. The id comes from the unid
		// argument, not from the row.
		String[] columnNames = rs[0];
		connColumnsIndex=ArrayUtils.indexOf(columnNames, "columns_conn_columns");
		copyColumnsIndex=ArrayUtils.indexOf(columnNames,"columns_copy_columns");
		copyStateIndex=ArrayUtils.indexOf(columnNames,"columns_copy_state");
		createTimeIndex=ArrayUtils.indexOf(columnNames,"columns_createtime");
		funidIndex=ArrayUtils.indexOf(columnNames,"columns_funid");
		imgPathIndex=ArrayUtils.indexOf(columnNames,"columns_imgpath");
		nameIndex=ArrayUtils.indexOf(columnNames,"columns_name");
		remarkIndex=ArrayUtils.indexOf(columnNames,"columns_remark");
		allFunidsIndex=ArrayUtils.indexOf(columnNames,"columns_all_funids");
		rssNumIndex=ArrayUtils.indexOf(columnNames,"columns_rss_num");
		typeIndex=ArrayUtils.indexOf(columnNames,"columns_type");
		urlIndex=ArrayUtils.indexOf(columnNames,"columns_url");
		useAbleIndex=ArrayUtils.indexOf(columnNames,"columns_useable");
		sortIndex=ArrayUtils.indexOf(columnNames,"columns_sort");
		appIndex=ArrayUtils.indexOf(columnNames,"columns_belong_to_app");
		columns.setUnid(unid);
		if(connColumnsIndex>=0)
			columns.setConnColumns(rs[valueRowIndex][connColumnsIndex]);
		if(copyColumnsIndex>=0)
			columns.setCopyColumns(rs[valueRowIndex][copyColumnsIndex]);
		if(copyStateIndex>=0)
			columns.setCopyState(rs[valueRowIndex][copyStateIndex]);
		if(createTimeIndex>=0)
			columns.setCreatetime(rs[valueRowIndex][createTimeIndex]);
		if(funidIndex>=0)
			columns.setFunid(rs[valueRowIndex][funidIndex]);
		if(imgPathIndex>=0)
			columns.setImgpath(rs[valueRowIndex][imgPathIndex]);
		if(nameIndex>=0)
			columns.setName(rs[valueRowIndex][nameIndex]);
		if(remarkIndex>=0)
			columns.setRemark(rs[valueRowIndex][remarkIndex]);
		if(allFunidsIndex>=0)
			columns.setAllFunids(rs[valueRowIndex][allFunidsIndex]);
		if(rssNumIndex>=0)
			columns.setRssNum(StringUtil.parseInt(rs[valueRowIndex][rssNumIndex]));
		if(typeIndex>=0)
			columns.setType(rs[valueRowIndex][typeIndex]);
		if(urlIndex>=0)
			columns.setUrl(rs[valueRowIndex][urlIndex]);
		if(useAbleIndex>=0)
			columns.setUseable(StringUtil.parseBoolean(rs[valueRowIndex][useAbleIndex]));
		if(sortIndex>=0)
			columns.setSort(StringUtil.parseInt(rs[valueRowIndex][sortIndex]));
		if(appIndex>=0)
			columns.setBelongToApp(rs[valueRowIndex][appIndex]);
		return columns;
	}
	
	/**
	 * Fills funid_Cn_ with the display name of the parent column. getActionSql lists that property
	 * in its filter list.
	 */
	public void setCnValue(Columns columns,UcapRequest request) {
		columns.setFunid_Cn_(GlobalUtils.getDisplayName(GlobalResourceType.Columns, request, columns.getFunid()));
	}
	

}
