package com.pelnetro.ucap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Sends requests to the exploded web application (target/ucap), which the build starts in Jetty before the
 * tests, against the MariaDB that src/main/db/db.sh started, as the browser front end would.
 */
public abstract class WebAppTestBase {

	public static final String ADMIN = "admin";
	public static final String ADMIN_PASSWORD = "admin";

	protected static String base() {
		return "http://127.0.0.1:" + System.getProperty("ucap.port", "18080");
	}

	/** One browser: keeps the session cookie between its requests. */
	public static class Browser {
		private String cookie;
		public int status;
		/** How the answers are read: UTF-8 unless a test of a GBK servlet sets GBK. */
		public Charset charset = StandardCharsets.UTF_8;

		public String get(String path) throws Exception {
			return send("GET", path, null, null);
		}

		public String post(String path, String... params) throws Exception {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			return send("POST", path, body.toString().getBytes(StandardCharsets.UTF_8),
					"application/x-www-form-urlencoded; charset=UTF-8");
		}

		public String send(String method, String path, byte[] body, String contentType) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
			c.setRequestMethod(method);
			c.setInstanceFollowRedirects(false);
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", contentType);
				OutputStream out = c.getOutputStream();
				out.write(body);
				out.close();
			}
			status = c.getResponseCode();
			String set = c.getHeaderField("Set-Cookie");
			if (set != null) {
				cookie = set.split(";")[0];
			}
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				in.close();
			}
			return new String(buf.toByteArray(), charset);
		}
	}

	/** A browser logged in as the administrator of the seed, in the platform application. */
	protected static Browser admin() throws Exception {
		Browser b = new Browser();
		b.post("/login.action", "userName", ADMIN, "password", ADMIN_PASSWORD, "appUnid", "475C4D7E257F5EAF7CCDF46AE0FE35BD");
		return b;
	}

	/** Deletes documents of a form as a flow view does (FormAction act=delete): with their flow instances, todos, opinions and logs. */
	protected static void deleteDocuments(Browser b, String form, String docUnids) throws Exception {
		org.junit.Assert.assertEquals("1", b.send("POST", "/BaseAction.action?type=getForm&act=delete", ("{\"formUnid\":\"" + form
				+ "\",\"formType\":\"01\",\"docUnid\":\"" + docUnids + "\",\"isFlowItem\":\"true\"}").getBytes(StandardCharsets.UTF_8),
				"text/plain; charset=UTF-8"));
	}

	protected static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/ucap?useUnicode=true&characterEncoding=UTF-8&useSSL=false",
				"ucap", "ucap");
	}

	/** A new unid: 32 upper-case hex characters. */
	protected static String unid() {
		return java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();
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

	/** First column of the first row of a query with parameters, or null. */
	protected static String queryOne(String sql, Object... args) throws Exception {
		Connection c = db();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			c.close();
		}
	}
}
