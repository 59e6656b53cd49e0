/*
 * Handles configuration-admin requests, choosing a manager call from the "action" parameter and
 * returning its result, which is JSON data or a boolean flag. For getFileInfo, delete and
 * saveForm, the config file is found by "actionName", given a full WEB-INF path, and sent to the
 * XML manager or the properties manager according to its type. The other actions skip that file
 * and work on proxool, log, flow, cache and login settings. Save-style actions read their JSON
 * payload from the request body.
 */
package com.pelnetro.ucap.config.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.config.bean.ConfigFileBean;
import com.pelnetro.ucap.config.manager.ConfigManager;
import com.pelnetro.ucap.config.manager.ConfigPerprotiesManager;
import com.pelnetro.ucap.config.manager.LoginConfigManager;
import com.pelnetro.ucap.setup.bean.ConfigFilePath;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;

public class FileConfigAction implements IUcapAction {

	@Override
	public Object execute(UcapRequest request) throws ActionException {
		String action = request.getParameter("action");
		ConfigManager configManager = new ConfigManager();
		// With no "action" the method returns null at once, before any file lookup.
		if (action == null) {
			return null;
		}
		Object rtn = null;
		String actionName = request.getParameter("actionName");
		// 通过actionName找到相应的配置文件,并补全为WEB-INF下的完整路径
		ConfigFileBean configFileBean = configManager
				.getConfigFileBeanByActionName(actionName);
		// The bean's own path is replaced by plain concatenation, with no separator added: a
		// stored "conf/a.xml" becomes the WEB-INF path followed directly by "conf/a.xml".
		if (configFileBean != null) {
			configFileBean.setFilePath(EnvironmentUtil.getInstance()
					.getWebInfPath()
					+ configFileBean.getFilePath());
		}
		ConfigPerprotiesManager configPerprotiesManager=new ConfigPerprotiesManager();
		// Action names match case-insensitively; a name that matches no branch leaves rtn null.
		if (action.equalsIgnoreCase("getFileInfo")) {
			if (configFileBean != null) {
				// The type must equal "xml" or "perproties" exactly as written, ignoring case; any
				// other type, or no bean, leaves rtn null.
				if ("xml".equalsIgnoreCase(configFileBean.getType())) {
					rtn = configManager.StringXmlJson(configFileBean);
				} else if("perproties".equalsIgnoreCase(configFileBean.getType())){
					rtn = configPerprotiesManager.getJsonFromPerprotiesFile(configFileBean);
				}
			}
		} else if (action.equalsIgnoreCase("delete")) {
			// The "keys" value goes to the manager unparsed; its format is decided there.
			String keys = request.getParameter("keys");
			boolean del = false;
			if (configFileBean != null) {
				if ("xml".equalsIgnoreCase(configFileBean.getType())) {
					del = configManager.deleteSelectionRows(configFileBean,
							keys);
				} else if("perproties".equalsIgnoreCase(configFileBean.getType())){
					del = configPerprotiesManager.deletePerprotiesFileRows(configFileBean,
							keys);
				}
			}
			// This is false both when no bean or handler matched and when the manager reports a
			// failed delete.
			rtn = del;
		} else if (action.equalsIgnoreCase("saveForm")) {
			// The request body is read before the bean check, so it is consumed even when nothing
			// is saved.
			String data = JsonUtil.readStringFromRequest(request);
			boolean isSave=false;
			if (configFileBean != null) {
				if("xml".equalsIgnoreCase(configFileBean.getType())){
				    isSave = configManager.saveForm(configFileBean,data);
				}else if("perproties".equalsIgnoreCase(configFileBean.getType())){
				    isSave = configPerprotiesManager.updatePerprotiesFileRows(configFileBean, data);
				}
			}
			rtn=isSave;
		}else if(action.equalsIgnoreCase("getProxool")){
			// The proxool path is a fixed constant and does not get the WEB-INF prefix that file
			// beans get.
			String filePath = ConfigFilePath.PROXOOLPATH;
			rtn=configManager.getProxoolJson(filePath);
		}else if(action.equalsIgnoreCase("setProxool")){
			String data = JsonUtil.readStringFromRequest(request);
			boolean isSave = configManager.saveProxools(data);
			rtn=isSave;
		}else if(action.equalsIgnoreCase("checkedProxool")){
			String data = JsonUtil.readStringFromRequest(request);
			boolean isSave = configManager.checkProxools(data);
			rtn=isSave;
		}else if(action.equalsIgnoreCase("getLog")){
			rtn=configPerprotiesManager.getLogJson();
		}else if(action.equalsIgnoreCase("setLog")){
			String data = JsonUtil.readStringFromRequest(request);
			boolean isSave = configPerprotiesManager.saveLogConfig(data);
			rtn=isSave;
		}else if(action.equalsIgnoreCase("getFlow")){
			rtn=configManager.getFlowSavePath();
		}else if(action.equalsIgnoreCase("setFlow")){
			String data = JsonUtil.readStringFromRequest(request);
			boolean isSave = configManager.setFlowSavePath(data);
			rtn=isSave;
		}else if(action.equalsIgnoreCase("getCache")){
			rtn=configPerprotiesManager.getCacheJson();
		}else if(action.equalsIgnoreCase("setCache")){
			String data = JsonUtil.readStringFromRequest(request);
			boolean isSave = configPerprotiesManager.setCacheConfig(data);
			rtn=isSave;
		}else if(action.equalsIgnoreCase("getLogin")){
			// "docUnid" is passed as the table identifier.
			LoginConfigManager loginConfigManager=new LoginConfigManager();
			String formUnid = request.getParameter("formUnid");
			String tableUnid = request.getParameter("docUnid");
			rtn=loginConfigManager.getFormItemsJson(formUnid, tableUnid);
		}else if(action.equalsIgnoreCase("setLogin")){
			String data = JsonUtil.readStringFromRequest(request);
			LoginConfigManager loginConfigManager=new LoginConfigManager();
			boolean isSave=loginConfigManager.setLoginFormByJson(data);
			rtn=isSave;
		}else if(action.equalsIgnoreCase("deleteForm")){
			LoginConfigManager loginConfigManager=new LoginConfigManager();
			String formUnid = request.getParameter("formUnid");
			String tableUnid = request.getParameter("docUnid");
			boolean isSave=loginConfigManager.deleteFrom(formUnid, tableUnid);
			rtn=isSave;
		}
		// Returns the manager's result unchanged, or null for unknown actions and unmatched file
		// types on getFileInfo.
		return rtn;
	}

}
