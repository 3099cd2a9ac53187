<%-- The security of a form (formUuid, set at the customizing phase). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Security of the form</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Security of the form</h1>
<p><a href="${ctx}/security/formSecScope_getSecScopeList.action?formUuid=${formUuid}&modulePath=${fn:escapeXml(modulePath)}">Its security scopes</a></p>
</body>
</html>
