/*
 * Deletes the systems listed as a comma-separated sysUnid in the JSON request body. In one
 * platform-database transaction it collects the delete statements from ManagersManager for each
 * id, then runs them as a batch and commits. Only after that does it write the Proxool config
 * without those pools, restart Proxool from it and delete each system's html directory. Any
 * exception rolls back and returns the string "false"; success returns null.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.db.JDBCTool;
import com.pelnetro.ucap.function.copy.DeleteAppManager;
import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.manager.ManagersManager;
import com.pelnetro.ucap.proxool.bean.Proxools;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.logicalcobwebs.proxool.configuration.JAXPConfigurator;

public class SystemDataCleaningTool implements IUcapAction {
	private static final Log LOG = LogFactory.getLog(SystemDataCleaningTool.class);

	public SystemDataCleaningTool() {
	}

	public Object execute(UcapRequest request) throws ActionException {
		JdbcTemplate jt = JDBCTool.getPlatformDBTool();
		String flag = "true";
		try {
			jt.open();
			// Auto-commit is off so the deletes for every listed system commit or roll back
			// together.
			jt.setAutoCommit(false);
			JSONObject oJson = JsonUtil.readJsonFromRequest(request);
			String sysUnid = oJson.getString("sysUnid");
			String[] arrUnid = sysUnid.split(",");
			List<String> sbDelete = new ArrayList<String>();
			List<String> sqlList;
			DeleteAppManager deleteAppManager = new DeleteAppManager();
			Proxools proxools = Proxools.getInstance(Proxools.DEFAULT_FILE_NAME);
			for (int i = 0; i < arrUnid.length; i++) {
				sqlList = ManagersManager.deleteManagers(arrUnid[i], jt);
				sbDelete.addAll(sqlList);
				proxools.removeProxool(arrUnid[i]);
			}
			if (sbDelete != null && sbDelete.size() > 0) {
				jt.batchUpdate(sbDelete);
			}
			jt.commit();
			// The pools are removed in memory inside the loop, but the file is written only after
			// the commit; shutting Proxool down and reconfiguring from that file then drops the
			// removed systems' pools.
			proxools.writeToFile(Proxools.DEFAULT_FILE_NAME);
			ProxoolFacade.shutdown();
			JAXPConfigurator.configure(Proxools.DEFAULT_FILE_NAME, false);
			String appPath = String.valueOf(EnvironmentUtil.getInstance().getAppPath());
			for (int i = 0; i < arrUnid.length; i++) {
				String filePath = new StringBuilder(appPath).append("html").append(File.separator).append(arrUnid[i]).toString();
				File f = new File(filePath);
				if (isInsideDir(new File(appPath, "html"), f)) {
					deleteAppManager.deleteHtml(f);
				} else {
					LOG.error("Invalid path: " + filePath);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			jt.rollback();
			flag = "false";
			LOG.error(e);
			return flag;
		} finally {
			if (jt != null) {
				jt.close();
			}
		}
		return null;
	}

	/**
	 * Compares canonical paths, so ".." and links are resolved first: with base /app/html, a
	 * target /app/html/../conf becomes /app/conf and fails. The added separator keeps a sibling
	 * such as /app/htmlx from matching /app/html.
	 */
	private static boolean isInsideDir(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

}
