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
 * VersionRenewToolAction (verb versionRenewToolAction, the 006 class): pack changed files of the application into
 * an update package, then apply that package. The file packed is a probe the test puts into target/ucap and
 * removes again.
 */
public class VersionRenewTest extends WebAppTestBase {

	private static String verb(String query) {
		return "/BaseAction.action?type=versionRenewToolAction&act=" + query;
	}

	@Test
	public void changedFileIsPackedAndThePackageApplied() throws Exception {
		Browser b = admin();
		String tag = unid().substring(0, 10).toLowerCase();
		File probeDir = new File("target/ucap/t5probe");
		File probe = new File(probeDir, tag + ".txt");
		File work = Files.createTempDirectory("t5ver").toFile();
		probeDir.mkdirs();
		Files.write(probe.toPath(), tag.getBytes(StandardCharsets.UTF_8));
		try {
			String lastPack = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000));
			JSONArray changed = JSONArray.fromObject(b.send("POST", verb("getPackResList"), FormFixture.json("{\"rootDir\":\"\","
					+ "\"lastPackTime\":\"" + lastPack + "\",\"fileSplit\":\",\",\"unpackRes\":\"WEB-INF\",\"packOtherRes\":\"\"}"),
					"application/json"));
			assertTrue(changed.toString(), changed.contains("t5probe/" + tag + ".txt"));

			// J68: pack it
			String packTime = String.format("2001-01-01 01:%02d:%02d", (int) (Math.random() * 60), (int) (Math.random() * 60));
			String packDir = work.getAbsolutePath() + "/pack";
			JSONObject pack = new JSONObject();
			pack.put("rootDir", "");
			pack.put("packDir", packDir);
			pack.put("packTime", packTime);
			pack.put("packVerb", "1");
			pack.put("lastPackTime", lastPack);
			pack.put("packFiles", "t5probe/" + tag + ".txt");
			pack.put("isDefaultCfg", "0");
			pack.put("packUser", tag);
			String zip = b.send("POST", verb("doPack"), FormFixture.json(pack.toString()), "application/json");
			String timeVersion = packTime.replace(":", "-") + "_1";
			assertEquals(packDir + "/" + timeVersion + ".zip", zip);
			assertTrue(new File(zip).isFile());
			assertEquals("01", queryOne("SELECT pres_pack_state FROM ucap_pack_resource WHERE pres_pack_user=?", tag));

			// J69: unpack, check and apply it to the application, where the probe is gone meanwhile
			probe.delete();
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
			// the newest upgrade is the one with the highest pack version
			assertEquals("1", JSONObject.fromObject(b.get(verb("getLastUpgradeValue"))).getString("packVerb"));
		} finally {
			probe.delete();
			probeDir.delete();
		}
	}
}
