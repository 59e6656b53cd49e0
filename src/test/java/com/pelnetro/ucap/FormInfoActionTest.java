/*
 * Drives form documents and the form designer page end to end over HTTP as the administrator,
 * against a real database. Each test builds a FormFixture, which gives it a form, items and a
 * table of its own. It then sends its request and checks the table or the HTML files that were
 * written. A finally block drops the fixture even when an assertion fails, so no test table is
 * left behind.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;

/**
 * FormInfoAction through the re-development servlet /redevelop/formInfo: save and delete a document of a form; the
 * form-designer service FormInfo through its page.
 */
public class FormInfoActionTest extends WebAppTestBase {

	/**
	 * Base64-encodes the UTF-8 JSON and then URL-encodes that text, because Base64 output can
	 * contain '+', '/' and '=', which a raw query string would alter. The body of the servlet's
	 * answer is returned unchanged; in these tests "1" means success.
	 */
	private static String call(Browser b, String act, String json) throws Exception {
		String encoded = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
		return b.get("/redevelop/formInfo?act=" + act + "&belongToAppId=" + FormFixture.APP + "&jsonStr="
				+ URLEncoder.encode(encoded, "UTF-8"));
	}

	@Test
	public void documentIsSavedAndDeleted() throws Exception {
		// The fixture is built before the try, so a failing constructor never reaches f.drop().
		FormFixture f = new FormFixture();
		try {
			Browser b = admin();
			String doc = unid();
			// With isNew "1" a row is inserted under the given unid; only title and amount are
			// sent as items.
			assertEquals("1", call(b, "saveItemInfo", "[{\"formUnid\":\"" + f.form + "\",\"unid\":\"" + doc
					+ "\",\"isNew\":\"1\",\"item\":[{\"k\":\"title\",\"v\":\"丙\"},{\"k\":\"amount\",\"v\":\"3\"}]}]"));
			assertEquals("丙", queryOne("SELECT title FROM " + f.table + " WHERE unid=?", doc));

			// Unlike saveItemInfo, commonDelete takes a single JSON object that names the form
			// type, the form and the document.
			assertEquals("1", call(b, "commonDelete", "{\"formType\":\"01\",\"formUnid\":\"" + f.form + "\",\"docUnid\":\"" + doc
					+ "\"}"));
			// queryOne answers null when no row matches, which confirms that the row is gone.
			assertNull(queryOne("SELECT title FROM " + f.table + " WHERE unid=?", doc));
		} finally {
			f.drop();
		}
	}

	/** The designer service page answers the form's XML and writes its HTML and read-only HTML. */
	@Test
	public void designerServiceReadsFormAndWritesHtml() throws Exception {
		FormFixture f = new FormFixture();
		// The designer page writes into html/<app>/ under the web root; the read-only copy is the
		// same name with the prefix R_.
		File html = new File("target/ucap/html/" + FormFixture.APP, f.form + ".html");
		File readOnly = new File(html.getParentFile(), "R_" + f.form + ".html");
		try {
			Browser b = admin();
			String xml = b.get("/formdesigner/formInfo.jsp?formId=" + f.form);
			// The field element is matched literally, so a different attribute order or a
			// non-self-closing tag would fail the test.
			assertTrue(xml, xml.contains("<field unid=\"" + f.titleItem + "\" nameCn=\"标题\" nameEn=\"title\"/>"));
			b.post("/formdesigner/formInfo.jsp", "formId", f.form, "content", "<div><p>标题</p></div>", "rContent",
					"<div>只读</div>", "appUnid", FormFixture.APP);
			assertEquals(200, b.status);
			assertTrue(new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8).contains("<p>标题</p>"));
			assertTrue(new String(Files.readAllBytes(readOnly.toPath()), StandardCharsets.UTF_8).contains("只读"));
		} finally {
			// File.delete returns false rather than throwing when a file was never written, so
			// cleanup also works after an early failure.
			html.delete();
			readOnly.delete();
			f.drop();
		}
	}
}
