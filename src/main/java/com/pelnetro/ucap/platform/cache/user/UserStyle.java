/*
 * Serializable bean recording which style a user picked for an application: the entry's own unid,
 * the user, the application, a login time string and whether the style is the default.
 */
package com.pelnetro.ucap.platform.cache.user;

import java.io.Serializable;

/**
 * <p>用户应用样式</p>
 * <p>记录用户在应用中选择的样式</p>
 */
public class UserStyle implements Serializable {
	
	private static final long serialVersionUID = 843567697272463155L;
	private String unid;
	private String styleUnid;			//样式id
	private String appPunid;            //应用id
	private String userUnid;
	/**
	 * The login time is kept as plain text; nothing here parses or checks its format.
	 */
	private String loginTime;
	private boolean isDefault;			//是否默认样式
	
	/**
	 * The flag is exposed through isDefault and setDefault, so bean introspection sees a property
	 * named default rather than isDefault.
	 */
	public boolean isDefault() {
		return isDefault;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public String getLoginTime() {
		return loginTime;
	}
	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
	public String getStyleUnid() {
		return styleUnid;
	}
	public void setStyleUnid(String styleUnid) {
		this.styleUnid = styleUnid;
	}
	public String getUnid() {
		return unid;
	}
	public void setUnid(String unid) {
		this.unid = unid;
	}
	public String getUserUnid() {
		return userUnid;
	}
	public void setUserUnid(String userUnid) {
		this.userUnid = userUnid;
	}
    public String getAppPunid() {
        return appPunid;
    }
    public void setAppPunid(String appPunid) {
        this.appPunid = appPunid;
    }
	


}
