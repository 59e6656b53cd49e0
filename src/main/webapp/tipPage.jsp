<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>试用期已结束</title></head>
<body>
<p>本系统的试用期已结束，请与系统管理员联系。</p>
</body>
</html>
