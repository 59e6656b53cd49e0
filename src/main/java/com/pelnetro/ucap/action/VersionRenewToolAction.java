/*
 * Handles one upgrade-tool request, choosing a branch by the act parameter without regard to case.
 * PackResourceManager handles package records and packing, PackResourceUtil lists candidate files,
 * and UpgradeResourceManager handles upgrade records and renewal. Each branch leaves its result in
 * jsonStr as a JSON or plain string, so an unknown act, or a lookup that finds nothing, returns
 * the empty string. Simple identifiers such as unid come from request parameters. The larger
 * inputs of getPackResList, doPack and execRenew are read as a JSON object from the request body.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.packres.PackResource;
import com.pelnetro.ucap.packres.PackResourceManager;
import com.pelnetro.ucap.version.bean.UpgradeResource;
import com.pelnetro.ucap.version.util.PackResourceUtil;
import com.pelnetro.ucap.packres.UpgradeResourceManager;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * 升级工具的操作
 * </p>
 * @see PackResourceManager
 *
 */
public class VersionRenewToolAction implements IUcapAction {

	public Object execute(UcapRequest request) throws ActionException {
		String act = request.getParameter("act");
		PackResourceManager prm = new PackResourceManager();
		String jsonStr = "";
		if ("getValue".equalsIgnoreCase(act)) {
			String unid = request.getParameter("unid");
			PackResource pr = prm.getPackResourceByUnid(unid);
			// If the unid is missing or unknown, the default record is used instead, so the page
			// still gets data whenever a default exists.
			if (pr == null) {
				// 为空则取默认显示信息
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
			// 获取最后一次打包
			PackResource pr = prm.getLastPackResource();
			// serverTime is added even when nothing has been packed yet, which gives an object
			// that holds only that key.
			JSONObject json = null;
			if (pr != null) {
				json = JsonUtil.objectToJSON(pr);
			} else {
				json = new JSONObject();
			}
			// 将服务器时间带过去
			json.put("serverTime", DateTime.getNowDateTime());
			jsonStr = json.toString();
		} else if ("getPackResList".equalsIgnoreCase(act)) {
			PackResourceUtil prsUtil = new PackResourceUtil();
			JSONObject jsonParm = JsonUtil.readJsonFromRequest(request);
			// 获取根目录
			String rootDir = jsonParm.getString("rootDir");
			// 获取上次打包时间
			String lastPackTime = jsonParm.getString("lastPackTime");
			// 每次升级的分隔符
			String fileSplit = jsonParm.getString("fileSplit");
			// 需要待解析的升级文件
			String[] unpackRes = jsonParm.getString("unpackRes").split(fileSplit);
			// fileSplit is passed to String.split, which reads it as a regular expression, so a
			// separator such as | or . has to arrive escaped.
			String[] packOtherRes = jsonParm.getString("packOtherRes").split(fileSplit);
			List<String> unpackResList = new ArrayList<String>();
			List<String> packOtherResList = new ArrayList<String>();
			String tempStr = "";
			for (int i = 0; i < unpackRes.length; i++) {
				// Web-style slashes become the platform separator. Empty pieces, for example from
				// a leading or doubled separator, are dropped.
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
			// Any rootDir without a colon is appended to the application path. For example,
			// /upgrade with app path C:/app becomes C:/app/upgrade, with platform separators.
			if (rootDir.indexOf(":") < 0) {
				// 不含盘符时视为相对于应用路径
				rootDir = new StringBuilder(String.valueOf(EnvironmentUtil.getInstance().getAppPath())).append(rootDir).toString()
						.replace("/", File.separator);
			}
			// The file list returned by PackResourceUtil goes back as a JSON array.
			List<String> fileList = prsUtil.getPackResFiles(rootDir, lastPackTime, unpackResList, packOtherResList);
			jsonStr = JSONArray.fromObject(fileList).toString();
			return jsonStr;
		} else if ("doPack".equalsIgnoreCase(act)) {
			// 根据参数创建打包文件，并将资源保存到数据库中
			JSONObject jsonParm = JsonUtil.readJsonFromRequest(request);
			// 获取根目录
			String appUnid = App.PLATFORM_APP_UNID;
			String unid = request.getParameter("unid");
			String rootDir = jsonParm.getString("rootDir");
			if (rootDir.indexOf(":") < 0) {
				// 不含盘符时视为相对于应用路径
				rootDir = new StringBuilder(String.valueOf(EnvironmentUtil.getInstance().getAppPath())).append(rootDir).toString()
						.replace("/", File.separator);
			}
			// The pack is always saved under the platform application's unid, using the same root
			// resolution as getPackResList.
			String succes = prm.saveOrDoPack(jsonParm, unid, appUnid, rootDir);
			// The manager's result is turned into text, so a null result comes back as the string
			// null.
			jsonStr = new StringBuilder(String.valueOf(succes)).append("").toString();
		} else if ("getUpgradeValue".equalsIgnoreCase(act)) {
			UpgradeResourceManager urm = new UpgradeResourceManager();
			String unid = request.getParameter("unid");
			UpgradeResource ur = urm.getUpgradeResourceByUnid(unid);
			if (ur != null) {
				// Serialized with JSONObject.fromObject directly, not through JsonUtil as the pack
				// branches are.
				jsonStr = JSONObject.fromObject(ur).toString();
			}
		} else if ("getCfgUpgrade".equalsIgnoreCase(act)) {
			UpgradeResourceManager urm = new UpgradeResourceManager();
			String fileName = request.getParameter("fileName");
			String upgradePath = request.getParameter("upgradePath");
			jsonStr = urm.getCfgUpgradeInfo(fileName, upgradePath);
		} else if ("execRenew".equalsIgnoreCase(act)) {
			// 需要更新的分类：文件夹各个子分类
			JSONObject jsonParm = JsonUtil.readJsonFromRequest(request);
			// 打包目录
			String packPath = request.getParameter("realPath");
			UpgradeResourceManager urm = new UpgradeResourceManager();
			// realPath names the pack directory, and the request itself is also handed on to
			// execRenew.
			jsonStr = urm.execRenew(jsonParm, packPath, request);
		}
		return jsonStr;
	}
}
