<%-- What the import of a template file came to (message). --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Template import</title></head>
<body>
<h1>Template import: ${message}</h1>
<p><a href="${ctx}/document/flowTempList_query.action">The templates</a> <a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
</body></html>
