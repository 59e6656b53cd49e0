/*
 * Holds one application's settings as a plain mutable bean: scope, user, department and admin
 * strings, on/off flags, file paths and size limits. Each value is written by a setter and read
 * back by a getter with no checks or conversion, so string fields stay null, booleans false and
 * deptLevel 0 until set. The class implements IAuthorizedRes and is Serializable, so the same
 * object can be handed to authorization code or serialized.
 */
package com.pelnetro.ucap.platform.authorized.app;

import com.pelnetro.ucap.authorization.IAuthorizedRes;

import java.io.Serializable;

/**
 * 应用实体
 *
 */
public class App implements IAuthorizedRes, Serializable {

	/** 平台应用 UNID */
	public final static String PLATFORM_APP_UNID = "475C4D7E257F5EAF7CCDF46AE0FE35BD";

	/**
	 * Fixed so that serialized forms stay readable after recompiling, as long as the fields stay
	 * compatible; change it only when old serialized instances must be rejected.
	 */
	private static final long serialVersionUID = -6128209988943066178L;

	/**
	 * Setters store strings as given, with no trimming and no null check, so callers see exactly
	 * what was last set.
	 */
	private String unid;
	private String name;
	private String displayName;
	private String displayNameSpell;
	private String useScopes;
	private String unuseScopes;
	private String editDepts;
	private String admins;
	/**
	 * Boolean flags start false on a new instance, so every feature they switch stays off until
	 * its setter is called.
	 */
	private boolean isForbid;
	private boolean isforbit;
	private boolean isLoginLog;
	private boolean isOperateLog;
	private boolean isCopyright;
	private String editUsers;
	private String uneditUsers;
	private boolean isRecycle;
	private String punid;
	private String belongToDepts;
	private String attrPath;
	private String attrConfigPath;
	private String recyclePath;
	private String attrFileSizeMaxIndex;
	private String attrFileSizeMax;
	private String attrSizeMax;
	/**
	 * A primitive int, so an unset level reads as 0 rather than null.
	 */
	private int deptLevel;
	private String relsourceUnid;
	private String copyInterface;
	private String attrIsSaveDb;
	private String attrCfgIsSaveDb;
	private String formHtmlPath;
	private String nameEn;



	public String getAttrIsSaveDb() {
		return attrIsSaveDb;
	}

	public void setAttrIsSaveDb(String attrIsSaveDb) {
		this.attrIsSaveDb = attrIsSaveDb;
	}

	public String getAttrCfgIsSaveDb() {
		return attrCfgIsSaveDb;
	}

	public void setAttrCfgIsSaveDb(String attrCfgIsSaveDb) {
		this.attrCfgIsSaveDb = attrCfgIsSaveDb;
	}

	public String getAttrFileSizeMaxIndex() {
		return attrFileSizeMax;
	}

	public void setAttrFileSizeMaxIndex(String attrFileSizeMaxIndex) {
		this.attrFileSizeMax = attrFileSizeMaxIndex;
	}
	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getUnid() {
		return unid;
	}

	public String getAdmins() {
		return admins;
	}

	public void setAdmins(String admins) {
		this.admins = admins;
	}

	public String getBelongToDepts() {
		return belongToDepts;
	}

	public void setBelongToDepts(String belongToDepts) {
		this.belongToDepts = belongToDepts;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayNameSpell() {
		return displayNameSpell;
	}

	public void setDisplayNameSpell(String displayNameSpell) {
		this.displayNameSpell = displayNameSpell;
	}

	public String getEditDepts() {
		return editDepts;
	}

	public void setEditDepts(String editDepts) {
		this.editDepts = editDepts;
	}

	public String getEditUsers() {
		return editUsers;
	}

	public void setEditUsers(String editUsers) {
		this.editUsers = editUsers;
	}

	/**
	 * The boolean accessors drop the is prefix of the field (isCopyright becomes isCopyright() and
	 * setCopyright), which is how bean tools find the property.
	 */
	public boolean isCopyright() {
		return isCopyright;
	}

	public void setCopyright(boolean isCopyright) {
		this.isCopyright = isCopyright;
	}

	public boolean isForbid() {
		return isForbid;
	}

	public void setForbid(boolean isForbid) {
		this.isForbid = isForbid;
	}

	/**
	 * Reads isForbid, the same field as isForbid(), so the property names isforbit and forbid
	 * always report the same value.
	 */
	public boolean isIsforbit() {
		return this.isForbid;
	}

	/**
	 * Writes isForbid, so a value set through either setForbid or setIsforbit is seen by both
	 * getters.
	 */
	public void setIsforbit(boolean isforbit) {
		this.isForbid = isforbit;
	}

	public boolean isLoginLog() {
		return isLoginLog;
	}

	public void setLoginLog(boolean isLoginLog) {
		this.isLoginLog = isLoginLog;
	}

	public boolean isOperateLog() {
		return isOperateLog;
	}

	public void setOperateLog(boolean isOperateLog) {
		this.isOperateLog = isOperateLog;
	}

	public boolean isRecycle() {
		return isRecycle;
	}

	public void setRecycle(boolean isRecycle) {
		this.isRecycle = isRecycle;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPunid() {
		return punid;
	}

	public void setPunid(String punid) {
		this.punid = punid;
	}

	public String getUneditUsers() {
		return uneditUsers;
	}

	public void setUneditUsers(String uneditUsers) {
		this.uneditUsers = uneditUsers;
	}

	public String getUnuseScopes() {
		return unuseScopes;
	}

	public void setUnuseScopes(String unuseScopes) {
		this.unuseScopes = unuseScopes;
	}

	public String getUseScopes() {
		return useScopes;
	}

	public void setUseScopes(String useScopes) {
		this.useScopes = useScopes;
	}

	/**
	 * Always returns an empty string rather than null, so callers can use the result without a
	 * null check; belongsToDepts is the only owner data this class stores.
	 */
	public String getBelongToUsers() {
		return "";
	}

	/**
	 * Discards its argument, so a later getBelongToUsers call still returns an empty string
	 * whatever was passed here.
	 */
	public void setBelongToUsers(String belongToUsers) {
	}

	public String getAttrConfigPath() {
		return attrConfigPath;
	}

	public void setAttrConfigPath(String attrConfigPath) {
		this.attrConfigPath = attrConfigPath;
	}

	public String getAttrPath() {
		return attrPath;
	}

	public void setAttrPath(String attrPath) {
		this.attrPath = attrPath;
	}

	public String getRecyclePath() {
		return recyclePath;
	}

	public void setRecyclePath(String recyclePath) {
		this.recyclePath = recyclePath;
	}

	public String getAttrFileSizeMax() {
		return attrFileSizeMax;
	}

	public void setAttrFileSizeMax(String attrFileSizeMax) {
		this.attrFileSizeMax = attrFileSizeMax;
	}

	public String getAttrSizeMax() {
		return attrSizeMax;
	}

	public void setAttrSizeMax(String attrSizeMax) {
		this.attrSizeMax = attrSizeMax;
	}

	/**
	 * Returns the stored int as is; no range is enforced, so negative values round-trip unchanged.
	 */
	public int getDeptLevel() {
		return deptLevel;
	}

	public void setDeptLevel(int deptLevel) {
		this.deptLevel = deptLevel;
	}

	public String getRelsourceUnid() {
		return relsourceUnid;
	}

	public void setRelsourceUnid(String relsourceUnid) {
		this.relsourceUnid = relsourceUnid;
	}

	public String getCopyInterface() {
		return copyInterface;
	}

	public void setCopyInterface(String copyInterface) {
		this.copyInterface = copyInterface;
	}

	public String getFormHtmlPath() {
		return formHtmlPath;
	}

	public void setFormHtmlPath(String formHtmlPath) {
		this.formHtmlPath = formHtmlPath;
	}

    /**
     * Like the other string accessors, returns null until setNameEn has been called.
     */
    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }
}
