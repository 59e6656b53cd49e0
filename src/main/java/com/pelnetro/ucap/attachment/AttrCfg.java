/*
 * Holds one row of the page attribute configuration table as plain string metadata plus an
 * optional content stream. The static constants name the table, the column prefix and the key
 * column built from that prefix. Every value is kept as text, including size and creation time;
 * the manager parses the size with Integer.parseInt only when it writes binary content.
 */
package com.pelnetro.ucap.attachment;

import java.io.InputStream;

/**
 * <p>Title: 页面属性配置文档实体</p>
 * <p>Description:页面属性配置文档实体 </p>
 */
public class AttrCfg {
	public static String FIELD_PREFIX = "attr_";

	public static String TABLE_NAME = "ucap_attr_config";

	/**
	 * Computed once at class load from FIELD_PREFIX, giving "attr_cfg_unid"; these statics are not
	 * final, so reassigning FIELD_PREFIX later would not change this key name.
	 */
	public static String PK_NAME = FIELD_PREFIX +"cfg_unid";
	
    private String cfgCaption;//显示名
    private String cfgCreated;//创建时间
    private String cfgFileName;//名字
    private String cfgPunid;//父文档
    /**
     * Must hold a decimal int whenever content is written to the database, because the blob
     * writers pass it to Integer.parseInt as the stream length.
     */
    private String cfgSize;//大小
    private String cfgType;//类型
    private String cfgUnid;//唯一标识
    private String cfgBelongToApp;  //属于哪个应用
    /**
     * The manager's setBean never fills this from query results, so loaded beans leave it null.
     */
    private String cfgIsdocsave;
    /**
     * Set only when content goes to the database; this bean never reads or closes the stream
     * itself.
     */
    private InputStream  cfgContents;
	public String getCfgCaption() {
		return cfgCaption;
	}
	public void setCfgCaption(String cfgCaption) {
		this.cfgCaption = cfgCaption;
	}
	public String getCfgCreated() {
		return cfgCreated;
	}
	public void setCfgCreated(String cfgCreated) {
		this.cfgCreated = cfgCreated;
	}
	public String getCfgFileName() {
		return cfgFileName;
	}
	public void setCfgFileName(String cfgFileName) {
		this.cfgFileName = cfgFileName;
	}
	public String getCfgPunid() {
		return cfgPunid;
	}
	public void setCfgPunid(String cfgPunid) {
		this.cfgPunid = cfgPunid;
	}
	public String getCfgSize() {
		return cfgSize;
	}
	public void setCfgSize(String cfgSize) {
		this.cfgSize = cfgSize;
	}
	public String getCfgType() {
		return cfgType;
	}
	public void setCfgType(String cfgType) {
		this.cfgType = cfgType;
	}
	public String getCfgUnid() {
		return cfgUnid;
	}
	public void setCfgUnid(String cfgUnid) {
		this.cfgUnid = cfgUnid;
	}
	public String getCfgBelongToApp() {
		return cfgBelongToApp;
	}
	public void setCfgBelongToApp(String cfgBelongToApp) {
		this.cfgBelongToApp = cfgBelongToApp;
	}
	public String getCfgIsdocsave() {
		return cfgIsdocsave;
	}
	public void setCfgIsdocsave(String cfgIsdocsave) {
		this.cfgIsdocsave = cfgIsdocsave;
	}
	public InputStream getCfgContents() {
		return cfgContents;
	}
	public void setCfgContents(InputStream cfgContents) {
		this.cfgContents = cfgContents;
	}
	
}
