/*
 * Sets up, once per subclass, a form saved through the program and a four-node flow saved through
 * the designer servlet. Subclasses get helpers to start a document in the flow and send it on.
 * define fills the shared static ids in order: node ids come from the flow unid, the form rows
 * exist before the table is recreated, and the admin logs in to APP before the flow is saved. drop
 * deletes the documents, then the flow, then the form and item rows, in the reverse order of
 * define.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A flow saved through the designer servlet: begin → approve → review → end, bound to a form whose data table
 * exists. Documents start in the flow when they are saved with flowid/nodeid.
 */
public abstract class FlowTestBase extends WebAppTestBase {

	static final String APP = "475C4D7E257F5EAF7CCDF46AE0FE35BD";
	static final Charset GBK = Charset.forName("GBK");
	/**
	 * Static and set in define, so every test of a subclass reads the same flow and form. forms
	 * and items hold what FormFixture.saveRows returned; each is later handed to deleteDocuments
	 * as the form to delete from.
	 */
	static String flow, form, pk, title, table, begin, approve, review, end, forms, items;
	static Browser admin;

	static String node(String id, String name, String type, String inner) {
		return "<node id=\"" + id + "\" name=\"" + name + "\" formid=\"\" auditType=\"0\" multipleParallel=\"\" transferAction=\"\""
				+ " nodeType=\"" + type + "\" convergePattern=\"\" branchPattern=\"\" transactorType=\"\" convergeNodeId=\"\""
				+ " toSms=\"0\" toIms=\"0\" participantType=\"\">" + inner + "</node>";
	}

	/**
	 * A single transition of type 0 to the given node. Each node except end has exactly one, so
	 * the flow runs in a straight line.
	 */
	static String to(String id) {
		return "<transitions><transition id=\"" + id + "\" transitionType=\"0\" remark=\"\"/></transitions>";
	}

	/**
	 * approve and review both use this block: one participant and a single send action.
	 */
	static final String ADMIN_ONLY = "<participants><participant participantType=\"0\" name=\"admin\" defaultParticipant=\"\">"
			+ "1000D01F</participant></participants><actions><action id=\"send\" name=\"send\"/></actions>";

	/** The flow as the designer posts it. */
	static String flowXml(String id, String name) {
		// Reads the static form and the four node ids, so it must only be called after define has
		// set them.
		return "<?xml version=\"1.0\" encoding=\"GBK\"?><flow id=\"" + id + "\" name=\"" + name + "\" sort=\"\" belongDept=\"\""
				+ " isSubFlow=\"0\" useScope=\"\" watchScope=\"\" itemTitleName=\"title\" formid=\"" + form + "\" belongToApp=\""
				+ APP + "\" belongToModule=\"\" toSms=\"0\" toIms=\"0\" participantType=\"\" smsFmt=\"\" imsFmt=\"\" punid=\"\""
				+ " createTime=\"\" flowNo=\"\"><nodes>"
				+ node(begin, "begin", "0", to(approve) + "<coordinate x=\"50\" y=\"100\"/>")
				+ node(approve, "approve", "1", to(review) + "<coordinate x=\"200\" y=\"100\"/>" + ADMIN_ONLY)
				+ node(review, "review", "1", to(end) + "<coordinate x=\"350\" y=\"100\"/>" + ADMIN_ONLY)
				+ node(end, "end", "2", "<coordinate x=\"500\" y=\"100\"/>") + "</nodes></flow>";
	}

	/** The servlet answers in GBK; the tests look only at its ASCII parts. */
	static String wf(String query) throws Exception {
		return admin.get("/WorkFlowServlet?ucapid=" + query);
	}

	@BeforeClass
	public static void define() throws Exception {
		flow = unid();
		form = unid();
		pk = unid();
		title = unid();
		table = "t6_flow_" + unid().substring(0, 8).toLowerCase();
		begin = flow.substring(0, 30) + "N0";
		approve = flow.substring(0, 30) + "N1";
		// review takes N3 while end keeps N2, so the suffixes do not follow the order of the flow.
		review = flow.substring(0, 30) + "N3";
		end = flow.substring(0, 30) + "N2";
		// the form and its fields are saved through the program, as the designer saves them, so its caches know them
		forms = FormFixture.saveRows("ucap_form", new String[] { "form_unid", form, "form_name_cn", "t6流程表单", "form_name_en", table,
				"form_primary", pk, "form_belong_to_app", APP });
		items = FormFixture.saveRows("ucap_form_item", new String[] { "fitem_unid", pk, "fitem_form_unid", form, "fitem_name_cn", "主键",
				"fitem_name_en", "unid", "fitem_type", "01", "fitem_length", "32" }, new String[] { "fitem_unid", title,
				"fitem_form_unid", form, "fitem_name_cn", "标题", "fitem_name_en", "title", "fitem_type", "01", "fitem_length", "100" });
		// saving the form made its table with a placeholder column; the test gives it its columns
		exec("DROP TABLE " + table);
		exec("CREATE TABLE " + table + " (unid VARCHAR(32) NOT NULL PRIMARY KEY, title VARCHAR(100))");
		admin = new Browser();
		// Logs in with appUnid set to APP, the application that the form and the flow belong to.
		admin.post("/login.action", "userName", ADMIN, "password", ADMIN_PASSWORD, "appUnid", APP);
		String saved = admin.send("POST", "/PicServlet?id=saveFlow&unid=" + flow, flowXml(flow, "t6 flow").getBytes(GBK),
				"text/xml; charset=GBK");
		assertEquals(200, admin.status);
		assertTrue(saved, saved.contains("<response result=\"true\">"));
	}

	@AfterClass
	public static void drop() throws Exception {
		// Documents are deleted while their rows can still be read from the data table, before the
		// flow and the form are removed.
		deleteDocuments(admin, form, queryOne("SELECT GROUP_CONCAT(unid) FROM " + table));
		admin.get("/PicServlet?id=deleteFlow&unid=" + flow);
		deleteDocuments(admin, forms, form);
		// The item rows are deleted by their own unids, pk and title joined with a comma.
		deleteDocuments(admin, items, pk + "," + title);
	}

	/** Saves a new document of the form in the flow, as the document page does; returns {doc, instance}. */
	static String[] startDocument(String docTitle) throws Exception {
		String doc = unid();
		String body = "[{\"formUnid\":\"" + form + "\",\"formType\":\"01\",\"unid\":\"" + doc + "\",\"isNew\":\"1\",\"item\":"
				+ "[{\"k\":\"title\",\"v\":\"" + docTitle + "\"}]}]";
		// The document is saved straight into approve, not begin. The checks that follow read back
		// the stored title and the instance's current node to confirm this.
		assertEquals("1", admin.send("POST", "/BaseAction.action?type=getForm&act=simpleSave&flowid=" + flow + "&nodeid="
				+ approve, body.getBytes("UTF-8"), "text/plain; charset=UTF-8").trim());
		assertEquals(docTitle, queryOne("SELECT title FROM " + table + " WHERE unid=?", doc));
		String instance = queryOne("SELECT instance_unid FROM ucap_fw_flow_instance WHERE instance_doc_unid=?", doc);
		assertEquals(approve, queryOne("SELECT instance_current_node_unid FROM ucap_fw_flow_instance WHERE instance_unid=?",
				instance));
		// Index 0 is the document unid and index 1 the flow instance unid, the pair that send and
		// sendTo take.
		return new String[] { doc, instance };
	}

	static String send(String[] d, String body) throws Exception {
		// The body is encoded as GBK to match the declared content type.
		return admin.send("POST", "/WorkFlowServlet?ucapid=sendFlow&docTitle=t6doc&docUnid=" + d[0] + "&instanceUnid=" + d[1],
				body.getBytes(GBK), "text/xml; charset=GBK");
	}

	static String sendTo(String[] d, String node) throws Exception {
		// Asks to move the document to the given node within the same flow, with admin as the only
		// transactor. The notNodeTransactors and notNodeTransactorids elements are sent empty.
		return send(d, "<?xml version=\"1.0\" encoding=\"GBK\"?><doc><ucapFlow nextFlowUnid=\"" + flow
				+ "\" nextFlowType=\"1\" endFlowNodeUnid=\"\"><sendValue><nextNodeUnid>" + node + "</nextNodeUnid>"
				+ "<auditType>0</auditType><nodeTransactors>admin</nodeTransactors><nodeTransactorids>1000D01F"
				+ "</nodeTransactorids><notNodeTransactors/><notNodeTransactorids/></sendValue></ucapFlow></doc>");
	}
}
