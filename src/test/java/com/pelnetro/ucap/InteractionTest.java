/*
 * Runs interaction plug-ins through the requests that fire them. define() first inserts two
 * designer forms, over ucap_form and ucap_form_item, directly. It then saves the test form and a
 * people form as documents of those designer forms, which registers them in the global lists the
 * views read. That order is required, since designedForm saves through formDesigner and
 * itemDesigner. Most tests add a throwaway form over an existing table, attach an interaction
 * through an event row, save or open a document, and check the database or the answer. The static
 * unids, the admin browser and the two tables dropped in drop() are shared by all tests.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Interaction plug-ins. Each is configured as the designer stores it: a ucap_interaction row naming the
 * class, its ucap_interaction_arg rows, and the form event (ucap_form_event, etype 03, exc_type = the moment) or the
 * view column that names the interaction. The test then sends the request that makes the program run it.
 */
public class InteractionTest extends WebAppTestBase {

	/**
	 * Uses the platform application of AttachmentTest.
	 */
	static final String APP = AttachmentTest.PLATFORM_APP;
	static String table = "t7_doc_" + unid().substring(0, 8).toLowerCase();
	static String form = unid(), pk = unid(), title = unid(), password = unid(), users = unid();
	static String people = unid(), peopleKey = unid(), peopleName = unid(), peopleTable = "t7_usr_" + unid().substring(0, 8).toLowerCase();
	static String formDesigner = unid(), itemDesigner = unid();
	static Browser admin;

	/** An interaction row for the class, with name/value argument pairs. */
	static String interaction(String implClass, String... args) throws Exception {
		// Every call makes a new interaction row, so tests never share argument sets.
		String id = unid();
		exec("INSERT INTO ucap_interaction (interaction_unid, interaction_name, interaction_impl_class, interaction_belong_to_app)"
				+ " VALUES (?, ?, ?, ?)", id, "t7", implClass, APP);
		// The loop condition i + 1 < args.length skips a trailing name that has no value.
		for (int i = 0; i + 1 < args.length; i += 2) {
			exec("INSERT INTO ucap_interaction_arg (arg_unid, arg_interaction_unid, arg_name, arg_value) VALUES (?, ?, ?, ?)",
					unid(), id, args[i], args[i + 1]);
		}
		return id;
	}

	/** Configures the interaction on the form for a moment: 01/02 open new/old, 03/05 before save, 04/06 after save. */
	static void event(String formUnid, String moment, String interaction) throws Exception {
		// etype '03' marks an interaction event; fevent_evalue holds the interaction's unid and
		// fevent_exc_type holds the moment.
		exec("INSERT INTO ucap_form_event (fevent_unid, fevent_form_unid, fevent_etype, fevent_evalue, fevent_exc_type)"
				+ " VALUES (?, ?, '03', ?, ?)", unid(), formUnid, interaction, moment);
	}

	/**
	 * Items come in (unid, name) pairs, and the name is used as both the Chinese and the English
	 * name.
	 */
	static void form(String formUnid, String tableName, String pkItem, String... items) throws Exception {
		exec("INSERT INTO ucap_form (form_unid, form_name_cn, form_name_en, form_primary, form_belong_to_app) VALUES (?,?,?,?,?)",
				formUnid, "t7表单", tableName, pkItem, APP);
		items(formUnid, items);
	}

	static void items(String formUnid, String... items) throws Exception {
		for (int i = 0; i + 1 < items.length; i += 2) {
			exec("INSERT INTO ucap_form_item (fitem_unid, fitem_form_unid, fitem_name_cn, fitem_name_en, fitem_type, fitem_length)"
					+ " VALUES (?,?,?,?,'01',100)", items[i], formUnid, items[i + 1], items[i + 1]);
		}
	}

	/**
	 * A form a view can show, entered as the designer enters it: the form as a document of the designer's form over
	 * ucap_form, each field as a document of its form over ucap_form_item under that form. Those saves also enter
	 * them in the global form and field lists the views read.
	 */
	static void designedForm(String formUnid, String tableName, String pkItem, String... items) throws Exception {
		// Each field is saved under the form as its parent document, with funid set to the form's
		// unid.
		assertEquals("1", save(formDesigner, formUnid, "1", "form_name_cn", "t7表单", "form_name_en", tableName, "form_primary", pkItem,
				"form_belong_to_app", APP));
		for (int i = 0; i + 1 < items.length; i += 2) {
			assertEquals("1", saveUnder(itemDesigner, formUnid, items[i], "1", "fitem_form_unid", formUnid, "fitem_name_cn", items[i + 1],
					"fitem_name_en", items[i + 1], "fitem_type", "01"));
		}
	}

	/**
	 * Sends the body as UTF-8 JSON in a POST and returns the answer text.
	 */
	static String post(Browser b, String path, String body) throws Exception {
		return b.send("POST", path, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
	}

	static String item(String k, String v) {
		return "{\"k\":\"" + k + "\",\"v\":\"" + v + "\"}";
	}

	/** Saves one document of a form as the form page does. */
	static String save(String formUnid, String doc, String isNew, String... items) throws Exception {
		// An empty funid leaves the funid member out of the JSON.
		return saveUnder(formUnid, "", doc, isNew, items);
	}

	/** Saves one document of a form; funid names the document it belongs to (the form, for a field of the designer). */
	static String saveUnder(String formUnid, String funid, String doc, String isNew, String... items) throws Exception {
		StringBuilder list = new StringBuilder();
		for (int i = 0; i + 1 < items.length; i += 2) {
			list.append(list.length() > 0 ? "," : "").append(item(items[i], items[i + 1]));
		}
		// The JSON is built unescaped, so values must not contain quotes.
		return post(admin, "/BaseAction.action?type=getForm&act=save", "[{\"formUnid\":\"" + formUnid
				+ "\",\"formType\":\"01\",\"unid\":\"" + doc + "\",\"isNew\":\"" + isNew + "\"" + (funid.length() > 0 ? ",\"funid\":\"" + funid + "\"" : "") + ",\"item\":[" + list + "]}]");
	}

	static JSONObject open(String formUnid, String doc) throws Exception {
		return JSONObject.fromObject(admin.get("/BaseAction.action?type=getForm&formType=01&isNew=0&formId=" + formUnid
				+ "&unid=" + doc));
	}

	@BeforeClass
	public static void define() throws Exception {
		admin = admin();
		String key = unid(), cn = unid(), en = unid(), primary = unid(), app = unid();
		// The key item is both the primary item and the first item, which maps it to form_unid.
		form(formDesigner, "ucap_form", key, key, "form_unid", cn, "form_name_cn", en, "form_name_en", primary, "form_primary", app,
				"form_belong_to_app");
		String fkey = unid(), owner = unid(), fcn = unid(), fen = unid(), type = unid();
		form(itemDesigner, "ucap_form_item", fkey, fkey, "fitem_unid", owner, "fitem_form_unid", fcn, "fitem_name_cn", fen,
				"fitem_name_en", type, "fitem_type");
		exec("CREATE TABLE " + table + " (unid VARCHAR(32) NOT NULL PRIMARY KEY, title VARCHAR(100), user_password VARCHAR(100))");
		designedForm(form, table, pk, pk, "unid", title, "title", password, "user_password");
		exec("CREATE TABLE " + peopleTable + " (user_unid VARCHAR(32) PRIMARY KEY, user_display_name VARCHAR(100))");
		designedForm(people, peopleTable, peopleKey, peopleKey, "user_unid", peopleName, "user_display_name");
	}

	@AfterClass
	public static void drop() throws Exception {
		// The views are dropped before the table they select from.
		exec("DROP VIEW IF EXISTS " + table + "_v");
		exec("DROP VIEW IF EXISTS " + table + "_w");
		exec("DROP TABLE IF EXISTS " + table);
		exec("DROP TABLE IF EXISTS " + peopleTable);
	}

	@Test
	public void commonActionRunsTheInteractionById() throws Exception {
		// the administrator is an administrator of the platform application (user status 1)
		assertEquals("true", admin.get("/BaseAction.action?type=commonAction&sid=" + interaction("com.pelnetro.ucap.appimpl.IsAppAdmin", "type", "1")));
		assertEquals("false", admin.get("/BaseAction.action?type=commonAction&sid=" + interaction("com.pelnetro.ucap.appimpl.IsAppAdmin", "type", "3")));
		assertEquals("true", admin.get("/BaseAction.action?type=commonAction&sid=" + interaction("com.pelnetro.ucap.appimpl.ChangeAppUseScopes")
				+ "&belongToAppId=" + APP));
		assertEquals("true", admin.get("/BaseAction.action?type=commonAction&sid=" + interaction("com.pelnetro.ucap.flow.condition.FlowCondition")));
		// An unknown sid answers a JSON error with exceptionType "02".
		JSONObject unknown = JSONObject.fromObject(admin.get("/BaseAction.action?type=commonAction&sid=" + unid()));
		assertEquals("02", unknown.getString("exceptionType"));
	}

	@Test
	public void databaseViewIsCreatedFromItsDefinition() throws Exception {
		String view = unid();
		// The condition 1=1 selects every row; the two items map v_unid to pk and v_title to the
		// title item of the test form.
		exec("INSERT INTO ucap_db_view (dbview_unid, dbview_name_cn, dbview_name_en, dbview_condition, dbview_belong_to_app)"
				+ " VALUES (?, ?, ?, ?, ?)", view, "t7视图", table + "_v", "1=1", APP);
		exec("INSERT INTO ucap_db_view_item (dbvitem_unid, dbvitem_db_view_unid, dbvitem_name_cn, dbvitem_name_en, dbview_form_id,"
				+ " dbview_item_id) VALUES (?,?,?,?,?,?), (?,?,?,?,?,?)", unid(), view, "标识", "v_unid", form, pk, unid(), view,
				"标题", "v_title", form, title);
		String doc = unid();
		exec("INSERT INTO " + table + " (unid, title) VALUES (?, ?)", doc, "视图里的标题");
		// DbviewUtil reads the definition's unid from the JSON body.
		JSONObject answer = JSONObject.fromObject(post(admin, "/BaseAction.action?type=commonAction&sid="
				+ interaction("com.pelnetro.ucap.web.dbview.DbviewUtil"), "{\"unid\":\"" + view + "\"}"));
		assertTrue(answer.getBoolean("result"));
		assertEquals("视图里的标题", queryOne("SELECT v_title FROM " + table + "_v WHERE v_unid=?", doc));
		// a definition without a condition makes a view of all rows
		String all = unid();
		exec("INSERT INTO ucap_db_view (dbview_unid, dbview_name_cn, dbview_name_en, dbview_belong_to_app) VALUES (?, ?, ?, ?)",
				all, "t7全部", table + "_w", APP);
		exec("INSERT INTO ucap_db_view_item (dbvitem_unid, dbvitem_db_view_unid, dbvitem_name_cn, dbvitem_name_en, dbview_form_id,"
				+ " dbview_item_id) VALUES (?,?,?,?,?,?)", unid(), all, "标题", "w_title", form, title);
		answer = JSONObject.fromObject(post(admin, "/BaseAction.action?type=commonAction&sid="
				+ interaction("com.pelnetro.ucap.web.dbview.DbviewUtil"), "{\"unid\":\"" + all + "\"}"));
		assertTrue(answer.getBoolean("result"));
		assertEquals("1", queryOne("SELECT count(*) FROM " + table + "_w WHERE w_title=?", "视图里的标题"));
		// Only the definitions are deleted here; the views stay until drop().
		exec("DELETE FROM ucap_db_view_item WHERE dbvitem_db_view_unid IN (?, ?)", view, all);
		exec("DELETE FROM ucap_db_view WHERE dbview_unid IN (?, ?)", view, all);
	}

	/**
	 * Answers the uppercase hex digest, two digits per byte, so a byte of 10 becomes "0A".
	 */
	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	/** The first value of an item in an opened form's uiItemList. */
	static String value(JSONObject opened, String nameEn) {
		// Reads the value field, not the display text. It answers null when no item has that name,
		// and fails if that item's value list is empty.
		JSONArray items = opened.getJSONArray("uiItemList");
		for (int i = 0; i < items.size(); i++) {
			JSONObject ui = items.getJSONObject(i);
			if (nameEn.equals(ui.getJSONObject("item").getString("nameEn"))) {
				return ui.getJSONArray("uiItemValueList").getJSONObject(0).getString("value");
			}
		}
		return null;
	}

	@Test
	public void passwordIsEncryptedBeforeSave() throws Exception {
		String f = unid(), key = unid(), pwd = unid();
		// A throwaway form over the shared table with only unid and user_password as items.
		form(f, table, key, key, "unid", pwd, "user_password");
		event(f, "03", interaction("com.pelnetro.ucap.appimpl.PasswordEncrypt"));
		String doc = unid();
		assertEquals("1", save(f, doc, "1", "user_password", "secret"));
		// Only the digest is stored, never the plain text.
		assertEquals(md5("secret"), queryOne("SELECT user_password FROM " + table + " WHERE unid=?", doc));
	}

	@Test
	public void attachmentPermissionIsSetOnOpen() throws Exception {
		String f = unid(), key = unid(), t = unid();
		form(f, table, key, key, "unid", t, "title");
		// Moment 02 fires when an existing document is opened, so the document is inserted first.
		event(f, "02", interaction("com.pelnetro.ucap.appimpl.AttrPopedomTest"));
		String doc = unid();
		exec("INSERT INTO " + table + " (unid, title) VALUES (?, ?)", doc, "有附件");
		JSONObject popedom = open(f, doc).getJSONObject("attrPopedom");
		// The plug-in forbids upload (-1) and allows the straight-matter upload (1).
		assertEquals(-1, popedom.getInt("upload"));
		assertEquals(1, popedom.getInt("uploadStraightMatter"));
	}

	@Test
	public void fieldTypeChangeSetsItsValidation() throws Exception {
		// the designer's field form: documents of ucap_form_item, saved under the form they belong to
		String f = unid(), key = unid(), owner = unid(), type = unid(), name = unid();
		// A designer field form over ucap_form_item, like itemDesigner.
		form(f, "ucap_form_item", key, key, "fitem_unid", owner, "fitem_form_unid", type, "fitem_type", name, "fitem_name_en");
		String verify = interaction("com.pelnetro.ucap.appimpl.FormItemTypeVerify");
		// The same interaction fires after saving a new field (04) and an existing one (06).
		event(f, "04", verify);
		event(f, "06", verify);
		String field = unid();
		try {
			// Type 02 gives the field the validation type Date for the form it belongs to.
			assertEquals("1", saveUnder(f, form, field, "1", "fitem_form_unid", form, "fitem_name_en", "t7_day", "fitem_type", "02"));
			assertEquals("Date", queryOne("SELECT show_validate_type FROM ucap_form_item_show WHERE show_item_unid=? AND show_form_unid=?", field, form));
			// GROUP_CONCAT over every row of the field yields a single "Number", so the old Date
			// row was replaced, not joined by a second row.
			assertEquals("1", saveUnder(f, form, field, "0", "fitem_type", "04"));
			assertEquals("Number", queryOne("SELECT GROUP_CONCAT(show_validate_type) FROM ucap_form_item_show WHERE show_item_unid=?", field));
		} finally {
			exec("DELETE FROM ucap_form_item WHERE fitem_unid=?", field);
			exec("DELETE FROM ucap_form_item_show WHERE show_item_unid=?", field);
		}
	}

	@Test
	public void postMembersAreSetOnSaveAndShownOnOpen() throws Exception {
		String f = unid(), key = unid(), name = unid(), users = unid();
		form(f, "ucap_post", key, key, "post_unid", name, "post_name", users, "post_users");
		event(f, "04", interaction("com.pelnetro.ucap.appimpl.PostSaveInteraction"));
		event(f, "02", interaction("com.pelnetro.ucap.appimpl.PostOpenInteraction"));
		String user = unid(), post = unid();
		exec("INSERT INTO ucap_user (user_unid, user_login_name, user_display_name) VALUES (?, ?, ?)", user, "t7" + user, "岗位人");
		try {
			assertEquals("1", save(f, post, "1", "post_name", "t7岗位", "post_users", user));
			// The save interaction writes the post's unid into the member's user_posts.
			assertEquals(post, queryOne("SELECT user_posts FROM ucap_user WHERE user_unid=?", user));
			// The open interaction fills post_users back from the users who hold the post.
			assertEquals(user, value(open(f, post), "post_users"));
		} finally {
			exec("DELETE FROM ucap_user WHERE user_unid=?", user);
			exec("DELETE FROM ucap_post WHERE post_unid=?", post);
		}
	}

	@Test
	public void roleMembersAreSetOnSaveAndShownOnOpen() throws Exception {
		String f = unid(), key = unid(), name = unid(), users = unid();
		form(f, "ucap_role", key, key, "role_unid", name, "role_name", users, "role_users");
		event(f, "04", interaction("com.pelnetro.ucap.appimpl.RoleSaveInteraction"));
		event(f, "02", interaction("com.pelnetro.ucap.appimpl.RoleOpenInteraction"));
		String user = unid(), role = unid();
		exec("INSERT INTO ucap_user (user_unid, user_login_name, user_display_name) VALUES (?, ?, ?)", user, "t7" + user, "角色人");
		try {
			assertEquals("1", save(f, role, "1", "role_name", "t7角色", "role_users", user));
			// The same pattern as posts: user_roles gets the role's unid.
			assertEquals(role, queryOne("SELECT user_roles FROM ucap_user WHERE user_unid=?", user));
			assertEquals(user, value(open(f, role), "role_users"));
		} finally {
			exec("DELETE FROM ucap_user WHERE user_unid=?", user);
			exec("DELETE FROM ucap_role WHERE role_unid=?", role);
		}
	}

	/** A list view of the test table showing unid and title; the title column converted by the interaction. */
	static String view(String converse) throws Exception {
		String view = unid();
		exec("INSERT INTO ucap_view (view_unid, view_punid, view_name, view_display_name, view_belong_to_app, view_form_type,"
				+ " view_form_unid, view_source_type, view_source_unid, view_type, view_page_size) VALUES (?,?,?,?,?,'01',?,'01',?,'01',20)",
				view, view, "t7v", "t7视图", APP, form, form);
		// The first column converts nothing; only the title column names the interaction.
		exec("INSERT INTO ucap_view_item (item_unid, item_view_unid, item_item_unid, item_display_name, item_display, item_sort,"
				+ " item_width, item_converse_interaction) VALUES (?,?,?,?,'1',1,100,NULL),(?,?,?,?,'1',2,100,?)", unid(), view, pk,
				"标识", unid(), view, title, "标题", converse);
		return view;
	}

	@Test
	public void viewColumnIsConvertedByTheInteraction() throws Exception {
		String doc = unid();
		exec("INSERT INTO " + table + " (unid, title) VALUES (?, ?)", doc, "原值");
		String view = view(interaction("com.pelnetro.ucap.viewimpl.InteractionConverseTest"));
		JSONArray rows = JSONObject.fromObject(admin.get("/BaseAction.action?type=viewAction&action=getdata&viewId=" + view
				+ "&start=0&limit=100")).getJSONArray("root");
		// The shared table also holds rows from other tests, and every row's title must be
		// converted.
		assertTrue(rows.size() > 0);
		for (int i = 0; i < rows.size(); i++) {
			assertEquals("扩展功能列值转换", rows.getJSONObject(i).getString("title"));
		}
	}

	@Test
	public void newSystemGetsItsManagerEntryAndAdministratorRoles() throws Exception {
		// the system form: documents of ucap_app
		String f = unid(), key = unid(), name = unid(), display = unid(), admins = unid();
		form(f, "ucap_app", key, key, "app_unid", name, "app_name", display, "app_display_name", admins, "app_admins");
		// CreateTemplate runs after a new system is saved (04); ChangeManagerApp runs after an
		// existing one is saved (06).
		event(f, "04", interaction("com.pelnetro.ucap.appimpl.CreateTemplate", "type", "05"));
		event(f, "06", interaction("com.pelnetro.ucap.appimpl.ChangeManagerApp"));
		String app = unid(), user = unid();
		exec("INSERT INTO ucap_user (user_unid, user_login_name, user_display_name) VALUES (?, ?, ?)", user, "t7" + user, "系统管理者");
		try {
			assertEquals("1", save(f, app, "1", "app_name", "t7系统", "app_display_name", "t7系统显示", "app_admins", user));
			// The manager entry is keyed by the system's unid and stores its display name, its
			// type and its parent.
			assertEquals("t7系统显示|00|3B4CAAB2242C0CAC6608DDF7C86110AC", queryOne(
					"SELECT CONCAT(manager_name,'|',manager_type,'|',manager_funid) FROM ucap_manager WHERE manager_unid=?", app));
			// A new system gets exactly three administrator roles.
			assertEquals("audAd,secAd,sysAd", queryOne("SELECT GROUP_CONCAT(role_type ORDER BY role_type) FROM ucap_role WHERE role_belong_to_app=?", app));
			String sysAd = queryOne("SELECT role_unid FROM ucap_role WHERE role_belong_to_app=? AND role_type='sysAd'", app);
			// The listed administrator gets only the sysAd role.
			assertEquals(sysAd, queryOne("SELECT user_roles FROM ucap_user WHERE user_unid=?", user));

			// renaming the system renames its manager entry
			assertEquals("1", save(f, app, "0", "app_display_name", "t7改名"));
			// The update fires ChangeManagerApp, which copies the new display name into the
			// manager entry.
			assertEquals("t7改名", queryOne("SELECT manager_name FROM ucap_manager WHERE manager_unid=?", app));
		} finally {
			exec("DELETE FROM ucap_user WHERE user_unid=?", user);
			exec("DELETE FROM ucap_role WHERE role_belong_to_app=?", app);
			exec("DELETE FROM ucap_manager WHERE manager_unid=?", app);
			exec("DELETE FROM ucap_app WHERE app_unid=?", app);
		}
	}

	@Test
	public void usersOutsideTheSystemScopeAreFilteredFromTheList() throws Exception {
		String f = people, app = unid(), kept = unid(), dropped = unid();
		try {
			// The people table holds only these two rows.
			exec("INSERT INTO " + peopleTable + " VALUES (?, '留下'), (?, '滤掉')", kept, dropped);
			// The new system lists the dropped user in its unusable scopes.
			exec("INSERT INTO ucap_app (app_unid, app_punid, app_name, app_unuse_scopes) VALUES (?, ?, 't7app', ?)", app, app, dropped);
			String view = unid();
			exec("INSERT INTO ucap_view (view_unid, view_punid, view_name, view_display_name, view_belong_to_app, view_form_type,"
					+ " view_form_unid, view_source_type, view_source_unid, view_type, view_page_size) VALUES (?,?,?,?,?,'01',?,'01',?,'01',20)",
					view, view, "t7p", "人员", APP, f, f);
			exec("INSERT INTO ucap_view_item (item_unid, item_view_unid, item_item_unid, item_display_name, item_display, item_sort,"
					+ " item_width, item_converse_interaction) VALUES (?,?,?,?,'1',1,100,NULL), (?,?,?,?,'1',2,100,?)", unid(), view,
					peopleKey, "标识", unid(), view, peopleName, "姓名", interaction("com.pelnetro.ucap.appimpl.UserFilter"));
			// belongToAppId picks the system whose scopes UserFilter applies, so only the kept row
			// is returned.
			JSONArray rows = JSONObject.fromObject(admin.get("/BaseAction.action?type=viewAction&action=getdata&viewId=" + view
					+ "&start=0&limit=20&belongToAppId=" + app)).getJSONArray("root");
			assertEquals(1, rows.size());
			assertEquals("留下", rows.getJSONObject(0).getString("user_display_name"));
		} finally {
			exec("DELETE FROM ucap_app WHERE app_unid=?", app);
		}
	}

	@Test
	public void userSaveWithoutAnImServerPushesNothing() throws Exception {
		// Integration.properties leaves the IM server off: the plug-in returns at once and the save goes on
		String f = unid(), key = unid(), name = unid();
		form(f, table, key, key, "unid", name, "title");
		event(f, "04", interaction("com.pelnetro.ucap.im.ims.appimpl.SynUserAddAndChange"));
		String doc = unid();
		// The save succeeds and the title is stored, so the plug-in did not stop the save.
		assertEquals("1", save(f, doc, "1", "title", "无IM"));
		assertEquals("无IM", queryOne("SELECT title FROM " + table + " WHERE unid=?", doc));
	}
}
