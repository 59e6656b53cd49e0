/*
 * Checks a login attempt against the platform's login rules and reports the outcome in a
 * UserLoginBean. verifyUser loads the tip texts and login settings from resource caches, then
 * checks in a fixed order: client IP, domain (multi-unit mode only), user lookup, forbidden flag,
 * lockout after repeated failures, password, then password age. The first check that fails stores
 * its code and tip text in a LoginResult and returns. A wrong password writes a failure record
 * through LoginError, and the lockout check counts these records on later attempts. On success,
 * setUserInfo fills in the user's admin departments, full department name, proxies and opinions
 * before the user is returned.
 */
package com.pelnetro.ucap.web.login;

import com.pelnetro.ucap.encrypt.Encrypt;
import com.pelnetro.ucap.encrypt.EncryptFactory;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.log.LoginErrorLog;
import com.pelnetro.ucap.log.LoginErrorLogManager;
import com.pelnetro.ucap.log.LoginLog;
import com.pelnetro.ucap.log.LoginLogWrapper;
import com.pelnetro.ucap.platform.cache.dept.DeptManager;
import com.pelnetro.ucap.platform.cache.login.Login;
import com.pelnetro.ucap.platform.cache.tip.Tip;
import com.pelnetro.ucap.platform.cache.tip.Tips;
import com.pelnetro.ucap.platform.cache.user.OutProxy;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.platform.cache.user.UserManager;
import com.pelnetro.ucap.platform.cache.user.UserOpinion;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.GlobalDept;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.BrowserUtil;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.IpUtil;
import com.pelnetro.ucap.util.OsUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.webservice.client.AuditClient;
import com.pelnetro.ucap.webservice.wrapper.LogServiceWrapper;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginResultManager {

    private static final Log LOG = LogFactory.getLog(LoginResultManager.class);

    /**
     * Each code below is both the message number stored in LoginResult and the key used to fetch
     * its tip text from Tips.
     */
    private final static String IP_ERROR = "1";

    private final static String UserName_ERROR = "2";

    private final static String UserName_FORBIT = "3";

    private final static String PASSWORD_ERROR = "4";

    private final static String RESTRICT_ERROR = "5";

    private final static String PASS_OVERDUE = "6";

    protected final  static String APP_ERROR = "7";

    private final static String DOMAIN_ERROR = "8";

    /**
     * 验证用户登录
     *
     * @param request
     * @param userName
     * @param password
     * @param encryptFlag
     */
    public static UserLoginBean verifyUser(UcapRequest request,
                                           String userName, String password, boolean encryptFlag) {
        // The bean starts unverified with no error; every failing branch below sets errorResult
        // and returns it at once.
        UserLoginBean userLoginBean = new UserLoginBean();
        // userName must be non-null; trimming comes before the "@" split and the exact name
        // comparison below.
        userName = userName.trim();

        LoginResult loginResult = new LoginResult();
        ResourceContext rc = ResourceContext.newInstance();
        Tips tips = null;
        Login login = null;
        try {
            // Both resources are fetched with the empty key; a ResourceException is only logged
            // and the checks still run.
            ResourceCache cache = rc.getResourceCache("tips");
            tips = (Tips) cache.getResource("");

            cache = rc.getResourceCache("login");
            login = (Login) cache.getResource("");
        } catch (ResourceException e) {
            LOG.error(e);
            e.printStackTrace();
        }

        // The same client IP is used for the IP restriction and for any failure record.
        String ip = IpUtil.getLocalIP(request);

        // With encryptFlag false, the caller passes the password already in its stored form,
        // because the comparison below is an exact equals.
        String encryptPassword = password;
        if (encryptFlag) {
            encryptPassword = getEncryptPassword(password);
        }

        // IP限制
        if (!verifyIP(ip, login)) {
            Tip tip = tips.getTipByNum(IP_ERROR);
            loginResult.setMsgNum(IP_ERROR);
            loginResult.setErrorMsg(tip.getContent());
            userLoginBean.setErrorResult(loginResult);
            return userLoginBean;
        }

        User user = null;
        // The domain comes from the "domainName" parameter, or is empty. In multi-unit mode an "@"
        // in the name overrides it: "alice@unitA" becomes userName "alice" and domain "unitA".
        String domain = request.getParameter("domainName");
        if (StringUtils.isEmpty(domain)) {
            domain = "";
        }
        if (login.isMultiUnit()) {
            UserManager um = new UserManager();
            int domianIndex = userName.indexOf("@");
            if (domianIndex > -1) {
                domain = userName.substring(domianIndex + 1, userName.length());
                userName = userName.substring(0, domianIndex);
            }
            if (StringUtils.isNotEmpty(domain)) {
                // Only a non-empty domain is checked; a false result rejects the login with
                // DOMAIN_ERROR.
                boolean flag = um.checkOut(domain);

                if (!flag) {
                    Tip tip = tips.getTipByNum(DOMAIN_ERROR);
                    loginResult.setMsgNum(DOMAIN_ERROR);
                    loginResult.setErrorMsg(tip.getContent());
                    userLoginBean.setErrorResult(loginResult);
                    return userLoginBean;
                }
            }
            try {
                // This lookup matches name, password and unit together; a ManageException leaves
                // user null, which is reported as UserName_ERROR.
                user = um.getUserByNamePwdAndUnit(userName, encryptPassword, request, domain);
            } catch (ManageException e) {
                LOG.error(e);
                e.printStackTrace();
            }

        } else {
            // 根据用户名取得用户

            user = getUserByName(request, userName, 0);
            // In single-unit mode the lookup runs with cn 0 first, and retries with cn 1 only when
            // login.isCn() is set.
            if (user == null) {
                if (login.isCn()) {
                    user = getUserByName(request, userName, 1);
                }
            }
        }

        // A found user is accepted only if the typed name equals its name or display name exactly
        // (case-sensitive); otherwise the error is the same as for no user.
        if (user == null || !(user.getName().equals(userName) || user.getDisplayName().equals(userName))) {
            Tip tip = tips.getTipByNum(UserName_ERROR);
            loginResult.setMsgNum(UserName_ERROR);
            loginResult.setErrorMsg(tip.getContent());
            userLoginBean.setErrorResult(loginResult);
            return userLoginBean;
        } else {
            // 判断用户是否被禁用
            if (user.isIsforbit()) {
                Tip tip = tips.getTipByNum(UserName_FORBIT);
                loginResult.setMsgNum(UserName_FORBIT);
                loginResult.setErrorMsg(tip.getContent());
                userLoginBean.setErrorResult(loginResult);
                return userLoginBean;
            }
            // Timestamps are compared as strings against addDay results, so the ordering relies on
            // DateTime producing strings that sort in time order.
            String nowTime = DateTime.getNowDateTime();
            // 验证登陆失败次数
            if (login.isRestrictTime()) {
                // The lockout applies only when restriction is enabled and the allowed failure
                // count is non-zero.
                LoginErrorLogManager lm = new LoginErrorLogManager();
                if (login.getRestrictTime() != 0) {
                    // 超过允许最大错误次数
                    if (lm.getErrorCountByUserUnid(user.getUnid()) >= login
                            .getRestrictTime()) {
                        // Example: limit 3 and restrictDay 1. After the third recorded failure,
                        // logins are refused until one day after the last failure, and that end
                        // time is included (<=). With restrictDay 0 the count never locks.
                        String lastErrorTime = lm.getLastErrorTime(user
                                .getUnid());
                        // 禁止时间
                        if (login.getRestrictDay() != 0) {
                            // 当前时间在禁止时间内
                            if (nowTime.compareTo(addDay(lastErrorTime, login
                                    .getRestrictDay())) <= 0) {
                                Tip tip = tips.getTipByNum(RESTRICT_ERROR);
                                loginResult.setMsgNum(RESTRICT_ERROR);
                                loginResult.setErrorMsg(tip.getContent());
                                userLoginBean.setErrorResult(loginResult);
                                return userLoginBean;
                            }
                        }
                    }
                }
            }

            // 验证密码
            if (!user.getPassword().equals(encryptPassword)) {
                // The failure is recorded before returning; on later attempts this record adds to
                // the count checked above.
                LoginError(ip, user, request);
                Tip tip = tips.getTipByNum(PASSWORD_ERROR);
                loginResult.setMsgNum(PASSWORD_ERROR);
                loginResult.setErrorMsg(tip.getContent());
                userLoginBean.setErrorResult(loginResult);
                return userLoginBean;
            }
            // 验证密码是否过期
            if (login.getChangePass() != 0) {
                // The password expires once now reaches last change plus changePass days. For
                // example, with 90 days, the 90th day after the change is already refused. This
                // runs after the password check, so only a correct password sees this message.
                if (nowTime.compareTo(addDay(user.getLastModifiedPass(), login
                        .getChangePass())) >= 0) {
                    Tip tip = tips.getTipByNum(PASS_OVERDUE);
                    loginResult.setMsgNum(PASS_OVERDUE);
                    loginResult.setErrorMsg(tip.getContent());
                    userLoginBean.setErrorResult(loginResult);
                    return userLoginBean;
                }
            }
            // 用户登录信息有效性检查完成
            // 再次对用户信息进行初始化
            setUserInfo(user);
            // A null errorResult together with isVerify true marks success.
            userLoginBean.setIsVerify(true);
            userLoginBean.setUser(user);
            userLoginBean.setErrorResult(null);

        }
        return userLoginBean;
    }

    /**
     * Fills in derived fields on the given user object in place; verifyUser calls it only after
     * every check has passed.
     */
    public static void setUserInfo(User user) {
        ResourceContext rc = ResourceContext.newInstance();
        // 主管部门
        DeptManager dm = new DeptManager();
        // The result is a comma-separated list of department unids the user administers; the first
        // one becomes the effective admin dept, so "d1,d2" gives "d1".
        String adminDeptUnid = dm.doFindByAdminUnid(user.getUnid());
        if (StringUtils.isNotEmpty(adminDeptUnid)) {
            user.setAdminDeptUnids(adminDeptUnid);
            user.setEffectiveAdminDept(adminDeptUnid.split(",")[0]);
        }

        // Called with a null request; if no full name is found, the plain effective dept value is
        // used instead.
        String fullDept = getEffectiveFullDeptDept(null, user
                .getEffectiveDept());
        if (StringUtils.isEmpty(fullDept)) {
            fullDept = user.getEffectiveDept();
        }
        user.setEffectiveFullDept(fullDept);
        // 代理关系与用户意见
        try {
            // Proxies and opinions are read from caches keyed by the user's unid; proxys are
            // derived only for a non-null list, and a ResourceException leaves the remaining
            // fields unset.
            ResourceCache outPxoxyCache = rc.getResourceCache("userOutProxy");
            List<OutProxy> outProxyList = (List<OutProxy>) outPxoxyCache
                    .getResource(user.getUnid());
            user.setOutProxy(outProxyList);
            UserManager um = new UserManager();
            if (outProxyList != null) {
                user.setProxys(um.getProxys(outProxyList));
            }
            ResourceCache opinionCache = rc.getResourceCache("userOpinion");
            List<UserOpinion> opinionList = (List<UserOpinion>) opinionCache
                    .getResource(user.getUnid());
            user.setUserOpinions(opinionList);
        } catch (ResourceException e) {
            LOG.error(e);
            e.printStackTrace();
        }
    }

    public static String getEffectiveFullDeptDept(UcapRequest request, String effectiveDept) {
        // Resolves the full department name through the global department data returned for this
        // request.
        GlobalDept globalDept = GlobalUtils.getDept(request);
        return globalDept.getFullNamesByDeptUnid(effectiveDept);
    }

    /**
     * getEncryptPassword:加密密码
     *
     * @return String
     */
    public static String getEncryptPassword(String password) {
        // The encryptor is looked up by class name; on any exception the result stays "" after the
        // stack trace is printed.
        Encrypt ent = EncryptFactory.getEncrypt("com.pelnetro.ucap.encrypt.MD5Encrypt");
        String encryptPassword = "";
        try {
            encryptPassword = ent.encrypt(password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptPassword;
    }

    /**
     * updateUserPwd:修改密码
     *
     * @return int 0:修改失败1:原始密码不正确，重新输入;2：密码修改成功
     */
    public static int updateUserPwd(String oldPwd, String newPwd, Session session) {
        // Result codes: 0 means there is no session user or the update failed, 1 means the old
        // password did not match, 2 means it was changed.
        int result = 0;
        if (session != null && session.getUser() != null) {
            String userUnid = session.getUser().getUnid();
            // Both passwords are encrypted the same way as at login, so they compare with the
            // stored form; this comparison ignores case, unlike the one in verifyUser.
            oldPwd = getEncryptPassword(oldPwd);
            newPwd = getEncryptPassword(newPwd);
            UserManager um = new UserManager();
            String sourcePwd = um.getInitPassword(userUnid);
            if (oldPwd.equalsIgnoreCase(sourcePwd)) {
                boolean flag = um.updatePassword(userUnid, newPwd);
                if (flag) {
                    result = 2;
                }
            } else {
                result = 1;
            }
        }
        return result;
    }

    /**
     * getUserByName:根据账号取得用户信息
     *
     * @return User
     */
    public static User getUserByName(UcapRequest request, String userName, int cn) {
        // The request is not used; null is returned on ManageException, which verifyUser treats as
        // an unknown user.
        UserManager um = new UserManager();
        try {
            return um.doFindByName(userName, cn);
        } catch (ManageException e) {
            LOG.error(e);
            e.printStackTrace();
            return null;
        }
    }

    private static boolean verifyIP(String localIP, Login login) {
        // Passes the client IP with the allowed and refused IP lists from the login settings;
        // IpUtil decides the result.
        return IpUtil.verify(localIP, login.getUseIps(), login.getUnuseIps());
    }

    /**
     * 根据时限增加天数
     *
     * @param time
     * @param restrictDay
     */
    private static String addDay(String time, int restrictDay) {
        // Parses the timestamp, shifts it by restrictDay days and returns it in the same string
        // form, so it can be compared with nowTime.
        DateTime dt = new DateTime(time);
        dt.adjustDay(restrictDay);
        return dt.getNowTime();
    }

    private static void LoginError(String ip, User user, UcapRequest request) {
        // Builds one failure record from the request and user: IP, browser, OS, current time, a
        // fresh unid, user unid and departments.
        LoginErrorLog lel = new LoginErrorLog();
        UNIDGenerate ug = new UNIDGenerate();
        lel.setIp(ip);
        lel.setBrowser(BrowserUtil.getBrowser(request));
        lel.setDepts(user.getDepts());
        lel.setOs(OsUtil.getOS(request));
        lel.setTime(DateTime.getNowDateTime());
        lel.setUnid(ug.getUnid());
        lel.setUser(user.getUnid());

        // App administrators are logged with type "1", all other users with "0"; the type is also
        // passed to the webservice save.
        String userType = "1";

        if (user != null && !user.isAppAdmin()) {
            userType = "0";
        }
        lel.setUserType(userType);

        // The owning app is taken from the "appUnid" parameter, or left empty.
        String appUnid = request.getParameter("appUnid");
        if (StringUtils.isEmpty(appUnid)) {
            appUnid = "";
        }
        lel.setBelongToApp(appUnid);
        try {
            // 是否通过webService保存登录日志
            if (LogServiceWrapper.isSaveByWebservice()) {
                // The webservice save and the local save are switched on separately, so a record
                // may go to both, one or neither store.
                LoginLog loginLog = LoginLogWrapper.transLoginErrorLogToLoninLog(lel);
                // 保存主/从库的登录日志
                AuditClient.saveLoginLogByWebservice(userType, loginLog);
            }
            // 是否存在本地保存
            if (LogServiceWrapper.isSaveLocal()) {
                LoginErrorLogManager lm = new LoginErrorLogManager();
                // This local save goes through LoginErrorLogManager, the same manager verifyUser
                // asks for the failure count and last failure time.
                lm.doSave(lel);
            }
        } catch (ManageException e) {
            LOG.error(e);
            e.printStackTrace();
        }
    }
}
