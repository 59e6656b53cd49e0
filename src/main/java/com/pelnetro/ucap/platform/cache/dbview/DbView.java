package com.pelnetro.ucap.platform.cache.dbview;

import com.pelnetro.ucap.resource.IResource;

import java.util.List;

/**
 * 数据库视图javaBean
 */
public class DbView implements IResource{
	
	/**
	 * Fields stay null until set. DbViewManager.setBean leaves a field null when its column is
	 * absent from the query result.
	 */
	private static final long serialVersionUID = 5912188183832623914L;
	/**主键*/
	private String unid;
	/**英文名称*/
	private String nameEn;
	/**中文名称*/
	private String nameCn;
	/**中文拼音*/
	private String nameCnSpell;
	/**显示表单类型*/
	private String displayFormType;
	/**显示模板ID*/
	private String displayFormUnid;
	/**检索条件*/
	private String condition;
	/**所属系统*/
	private String belongToApp;
	/**列明细表*/
	private List<DbViewItem> dbViewItems;
	/**关联模板UNID*/
	private String relsourceUnid;
	/**所属关联模板应用*/
	private String relsourceApp;
	/**关联模板标识*/
	private String relsourceModule;
	/**模块ID*/
	private String moduleUnid;
	
	/**
	 * @return the unid
	 */
	public String getUnid() {
		// DbViewManager fills this from the requested key, not from the dbview_unid column.
		return unid;
	}
	/**
	 * @param unid the unid to set
	 */
	public void setUnid(String unid) {
		this.unid = unid;
	}
	/**
	 * @return the belongToApp
	 */
	public String getBelongToApp() {
		return belongToApp;
	}
	/**
	 * @param belongToApp the belongToApp to set
	 */
	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}
	/**
	 * @return the condition
	 */
	public String getCondition() {
		// Holds the dbview_condition text as stored; this class neither parses nor checks it.
		return condition;
	}
	/**
	 * @param condition the condition to set
	 */
	public void setCondition(String condition) {
		this.condition = condition;
	}
	/**
	 * @return the displayFormType
	 */
	public String getDisplayFormType() {
		return displayFormType;
	}
	/**
	 * @param displayFormType the displayFormType to set
	 */
	public void setDisplayFormType(String displayFormType) {
		this.displayFormType = displayFormType;
	}
	/**
	 * @return the displayFormUnid
	 */
	public String getDisplayFormUnid() {
		return displayFormUnid;
	}
	/**
	 * @param displayFormUnid the displayFormUnid to set
	 */
	public void setDisplayFormUnid(String displayFormUnid) {
		this.displayFormUnid = displayFormUnid;
	}
	/**
	 * @return the nameCn
	 */
	public String getNameCn() {
		return nameCn;
	}
	/**
	 * @param nameCn the nameCn to set
	 */
	public void setNameCn(String nameCn) {
		this.nameCn = nameCn;
	}
	/**
	 * @return the nameCnSpell
	 */
	public String getNameCnSpell() {
		return nameCnSpell;
	}
	/**
	 * @param nameCnSpell the nameCnSpell to set
	 */
	public void setNameCnSpell(String nameCnSpell) {
		this.nameCnSpell = nameCnSpell;
	}
	/**
	 * @return the nameEn
	 */
	public String getNameEn() {
		return nameEn;
	}
	/**
	 * @param nameEn the nameEn to set
	 */
	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}
	
	
	/**
	 * @return the dbViewItems
	 */
	public List<DbViewItem> getDbViewItems() {
		// Null, not an empty list, when the view has no item rows, so callers must check before
		// iterating.
		return dbViewItems;
	}
	/**
	 * @param dbViewItems the dbViewItems to set
	 */
	public void setDbViewItems(List<DbViewItem> dbViewItems) {
		// The given list is stored as is, without a copy, so later changes to it show through this
		// bean.
		this.dbViewItems = dbViewItems;
	}
	/**
	 * @return the relsourceUnid
	 */
	public String getRelsourceUnid() {
		return relsourceUnid;
	}
	/**
	 * @param relsourceUnid the relsourceUnid to set
	 */
	public void setRelsourceUnid(String relsourceUnid) {
		this.relsourceUnid = relsourceUnid;
	}
	/**
	 * @return the relsourceApp
	 */
	public String getRelsourceApp() {
		return relsourceApp;
	}
	/**
	 * @param relsourceApp the relsourceApp to set
	 */
	public void setRelsourceApp(String relsourceApp) {
		this.relsourceApp = relsourceApp;
	}
	/**
	 * @return the relsourceModule
	 */
	public String getRelsourceModule() {
		return relsourceModule;
	}
	/**
	 * @param relsourceModule the relsourceModule to set
	 */
	public void setRelsourceModule(String relsourceModule) {
		this.relsourceModule = relsourceModule;
	}
	/**
	 * @return the moduleUnid
	 */
	public String getModuleUnid() {
		return moduleUnid;
	}
	/**
	 * @param moduleUnid the moduleUnid to set
	 */
	public void setModuleUnid(String moduleUnid) {
		this.moduleUnid = moduleUnid;
	}

}
