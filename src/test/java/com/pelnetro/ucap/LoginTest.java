/*
 * Drives the login action over HTTP with Browser sessions and checks both the JSON answers and the
 * rows the server writes. A class fixture inserts one user whose password is stored as an MD5
 * hash, and one app whose use scope holds only that user's unid and whose login log flag is on.
 * Every test logs in as that user. The teardown deletes what the tests leave in the style, login
 * log, error log, app and user tables. The lockout test adds a second user and changes the shared
 * login configuration, and puts both back in a finally block.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Login, choosing the system, fingerprint login, logout and the two filters. */
public class LoginTest extends WebAppTestBase {

	static final String PLATFORM_APP = "475C4D7E257F5EAF7CCDF46AE0FE35BD";
	/**
	 * Fixed unids the tests rely on: the department each inserted user joins, the style chosen in
	 * afterChoose, and the scheme a successful login answers first.
	 */
	static final String ROOT_DEPT = "4D000000000000000000000000000001";
	static final String STYLE = "3C000000000000000000000000000001";
	static final String DEFAULT_SCHEME = "5E000000000000000000000000000001";

	/**
	 * A new unid per run; its first eight characters, lower-cased, make the login name differ from
	 * run to run.
	 */
	static String userUnid = unid();
	static String userName = "t1login" + userUnid.substring(0, 8).toLowerCase();
	/** An app only this user may use, with the login log switched on. */
	static String appUnid = unid();

	/**
	 * Gives uppercase hex MD5 of the UTF-8 bytes, the form insertUser stores. %032X on the
	 * positive BigInteger pads leading zeros, so a digest starting with byte 0x0A still prints
	 * "0A" and the result is always 32 characters.
	 */
	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032X", new BigInteger(1, d));
	}

	/**
	 * Inserts an enabled user ('0' in user_forbid) in ROOT_DEPT with no roles and sort 1, display
	 * name equal to the login name, and md5(password) as the stored password.
	 */
	static void insertUser(String unid, String name, String password) throws Exception {
		exec("INSERT INTO ucap_user (user_unid, user_login_name, user_password, user_display_name, user_forbid, user_depts,"
				+ " user_roles, user_sort) VALUES (?,?,?,?,'0',?,'',1)", unid, name, md5(password), name, ROOT_DEPT);
	}

	@BeforeClass
	public static void data() throws Exception {
		insertUser(userUnid, userName, "pw");
		// app_punid equals app_unid, the use scope is the user's unid, and app_login_log is '1',
		// which loginWithApp checks through ucap_login_log.
		exec("INSERT INTO ucap_app (app_unid, app_punid, app_name, app_display_name, app_admins, app_use_scopes,"
				+ " app_unuse_scopes, app_forbid, app_login_log, app_operate_log, app_recycle, app_dept_level)"
				+ " VALUES (?,?,?,?,'',?,'','0','1','0','0',0)", appUnid, appUnid, "t1app", "t1app", userUnid);
	}

	@AfterClass
	public static void clean() throws Exception {
		// Removes every row the tests can write for this user first, then the app and the user.
		exec("DELETE FROM ucap_user_style WHERE ustyle_user_unid=?", userUnid);
		exec("DELETE FROM ucap_login_log WHERE log_user=?", userUnid);
		exec("DELETE FROM ucap_login_error_log WHERE log_user=?", userUnid);
		exec("DELETE FROM ucap_app WHERE app_unid=?", appUnid);
		exec("DELETE FROM ucap_user WHERE user_unid=?", userUnid);
	}

	static boolean loggedIn(Browser b) throws Exception {
		// Counts a session as present when a request with an unknown type does not answer
		// exceptionType "01".
		return !b.get("/BaseAction.action?type=noSuchVerb").contains("\"exceptionType\":\"01\"");
	}

	/** The app is given, so the login goes straight in, takes the default scheme and writes the login log. */
	@Test
	public void loginWithApp() throws Exception {
		Browser b = new Browser();
		// Passing appUnid makes the app choice up front, so the answer carries an empty appList.
		JSONObject json = JSONObject.fromObject(b.post("/login.action", "userName", userName, "password", "pw",
				"appUnid", appUnid));
		assertEquals("", json.getString("errorMsg"));
		assertEquals(0, json.getJSONArray("appList").size());
		assertEquals(DEFAULT_SCHEME, json.getJSONArray("scheme").getJSONObject(0).getString("unid"));
		assertTrue(loggedIn(b));
		// The log row exists because the app's login log flag is '1'.
		assertNotNull(queryOne("SELECT log_unid FROM ucap_login_log WHERE log_user=? AND log_belong_to_app=?", userUnid,
				appUnid));
	}

	/** A wrong password answers tip 4, creates no session and writes the login error log. */
	@Test
	public void wrongPassword() throws Exception {
		Browser b = new Browser();
		JSONObject json = JSONObject.fromObject(b.post("/login.action", "userName", userName, "password", "bad"));
		assertEquals("4", json.getString("msgNum"));
		// The error text is the content of tip 4 in ucap_tip, so the message comes from the tip
		// table.
		assertEquals(queryOne("SELECT tip_content FROM ucap_tip WHERE tip_num='4'"), json.getString("errorMsg"));
		assertFalse(loggedIn(b));
		assertNotNull(queryOne("SELECT log_unid FROM ucap_login_error_log WHERE log_user=?", userUnid));
	}

	/** With the failed-login limit reached, a wrong password answers the lockout tip as the right one does. */
	@Test
	public void lockoutHidesThePassword() throws Exception {
		String unid = unid();
		String name = "t1lock" + unid.substring(0, 8).toLowerCase();
		// Reads the login configuration row with no filter, so the first row returned is the one
		// changed and restored.
		String login = queryOne("SELECT login_unid FROM ucap_login");
		insertUser(unid, name, "pw");
		// Turns the restriction on through FormFixture; the finally block later deletes the
		// ucap_login form definition and its items.
		FormFixture.saveRows("0", "ucap_login", new String[] { "login_unid", login, "login_restrict", "1",
				"login_restrict_time", "2", "login_restrict_day", "1" });
		try {
			for (int i = 0; i < 3; i++) {
				// A new Browser per attempt, so no session carries over; the count comes from the
				// server side. Traced: i=0 answers "4", i=1 answers "4", i=2 answers "5".
				JSONObject json = JSONObject.fromObject(new Browser().post("/login.action", "userName", name, "password", "bad"));
				assertEquals(i < 2 ? "4" : "5", json.getString("msgNum"));
			}
		} finally {
			// Writes zeros rather than the earlier values.
			FormFixture.saveRows("0", "ucap_login", new String[] { "login_unid", login, "login_restrict", "0",
					"login_restrict_time", "0", "login_restrict_day", "0" });
			exec("DELETE FROM ucap_form_item WHERE fitem_form_unid IN (SELECT form_unid FROM ucap_form WHERE form_name_en=?)",
					"ucap_login");
			exec("DELETE FROM ucap_form WHERE form_name_en=?", "ucap_login");
			exec("DELETE FROM ucap_login_error_log WHERE log_user=?", unid);
			exec("DELETE FROM ucap_user WHERE user_unid=?", unid);
		}
	}

	/** After choosing app, style and scheme as default, the next login goes straight to that app. */
	@Test
	public void afterChoose() throws Exception {
		Browser b = new Browser();
		// A login without appUnid opens a session while the app is still unchosen.
		b.post("/login.action", "userName", userName, "password", "pw");
		assertTrue(loggedIn(b));
		JSONObject app = new JSONObject();
		app.put("unid", appUnid);
		app.put("punid", appUnid);
		app.put("admins", "");
		app.put("loginLog", true);
		// The chosen app goes as a JSON body; style, scheme and isDefault=true go in the query
		// string.
		b.send("POST", "/login.action?type=afterChoose&styleUnid=" + STYLE + "&isDefault=true&schemeUnid="
				+ DEFAULT_SCHEME, app.toString().getBytes(StandardCharsets.UTF_8), "application/json");
		assertEquals(200, b.status);
		assertEquals("1", queryOne("SELECT ustyle_default FROM ucap_user_style WHERE ustyle_user_unid=? AND ustyle_app_unid=?"
				+ " AND ustyle_style_unid=?", userUnid, appUnid, STYLE));

		// A fresh Browser without appUnid now gets an empty appList, because the default saved
		// above applies. The default lasts until clean, so any later test here that logs in
		// without appUnid gets the same app.
		JSONObject json = JSONObject.fromObject(new Browser().post("/login.action", "userName", userName, "password", "pw"));
		assertEquals("", json.getString("errorMsg"));
		assertEquals(0, json.getJSONArray("appList").size());
		JSONArray schemes = json.getJSONArray("scheme");
		assertEquals(DEFAULT_SCHEME, schemes.getJSONObject(0).getString("unid"));
	}

	/** LoginWriteOff ends the session. */
	@Test
	public void logout() throws Exception {
		Browser b = new Browser();
		b.post("/login.action", "userName", userName, "password", "pw", "appUnid", appUnid);
		assertTrue(loggedIn(b));
		// LoginWriteOff answers the plain text "login".
		assertEquals("login", b.get("/BaseAction.action?type=LoginWriteOff"));
		assertFalse(loggedIn(b));
	}

	/**
	 * The password step answers like the login; without a fingerprint implementation in the login
	 * configuration (the seed has none, and its JACOB COM matcher needs Windows) fingerVerify answers nothing;
	 * afterFinger then logs the user in.
	 */
	@Test
	public void fingerLogin() throws Exception {
		// One Browser carries the session through all four finger steps.
		Browser b = new Browser();
		JSONObject json = JSONObject.fromObject(b.post("/login.action", "type", "finger", "userName", userName,
				"password", "bad"));
		assertEquals("4", json.getString("msgNum"));
		json = JSONObject.fromObject(b.post("/login.action", "type", "finger", "userName", userName, "password", "pw",
				"appUnid", appUnid));
		assertEquals("", json.getString("errorMsg"));
		// fingerVerify answers an empty body with status 200.
		assertEquals("", b.post("/login.action", "type", "fingerVerify", "userName", userName, "password", "pw",
				"fingertemplate", "x"));
		assertEquals(200, b.status);
		json = JSONObject.fromObject(b.post("/login.action", "type", "afterFinger", "userName", userName, "password", "pw",
				"appUnid", appUnid));
		assertEquals("", json.getString("errorMsg"));
		assertEquals(DEFAULT_SCHEME, json.getJSONArray("scheme").getJSONObject(0).getString("unid"));
		assertTrue(loggedIn(b));
	}

	/** A servlet behind LoginFilter sends a request without session to the login page, keeping its parameters. */
	@Test
	public void loginFilterRedirects() throws Exception {
		// The ampersand is sent encoded as %26 and must stay encoded in the redirect target.
		HttpURLConnection c = (HttpURLConnection) new URL(base() + "/UcapCommonServlet?act=a%26b").openConnection();
		// Redirects are not followed, so the 302 and its Location header stay visible.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		// The Location value doubles as the failure message.
		assertTrue(c.getHeaderField("Location"), c.getHeaderField("Location").endsWith("/login.jtml?act=a%26b"));
	}

	/** With no trial key configured the trial filter lets requests through. */
	@Test
	public void trialFilterPasses() throws Exception {
		Browser b = new Browser();
		// A normal login with appUnid that passes status 200 and an empty errorMsg shows the
		// filter let it through.
		String body = b.post("/login.action", "userName", userName, "password", "pw", "appUnid", appUnid);
		assertEquals(200, b.status);
		assertEquals("", JSONObject.fromObject(body).getString("errorMsg"));
	}
}
