/*
 * Holds one fixed-query definition as plain mutable state. That state covers a display name and
 * its spelling, the source text with its source-type tag and an optional condition, allowed and
 * denied scopes, interaction settings, and the owning app, parent, departments and users. Every
 * accessor reads or writes one field with no parsing, validation or copying. Any value, including
 * null, is kept exactly as given, and each getter returns null until its setter has run.
 */
package com.pelnetro.ucap.platform.authorized.view.query;

import com.pelnetro.ucap.authorization.IAuthorizedRes;

import java.io.Serializable;

/**
 * <p>Title: 系统平台-视图查询相关</p>
 * <p>Description: 固定查询</p>
 */
public class FixedQuery implements IAuthorizedRes,Serializable{
	/**
	 * Keep this value fixed so serialized instances keep matching this class; changing it makes
	 * previously serialized forms fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -4220520838081202889L;
	/**
	 * 主键id
	 */
	private String unid;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 名称全拼
	 */
	private String nameSpell;
	/**
	 * sql预览类型（动态、静态、单点静态、javabean）
	 */
	private String sourceType;
	/**
	 * sql主体
	 */
	private String source;
	/**
	 * 条件（用于动态条件sql）
	 */
	private String condition;
	/**
	 * 授权范围
	 */
	private String useScopes;
	/**
	 * 不可授权范围
	 */
	private String unuseScopes;
	/**
	 * 交互设置
	 */
	private String interaction;
	/**
	 * 所属应用
	 */
	private String belongToApp;
	/**
	 * 所属父条件
	 */
	private String punid;
	/**
	 * 规则条件所属机构
	 */
	private String belongToDepts;
	/**
	 * 规则条件所属用户
	 */
	private String belongToUsers;
	
	public String getUnid() {
		return unid;
	}
	public void setUnid(String unid) {
		this.unid = unid;
	}
	public String getBelongToApp() {
		return belongToApp;
	}
	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}
	/**
	 * 所属部门
	 * @return string(部门Id,部门名称)
	 */
	public String getBelongToDepts() {
		// Returns the stored text untouched; splitting it into its id and name parts is left to
		// the caller.
		return belongToDepts;
	}
	/**
	 * 所属部门 
	 * @param belongToDepts string(部门Id,部门名称)
	 */
	public void setBelongToDepts(String belongToDepts) {
		this.belongToDepts = belongToDepts;
	}
	/**
	 * 所属用户
	 * @return string(用户Id,用户名称)
	 */
	public String getBelongToUsers() {
		return belongToUsers;
	}
	/**
	 * 所属用户
	 * @param belongToUsers string(用户Id,用户名称)
	 */
	public void setBelongToUsers(String belongToUsers) {
		this.belongToUsers = belongToUsers;
	}
	/**
	 * Holds the extra condition text only; nothing here combines it with the source text.
	 */
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNameSpell() {
		return nameSpell;
	}
	public void setNameSpell(String nameSpell) {
		this.nameSpell = nameSpell;
	}
	public String getSourceType() {
		return sourceType;
	}
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getUnuseScopes() {
		return unuseScopes;
	}
	public void setUnuseScopes(String unuseScopes) {
		this.unuseScopes = unuseScopes;
	}
	public String getUseScopes() {
		return useScopes;
	}
	public void setUseScopes(String useScopes) {
		this.useScopes = useScopes;
	}
	/**
	 * The parent reference is a bare string; nothing here checks that it points to an existing
	 * record.
	 */
	public String getPunid() {
		return punid;
	}
	public void setPunid(String punid) {
		this.punid = punid;
	}
	public String getInteraction() {
		return interaction;
	}
	public void setInteraction(String interaction) {
		this.interaction = interaction;
	} 
}
