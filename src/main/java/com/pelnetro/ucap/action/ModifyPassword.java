/*
 * Changes the logged-in user's password when action is "modify" and returns null for any other
 * action. Both submitted passwords are hashed with the MD5Encrypt implementation, and the hashed
 * old password must equal the value getInitPassword returns for the user's unid before
 * updatePassword stores the hashed new one. Each outcome is a JSON object with result and msg.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.encrypt.Encrypt;
import com.pelnetro.ucap.encrypt.EncryptFactory;
import com.pelnetro.ucap.platform.cache.user.UserManager;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.JsonUtil;
import com.pelnetro.ucap.util.UcapRequest;

import net.sf.json.JSONObject;

public class ModifyPassword implements IUcapAction {

    @Override
    public Object execute(UcapRequest request) throws ActionException {
        String type = request.getParameter("action");
        JSONObject requestStr = JsonUtil.readJsonFromRequest(request);
        Session session = request.getSession();
        if (type.equalsIgnoreCase("modify")) {
            UserManager um = new UserManager();
            String unid = session.getUser().getUnid();
            // The stored value is compared with the hashed input, so it has to be in the same
            // hashed form.
            String oldPassword = um.getInitPassword(unid);
            String newPassword = "";
            String loginPassword = "";
            Encrypt ent = EncryptFactory.getEncrypt("com.pelnetro.ucap.encrypt.MD5Encrypt");
            try {
                loginPassword = ent.encrypt(requestStr.getString("oldPassword"));
                newPassword = ent.encrypt(requestStr.getString("newPassword"));
            } catch (Exception e) {
                e.printStackTrace();
                return JSONObject.fromObject("{result:false,msg:'密码修改失败！'}");
            }
            // A mismatch stops the change before any update is made.
            if (!oldPassword.equals(loginPassword)) {
                return JSONObject.fromObject("{result:false,msg:'原始密码错误！'}");
            }
            boolean result = um.updatePassword(unid, newPassword);
            if (result) {
                return JSONObject.fromObject("{result:true,msg:'密码修改成功！'}");
            } else {
                return JSONObject.fromObject("{result:false,msg:'密码修改失败！'}");
            }
        } else {
            return null;
        }
    }
}
