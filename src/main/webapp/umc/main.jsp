<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.pelnetro.ucap.umc.bean.UMCSession" %><%
UMCSession umcSession = new com.pelnetro.ucap.umc.login.UMCLoginCheck().loginCheck(request, response);
if (umcSession != null) {
	out.print(umcSession.getUser().getName());
}
%>
