/*
 * Collects, for the current session, the apps the user can use, the schemes for those apps and the
 * available styles, together with the unids of the session's current app and style, and returns
 * them as one JSON object.
 */
package com.pelnetro.ucap.action;

import com.pelnetro.ucap.action.base.ActionException;
import com.pelnetro.ucap.action.base.IUcapAction;
import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucap.platform.authorized.scheme.Scheme;
import com.pelnetro.ucap.platform.cache.style.Style;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.web.login.WebLoginManager;

import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * 获取应用系统和风格
 */
public class GetAppAndStyle implements IUcapAction
{

    /**
     * 获取当前用户可用的系统、方案、风格以及当前所用的系统和风格
     */
    public Object execute(UcapRequest request) throws ActionException
    {
        Session session = request.getSession();
        HashMap map = new HashMap();
        List<App> appList = WebLoginManager.getApps(session);
        // Schemes are looked up for the app list fetched just before.
        List<Scheme> schemeList = WebLoginManager.getSchemes(session, appList);
        map.put("appList", appList);
        map.put("scheme", schemeList);
        List<Style> styleList = WebLoginManager.getStyles(session);
        map.put("styleList", styleList);
        // The session must already hold both an app and a style, because both are dereferenced
        // here.
        map.put("lastApp", session.getApp().getUnid());
        map.put("lastStyle", session.getStyle().getUnid());
        return JSONObject.fromObject(map);
    }

}
