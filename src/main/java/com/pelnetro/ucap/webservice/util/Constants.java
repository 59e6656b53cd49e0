/*
 * Holds shared string constants: for each of three log kinds (login, operation, authorization) a
 * form identifier, a mapping table name and its key column, plus an audit application identifier,
 * identifiers for the role, permission, user and department forms, and a separator token.
 */
package com.pelnetro.ucap.webservice.util;

public class Constants {
	/**
	 * Each log kind pairs a form identifier with a table and a key column, and all three tables
	 * use the same key column name, LOG_UNID.
	 */
	public static final String LOGIN_FORM_UNID = "AC6FAF0DD8D4648E0D3A55EF66211AA2";
	public static final String LOGIN_MAPPING_TABLE = "ucap_login_log";
	public static final String LOGIN_MAPPING_TABLE_PK = "LOG_UNID";
	
	public static final String OPER_FORM_UNID = "12A736885FCC85F38C6A0A911B4CD278";
	public static final String OPER_MAPPING_TABLE = "UCAP_OPERATE_LOG";
	public static final String OPER_MAPPING_TABLE_PK = "LOG_UNID";

	public static final String AUTHORIZE_FORM_UNID = "257BA3C292B467BF76887A4F59CF40EC";
	public static final String AUTHORIZE_MAPPING_TABLE = "ucap_authorize_log";
	public static final String AUTHORIZE_MAPPING_TABLE_PK = "LOG_UNID";
	
	public static final String AUDIT_APP_UNID = "8B8BD48BC60A243A16925A197AA52ED5";
	
	
	//表单角色关联信息中的表单的Unid
	public static final String UCAP_ROLE_FORM_UNID = "8E405C3795F9FFE5321DE6D6276CE2B0";
	//UCAP业务权限信息的Unid
	public static final String UCAP_BUSSINESS_PERMISSION_FORM_UNID = "B7028FECB323A7A8D89FD4138AB65051";
	//用户基本信息Unid
	public static final String UCAP_USER_FORM_UNID = "01CAA95104FFFDD07FF1E926985B3354";
	//	部门信息
	public static final String UCAP_DEPT_FORM_UNID = "A208577197C6642987D68BAB38343DA3";
	//将“,”转换为“~!@”
	public static final String  STRING_CONVERT_FLAG ="~!@";
	
}
