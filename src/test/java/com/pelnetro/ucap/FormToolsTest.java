/*
 * Each test gets a fresh three-item form in the platform application, with a table of its own. A
 * second form record names ucap_form and is passed as formId to CopyAction. dropForm removes both,
 * together with any copy of the form, the copy's table and its generated HTML files. The copy is
 * found by its form_name_en prefix, copy_ plus the source table name, because the test that makes
 * it keeps its unid in a local variable.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Form tools of the designer: generate the form HTML (CreateHtmlAction), copy a form (CopyAction), check edited
 * fields (FieldValidAction) and publish a document (DocumentPublish), on a form of the platform system.
 */
public class FormToolsTest extends AppSessionTestBase {

	private String form;
	private String key;
	private String title;
	private String table;
	private String formsForm;

	@Before
	public void createForm() throws Exception {
		form = unid();
		key = unid();
		title = unid();
		// Ten lowercased characters of the form's unid make the table name distinct per test.
		table = "t2doc_" + form.substring(0, 10).toLowerCase();
		exec("CREATE TABLE " + table + "(unid VARCHAR(32) PRIMARY KEY, state VARCHAR(10), title VARCHAR(100))");
		exec("INSERT INTO ucap_form(form_unid,form_name_cn,form_name_en,form_primary,form_belong_to_app) VALUES(?,?,?,?,?)",
				form, "T2发文", table, key, PLATFORM_APP);
		exec("INSERT INTO ucap_form_item(fitem_unid,fitem_form_unid,fitem_name_cn,fitem_name_en,fitem_type) VALUES(?,?,?,?,?),"
				+ "(?,?,?,?,?),(?,?,?,?,?)", key, form, "主键", "unid", "01", unid(), form, "状态", "state", "01", title, form, "标题",
				"title", "01");
		// the designer's own form for form definitions (its table is ucap_form)
		formsForm = unid();
		// This record has no primary item and no items; copyAction gets it as formId, while unid
		// names the form to copy.
		exec("INSERT INTO ucap_form(form_unid,form_name_cn,form_name_en,form_belong_to_app) VALUES(?,?,?,?)", formsForm, "表单",
				"ucap_form", PLATFORM_APP);
	}

	@After
	public void dropForm() throws Exception {
		// The array holds the copy, or null when no test made one, and the source form. The loop
		// reads each form's table name before it deletes the form row, since that row is where the
		// name comes from.
		for (String copy : new String[] { queryOne("SELECT form_unid FROM ucap_form WHERE form_relsource_unid IS NULL AND "
				+ "form_name_en LIKE ?", "copy_" + table + "%"), form }) {
			if (copy == null) {
				continue;
			}
			String copyTable = queryOne("SELECT form_name_en FROM ucap_form WHERE form_unid=?", copy);
			exec("DROP TABLE IF EXISTS " + copyTable);
			exec("DELETE FROM ucap_form_item WHERE fitem_form_unid=?", copy);
			exec("DELETE FROM ucap_form WHERE form_unid=?", copy);
			webFile("html/system/" + copy + ".html").delete();
			webFile("html/system/R_" + copy + ".html").delete();
		}
		exec("DELETE FROM ucap_form WHERE form_unid=?", formsForm);
	}

	@Test
	public void generateHtmlThenCopyFormWithItemsTableAndHtml() throws Exception {
		Browser b = adminInPlatform();
		// The action answers "true" and writes html/system/<form>.html and R_<form>.html.
		assertEquals("true", b.get("/BaseAction.action?type=createHtmlAction&unid=" + form + "&belongToAppId=" + PLATFORM_APP
				+ "&systemPath=system"));
		String html = new String(Files.readAllBytes(webFile("html/system/" + form + ".html").toPath()), StandardCharsets.UTF_8);
		assertTrue(html.contains("<th>标题:</th>"));
		assertTrue(html.contains("name=\"state\""));
		// The primary key item gets no input field in the edit page.
		assertFalse("the primary key field gets no input", html.contains("name=\"unid\""));
		// The read-only page shows the title in a span instead of an input.
		assertTrue(new String(Files.readAllBytes(webFile("html/system/R_" + form + ".html").toPath()), StandardCharsets.UTF_8)
				.contains("<span id=\"title\"></span>"));

		JSONObject r = JSONObject.fromObject(b.get("/BaseAction.action?type=copyAction&formId=" + formsForm + "&formType=01&unid="
				+ form));
		assertEquals(true, r.getBoolean("result"));
		String copy = r.getString("unid");
		assertEquals("复制-T2发文", queryOne("SELECT form_name_cn FROM ucap_form WHERE form_unid=?", copy));
		// All three items are copied under the new form.
		assertEquals("3", queryOne("SELECT COUNT(*) FROM ucap_form_item WHERE fitem_form_unid=?", copy));
		String copyTable = queryOne("SELECT form_name_en FROM ucap_form WHERE form_unid=?", copy);
		// The table check assumes the database schema is named ucap.
		assertEquals("1", queryOne("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='ucap' AND table_name=?",
				copyTable));
		assertTrue(new File(webFile("html/system"), copy + ".html").isFile());
	}

	@Test
	public void fieldCheckReportsDuplicateNames() throws Exception {
		Browser b = admin();
		// An empty unid marks a new field. Its name 'title' clashes with an existing item of the
		// form named by funid, so the check fails and names the field.
		String dup = "{json:[{unid:'',funid:'" + form + "',item:[{k:'fitem_name_en',v:'title'}]}]}";
		JSONObject r = JSONObject.fromObject(b.get("/BaseAction.action?type=fieldValidAction&action=vaild&data="
				+ URLEncoder.encode(dup, "UTF-8")));
		assertEquals("false", r.getString("result"));
		assertTrue(r.getString("msg").contains("title"));
		// Renaming the existing title field itself, here with a type change, raises no clash.
		String fresh = "{json:[{unid:'" + title + "',funid:'" + form + "',item:[{k:'fitem_type',v:'05'},{k:'fitem_name_en',"
				+ "v:'subject'}]}]}";
		r = JSONObject.fromObject(b.get("/BaseAction.action?type=fieldValidAction&action=vaild&data="
				+ URLEncoder.encode(fresh, "UTF-8")));
		assertEquals("true", r.getString("result"));
	}

	@Test
	public void publishSetsTheDocumentState() throws Exception {
		String doc = unid();
		exec("INSERT INTO " + table + "(unid,state,title) VALUES(?,?,?)", doc, "0", "通知");
		Browser b = adminInPlatform();
		// The answer body is not checked; only the status and the stored state are.
		b.get("/BaseAction.action?type=documentPublish&unid=" + doc + "&formType=01&formUnid=" + form + "&state=1");
		assertEquals(200, b.status);
		assertEquals("1", queryOne("SELECT state FROM " + table + " WHERE unid=?", doc));
	}
}
