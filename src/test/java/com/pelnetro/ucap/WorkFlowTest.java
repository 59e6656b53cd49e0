package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Runtime workflow servlet. */
public class WorkFlowTest extends FlowTestBase {

	@Test
	public void listsFlowsStartNodesAndFormPage() throws Exception {
		// Answers are compared as text by substring, so attribute order and quoting in these
		// expectations must match the servlet output exactly.
		assertTrue(wf("getFlowList").contains("id=\"" + flow + "\""));
		assertTrue(wf("getFlowListByIds&flowIds=" + flow).contains("name=\"t6 flow\""));
		assertEquals(form, queryOne("SELECT flow_formid FROM ucap_config_flow WHERE flow_unid=?", flow));
		String nodes = wf("getNodeList&flowid=" + flow);
		assertTrue(nodes, nodes.contains("<node id=\"" + approve + "\" formid=\"" + form + "\">approve</node>"));
		// Inside the XML answer, the & of the form page URL appears escaped as &amp;.
		assertTrue(wf("flowjsp&formid=" + form).contains("sys/jsp/document.jsp?type=01&amp;formId=" + form));
	}

	/** The heart: start a document, send it to the next node, then end the flow. */
	@Test
	public void documentRunsFromStartToEnd() throws Exception {
		// d[0] is passed as the document unid and d[1] as the flow instance unid throughout.
		String[] d = startDocument("t6流转");
		assertTrue(wf("oldFlowJsp&unid=" + d[0] + "&instanceUnid=" + d[1]).contains("flowid=\"" + flow + "\""));
		// Before the first send, the send info must offer the review node.
		String next = wf("getSendFlowInfo&sendType=1&docUnid=" + d[0] + "&instanceUnid=" + d[1]);
		assertTrue(next, next.contains("<node id=\"" + review + "\""));
		String who = wf("getParticipants&flowUnid=" + flow + "&curNodeUnid=" + review + "&docUnid=" + d[0] + "&instanceUnid="
				+ d[1]);
		assertTrue(who, who.contains("<value>1000D01F</value>"));
		assertTrue(wf("validateSend&operationType=1&docUnid=" + d[0] + "&instanceUnid=" + d[1]).contains("<flag>true</flag>"));

		assertTrue(sendTo(d, review).contains("<flag>true</flag>"));
		assertEquals(review, queryOne("SELECT instance_current_node_unid FROM ucap_fw_flow_instance WHERE instance_unid=?", d[1]));
		assertEquals("1000D01F", queryOne("SELECT todo_transactor_id FROM ucap_fw_todo WHERE todo_flow_instance_id=? AND "
				+ "todo_node_id=?", d[1], review));
		assertTrue(wf("getFlowJspByTodoUnid&todoUnid=" + d[0]).contains("<instance id=\"" + d[1] + "\""));
		assertTrue(wf("getReturnFlowInfo&docUnid=" + d[0] + "&instanceUnid=" + d[1]).contains("<node id=\"" + approve + "\""));

		next = wf("getSendFlowInfo&sendType=1&docUnid=" + d[0] + "&instanceUnid=" + d[1]);
		// From review, the next step offered is end with nodeType 2, so the send below names
		// endFlowNodeUnid instead of a next node.
		assertTrue(next, next.contains("<node id=\"" + end + "\" nodeType=\"2\""));
		assertTrue(send(d, "<?xml version=\"1.0\" encoding=\"GBK\"?><doc><ucapFlow nextFlowUnid=\"" + flow
				+ "\" nextFlowType=\"1\" endFlowNodeUnid=\"" + end + "\"></ucapFlow></doc>").contains("<flag>true</flag>"));
		assertEquals("99", queryOne("SELECT instance_state FROM ucap_fw_flow_instance WHERE instance_unid=?", d[1]));
		assertEquals(end, queryOne("SELECT instance_current_node_unid FROM ucap_fw_flow_instance WHERE instance_unid=?", d[1]));
		assertEquals("0", queryOne("SELECT count(*) FROM ucap_fw_todo WHERE todo_flow_instance_id=?", d[1]));
		assertEquals("2", queryOne("SELECT count(*) FROM ucap_fw_log WHERE log_flow_instance_id=?", d[1]));
	}

	/** completeType=1 recalls a sent document to the node it came from. */
	@Test
	public void sentDocumentIsRecalled() throws Exception {
		String[] d = startDocument("t6撤办");
		assertTrue(sendTo(d, review).contains("<flag>true</flag>"));
		String reply = wf("completeFlow&completeType=1&docTitle=t6doc&docUnid=" + d[0] + "&instanceUnid=" + d[1]);
		assertTrue(reply, reply.contains("<flag>1</flag>"));
		assertEquals(approve, queryOne("SELECT instance_current_node_unid FROM ucap_fw_flow_instance WHERE instance_unid=?",
				d[1]));
		assertEquals(approve, queryOne("SELECT todo_node_id FROM ucap_fw_todo WHERE todo_flow_instance_id=?", d[1]));
	}

	/** A recall is refused, and says so, while the flow is suspended or once the next transactor saved an opinion. */
	@Test
	public void recallIsRefusedWhenSuspendedOrAnsweredByTheNextNode() throws Exception {
		String[] suspended = startDocument("t6挂起"), answered = startDocument("t6已批");
		assertTrue(sendTo(suspended, review).contains("<flag>true</flag>"));
		assertTrue(sendTo(answered, review).contains("<flag>true</flag>"));
		// completeType=10 suspends the first document, and the second gets an opinion saved at
		// review, so both recalls below must fail and leave the node at review.
		assertTrue(wf("completeFlow&completeType=10&docTitle=t6doc&docUnid=" + suspended[0] + "&instanceUnid=" + suspended[1])
				.contains("<flag>true</flag>"));
		assertTrue(admin.send("POST", "/WorkFlowServlet?ucapid=OpinionSave", ("<?xml version=\"1.0\" encoding=\"GBK\"?><doc>"
				+ "<table docunid=\"" + answered[0] + "\" instanceUnid=\"" + answered[1] + "\"/><opinion name=\"op\" type=\"1\""
				+ " state=\"\" unid=\"\" agentTime=\"\">ok</opinion></doc>").getBytes(GBK), "text/xml; charset=GBK")
				.contains("<flag>true</flag>"));
		for (String[] d : new String[][] { suspended, answered }) {
			String reply = wf("completeFlow&completeType=1&docTitle=t6doc&docUnid=" + d[0] + "&instanceUnid=" + d[1]);
			assertTrue(reply, reply.contains("<flag>false</flag>"));
			assertEquals(review, queryOne("SELECT instance_current_node_unid FROM ucap_fw_flow_instance WHERE instance_unid=?",
					d[1]));
		}
	}

	@Test
	public void commonOpinionsAreAddedReadAndDeleted() throws Exception {
		// A random suffix keeps the opinion text unique, so the unid lookup below finds only this
		// test's row.
		String text = "t6 opinion " + unid().substring(0, 6);
		String added = admin.send("POST", "/WorkFlowServlet?ucapid=addOpinion&userId=1000D01F",
				("<?xml version=\"1.0\" encoding=\"GBK\"?><doc><opinion>" + text + "</opinion></doc>").getBytes(GBK),
				"text/xml; charset=GBK");
		assertTrue(added, added.contains("true"));
		String id = queryOne("SELECT opinion_unid FROM ucap_opinion WHERE opinion_user_unid='1000D01F' AND opinion_content=?",
				text);
		assertTrue(wf("readOpinion&userId=1000D01F").contains(id));
		assertTrue(wf("delOpinion&userId=1000D01F&opinionId=" + id).contains("true"));
		assertNull(queryOne("SELECT opinion_unid FROM ucap_opinion WHERE opinion_unid=?", id));

		String[] d = startDocument("t6批注");
		// A fresh document's opinion info must carry realApprUnid 1000D01F, the same user id used
		// for addOpinion above.
		String info = wf("opinionInfo&opinionType=1&docUnid=" + d[0] + "&instanceUnid=" + d[1]);
		assertTrue(info, info.contains("realApprUnid=\"1000D01F\""));
	}

	/** A flow button without events of its own runs nothing and answers true. */
	@Test
	public void buttonEventRunsForTheCurrentNode() throws Exception {
		String[] d = startDocument("t6event");
		String reply = wf("executeEvent&buttonName=send&executeFlag=0&docUnid=" + d[0] + "&instanceUnid=" + d[1]);
		assertTrue(reply, reply.contains("<flag>true</flag>"));
	}

	@Test
	public void departmentTreeForXTree() throws Exception {
		String sub = unid();
		// A child department is inserted under the unid the tree is asked for, and it is removed
		// in finally even if an assertion fails.
		exec("INSERT INTO ucap_dept(dept_unid,dept_name,dept_belongto,dept_sort,dept_is_enabled) VALUES(?,?,?,1,'1')", sub, "t6子部门",
				"4D000000000000000000000000000001");
		try {
			String tree = wf("ucapXtree&unid=4D000000000000000000000000000001");
			assertTrue(tree, tree.contains("id=\"1000D01F\""));
			// The child department appears as a link that loads its own subtree with the same
			// ucapXtree command.
			assertTrue(tree, tree.contains("/WorkFlowServlet?ucapid=ucapXtree&amp;unid=" + sub));
		} finally {
			exec("DELETE FROM ucap_dept WHERE dept_unid=?", sub);
		}
	}
}
