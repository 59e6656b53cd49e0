/*
 * Tests the configuration pages of the file config action by sending requests as administrator and
 * reading the changed files under target/ucap/WEB-INF directly. Before a test changes a file it
 * calls keep, which stores the file's bytes, and restore writes them back after each test, so keep
 * must run before the change. The cache test instead puts its setting back through the action
 * itself. The login form test works on the rows of a FormFixture table, which it drops at the end.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * FileConfigAction: the configuration pages. Every file a test changes under target/ucap/WEB-INF is put back
 * as it was afterwards.
 */
public class FileConfigTest extends WebAppTestBase {

	private static final String WEB_INF = "target/ucap/WEB-INF/";

	/**
	 * Filled only by keep. JUnit 4 makes a new instance for each test method, so each test starts
	 * with this map empty.
	 */
	private final Map<File, byte[]> saved = new LinkedHashMap<File, byte[]>();
	private Browser b;

	@Before
	public void setUp() throws Exception {
		b = admin();
	}

	@After
	public void restore() throws Exception {
		for (Map.Entry<File, byte[]> e : saved.entrySet()) {
			// Writes the kept bytes over whatever the test left, byte for byte, so the file's
			// encoding plays no part.
			Files.write(e.getKey().toPath(), e.getValue());
		}
	}

	/**
	 * Reads the whole file at once, before the test changes it, and returns the same path it was
	 * given.
	 */
	private String keep(String path) throws Exception {
		File file = new File(WEB_INF + path);
		saved.put(file, Files.readAllBytes(file.toPath()));
		return path;
	}

	private static String read(String path) throws Exception {
		// Decodes the file as UTF-8; the checks look only for ASCII text in it.
		return new String(Files.readAllBytes(new File(WEB_INF + path).toPath()), StandardCharsets.UTF_8);
	}

	private String action(String query, String body) throws Exception {
		String path = "/BaseAction.action?type=fileConfigAction&action=" + query;
		// A null body makes a GET. Otherwise the body goes through FormFixture.json and is POSTed
		// as application/json.
		return body == null ? b.get(path) : b.send("POST", path, FormFixture.json(body), "application/json");
	}

	@Test
	public void propertiesFileRowsAreAddedAndDeleted() throws Exception {
		keep("classes/umcConfig.properties");
		String info = action("getFileInfo&actionName=umcConfig", null);
		assertTrue(info, info.contains("appRoleHaveAuthDept"));
		// items carries the key and the value as two separate one-entry objects. The row
		// t5Probe=on is then looked for both in the file itself and in getFileInfo.
		assertEquals("true", action("saveForm&actionName=umcConfig",
				"{\"isNew\":true,\"oldKeyValue\":\"\",\"items\":[{\"key\":\"t5Probe\"},{\"value\":\"on\"}]}"));
		assertTrue(read("classes/umcConfig.properties").contains("t5Probe=on"));
		assertTrue(action("getFileInfo&actionName=umcConfig", null).contains("t5Probe"));
		assertEquals("true", action("delete&actionName=umcConfig&keys=t5Probe", null));
		assertFalse(read("classes/umcConfig.properties").contains("t5Probe"));
	}

	@Test
	public void platformPoolIsShownTestedAndSaved() throws Exception {
		keep("proxool.xml");
		String shipped = action("getProxool", null);
		JSONObject pool = JSONObject.fromObject(shipped);
		// The pool as shipped points at :3307/ucap. checkedProxool answers true for those settings
		// and false for the address at port 1 further down.
		assertTrue(pool.toString(), pool.getJSONObject("items").getString("driverUrl").contains(":3307/ucap"));
		assertEquals("true", action("checkedProxool", pool.toString()));
		pool.getJSONObject("items").put("maximumConnectionCount", "49");
		assertEquals("true", action("setProxool", pool.toString()));
		assertTrue(read("proxool.xml").contains("49"));
		// Copied through toString, so changing driverUrl on the copy leaves pool unchanged.
		JSONObject bad = JSONObject.fromObject(pool.toString());
		bad.getJSONObject("items").put("driverUrl", "jdbc:mysql://127.0.0.1:1/none");
		assertEquals("false", action("checkedProxool", bad.toString()));
		// set back through the program too: it writes proxool.xml from the pools it holds
		assertEquals("true", action("setProxool", shipped));
	}

	@Test
	public void logFileLocation() throws Exception {
		keep("classes/log4j.properties");
		assertEquals("true", action("setLog", "{\"items\":{\"keyValue\":[{\"log4jFilePath\":\"/tmp/t5-ucap.log\"}]}}"));
		assertTrue(read("classes/log4j.properties").contains("log4j.appender.R.File=/tmp/t5-ucap.log"));
		assertTrue(action("getLog", null).contains("/tmp/t5-ucap.log"));
		// a Windows path keeps its backslashes in the file and in the answer
		assertEquals("true", action("setLog", "{\"items\":{\"keyValue\":[{\"log4jFilePath\":\"C:\\\\ucap\\\\t5.log\"}]}}"));
		// In this Java source "\\\\" is two backslashes, so the file must hold each backslash
		// doubled. That is the escaped form a properties file reads back as a single backslash.
		assertTrue(read("classes/log4j.properties").contains("log4j.appender.R.File=C:\\\\ucap\\\\t5.log"));
		String got = action("getLog", null);
		assertTrue(got, got.contains("C:\\\\ucap\\\\t5.log"));
	}

	@Test
	public void flowDefinitionPath() throws Exception {
		keep("ucap_para_interface_configure.xml");
		assertEquals("true", action("setFlow", "{\"items\":{\"isLocal\":\"0\",\"filePath\":\"/tmp/t5flow\"}}"));
		assertTrue(read("ucap_para_interface_configure.xml").contains("/tmp/t5flow"));
		assertTrue(action("getFlow", null).contains("/tmp/t5flow"));
	}

	@Test
	public void cacheImplementation() throws Exception {
		// As shipped the platform runs OscacheImpl, and getCache reports it; memcache is chosen and then put back.
		String shipped = action("getCache", null);
		assertTrue(shipped, shipped.contains("cacheType:\"oscache\""));
		JSONObject memcache = JSONObject.fromObject(shipped);
		memcache.getJSONObject("items").put("cacheType", "memcache");
		try {
			assertEquals("true", action("setCache", memcache.toString()));
			assertTrue(read("classes/caches.properties").contains("cache.MemcacheImpl"));
			assertTrue(action("getCache", null).contains("cacheType:\"memcache\""));
		} finally {
			// Sits in finally so that a failed check still sets the shipped cache type back.
			// caches.properties is never kept, so this call is what restores it, as the check
			// after the block confirms.
			assertEquals("true", action("setCache", shipped));
		}
		assertTrue(read("classes/caches.properties").contains("cache.OscacheImpl"));
	}

	@Test
	public void loginFormRowIsReadUpdatedAndDeleted() throws Exception {
		FormFixture f = new FormFixture();
		try {
			// The fixture's doc1 is expected to carry the title 甲 before setLogin changes it to 丁.
			String got = action("getLogin&formUnid=" + f.form + "&docUnid=" + f.doc1, null);
			assertTrue(got, got.contains("title:\"甲\""));
			assertEquals("true", action("setLogin", "{\"formUnid\":\"" + f.form + "\",\"docUnid\":\"" + f.doc1
					+ "\",\"items\":{\"unid\":\"" + f.doc1 + "\",\"title\":\"丁\",\"amount\":\"7\"}}"));
			assertEquals("丁", queryOne("SELECT title FROM " + f.table + " WHERE unid=?", f.doc1));
			assertEquals("7", queryOne("SELECT amount FROM " + f.table + " WHERE unid=?", f.doc1));
			assertEquals("true", action("deleteForm&formUnid=" + f.form + "&docUnid=" + f.doc1, null));
			// Deleting doc1 is expected to leave exactly one row in the fixture table.
			assertEquals("1", queryOne("SELECT COUNT(*) FROM " + f.table));
		} finally {
			f.drop();
		}
	}
}
