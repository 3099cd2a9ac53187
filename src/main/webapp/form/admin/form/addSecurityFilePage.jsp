<%-- The page of the security file of a form version; the action prepares nothing for it. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Security of the form</title>
</head>
<body>
<h1>Security of the form</h1>
<p>The security of a form version is set in its security scopes (from the form's versions).</p>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
</body>
</html>
