/*
 * Turns login, operation and authorization log records into message strings. Each record becomes a
 * RowBean marked INSERT that holds a string map of its fields. Each list method wraps its rows
 * with a Head built from one record and a new BizHead, then calls MsgUtils.getMsg with a log table
 * name and returns the message's string form. The plain variants replace app and object values
 * with looked-up names, while the ForUnified variants copy them from the record or the caller.
 */
package com.pelnetro.ucap.webservice.wrapper;

import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.log.AuthorizeLog;
import com.pelnetro.ucap.log.LoginLog;
import com.pelnetro.ucap.log.OperateLog;
import com.pelnetro.ucap.pattern.MsgUtils;
import com.pelnetro.ucap.pattern.bean.BizHead;
import com.pelnetro.ucap.pattern.bean.Head;
import com.pelnetro.ucap.pattern.bean.Msg;
import com.pelnetro.ucap.pattern.bean.RowBean;
import com.pelnetro.ucap.platform.cache.form.Form;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LogWrapper {

	/**
	 * The app field becomes the app_name_en data of the app found by the record's app value, but
	 * belongToAppCn is copied from the record rather than looked up.
	 */
	public static RowBean translateAuthorizeLogToXml(AuthorizeLog ol){
		if(ol==null){
			return null;
		}
		
		RowBean rowBean = new RowBean();
		rowBean.setOperation("INSERT");
		Map<String, String> map = new HashMap<String, String>();
		map.put("belongToApp", GlobalUtils.getApp(null).getData(ol.getBelongToApp(), "app_name_en"));
		map.put("browser", ol.getBrowser());
		map.put("dept", ol.getDept());
		map.put("ip", ol.getIp());
		map.put("authorizeName", ol.getAuthorizeName());
		String authorizeObject = ol.getAuthorizeObject();
		// If the object value identifies a cached form, the form's Chinese name replaces it; when
		// no form is found or the lookup throws, the exception is swallowed and the raw value
		// stays.
		ResourceContext rc = ResourceContext.newInstance();
		try {
			ResourceCache cache = rc.getResourceCache("form");
			Form form = (Form)cache.getResource(authorizeObject);
			if(form != null){
				authorizeObject = form.getNameCn();
			}
		} catch (Exception e) {
			
		}
		
		map.put("authorizeObject", authorizeObject);
		map.put("authorizeResult", ol.getAuthorizeResult());
		map.put("authorizeSubject", ol.getAuthorizeSubject());
		map.put("os", ol.getOs());
		map.put("time", ol.getTime());
		map.put("unid", ol.getUnid());
		map.put("user", ol.getUser());
		// User and department display names are fetched through GlobalUtils for every record, so a
		// list of n records makes n lookups of each.
		map.put("userCn", GlobalUtils.getUser(null).getDisplayName(ol.getUser()));
		map.put("deptCn", (GlobalUtils.getDept(null).getDisplayName(ol.getDept())));
		map.put("belongToAppCn", ol.getBelongToAppCn());
		map.put("userType", ol.getUserType());
		map.put("authorizeContent", ol.getAuthorizeContent());
		rowBean.setMap(map);
		return rowBean;
	}
	
	/**
	 * A null or empty list yields null. The header's app and user come from element 0, so that
	 * element must be non-null, even though later null elements are skipped.
	 */
	public static String  translateAuthorizeLogListToXml(List<AuthorizeLog> olList){
		if(olList==null||olList.size()<1){
			return null;
		}
		Head head = new Head("1.0", "", "", olList.get(0).getBelongToApp(), olList.get(0).getUser(), "YES", "1",
			"RESULTS", null, null);
		BizHead bizHead = new BizHead();
		List<RowBean> list = new ArrayList<RowBean>();
		
		
		for(AuthorizeLog ol:olList){
			if(ol==null){
				continue;
			}
			list.add(LogWrapper.translateAuthorizeLogToXml(ol));
		}
		// All rows go under the table name ucap_log_authority.
		Msg msg = MsgUtils.getMsg(head, list, "ucap_log_authority", bizHead);
		
		return msg.toString();
	}
	
	/**
	 * Builds the same fields as translateAuthorizeLogToXml but copies app and authorization object
	 * unchanged, with no app or form lookup; only the user and department names are looked up.
	 */
	public static RowBean translateAuthorizeLogToXmlForUnified(AuthorizeLog ol){
		if(ol==null){
			return null;
		}
		
		RowBean rowBean = new RowBean();
		rowBean.setOperation("INSERT");
		Map<String, String> map = new HashMap<String, String>();
		map.put("belongToApp", ol.getBelongToApp());
		map.put("browser", ol.getBrowser());
		map.put("dept", ol.getDept());
		map.put("ip", ol.getIp());
		map.put("authorizeName", ol.getAuthorizeName());
		map.put("authorizeObject", ol.getAuthorizeObject());
		map.put("authorizeResult", ol.getAuthorizeResult());
		map.put("authorizeSubject", ol.getAuthorizeSubject());
		map.put("os", ol.getOs());
		map.put("time", ol.getTime());
		map.put("unid", ol.getUnid());
		map.put("user", ol.getUser());
		map.put("userCn", GlobalUtils.getUser(null).getDisplayName(ol.getUser()));
		map.put("deptCn", (GlobalUtils.getDept(null).getDisplayName(ol.getDept())));
		map.put("belongToAppCn", ol.getBelongToAppCn());
		map.put("userType", ol.getUserType());
		map.put("authorizeContent", ol.getAuthorizeContent());
		rowBean.setMap(map);
		return rowBean;
	}
	
	/**
	 * Same header and table as translateAuthorizeLogListToXml, but each row comes from the
	 * ForUnified translation.
	 */
	public static String  translateAuthorizeLogListToXmlForUnified(List<AuthorizeLog> olList){
		if(olList==null||olList.size()<1){
			return null;
		}
		Head head = new Head("1.0", "", "", olList.get(0).getBelongToApp(), olList.get(0).getUser(), "YES", "1",
			"RESULTS", null, null);
		BizHead bizHead = new BizHead();
		List<RowBean> list = new ArrayList<RowBean>();
		
		
		for(AuthorizeLog ol:olList){
			if(ol==null){
				continue;
			}
			list.add(LogWrapper.translateAuthorizeLogToXmlForUnified(ol));
		}
		Msg msg = MsgUtils.getMsg(head, list, "ucap_log_authority", bizHead);
		
		return msg.toString();
	}
	
	/**
	 * Operation row: the app becomes its app_name_en data, belongToAppCn is the app's display
	 * name, and operObject becomes the form's Chinese name when the form lookup succeeds.
	 */
	public static RowBean translateOperateLogToXml(OperateLog ol){
		if(ol == null){
			return null;
		}
		
		RowBean rowBean = new RowBean();
		Map<String, String> map = new HashMap<String, String>();
		map.put("belongToApp", GlobalUtils.getApp(null).getData(ol.getBelongToApp(), "app_name_en"));
		map.put("browser", ol.getBrowser());
		map.put("dept", ol.getDept());
		map.put("ip", ol.getIp());
		map.put("operName", ol.getOperName());
		String operObject = ol.getOperObject();
		ResourceContext rc = ResourceContext.newInstance();
		try {
			ResourceCache cache = rc.getResourceCache("form");
			Form form = (Form)cache.getResource(operObject);
			if(form != null){
				operObject = form.getNameCn();
			}
		} catch (Exception e) {
			
		}
		map.put("operObject", operObject);
		map.put("time", ol.getTime());
		map.put("unid", ol.getUnid());
		map.put("user", ol.getUser());
		map.put("userCn", GlobalUtils.getUser(null).getDisplayName(ol.getUser()));
		map.put("deptCn", (GlobalUtils.getDept(null).getDisplayName(ol.getDept())));
		map.put("belongToAppCn", GlobalUtils.getApp(null).getDisplayName(ol.getBelongToApp()));
		map.put("userType", ol.getUserType());
		map.put("operResult", ol.getOperResult());
		map.put("operContent", ol.getOperContent());
		map.put("operUnid", ol.getOperUnid());
		map.put("os", ol.getOs());
		rowBean.setMap(map);
		rowBean.setOperation("INSERT");
		return rowBean;
	}
	
	/**
	 * belongToAppCn comes from the caller, not the record; translateOperateLogListToXmlForUnified
	 * passes each map key here.
	 */
	public static RowBean translateOperateLogToXmlForUnified(String belongToAppCn, OperateLog ol){
		if(ol == null){
			return null;
		}
		
		RowBean rowBean = new RowBean();
		Map<String, String> map = new HashMap<String, String>();
		map.put("belongToApp", ol.getBelongToApp());
		map.put("browser", ol.getBrowser());
		map.put("dept", ol.getDept());
		map.put("ip", ol.getIp());
		map.put("operName", ol.getOperName());
		map.put("operObject", ol.getOperObject());
		map.put("time", ol.getTime());
		map.put("unid", ol.getUnid());
		map.put("user", ol.getUser());
		map.put("userCn", GlobalUtils.getUser(null).getDisplayName(ol.getUser()));
		map.put("deptCn", (GlobalUtils.getDept(null).getDisplayName(ol.getDept())));
		map.put("belongToAppCn", belongToAppCn);
		map.put("userType", ol.getUserType());
		map.put("operResult", ol.getOperResult());
		map.put("operContent", ol.getOperContent());
		map.put("operUnid", ol.getOperUnid());
		map.put("os", ol.getOs());
		rowBean.setMap(map);
		rowBean.setOperation("INSERT");
		return rowBean;
	}

	public static String translateOperateLogListToXml(List<OperateLog> olList){
		
		if(olList==null||olList.size()<1){
			return null;
		}
		// Unlike the login and authorization lists, the first record's app fills the second Head
		// argument as well as the fourth.
		Head head = new Head("1.0", olList.get(0).getBelongToApp(), "", olList.get(0).getBelongToApp(), olList.get(0).getUser(), "YES", "1",
				"RESULTS", null, null);
		BizHead bizHead = new BizHead();

		List<RowBean> list = new ArrayList<RowBean>();
		for(OperateLog ol:olList){
			if(ol==null){
				continue;
			}
			// Null records are skipped, so the row count can be smaller than the list size, for
			// example 3 rows from a list of 4 holding one null.
			list.add(translateOperateLogToXml(ol));
		}
		Msg msg = MsgUtils.getMsg(head, list, "ucap_log_oper", bizHead);
		
		return msg.toString();
	}
	
	/**
	 * Each map key is the app display name for its row, and each value is the record. A null or
	 * empty map yields null, and rows go under ucap_log_oper.
	 */
	public static String translateOperateLogListToXmlForUnified(Map<String, OperateLog> map){
		
		if(map==null||map.size()==0){
			return null;
		}
		OperateLog ol = null;
		// Only the first entry in the map's iteration order supplies the header's app and user, so
		// which record that is depends on the map type; a null value there throws when the Head is
		// built.
		Iterator it = map.entrySet().iterator();
		if(it.hasNext()){
			Map.Entry<String, OperateLog> entry = (Map.Entry<String, OperateLog>)it.next();
			ol =  entry.getValue();
		}
		Head head = new Head("1.0", ol.getBelongToApp(), "", ol.getBelongToApp(), ol.getUser(), "YES", "1",
				"RESULTS", null, null);
		BizHead bizHead = new BizHead();

		List<RowBean> list = new ArrayList<RowBean>();
		// The map is walked again from the start, so the header's record also produces a row.
		for(Map.Entry<String, OperateLog> entry : map.entrySet()){
			ol = entry.getValue();
			if(ol==null){
				continue;
			}
			list.add(translateOperateLogToXmlForUnified(entry.getKey(), ol));
		}
		Msg msg = MsgUtils.getMsg(head, list, "ucap_log_oper", bizHead);
		
		return msg.toString();
	}
	
	/**
	 * Login row: the app becomes its app_name_en data, belongToAppCn its display name, and the
	 * machine and result fields are copied from the record.
	 */
	public static RowBean translateLoginLogToXml(LoginLog loginLog) {
		if(loginLog==null){
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("belongToApp", GlobalUtils.getApp(null).getData(loginLog.getBelongToApp(), "app_name_en"));
		map.put("browser", loginLog.getBrowser());
		map.put("dept", loginLog.getDept());
		map.put("ip", loginLog.getIp());
		map.put("machine", loginLog.getMachine());
		map.put("os", loginLog.getOs());
		map.put("time", loginLog.getTime());
		map.put("unid", loginLog.getUnid());
		map.put("user", loginLog.getUser());
		map.put("userCn", GlobalUtils.getUser(null).getDisplayName(loginLog.getUser()));
		map.put("deptCn", (GlobalUtils.getDept(null).getDisplayName(loginLog.getDept())));
		map.put("belongToAppCn", GlobalUtils.getApp(null).getDisplayName(loginLog.getBelongToApp()));
		map.put("userType", loginLog.getUserType());
		map.put("result", loginLog.getResult());
		RowBean rowBean = new RowBean();
		rowBean.setMap(map);
		rowBean.setOperation("INSERT");
		return rowBean;
	}
	
	/**
	 * Returns null for a null or empty list; header app and user come from element 0, which must
	 * be non-null, and rows go under ucap_log_login.
	 */
	public static String translateLoginLogListToXml(List<LoginLog> loginLogList) {
		if(loginLogList==null||loginLogList.size()<1){
			return null;
		}
		Head head = new Head("1.0", "", "", loginLogList.get(0).getBelongToApp(), loginLogList.get(0).getUser(), "YES", "1", "RESULTS", null, null);
		BizHead bizHead = new BizHead();
		List<RowBean> list = new ArrayList<RowBean>();
		
		for(LoginLog loginLog:loginLogList){
			if(loginLog==null){
				continue;
			}
			list.add(translateLoginLogToXml(loginLog));
		}
		Msg msg = MsgUtils.getMsg(head, list, "ucap_log_login", bizHead);

		
		return msg.toString();
	}
}
