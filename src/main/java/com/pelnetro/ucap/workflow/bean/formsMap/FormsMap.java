/*
 * Holds one form relation: the ids and names of a target form and a source form, filled from a
 * relation element. getXml writes it back as a relation element, and FormsMaps calls it for each
 * entry.
 */
package com.pelnetro.ucap.workflow.bean.formsMap;

public class FormsMap {
	private String targetFormId;
	private String targetFormName;
	
	private String sourceFormId;
	private String sourceFormName;
	
	public String getSourceFormId() {
		return sourceFormId;
	}
	public void setSourceFormId(String sourceFormId) {
		this.sourceFormId = sourceFormId;
	}
	public String getSourceFormName() {
		return sourceFormName;
	}
	public void setSourceFormName(String sourceFormName) {
		this.sourceFormName = sourceFormName;
	}
	public String getTargetFormId() {
		return targetFormId;
	}
	public void setTargetFormId(String targetFormId) {
		this.targetFormId = targetFormId;
	}
	public String getTargetFormName() {
		return targetFormName;
	}
	public void setTargetFormName(String targetFormName) {
		this.targetFormName = targetFormName;
	}
	
	public String getXml() {
		StringBuffer sb = new StringBuffer();
		// Output starts with CRLF. A null field becomes an empty attribute, and other values are
		// written as stored, without escaping.
		sb.append("\r\n<relation");
		sb.append(" targetFormId=\"" + (this.getTargetFormId() == null ? "" : this.getTargetFormId()) + "\"");
		sb.append(" targetFormName=\"" + (this.getTargetFormName() == null ? "" : this.getTargetFormName()) + "\"");
		sb.append(" sourceFormId=\"" + (this.getSourceFormId() == null ? "" : this.getSourceFormId()) + "\"");
		sb.append(" sourceFormName=\"" + (this.getSourceFormName() == null ? "" : this.getSourceFormName()) + "\"" + "/>");
		return sb.toString();
	}
}
