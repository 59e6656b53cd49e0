/*
 * Drives menuAction and moduleAction with one admin Browser over a menu root and a business-module
 * root this class inserts, each with punid equal to its own unid. Both tests follow one path: add
 * an item on the root, add a sub-item under it, move the sub-item, edit, read back and delete.
 * After each structural change they check the parent's comma-separated childrens column. The
 * teardown removes the roots by unid and the leaves by their 't3' name prefixes, so leaves left by
 * a test that failed part way are also removed.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Application menus and business modules on a menu root and a module root of the test's own. */
public class MenuModuleTest extends AppChosenTestBase {

	static String menu = unid(), module = unid();
	static Browser admin;

	@BeforeClass
	public static void roots() throws Exception {
		exec("INSERT INTO ucap_menu_root(mroot_unid,mroot_punid,mroot_name) VALUES(?,?,?)", menu, menu, "t3菜单");
		// The module root belongs to the base class's APP.
		exec("INSERT INTO ucap_module(module_unid,module_punid,module_name,module_belong_to_app) VALUES(?,?,?,?)", module,
				module, "t3模块", APP);
		admin = admin();
	}

	@AfterClass
	public static void remove() throws Exception {
		exec("DELETE FROM ucap_menu_root WHERE mroot_unid=?", menu);
		// The LIKE prefix matches the item, its sub-item and the renamed item.
		exec("DELETE FROM ucap_menu_leaf WHERE leaf_name LIKE 't3菜单项%'");
		exec("DELETE FROM ucap_module WHERE module_unid=?", module);
		exec("DELETE FROM ucap_module_leaf WHERE leaf_name LIKE 't3模块项%'");
	}

	@Test
	public void menuItemsOfAMenu() throws Exception {
		String base = "/BaseAction.action?type=menuAction&act=";
		// newSaveByRoot attaches the new item to the root named by unid; the answer's id is the
		// new leaf's unid.
		JSONObject item = JSONObject.fromObject(json(admin, base + "saveMenuItem&flag=newSaveByRoot&unid=" + menu,
				"{\"name\":\"t3菜单项\",\"type\":\"01\",\"content\":\"http://t3\",\"openType\":\"01\",\"useScopes\":\"\"}"));
		String leaf = item.getString("id");
		// The root's childrens holds just this one leaf, with no separator.
		assertEquals(leaf, queryOne("SELECT mroot_childrens FROM ucap_menu_root WHERE mroot_unid=?", menu));
		assertEquals("http://t3", queryOne("SELECT leaf_content FROM ucap_menu_leaf WHERE leaf_unid=?", leaf));

		// newSave attaches the sub-item under the item named by unid.
		JSONObject sub = JSONObject.fromObject(json(admin, base + "saveMenuItem&flag=newSave&unid=" + leaf,
				"{\"name\":\"t3菜单项子\",\"type\":\"01\",\"content\":\"http://t3/sub\"}"));
		assertEquals(sub.getString("id"), queryOne("SELECT leaf_childrens FROM ucap_menu_leaf WHERE leaf_unid=?", leaf));
		// moved from its item up to the menu root, then back into the item
		String move = base + "move&index=0&unid=" + sub.getString("id") + "&oldParentId=";
		// index=0 puts the moved node first in the new parent, so the root's childrens goes from
		// "leaf" to "sub,leaf".
		assertEquals("true", admin.get(move + leaf + "&oldParentType=item&newParentId=" + menu + "&newParentType=root"));
		assertEquals(sub.getString("id") + "," + leaf, queryOne("SELECT mroot_childrens FROM ucap_menu_root WHERE mroot_unid=?", menu));
		assertEquals("true", admin.get(move + menu + "&oldParentType=root&newParentId=" + leaf + "&newParentType=item"));
		assertEquals(sub.getString("id"), queryOne("SELECT leaf_childrens FROM ucap_menu_leaf WHERE leaf_unid=?", leaf));
		// The edit answers "nochange"; the next read shows the new name was stored.
		assertEquals("nochange", json(admin, base + "saveMenuItem&flag=edit&unid=" + leaf, "{\"name\":\"t3菜单项改\"}"));
		assertEquals("t3菜单项改", JSONObject.fromObject(admin.get(base + "getMenuItem&unid=" + leaf)).getString("name"));
		assertEquals(leaf, JSONObject.fromObject(admin.get(base + "getMenuRoot&unid=" + menu)).getString("childrens"));

		// Deleting the item also deletes its sub-item, as the check on both unids shows.
		admin.get(base + "delete&flag=item&fatherType=root&fatherUnid=" + menu + "&unid=" + leaf);
		assertNull(queryOne("SELECT leaf_unid FROM ucap_menu_leaf WHERE leaf_unid IN (?,?)", leaf, sub.getString("id")));
		// Deleting the root answers "newtree".
		assertEquals("newtree", admin.get(base + "delete&flag=root&unid=" + menu));
		assertNull(queryOne("SELECT mroot_unid FROM ucap_menu_root WHERE mroot_unid=?", menu));
	}

	@Test
	public void itemsOfABusinessModule() throws Exception {
		String base = "/BaseAction.action?type=moduleAction&act=";
		// Module items take their link in "contents", where menu items use "content".
		JSONObject item = JSONObject.fromObject(json(admin, base + "saveModuleItem&flag=newSaveByRoot&unid=" + module,
				"{\"name\":\"t3模块项\",\"type\":\"01\",\"contents\":\"http://t3\",\"openType\":\"01\",\"useScopes\":\"\"}"));
		String leaf = item.getString("id");
		assertEquals(leaf, queryOne("SELECT module_childrens FROM ucap_module WHERE module_unid=?", module));
		// getModuleMenu answers a uiModule array whose first entry's text is the root's first
		// item.
		assertEquals("t3模块项", JSONObject.fromObject(admin.get(base + "getModuleMenu&moduleUnid=" + module))
				.getJSONArray("uiModule").getJSONObject(0).getString("text"));
		// a sub-item moved from its item up to the module root
		String sub = JSONObject.fromObject(json(admin, base + "saveModuleItem&flag=newSave&unid=" + leaf,
				"{\"name\":\"t3模块项子\",\"type\":\"01\",\"contents\":\"http://t3/sub\"}")).getString("id");
		// As with menus, index=0 moves the sub-item to the front of the root's children, giving
		// "sub,leaf".
		assertEquals("true", admin.get(base + "move&index=0&unid=" + sub + "&oldParentId=" + leaf + "&oldParentType=item&newParentId="
				+ module + "&newParentType=root"));
		assertEquals(sub + "," + leaf, queryOne("SELECT module_childrens FROM ucap_module WHERE module_unid=?", module));

		assertEquals("nochange", json(admin, base + "saveModuleItem&flag=edit&unid=" + leaf, "{\"name\":\"t3模块项改\"}"));
		// Editing the root answers "nochange" too; the reads that follow show both renames were
		// stored.
		assertEquals("nochange", json(admin, base + "saveModuleRoot&flag=edit&unid=" + module, "{\"name\":\"t3模块改\"}"));
		assertEquals("t3模块项改", JSONObject.fromObject(admin.get(base + "getModuleItem&unid=" + leaf)).getString("name"));
		assertEquals("t3模块改", JSONObject.fromObject(admin.get(base + "getModuleRoot&unid=" + module)).getString("name"));

		// Deleting the item unlinks it from the module root named in fatherUnid.
		admin.get(base + "delete&flag=item&fatherType=root&fatherUnid=" + module + "&unid=" + leaf);
		assertNull(queryOne("SELECT leaf_unid FROM ucap_module_leaf WHERE leaf_unid=?", leaf));
		assertEquals("newtree", admin.get(base + "delete&flag=root&unid=" + module));
		assertNull(queryOne("SELECT module_unid FROM ucap_module WHERE module_unid=?", module));
	}
}
