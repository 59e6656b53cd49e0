package com.pelnetro.ucap;

import static com.pelnetro.ucap.WebAppTestBase.exec;
import static com.pelnetro.ucap.WebAppTestBase.unid;

import net.sf.json.JSONObject;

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
	private WebAppTestBase.Browser dictBrowser;
	private String dictUnid;

	FormFixture() throws Exception {
		saveRows("ucap_form", new String[] { "form_unid", form, "form_name_cn", "测试表单", "form_name_en", table, "form_primary",
				pkItem, "form_belong_to_app", APP, "form_module_unid", module });
		saveRows("ucap_form_item", item(pkItem, "主键", "unid", "01"), item(titleItem, "标题", "title", "01"),
				item(amountItem, "数量", "amount", "04"));
		// saving the form made its table with a placeholder column; the test gives it its columns
		exec("DROP TABLE " + table);
		exec("CREATE TABLE " + table + " (unid VARCHAR(32) PRIMARY KEY, title VARCHAR(100), amount INT)");
		exec("INSERT INTO " + table + " VALUES (?,?,?),(?,?,?)", doc1, "甲", 1, doc2, "乙", 2);
	}

	private String[] item(String unid, String cn, String en, String type) {
		return new String[] { "fitem_unid", unid, "fitem_form_unid", form, "fitem_name_cn", cn, "fitem_name_en", en,
				"fitem_type", type, "fitem_length", "100" };
	}

	/**
	 * Saves new rows of a platform table as the form designer does: through the program (FormInfoAction, FormSave) on a
	 * form that describes that table, so the program's caches learn of them too. A row is column, value, ...; its
	 * first pair is the key. Returns that form, whose document delete (FormDelete) removes them again.
	 */
	static String saveRows(String tableName, String[]... rows) throws Exception {
		return saveRows("1", tableName, rows);
	}

	/** As above; isNew "0" updates the rows whose key is given instead. */
	static String saveRows(String isNew, String tableName, String[]... rows) throws Exception {
		String meta = unid();
		String metaPk = unid();
		exec("INSERT INTO ucap_form (form_unid, form_name_cn, form_name_en, form_primary, form_belong_to_app) VALUES (?,?,?,?,?)",
				meta, tableName, tableName, metaPk, APP);
		for (int i = 0; i < rows[0].length; i += 2) {
			exec("INSERT INTO ucap_form_item (fitem_unid, fitem_form_unid, fitem_name_cn, fitem_name_en, fitem_type, fitem_length)"
					+ " VALUES (?,?,?,?,'01',100)", i == 0 ? metaPk : unid(), meta, rows[0][i], rows[0][i]);
		}
		StringBuilder json = new StringBuilder("[");
		for (String[] row : rows) {
			json.append(json.length() > 1 ? "," : "").append("{\"formUnid\":\"").append(meta).append("\",\"unid\":\"")
					.append(row[1]).append("\",\"isNew\":\"").append(isNew).append("\",\"item\":[");
			for (int i = 2; i < row.length; i += 2) {
				json.append(i > 2 ? "," : "").append("{\"k\":\"").append(row[i]).append("\",\"v\":\"").append(row[i + 1])
						.append("\"}");
			}
			json.append("]}");
		}
		String saved = WebAppTestBase.admin().get("/redevelop/formInfo?act=saveItemInfo&belongToAppId=" + APP + "&jsonStr="
				+ java.net.URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(json(json + "]")), "UTF-8"));
		if (!"1".equals(saved)) {
			throw new IllegalStateException(tableName + " rows not saved: " + saved);
		}
		return meta;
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

	/**
	 * Gives the form the item color, whose values come from a dictionary of its own (DictAction: r Red, b Blue), and the
	 * documents the colors r and r,b. drop() deletes the dictionary.
	 */
	String colors(WebAppTestBase.Browser b) throws Exception {
		String value = "t15" + unid().substring(0, 8).toLowerCase();
		String q = "type=dictAction&act=save&flag=";
		dictBrowser = b;
		dictUnid = JSONObject.fromObject(AppSessionTestBase.postJson(b, q + "newSaveByRoot", "{name:'颜色" + value + "',value:'" + value
				+ "',belongToApp:'" + APP + "'}")).getString("id");
		AppSessionTestBase.postJson(b, q + "newSave&unid=" + dictUnid, "{name:'Red',value:'r',belongToApp:'" + APP + "'}");
		AppSessionTestBase.postJson(b, q + "newSave&unid=" + dictUnid, "{name:'Blue',value:'b',belongToApp:'" + APP + "'}");
		String colorItem = unid();
		saveRows("ucap_form_item", new String[] { "fitem_unid", colorItem, "fitem_form_unid", form, "fitem_name_cn", "颜色",
				"fitem_name_en", "color", "fitem_type", "01", "fitem_length", "100", "fitem_source_type", "03", "fitem_source", dictUnid });
		exec("ALTER TABLE " + table + " ADD color VARCHAR(100)");
		exec("UPDATE " + table + " SET color=IF(unid=?,'r','r,b')", doc1);
		return colorItem;
	}

	void drop() throws Exception {
		exec("DROP TABLE IF EXISTS " + table);
		if (dictBrowser != null) {
			dictBrowser.get("/BaseAction.action?type=dictAction&act=delete&flag=&unid=" + dictUnid + "&appUnid=" + APP);
		}
	}

	static byte[] json(String s) {
		return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}
}
