/*
 * Holds one node of a resource comparison tree: its display fields, the main-side and sub-side
 * system and item ids, a comparison state code and its child nodes. It has only getters and
 * setters and no logic, so the meaning of every code depends on the code that fills it.
 */
package com.pelnetro.ucap.function.push.compare;

import java.util.List;

public class CompareTree {
	private String id;							//唯一id
	private String text;							//显示的节点文本
	private String icon;						//图标
	private boolean leaf = false;			//是否叶子节点（true：为叶子节点，false：为非叶子节点）
	/**
	 * Exposed as isChecked/setChecked and defaults to false.
	 */
	private boolean isChecked = false;	
	private int type;							//树节点的类型（ 1：功能模块(文件夹）  2：应用系统  3：功能项  4：文件夹） 
	private String mainAppUnid;				//主系统开发平台中原系统的unid
	private String subAppUnid;				//子系统开发平台中原系统的unid
	private String mainManagerId;			//主系统开发平台中原功能项的unid
	private String subManagerId;				//子系统开发平台中原功能项的unid
	private String relModuleId;				//用于应用系统与文件夹的匹配
	private int resourceType;					//节点资源的类型（1:表单 2：模块 3：表单子目录节点 4 操作项管理 5菜单定制）
	private String errorMsg;			//异常信息
	private int recType;
	/**
	 * An error node built by CompareUtil.getErrTree sets only text, errorMsg and leaf, so its
	 * type, resourceType and state stay at 0, which is outside the codes listed here.
	 */
	private int state;                     //资源对比的状态，1：主系统中有，子系统中没有   2：子系统中有，主系统中没有 3：主系统中有，子系统中版本较低    4：子系统中有，主系统中版本较低   5：主系统和子系统中版本一致
	/**
	 * Stays null until set; no empty list is created by default.
	 */
	private List<CompareTree> children;
	public List<CompareTree> getChildren() {
		return children;
	}
	public void setChildren(List<CompareTree> children) {
		this.children = children;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public String getMainManagerId() {
		return mainManagerId;
	}

	public void setMainManagerId(String mainManagerId) {
		this.mainManagerId = mainManagerId;
	}

	public int getRecType() {
		return recType;
	}

	public void setRecType(int recType) {
		this.recType = recType;
	}

	public String getSubManagerId() {
		return subManagerId;
	}

	public void setSubManagerId(String subManagerId) {
		this.subManagerId = subManagerId;
	}

	public String getRelModuleId() {
		return relModuleId;
	}

	public void setRelModuleId(String relModuleId) {
		this.relModuleId = relModuleId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	

	public String getSubAppUnid() {
		return subAppUnid;
	}

	public void setSubAppUnid(String subAppUnid) {
		this.subAppUnid = subAppUnid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getMainAppUnid() {
		return mainAppUnid;
	}

	public void setMainAppUnid(String mainAppUnid) {
		this.mainAppUnid = mainAppUnid;
	}
	public int getResourceType() {
		return resourceType;
	}
	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}
}
