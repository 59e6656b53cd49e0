/*
 * Calls the Axis services over plain HTTP with hand-built SOAP, then checks both the MESSAGETYPE
 * of each answer and the rows the call left in the ucap tables. call wraps a MSG string built by
 * table or parameters in an RPC envelope and unwraps the text of the <method>Return element;
 * messageType then reads the status from that MSG. Tests that need an outside application register
 * one with outsideApp and address it as ext plus its unid. Tests that insert rows delete them
 * after their assertions, so a failing assertion leaves those rows in place.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The Axis services as an outside system calls them: an RPC SOAP request whose one string argument is a
 * MSG envelope (HEAD, BODY/DATA with TABLES/TABLE/ROWS/ROW[@operation]/ITEM[@name]/VALUE or PARAMETERS/ITEM); the
 * answer is a MSG whose DATA/MESSAGETYPE is 0 on success and 1 on error.
 */
public class WebServiceTest extends WebAppTestBase {

	/** Calls a service method with one string argument and returns the string it returns (or the SOAP fault text). */
	static String call(String service, String method, String arg) throws Exception {
		// & is escaped first so that the & of the entities added next is not escaped again; the
		// MSG then travels as the text of arg0 rather than as nested XML.
		String escaped = arg.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		// RPC style: the operation element sits in namespace urn:<service> and carries the single
		// argument as arg0.
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<ns1:" + method + " xmlns:ns1=\"urn:" + service + "\"><arg0>" + escaped + "</arg0></ns1:" + method
				+ "></soapenv:Body></soapenv:Envelope>";
		HttpURLConnection c = (HttpURLConnection) new URL(base() + "/services/" + service).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// SOAP 1.1 over HTTP expects a SOAPAction header; an empty quoted value is sent.
		c.setRequestProperty("SOAPAction", "\"\"");
		OutputStream out = c.getOutputStream();
		out.write(envelope.getBytes(StandardCharsets.UTF_8));
		out.close();
		// A SOAP fault comes with an error status, so the body is read from the error stream in
		// that case; it still parses as XML.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		String answer = new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8);
		in.close();
		Document doc = parse(answer);
		// The result element is looked up as the method name plus Return; when it is absent, as in
		// a fault, the whole answer is returned so the assertions can show it.
		NodeList ret = doc.getElementsByTagName(method + "Return");
		return ret.getLength() > 0 ? ret.item(0).getTextContent() : answer;
	}

	static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/** DATA/MESSAGETYPE of an answer MSG. */
	static String messageType(String msg) throws Exception {
		// Takes the first MESSAGETYPE anywhere in the answer; if there is none, item(0) is null
		// and getTextContent throws a NullPointerException.
		return parse(msg).getElementsByTagName("MESSAGETYPE").item(0).getTextContent();
	}

	/**
	 * Builds a one-row TABLES message with COMMAND SAVE, with app in HEAD/APP and src in SRC.
	 * Items are name/value pairs, and the i + 1 bound drops an odd trailing name. Values go in
	 * unescaped, so they must not contain XML markup; for example, "unid", u gives one ITEM named
	 * unid.
	 */
	static String table(String app, String src, String operation, String... items) {
		StringBuilder row = new StringBuilder();
		for (int i = 0; i + 1 < items.length; i += 2) {
			row.append("<ITEM name=\"").append(items[i]).append("\"><VALUE>").append(items[i + 1]).append("</VALUE></ITEM>");
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MSG><HEAD><VER>1.0</VER><SRC>" + src + "</SRC><DES>ucap</DES><APP>"
				+ app + "</APP></HEAD><BODY><BIZHEAD><ACTION>CALL</ACTION><COMMAND>SAVE</COMMAND></BIZHEAD><DATA><TABLES>"
				+ "<TABLE name=\"t\"><ROWS><ROW operation=\"" + operation + "\">" + row + "</ROW></ROWS></TABLE></TABLES></DATA></BODY></MSG>";
	}

	/**
	 * Uses the same pairing as table, but puts the items under PARAMETERS and fixes APP to audit.
	 * The log calls therefore name their application only through src, passing ext plus the app
	 * unid.
	 */
	static String parameters(String src, String... items) {
		StringBuilder p = new StringBuilder();
		for (int i = 0; i + 1 < items.length; i += 2) {
			p.append("<ITEM name=\"").append(items[i]).append("\"><VALUE>").append(items[i + 1]).append("</VALUE></ITEM>");
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MSG><HEAD><VER>1.0</VER><SRC>" + src
				+ "</SRC><APP>audit</APP></HEAD><BODY><DATA><PARAMETERS>" + p + "</PARAMETERS></DATA></BODY></MSG>";
	}

	/** An application of the outside system; the services know it by its English name. */
	static String outsideApp() throws Exception {
		// The unid is also its own parent, and the English name is ext plus the unid, which is how
		// the tests name the app in APP, SRC or belongToApp.
		String app = unid();
		exec("INSERT INTO ucap_app (app_unid, app_punid, app_name, app_name_en) VALUES (?, ?, ?, ?)", app, app, "外部系统",
				"ext" + app);
		return app;
	}

	@Test
	public void usersAndDepartmentsAreSynchronised() throws Exception {
		String dept = unid();
		String user = unid();
		// An insert row creates the department under the given punid, which the next check finds
		// in dept_belongto.
		assertEquals("0", messageType(call("UserService", "syncOrganization", table("x", "ext", "insert", "unid", dept,
				"name", "外部部门", "punid", "4D000000000000000000000000000001"))));
		assertEquals("4D000000000000000000000000000001", queryOne("SELECT dept_belongto FROM ucap_dept WHERE dept_unid=? AND dept_name='外部部门'", dept));

		assertEquals("0", messageType(call("UserService", "syncUser", table("x", "ext", "insert", "unid", user,
				"loginName", "ext" + user, "name", "张三", "deptUnid", dept, "status", "1", "certificateNo", "110101"))));
		// status 1 (in use) is stored as user_forbid 0
		assertEquals(dept + "|0|110101|张三", queryOne("SELECT CONCAT(user_depts,'|',user_forbid,'|',user_id_card,'|',user_display_name) FROM ucap_user WHERE user_unid=?", user));

		// An update row carries only the changed fields; here the display name changes and status
		// 0 becomes user_forbid 1.
		assertEquals("0", messageType(call("UserService", "syncUser", table("x", "ext", "update", "unid", user, "name", "李四", "status", "0"))));
		assertEquals("李四|1", queryOne("SELECT CONCAT(user_display_name,'|',user_forbid) FROM ucap_user WHERE user_unid=?", user));

		// The user is removed through the service, but the department is deleted directly.
		assertEquals("0", messageType(call("UserService", "syncUser", table("x", "ext", "delete", "unid", user))));
		assertNull(queryOne("SELECT user_unid FROM ucap_user WHERE user_unid=?", user));
		exec("DELETE FROM ucap_dept WHERE dept_unid=?", dept);
	}

	@Test
	public void malformedMessageIsAnsweredWithAnError() throws Exception {
		// A MSG without DATA must still be answered with a MSG whose MESSAGETYPE is 1; a bare
		// fault would make messageType throw.
		assertEquals("1", messageType(call("UserService", "syncUser", "<MSG><HEAD/><BODY/></MSG>")));
	}

	@Test
	public void rolesAndPermissionsAreSynchronised() throws Exception {
		String app = outsideApp();
		String role = unid();
		// Type 20 is stored as secAd, and belongToApp, given as the English name, is stored as the
		// app's unid.
		assertEquals("0", messageType(call("AuthorityService", "syncRole", table("ext" + app, "ext", "insert", "unid", role,
				"name", "外部角色", "type", "20", "belongToApp", "ext" + app))));
		assertEquals("secAd|" + app, queryOne("SELECT CONCAT(role_type,'|',role_belong_to_app) FROM ucap_role WHERE role_unid=?", role));

		// One objectId of M1,M2 is expected to yield a row per object, each tagged with the app's
		// unid; GROUP_CONCAT with ORDER BY rebuilds the list so one comparison checks both rows.
		assertEquals("0", messageType(call("AuthorityService", "syncBusinessPermission", table("ext" + app, "ext", "insert",
				"subjectId", role, "objectId", "M1,M2"))));
		assertEquals("M1,M2|" + app, queryOne("SELECT CONCAT(GROUP_CONCAT(bp_objectid ORDER BY bp_objectid),'|',MAX(bp_belong_to_app)) FROM ucap_bussiness_permission WHERE bp_subjectid=?", role));

		// The condition is stored with each single quote replaced by ~!@, so status='1' reads back
		// as status=~!@1~!@.
		assertEquals("0", messageType(call("AuthorityService", "syncDataPermission", table("ext" + app, "ext", "insert",
				"formName", "doc_table", "role", role, "condition", "status='1'"))));
		assertEquals("status=~!@1~!@", queryOne("SELECT dp_data_condition FROM ucap_data_popedom WHERE dp_role_unid=? AND dp_data_table_name='doc_table'", role));

		String user = unid();
		// A bare user row is inserted directly so that syncUserRole has a user to update; the
		// check expects user_roles to become the given roleList.
		exec("INSERT INTO ucap_user (user_unid, user_login_name) VALUES (?, ?)", user, "ext" + user);
		assertEquals("0", messageType(call("AuthorityService", "syncUserRole", table("ext" + app, "ext", "update",
				"userUnid", user, "roleList", role))));
		assertEquals(role, queryOne("SELECT user_roles FROM ucap_user WHERE user_unid=?", user));
		exec("DELETE FROM ucap_user WHERE user_unid=?", user);
		exec("DELETE FROM ucap_role WHERE role_unid=?", role);
		exec("DELETE FROM ucap_bussiness_permission WHERE bp_subjectid=?", role);
		exec("DELETE FROM ucap_data_popedom WHERE dp_role_unid=?", role);
		exec("DELETE FROM ucap_app WHERE app_unid=?", app);
	}

	@Test
	public void logsAreDeletedByUnidOrCondition() throws Exception {
		String app = outsideApp();
		String login = unid();
		String oper = unid();
		// One login log and one operation log, both tagged with the outside app, are the targets
		// of the two delete calls below.
		exec("INSERT INTO ucap_login_log (log_unid, log_user, log_belong_to_app, log_user_type) VALUES (?, '1000D01F', ?, '1')", login, app);
		exec("INSERT INTO ucap_operate_log (log_unid, log_user, log_belong_to_app, log_user_type) VALUES (?, '1000D01F', ?, '2')", oper, app);

		// deleteType 1 deletes by the listed unids; the call below uses deleteType 2 with an SQL
		// condition instead.
		assertEquals("0", messageType(call("LogServices", "deleteAdminLoginLog", parameters("ext" + app, "deleteType", "1", "unids", login))));
		assertNull(queryOne("SELECT log_unid FROM ucap_login_log WHERE log_unid=?", login));

		assertEquals("0", messageType(call("LogServices", "deleteCommonUserOperLog", parameters("ext" + app, "deleteType", "2",
				"condition", "log_unid='" + oper + "'"))));
		assertNull(queryOne("SELECT log_unid FROM ucap_operate_log WHERE log_unid=?", oper));
		exec("DELETE FROM ucap_app WHERE app_unid=?", app);
	}

	@Test
	public void logsAreQueriedPageByPage() throws Exception {
		String app = outsideApp();
		String login = unid();
		String other = unid();
		String elsewhere = unid();
		// Three login logs with results x, y and z: x and y belong to the outside app, and z
		// belongs to an unrelated random unid.
		exec("INSERT INTO ucap_login_log (log_unid, log_user, log_belong_to_app, log_user_type, log_result) VALUES (?, '1000D01F', ?, '1', 'x'),"
				+ " (?, '1000D01F', ?, '1', 'y'), (?, '1000D01F', ?, '1', 'z')", login, app, other, app, elsewhere, unid());
		// the total counts the rows of the condition, as the page does, and an OR in it stays within the system
		String answer = call("LogServices", "getAdminLoginLog", parameters("ext" + app, "curPage", "1", "pageCount", "10",
				"condition", "log_result='z' OR log_result='x'"));
		// The condition matches x and z, but only x belongs to the app, so SUM is 1 and only login
		// appears; z would show up if the OR escaped the app filter.
		assertTrue(answer, answer.contains("<SUM>1</SUM>") && answer.contains(login) && !answer.contains(other)
				&& !answer.contains(elsewhere));
		exec("DELETE FROM ucap_login_log WHERE log_unid IN (?, ?, ?)", login, other, elsewhere);
		exec("DELETE FROM ucap_app WHERE app_unid=?", app);
	}

	@Test
	public void logQueryOfAnUnknownSystemIsRefused() throws Exception {
		// An APP that matches no English name is refused with MESSAGETYPE 1 and the message
		// checked below.
		String answer = call("LogServices", "getAdminLoginLog", parameters("nosuch" + unid(), "curPage", "1", "pageCount", "10"));
		assertEquals("1", messageType(answer));
		assertTrue(answer.contains("应用系统标识错误"));
	}
}
