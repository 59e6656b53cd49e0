package com.pelnetro.ucap.workflow.bean.flow;

import com.pelnetro.ucap.workflow.util.Utils;
import com.pelnetro.ucap.workflow.bean.BeanResource;

/**
 * <p>Title: 活动节点参与者</p>
 * <p>Description: 活动节点参与者</p>
 */
public class Participant implements BeanResource {
	/**
	 * Fixed serialVersionUID, so serialized participants stay readable across builds of this
	 * class.
	 */
	private static final long serialVersionUID = -7626751103359437489L;
	/**
	 * 参与者ID
	 */
	private String id;
	/**
	 * 参与者类型:
	 * 	1 用户
	 *	2 岗位
	 * 	3 职能
	 * 	4 组织
	 * 为了支持承办人功能，增加功能项
	 * 	5 承办人
	 * 	承办人ID为publicId
	 */
	private String participantType;
	/**
	 * Display name of the participant, written as the name attribute in getXml.
	 */
	private String name;
	/**
	 * 默认参与者
	 */
	private String defaultParticipant;
	/**
	 * constructor
	 */
	public Participant() {}
	/**
	 * constructor
	 * @param participantType
	 * @param id
	 */
	public Participant(String participantType, String id) {
		// The type comes first and the id second; both are Strings, so swapped arguments still
		// compile.
		this.participantType = participantType;
		this.id = id;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the participantType
	 */
	public String getParticipantType() {
		return participantType;
	}
	/**
	 * @param participantType the participantType to set
	 */
	public void setParticipantType(String participantType) {
		this.participantType = participantType;
	}
	/**
	 * @return the defaultParticipant
	 */
	public String getDefaultParticipant() {
		return defaultParticipant;
	}
	/**
	 * @param defaultParticipant the defaultParticipant to set
	 */
	public void setDefaultParticipant(String defaultParticipant) {
		this.defaultParticipant = defaultParticipant;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Null fields appear as "null". Field order here differs from the order of the XML
		// attributes.
		String str = "";

		str += "defaultParticipant=" + getDefaultParticipant() + ";";
		str += "name=" + getName() + ";";
		str += "participantType=" + getParticipantType() + ";";
		str += "id=" + getId() + ";";
		return str;
	}
	
	/**
	 * The id becomes the element text. The other three fields are attributes, and a null one is
	 * written as an empty string.
	 */
	public String getXml(){
		StringBuffer sb = new StringBuffer();
		sb.append("<participant" +
				" participantType=\"" +(getParticipantType()==null?"":Utils.escapeXmlAttr(getParticipantType())) + "\"" +
				" name=\"" +(getName()==null?"":Utils.escapeXmlAttr(getName()))+ "\"" +
				" defaultParticipant=\"" +(getDefaultParticipant()==null?"":Utils.escapeXmlAttr(getDefaultParticipant()))+ "\"" +
				">");
		sb.append(Utils.escapeXmlAttr(id));
		sb.append("</participant>");
		return sb.toString();
	}

}
