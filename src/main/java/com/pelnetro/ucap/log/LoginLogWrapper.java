package com.pelnetro.ucap.log;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.platform.cache.user.User;
import com.pelnetro.ucap.util.DateTime;
import com.pelnetro.ucap.util.UNIDGenerate;

public class LoginLogWrapper {

	/**
	 * 将 loginErrorLog 转换为 LoginLog
	 * 
	 * @param lel
	 * @return LoginLog
	 */

	public static LoginLog transLoginErrorLogToLoninLog(LoginErrorLog lel) {
		LoginLog result = null;

		// A null input gives a null result.
		if (lel == null) {
			return result;
		}

		result = new LoginLog();

		result.setBelongToApp(lel.getBelongToApp());

		result.setBrowser(lel.getBrowser());
		result.setDept(lel.getDepts());
		result.setIp(lel.getIp());
		// The machine name is empty and the result is fixed at "0". The unid is reused, so both
		// records share one identifier.
		result.setMachine("");
		result.setOs(lel.getOs());
		result.setResult("0");
		result.setTime(lel.getTime());
		result.setUnid(lel.getUnid());
		result.setUser(lel.getUser());
		result.setUserType(lel.getUserType());

		return result;
	}

	/**
	 * 生成 登录日志对象
	 * 
	 * @param appUnid
	 *            所属应用
	 * @param user
	 *            用户
	 * @param ip
	 *            IP
	 * @param os
	 *            操作系统
	 * @param machine
	 *            客户端机器名
	 * @param browser
	 *            浏览器
	 * @param jt
	 * @param loginResult
	 *            登录结果
	 * @param userType
	 *            用户类型
	 * @return LoginLog
	 */
	public static LoginLog genLoginLog(String appUnid, User user, String ip,
			String os, String machine, String browser, JdbcTemplate jt,
			String loginResult, String userType) {
		// user must not be null. Every call generates a fresh unid and the current time.
		LoginLog result = new LoginLog();

		UNIDGenerate ug = new UNIDGenerate();
		result.setBelongToApp(appUnid);
		result.setBrowser(browser);
		result.setDept(user.getDepts());
		result.setIp(ip);
		result.setMachine(machine);
		result.setOs(os);
		result.setTime(DateTime.getNowDateTime());
		result.setUnid(ug.getUnid());
		result.setUser(user.getUnid());
		result.setResult(loginResult);
		result.setUserType(userType);
		return result;
	}
}
