/*
 * Holds a node's default routing settings: mode, transition, audit type, and two lists of
 * Transactor entries, one for default handlers and one for those left out. The lists come in
 * through the constructor or setters, or grow through the add methods, which create them on first
 * use. The engine-aware getXml reads the current flow and node from the engine, resolves each
 * entry to user ids and display names, and may add message content; it returns null when
 * transition, audit type or resolved user ids are missing. The no-argument getXml writes the
 * stored settings, and equals and hashCode compare all five fields.
 */
package com.pelnetro.ucap.workflow.bean.flow;

import com.pelnetro.ucap.workflow.FlowEngine;
import com.pelnetro.ucap.workflow.bean.BeanResource;
import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DefaultType implements BeanResource
{
	
	public DefaultType(){}

	/**
	 * The two lists are stored as the references passed in, so later add calls append to the
	 * caller's own list objects.
	 */
	public DefaultType(String mode, String transition, String auditType, List transactors,List notTransactors)
	{
		this.mode = mode;
		this.transition = transition;
		this.auditType = auditType;
		this.transactors = transactors;
		this.notTransactors=notTransactors;
	}


	private static final long serialVersionUID = -3172479496827107320L;

	public String getAuditType()
	{
		return auditType;
	}

	public void setAuditType(String auditType)
	{
		this.auditType = auditType;
	}

	public String getMode()
	{
		return mode;
	}

	public void setMode(String mode)
	{
		this.mode = mode;
	}
	
	public List getNotTransactors()
	{
		return notTransactors;
	}

	public void setNotTransactors(List notTransactors)
	{
		this.notTransactors = notTransactors;
	}

	public List getTransactors()
	{
		return transactors;
	}

	public void setTransactors(List transactors)
	{
		this.transactors = transactors;
	}
	
	public String getTransition()
	{
		return transition;
	}

	public void setTransition(String transition)
	{
		this.transition = transition;
	}

	/**
	 * A list supplied earlier through the constructor or setter is appended to, so it has to
	 * accept add; a null list is replaced by a new ArrayList.
	 */
	public void addTransactor(Transactor transactor)
	{
		if(transactors==null){
			transactors =new ArrayList();
		}
		transactors.add(transactor);
	}
	public void addNotTransactor(Transactor notTransactor)
	{
		if(notTransactors==null){
			notTransactors=new ArrayList();
		}
		notTransactors.add(notTransactor);
	}
	
	/**
	 * Covers the same five fields as equals, so equal objects hash alike; lists compare in order.
	 */
	@Override
	public int hashCode() {
		// Each field's hash is folded in as result = 31 * result + h, with 0 for null. With all
		// five fields null the result is 31^5 = 28629151, and int overflow wraps without error.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((auditType == null) ? 0 : auditType.hashCode());
		result = PRIME * result + ((mode == null) ? 0 : mode.hashCode());
		result = PRIME * result + ((notTransactors == null) ? 0 : notTransactors.hashCode());
		result = PRIME * result + ((transactors == null) ? 0 : transactors.hashCode());
		result = PRIME * result + ((transition == null) ? 0 : transition.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing runtime classes means an instance of a subclass is never equal to a plain
		// DefaultType, even with the same field values.
		if (getClass() != obj.getClass())
			return false;
		final DefaultType other = (DefaultType) obj;
		if (auditType == null) {
			if (other.auditType != null)
				return false;
		} else if (!auditType.equals(other.auditType))
			return false;
		if (mode == null) {
			if (other.mode != null)
				return false;
		} else if (!mode.equals(other.mode))
			return false;
		if (notTransactors == null) {
			if (other.notTransactors != null)
				return false;
		} else if (!notTransactors.equals(other.notTransactors))
			return false;
		if (transactors == null) {
			if (other.transactors != null)
				return false;
		} else if (!transactors.equals(other.transactors))
			return false;
		if (transition == null) {
			if (other.transition != null)
				return false;
		} else if (!transition.equals(other.transition))
			return false;
		return true;
	}

	/**
	 * With both lists set, the result looks like
	 * "mode=a;transition=b;auditType=c;[{t1},{t2}][{n1}]". Each entry's text comes from
	 * Transactor.toString, and no separator is placed between the two bracketed groups.
	 */
	public String toString(){
		String str = "";
		str += "mode=" + this.getMode() + ";";
		str += "transition=" + this.getTransition() + ";";
		str += "auditType=" + this.getAuditType() + ";";
				
		List list = this.getTransactors();
		// With no transactors the string ends here, so not-transactors are only printed when
		// transactors are present.
		if(list == null){
			return str;
		}
		
		int len = list.size();
		String strTransactors = "";
		for(int i= 0; i<len; i++){
			Transactor transactor = (Transactor) this.getTransactors().get(i);
			strTransactors += "{" + transactor.toString() + "},";
		}
		if(strTransactors.length() > 0){
			// Drops the trailing comma, so "{a},{b}," becomes "{a},{b}".
			strTransactors = strTransactors.substring(0, strTransactors.length() - 1);
			str += "[" + strTransactors + "]"; 
		}

		List list2 = this.getNotTransactors();
		if(list2 == null){
			return str;
		}
		
		len = list2.size();
		String strNotTransactors = "";
		for(int i= 0; i<len; i++){
			Transactor notTransactor = (Transactor) this.getNotTransactors().get(i);
			strNotTransactors += "{" + notTransactor.toString() + "},";
		}
		if(strNotTransactors.length() > 0){
			strNotTransactors = strNotTransactors.substring(0, strNotTransactors.length() - 1);
			str += "[" + strNotTransactors + "]";
		}
		 
		return str;
	}
	
	public String getXml(FlowEngine workFlow,IUcapWorkflow interfaceWF,Object interfaceArgs){		
		StringBuffer xml = new StringBuffer();
		// Without a transition and an audit type no document is built and callers get null.
		if(StringUtils.isEmpty(getTransition()) || StringUtils.isEmpty(getAuditType())){
			return null;
		}
		Flow flow = workFlow.getFlow();
		FlowNode currentNode =flow.getNodeById(workFlow.getFlowStateBean().getCurNodeUnid());
		
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc mode=\"").append(this.getMode()).append("\" ");
		xml.append("flowid=\"").append(flow.getId()).append("\" ");
		xml.append("nodeName=\"").append(currentNode.getName()).append("\" ");
		
		// The message text is split on the full-width comma and indexed by auditType, so "x，y，z"
		// with auditType "1" gives "y".
		String  apprType[] = ((String)workFlow.getMsgMap().get("auditType")).split("，"); 
		xml.append("auditName=\"");
		if(StringUtils.isEmpty(this.getAuditType())){
			xml.append("2");
		}else{
			// The audit type is trimmed and must parse as a decimal index inside the split message
			// list. Otherwise Integer.parseInt or the array access throws, and no document is
			// returned.
			xml.append(apprType[Integer.parseInt(this.getAuditType().trim())]);	
		}
		xml.append("\" ");
				
		xml.append("transition=\"").append(this.getTransition()).append("\" ").append("auditType=\"").append(this.getAuditType()).append("\">");
		
		// Collects comma-separated user ids across every transactor entry. The same string is
		// later split to look up display names.
		List transactorList = this.getTransactors();
		
		String userids = "";
		
		if(transactorList!=null && !transactorList.isEmpty()){
			for(Iterator iter = transactorList.iterator();iter.hasNext();){
				Transactor transactor = (Transactor)iter.next();
				// Type "0" appends the id as a user id; any other type treats the id as
				// comma-separated flow role ids and resolves each one to user ids.
				if(transactor.getTransactorType().equals("0")){
					// A comma is added only when the buffer is non-empty and does not already end
					// in one. An id "a," followed by "b" therefore gives "a,b", not "a,,b".
					if(userids.length() > 0 && !userids.endsWith(",")){
						userids += ",";
					}
					userids += transactor.getId();
				}else{ // 角色
					// A role entry may hold several role ids. For example, "r1,r2" is resolved one
					// id at a time through getUserIdByFlowRoleId, and each result is joined with a
					// comma.
					String[] flowRoleAtt = transactor.getId().split(",");
					for(int i=0;i<flowRoleAtt.length;i++){
						if(userids.length() > 0 && !userids.endsWith(",")){
							userids += ",";
						}
						userids += workFlow.getUserIdByFlowRoleId(flowRoleAtt[i]);
					}
				}
			}
			
			xml.append("<transactor>");
				xml.append("<value>").append(userids).append("</value>");
				// The collected ids are split back into an array and passed to getCn with "0" and
				// the caller's arguments. The returned names are joined with commas, in the order
				// getCn gives them.
				xml.append("<name>").append(StringUtils.join(interfaceWF.getCn(userids.split(","),"0",interfaceArgs), ",")).append("</name>");
			xml.append("</transactor>");
		}
		// A null result also means no default transactor resolved to any user id.
		if(StringUtils.isEmpty(userids)){
			return null;
		}
		// Not-transactors are resolved the same way as transactors, but an empty result here does
		// not stop the document from being returned.
		List notTransactorList = this.getNotTransactors();
		// The buffer is reset so not-transactor ids are collected apart from the transactor ids.
		userids = "";
		if(notTransactorList!=null && !notTransactorList.isEmpty()){
			for(Iterator iter = notTransactorList.iterator();iter.hasNext();){
				Transactor transactor = (Transactor)iter.next();
				if(transactor.getTransactorType().equals("0")){
					if(userids.length() > 0 && !userids.endsWith(",")){
						userids += ",";
					}
					userids += transactor.getId();
				}else{ // 角色
					String[] flowRoleAtt = transactor.getId().split(",");
					for(int i=0;i<flowRoleAtt.length;i++){
						if(userids.length() > 0 && !userids.endsWith(",")){
							userids += ",";
						}
						userids += workFlow.getUserIdByFlowRoleId(flowRoleAtt[i]);
					}
				}
			}
			
			// The notTransactors element appears only when the list has entries. Its value and
			// name pair are built the same way as for transactors.
			xml.append("<notTransactors>");
				xml.append("<value>").append(userids).append("</value>");
				xml.append("<name>").append(StringUtils.join(interfaceWF.getCn(userids.split(","),"0",interfaceArgs), ",")).append("</name>");
			xml.append("</notTransactors>");
		}
		
		// 是否发送短信
		String toSms = currentNode.getToSms();
		// A value set on the current node takes precedence, and an empty one falls back to the
		// flow's setting.
		if(StringUtils.isEmpty(toSms)){ // 如果获取不到结点上设置的值，就去流程上取值
			toSms = flow.getToSms();
		}
		
		// The SMS element is added only when the engine's isToMsg accepts the setting resolved
		// from the node or the flow.
		if(workFlow.isToMsg(toSms)){ // 是否发送短信
			xml.append("<smsMsg>").append(workFlow.formatSms()).append("</smsMsg>");
		}
		
		// 是否发送内部消息
		String toIms = currentNode.getToIms();
		// Same node-then-flow fallback as the SMS setting, applied to the internal-message flag.
		if(StringUtils.isEmpty(toIms)){ // 如果获取不到结点上设置的值，就去流程上取值
			toIms = flow.getToIms();
		}
		
		// The internal-message text comes from the engine's formatIms, and the element is only
		// written when isToMsg accepts the flag.
		if(workFlow.isToMsg(toIms)){ // 	 是否发送内部消息
			xml.append("<imsMsg>").append(workFlow.formatIms()).append("</imsMsg>");
		}

		xml.append("</doc>");
		return xml.toString();		
	}
	
	/**
	 * Writes the stored configuration, not a runtime document: null attributes become empty
	 * strings, and empty or null lists are left out.
	 */
	public String getXml()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<defaultType mode=\"").append(getMode() == null ? "" : getMode()).append("\"");
		sb.append(" transition=\"").append(getTransition() == null ? "" : getTransition()).append("\"");
		sb.append(" auditType=\"").append(getAuditType() == null ? "" : getAuditType()).append("\"");
		sb.append(">");
		// Each Transactor writes its own element markup through its getXml. This method only wraps
		// those entries in the list elements.
		if (transactors != null && !transactors.isEmpty())
		{
			sb.append("<transactors>");
			for (int i = 0; i < transactors.size(); i++)
			{
				Transactor transactor = (Transactor) transactors.get(i);
				sb.append(transactor.getXml());
			}
			sb.append("</transactors>");
		}
		if (notTransactors != null && !notTransactors.isEmpty())
		{
			sb.append("<notTransactors>");
			for (int j = 0; j < notTransactors.size(); j++)
			{
				Transactor notTransactor = (Transactor) notTransactors.get(j);
				sb.append(notTransactor.getXml());
			}
			sb.append("</notTransactors>");
		}
		sb.append("</defaultType>");
		return sb.toString();
	}
	
	
	
	private String mode;

	private String transition;

	private String auditType;

	/**
	 * The loops and toString cast every element to Transactor, so putting any other type in this
	 * list makes those methods throw ClassCastException.
	 */
	private List transactors; // 默认审核人;
	
	/**
	 * Filled by addNotTransactor or the setter. It is written only when non-empty and never
	 * affects whether the engine-aware getXml returns null.
	 */
	private List notTransactors;  //默认不审核人
	

}
