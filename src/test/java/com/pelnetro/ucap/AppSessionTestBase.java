package com.pelnetro.ucap;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Requests of a user who has logged in and chosen the platform system, as the front end does after login, and
 * the small data helpers the job tests share.
 */
public abstract class AppSessionTestBase extends WebAppTestBase {

	public static final String PLATFORM_APP = "475C4D7E257F5EAF7CCDF46AE0FE35BD";

	/** The administrator, logged in and working in the platform system (LoginAction type=afterChoose). */
	protected static Browser adminInPlatform() throws Exception {
		Browser b = admin();
		b.send("POST", "/login.action?type=afterChoose",
				("{unid:'" + PLATFORM_APP + "',punid:'" + PLATFORM_APP + "',name:'平台',admins:'1000D01F'}")
						.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
		return b;
	}

	/** A BaseAction verb with a JSON request body. */
	protected static String postJson(Browser b, String query, String json) throws Exception {
		return b.send("POST", "/BaseAction.action?" + query, json.getBytes(StandardCharsets.UTF_8),
				"application/json; charset=UTF-8");
	}

	/** A file of the exploded web application the tests run against. */
	protected static File webFile(String path) {
		return new File("target/ucap", path);
	}
}
