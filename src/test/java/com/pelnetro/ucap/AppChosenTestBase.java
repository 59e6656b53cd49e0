package com.pelnetro.ucap;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Logs in as the front end does: login, then choose the seed application (afterChoose), so that the UCAP
 * session has an application, style and scheme. JSON bodies go as the front end's Ajax sends them.
 */
public abstract class AppChosenTestBase extends WebAppTestBase {

	public static final String APP = "475C4D7E257F5EAF7CCDF46AE0FE35BD";

	/** Logs in and chooses the seed application with the first style and scheme offered. */
	protected static Browser login(String user, String password) throws Exception {
		Browser b = new Browser();
		JSONObject login = JSONObject.fromObject(b.post("/login.action", "userName", user, "password", password));
		JSONArray apps = login.getJSONArray("appList");
		JSONObject app = apps.getJSONObject(0);
		for (int i = 0; i < apps.size(); i++) {
			if (APP.equals(apps.getJSONObject(i).getString("unid"))) {
				app = apps.getJSONObject(i);
			}
		}
		String style = login.getJSONArray("styleList").getJSONObject(0).getString("unid");
		String scheme = login.getJSONArray("scheme").getJSONObject(0).getString("unid");
		json(b, "/login.action?type=afterChoose&isDefault=0&styleUnid=" + style + "&schemeUnid=" + scheme, app.toString());
		return b;
	}

	protected static Browser adminInApp() throws Exception {
		return login(ADMIN, ADMIN_PASSWORD);
	}

	/** POSTs a JSON text body to a path (with its query string). */
	protected static String json(Browser b, String path, String body) throws Exception {
		return b.send("POST", path, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
	}

	/** A new upper-case 32-hex unid. */
	protected static String unid() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/** Runs one statement with parameters; returns the update count. */
	protected static int exec(String sql, Object... args) throws Exception {
		Connection c = db();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			return ps.executeUpdate();
		} finally {
			c.close();
		}
	}
}
