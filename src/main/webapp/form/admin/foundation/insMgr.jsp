<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Process instances</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Process instances</h1>
<p><a href="${ctx}/instance/processInstance_loadProcessInsMain.action">The running and finished process instances</a></p>
</body></html>
