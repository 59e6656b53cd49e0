/*
 * Exercises the IM configuration and user-sync verbs as the administrator. Results are read back
 * through the same actions, and the server address is also read from Integration.properties in the
 * built web application. The address test snapshots that file's bytes and the current config
 * first, and restores both in finally, so later tests see the old settings.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * IM integration verbs. The IM server is the in-memory stand-in inside the web application, so what it keeps
 * is read back through the program's own answers.
 */
public class ImTest extends WebAppTestBase {

	private static final File INTEGRATION = new File("target/ucap/WEB-INF/classes/Integration.properties");

	@Test
	public void buttonsAreSavedOnTheImServerAndReadBack() throws Exception {
		Browser b = admin();
		String name = "btn" + unid().substring(0, 6);
		// The buttons travel as a JSON array in the jsonData form field.
		String saved = b.post("/BaseAction.action?type=configImButton&act=saveItem", "jsonData", "[{\"itemName\":\"" + name
				+ "\",\"itemUri\":\"http://x/y\",\"itemTip\":\"tip\",\"itemImg\":\"2\",\"itemOpenMethod\":\"1\"}]");
		assertEquals("true", saved);
		JSONArray items = JSONArray.fromObject(b.get("/BaseAction.action?type=configImButton&act=getItem"));
		// Expects exactly one button, so the IM store must hold nothing but what this test saved.
		assertEquals(1, items.size());
		assertEquals(name, items.getJSONObject(0).getString("imBtnName"));
		assertEquals("http://x/y", items.getJSONObject(0).getString("imBtnUri"));
		assertEquals("2", items.getJSONObject(0).getString("imBtnImg"));
	}

	@Test
	public void serverAddressIsWrittenToIntegrationProperties() throws Exception {
		byte[] before = Files.readAllBytes(INTEGRATION.toPath());
		Browser b = admin();
		JSONObject old = JSONObject.fromObject(b.get("/BaseAction.action?type=configImServer&act=getConfig"));
		try {
			assertEquals("true", b.post("/BaseAction.action?type=configImServer&act=update", "jsonData",
					"{\"ip\":\"10.1.2.3\",\"port\":\"3399\",\"user\":\"imu\",\"password\":\"imp\"}"));
			// Properties files are read as ISO-8859-1. Properties.store escapes ':' as '\:', so
			// both spellings of the address are accepted.
			String file = new String(Files.readAllBytes(INTEGRATION.toPath()), "ISO-8859-1");
			assertTrue(file, file.contains("10.1.2.3\\:3399/imserver") || file.contains("10.1.2.3:3399/imserver"));
			JSONObject now = JSONObject.fromObject(b.get("/BaseAction.action?type=configImServer&act=getConfig"));
			assertEquals("10.1.2.3", now.getString("ip"));
			assertEquals("3399", now.getString("port"));
			assertEquals("imu", now.getString("user"));
			// getConfig never returns the stored password; it answers an empty string instead.
			assertEquals("", now.getString("password"));
			// Saving the form back with the empty password it was given keeps the stored one.
			assertEquals("true", b.post("/BaseAction.action?type=configImServer&act=update", "jsonData", now.toString()));
			file = new String(Files.readAllBytes(INTEGRATION.toPath()), "ISO-8859-1");
			// (?s) lets .* span lines; the file still holds the password "imp".
			assertTrue(file, file.matches("(?s).*db_password\\s*=\\s*imp\\s.*"));
		} finally {
			// The config is posted back first, and the file is then overwritten with its exact
			// original bytes, so whatever the post wrote does not stay.
			b.post("/BaseAction.action?type=configImServer&act=update", "jsonData", old.toString());
			Files.write(INTEGRATION.toPath(), before);
		}
	}

	@Test
	public void usersAreSynchronisedToTheImServer() throws Exception {
		Browser b = admin();
		String admin = queryOne("SELECT user_unid FROM ucap_user WHERE user_login_name=?", ADMIN);
		// addUser reads a raw JSON body, so it is sent with send and not as a form field.
		assertEquals("true", new String(b.send("POST", "/BaseAction.action?type=synUser&act=addUser",
				FormFixture.json("[{\"user_unid\":\"" + admin + "\"}]"), "application/json")));
		assertEquals("true", b.post("/BaseAction.action?type=synUser&act=addAllUsers"));
		// Login names the server does not know still get "true".
		assertEquals("true", b.post("/BaseAction.action?type=synUser&act=synDeleteUser", "data", "nobody1,nobody2"));
	}
}
