/*
 * Exercises ManagerAction through one admin Browser against an application this class registers
 * itself: a ucap_app row and a top-level ucap_manager node of type '00' that share one unid.
 * saveModule creates a module under that node through the JSON endpoint and looks up its generated
 * unid by name; both tests use it. The copy test checks that copying links each new row back to
 * its source through relsource columns, and that deleting the copy removes its rows and its html
 * directory. The teardown also matches on relsource columns, so the copy's rows go too.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Application management (ManagerAction): the management tree and module maintenance, copying an
 * application and deleting the copy. The test registers an application of its own in ucap_app and
 * in the management tree (ucap_manager).
 */
public class ManagerTest extends AppChosenTestBase {

	/**
	 * Serves as the app unid, the manager node unid and the app the node belongs to.
	 */
	static String app = unid();
	static Browser admin;

	@BeforeClass
	public static void register() throws Exception {
		exec("INSERT INTO ucap_app(app_unid,app_punid,app_name,app_display_name) VALUES(?,?,?,?)", app, app, "t3app", "t3系统");
		exec("INSERT INTO ucap_manager(manager_unid,manager_funid,manager_name,manager_type,manager_source_type,manager_belong_app)"
				+ " VALUES(?,'',?,'00','02',?)", app, "t3app", app);
		admin = admin();
	}

	@AfterClass
	public static void remove() throws Exception {
		// Matches on both the unid and the relsource columns, so originals and copies are removed
		// together.
		exec("DELETE FROM ucap_app WHERE app_unid=? OR app_relsource_unid=?", app, app);
		exec("DELETE FROM ucap_manager WHERE manager_belong_app=? OR manager_relsource_app=?", app, app);
		exec("DELETE FROM ucap_config_log WHERE clog_config_app=?", app);
		exec("DELETE FROM ucap_form WHERE form_belong_to_app=? OR form_relsource_app=?", app, app);
	}

	static String manager(String params) throws Exception {
		// params is appended as given, so callers must URL-encode values.
		return admin.get("/BaseAction.action?type=managerAction&" + params);
	}

	String saveModule(String name) throws Exception {
		// An empty unid with isNew=true creates the module, and funid=app places it directly under
		// the app node.
		json(admin, "/BaseAction.action?type=managerAction&act=saveModule&isNew=true", "{\"unid\":\"\",\"funid\":\"" + app
				+ "\",\"name\":\"" + name + "\",\"nameEn\":\"t3mod\",\"type\":\"02\",\"belongApp\":\"" + app + "\",\"sort\":\"1\"}");
		// Finds the module by name, so each call needs a distinct name; the two tests use
		// different ones.
		return queryOne("SELECT manager_unid FROM ucap_manager WHERE manager_belong_app=? AND manager_name=?", app, name);
	}

	@Test
	public void treeAndModules() throws Exception {
		String module = saveModule("t3业务模块");
		// The source unid is built from the module's display name.
		assertEquals("ADMIN/module/?ucapTitle=t3业务模块",
				queryOne("SELECT manager_source_unid FROM ucap_manager WHERE manager_unid=?", module));
		assertEquals(app, queryOne("SELECT manager_funid FROM ucap_manager WHERE manager_unid=?", module));

		// Lists the children of funid; the loop picks this module out by unid, and text stays null
		// if it is absent.
		JSONArray children = JSONArray.fromObject(manager("act=get&funid=" + app + "&belongToAppId=" + app));
		String text = null;
		for (int i = 0; i < children.size(); i++) {
			if (module.equals(children.getJSONObject(i).getString("unid"))) {
				text = children.getJSONObject(i).getString("text");
			}
		}
		assertEquals("t3业务模块", text);

		// a leaf has no children, an application without modules has none
		assertEquals("[]", manager("act=get&funid=" + module + "&belongToAppId=" + app));
		// A random unid stands for an application with no modules.
		assertEquals("[]", manager("act=getModuleList&appUnid=" + unid()));

		JSONObject read = JSONObject.fromObject(manager("act=getModule&unid=" + module));
		assertEquals("t3mod", read.getString("nameEn"));
		assertEquals("true", manager("act=getAppFlag&appId=" + APP));
	}

	@Test
	public void copiesAnApplicationAndDeletesTheCopy() throws Exception {
		String module = saveModule("t3复制模块");
		String form = unid();
		exec("INSERT INTO ucap_form(form_unid,form_name_cn,form_name_en,form_belong_to_app,form_module_unid) VALUES(?,?,?,?,?)", form,
				"t3表单", "t3_copy", app, module);
		assertEquals("1", manager("act=copy&funid=" + app));
		String copy = queryOne("SELECT manager_unid FROM ucap_manager WHERE manager_relsource_unid=?", app);
		// The copy's app name is the source name with a "复制-" prefix.
		assertEquals("复制-t3app", queryOne("SELECT app_name FROM ucap_app WHERE app_unid=?", copy));
		assertEquals(copy, queryOne("SELECT manager_belong_app FROM ucap_manager WHERE manager_name=? AND manager_relsource_app=?",
				"t3复制模块", app));
		// the copied form lies in the copied module
		assertEquals(queryOne("SELECT manager_unid FROM ucap_manager WHERE manager_relsource_unid=?", module),
				queryOne("SELECT form_module_unid FROM ucap_form WHERE form_relsource_unid=?", form));
		// The copied form keeps its source module's unid in form_relsource_module.
		assertEquals(module, queryOne("SELECT form_relsource_module FROM ucap_form WHERE form_relsource_unid=?", form));

		// The copy's html directory is made beforehand so the test can see the delete remove it;
		// basedir falls back to ".".
		File html = new File(System.getProperty("basedir", "."), "target/ucap/html/" + copy);
		html.mkdirs();
		// nodeType=01 deletes an application node, answering "1".
		assertEquals("1", manager("act=delete&nodeType=01&funid=" + copy));
		assertEquals("0", queryOne("SELECT COUNT(*) FROM ucap_app WHERE app_unid=?", copy));
		assertEquals("0", queryOne("SELECT COUNT(*) FROM ucap_manager WHERE manager_belong_app=?", copy));
		assertTrue(!html.exists());
		// the pools are set up again from the rewritten proxool.xml
		assertEquals("1", manager("act=delete&funid=" + unid()));
		// A random unit unid answers "false".
		assertEquals("false", manager("act=isCreate&unitId=" + unid() + "&appId=" + app));
	}
}
