/*
 * Creates a numbering rule in ucap_sequence, asks createSerialNumber for two numbers, and checks
 * both the numbers and the ucap_increment counter, deleting both rows afterwards.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import net.sf.json.JSONObject;

import org.junit.Test;

/** Serial numbers of a numbering rule (CreateSerialNumber). */
public class SerialNumberTest extends AppSessionTestBase {

	@Test
	public void producesConsecutiveFormattedNumbers() throws Exception {
		String rule = unid();
		// Length 4 with add_zero "1" pads the counter: 1 gives 0001 and 2 gives 0002 in the
		// style's sequence slot.
		exec("INSERT INTO ucap_sequence(sequence_unid,sequence_name,sequence_style,sequence_belong_to_app,sequence_length,"
				+ "sequence_add_zero) VALUES(?,?,?,?,?,?)", rule, "T2编号", "发文-{年度}-{序号}", PLATFORM_APP, 4, "1");
		try {
			Browser b = admin();
			// The year is read from the clock, so the expected numbers hold in any year.
			String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
			String url = "/BaseAction.action?type=createSerialNumber&cfgUnid=" + rule;
			assertEquals("发文-" + year + "-0001", JSONObject.fromObject(b.get(url)).getString("serialNo"));
			assertEquals("发文-" + year + "-0002", JSONObject.fromObject(b.get(url)).getString("serialNo"));
			assertEquals("2", queryOne("SELECT incr_value FROM ucap_increment WHERE incr_key=?", rule));
		} finally {
			exec("DELETE FROM ucap_increment WHERE incr_key=?", rule);
			exec("DELETE FROM ucap_sequence WHERE sequence_unid=?", rule);
		}
	}
}
