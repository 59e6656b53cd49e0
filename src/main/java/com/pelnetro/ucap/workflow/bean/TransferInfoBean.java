/*
 * Holds a transfer's department id, all approver ids and the selected transactor ids. getXml
 * writes them as the three attributes of an empty doc element in an XML string that declares GBK.
 */
package com.pelnetro.ucap.workflow.bean;

public class TransferInfoBean implements BeanResource {

	private static final long serialVersionUID = 8388797040972720646L;

	/**
	 * deptUnid 部门Id
	 */
	private String deptUnid;

	/**
	 * allApprUnids 所有审核人员Id
	 */
	private String allApprUnids;
	
	/**
	 * transactorUnids 转件人员Id
	 */
	private String transactorUnids;
	
	/**
	 * @return allApprUnids 所有审核人员Id
	 */
	public String getAllApprUnids() {
		return allApprUnids;
	}

	/**
	 * @param allApprUnids
	 *            allApprUnids 所有审核人员Id
	 */
	public void setAllApprUnids(String allApprUnids) {
		this.allApprUnids = allApprUnids;
	}

	/**
	 * @return deptUnid 部门Id
	 */
	public String getDeptUnid() {
		return deptUnid;
	}

	/**
	 * @param deptUnid
	 *            deptUnid 部门Id
	 */
	public void setDeptUnid(String deptUnid) {
		this.deptUnid = deptUnid;
	}
	
	/**
	 * @return transactorUnids 转件人员Id
	 */
	public String getTransactorUnids() {
		return transactorUnids;
	}

	/**
	 * @param transactorUnids
	 *            transactorUnids 转件人员Id
	 */
	public void setTransactorUnids(String transactorUnids) {
		this.transactorUnids = transactorUnids;
	}

	/**
	 * 转件部门、部门所有人、转件人员封装成Xml
	 * 
	 * @return
	 */
	public String getXml() {
		// Each value is written as stored with no escaping, and a null becomes the text null; an
		// unset deptUnid, for example, yields deptUnid="null".
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc deptUnid=\"").append(this.getDeptUnid()).append("\" ");
		xml.append("allApprUnids=\"").append(this.getAllApprUnids()).append(
				"\" ");
		// The transactor ids are written into one attribute as a single string, so any separator
		// between ids is kept exactly as the caller joined them.
		xml.append("transactorUnids=\"").append(this.getTransactorUnids())
				.append("\">");
		// The root has no children, so the closing tag directly follows the start tag.
		xml.append("</doc>");
		return xml.toString();
	}

}
