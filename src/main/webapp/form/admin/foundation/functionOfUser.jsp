<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>My functions</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>My functions</h1>
<p>The console's functions are its modules, each linked from the console page.</p>
</body></html>
