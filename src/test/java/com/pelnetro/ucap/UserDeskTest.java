package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs of a user's desk: systems and styles, display names, the Word control context, the
 * selection dialog, own password, navigation bar, opinions, out-of-office proxy,
 * and the code generation pre-checks.
 */
public class UserDeskTest extends AppChosenTestBase {

	/**
	 * Root department identifier that the display-name and selection tests expect in their
	 * answers.
	 */
	static final String ROOT_DEPT = "4D000000000000000000000000000001";
	/**
	 * Fresh identifiers; the login name is "t3" plus ten characters of the user's id.
	 */
	static String user = unid(), login = "t3" + user.substring(0, 10), doc = unid(), nav = unid();
	static String app = unid(), module = unid(), form = unid(), todo = unid(), instance = unid();
	static Browser admin;

	@BeforeClass
	public static void data() throws Exception {
		exec("INSERT INTO ucap_user(user_unid,user_login_name,user_password,user_display_name,user_depts) VALUES(?,?,?,?,?)",
				user, login, "C4CA4238A0B923820DCC509A6F75849B", "t3用户", ROOT_DEPT); // MD5 of "1"
		// The first opinion is type 1 with a transactor; the second is type 2, written through a
		// proxy id, and is listed with (代) after the name.
		exec("INSERT INTO ucap_fw_opinion(opinion_unid,opinion_doc_id,opinion_name,opinion_content,opinion_type,"
				+ "opinion_transactor_id,opinion_tran_dept_name,opinion_transact_time) VALUES(?,?,?,?,'1',?,?,?)", unid(), doc,
				"审核意见", "同意", "1000D01F", "根部门", "2024-01-01 10:00");
		exec("INSERT INTO ucap_fw_opinion(opinion_unid,opinion_doc_id,opinion_name,opinion_content,opinion_type,"
				+ "opinion_proxy_id,opinion_proxy_dept_name,opinion_transact_time) VALUES(?,?,?,?,'2',?,?,?)", unid(), doc,
				"批示", "好", "1000D01F", "根部门", "2024-01-02 10:00");
		// Starts with message 旧, so the later save's change to 欢迎 is visible.
		exec("INSERT INTO ucap_navigation(navigation_unid,navigation_punid,navigation_name,navigation_message,"
				+ "navigation_belong_to_app) VALUES(?,?,?,?,?)", nav, APP, "t3导航", "旧", APP);
		// The English names of the app and the module make the path t3app/t3mod that the
		// code-generation check looks in.
		exec("INSERT INTO ucap_app(app_unid,app_punid,app_name,app_name_en) VALUES(?,?,?,?)", app, app, "t3app", "t3app");
		exec("INSERT INTO ucap_manager(manager_unid,manager_funid,manager_name,manager_name_en,manager_type,manager_belong_app)"
				+ " VALUES(?,?,?,?,'02',?)", module, app, "t3模块", "t3mod", app);
		exec("INSERT INTO ucap_form(form_unid,form_name_cn,form_name_en,form_belong_to_app,form_module_unid) VALUES(?,?,?,?,?)",
				form, "t3表单", "t3_gen", app, module);
		exec("INSERT INTO ucap_fw_flow_instance(instance_unid,instance_doc_unid,instance_node_transactor_0,"
				+ "instance_doc_all_transactor_0) VALUES(?,?,?,?)", instance, doc, user, user);
		exec("INSERT INTO ucap_fw_todo(todo_unid,todo_doc_id,todo_flow_instance_id,todo_doc_title,todo_transactor_id,"
				+ "todo_transactor_name) VALUES(?,?,?,?,?,?)", todo, doc, instance, "t3\"待办\"", user, "t3用户");
		// Opened after the inserts and shared by all tests through verb and the direct calls.
		admin = admin();
	}

	@AfterClass
	public static void remove() throws Exception {
		exec("DELETE FROM ucap_user WHERE user_unid=?", user);
		exec("DELETE FROM ucap_fw_opinion WHERE opinion_doc_id=?", doc);
		exec("DELETE FROM ucap_navigation WHERE navigation_unid=?", nav);
		// Configuration-log rows about this navigation entry are found by its id in the logged
		// result.
		exec("DELETE FROM ucap_config_log WHERE clog_config_table='ucap_navigation' AND clog_config_result LIKE ?", "%" + nav + "%");
		exec("DELETE FROM ucap_app WHERE app_unid=?", app);
		exec("DELETE FROM ucap_manager WHERE manager_unid=?", module);
		exec("DELETE FROM ucap_form WHERE form_unid=?", form);
		exec("DELETE FROM ucap_fw_flow_instance WHERE instance_unid=?", instance);
		exec("DELETE FROM ucap_fw_todo WHERE todo_unid=?", todo);
		exec("DELETE FROM ucap_out_proxy WHERE proxy_user_unid=?", user);
	}

	/**
	 * Builds a BaseAction GET with params appended straight after type=, so callers pass the verb
	 * and its own parameters.
	 */
	static String verb(String params) throws Exception {
		return admin.get("/BaseAction.action?type=" + params);
	}

	@Test
	public void systemsAndStylesOfTheUser() throws Exception {
		JSONObject json = JSONObject.fromObject(verb("getAppAndStyle"));
		// APP is the application the base class chose, so the user's last app is that one.
		assertEquals(APP, json.getString("lastApp"));
		assertFalse(json.getJSONArray("styleList").isEmpty());
		assertTrue(json.getJSONArray("appList").toString().contains(APP));
		// The last style is the first entry of the style list.
		assertEquals(json.getString("lastStyle"), json.getJSONArray("styleList").getJSONObject(0).getString("unid"));
	}

	@Test
	public void displayNames() throws Exception {
		// Type 200 with the id 1000D01F answers 系统管理员. Comma-separated types and ids are paired in
		// order and the names are joined with commas, while an unknown type 999 echoes the id.
		assertEquals("系统管理员", verb("getDisplayNameAction&sourceType=200&unid=1000D01F"));
		assertEquals("系统管理员,根部门", verb("getDisplayNameAction&sourceType=200,201&unid=1000D01F," + ROOT_DEPT));
		String flow = unid();
		assertEquals(flow, verb("getDisplayNameAction&sourceType=999&unid=" + flow));
	}

	@Test
	public void wordControlContext() throws Exception {
		// The answer gives the administrator's id and department, the chosen APP, and the fileName
		// from the body.
		JSONObject json = JSONObject.fromObject(json(admin, "/BaseAction.action?type=getWordInfo&docId=" + doc,
				"{\"unid\":\"" + doc + "\",\"fileName\":\"a.doc\"}"));
		assertEquals("1000D01F", json.getString("userUnid"));
		assertEquals("根部门", json.getString("userDept"));
		assertEquals(APP, json.getString("appUnid"));
		assertEquals("a.doc", json.getString("fileName"));
	}

	@Test
	public void selectionDialog() throws Exception {
		// Items come in the order asked: 00 comes back as type 200, 01 is named 部门, and 999 stays
		// 999.
		JSONArray types = JSONObject.fromObject(verb("listSelectAction&action=getTypes&selecttype=00,01,999"))
				.getJSONArray("items");
		assertEquals("200", types.getJSONObject(0).getString("type"));
		assertEquals("部门", types.getJSONObject(1).getString("name"));
		assertEquals("999", types.getJSONObject(2).getString("type"));
		// queryText is the percent-encoded display name of the fixture user, who must be among the
		// results.
		JSONArray found = JSONObject.fromObject(verb("listSelectAction&action=query&selecttype=200&queryText=t3%E7%94%A8%E6%88%B7"))
				.getJSONArray("items");
		assertTrue(found.toString().contains(user));
		// An empty conval lists the departments, the root one among them.
		JSONArray depts = JSONObject.fromObject(verb("listSelectAction&selecttype=01&conval=")).getJSONArray("items");
		assertTrue(depts.toString().contains(ROOT_DEPT));
	}

	@Test
	public void changesOwnPassword() throws Exception {
		// Logs in as the fixture user with the password "1" stored at setup.
		Browser b = login(login, "1");
		String url = "/BaseAction.action?type=modifyPassword&action=modify";
		// A wrong old password answers result false.
		assertFalse(JSONObject.fromObject(json(b, url, "{\"oldPassword\":\"2\",\"newPassword\":\"3\"}")).getBoolean("result"));
		assertTrue(JSONObject.fromObject(json(b, url, "{\"oldPassword\":\"1\",\"newPassword\":\"2\"}")).getBoolean("result"));
		// After the change, the stored password is the hash shown here; the next check makes sure
		// it stays.
		assertEquals("C8576E3B9131E24B9A50EB855BF5FDD2", queryOne("SELECT user_password FROM ucap_user WHERE user_unid=?", user));
		// without a new password the old one stays
		assertFalse(JSONObject.fromObject(json(b, url, "{\"oldPassword\":\"2\"}")).getBoolean("result"));
		assertEquals("C8576E3B9131E24B9A50EB855BF5FDD2", queryOne("SELECT user_password FROM ucap_user WHERE user_unid=?", user));
	}

	@Test
	public void navigationBar() throws Exception {
		assertEquals("true", json(admin, "/BaseAction.action?type=navigationAction&act=save", "{\"unid\":\"" + nav
				+ "\",\"punid\":\"" + APP + "\",\"name\":\"t3导航\",\"message\":\"欢迎\",\"belongToApp\":\"" + APP + "\"}"));
		assertEquals("欢迎", queryOne("SELECT navigation_message FROM ucap_navigation WHERE navigation_unid=?", nav));
		JSONObject shown = JSONObject.fromObject(verb("navigationAction&act=getNav")).getJSONObject("navigation");
		assertEquals(nav, shown.getString("unid"));
		assertEquals("欢迎", shown.getString("displayMessage"));
		// The default navigation has an empty display message.
		assertEquals("", JSONObject.fromObject(verb("navigationAction&act=getDefNav")).getJSONObject("navigation")
				.getString("displayMessage"));
	}

	@Test
	public void opinionsOfADocument() throws Exception {
		JSONArray list = JSONArray.fromObject(verb("getOpinion&unid=" + doc));
		// Both fixture opinions come back, and the proxy one has (代) after its name; a document
		// without opinions answers one placeholder entry.
		assertEquals(2, list.size());
		assertEquals("系统管理员", list.getJSONObject(0).getString("transactorName"));
		assertEquals("系统管理员(代)", list.getJSONObject(1).getString("transactorName"));
		assertEquals("暂无办理意见", JSONArray.fromObject(verb("getOpinion&unid=" + unid())).getJSONObject(0)
				.getString("opinionContent"));
	}

	@Test
	public void outOfOfficeProxy() throws Exception {
		String url = "/BaseAction.action?type=peedingUserAction&userUnid=" + user + "&act=";
		// Rows come back with the column names as keys, and the quoted title comes back unchanged.
		JSONObject listed = JSONArray.fromObject(admin.get(url + "getTodoList")).getJSONObject(0);
		assertEquals(todo, listed.getString("todo_unid"));
		assertEquals("t3\"待办\"", listed.getString("todo_doc_title"));
		assertEquals("true", json(admin, url + "addPendingUser", "{\"isAll\":\"0\",\"proxy_unid\":\"\",\"res\":\"" + todo
				+ "\",\"proxyUnid\":\"1000D01F\",\"proxyUnid_Cn_\":\"系统管理员\",\"startTime\":\"2024-01-01\","
				+ "\"endTime\":\"2024-01-05\",\"message\":\"出差\"}"));
		assertEquals("1000D01F", queryOne("SELECT todo_proxy_id FROM ucap_fw_todo WHERE todo_unid=?", todo));
		assertEquals(user + ",1000D01F", queryOne("SELECT todo_transactor_id FROM ucap_fw_todo WHERE todo_unid=?", todo));
		assertEquals("t3用户,系统管理员", queryOne("SELECT todo_transactor_name FROM ucap_fw_todo WHERE todo_unid=?", todo));
		assertEquals("1000D01F", queryOne("SELECT instance_node_proxy_0 FROM ucap_fw_flow_instance WHERE instance_unid=?", instance));
		assertEquals(user + ",1000D01F", queryOne("SELECT instance_doc_all_transactor_0 FROM ucap_fw_flow_instance WHERE instance_unid=?",
				instance));
		// The new proxy row is found by the user, and its note holds the message sent.
		String proxy = queryOne("SELECT proxy_unid FROM ucap_out_proxy WHERE proxy_user_unid=?", user);
		assertEquals("出差", queryOne("SELECT proxy_evection_note FROM ucap_out_proxy WHERE proxy_unid=?", proxy));

		// Changing the message updates the times, and keeps the proxy id of the row.
		assertEquals("true", json(admin, url + "mdyProxyMessage", "{\"proxy_unid\":\"" + proxy + "\",\"startTime\":\"2024-02-01\","
				+ "\"endTime\":\"2024-02-03\",\"message\":\"开会\"}"));
		assertEquals("2024-02-03", queryOne("SELECT proxy_end_time FROM ucap_out_proxy WHERE proxy_unid=?", proxy));
		assertEquals("1000D01F", queryOne("SELECT proxy_proxy_unids FROM ucap_out_proxy WHERE proxy_unid=?", proxy));
		assertEquals("true", json(admin, url + "recoverPower", "{\"isAll\":\"0\",\"res\":\"" + todo + "\"}"));
		assertEquals("", queryOne("SELECT todo_proxy_id FROM ucap_fw_todo WHERE todo_unid=?", todo));
		// proxy_unid "all" deletes each proxy row of the user.
		assertEquals("true", json(admin, url + "delOutProxy", "{\"proxy_unid\":\"all\"}"));
		assertNull(queryOne("SELECT proxy_unid FROM ucap_out_proxy WHERE proxy_user_unid=?", user));
	}

	@Test
	public void codeGenerationPreChecks() throws Exception {
		// operateType chooses between checking the whole module and checking single forms.
		String url = "/BaseAction.action?type=generateAction&act=validate&moduleUnid=" + module + "&operateType=";
		// An empty answer means the check passes; nothing has been generated for the module yet.
		assertEquals("", admin.get(url + "module"));
		assertEquals("", admin.get(url + "form&unids=" + form));
		// Under basedir, or the current directory if it is unset, in the path built from the app's
		// and the module's English names.
		File dir = new File(System.getProperty("basedir", "."), "target/ucap/WEB-INF/redevelop/src/t3app/t3mod");
		dir.mkdirs();
		File made = new File(dir, "Made.java");
		// An empty Java file is enough for the module check to refuse.
		Files.write(made.toPath(), new byte[0]);
		try {
			assertTrue(admin.get(url + "module").startsWith("该模块代码已经生成过了"));
		} finally {
			// Removed even on failure, so later runs find the module not yet generated.
			made.delete();
		}
	}
}
