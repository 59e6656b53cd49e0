/*
 * Drives the attachment servlets over HTTP against the exploded application in target/ucap.
 * Uploads go to BackGroundService as one multipart file, with the other parameters in the query
 * string. The tests then check the database rows, the stored files, and the list and download
 * answers from GetAttrInfo. Each test uses fresh unid() values as parent ids, so its rows stay
 * apart from those of other tests.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** Attachments: BackGroundService uploads and GetAttrInfo list and download. */
public class AttachmentTest extends WebAppTestBase {

	private static final File APP_ROOT = new File("target/ucap");

	static final String PLATFORM_APP = "475C4D7E257F5EAF7CCDF46AE0FE35BD";

	/** Posts one file as multipart/form-data, the other parameters in the query string as the upload page does. */
	static String upload(Browser b, String query, String fileName, String content) throws Exception {
		return multipart(b, "/BackGroundService?" + query, fileName, content.getBytes(StandardCharsets.UTF_8));
	}

	/** Posts one file as multipart/form-data to a path (with its query string). */
	static String multipart(Browser b, String path, String fileName, byte[] content) throws Exception {
		// A fresh unid makes each request's boundary distinct.
		String boundary = "----t7" + unid();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The part is always named file1 and typed application/octet-stream, whatever the file
		// name.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		// The closing delimiter starts with CRLF, which ends the file bytes, and carries the
		// trailing "--".
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return b.send("POST", path, body.toByteArray(), "multipart/form-data; boundary=" + boundary);
	}

	@Test
	public void documentAttachmentIsUploadedListedAndDownloaded() throws Exception {
		Browser b = admin();
		String punid = unid();
		upload(b, "docType=0&punid=" + punid + "&captions=minutes&types=1", "minutes.txt", "meeting minutes");
		assertEquals(200, b.status);
		// The row must carry the caption, the original file name and the creator; the file is then
		// expected under WEB-INF/lwupload, named by the attachment id plus the original extension.
		String attrUnid = queryOne("SELECT attr_unid FROM ucap_attr WHERE attr_punid=? AND attr_caption='minutes' AND attr_file_name='minutes.txt' AND attr_creator='1000D01F'", punid);
		assertNotNull(attrUnid);
		assertTrue(new File(APP_ROOT, "WEB-INF/lwupload/" + attrUnid + ".txt").isFile());

		JSONObject status = JSONObject.fromObject(b.get("/BackGroundService?uploadStatus=1"));
		assertEquals(1, status.getInt("successUploadFileCount"));

		// funid is a random id, so only the document's own attachment can appear in the list.
		JSONArray list = JSONArray.fromObject(b.get("/GetAttrInfo?act=list&type=-1&punid=" + punid + "&funid=" + unid()));
		assertEquals(1, list.size());
		assertEquals(attrUnid, list.getJSONObject(0).getString("unid"));
		assertEquals("minutes", list.getJSONObject(0).getString("caption"));

		assertEquals("meeting minutes", b.get("/GetAttrInfo?act=down&docType=0&unid=" + attrUnid));
		assertEquals(200, b.status);
	}

	@Test
	public void configuredAttachmentIsTheListFallback() throws Exception {
		Browser b = admin();
		String funid = unid();
		// docType=1 stores the upload as a configured attachment of the parent id, in
		// ucap_attr_config rather than ucap_attr.
		upload(b, "docType=1&punid=" + funid + "&captions=template&types=1", "template.txt", "blank template");
		String cfgUnid = queryOne("SELECT attr_cfg_unid FROM ucap_attr_config WHERE attr_cfg_punid=? AND attr_cfg_caption='template'", funid);
		assertNotNull(cfgUnid);

		// the document has no attachment of its own: the form's configured attachments are listed
		JSONArray list = JSONArray.fromObject(b.get("/GetAttrInfo?act=list&type=-1&punid=" + unid() + "&funid=" + funid));
		assertEquals(1, list.size());
		assertEquals(cfgUnid, list.getJSONObject(0).getString("cfgUnid"));
		JSONArray info = JSONArray.fromObject(b.get("/GetAttrInfo?act=info&docType=1&type=-1&punid=" + funid));
		assertEquals("template", info.getJSONObject(0).getString("cfgCaption"));

		assertEquals("blank template", b.get("/GetAttrInfo?act=down&docType=1&unid=" + cfgUnid));
		// An unknown configured id still answers 200.
		b.get("/GetAttrInfo?act=down&docType=1&unid=" + unid());
		assertEquals(200, b.status);
	}

	@Test
	public void uploadWithoutSessionLogsInFromUserAndPassword() throws Exception {
		Browser b = new Browser();
		String punid = unid();
		// There is no admin() login here: the query string carries the application, user and pwd,
		// and the creator must match the one the first test checks for the admin() browser.
		upload(b, "docType=0&punid=" + punid + "&captions=a&types=1&appUnid=" + PLATFORM_APP + "&user=admin&pwd=21232F297A57A5A743894A0E4A801FC3",
				"a.txt", "x");
		assertEquals("1000D01F", queryOne("SELECT attr_creator FROM ucap_attr WHERE attr_punid=?", punid));
	}

	@Test
	public void cancelMarksTheUploadStatus() throws Exception {
		Browser b = admin();
		String punid = unid();
		// With no captions or types the file is still stored under its original name.
		upload(b, "docType=0&punid=" + punid, "a.txt", "x"); // without captions and types
		assertEquals("a.txt", queryOne("SELECT attr_file_name FROM ucap_attr WHERE attr_punid=?", punid));
		JSONObject status = JSONObject.fromObject(b.get("/BackGroundService?cancelUpload=1"));
		assertTrue(status.getBoolean("cancel"));
	}

	@Test
	public void singleFileIsStoredUnderUploadPunidAndDeleted() throws Exception {
		Browser b = admin();
		String punid = unid();
		// With source "1,.png.jpg" a .png is accepted, stored as <punid>/<punid>.png under the
		// upload folder, and its URL comes back as text.
		String url = upload(b, "upload=1&punid=" + punid + "&source=1,.png.jpg", "photo.png", "PNGDATA");
		assertEquals("/upload/" + punid + "/" + punid + ".png", url);
		File stored = new File(APP_ROOT, "upload/" + punid + "/" + punid + ".png");
		assertEquals("PNGDATA", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
		assertEquals("PNGDATA", b.get(url));

		// A .txt under the same source is refused with flag false, and the stored image survives
		// the refusal.
		JSONObject refused = JSONObject.fromObject(upload(b, "upload=1&punid=" + punid + "&source=1,.png.jpg", "a.txt", "x"));
		assertFalse(refused.getBoolean("flag"));
		assertTrue(stored.isFile());

		assertEquals(url, b.get("/BackGroundService?getFileName=1&punid=" + punid).trim());
		// Deleting removes the whole per-parent directory, not just the file.
		assertEquals("true", b.get("/BackGroundService?delete=1&punid=" + punid).trim());
		assertFalse(stored.getParentFile().exists());
	}

	@Test
	public void styleLogoIsWrittenToTheStyleImages() throws Exception {
		Browser b = admin();
		String name = "logo" + unid() + ".png";
		upload(b, "logoName=" + name, "mine.png", "LOGO");
		File logo = new File(APP_ROOT, "uistyle/style_1/ucapimages/" + name);
		// The logo lands in the shared style images of the exploded application, so it is deleted
		// even when the assertion fails.
		try {
			assertEquals("LOGO", new String(Files.readAllBytes(logo.toPath()), StandardCharsets.UTF_8));
		} finally {
			logo.delete();
		}
	}

	@Test
	public void upgradePackageIsWrittenToTheGivenFile() throws Exception {
		Browser b = admin();
		File dir = new File("target/upgrade" + unid());
		String dirPath = dir.getAbsolutePath();
		// %5C is a URL-encoded backslash joining the directory and the file name; the test expects
		// pack.zip inside that directory.
		upload(b, "upgradePath=" + dirPath + "&upgradeFileName=" + dirPath + "%5Cpack.zip", "pack.zip", "ZIP");
		assertEquals("ZIP", new String(Files.readAllBytes(new File(dir, "pack.zip").toPath()), StandardCharsets.UTF_8));
	}
}
