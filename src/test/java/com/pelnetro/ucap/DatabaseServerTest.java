/*
 * Calls the pool, unit-assignment and create-database actions against a local database server,
 * then checks the effects in proxool.xml, in the platform tables and on the server itself. pool()
 * builds the JSON body those actions share. It is left open so that callers can append fields and
 * the closing brace. Pools are removed through the manager delete action, which also checks that
 * proxool.xml no longer names them. The driver test points the drivers at a local socket that
 * counts connections, in place of a real server.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * Jobs that act on the database server: application pools (ChangeDBAction), assigning a system to a unit
 * (ChangeDBAction with unitId) and creating a database with its user (CreateTableSpace). Every database, user
 * and pool they make has a name of its own and is removed afterwards.
 */
public class DatabaseServerTest extends AppSessionTestBase {

	private static final String SERVER = "jdbc:mysql://127.0.0.1:3307/";

	/**
	 * Returns a JSON body without its closing brace, so a caller can add unit fields or just close
	 * it. Empty house, simultaneous and prototype leave those settings to the action's defaults,
	 * and maximum 10 and minimum 1 fix the pool size.
	 */
	private static String pool(String alias, String database, String user, String password) {
		return "{alias:'" + alias + "',url:'" + SERVER + database + "?useSSL=false',driverClass:'com.mysql.jdbc.Driver',"
				+ "user:'" + user + "',password:'" + password + "',house:'',simultaneous:'',prototype:'',maximum:'10',minimum:'1'";
	}

	private static String proxoolXml() throws Exception {
		return new String(Files.readAllBytes(webFile("WEB-INF/proxool.xml").toPath()), StandardCharsets.UTF_8);
	}

	/** Removes a pool as deleting its system does (ManagerAction act=delete). */
	private static void removePool(Browser b, String alias) throws Exception {
		assertEquals("1", b.get("/BaseAction.action?type=managerAction&act=delete&nodeType=01&funid=" + alias));
		assertFalse(proxoolXml().contains("<alias>" + alias + "</alias>"));
	}

	@Test
	public void registerPoolWritesProxoolXmlThatProxoolReadsBack() throws Exception {
		Browser b = admin();
		// Replacing the first two characters of a generated id with T2 keeps the alias at the id's
		// length.
		String alias = "T2" + unid().substring(2);
		JSONObject r = JSONObject.fromObject(postJson(b, "type=changeDBAction&action=change", pool(alias, "ucap", "ucap", "ucap") + "}"));
		assertTrue(r.getString("msg"), r.getBoolean("result"));
		try {
			String xml = proxoolXml();
			// Rewriting proxool.xml must keep elements the action does not manage, such as this
			// one.
			assertTrue(xml.contains("<something-else-entirely>"));
			assertTrue(xml.contains("<alias>" + alias + "</alias>"));
			JSONObject p = JSONObject.fromObject(b.get("/BaseAction.action?type=changeDBAction&action=getProxool&alias=" + alias));
			assertEquals("10", p.getString("maximumConnectionCount"));
			// The empty house field gave the pool a house-keeping sleep time of 90000.
			assertEquals("90000", p.getString("houseKeepingSleepTime"));
			// the restarted pools still serve the platform
			assertEquals("false", b.get("/BaseAction.action?type=auditingPassAction&unid=" + unid()));

			// Only the first alias is removed in the finally block. The one sent with a wrong
			// password is expected to be rejected.
			r = JSONObject.fromObject(postJson(b, "type=changeDBAction&action=change", pool("X" + alias, "ucap", "ucap", "wrong") + "}"));
			assertEquals(false, r.getBoolean("result"));
		} finally {
			removePool(b, alias);
		}
	}

	/**
	 * The Oracle, SQL Server and jTDS drivers that pool registration, creating a database and the installer load by
	 * name are in the war: each asks the server named (a socket of this test that closes every connection).
	 */
	@Test
	public void otherDatabasesDriversAskTheirServer() throws Exception {
		// Port 0 lets the system choose a free loopback port. The backlog is 10.
		final ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		final AtomicInteger asked = new AtomicInteger();
		// The accept loop counts each connection and closes it at once, so every driver fails to
		// log in but the counter proves that it reached this socket. Closing the server socket
		// ends the loop through the caught IOException.
		new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = server.accept();
						asked.incrementAndGet();
						s.close();
					}
				} catch (IOException e) {
					// the server socket was closed
				}
			}
		}.start();
		String port = String.valueOf(server.getLocalPort());
		try {
			Browser b = admin();
			JSONObject r = JSONObject.fromObject(postJson(b, "type=changeDBAction&action=change", "{alias:'T7" + unid().substring(2)
					+ "',url:'jdbc:oracle:thin:@127.0.0.1:" + port + ":orcl',driverClass:'oracle.jdbc.driver.OracleDriver',"
					+ "user:'u',password:'p',house:'',simultaneous:'',prototype:'',maximum:'',minimum:''}"));
			assertEquals(false, r.getBoolean("result"));
			// getAndSet(0) reads and resets the counter, so the next driver's attempt is counted
			// on its own. The assertion message names the driver being checked.
			assertTrue("oracle.jdbc.driver.OracleDriver", asked.getAndSet(0) > 0);

			r = JSONObject.fromObject(postJson(b, "type=createTableSpace", "{serverAddress:'jdbc:sqlserver://127.0.0.1:" + port
					+ ";loginTimeout=5',createUserName:'sa',createPassWord:'p',tablespaceName:'t7',savePath:'/tmp/',dataSize:'10',"
					+ "dataMaxSize:'20',dataFileGrowth:'1',logSize:'1',logMaxSize:'2',logFileGrowth:'1',userName:'t7',"
					+ "userPassWord:'p',dataBaseType:'Sql05'}"));
			assertEquals("false", r.getString("result"));
			assertTrue("com.microsoft.sqlserver.jdbc.SQLServerDriver", asked.getAndSet(0) > 0);

			// A fresh Browser without an admin login is used. The trimmed reply must be the
			// servlet's fixed failure text.
			assertEquals("连接数据库失败", new Browser().post("/SetupConfigServlet", "action", "checkDBConn", "type", "2", "ipAddr",
					"127.0.0.1", "port", port, "dbName", "master", "userName", "u", "pwd", "p", "alias", "x").trim());
			assertTrue("net.sourceforge.jtds.jdbc.Driver", asked.get() > 0);
		} finally {
			server.close();
		}
	}

	@Test
	public void assignSystemToUnitCopiesAppFormsAndTables() throws Exception {
		String src = unid();
		String form = unid();
		String key = unid();
		// Twelve lower-cased characters of a generated id name this run's database, form table,
		// unit and unit admin.
		String hex = unid().substring(0, 12).toLowerCase(Locale.ROOT);
		String database = "test_t2_" + hex;
		exec("INSERT INTO ucap_app(app_unid,app_punid,app_name,app_display_name) VALUES(?,?,?,?)", src, src, "t2src", "源系统");
		// The manager row shares the app's id. The copy is later looked up in ucap_manager by the
		// new app's id in the same way.
		exec("INSERT INTO ucap_manager(manager_unid,manager_funid,manager_name,manager_sort,manager_type,manager_source_type,"
				+ "manager_belong_app) VALUES(?,?,?,?,?,?,?)", src, "", "源系统", 1, "00", "02", src);
		exec("INSERT INTO ucap_form(form_unid,form_name_cn,form_name_en,form_primary,form_belong_to_app) VALUES(?,?,?,?,?)",
				form, "请假", "t2leave_" + hex, key, src);
		exec("INSERT INTO ucap_form_item(fitem_unid,fitem_form_unid,fitem_name_cn,fitem_name_en,fitem_type,fitem_length) "
				+ "VALUES(?,?,?,?,?,?),(?,?,?,?,?,?)", key, form, "主键", "unid", "01", 32, unid(), form, "事由", "reason", "01", 200);
		// The target database exists before the request, and the action is expected to create the
		// form's table inside it.
		exec("CREATE DATABASE " + database);
		String newApp = null;
		try {
			// The unid parameter names the source system, and the pool alias is the source id.
			// unitId, unitAdminId and deptName turn the pool registration into an assignment to
			// that unit.
			JSONObject r = JSONObject.fromObject(postJson(admin(), "type=changeDBAction&action=change&unid=" + src,
					pool(src, database, "ucap", "ucap") + ",unitId:'UNIT" + hex + "',unitAdminId:'ADM" + hex + "',deptName:'某单位'}"));
			assertTrue(r.getString("msg"), r.getBoolean("result"));
			newApp = queryOne("SELECT app_unid FROM ucap_app WHERE app_relsource_unid=?", src);
			// The copied app and manager names are the unit name, a hyphen, and then the source's
			// app name or manager name.
			assertEquals("某单位-t2src", queryOne("SELECT app_name FROM ucap_app WHERE app_unid=?", newApp));
			assertEquals("UNIT" + hex, queryOne("SELECT app_use_scopes FROM ucap_app WHERE app_unid=?", newApp));
			assertEquals("某单位-源系统", queryOne("SELECT manager_name FROM ucap_manager WHERE manager_unid=?", newApp));
			String newForm = queryOne("SELECT form_unid FROM ucap_form WHERE form_belong_to_app=?", newApp);
			assertEquals(form, queryOne("SELECT form_relsource_unid FROM ucap_form WHERE form_unid=?", newForm));
			assertEquals("2", queryOne("SELECT COUNT(*) FROM ucap_form_item WHERE fitem_form_unid=?", newForm));
			assertEquals("1", queryOne("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema=? AND table_name=?",
					database, "t2leave_" + hex));
		} finally {
			// The pool of the copy is registered under the new app's id, so it can be removed only
			// once that id is known.
			if (newApp != null) {
				removePool(admin(), newApp);
			}
			// The source and the copy are cleaned the same way, and newApp is skipped when no copy
			// was found. Items go first, through a join on their form, because the form rows are
			// deleted next.
			for (String app : new String[] { src, newApp }) {
				if (app == null) {
					continue;
				}
				exec("DELETE i FROM ucap_form_item i JOIN ucap_form f ON i.fitem_form_unid=f.form_unid WHERE f.form_belong_to_app=?", app);
				exec("DELETE FROM ucap_form WHERE form_belong_to_app=?", app);
				exec("DELETE FROM ucap_manager WHERE manager_belong_app=?", app);
				exec("DELETE FROM ucap_role WHERE role_belong_to_app=?", app);
				exec("DELETE FROM ucap_app WHERE app_unid=?", app);
				deleteTree(webFile("html/" + app));
			}
			exec("DROP DATABASE " + database);
		}
	}

	@Test
	public void createTableSpaceMakesDatabaseAndUserOnMySql() throws Exception {
		String hex = unid().substring(0, 12).toLowerCase(Locale.ROOT);
		String database = "test_t2_" + hex;
		String user = "t2u_" + hex;
		// allowMultiQueries lets one statement string carry several SQL statements. The size and
		// path fields are left blank for this database type.
		String body = "{serverAddress:'" + SERVER + "?useSSL=false&allowMultiQueries=true',createUserName:'root',createPassWord:'',"
				+ "tablespaceName:'" + database + "',savePath:'',dataSize:'',dataMaxSize:'',dataFileGrowth:'',logSize:'',"
				+ "logMaxSize:'',logFileGrowth:'',userName:'" + user + "',userPassWord:'pw" + hex + "',dataBaseType:'MySql'}";
		// A separate root connection checks the server directly and does the cleanup, apart from
		// the action under test.
		Connection root = DriverManager.getConnection(SERVER + "?useSSL=false", "root", "");
		try {
			Browser b = admin();
			JSONObject r = JSONObject.fromObject(postJson(b, "type=createTableSpace", body));
			assertEquals(r.getString("msg"), "true", r.getString("result"));
			ResultSet rs = root.createStatement().executeQuery("SELECT COUNT(*) FROM information_schema.schemata WHERE schema_name='"
					+ database + "'");
			rs.next();
			assertEquals(1, rs.getInt(1));
			rs = root.createStatement().executeQuery("SELECT COUNT(*) FROM mysql.user WHERE user='" + user + "'");
			rs.next();
			assertEquals(1, rs.getInt(1));
			// the new user reaches its database over TCP, as a pool of the platform does
			r = JSONObject.fromObject(postJson(b, "type=changeDBAction&action=change", pool("T2" + hex, database, user, "pw" + hex) + "}"));
			assertTrue(r.getString("msg"), r.getBoolean("result"));
			removePool(b, "T2" + hex);
			// the database is there now, so a second request fails
			r = JSONObject.fromObject(postJson(b, "type=createTableSpace", body));
			assertEquals("false", r.getString("result"));
		} finally {
			root.createStatement().execute("DROP DATABASE IF EXISTS " + database);
			root.createStatement().execute("DROP USER IF EXISTS '" + user + "'@'localhost'");
			root.close();
		}
	}

	/**
	 * Deletes depth-first, children before their parent, because File.delete fails on a non-empty
	 * directory. listFiles returns null for a plain file or a missing path, which ends the
	 * recursion.
	 */
	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
