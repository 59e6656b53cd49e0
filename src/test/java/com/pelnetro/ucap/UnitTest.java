/*
 * Checks the self-registration of units through the BaseAction dispatcher. Approving a pending
 * unit row creates its department and administrator user, and approving again returns those
 * instead of making new ones. A flag request marks the unit approved, and the cascade delete
 * removes the unit with its departments and their users. Each test builds its own rows with fresh
 * identifiers, and in the first test the cascade delete is the cleanup.
 */
package com.pelnetro.ucap;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONObject;

import org.junit.Test;

/** Self-registered units: approval (AuditingPassAction), cascade deletion (DelUserCascadeAction), DeptAction. */
public class UnitTest extends AppSessionTestBase {

	@Test
	public void approvalCreatesTheUnitAdminOnceAndCascadeDeleteRemovesIt() throws Exception {
		String unit = unid();
		String login = "t2adm_" + unit.substring(0, 8);
		// Status "0" is a unit awaiting approval; the name holds an apostrophe, and the department
		// created from it must carry it unchanged.
		exec("INSERT INTO ucap_unit(unit_unid,unit_name,unit_name_spell,unit_short_name,unit_admin_login_name,"
				+ "unit_password,unit_audit_status) VALUES(?,?,?,?,?,?,?)", unit, "Macy's测试单位", "csdw", "测试", login, "pw1", "0");
		Browser b = admin();

		JSONObject first = JSONObject.fromObject(b.get("/BaseAction.action?type=auditingPassAction&unid=" + unit));
		// The answer names the created department and user, and the user's departments column
		// points at that department.
		assertEquals(first.getString("deptUnid"), queryOne("SELECT user_depts FROM ucap_user WHERE user_login_name=?", login));
		// The stored password is a fixed hash value, not the plain pw1 kept in the unit row.
		assertEquals("6E41B2A40D4B468E72F9C010F750921E", queryOne("SELECT user_password FROM ucap_user WHERE user_unid=?",
				first.getString("userUnid")));
		assertEquals("Macy's测试单位", queryOne("SELECT dept_name FROM ucap_dept WHERE dept_belong_to_unit=?", unit));
		// approved a second time, the registered user and department are returned, not created again
		JSONObject second = JSONObject.fromObject(b.get("/BaseAction.action?type=auditingPassAction&unid=" + unit));
		assertEquals(first.getString("userUnid"), second.getString("userUnid"));
		assertEquals("1", queryOne("SELECT COUNT(*) FROM ucap_user WHERE user_login_name=?", login));

		// attr=updateFlag only moves the unit's status from 0 to 1.
		b.get("/BaseAction.action?type=auditingPassAction&attr=updateFlag&unid=" + unit);
		assertEquals("1", queryOne("SELECT unit_audit_status FROM ucap_unit WHERE unit_unid=?", unit));

		// a sub-department (and its user) goes with the unit
		String sub = unid();
		// A department under the unit's department, and a user in it, so the delete must reach one
		// level down.
		exec("INSERT INTO ucap_dept(dept_unid,dept_belongto,dept_name) VALUES(?,?,?)", sub, first.getString("deptUnid"), "下级");
		exec("INSERT INTO ucap_user(user_unid,user_login_name,user_depts) VALUES(?,?,?)", unid(), login + "s", sub);
		// The body uses single-quoted JSON; success is an empty answer with status 200.
		String answer = postJson(b, "type=delUserCascadeAction", "{unitUnid:'" + unit + "'}");
		assertEquals(200, b.status);
		assertEquals("", answer);
		assertEquals("0", queryOne("SELECT COUNT(*) FROM ucap_unit WHERE unit_unid=?", unit));
		assertEquals("0", queryOne("SELECT COUNT(*) FROM ucap_dept WHERE dept_unid IN (?,?)", first.getString("deptUnid"), sub));
		assertEquals("0", queryOne("SELECT COUNT(*) FROM ucap_user WHERE user_login_name IN (?,?)", login, login + "s"));
	}

	@Test
	public void unknownUnitIsNotApproved() throws Exception {
		// A unit identifier with no row answers "false".
		assertEquals("false", admin().get("/BaseAction.action?type=auditingPassAction&unid=" + unid()));
	}

	@Test
	public void deptActionAnswersNothing() throws Exception {
		Browser b = admin();
		// This verb answers an empty body with status 200.
		assertEquals("", b.get("/BaseAction.action?type=deptAction&act=getDeptTree"));
		assertEquals(200, b.status);
	}
}
