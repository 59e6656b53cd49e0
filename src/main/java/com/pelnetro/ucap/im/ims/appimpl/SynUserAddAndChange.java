/*
 * Applies a user add or change sent as JSON to the integration server. execute reads "unid" and
 * the "item" array from the interaction's extra parameter. It builds a UserInfo for that unid with
 * SynUserAction, overlays the submitted fields in updateUserInfo, and passes the single user to
 * IntegrationBot.sycnUpdateUserInfos. The result is true when that call returns 0, false for any
 * other code, and null when the server isn't started or no extra parameter is given.
 */
package com.pelnetro.ucap.im.ims.appimpl;

import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.im.ims.IntegrationManager;
import com.pelnetro.ucap.im.ims.action.SynUserAction;
import com.pelnetro.ucap.interactionimpl.ABaseInteraction;
import com.pelnetro.ucap.interactionimpl.IInteractionParam;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.session.GlobalDept;
import com.pelnetro.ucap.util.UcapRequest;

import integration.IntegrationBot;
import integration.UserInfo;
import integration.VCard;

import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SynUserAddAndChange extends ABaseInteraction {

	@Override
	public Object execute() {		
		IntegrationManager inteMan = IntegrationManager.getInstance();
		// Nothing is done while the integration server isn't started, and null is returned; the
		// same null comes back when the interaction carries no extra parameter.
		if (!inteMan.getIsStartServer()) {
			return null;
		}
		IInteractionParam iInteractionParam = super.getInteractionParam();
		if (iInteractionParam == null||iInteractionParam.getOtherParam() == null) {
			return null;
		}
		// The extra parameter is a JSON object: its "unid" names the user, and its "item" array,
		// read in updateUserInfo, holds the field changes.
		JSONObject jObject = JSONObject.fromObject(iInteractionParam
				.getOtherParam());
		String userUnid = jObject.getString("unid");
		UcapRequest request = this.getRequest();
		GlobalDept globalDept = GlobalUtils.getDept(request);
		ResourceContext rc = ResourceContext.newInstance();
		ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
		SynUserAction synUser = new SynUserAction();
		// The user built from stored data for the unid is overlaid with the submitted items, then
		// sent on as a one-element list.
		UserInfo userInfo = synUser.addUserInfo(rc, userUnid, globalDept);
		userInfo = updateUserInfo(userInfo, jObject, rc, globalDept);
		userInfos.add(userInfo);
		// A zero code from the integration bot counts as success; any other code yields false.
		if (IntegrationBot.getInstance().sycnUpdateUserInfos(userInfos) == 0) {
			return true;
		} else {
			return false;
		}
	}

	private UserInfo updateUserInfo(UserInfo userInfo, JSONObject jObject,
			ResourceContext rc, GlobalDept globalDept) {
		JSONArray jsonArray = JSONArray
				.fromObject(jObject.getString("item")); // 格式：[{k:””，v：””}]
		VCard vcard = null;
		// When no user could be built, the changes go onto a fresh UserInfo and VCard, so only the
		// submitted fields are set.
		if (userInfo != null) {
			vcard = userInfo.getCard();
		} else {
			userInfo = new UserInfo();
			vcard = new VCard();
		}
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonItem = (JSONObject) jsonArray.get(i);
			if (jsonItem.isEmpty()) {
					continue;
			}
			// Keys are matched without regard to case. Keys not listed below are ignored, as are
			// empty item objects.
			String itemName = jsonItem.getString("k");
			if (itemName.equalsIgnoreCase("user_login_name")) {
				// 用户登录帐号
				userInfo.setUsername(jsonItem.getString("v")); 
				vcard.setUserName(jsonItem.getString("v"));
				continue;
			}
			if (itemName.equalsIgnoreCase("user_display_name")) {
				// 用户显示名称（也即姓名）
				userInfo.setName(jsonItem.getString("v"));
				vcard.setNickName(jsonItem.getString("v"));
				continue;
			}
			if (itemName.equalsIgnoreCase("user_password")) {
				// 用户密码
				userInfo.setPassword(jsonItem.getString("v"));
				continue;
			}
			if (itemName.equalsIgnoreCase("user_depts")) {
				// 部门信息
				String deptIdList = globalDept.getFullNamesByDeptUnid(
						jsonItem.getString("v"));
				// The string found for the department unid is split on "/". Each segment becomes a
				// group labelled with its display name, and the last segment names the vCard
				// department; for "a/b/c", groups a, b and c are added and the department shows
				// c's name.
				String[] deptIds = deptIdList.split("/");
				// 用户分组
				if (deptIds != null && deptIds.length > 0) {
					for (int j = 0; j < deptIds.length; j++) {
						String deptName = globalDept
								.getDisplayNamesString(deptIds[j]);
						userInfo.addGroup(deptIds[j], deptName);
					}
				}
				vcard.setDept(
						globalDept.getDisplayNamesString(deptIds[deptIds.length - 1]));
				continue;
			}
			if (itemName.equalsIgnoreCase("user_mail")) {
				// 电子邮件
				vcard.setEmail(jsonItem.getString("v"));
				continue;
			}
			if (itemName.equalsIgnoreCase("user_message_number")) {
				// 即时通讯号
				vcard.setIm(jsonItem.getString("v"));
				continue;
			}
			if (itemName.equalsIgnoreCase("user_mobile")) {
				// 手机号码
				vcard.setPhone(jsonItem.getString("v"));
				continue;
			}
			if (itemName.equalsIgnoreCase("user_sex")) {
				// 性别
				vcard.setSex(jsonItem.getString("v"));
				continue;
			}
			if (itemName.equalsIgnoreCase("user_id_card")) {
				// 身份证号码
				vcard.setId(jsonItem.getString("v"));
				continue;
			}
			if (itemName.equalsIgnoreCase("user_posts")) {
				// 岗位信息
				vcard.setOffice(jsonItem.getString("v"));
				continue;
			}
		}
		// Age is overwritten with "0" whatever the items held.
		vcard.setAge("0");
		userInfo.setCard(vcard);
		return userInfo;
	}
}
