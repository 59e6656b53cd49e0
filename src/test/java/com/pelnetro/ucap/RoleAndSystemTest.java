/*
 * Checks role maintenance and role trees, the system data cleaning tool and the uDDI switch, each
 * through /BaseAction.action as an admin. Results are read back from the database, from files the
 * web application writes under target/ucap, or from JSON answers.
 */
package com.pelnetro.ucap;

import static com.pelnetro.ucap.PermissionTest.exec;
import static com.pelnetro.ucap.PermissionTest.postBody;
import static com.pelnetro.ucap.PermissionTest.unid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** Roles and role trees; deleting whole systems; switching re-development APIs. */
public class RoleAndSystemTest extends WebAppTestBase {

	@Test
	public void maintainRoles() throws Exception {
		String app = unid();
		Browser b = admin();
		// flag=newSaveByRoot saves a new role in the app given as curAppUnid; the answer is the
		// new tree node, whose value is the role id.
		JSONObject node = JSONObject.fromObject(postBody(b, "type=roleAction&act=save&flag=newSaveByRoot&curAppUnid=" + app,
				"{rolename:'r',sort:'1',users:''}"));
		String role = node.getString("value");
		assertEquals(app, queryOne("select role_belong_to_app from ucap_role where role_unid=?", role));
		assertEquals("r", JSONObject.fromObject(b.get("/BaseAction.action?type=roleAction&act=getRoleItem&unid=" + role))
				.getString("name"));

		// delete answers a JSON result flag and removes the ucap_role row.
		JSONObject deleted = JSONObject.fromObject(b.get("/BaseAction.action?type=roleAction&act=delete&unid=" + role));
		assertTrue(deleted.getBoolean("result"));
		assertNull(queryOne("select role_unid from ucap_role where role_unid=?", role));
	}

	@Test
	public void roleTreeForTemplates() throws Exception {
		String app = unid(), parent = unid(), child = unid();
		exec("insert into ucap_role(role_unid,role_name,role_belong_to_app,role_sort) values(?,'p',?,1)", parent, app);
		// The child points at the parent through role_funid, so asking the tree for the parent's
		// unid in that app must return just the child.
		exec("insert into ucap_role(role_unid,role_name,role_belong_to_app,role_funid,role_sort) values(?,'c',?,?,1)", child, app,
				parent);
		try {
			Browser b = admin();
			JSONArray children = JSONArray.fromObject(b.get("/BaseAction.action?type=treeSelectAction&action=getRoleTree&unid=" + parent
					+ "&belongToAppId=" + app));
			assertEquals(1, children.size());
			assertEquals(child, children.getJSONObject(0).getString("id"));
			// Without parameters the tree starts at a root node whose id equals its rootUnid.
			JSONObject root = JSONArray.fromObject(b.get("/BaseAction.action?type=treeSelectAction&action=getRoleTree"))
					.getJSONObject(0);
			assertEquals(root.getString("rootUnid"), root.getString("id"));
			assertEquals("", b.get("/BaseAction.action?type=treeSelectAction&action=getDeptTree").trim());
		} finally {
			exec("delete from ucap_role where role_unid in (?,?)", parent, child);
		}
	}

	@Test
	public void cleanDeletesOnlyTheGivenSystem() throws Exception {
		String sys = unid(), other = unid(), scheme = unid();
		// Two systems, each a ucap_manager row of type '00' whose manager_belong_app is its own
		// id; only sys gets a scheme and a file in its html directory.
		exec("insert into ucap_manager(manager_unid,manager_funid,manager_name,manager_type,manager_belong_app) values(?,'','sys','00',?),"
				+ "(?,'','sys','00',?)", sys, sys, other, other);
		exec("insert into ucap_scheme(scheme_unid,scheme_name,scheme_belong_to_app) values(?,'s',?)", scheme, sys);
		File html = new File("target/ucap/html/" + sys), otherHtml = new File("target/ucap/html/" + other);
		otherHtml.mkdirs();
		html.mkdirs();
		Files.write(new File(html, "a.html").toPath(), "a".getBytes(StandardCharsets.UTF_8));
		Browser b = admin();
		// Both ids are sent comma-joined, so both system rows, sys's scheme and both html
		// directories must go, the non-empty one too.
		postBody(b, "type=systemDataCleaningTool", "{sysUnid:'" + sys + "," + other + "'}");
		assertEquals(200, b.status);
		assertNull(queryOne("select manager_unid from ucap_manager where manager_unid in (?,?)", sys, other));
		assertNull(queryOne("select scheme_unid from ucap_scheme where scheme_unid=?", scheme));
		assertFalse(html.exists());
		assertFalse(otherHtml.exists());
		// proxool.xml is written back in its own layout and the platform pool keeps working
		String proxool = new String(Files.readAllBytes(new File("target/ucap/WEB-INF/proxool.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(proxool, proxool.contains("<alias>proxool</alias>"));
		assertEquals("平台管理员", JSONObject.fromObject(b.get("/BaseAction.action?type=roleAction&act=getRoleItem&unid="
				+ "015C4D7E257F5EAF7CCDF46AE0FE35BD")).getString("name"));
	}

	@Test
	public void switchRedevelopmentApi() throws Exception {
		// A package name of its own for each run, lower-cased, so each run adds a new key to
		// uddi.properties.
		String pkg = "t4." + unid().toLowerCase();
		Browser b = admin();
		// status=0 answers an empty body and records the package as 0; status=1 then overwrites it
		// with 1.
		assertEquals("", b.get("/BaseAction.action?type=uDDIAction&status=0&p=" + pkg).trim());
		assertEquals("0", uddi().getProperty(pkg));
		assertEquals("", b.get("/BaseAction.action?type=uDDIAction&status=1&p=" + pkg).trim());
		assertEquals("1", uddi().getProperty(pkg));
	}

	/**
	 * Loads the file from disk on every call, so each check sees the servlet's last write; the
	 * stream is closed even when loading fails.
	 */
	static Properties uddi() throws Exception {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream("target/ucap/WEB-INF/uddi.properties");
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}
}
