package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The flow time job. The start-up servlet schedules it every flowTimeMinutes (web.xml, 60), which a test
 * cannot wait for, so the test runs its work (TimeWrapper.run with the schedule's arguments) in a JVM of its own on
 * the exploded application and the shared database (TimeJobRunner). The flow, saved through the designer servlet
 * (stored in ucap_config_flow), has a flow time limit of two days whose action completes the flow (actionType 3) and
 * a warning after one day whose action is an event (actionType 1, an interaction); a document started in it whose
 * flow began days ago is past both.
 */
public class TimeJobTest extends WebAppTestBase {

	static final String APP = AttachmentTest.PLATFORM_APP;
	static final Charset GBK = Charset.forName("GBK");
	static final File WEB = new File("target/ucap");
	static String flow = unid(), form = unid(), pk = unid(), title = unid(), table = "t7_time_" + unid().substring(0, 8).toLowerCase();
	static String begin = flow.substring(0, 30) + "N0", approve = flow.substring(0, 30) + "N1", end = flow.substring(0, 30) + "N2";
	static String event;
	static Browser admin;

	static String node(String id, String name, String type, String inner) {
		return FlowEventTest.node(id, name, type, inner);
	}

	@BeforeClass
	public static void define() throws Exception {
		admin = admin();
		InteractionTest.exec("INSERT INTO ucap_form (form_unid, form_name_cn, form_name_en, form_primary, form_belong_to_app) VALUES (?,?,?,?,?)",
				form, "t7时限表单", table, pk, APP);
		InteractionTest.items(form, pk, "unid", title, "title");
		InteractionTest.exec("CREATE TABLE " + table + " (unid VARCHAR(32) NOT NULL PRIMARY KEY, title VARCHAR(100))");
		event = InteractionTest.interaction("com.pelnetro.ucap.appimpl.IsAppAdmin");
		String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?><flow id=\"" + flow + "\" name=\"t7 time\" sort=\"\" belongDept=\"\""
				+ " isSubFlow=\"0\" useScope=\"\" watchScope=\"\" itemTitleName=\"title\" formid=\"" + form + "\" belongToApp=\"" + APP
				+ "\" belongToModule=\"\" toSms=\"0\" toIms=\"0\" participantType=\"\" smsFmt=\"\" imsFmt=\"\" punid=\"\" createTime=\"\""
				+ " flowNo=\"\"><time><limit day=\"2\" hour=\"\" min=\"\" actionType=\"3\" actionContent=\"\"/><warning day=\"1\""
				+ " hour=\"\" min=\"\" actionType=\"1\" actionContent=\"" + event + "\"/></time><nodes>"
				+ node(begin, "begin", "0", "<transitions><transition id=\"" + approve + "\" transitionType=\"0\" remark=\"\"/></transitions>"
						+ "<coordinate x=\"50\" y=\"100\"/>")
				+ node(approve, "approve", "1", "<transitions><transition id=\"" + end + "\" transitionType=\"0\" remark=\"\"/></transitions>"
						+ "<coordinate x=\"200\" y=\"100\"/><participants><participant participantType=\"0\" name=\"admin\""
						+ " defaultParticipant=\"\">1000D01F</participant></participants><actions><action id=\"send\" name=\"send\"/></actions>")
				+ node(end, "end", "2", "<coordinate x=\"350\" y=\"100\"/>") + "</nodes></flow>";
		String saved = admin.send("POST", "/PicServlet?id=saveFlow&unid=" + flow, xml.getBytes(GBK), "text/xml; charset=GBK");
		assertTrue(saved, saved.contains("<response result=\"true\">"));
	}

	@AfterClass
	public static void drop() throws Exception {
		deleteDocuments(admin, form, queryOne("SELECT GROUP_CONCAT(unid) FROM " + table));
		admin.get("/PicServlet?id=deleteFlow&unid=" + flow);
		InteractionTest.exec("DROP TABLE IF EXISTS " + table);
		InteractionTest.exec("DELETE FROM ucap_interaction WHERE interaction_unid=?", event);
	}

	/** Starts a document in the flow and dates its flow start back by the given days; returns the instance. */
	static String started(int daysAgo) throws Exception {
		String doc = unid();
		String body = "[{\"formUnid\":\"" + form + "\",\"formType\":\"01\",\"unid\":\"" + doc + "\",\"isNew\":\"1\",\"item\":"
				+ "[{\"k\":\"title\",\"v\":\"t7time\"}]}]";
		assertEquals("1", admin.send("POST", "/BaseAction.action?type=getForm&act=simpleSave&flowid=" + flow + "&nodeid=" + approve,
				body.getBytes("UTF-8"), "text/plain; charset=UTF-8").trim());
		String instance = queryOne("SELECT instance_unid FROM ucap_fw_flow_instance WHERE instance_doc_unid=?", doc);
		assertEquals("2", queryOne("SELECT instance_flow_limit_day FROM ucap_fw_flow_instance WHERE instance_unid=?", instance));
		InteractionTest.exec("UPDATE ucap_fw_flow_instance SET instance_doc_create_time=DATE_FORMAT(NOW() - INTERVAL ? DAY, '%Y-%m-%d %H:%i:%s')"
				+ " WHERE instance_unid=?", daysAgo, instance);
		return instance;
	}

	static void runTimeJob() throws Exception {
		String servletApi = new File(javax.servlet.Servlet.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		String tests = new File(TimeJobRunner.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		String cp = tests + File.pathSeparator + new File(WEB, "WEB-INF/classes") + File.pathSeparator + new File(WEB, "WEB-INF/lib")
				+ File.separator + "*" + File.pathSeparator + servletApi;
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", cp, TimeJobRunner.class.getName(), WEB.getPath())
				.redirectErrorStream(true).redirectOutput(new File("target/t7-timejob.log")).start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}

	/** The warning event runs for each overdue flow, and the scan goes on to complete every flow past its limit. */
	@Test
	public void flowsPastTheirLimitAreCompletedAndOneWithinItIsLeft() throws Exception {
		String overdue = started(5), alsoOverdue = started(5);
		String fresh = started(0);
		runTimeJob();
		assertEquals("99", queryOne("SELECT instance_state FROM ucap_fw_flow_instance WHERE instance_unid=?", overdue));
		assertEquals("99", queryOne("SELECT instance_state FROM ucap_fw_flow_instance WHERE instance_unid=?", alsoOverdue));
		assertEquals("0", queryOne("SELECT instance_state FROM ucap_fw_flow_instance WHERE instance_unid=?", fresh));
	}
}
