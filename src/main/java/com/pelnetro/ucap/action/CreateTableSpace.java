/*
 * Reads table-space creation parameters from the request's JSON body and passes them to a
 * database-specific creator chosen by type name. It then turns the creator's integer status into a
 * JSON reply with result and msg fields. execute gathers the fields, builds the implementation
 * class name from dataBaseType and calls createTableSpace. responseText maps the returned status
 * code to the reply text.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.tablespace.ITableSpace;
import com.pelnetro.ucap.tablespace.TableSpaceFactory;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 创建表空间
 */
public class CreateTableSpace implements IUcapAction{
	
    private static final Log LOG = LogFactory.getLog(CreateTableSpace.class);

	/**
	 * 根据请求中的参数创建表空间，返回创建结果。
	 * @param request	请求对象
	 */
	public Object execute(UcapRequest request) {
		JSONObject json = JsonUtil.readJsonFromRequest(request);
		// These defaults stand for failure. If the JSON is missing, dbType is empty or the creator
		// throws, errorNum stays 0 and the reply reports failure.
		Boolean result = false;
		String msg = "表空间创建失败！";
		int errorNum = 0;
		if(json!=null){
			String serverAddress = json.getString("serverAddress");// 服务器地址
			String createUserName = json.getString("createUserName");// 数据库连接用户名
            String createPassWord = json.getString("createPassWord");// 密码
			String tablespaceName = json.getString("tablespaceName");// 表空间名称
			String savePath = json.getString("savePath");// 存放地址
			String dataSize = json.getString("dataSize");// 标准文件大小
			String dataMaxSize = json.getString("dataMaxSize");// 最大文件大小
			String dataFileGrowth = json.getString("dataFileGrowth");// 增长大小
			String logSize = json.getString("logSize");// 日志文件大小
			String logMaxSize = json.getString("logMaxSize");// 日志最大文件大小
			String logFileGrowth = json.getString("logFileGrowth");// 日志文件增长大小
			String userName = json.getString("userName");//目标用户
			String passWord = json.getString("userPassWord");//密码
			String dbType = json.getString("dataBaseType");// 数据库类型
            if (!"".equals(dbType)) {
            	// The implementation is found by class name. A dataBaseType of "X" yields
            	// com.pelnetro.ucap.tablespace.XCreateSpace, so the value must match the class
            	// name prefix exactly, including case.
            	ITableSpace ts = TableSpaceFactory.getTableSpace("com.pelnetro.ucap.tablespace."+dbType+"CreateSpace");
            	try {
					errorNum = ts.createTableSpace(serverAddress, createUserName, createPassWord, tablespaceName, savePath, dataSize, dataMaxSize, dataFileGrowth, logSize, logMaxSize, logFileGrowth, userName, passWord);
				} catch (Exception e) {
					// The exception is only logged. errorNum keeps 0, so the caller receives the
					// failure message.
					LOG.error(e);
				}
            }
        }
		JSONObject objJson = responseText(errorNum, result, msg);
		return StringUtil.convertObjectToString(objJson);
	}
	
    /**
     * Status codes are 1 for success, 2 for an existing table space, 3 for an existing user and 0
     * for failure. Any other value keeps the passed-in result and msg, which execute sets to the
     * failure defaults.
     */
    private JSONObject responseText(int errorNum, boolean result, String msg) {
        if (errorNum == 0) {
            result = false;
            msg = "表空间创建失败！";
        } else if (errorNum == 1) {
            result = true;
            msg = "表空间创建成功！";
        } else if (errorNum == 2) {
            result = false;
            msg = "创建的表空间已存在！";
        }else if(errorNum==3){
        	result = false;
            msg = "创建的用户已存在!";
        }
        // The reply is assembled by concatenation as JSON text, with both result and msg inside
        // single quotes, and then parsed by JSONObject.fromObject.
        return JSONObject.fromObject("{result:'"+result+"',msg:'"+msg+"'}");
    }
}
