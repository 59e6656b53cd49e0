/*
 * Seeds two interactions with the same implementation class that differ only in their type
 * argument. It runs each one by sid as a platform admin and expects true for one and false for the
 * other. An sid with no interaction must give an error whose message names InteractionException.
 * Argument rows are deleted before the interactions they point to.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.Test;

/** Configured extension functions run by id (CommonAction sid=...). */
public class CommonActionTest extends AppSessionTestBase {

	@Test
	public void runsTheConfiguredInteractionWithItsArguments() throws Exception {
		String adminOnly = unid();
		String deptOnly = unid();
		// Each pair is an interaction id and the value of its type argument.
		for (String[] i : new String[][] { { adminOnly, "1" }, { deptOnly, "3" } }) {
			exec("INSERT INTO ucap_interaction(interaction_unid,interaction_name,interaction_type,interaction_impl_class,"
					+ "interaction_belong_to_app) VALUES(?,?,?,?,?)", i[0], "T2管理权限", "01", "com.pelnetro.ucap.appimpl.IsAppAdmin",
					PLATFORM_APP);
			exec("INSERT INTO ucap_interaction_arg(arg_unid,arg_interaction_unid,arg_name,arg_value) VALUES(?,?,?,?)", unid(),
					i[0], "type", i[1]);
		}
		try {
			Browser b = adminInPlatform();
			assertEquals("true", b.get("/BaseAction.action?type=commonAction&sid=" + adminOnly));
			assertEquals("false", b.get("/BaseAction.action?type=commonAction&sid=" + deptOnly));
			JSONObject error = JSONObject.fromObject(b.get("/BaseAction.action?type=commonAction&sid=" + unid()));
			assertTrue(error.getString("exceptionMsg").contains("InteractionException"));
		} finally {
			exec("DELETE FROM ucap_interaction_arg WHERE arg_interaction_unid IN (?,?)", adminOnly, deptOnly);
			exec("DELETE FROM ucap_interaction WHERE interaction_unid IN (?,?)", adminOnly, deptOnly);
		}
	}
}
