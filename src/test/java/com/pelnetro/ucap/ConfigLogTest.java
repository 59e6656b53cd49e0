package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.sf.json.JSONObject;

import org.junit.Test;

/** Configuration log (ConfigLogAction): export to WEB-INF/configLog.json, import, and re-execute recorded SQL. */
public class ConfigLogTest extends AppSessionTestBase {

	private static void log(String unid, String sql, String time, String scope) throws Exception {
		exec("INSERT INTO ucap_config_log(clog_unid,clog_config_user,clog_config_result,clog_config_time,clog_config_app,"
				+ "clog_config_table,clog_mark,clog_scope_value) VALUES(?,?,?,?,?,?,?,?)", unid, "系统管理员", sql, time, PLATFORM_APP,
				"ucap_columns", "0", scope);
	}

	@Test
	public void exportExecuteAndImportRecordedSql() throws Exception {
		String column = unid();
		String entry = unid();
		exec("INSERT INTO ucap_columns(columns_unid,columns_funid,columns_name) VALUES(?,?,?)", column, "PELNETRO", "T2栏目");
		log(entry, "UPDATE ucap_columns SET columns_name='T2执行后' WHERE columns_unid='" + column + "'", "2026-01-01 10:00:00", null);
		File file = webFile("WEB-INF/configLog.json");
		try {
			Browser b = adminInPlatform();
			JSONObject r = JSONObject.fromObject(postJson(b, "type=configLogAction&action=EXPORT", "{unids:'" + entry + "'}"));
			assertEquals(true, r.getBoolean("result"));
			assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(entry));

			r = JSONObject.fromObject(postJson(b, "type=configLogAction&action=EXCUTE", "{unids:'" + entry + "'}"));
			assertEquals(true, r.getBoolean("result"));
			assertEquals("T2执行后", queryOne("SELECT columns_name FROM ucap_columns WHERE columns_unid=?", column));

			// imported from the exported file on another system: here, after the entry is gone
			exec("DELETE FROM ucap_config_log WHERE clog_unid=?", entry);
			r = JSONObject.fromObject(postJson(b, "type=configLogAction&action=IMPORT", "{excuted:'0'}"));
			assertEquals(true, r.getBoolean("result"));
			assertEquals("UPDATE ucap_columns SET columns_name='T2执行后' WHERE columns_unid='" + column + "'",
					queryOne("SELECT clog_config_result FROM ucap_config_log WHERE clog_unid=?", entry));
		} finally {
			file.delete();
			exec("DELETE FROM ucap_config_log WHERE clog_unid=?", entry);
			exec("DELETE FROM ucap_columns WHERE columns_unid=?", column);
		}
	}

	@Test
	public void executeByScopeAndTimeRangeThenDelete() throws Exception {
		String column = unid();
		String entry = unid();
		String scope = "T2" + unid().substring(0, 8);
		exec("INSERT INTO ucap_columns(columns_unid,columns_funid,columns_name) VALUES(?,?,?)", column, "PELNETRO", "T2栏目");
		log(entry, "UPDATE ucap_columns SET columns_name='T2范围' WHERE columns_unid='" + column + "'", "2026-01-02 10:00:00", scope);
		try {
			JSONObject r = JSONObject.fromObject(postJson(adminInPlatform(), "type=configLogAction&action=EXCUTE", "{exerange:'"
					+ scope + "',beginTime:'2026-01-02 00:00:00',endTime:'2026-01-02 23:59:59',deleted:'1'}"));
			assertEquals(r.getString("msg"), true, r.getBoolean("result"));
			assertEquals("T2范围", queryOne("SELECT columns_name FROM ucap_columns WHERE columns_unid=?", column));
			assertEquals("0", queryOne("SELECT COUNT(*) FROM ucap_config_log WHERE clog_unid=?", entry));
		} finally {
			exec("DELETE FROM ucap_config_log WHERE clog_unid=?", entry);
			exec("DELETE FROM ucap_columns WHERE columns_unid=?", column);
		}
	}
}
