package com.pelnetro.ucap;

import java.nio.charset.StandardCharsets;


/**
 * Logs in as the front end does, choosing the seed application, so that the UCAP session has an application,
 * style and scheme. JSON bodies go as the front end's Ajax sends them.
 */
public abstract class AppChosenTestBase extends WebAppTestBase {

	public static final String APP = "475C4D7E257F5EAF7CCDF46AE0FE35BD";

	/** Logs in and chooses the seed application, as the login page's application list does. */
	protected static Browser login(String user, String password) throws Exception {
		Browser b = new Browser();
		b.post("/login.action", "userName", user, "password", password, "appUnid", APP);
		return b;
	}

	/** POSTs a JSON text body to a path (with its query string). */
	protected static String json(Browser b, String path, String body) throws Exception {
		return b.send("POST", path, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
	}
}
