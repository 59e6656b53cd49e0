/*
 * Exercises the permission actions behind /BaseAction.action through an admin Browser. Each test
 * seeds rows with exec, saves a grant through postBody and checks the permission table with
 * queryOne. It then reads the grant back as a JSON tree whose nodes node() picks by their value. A
 * save lists the chosen ids together with every id in scope, so saving again with an empty
 * selection withdraws the grant. PortalTest and RoleAndSystemTest import postBody, exec and unid
 * through this class.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** Business, data-role, compose-form tab, sub-button and administration permissions granted to roles and users. */
public class PermissionTest extends WebAppTestBase {

	/**
	 * The query is appended after the ? of /BaseAction.action, and the body is sent as UTF-8 bytes
	 * labelled text/plain; the method returns the answer text. The bodies used here are loose JSON
	 * with unquoted keys and single-quoted values.
	 */
	static String postBody(Browser b, String query, String body) throws Exception {
		return b.send("POST", "/BaseAction.action?" + query, body.getBytes(StandardCharsets.UTF_8),
				"text/plain; charset=UTF-8");
	}

	/** The node of a tree answer whose value is unid. */
	static JSONObject node(String json, String unid) {
		// Scans the array in order and returns the first element whose value equals unid; a miss
		// fails the test with the whole answer in the message, so the failure shows what the
		// server did return.
		JSONArray arr = JSONArray.fromObject(json);
		for (int i = 0; i < arr.size(); i++) {
			if (unid.equals(arr.getJSONObject(i).getString("value"))) {
				return arr.getJSONObject(i);
			}
		}
		throw new AssertionError(unid + " not in " + json);
	}

	/**
	 * A UI scheme of an app id whose menu has two items A and B; returns {app, itemA, itemB}. No ucap_app row is
	 * written: a second app would make the login ask the admin to choose one.
	 */
	static String[] appWithMenu() throws Exception {
		String app = unid(), scheme = unid(), menu = unid(), a = unid(), b = unid();
		// The scheme row ties the app id to the menu root, and the root lists its items as the
		// comma-joined ids a,b.
		exec("insert into ucap_scheme(scheme_unid,scheme_name,scheme_belong_to_app,scheme_menu_unid,scheme_index_type)"
				+ " values(?,?,?,?,'01')", scheme, "s", app, menu);
		exec("insert into ucap_menu_root(mroot_unid,mroot_name,mroot_childrens) values(?,?,?)", menu, "m", a + "," + b);
		// Each leaf names itself as its parent (leaf_punid equals leaf_unid), and both share
		// leaf_type '02'.
		exec("insert into ucap_menu_leaf(leaf_unid,leaf_punid,leaf_name,leaf_type) values(?,?,'A','02')", a, a);
		exec("insert into ucap_menu_leaf(leaf_unid,leaf_punid,leaf_name,leaf_type) values(?,?,'B','02')", b, b);
		return new String[] { app, a, b };
	}

	@Test
	public void grantMenusToRole() throws Exception {
		String[] app = appWithMenu();
		String role = unid();
		Browser b = admin();
		// menuIds holds the chosen items and allMenuIds every item the save covers: A is granted
		// out of A,B, so exactly one row with object A is expected. The module lists stay empty.
		postBody(b, "type=permissionAction&action=save&roleId=" + role, "{menuIds:'" + app[1] + "',allMenuIds:'"
				+ app[1] + "," + app[2] + "',moduleIds:'',allModuleIds:''}");
		assertEquals(200, b.status);
		assertEquals("1", queryOne("select count(*) from ucap_bussiness_permission where bp_subjectid=?", role));
		assertEquals(app[1], queryOne("select bp_objectid from ucap_bussiness_permission where bp_subjectid=?", role));

		// nodeType=0 with the app id lists that app's menu items, each with a checked flag for the
		// role: A checked, B not.
		String tree = b.get("/BaseAction.action?type=permissionAction&action=getTarget&nodeType=0&unid=" + app[0]
				+ "&roleId=" + role);
		assertTrue(node(tree, app[1]).getBoolean("checked"));
		assertEquals(false, node(tree, app[2]).getBoolean("checked"));

		// saving again with nothing selected withdraws the grant
		postBody(b, "type=permissionAction&action=save&roleId=" + role, "{menuIds:'',allMenuIds:'" + app[1] + ","
				+ app[2] + "',moduleIds:'',allModuleIds:''}");
		assertEquals("0", queryOne("select count(*) from ucap_bussiness_permission where bp_subjectid=?", role));

		// a body without allMenuIds is answered with the error as JSON
		JSONObject error = JSONObject.fromObject(postBody(b, "type=permissionAction&action=save&roleId=" + role, "{menuIds:''}"));
		assertEquals("02", error.getString("exceptionType"));
	}

	@Test
	public void grantDataRoleToUser() throws Exception {
		String[] app = appWithMenu();
		String view = unid(), dataRole = unid(), user = unid();
		// Pointing menu item A at the view through leaf_content is what makes the data-role tree
		// below report the view as A's content.
		exec("update ucap_menu_leaf set leaf_content=? where leaf_unid=?", view, app[1]);
		exec("insert into ucap_data_role(dr_unid,dr_name,dr_enable,dr_sort) values(?,'dept-data','1',1)", dataRole);
		Browser b = admin();
		// viewIds and roleIds are paired by position, so view gets dataRole; the trailing comma in
		// roleIds supplies the empty second entry.
		String answer = postBody(b, "type=permissionAction&action=savedatarole&userId=" + user,
				"{viewIds:'" + view + "," + unid() + "',roleIds:'" + dataRole + ",'}"); // the second view has no data role
		// A successful savedatarole answers with a body that is blank after trim.
		assertEquals("", answer.trim());
		assertEquals(dataRole, queryOne("select vdr_roleid from ucap_view_data_role where vdr_userid=? and vdr_viewid=?",
				user, view));

		// The data-role tree for the app gives item A its view as content, and its text holds
		// option markup with dataRole marked selected for this user.
		String tree = b.get("/BaseAction.action?type=selectPermissionViewAction&action=getdatarole&nodeType=0&unid="
				+ app[0] + "&userId=" + user);
		JSONObject a = node(tree, app[1]);
		assertEquals(view, a.getString("content"));
		assertTrue(a.getString("text"), a.getString("text").contains("value=" + dataRole + " selected=selected"));
	}

	@Test
	public void grantComposeFormTabsToRole() throws Exception {
		String app = unid(), cform = unid(), t1 = unid(), t2 = unid(), role = unid();
		// The compose form belongs to the app that the save and tree queries pass as belongToApp;
		// its two tabs are sorted 1 and 2.
		exec("insert into ucap_compose_form(cform_unid,cform_name,cform_belong_to_app) values(?,'cf',?)", cform, app);
		exec("insert into ucap_compose_form_tab(tab_unid,tab_cform_unid,tab_name,tab_sort) values(?,?,'t1',1)", t1, cform);
		exec("insert into ucap_compose_form_tab(tab_unid,tab_cform_unid,tab_name,tab_sort) values(?,?,'t2',2)", t2, cform);
		Browser b = admin();
		// Grants t1 out of t1,t2, so the role should end with one ucap_cformtab_pemission row,
		// with object t1.
		postBody(b, "type=permissionCFormTabAction&action=save&roleId=" + role + "&belongToApp=" + app,
				"{cFormTabIds:'" + t1 + "',allCFormTabIds:'" + t1 + "," + t2 + "'}");
		assertEquals(t1, queryOne("select cp_objectid from ucap_cformtab_pemission where cp_subjectid=?", role));
		assertEquals("1", queryOne("select count(*) from ucap_cformtab_pemission where cp_subjectid=?", role));

		String q = "/BaseAction.action?type=permissionCFormTabAction&action=getTarget&roleId=" + role + "&belongToApp=" + app;
		// Without nodeType the answer is the app's first level, and its first node must be checked
		// for the role.
		assertTrue(JSONArray.fromObject(b.get(q)).getJSONObject(0).getBoolean("checked"));
		// nodeType=09 with the compose form id expands that form into its tabs, of which only t1
		// is checked.
		String tabs = b.get(q + "&nodeType=09&unid=" + cform);
		assertTrue(node(tabs, t1).getBoolean("checked"));
		assertEquals(false, node(tabs, t2).getBoolean("checked"));
	}

	@Test
	public void grantSubButtonsToRole() throws Exception {
		String app = unid(), view = unid(), s1 = unid(), s2 = unid(), role = unid();
		// A view of the app, its own parent, owning two sub buttons through sbutton_belong_unid.
		exec("insert into ucap_view(view_unid,view_punid,view_name,view_belong_to_app) values(?,?,'v',?)", view, view, app);
		exec("insert into ucap_sub_button(sbutton_unid,sbutton_belong_unid,sbutton_name,sbutton_sort) values(?,?,'s1',1)", s1, view);
		exec("insert into ucap_sub_button(sbutton_unid,sbutton_belong_unid,sbutton_name,sbutton_sort) values(?,?,'s2',2)", s2, view);
		Browser b = admin();
		postBody(b, "type=permissionSubButtonAction&action=save&roleId=" + role + "&belongToApp=" + app,
				"{subButtonIds:'" + s2 + "',allSubButtonIds:'" + s1 + "," + s2 + "'}");
		assertEquals(s2, queryOne("select sp_objectid from ucap_subbutton_pemission where sp_subjectid=?", role));

		String q = "/BaseAction.action?type=permissionSubButtonAction&action=getTarget&roleId=" + role + "&belongToApp=" + app;
		JSONArray roots = JSONArray.fromObject(b.get(q));
		// The first level has four nodes: the fourth, of nodeType "04", is the one checked for the
		// role, and the first is not.
		assertEquals(4, roots.size());
		assertEquals("04", roots.getJSONObject(3).getString("nodeType"));
		assertTrue(roots.getJSONObject(3).getBoolean("checked"));
		assertEquals(false, roots.getJSONObject(0).getBoolean("checked"));
		String buttons = b.get(q + "&nodeType=09&unid=" + view);
		assertTrue(node(buttons, s2).getBoolean("checked"));
		assertEquals(false, node(buttons, s1).getBoolean("checked"));
	}

	@Test
	public void grantPopedomToRole() throws Exception {
		String m1 = unid(), m2 = unid(), role = unid();
		// Two ucap_manager entries under the same fixed parent id, sorted 900 and 901, appear as
		// children in the popedom tree; the finally block deletes them again.
		exec("insert into ucap_manager(manager_unid,manager_funid,manager_name,manager_sort,manager_type)"
				+ " values(?,'3B4CAAB2242C0CAC6608DDF7C86110AC','m1',900,'02')", m1);
		exec("insert into ucap_manager(manager_unid,manager_funid,manager_name,manager_sort,manager_type)"
				+ " values(?,'3B4CAAB2242C0CAC6608DDF7C86110AC','m2',901,'02')", m2);
		try {
			Browser b = admin();
			// act=update with a single id answers "1" and stores m1 as the role's
			// popedom_resource.
			assertEquals("1", postBody(b, "type=popedomAction&act=update&roleId=" + role, "{id:'" + m1 + "'}").trim());
			assertEquals(m1, queryOne("select popedom_resource from ucap_popedom where popedom_owner=?", role));

			JSONObject root = JSONArray.fromObject(b.get("/BaseAction.action?type=popedomAction&act=get&roleId=" + role))
					.getJSONObject(0);
			JSONArray children = root.getJSONArray("children");
			// checked counts how many of m1 and m2 were found among the root's children, so the
			// final check of 2 also fails when either is missing, not only when a flag is wrong.
			int checked = 0;
			for (int i = 0; i < children.size(); i++) {
				JSONObject c = children.getJSONObject(i);
				if (m1.equals(c.getString("unid"))) {
					assertTrue(c.getBoolean("checked"));
					checked++;
				} else if (m2.equals(c.getString("unid"))) {
					assertEquals(false, c.getBoolean("checked"));
					checked++;
				}
			}
			assertEquals(2, checked);
		} finally {
			exec("delete from ucap_manager where manager_unid in (?,?)", m1, m2);
		}
	}
}
