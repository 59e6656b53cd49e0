/*
 * Loads the single login configuration from the UCAP_LOGIN table into a Login object. doFindByUnid
 * obtains the inherited JdbcTemplate with initJdbcTemplate and always releases it in a finally
 * block. It reads the table as a string matrix whose row 0 holds the column names and hands that
 * matrix to translateArrayToLogin, which maps only the first data row. SQL failures are logged and
 * rethrown as ManageException carrying the SQL text.
 */
package com.pelnetro.ucap.platform.cache.login;

import com.pelnetro.ucap.jdbc.core.JdbcTemplate;
import com.pelnetro.ucap.resource.ABaseManager;
import com.pelnetro.ucap.resource.IResourceManager;
import com.pelnetro.ucap.resource.ManageException;
import com.pelnetro.ucap.util.StringUtil;

import java.sql.SQLException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 登录信息加载
 * 
 */
public class LoginManager extends ABaseManager implements IResourceManager {
	private static final Log LOG = LogFactory.getLog(LoginManager.class);
	private static final String UCAP_LOGIN = "UCAP_LOGIN";
	
	/**
	 * Stores the given template in the jt field inherited from ABaseManager.
	 */
	public LoginManager(JdbcTemplate jt){
		this.jt=jt;
	}
	/**
	 * Leaves jt unset here; doFindByUnid calls initJdbcTemplate before every query.
	 */
	public LoginManager() {
	}

	public Login doFindByUnid(String unid) throws ManageException {
		Login login=null;
		// Selects the whole table, and only the first data row of the result is used.
		String sql = "SELECT * FROM " + UCAP_LOGIN;
		try {
			// Acquire comes before the query and recycle sits in finally, so the template is
			// released on success and on SQLException alike.
			initJdbcTemplate();
			String[][] rs = jt.queryForArray(sql);
			login=translateArrayToLogin(rs);
		} catch (SQLException e) {
			LOG.error(e);
			// The SQL text goes into the message so the failing statement shows up in the caller's
			// error.
			throw new ManageException("错误sql：" + sql, e);
		} finally {
			recycleJdbcTemplate();
		}
		return login;
	}
  /**
   * array 转换
   * @param rs
   * @return
   */
	public Login translateArrayToLogin(String[][] rs) {
		Login login=null;
		// A null result or a header-only result (length 1) returns null rather than an empty
		// Login, so callers must check for null.
		if(rs ==null || rs.length <=1)
			return login;
		login = new Login();	
		// Every lookup below uses ArrayUtils.indexOf, which compares with equals and returns -1
		// when the name is absent. Each lowercase name must therefore match the header exactly as
		// queryForArray reports it.
		String[] columnNames =rs[0];
		int unidIndex = ArrayUtils.indexOf(columnNames,"login_unid");
		int fingerprintIndex = ArrayUtils.indexOf(columnNames,"login_fingerprint");
		int fingerImpIndex = ArrayUtils.indexOf(columnNames,"login_finger_imp");
		int appUnidIndex = ArrayUtils.indexOf(columnNames,"login_app_unid");
		int verifyIndex = ArrayUtils.indexOf(columnNames,"login_verify");
		int caIndex = ArrayUtils.indexOf(columnNames,"login_ca");
		int cookieIndex = ArrayUtils.indexOf(columnNames,"login_save_cookie");
		int cookieTimeIndex = ArrayUtils.indexOf(columnNames,"login_cookie_time");
		int unuseIpsIndex = ArrayUtils.indexOf(columnNames,"login_unuse_ips");
		int useIpsIndex = ArrayUtils.indexOf(columnNames,"login_use_ips");
		int restrictIndex = ArrayUtils.indexOf(columnNames,"login_restrict");
		int restrictTimeIndex = ArrayUtils.indexOf(columnNames,"login_restrict_time");
		int restrictDayIndex = ArrayUtils.indexOf(columnNames,"login_restrict_day");
		int passLevelIndex = ArrayUtils.indexOf(columnNames,"login_pass_level");
		int passLengthIndex = ArrayUtils.indexOf(columnNames,"login_pass_length");
		int getPassIndex = ArrayUtils.indexOf(columnNames,"login_get_pass");
		int passModeIndex = ArrayUtils.indexOf(columnNames,"login_get_pass_mode");
		int changePassIndex = ArrayUtils.indexOf(columnNames,"login_change_pass");
		int savePassIndex = ArrayUtils.indexOf(columnNames,"login_save_pass");
		int initPassIndex = ArrayUtils.indexOf(columnNames,"login_init_pass");
		int cnIndex = ArrayUtils.indexOf(columnNames,"login_cn");
		int isLoginIndex = ArrayUtils.indexOf(columnNames,"login_is_login");
		int multiUnitIndex = ArrayUtils.indexOf(columnNames,"login_is_multi_unit");
		int sendVerifyModeIndex = ArrayUtils.indexOf(columnNames,"login_verify_send_mode");
		int effectMinuteIndex = ArrayUtils.indexOf(columnNames,"login_verigy_effect_minute");
		
		// Every guard skips a column that is missing, leaving that property at its default. For
		// example, if the header has no login_ca, caIndex is -1 and isCa stays false.
		if (unidIndex >= 0) {
			login.setUnid(rs[1][unidIndex]);
		}
		if(fingerprintIndex>=0){
			login.setFingerprint(StringUtil.parseBoolean(rs[1][fingerprintIndex]));
		}
		if(fingerImpIndex>=0){
			login.setFingerImp(rs[1][fingerImpIndex]);
		}
		if(appUnidIndex>=0){
			login.setAppUnid(rs[1][appUnidIndex]);
		}
		if(verifyIndex>=0){
			login.setVerify(StringUtil.parseBoolean(rs[1][verifyIndex]));
		}
		if(isLoginIndex>=0){
			login.setLogin(StringUtil.parseBoolean(rs[1][isLoginIndex]));
		}
		if(caIndex>=0){
			login.setCa(StringUtil.parseBoolean(rs[1][caIndex]));
		}
		if(cookieIndex>=0){
			login.setSaveCookie(StringUtil.parseBoolean(rs[1][cookieIndex]));
		}
		if(cookieTimeIndex>=0){
			login.setCookieTime(rs[1][cookieTimeIndex]);
		}
		if (unuseIpsIndex >= 0) {
			login.setUnuseIps(rs[1][unuseIpsIndex]);
		}
		if (useIpsIndex >= 0) {
			login.setUseIps(rs[1][useIpsIndex]);
		}
		// Boolean overload, so this sets the restrict-time flag.
		if(restrictIndex>=0){
			login.setRestrictTime(StringUtil.parseBoolean(rs[1][restrictIndex]));
		}
		// Int overload, so this sets the minutes. The flag set just above is not overwritten.
		if (restrictTimeIndex >= 0) {
			login.setRestrictTime(StringUtil.parseInt(rs[1][restrictTimeIndex]));
		}
		if (restrictDayIndex >= 0) {
			login.setRestrictDay(StringUtil.parseInt(rs[1][restrictDayIndex]));
		}
		if (passLevelIndex >= 0) {
			login.setPassLevel(rs[1][passLevelIndex]);
		}
		if (passLengthIndex >= 0) {
			login.setPassLength(StringUtil.parseInt(rs[1][passLengthIndex]));
		}
		if(getPassIndex>=0){
			login.setGetPass(StringUtil.parseBoolean(rs[1][getPassIndex]));
		}
		if(passModeIndex>=0){
			login.setGetPassMode(rs[1][passModeIndex]);
		}
		if(changePassIndex>=0){
			login.setChangePass(StringUtil.parseInt(rs[1][changePassIndex]));
		}
		if(savePassIndex>=0){
			login.setSavePassMode(rs[1][savePassIndex]);
		}
		if(initPassIndex>=0){
			login.setInitPass(rs[1][initPassIndex]);
		}
		if(cnIndex>=0){
			login.setCn(StringUtil.parseBoolean(rs[1][cnIndex]));
		}
		if(multiUnitIndex>=0){
			login.setMultiUnit(StringUtil.parseBoolean(rs[1][multiUnitIndex]));
		}
		if(sendVerifyModeIndex>=0){
			login.setSendVerifyMode(rs[1][sendVerifyModeIndex]);
		}
		if(effectMinuteIndex>=0){
			login.setVerifyEffectMinute(StringUtil.parseInt(rs[1][effectMinuteIndex]));
		}
		// Only rs[1] is read; any further rows in the matrix are ignored.
		return login;
	}


}
