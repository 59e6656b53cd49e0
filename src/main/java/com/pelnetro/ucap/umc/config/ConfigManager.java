/*
 * Lazily created singleton holding three permission switches for the user management module, read
 * from umcConfig.properties under WEB-INF/classes. getInstance builds it on first use under a
 * class lock, and every later call returns that same object, so the file is not reread after that.
 * The public setters change the shared instance for all callers.
 */
package com.pelnetro.ucap.umc.config;

import com.pelnetro.ucap.util.EnvironmentUtil;
import com.pelnetro.ucap.util.PropertyBase;

import java.io.File;

public class ConfigManager {  
    protected static ConfigManager configManager = null;
    
    /**
     * 属性配置文件名称
     */
    private static final String PROPERTY_FILE_NAME = "umcConfig.properties";  //UMC属性配置文件  
    
    /**
     * 是否在用户管理模块使用时,需要接口管理员具有管理部门
     */
    private boolean appManagerHaveAuthDept = true;  //true[默认]表示需要接口管理员具有管理部门
    
    /**
     * 是否在用户管理模块使用时，需要具有管理接口权限的角色所要求具有管理部门
     */
    private boolean appRoleHaveAuthDept = false;  //false[默认]表示不需要
    
    /**
     * 具有管理部门的部门管理员是否具有管理用户
     */
    private boolean deptManagerHaveAuthDept = false;  //false[默认]表示不需要
    
    private ConfigManager() {
        EnvironmentUtil eu = EnvironmentUtil.getInstance();  
        // For a WEB-INF path such as /app/WEB-INF, the file read is
        // /app/WEB-INF/classes/umcConfig.properties, joined with the platform separator.
        String propertyFilePath = eu.getWebInfPath() + File.separator + 
                "classes" +
                File.separator +
                PROPERTY_FILE_NAME;  
        PropertyBase pb = PropertyBase.getInstance(propertyFilePath);  
        if (pb == null) {
            // Returning here leaves the field defaults in place: true for appManagerHaveAuthDept
            // and false for the other two.
            return;  
        }
        //是否在用户管理模块使用时,需要接口管理员具有管理部门        
        String appHaveAuthDept = pb.getValue("appManagerHaveAuthDept").trim();  
        // Only "true" in any letter case, after trimming, turns a switch on. " TRUE " gives true,
        // while "yes" or "1" gives false, which also overrides this first switch's true default.
        if ("true".equalsIgnoreCase(appHaveAuthDept)) {
            setAppManagerHaveAuthDept(true);  
        } else {
            setAppManagerHaveAuthDept(false);  
        }
        
        //是否在用户管理模块使用时,需要具有管理接口权限的角色所要求具有管理部门
        String appRoleHaveAuthDeptStr = pb.getValue("appRoleHaveAuthDept");
        appRoleHaveAuthDeptStr=appRoleHaveAuthDeptStr.trim();
        if ("true".equalsIgnoreCase(appRoleHaveAuthDeptStr)) {
            setAppRoleHaveAuthDept(true);
        } else {
            setAppRoleHaveAuthDept(false);
        }
        
        //具有管理部门的部门管理员是否具有管理用户
        String deptManagerHaveAuthDept = pb.getValue("deptManagerHaveAuthDept");  
        deptManagerHaveAuthDept=deptManagerHaveAuthDept.trim();
        if ("true".equalsIgnoreCase(deptManagerHaveAuthDept)) {
            setDeptManagerHaveAuthDept(true);  
        } else {
            setDeptManagerHaveAuthDept(false);  
        }
    }
    
    /**
     * 得到实例
     * @return
     */
    public static synchronized ConfigManager getInstance() {
        // Because the method is synchronized on the class, two threads cannot both construct an
        // instance on the first call.
        if (configManager == null) {
            configManager = new ConfigManager();  
        }
        return configManager;  
    }

    public boolean isAppManagerHaveAuthDept() {
        return appManagerHaveAuthDept;
    }

    public void setAppManagerHaveAuthDept(boolean appManagerHaveAuthDept) {
        this.appManagerHaveAuthDept = appManagerHaveAuthDept;
    }

    public boolean isAppRoleHaveAuthDept() {
        return appRoleHaveAuthDept;
    }

    public void setAppRoleHaveAuthDept(boolean appRoleHaveAuthDept) {
        this.appRoleHaveAuthDept = appRoleHaveAuthDept;
    }

    public boolean isDeptManagerHaveAuthDept() {
        return deptManagerHaveAuthDept;
    }

    public void setDeptManagerHaveAuthDept(boolean deptManagerHaveAuthDept) {
        this.deptManagerHaveAuthDept = deptManagerHaveAuthDept;
    }
}
