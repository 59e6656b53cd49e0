/*
 * Handles delegated to-do operations by "act". "getUserMessage" returns UserManager data for the
 * request's userUnid. Every other act first reads a JSON body into local strings, with missing
 * keys becoming "". It then wraps the request in a UcapWorkFlow, creates an OutProxyManager, and
 * adds or recalls delegations, deletes or edits out-of-office records, or lists a user's to-dos.
 * The to-do list is built as JSON by hand. Each row gets a form title style, found through the
 * flow config, the compose form's main form, a query on that form's table, and substitution of
 * {F$field} placeholders. An empty or unknown act gives null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.composeform.ComposeForm;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.platform.cache.form.Item;
import com.pelnetro.ucap.platform.cache.user.OutProxyManager;
import com.pelnetro.ucap.platform.cache.user.UserManager;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.workflow.UcapWorkFlow;
import com.pelnetro.ucap.workflow.bean.flow.Flow;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Title: 委托代办operate
 * Description: 委托代办操作逻辑
 */
public class PeedingUserAction implements IUcapAction {
	
	private static final Log log = LogFactory.getLog(PeedingUserAction.class);
	public Object execute(UcapRequest request) throws ActionException {
		String act = request.getParameter("act");
		
		if (StringUtils.isEmpty(act)) {
			return null;
		}

		String proxy_unid = "";
		String toDoUnid = "";
		// A userUnid request parameter wins; the body's "userUnid" is only read when the parameter
		// is empty.
		String userUnid = request.getParameter("userUnid");
		String ProxyUserUnid = "";
		String ProxyUserUnid_Cn_ = "";
		String proxy_end_time = "";
		String proxy_begin_time = "";
		String proxy_evection_note = "";
		String isAll = "";
		boolean isflag = false;
		// 查询用户回显
		if ("getUserMessage".equalsIgnoreCase(act)) {

			UserManager user = new UserManager();
			return user.getUserMessage(userUnid);
		} else {
			// With an empty body every field below stays "", and userUnid keeps the parameter
			// value.
			String str = JsonUtil.readStringFromRequest(request);

			if (StringUtils.isNotEmpty(str)) {
				JSONObject Jkey = JSONObject.fromObject(str);
				if (Jkey.containsKey("isAll")) {
					isAll = Jkey.getString("isAll");
				} else {

					isAll = "";
				}
				if (Jkey.containsKey("proxy_unid")) {
					proxy_unid = Jkey.getString("proxy_unid");
				} else {

					proxy_unid = "";
				}
				
				if (Jkey.containsKey("res")) {
					toDoUnid = Jkey.getString("res");
				} else {

					toDoUnid = "";
				}
				if (StringUtils.isEmpty(userUnid)) {
					if (Jkey.containsKey("userUnid")) {
						userUnid = Jkey.getString("userUnid");
					} else {

						userUnid = "";
					}
				}
				if (Jkey.containsKey("proxyUnid")) {
					ProxyUserUnid = Jkey.getString("proxyUnid");
				} else {

					ProxyUserUnid = "";
				}
				if (Jkey.containsKey("proxyUnid_Cn_")) {
					ProxyUserUnid_Cn_ = Jkey.getString("proxyUnid_Cn_");
				} else {

					ProxyUserUnid_Cn_ = "";
				}
				if (Jkey.containsKey("endTime")) {
					proxy_end_time = Jkey.getString("endTime");
				} else {

					proxy_end_time = "";
				}
				if (Jkey.containsKey("startTime")) {
					proxy_begin_time = Jkey.getString("startTime");
				} else {

					proxy_begin_time = "";
				}
				if (Jkey.containsKey("message")) {
					proxy_evection_note = Jkey.getString("message");
				} else {

					proxy_evection_note = "";
				}
			}

		}
		
		
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		Session session = request.getSession();
		// The session and request are bound to each other before the request is passed to
		// UcapWorkFlow under the map key "request".
		session.setRequest(request);
		request.setSession(session);
		map.put("request", request);
		UcapWorkFlow ucWorkFlow = new UcapWorkFlow(map);
		OutProxyManager outProxy = new OutProxyManager();
		/**
		 *发起工作流代办 
		 */
		if ("addPendingUser".equalsIgnoreCase(act)) {
			boolean flag = true;
			// A missing isAll returns false before anything is changed. "1" delegates all to-dos;
			// any other value delegates only those listed in "res".
			if(StringUtils.isEmpty(isAll)){
				return false;
			}
			if ("1".equals(isAll)) {
				isflag = true;

			} else {
				isflag = false;
			}// 1就是全部代办 0就是选中代办
			
			// The delegation runs first, and the out-of-office update runs even if it returned
			// false. The reply is true only when both succeed, and false if the update throws.
			flag = ucWorkFlow.addPendingUser(isflag, toDoUnid, ProxyUserUnid, userUnid,
					ProxyUserUnid_Cn_);
			
			try {
				// 更新外出表
				boolean outflag = outProxy.updateOutProxy(proxy_unid, userUnid, ProxyUserUnid,
						proxy_begin_time, proxy_end_time, proxy_evection_note);
				if (flag && outflag) {
					return true;
				}
			} catch (Exception e) {
				log.error("更新外出表出错,proxy_unid:" + proxy_unid, e);
				return false;
			}
			return false;
		}
		
		/**
		 * 收回权利
		 */
		 else if ("recoverPower".equalsIgnoreCase(act)) {

			// Same isAll rule as for adding: "1" recalls all delegated to-dos, any other value
			// only the listed ones.
			if(StringUtils.isEmpty(isAll)){
				return false;
			}
			if ("1".equals(isAll)) {
				isflag = true;

			} else {
				isflag = false;
			}// 1就是全部代办 0就是选中代办
			
			 boolean flag = ucWorkFlow.getCallBackPeedingUserSqlList(isflag, toDoUnid,
					userUnid);
			
			 if (flag) {
				 return true;
			 }
			return false;
		}else if("getTodoList".equalsIgnoreCase(act)){
			//获取此人的ToDo列表
			
			String[][] result = ucWorkFlow.getAllTodoList(userUnid);
			// A null or header-only result, where row 0 holds the column names, gives an empty
			// array "[]".
			if(result==null||result.length==1){
				return "[]";
			}
			String resultJson = "[";
			for(int i=1;i<result.length;i++){
				resultJson += "{";
				// Each data row becomes an object keyed by the row-0 names with escaped values.
				// For example, header {a,b} and row {1,2} give {"a":"1","b":"2", ...}.
				for(int j=0;j<result[i].length;j++){
					
					if(j==0){
						resultJson += "\"" + JsonUtil.escapeJson(result[0][j]) + "\":\"" + JsonUtil.escapeJson(result[i][j]) + "\"";	
					}else{
						resultJson +=","+ "\"" + JsonUtil.escapeJson(result[0][j]) + "\":\"" + JsonUtil.escapeJson(result[i][j]) + "\"";
					}
				}
				// A form_title_style key is appended after the columns, and is "" when it cannot
				// be resolved.
				String formTitleStyleValue = getFormTitleStyleByResult(i, result, ucWorkFlow);
				resultJson += "," +"\"form_title_style\":\"" + JsonUtil.escapeJson(formTitleStyleValue) + "\"";
				
				resultJson += "}";
				
				// A comma separates objects and is skipped after the last row.
				if(i+1!=result.length){
					resultJson += ",";
				}
			}
			resultJson += "]";
			return resultJson;
			
		}
		/**
		 * 删除外出
		 */
		else if ("delOutProxy".equalsIgnoreCase(act)) {
			// Both calls always run. isflag is still false in this branch, so the recall covers
			// only the listed to-dos. The reply is true only when both return true.
			boolean flag = outProxy.delOutProxy(proxy_unid, userUnid);
			boolean reflag = ucWorkFlow.getCallBackPeedingUserSqlList(isflag, toDoUnid,
					userUnid);
			if (flag && reflag) {
				return true;
			}
			return false;
		}
		/**
		 * 修改代办信息
		 */
		else if ("mdyProxyMessage".equalsIgnoreCase(act)) {
			// Only the out-of-office record is updated here; delegations are left as they are.
			return outProxy.updateOutProxy(proxy_unid, userUnid, ProxyUserUnid,
					proxy_begin_time, proxy_end_time, proxy_evection_note);
		}
		
		
		return null;
	}
	
	/**
	 * 
	 * @param row 记录行号
	 * @param result 此人的ToDo列表
	 * @param ucWorkFlow 表单工作流实例
	 * @return 查询关联的权证列表sql对应的formTitleStyle
	 */
	private String getFormTitleStyleByResult(int row, String[][] result, UcapWorkFlow ucWorkFlow) {
		String formTitleStyleValue = "";
		String todoDocUnid = "";
		String instanceUnid = "";
		try {
			// The instance and document ids are located by column name, case-insensitively; a
			// missing column leaves its value "".
			for (int col = 0; col < result[row].length; col++) {
				String resultItemName = result[0][col];
				
				if(resultItemName.equalsIgnoreCase("todo_flow_instance_id")){
					instanceUnid = result[row][col];
				} else if(resultItemName.equalsIgnoreCase("todo_doc_id")){
					todoDocUnid = result[row][col];
				}
			}
			// The flow's form id is used as the compose form unid. Any exception along the way is
			// logged, and the style is "".
			Flow flow = ucWorkFlow.getFlowConfigApi(todoDocUnid, instanceUnid);
			String cformUnid = flow.getFormid();
			formTitleStyleValue = getFormTitleStyleValue(cformUnid, todoDocUnid);
		} catch(Exception e){
			e.printStackTrace();
			log.error(e);
		}		
		
		return formTitleStyleValue;
	}
	
	/**
	 * 
	 * @param cformUnid 主表单unid
	 * @param todoDocUnid 主表单实例unid
	 * @return 查询动态获取的formTitleStyle的值
	 */
	private String getFormTitleStyleValue(String cformUnid, String todoDocUnid) {
		String formTitleStyleValue = ""; 
		try {
			ResourceContext rc = ResourceContext.newInstance();
	    	ResourceCache cache = rc.getResourceCache("composeform");
	    	// The compose form gives the main form id, which is then looked up in the "form"
	    	// cache.
	    	ComposeForm cForm = (ComposeForm)cache.getResource(cformUnid);
	    	String mainFormUnid = cForm.getMainFormId();
	    	cache = rc.getResourceCache("form");
	    	Form form = (Form)cache.getResource(mainFormUnid);
	    	if(form!=null){
		    	String tableNameEn = form.getNameEn();
		    	String formTitleStyle = form.getTitleStyle();
		    	String belongToApp = form.getBelongToApp();
		    	Item item = form.getPrimaryItem();
		    	String priItemNameEn = (item == null) ? "" : item.getNameEn(); 
		    	// Only a form with a primary item with a non-empty name is queried; otherwise the
		    	// style stays "".
		    	if(StringUtils.isNotEmpty(priItemNameEn)){
		    		// The query selects the document's row from the form's table, matching the
		    		// primary item column against the document unid, in the form's own app
		    		// database.
		    		String sql = "select * from "+tableNameEn + " where "+priItemNameEn + " = '" + todoDocUnid + "'";
		    		String[][] rs = doQueryByApp(belongToApp,sql);
		    		formTitleStyleValue = getMatchFormTitleStyle(formTitleStyle,mainFormUnid,rs);
		    	}
	    	}
		} catch(Exception e){
			e.printStackTrace();
			log.error(e);
		}		
		
		return formTitleStyleValue;
	}
	
	/**
	 * 
	 * @param formTitleStyle 主表单标题风格
	 * @param formUnid 主表单unid
	 * @param result 主表单实例的查询结果
	 * @return 查询对应的权证风格的值
	 */
	private String getMatchFormTitleStyle(String formTitleStyle,
			String formUnid, String[][] result) {

		StringBuffer sb = new StringBuffer("");
		// This matches tokens such as {F$title}, where the name is made of word characters.
		Pattern repPattern = Pattern.compile("[{]F\\$(\\w)*}");
		Matcher repMatcher = repPattern.matcher(formTitleStyle);

		while (repMatcher.find()) {
			String matchStr = repMatcher.group();
			// Stripping "{F$" and "}" leaves the field name, so "{F$title}" gives "title".
			String formItemNameEn = matchStr.replaceAll("[{]F\\$", "")
					.replaceAll("}", "");
			String formItemValue = "";
			boolean isFlag = false;
			// Values are only taken when the query returned exactly one data row. The field name
			// is matched against column names case-insensitively.
			if (result != null && 2 == result.length) {
				for (int k = 0; k < result[0].length; k++) {
					String rsItemName = result[0][k];
					if (StringUtils.equalsIgnoreCase(formItemNameEn, rsItemName)) {
						formItemValue = result[1][k];
						isFlag = true;
						break;
					}
				}
			}
			// A token with no matching column gets no replacement and is copied unchanged by the
			// next append. For example, "No.{F$code}" with code 12 gives "No.12", but with no code
			// column it stays "No.{F$code}".
			if (isFlag) {
				// 字段值按字面替换，避免其中的$或\被当作分组引用
				repMatcher.appendReplacement(sb, Matcher.quoteReplacement(formItemValue));
			}
		}

		// This copies the text after the last replaced token, or the whole style when none was
		// replaced.
		repMatcher.appendTail(sb);
		return sb.toString();
	}
	
	private String[][] doQueryByApp(String belongToApp,String sql) {
		String[][] result = null;
		// The app's database tool is opened and then closed in finally. On an SQL error the
		// statement is logged, and result stays null.
		JdbcTemplate appJt = JDBCTool.getAppDBTool(belongToApp);
		try {
			appJt.open();
			result = appJt.queryForArray(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(
					"出错语句:" + sql + "\r\n信息:" + e);
			return result;
		} finally {
			appJt.close();
		}

		return result;
	}

}
