<%-- The end of a rename or a move (message). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Refactor</title>
</head>
<body>
<h1>${empty requestScope.message ? 'Done' : fn:escapeXml(requestScope.message)}</h1>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
</body>
</html>
