package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Workflow designer back end, its organisation/form data and the flow picture. */
public class FlowDesignerTest extends FlowTestBase {

	static String copy = unid();
	static final File FLOW_DIR = new File("target/ucap/flow");
	/** The administrator in the designer, whose servlets answer in GBK. */
	static Browser designer;

	@BeforeClass
	public static void saveCopy() throws Exception {
		designer = admin();
		designer.charset = GBK;
		designer.send("POST", "/PicServlet?id=saveFlow&unid=" + copy, flowXml(copy, "t6副本").replace("name=\"approve\"",
				"name=\"t6审批\"").getBytes(GBK), "text/xml; charset=GBK");
	}

	@AfterClass
	public static void dropCopy() throws Exception {
		admin.get("/PicServlet?id=deleteFlow&unid=" + copy);
	}

	@Test
	public void flowsAreReadListedVersionedAndDeleted() throws Exception {
		assertEquals(copy, queryOne("SELECT flow_punid FROM ucap_config_flow WHERE flow_unid=?", copy));
		assertEquals("0001", queryOne("SELECT flow_flowno FROM ucap_config_flow WHERE flow_unid=?", copy));
		assertEquals("t6副本", queryOne("SELECT flow_name FROM ucap_config_flow WHERE flow_unid=?", copy));
		String read = designer.get("/PicServlet?id=readFlow&unid=" + copy + "&belongToApp=" + APP);
		assertTrue(read, read.contains("<flow id=\"" + copy + "\" name=\"t6副本\""));
		assertTrue(read, read.contains("<node id=\"" + approve + "\" name=\"t6审批\""));
		assertTrue(designer.get("/WorkFlowServlet?ucapid=getNodeList&flowid=" + copy).contains(">t6审批</node>"));
		String list = admin.get("/PicServlet?id=readFlowList&belongToApp=" + APP);
		assertTrue(list, list.contains("id=\"" + copy + "\""));
		assertTrue(admin.get("/PicServlet?id=readAppList").contains("id=\"" + APP + "\""));

		String version = unid();
		String xml = flowXml(version, "t6 copy").replace("punid=\"\"", "punid=\"" + copy + "\"");
		admin.send("POST", "/PicServlet?id=saveFlow&saveAsNewVersion=true&unid=" + version, xml.getBytes(GBK),
				"text/xml; charset=GBK");
		assertEquals("0002", queryOne("SELECT flow_flowno FROM ucap_config_flow WHERE flow_unid=?", version));
		assertTrue(admin.get("/PicServlet?id=readFlowList&belongToApp=" + APP + "&punid=" + copy)
				.contains("id=\"" + version + "\""));

		admin.get("/PicServlet?id=deleteFlow&unid=" + version);
		assertNull(queryOne("SELECT flow_unid FROM ucap_config_flow WHERE flow_unid=?", version));
	}

	@Test
	public void designerConfigFilesAreReadAndSaved() throws Exception {
		assertTrue(admin.get("/PicServlet").contains("<interface id=\"ucapflow_interface_class\">"));
		assertTrue(designer.get("/PicServlet?id=readFlowAction").contains("<action id=\"send\" name=\"发送\""));
		File roles = new File(FLOW_DIR, "ucap_flowRoleList.xml");
		byte[] saved = Files.readAllBytes(roles.toPath());
		try {
			String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?><doc><role id=\"t6role\" name=\"t6角色\" type=\"0\""
					+ " flowItemId=\"current_user_id\" outputType=\"0\" level=\"0\"/></doc>";
			assertTrue(designer.send("POST", "/PicServlet?id=saveFlowRole", xml.getBytes(GBK), "text/xml; charset=GBK")
					.contains("<response result=\"true\">"));
			assertTrue(new String(Files.readAllBytes(roles.toPath()), GBK).contains("id=\"t6role\" name=\"t6角色\""));
			assertTrue(designer.get("/PicServlet?id=readFlowRole").contains("id=\"t6role\" name=\"t6角色\""));
		} finally {
			Files.write(roles.toPath(), saved);
		}
	}

	@Test
	public void formFieldMappingIsSavedReadAndDeleted() throws Exception {
		String target = unid(), source = unid();
		File map = new File(FLOW_DIR, "formrelation/" + target + source + ".xml");
		String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?><doc targetFormId=\"" + target + "\" targetFormName=\"t6目标\""
				+ " sourceFormId=\"" + source + "\" sourceFormName=\"s\"><field targetFieldId=\"title\" sourceFieldId=\"title\"/></doc>";
		assertTrue(designer.send("POST", "/PicServlet?id=saveItemsRelation&targetFormId=" + target + "&sourceFormId=" + source,
				xml.getBytes(GBK), "text/xml; charset=GBK").contains("<response result=\"true\">"));
		assertTrue(map.exists());
		assertTrue(designer.get("/PicServlet?id=readFormsRelation").contains(target + "\" targetFormName=\"t6目标\""));
		assertTrue(admin.get("/PicServlet?id=readItemsRelation&targetFormId=" + target + "&sourceFormId=" + source)
				.contains("sourceFieldId=\"title\""));
		admin.get("/PicServlet?id=deleteItemsRelation&targetFormId=" + target + "&sourceFormId=" + source);
		assertFalse(map.exists());
		assertFalse(admin.get("/PicServlet?id=readFormsRelation").contains(target));
	}

	@Test
	public void organisationAndFormDataForTheDesigner() throws Exception {
		assertTrue(admin.get("/UcapCommonServlet?id=readCurrentUser").contains("1000D01F"));
		// an ordinary user's designer shows that user, who is no administrator
		String user = unid(), name = "t6user" + user.substring(0, 8).toLowerCase();
		LoginTest.insertUser(user, name, "pw");
		try {
			String me = AppChosenTestBase.login(name, "pw").get("/UcapCommonServlet?id=readCurrentUser");
			assertTrue(me, me.contains("<item id=\"userId\">" + user) && me.contains("<item id=\"isAdmin\">false"));
		} finally {
			exec("DELETE FROM ucap_user_style WHERE ustyle_user_unid=?", user);
			exec("DELETE FROM ucap_login_log WHERE log_user=?", user);
			exec("DELETE FROM ucap_user WHERE user_unid=?", user);
		}
		assertTrue(admin.get("/UcapCommonServlet?id=readRoleList").contains("015C4D7E257F5EAF7CCDF46AE0FE35BD"));
		assertTrue(admin.get("/UcapCommonServlet?id=readForm").contains("id=\"" + form + "\""));
		String fields = admin.get("/UcapCommonServlet?id=readField&unid=" + form);
		assertTrue(fields, fields.contains("id=\"" + title + "\""));
	}

	@Test
	public void flowPictureIsAPng() throws Exception {
		String[] d = startDocument("t6image");
		String png = admin.get("/CreateImageServlet?docUnid=" + d[0] + "&instanceUnid=" + d[1]);
		assertEquals(200, admin.status);
		// 0x89 is no UTF-8, so the PNG signature reads as U+FFFD "PNG" CR LF; the IHDR chunk gives 700 x 500.
		assertTrue(png.startsWith("\uFFFDPNG\r\n"));
		assertTrue(png.contains("IHDR\u0000\u0000\u0002\uFFFD\u0000\u0000\u0001\uFFFD"));
	}
}
