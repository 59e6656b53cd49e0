/*
 * Builds and runs a CREATE VIEW statement for a view defined in the dbview resource cache. execute
 * reads a JSON body with a unid, calls createDbview and prints a result object. createDbview gets
 * the session's application JdbcTemplate, asks getCreateDbviewSql for the statement and runs it as
 * DDL only if it is non-empty. getCreateDbviewSql collects form ids and formId.itemId pairs from
 * the view items, then calls tranTableSql before tranItemSql, because tranTableSql fills the
 * id-to-English-name map that tranItemSql reads.
 */
package com.pelnetro.ucap.web.dbview;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.interactionimpl.ABaseInteraction;
import com.pelnetro.ucap.interactionimpl.IInteractionParam;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.platform.cache.dbview.DbView;
import com.pelnetro.ucap.platform.cache.dbview.DbViewItem;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.ProxoolFacade;

/**
 * 类名:生成数据库视图工具类
 */
public class DbviewUtil extends ABaseInteraction {
	
	
	
	/**
	 * 创建数据库视图
	 * 
	 * @param viewUnid
	 * @param session
	 * @return
	 */
	public static boolean  createDbview(String  viewUnid,Session  session ) {
		// result stays false when the built SQL is empty or when any exception is thrown.
		boolean result = false;
		JdbcTemplate jdbcTemplate = JDBCTool.getAppDBTool(session);
		jdbcTemplate.open();
		try {
			String dbType = jdbcTemplate.getDbType();
			String  sql = getCreateDbviewSql(viewUnid, dbType);
			if(StringUtils.isNotEmpty(sql)){
				jdbcTemplate.executeDDL(sql);
				result=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			jdbcTemplate.close();
		}
		return result;
	}
	
	
 	/**
	 * 创建数据库视图生成sql
	 * 
	 * @param viewUnid,dbType
	 * @return
	 */
	public static String getCreateDbviewSql(String viewUnid, String dbType) {
		ResourceContext rc = ResourceContext.newInstance();
	    ResourceCache cache = null;
	    
	    StringBuffer sql = new StringBuffer();
	    StringBuffer  itemSql= new StringBuffer() ;
	    StringBuffer   tableSql= new StringBuffer() ;
	    
	    Map<String, String> nameMap = new HashMap<String, String>();
	    
	    try {
	    	cache = rc.getResourceCache("dbview");
	    	DbView dbView = (DbView) cache.getResource(viewUnid);
	    	
			// The dialect chosen by the connection's database type supplies the opening create
			// keyword(s).
			Dialect  dialect = DialectFactory.getDialect(dbType);
			sql.append(dialect.createViewString());
			sql.append(" VIEW " + dbView.getNameEn());
			
			List<DbViewItem> dbViewItems =  dbView.getDbViewItems();
			// The column list holds each non-empty English name followed by a comma, and the last
			// comma is then removed; for example, items named a and b give " ( a,b ) ".
			if(dbViewItems != null && !dbViewItems.isEmpty()){
				sql.append(" ( ");
				for(DbViewItem  dbViewItem  :dbViewItems){
					
					if(StringUtils.isNotEmpty(dbViewItem.getNameEn())){
						sql.append(dbViewItem.getNameEn()).append(",");
					}
					// indexOf on the growing string keeps each form id once; because it is a
					// substring test, an id found inside an earlier entry also counts as present.
					if(tableSql.indexOf(dbViewItem.getFormId()) == -1){
						tableSql.append(dbViewItem.getFormId()).append(",");
					}
					
					if(StringUtils.isNotEmpty(dbViewItem.getItemId())){
						// Each selected column is recorded as formId.itemId and later translated
						// to table.column.
						itemSql.append(dbViewItem.getFormId()+"."+dbViewItem.getItemId()).append(",");
					}
					
				}
				sql.deleteCharAt(sql.toString().length()-1);
				sql.append(" ) ");
			}
			
			// With no forms or no item ids there is no usable SELECT, so an empty string tells
			// createDbview to skip execution.
			if(tableSql.length()<1||itemSql.length()<1){
				return "";
			}
			
			sql.append(" AS SELECT distinct ");
			
			// 先解析表名，同时填充表/字段的id到英文名的映射
			tableSql = tranTableSql(nameMap, tableSql.toString());
			
			StringBuffer itemNames = tranItemSql(nameMap, itemSql.toString());
			// An empty translation, caused by an unknown form or an unmapped id, also yields an
			// empty string.
			if(tableSql.length()<1||itemNames.length()<1){
				return "";
			}
			sql.append(itemNames);
			
			sql.append(" FROM ");
			sql.append(tableSql);
			if(StringUtils.isNotBlank(dbView.getCondition())){
				// WHERE is added only when the condition does not already contain "where" in any
				// case; for example, the condition "a=1" gives " WHERE  a=1".
				if(dbView.getCondition().toLowerCase().indexOf("where") == -1){
					sql.append(" WHERE ");
				}
				sql.append(" ".concat(dbView.getCondition()));
			}
			
		} catch (ResourceException e) {
			e.printStackTrace();
		}
		
		
	    return sql.toString();
	}


	/**
	 * @param nameMap
	 * @param itemSql
	 * @return
	 */
	private static StringBuffer tranItemSql(Map<String, String> nameMap, String itemSql) {
		StringBuffer sql = new StringBuffer();
		if(StringUtils.isEmpty(itemSql)){
			return sql;
		}
		if(itemSql.endsWith(",")){
			itemSql=itemSql.substring(0,itemSql.length()-1);
		}
		
		// Each entry is split on the dot into a form id and an item id, and both are looked up in
		// nameMap; a single missing name discards the whole list. For example, "F1.I1,F1.I2" with
		// F1→T, I1→C1 and I2→C2 gives "T.C1,T.C2".
		String[] itemArr = itemSql.split(",");
		for(String  formItemId : itemArr){
			String[] idArr = formItemId.split("\\.");
			// i advances by 2 so that each step reads one form-id/item-id pair.
			for (int i = 0; i < idArr.length; i=i+2) {
				if(nameMap.get(idArr[i]) == null || nameMap.get(idArr[i+1]) == null){
					return new StringBuffer();
				}
				sql.append(nameMap.get(idArr[i])+"."+nameMap.get(idArr[i+1])+",");
				
			}
		}
		return sql.deleteCharAt(sql.toString().length()-1);
	}


	/**
	 * @param nameMap
	 * @param tableSql
	 */
	private static StringBuffer tranTableSql(Map<String, String> nameMap, String tableSql) {
		StringBuffer sql = new StringBuffer();
		// The trailing comma is dropped; then each form is fetched from the form cache, its
		// English name becomes a FROM entry, and nameMap maps the form id and every item unid to
		// their English names.
		if(tableSql.endsWith(",")){
			tableSql=tableSql.substring(0,tableSql.length()-1);
		}
		
		String[]  formArr = tableSql.split(",");
		ResourceContext rc = ResourceContext.newInstance();
        ResourceCache cache;
		try {
			cache = rc.getResourceCache("form");
			for(String formId : formArr){
				if (!StringUtils.isEmpty(formId)) {
					Form form = (Form) cache.getResource(formId);
					sql.append(form.getNameEn()+",") ;
					List<Item> itemList = form.getItems();
					nameMap.put(formId, form.getNameEn());
					for(Item item : itemList){
						nameMap.put(item.getUnid(), item.getNameEn());
					}
				}
			}
		} catch (Exception e) {
			// Any failure while loading forms returns an empty buffer, which makes
			// getCreateDbviewSql return an empty string.
			e.printStackTrace();
			return new StringBuffer();
		} 
		if(sql.length()>=1){
			sql=sql.deleteCharAt(sql.toString().length()-1);
		}
		return sql;
	}
	
	/**
	 * Standalone entry point that only registers a Proxool connection pool under the alias and
	 * driver settings built into url.
	 */
	public static void main(String[] args) {
		Properties info = new Properties();
		info.setProperty("proxool.maximum-connection-count", "10");
		info.setProperty("proxool.house-keeping-test-sql","select CURRENT_DATE");
		info.setProperty("user", "ucap");
		info.setProperty("password", "<password>");

		String alias = "proxool";
		String driverClass = "oracle.jdbc.driver.OracleDriver";
		String driverUrl = "jdbc:oracle:thin:@192.168.10.5:1521:orcl";

		final String url = "proxool." + alias + ":" + driverClass + ":" + driverUrl;

		try {
			ProxoolFacade.registerConnectionPool(url, info);
		} catch (ProxoolException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object execute() {
		// 获取参数
		IInteractionParam iInteractionParam = super.getInteractionParam();
		// A missing parameter, an empty body or an empty unid each returns null without writing a
		// response.
		if (iInteractionParam == null) {
			return null;
		}
		Session session = iInteractionParam.getSession();
		// The HTTP response arrives as the parameter's other object.
		HttpServletResponse response =(HttpServletResponse) iInteractionParam.getOtherParam();
		String json = JsonUtil.readStringFromRequest(super.getRequest());
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		JSONObject jObject = JSONObject.fromObject(json);
		String viewUnid = jObject.getString("unid");

		if (StringUtils.isEmpty(viewUnid)) {
			return null;
		}
		String msg = "";
		boolean  res =  createDbview(viewUnid, session);
		// The result flag reports createDbview's outcome, while the message text is fixed.
		msg = "{result:" + res + ",msg:'生成数据库视图成功'}";
		JsonUtil.printJSONObject(response, JSONObject.fromObject(msg));
		return null;
	}
	
	
	
}
