/*
 * Serves every request that carries a "type" parameter. It first checks for a "session" attribute
 * in the HTTP session, then resolves the type to a class name, trying extension verb files in
 * WEB-INF before verbs.properties. That class is instantiated by reflection, and its result is
 * written to the response as JSON. Classes from extension files, or the CommonAction entry of the
 * standard file, run as IAction with the response; others run as IUcapAction with only the
 * converted UcapRequest. Failures are written as an ExceptionResponse: "01" for a missing session
 * and "02" for lookup, instantiation or handler errors.
 */
package com.pelnetro.ucap.action.base;

import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.FileBrowser;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.PropertyBase;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.util.UcapRequestWebManager;
import com.opensymphony.xwork2.ActionSupport;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;

/**
 * @description:负责所有Action的基类，主要职责就是根据传递来的type参数，进行相应的解析，最后定位到相应的具体的处理类，执行相应的动作
 * 然后最后返回给客户端相应的执行结果的JSON
 */
public class BaseAction extends ActionSupport implements   ServletRequestAware,ServletResponseAware  {
	/**
	 * 初始化日志对象
	 */
	private static final Log LOG = LogFactory.getLog(BaseAction.class);

	private static final long serialVersionUID = 1L;
	/**
	 * 请求对象
	 */
	private HttpServletRequest request;
	/**
	 * 请求对象的响应对象
	 */
	private HttpServletResponse response;
	 
	/**
	 * 标准属性文件的名字
	 */
	public static final String PROPERTY_FILE_NAME = "verbs.properties";
	
	/**
	 * File-name pattern passed to FileBrowser.getFileNames to list verb files in WEB-INF. The loop
	 * below skips verbs.properties by name, because that file is read last as the fallback.
	 */
	public static final String VERB_PROPERTY_PATTER = "verbs.*?.properties";



 
	/**
	 * @description: 执行的逻辑说明：<br>
	 * 1.首先判断Session是否已经超时<br>
	 * 2.如果Session没有超时，就获取type参数值，并初始化EnvironmentUtil工具类<br>
	 * 3.先查找目录中以verbs开始的扩展属性文件，遍历并逐个实例化，根据type参数，读取相应的类名<br>
	 * 4.若找到的类是空的话，就从标准属性文件verbs.properties中通过type的值找到相应的处理类<br>
	 * 5.通过反射技术，将相应的实现类实例化<br>
	 * 6.通过UcapRequestWebManager将请求转换成UcapRequest<br>
	 * 7.调用execute（）方法<br>
	 * 8.将处理的结果放入JSON中，将此JSON响应给客户端<br>
	 * 9.捕获异常信息，做相应的处理<br>
	 */
	@Override
	public String execute() {
		// obj holds the handler result. er stays null unless an error must be written, and it
		// alone decides the final printJSONBean call.
		Object obj = null;
		ExceptionResponse er = null;
		/***********************************************************************
		 * 从应用服务器中读取相应的会话对象，如果不为空，则执行相应的操作
		 * 如果为空，则返回session过期的信息返回到前台
		 **********************************************************************/
		if (request.getSession().getAttribute("session") != null) {
			String type = request.getParameter("type");
			// A missing or blank type skips all processing: no JSON and no error are written, and
			// null is returned.
			if (type != null && !type.trim().equals("")) {
				/******************************************************************
				 * 初始化相应的统一路径对象，主要获取相应的属性文件路径和类路径
				 *******************************************************************/
				EnvironmentUtil eu = EnvironmentUtil.getInstance();
				String propertyFilePath = "";
				PropertyBase pb = null;
				String actionCls = "";
				// Extension files are tried in the order the browser returns them, and the first
				// non-empty value for type wins. A key that appears in several extension files is
				// therefore resolved by that order.
				List<String> fileNames = FileBrowser.getFileNames(eu.getWebInfPath(), VERB_PROPERTY_PATTER);
				if(fileNames != null && fileNames.size() > 0){
					//循环遍历文件，当现有的不符合要求，就循环获取
					for(int i = 0; i < fileNames.size(); i++){
						//如果等于标准文件，就不处理
						if(fileNames.get(i).equalsIgnoreCase(PROPERTY_FILE_NAME)){
							continue;
						}
						//否则，就实例化文件，并实例化PropertyBase类
						propertyFilePath = eu.getWebInfPath()
												+ File.separator
												+ fileNames.get(i);
						pb = PropertyBase.getInstance(propertyFilePath);
						actionCls=pb.getValue(type);
						//如果读取到，就退出
						if(StringUtils.isNotEmpty(actionCls)){
							break;
						}
						
					}
				}
				// 0 selects the IUcapAction path, which gets only the request. 1 selects the
				// IAction path, which also receives the HttpServletResponse.
				int actionType = 0;
				/*********************************************************************
				 *  先检查扩展属性文件中是否存在，如果不存在就去检查默认的标准属性文件
				 ***********************************************************************/
				if(StringUtils.isEmpty(actionCls)){
				
					/**************************************************
					 * 找到实现的类路径，放在属性文件中
					 **************************************************/
					propertyFilePath = eu.getWebInfPath()
								+ File.separator
								+ PROPERTY_FILE_NAME;
					/*****************************************************
					 * 初始化相应的属性对象,推荐在此执行构建对象
					 *****************************************************/
					pb = PropertyBase.getInstance(propertyFilePath);
					actionCls = pb.getValue(type);
					// Only the exact CommonAction class name, compared case-insensitively, moves a
					// standard-file entry onto the IAction path. For example, type=x mapped to
					// com.pelnetro.ucap.action.CommonAction gives actionType 1.
					if(actionCls.equalsIgnoreCase("com.pelnetro.ucap.action.CommonAction")){
						actionType = 1;
					}
					
				}else{
					// Every class named in an extension file is cast to IAction below.
					actionType = 1;
				}
				/*******************************************************************
				 * 如果为空，报错，无法反射找到实例,并记录相应日志
				 ********************************************************************/
				if (StringUtils.isEmpty(actionCls)) {
					// Returning here writes nothing to the response body.
					LOG.error("\u65e0\u6cd5\u6839\u636etype=" + type + "\u800c\u83b7\u53d6\u5230\u76f8\u5e94\u7684\u5b9e\u73b0\u7c7b\uff01");
					return null;
				}
				
				try{
					/***************************************************
					* 将HttpServletRequest转换成相应的UcapRequest
					*****************************************************/
					UcapRequest ucapRequest = UcapRequestWebManager.requestToUcap(request);
					/*******************************************************
					 * 放入会话， 
					 *******************************************************/
					ucapRequest.setSession(request.getSession().getAttribute("session"));
					if(actionType == 0){
						// LoginWriteOff never loads its mapped class. It removes the session
						// attribute, invalidates the HTTP session and prints the string "login" as
						// the result.
						if(type.equalsIgnoreCase("LoginWriteOff")){
							HttpSession  session= request.getSession();
							session.removeAttribute("session");
							session.invalidate();
							obj = "login";
						}else{
							/******************************************************************
							 * 创建相应的实现类
							 ******************************************************************/
							IUcapAction action = (IUcapAction)Class.forName(actionCls).newInstance();
							obj = action.execute(ucapRequest);
						}
					/*******************************************************************************
					 * 构建CommonAction的映射类
					 ********************************************************************************/
					}else{
						IAction action = (IAction)Class.forName(actionCls).newInstance();
						obj = action.execute(ucapRequest,response);
					}
					/*********************************************************************
					 * 将JSON打印到客户端
					 **********************************************************************/
					JsonUtil.printJSONString(response,StringUtil.convertObjectToString(obj));
				}catch(InstantiationException e){
					// All four caught failure kinds produce the same "02" response with the
					// exception message. Exceptions of other types are not handled by these
					// blocks.
					LOG.error(e);
					er = new ExceptionResponse();
					er.setExceptionType("02");
					er.setExceptionMsg(e.getMessage());
				}catch(IllegalAccessException e){
					LOG.error(e);
					er = new ExceptionResponse();
					er.setExceptionType("02");
					er.setExceptionMsg(e.getMessage());
				}catch(ClassNotFoundException e){
					LOG.error("\u65e0\u6cd5\u627e\u5230\u5230\u5b9e\u73b0\u7c7b\uff1a" + actionCls, e);
					er = new ExceptionResponse();
					er.setExceptionType("02");
					er.setExceptionMsg(e.getMessage());
				}catch (ActionException e) {
					LOG.error(e);
					er = new ExceptionResponse();
					er.setExceptionType("02");
					er.setExceptionMsg(e.getMessage());
				}

			}

		}else{
			// A missing platform session gets type "01", which separates it from the "02" failures
			// above.
			er = new ExceptionResponse();
			er.setExceptionType("01");
			er.setExceptionMsg("\u4f1a\u8bdd\u5bf9\u8c61\u4e3a\u7a7a\uff0c\u53ef\u80fd\u4e3a\u4f1a\u8bdd\u5df2\u7ecf\u8fc7\u671f\uff01");
		}
		/**************************************************************************
		 * 如果没有异常信息直接返回到客户端，
		 * 若是有直接传递过去
		 ***************************************************************************/
		if(er != null){
			// Error JSON is written only when er was set.
			JsonUtil.printJSONBean(response,er);
		}
		// Returns null because the response has already been written directly.
		return null;
		
	}

	/**
	 * Struts injects the request here before execute runs; execute reads the session, parameters
	 * and UcapRequest from it.
	 */
	public void setServletRequest(HttpServletRequest request) {
		this.request=request;
		
	}

	public void setServletResponse(HttpServletResponse response) {
		this.response=response;
		
	}
	
}
