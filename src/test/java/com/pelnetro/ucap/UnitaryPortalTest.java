/*
 * Exercises the portal designer verbs of BaseAction. A portal saved as XML is listed with its
 * layout as saved, copied under its name plus _复制, and deleted. An old-style layout row is offered
 * for migration and turned into a portal of the same name. Answers are XML text, so between picks
 * values out with a regular expression; each test deletes the portals it makes.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** UnitaryPortalAction: the unified portal designer and the migration of old-style portals. */
public class UnitaryPortalTest extends WebAppTestBase {

	private static String between(String s, String open, String close) {
		// Both markers are quoted so they match literally, and the reluctant group takes the first
		// pair only; the answer is null when open is not followed by close.
		Matcher m = Pattern.compile(Pattern.quote(open) + "(.*?)" + Pattern.quote(close)).matcher(s);
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void portalIsSavedListedCopiedAndDeleted() throws Exception {
		Browser b = admin();
		String name = "门户" + unid().substring(0, 8);
		// The XML is the request body with an XML content type; the title with an apostrophe must
		// come back unchanged from the stored BLOB.
		String saved = b.send("POST", "/BaseAction.action?type=unitaryPortalAction&act=savePortalInfo",
				FormFixture.json("<doc><name>" + name + "</name><info><portalInfo><page><width>900</width><title>Tom's</title></page><channels></channels>"
						+ "</portalInfo></info></doc>"), "text/xml; charset=UTF-8");
		String unid = between(saved, "<unid>", "</unid>");
		// The whole answer is the failure message, so an unexpected reply shows up in the report.
		assertNotNull(saved, unid);
		assertEquals(name, queryOne("SELECT portal_name FROM ucap_portal WHERE portal_unid=?", unid));
		// A newly saved portal has state 0.
		assertEquals("0", queryOne("SELECT portal_state FROM ucap_portal WHERE portal_unid=?", unid));

		String list = b.get("/BaseAction.action?type=unitaryPortalAction&act=getPortalList");
		assertTrue(list, list.contains("<unid>" + unid + "</unid>"));
		// the layout (a BLOB) comes back as the XML that was saved
		assertTrue(list, list.contains("<width>900</width><title>Tom's</title>"));

		assertEquals("true", b.get("/BaseAction.action?type=unitaryPortalAction&act=copyPortal&portalUnid=" + unid));
		// The copy is found by the original name plus _复制, and is deleted before the original.
		String copy = queryOne("SELECT portal_unid FROM ucap_portal WHERE portal_name=?", name + "_复制");
		assertNotNull(copy);
		assertEquals("true", b.get("/BaseAction.action?type=unitaryPortalAction&act=deletePortal&portalUnid=" + copy));

		assertEquals("true", b.get("/BaseAction.action?type=unitaryPortalAction&act=deletePortal&portalUnid=" + unid));
		assertNull(queryOne("SELECT portal_unid FROM ucap_portal WHERE portal_unid=?", unid));
	}

	@Test
	public void oldPortalIsListedAndMigrated() throws Exception {
		Browser b = admin();
		String layout = unid();
		String name = "旧门户" + layout.substring(0, 6);
		// A layout row whose punid is its own unid, with two columns of 50,50 width and two random
		// contents joined by ";", in FormFixture.APP.
		exec("INSERT INTO ucap_layout (layout_unid, layout_punid, layout_name, layout_type, layout_column,"
				+ " layout_column_width, layout_column_contents, layout_belong_to_app, layout_belong_to_users) VALUES (?,?,?,?,?,?,?,?,?)",
				layout, layout, name, "01", "2", "50,50", unid() + ";" + unid(), FormFixture.APP, "");
		String old = b.get("/BaseAction.action?type=unitaryPortalAction&act=getOldPortals");
		// getOldPortals lists the row as a layout element with unid and name attributes.
		assertTrue(old, old.contains("<layout unid=\"" + layout + "\" name=\"" + name + "\""));
		assertEquals("true", b.get("/BaseAction.action?type=unitaryPortalAction&act=oldPortalTransition&portalUnid=" + layout));
		// The migrated portal is found by the layout's name; the test deletes both it and the
		// layout row itself.
		String portal = queryOne("SELECT portal_unid FROM ucap_portal WHERE portal_name=?", name);
		assertNotNull(portal);
		assertEquals("true", b.get("/BaseAction.action?type=unitaryPortalAction&act=deletePortal&portalUnid=" + portal));
		exec("DELETE FROM ucap_layout WHERE layout_unid=?", layout);
	}
}
