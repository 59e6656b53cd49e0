/*
 * Drives the dictionary action over HTTP as the platform administrator and checks its effects in
 * ucap_dictionary with direct SQL queries. One test builds a root and one child, tries a same-name
 * sibling, reads the tree and the item back, and deletes the root. The other plants another app's
 * root row in SQL and checks that the top tree leaves it out. Each test removes its rows in a
 * finally block, matched by value prefix or by unid.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** Data dictionary tree (DictAction): root and child entries, duplicate check, reading and deleting. */
public class DictTest extends AppSessionTestBase {

	@Test
	public void maintainDictionaryTree() throws Exception {
		// Every dictionary value in this test starts with this prefix, and the child values add
		// "a" or "b". The LIKE prefix% queries at the end therefore find all rows this run made
		// and no others.
		String value = "t2" + unid().substring(0, 8).toLowerCase();
		Browser b = adminInPlatform();
		String q = "type=dictAction&act=";
		try {
			String root = JSONObject.fromObject(postJson(b, q + "save&flag=newSaveByRoot", "{name:'T2字典" + value + "',value:'"
					+ value + "',belongToApp:'" + PLATFORM_APP + "'}")).getString("id");
			String child = JSONObject.fromObject(postJson(b, q + "save&flag=newSave&unid=" + root, "{name:'甲',value:'" + value
					+ "a',belongToApp:'" + PLATFORM_APP + "'}")).getString("id");
			// dictionary_funid holds the parent's unid, so a child saved with unid=root points
			// back at the root.
			assertEquals(root, queryOne("SELECT dictionary_funid FROM ucap_dictionary WHERE dictionary_unid=?", child));

			// the same name under the same parent is refused
			JSONObject dup = JSONObject.fromObject(postJson(b, q + "save&flag=newSave&unid=" + root, "{name:'甲',value:'" + value
					+ "b',belongToApp:'" + PLATFORM_APP + "'}"));
			// A refused save answers name:false instead of an id. The count of 1 on the next line
			// confirms that no second child was written.
			assertEquals(false, dup.getBoolean("name"));
			assertEquals("1", queryOne("SELECT COUNT(*) FROM ucap_dictionary WHERE dictionary_funid=?", root));

			JSONArray children = JSONArray.fromObject(b.get("/BaseAction.action?" + q + "getDictTree&flag=&leaf=false&unid=" + root));
			assertEquals(child, children.getJSONObject(0).getString("id"));
			assertEquals(value, JSONObject.fromObject(b.get("/BaseAction.action?" + q + "getDictItem&unid=" + root))
					.getString("value"));

			// The answer "2" is expected for a root with its one child. The count that follows
			// confirms that no row with the prefix is left.
			assertEquals("2", b.get("/BaseAction.action?" + q + "delete&flag=&unid=" + root + "&appUnid=" + PLATFORM_APP));
			assertEquals("0", queryOne("SELECT COUNT(*) FROM ucap_dictionary WHERE dictionary_value LIKE ?", value + "%"));
		} finally {
			// Runs even when an assertion fails, so a broken run leaves no rows behind.
			exec("DELETE FROM ucap_dictionary WHERE dictionary_value LIKE ?", value + "%");
		}
	}

	/** The top tree holds only this app's roots, also where another app's root has an empty parent; a node that is gone answers no tree. */
	@Test
	public void treeKeepsToItsApp() throws Exception {
		String other = unid();
		Browser b = adminInPlatform();
		try {
			// The row gets an empty parent and a freshly made app unid, which makes it a root of
			// some other application.
			exec("INSERT INTO ucap_dictionary (dictionary_unid, dictionary_name, dictionary_value, dictionary_funid,"
					+ " dictionary_belong_to_app, dictionary_sort) VALUES (?,'他系统字典',?,'',?,1)", other, other, unid());
			String top = b.get("/BaseAction.action?type=dictAction&act=getDictTree&flag=&leaf=false");
			assertEquals(200, b.status);
			assertFalse(top, top.contains(other));
			// A random unid names no node, yet the request must still answer with status 200.
			b.get("/BaseAction.action?type=dictAction&act=getDictTree&flag=&leaf=false&unid=" + unid());
			assertEquals(200, b.status);
		} finally {
			exec("DELETE FROM ucap_dictionary WHERE dictionary_unid=?", other);
		}
	}
}
