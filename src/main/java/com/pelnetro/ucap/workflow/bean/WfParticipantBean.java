/*
 * Holds a node's candidate participants as comma-separated id and name strings per category, and
 * turns them into XML in two ways. getXml writes one range per non-empty category in the order seq
 * lists them, with one range per flow-role group. getXmlByFilter instead expands roles, posts,
 * departments and flow-role groups into user ids through IUcapWorkflow, looks up their names,
 * keeps those matching a query and writes them as a single people range. Both go through
 * appendRange, which skips empty id lists, and escape, which escapes markup characters. The fields
 * are set before either method is called, and neither method changes them.
 */
package com.pelnetro.ucap.workflow.bean;

import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflow;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Candidate participants of a node for the participant dialog: people, departments, roles, posts
 * and flow-role groups. Id and name lists are comma-separated; seq gives the order of the
 * categories (0 people, 1 departments, 2 roles, 3 posts, 4 flow roles).
 */
public class WfParticipantBean implements BeanResource {
	private static final long serialVersionUID = -8362418550417729305L;

	/**
	 * userIds 人员id,人员id,...
	 */
	private String userIds;

	/**
	 * userName 人员名称,人员名称,...
	 */
	private String userName;

	/**
	 * userRangeName 人员范围的显示名称
	 */
	private String userRangeName;

	/**
	 * deptIds 部门id,部门id,...
	 */
	private String deptIds;

	/**
	 * deptNames 部门名称,部门名称,...
	 */
	private String deptNames;

	/**
	 * roleIds 角色id,角色id,...
	 */
	private String roleIds;

	/**
	 * roleNames 角色名称,角色名称,...
	 */
	private String roleNames;

	/**
	 * postIds 岗位id,岗位id,...
	 */
	private String postIds;

	/**
	 * postNames 岗位名称,岗位名称,...
	 */
	private String postNames;

	/**
	 * seq 类别顺序，如 "2,1,0"
	 */
	private String seq;

	/**
	 * wfFlowRoleBean WfFlowRoleBean 列表
	 */
	private List wfFlowRoleBean;

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserRangeName() {
		return userRangeName;
	}

	public void setUserRangeName(String userRangeName) {
		this.userRangeName = userRangeName;
	}

	public String getDeptIds() {
		return deptIds;
	}

	public void setDeptIds(String deptIds) {
		this.deptIds = deptIds;
	}

	public String getDeptNames() {
		return deptNames;
	}

	public void setDeptNames(String deptNames) {
		this.deptNames = deptNames;
	}

	public String getRoleIds() {
		return roleIds;
	}

	public void setRoleIds(String roleIds) {
		this.roleIds = roleIds;
	}

	public String getRoleNames() {
		return roleNames;
	}

	public void setRoleNames(String roleNames) {
		this.roleNames = roleNames;
	}

	public String getPostIds() {
		return postIds;
	}

	public void setPostIds(String postIds) {
		this.postIds = postIds;
	}

	public String getPostNames() {
		return postNames;
	}

	public void setPostNames(String postNames) {
		this.postNames = postNames;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public List getWfFlowRoleBean() {
		return wfFlowRoleBean;
	}

	public void setWfFlowRoleBean(List wfFlowRoleBean) {
		this.wfFlowRoleBean = wfFlowRoleBean;
	}

	/**
	 * 参与者范围封装成Xml：doc 的 seq 属性为类别顺序，每个非空类别按 seq 的顺序写一个
	 * range 元素（type 为类别，value 为ID列表，text 为名称列表）；流程角色每个角色一个 range，
	 * 带 id 与 name。
	 * 
	 * @return String
	 */
	public String getXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc seq=\"").append(nvl(seq)).append("\">");
		// StringUtils.split treats adjacent commas as one separator, so "2,,0" gives ["2","0"]. A
		// null seq becomes "" and gives no tokens, so only the bare doc element is written.
		String[] types = StringUtils.split(nvl(seq), ",");
		for (int i = 0; i < types.length; i++) {
			// Trimming lets "2, 1" match. Unknown tokens are ignored, and a repeated token writes
			// its range again. For example, seq "2,0" with roleIds set and userIds "" writes only
			// the roles range.
			String type = types[i].trim();
			if ("0".equals(type)) {
				// Only the people range carries a name attribute, which is the display name of the
				// user range.
				appendRange(xml, "0", null, userRangeName, userIds, userName);
			} else if ("1".equals(type)) {
				appendRange(xml, "1", null, null, deptIds, deptNames);
			} else if ("2".equals(type)) {
				appendRange(xml, "2", null, null, roleIds, roleNames);
			} else if ("3".equals(type)) {
				appendRange(xml, "3", null, null, postIds, postNames);
			} else if ("4".equals(type) && wfFlowRoleBean != null) {
				for (int j = 0; j < wfFlowRoleBean.size(); j++) {
					WfFlowRoleBean roleBean = (WfFlowRoleBean) wfFlowRoleBean.get(j);
					appendRange(xml, "4", roleBean.getCfgId(), roleBean.getCfgName(),
							roleBean.getUserIds(), roleBean.getUserNames());
				}
			}
		}
		xml.append("</doc>");
		return xml.toString();
	}

	/**
	 * 按查询文字过滤参与者：把部门、角色、岗位及流程角色展开为人员（通过流程接口），
	 * 只保留名称包含 queryText 的人员，写成一个人员类别的 range；queryText 为空时保留全部。
	 * 
	 * @param queryText 查询文字
	 * @param interfaceWF 流程接口
	 * @param interfaceArgs 接口参数
	 * @return String
	 */
	public String getXmlByFilter(String queryText, IUcapWorkflow interfaceWF, Object interfaceArgs) {
		// LinkedHashSet drops duplicates and keeps first-seen order. The order is direct users,
		// then users from roles, posts, departments and flow-role groups, so a user listed
		// directly and also in a role appears once, at the direct position.
		Set ids = new LinkedHashSet();
		addIds(ids, StringUtils.split(nvl(userIds), ","));
		// getPostRoleDeptUser: "0" role ids, "1" post ids, "2" department ids
		if (StringUtils.isNotEmpty(roleIds)) {
			addIds(ids, interfaceWF.getPostRoleDeptUser(roleIds.split(","), "0", interfaceArgs));
		}
		if (StringUtils.isNotEmpty(postIds)) {
			addIds(ids, interfaceWF.getPostRoleDeptUser(postIds.split(","), "1", interfaceArgs));
		}
		if (StringUtils.isNotEmpty(deptIds)) {
			addIds(ids, interfaceWF.getPostRoleDeptUser(deptIds.split(","), "2", interfaceArgs));
		}
		if (wfFlowRoleBean != null) {
			for (int i = 0; i < wfFlowRoleBean.size(); i++) {
				WfFlowRoleBean roleBean = (WfFlowRoleBean) wfFlowRoleBean.get(i);
				addIds(ids, StringUtils.split(nvl(roleBean.getUserIds()), ","));
			}
		}

		List matchIds = new ArrayList();
		List matchNames = new ArrayList();
		// Names are looked up only when there is at least one id. With none, the result is a doc
		// with no range.
		if (!ids.isEmpty()) {
			String[] allIds = (String[]) ids.toArray(new String[ids.size()]);
			String[] names = interfaceWF.getCn(allIds, "0", interfaceArgs);
			for (int i = 0; i < allIds.length; i++) {
				String name;
				// The batch result is used by position only when its length matches. Otherwise
				// each id is looked up alone, so 3 ids with 2 names returned cost 3 more calls.
				if (names != null && names.length == allIds.length) {
					name = names[i];
				} else {
					// Lists out of step: look the id up on its own.
					String[] one = interfaceWF.getCn(new String[] { allIds[i] }, "0", interfaceArgs);
					name = (one == null || one.length == 0) ? null : one[0];
				}
				// An id whose name cannot be found is dropped, even when queryText is empty.
				if (name == null) {
					continue;
				}
				// This is a case-insensitive substring match on the trimmed query, so " li "
				// matches "Lisa". A query of spaces only is not empty, but it trims to "", and
				// indexOf("") is 0, so every name matches.
				if (StringUtils.isEmpty(queryText)
						|| name.toLowerCase().indexOf(queryText.trim().toLowerCase()) >= 0) {
					matchIds.add(allIds[i]);
					matchNames.add(name);
				}
			}
		}

		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		// The output always has seq "0". When nothing matched, both joins give "" and appendRange
		// writes no range.
		xml.append("<doc seq=\"0\">");
		appendRange(xml, "0", null, userRangeName, StringUtils.join(matchIds.iterator(), ","),
				StringUtils.join(matchNames.iterator(), ","));
		xml.append("</doc>");
		return xml.toString();
	}

	/**
	 * Adds the non-empty ids in order.
	 */
	private static void addIds(Set ids, String[] values) {
		// A null array adds nothing.
		if (values == null) {
			return;
		}
		for (int i = 0; i < values.length; i++) {
			// Blank entries are skipped and stored trimmed, so " u1" and "u1" collapse into one
			// id.
			if (StringUtils.isNotBlank(values[i])) {
				ids.add(values[i].trim());
			}
		}
	}

	/**
	 * A range element; nothing is written for an empty id list.
	 */
	private static void appendRange(StringBuffer xml, String type, String id, String name,
			String ids, String names) {
		// An empty id list drops the whole category, including its name. Names are not checked, so
		// ids with null names still write an empty text element.
		if (StringUtils.isEmpty(ids)) {
			return;
		}
		xml.append("<range type=\"").append(type).append("\"");
		// The id attribute appears only when an id is passed, which only the flow-role ranges do.
		if (id != null) {
			xml.append(" id=\"").append(escape(id)).append("\"");
		}
		if (name != null) {
			xml.append(" name=\"").append(escape(name)).append("\"");
		}
		xml.append(">");
		xml.append("<value>").append(escape(ids)).append("</value>");
		xml.append("<text>").append(escape(nvl(names))).append("</text>");
		xml.append("</range>");
	}

	/**
	 * Mapping null to "" keeps split and the text element from ever seeing null.
	 */
	private static String nvl(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Display names may hold XML markup characters.
	 */
	private static String escape(String value) {
		// replaceEach works in a single pass, so the "&amp;" made from "&" is not escaped again.
		// For example, "a<b&c" becomes "a&lt;b&amp;c".
		return StringUtils.replaceEach(value, new String[] { "&", "<", ">", "\"" },
				new String[] { "&amp;", "&lt;", "&gt;", "&quot;" });
	}
}
