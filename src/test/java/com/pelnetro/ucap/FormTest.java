/*
 * Covers the getForm verbs, the master/detail tree and form displays, all on class-wide data.
 * define() inserts a master form and a detail form, linked by ucap_form_foreign, plus a form over
 * ucap_form_event with one onload event on the detail form. It also inserts an application and a
 * user. drop() removes all of these after the last test. The tests share these static unids and
 * one admin browser, and they send JSON bodies through json(...) or plain queries through
 * admin.get. deletedFormEventLeavesTheFormCache deletes the shared event row, so no other test
 * uses it.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Form jobs: open, save, sub-form check and delete of documents, the form HTML, the post-delete
 * hooks, the master/detail tree and the form display. The test defines a master form and a
 * detail form (ucap_form, ucap_form_item, ucap_form_foreign and their tables), a form over ucap_form_event as
 * the designer's event list uses, and an application of its own.
 */
public class FormTest extends AppChosenTestBase {

	/**
	 * If the basedir system property is unset, the working directory is used; the web root is
	 * target/ucap beneath it.
	 */
	static final String WEB = new File(System.getProperty("basedir", "."), "target/ucap").getPath();
	/**
	 * Table names take eight lowercased characters of a fresh unid, so each run gets table names
	 * of its own.
	 */
	static String form = unid(), pk = unid(), title = unid(), table = "t3_doc_" + unid().substring(0, 8).toLowerCase();
	/**
	 * subFk is the detail form's doc_unid item, which holds the master document's unid.
	 */
	static String sub = unid(), subPk = unid(), subFk = unid(), note = unid(), foreign = unid();
	static String subTable = "t3_sub_" + unid().substring(0, 8).toLowerCase();
	static String module = unid(), eventForm = unid(), eventPk = unid(), event = unid(), app = unid(), user = unid();
	static Browser admin;

	@BeforeClass
	public static void define() throws Exception {
		String f = "INSERT INTO ucap_form(form_unid,form_name_cn,form_name_en,form_primary,form_belong_to_app,form_module_unid)"
				+ " VALUES(?,?,?,?,?,?)";
		// Every item gets type '01'; the length is the last parameter.
		String i = "INSERT INTO ucap_form_item(fitem_unid,fitem_form_unid,fitem_name_cn,fitem_name_en,fitem_type,fitem_length)"
				+ " VALUES(?,?,?,?,'01',?)";
		exec(f, form, "t3主表", table, pk, APP, module);
		exec(i, pk, form, "主键", "unid", 32);
		exec(i, title, form, "标题", "title", 100);
		exec("CREATE TABLE " + table + " (unid VARCHAR(32) NOT NULL PRIMARY KEY, title VARCHAR(100))");
		exec(f, sub, "t3从表", subTable, subPk, APP, module);
		exec(i, subPk, sub, "主键", "unid", 32);
		exec(i, subFk, sub, "主文档", "doc_unid", 32);
		exec(i, note, sub, "说明", "note", 100);
		exec("CREATE TABLE " + subTable + " (unid VARCHAR(32) NOT NULL PRIMARY KEY, doc_unid VARCHAR(32), note VARCHAR(100))");
		// Ties the master form to the detail form through subFk. The save test relies on this link
		// to fill doc_unid, and the tree test relies on it to list the detail under the master.
		exec("INSERT INTO ucap_form_foreign(foreign_unid,foreign_form_unid,foreign_foreign_unid,foreign_relation_table)"
				+ " VALUES(?,?,?,?)", foreign, form, subFk, sub);
		// The module is null, so this form cannot appear among the module's roots, which
		// masterDetailTreeOfAModule expects to be exactly one.
		exec(f, eventForm, "表单事件", "ucap_form_event", eventPk, APP, null);
		exec(i, eventPk, eventForm, "主键", "fevent_unid", 32);
		// The only event of the detail form; deletedFormEventLeavesTheFormCache reads it first and
		// then deletes it.
		exec("INSERT INTO ucap_form_event(fevent_unid,fevent_form_unid,fevent_etype,fevent_evalue) VALUES(?,?,?,?)",
				event, sub, "onload", "t3()");
		// The scopes start as "X1", so the delete-user test can check that the user's unid is
		// appended after a comma.
		exec("INSERT INTO ucap_app(app_unid,app_punid,app_name,app_unuse_scopes) VALUES(?,?,?,?)", app, app, "t3app", "X1");
		exec("INSERT INTO ucap_user(user_unid,user_login_name,user_display_name,user_depts) VALUES(?,?,?,?)", user,
				"t3" + user, "t3用户", "4D000000000000000000000000000001");
		// One admin session is shared by every test of the class.
		admin = admin();
	}

	@AfterClass
	public static void drop() throws Exception {
		exec("DROP TABLE IF EXISTS " + table);
		exec("DROP TABLE IF EXISTS " + subTable);
		exec("DELETE FROM ucap_form WHERE form_unid IN (?,?,?)", form, sub, eventForm);
		exec("DELETE FROM ucap_form_item WHERE fitem_form_unid IN (?,?,?)", form, sub, eventForm);
		exec("DELETE FROM ucap_form_foreign WHERE foreign_unid=?", foreign);
		exec("DELETE FROM ucap_form_event WHERE fevent_unid=?", event);
		// Display rows are removed by form unid, because the display test keeps the unid it gets
		// back to itself.
		exec("DELETE FROM ucap_form_show WHERE sform_form_unid=?", form);
		exec("DELETE FROM ucap_app WHERE app_unid=?", app);
		exec("DELETE FROM ucap_user WHERE user_unid=?", user);
	}

	/**
	 * Values are pasted into the JSON unescaped, so they must not contain quotes or backslashes.
	 */
	static String item(String k, String v) {
		return "{\"k\":\"" + k + "\",\"v\":\"" + v + "\"}";
	}

	@Test
	public void saveOpenCheckAndDeleteDocuments() throws Exception {
		String doc = unid();
		// The second entry is a detail document with an empty unid, so the server picks its key;
		// fformUnid and funid name the master form and document, and the detail's doc_unid is
		// checked against that master unid.
		String save = "[{\"formUnid\":\"" + form + "\",\"formType\":\"01\",\"unid\":\"" + doc + "\",\"isNew\":\"1\",\"item\":["
				+ item("title", "第一稿") + "]},{\"formUnid\":\"" + sub + "\",\"formType\":\"01\",\"unid\":\"\",\"isNew\":\"1\","
				+ "\"fformUnid\":\"" + form + "\",\"funid\":\"" + doc + "\",\"item\":[" + item("note", "明细") + "]}]";
		assertEquals("1", json(admin, "/BaseAction.action?type=getForm&act=save", save));
		assertEquals("第一稿", queryOne("SELECT title FROM " + table + " WHERE unid=?", doc));
		String line = queryOne("SELECT unid FROM " + subTable + " WHERE doc_unid=? AND note=?", doc, "明细");
		assertTrue(line != null);

		// For a master that has a detail document, getDocIsNew answers that detail's unid in the
		// form {unid:'...'}; for a master with none, as in the next call with a fresh unid, it
		// answers "0".
		assertEquals("{unid:'" + line + "'}", admin.get("/BaseAction.action?type=getForm&act=getDocIsNew&formId=" + sub
				+ "&formType=01&unid=" + doc + "&fformUnid=" + form + "&fformType=01"));
		assertEquals("0", admin.get("/BaseAction.action?type=getForm&act=getDocIsNew&formId=" + sub
				+ "&formType=01&unid=" + unid() + "&fformUnid=" + form + "&fformType=01"));

		// isNew "0" updates the existing row instead of inserting one.
		assertEquals("1", json(admin, "/BaseAction.action?type=getForm&act=save", "[{\"formUnid\":\"" + form
				+ "\",\"formType\":\"01\",\"unid\":\"" + doc + "\",\"isNew\":\"0\",\"item\":[" + item("title", "定稿") + "]}]"));
		// Opening with isNew=0 returns the stored values inside uiItemList, one entry per item.
		JSONObject opened = JSONObject.fromObject(admin.get("/BaseAction.action?type=getForm&formType=01&isNew=0&formId="
				+ form + "&unid=" + doc));
		assertEquals(doc, opened.getString("unid"));
		assertEquals(form, opened.getJSONObject("form").getString("unid"));
		JSONArray items = opened.getJSONArray("uiItemList");
		// If no entry is named title, the loop ends without asserting anything.
		for (int i = 0; i < items.size(); i++) {
			if ("title".equals(items.getJSONObject(i).getJSONObject("item").getString("nameEn"))) {
				assertEquals("定稿", items.getJSONObject(i).getJSONArray("uiItemValueList").getJSONObject(0).getString("text"));
			}
		}

		// simpleSave with an empty unid inserts under a server-chosen key; the row is found again
		// by its unique title.
		assertEquals("1", json(admin, "/BaseAction.action?type=getForm&act=simpleSave", "[{\"formUnid\":\"" + form
				+ "\",\"formType\":\"01\",\"unid\":\"\",\"isNew\":\"1\",\"item\":[" + item("title", "简单保存") + "]}]"));
		String other = queryOne("SELECT unid FROM " + table + " WHERE title=?", "简单保存");
		assertTrue(other != null);

		// A file under upload/<doc> lets the test see that deleting the document also removes its
		// attachment folder.
		File upload = new File(WEB, "upload/" + doc);
		upload.mkdirs();
		Files.write(new File(upload, "a.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
		// docUnid carries two unids joined by a comma. The count of zero afterwards holds only
		// because the master table holds no rows but these two.
		assertEquals("1", json(admin, "/BaseAction.action?type=getForm&act=delete", "{\"formUnid\":\"" + form
				+ "\",\"formType\":\"01\",\"docUnid\":\"" + doc + "," + other + "\"}"));
		assertEquals("0", queryOne("SELECT COUNT(*) FROM " + table));
		assertEquals("0", queryOne("SELECT COUNT(*) FROM " + subTable + " WHERE doc_unid=?", doc));
		assertFalse(upload.exists());
	}

	@Test
	public void returnsTheStoredFormHtml() throws Exception {
		// The stored page is named t3_<form>.html and lives under html/<app>/.
		File dir = new File(WEB, "html/" + APP);
		dir.mkdirs();
		File html = new File(dir, "t3_" + form + ".html");
		Files.write(html.toPath(), "<div>t3 表单</div>".getBytes(StandardCharsets.UTF_8));
		try {
			// With appUnid the action answers the file's text; the expected body ends with a
			// newline that the written file lacks.
			assertEquals("<div>t3 表单</div>\n", admin.get("/BaseAction.action?type=getForm&act=getFormHtml&appUnid=" + APP
					+ "&fileName=" + html.getName()));
		} finally {
			html.delete();
		}
		// Called again without appUnid, after the file has been deleted; only the error prefix of
		// the answer is checked.
		assertTrue(admin.get("/BaseAction.action?type=getForm&act=getFormHtml&fileName=" + html.getName())
				.startsWith("{error:true"));
	}

	@Test
	public void deletedUserGoesToTheUnusableScope() throws Exception {
		// The answer is not checked; the test only looks at the scopes stored for the application.
		json(admin, "/BaseAction.action?type=getForm&act=deleteUser", "{\"belongToAppId\":\"" + app + "\",\"docUnid\":\""
				+ user + "\"}");
		assertEquals("X1," + user, queryOne("SELECT app_unuse_scopes FROM ucap_app WHERE app_unid=?", app));
	}

	@Test
	public void deletedFormEventLeavesTheFormCache() throws Exception {
		// Opens a new document of the detail form; the answer carries the form's events.
		String open = "/BaseAction.action?type=getForm&formType=01&isNew=1&formId=" + sub;
		JSONArray events = JSONObject.fromObject(admin.get(open)).getJSONObject("form").getJSONArray("formEvents");
		// Reads index 0, which holds because the detail form has only this one event.
		assertEquals(event, events.getJSONObject(0).getString("unid"));
		assertEquals("1", json(admin, "/BaseAction.action?type=getForm&act=deleteFormEvent", "{\"formUnid\":\""
				+ eventForm + "\",\"formType\":\"01\",\"docUnid\":\"" + event + "\"}"));
		assertNull(queryOne("SELECT fevent_unid FROM ucap_form_event WHERE fevent_unid=?", event));
		// The second open no longer shows the event, so the cached form was refreshed and not just
		// the table row removed.
		assertTrue(JSONObject.fromObject(admin.get(open)).getJSONObject("form").getJSONArray("formEvents").isEmpty());
	}

	@Test
	public void masterDetailTreeOfAModule() throws Exception {
		// Without formUnid, getTarget lists the module's master forms; leaf is false because this
		// form has a detail.
		JSONArray roots = JSONArray.fromObject(admin.get("/BaseAction.action?type=formRelationAction&action=getTarget&moduleId="
				+ module));
		assertEquals(1, roots.size());
		assertEquals(form, roots.getJSONObject(0).getString("id"));
		assertFalse(roots.getJSONObject(0).getBoolean("leaf"));
		// With formUnid, getTarget lists that form's detail forms and their Chinese names.
		JSONArray details = JSONArray.fromObject(admin.get("/BaseAction.action?type=formRelationAction&action=getTarget&moduleId="
				+ module + "&formUnid=" + form));
		assertEquals(sub, details.getJSONObject(0).getString("id"));
		assertEquals("t3从表", details.getJSONObject(0).getString("text"));
	}

	@Test
	public void savesAndReadsAFormDisplay() throws Exception {
		// The save answers the new display's unid. An empty belongToApp is stored as APP.
		String show = json(admin, "/BaseAction.action?type=formShowAction&act=save", "{\"name\":\"t3显示\",\"formUnid\":\""
				+ form + "\",\"belongToApp\":\"\",\"htmlUrl\":\"a.html\"}");
		assertEquals(APP, queryOne("SELECT sform_belong_to_app FROM ucap_form_show WHERE sform_unid=?", show));
		// sform_name_spell keeps the Latin letters of the name and spells its Chinese characters
		// in pinyin.
		assertEquals("t3xianshi", queryOne("SELECT sform_name_spell FROM ucap_form_show WHERE sform_unid=?", show));
		// Passing the unid in the query updates the same display and answers its unid again.
		assertEquals(show, json(admin, "/BaseAction.action?type=formShowAction&act=save&unid=" + show, "{\"name\":\"t3显示\","
				+ "\"formUnid\":\"" + form + "\",\"htmlUrl\":\"b.html\"}"));
		JSONObject read = JSONObject.fromObject(admin.get("/BaseAction.action?type=formShowAction&act=getItem&unid=" + show));
		assertEquals("b.html", read.getString("htmlUrl"));
		assertEquals(form, read.getString("formUnid"));
	}
}
