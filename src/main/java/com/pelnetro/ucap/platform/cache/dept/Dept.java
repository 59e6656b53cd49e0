/*
 * Holds one department record from the ucap_dept table. Fixed columns (those prefixed "dept_") map
 * to typed fields, and each fields ending in "_Cn_" holds the display text for its id-valued
 * counterpart. childrens holds sub-departments for tree output. Any other column is kept in a
 * lazily created name-to-value map through addAtrribute and getAttribute. The static constants
 * give the table name, the column prefix and the primary-key column that DeptManager uses to build
 * SQL and to locate columns in query results.
 */
package com.pelnetro.ucap.platform.cache.dept;

import com.pelnetro.ucap.resource.IResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 该类为部门资源对象，其根据部门的业务属性对资源进行初始化
 * @see IResource
 */
public class Dept implements IResource{

	private static final long serialVersionUID = -1228952799662503648L;
	
	/**
	 * Column prefix shared by every fixed department column; DeptManager treats any result column
	 * not starting with it as a custom field stored in otherAttributes.
	 */
	public static String FIELD_PREFIX = "dept_";
	
	public static String TABLE_NAME = "ucap_dept";
	
	/**
	 * Evaluates to "dept_unid" once, at class initialization; since FIELD_PREFIX is not final,
	 * reassigning it later does not change this value.
	 */
	public static String PK_NAME = Dept.FIELD_PREFIX+"unid";
	
	/**
	 * 部门的唯一标识
	 */
	private String unid;

	/**
	 * 部门的名称
	 */
	private String name;

	/**
	 * 部门的别称
	 */
	private String alias;
	
	/**
	 * 部门的拼音
	 */
	private String nameSpell;

	/**
	 * 部门的负责人
	 */
	private String leaders;

	/**
	 * 部门所属的机构（部门）
	 */
	private String belongto;

	/**
	 * 部门的排序
	 */
	private int sort;

	/**
	 * 部门的管理人员
	 */
	private String admins;
	
	/**
	 * 部门下属的下一级部门
	 */
	private String underdept;
	
	/**
	 * 是否为叶子部门
	 */
	private boolean leaf;
	
	/**
	 * Display text for belongto; DeptManager.setBean does not fill it, so it stays null unless a
	 * caller sets it.
	 */
	private String belongto_Cn_;
	
	private String leaders_Cn_;
	
	private String admins_Cn_;
	
	private String underdept_Cn_;
	
	private String belongToUnit;
	
	/**
	 * Child departments for tree building; setBean leaves this null.
	 */
	private List<Dept> childrens;
	
	private String serialNumber;
	
	/**
	 * Kept as the raw string read from dept_is_enabled, not parsed to a boolean.
	 */
	private String isEnabled;
	
	private String isBusiness;
	
	/**
	 * Null until the first successful addAtrribute or a setOtherAttributes call; setBean stores
	 * custom column values here under the column name, plus "<column>_Cn_" display names for
	 * common-select fields.
	 */
	private Map<String, String> otherAttributes;
	
	public String getUnid() {
		return unid;
	}
	public void setUnid(String unid) {
		this.unid = unid;
	}
	public String getAdmins() {
		return admins;
	}
	public void setAdmins(String admins) {
		this.admins = admins;
	}
	public String getBelongto() {
		return belongto;
	}
	public void setBelongto(String belongto) {
		this.belongto = belongto;
	}
	public String getLeaders() {
		return leaders;
	}
	public void setLeaders(String leaders) {
		this.leaders = leaders;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNameSpell() {
		return nameSpell;
	}
	public void setNameSpell(String nameSpell) {
		this.nameSpell = nameSpell;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public List<Dept> getChildrens() {
		return childrens;
	}
	public void setChildrens(List<Dept> childrens) {
		this.childrens = childrens;
	}
	public boolean isLeaf() {
		return leaf;
	}
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}
	public String getAdmins_Cn_() {
		return admins_Cn_;
	}
	public void setAdmins_Cn_(String admins_Cn_) {
		this.admins_Cn_ = admins_Cn_;
	}
	public String getBelongto_Cn_() {
		return belongto_Cn_;
	}
	public void setBelongto_Cn_(String belongto_Cn_) {
		this.belongto_Cn_ = belongto_Cn_;
	}
	public String getLeaders_Cn_() {
		return leaders_Cn_;
	}
	public void setLeaders_Cn_(String leaders_Cn_) {
		this.leaders_Cn_ = leaders_Cn_;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getUnderdept() {
		return underdept;
	}
	public void setUnderdept(String underdept) {
		this.underdept = underdept;
	}
	public String getUnderdept_Cn_() {
		return underdept_Cn_;
	}
	public void setUnderdept_Cn_(String underdept_Cn_) {
		this.underdept_Cn_ = underdept_Cn_;
	}
	public String getBelongToUnit() {
		return belongToUnit;
	}
	public void setBelongToUnit(String belongToUnit) {
		this.belongToUnit = belongToUnit;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public String getIsEnabled() {
		return isEnabled;
	}
	public void setIsEnabled(String isEnabled) {
		this.isEnabled = isEnabled;
	}
	public String getIsBusiness() {
		return isBusiness;
	}
	public void setIsBusiness(String isBusiness) {
		this.isBusiness = isBusiness;
	}
	/**
	 * Silently ignores null or empty names; for an existing name the old value is replaced, so the
	 * last write wins, and null values are stored as given.
	 */
	public void addAtrribute(String name, String value) {
		if (name==null || name.equals("")) {
			return;
		}
		if(otherAttributes==null){
			otherAttributes = new HashMap<String, String>();
		}
		if (otherAttributes.containsKey(name)) {
			otherAttributes.remove(name);
		}
		otherAttributes.put(name, value);
	}
	
	/**
	 * 获取指定名称的属性值。如果所要获得的属性不存在，则返回空。
	 * 
	 * @param name 属性的名称。
	 * @return 属性的名称所对应的值。
	 */
	public String getAttribute(String name) {
		String val = null;
		// Returns null in three cases: the map was never created, the name is absent, or the name
		// maps to null.
		if(otherAttributes !=null){
			val =otherAttributes.get(name) ;
		}
		return val;
		
	}
	public Map<String, String> getOtherAttributes() {
		return otherAttributes;
	}
	/**
	 * Stores the reference as given, so later addAtrribute calls write into the caller's map, and
	 * passing null makes the next addAtrribute create a fresh one.
	 */
	public void setOtherAttributes(Map<String, String> otherAttributes) {
		this.otherAttributes = otherAttributes;
	}
}
