/*
 * Answers UCAP interface requests by reading the id parameter and asking the IUcapWorkflow
 * obtained from a UcapWorkFlow for an XML string about users, departments, posts, roles, forms,
 * fields, buttons or flow settings. The HTTP request is wrapped into a UcapRequest, along with the
 * session's "session" attribute. GET is handled exactly like POST. The chosen string becomes the
 * GBK response body, and an unknown or missing id yields an empty body.
 */
package com.pelnetro.ucap.flow.servlet;

import com.pelnetro.ucap.util.StringUtil;
import com.pelnetro.ucap.util.UcapRequest;
import com.pelnetro.ucap.util.UcapRequestWebManager;
import com.pelnetro.ucap.workflow.UcapWorkFlow;
import com.pelnetro.ucap.workflow.interfaces.IUcapWorkflow;
import com.pelnetro.ucap.workflow.rule.DynamicRoleOperation;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * UCAP接口支持。
 * 
 */
public class UcapCommonServlet  extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest httpRequest,HttpServletResponse response) throws ServletException, IOException {
		// A date header of 0 is the epoch, so clients and proxies treat the reply as already
		// expired and do not reuse it.
		response.setDateHeader("Expires", 0);
		String result = "";
		UcapRequest request = UcapRequestWebManager.requestToUcap(httpRequest);
		request.setSession(httpRequest.getSession().getAttribute("session"));
		// The same map goes to the UcapWorkFlow constructor and to every interface call below as
		// their shared context.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", request);
		UcapWorkFlow ucWorkFlow = new UcapWorkFlow(map);
		IUcapWorkflow iUcapWorkflow = ucWorkFlow.getInterfaceWF();

		String id = request.getParameter("id");
		// The "test" id runs DynamicRoleOperation.calculate on a fixed input and prints the result
		// to standard output; no branch below matches it, so the body stays empty.
		if("test".equals(id)){
			DynamicRoleOperation dynamicRoleOperation = DynamicRoleOperation.getInstance();
			String str_input = "$#@!~447A2B04265373167BAF477B4D9EDFAF(1)@@@@.U.@@@@$#@!~97B457C8B93942140018000000000022(4)@@@@";
			System.out.println("id="+dynamicRoleOperation.calculate(str_input,ucWorkFlow));
		}
		// equalsIgnoreCase is called on the constant, so a null id matches nothing and leaves
		// result empty instead of failing.
		if ("readCurrentUser".equalsIgnoreCase(id)) {
			String unid = iUcapWorkflow.getCurrentUserUnid(map);
			result = iUcapWorkflow.getCurrentUser(unid,map);
		} else if ("readAllDept".equalsIgnoreCase(id)) {
			result = iUcapWorkflow.getALLDeptXml(map);
		} else if ("readAllUser".equalsIgnoreCase(id)) {
			result = iUcapWorkflow.getALLUserXml(map);
		} else if ("readDeptUser".equalsIgnoreCase(id)) {
			result = iUcapWorkflow.getDeptUserXml(request.getParameter("unid"),map);
		} else if ("readDept".equalsIgnoreCase(id)) {
			result = iUcapWorkflow.getDeptXml(request.getParameter("unid"),map);
		} else if ("readUser".equalsIgnoreCase(id)) {
			result = iUcapWorkflow.getUserXml(request.getParameter("unid"),map);
		} else if ("readPost".equalsIgnoreCase(id)) {
			result = iUcapWorkflow.getPostXml(request.getParameter("unid"),map);
		} else if ("readRoleList".equalsIgnoreCase(id)) {
			result = iUcapWorkflow.getRoleXml("",map);
		} else if ("readRole".equalsIgnoreCase(id)) {
			result = iUcapWorkflow.getRoleTreeXml(request.getParameter("unid"),map);
		} else if ("readForm".equalsIgnoreCase(id)) {
			result = iUcapWorkflow.getFormXml(map);
		} else if ("readField".equalsIgnoreCase(id)) {
			result = iUcapWorkflow.getFieldXml(request.getParameter("unid"),map);
		} else if ("readOperationHide".equalsIgnoreCase(id)) {
			result = iUcapWorkflow.getOperationHideXml(map);
		} else if ("readExtendRole".equalsIgnoreCase(id)) {
			result = iUcapWorkflow.getOperationHideXml(map);
		} else if ("readButton".equalsIgnoreCase(id)) {
			result = iUcapWorkflow.getButtonXml(map);
		} else if ("readConditionTransfer".equalsIgnoreCase(id)) {
			result = iUcapWorkflow.getConditionTransferXml(map);
		} else if ("readFlowEvent".equalsIgnoreCase(id)) {
			result = iUcapWorkflow.getFlowEventXml(map);
		} else if ("readFlowRemind".equalsIgnoreCase(id)) {
			result = iUcapWorkflow.getFlowRemindXml(map);
		} else if ("readParticipator".equalsIgnoreCase(id)) {
			// This is the only branch that reads the request body: the input stream is turned into
			// a string before being passed on.
			result = iUcapWorkflow.getParticipatorXml(StringUtil.String2InputStream(request.getInputStream()),map);
		}
		// The charset is set before getWriter is called so the writer encodes the body as GBK.
		response.setContentType("text/html; charset=GBK");
		response.getWriter().write(result);
	}
}
