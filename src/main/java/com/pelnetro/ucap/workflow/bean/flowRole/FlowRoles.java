/*
 * Loads roles from an XML file into a map keyed by role id and looks them up by id. Either public
 * constructor parses at once. The int constructor builds the path from the config folder and
 * ucap_flowRoleList.xml and hands it to the String constructor. That constructor pushes this
 * object onto a Digester, so each doc/role match ends in an addFlowRole call. Parse errors are
 * printed, and the map keeps whatever was added before the error.
 */
package com.pelnetro.ucap.workflow.bean.flowRole;

import com.pelnetro.ucap.util.DigesterUtil;
import com.pelnetro.ucap.workflow.bean.BeanResource;
import com.pelnetro.ucap.workflow.picServlet.PicServletUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class FlowRoles implements BeanResource {
	private static final long serialVersionUID = 1L;
	
	private FlowRoles() {
		
	}
	
	/**
	 * Stays null until the first addFlowRole, so a lookup needs at least one role to have been
	 * loaded.
	 */
	private Map flowRoleMap;
	public Map getFlowRoleMap() {
		return flowRoleMap;
	}
	public void setFlowRoleMap(Map flowRoleMap) {
		this.flowRoleMap = flowRoleMap;
	}
	
	public void addFlowRole(FlowRole flowRole) {
		if (flowRoleMap == null) {
			flowRoleMap = new HashMap();
		}
		
		// A later role with the same id replaces the earlier one in the map.
		flowRoleMap.put(flowRole.getId(), flowRole);
	}
	
	public FlowRoles(int id) {
		// The id argument is never read; it only selects this default-file constructor.
		this(PicServletUtil.getConfigFile()+File.separator + "ucap_flowRoleList.xml");
	}
	
	public FlowRoles(String fileName) {
		File file = new File(fileName);
		Digester digester = new Digester();
		digester.setValidating(false);
		// Pushing this object first makes it the target of the addFlowRole calls made while
		// parsing.
		digester.push(this);
		String xpath = "doc/role";
		DigesterUtil.getInstance().setResourceAttribute(digester, xpath, "addFlowRole", FlowRole.class);
		
		try {
			digester.parse(file);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	public FlowRole getFlowRoleById(String id) {
		return (FlowRole)flowRoleMap.get(id);
	}
	
	public static void main(String[] args) {
		FlowRoles flowRoles = new FlowRoles("F:\\workspace\\xmmss\\webapp\\xml\\flow\\ucap_flowRoleList.xml");
		System.out.println(flowRoles.getFlowRoleById("97B457C8B93942140018000000000022"));
	}

}
