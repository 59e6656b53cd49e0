package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.junit.Test;

/** The entry points registered in web.xml, verbs.properties and server-config.wsdd answer. */
public class WiringTest extends WebAppTestBase {

	static String unid() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	static void update(String sql, Object... args) throws Exception {
		Connection c = db();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			ps.executeUpdate();
		} finally {
			c.close();
		}
	}

	@Test
	public void verbKeyReachesItsClass() throws Exception {
		String unid = unid();
		update("insert into ucap_menu_root (mroot_unid, mroot_punid, mroot_name) values (?, ?, ?)", unid, unid, "wiring");
		JSONObject menu = JSONObject.fromObject(admin().get("/BaseAction.action?type=menuAction&act=getMenuRoot&unid=" + unid));
		assertEquals("wiring", menu.getString("name"));
	}

	@Test
	public void workFlowServletListsTheAppsFlows() throws Exception {
		String unid = unid();
		update("insert into ucap_config_flow (flow_unid, flow_name, flow_belong_to_app, flow_issubflow) values (?, ?, ?, '0')",
				unid, "wiring flow", "475C4D7E257F5EAF7CCDF46AE0FE35BD");
		String xml = admin().get("/WorkFlowServlet?ucapid=getFlowList");
		assertTrue(xml, xml.contains(unid));
	}

	@Test
	public void servletsNeedALoggedInSession() throws Exception {
		Browser b = new Browser();
		b.get("/WorkFlowServlet?ucapid=getFlowList");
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
