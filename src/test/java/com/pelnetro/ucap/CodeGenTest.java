/*
 * Sets English codes on a seeded app and module, then generates a Java class for the module's form
 * and reads it from the redevelop source folder of the web app. The form's primary-key item and
 * one data item give the generator a key and a field. The asserted class and field names follow
 * from the English table and column names. The finally block deletes the generated file and then
 * its two folders before the rows, because File.delete removes only empty directories.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** Code generation (CodeGenAction): English codes of app and module, the module's forms, generated classes. */
public class CodeGenTest extends AppSessionTestBase {

	@Test
	public void saveCodesListFormsAndGenerateClass() throws Exception {
		String app = unid();
		String module = unid();
		String form = unid();
		String key = unid();
		// The app code carries part of the app id, lower-cased because it becomes the generated
		// package and folder name.
		String appCode = "t2app" + app.substring(0, 6).toLowerCase();
		exec("INSERT INTO ucap_app(app_unid,app_punid,app_name) VALUES(?,?,?)", app, app, "t2cg");
		exec("INSERT INTO ucap_manager(manager_unid,manager_name,manager_type,manager_belong_app) VALUES(?,?,?,?)",
				module, "请假模块", "01", app);
		exec("INSERT INTO ucap_form(form_unid,form_name_cn,form_name_en,form_primary,form_belong_to_app,form_module_unid) "
				+ "VALUES(?,?,?,?,?,?)", form, "请假单", "t2_leave_form", key, app, module);
		exec("INSERT INTO ucap_form_item(fitem_unid,fitem_form_unid,fitem_name_cn,fitem_name_en,fitem_type) VALUES(?,?,?,?,?),"
				+ "(?,?,?,?,?)", key, form, "主键", "unid", "01", unid(), form, "请假天数", "leave_days", "01");
		File dir = webFile("WEB-INF/redevelop/src/" + appCode);
		try {
			Browser b = admin();
			String base = "/BaseAction.action?type=codeGenAction&action=";
			assertEquals("true", b.get(base + "saveApp&nameEn=" + appCode + "&appUnid=" + app));
			assertEquals(appCode, queryOne("SELECT app_name_en FROM ucap_app WHERE app_unid=?", app));
			assertEquals("true", b.get(base + "saveModule&nameEn=leave&moduleUnid=" + module));
			assertEquals("leave", queryOne("SELECT manager_name_en FROM ucap_manager WHERE manager_unid=?", module));

			// formRelation lists the module's forms. Before generation the form is reported as not
			// generated, and its class name is derived from the English name: t2_leave_form
			// becomes T2LeaveForm.
			JSONObject f = JSONArray.fromObject(b.get(base + "formRelation&moduleId=" + module)).getJSONObject(0);
			assertEquals("T2LeaveForm", f.getString("className"));
			assertEquals(false, f.getBoolean("generated"));

			assertEquals("", postJson(b, "type=codeGenAction&action=genCode", "{moduleId:'" + module + "',formIds:'" + form + "'}"));
			// The file lands under <appCode>/leave because the package is built from the app code
			// and the module code saved above.
			String code = new String(Files.readAllBytes(new File(dir, "leave/T2LeaveForm.java").toPath()), StandardCharsets.UTF_8);
			assertTrue(code.startsWith("package " + appCode + ".leave;"));
			assertTrue(code.contains("private String leaveDays;"));
			assertEquals(true, JSONArray.fromObject(b.get(base + "formRelation&moduleId=" + module)).getJSONObject(0)
					.getBoolean("generated"));

			// Empty module and form ids must give an error object with a non-empty exceptionMsg
			// instead of an empty body.
			JSONObject error = JSONObject.fromObject(postJson(b, "type=codeGenAction&action=genCode", "{moduleId:'',formIds:''}"));
			assertTrue(error.getString("exceptionMsg").length() > 0);
		} finally {
			new File(dir, "leave/T2LeaveForm.java").delete();
			new File(dir, "leave").delete();
			dir.delete();
			exec("DELETE FROM ucap_form_item WHERE fitem_form_unid=?", form);
			exec("DELETE FROM ucap_form WHERE form_unid=?", form);
			exec("DELETE FROM ucap_manager WHERE manager_unid=?", module);
			exec("DELETE FROM ucap_app WHERE app_unid=?", app);
		}
	}
}
