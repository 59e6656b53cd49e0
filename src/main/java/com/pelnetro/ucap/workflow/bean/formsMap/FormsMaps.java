/*
 * Keeps the list of FormsMap relations built from form_relation.xml. It offers lookup and removal
 * by target and source form id, and getXml rebuilds the doc file. The list is created on the first
 * add, so each method also handles a null list.
 */
package com.pelnetro.ucap.workflow.bean.formsMap;

import java.util.ArrayList;
import java.util.List;

public class FormsMaps {
	private List formMapList;
	
	public List getFormMapList() {
		return formMapList;
	}
	
	public void setFormMapList(List formMapList) {
		this.formMapList = formMapList;
	}
	
	public void addFormsMap(FormsMap fm) {
		if (fm == null) return;
		if (formMapList == null) formMapList = new ArrayList();
		formMapList.add(fm);
	}
	
	/**
	 * Returns true at the first entry whose target and source ids both equal the arguments. Null
	 * entries are skipped, and a null or empty list gives false.
	 */
	public boolean isExist(String targetFormId, String sourceFormId) {
		boolean result = false;
		
		if (formMapList != null && !formMapList.isEmpty()) {
			for (int i = 0; i < formMapList.size(); ++i) {
				Object obj = formMapList.get(i);
				if (obj == null) continue;
				FormsMap fm = (FormsMap)obj;
				if (fm.getTargetFormId().equals(targetFormId) && fm.getSourceFormId().equals(sourceFormId)) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Removes every entry matching both ids, not only the first, so duplicates go too.
	 */
	public boolean removeFormsMap(String targetFormId, String sourceFormId) {
		boolean result = true;
		
		if (formMapList != null && !formMapList.isEmpty()) {
			for (int i = 0; i < formMapList.size(); ++i) {
				Object obj = formMapList.get(i);
				if (obj == null) continue;
				FormsMap fm = (FormsMap)obj;
				if (fm.getTargetFormId().equals(targetFormId) && fm.getSourceFormId().equals(sourceFormId)) {
					formMapList.remove(obj);
					// stay on this index, the next element has moved into it
					--i;
				}
			}
		}
		
		return result;
	}

	/**
	 * Example: one relation gives <doc>, then CRLF, then the relation's own leading CRLF and
	 * element, then CRLF </doc>. Each relation therefore sits after a blank line. With no
	 * relations only <doc>, CRLF and </doc> remain.
	 */
	public String getXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<doc>");
		
		if (formMapList != null && !formMapList.isEmpty()) {
			for (int i = 0; i < formMapList.size(); ++i) {
				if (formMapList.get(i) != null) {
					FormsMap fm = (FormsMap)formMapList.get(i);
					sb.append("\r\n" + fm.getXml());
				}
			}
		}
		
		sb.append("\r\n</doc>");
		return sb.toString();
	}
}
