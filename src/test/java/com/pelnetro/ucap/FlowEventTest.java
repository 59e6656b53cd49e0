/*
 * Saves a three-node flow through the designer servlet; its middle node carries two buttons, each
 * with one event naming an interaction. A document is then saved into that node, and the workflow
 * servlet is asked to run each button's event. define makes the interactions, the form and the
 * data table before the flow, because the flow XML names the form and both interaction unids. drop
 * removes the documents, the flow and the table afterwards, and the static ids are set once at
 * class load and shared by both hooks and the test.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workflow engine runs a flow button's events through the class named by ucapflow_interface_action_class
 * (flow.interfaceImp.InterfaceAction), which runs the interaction whose unid the event carries. The flow is saved
 * through the designer servlet; its node "approve" has the buttons "check" and "deny", each with a before-event.
 */
public class FlowEventTest extends WebAppTestBase {

	static final String APP = AttachmentTest.PLATFORM_APP;
	static final Charset GBK = Charset.forName("GBK");
	static String flow = unid(), form = unid(), pk = unid(), title = unid(), table = "t7_flow_" + unid().substring(0, 8).toLowerCase();
	/**
	 * Node ids are the first 30 characters of the flow unid followed by N0, N1 or N2.
	 */
	static String begin = flow.substring(0, 30) + "N0", approve = flow.substring(0, 30) + "N1", end = flow.substring(0, 30) + "N2";
	static Browser admin;

	/**
	 * Every attribute except id, name and nodeType is written empty or "0". inner holds the
	 * transitions, coordinate, participants and actions.
	 */
	static String node(String id, String name, String type, String inner) {
		return "<node id=\"" + id + "\" name=\"" + name + "\" formid=\"\" auditType=\"0\" multipleParallel=\"\" transferAction=\"\""
				+ " nodeType=\"" + type + "\" convergePattern=\"\" branchPattern=\"\" transactorType=\"\" convergeNodeId=\"\""
				+ " toSms=\"0\" toIms=\"0\" participantType=\"\">" + inner + "</node>";
	}

	/**
	 * The action id and name are both the button name. The event's id is the interaction unid,
	 * which names what the event runs.
	 */
	static String button(String name, String interaction) {
		return "<action id=\"" + name + "\" name=\"" + name + "\"><events><event id=\"" + interaction + "\" name=\"" + name
				+ "\" execute=\"0\"/></events></action>";
	}

	@BeforeClass
	public static void define() throws Exception {
		admin = admin();
		// IsAppAdmin answers true for type 1 (the administrator manages the platform application), false for type 3
		String check = InteractionTest.interaction("com.pelnetro.ucap.appimpl.IsAppAdmin", "type", "1");
		String deny = InteractionTest.interaction("com.pelnetro.ucap.appimpl.IsAppAdmin", "type", "3");
		InteractionTest.exec("INSERT INTO ucap_form (form_unid, form_name_cn, form_name_en, form_primary, form_belong_to_app) VALUES (?,?,?,?,?)",
				form, "t7流程表单", table, pk, APP);
		InteractionTest.items(form, pk, "unid", title, "title");
		// Created by plain SQL with just the two columns that the form's items describe, unid and
		// title.
		InteractionTest.exec("CREATE TABLE " + table + " (unid VARCHAR(32) NOT NULL PRIMARY KEY, title VARCHAR(100))");
		String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?><flow id=\"" + flow + "\" name=\"t7 flow\" sort=\"\" belongDept=\"\""
				+ " isSubFlow=\"0\" useScope=\"\" watchScope=\"\" itemTitleName=\"title\" formid=\"" + form + "\" belongToApp=\"" + APP
				+ "\" belongToModule=\"\" toSms=\"0\" toIms=\"0\" participantType=\"\" smsFmt=\"\" imsFmt=\"\" punid=\"\" createTime=\"\""
				+ " flowNo=\"\"><nodes>"
				+ node(begin, "begin", "0", "<transitions><transition id=\"" + approve + "\" transitionType=\"0\" remark=\"\"/></transitions>"
						+ "<coordinate x=\"50\" y=\"100\"/>")
				+ node(approve, "approve", "1", "<transitions><transition id=\"" + end + "\" transitionType=\"0\" remark=\"\"/></transitions>"
						+ "<coordinate x=\"200\" y=\"100\"/><participants><participant participantType=\"0\" name=\"admin\""
						+ " defaultParticipant=\"\">1000D01F</participant></participants><actions>" + button("check", check)
						+ button("deny", deny) + "</actions>")
				+ node(end, "end", "2", "<coordinate x=\"350\" y=\"100\"/>") + "</nodes></flow>";
		// The XML is sent as GBK bytes with a matching content type, which the designer servlet
		// expects.
		String saved = admin.send("POST", "/PicServlet?id=saveFlow&unid=" + flow, xml.getBytes(GBK), "text/xml; charset=GBK");
		assertTrue(saved, saved.contains("<response result=\"true\">"));
	}

	@AfterClass
	public static void drop() throws Exception {
		// GROUP_CONCAT joins the unids of all rows in the table with commas. Every document the
		// test saved is therefore deleted through the program before the flow and the table go.
		deleteDocuments(admin, form, queryOne("SELECT GROUP_CONCAT(unid) FROM " + table));
		admin.get("/PicServlet?id=deleteFlow&unid=" + flow);
		InteractionTest.exec("DROP TABLE IF EXISTS " + table);
	}

	@Test
	public void buttonEventRunsTheConfiguredInteraction() throws Exception {
		String doc = unid();
		String body = "[{\"formUnid\":\"" + form + "\",\"formType\":\"01\",\"unid\":\"" + doc + "\",\"isNew\":\"1\",\"item\":"
				+ "[{\"k\":\"title\",\"v\":\"t7event\"}]}]";
		// Saving with flowid and nodeid starts the document in the flow at approve. The trimmed
		// answer must be "1".
		assertEquals("1", admin.send("POST", "/BaseAction.action?type=getForm&act=simpleSave&flowid=" + flow + "&nodeid=" + approve,
				body.getBytes("UTF-8"), "text/plain; charset=UTF-8").trim());
		String instance = queryOne("SELECT instance_unid FROM ucap_fw_flow_instance WHERE instance_doc_unid=?", doc);
		// executeFlag=0 carries the same value that the event definitions hold in execute.
		String query = "&executeFlag=0&docUnid=" + doc + "&instanceUnid=" + instance;
		// the servlet answers <result>true|false</result> with the interaction's result
		String checked = admin.get("/WorkFlowServlet?ucapid=executeEvent&buttonName=check" + query);
		String denied = admin.get("/WorkFlowServlet?ucapid=executeEvent&buttonName=deny" + query);
		assertTrue(checked, checked.contains("true"));
		// Checking for "false" alone would pass an answer containing both words, so the second
		// condition rules that out.
		assertTrue(denied, denied.contains("false") && !denied.contains("true"));
	}
}
