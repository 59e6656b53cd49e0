/*
 * Exercises wordFormManagerAction through BaseAction with a new FormFixture and admin session for
 * each test. It covers a form's field list, a document's opinions and data, and act=3 on flow
 * instances. Teardown removes doc1 through the flow-aware delete before dropping the fixture,
 * because the tests attach an opinion or flow instances to that document.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** WordFormManagerAction: template data for Word forms, and recalling a draft flow instance (act=3). */
public class WordFormManagerTest extends WebAppTestBase {

	private FormFixture f;
	private Browser b;

	@Before
	public void setUp() throws Exception {
		f = new FormFixture();
		b = admin();
	}

	@After
	public void tearDown() throws Exception {
		deleteDocuments(b, f.form, f.doc1);
		f.drop();
	}

	@Test
	public void formFieldsAndOpinions() throws Exception {
		// Without act, the action lists the form's fields; three are expected, and title is found
		// by nameEn rather than by position.
		JSONArray fields = JSONArray.fromObject(b.get("/BaseAction.action?type=wordFormManagerAction&unid=" + f.form));
		assertEquals(3, fields.size());
		String titleCn = null;
		for (int i = 0; i < fields.size(); i++) {
			if ("title".equals(fields.getJSONObject(i).getString("nameEn"))) {
				titleCn = fields.getJSONObject(i).getString("nameCn");
			}
		}
		assertEquals("标题", titleCn);

		exec("INSERT INTO ucap_fw_opinion (opinion_unid, opinion_doc_id, opinion_name, opinion_content, opinion_type)"
				+ " VALUES (?,?,?,?,?)", unid(), f.doc1, "审核", "同意", "1");
		JSONArray opinions = JSONArray.fromObject(b.get("/BaseAction.action?type=wordFormManagerAction&act=2&unid=" + f.doc1));
		assertEquals(1, opinions.size());
		assertEquals("同意", opinions.getJSONObject(0).getString("opinion_content"));

		// the data of a document: a dictionary field also gives the names of its values
		f.colors(b);
		JSONObject data = JSONArray.fromObject(b.get("/BaseAction.action?type=wordFormManagerAction&act=1&formUnid=" + f.form
				+ "&unid=" + f.doc2)).getJSONObject(0);
		assertEquals("r,b", data.getString("color"));
		assertEquals("Red,Blue", data.getString("color__Cn__"));
	}

	@Test
	public void draftInstanceIsSetToState2() throws Exception {
		String draft = unid();
		String running = unid();
		// Two instances of the same document, one in state 0 and one in state 1; act=3 answers
		// result true for both, but only the state-0 one changes, to 2.
		exec("INSERT INTO ucap_fw_flow_instance (instance_unid, instance_doc_unid, instance_state) VALUES (?,?,'0'),(?,?,'1')",
				draft, f.doc1, running, f.doc1);
		for (String instance : new String[] { draft, running }) {
			JSONObject json = JSONObject.fromObject(b.get("/BaseAction.action?type=wordFormManagerAction&act=3&unid=" + f.doc1
					+ "&instanceUnid=" + instance + "&belongToAppId=" + FormFixture.APP));
			assertEquals(true, json.getBoolean("result"));
		}
		assertEquals("2", queryOne("SELECT instance_state FROM ucap_fw_flow_instance WHERE instance_unid=?", draft));
		assertEquals("1", queryOne("SELECT instance_state FROM ucap_fw_flow_instance WHERE instance_unid=?", running));
	}
}
