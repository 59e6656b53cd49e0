/*
 * Finds an application by English name, ignoring case, among the list from getAppListExceptPlat,
 * returning the first match, or null when the name is empty or nothing matches.
 */
package com.pelnetro.ucap.webservice.util;

import com.pelnetro.ucap.platform.authorized.app.App;
import com.pelnetro.ucapx.app.AppApi;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UcapAppUtils {
    /**
     * <p>
     * 功能：根据应用的英文名获取ucap_app
     * </p>
     * 
     * @param appNameEn 应用名称
     * @return App
     */
    public static App getApp(String appNameEn) {
        if (StringUtils.isEmpty(appNameEn)) {
            return null;
        }
        
        AppApi appApi = new AppApi();
        
        List<App> list = appApi.getAppListExceptPlat();
        // A null list is treated like an empty one.
        if (list != null) {
            for (App app : list) {
                if (appNameEn.equalsIgnoreCase(app.getNameEn())) {
                    return app;
                }
            }
        }
        return null;
    }
}
