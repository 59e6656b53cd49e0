/*
 * Drives the view actions through the BaseAction dispatcher as a logged-in administrator. Each
 * test gets a new FormFixture and first asks it for a view, whose unid then keys every request.
 * JSON answers are parsed and compared with the fixture's data. Settings saved by POST are also
 * read back directly from the ucap tables through queryOne.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** ViewAction, ViewSelfConfigAction and ViewTipAction over a view of a form of the test's own. */
public class ViewTest extends WebAppTestBase {

	private FormFixture f;
	private Browser b;

	/**
	 * Each test gets its own fixture and its own logged-in Browser, so the session cookie of one
	 * test is never reused by the next.
	 */
	@Before
	public void setUp() throws Exception {
		f = new FormFixture();
		b = admin();
	}

	@After
	public void tearDown() throws Exception {
		// JUnit runs this even after a failed assertion, so dropping the fixture is the one place
		// this class cleans up; the tests themselves run no deletes.
		f.drop();
	}

	/**
	 * The query after type= is appended without URL encoding, so callers must pass values that
	 * need no escaping, as the unids and plain sort names here do.
	 */
	private String verb(String query) {
		return "/BaseAction.action?type=" + query;
	}

	@Test
	public void viewDefinitionDataAndName() throws Exception {
		String view = f.view(null, null);
		JSONObject def = JSONObject.fromObject(b.get(verb("viewAction&viewId=" + view)));
		assertEquals(view, def.getString("unid"));
		assertEquals("title", def.getJSONArray("viewItems").getJSONObject(0).getString("itemNameEn"));

		// Asks for a first page of 20 sorted by amount descending; the test expects two rows in
		// total with 乙 first, so 乙's row must hold the larger amount.
		JSONObject data = JSONObject.fromObject(b.get(verb("viewAction&action=getdata&viewId=" + view + "&start=0&limit=20&sort=amount&dir=desc")));
		assertEquals(2, data.getInt("totalProperty"));
		assertEquals("乙", data.getJSONArray("root").getJSONObject(0).getString("title"));

		// getViewName answers with plain text rather than JSON, so the body is compared as it is.
		assertEquals("测试视图", b.get(verb("viewAction&action=getViewName&viewIds=" + view)));
	}

	@Test
	public void sqlAndTime() throws Exception {
		String view = f.view(null, null);
		// the diagnostics need the request that the session keeps from an earlier page (here the column settings)
		b.get(verb("viewSelfConfigAction&action=getViewColumns&viewId=" + view));
		JSONObject json = JSONObject.fromObject(b.get(verb("viewAction&action=getSqlAndTime&viewId=" + view)));
		assertEquals("true", json.getString("result"));
		// The SQL text is also the failure message, so a mismatch shows the generated statement.
		assertTrue(json.getString("sql"), json.getString("sql").contains("FROM " + f.table));
	}

	@Test
	public void selfConfigColumnsAndCondition() throws Exception {
		String view = f.view(null, null);
		// Posts a JSON body naming one column; the checks below expect the saved list to leave
		// exactly one ucap_view_item row for the view, with the new display name.
		b.send("POST", verb("viewSelfConfigAction&action=setViewColumn&viewId=" + view),
				FormFixture.json("{\"items\":[{\"itemUnid\":\"" + f.amountItem + "\",\"displayName\":\"件数\",\"width\":80}]}"),
				"application/json");
		assertEquals("1", queryOne("SELECT COUNT(*) FROM ucap_view_item WHERE item_view_unid=?", view));
		assertEquals("件数", queryOne("SELECT item_display_name FROM ucap_view_item WHERE item_view_unid=? AND item_item_unid=?",
				view, f.amountItem));
		JSONArray cols = JSONObject.fromObject(b.get(verb("viewSelfConfigAction&action=getViewColumns&viewId=" + view)))
				.getJSONArray("viewItems");
		assertEquals(1, cols.size());
		assertEquals("amount", cols.getJSONObject(0).getString("itemNameEn"));

		// The condition is stored as SQL in view_condition, while getViewCondition returns the
		// readable conditionCn.
		b.send("POST", verb("viewSelfConfigAction&action=saveViewCondition&viewId=" + view),
				FormFixture.json("{\"condition\":\"t.amount>1\",\"conditionCn\":\"数量>1\"}"), "application/json");
		assertEquals("t.amount>1", queryOne("SELECT view_condition FROM ucap_view WHERE view_unid=?", view));
		JSONObject cond = JSONObject.fromObject(b.get(verb("viewSelfConfigAction&action=getViewCondition&viewId=" + view)));
		assertEquals("数量>1", cond.getString("conditionCn"));
	}

	@Test
	public void tipShowsConfiguredFieldsOfTheRow() throws Exception {
		// The view is made with 02 and a comma-separated list of three item unids, the last from
		// colors(b), which needs the logged-in Browser; the tip answers one item per listed field,
		// in that order.
		String view = f.view("02", f.titleItem + "," + f.amountItem + "," + f.colors(b));
		JSONArray items = JSONObject.fromObject(b.get(verb("viewTipAction&viewId=" + view + "&unid=" + f.doc2)))
				.getJSONArray("items");
		assertEquals(3, items.size());
		assertEquals("标题", items.getJSONObject(0).getString("title"));
		// Title, then amount with 2, then the colors field, following the order of the list passed
		// to view.
		assertEquals("乙", items.getJSONObject(0).getString("value"));
		assertEquals("2", items.getJSONObject(1).getString("value"));
		// a dictionary field shows the names of its values
		assertEquals("Red,Blue", items.getJSONObject(2).getString("value"));
	}
}
