/*
 * Drives the user management centre over HTTP and checks each effect directly in the database. A
 * plain user is inserted once before the tests. It is removed afterwards, together with the user
 * that user() saves under the same login name plus "n", and with its login error log rows.
 * umcAdmin gives a test a fresh session logged in through the UMC's own umcLogin verb, and
 * postJson sends JSON bodies to the same action. Departments and roles made by the tests are
 * deleted again through the UMC. changePassword ends by putting back "pw", because other tests log
 * in with it.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The user management centre (UMCAction) and its entry pages. */
public class UmcTest extends WebAppTestBase {

	static final String UMC = "/UMCAction.action";
	static final String ROOT_DEPT = LoginTest.ROOT_DEPT;
	/**
	 * Role identifier that treeSelect expects among the roles of the platform application.
	 */
	static final String ADMIN_ROLE = "015C4D7E257F5EAF7CCDF46AE0FE35BD";

	/**
	 * Random per run; its first eight characters, lower-cased, make the login name unique, so
	 * leftovers from another run do not clash with it.
	 */
	static String userUnid = unid();
	static String userName = "t1umc" + userUnid.substring(0, 8).toLowerCase();

	@BeforeClass
	public static void data() throws Exception {
		LoginTest.insertUser(userUnid, userName, "pw");
	}

	@AfterClass
	public static void clean() throws Exception {
		// Also deletes the user saved by user() under userName + "n", which that test does not
		// delete itself.
		exec("DELETE FROM ucap_user WHERE user_unid=? OR user_login_name=?", userUnid, userName + "n");
		exec("DELETE FROM ucap_login_error_log WHERE log_user=?", userUnid);
	}

	static Browser umcAdmin() throws Exception {
		Browser b = new Browser();
		// Logs in with the UMC verb rather than the platform login; if isManager is not true, each
		// test that uses this helper fails here.
		JSONObject json = JSONObject.fromObject(b.post(UMC, "type", "umcLogin", "username", ADMIN, "password",
				ADMIN_PASSWORD));
		assertTrue(json.getBoolean("isManager"));
		return b;
	}

	static String postJson(Browser b, String query, JSONObject body) throws Exception {
		// Type, act and flags go in the query string, while the object goes as a UTF-8 body with a
		// JSON content type.
		return b.send("POST", UMC + "?" + query, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
	}

	/** The UMC entry page sends a UCAP-logged-in administrator on to main.jsp, which names him; a user is refused. */
	@Test
	public void entryPages() throws Exception {
		// admin() is a platform login; the UMC entry page answers it with a redirect, and main.jsp
		// then prints the administrator's login name.
		Browser b = admin();
		b.get("/umc/login.jsp");
		assertEquals(302, b.status);
		assertEquals(ADMIN, b.get("/umc/main.jsp").trim());

		Browser user = new Browser();
		// A plain user logged in to the platform app gets the refusal text from login.jsp, and a
		// redirect from main.jsp.
		user.post("/login.action", "userName", userName, "password", "pw", "appUnid", LoginTest.PLATFORM_APP);
		assertEquals("您没有权限进入用户管理中心", user.get("/umc/login.jsp").trim());
		user.get("/umc/main.jsp");
		assertEquals(302, user.status);
	}

	/** Only administrators enter the UMC; logout ends the session. */
	@Test
	public void loginAndLogout() throws Exception {
		Browser user = new Browser();
		JSONObject json = JSONObject.fromObject(user.post(UMC, "type", "umcLogin", "username", userName, "password", "pw"));
		assertFalse(json.getBoolean("isManager"));
		assertEquals("您没有权限进入用户管理中心", json.getString("errorMsg"));
		// A session without UMC rights gets exception type "01" instead of the department; the
		// same answer is checked again after logout.
		assertEquals("01", JSONObject.fromObject(user.get(UMC + "?type=dept&act=getDept&unid=" + ROOT_DEPT))
				.getString("exceptionType"));

		json = JSONObject.fromObject(user.post(UMC, "type", "umcLogin", "username", userName, "password", "bad"));
		// A wrong password answers the tip numbered 4, read from ucap_tip so the test does not
		// depend on its wording.
		assertEquals(queryOne("SELECT tip_content FROM ucap_tip WHERE tip_num='4'"), json.getString("errorMsg"));

		Browser b = umcAdmin();
		assertEquals(ROOT_DEPT, JSONObject.fromObject(b.get(UMC + "?type=dept&act=getDept&unid=" + ROOT_DEPT))
				.getString("unid"));
		// After umcLogout the same browser gets "01" again, so logout takes away the rights the
		// session held.
		b.post(UMC, "type", "umcLogout");
		assertEquals("01", JSONObject.fromObject(b.get(UMC + "?type=dept&act=getDept&unid=" + ROOT_DEPT))
				.getString("exceptionType"));
	}

	/** A department moved up behind a sibling takes the next place; the siblings after it move down one. */
	@Test
	public void deptMovesUpBehindASibling() throws Exception {
		Browser b = umcAdmin();
		String parent = saveDept(b, ROOT_DEPT, "t1move");
		String first = saveDept(b, parent, "t1move1"), second = saveDept(b, parent, "t1move2"), third = saveDept(b, parent, "t1move3");
		try {
			// Sets the sort values to 1, 2 and 3 by hand, so the move starts from known places
			// whatever the saves assigned.
			exec("UPDATE ucap_dept SET dept_sort=CASE dept_unid WHEN ? THEN 1 WHEN ? THEN 2 ELSE 3 END WHERE dept_belongto=?", first,
					second, parent);
			// Moves the third after the first. Sorts 1, 2, 3 for first, second and third become 1,
			// 3, 2: the moved department takes 2, and the second shifts from 2 to 3.
			assertEquals("true", b.get(UMC + "?type=dept&act=move&unid=" + third + "&posDeptId=" + first + "&newParentId=" + parent
					+ "&flag=after"));
			assertEquals("2", queryOne("SELECT dept_sort FROM ucap_dept WHERE dept_unid=?", third));
			assertEquals("3", queryOne("SELECT dept_sort FROM ucap_dept WHERE dept_unid=?", second));
		} finally {
			// Runs even when an assertion fails, so the parent is deleted; the operate-log rows
			// are found by the name prefix they contain.
			assertEquals("true", b.get(UMC + "?type=dept&act=delete&unid=" + parent));
			exec("DELETE FROM ucap_operate_log WHERE log_oper_content LIKE ?", "%t1move%");
		}
	}

	/**
	 * Creates an enabled, non-business department under parent, with flag=true as the create path
	 * (dept() uses flag=false to rename), and answers the id field of the reply.
	 */
	static String saveDept(Browser b, String parent, String name) throws Exception {
		JSONObject dept = new JSONObject();
		dept.put("name", name);
		dept.put("isEnabled", "1");
		dept.put("isBusiness", "0");
		return JSONObject.fromObject(postJson(b, "type=dept&act=save&flag=true&punid=" + parent, dept)).getString("id");
	}

	/** Add, rename, list and delete a department (the delete also writes the operate log). */
	@Test
	public void dept() throws Exception {
		Browser b = umcAdmin();
		JSONObject dept = new JSONObject();
		dept.put("name", "t1dept");
		dept.put("isEnabled", "1");
		dept.put("isBusiness", "0");
		JSONObject json = JSONObject.fromObject(postJson(b, "type=dept&act=save&flag=true&punid=" + ROOT_DEPT, dept));
		String unid = json.getString("id");
		// The punid parameter becomes the new department's parent column.
		assertEquals(ROOT_DEPT, queryOne("SELECT dept_belongto FROM ucap_dept WHERE dept_unid=?", unid));

		JSONObject rename = new JSONObject();
		rename.put("name", "t1dept2");
		// With flag=false, punid names the department itself, and only the new name is sent.
		postJson(b, "type=dept&act=save&flag=false&punid=" + unid, rename);
		assertEquals("t1dept2", queryOne("SELECT dept_name FROM ucap_dept WHERE dept_unid=?", unid));

		JSONArray tree = JSONArray.fromObject(b.get(UMC + "?type=dept&act=getDeptTree&treeType=umc&unid=" + ROOT_DEPT));
		assertTrue(tree.toString().contains(unid));

		assertEquals("true", b.get(UMC + "?type=dept&act=delete&unid=" + unid));
		assertNull(queryOne("SELECT dept_unid FROM ucap_dept WHERE dept_unid=?", unid));
		// The delete writes an operate-log row named 删除 whose content carries the renamed name;
		// that row is removed right after.
		assertEquals("删除", queryOne("SELECT log_oper_name FROM ucap_operate_log WHERE log_oper_content LIKE ?",
				"%t1dept2%"));
		exec("DELETE FROM ucap_operate_log WHERE log_oper_content LIKE ?", "%t1dept2%");
	}

	/** Add a user, then edit it; an edited password is stored as MD5. */
	@Test
	public void user() throws Exception {
		Browser b = umcAdmin();
		JSONObject user = new JSONObject();
		user.put("name", userName + "n");
		user.put("displayName", "t1");
		user.put("depts", ROOT_DEPT);
		postJson(b, "type=user&act=save&flag=true", user);
		// The save's reply is not read; the new user is found by its login name.
		String unid = queryOne("SELECT user_unid FROM ucap_user WHERE user_login_name=?", userName + "n");
		assertEquals(ROOT_DEPT, queryOne("SELECT user_depts FROM ucap_user WHERE user_unid=?", unid));

		JSONObject edit = new JSONObject();
		edit.put("unid", unid);
		edit.put("displayName", "t1b");
		edit.put("password", "new");
		// No flag and an existing unid make this an edit; the plain password sent here must be
		// stored hashed.
		postJson(b, "type=user&act=save", edit);
		assertEquals(LoginTest.md5("new"), queryOne("SELECT user_password FROM ucap_user WHERE user_unid=?", unid));

		JSONObject got = JSONObject.fromObject(b.get(UMC + "?type=user&act=get&unid=" + unid));
		assertEquals("t1b", got.getString("displayName"));
		// The departments were not sent in the edit, yet they keep the value given at creation.
		assertEquals(ROOT_DEPT, got.getString("depts"));
	}

	/** The department picker lists the root department; the role picker lists the seed role. */
	@Test
	public void treeSelect() throws Exception {
		Browser b = umcAdmin();
		JSONArray depts = JSONArray.fromObject(b.get(UMC + "?type=treeSelect&action=getDeptTree&treeType=umc"));
		assertTrue(depts.toString().contains(ROOT_DEPT));
		JSONArray roles = JSONArray.fromObject(b.get(UMC + "?type=treeSelect&action=getRoleTree&belongToAppId="
				+ LoginTest.PLATFORM_APP));
		assertTrue(roles.toString().contains(ADMIN_ROLE));
	}

	/** Create a role with a user, rename it, then delete it (the user loses the role). */
	@Test
	public void role() throws Exception {
		Browser b = umcAdmin();
		JSONObject role = new JSONObject();
		role.put("rolename", "t1role");
		role.put("users", userUnid);
		// flag=newSaveByRoot creates the role in the platform application and writes it to the
		// listed user, whose roles column then holds just this role.
		String unid = JSONObject.fromObject(postJson(b, "type=role&act=save&flag=newSaveByRoot", role)).getString("id");
		assertEquals(LoginTest.PLATFORM_APP, queryOne("SELECT role_belong_to_app FROM ucap_role WHERE role_unid=?", unid));
		assertEquals(unid, queryOne("SELECT user_roles FROM ucap_user WHERE user_unid=?", userUnid));

		JSONObject rename = new JSONObject();
		rename.put("rolename", "t1role2");
		postJson(b, "type=role&act=save&flag=rename&unid=" + unid, rename);
		assertEquals("t1role2", queryOne("SELECT role_name FROM ucap_role WHERE role_unid=?", unid));
		assertEquals("t1role2", JSONObject.fromObject(b.get(UMC + "?type=role&act=getRoleItem&unid=" + unid)).getString("rolename"));

		// Deleting answers result true, and the user's roles column becomes an empty string rather
		// than NULL.
		assertTrue(JSONObject.fromObject(b.get(UMC + "?type=role&act=delete&unid=" + unid)).getBoolean("result"));
		assertNull(queryOne("SELECT role_unid FROM ucap_role WHERE role_unid=?", unid));
		assertEquals("", queryOne("SELECT user_roles FROM ucap_user WHERE user_unid=?", userUnid));
	}

	/** A user logged in to the platform changes the password; a wrong old password is refused. */
	@Test
	public void changePassword() throws Exception {
		Browser b = new Browser();
		// Platform login without an appUnid; the password verb works on that session.
		b.post("/login.action", "userName", userName, "password", "pw");
		JSONObject json = JSONObject.fromObject(b.post(UMC, "type", "changePassword", "oldPassword", "bad",
				"newPassword", "x"));
		// A wrong old password is refused, and the stored password is left as it was.
		assertFalse(json.getBoolean("result"));
		json = JSONObject.fromObject(b.post(UMC, "type", "changePassword", "oldPassword", "pw", "newPassword", "pw2"));
		assertTrue(json.getBoolean("result"));
		assertEquals(LoginTest.md5("pw2"), queryOne("SELECT user_password FROM ucap_user WHERE user_unid=?", userUnid));
		// a request without a new password changes nothing
		assertFalse(JSONObject.fromObject(b.post(UMC, "type", "changePassword", "oldPassword", "pw2")).getBoolean("result"));
		assertEquals(LoginTest.md5("pw2"), queryOne("SELECT user_password FROM ucap_user WHERE user_unid=?", userUnid));
		// Puts "pw" back so that other tests can still log in; the answer is not checked.
		b.post(UMC, "type", "changePassword", "oldPassword", "pw2", "newPassword", "pw");
	}
}
