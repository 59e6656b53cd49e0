/*
 * Holds one role read from a role list XML file: six string fields that FlowRoles fills through
 * DigesterUtil for each doc/role element, plus a toString that prints them all.
 */
package com.pelnetro.ucap.workflow.bean.flowRole;

import com.pelnetro.ucap.workflow.bean.BeanResource;

public class FlowRole implements BeanResource {
	
	private static final long serialVersionUID = 1L;
	
	
	private String name;
	private String type;
	private String id;
	private String flowItemId;
	private String outputType;
	private String level;
	
	
	
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getOutputType() {
		return outputType;
	}
	public void setOutputType(String outputType) {
		this.outputType = outputType;
	}
	public String getFlowItemId() {
		return flowItemId;
	}
	public void setFlowItemId(String flowItemId) {
		this.flowItemId = flowItemId;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
	
	@Override
	public String toString() {
		String str="";
		
		// Each field goes on its own name=value line ending in \n\r, and a null field prints as
		// the text null because string concatenation converts it.
		str +="name=" +this.getName()+"\n\r";
		str +="id=" +this.getId()+"\n\r";
		str +="type=" +this.getType()+"\n\r";
		str +="flowItemId=" +this.getFlowItemId()+"\n\r";
		str +="outputType=" +this.getOutputType()+"\n\r";
		str +="level=" +this.getLevel()+"\n\r";
		
		return str;
	}
	
}
