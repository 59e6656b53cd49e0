/*
 * Creates a scratch directory under the web root holding five empty files. It asks the directory
 * file action for that directory's icons and logos, then deletes the files and the directory
 * afterwards.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;

import java.io.File;

import net.sf.json.JSONArray;

import org.junit.Test;

/** Picture directory listing (DirectoryFileAction): icons and logos of a web directory, kept inside the web root. */
public class DirectoryFileTest extends AppSessionTestBase {

	@Test
	public void listsIconsAndLogosOfTheDirectory() throws Exception {
		String dirName = "t2img" + unid().substring(0, 8);
		File dir = webFile(dirName);
		dir.mkdirs();
		// Of these names, only ico_add.png and btn_icon_save.gif are expected as icons, and only
		// top_logo.png as a logo. other.png and imglist.json must appear in neither list.
		String[] files = { "ico_add.png", "btn_icon_save.gif", "other.png", "top_logo.png", "imglist.json" };
		try {
			for (String f : files) {
				new File(dir, f).createNewFile();
			}
			Browser b = admin();
			JSONArray icons = JSONArray.fromObject(b.get("/BaseAction.action?type=directoryFileAction&verb=reload&webPath=" + dirName));
			assertEquals(2, icons.size());
			assertEquals(true, icons.toString().contains("\"ico_add.png\"") && icons.toString().contains("\"btn_icon_save.gif\""));
			JSONArray logos = JSONArray.fromObject(b.get("/BaseAction.action?type=directoryFileAction&verb=getLogo&webPath=" + dirName));
			assertEquals("[{\"id\":\"top_logo.png\"}]", logos.toString());
			// a path leaving the web root is not listed
			assertEquals("", b.get("/BaseAction.action?type=directoryFileAction&verb=reload&webPath=../.."));
		} finally {
			for (String f : files) {
				new File(dir, f).delete();
			}
			// The files are deleted first because File.delete does not remove a directory that
			// still has entries.
			dir.delete();
		}
	}
}
