/*
 * Works out the directory that holds an application's published form HTML files, and reads a named
 * file from that directory as UTF-8 text. getFormHtmlContent builds its path through
 * getFormHtmlRootPath and reports a missing or unreadable file as a JSON-like error string instead
 * of throwing.
 */
package com.pelnetro.ucap.web.form;

import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.session.IGlobalResource;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang.StringUtils;

public class FormHtmlUtil {

	private static String HTML = "html";

	/**
	 * 获得写FormHtml文件的相对路径 主要是将 一些自定义的变量，或者应用等变量设置在其中 目前有： App_UNID
	 * App表单自定义Html路径属性名称 默认是app_form_html_path,如果没有 则使用HTML/App_UNID
	 * 路径信息中并不之间定义单个的HTML文件，路径到HTML下的应用目录即可
	 * 
	 * @param request
	 * @param appUnid
	 * @param fieldName
	 * @param systemPath
	 * @return
	 */
	public static String getFormHtmlRootPath(UcapRequest request, String appUnid,String fieldName,String systemPath) {
		//支持两种方式发布表单HTML页面
		//一种是表单所属应用的attr文件中配置的绝对路径
		//一种存放在默认Tomcat根目录下Html文件夹
		
		if(StringUtils.isNotEmpty(systemPath)){
			// A non-empty systemPath bypasses application settings entirely, for example "demo"
			// gives <appPath>html/demo/.
			return EnvironmentUtil.getInstance().getAppPath() + HTML + File.separator
			+ systemPath + File.separator;
		}
		
		// 那么将使用应用attr ID标识做出相对路径 此路径应该相对于tomcat相对目录
		if (StringUtils.isEmpty(appUnid)) { // 先判断session中的app unid 属性
			// Without an explicit app unid, the session's current application is used.
			Session session = request.getSession();
			if (session != null) {
				if (session.getApp() != null) {
					appUnid = session.getApp().getUnid();
				}
			}
		}

		String appFormHtmlPath = null;
		IGlobalResource globalApp = GlobalUtils.getApp(request);
		if (globalApp != null) {
			if(StringUtils.isEmpty(fieldName)){
				// The application attribute read for the path defaults to app_form_html_path.
				fieldName = "app_form_html_path";
			}
				
			appFormHtmlPath = globalApp.getData(appUnid, fieldName);
		}

		// Only an absolute configured path is used as is. A relative one without a separator goes
		// under html, so "forms" gives <appPath>html/forms. One with a separator goes directly
		// under the app path, so "web/forms" gives <appPath>/web/forms. No configured path gives
		// <appPath>html/<appUnid>.
		boolean isRootPath = false;
		if (StringUtils.isNotEmpty(appFormHtmlPath)) {
			File file = new File(appFormHtmlPath);
			if (file.isAbsolute()) {
				isRootPath = true;
			}
		}

		String formHtmlRootPath = appFormHtmlPath;
		if (!isRootPath) {
			formHtmlRootPath = EnvironmentUtil.getInstance().getAppPath(); //获取路径
			if (StringUtils.isEmpty(appFormHtmlPath)) {
				formHtmlRootPath = formHtmlRootPath + HTML + File.separator
						+ appUnid;
			} else {
				if (appFormHtmlPath.indexOf(File.separator) < 0) {
					formHtmlRootPath = formHtmlRootPath + HTML
							+ File.separator + appFormHtmlPath;
				} else {
					formHtmlRootPath = formHtmlRootPath + File.separator
							+ appFormHtmlPath;
				}
			}
		}
		// The trailing separator lets callers append a bare file name.
		formHtmlRootPath = formHtmlRootPath + File.separator;

		return formHtmlRootPath;

	}
	
	/**
	 * Static synchronized, so only one file read runs at a time across all callers.
	 */
	public static synchronized String getFormHtmlContent(String appUnid,UcapRequest request,String fileName,String systemPath){
		String result = "";
		String rootPath = getFormHtmlRootPath(request, appUnid,null,systemPath);
		String filePath = rootPath + fileName;
		File file = new File(filePath);
		if(!file.exists()){
			return "{error:true,msg:'系统提示：未找到表单HTML文件【"+filePath+"】'}";
		}
		 try {
			FileInputStream fis = new FileInputStream(file);
			StringBuffer content = new StringBuffer();
	        DataInputStream in = new DataInputStream(fis);
	        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
	        String line = null;
	        while((line = reader.readLine()) != null) {
	            // readLine drops line terminators, so every line ends with "\n" in the result,
	            // including the last one.
	            content.append(line+"\n");
	        }
	        reader.close();
	        in.close();
	        fis.close();
	        result = content.toString();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	result = "{error:true,msg:'系统提示：读取表单HTML文件【"+filePath+"】失败'}";
	    }
	    return result;
	}
}
