/*
 * Decides whether a platform user may enter the user management centre and what they may manage.
 * Both entry points, a username/password check and an already logged-in platform session, end in
 * getUMCLoginResult. It starts from a no-privilege result and raises it: platform app admins
 * become full managers, and other users are granted rights through organisation roles with managed
 * departments or through roles able to create. getUMCSession then copies a manager result into the
 * session bean that UMCLoginCheck stores.
 */
package com.pelnetro.ucap.umc.manager;

import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.platform.cache.role.Role;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.umc.bean.UMCLoginResult;
import com.pelnetro.ucap.umc.bean.UMCSession;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.login.LoginResultManager;
import com.pelnetro.ucap.web.login.UserLoginBean;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UmcLoginManager {
    /**
     * Same attribute name that UMCLoginCheck uses as a literal.
     */
    public final static String UMCSessionName="UMCSession";
    
    public UmcLoginManager(){
        
    }
    
    /**
     * Verifies credentials through LoginResultManager; on failure the denial result carries the
     * verifier's message in place of the default one.
     */
    public UMCLoginResult execute(UcapRequest ucapRequest,String username,String password) {
        UserLoginBean userLoginBean = LoginResultManager.verifyUser(ucapRequest, username, password, true);
        if (!userLoginBean.getIsVerify()) {  //验证失败
            UMCLoginResult umcResult = getNoPriveledgeResult();
            umcResult.setErrorMsg(userLoginBean.getErrorResult().getErrorMsg());
            return umcResult;
        }
        return getUMCLoginResult(userLoginBean.getUser());
    }
    
    /**
     * Skips password checking and evaluates the user already attached to the platform session.
     */
    public UMCLoginResult loginedExecute(UcapRequest ucapRequest) {
    	Session session = ucapRequest.getSession();
    	return getUMCLoginResult(session.getUser());
    }
    
    /**
     * Returns null for non-managers; the error message is not carried into the session bean.
     */
    public UMCSession getUMCSession(UMCLoginResult loginResult) {
        if (!loginResult.getIsManager()) {
            return null;
        }        
        UMCSession umcSession = new UMCSession();
        umcSession.setIsManager(loginResult.getIsManager());
        umcSession.setIsPlatFormManager(loginResult.getIsPlatFormManager());
        umcSession.setCanManagePost(loginResult.getCanManagePost());
        umcSession.setManageDepts(loginResult.getManageDepts());
        umcSession.setUser(loginResult.getUser());
        umcSession.setOrgRoleIds(loginResult.getOrgRoleIds());
        return umcSession;
    }
    
    /**
     * Baseline every evaluation starts from: all rights off, no departments and the default
     * refusal message.
     */
    private UMCLoginResult getNoPriveledgeResult(){
        UMCLoginResult result = new UMCLoginResult();
        result.setIsManager(false);
        result.setIsPlatFormManager(false);
        result.setCanManagePost(false);
        result.setManageDepts("");
        result.setErrorMsg("您没有权限进入用户管理中心");
        return result;
    }
    private UMCLoginResult getUMCLoginResult(User user) {
        //1、判断当前登录用户，是否为当前开发商和项目中的平台管理员
        //无权限初始化输出
        UMCLoginResult umcResult = getNoPriveledgeResult();
 
        //得到平台接口
        AppManager appManager = new AppManager();
        App platApp = appManager.getAppByResourceUnid(App.PLATFORM_APP_UNID);
        
        //判断当前登录者，是否平台接口的管理员
        String admins = platApp.getAdmins();
        // Commas are wrapped around both sides so only whole ids match: admins "a1,a2" and unid
        // "a2" give ",a1,a2," containing ",a2,", while unid "a" does not match "a1".
        if (("," + admins + ",").contains("," + user.getUnid() + ",")) {
            umcResult.setIsManager(true);
            umcResult.setIsPlatFormManager(true);
            umcResult.setErrorMsg("");
            umcResult.setUser(user);
            return umcResult;
        }
        // A user who is not a platform admin and has no roles keeps the refusal.
        if (StringUtils.isEmpty(user.getRoles())) {
            return umcResult;
        }
        
        //2、查询当前登录者，是否配置角色
        //2.1、查询角色下是否配置有管理机构        
        String[] rolesId = user.getRoles().split(",");
        UmcRoleManager rm = new UmcRoleManager();
        String orgRoleIds = "";
        // Keeps only roles the cache resolves with type "1" and skips unknown ids; for three role
        // ids where the first and third are type "1", their unids are joined as "u1,u3".
        for (String id : rolesId) {
            Role role = rm.getRoleByResourceUnid(id);  //根据角色Id得到角色信息
            if (role != null && "1".equals(role.getType())) {  //组织角色
                if (StringUtils.isEmpty(orgRoleIds)) {
                    orgRoleIds = role.getUnid();    
                }
                else {
                    orgRoleIds += "," + role.getUnid();  
                }            
            }
        }
        // Returning here skips the create-permission loop, so a user with no organisation role is
        // refused even if one of their roles can create.
        if (StringUtils.isEmpty(orgRoleIds)) {  //没有配置组织角色
            return umcResult;  
        }
        umcResult.setOrgRoleIds(orgRoleIds);
		//配置角色的登陆用户
        List<String> deptList = rm.getRoleManageDeptIds(orgRoleIds);  //得到配置角色管理部门
        // Organisation roles without managed departments leave the user a non-manager at this
        // point, though the next loop can still grant access.
        if (deptList == null || deptList.isEmpty()) {  //未配置管理部门
            umcResult.setIsManager(false);
        }
        else {
            umcResult.setIsManager(true);
            String deptIds = StringUtil.toString(deptList, false);  //得到部门Ids
            umcResult.setManageDepts(deptIds);  //得到管理部门Ids
        }
        //3、判断当前登录人是否有新增岗位、职务权限    
        String[] roles = user.getRoles().split(",");
        // Scans all of the user's roles again, not just organisation ones; the first role with
        // create permission grants post management and manager rights, even when no departments
        // are managed.
        for (String roleId : roles) {
            Role role = rm.getRoleByResourceUnid(roleId);  //得到角色信息
            if (role != null && role.isCanCreate()) {
                umcResult.setCanManagePost(true);
                umcResult.setIsManager(true);
                break;
            }
        }
        
        // The user is attached whether or not access is granted; the refusal message remains only
        // for non-managers.
        umcResult.setUser(user);
        if (umcResult.getIsManager()) {
            umcResult.setErrorMsg("");
            return umcResult;
        }
        return umcResult;
    }
}
