/*
 * Checks that each kind of entry point answers: a BaseAction verb key, the workflow servlet with
 * and without a session, and the WSDL of the three Axis services. Rows a test needs are inserted
 * directly with exec.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import net.sf.json.JSONObject;

import org.junit.Test;

/** The entry points registered in web.xml, verbs.properties and server-config.wsdd answer. */
public class WiringTest extends WebAppTestBase {

	@Test
	public void verbKeyReachesItsClass() throws Exception {
		String unid = unid();
		// The menu root is its own parent, as mroot_punid equals mroot_unid.
		exec("insert into ucap_menu_root (mroot_unid, mroot_punid, mroot_name) values (?, ?, ?)", unid, unid, "wiring");
		JSONObject menu = JSONObject.fromObject(admin().get("/BaseAction.action?type=menuAction&act=getMenuRoot&unid=" + unid));
		assertEquals("wiring", menu.getString("name"));
	}

	@Test
	public void workFlowServletListsTheAppsFlows() throws Exception {
		String unid = unid();
		// The flow belongs to the same app unid that admin() logs into, so it should appear in
		// that session's list; PicServlet deleteFlow removes it before the assertion runs.
		exec("insert into ucap_config_flow (flow_unid, flow_name, flow_belong_to_app, flow_issubflow) values (?, ?, ?, '0')",
				unid, "wiring flow", "475C4D7E257F5EAF7CCDF46AE0FE35BD");
		Browser admin = admin();
		String xml = admin.get("/WorkFlowServlet?ucapid=getFlowList");
		admin.get("/PicServlet?id=deleteFlow&unid=" + unid);
		assertTrue(xml, xml.contains(unid));
	}

	@Test
	public void servletsNeedALoggedInSession() throws Exception {
		Browser b = new Browser();
		b.get("/WorkFlowServlet?ucapid=getFlowList");
		// Without a session cookie the servlet redirects, and Browser does not follow redirects,
		// so the 302 itself is seen.
		assertEquals(302, b.status);
	}

	@Test
	public void webServicesArePublished() throws Exception {
		for (String service : new String[] { "UserService", "AuthorityService", "LogServices" }) {
			String wsdl = new Browser().get("/services/" + service + "?wsdl");
			assertTrue(service, wsdl.contains("wsdl:definitions"));
		}
	}
}
