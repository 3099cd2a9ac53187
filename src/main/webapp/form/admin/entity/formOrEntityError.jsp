<%-- The form or object (errorMsg names which) was not found. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Not found</title>
</head>
<body>
<h1>Not found</h1>
<p>${fn:escapeXml(requestScope.errorMsg)}: there is none at this path.</p>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
</body>
</html>
