/*
 * Posts to /SetupConfigServlet from new Browser objects, without logging in, to check directories,
 * database connections, written configuration files, database import and the administrator's
 * login. setup appends the DB connection fields to each request. Tests that change files or the
 * administrator row save them first and restore them in finally.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

/** The installer servlet and its server information page: they need no login. */
public class SetupConfigTest extends WebAppTestBase {

	/**
	 * Flattened name/value pairs, so index 11 is the pwd value. Type 3 with these fields yields
	 * the jdbc:mysql driver URL checked in proxool.xml.
	 */
	private static final String[] DB = { "type", "3", "ipAddr", "127.0.0.1", "port", "3307", "dbName", "ucap",
			"userName", "ucap", "pwd", "ucap", "alias", "proxool" };

	private static final File WEB_INF = new File("target/ucap/WEB-INF");

	/**
	 * Copies params first, then DB, into one array, for example action,checkDBConn followed by the
	 * fourteen DB entries, and posts them from a new Browser.
	 */
	private static String setup(String... params) throws Exception {
		String[] all = new String[params.length + DB.length];
		System.arraycopy(params, 0, all, 0, params.length);
		System.arraycopy(DB, 0, all, params.length, DB.length);
		return new Browser().post("/SetupConfigServlet", all).trim();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void checksDirectoryAndDatabaseConnection() throws Exception {
		// A random directory with a nested a, so checkDirPath must create the parent too; the
		// child is deleted before the parent because File.delete removes only empty directories.
		File dir = new File(System.getProperty("java.io.tmpdir"), "t6setup" + UUID.randomUUID() + "/a");
		assertEquals("1", new Browser().post("/SetupConfigServlet", "action", "checkDirPath", "dirPath", dir.getPath()).trim());
		assertTrue(dir.isDirectory());
		dir.delete();
		dir.getParentFile().delete();

		assertEquals("1", setup("action", "checkDBConn"));
		// The clone leaves DB unchanged for the other tests while bad[11] replaces the password
		// with one the database rejects.
		String[] bad = DB.clone();
		bad[11] = "wrong";
		String[] all = { "action", "checkDBConn" };
		String[] params = new String[all.length + bad.length];
		System.arraycopy(all, 0, params, 0, all.length);
		System.arraycopy(bad, 0, params, all.length, bad.length);
		assertEquals("连接数据库失败", new Browser().post("/SetupConfigServlet", params).trim());
	}

	@Test
	public void writesConfigurationFiles() throws Exception {
		String[] names = { "proxool.xml", "ucap_para_interface_configure.xml", "classes/oscache.properties",
				"classes/caches.properties", "classes/log4j.properties", "classes/setup.properties" };
		// Each file's bytes are kept before the actions overwrite it and are written back in
		// finally, so later tests see the original configuration.
		Map<String, byte[]> saved = new HashMap<String, byte[]>();
		for (String n : names) {
			saved.put(n, Files.readAllBytes(new File(WEB_INF, n).toPath()));
		}
		try {
			assertEquals("连接池文件配置成功!", setup("action", "saveProxool"));
			String proxool = read(new File(WEB_INF, "proxool.xml"));
			assertTrue(proxool, proxool.contains("<driver-url>jdbc:mysql://127.0.0.1:3307/ucap</driver-url>"));
			assertTrue(proxool, proxool.contains("<alias>proxool</alias>"));

			assertEquals("缓存配置成功!", setup("action", "saveCacheConfig", "cacheType", "OSCache",
					"OSCacheIsSaveMemoryCache", "true", "OSCachesaveDiskAddr", "/tmp/t6cache",
					"cacheImpl", "com.pelnetro.ucap.util.BaseCache"));
			assertTrue(read(new File(WEB_INF, "classes/oscache.properties")).contains("cache.path=/tmp/t6cache"));
			assertTrue(read(new File(WEB_INF, "classes/caches.properties"))
					.contains("implClass=com.pelnetro.ucap.util.BaseCache"));

			assertEquals("日志文件配置成功!", setup("action", "saveLogConfig", "logSaveAddress", "/tmp/t6log/ucap.log"));
			assertTrue(read(new File(WEB_INF, "classes/log4j.properties"))
					.contains("log4j.appender.R.File=/tmp/t6log/ucap.log"));

			assertEquals("流程文件配置成功!", setup("action", "saveFlowConfig", "flowFileSaveType", "local",
					"flowFileSaveAddress", "/tmp/t6flow"));
			assertTrue(read(new File(WEB_INF, "ucap_para_interface_configure.xml"))
					.contains("<interface id=\"file\">/tmp/t6flow</interface>"));

			assertEquals("安装成功!", setup("action", "saveSetup"));
			assertTrue(read(new File(WEB_INF, "classes/setup.properties")).contains("setup=true"));
		} finally {
			for (String n : names) {
				Files.write(new File(WEB_INF, n).toPath(), saved.get(n));
			}
		}
	}

	/** MySQL has no dump import: an existing platform database is reported, Oracle's imp is not installed here. */
	@Test
	public void importsDatabaseOnlyWhenMissing() throws Exception {
		assertEquals("数据库已经存在，不需要在此导入!", setup("action", "dbimp", "impDBFlag", "true"));
		String[] oracle = { "action", "dbimp", "impDBFlag", "true", "type", "1", "ipAddr", "127.0.0.1", "port", "1521",
				"dbName", "orcl", "userName", "ucap", "pwd", "ucap" };
		assertEquals("导入数据库时，出错!", new Browser().post("/SetupConfigServlet", oracle).trim());
	}

	@Test
	public void setsAdministratorLoginAndPassword() throws Exception {
		// The current login name and stored password are read first; the stored value is a hash
		// that cannot be posted back as a password, so finally writes it directly.
		String oldName = queryOne("select user_login_name from ucap_user where user_unid='1000D01F'");
		String oldPwd = queryOne("select user_password from ucap_user where user_unid='1000D01F'");
		String newPwd = UUID.randomUUID().toString().substring(0, 8);
		try {
			assertEquals("1", setup("action", "updateUserPwd", "newUserName", ADMIN, "newPwd", newPwd));
			// MD5 of the UTF-8 password as 32 upper-case hex digits; %032X keeps leading zeros, so
			// a digest starting with byte 0x0A gives 0A rather than A, and the query upper-cases
			// the stored value to match.
			String md5 = String.format("%032X", new BigInteger(1,
					MessageDigest.getInstance("MD5").digest(newPwd.getBytes(StandardCharsets.UTF_8))));
			assertEquals(md5, queryOne("select upper(user_password) from ucap_user where user_unid='1000D01F'"));
		} finally {
			// The servlet call with the old name comes first, then the direct update restores both
			// columns exactly; the inner finally closes the connection.
			assertEquals("1", setup("action", "updateUserPwd", "newUserName", oldName, "newPwd", ADMIN_PASSWORD));
			java.sql.Connection c = db();
			try {
				java.sql.PreparedStatement ps = c.prepareStatement(
						"update ucap_user set user_login_name=?, user_password=? where user_unid='1000D01F'");
				ps.setString(1, oldName);
				ps.setString(2, oldPwd);
				ps.executeUpdate();
			} finally {
				c.close();
			}
		}
	}

	/** The server information page gives this machine's system, JVM and CPUs, and that the platform is installed. */
	@Test
	public void showsServerInformation() throws Exception {
		// The page's fields are compared with this test JVM's os.name, java.vm.name and processor
		// count, and the page must end with true.
		String page = new Browser().get("/Setup/serverInfo.jsp").trim();
		assertTrue(page, page.contains("\"systemName\":\"" + System.getProperty("os.name") + "\""));
		assertTrue(page, page.contains("\"JVMName\":\"" + System.getProperty("java.vm.name") + "\""));
		assertTrue(page, page.contains("\"serverCPUCount\":\"" + Runtime.getRuntime().availableProcessors() + "\""));
		assertTrue(page, page.endsWith("true"));
	}
}
