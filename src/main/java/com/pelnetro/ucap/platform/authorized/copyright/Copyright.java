package com.pelnetro.ucap.platform.authorized.copyright;

import com.pelnetro.ucap.authorization.IAuthorizedRes;

public class Copyright implements IAuthorizedRes {
	private String unid;
	
	private String belongToApp;
	
	private  String content;
	
	private boolean isDisplay;
	
	private boolean isUserDefined;
	
	private String belongToDepts;
	
	private String punid;
	
	/**
	 * @return the unid
	 */
	public String getUnid() {
		return unid;
	}

	/**
	 * @param unid the unid to set
	 */
	public void setUnid(String unid) {
		this.unid = unid;
	}

	/**
	 * @return the belongToApp
	 */
	public String getBelongToApp() {
		return belongToApp;
	}

	/**
	 * @param belongToApp the belongToApp to set
	 */
	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}

	

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	


	/**
	 * @return the isDisplay
	 */
	public boolean isDisplay() {
		return isDisplay;
	}

	/**
	 * @param isDisplay the isDisplay to set
	 */
	public void setDisplay(boolean isDisplay) {
		this.isDisplay = isDisplay;
	}

	/**
	 * @return the isUserDefined
	 */
	public boolean isUserDefined() {
		return isUserDefined;
	}

	/**
	 * @param isUserDefined the isUserDefined to set
	 */
	public void setUserDefined(boolean isUserDefined) {
		this.isUserDefined = isUserDefined;
	}

	/**
	 * @return the belongToDepts
	 */
	public String getBelongToDepts() {
		return belongToDepts;
	}

	/**
	 * @param belongToDepts the belongToDepts to set
	 */
	public void setBelongToDepts(String belongToDepts) {
		this.belongToDepts = belongToDepts;
	}

	/**
	 * @return the punid
	 */
	public String getPunid() {
		return punid;
	}

	/**
	 * @param punid the punid to set
	 */
	public void setPunid(String punid) {
		this.punid = punid;
	}

	/**
	 * This resource has no per-user scope. The getter always returns null, and the setter below
	 * discards its argument.
	 */
	@Override
	public String getBelongToUsers() {
		return null;
	}

	@Override
	public void setBelongToUsers(String belongToUsers) {
		
		
	}

}
