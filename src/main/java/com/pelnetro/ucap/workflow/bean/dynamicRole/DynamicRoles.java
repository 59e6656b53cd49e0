/*
 * Loads role definitions from an XML file into a map keyed by role id, using Commons Digester with
 * this object as the root so each parsed role comes back through addDynamicRole. If parsing fails
 * the error is only printed, so the map stays null and getDynamicRoleById returns null.
 */
package com.pelnetro.ucap.workflow.bean.dynamicRole;

import com.pelnetro.ucap.workflow.bean.BeanResource;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class DynamicRoles implements BeanResource{
	private static final long serialVersionUID = 1L;
	private Map dynamicRoles;
	
	public DynamicRoles(String ucap_dynamicRoleList) {
		File config = new File(ucap_dynamicRoleList);
		Digester digester = new Digester();
		digester.setValidating(false);
		// Pushing this first makes it the parent that the addSetNext rule passes each finished
		// DynamicRole to.
		digester.push(this);
		String patternStr = "doc/role";
		digester.addObjectCreate(patternStr, DynamicRole.class);
		digester.addSetProperties(patternStr);
		digester.addCallMethod("doc/role/value", "setValue", 0);
		digester.addSetNext("doc/role", "addDynamicRole");
		try {
			digester.parse(config);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}	
	

	public Map getDynamicRoles() {
		return dynamicRoles;
	}

	public void setDynamicRoles(Map dynamicRoles) {
		this.dynamicRoles = dynamicRoles;
	}

	public void addDynamicRole(DynamicRole dynamicRole){
		if(dynamicRoles == null){
			dynamicRoles = new HashMap();
		}
		// A later role with the same id replaces the earlier one.
		dynamicRoles.put(dynamicRole.getId(), dynamicRole);
	}
	
	public DynamicRole getDynamicRoleById(String unid){
		if(dynamicRoles == null){
			return null;
		}
		return (DynamicRole)dynamicRoles.get(unid);
	}

	public static void main(String[] args){
		DynamicRoles dynamicRoles = new DynamicRoles("E:\\demo\\系统平台研发\\升级\\dynamicRoleList.xml");
		System.out.println(dynamicRoles.getDynamicRoleById("系统生成的32位的unid"));
	}
	
}
