package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * VersionRenewToolAction (verb versionRenewToolAction): pack changed files of the application into
 * an update package, then apply that package. The file packed is a probe the test puts into target/ucap and
 * removes again.
 */
public class VersionRenewTest extends WebAppTestBase {

	private static String verb(String query) {
		return "/BaseAction.action?type=versionRenewToolAction&act=" + query;
	}

	/** Packs one file of the application, and SQL run before the upgrade, as a version into packDir; answers the package's path. */
	private static String pack(Browser b, String packDir, String version, String packTime, String lastPackTime, String file,
			String user, String updateBefSql) throws Exception {
		JSONObject pack = new JSONObject();
		pack.put("rootDir", "");
		pack.put("packDir", packDir);
		pack.put("packTime", packTime);
		pack.put("packVerb", version);
		pack.put("lastPackTime", lastPackTime);
		pack.put("packFiles", file);
		pack.put("isDefaultCfg", "0");
		pack.put("packUser", user);
		pack.put("updateBefSql", updateBefSql);
		return b.send("POST", verb("doPack"), FormFixture.json(pack.toString()), "application/json");
	}

	@Test
	public void changedFileIsPackedAndThePackageApplied() throws Exception {
		Browser b = admin();
		String tag = unid().substring(0, 10).toLowerCase();
		File probeDir = new File("target/ucap/t5probe");
		File probe = new File(probeDir, tag + ".txt");
		File probe2 = new File(probeDir, tag + "-2.txt");
		File probe3 = new File(probeDir, tag + "-3.txt");
		File work = Files.createTempDirectory("t5ver").toFile();
		probeDir.mkdirs();
		Files.write(probe.toPath(), tag.getBytes(StandardCharsets.UTF_8));
		String day = String.format("2001-%02d-%02d", 1 + (int) (Math.random() * 12), 1 + (int) (Math.random() * 28));
		String log = unid();
		try {
			String lastPack = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000));
			JSONArray changed = JSONArray.fromObject(b.send("POST", verb("getPackResList"), FormFixture.json("{\"rootDir\":\"\","
					+ "\"lastPackTime\":\"" + lastPack + "\",\"fileSplit\":\",\",\"unpackRes\":\"WEB-INF\",\"packOtherRes\":\"\"}"),
					"application/json"));
			assertTrue(changed.toString(), changed.contains("t5probe/" + tag + ".txt"));

			// Pack it, with a configuration-log entry of the packed time range, whose SQL marks the entry itself
			exec("INSERT INTO ucap_config_log(clog_unid,clog_config_result,clog_config_time,clog_config_app,clog_config_table,"
					+ "clog_mark) VALUES(?,?,?,?,?,'0')", log, "UPDATE ucap_config_log SET clog_mark='9' WHERE clog_unid='" + log + "'",
					day + " 00:30:00", FormFixture.APP, "ucap_config_log");
			String packTime = String.format(day + " 01:%02d:%02d", (int) (Math.random() * 60), (int) (Math.random() * 60));
			String packDir = work.getAbsolutePath() + "/pack";
			String zip = pack(b, packDir, "1", packTime, day + " 00:00:00", "t5probe/" + tag + ".txt", tag, "");
			String timeVersion = packTime.replace(":", "-") + "_1";
			assertEquals(packDir + "/" + timeVersion + ".zip", zip);
			assertTrue(new File(zip).isFile());
			assertEquals("01", queryOne("SELECT pres_pack_state FROM ucap_pack_resource WHERE pres_pack_user=?", tag));

			// Unpack, check and apply it to the application, where the probe and the log entry are gone meanwhile
			probe.delete();
			exec("DELETE FROM ucap_config_log WHERE clog_unid=?", log);
			String upgradePath = work.getAbsolutePath() + "/up";
			JSONObject cfg = JSONObject.fromObject(b.get(verb("getCfgUpgrade&fileName=" + zip.replace(" ", "%20")
					+ "&upgradePath=" + upgradePath)));
			assertEquals("t5probe/" + tag + ".txt", cfg.getString("packFiles"));
			JSONObject renew = new JSONObject();
			renew.put("updateFiles", cfg.getString("packFiles"));
			renew.put("packTime", cfg.getString("packTime"));
			renew.put("packVerb", cfg.getString("packVerb"));
			renew.put("packUser", tag);
			String result = b.send("POST", verb("execRenew&realPath=" + (upgradePath + "/" + timeVersion).replace(" ", "%20")),
					FormFixture.json(renew.toString()), "application/json");
			assertEquals("", result);
			assertEquals(tag, new String(Files.readAllBytes(probe.toPath()), StandardCharsets.UTF_8));
			assertEquals("01", queryOne("SELECT ures_update_state FROM ucap_upgrade_resource WHERE ures_pack_user=?", tag));
			assertEquals("9", queryOne("SELECT clog_mark FROM ucap_config_log WHERE clog_unid=?", log));

			// A batch: versions 2 and 3, each with a file and SQL of its own, are merged and applied together, the older first
			Files.write(probe2.toPath(), "2".getBytes(StandardCharsets.UTF_8));
			Files.write(probe3.toPath(), "3".getBytes(StandardCharsets.UTF_8));
			String batchPath = work.getAbsolutePath() + "/batch";
			new File(batchPath).mkdirs();
			for (int v = 2; v <= 3; v++) {
				String zipV = pack(b, packDir, "" + v, day + " 0" + v + ":00:00", day + " 0" + (v - 1) + ":00:00",
						"t5probe/" + tag + "-" + v + ".txt", tag, "UPDATE ucap_config_log SET clog_mark='" + v + "' WHERE clog_unid='" + log + "'");
				b.get(verb("getBatchVersion&lastVerb=1&upgradePath=" + batchPath + "&fileName=" + zipV.replace(" ", "%20")));
			}
			probe2.delete();
			probe3.delete();
			b.get(verb("getMergeCfgUpgrade&currentVerb=3&lastVerb=1&upgradePath=" + batchPath));
			assertEquals("", b.get(verb("execBatchRenew&upgradePath=" + batchPath)));
			assertEquals("2", new String(Files.readAllBytes(probe2.toPath()), StandardCharsets.UTF_8));
			assertEquals("3", new String(Files.readAllBytes(probe3.toPath()), StandardCharsets.UTF_8));
			assertEquals("3", queryOne("SELECT clog_mark FROM ucap_config_log WHERE clog_unid=?", log));
			// the newest upgrade is the one with the highest pack version
			assertEquals("3", JSONObject.fromObject(b.get(verb("getLastUpgradeValue"))).getString("packVerb"));
		} finally {
			probe.delete();
			probe2.delete();
			probe3.delete();
			probeDir.delete();
			exec("DELETE FROM ucap_config_log WHERE clog_unid=?", log);
			exec("DELETE FROM ucap_upgrade_resource WHERE ures_pack_user=?", tag);
			exec("DELETE FROM ucap_pack_resource WHERE pres_pack_user=?", tag);
		}
	}
}
