/*
 * Turns changed configuration records into lists of SQL update statements that bump the version
 * number, or set the modified flag, on the affected platform rows. The entry points gather a
 * form-to-record map: JSON change data, a single table/record pair, or a deletion. The map goes
 * through setVersionSqls, which resolves form ids to English table names through ucap_form and
 * filters them, and then through setVersion, which builds three statements per table. Statements
 * are only returned, never run. The caller executes them, and a null list means there was nothing
 * to update.
 */
package com.pelnetro.ucap.function.push.version;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/** 
 * @ClassName VersionWrapper
 */
public class VersionWrapper {
	
	/** 版本表. */
	public static final String VERSION_TABLE = "ucap_form,ucap_button,ucap_db_view,ucap_form_show,ucap_compose_form,"
			+ "ucap_view,ucap_view_query,ucap_view_fixedquery,ucap_menu_root,ucap_menu_leaf,ucap_module,ucap_module_leaf";
	
	/**
	 * 通过数据更新，版本维护.
	 * @param jArray 更新数据
	 * @return 版本更新SQL语句
	 */
	public List<String> getVersionSqlsByData(JSONArray jArray){
		List<String> sqls = null;
		
		// A null or empty array returns null rather than an empty list, so callers must check for
		// null.
		if(jArray == null || jArray.size() < 1){
			return sqls;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		for(int i = 0; i < jArray.size(); i++){
			JSONObject json = (JSONObject)jArray.get(i);
			if(json == null){
				continue;
			}
			
			// Each element must be a JSONObject, because the cast fails otherwise; null elements
			// are skipped.
			String formId = json.getString("formUnid");
			String unid = json.getString("unid");
			
			// Both fformUnid and funid must be present before they replace formUnid and unid; one
			// of them alone changes nothing.
			if(json.containsKey("funid") && json.containsKey("fformUnid")){
				formId = json.getString("fformUnid");
				unid = json.getString("funid");
			}
			
			// Only the first record id seen for each form is kept. For example, entries (F1,a),
			// (F1,b), (F2,c) give the map {F1=a, F2=c}, and b produces no statements.
			if(StringUtils.isNotEmpty(formId)
					&& StringUtils.isNotEmpty(unid)
					&& !map.containsKey(formId)){
				map.put(formId, unid);
			}
		}
		
		// Type 0 marks an ordinary update, so setVersionSqls keeps every table name found in
		// VERSION_TABLE.
		if(map != null && !map.isEmpty()){
			sqls = setVersionSqls(map, 0);
		}
		
		return sqls;
	}
	
	/**
	 * 通过表名称和记录标识，版本维护.
	 * @param formName 表名称
	 * @param unid 记录标识
	 * @return 版本更新SQL语句
	 */
	public List<String> getVersionSqls(String formName, String unid){
		// The name is used directly as the table-name key, skipping the ucap_form lookup and the
		// VERSION_TABLE filter in setVersionSqls, so it must be a table name such as ucap_button.
		Map<String, String> map = new HashMap<String, String>();
		map.put(formName, unid);
		List<String> sqls = null;
		
		sqls = setVersion(map);
		
		return sqls;
	}
	
	/**
	 * 通过表名称和记录标识，版本维护（记录删除）.
	 * @param formUnid 表名称
	 * @param docUnid 记录标识
	 * @return 版本更新SQL语句
	 */
	public List<String> getDelVersionSqls(String formUnid, String docUnid){
		List<String> sqls = null;
		
		// A null or empty argument returns null without touching the database.
		if(StringUtils.isEmpty(formUnid) || StringUtils.isEmpty(docUnid)){
			return sqls;
		}
		
		// Only the first id of a comma-separated list is used; "a,b" yields "a". A string such as
		// "," splits to an empty array, which leaves map null, and setVersionSqls then returns
		// null.
		String[] docUnids = docUnid.split(",");
		Map<String,String> map = null;
		if(docUnids.length > 0){
			map = new HashMap<String, String>();
			map.put(formUnid, docUnids[0]);
		}
		// Type 1 marks a deletion, which drops the version tables themselves and keeps only their
		// child tables (see the filter below).
		sqls = setVersionSqls(map, 1);
		
		return sqls;
	}
	
	/**
	 * 通过表名和记录唯一标识，版本更新.
	 * @param map 表名称和记录唯一标识
	 * @param type 类型
	 * @return 版本更新SQL
	 */
	private List<String> setVersionSqls(Map<String, String> map, int type){
		// Form ids are resolved to English table names with one IN query. The names are then
		// filtered and passed to setVersion with their record ids. The result is null when the map
		// is empty, no form matches, or the query fails.
		List<String> sqls = null;
		Map<String, String> namsMap = null;
		
		if(map == null || map.isEmpty()){
			return sqls;
		}
		
		String sqlWhere = null;
		Iterator<String> itr = map.keySet().iterator();
		
		while(itr.hasNext()){
			// The keys become a quoted, escaped IN list, so keys F1 and F2 give 'F1','F2'.
			if(StringUtils.isEmpty(sqlWhere)){
				sqlWhere = new StringBuilder().append("'").append(StringEscapeUtils.escapeSql(itr.next())).append("'").toString();
			}else{
				sqlWhere = new StringBuilder().append(sqlWhere)
						.append(",'").append(StringEscapeUtils.escapeSql(itr.next())).append("'").toString();
			}
		}
		
		// Ordering by form_name_en, together with the LinkedHashMap below, fixes the order in
		// which setVersion visits tables. That order decides which table setVersion keeps, because
		// it skips most later ones.
		String selectSql = new StringBuilder("select form_unid,form_name_en from ucap_form where form_unid in (").append(sqlWhere)
				.append(") order by form_name_en").toString();
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		String[][] rs = null;
		
		try {
			jt.open();
			rs = jt.queryForArray(selectSql);
			// Row 0 of the array is skipped and data is read from row 1 on, so a single-row result
			// counts as no match.
			if(rs != null && rs.length > 1){
				namsMap = new LinkedHashMap<String, String>();
				for(int i = 1; i < rs.length;i++){
					String formNameEn = rs[i][1];
					// A name is kept when existInArray accepts it and, for deletions, when it is
					// not a substring of VERSION_TABLE. On a deletion, ucap_form_item is kept
					// because that text does not occur in the constant, while ucap_form and
					// ucap_view are dropped.
					if(!namsMap.containsKey(formNameEn) 
							&& existInArray(formNameEn)
							&& (type != 1 
							|| VERSION_TABLE.indexOf(formNameEn) < 0)){
						// The key is lower-cased because the substring tests in setVersion are
						// case-sensitive and use lower-case names. The record id is looked up by
						// form_unid from the original map.
						namsMap.put(formNameEn.toLowerCase(), map.get(rs[i][0]));
					}
				}
			}
		} catch (SQLException e) {
			// A query failure is only printed. namsMap stays null and the method returns null.
			e.printStackTrace();
		}finally{
			jt.close();
		}
		
		if(namsMap == null || namsMap.isEmpty()){
			return sqls;
		}
		
		sqls = setVersion(namsMap);
		
		return sqls;
	}
	
	/**
	 * 通过表名和记录唯一标识，版本更新.
	 * @param map 表名称和记录唯一标识
	 * @return 版本更新SQL
	 */
	private List<String> setVersion(Map<String, String> map){
		// Each table name picks a branch by substring or exact match. The branch records it as
		// removeTableName, may replace the record id with the parent's id, and builds three
		// updates: sql1 increments a non-empty version, sql2 sets an empty or null version to '1',
		// and sql3 sets the modified flag on rows copied from another source.
		List<String> sqls = null;
		JdbcTemplate jt = null;
		String dbType = null;
		
		// jt is always null at this point, so the first branch always runs. It opens a connection
		// only to read the database type, then closes it; each later lookup reopens jt.
		if(jt == null){
			jt = JDBCTool.getPlatformDBTool();
			jt.open();
			dbType = jt.getDbType();
			jt.close();
		}else{
			dbType = jt.getDbType();
		}
		
		Dialect dialect = DialectFactory.getDialect(dbType);
		Iterator<String> itr = map.keySet().iterator();
		String removeTableName = null;
		String sql1 = null;
		String sql2 = null;
		String sql3 = null;
		
		// sql1 to sql3 are declared outside the loop, so they keep the previous table's statements
		// when a name matches no branch.
		while(itr.hasNext()){
			String tableName = itr.next();
			
			// Once a branch has set removeTableName, every later table is skipped except
			// ucap_view_query, ucap_view_fixedquery and ucap_form_show. For example, with keys
			// ucap_button then ucap_form_item, only ucap_button produces statements.
			if(isRemove(tableName, removeTableName)){
				continue;
			}
			
			// The record id is escaped before it is placed inside quotes; parent ids read from the
			// database are escaped the same way.
			String unid = StringEscapeUtils.escapeSql(map.get(tableName));
			String selectSql = null;
			
			// This branch covers ucap_form and its child tables such as ucap_form_item;
			// ucap_form_show is excluded so that it reaches its own branch. ucap_compose_form does
			// not contain the text ucap_form, so it is not caught here.
			if(tableName != null && tableName.indexOf(("ucap_form")) >= 0 && !tableName.equalsIgnoreCase("ucap_form_show")){
				removeTableName = "ucap_form";
				if(tableName.equalsIgnoreCase("ucap_form_item")){
					selectSql = new StringBuilder("select fitem_form_unid from ucap_form_item where fitem_unid='")
							.append(unid).append("'").toString();
				}else if(tableName.equalsIgnoreCase("ucap_form_event")){
					selectSql = new StringBuilder("select fevent_form_unid from ucap_form_event where fevent_unid='")
							.append(unid).append("'").toString();
				}else if(tableName.equalsIgnoreCase("ucap_form_foreign")){
					selectSql = new StringBuilder("select foreign_form_unid from ucap_form_foreign where foreign_unid='")
							.append(unid).append("'").toString();
				}else if(tableName.equalsIgnoreCase("ucap_form_item_show")){
					selectSql = new StringBuilder("select f.fitem_form_unid from ucap_form_item_show t,ucap_form_item f where ")
							.append("t.show_item_unid=f.fitem_unid and t.show_unid='").append(unid).append("'").toString();
				}else if(tableName.equalsIgnoreCase("ucap_form_item_event")){
					selectSql = new StringBuilder("select f.fitem_form_unid from ucap_form_item_event t,ucap_form_item f where ")
							.append("t.ievent_show_unid=f.fitem_unid and t.ievent_unid='").append(unid).append("'").toString();
				}
				
				// For a child table, the parent form id is read from the first data row. If no row
				// is found, the child's own id stays in unid; ucap_form itself builds no query and
				// uses the given id.
				if(StringUtils.isNotEmpty(selectSql)){
					jt.open();
					try {
						String[][] rs = jt.queryForArray(selectSql);
						if(rs != null && rs.length > 1){
							unid = StringEscapeUtils.escapeSql(rs[1][0]);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}finally{
						jt.close();
					}
				}
				
				// Version bumps apply only to rows whose relsource id is null, empty or equal to
				// their own id; sql3 covers rows whose relsource id points elsewhere.
				String commonWhere = "(form_unid=form_relsource_unid or form_relsource_unid is null or form_relsource_unid='')";
				// The dialect converts the stored string version to a number, adds 1, and converts
				// it back. The where clause limits this to non-null, non-empty values, so '3'
				// becomes '4'.
				sql1 = new StringBuilder("update ucap_form set form_version=")
						.append(dialect.numToStr(new StringBuilder().append(dialect.strToNum("form_version"))
								.append("+1").toString()))
						.append(" where (form_version is not null and (case when form_version='' then 0 else 1 end)=1)")
						.append(" and form_unid='").append(unid).append("'").append(" and ")
						.append(commonWhere).toString();
				
				// sql2 comes after sql1 in the list. If the list runs in order, a null version
				// ends at '1'; run the other way, sql1 would raise it to '2'.
				sql2 = new StringBuilder("update ucap_form set form_version='1'")
						.append(" where (form_version is null or form_version='')")
						.append(" and form_unid='").append(unid).append("'").append(" and ")
						.append(commonWhere).toString();
				
				// sql3 marks the row as modified when its relsource id is set and differs from its
				// own id.
				sql3 = new StringBuilder("update ucap_form set form_modified='1' where form_unid='").append(unid)
						.append("' and (form_unid<>form_relsource_unid and form_relsource_unid is not null)").toString();
				
			}else if(tableName.indexOf("ucap_view") >= 0
					&& !tableName.equalsIgnoreCase("ucap_view_query")
					&& !tableName.equalsIgnoreCase("ucap_view_fixedquery")){
				// Exact exclusions send ucap_view_query and ucap_view_fixedquery to their own
				// branches; ucap_db_view does not contain the text ucap_view and falls through.
				removeTableName = "ucap_view";
				
				String commonWhere = "(view_unid=view_relsource_unid or view_relsource_unid is null or view_relsource_unid='')";
				// Only rows with view_unid equal to view_punid are versioned, in all three view
				// statements.
				sql1 = new StringBuilder("update ucap_view set view_version=")
						.append(dialect.numToStr(new StringBuilder().append(dialect.strToNum("view_version"))
								.append("+1").toString()))
						.append(" where (view_version is not null and (case when view_version='' then 0 else 1 end)=1)")
						.append(" and view_unid=view_punid and view_unid='").append(unid).append("'").append(" and ")
						.append(commonWhere).toString();
				
				sql2 = new StringBuilder("update ucap_view set view_version='1'")
						.append(" where (view_version is null or view_version='') and view_unid=view_punid and view_unid='").append(unid)
						.append("'").append(" and ").append(commonWhere).toString();
				
				sql3 = new StringBuilder("update ucap_view set view_modified='1' where view_unid=view_punid and view_unid='").append(unid)
						.append("' and (view_unid<>view_relsource_unid and view_relsource_unid is not null)").toString();
				
			}else if(tableName.indexOf("ucap_button") >= 0){
				removeTableName = "ucap_button";
				
				String commonWhere = "(button_unid=button_relsource_unid or button_relsource_unid is null or button_relsource_unid='')";
				sql1 = new StringBuilder("update ucap_button set button_version=")
						.append(dialect.numToStr(new StringBuilder().append(dialect.strToNum("button_version"))
								.append("+1").toString()))
						.append(" where (button_version is not null and (case when button_version='' then 0 else 1 end)=1)")
						.append(" and button_unid='").append(unid).append("'").append(" and ")
						.append(commonWhere).toString();
				
				sql2 = new StringBuilder("update ucap_button set button_version='1'")
						.append(" where (button_version is null or button_version='') and button_unid='").append(unid)
						.append("'").append(" and ").append(commonWhere).toString();
				
				sql3 = new StringBuilder("update ucap_button set button_modified='1' where button_unid='").append(unid)
						.append("' and (button_unid<>button_relsource_unid and button_relsource_unid is not null)").toString();
				
			}else if(tableName.indexOf("ucap_db_view") >= 0){
				// Reached for names containing ucap_db_view; the columns use the dbview_ prefix
				// rather than the table name.
				removeTableName = "ucap_db_view";
				
				String commonWhere = "(dbview_unid=dbview_relsource_unid or dbview_relsource_unid is null or dbview_relsource_unid='')";
				sql1 = new StringBuilder("update ucap_db_view set dbview_version=")
						.append(dialect.numToStr(new StringBuilder().append(dialect.strToNum("dbview_version"))
								.append("+1").toString()))
						.append(" where (dbview_version is not null and (case when dbview_version='' then 0 else 1 end)=1)")
						.append(" and dbview_unid='").append(unid).append("'").append(" and ")
						.append(commonWhere).toString();
				
				sql2 = new StringBuilder("update ucap_db_view set dbview_version='1'")
						.append(" where (dbview_version is null or dbview_version='') and dbview_unid='").append(unid)
						.append("'").append(" and ").append(commonWhere).toString();
				
				sql3 = new StringBuilder("update ucap_db_view set dbview_modified='1' where dbview_unid='").append(unid)
						.append("' and (dbview_unid<>dbview_relsource_unid and dbview_relsource_unid is not null)").toString();
				
			}else if(tableName.indexOf("ucap_form_show") >= 0){
				removeTableName = "ucap_form_show";
				
				String commonWhere = "(sform_unid=sform_relsource_unid or sform_relsource_unid is null or sform_relsource_unid='')";
				sql1 = new StringBuilder("update ucap_form_show set sform_version=")
						.append(dialect.numToStr(new StringBuilder().append(dialect.strToNum("sform_version"))
								.append("+1").toString()))
						.append(" where (sform_version is not null and (case when sform_version='' then 0 else 1 end)=1)")
						.append(" and sform_unid='").append(unid).append("'").append(" and ")
						.append(commonWhere).toString();
				
				sql2 = new StringBuilder("update ucap_form_show set sform_version='1'")
						.append(" where (sform_version is null or sform_version='') and sform_unid='").append(unid)
						.append("'").append(" and ").append(commonWhere).toString();
				
				sql3 = new StringBuilder("update ucap_form_show set sform_modified='1' where sform_unid='").append(unid)
						.append("' and (sform_unid<>sform_relsource_unid and sform_relsource_unid is not null)").toString();
				
			}else if(tableName.indexOf("ucap_compose_form") >= 0){
				removeTableName = "ucap_compose_form";
				// Only ucap_compose_form_tab gets a parent lookup; ucap_compose_form itself uses
				// the given id.
				if(tableName != null && tableName.equalsIgnoreCase("ucap_compose_form_tab")){
					selectSql = new StringBuilder("select tab_cform_unid from ucap_compose_form_tab where tab_unid='")
							.append(unid).append("'").toString();
				}
				
				if(StringUtils.isNotEmpty(selectSql)){
					String[][] rs = null;
					jt.open();
					try {
						rs = jt.queryForArray(selectSql);
						if(rs != null && rs.length > 1){
							unid = StringEscapeUtils.escapeSql(rs[1][0]);
						}else{
							// With no parent row, unid becomes null. StringBuilder then writes the
							// text null into the where clauses, so the updates match only a record
							// whose id is literally null.
							unid = null;
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}finally{
						jt.close();
					}
				}
				
				String commonWhere = "(cform_unid=cform_relsource_unid or cform_relsource_unid is null or cform_relsource_unid='')";
				sql1 = new StringBuilder("update ucap_compose_form set cform_version=")
						.append(dialect.numToStr(new StringBuilder().append(dialect.strToNum("cform_version"))
								.append("+1").toString()))
						.append(" where (cform_version is not null and (case when cform_version='' then 0 else 1 end)=1)")
						.append(" and cform_unid='").append(unid).append("'").append(" and ")
						.append(commonWhere).toString();
				
				sql2 = new StringBuilder("update ucap_compose_form set cform_version='1'")
						.append(" where (cform_version is null or cform_version='') and cform_unid='").append(unid)
						.append("'").append(" and ").append(commonWhere).toString();
				
				sql3 = new StringBuilder("update ucap_compose_form set cform_modified='1' where cform_unid='").append(unid)
						.append("' and (cform_unid<>cform_relsource_unid and cform_relsource_unid is not null)").toString();
				
			}else if(tableName.indexOf("ucap_view_fixedquery") >= 0){
				removeTableName = "ucap_view_fixedquery";
				
				String commonWhere = "(fixedquery_unid=fixedquery_relsource_unid or fixedquery_relsource_unid is null or fixedquery_relsource_unid='')";
				sql1 = new StringBuilder("update ucap_view_fixedquery set fixedquery_version=")
						.append(dialect.numToStr(new StringBuilder().append(dialect.strToNum("fixedquery_version"))
								.append("+1").toString()))
						.append(" where (fixedquery_version is not null and (case when fixedquery_version='' then 0 else 1 end)=1)")
						.append(" and fixedquery_unid='").append(unid).append("'").append(" and ")
						.append(commonWhere).toString();
				
				sql2 = new StringBuilder("update ucap_view_fixedquery set fixedquery_version='1'")
						.append(" where (fixedquery_version is null or fixedquery_version='')")
						.append(" and fixedquery_unid='").append(unid).append("'").append(" and ")
						.append(commonWhere).toString();
				
				// Only sql3 here requires fixedquery_unid to equal fixedquery_punid; sql1 and sql2
				// do not.
				sql3 = new StringBuilder("update ucap_view_fixedquery set fixedquery_modified='1' where fixedquery_unid=fixedquery_punid and fixedquery_unid='").append(unid)
						.append("' and (fixedquery_unid<>fixedquery_relsource_unid and fixedquery_relsource_unid is not null)").toString();
				
			}else if(tableName.indexOf("ucap_view_query") >= 0){
				removeTableName = "ucap_view_query";
				
				String commonWhere = "(query_unid=query_relsource_unid or query_relsource_unid is null or query_relsource_unid='')";
				sql1 = new StringBuilder("update ucap_view_query set query_version=")
						.append(dialect.numToStr(new StringBuilder().append(dialect.strToNum("query_version"))
								.append("+1").toString()))
						.append(" where (query_version is not null and (case when query_version='' then 0 else 1 end)=1)")
						.append(" and query_unid='").append(unid).append("'").append(" and ")
						.append(commonWhere).toString();
				
				sql2 = new StringBuilder("update ucap_view_query set query_version='1'")
						.append(" where (query_version is null or query_version='') and query_unid='").append(unid)
						.append("'").append(" and ").append(commonWhere).toString();
				
				// As with fixed queries, the punid condition is applied only to the modified-flag
				// statement.
				sql3 = new StringBuilder("update ucap_view_query set query_modified='1' where query_unid=query_punid and query_unid='").append(unid)
						.append("' and (query_unid<>query_relsource_unid and query_relsource_unid is not null)").toString();
				
			}else if(tableName.indexOf("ucap_menu_root") >= 0){
				removeTableName = "ucap_menu_root";
				
				String commonWhere = "(mroot_unid=mroot_relsource_unid or mroot_relsource_unid is null or mroot_relsource_unid='')";
				sql1 = new StringBuilder("update ucap_menu_root set mroot_version=")
						.append(dialect.numToStr(new StringBuilder().append(dialect.strToNum("mroot_version"))
								.append("+1").toString()))
						.append(" where (mroot_version is not null and (case when mroot_version='' then 0 else 1 end)=1)")
						.append(" and mroot_unid='").append(unid).append("'").append(" and ")
						.append(commonWhere).toString();
				
				sql2 = new StringBuilder("update ucap_menu_root set mroot_version='1'")
						.append(" where (mroot_version is null or mroot_version='') and mroot_unid='").append(unid)
						.append("'").append(" and ").append(commonWhere).toString();
				
				sql3 = new StringBuilder("update ucap_menu_root set mroot_modified='1' where mroot_unid='").append(unid)
						.append("' and (mroot_unid<>mroot_relsource_unid and mroot_relsource_unid is not null)").toString();
				
			}else if(tableName.indexOf("ucap_menu_leaf") >= 0){
				removeTableName = "ucap_menu_leaf";
				
				String commonWhere = "(leaf_unid=leaf_relsource_unid or leaf_relsource_unid is null or leaf_relsource_unid='')";
				sql1 = new StringBuilder("update ucap_menu_leaf set leaf_version=")
						.append(dialect.numToStr(new StringBuilder().append(dialect.strToNum("leaf_version"))
								.append("+1").toString()))
						.append(" where (leaf_version is not null and (case when leaf_version='' then 0 else 1 end)=1)")
						.append(" and leaf_unid='").append(unid).append("'").append(" and ")
						.append(commonWhere).toString();
				
				sql2 = new StringBuilder("update ucap_menu_leaf set leaf_version='1'")
						.append(" where (leaf_version is null or leaf_version='') and leaf_unid='").append(unid)
						.append("'").append(" and ").append(commonWhere).toString();
				
				sql3 = new StringBuilder("update ucap_menu_leaf set leaf_modified='1' where leaf_unid='").append(unid)
						.append("' and (leaf_unid<>leaf_relsource_unid and leaf_relsource_unid is not null)").toString();
				
			}else if(tableName.equalsIgnoreCase("ucap_module")){
				// An exact match is used because a substring test for ucap_module would also catch
				// ucap_module_leaf.
				removeTableName = "ucap_module";
				
				String commonWhere = "(module_unid=module_relsource_unid or module_relsource_unid is null or module_relsource_unid='')";
				sql1 = new StringBuilder("update ucap_module set module_version=")
						.append(dialect.numToStr(new StringBuilder().append(dialect.strToNum("module_version"))
								.append("+1").toString()))
						.append(" where (module_version is not null and (case when module_version='' then 0 else 1 end)=1)")
						.append(" and module_unid='").append(unid).append("'").append(" and ")
						.append(commonWhere).toString();
				
				sql2 = new StringBuilder("update ucap_module set module_version='1'")
						.append(" where (module_version is null or module_version='') and module_unid='").append(unid)
						.append("'").append(" and ").append(commonWhere).toString();
				
				sql3 = new StringBuilder("update ucap_module set module_modified='1' where module_unid='").append(unid)
						.append("' and (module_unid<>module_relsource_unid and module_relsource_unid is not null)").toString();
				
			}else if(tableName.equalsIgnoreCase("ucap_module_leaf")){
				removeTableName = "ucap_module_leaf";
				
				String commonWhere = "(leaf_unid=leaf_relsource_unid or leaf_relsource_unid is null or leaf_relsource_unid='')";
				// ucap_module_leaf uses the same leaf_ column names as ucap_menu_leaf; they differ
				// only by table.
				sql1 = new StringBuilder("update ucap_module_leaf set leaf_version=")
						.append(dialect.numToStr(new StringBuilder().append(dialect.strToNum("leaf_version"))
								.append("+1").toString()))
						.append(" where (leaf_version is not null and (case when leaf_version='' then 0 else 1 end)=1)")
						.append(" and leaf_unid='").append(unid).append("'").append(" and ")
						.append(commonWhere).toString();
				
				sql2 = new StringBuilder("update ucap_module_leaf set leaf_version='1'")
						.append(" where (leaf_version is null or leaf_version='') and leaf_unid='").append(unid)
						.append("'").append(" and ").append(commonWhere).toString();
				
				sql3 = new StringBuilder("update ucap_module_leaf set leaf_modified='1' where leaf_unid='").append(unid)
						.append("' and (leaf_unid<>leaf_relsource_unid and leaf_relsource_unid is not null)").toString();
				
			}
			
			// Once any table reaches this point, the result is an empty list rather than null,
			// even when no statement is added.
			if(sqls == null){
				sqls = new ArrayList<String>();
			}
			
			// The three statements are always added together, in the fixed order sql1, sql2, sql3.
			if(StringUtils.isNotEmpty(sql1)){
				sqls.add(sql1);
				sqls.add(sql2);
				sqls.add(sql3);
			}
		}
		
		return sqls;
	}

	/**
	 * 判断删除.
	 * @param tableName 当前表名
	 * @param removeTableName 缓存删除表名
	 * @return true:删除 false:不删除
	 */
	private boolean isRemove(String tableName, String removeTableName){
		// Returns false while no table has been processed, since removeTableName is null. After
		// that it returns true for every table except the three named below, when they differ from
		// the last processed one.
		boolean result = false;
		
		if(StringUtils.isEmpty(removeTableName)){
			return result;
		}
		
		result = true;
		// These names are compared exactly and case-insensitively. A repeat of the same one as
		// removeTableName is skipped.
		if((tableName.equalsIgnoreCase("ucap_view_query")
				|| tableName.equalsIgnoreCase("ucap_view_fixedquery")
				|| tableName.equalsIgnoreCase("ucap_form_show"))
				&& !tableName.equalsIgnoreCase(removeTableName)){
			result = false;
		}
		
		return result;
	}
	
	/**
	 * 判断表名是否存在于版本表集合中.
	 * @param formNameEn 表名
	 * @return true:存在  false:不存在
	 */
	private boolean existInArray(String formNameEn){
		boolean result = false;
		
		if(StringUtils.isEmpty(formNameEn)){
			return result;
		}
		
		// The constant is split on each call. A null or empty name returns false before any
		// matching.
		String[] versionTables = VERSION_TABLE.split(",");
		for(int i = 0; i < versionTables.length; i++){
			// The name is lower-cased and tested for containing any version table name, so
			// UCAP_FORM_ITEM matches ucap_form and ucap_user matches none.
			if(formNameEn.toLowerCase().indexOf(versionTables[i]) >= 0){
				return true;
			}
		}
		
		return result;
	}
}
