package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

/** FormInfoAction through the re-development servlet /redevelop/formInfo: save and delete a document of a form. */
public class FormInfoActionTest extends WebAppTestBase {

	private static String call(Browser b, String act, String json) throws Exception {
		String encoded = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
		return b.get("/redevelop/formInfo?act=" + act + "&belongToAppId=" + FormFixture.APP + "&jsonStr="
				+ URLEncoder.encode(encoded, "UTF-8"));
	}

	@Test
	public void documentIsSavedAndDeleted() throws Exception {
		FormFixture f = new FormFixture();
		try {
			Browser b = admin();
			String doc = unid();
			assertEquals("1", call(b, "saveItemInfo", "[{\"formUnid\":\"" + f.form + "\",\"unid\":\"" + doc
					+ "\",\"isNew\":\"1\",\"item\":[{\"k\":\"title\",\"v\":\"丙\"},{\"k\":\"amount\",\"v\":\"3\"}]}]"));
			assertEquals("丙", queryOne("SELECT title FROM " + f.table + " WHERE unid=?", doc));

			assertEquals("1", call(b, "commonDelete", "{\"formType\":\"01\",\"formUnid\":\"" + f.form + "\",\"docUnid\":\"" + doc
					+ "\"}"));
			assertNull(queryOne("SELECT title FROM " + f.table + " WHERE unid=?", doc));
		} finally {
			f.drop();
		}
	}
}
