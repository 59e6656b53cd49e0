package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** BuildAction (quick build): views for the forms of a module, and the field lists the build pages show. */
public class BuildActionTest extends WebAppTestBase {

	private FormFixture f;

	@Before
	public void setUp() throws Exception {
		f = new FormFixture();
	}

	@After
	public void tearDown() throws Exception {
		f.drop();
	}

	@Test
	public void buildViewCreatesAViewForTheModuleForm() throws Exception {
		Browser b = admin();
		String result = b.send("POST", "/BaseAction.action?type=buildAction&act=buildView", FormFixture.json("{\"moduleUnid\":\""
				+ f.module + "\",\"appUnid\":\"" + FormFixture.APP + "\",\"isFlow\":\"0\",\"forms\":[]}"), "application/json");
		assertEquals("1", result);
		String view = queryOne("SELECT view_unid FROM ucap_view WHERE view_module_unid=? AND view_source_unid=?", f.module, f.form);
		assertNotNull(view);
		assertEquals("3", queryOne("SELECT COUNT(*) FROM ucap_view_item WHERE item_view_unid=?", view));
		JSONArray buttons = JSONObject.fromObject(b.get("/BaseAction.action?type=subButtonAction&action=getSubButtons&belongto="
				+ view)).getJSONArray("items");
		assertEquals(5, buttons.size());
		for (int i = 0; i < buttons.size(); i++) {
			assertEquals(buttons.getJSONObject(i).getString("name"), buttons.getJSONObject(i).getJSONObject("button").getString("name"));
		}

		JSONArray items = JSONObject.fromObject(b.get("/BaseAction.action?type=buildAction&act=getViewItemsCfg&formUnid=" + f.form))
				.getJSONArray("viewItems");
		assertEquals(3, items.size());
		JSONArray fields = JSONArray.fromObject(b.get("/BaseAction.action?type=buildAction&act=getFormItemEnCn&formUnid=" + f.form));
		assertEquals(3, fields.size());
		fields = JSONArray.fromObject(b.get("/BaseAction.action?type=buildAction&act=getFormItemEnCn&isFlow=1&formUnid=" + f.form));
		assertEquals("instance_node_transactor_0", fields.getJSONObject(3).getString("nameEn"));
	}
}
