/*
 * Handles the resource packing and upgrade tool: it dispatches on the "act" parameter to
 * PackResourceManager or UpgradeResourceManager and returns their results as text, usually JSON.
 * Parameters come either from request parameters or from a JSON body read by
 * JsonUtil.readJsonFromRequest. Path settings without ":" are treated as relative to the
 * application path. An unknown or missing act returns an empty string.
 */
package com.pelnetro.ucap.version.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IAction;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.version.bean.PackResource;
import com.pelnetro.ucap.version.bean.UpgradeResource;
import com.pelnetro.ucap.version.manager.PackResourceManager;
import com.pelnetro.ucap.version.manager.UpgradeResourceManager;
import com.pelnetro.ucap.version.util.PackResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 资源打包与更新
 */
public class VersionRenewToolAction implements IAction {
	public Object execute(UcapRequest request, HttpServletResponse response) throws ActionException {
		// The act name is matched case-insensitively, so "getvalue" and "getValue" select the same
		// branch.
		String act = request.getParameter("act");
		String jsonStr = "";
		PackResourceManager prm = new PackResourceManager();
		if ("getValue".equalsIgnoreCase(act)) {
			String unid = request.getParameter("unid");
			PackResource pr = prm.getPackResourceByUnid(unid);
			// An unknown or missing unid falls back to the default pack scheme. If there is none
			// either, the reply stays "".
			if (pr == null) {
				pr = prm.getDefault();
			}
			if (pr != null) {
				jsonStr = JsonUtil.objectToJSON(pr).toString();
			}
		} else if ("getDefault".equalsIgnoreCase(act)) {
			PackResource pr = prm.getDefault();
			if (pr != null) {
				jsonStr = JsonUtil.objectToJSON(pr).toString();
			}
		} else if ("getLast".equalsIgnoreCase(act)) {
			PackResource pr = prm.getLastPackResource();

			JSONObject json = null;
			if (pr != null) {
				json = JsonUtil.objectToJSON(pr);
			} else {
				json = new JSONObject();
			}
			// 附带服务器时间
			json.put("serverTime", DateTime.getNowDateTime());
			jsonStr = json.toString();
		} else if ("getPackResList".equalsIgnoreCase(act)) {// 获得指定打包内容
			PackResourceUtil prsUtil = new PackResourceUtil();
			JSONObject jsonParm = JsonUtil.readJsonFromRequest(request);
			String rootDir = jsonParm.getString("rootDir");
			String lastPackTime = jsonParm.getString("lastPackTime");
			String fileSplit = jsonParm.getString("fileSplit");

			// fileSplit is used as a regular expression by String.split, so a separator such as
			// "|" or "." must be sent escaped.
			String[] unpackRes = jsonParm.getString("unpackRes").split(fileSplit);
			String[] packOtherRes = jsonParm.getString("packOtherRes").split(fileSplit);
			List<String> unpackResList = new ArrayList<String>();
			List<String> packOtherResList = new ArrayList<String>();
			String tempStr = "";
			// 统一路径分隔符，忽略空项
			for (int i = 0; i < unpackRes.length; i++) {
				// Forward slashes become the platform separator. Empty items, such as one left by
				// a trailing separator, are skipped.
				tempStr = unpackRes[i].replace("/", File.separator);
				if (StringUtils.isNotEmpty(tempStr)) {
					unpackResList.add(tempStr);
				}
			}
			for (int i = 0; i < packOtherRes.length; i++) {
				tempStr = packOtherRes[i].replace("/", File.separator);
				if (StringUtils.isNotEmpty(tempStr)) {
					packOtherResList.add(tempStr);
				}
			}
			// 相对路径时拼接应用路径
			if (rootDir.indexOf(":") < 0) {
				rootDir = (EnvironmentUtil.getInstance().getAppPath() + rootDir).replace("/", File.separator);
			}
			List<String> fileList = prsUtil.getPackResFiles(rootDir, lastPackTime, unpackResList, packOtherResList);
			jsonStr = JSONArray.fromObject(fileList).toString();

			// This branch returns the file list directly, in the same way as the shared return at
			// the end.
			return jsonStr;
		} else if ("doPack".equalsIgnoreCase(act)) {
			JSONObject jsonParm = JsonUtil.readJsonFromRequest(request);
			// Packing always runs under the platform application's UNID, whatever application
			// issued the request.
			String appUnid = App.PLATFORM_APP_UNID;
			String unid = request.getParameter("unid");
			String rootDir = jsonParm.getString("rootDir");
			if (rootDir.indexOf(":") < 0) {
				rootDir = (EnvironmentUtil.getInstance().getAppPath() + rootDir).replace("/", File.separator);
			}
			// Appending "" turns the manager's result into text, so null becomes the string
			// "null".
			jsonStr = prm.saveOrDoPack(jsonParm, unid, appUnid, rootDir) + "";
		} else if ("getUpgradeValue".equalsIgnoreCase(act)) {
			UpgradeResourceManager urm = new UpgradeResourceManager();
			String unid = request.getParameter("unid");
			UpgradeResource ur = urm.getUpgradeResourceByUnid(unid);
			if (ur != null) {
				jsonStr = JSONObject.fromObject(ur).toString();
			}
		} else if ("getLastUpgradeValue".equalsIgnoreCase(act)) {// 获取最后更新方案

			UpgradeResourceManager urm = new UpgradeResourceManager();
			UpgradeResource ur = urm.getLastUpgradeResource();
			if (ur != null) {
				jsonStr = JSONObject.fromObject(ur).toString();
			} else {
				// With no upgrade record the reply is plain text, not JSON, so the client must
				// check for it before parsing.
				jsonStr = "无更新记录";
			}

		} else if ("getCfgUpgrade".equalsIgnoreCase(act)) {// 获得配置更新信息
			UpgradeResourceManager urm = new UpgradeResourceManager();
			String fileName = request.getParameter("fileName");
			String upgradePath = request.getParameter("upgradePath");
			jsonStr = urm.getCfgUpgradeInfo(fileName, upgradePath);
		} else if ("getBatchVersion".equalsIgnoreCase(act)) {// 获得批量更新的版本号

			UpgradeResourceManager urm = new UpgradeResourceManager();
			String fileName = request.getParameter("fileName");
			String upgradePath = request.getParameter("upgradePath");
			String lastVerb = request.getParameter("lastVerb");
			jsonStr = urm.getBatchVersion(fileName, upgradePath, lastVerb);
		} else if ("getMergeCfgUpgrade".equalsIgnoreCase(act)) {// 将配置文件合并
			try {
				// A missing or non-numeric currentVerb or lastVerb, or any failure while merging,
				// makes the reply an empty string.
				int currentVerb = Integer.parseInt(request.getParameter("currentVerb"));
				UpgradeResourceManager urm = new UpgradeResourceManager();
				String upgradePath = request.getParameter("upgradePath");
				int lastVerb = Integer.parseInt(request.getParameter("lastVerb"));
				List<String> fileNames = new ArrayList<String>();
				// findMergeFiles fills the list passed to it, and merge then reads that same list.
				urm.findMergeFiles(fileNames, lastVerb, currentVerb, upgradePath);
				jsonStr = urm.merge(fileNames, upgradePath);
			} catch (Exception e) {
				return "";
			}
		} else if ("getMergeFileInfo".equalsIgnoreCase(act)) {

			UpgradeResourceManager urm = new UpgradeResourceManager();
			String upgradePath = request.getParameter("upgradePath");
			jsonStr = urm.getMergeFileInfo(upgradePath);
		}

		else if ("deleteMergeZipFile".equalsIgnoreCase(act)) {

			UpgradeResourceManager urm = new UpgradeResourceManager();
			String upgradePath = request.getParameter("upgradePath");
			// Nothing is assigned to jsonStr here, so this action always replies with an empty
			// string.
			urm.deleteMergeZipFile(upgradePath);
		} else if ("execRenew".equalsIgnoreCase(act)) { // 执行更新
			JSONObject jsonParm = JsonUtil.readJsonFromRequest(request);
			String packPath = request.getParameter("realPath");
			UpgradeResourceManager urm = new UpgradeResourceManager();
			// The UcapRequest itself is passed on, giving the upgrade code access to the caller's
			// session and addresses.
			jsonStr = urm.execRenew(jsonParm, packPath, request);
		} else if ("execBatchRenew".equalsIgnoreCase(act)) { // 执行批量更新
			String upgradePath = request.getParameter("upgradePath");
			UpgradeResourceManager urm = new UpgradeResourceManager();
			jsonStr = urm.batchExecRenew(upgradePath, request);
		}
		return jsonStr;
	}
}
