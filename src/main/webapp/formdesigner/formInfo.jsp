<%@ page contentType="text/xml; charset=UTF-8" pageEncoding="UTF-8" import="com.pelnetro.ucap.formdesigner.services.FormInfo" %><%
request.setCharacterEncoding("UTF-8");
FormInfo formInfo = new FormInfo();
String formId = request.getParameter("formId");
if ("POST".equals(request.getMethod())) {
	if (request.getParameter("showFormId") != null) {
		formInfo.saveFormShowFile(request.getParameter("showFormId"), request.getParameter("content"), request.getParameter("rContent"));
	} else {
		formInfo.saveFormFile(formId, request.getParameter("content"), request.getParameter("rContent"), request.getParameter("appUnid"));
	}
} else if (request.getParameter("itemId") != null) {
	out.print(formInfo.getItemInfo(formId, request.getParameter("itemId")));
} else if ("fully".equals(request.getParameter("act"))) {
	out.print(formInfo.getFormInfoFully(formId));
} else {
	out.print(formInfo.getFormInfo(formId));
}
%>
