/*
 * Routes workflow requests by the ucapid parameter. Each branch reads its parameters and calls a
 * UcapWorkFlow method returning a dom4j Document, and the single exit at the end prints that
 * document as GBK XML. The request is wrapped as a GBK UcapRequest and linked both ways with the
 * session's "session" attribute. A shared map (request, optional type, and per-branch extras)
 * configures the UcapWorkFlow. A branch that leaves the document null gets an error document built
 * from its errorMsg. Two private helpers map operation types to action keys and display names
 * through properties files in the configuration directory.
 */
package com.pelnetro.ucap.flow.servlet;

import com.pelnetro.ucap.extend.ExtendConfig;
import com.pelnetro.ucap.flow.flowx.IFlowParticipant;
import com.pelnetro.ucap.flow.flowx.IFlowSend;
import com.pelnetro.ucap.frame.util.GlobalUtils;
import com.pelnetro.ucap.platform.cache.user.UserManager;
import com.pelnetro.ucap.session.GlobalResourceType;
import com.pelnetro.ucap.session.Session;
import com.pelnetro.ucap.util.Escape;
import com.pelnetro.ucap.util.PropertiesUtil;
import com.pelnetro.ucap.util.PropertyBase;
import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.util.UcapRequestWebManager;
import com.pelnetro.ucap.workflow.UcapWorkFlow;
import com.pelnetro.ucap.workflow.picServlet.PicServletUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;

public class WorkFlowServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * A Session must be stored under "session" and the ucapid parameter must be present, since
	 * both are dereferenced before any branch runs.
	 */
	public void doGet(HttpServletRequest httpRequest, HttpServletResponse response) throws ServletException, IOException {

		UcapWorkFlow ucWorkFlow = null;
		HashMap<String, Object> map = null;
		UcapRequest request = UcapRequestWebManager.requestToUcap(httpRequest,"GBK");
		Session s = (Session)httpRequest.getSession().getAttribute("session");
		// Session and request are linked both ways, so code holding either object can reach the
		// other.
		s.setRequest(request);
		request.setSession(s);
		Document doc = null;
		String docUnid = request.getParameter("docUnid");
		String instanceUnid = request.getParameter("instanceUnid");
		String flowType = request.getParameter("sendType");
		String actFlowUnid = request.getParameter("actFlowUnid");
		String actNodeUnid = request.getParameter("actNodeUnid");
		String id = request.getParameter("ucapid"); // 请求功能
		String docTitle = request.getParameter("docTitle");
		// A missing title becomes "" so the flow calls below receive an empty string rather than
		// null.
		if (org.apache.commons.lang.StringUtils.isEmpty(docTitle)) {
			docTitle = "";
		}
		map = new HashMap<String, Object>();
		map.put("request", request);

		// The type key is put into the map only when the client sent a non-empty value.
		String formType = request.getParameter("type");
		if(org.apache.commons.lang.StringUtils.isNotEmpty(formType)){
			map.put("type", formType);
		}

		ucWorkFlow = new UcapWorkFlow(map);
		// Default error text; branches overwrite it, and it is used only when doc stays null or in
		// the validate branches.
		String errorMsg = "与后台交互时出错！";
		if (id.equalsIgnoreCase("getFlowList")) {
			Session session = request.getSession();
			String belongToAppUnid = session.getApp().getPunid();
			map.put("belongToApp", belongToAppUnid);
			// Branches that add map entries build a fresh UcapWorkFlow afterwards, so the new
			// instance is constructed with those entries.
			ucWorkFlow = new UcapWorkFlow(map);
			doc = ucWorkFlow.getAllFlowDoc();
			errorMsg = "获取流程列表出错！";
		} else if (id.equalsIgnoreCase("getFlowListByIds")) {
			String flowIds = request.getParameter("flowIds");
			doc = ucWorkFlow.getAllFlowDoc(flowIds);
		} else if (id.equalsIgnoreCase("getNodeList")) {
			String flowId = request.getParameter("flowid");
			doc = ucWorkFlow.getFlowBeginNode(flowId);
			errorMsg = "获取节点列表出错！";
		} else if (id.equalsIgnoreCase("flowjsp")) {
			String formid = request.getParameter("formid");
			doc = ucWorkFlow.getNewFlowJspDoc(formid);
			errorMsg = "获取表单列表出错！";
		} else if (id.equalsIgnoreCase("oldFlowJsp")) {
			docUnid = request.getParameter("unid");
			doc = ucWorkFlow.getOldFlowJspDoc(docUnid, instanceUnid);
			errorMsg = "获取表单列表出错！";
		} else if (id.equalsIgnoreCase("getFlowJspByTodoUnid")) {
			String todoUnid = request.getParameter("todoUnid");
			doc = ucWorkFlow.getOldFlowJspDocByTodo(todoUnid);
			errorMsg = "打开待办事宜时出错！";
		} else if (id.equalsIgnoreCase("getSendFlowInfo")) {
			doc = ucWorkFlow.getNextNodeDoc(flowType, docUnid, instanceUnid, actFlowUnid, actNodeUnid);
			errorMsg = "获取当前出口列表范围出错！";
		} else if (id.equalsIgnoreCase("getParticipants")) {
			String flowUnid = request.getParameter("flowUnid");
			String curNodeUnid = request.getParameter("curNodeUnid");
			map.put("deptName", "true");
			ucWorkFlow = new UcapWorkFlow(map);
			doc = ucWorkFlow.getParticipantsDoc(flowUnid, curNodeUnid, docUnid, instanceUnid);
			// When at least two rows come back, row 1 supplies transactorId, transactorName and
			// auditType from columns 0 to 2 as a nodedSend element under the document root.
			String[][] rs = ucWorkFlow.getNodedSendBean(instanceUnid, curNodeUnid);
		   //获取上次参与者信息
			if (rs != null && rs.length > 1) {
				Element root = doc.getRootElement();
				Element nodeSend = root.addElement("nodedSend");
				nodeSend.addAttribute("transactorId", rs[1][0]);
				nodeSend.addAttribute("transactorName", rs[1][1]);
				nodeSend.addAttribute("auditType", rs[1][2]);
			}
			else {
				// Without such rows, the current user's configured default receivers fill
				// nodedSend, with the display name looked up from that value and an empty
				// auditType.
				Session session = request.getSession();
				UserManager um = new UserManager();
				//获取该用户的发送范围配置
				Map<String, String> smap = um.getSendRange(session.getUser().getUnid());
				if (smap != null && StringUtils.isNotEmpty(smap.get("range_default_receivers"))) {
					Element root = doc.getRootElement();
					Element nodeSend = root.addElement("nodedSend");
					nodeSend.addAttribute("transactorId", smap.get("range_default_receivers"));
					nodeSend.addAttribute("transactorName", GlobalUtils.getDisplayName(GlobalResourceType.User, request,smap.get("range_default_receivers")));
					nodeSend.addAttribute("auditType", "");
				} else {
					//默认参与者方法扩展
					String extendImplClass = "flowTransactorExtendClass";
					ExtendConfig ec = new ExtendConfig();
					if(StringUtils.isNotEmpty(ec.getExtendClass(extendImplClass))) {
						try {
							IFlowParticipant flowParticipant = (IFlowParticipant) Class.forName(ec.getExtendClass(extendImplClass)).newInstance();
							flowParticipant.defaultTransactor(request, response, doc);
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
			errorMsg = "获取参与者范围出错！";
		} else if (id.equalsIgnoreCase("getParticipantsByFilter")){
			String flowUnid = request.getParameter("flowUnid");
			String curNodeUnid = request.getParameter("curNodeUnid");
			String queryText = request.getParameter("queryText");
			// queryText must be present; it is URL-decoded as UTF-8 before participants are
			// filtered.
			queryText = URLDecoder.decode(queryText,"utf-8");
			map.put("deptName", "true");
			ucWorkFlow = new UcapWorkFlow(map);
			doc = ucWorkFlow.getParticipantsDocByFilter(flowUnid, curNodeUnid, docUnid, instanceUnid,queryText);
			errorMsg = "获取参与者范围出错！";
		} else if (id.equalsIgnoreCase("getUnidsByRolePos")) {
			String rangeId = request.getParameter("rangeId");
			doc = ucWorkFlow.getSendRangContentDoc(rangeId);
			errorMsg = "获取参与者范围具体值时出错！";
		} else if (id.equalsIgnoreCase("getSubFlowInfo")) {
			doc = ucWorkFlow.getSubFlowListDoc(docUnid, instanceUnid);
			errorMsg = "当前节点没有配置子流程！";
		} else if (id.equalsIgnoreCase("sendFlow")) {
			//发送方法扩展
			String extendImplClass = "flowSendExtendClass";
			ExtendConfig ec = new ExtendConfig();
			if(StringUtils.isNotEmpty(ec.getExtendClass(extendImplClass))) {
				try {
					IFlowSend flowSend = (IFlowSend) Class.forName(ec.getExtendClass(extendImplClass)).newInstance();
					doc = flowSend.flowSend(request, response, doc);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// Otherwise the request body is parsed as XML and passed to sendFlow with the
				// document and instance ids.
				doc = ucWorkFlow.getDom4jUtil().getXmlDocByInputStream(request);
				doc = ucWorkFlow.sendFlow(docUnid, instanceUnid, docTitle, doc);
			}
		} else if (id.equalsIgnoreCase("completeFlow")) {
			// completeType must be present, since type.equals is called on it directly.
			String type = request.getParameter("completeType"); // =1表明撤办
			String subFlowUnid = request.getParameter("subFlowUnid");
			doc = ucWorkFlow.completeFlow(docUnid, instanceUnid, docTitle, type, subFlowUnid);
			// For a successful type-1 completion the flag "true" is rewritten to "1" and the
			// message replaced, so callers see a distinct flag value for this case.
			if (type.equals("1") && "true".equals(doc.selectSingleNode("result" + "//flag").getText())) {
				doc.selectSingleNode("result" + "//flag").setText("1");
				doc.selectSingleNode("result" + "//msg").setText("撤办成功！");
			}
		} else if (id.equalsIgnoreCase("opinionInfo")) {
			String opinionType = request.getParameter("opinionType");
			doc = ucWorkFlow.getOpinionInfoDoc(docUnid, instanceUnid, opinionType);
		} else if (id.equalsIgnoreCase("getReturnFlowInfo")) {
			doc = ucWorkFlow.getReturnFlowInfoDoc(docUnid, instanceUnid, docTitle);
		} else if (id.equalsIgnoreCase("getTransferInfo")) {
			doc = ucWorkFlow.getTransferInfo(docUnid, instanceUnid);
		} else if (id.equalsIgnoreCase("OpinionSave")) {
			// The posted body is parsed as XML before being saved.
			doc = ucWorkFlow.getDom4jUtil().getXmlDocByInputStream(request);
			doc = ucWorkFlow.saveOpinionDoc(doc);
		} else if (id.equalsIgnoreCase("ucapXtree")) {
			String unid = request.getParameter("unid");
			doc = ucWorkFlow.getXtreeXml(unid);
		} else if ("readOpinion".equalsIgnoreCase(id)) {
			// The three opinion calls return XML strings from the workflow interface, parsed into
			// doc so they share the common output path.
			String userId = request.getParameter("userId");
			String result = ucWorkFlow.getInterfaceWF().getOpinionXml(userId,map);
			doc = ucWorkFlow.getDom4jUtil().getXmlDocByString(result);
		} else if ("addOpinion".equalsIgnoreCase(id)) {
			String userId = request.getParameter("userId");
			String result = ucWorkFlow.getInterfaceWF().addOpinion(userId, StringUtil.String2InputStream(request.getInputStream()),map);	
			doc = ucWorkFlow.getDom4jUtil().getXmlDocByString(result);
		} else if ("delOpinion".equalsIgnoreCase(id)) {
			String userId = request.getParameter("userId");
			String opnId = request.getParameter("opinionId");
			String result = ucWorkFlow.getInterfaceWF().delOpinion(userId, opnId, map);
			doc = ucWorkFlow.getDom4jUtil().getXmlDocByString(result);
		} else if ("getDefaultType".equalsIgnoreCase(id)) {
			doc = ucWorkFlow.getDefaultType(docUnid, instanceUnid);
			errorMsg = "获取当前节点默认类型出错！";
		} else if ("validateSend".equalsIgnoreCase(id)) {
			String operationType = request.getParameter("operationType");
			if (operationType == null) {
				doc = ucWorkFlow.getOutPutXml("", "true");
			} else {
				String operaction = getOperaction("send", operationType);
				String opreactionName = "";
				if (StringUtils.isEmpty(operaction)) {
					doc = ucWorkFlow.getOutPutXml("", "true");
				} else {
					opreactionName = getOperactionName(operaction);
					if (StringUtils.isEmpty(opreactionName)) {
						opreactionName = "操作";
					}
					String[] btnKey = ucWorkFlow.getBtnKeys(docUnid, instanceUnid);
					if (ArrayUtils.contains(btnKey, operaction)) {
						doc = ucWorkFlow.getOutPutXml("", "true");
					} else {
						// Here errorMsg goes directly into a false result rather than through the
						// null-doc exit.
						errorMsg = "无法进行" + opreactionName + ",可能该文档已被撤办或状态已更改！";
						doc = ucWorkFlow.getOutPutXml(errorMsg, "false");
					}
				}
			}
		} else if ("validateComplete".equalsIgnoreCase(id)) { 
			String operationType = request.getParameter("operationType");
			if (operationType == null) { // 未设置则不限制
				doc = ucWorkFlow.getOutPutXml("", "true");
			} else {
				// Same check as validateSend, with complete_<operationType> as the lookup key.
				String operaction = getOperaction("complete", operationType);
				String opreactionName = "";
				if (StringUtils.isEmpty(operaction)) {
					doc = ucWorkFlow.getOutPutXml("", "true");
				} else {
					opreactionName = getOperactionName(operaction);
					if (StringUtils.isEmpty(opreactionName)) {
						opreactionName = "操作";
					}
					String[] btnKey = ucWorkFlow.getBtnKeys(docUnid, instanceUnid);
					if (ArrayUtils.contains(btnKey, operaction)) {
						doc = ucWorkFlow.getOutPutXml("", "true");
					} else {
						errorMsg = "无法进行" + opreactionName + ",可能该文档已被撤办或状态已更改！";
						doc = ucWorkFlow.getOutPutXml(errorMsg, "false");
					}
				}
			}
		} else if ("executeEvent".equalsIgnoreCase(id)) { // 对应按钮上自定义方法执行的方法
			// buttonName arrives escaped and is unescaped first; executeFlag must be present, and
			// only "0" passes true.
			String buttonName = Escape.unescape(request.getParameter("buttonName"));
			String executeFlag = request.getParameter("executeFlag");
			boolean executeBool = ucWorkFlow.executeEvent(buttonName, docUnid, instanceUnid, executeFlag.equals("0"));
			// The boolean outcome is sent as the text "true" or "false".
			doc = ucWorkFlow.getOutPutXml("", executeBool + "");
		}

		// Any branch, or an unknown ucapid, that leaves doc null produces a false result carrying
		// the current errorMsg; for an unknown ucapid that is the default text.
		if (doc == null) {
			if (org.apache.commons.lang.StringUtils.isEmpty(errorMsg)) {
				errorMsg = "提交后台出错";
			}
			doc = ucWorkFlow.getOutPutXml(errorMsg, "false");
		}
		// Every response, success or error, is written as XML in GBK through the Dom4j helper.
		ucWorkFlow.getDom4jUtil().outPutXmlToPrint(response, doc, "GBK");
	}

	/**
	 * POST shares the GET handling, so parameters and body are read the same way for both methods.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	/**
	 * Reads key action.<id> from the zh_CN messages file in the workflow configuration directory;
	 * an empty id returns "" without reading any file.
	 */
	private String getOperactionName(String id) {
		if (StringUtils.isEmpty(id)) {
			return "";
		}
		id = "action." + id;
		String propertyFilePath = PicServletUtil.getConfigFile();
		propertyFilePath = propertyFilePath + File.separator + "ucapworkflow_messages_zh_CN.properties";
		PropertiesUtil pu = PropertiesUtil.getInstance();
		return pu.getValueByID(propertyFilePath, id);
	}

	/**
	 * Looks up <action>_<type>, for example send_3, in the action ID properties file and returns
	 * the mapped action key; an empty action or type returns "", which callers treat as
	 * unrestricted.
	 */
	private String getOperaction(String action, String type) {
		String operaction = "";
		if (StringUtils.isEmpty(action) || StringUtils.isEmpty(type)) {
			return operaction;
		}
		String propertyFilePath = PicServletUtil.getConfigFile();
		propertyFilePath = propertyFilePath + File.separator + "ucapworkflow_action_ID.properties";
		PropertyBase pb = PropertyBase.getInstance(propertyFilePath);
		operaction = pb.getValue(action + "_" + type);
		return operaction;
	}

}
