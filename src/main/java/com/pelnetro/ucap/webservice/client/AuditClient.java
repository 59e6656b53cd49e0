/*
 * Sends login, operate and authorize logs to remote web services as XML, and fetches an
 * application's audit configuration from another service. Each single-record save wraps its log in
 * a one-element list (or a one-entry map for the unified operate log) and calls the matching
 * collection overload. That overload looks up the service address in LogServiceWrapper and
 * serializes the logs with LogWrapper. It then hands both to invokeLogService. Remote failures are
 * printed and reported as false, or as null for the configuration; nothing is thrown to callers
 * and the class keeps no state.
 */
package com.pelnetro.ucap.webservice.client;

import com.pelnetro.ucap.log.AuthorizeLog;
import com.pelnetro.ucap.log.LoginLog;
import com.pelnetro.ucap.log.OperateLog;
import com.pelnetro.ucap.log.auditconfig.AuditConfig;
import com.pelnetro.ucap.log.auditconfig.Operation;
import com.pelnetro.ucap.pattern.MsgUtils;
import com.pelnetro.ucap.pattern.bean.Msg;
import com.pelnetro.ucap.pattern.bean.RowBean;
import com.pelnetro.ucap.util.webservices.InvokServcieUtils;
import com.pelnetro.ucap.util.webservices.WebServiceResult;
import com.pelnetro.ucap.util.webservices.XmlUtils;
import com.pelnetro.ucap.webservice.wrapper.LogServiceWrapper;
import com.pelnetro.ucap.webservice.wrapper.LogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * description:审计客户端远程调用接口
 * </p>
 */
public class AuditClient {

	/**
	 * 获得审计配置信息
	 * @param appUnid 应用系统id
	 * @return 审计配置类
	 */
	public AuditConfig getAuditConfig(String appUnid){
		// Stays null when the call returns nothing, the reply does not parse into a Msg, or any
		// exception is thrown.
		AuditConfig auditConfig = null;
		String webServiceUrl = LogServiceWrapper.getAuditConfigService();
		//获得方法名、服务地址
		String method = InvokServcieUtils.getMethodName(webServiceUrl);
		// The method name is taken from the full configured address first, because the variable is
		// then overwritten with the bare service URL.
		webServiceUrl = InvokServcieUtils.getServiceUrl(webServiceUrl);  
		try { 
			Object obj[]= {appUnid};
			Object wsResult[] = InvokServcieUtils.invokServices(webServiceUrl, obj, new Class[]{String.class}, method);
			WebServiceResult wsr = null;
			if ((wsResult != null) && wsResult.length > 0 && (wsResult[0] != null)) {
				Msg msg = new Msg();
				msg = (Msg) msg.parseToObject(String.valueOf(wsResult[0]));
				if(msg != null)
				{
					List<RowBean> list= MsgUtils.getRowsOfTable(msg);
					// Created once the Msg parses, so a reply with no rows yields a non-null
					// config whose operation list was never set.
					auditConfig = new AuditConfig();
					Map<String,String> map = null;
					if(list != null && !list.isEmpty())
					{
						List<Operation> operationList = new ArrayList<Operation>();
						RowBean rowBean = null;
						for(int i=0;i<list.size();i++)
						{
							rowBean = list.get(i);
							// Null rows are skipped, so the operation list can be shorter than the
							// row list.
							if(rowBean != null)
							{
								map = rowBean.getMap();
								Operation operation = new Operation();
								operation.setName(map.get("name"));
								operation.setId(map.get("id"));
								// Boolean.valueOf gives true only for "true" in any letter case; a
								// missing or other value, e.g. "1", becomes false.
								operation.setAudit(Boolean.valueOf(map.get("isAudit")));
								operationList.add(operation);
							}
						}
						auditConfig.setOperationList(operationList);
						return auditConfig;
					}
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return auditConfig;
	}
	/**
	 * 远程保存登录日志信息
	 * @param userType 用户类型
	 * @param loginLog 登录日志
	 * @return true-成功，false-失败
	 */
	public static boolean saveLoginLogByWebservice(String userType,LoginLog loginLog){
		boolean result = false;
		// A null log returns false without contacting the service.
		if(loginLog == null){
			return result;
		}
		List<LoginLog> loginLogList = new ArrayList<LoginLog>();
		loginLogList.add(loginLog);
		result = saveLoginLogByWebservice(userType,loginLogList);
		return result;
	}
	
	/**
	 * 远程保存登录日志信息
	 * @param  userType 用户类型
	 * @param loginLogList 登录日志列表
	 * @return true-成功，false-失败
	 */
	public static boolean saveLoginLogByWebservice(String userType,List<LoginLog> loginLogList){
		boolean result = false;
		 //获得web服务地址
        String webServiceUrl = LogServiceWrapper.getLoginLogWebService(userType);         
        //获得xml
        String xml = LogWrapper.translateLoginLogListToXml(loginLogList);       
        // The login service address depends on userType, so different user types can go to
        // different endpoints.
        result = invokeLogService(webServiceUrl,xml);
		return result;
	}
	
	/**
	 * 远程保存操作日志信息
	 * @param  userType 用户类型
	 * @param operateLog 操作日志
	 * @return true-成功，false-失败
	 */
	public static boolean saveOperateLogByWebservice(String userType, OperateLog operateLog){
		boolean result = false;
		if(operateLog == null){
			return result;
		}
		List<OperateLog> operateLogList = new ArrayList<OperateLog>();
		operateLogList.add(operateLog);
		result = saveOperateLogByWebservice(userType, operateLogList);
		return result;
	}
	
	/**
	 * 统一的saveOperateLogByWebservice方法
	 * @param  userType 用户类型
	 * @param  bolongToAppCn 应用系统中文名称
	 * @param operateLog 操作日志
	 * @return true-成功，false-失败
	 */
	public static boolean saveOperateLogByWebserviceForUnified(String userType, String bolongToAppCn, OperateLog operateLog){
		boolean result = false;
		if(operateLog == null){
			return result;
		}
		Map<String,OperateLog> operateLogList = new HashMap<String,OperateLog>();
		// The app's Chinese name is the map key, so the unified XML can tag the log with its
		// owning application.
		operateLogList.put(bolongToAppCn,operateLog);
		result = saveOperateLogByWebserviceForUnified(userType, operateLogList);
		return result;
	}
	
	/**
	 * 远程以xml的方式保存操作日志信息
	 * @param  userType 用户类型
	 * @param operateLogList 操作日志列表
	 * @return true-成功，false-失败
	 */
	public static boolean saveOperateLogByWebservice(String userType, List<OperateLog> operateLogList){
		boolean result = false;
		 //获得web服务地址
        String webServiceUrl = LogServiceWrapper.getOperateLogWebService(userType);        
        //获得xml
        String xml = LogWrapper.translateOperateLogListToXml(operateLogList);        
        result = invokeLogService(webServiceUrl,xml);
		return result;
	}
	
	/**
	 * 统一的saveOperateLogByWebservice方法
	 * @param  userType 用户类型
	 * @param operateLogList 操作日志列表
	 * @return true-成功，false-失败
	 */
	public static boolean saveOperateLogByWebserviceForUnified(String userType, Map<String,OperateLog> operateLogList){
		boolean result = false;
		 //获得web服务地址
        String webServiceUrl = LogServiceWrapper.getOperateLogWebService(userType);         
        //获得xml
        String xml = LogWrapper.translateOperateLogListToXmlForUnified(operateLogList);        
        // Uses the same operate-log endpoint as the list overload; only the XML layout differs.
        result = invokeLogService(webServiceUrl,xml);
		return result;
	}
	
	/**
	 * 远程以xml的方式保存授权日志信息
	 * @param authorizeLog 授权日志
	 * @return true-成功，false-失败
	 */
	public static boolean saveAuthorizeLogByWebservice(AuthorizeLog authorizeLog){
		boolean result = false;
		if(authorizeLog == null){
			return result;
		}
		List<AuthorizeLog> authorizeLogList = new ArrayList<AuthorizeLog>();
		authorizeLogList.add(authorizeLog);
		result = saveAuthorizeLogByWebservice(authorizeLogList);
		return result;
	}
	/**
	 * 保存授权日志信息的统一方法
	 * @param authorizeLog 授权日志
	 * @return true-成功，false-失败
	 */
	public static boolean saveAuthorizeLogByWebserviceForUnified(AuthorizeLog authorizeLog){
		boolean result = false;
		if(authorizeLog == null){
			return result;
		}
		List<AuthorizeLog> authorizeLogList = new ArrayList<AuthorizeLog>();
		authorizeLogList.add(authorizeLog);
		result = saveAuthorizeLogByWebserviceForUnified(authorizeLogList);
		return result;
	}
	
	/**
	 * 远程以xml的方式保存授权日志信息
	 * @param authorizeLogList 授权日志列表
	 * @return true-成功，false-失败
	 */
	public static boolean saveAuthorizeLogByWebservice(List<AuthorizeLog> authorizeLogList){
		boolean result = false;
		 //获得web服务地址
        String webServiceUrl = LogServiceWrapper.getAuthorizeLogWebService();         
        //获得xml
        String xml = LogWrapper.translateAuthorizeLogListToXml(authorizeLogList);       
        result = invokeLogService(webServiceUrl,xml);
		return result;
	}
	/**
	 * 保存授权日志信息的统一方法
	 * @param authorizeLogList 授权日志列表
	 * @return true-成功，false-失败
	 */
	public static boolean saveAuthorizeLogByWebserviceForUnified(List<AuthorizeLog> authorizeLogList){
		boolean result = false;
		 //获得web服务地址
        String webServiceUrl = LogServiceWrapper.getAuthorizeLogWebService();         
        //获得xml
        String xml = LogWrapper.translateAuthorizeLogListToXmlForUnified(authorizeLogList);       
        result = invokeLogService(webServiceUrl,xml);
		return result;
	}
	
	/**
	 * 调用日志webservice
	 * @param webServiceUrl webservice服务地址
	 * @param xml 调用场景xml
	 * @return boolean result 操作结果
	 */
	public static boolean invokeLogService(String webServiceUrl,String xml){
		boolean result = false;
		//获得方法名、服务地址
		String method = InvokServcieUtils.getMethodName(webServiceUrl);
		webServiceUrl = InvokServcieUtils.getServiceUrl(webServiceUrl);  
		try { 
			Object obj[]= {xml};
			// The XML is sent as the service method's single String argument.
			Object wsResult[] = InvokServcieUtils.invokServices(webServiceUrl, obj, new Class[]{String.class}, method);
			WebServiceResult wsr = null;
			// A null or empty result array skips the check and leaves the result false.
			if ((wsResult != null) && wsResult.length > 0) {
				if(wsResult[0] != null){
					wsr = XmlUtils.parseWebServiceReturn(wsResult[0].toString());
				}
				// Success needs a parsed reply whose message type is exactly "0"; a null first
				// element leaves wsr null and gives false.
				if(wsr != null && "0".equals(wsr.getMessageType())){
					result = true;
				}else{
					result = false;
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
