/*
 * Holds the attributes of one flow entry, which FlowList fills from a doc/flow element and later
 * writes back out as XML. FlowList groups entries that share a punid and takes as the main flow
 * the one whose punid equals its own id. It then rewrites sort and showName on the stored entries
 * before calling getXml, which renders every field as an escaped attribute of one flow element. A
 * field added here is only written out if getXml gains a matching attribute line.
 */
package com.pelnetro.ucap.workflow.bean.flowList;

import com.pelnetro.ucap.workflow.util.Utils;
import com.pelnetro.ucap.workflow.bean.BeanResource;

import org.apache.commons.lang.StringUtils;

public class FlowBase implements BeanResource {
	

	/**
	 * 文件序列号
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These fields start as "", but the version fields below start as null. getXml maps null to ""
	 * either way.
	 */
	private String name = "";			//流程名称
	
	/**
	 * FlowList.getFlowBaseById and FlowList.getXml call equals on this value, so setting it to
	 * null makes those calls throw.
	 */
	private String id = "";				//流程id
	
	private String sort = "";			//流程分类(文件列表一级分类名称)
	
	/**
	 * Comma-separated dept ids, matched one by one in FlowList.getFlowListByDept.
	 */
	private String belongDept = "";		//流程所属的部门id(y,j,k)
	
	private String belongToApp = "";	//流程所属的应用
	
	private String belongToAppName = "";//流程所属的应用名称
	
	private String belongToModule = "";	//流程所属的模块
	
	private String useScope = "";		//流程的应用范围（表单，流程）
	
	private String formid = "";			//表单id
	private String isSubFlow = "";			//是否子流程
	
//	流程版本相关模型
	private String punid;	//流程父唯一ID
	/**
	 * Written unchanged into the createTime attribute; nothing in this class checks its format.
	 */
	private String createTime;//流程创建时间
	/**
	 * FlowList.getXml sets this to name plus a version suffix for groups with more than one
	 * version. Otherwise it sets it to name when it is empty, and the value stays on the entry
	 * afterwards.
	 */
	private String showName;//流程显示名称
	/**
	 * FlowList.getXml parses this with StringUtil.parseInt to build the "V1.n" suffix of showName.
	 */
	private String flowNo;//流程版本号
	
	public String getIsSubFlow() {
		return isSubFlow;
	}
	public String getBelongToModule() {
		return belongToModule;
	}
	public void setBelongToModule(String belongToModule) {
		this.belongToModule = belongToModule;
	}
	public void setIsSubFlow(String isSubFlow) {
		this.isSubFlow = isSubFlow;
	}
	public String getBelongDept() {
		return belongDept;
	}
	public void setBelongDept(String belongDept) {
		this.belongDept = belongDept;
	}
	public String getFormid() {
		return formid;
	}
	public void setFormid(String formid) {
		this.formid = formid;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public String getUseScope() {
		return useScope;
	}
	public void setUseScope(String useScope) {
		this.useScope = useScope;
	}
	/**
	 * Lists seven fields, each followed by "\n\r"; the app, module and version fields are left
	 * out.
	 */
	@Override
	public String toString(){
		String str = "";
		str+="name=" + getName() + "\n\r";
		str+="isSubFlow=" + getIsSubFlow() + "\n\r";
		str+="id=" + getId() + "\n\r";
		str+="sort=" + getSort() + "\n\r";
		str+="belongDept=" + getBelongDept() + "\n\r";
		str+="useScope=" + getUseScope() + "\n\r";
		str+="formid=" + getFormid() + "\n\r";
		return str;
	}
	/**
	 * Entries that share a punid are read by FlowList.getXml as versions of one flow, and the
	 * entry whose punid equals its own id is the main flow.
	 */
	public String getPunid() {
		return punid;
	}
	public void setPunid(String punid) {
		this.punid = punid;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	public String getFlowNo() {
		return flowNo;
	}
	public void setFlowNo(String flowNo) {
		this.flowNo = flowNo;
	}
	
	/**
	 * Writes one self-closing <flow> element, preceded by "\r\n", for FlowList.getXml to join.
	 */
	public String getXml(){
		// Each value is mapped from null to "" and passed through Utils.escapeXmlAttr before it is
		// put between double quotes.
		StringBuffer sb = new StringBuffer();
    	sb.append("\r\n<flow");
    	sb.append(" belongDept=\""+Utils.escapeXmlAttr(this.getBelongDept() ==null?"":this.getBelongDept())+"\"");
    	sb.append(" formid=\""+Utils.escapeXmlAttr(this.getFormid() ==null?"":this.getFormid())+"\"");
    	sb.append(" sort=\""+Utils.escapeXmlAttr(this.getSort() ==null?"":this.getSort())+"\"");
    	sb.append(" isSubFlow=\""+Utils.escapeXmlAttr(this.getIsSubFlow() ==null?"":this.getIsSubFlow())+"\"");
    	
    	
    	sb.append(" useScope=\""+Utils.escapeXmlAttr(this.getUseScope() ==null?"":this.getUseScope())+"\"");
    	// The name attribute takes showName, not name, so showName must be set before calling
    	// this. FlowList.getXml does that.
    	sb.append(" name=\""+Utils.escapeXmlAttr(showName ==null?"":showName)+"\"");
    	sb.append(" belongToApp=\""+Utils.escapeXmlAttr(this.getBelongToApp() ==null?"":this.getBelongToApp())+"\"");
    	sb.append(" belongToAppName=\""+Utils.escapeXmlAttr(this.getBelongToAppName() ==null?"":this.getBelongToAppName())+"\"");
    	sb.append(" belongToModule=\""+Utils.escapeXmlAttr(this.getBelongToModule() ==null?"":this.getBelongToModule())+"\"");
    	//punid为空时以id代替
    	sb.append(" punid=\""+Utils.escapeXmlAttr(StringUtils.isEmpty(punid) ? id : punid)+"\"");
    	sb.append(" createTime=\""+Utils.escapeXmlAttr(createTime ==null?"":createTime)+"\"");
    	sb.append(" flowNo=\""+Utils.escapeXmlAttr(flowNo ==null?"":flowNo)+"\"");
    	// The id attribute comes last and "/>" closes the element here, so new attributes must be
    	// appended before this line.
    	sb.append(" id=\""+Utils.escapeXmlAttr(this.getId() ==null?"":this.getId())+"\"/>");
    	return sb.toString();
	}


	public String getBelongToApp() {
		return belongToApp;
	}
	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}
	public String getBelongToAppName() {
		return belongToAppName;
	}
	public void setBelongToAppName(String belongToAppName) {
		this.belongToAppName = belongToAppName;
	}
}
