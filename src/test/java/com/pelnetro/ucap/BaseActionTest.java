/*
 * Checks that BaseAction without a session answers HTTP 200 and reports the error as exceptionType
 * "01" in its JSON body.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONObject;

import org.junit.Test;

public class BaseActionTest extends WebAppTestBase {

	@Test
	public void withoutSessionAnswersSessionExpired() throws Exception {
		Browser b = new Browser();
		JSONObject json = JSONObject.fromObject(b.get("/BaseAction.action?type=anything"));
		assertEquals(200, b.status);
		assertEquals("01", json.getString("exceptionType"));
	}
}
