/*
 * Builds XML strings for the front end by concatenation, covering next nodes, running instances,
 * one participant item, buttons and sub-flows. It also parses a route-configuration dom4j document
 * into a SendParaBean. Each builder stands alone and returns a whole document. getSendParaBean
 * reads the ucapFlow element under the root and turns every sendValue child into a SendBean. It
 * then calls getMessageBeanList for the sendMessage children, and both unwrap leftover CDATA
 * markers in message texts the same way.
 */
package com.pelnetro.ucap.workflow.xmlprocess;

import com.pelnetro.ucap.workflow.bean.ButtonBean;
import com.pelnetro.ucap.workflow.bean.InstanceBean;
import com.pelnetro.ucap.workflow.bean.SendBean;
import com.pelnetro.ucap.workflow.bean.SendParaBean;
import com.pelnetro.ucap.workflow.bean.SubFlowBackInstanceId;
import com.pelnetro.ucap.workflow.bean.flow.FlowNode;
import com.pelnetro.ucap.workflow.message.MessageBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 将从数据库中取得的数据封装成xml，以供前台使用
 */
public class WorkFlowXml {

	
	/**
	 * 将下一流程的列表读出来进行xml组装
	 * 
	 * @param nodeList
	 *            下一节点
	 */
	public static String getNodeXml(List nodeList) {
		
		// An empty node list returns "" rather than an empty nodes element. A non-empty list gives
		// elements such as <node id="n1" formid="f1" >Name</node>, with each value passed through
		// escapeXml.
		if(nodeList.size() == 0){
			return "";
		}
		StringBuffer xml = new StringBuffer();
		// The prolog declares GBK, so whoever turns the string into bytes must use that charset.
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<nodes>");
		for (int i = 0; i < nodeList.size(); i++) {
			FlowNode node = (FlowNode) nodeList.get(i);
			xml.append("<node id=\"").append(StringEscapeUtils.escapeXml(node.getId())).append("\" ");
			xml.append("formid=\"").append(StringEscapeUtils.escapeXml(node.getFormid())).append("\" ");
			xml.append(">").append(StringEscapeUtils.escapeXml(node.getName()));
			xml.append("</node>");
		}
		xml.append("</nodes>");
		return xml.toString();
	}

	/**
	 * 获取当前流程实例组装xml
	 * 
	 * @param instanceList
	 *            当前流程实例列表
	 */
	public static String getInstanceListXml(List instanceList) {
		if (instanceList.size() < 0) {
			return "";
		}
		// An empty list gives the prolog and an empty doc element.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		for (int i = 0; i < instanceList.size(); i++) {
			InstanceBean instanceBean = (InstanceBean) instanceList.get(i);
			// Each instance becomes one element carrying its instance, form JSP, form, document
			// and flow ids, with the flow name as text.
			xml.append("<instance id=\"").append(instanceBean.getInstanceUnid())
					.append("\" ");
			xml.append("jsp=\"").append(instanceBean.getFormJspName()).append(
					"\" ");
			xml.append("formid=\"").append(instanceBean.getFormUnid()).append(
					"\" ");
			xml.append("docUnid=\"").append(instanceBean.getDocUnid()).append(
					"\" ");
			xml.append("flowid=\"").append(instanceBean.getFlowUnid()).append(
					"\" >");
			xml.append(instanceBean.getFlowName()).append("</instance>");
		}
		xml.append("</doc>");
		// Ampersands are escaped once, after assembly. The markup built here has none, so only
		// data values change, and an existing "&amp;" becomes "&amp;amp;".
		return xml.toString().replaceAll("&", "&amp;");
	}

	/**
	 * 获取参与者的显示的值
	 * 
	 * @param range
	 *            数组值
	 */
	public static String getSendRangContentXml(String range[]) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		xml.append("<item>");
		// range must hold at least two entries: index 0 is the value and index 1 the display text,
		// and any further entries are ignored.
		xml.append("<value>").append(range[0]).append("</value>");
		xml.append("<text>").append(range[1]).append("</text>");
		xml.append("</item>");
		xml.append("</doc>");
		return xml.toString();
	}

	/**
	 * 描述：按钮生成转入xml
	 */
	public static String getButtonXml(List btnList) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<button>");
		// Each button becomes <item name=...><code type=...>code</code></item>; an empty list
		// gives an empty button element.
		for (int i = 0; i < btnList.size(); i++) {
			ButtonBean btnBean = (ButtonBean) btnList.get(i);
			xml.append("<item name=\"").append(btnBean.getName()).append("\">");
			xml.append("<code type=\"").append(btnBean.getType()).append("\">")
					.append(btnBean.getCode()).append("</code>").append("</item>");
		}
		xml.append("</button>");
		return xml.toString();
	}

	/**
	 * 描述：获取流程中的子流程的列表xml
	 */
	public static String getSubFlowBackListXml(List subList) {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
		xml.append("<doc>");
		// One subFlow element per entry, carrying instance id, unid and method, with the sub-flow
		// name as text.
		for (int i = 0; i < subList.size(); i++) {
			SubFlowBackInstanceId subFlow = (SubFlowBackInstanceId) subList
					.get(i);
			xml.append("<subFlow subFlowInstanceId=\"").append(
					subFlow.getSubFlowInstanceId()).append("\" ");
			xml.append("subFlowUnid=\"").append(subFlow.getSubFlowUnid())
					.append("\" ");
			xml.append("method=\"").append(subFlow.getMethod()).append("\" >");
			xml.append(subFlow.getSubFlowName()).append("</subFlow>");
		}
		xml.append("</doc>");
		return xml.toString();
	}

	/**
	 * 将路由配置的信息解析
	 */
	public static SendParaBean getSendParaBean(Document doc) {
		if (doc == null) {
			return null;
		}
		SendParaBean sendParaBean = new SendParaBean();
		String value;
		// The root must contain a ucapFlow element, since every read below dereferences it.
		Element docRoot = doc.getRootElement();
		value = docRoot.element("ucapFlow").attributeValue("nextFlowUnid");
		// A missing nextFlowUnid is stored as "", and a missing nextFlowType below as "1".
		if (StringUtils.isEmpty(value)) {
			value = "";
		}
		sendParaBean.setNextFlowUnid(value);
		value = docRoot.element("ucapFlow").attributeValue("nextFlowType");
		if (StringUtils.isEmpty(value)) {
			value = "1";
		}
		sendParaBean.setNextFlowType(value);

		// 判断子流程的结束的节点
		value = docRoot.element("ucapFlow").attributeValue("endFlowNodeUnid");
		// The setter is called only when endFlowNodeUnid is present.
		if (StringUtils.isNotEmpty(value)) {
			sendParaBean.setEndFlowNodeUnid(value);
		}
		value = docRoot.element("ucapFlow").attributeValue("isSendConvergeNodeId");
		if (StringUtils.isEmpty(value)) {
			value = "";
		}
		sendParaBean.setIsSendConvergeNodeId(value);
		List sendList = docRoot.element("ucapFlow").elements("sendValue");
		List myList = new ArrayList();
		SendBean sendBean;
		// With no sendValue children the loop does nothing and an empty send list is stored.
		if (sendList == null || sendList.size() < 0) {
			return sendParaBean;
		}
		for (int i = 0; i < sendList.size(); i++) {
			sendBean = new SendBean();
			// nextNodeUnid
			value = ((Element) sendList.get(i)).elementText("nextNodeUnid");
			sendBean.setNextNodeUnid(value);

			// auditType 审批类型
			value = ((Element) sendList.get(i)).elementText("auditType");
			sendBean.setAuditType(value);

			// 参与者
			value = ((Element) sendList.get(i)).elementText("nodeTransactorids");
			sendBean.setNodeTransactorids(value);
			value = ((Element) sendList.get(i))
					.elementText("notNodeTransactorids");
			sendBean.setNotNodeTransactorids(value);

			// sms 短信
			value = ((Element) sendList.get(i)).elementText("smsMsg");
			// If the text still contains a literal CDATA opener, only what follows the first one
			// is kept and every "]]>" is removed: "x<![CDATA[hi]]>" gives "hi".
			if (value != null && value.indexOf("<![CDATA[") >= 0) {
				value = value.substring(value.indexOf("<![CDATA[")
						+ "<![CDATA[".length()).replaceAll("]]>", "");
			}
			sendBean.setSmsMsg(value);
			// ims 内部信息
			value = ((Element) sendList.get(i)).elementText("imsMsg");
			if (value != null && value.indexOf("<![CDATA[") >= 0) {
				value = value.substring(value.indexOf("<![CDATA[")
						+ "<![CDATA[".length()).replaceAll("]]>", "");
			}
			sendBean.setImsMsg(value);
			myList.add(sendBean);
		}
		sendParaBean.setSendBeanList(myList);
		// Messages are attached only when at least one sendMessage element exists.
		List msgList = WorkFlowXml.getMessageBeanList(docRoot);
		if (msgList != null && msgList.size() > 0) {
			sendParaBean.setMessageBeanList(msgList);
		}
		return sendParaBean;
	}

	/**
	 * 根据路由表表达式中的发送消息，获得消息配置bean对象
	 */
	@SuppressWarnings("unchecked")
	private static List getMessageBeanList(Element docRoot) {
		// Returns null when there is no root, no ucapFlow element or no sendMessage child.
		if (docRoot == null || docRoot.element("ucapFlow") == null) {
			return null;
		}
		List sendList = docRoot.element("ucapFlow").elements("sendMessage");
		String value = "";
		List msgList = null;
		if (sendList != null && sendList.size() > 0) {
			if (msgList == null) {
				msgList = new ArrayList();
			}
			MessageBean mb = null;
			for (int i = 0; i < sendList.size(); i++) {
				mb = new MessageBean();
				// Child texts map type to type, title to title, link to url and msg to content,
				// and msg gets the same CDATA unwrapping as the send texts.
				value = ((Element) sendList.get(i)).elementText("type");
				mb.setType(value);

				value = ((Element) sendList.get(i)).elementText("title");

				mb.setTitle(value);
				value = ((Element) sendList.get(i)).elementText("link");
				mb.setUrl(value);
				value = ((Element) sendList.get(i)).elementText("msg");
				if (value != null && value.indexOf("<![CDATA[") >= 0) {
					value = value.substring(value.indexOf("<![CDATA[")
							+ "<![CDATA[".length()).replaceAll("]]>", "");
				}
				mb.setContent(value);
				msgList.add(mb);
			}
			return msgList;
		}
		return msgList;
	}

}
