/*
 * Drives the channel action over one layout seeded in the database: a channel, its display row,
 * and a layout whose column contents hold that display's id. Each step is checked in the tables
 * rather than only in the response. The finally block removes the layout, both channels and both
 * display rows whatever the outcome.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Home-page channels (ChannelAction): add, update, subscribe, list and delete on a portal layout. */
public class ChannelTest extends AppSessionTestBase {

	@Test
	public void addUpdateSubscribeListAndDeleteChannels() throws Exception {
		String layout = unid();
		String display = unid();
		String channel = unid();
		exec("INSERT INTO ucap_channel(channel_unid,channel_name,channel_source_type,channel_belong_to_app) VALUES(?,?,?,?)",
				channel, "T2频道", "01", PLATFORM_APP);
		exec("INSERT INTO ucap_channel_dispaly(display_unid,display_channel_unid,display_channel_name,display_channel_height,"
				+ "display_row_num,display_belong_to_app) VALUES(?,?,?,?,?,?)", display, channel, "T2频道", 200, 5, PLATFORM_APP);
		exec("INSERT INTO ucap_layout(layout_unid,layout_name,layout_column,layout_column_width,layout_column_contents,"
				+ "layout_belong_to_app) VALUES(?,?,?,?,?,?)", layout, "T2布局", "2", "50%,50%", display, PLATFORM_APP);
		// Declared outside the try so the cleanup can use it. If the add step fails it stays null,
		// and the IN (?,?) deletes then match only the seeded display.
		String added = null;
		try {
			Browser b = adminInPlatform();
			String q = "type=channelAction&unid=" + display + "&portalId=" + layout + "&act=";
			assertEquals("", postJson(b, q + "add", "{channelName:'T2新频道',channelHeight:300,rowNum:8,sourceType:'01'}"));
			// The new display row is found by its name while excluding the seeded one. The layout
			// must then list it after the existing display, joined by a semicolon.
			added = queryOne("SELECT display_unid FROM ucap_channel_dispaly WHERE display_channel_name=? AND display_unid<>?",
					"T2新频道", display);
			assertEquals(display + ";" + added, queryOne("SELECT layout_column_contents FROM ucap_layout WHERE layout_unid=?", layout));
			assertEquals("T2新频道", queryOne("SELECT c.channel_name FROM ucap_channel c JOIN ucap_channel_dispaly d "
					+ "ON d.display_channel_unid=c.channel_unid WHERE d.display_unid=?", added));

			postJson(b, "type=channelAction&act=update&unid=" + added + "&portalId=" + layout, "{channelName:'T2改名',channelHeight:400}");
			assertEquals("400", queryOne("SELECT display_channel_height FROM ucap_channel_dispaly WHERE display_unid=?", added));

			assertTrue(b.get("/BaseAction.action?type=channelAction&act=select").contains("\"channelName\":\"T2改名\""));

			String other = unid();
			// selectAdd takes an existing display (added) plus a new id (other), and the layout's
			// contents grow to three ids in that order.
			b.get("/BaseAction.action?type=channelAction&act=selectAdd&unid=" + added + "&newUnid=" + other + "&portalId=" + layout);
			assertEquals(display + ";" + added + ";" + other,
					queryOne("SELECT layout_column_contents FROM ucap_layout WHERE layout_unid=?", layout));

			b.get("/BaseAction.action?type=channelAction&act=userDelete&deleteUnid=" + added);
			assertEquals("0", queryOne("SELECT COUNT(*) FROM ucap_channel_dispaly WHERE display_unid=?", added));
		} finally {
			exec("DELETE FROM ucap_layout WHERE layout_unid=?", layout);
			// Channels are found through the display rows, so the display rows must still exist
			// and are deleted only afterwards. The name match covers the added channel if its
			// display id was never read.
			exec("DELETE FROM ucap_channel WHERE channel_unid IN (SELECT display_channel_unid FROM ucap_channel_dispaly "
					+ "WHERE display_unid IN (?,?)) OR channel_name=?", display, added, "T2新频道");
			exec("DELETE FROM ucap_channel_dispaly WHERE display_unid IN (?,?)", display, added);
		}
	}
}
