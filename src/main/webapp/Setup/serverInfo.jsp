<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.pelnetro.ucap.setup.util.SetupConfigUtil" %><%
SetupConfigUtil util = new SetupConfigUtil();
%><%= net.sf.json.JSONObject.fromObject(util.getServerConfigInfo()) %>
<%= util.checkedIsSetup() %>
