/*
 * Drives portalAction, switchUserStatusAction and recoverAction as an admin and checks the
 * ucap_layout rows they write. Every test names or ids its layouts so that a finally block can
 * delete them whatever the assertions do.
 */
package com.pelnetro.ucap;

import static com.pelnetro.ucap.PermissionTest.exec;
import static com.pelnetro.ucap.PermissionTest.postBody;
import static com.pelnetro.ucap.PermissionTest.unid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.Test;

/** Home portal layouts, restoring one's own layout to the default, and switching identity. */
public class PortalTest extends WebAppTestBase {

	/**
	 * The application id expected on layouts the admin session creates, and given to the layouts
	 * inserted directly.
	 */
	static final String PLATFORM = "475C4D7E257F5EAF7CCDF46AE0FE35BD";

	@Test
	public void maintainPortals() throws Exception {
		// The p- prefix plus unid lets the finally block remove by name prefix every layout of
		// this test, including the renamed one (name + x) and its copy (name + x-副本).
		String name = "p-" + unid();
		String role = unid();
		Browser b = admin();
		try {
			JSONObject saved = JSONObject.fromObject(postBody(b, "type=portalAction&act=savePortal",
					"{name:'" + name + "',column:'2',columnWidth:'50,50',columnContents:'a,b',type:'2',useScopes:'" + role + "'}"));
			String unid = saved.getString("unid");
			assertEquals(PLATFORM, queryOne("select layout_belong_to_app from ucap_layout where layout_unid=?", unid));
			assertEquals(role, queryOne("select layout_use_scopes from ucap_layout where layout_unid=?", unid));
			assertTrue(b.get("/BaseAction.action?type=portalAction&act=getPortals").contains(unid));

			// three columns: the contents gain an empty column
			postBody(b, "type=portalAction&act=changeLayout&portalId=" + unid, "{layoutStyle:'1'}");
			assertEquals("a,b,*", queryOne("select layout_column_contents from ucap_layout where layout_unid=?", unid));
			assertEquals("33,34,33", queryOne("select layout_column_width from ucap_layout where layout_unid=?", unid));
			JSONObject view = JSONObject.fromObject(b.get("/BaseAction.action?type=portalAction&act=getValue&lid=" + unid));
			assertEquals(3, view.getJSONArray("channels").size());

			assertEquals("true", postBody(b, "type=portalAction&act=savePortalsBaseInfo",
					"{unid:'" + unid + "',name:'" + name + "x',useScopes:'" + role + "',unuseScopes:''}").trim());
			assertEquals(name + "x", queryOne("select layout_name from ucap_layout where layout_unid=?", unid));

			// copyPortal is a GET whose JSON gives the new layout's unid; the copy takes the
			// current name with a -副本 suffix.
			JSONObject copy = JSONObject.fromObject(b.get("/BaseAction.action?type=portalAction&act=copyPortal&unid=" + unid));
			assertEquals(name + "x-副本", queryOne("select layout_name from ucap_layout where layout_unid=?",
					copy.getString("unid")));

			// a new portal is a copy of the template layout, in the session's application
			JSONObject made = JSONObject.fromObject(b.get("/BaseAction.action?type=portalAction&act=newPortal"));
			assertEquals("true", b.get("/BaseAction.action?type=portalAction&act=deletePortal&unid=" + made.getString("unid")).trim());
			assertEquals(PLATFORM, made.getString("belongToApp"));
			assertEquals("33,34,33", made.getString("columnWidth"));

			assertEquals("true", b.get("/BaseAction.action?type=portalAction&act=deletePortal&unid=" + unid).trim());
			assertNull(queryOne("select layout_unid from ucap_layout where layout_unid=?", unid));
		} finally {
			exec("delete from ucap_layout where layout_name like ?", name + "%");
		}
	}

	@Test
	public void switchToDepartmentAdminBindsNewPortalToDepartment() throws Exception {
		String dept = "4D000000000000000000000000000001";
		String name = "p-" + unid();
		Browser b = admin();
		try {
			// userType=2 with deptUnid switches the session to the fixed department, after which
			// savePortal binds the layout to that department.
			b.get("/BaseAction.action?type=switchUserStatusAction&userType=2&deptUnid=" + dept);
			assertEquals(200, b.status);
			postBody(b, "type=portalAction&act=savePortal", "{name:'" + name + "',column:'1',columnWidth:'100',useScopes:'x'}");
			assertEquals(dept, queryOne("select layout_belong_to_depts from ucap_layout where layout_name=?", name));
			// only a system administrator keeps use scopes
			assertNull(queryOne("select layout_use_scopes from ucap_layout where layout_name=?", name));
		} finally {
			exec("delete from ucap_layout where layout_name=?", name);
		}
	}

	/** One's own layout wins over the application's shared one, so restoring the default deletes it. */
	@Test
	public void recoverDropsOwnPortal() throws Exception {
		String mine = unid();
		String shared = unid();
		// A single insert creates both layouts in the platform app: mine is owned by user
		// 1000D01F, and shared has no owning users.
		exec("insert into ucap_layout(layout_unid,layout_name,layout_belong_to_app,layout_belong_to_users,layout_column,"
				+ "layout_column_width) values(?,'mine',?,'1000D01F','1','100'),(?,'shared',?,'','1','100')", mine, PLATFORM,
				shared, PLATFORM);
		try {
			Browser b = admin();
			// userType=3 switches identity before recoverType=1 restores the default, which should
			// delete only mine.
			b.get("/BaseAction.action?type=switchUserStatusAction&userType=3");
			b.get("/BaseAction.action?type=recoverAction&recoverType=1&fvs_sp=,");
			assertEquals(200, b.status);
			assertNull(queryOne("select layout_unid from ucap_layout where layout_unid=?", mine));
			assertEquals(shared, queryOne("select layout_unid from ucap_layout where layout_unid=?", shared));
		} finally {
			exec("delete from ucap_layout where layout_unid in (?,?)", mine, shared);
		}
	}
}
