<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%= new com.pelnetro.ucap.admin.build.wrapper.ImportExcelBuild().uploadExcelFile(request, response) %>
