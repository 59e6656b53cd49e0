/*
 * Runs the web login. Credentials are checked through LoginResultManager, a Session is built, and
 * login interactions run. The request's appUnid and the user's saved style then decide whether the
 * result binds one app or offers a list to choose from. All methods are static and share state
 * only through the Session and User they pass on and change: the user's status and the session's
 * app, style and scheme. After a choice, afterChooseAppAndUserStyle completes the login and stores
 * that choice as a new UserStyle.
 */
package com.pelnetro.ucap.web.login;

import com.pelnetro.ucap.interactionimpl.InteractionException;
import com.pelnetro.ucap.interactionimpl.InteractionWrapper;
import com.pelnetro.ucap.log.LoginLog;
import com.pelnetro.ucap.log.LoginLogManager;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.app.AppManager;
import com.pelnetro.ucap.platform.authorized.scheme.Scheme;
import com.pelnetro.ucap.platform.authorized.scheme.SchemeManager;
import com.pelnetro.ucap.platform.cache.interaction.Interaction;
import com.pelnetro.ucap.platform.cache.interaction.InteractionManager;
import com.pelnetro.ucap.platform.cache.login.Login;
import com.pelnetro.ucap.platform.cache.style.Style;
import com.pelnetro.ucap.platform.cache.style.StyleManager;
import com.pelnetro.ucap.platform.cache.tip.Tip;
import com.pelnetro.ucap.platform.cache.tip.Tips;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.platform.cache.user.UserManager;
import com.pelnetro.ucap.platform.cache.user.UserStyle;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.BrowserUtil;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.IpUtil;
import com.pelnetro.ucap.util.OsUtil;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UNIDGenerate;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.webservice.client.AuditClient;
import com.pelnetro.ucap.webservice.wrapper.LogServiceWrapper;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginActionWrapper {

    private static final Log LOG = LogFactory
            .getLog(LoginActionWrapper.class);

    /**
     * Execute-type value passed to InteractionManager.doFindByExecuteType. It selects the
     * interactions that run right after a session is created.
     */
    private final static String INTERACTION_LOGIN_TYPE = "01";


    /**
     * 用户登录，如登录成功则返回跳转页面
     *
     * @param request
     *            request
     * @param response
     *            response
     * @param userName
     *            用户名
     * @param password
     *            用户密码
     * @param cookieTime
     *            自动登录时间
     * @return 跳转页面
     */
    public static LoginResult execute(
            UcapRequest request, HttpServletResponse response, String userName,
            String password, String cookieTime) {
        // Same path as verifyUser, with encryptFlag true.
        return verifyUser(request,response,userName,password,cookieTime);
    }


    /**
     * 设置用户session相关信息
     *
     * @param request
     *            request
     * @param userName
     *            用户名
     * @param password
     *            密码
     * @return 用户登录返回信息
     */
    public static LoginResult setSession(UcapRequest request, String userName, String password){
        // Keeps the input as typed, @ suffix included. userName may be cut below, and the fallback
        // verification needs the original.
        String loginName = userName;
        User user = null;
        Login login = null;
        String domain = request.getParameter("domainName");
        // Domain defaults to empty when the request has no domainName. In multi-unit mode an @
        // suffix in the name replaces it.
        if (StringUtils.isEmpty(domain)){
            domain = "";
        }
        ResourceContext rc = ResourceContext.newInstance();
        try {
            ResourceCache cache = rc.getResourceCache("login");
            login = (Login) cache.getResource("");
        } catch (ResourceException e) {
            LOG.error(e);
            e.printStackTrace();
        }
        // 加载用户session等信息
        if (login.isMultiUnit()) {
            UserManager um = new UserManager();
            // 根据用户名密码获取用户对象
            int domianIndex = userName.indexOf("@");
            if (domianIndex > -1) {
                domain = userName.substring(domianIndex + 1, userName
                        .length());
                userName = userName.substring(0, domianIndex);
            }
            String encryptPassword = LoginResultManager
                    .getEncryptPassword(password);
            // An empty encrypted password skips the lookup, which leaves user null so the fallback
            // below runs.
            if (StringUtils.isNotEmpty(encryptPassword)) {
                try {
                    user = um.getUserByNamePwdAndUnit(userName,
                            encryptPassword, request, domain);
                } catch (ManageException e) {
                    LOG.error(e);
                    e.printStackTrace();
                }
            }
        } else {
            // Looks the user up by login name (cn 0) first. Only if that fails, and the login
            // settings enable it, does it try the login number (cn 1).
            user = LoginResultManager.getUserByName(request,userName,
                    0);
            if (user == null) {
                if (login.isCn()) {
                    user = LoginResultManager.getUserByName(request,userName,
                            1);
                }
            }
        }
        // With no matched user, the full verification runs with the original name and encryption
        // on. It returns its error result on failure and otherwise builds the session itself; the
        // response is passed as null.
        if (user == null) {
            return getVerifyUserResult(request, null, loginName, password, null, true);
        }
        // A matched user goes straight to session setup.
        return setSession(request,user);
    }

    /**
     * @param request
     *            request
     * @param user
     *            用户对象
     * @return 返回登录跳转页面
     * @describe 设置用户session相关信息
     */
    public static LoginResult setSession(UcapRequest request, User user){
        // 获取错误文本信息
        Tips tips = null;
        // The tips from the 'tips' cache supply the text of message 7 when no app is available.
        ResourceContext rc = ResourceContext.newInstance();
        try {
            ResourceCache cache = rc.getResourceCache("tips");
            tips = (Tips) cache.getResource("");
        } catch (ResourceException e) {
            LOG.error(e);
            e.printStackTrace();
        }
        // The session is created first so that the interactions and the redirect can read and
        // change it. Its JSON copy is stored only when a request is present.
        Session ucapSession = Session.newSession(user);
        if(request!=null){
            request.setSessionJson(JSONObject.fromObject(ucapSession).toString());
        }
        executeInteraction(ucapSession);
        // Only the user's default last-used style is read here. Null lets the redirect fall back
        // to the request's appUnid or the app list.
        UserStyle userStyle = findLastDefaultByUserUnid(user
                .getUnid());
        String ip = IpUtil.getLocalIP(request);
        return redirectByUserStyle(userStyle,ucapSession,tips,request,ip,user);
    }

    /**
     * 用户登录后的初始设定,如果存在默认应用,则直接跳转<br>
     * 存在多个应用且无默认应用，则返回应用列表
     *
     * @param request
     *            request
     * @param response
     *            response
     * @param userName
     *            用户名
     * @param password
     *            用户密码
     * @return 登录结果
     * @describe 用户登录验证
     */
    public static LoginResult verifyUser(
            UcapRequest request, HttpServletResponse response, String userName,
            String password, String cookieTime) {
        // Passes encryptFlag true to LoginResultManager.verifyUser. verifyUserNoEncrypt differs
        // only in passing false.
        return getVerifyUserResult(request, response, userName, password,
                cookieTime, true);
    }

    /**
     * 用户登录后的初始设定,如果存在默认应用,则直接跳转<br>
     * 存在多个应用且无默认应用，则返回应用列表
     *
     * @param request
     *            request
     * @param response
     *            response
     * @param userName
     *            用户名
     * @param password
     *            用户密码
     * @return 登录结果
     * @describe 用户登录验证
     */
    public static LoginResult verifyUserNoEncrypt(
            UcapRequest request, HttpServletResponse response, String userName,
            String password, String cookieTime) {
        return getVerifyUserResult(request, response, userName, password,
                cookieTime, false);
    }

    /**
     * @param request
     *            request
     * @param userName
     *            用户名或登录号
     * @param cn
     *            登录类型 0:登录名 1:登录号
     * @return 用户对象
     * @describe 根据登录号或登录名获取用户对象
     * @deprecated
     */
    @Deprecated
    public static User getUserByName(
            UcapRequest request, String userName, int cn) {
        // Delegates unchanged to LoginResultManager.getUserByName.
        return LoginResultManager.getUserByName(request,userName,cn);
    }

    private static LoginResult getVerifyUserResult(
            UcapRequest request, HttpServletResponse response, String userName,
            String password, String cookieTime, boolean encryptFlag) {
        // A failed check returns the bean's prepared error result as it is. Only a verified user
        // reaches setSession.
        UserLoginBean userLoginBean = LoginResultManager.verifyUser(request, userName, password, encryptFlag);
        LoginResult loginResult = null;
        // 验证出错则直接返回
        if (!userLoginBean.getIsVerify()) {
            return userLoginBean.getErrorResult();
        }
        //设置session
        loginResult = setSession(request,userLoginBean.getUser());
        return loginResult;
    }

    /**
     * Decides the outcome from the request's appUnid, the saved default style and the apps the
     * session can see. There are three possible results: message 7 when no app exists; an app list
     * with styles, schemes and last choices; or a session bound to one app and its scheme. tips
     * and user must be non-null on the paths that read them.
     */
    private static LoginResult redirectByUserStyle(
            UserStyle userStyle,Session ucapSession,Tips tips,
            UcapRequest request,String ip,User user) {
        List<App> apps = null;
        LoginResult loginResult = new LoginResult();
        loginResult.setSession(ucapSession);
        String appUnid = request.getParameter("appUnid");
        // With no appUnid and no saved style, a user who sees exactly one app gets it picked. With
        // two or more apps, appUnid stays empty and the list branch below runs.
        if (StringUtils.isEmpty(appUnid) && userStyle == null) {// 不存在最后使用的应用，且应用为空
            apps = WebLoginManager.getApps(ucapSession);
            if(apps != null && apps.size()==1){
                appUnid = apps.get(0).getPunid();
            }
        }
        // A requested app that differs from the saved style's app overrides it. The saved style
        // object is reused with its style kept. Without a saved style, a new one takes the first
        // Style from StyleManager.doFindAll, or no style unid if that list is empty.
        if (StringUtils.isNotEmpty(appUnid)
                && (userStyle == null || !appUnid
                        .equals(userStyle.getAppPunid()))) { // 会有一个选择应用的动作
            if (userStyle == null) {
                userStyle = new UserStyle();
                StyleManager sm = new StyleManager();
                List<Style> styleList = sm.doFindAll();
                if (styleList != null && !styleList.isEmpty()) {
                    Style style = styleList.get(0);
                    userStyle.setStyleUnid(style.getUnid());
                }
            }
            userStyle.setAppPunid(appUnid);
        }
        // 当应用为空时
        if (userStyle == null) {
            // A null style here means no app was requested or picked, so the user is asked to
            // choose. Message 7 is returned instead when the session sees no app.
            apps = WebLoginManager.getApps(ucapSession);
            if (apps == null || apps.isEmpty()) {
                Tip tip = tips.getTipByNum("7");
                loginResult.setMsgNum("7");
                loginResult.setErrorMsg(tip.getContent());
                return loginResult;
            } else {
                loginResult.setAppList(apps);
                // The last style, default or not, is reported as lastApp and lastStyle alongside
                // the list.
                UserStyle lastUserStyle = findLastByUserUnid(user.getUnid());
                if(lastUserStyle != null){
                    loginResult.setLastApp(lastUserStyle.getAppPunid());
                    loginResult.setLastStyle(lastUserStyle.getStyleUnid());
                }
                List<Style> styleList = WebLoginManager.getStyles(ucapSession);
                List<Scheme> schemeList = WebLoginManager.getSchemes(ucapSession, apps);
                loginResult.setScheme(schemeList);
                loginResult.setStyleList(styleList);
                return loginResult;
            }
        }
        AppManager aManager = new AppManager();
        App app = null;
        try {
            // A ManageException leaves app null, which is then handled like a missing app.
            app = aManager.doFinByPunidAndSession(userStyle
                    .getAppPunid(), ucapSession);
        } catch (ManageException e) {
            e.printStackTrace();
        }
        // A missing or forbidden app gets the same choice result as above, built by the same
        // calls.
        if (app == null || app.isIsforbit()) {// 应用不存在或已禁用，转向选择应用页面
            apps = WebLoginManager.getApps(ucapSession);
            if (apps == null || apps.isEmpty()) {
                Tip tip = tips.getTipByNum("7");
                loginResult.setMsgNum("7");
                loginResult.setErrorMsg(tip.getContent());
                return loginResult;
            } else {// 转向选择页面
                loginResult.setAppList(apps);
                UserStyle lastUserStyle = findLastByUserUnid(user.getUnid());
                if(lastUserStyle!=null){
                    loginResult.setLastApp(lastUserStyle.getAppPunid());
                    loginResult.setLastStyle(lastUserStyle.getStyleUnid());
                }
                List<Style> styleList = WebLoginManager.getStyles(ucapSession);
                List<Scheme> schemeList = WebLoginManager.getSchemes(ucapSession, apps);
                loginResult.setScheme(schemeList);
                loginResult.setStyleList(styleList);
                return loginResult;
            }
        } else {
            // Status is 1, with the app-admin flag set, when the user's unid is found in the app's
            // admins. Otherwise it is 2 when the user has an effective admin dept, and 3 in all
            // other cases. afterChooseAppAndUserStyle applies the same rule.
            if(app.getAdmins().indexOf(user.getUnid()) != -1){
                user.setAppAdmin(true);
                user.setUserStatus(1);
            }else if(StringUtils.isNotEmpty(user.getEffectiveAdminDept())){
                user.setUserStatus(2);
            }else{
                user.setUserStatus(3);
            }
            SchemeManager sm = new SchemeManager();
            Scheme scheme = null;
            try {
                // The scheme comes from the app. A failed lookup leaves it null, and the login
                // still completes.
                scheme = sm.getSchemeByAppId(app.getPunid(), ucapSession);
            } catch (ManageException e) {
                e.printStackTrace();
            }
            // Binds the app, style and scheme into the session and may write the login log. The
            // returned result carries that same session.
            setLoginInfo(request, app, ucapSession, userStyle, scheme);
            try {
                // The result's scheme list holds only this scheme, or is empty when none was
                // found.
                List<Scheme> schemeList = new ArrayList<Scheme>();
                if(scheme!=null){
                    schemeList.add(0,scheme);
                }
                loginResult.setScheme(schemeList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return loginResult;
        }
    }

    /**
     * Builds one login record for the app and user. Its result is always '1'. The user type is '1'
     * for an app admin and '0' otherwise, so this must run after the admin flag is set. The web
     * service and the local store are each written when their own LogServiceWrapper flag allows.
     */
    private static void saveLoginLog(String appUnid, String ip, User user, UcapRequest request) {
        LoginLog log = new LoginLog();
        UNIDGenerate ug = new UNIDGenerate();
        log.setBelongToApp(appUnid);
        log.setBrowser(BrowserUtil.getBrowser(request));
        log.setDept(user.getDepts());
        log.setIp(ip);
        if(request!=null){
            log.setMachine(request.getRemoteHost());
        }
        log.setOs(OsUtil.getOS(request));
        log.setTime(DateTime.getNowDateTime());
        log.setUnid(ug.getUnid());
        log.setUser(user.getUnid());
        log.setResult("1");
        String userType = "1";
        if(!user.isAppAdmin()){
            userType="0";
        }
        log.setUserType(userType);
        try {
            if(LogServiceWrapper.isSaveByWebservice()){
                AuditClient.saveLoginLogByWebservice(userType,log);
            }
            if(LogServiceWrapper.isSaveLocal()){
                LoginLogManager lm = new LoginLogManager();
                lm.doSave(log);
            }
        } catch (ManageException e) {
            e.printStackTrace();
        }
    }

    /**
     * A ManageException is printed and yields null, which the redirect treats as no saved style.
     */
    private static UserStyle findLastDefaultByUserUnid(String unid) {
        UserManager um = new UserManager();
        UserStyle userStyle = null;
        try {
            userStyle = um.doFindLastDefaultByUserUnid(unid);
        } catch (ManageException e) {
            e.printStackTrace();
        }
        return userStyle;
    }

    /**
     * Reads the last style without the default condition. It only fills lastApp and lastStyle on
     * the choice result.
     */
    private static UserStyle findLastByUserUnid(String unid) {
        UserManager um = new UserManager();
        UserStyle userStyle = null;
        try {
            userStyle = um.doFindLastByUserUnid(unid);
        } catch (ManageException e) {
            e.printStackTrace();
        }
        return userStyle;
    }

    /**
     * Runs every login-type interaction against the new session. A failing interaction is printed
     * and the loop goes on. A ManageException or ResourceException ends this step, and none of
     * these stops the login.
     */
    private static void executeInteraction(Session session) {
        InteractionManager im = new InteractionManager();
        try {
            List<String> list = im.doFindByExecuteType(INTERACTION_LOGIN_TYPE);
            if (list != null && !list.isEmpty()) {
                ResourceContext rc = ResourceContext.newInstance();
                ResourceCache cache = rc.getResourceCache("interaction");
                Interaction interaction = null;
                for (String unid : list) {
                    try {
                        // Unids with no cached interaction are skipped.
                        interaction = (Interaction) cache.getResource(unid);
                        if (interaction != null) {
                            InteractionWrapper.produce(interaction, session,
                                    session.getRequest(), null);
                        }
                    } catch (InteractionException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (ManageException e) {
            e.printStackTrace();
        } catch (ResourceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Completes a login whose result offered an app list, so the session must already be on the
     * request. It records the choice as a new UserStyle with a fresh unid and the current time,
     * sets the user's status, binds the session, and then saves the style.
     */
    public static void afterChooseAppAndUserStyle(UcapRequest request, App app, String styleUnid, String isDefault, String schemeUnid) {
        Session ucapSession = request.getSession();
        UserStyle userStyle = new UserStyle();
        userStyle.setAppPunid(app.getPunid());
        userStyle.setDefault(StringUtil.parseBoolean(isDefault));
        userStyle.setLoginTime(DateTime.getNowDateTime());
        userStyle.setStyleUnid(styleUnid);
        UNIDGenerate uGenerate = new UNIDGenerate();
        userStyle.setUnid(uGenerate.getUnid());
        userStyle.setUserUnid(ucapSession.getUser().getUnid());
        User user = ucapSession.getUser();
        if(app.getAdmins().indexOf(user.getUnid()) != -1){
            user.setAppAdmin(true);
            user.setUserStatus(1);
        }else if(StringUtils.isNotEmpty(user.getEffectiveAdminDept())){
            user.setUserStatus(2);
        }else{
            user.setUserStatus(3);
        }
        SchemeManager sManager = new SchemeManager();
        Scheme scheme = null;
        try {
            // Here the scheme comes from the chosen schemeUnid, not from the app.
            scheme = sManager.getSchemeBySchemeUnid(schemeUnid, ucapSession);
        } catch (ManageException e) {
            e.printStackTrace();
        }
        setLoginInfo(request, app, ucapSession, userStyle, scheme);
        // 修改用户登录模版信息
        UserManager uManager = new UserManager();
        try {
            // The save happens after the session is bound. A failed save is logged but leaves the
            // user in the chosen app.
            uManager.doSaveUserStyle(userStyle);
        } catch (ManageException e) {
            LOG.error(e);
            e.printStackTrace();
        }
    }

    /**
     * userStyle must be non-null because its style unid selects the Style from the 'style' cache;
     * a ResourceException leaves the session style null. The log is written only for apps with
     * loginLog set, and the scheme is set last.
     */
    private static void setLoginInfo(UcapRequest request, App app, Session ucapSession, UserStyle userStyle, Scheme scheme) {
        User user = ucapSession.getUser();
        ucapSession.setApp(app);
        ucapSession.setUserStyle(userStyle);
        ResourceContext rc = ResourceContext.newInstance();
        Style style = null;
        try {
            ResourceCache cache = rc.getResourceCache("style");
            style = (Style) cache.getResource(userStyle
                    .getStyleUnid());
        } catch (ResourceException e) {
            e.printStackTrace();
        }
        ucapSession.setStyle(style);
        // 写登入应用登陆日志
        if (app.isLoginLog()) {
            String ip = IpUtil.getLocalIP(request);
            saveLoginLog(app.getUnid(), ip, user, request);
        }
        ucapSession.setScheme(scheme);
    }

    /**
     * 获取有效的完整部门信息
     *
     * @param request
     * @param effectiveDept
     * @return String
     * @deprecated
     */
    @Deprecated
    public static String getEffectiveFullDeptDept(
            UcapRequest request, String effectiveDept) {
        // Delegates unchanged to LoginResultManager.getEffectiveFullDeptDept.
        return LoginResultManager.getEffectiveFullDeptDept(request,effectiveDept);
    }
}
