/*
 * Handles user record requests chosen by the act parameter. get loads a user by unid, has
 * setCnFields applied with the request, and returns it as JSON. save reads a JSON user from the
 * request body and either adds it or merges it with the stored user and edits that. save and
 * unknown acts return null.
 */
package com.pelnetro.ucap.umc.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.umc.bean.UMCSession;
import com.pelnetro.ucap.umc.manager.UmcUserManager;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.login.LoginResultManager;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 用户Action
 *
 */
public class UmcUserAction {

    public Object execute(UcapRequest request,UMCSession umcSession) throws ActionException {
        //获取后台需要操作的参数
        String act = request.getParameter("act");           //操作的动作

        UmcUserManager um = new UmcUserManager();

        JSONObject json = null;

        // 人员对象
        if ("get".equalsIgnoreCase(act)) {
            String unid = request.getParameter("unid");
            User item = null;
            item = um.getUser(unid);
            um.setCnFields(item, request);
            json = JsonUtil.objectToJSON(item);
            return json;
        }

        if ("save".equalsIgnoreCase(act)) {
            JSONObject jsonData = JsonUtil.readJsonFromRequest(request);
            User item = (User) JSONObject.toBean(jsonData, User.class);
            // Only the exact flag value "true" adds a new user; any other value, including a
            // missing flag, edits the stored user that has the posted unid.
            if ("true".equals(request.getParameter("flag"))) {
                um.addUser(item);
            } else {
                // The posted password is captured and encrypted first, because item is replaced by
                // the stored user in the next steps.
                String pw = item.getPassword();
                String newPassword="";
                if(StringUtils.isNotEmpty(pw)){
                    newPassword = LoginResultManager.getEncryptPassword(pw);
                }
                item = um.getUser(item.getUnid());
                JSONObject oldJson = JSONObject.fromObject(item);
                // The posted JSON is combined with the stored user's JSON and rebuilt into a User,
                // so the edit starts from the stored record rather than from the bare request.
                jsonData = JsonUtil.getCombineJson(jsonData, oldJson);
                item = (User) JSONObject.toBean(jsonData, User.class);
                // An empty posted password leaves the combined data's password as is; only a
                // non-empty one is replaced by its encrypted form.
                if(StringUtils.isNotEmpty(newPassword)){
                    item.setPassword(newPassword);
                }

                um.editUser(item);
            }
        }
		return null;
	}
}
