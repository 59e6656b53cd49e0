/*
 * Data holder that ties up to five fingerprint template strings to a user id, with a getter and
 * setter per field and no validation.
 */
package com.pelnetro.ucap.fingerprint;

/**
 * 用户指纹实体，对应表UCAP_USER_FINGERPRINT
 */
public class FingerPrint {

	/** 唯一标识 */
	private String unid;

	/** 所属用户 */
	private String userUnid;

	/** 指纹模板1-5 */
	private String str1;
	/**
	 * str2 to str5 follow the same pattern as str1, and any of them stays null until it is set.
	 */
	private String str2;
	private String str3;
	private String str4;
	private String str5;

	public String getUnid() {
		return unid;
	}
	public void setUnid(String unid) {
		this.unid = unid;
	}
	public String getUserUnid() {
		return userUnid;
	}
	public void setUserUnid(String userUnid) {
		this.userUnid = userUnid;
	}
	public String getStr1() {
		return str1;
	}
	public void setStr1(String str1) {
		this.str1 = str1;
	}
	public String getStr2() {
		return str2;
	}
	public void setStr2(String str2) {
		this.str2 = str2;
	}
	public String getStr3() {
		return str3;
	}
	public void setStr3(String str3) {
		this.str3 = str3;
	}
	public String getStr4() {
		return str4;
	}
	public void setStr4(String str4) {
		this.str4 = str4;
	}
	public String getStr5() {
		return str5;
	}
	public void setStr5(String str5) {
		this.str5 = str5;
	}
}
