/*
 * Action that reads and updates the IM server database connection stored in Integration.properties
 * under WEB-INF/classes as db_username, db_password and dbconnectionUrl. An update request takes
 * ip, port, user and password as JSON, builds a MySQL JDBC URL from ip and port, and writes each
 * key only if its value changed. A getConfig request splits the stored URL back into ip and port
 * and returns them with the user and an empty password.
 */
package com.pelnetro.ucap.im.ims.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.PropertyBase;
import com.pelnetro.ucap.util.UcapRequest;

import java.io.File;

import net.sf.json.JSONObject;

/**
 * 此类配置IM的服务器地址，用户名及密码。
 * 此类是{@link IUcapAction}的实现类
 * <p>
 * 此类主要对IM的一些信息进行维护。
 * 
 *
 */
public class ConfigImServerAction implements IUcapAction {
	/**
	 * 此方法维护IM地址，用户名，密码。
	 * 
	 * @param request {@link UcapRequest}
	 *        参数对象
	 * @return 如果成功则返回{@code true}；否则返回{@code false}。<br>
	 *         如果是{@code getConfig}操作，则返回{@code JSONObject}对象。
	 * @throws ActionException
	 *         执行{@code execute}方法时的异常。
	 */
	public Object execute(UcapRequest request) throws ActionException {
		String type = request.getParameter("type");
		if ("configImServer".equalsIgnoreCase(type)) {
			String fileName = "Integration.properties";
			// 获取项目的路径
			EnvironmentUtil eu = EnvironmentUtil.getInstance();
			String propertyFilePath = eu.getWebInfPath() + File.separator
					+ "classes" + File.separator + fileName;
			PropertyBase pb = PropertyBase.getInstance(propertyFilePath);
			String act = request.getParameter("act");
			if ("update".equalsIgnoreCase(act)) {
				String strJson = request.getParameter("jsonData");
				JSONObject jsonObject = JSONObject.fromObject(strJson);
				String ip = jsonObject.getString("ip");
				String port = jsonObject.getString("port");
				String user = jsonObject.getString("user");
				String password = jsonObject.getString("password");
				String url = "jdbc:mysql://" + ip + ":" + port
						+ "/imserver?characterEncoding=GBK";

				// The flags start true so that an unchanged key counts as success; true is
				// returned only if every update that ran succeeded.
				boolean flagUser = true;
				boolean flagPassword = true;
				boolean flagUrl = true;
				// The user name and the URL are compared ignoring case, so a change only in letter
				// case is not written.
				if (!user.equalsIgnoreCase(pb.getValue("db_username"))) {
					flagUser = pb.update("db_username", user);
				}
				// getConfig does not send the password, so an empty one keeps the stored value.
				if (password.length() > 0 && !password.equals(pb.getValue("db_password"))) {
					flagPassword = pb.update("db_password", password);
				}
				if (!url.equalsIgnoreCase(pb.getValue("dbconnectionUrl"))) {
					flagUrl = pb.update("dbconnectionUrl", url);
				}
				if (flagUser && flagPassword && flagUrl) {
					return true;
				} else {
					return false;
				}
			}
			if ("getConfig".equalsIgnoreCase(act)) {
				String dbUser = pb.getValue("db_username");
				String url = pb.getValue("dbconnectionUrl");
				int indexStart = url.indexOf("//");
				int indexEnd = url.indexOf("/", indexStart + 2);
				String ipAndPort = url.substring(indexStart + 2, indexEnd);
				String ip = ipAndPort.substring(0, ipAndPort.indexOf(":"));
				String port = ipAndPort.substring(ipAndPort.indexOf(":") + 1);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ip", ip);
				jsonObject.put("port", port);
				jsonObject.put("user", dbUser);
				jsonObject.put("password", "");
				return jsonObject;
			}
		}
		return false;
	}
}
