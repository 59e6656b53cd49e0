/*
 * Holds one audit-configuration entry: an operation's id and name plus a boolean audit flag, which
 * stays false until setAudit(true) is called.
 */
package com.pelnetro.ucap.log.auditconfig;

/**
 * <p>Title: Operation</p>
 * <p>Description: 审计配置中的一项操作及其是否审计<p>
 */
public class Operation
{

	/**
	 * 操作id
	 */
	private String id;
	/**
	 * 操作名称
	 */
	private String name;
	/**
	 * 是否审计
	 */
	private boolean audit;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isAudit() {
		return this.audit;
	}

	public void setAudit(boolean audit) {
		this.audit = audit;
	}
}
