/*
 * Holds one login configuration record as plain fields with getters and setters.
 * LoginManager.translateArrayToLogin fills it from the first data row of the UCAP_LOGIN table,
 * calling a setter only when that column is present, so any missing column leaves the Java default
 * (null, false or 0). Flags and counts arrive already parsed to boolean or int. cookieTime and the
 * level, mode and IP fields keep the raw column string. Boolean properties pair an isX getter with
 * a setX setter, which is why setRestrictTime exists twice with different parameter types.
 */
package com.pelnetro.ucap.platform.cache.login;

import com.pelnetro.ucap.resource.IResource;

/**
 * 登录配置
 * 
 */
public class Login implements IResource {
	/**
	 * Fixed version id for Java serialization, so instances written before a recompile can still
	 * be read back; changing it breaks reading of previously serialized copies.
	 */
	private static final long serialVersionUID = -511809984398328649L;
	/** UNID */
	private String unid;
	/** 关联应用unid */
	private String appUnid;
	/** 是否启用验证码 */
	private boolean isVerify;
	/** 是否启用CA登录 */
	private boolean isCa;
	/** 是否保存cookie*/
	private boolean isSaveCookie;
	/** cookie过期保存时间(天) */
	private String cookieTime;
	/** 受限ip */
	private String useIps;
	/** 开放ipd地址  */
	private String unuseIps;
	/** 是否限时 */
	private boolean isRestrictTime;
	/**
	 * Loaded from the login_cn column as a boolean; no other code here reads it.
	 */
	private boolean isCn;
	/** 是否开启 */
	private boolean isLogin;
	/** 限定登录时间(分) */
	private int restrictTime;
	/** 限定登录天数(天) */
	private int restrictDay;
	/** 密码级别 */
	private String passLevel;
	/** 密码最少长度 */
	private int passLength;
	/** 是否启用找回密码 */
	private boolean isGetPass;
	/** 找回密码方式 */
	private String getPassMode;
	/** 密码多少天后必须修改 */
	private int changePass;
	/** 密码保存方式 */
	private String savePassMode;
	/** 默认密码 */
	private String initPass;
	/** 是否启动多机构 */
	private boolean isMultiUnit;
	/** 发送验证方式*/
	private String sendVerifyMode;
	/** 验证码过期时间 */
	private int verifyEffectMinute;
	/** 是否启用指紋識別 */
	private boolean isFingerprint;
	/** 指纹识别来源 */
	private String fingerImp;
	public String getUnid() {
		return unid;
	}
	public void setUnid(String unid) {
		this.unid = unid;
	}
	public int getChangePass() {
		return changePass;
	}
	public void setChangePass(int changePass) {
		this.changePass = changePass;
	}
	public String getCookieTime() {
		return cookieTime;
	}
	public void setCookieTime(String cookieTime) {
		this.cookieTime = cookieTime;
	}
	public String getGetPassMode() {
		return getPassMode;
	}
	public void setGetPassMode(String getPassMode) {
		this.getPassMode = getPassMode;
	}
	public String getInitPass() {
		return initPass;
	}
	public void setInitPass(String initPass) {
		this.initPass = initPass;
	}
	public boolean isGetPass() {
		return isGetPass;
	}
	public void setGetPass(boolean isGetPass) {
		this.isGetPass = isGetPass;
	}
	/**
	 * Reads the boolean flag; the minutes value is read through getRestrictTime instead.
	 */
	public boolean isRestrictTime() {
		return isRestrictTime;
	}
	/**
	 * Boolean overload: a call with true or false lands here and sets only the flag, never the
	 * minutes.
	 */
	public void setRestrictTime(boolean isRestrictTime) {
		this.isRestrictTime = isRestrictTime;
	}
	public boolean isSaveCookie() {
		return isSaveCookie;
	}
	public void setSaveCookie(boolean isSaveCookie) {
		this.isSaveCookie = isSaveCookie;
	}
	public boolean isVerify() {
		return isVerify;
	}
	public void setVerify(boolean isVerify) {
		this.isVerify = isVerify;
	}
	public int getPassLength() {
		return passLength;
	}
	public void setPassLength(int passLength) {
		this.passLength = passLength;
	}
	public String getPassLevel() {
		return passLevel;
	}
	public void setPassLevel(String passLevel) {
		this.passLevel = passLevel;
	}
	public int getRestrictDay() {
		return restrictDay;
	}
	public void setRestrictDay(int restrictDay) {
		this.restrictDay = restrictDay;
	}
	/**
	 * Returns the minutes limit, which is 0 when the login_restrict_time column was absent or
	 * never set.
	 */
	public int getRestrictTime() {
		return restrictTime;
	}
	/**
	 * Int overload: a call with a number lands here and sets only the minutes, leaving the flag
	 * unchanged.
	 */
	public void setRestrictTime(int restrictTime) {
		this.restrictTime = restrictTime;
	}
	public String getSavePassMode() {
		return savePassMode;
	}
	public void setSavePassMode(String savePassMode) {
		this.savePassMode = savePassMode;
	}
	public String getUnuseIps() {
		return unuseIps;
	}
	public void setUnuseIps(String unuseIps) {
		this.unuseIps = unuseIps;
	}
	public String getUseIps() {
		return useIps;
	}
	public void setUseIps(String useIps) {
		this.useIps = useIps;
	}
	public String getAppUnid() {
		return appUnid;
	}
	public void setAppUnid(String appUnid) {
		this.appUnid = appUnid;
	}
	public boolean isCa() {
		return isCa;
	}
	public void setCa(boolean isCa) {
		this.isCa = isCa;
	}
	public boolean isCn() {
		return isCn;
	}
	public void setCn(boolean isCn) {
		this.isCn = isCn;
	}
	public boolean isMultiUnit() {
		return isMultiUnit;
	}
	public void setMultiUnit(boolean isMultiUnit) {
		this.isMultiUnit = isMultiUnit;
	}
	public String getSendVerifyMode() {
		return sendVerifyMode;
	}
	public void setSendVerifyMode(String sendVerifyMode) {
		this.sendVerifyMode = sendVerifyMode;
	}
	public int getVerifyEffectMinute() {
		return verifyEffectMinute;
	}
	public void setVerifyEffectMinute(int verifyEffectMinute) {
		this.verifyEffectMinute = verifyEffectMinute;
	}
	public boolean isFingerprint() {
		return isFingerprint;
	}
	public void setFingerprint(boolean isFingerprint) {
		this.isFingerprint = isFingerprint;
	}
	public String getFingerImp() {
		return fingerImp;
	}
	public void setFingerImp(String fingerImp) {
		this.fingerImp = fingerImp;
	}
	/**
	 * Backed by the login_is_login column; false when that column is missing from the result.
	 */
	public boolean isLogin() {
		return isLogin;
	}
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
}
