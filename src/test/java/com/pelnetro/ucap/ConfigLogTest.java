/*
 * Seeds ucap_config_log rows through log() and drives the config log action. Export writes the
 * chosen entries to a JSON file, execute runs their recorded SQL, and import loads the file back
 * into the log table. One entry targets a platform table and one targets APP_TABLE, which is
 * created before all tests and dropped after them, so both kinds of table get run. The import step
 * depends on the export earlier in the same method having written the file.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Configuration log (ConfigLogAction): export to WEB-INF/configLog.json, import, and re-execute recorded SQL. */
public class ConfigLogTest extends AppSessionTestBase {

	/** An application table: its recorded statements run on the system's own connection. */
	static final String APP_TABLE = "t2app_" + unid().substring(0, 12).toLowerCase();

	@BeforeClass
	public static void appTable() throws Exception {
		exec("CREATE TABLE " + APP_TABLE + " (v VARCHAR(20))");
	}

	@AfterClass
	public static void dropAppTable() throws Exception {
		exec("DROP TABLE " + APP_TABLE);
	}

	/**
	 * Inserts one log entry for PLATFORM_APP with mark 0. The scope may be null, and the recorded
	 * SQL and the table name are stored as given.
	 */
	private static void log(String unid, String sql, String time, String scope, String table) throws Exception {
		exec("INSERT INTO ucap_config_log(clog_unid,clog_config_user,clog_config_result,clog_config_time,clog_config_app,"
				+ "clog_config_table,clog_mark,clog_scope_value) VALUES(?,?,?,?,?,?,?,?)", unid, "系统管理员", sql, time, PLATFORM_APP,
				table, "0", scope);
	}

	@Test
	public void exportExecuteAndImportRecordedSql() throws Exception {
		String column = unid();
		String entry = unid();
		exec("INSERT INTO ucap_columns(columns_unid,columns_funid,columns_name) VALUES(?,?,?)", column, "PELNETRO", "T2栏目");
		log(entry, "UPDATE ucap_columns SET columns_name='T2执行后' WHERE columns_unid='" + column + "'", "2026-01-01 10:00:00", null,
				"ucap_columns");
		String appEntry = unid();
		log(appEntry, "INSERT INTO " + APP_TABLE + " VALUES('T2按标识')", "2026-01-01 10:00:01", null, APP_TABLE);
		File file = webFile("WEB-INF/configLog.json");
		try {
			Browser b = adminInPlatform();
			JSONObject r = JSONObject.fromObject(postJson(b, "type=configLogAction&action=EXPORT", "{unids:'" + entry + "'}"));
			assertEquals(true, r.getBoolean("result"));
			assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(entry));

			// Both entries are executed by id in one request, one against a platform table and one
			// against the application table.
			r = JSONObject.fromObject(postJson(b, "type=configLogAction&action=EXCUTE", "{unids:'" + entry + "," + appEntry + "'}"));
			assertEquals(true, r.getBoolean("result"));
			assertEquals("T2执行后", queryOne("SELECT columns_name FROM ucap_columns WHERE columns_unid=?", column));
			assertEquals("1", queryOne("SELECT COUNT(*) FROM " + APP_TABLE + " WHERE v='T2按标识'"));

			// imported from the exported file on another system: here, after the entry is gone
			exec("DELETE FROM ucap_config_log WHERE clog_unid=?", entry);
			// With excuted set to '0', the entry deleted above must come back under the same id
			// with its exact recorded SQL, which it can get only from the exported file.
			r = JSONObject.fromObject(postJson(b, "type=configLogAction&action=IMPORT", "{excuted:'0'}"));
			assertEquals(true, r.getBoolean("result"));
			assertEquals("UPDATE ucap_columns SET columns_name='T2执行后' WHERE columns_unid='" + column + "'",
					queryOne("SELECT clog_config_result FROM ucap_config_log WHERE clog_unid=?", entry));
		} finally {
			file.delete();
			exec("DELETE FROM ucap_config_log WHERE clog_unid IN (?,?)", entry, appEntry);
			exec("DELETE FROM ucap_columns WHERE columns_unid=?", column);
		}
	}

	@Test
	public void executeByScopeAndTimeRangeThenDelete() throws Exception {
		String column = unid();
		String entry = unid();
		String scope = "T2" + unid().substring(0, 8);
		exec("INSERT INTO ucap_columns(columns_unid,columns_funid,columns_name) VALUES(?,?,?)", column, "PELNETRO", "T2栏目");
		log(entry, "UPDATE ucap_columns SET columns_name='T2范围' WHERE columns_unid='" + column + "'", "2026-01-02 10:00:00", scope,
				"ucap_columns");
		String appEntry = unid();
		log(appEntry, "INSERT INTO " + APP_TABLE + " VALUES('T2范围')", "2026-01-02 10:00:01", scope, APP_TABLE);
		try {
			// Here the entries are chosen by scope and by a time window that covers both, not by
			// id. deleted '1' is expected to remove the executed entries from the log afterwards.
			JSONObject r = JSONObject.fromObject(postJson(adminInPlatform(), "type=configLogAction&action=EXCUTE", "{exerange:'"
					+ scope + "',beginTime:'2026-01-02 00:00:00',endTime:'2026-01-02 23:59:59',deleted:'1'}"));
			// The msg field serves as the assertion message when result is false.
			assertEquals(r.getString("msg"), true, r.getBoolean("result"));
			assertEquals("T2范围", queryOne("SELECT columns_name FROM ucap_columns WHERE columns_unid=?", column));
			assertEquals("1", queryOne("SELECT COUNT(*) FROM " + APP_TABLE + " WHERE v='T2范围'"));
			assertEquals("0", queryOne("SELECT COUNT(*) FROM ucap_config_log WHERE clog_unid IN (?,?)", entry, appEntry));
		} finally {
			exec("DELETE FROM ucap_config_log WHERE clog_unid IN (?,?)", entry, appEntry);
			exec("DELETE FROM ucap_columns WHERE columns_unid=?", column);
		}
	}
}
