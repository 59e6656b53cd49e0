/*
 * Builds a two-level column tree through the columns action, taking the parent and child ids from
 * the save responses, and checks each change in ucap_columns. Both saves run before the try, so
 * the finally block runs only once both ids are known.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** Content-column tree (ColumnsAction): create, read, edit, move and delete columns. */
public class ColumnsTest extends AppSessionTestBase {

	@Test
	public void maintainColumnTree() throws Exception {
		Browser b = adminInPlatform();
		String q = "type=columnsAction&act=";
		String parent = JSONObject.fromObject(postJson(b, q + "save&flag=true", "{name:'T2栏目'}")).getString("id");
		String child = JSONObject.fromObject(postJson(b, q + "save&flag=true&funid=" + parent, "{name:'T2子栏目'}")).getString("id");
		try {
			// columns_all_funids holds the ancestor chain ending with the column itself, here the
			// parent and then the child.
			assertEquals(parent + "," + child, queryOne("SELECT columns_all_funids FROM ucap_columns WHERE columns_unid=?", child));
			assertEquals(PLATFORM_APP, queryOne("SELECT columns_belong_to_app FROM ucap_columns WHERE columns_unid=?", child));

			JSONArray tree = JSONArray.fromObject(b.get("/BaseAction.action?" + q + "getColumnsTree&unid=" + parent));
			assertEquals(child, tree.getJSONObject(0).getString("id"));
			assertEquals("T2栏目", JSONObject.fromObject(b.get("/BaseAction.action?" + q + "getColumns&unid=" + child))
					.getString("funid_Cn_"));

			// the child shows its parent's new name
			postJson(b, q + "save&flag=false&unid=" + parent, "{name:'T2改名'}");
			assertEquals("T2改名", queryOne("SELECT columns_name FROM ucap_columns WHERE columns_unid=?", parent));
			assertEquals("T2改名", JSONObject.fromObject(b.get("/BaseAction.action?" + q + "getColumns&unid=" + child))
					.getString("funid_Cn_"));

			// moved to the root, before the former parent
			assertEquals("true", b.get("/BaseAction.action?" + q + "move&unid=" + child + "&newParentId=&posColumnsId=" + parent));
			// After the move to the root, the chain is only the child's own id.
			assertEquals(child, queryOne("SELECT columns_all_funids FROM ucap_columns WHERE columns_unid=?", child));

			// The parent is deleted only after the child has left it. The finally block still
			// tries both ids.
			assertEquals("true", b.get("/BaseAction.action?" + q + "delete&unid=" + parent));
			assertEquals("0", queryOne("SELECT COUNT(*) FROM ucap_columns WHERE columns_unid=?", parent));
		} finally {
			exec("DELETE FROM ucap_columns WHERE columns_unid IN (?,?)", parent, child);
		}
	}
}
