/*
 * Holds one permission entry read from the action configuration, with name, id, type, function
 * type, picture and content all kept as strings. The picture getter turns a null or empty value
 * into an empty string and stores it back, so the picture is never reported as null.
 */
package com.pelnetro.ucap.workflow.bean.flowActionCfg;

import com.pelnetro.ucap.workflow.bean.BeanResource;

import org.apache.commons.lang.StringUtils;

/**
 * 环节权限bean
 * 
 */
public class FlowActionCfg implements BeanResource {
	

	/**
	 * 文件序列号
	 */
	private static final long serialVersionUID = 1L;
	
	private String name;			//权限名称
	
	private String funcType;		//权限类型(与action不同，是act_zw_ns 本地默认内置公文权限的方式)
	
	private String type;			//权限类型:0表示按钮权限，1表示字段权限
	
	private String id;				//权限id
	
	private String picture;			//权限图片
	
	private String content;			//权限内容
	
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getFuncType() {
		return funcType;
	}
	public void setFuncType(String funcType) {
		this.funcType = funcType;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getPicture() {
		if (StringUtils.isEmpty(picture))
			picture = "";
		return picture;
	}
	@Override
	public String toString(){
		String str = "";
		// Each field goes on its own line ending in "\n\r", read through the getters, so a missing
		// picture prints as "picture=" and not "picture=null".
		str+="name=" + getName() + "\n\r";
		str+="id=" + getId() + "\n\r";
		str+="type=" + getType() + "\n\r";
		str+="picture=" + getPicture() + "\n\r";
		str+="funcType=" + getFuncType() + "\n\r";
		str+="content=" + getContent() + "\n\r";
		return str;
	}
}
