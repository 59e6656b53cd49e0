/*
 * Holds one field mapping, a target field and a source field each with an id and a name, taken
 * from a field element of a form pair's mapping file. getXml writes it back as a field element,
 * and ItemsMap calls it for each entry.
 */
package com.pelnetro.ucap.workflow.bean.formsMap;

import com.pelnetro.ucap.workflow.util.Utils;

public class ItemMap {
	private String targetFieldId;
	private String sourceFieldId;
	
	private String targetFieldName;
	private String sourceFieldName;
	
	public String getSourceFieldId() {
		return sourceFieldId;
	}
	public void setSourceFieldId(String sourceFieldId) {
		this.sourceFieldId = sourceFieldId;
	}
	public String getSourceFieldName() {
		return sourceFieldName;
	}
	public void setSourceFieldName(String sourceFieldName) {
		this.sourceFieldName = sourceFieldName;
	}
	
	public String getTargetFieldId() {
		return targetFieldId;
	}
	public void setTargetFieldId(String targetFieldId) {
		this.targetFieldId = targetFieldId;
	}
	public String getTargetFieldName() {
		return targetFieldName;
	}
	public void setTargetFieldName(String targetFieldName) {
		this.targetFieldName = targetFieldName;
	}
	
	public String getXml() {
		// Each value passes through Utils.escapeXmlAttr before going inside double quotes, and a
		// null value becomes an empty attribute. There is no leading line break because
		// ItemsMap.getXml adds CRLF before each field.
		StringBuffer sb = new StringBuffer();
		sb.append("<field");
		sb.append(" targetFieldId=\"" + Utils.escapeXmlAttr(this.getTargetFieldId() == null ? "" : this.getTargetFieldId()) + "\"");
		sb.append(" targetFieldName=\"" + Utils.escapeXmlAttr(this.getTargetFieldName() == null ? "" : this.getTargetFieldName()) + "\"");
		sb.append(" sourceFieldId=\"" + Utils.escapeXmlAttr(this.getSourceFieldId() == null ? "" : this.getSourceFieldId()) + "\"");
		sb.append(" sourceFieldName=\"" + Utils.escapeXmlAttr(this.getSourceFieldName() == null ? "" : this.getSourceFieldName()) + "\"" + "/>");
		return sb.toString();
	}

}
