/*
 * Holds the result of verifyUser: whether it passed, the LoginResult with the failure code and
 * text, and the matched User on success. A new bean reads as unverified, with both left null.
 */
package com.pelnetro.ucap.web.login;

import com.pelnetro.ucap.platform.cache.user.User;

public class UserLoginBean {

	/**
	 * isVerify:是否验证成功
	 */
	private Boolean isVerify = false;
	
	/**
	 * errorResult:验证失败结果
	 */
	private LoginResult errorResult = null;

	/**
	 * 用户
	 */
	private User user = null;
	
	public Boolean getIsVerify() {
		return isVerify;
	}

	public void setIsVerify(Boolean isVerify) {
		this.isVerify = isVerify;
	}
	public LoginResult getErrorResult() {
		return errorResult;
	}

	public void setErrorResult(LoginResult errorResult) {
		this.errorResult = errorResult;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
