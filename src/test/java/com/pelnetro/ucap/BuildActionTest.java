/*
 * Runs the quick-build actions over HTTP against a module and form that a fresh FormFixture
 * creates before each test and drops after it. One test builds a view and reads it back with its
 * buttons and field lists. The other imports a form from a generated Excel sheet and then removes
 * it through the form designer's delete.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * BuildAction (quick build): views for the forms of a module, and the field lists the build pages show; the import of
 * forms from an Excel sheet.
 */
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
		// Even with an empty forms list, the fixture's module yields a view over the fixture form,
		// with three view items and five sub-buttons.
		String result = b.send("POST", "/BaseAction.action?type=buildAction&act=buildView", FormFixture.json("{\"moduleUnid\":\""
				+ f.module + "\",\"appUnid\":\"" + FormFixture.APP + "\",\"isFlow\":\"0\",\"forms\":[]}"), "application/json");
		assertEquals("1", result);
		String view = queryOne("SELECT view_unid FROM ucap_view WHERE view_module_unid=? AND view_source_unid=?", f.module, f.form);
		assertNotNull(view);
		assertEquals("3", queryOne("SELECT COUNT(*) FROM ucap_view_item WHERE item_view_unid=?", view));
		JSONArray buttons = JSONObject.fromObject(b.get("/BaseAction.action?type=subButtonAction&action=getSubButtons&belongto="
				+ view)).getJSONArray("items");
		assertEquals(5, buttons.size());
		// Each sub-button's own name must equal the name of the button it wraps.
		for (int i = 0; i < buttons.size(); i++) {
			assertEquals(buttons.getJSONObject(i).getString("name"), buttons.getJSONObject(i).getJSONObject("button").getString("name"));
		}

		JSONArray items = JSONObject.fromObject(b.get("/BaseAction.action?type=buildAction&act=getViewItemsCfg&formUnid=" + f.form))
				.getJSONArray("viewItems");
		assertEquals(3, items.size());
		JSONArray fields = JSONArray.fromObject(b.get("/BaseAction.action?type=buildAction&act=getFormItemEnCn&formUnid=" + f.form));
		assertEquals(3, fields.size());
		// With isFlow=1 a fourth field, instance_node_transactor_0, follows the three form fields.
		fields = JSONArray.fromObject(b.get("/BaseAction.action?type=buildAction&act=getFormItemEnCn&isFlow=1&formUnid=" + f.form));
		assertEquals("instance_node_transactor_0", fields.getJSONObject(3).getString("nameEn"));
	}

	/**
	 * Writes the values as string cells in a new row at the given index, starting from column 0.
	 */
	private static void row(HSSFSheet sheet, int index, String... cells) {
		HSSFRow row = sheet.createRow(index);
		for (int i = 0; i < cells.length; i++) {
			row.createCell(i).setCellValue(cells[i]);
		}
	}

	/** A sheet in the import layout makes a form, its items and its table; the designer's form delete removes them. */
	@Test
	public void excelSheetBuildsAFormAndItsTable() throws Exception {
		// The table name is unique per run and lower case, matching the lower-case table_name
		// lookup in information_schema below.
		String table = "t18_" + unid().substring(0, 12).toLowerCase();
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet();
		// The layout this test writes: form column names at row index 3, the form's values at 4,
		// item column names at 8, the items from 10, and a row with one empty cell after them.
		row(sheet, 3, "form_name_cn", "form_name_en", "form_title_style", "form_belong_to_app", "form_module_unid",
				"form_public_type", "form_primary", "form_verify_fields");
		row(sheet, 4, "导入表单", table, "", "", "", "", "unid", "");
		row(sheet, 8, "fitem_name_cn", "fitem_name_en", "fitem_length", "fitem_index", "fitem_type", "fitem_decimal_length",
				"fitem_source_type", "fitem_source", "fitem_is_single");
		row(sheet, 10, "主键", "unid", "32", "0", "01", "", "", "", "");
		row(sheet, 11, "标题", "title", "100", "0", "01", "", "", "", "");
		row(sheet, 12, "");
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		book.write(xls);
		Browser b = admin();
		assertEquals("1", AttachmentTest.multipart(b, "/ADMIN/sysManager/importExcel.jsp?appUnid=" + FormFixture.APP
				+ "&moduleUnid=" + f.module, "forms.xls", xls.toByteArray()).trim());
		// The uploaded sheet remains as an .xls file under target/ucap/upload; these files are
		// removed so that runs do not accumulate them.
		for (File upload : new File("target/ucap/upload").listFiles((dir, name) -> name.endsWith(".xls"))) {
			upload.delete();
		}
		String form = queryOne("SELECT form_unid FROM ucap_form WHERE form_name_en=? AND form_module_unid=?", table, f.module);
		assertEquals("2", queryOne("SELECT COUNT(*) FROM ucap_form_item WHERE fitem_form_unid=?", form));
		String tables = "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='ucap' AND table_name=?";
		assertEquals("1", queryOne(tables, table));

		// the designer's forms over ucap_form and, as its detail, ucap_form_item
		String forms = unid(), formKey = unid(), items = unid(), itemKey = unid(), itemForm = unid(), foreign = unid();
		// Each designer form gets a key item, the item form also gets fitem_form_unid, and the
		// ucap_form_foreign row ties that column to the form designer form.
		exec("INSERT INTO ucap_form(form_unid,form_name_cn,form_name_en,form_primary,form_belong_to_app) VALUES(?,?,?,?,?),"
				+ "(?,?,?,?,?)", forms, "表单", "ucap_form", formKey, FormFixture.APP, items, "字段", "ucap_form_item", itemKey,
				FormFixture.APP);
		exec("INSERT INTO ucap_form_item(fitem_unid,fitem_form_unid,fitem_name_cn,fitem_name_en,fitem_type) VALUES(?,?,?,?,'01'),"
				+ "(?,?,?,?,'01'),(?,?,?,?,'01')", formKey, forms, "主键", "form_unid", itemKey, items, "主键", "fitem_unid", itemForm,
				items, "表单", "fitem_form_unid");
		exec("INSERT INTO ucap_form_foreign(foreign_unid,foreign_form_unid,foreign_foreign_unid,foreign_relation_table)"
				+ " VALUES(?,?,?,?)", foreign, forms, itemForm, items);
		try {
			// docUnid names the imported form as a record of the designer form, and the answer
			// must be "1".
			assertEquals("1", b.send("POST", "/BaseAction.action?type=getForm&act=delete", FormFixture.json("{\"formUnid\":\""
					+ forms + "\",\"formType\":\"01\",\"docUnid\":\"" + form + "\"}"), "text/plain; charset=UTF-8"));
		} finally {
			// The helper metadata is removed whether or not the delete passes, so later tests see
			// no extra designer forms.
			exec("DELETE FROM ucap_form_foreign WHERE foreign_unid=?", foreign);
			exec("DELETE FROM ucap_form_item WHERE fitem_form_unid IN (?,?)", forms, items);
			exec("DELETE FROM ucap_form WHERE form_unid IN (?,?)", forms, items);
		}
		assertNull(queryOne("SELECT form_unid FROM ucap_form WHERE form_unid=?", form));
		assertEquals("0", queryOne("SELECT COUNT(*) FROM ucap_form_item WHERE fitem_form_unid=?", form));
		// The delete must also have dropped the imported physical table.
		assertEquals("0", queryOne(tables, table));
	}
}
