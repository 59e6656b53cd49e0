package com.pelnetro.ucap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.UUID;

/**
 * A platform form of its own for a test: form "tt_..." with the items unid (primary key), title and amount,
 * its table with two documents, and views over it on demand. Rows are written with parameterised JDBC;
 * the table is dropped by drop().
 */
class FormFixture {

	static final String APP = "475C4D7E257F5EAF7CCDF46AE0FE35BD";

	final String form = unid();
	final String pkItem = unid();
	final String titleItem = unid();
	final String amountItem = unid();
	final String module = unid();
	final String table = "tt_" + unid().substring(0, 16).toLowerCase();
	final String doc1 = unid();
	final String doc2 = unid();

	static String unid() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	FormFixture() throws Exception {
		exec("INSERT INTO ucap_form (form_unid, form_name_cn, form_name_en, form_primary, form_belong_to_app, form_module_unid)"
				+ " VALUES (?,?,?,?,?,?)", form, "测试表单", table, pkItem, APP, module);
		// The fields are saved as the form designer saves them: through the program (FormSave), on the form that
		// describes ucap_form_item, so the program's field cache knows them too.
		String meta = unid();
		String metaPk = unid();
		exec("INSERT INTO ucap_form (form_unid, form_name_cn, form_name_en, form_primary, form_belong_to_app) VALUES (?,?,?,?,?)",
				meta, "字段", "ucap_form_item", metaPk, APP);
		String[] columns = { "fitem_unid", "fitem_form_unid", "fitem_name_cn", "fitem_name_en", "fitem_type", "fitem_length" };
		for (int i = 0; i < columns.length; i++) {
			exec("INSERT INTO ucap_form_item (fitem_unid, fitem_form_unid, fitem_name_cn, fitem_name_en, fitem_type, fitem_length)"
					+ " VALUES (?,?,?,?,?,?)", i == 0 ? metaPk : unid(), meta, columns[i], columns[i], i == 5 ? "04" : "01", 100);
		}
		String items = "[" + item(meta, pkItem, "主键", "unid", "01") + "," + item(meta, titleItem, "标题", "title", "01") + ","
				+ item(meta, amountItem, "数量", "amount", "04") + "]";
		String saved = adminInApp().get("/redevelop/formInfo?act=saveItemInfo&belongToAppId=" + APP + "&jsonStr="
				+ java.net.URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(json(items)), "UTF-8"));
		if (!"1".equals(saved)) {
			throw new IllegalStateException("fields not saved: " + saved);
		}
		exec("CREATE TABLE " + table + " (unid VARCHAR(32) PRIMARY KEY, title VARCHAR(100), amount INT)");
		exec("INSERT INTO " + table + " VALUES (?,?,?),(?,?,?)", doc1, "甲", 1, doc2, "乙", 2);
	}

	private String item(String meta, String unid, String cn, String en, String type) {
		return "{\"formUnid\":\"" + meta + "\",\"unid\":\"" + unid + "\",\"isNew\":\"1\",\"item\":[{\"k\":\"fitem_form_unid\",\"v\":\""
				+ form + "\"},{\"k\":\"fitem_name_cn\",\"v\":\"" + cn + "\"},{\"k\":\"fitem_name_en\",\"v\":\"" + en
				+ "\"},{\"k\":\"fitem_type\",\"v\":\"" + type + "\"},{\"k\":\"fitem_length\",\"v\":\"100\"}]}";
	}

	/** A list view of the form showing title and amount; messageType/message give its row tooltip. */
	String view(String messageType, String message) throws Exception {
		String view = unid();
		exec("INSERT INTO ucap_view (view_unid, view_punid, view_name, view_display_name, view_belong_to_app, view_form_type,"
				+ " view_form_unid, view_source_type, view_source_unid, view_type, view_page_size, view_message_type, view_message)"
				+ " VALUES (?,?,?,?,?,'01',?,'01',?,'01',20,?,?)", view, view, "tv", "测试视图", APP, form, form, messageType, message);
		exec("INSERT INTO ucap_view_item (item_unid, item_view_unid, item_item_unid, item_display_name, item_display, item_sort,"
				+ " item_width) VALUES (?,?,?,?,'1',1,100),(?,?,?,?,'1',2,100)", unid(), view, titleItem, "标题", unid(), view,
				amountItem, "数量");
		return view;
	}

	void drop() throws Exception {
		exec("DROP TABLE IF EXISTS " + table);
	}

	static void exec(String sql, Object... args) throws Exception {
		Connection c = WebAppTestBase.db();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			ps.execute();
		} finally {
			c.close();
		}
	}

	/** The administrator logged in to the platform application (the session then has an app). */
	static WebAppTestBase.Browser adminInApp() throws Exception {
		WebAppTestBase.Browser b = new WebAppTestBase.Browser();
		b.post("/login.action", "userName", WebAppTestBase.ADMIN, "password", WebAppTestBase.ADMIN_PASSWORD, "appUnid", APP);
		return b;
	}

	static byte[] json(String s) {
		return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}
}
