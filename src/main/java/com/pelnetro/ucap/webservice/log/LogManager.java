/*
 * Handles log query and delete requests that arrive as XML messages and answers each with an XML
 * message. The request is parsed into a Msg, its parameters are read, and the source application
 * in the head is checked with UcapAppUtils. The matching login, operate or authorize log table
 * (logType 0, 1, 2) is then queried or changed through a platform JdbcTemplate. Every database use
 * opens its own connection and closes it in a finally block. Query rows gain display-name columns
 * and are renamed to camel-case keys by getNewMap and getFieldToStr before MsgUtils builds the
 * reply. Errors are reported as flag "1" replies rather than thrown, except where parsing or SQL
 * in getLog fails.
 */
package com.pelnetro.ucap.webservice.log;

import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.page.Dialect;
import com.pelnetro.ucap.page.DialectFactory;
import com.pelnetro.ucap.pattern.MsgUtils;
import com.pelnetro.ucap.pattern.bean.BizHead;
import com.pelnetro.ucap.pattern.bean.Head;
import com.pelnetro.ucap.pattern.bean.Msg;
import com.pelnetro.ucap.pattern.bean.RowBean;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.webservice.util.Constants;
import com.pelnetro.ucap.webservice.util.FormItemInfo;
import com.pelnetro.ucap.webservice.util.UcapAppUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * description: 日志查询，删除管理类
 * </p>
 */
public class LogManager {
	
	/**
	 * 返回信息的统一Xml
	 * @param flag flag标识，0-成功，1-错误
	 * @param result 返回错误的信息
	 * @param head 消息的头
	 * @param bizHead 消息的业务头
	 * @return 根据错误信息拼装的xml消息
	 */
	public static String getResultXml(String flag,String result,Head head,BizHead bizHead)
	{
		// Builds a reply that has no rows, only the status flag and text, with the given heads.
		Msg msg = MsgUtils.getMsg(head,bizHead,flag,result);
		return msg.toString();
	}
	
	/**
	 * 根据请求xml分页查询日志
	 * @param xmlStr 请求xml消息
	 * @param logType 日志类型，0-登录日志，1-操作日志，2-授权日志
	 * @param userType 用户类型
	 * @return 查询结果xml消息
	 */
	public  String getLog(String xmlStr,int logType,String userType) throws Exception 
	{
		// Any logType other than 0, 1 or 2 leaves formUnid null.
		String formUnid = null;
		if(logType == 0)
		{
			formUnid = Constants.LOGIN_FORM_UNID;
		}else if(logType == 1)
		{
			formUnid = Constants.OPER_FORM_UNID;
		}else if(logType == 2)
		{
			formUnid = Constants.AUTHORIZE_FORM_UNID;
		}
		Msg msg = new Msg();
		msg = (Msg) msg.parseToObject(xmlStr);
		Map<String,String> map = MsgUtils.getParamtersMap(msg);
		//获取相关条件数据
		if(map == null)
		{
			// A request without a parameter map yields null rather than an error reply.
			return null;
		}
		String appUnid = msg.getHead().getSrc();
		String condition = map.get("condition");
		String orderBy = map.get("orderBy");
		String curPage = map.get("curPage");
		String pageCount = map.get("pageCount");
		//返回Xml消息组装
		Head reqHead = msg.getHead();
		// The reply head copies version, app and source from the request so the caller can match
		// it.
		Head head = new Head(reqHead.getVer(),reqHead.getApp(),"",reqHead.getSrc(),"","NO","1",
				"RESULTS",null,null);		
		BizHead bizHead = new BizHead();
		bizHead.setAction("SELECT");
		bizHead.setCommand("CONDITIONAL");
		
		if(UcapAppUtils.getApp(appUnid)==null)
		{
			return getResultXml("1","应用系统标识错误！",head,bizHead);
		}
		
		JdbcTemplate jdbc=JDBCTool.getPlatformDBTool();
		jdbc.open();
		int total;
		List<Map<String, String>> resultList;
		try {
		String sql = "select count(*) total  from "+FormItemInfo.getFormNameEn(formUnid)+" ";
		
		if("1".equals(userType))
		{
			// The caller's condition is wrapped in parentheses so an OR inside it cannot bypass
			// the user-type and application filters that follow.
			sql += " where " + (StringUtils.isNotEmpty(condition) ? "(" + condition + ") and " : "") + "log_user_type = '1' " +
			" and log_belong_to_app ='"+UcapAppUtils.getApp(appUnid).getUnid()+"'";
		}else
		{
			// Any userType other than "1", including null, selects the rows whose log_user_type is
			// not '1'.
			sql += " where " + (StringUtils.isNotEmpty(condition) ? "(" + condition + ") and " : "") + "log_user_type != '1' " +
			" and log_belong_to_app ='"+UcapAppUtils.getApp(appUnid).getUnid()+"'";
		}
		
		// The count covers every matching row, not just the requested page, and is later sent as
		// the reply's sum.
		total = jdbc.queryForInt(sql);
		
		//按数据库类型分页
		Dialect dialect = DialectFactory.getDialect(jdbc.getDbType());
		
		// The row query repeats the count query's filters so that the page and the total agree.
		sql = "select * from "+FormItemInfo.getFormNameEn(formUnid)+" ";
		if(StringUtils.isNotEmpty(condition))
		{
			sql +=" where ("+condition+") and ";
		}else
		{
			sql +=" where ";
		}
		if("1".equals(userType))
		{
			sql += " log_user_type = '1' " +
			" and log_belong_to_app ='"+UcapAppUtils.getApp(appUnid).getUnid()+"'";
		}else
		{
			sql += " log_user_type != '1' " +
			" and log_belong_to_app ='"+UcapAppUtils.getApp(appUnid).getUnid()+"'";
		}
		if(StringUtils.isNotEmpty(orderBy))
		{
			sql += " order by "+orderBy;
		}
		// Rows are numbered from 1 and the bounds are inclusive; for example curPage 3 and
		// pageCount 20 give rows 41 to 60. A missing or non-numeric value throws
		// NumberFormatException, and the finally block still closes the connection.
		sql = dialect.getLimitString(sql,(Integer.parseInt(curPage)-1)*Integer.parseInt(pageCount)+1,Integer.parseInt(curPage)*Integer.parseInt(pageCount));
		resultList=jdbc.queryForList(sql);
		} finally {
		jdbc.close();
		}
		
		List<RowBean> rowBeanList=new ArrayList<RowBean>();
		if(resultList != null)
		{
			RowBean rowBean=null;
			for (Map<String, String> tem : resultList) {
				rowBean=new RowBean();
				//中文处理
				if(tem.containsKey("log_dept") && StringUtils.isNotEmpty(tem.get("log_dept")))
				{
					// Display names are added under extra *_cn keys, and the stored identifiers
					// are kept.
					tem.put("log_dept_cn", GlobalUtils.getDept(null).getDisplayName(tem.get("log_dept")));
				}
				if(tem.containsKey("log_user") && StringUtils.isNotEmpty(tem.get("log_user")))
				{
					tem.put("log_user_cn", GlobalUtils.getUser(null).getDisplayName(tem.get("log_user")));
				}
				if(tem.containsKey("log_belong_to_app") && StringUtils.isNotEmpty(tem.get("log_belong_to_app")))
				{
					tem.put("log_belong_to_app_cn", GlobalUtils.getApp(null).getData(tem.get("log_belong_to_app"),"app_name"));
				}
				//获取表单中文名
				if(tem.containsKey("log_authorize_object") && StringUtils.isNotEmpty(tem.get("log_authorize_object")))
				{
					String authorizeObject = tem.get("log_authorize_object");
					ResourceContext rc = ResourceContext.newInstance();
					try {
						ResourceCache cache = rc.getResourceCache("form");
						// The stored value is looked up as a form id; if no form is found or the
						// lookup throws, the raw value is kept.
						Form form = (Form) cache.getResource(authorizeObject);
						if(form != null)
						{
							authorizeObject = form.getNameCn();
						}
					} catch (Exception e) {
						
					}
					// Unlike the dept and user names, the form name replaces the original value
					// under the same key.
					tem.put("log_authorize_object", authorizeObject);
				}
				if(tem.containsKey("log_oper_object") && StringUtils.isNotEmpty(tem.get("log_oper_object")))
				{
					String operObject = tem.get("log_oper_object");
					ResourceContext rc = ResourceContext.newInstance();
					try {
						ResourceCache cache = rc.getResourceCache("form");
						Form form = (Form) cache.getResource(operObject);
						if(form != null)
						{
							operObject = form.getNameCn();
						}
					} catch (Exception e) {
						
					}
					tem.put("log_oper_object", operObject);
				}
				// Renames every column, e.g. log_dept_cn becomes deptCn.
				rowBean.setMap(getNewMap(tem,"log_",appUnid));
				rowBean.setOperation("SELECT");
				rowBeanList.add(rowBean);
			}
		}
		//组装返回xml
		bizHead.setSum(String.valueOf(total));
		bizHead.setEnd("NO");
		if(resultList==null)
        {
        	bizHead.setPersent(String.valueOf(0));
        }else
        {
        	// persent holds the number of rows on this page, while sum holds the full total.
        	bizHead.setPersent(String.valueOf(resultList.size()));
        }
		msg = MsgUtils.getMsg(head,rowBeanList,"log_table",bizHead);
		return msg.toString();
	}
	
	/**
	 * 将map按规则转换map字段
	 * @param map 原map
	 * @param startStr 开始字段
	 * @return 结果Map
	 */
	private  Map<String,String> getNewMap(Map<String,String> map,String startStr,String appUnid)
	{
		Map<String,String> result = new HashMap<String,String>();
		if(map == null)
		{
			// The result map is built before this check but is discarded when the input is null.
			return null;
		}
		Set<Map.Entry<String, String>> set = map.entrySet();
        for (Map.Entry<String, String> entry : set) {  
        	if("log_belong_to_app".equalsIgnoreCase(entry.getKey()))
        	{
        		// The stored application unid is replaced by the request's source id, so the reply
        		// names the app the way the caller did.
        		result.put(getFieldToStr("log_",entry.getKey()), appUnid);
        	}else
        	{
        		result.put(getFieldToStr("log_",entry.getKey()), entry.getValue());
        	}
        }
        return result;
	}
	
	/**
	 * 根据规则把字段转成属性名
	 * @param fieldPrefix 字段前缀
	 * @param str 字段
	 * @return result 属性名
	 */
	private  String getFieldToStr(String fieldPrefix, String str) {
		// Returns null for an empty prefix or field name.
		if ((StringUtils.isEmpty(fieldPrefix)) || (StringUtils.isEmpty(str))) {
			return null;
		}
		if (str.startsWith(fieldPrefix)) {
			// The prefix match is case-sensitive: "LOG_USER" keeps its prefix and becomes
			// "LOGUser".
			str = str.substring(fieldPrefix.length());
		}
		String result = "";
		String[] strs = str.split("_");
		int length = strs.length;
		for (int i = 0; i < length; i++) {
			String tem = strs[i];
			// The first multi-letter part keeps its case and later ones are capitalized; "user_cn"
			// gives "userCn", and empty parts from "__" are skipped.
			if (StringUtils.isNotEmpty(tem) && tem.length() > 1) {
				if (StringUtils.isEmpty(result)) {
					result = tem;
				} else {
					result = result + tem.substring(0, 1).toUpperCase() + tem.substring(1).toLowerCase();
				}
			} else if (StringUtils.isNotEmpty(tem) && tem.length() == 1) {
				// One-letter parts are always uppercased, even first, so "a_b" gives "AB".
				result = result + tem.toUpperCase();
			}
		}
		return result;
	}

	/**
	 * 按unid删除或按条件删除日志
	 * @return 删除结果xml消息
	 */
	public  String deleteLog(String xmlStr,int logType) 
	{
		if(StringUtils.isEmpty(xmlStr))
		{
			return null;
		}
		Msg msg = new Msg();
		msg = (Msg) msg.parseToObject(xmlStr);
		Map<String,String> map = MsgUtils.getParamtersMap(msg);
		// unids is a comma-separated list, used only when deleteType is "1".
		String unidList = map.get("unids");
		String search = map.get("condition");
		//1-根据unid删除日志，2-搜索条件
		String deleteType = map.get("deleteType");
		String deleteFromTableName = null;
		//返回消息负载
		Head reqHead = msg.getHead();
		Head head = new Head(reqHead.getVer(),reqHead.getApp(),"",reqHead.getSrc(),"","NO","1",
				"RESULTS",null,null);		
		BizHead bizHead = new BizHead();
		bizHead.setAction("DELETE");
		bizHead.setCommand("REPLY");
		String appUnid = msg.getHead().getSrc();
		// An unknown source application is rejected before any table is touched.
		if(UcapAppUtils.getApp(appUnid)==null)
		{
			return this.getResultXml("1", "应用系统标识错误！", head, bizHead);
		}
				switch(logType){
				case 0:
					deleteFromTableName = "ucap_login_log";
					break;
				case 1:
					deleteFromTableName = "UCAP_OPERATE_LOG";
					break;
				case 2:
					deleteFromTableName = "ucap_authorize_log";
					break;
				default:	
					break;	
					}
				
				if("1".equals(deleteType))
				{
					if(StringUtils.isEmpty(unidList))
					{
						return this.getResultXml("1", "删除标识不能为空", head, bizHead);
					}
					// Blanks around commas are not trimmed, so "a, b" deletes ids "a" and " b".
					String[] recordUnids = unidList.split(",");
					List<String> listSql=new ArrayList<String>();
					for(int i=0;i<recordUnids.length;i++){
						// 单引号转义，防止拼接sql注入
						listSql.add("delete from "+deleteFromTableName+" where log_unid=" +
								"'"+recordUnids[i].replace("'", "''")+"'");

					}
					JdbcTemplate jdbc=JDBCTool.getPlatformDBTool();
					jdbc.open();
					try {
						// Autocommit is turned off so the whole batch commits together or is
						// rolled back on SQLException.
						jdbc.setAutoCommit(false);
						jdbc.batchUpdate(listSql);
						jdbc.commit();
					} catch (SQLException e) {
						jdbc.rollback();
						return getResultXml("1","删除失败",head,bizHead);
					}finally{
						jdbc.close();
					}
				}else if("2".equals(deleteType))
				{
					// The condition delete builds its own reply and opens its own connection.
					return this.deleteLogByCondition(search, deleteFromTableName, head, bizHead);
				}else
				{
					return this.getResultXml("1", "删除类型错误", head, bizHead);
				}
				// Reached only after the unid batch has committed.
				return getResultXml("0","删除成功",head,bizHead);
			}

	/**
	 * 按条件删除日志
	 * @param condition 条件
	 * @param deleteFromTableName 表
	 * @param head 消息头
	 * @param bizHead 业务头
	 * @return 删除结果
	 */
	public  String deleteLogByCondition(String condition,String deleteFromTableName,Head head,BizHead bizHead)
	{
		// An empty condition is rejected without opening a connection.
		if(StringUtils.isEmpty(condition))
		{
			return getResultXml("1","条件不能为空",head,bizHead);
		}
		// The condition is appended to the SQL text unchanged.
		String deleteSql = "delete from "+deleteFromTableName+" where "+condition;
		JdbcTemplate jdbc = JDBCTool.getPlatformDBTool();
		jdbc.open();
		try {
			jdbc.execute(deleteSql);
		} catch (SQLException e) {
			// On SQLException the rollback runs before the finally block closes the connection.
			jdbc.rollback();
			return getResultXml("1","删除失败,条件有错！",head,bizHead);
		}finally{
			jdbc.close();
		}
		return this.getResultXml("0", "操作成功", head, bizHead);
	}

}
