/*
 * Holds a form pair's header ids and names plus the ItemMap field mappings from its mapping file.
 * FormRelationFactory fills the header through setters from the doc attributes and fills the list
 * through addItemMap. RelationUtil reads the list, and getXml writes the whole doc back out.
 */
package com.pelnetro.ucap.workflow.bean.formsMap;

import java.util.ArrayList;
import java.util.List;

public class ItemsMap {
	private String targetFormId;
	private String sourceFormId;
	
	private String targetFormName;
	private String sourceFormName;
	
	/**
	 * Null until the first non-null addItemMap, so getItemMaps returns null for a file with no
	 * field elements.
	 */
	private List itemMaps;
	
	public void addItemMap(ItemMap itemMap) {
		if (itemMap == null) return;
		
		if (itemMaps == null) itemMaps = new ArrayList();
		itemMaps.add(itemMap);
	}
	
	public String getSourceFormId() {
		return sourceFormId;
	}
	public void setSourceFormId(String sourceFormId) {
		this.sourceFormId = sourceFormId;
	}
	public String getTargetFormId() {
		return targetFormId;
	}
	public void setTargetFormId(String targetFormId) {
		this.targetFormId = targetFormId;
	}
	public String getSourceFormName() {
		return sourceFormName;
	}
	public void setSourceFormName(String sourceFormName) {
		this.sourceFormName = sourceFormName;
	}
	
	public String getTargetFormName() {
		return targetFormName;
	}
	public void setTargetFormName(String targetFormName) {
		this.targetFormName = targetFormName;
	}
	public List getItemMaps() {
		return itemMaps;
	}
	public void setItemMaps(List itemMaps) {
		this.itemMaps = itemMaps;
	}
	
	public String getXml() {
		StringBuffer sb = new StringBuffer();
		// Header values are inserted with no null handling or escaping, so an unset id appears as
		// the text null. Each child field follows a CRLF.
		sb.append("<doc");
		sb.append(" targetFormId=\"" + this.targetFormId + "\"");
		sb.append(" targetFormName=\"" + this.targetFormName + "\"");
		sb.append(" sourceFormId=\"" + this.sourceFormId + "\"");
		sb.append(" sourceFormName=\"" + this.sourceFormName + "\"");
		sb.append(">");
		
		if (itemMaps != null && !itemMaps.isEmpty()) {
			for (int i = 0; i < itemMaps.size(); ++i) {
				if (itemMaps.get(i) != null) {
					ItemMap im = (ItemMap)itemMaps.get(i);
					sb.append("\r\n" + im.getXml());
				}
			}
		}
		
		sb.append("\r\n</doc>");
		return sb.toString();
	}
}
